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
        return overlayManager2.getDescription();
    }

    @JavascriptInterface
    public String getUid() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getSummary();
    }

    @JavascriptInterface
    public String getBasUrl() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getVersion();
    }

    @JavascriptInterface
    public String getAppVersion() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        String iconUrl = overlayManager2.getIconUrl();
        String title = overlayManager2.getTitle();
        return iconUrl + "(" + title + ")";
    }

    @JavascriptInterface
    public int getAppVersionCode() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return 0;
        return overlayManager2.getPriority();
    }

    @JavascriptInterface
    public String getMarket() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getTag();
    }

    @JavascriptInterface
    public String getToken() {
        OverlayManager2 overlayManager2 = OverlayManager2.get();
        if(overlayManager2 == null)
            return "";
        return overlayManager2.getKey();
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

    private void setActivityTitle(String title){
        ((Activity)context).setTitle(title);
    }
}
