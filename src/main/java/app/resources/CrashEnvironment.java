/*
 * Assembles the device context for a crash record and saves that record to the local crash log.
 * getLocaleInfo and getPermissionStatus each produce one string field. buildCrashReport gathers
 * those fields with the device id, ROM details and the caller's error text into one map. It writes
 * that map as JSON under LocalFileLog's crashLog category and returns the same map. Neither helper
 * throws; each turns a failure into a string.
 */
package app.resources;

import android.Manifest;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import app.accessibility.RpaManager;

import com.velsatro.replyassistant.ReplyApplication;

import device.identity.DeviceIdUtil;
import device.support.PermissionUtils;
import device.support.PlatformUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import androidx.core.os.ConfigurationCompat;

import com.google.gson.Gson;

public class CrashEnvironment {
    /**
     * Reads the default locale and returns it as language;locale;country, e.g. en;en_US;US. It
     * returns an empty string when the system configuration lists no locales or when reading it
     * throws.
     */
    public final String getLocaleInfo(){
        try {
            Configuration config = Resources.getSystem().getConfiguration();
            if (ConfigurationCompat.getLocales(config).size()>0) {
                Locale locale = Locale.getDefault();
                return locale.getLanguage() + ";"+locale.toString()+";"+locale.getCountry();
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Encodes each permission in a JSON map using the checkSelfPermission convention of 0 for
     * granted and -1 otherwise, e.g. {"camera":0,"storage":-1,...}. On any exception it returns
     * the exception message instead of JSON.
     */
    public final String getPermissionStatus(){
            try {
                Map<String,Integer> perm = new HashMap<>();
                Gson gson = new Gson();
                perm.put("camera",ReplyApplication.currentInstance().checkSelfPermission(Manifest.permission.CAMERA));
                // Below Android 11, storage means the runtime write permission; from Android 11
                // on, it means all-files access, mapped onto the same 0/-1 values.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    perm.put("storage", ReplyApplication.currentInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                } else {
                    perm.put("storage",(Environment.isExternalStorageManager()?0:-1));
                }
                // bk_alert is added only on platforms that use one of these two checks; on other
                // platforms the key is absent.
                if (PlatformUtil.usesAppOpsAlert()) {
                    perm.put("bk_alert",(PermissionUtils.getAppOpsState(ReplyApplication.currentInstance()) == 1)?0:-1);
                } else if (PlatformUtil.usesBgActivityAlert()) {
                    perm.put("bk_alert",(PermissionUtils.getBgActivityState(ReplyApplication.currentInstance()) == 0)?0:-1);
                }
                perm.put("overlay",PermissionUtils.canDrawOverlays(ReplyApplication.currentInstance())?0:-1);
                // The value -2 marks accessibility switched on while the app's own service is not
                // enabled, as distinct from accessibility being off (-1).
                if (RpaManager.isAccessibilityEnabled(ReplyApplication.currentInstance())) {
                    if (RpaManager.isServiceEnabled(ReplyApplication.currentInstance())) {
                        perm.put("acc",0);
                    } else {
                        perm.put("acc",-2);
                    }
                } else {
                    perm.put("acc",-1);
                }
                return gson.toJson(perm);


            }catch (Exception e){
                return e.getMessage();
            }

        }
    /**
     * Synchronized so concurrent reports build and log their maps one at a time. The cid argument
     * is stored under type, while the cid key holds the device id. The map is returned whether or
     * not writeLog accepted it; writeLog returns false before LocalFileLog.init.
     */
    public synchronized Map<String,Object> buildCrashReport(int level, String cid, String message, String stack) {

        Map<String,Object> extra = new HashMap<>();
        extra.put("cid",DeviceIdUtil.getDeviceId());
        extra.put("market","google");
        extra.put("commit_hash","2f7d1c4");
        extra.put("rom","n:"+PlatformUtil.getRomName()+", v:"+PlatformUtil.getRomVersion()+", d:"+PlatformUtil.getRomDetail());
        extra.put("lang",getLocaleInfo());
        extra.put("perm",getPermissionStatus());
        extra.put("type",cid);
        extra.put("error_message",message);
        extra.put("error_stack",stack);
        //写入本地日志
        LocalFileLog.writeLog("crashLog", new Gson().toJson(extra));
        return extra;
    }
}
