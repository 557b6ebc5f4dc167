/*
 * Exercises the directive sidebar under Robolectric from several sides: the settings activity and
 * the JSON file it saves, the overlay windows shown through SideBarManager, the stack kept by
 * OverlayManager, and a drag that turns the page on screen into an ActionRequest on the EventBus.
 * Tests that need windows first call connect, which enables and connects
 * ReplyAccessibilityService; windows then lists the accessibility-overlay views on the service's
 * window manager. State shared between steps lives in the saved config file, the static sidebar
 * and overlay instances, and the two collecting lists. tearDown unregisters from the bus and
 * dismisses any sidebar left open.
 */
package com.velsatro.replyassistant.overlay.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velsatro.base.overlay.BaseOverlay;
import com.velsatro.base.overlay.LifecycleOverlay;
import com.velsatro.base.overlay.OverlayManager;
import com.velsatro.cupid.R;
import com.velsatro.replyassistant.ReplyAccessibilityService;
import com.velsatro.replyassistant.ReplyApplication;
import com.velsatro.replyassistant.activity.SidebarSetting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.overlay2.OverlayManager2;
import app.resources.ActionRequest;
import databinding.SidebarSettingBinding;
import device.support.SystemUtils;
import event.EventMessage;
import store.ChatSuggestStore;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The application's sidebar manager; every show in these tests goes through it.
     */
    private final SideBarManager sidebar = ((ReplyApplication) app).getSidebar();
    /**
     * Both lists are synchronized because a long drag reads the page on another thread, while drag
     * polls requests from the test thread.
     */
    private final List<Integer> results = Collections.synchronizedList(new ArrayList<>());
    private final List<ActionRequest> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by connect, so windows and pageOnScreen need connect to have run first.
     */
    private ReplyAccessibilityService service;

    /** A plain overlay for the stack, with a view that is never attached. */
    public static class Probe extends BaseOverlay {
        /**
         * Each orientation passed to onRotationChanged, checked after dispatchOrientationChange.
         */
        final List<Integer> rotations = new ArrayList<>();

        public Probe(Context context) {
            super(context);
            // The base overlay gets a plain view to hold; since it is never added to a window,
            // windows never counts probes.
            view = new View(context);
        }

        @Override
        public void onRotationChanged(int orientation) {
            rotations.add(orientation);
        }
    }

    @Subscribe
    public void onEvent(EventMessage<?> message) {
        // Only ActionRequest payloads are kept; any other message on the bus is ignored.
        if (message.data instanceof ActionRequest)
            requests.add((ActionRequest) message.data);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // A sidebar left open by a test is dismissed, so its instance is not picked up by the next
        // test.
        if (DirectiveSideBar.Companion.getInstance() != null)
            DirectiveSideBar.Companion.getInstance().dismiss();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The accessibility service enabled, connected and known to the system (its service info). */
    private void connect() {
        // Lists the service as enabled in secure settings; the showing test clears this setting
        // and then expects -3.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ReplyAccessibilityService.class).flattenToString());
        service = Robolectric.setupService(ReplyAccessibilityService.class);
        // onServiceConnected is not public, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        // The id written into the service must equal the one registered with
        // AccessibilityInteractionClient, so that service-info lookups find this connection and
        // get a non-null AccessibilityServiceInfo.
        ReflectionHelpers.setField(service, "mConnectionId", 81);
        AccessibilityInteractionClient.addConnection(81, new IAccessibilityServiceConnection.Default() {
            @Override
            public AccessibilityServiceInfo getServiceInfo() {
                return new AccessibilityServiceInfo();
            }
        }, false);
        idle();
    }

    /** The sidebar's windows. */
    private List<View> windows() {
        List<View> views = new ArrayList<>();
        // Only views whose params use TYPE_ACCESSIBILITY_OVERLAY are kept; the showing test
        // asserts that type on the sidebar's first window.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews())
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY)
                views.add(view);
        return views;
    }

    private SideBarConfig saved() throws IOException {
        // The file is re-read on each call, so every assertion sees the latest save; the reader
        // throws FileNotFoundException if nothing has been saved yet.
        try (Reader reader = new FileReader(new File(app.getFilesDir(), "reply_cfs/sidebar_config.data"))) {
            return new Gson().fromJson(reader, SideBarConfig.class);
        }
    }

    private static void touch(View view, float x0, float y0, float dx, float dy) {
        // One down, one move and one up, with the move and up at the same offset point, so a
        // handle sees a single step of dx, dy.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x0 + dx, y0 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
    }

    private SidebarSettingBinding openSettings() {
        SidebarSettingBinding binding = Robolectric.buildActivity(SidebarSetting.class, new Intent()).setup().get().binding;
        // Idling lets work posted during setup run before the binding is checked.
        idle();
        return binding;
    }

    @Test
    public void settingsAreSavedPreviewedAndShownAgain() throws IOException {
        SidebarSettingBinding b = openSettings();
        // A fresh config starts on the right side only, with the left preview hidden.
        assertEquals(R.id.right_side, b.sideGroup.getCheckedRadioButtonId());
        assertEquals(View.GONE, b.leftBarContainer.getVisibility());
        b.sideGroup.findViewById(R.id.double_side).performClick();
        b.colorGroup.findViewById(R.id.translucent).performClick();
        // Double side is saved as bar status 3.
        assertEquals(3, saved().getBarStatus());
        assertEquals(Color.parseColor("#4D27C393"), saved().getActiveColor());
        assertEquals(View.VISIBLE, b.leftBarContainer.getVisibility());
        assertEquals(View.VISIBLE, b.rightBarContainer.getVisibility());

        int screen = app.getSystemService(WindowManager.class).getCurrentWindowMetrics().getBounds().height();
        int[] at = new int[2];
        // at[1] is the preview's top on screen, which is also the upper limit for the range.
        b.previewArea.getLocationOnScreen(at);
        b.upperHalfButton.performClick();
        idle();
        // Upper half, e.g. with screen 2000 and at[1] 100: top 100 and height 2000 * 7 / 20 - 100
        // = 600, so the range ends at 700.
        assertEquals(at[1], saved().getTop());
        assertEquals(screen * 7 / 20 - at[1], saved().getHeight());
        // After a half is picked, the transparent option is checked, although translucent was
        // picked just before.
        assertEquals(R.id.transparent, b.colorGroup.getCheckedRadioButtonId());
        // Dragging the top handle 30 down moves the top by 30 and keeps the height, and the bottom
        // handle then adds 20; with the numbers above that gives top 130 and height 620.
        touch(b.topHandle, 0, 100, 0, 30);
        touch(b.bottomHandle, 0, 100, 0, 20);
        assertEquals(at[1] + 30, saved().getTop());
        assertEquals(screen * 7 / 20 - at[1] + 20, saved().getHeight());
        // Dragged past the preview's top or the screen's bottom edge, the range stops there.
        touch(b.topHandle, 0, 100, 0, -1000);
        assertEquals(at[1], saved().getTop());
        touch(b.bottomHandle, 0, 100, 0, 5000);
        // The lower end stops 20 dp above the screen height, not at the screen edge itself.
        assertEquals(screen - SystemUtils.dp2px(app, 20f), saved().getTop() + saved().getHeight());

        // A second settings activity reads the saved file back: double side, transparent, and the
        // saved range height.
        SidebarSettingBinding again = openSettings();
        assertEquals(R.id.double_side, again.sideGroup.getCheckedRadioButtonId());
        assertEquals(R.id.transparent, again.colorGroup.getCheckedRadioButtonId());
        assertEquals(saved().getHeight(), again.rangeView.getLayoutParams().height);

        // Lower half: the top sits at four fifths of the screen and the bottom at the preview's
        // bottom; with screen 2000 the top is 1600 and the height is at[1] plus the preview height
        // minus 1600.
        b.lowerHalfButton.performClick();
        assertEquals(screen * 4 / 5, saved().getTop());
        assertEquals(at[1] + b.previewArea.getHeight() - screen * 4 / 5, saved().getHeight());
        // Reset saves bar status 2, the colour without alpha prefix, a top of 220 dp and a height
        // of 300, and hides the left preview again.
        b.resetButton.performClick();
        assertEquals(2, saved().getBarStatus());
        assertEquals(Color.parseColor("#27C393"), saved().getActiveColor());
        assertEquals(SystemUtils.dp2px(app, 220f), saved().getTop());
        assertEquals(300, saved().getHeight());
        assertEquals(View.GONE, b.leftBarContainer.getVisibility());
    }

    @Test
    public void leavingTheSettingsShowsTheSidebarAndComingBackClosesIt() {
        connect();
        ActivityController<SidebarSetting> settings = Robolectric.buildActivity(SidebarSetting.class, new Intent()).setup();
        // While the settings are in front, no sidebar window is shown.
        assertEquals(0, windows().size());
        // Pausing the settings shows the sidebar for the current config, right side only, as two
        // windows.
        settings.pause();
        idle();
        assertEquals(2, windows().size());
        // Resuming the settings closes the sidebar again.
        settings.resume();
        assertEquals(0, windows().size());
    }

    @Test
    public void showingFollowsTheConfigTheSwitchesAndTheScreen() {
        connect();
        SideBarConfigService configs = new SideBarConfigService(app);
        SideBarConfig config = configs.createDefaultConfig();
        // Both sides, a 200 px range at y 100, closing itself after 1500 ms.
        config.setBarStatus(3);
        config.setTop(100);
        config.setHeight(200);
        config.setShowTime(1500);
        configs.saveConfig(config);

        sidebar.showDirectiveSidebar(app, null, result -> results.add(result.resultCode));
        List<View> views = windows();
        // Two sides give four windows; the test expects the first to carry the saved y and height
        // and the third to be pinned top-right.
        assertEquals(4, views.size());
        WindowManager.LayoutParams left = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(100, left.y);
        assertEquals(200, left.height);
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, left.type);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) views.get(2).getLayoutParams()).gravity);
        // A show while one is already up is answered at once with -2.
        sidebar.showDirectiveSidebar(app, null, result -> results.add(result.resultCode));
        assertEquals(List.of(-2), results);
        // After the 1500 ms show time all windows close and the first listener gets 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, windows().size());
        assertEquals(List.of(-2, 0), results);

        // The screen going off closes it only while locked, and re-arms the next app's window.
        config.setShowTime(0);
        configs.saveConfig(config);
        sidebar.showDirectiveSidebar(app, null, null);
        // Screen off with the keyguard unlocked leaves all four windows.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(4, windows().size());
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(0, windows().size());
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        // The first window-state event from the package brings the four windows back after the
        // screen-off close; after sendEvent, the second event finds none shown.
        for (int shown : new int[] {4, 0}) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName("com.tencent.mm");
            service.onAccessibilityEvent(event);
            idle();
            assertEquals(shown, windows().size());
            sidebar.sendEvent("test");
        }

        // A disabled sidebar is answered with -4, and a service missing from the enabled list with
        // -3.
        SideBarConfigService.Companion.setSidebarEnabled(false);
        sidebar.showDirectiveSidebar(app, null, result -> results.add(result.resultCode));
        SideBarConfigService.Companion.setSidebarEnabled(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        sidebar.showDirectiveSidebar(app, null, result -> results.add(result.resultCode));
        assertEquals(List.of(-2, 0, -4, -3), results);
    }

    @Test
    public void overlayStackLaunchesCoversAndRestoresTheSidebar() {
        connect();
        // An intent naming the sidebar class, launched through OverlayManager2.
        Intent sidebarIntent = new Intent().setComponent(new ComponentName(app, DirectiveSideBar.class));
        OverlayManager2.get().launchSimple(sidebarIntent, null);
        idle();
        LifecycleOverlay bar = OverlayManager.getCurrentOverlay();
        assertTrue(bar instanceof DirectiveSideBar);
        // The launch makes the sidebar both the current overlay and the companion's instance, with
        // two windows.
        assertSame(bar, DirectiveSideBar.Companion.getInstance());
        assertEquals(2, windows().size());
        // Launched again, the current sidebar is reused and takes the new listener.
        OverlayManager2.get().launchSimple(sidebarIntent, result -> results.add(result.resultCode));
        idle();
        assertSame(bar, OverlayManager.getCurrentOverlay());
        assertEquals(2, windows().size());
        Intent probe = new Intent().setComponent(new ComponentName(app, Probe.class));
        // Two probes are pushed over the sidebar; the same intent yields two separate instances.
        OverlayManager.launchOverlay(service, probe, null, null);
        OverlayManager.launchOverlay(service, probe, null, null);
        idle();
        Probe second = (Probe) OverlayManager.getCurrentOverlay();
        // The stack's peek yields the first probe while the second is current.
        Probe first = (Probe) OverlayManager.overlayStack.peek().get();
        // Covered by the probes, the sidebar drops from RESUMED to STARTED.
        assertEquals(Lifecycle.State.STARTED, bar.getLifecycle().getCurrentState());
        // The orientation reaches both probes, including the one that is covered.
        OverlayManager.dispatchOrientationChange(1);
        assertEquals(List.of(1), first.rotations);
        assertEquals(List.of(1), second.rotations);

        // Destroying the probes top first makes each lower overlay current again, and the sidebar
        // resumes.
        second.destroyImmediately();
        assertSame(first, OverlayManager.getCurrentOverlay());
        first.destroyImmediately();
        assertSame(bar, OverlayManager.getCurrentOverlay());
        assertEquals(Lifecycle.State.RESUMED, bar.getLifecycle().getCurrentState());

        OverlayManager.launchOverlay(service, probe, null, null);
        idle();
        // With a probe on top, closing destroys the sidebar, passes 0 to the listener given at the
        // relaunch, and leaves no sidebar windows.
        OverlayManager.closeOverlay("user");
        assertEquals(Lifecycle.State.DESTROYED, bar.getLifecycle().getCurrentState());
        assertEquals(List.of(0), results);
        assertEquals(0, windows().size());
        // A current overlay is still there afterwards, named after the close reason.
        LifecycleOverlay last = OverlayManager.getCurrentOverlay();
        assertEquals("user", last.name);
        // Screen off renames it screen_off, destroys it and leaves no current overlay.
        OverlayManager.handleScreenOff();
        idle();
        assertEquals("screen_off", last.name);
        assertEquals(Lifecycle.State.DESTROYED, last.getLifecycle().getCurrentState());
        assertNull(OverlayManager.getCurrentOverlay());
    }

    private static AccessibilityNodeInfo node(View view, View list) {
        AccessibilityNodeInfo info = view.createAccessibilityNodeInfo();
        // The list view gets collection info of 2 rows, 1 column, non-hierarchical, and children
        // are added recursively, so the node tree mirrors the views with the list marked.
        if (view == list)
            info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(2, 1, false));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shadowOf(info).addChild(node(((ViewGroup) view).getChildAt(i), list));
        return info;
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    /** A chat of com.tencent.mm with Ann in the focused window 7; without the input box, another page. */
    private View pageOnScreen(boolean withInput) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // This version is expected back as app_version in the request.
        wechat.versionName = "8.0.1";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // The settings activity only hosts the page's views so they can be laid out.
        SidebarSetting activity = Robolectric.buildActivity(SidebarSetting.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = text(activity, "Ann");
        // The heading title is expected back as contact_name.
        title.setAccessibilityHeading(true);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        String[] lines = {"hi", "hello"};
        for (int i = 0; i < 2; i++) {
            FrameLayout row = new FrameLayout(activity);
            // The first row is start-aligned and the second end-aligned; the request marks the
            // first as not self and the second as self.
            row.addView(text(activity, lines[i]), new FrameLayout.LayoutParams(-2, -2, i == 0 ? Gravity.START : Gravity.END));
            list.addView(row, -1, -2);
        }
        screen.addView(title);
        screen.addView(list, -1, -2);
        if (withInput) {
            EditText input = new EditText(activity);
            input.setText("see you");
            screen.addView(input, -1, -2);
        }
        activity.setContentView(screen);
        // Idling lets the new content be laid out before the node tree is copied from it.
        idle();
        AccessibilityNodeInfo root = node(screen, list);
        root.setPackageName("com.tencent.mm");
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
        // Window 7 is focused, of application type, and holds this root, which is also set as the
        // active window's root.
        shadowOf(window).setFocused(true);
        shadowOf(window).setId(7);
        shadowOf(window).setRoot(root);
        shadowOf(service).setWindows(new ArrayList<>(List.of(window)));
        shadowOf(service).setRootInActiveWindow(root);
        // Shows the sidebar with the default config and returns its first window, which the tests
        // drag as the handle.
        sidebar.showDirectiveSidebar(app, null, null);
        EventBus.getDefault().register(this);
        return windows().get(0);
    }

    /** A drag on the handle; a long one reads the page on another thread, and may answer on the main one. */
    private void drag(View handle, float dx) throws InterruptedException {
        touch(handle, 10, 200, dx, 0);
        // Waits only for drags longer than 44 dp to the left, at most 100 rounds of 50 ms, idling
        // the main looper each round; a 30 dp drag skips the wait, while a 50 dp drag waits until
        // a request arrives.
        for (int i = 0; i < 100 && requests.isEmpty() && -dx > SystemUtils.dp2px(app, 44f); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void dragOnAChatPageAsksForAReply() throws InterruptedException {
        connect();
        View handle = pageOnScreen(true);
        // A 30 dp drag stays below the threshold and asks for nothing.
        drag(handle, -SystemUtils.dp2px(app, 30f));
        assertTrue(requests.isEmpty());
        drag(handle, -SystemUtils.dp2px(app, 50f));
        assertEquals(1, requests.size());
        ActionRequest request = requests.get(0);
        // A single request of type 4 carries what was read from the page.
        assertEquals(4L, request.type);
        Bundle extras = request.extras;
        assertEquals("com.tencent.mm", extras.getString("package_name"));
        assertEquals("com.tencent.mm.chat", extras.getString("page"));
        assertEquals("8.0.1", extras.getString("app_version"));
        assertEquals("Ann", extras.getString("contact_name"));
        assertEquals("see you", extras.getString("input_text"));
        assertFalse(extras.getBoolean("is_group"));
        assertEquals(7, extras.getInt("app_window_id"));
        // The messages come as a JSON array string in list order.
        JsonArray messages = JsonParser.parseString(extras.getString("messages")).getAsJsonArray();
        assertEquals("hi", messages.get(0).getAsJsonObject().get("content").getAsString());
        assertFalse(messages.get(0).getAsJsonObject().get("isSelf").getAsBoolean());
        assertTrue(messages.get(1).getAsJsonObject().get("isSelf").getAsBoolean());
        // The drag also leaves an item in ChatSuggestStore under group_app.
        assertNotNull(new ChatSuggestStore(app).findItem("group_app", "微信"));
    }

    @Test
    public void dragOnAnotherPageAsksForTheWindowOnly() throws InterruptedException {
        connect();
        // Without the input box the page is not read as a chat, and the request carries only the
        // window id.
        drag(pageOnScreen(false), -SystemUtils.dp2px(app, 50f));
        assertEquals(1, requests.size());
        assertEquals(4L, requests.get(0).type);
        assertEquals(Set.of("app_window_id"), requests.get(0).extras.keySet());
        assertEquals(7, requests.get(0).extras.getInt("app_window_id"));
    }
}
