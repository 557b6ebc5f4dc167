/*
 * Adds the app's permission states to crash reports handled by the Bugly crash library. While a
 * crash is being handled, onCrashHandleStart builds a one-entry map whose perm value is the JSON
 * from getPermissionStatus. That map is returned to the library as extra data for the crash.
 */
package app.resources;

import android.Manifest;
import android.os.Build;
import android.os.Environment;

import app.accessibility.RpaManager;

import com.velsatro.replyassistant.ReplyApplication;

import device.support.PermissionUtils;
import device.support.PlatformUtil;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

public class PermissionReporter extends CrashReport.CrashHandleCallback {
    /**
     * Encodes each state in the checkSelfPermission convention: 0 for granted, -1 otherwise, and
     * -2 when accessibility is on without the app's own service. An exception yields its message
     * instead of JSON.
     */
    public final String getPermissionStatus(){

        try {
            Map<String,Integer> perm = new HashMap<>();
            Gson gson = new Gson();
            perm.put("camera",ReplyApplication.currentInstance().checkSelfPermission(Manifest.permission.CAMERA));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                perm.put("storage", ReplyApplication.currentInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            } else {
                perm.put("storage",(Environment.isExternalStorageManager()?0:-1));
            }
            // bk_alert appears only when the platform uses one of these two checks.
            if (PlatformUtil.usesAppOpsAlert()) {
                perm.put("bk_alert",(PermissionUtils.getAppOpsState(ReplyApplication.currentInstance()) == 1)?0:-1);
            } else if (PlatformUtil.usesBgActivityAlert()) {
                perm.put("bk_alert",(PermissionUtils.getBgActivityState(ReplyApplication.currentInstance()) == 0)?0:-1);
            }
            perm.put("overlay",PermissionUtils.canDrawOverlays(ReplyApplication.currentInstance())?0:-1);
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
    @Override
    public synchronized Map<String, String> onCrashHandleStart(int level, String cid, String message, String stack) {


        Map<String,String> info = new HashMap<>();
        info.put("perm",getPermissionStatus());


        return info;
    }
}
