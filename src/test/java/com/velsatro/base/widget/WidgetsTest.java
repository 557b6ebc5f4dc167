/*
 * Tests two widgets in this package: ActionBar, for its title, centre slot, back button and
 * NavController tracking, and DialogOverlay, for the ways a shown overlay leaves its window.
 * ScreenNavigator is a small Navigator that accepts every navigation and every pop, so a
 * NavController can move between plain destinations without fragments or activities. showDialog
 * puts an overlay into the state a shown dialog has, by hand, and registers it in the static
 * instance list so that dismissAll can find it.
 */
package com.velsatro.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Navigator.Name("screen")
    public static class ScreenNavigator extends Navigator<NavDestination> {
        @NonNull
        @Override
        public NavDestination createDestination() {
            return new NavDestination(this);
        }

        @Nullable
        @Override
        public NavDestination navigate(@NonNull NavDestination destination, @Nullable Bundle args,
                                       @Nullable NavOptions navOptions, @Nullable Extras extras) {
            // Returning the destination makes the controller push it onto its back stack, which
            // lets later back clicks have something to pop.
            return destination;
        }

        @Override
        public boolean popBackStack() {
            // Returning true reports each pop as done, so the controller updates its current
            // destination.
            return true;
        }
    }

    @Test
    public void actionBarShowsTitleOrCentreViewAndGoesBack() {
        ActionBar bar = new ActionBar(context, null);
        int[] backs = {0};
        bar.setHeaderBackClickListener(v -> backs[0]++);

        bar.setTitleText("Chats");
        TextView custom = new TextView(context);
        // Putting a view in the centre slot hides the title text.
        bar.setCenterSlotView(custom);
        assertEquals(View.GONE, bar.titleView.getVisibility());
        assertSame(custom, bar.centerSlot.getChildAt(0));
        // The cast picks the CharSequence overload. Null clears the centre slot, shows the title
        // again and leaves its text empty.
        bar.setTitleText((CharSequence) null);
        assertEquals(View.VISIBLE, bar.titleView.getVisibility());
        assertEquals(0, bar.centerSlot.getChildCount());
        assertEquals("", bar.titleView.getText().toString());

        bar.getBackView().performClick();
        assertEquals(1, backs[0]);
    }

    @Test
    public void actionBarFollowsTheNavController() {
        NavController controller = new NavController(context);
        controller.getNavigatorProvider().addNavigator(new ScreenNavigator());
        NavGraph graph = new NavGraph(controller.getNavigatorProvider().getNavigator(NavGraphNavigator.class));
        graph.addDestination(destination(controller, 1, "Home"));
        graph.addDestination(destination(controller, 2, "Detail"));
        // The bar is attached before the graph is set, and the title still follows the start
        // destination's label, "Home".
        graph.setStartDestination(1);
        ActionBar bar = new ActionBar(context, null);
        bar.setupActionBarWithNavController(controller);

        controller.setGraph(graph);
        assertEquals("Home", bar.titleView.getText().toString());
        controller.navigate(2);
        assertEquals("Detail", bar.titleView.getText().toString());
        Bundle args = new Bundle();
        args.putString("title", "Reply to Ann");
        // A "title" argument overrides the destination's label as the title.
        controller.navigate(2, args);
        assertEquals("Reply to Ann", bar.titleView.getText().toString());

        // With no back listener set, a back click pops the controller. The first pop leaves the
        // first "Detail" entry, and the second returns to 1.
        bar.getBackView().performClick();
        assertEquals(2, controller.getCurrentDestination().getId());
        assertEquals("Detail", bar.titleView.getText().toString());
        bar.getBackView().performClick();
        assertEquals(1, controller.getCurrentDestination().getId());
    }

    private static NavDestination destination(NavController controller, int id, String label) {
        // Destinations come from ScreenNavigator so the controller routes navigation to it.
        NavDestination destination = controller.getNavigatorProvider().getNavigator(ScreenNavigator.class).createDestination();
        destination.setId(id);
        destination.setLabel(label);
        return destination;
    }

    private DialogOverlay showDialog(List<DialogOverlay> dismissed) {
        DialogOverlay overlay = new DialogOverlay(context);
        overlay.dialogContainer = new LinearLayout(context);
        overlay.dialogView = new View(context);
        overlay.addView(overlay.dialogContainer);
        overlay.addView(overlay.dialogView);
        overlay.dismissListener = dismissed::add;
        // Adding the overlay to the window manager and setting shown copy what a real show leaves
        // behind. The weak reference in instances is what dismissAll walks through.
        overlay.windowManager.addView(overlay, overlay.getWindowLayoutParams());
        overlay.shown = true;
        DialogOverlay.instances.add(new WeakReference<>(overlay));
        shadowOf(Looper.getMainLooper()).idle();
        return overlay;
    }

    @Test
    public void dialogOverlayLeavesItsWindow() {
        List<DialogOverlay> dismissed = new ArrayList<>();
        DialogOverlay first = showDialog(dismissed);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, first.getWindowLayoutParams().type);
        assertTrue(first.isAttachedToWindow());

        first.dismiss();
        // Dismissal is animated, so one second of looper time passes before the view is expected
        // to be gone and detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, first.dialogView.getVisibility());
        assertFalse(first.isAttachedToWindow());
        // Removing an overlay that is already removed must not call the dismiss listener a second
        // time.
        first.removeFromWindow();
        assertEquals(1, dismissed.size());

        DialogOverlay second = showDialog(dismissed);
        LifecycleOwner owner = () -> null;
        LifecycleRegistry lifecycle = new LifecycleRegistry(owner);
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        // The overlay observes the lifecycle, and DESTROYED removes it from its window, clears
        // shown and calls the listener.
        lifecycle.addObserver(second);
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        assertFalse(second.isAttachedToWindow());
        assertFalse(second.shown);
        assertEquals(2, dismissed.size());

        DialogOverlay third = showDialog(dismissed);
        DialogOverlay fourth = showDialog(dismissed);
        // Both registered overlays are dismissed, which brings the listener count to four over the
        // whole test.
        DialogOverlay.dismissAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(third.isAttachedToWindow());
        assertFalse(fourth.isAttachedToWindow());
        assertEquals(4, dismissed.size());
    }
}
