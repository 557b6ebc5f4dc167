/*
 * Drives ReplyAccessibilityService through a Robolectric ServiceController and checks the
 * AccessibilityServiceProxyImpl it exposes. Most tests first call connect, which runs
 * onServiceConnected and drains the main looper so that work posted while connecting has run
 * before the proxy is read. The tests cover the static lookups that last until destroy, the
 * foreground activity tracked from window-state events, the click-proxy overlay that an activity
 * start goes through, and display rotation updating the stored bounds. windowEvent waits for the
 * background work an event starts before assertions run.
 */
package com.velsatro.replyassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityWindowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.TimeUnit;

import accessibility.proxy.AccessibilityServiceProxyImpl;
import app.accessibility.RpaManager;
import app.overlay.ClickProxyOverlay;

@RunWith(RobolectricTestRunner.class)
public class ReplyAccessibilityServiceTest {
    /**
     * The service is created but not connected; each test decides whether and when connect runs.
     */
    private final ServiceController<ReplyAccessibilityService> controller =
            Robolectric.buildService(ReplyAccessibilityService.class).create();
    private final ReplyAccessibilityService service = controller.get();

    private AccessibilityServiceProxyImpl connect() {
        service.onServiceConnected();
        // Runs the work the connection posted to the main thread, so the proxy's bounds and
        // registrations are in place before any test checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return service.proxy;
    }

    @Test
    public void connectedServiceHandsItsProxyOutUntilDestroyed() {
        AccessibilityServiceProxyImpl proxy = connect();
        // Once connected, the service is reachable through its static getter, and its proxy
        // through RpaManager and back to the service.
        assertSame(service, ReplyAccessibilityService.get());
        assertSame(proxy, RpaManager.getService());
        assertSame(service, proxy.getService());
        DisplayMetrics metrics = new DisplayMetrics();
        proxy.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The bounds are expected to cover the whole real display from the origin, e.g. 0, 0,
        // 1080, 1920 for a 1080 by 1920 display.
        assertEquals(new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), proxy.screenBounds);
        assertFalse(proxy.screenBounds.isEmpty());
        assertEquals(proxy.getWindowManager().getDefaultDisplay().getRotation(), proxy.rotation);
        // Destroying the service clears both static references.
        controller.destroy();
        assertNull(ReplyAccessibilityService.get());
        assertNull(RpaManager.getService());
    }

    /** Sends the event and waits for the window work it starts on another thread. */
    private void windowEvent(int windowId) throws InterruptedException {
        // Threads alive before the event, so only the threads the event starts are joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.chat");
        event.setClassName("com.example.chat.MainActivity");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setWindowId(windowId);
        service.onAccessibilityEvent(event);
        // Work on the common pool is awaited as a whole for up to 10 s; every other new thread is
        // then joined one by one, each for up to 10 s.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && !(thread instanceof ForkJoinWorkerThread))
                thread.join(10000);
    }

    @Test
    public void activeApplicationWindowEventsTrackTheForegroundActivity() throws InterruptedException {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = "com.example.chat";
        activity.name = "com.example.chat.MainActivity";
        // Registers the activity so the event's package and class can be resolved to it.
        shadowOf(service.getPackageManager()).addOrUpdateActivity(activity);
        // One active application window with id 7 is all the service sees.
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
        shadowOf(window).setActive(true);
        shadowOf(window).setId(7);
        List<AccessibilityWindowInfo> windows = new ArrayList<>();
        windows.add(window);
        shadowOf(service).setWindows(windows);
        AccessibilityServiceProxyImpl proxy = connect();

        // Window 8 is not the active application window, so no activity is recorded.
        windowEvent(8);
        assertNull(proxy.getActivityName());
        windowEvent(7);
        // For window 7 the activity is stored in flattened short form: package, a slash, then the
        // class relative to the package.
        assertEquals("com.example.chat/.MainActivity", proxy.getActivityName());
        assertEquals("com.example.chat", proxy.getCurrentPackageName());
    }

    @Test
    public void startActivityGoesThroughTheClickProxyOverlay() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.chat", "com.example.chat.MainActivity"));
        // Before connect, the proxy answers false at once, so get does not block here.
        assertFalse(service.proxy.startActivityAsync(intent, true).get());

        AccessibilityServiceProxyImpl proxy = connect();
        CompletableFuture<Boolean> started = proxy.startActivityAsync(intent, true);
        // The overlay is added on the main thread, so the looper is idled before the window
        // manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = proxy.getWindowManager();
        List<?> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // Exactly one window, the click proxy, is up while the future is still pending.
        assertEquals(1, views.size());
        assertTrue(views.get(0) instanceof ClickProxyOverlay);
        assertFalse(started.isDone());
        // After 200 ms of main-looper time the activity has been started and the future completes
        // with true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(started.get());
        assertEquals(intent.getComponent(), shadowOf(service).getNextStartedActivity().getComponent());
        // After another 500 ms the overlay has been removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().isEmpty());

        // After release, a start is answered false again.
        proxy.release();
        CompletableFuture<Boolean> released = proxy.startActivityAsync(intent, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(released.get());
    }

    @Test
    public void rotationUpdatesTheBoundsAndTellsTheListenerOnce() {
        AccessibilityServiceProxyImpl proxy = connect();
        List<Integer> rotations = new ArrayList<>();
        // Every rotation the proxy reports is appended here.
        proxy.setRotationListener(rotations::add);
        Display display = ShadowDisplay.getDefaultDisplay();
        Rect portrait = new Rect(proxy.screenBounds);
        // Width and height are swapped to match a 90 degree turn, e.g. 1080 by 1920 becomes 1920
        // by 1080.
        shadowOf(display).setRealWidth(portrait.height());
        shadowOf(display).setRealHeight(portrait.width());
        shadowOf(display).setRotation(Surface.ROTATION_90);
        shadowOf(Looper.getMainLooper()).idle();
        // The same rotation is set a second time; the list still holds one entry afterwards, so a
        // repeated rotation is not passed to the listener.
        shadowOf(display).setRotation(Surface.ROTATION_90);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Surface.ROTATION_90), rotations);
        assertEquals(new Rect(0, 0, portrait.height(), portrait.width()), proxy.screenBounds);
    }
}
