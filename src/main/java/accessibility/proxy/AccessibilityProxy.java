package accessibility.proxy;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import app.controller.ServiceController;

/**
 * 代理无障碍服务操作的统一接口
 */
public interface AccessibilityProxy {
    boolean onAccessibilityEvent(AccessibilityEvent event);

    boolean isKeyguardLocked();

    void attachService(AccessibilityService service);

    String getActivityName();

    void onServiceConnected();

    void release();

    void setRootStale(boolean stale);

    CompletableFuture<Boolean> startActivityAsync(Intent intent, boolean autoEnter);

    /**
     * Optional.of throws on a null service, so these defaults need attachService to have run
     * first.
     */
    default AccessibilityServiceInfo getServiceInfo() {
        return Optional.of(getService()).map(AccessibilityService::getServiceInfo).orElse(null);
    }

    default void setServiceInfo(AccessibilityServiceInfo serviceInfo) {
        Optional.of(getService()).ifPresent(service -> applyServiceInfo(serviceInfo, service));
    }

    /**
     * Static so both the default method and implementations can push a service info through one
     * place.
     */
    static void applyServiceInfo(AccessibilityServiceInfo serviceInfo, AccessibilityService service) {
        service.setServiceInfo(serviceInfo);
    }

    AccessibilityService getService();

    ServiceController getController();

    void onCreate();

    void setRotationListener(RotationListener rotationListener);

    String getCurrentPackageName();

    default PackageManager getPackageManager() {
        return Optional.of(getService()).map(ContextWrapper::getPackageManager).orElse(null);
    }
}
