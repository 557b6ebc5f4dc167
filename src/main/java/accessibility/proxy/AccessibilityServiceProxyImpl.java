package accessibility.proxy;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.accessibility.AccessibilityEventHandler;
import app.accessibility.EventListener;
import app.overlay.ClickProxyOverlay;

import app.controller.ServiceController;

/**
 * Tracks the foreground package and activity from window events. Also keeps rotation and screen
 * bounds current, and launches activities through an overlay.
 */
public class AccessibilityServiceProxyImpl implements AccessibilityProxy {
    private static final String TAG = "RpaAccessibilityServiceProxy";
    public AccessibilityService service;
    public boolean rootStale = true;
    private CompletableFuture<Void> windowEvents = CompletableFuture.completedFuture(null);

    @Override
    public boolean onAccessibilityEvent(AccessibilityEvent event) {

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getEventType() == AccessibilityEvent.TYPE_WINDOWS_CHANGED ||
                event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            // Any window change marks the cached root node stale, so the next getRootNode fetches
            // it again.
            setRootStale(true);
        }

        if (event.getPackageName() == null || (event.getPackageName() != null && !event.getPackageName().toString().equals("com.android.systemui"))) {
            Log.d("event_test", event.toString());
        }

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (event.getPackageName() != null && event.getClassName() != null) {
                String packageName = event.getPackageName().toString();
                // The event is copied because the system may reuse the original once this callback
                // returns. The copy is handled on a common-pool thread, after the events before it.
                AccessibilityEvent eventCopy = AccessibilityEvent.obtain(event);
                windowEvents = windowEvents.whenCompleteAsync((done, failure) -> this.handleWindowEvent(packageName, eventCopy));
            }
        }
        return getAccessibilityHelper()!= null && getAccessibilityHelper().onEvent(event);
    }

    @Override
    public boolean isKeyguardLocked() {
        // Any failure, including no attached service, is reported as locked.
        try {
            return ((KeyguardManager)getService().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void attachService(AccessibilityService service) {
        this.service = service;
    }

    @Override
    public String getActivityName() {
        // The activity, or the fallback package set by handleWindowEvent.
        return activityName;
    }

    /**
     * Runs off the main thread. Only events from the active window update state. systemui events
     * skip the window lookup and change nothing.
     */
    private void handleWindowEvent(String packageName, AccessibilityEvent accessibilityEvent) {
        AccessibilityWindowInfo windowInfo;
        // 特殊处理systemui包名的事件
        if (!packageName.equals("com.android.systemui")) {

            AccessibilityWindowInfo focusedWindowInfo = null;
            try {
                android.util.Log.e(TAG, "accessibilityEvent.getwindows start");
                long startTs = System.currentTimeMillis();
                List<AccessibilityWindowInfo> windowInfos = service.getWindows();
                for (AccessibilityWindowInfo window : windowInfos) {
                    if (window.isActive()) {
                        focusedWindowInfo = window;
                        break;
                    }
                }
                android.util.Log.e(TAG, "accessibilityEvent.getwindows end:" + (System.currentTimeMillis() - startTs));

                if (focusedWindowInfo == null) {
                    return;
                }
                // 如果不是当前聚焦窗口发出的事件，则忽略
                if (focusedWindowInfo.getId() != accessibilityEvent.getWindowId()) {
                    return;
                }

                // topPackageName follows application windows only, so overlays and system windows
                // do not replace it.
                if (focusedWindowInfo.getType() == AccessibilityWindowInfo.TYPE_APPLICATION) {
                    this.topPackageName = packageName;
                    Log.d(TAG, "top_package_name: " + this.topPackageName);
                }
            } catch (Exception e) {
                // Do nothing.
            }

            windowInfo = focusedWindowInfo;
        } else {
            windowInfo = null;
        }
        String activityName;

        // If the event class resolves to an activity, activityName becomes, e.g.,
        // "com.example/.MainActivity". Otherwise the class is not a registered activity, and the
        // package is used only when the current name does not already contain it.
        if (windowInfo != null && windowInfo.getType() == AccessibilityWindowInfo.TYPE_APPLICATION) {
            ComponentName componentName = new ComponentName(
                    accessibilityEvent.getPackageName().toString(),
                    accessibilityEvent.getClassName().toString()
            );
            ActivityInfo activityInfo = getActivityInfo(componentName);
            boolean isActivity = activityInfo != null;
            if (isActivity) {
                activityName = componentName.flattenToShortString();
                Log.d(TAG, "activity_name: " + activityName+" "+accessibilityEvent.getEventType()
                        +" time:"+accessibilityEvent.getEventTime());
                setActivityName(activityName);
            } else {
                if(this.topPackageName != null
                        && (getActivityName() == null || !getActivityName().contains(this.topPackageName))) {
                    setActivityName(this.topPackageName);
                }
            }
        }
    }

    public EventListener accessibilityHelper;
    /**
     * Created once on first use, with creation guarded by this.
     */
    public EventListener getAccessibilityHelper() {
        if (accessibilityHelper == null) {
            synchronized (this) {
                if (accessibilityHelper == null) {
                    accessibilityHelper = new AccessibilityEventHandler(this);
                }
            }
        }
        return accessibilityHelper;
    }


    public DisplayManager displayManager;

    public int orientation;

    public Handler handler;

    public String topPackageName;

    public String activityName;

    /**
     * A null intent completes the future with false. A missing action defaults to ACTION_VIEW.
     */
    private void startActivityNow(Intent intent, CompletableFuture<Boolean> future) {
        if (intent == null) {
            future.complete(false);
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            intent.setAction(Intent.ACTION_VIEW);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(getService(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        try {
            pendingIntent.send();
            // True only means send() did not throw.
            future.complete(true);
        } catch (Exception e) {
            Log.e(TAG, "start activity fail", e);
            future.complete(false);
        }
        android.util.Log.e(TAG, "start activity end");
    }

    private void postStartActivity(Intent intent, CompletableFuture<Boolean> future, boolean autoEnter) {
        // taskRunner is set in onServiceConnected and cleared in release; without it the future
        // completes false.
        if (taskRunner == null) {
            future.complete(false);
            return;
        }
        taskRunner.showOverlayDefault(() -> this.startActivityNow(intent, future),autoEnter);
    }

    @Override
    public CompletableFuture<Boolean> startActivityAsync(Intent intent, boolean autoEnter) {
        // Before onServiceConnected has created the handler, the future completes false at once.
        // Otherwise the launch runs on the main thread.
        if (handler != null) {
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            handler.post(()->postStartActivity(intent, future, autoEnter));
            return future;
        } else {
            return CompletableFuture.completedFuture(false);
        }
    }

    public DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {

        }

        @Override
        public void onDisplayRemoved(int displayId) {

        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Runs on the main thread through the handler passed at registration. Bounds are
            // refreshed before the listener is told, so it sees the new size.
            if (getWindowManager() != null) {
                int newRotation = getWindowManager().getDefaultDisplay().getRotation();
                if (rotation != newRotation) {
                    rotation = newRotation;
                    updateScreenBounds();
                    if (rotationListener!= null)
                        rotationListener.onRotationChanged(rotation);
                }
            }
        }
    };

    public WindowManager windowManager;

    public int rotation;

    public RotationListener rotationListener;

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Rect screenBounds;
    /**
     * Uses real metrics, which include system bars. Bounds become 0x0 with no window manager or on
     * failure.
     */
    public final void updateScreenBounds() {
        int width = 0;
        int height = 0;
        try {
            if (getWindowManager() != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
        } catch (Exception e) {
            Log.e(TAG, "获取屏幕大小失败", e);
        }
        screenBounds = new Rect(0, 0, width, height);
    }

    @Override
    public void onServiceConnected() {
        try {
            // Order matters. The handler and windowManager must exist before reading rotation,
            // measuring bounds and registering the listener. Any exception skips every later step,
            // including creating taskRunner.
            orientation = getService().getResources().getConfiguration().orientation;
            handler = new Handler(Looper.getMainLooper());
            windowManager = (WindowManager) getService().getSystemService(Context.WINDOW_SERVICE);
            displayManager = (DisplayManager) getService().getSystemService(Context.DISPLAY_SERVICE);
            rotation = windowManager.getDefaultDisplay().getRotation();
            updateScreenBounds();
            displayManager.registerDisplayListener(displayListener, handler);
            taskRunner = new ClickProxyOverlay(getService());
        } catch (Exception e) {
            Log.e(TAG, "catch service connected exception", e);
        }
    }

    @Override
    public void release() {
        try {
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(displayListener);
            }
        } catch (Exception e) {
            Log.e(TAG, "unregister display listener fail", e);
        }
        if (controller != null)
            controller.stop();
        taskRunner = null;
    }

    @Override
    public void setRootStale(boolean stale) {
        this.rootStale = stale;
    }

    @Override
    public AccessibilityService getService() {
        return service;
    }

    @Override
    public ServiceController getController() {
        // Always null. The controller created in onCreate is reachable only through the public
        // field.
        return null;
    }

    @Override
    public String getCurrentPackageName() {
        // Prefers the package tracked from window events, then the root node's package.
        if (!TextUtils.isEmpty(topPackageName)) return topPackageName;
        if (getRootNode() != null) {
            return getRootNode().getPackageName()+"";
        } else
            return null;
    }

    public ServiceController controller;

    @Override
    public void onCreate() {
        controller = new ServiceController(getService());
        controller.start();
    }

    public ClickProxyOverlay taskRunner;

    @Override
    public void setRotationListener(RotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    public ActivityInfo getActivityInfo(ComponentName componentName) {
        try {
            // Null when the component is not a registered activity.
            return getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public AccessibilityNodeInfo rootNode;
    public AccessibilityNodeInfo getRootNode() {
        // The root node is refetched only after a window event or while none is cached. The fetch
        // clears the flag. Each caller gets its own copy via obtain.
        if (rootStale || rootNode == null) {
            rootNode = getService().getRootInActiveWindow();
            rootStale = false;
        }
        return rootNode == null ? null : AccessibilityNodeInfo.obtain(rootNode);
    }
}
