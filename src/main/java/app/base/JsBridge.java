/*
 * Object exposed to JavaScript in a web view. Its @JavascriptInterface methods return device
 * details and the account and app values held by the OverlayManager2 singleton, and they let the
 * page close or retitle the hosting activity. Each value read from OverlayManager2 falls back to
 * an empty string, or 0 for the version code, when OverlayManager2.get() returns null. The
 * singleton is looked up again on every call rather than kept in a field.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import device.support.SystemUtils;

import app.overlay2.OverlayManager2;

public class JsBridge {

    public Context context;


    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getAndroidID() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getAndroidId();
    }

    @JavascriptInterface
    public String getUid() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getUid();
    }

    @JavascriptInterface
    public String getBasUrl() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getServerUrl();
    }

    @JavascriptInterface
    public String getAppVersion() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        String versionName = overlayManager2.getVersionName();
        String commitHash = overlayManager2.getCommitHash();
        // Joins name and hash; for example, a name "1.2" and hash "abc123" give "1.2(abc123)", and
        // a null part shows as "null".
        return versionName + "(" + commitHash + ")";
    }

    @JavascriptInterface
    public int getAppVersionCode() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return 0;
        return overlayManager2.getVersionCode();
    }

    @JavascriptInterface
    public String getMarket() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getMarket();
    }

    @JavascriptInterface
    public String getToken() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getToken();
    }

    @JavascriptInterface
    public String getOS() {
        return SystemUtils.getAndroidVersion();
    }

    @JavascriptInterface
    public String getPhoneModel() {
        return SystemUtils.getDeviceModel();
    }

    @JavascriptInterface
    public String getROM() {
       return SystemUtils.getRomName();
    }

    @JavascriptInterface
    public void finish() {
        // Acts only when the bridge was built with an Activity; with an application or other
        // context the call does nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // Called from the JavaScript thread, so the title is set on the main thread
    @JavascriptInterface
    public void setTitle(final String title) {
        if (context instanceof Activity) {
            new Handler(Looper.getMainLooper()).post(() -> setActivityTitle(title));
        }
    }

    /**
     * The cast relies on setTitle having checked that the context is an Activity. BaseActivity
     * subclasses override setTitle, so they also show the text in their action bar.
     */
    private void setActivityTitle(String title){
        ((Activity)context).setTitle(title);
    }
}
