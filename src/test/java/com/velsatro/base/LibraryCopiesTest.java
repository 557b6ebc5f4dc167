/*
 * Tests widgets and helpers kept in this module: a stroked text view, a spinning progress view, a
 * RecyclerView adapter, a bottom-bar cradle edge, a menu item wrapper cache, detach callbacks
 * stored on view tags, and two small helpers for suppressed exceptions and lifecycles. Most tests
 * build views against one set-up AppCompatActivity. Animation tests advance the main looper's
 * clock by hand through idleFor, and the cradle test measures the path that the edge draws through
 * the bounds helper.
 */
package com.velsatro.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.ShapePath;
import com.velsatro.base.widget.LoadingView;
import com.velsatro.base.widget.MyTextView;
import com.velsatro.cupid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lifecycle.LifecycleUtils;
import app.menu.MenuWrapper;
import app.view.tags.ViewTagsKt;
import compat.throwable.SuppressedExceptionHelper;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import shape.CradleEdgeTreatment;

@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void myTextViewDrawsWithTheStrokeWidthFromXml() {
        MyTextView view = new MyTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textStrokeWidth, "3px").build());
        view.setText("bold");
        view.layout(0, 0, 100, 40);
        // The paint is checked after layout and a draw to a real bitmap, which runs the view's
        // drawing path.
        view.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
        assertEquals(3f, view.getPaint().getStrokeWidth(), 0f);
        assertEquals(Paint.Style.FILL_AND_STROKE, view.getPaint().getStyle());
    }

    @Test
    public void loadingViewReadsXmlSpinsStopsAndAnimatesProgress() {
        // With the choreographer paused, animation frames only move forward when idleFor advances
        // the main looper's clock, so angle readings taken between steps can be compared.
        ShadowChoreographer.setPaused(true);
        LoadingView view = new LoadingView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radius, "30px")
                .addAttribute(R.attr.arcColor, "#ff00ff00")
                .addAttribute(R.attr.arcStrokeWidth, "6px").build());
        assertEquals(30f, view.radius, 0f);
        assertEquals(0xff00ff00, view.arcPaint.getColor());
        assertEquals(6f, view.arcPaint.getStrokeWidth(), 0f);

        view.startAnimation();
        idleFor(300);
        float start = view.getStartAngel();
        idleFor(300);
        // After 300 ms of spinning, another 300 ms step must have moved the start angle.
        assertTrue(view.getStartAngel() != start);
        AnimatorSet spin = view.animatorSet;
        view.stopAnimation();
        // Stopping ends the animator set itself, and 2000 ms later the angle is unchanged.
        assertFalse(spin.isStarted());
        float stopped = view.getStartAngel();
        idleFor(2000);
        assertEquals(stopped, view.getStartAngel(), 0f);

        view.setProgress(75);
        idleFor(100);
        idleFor(600);
        // The progress animation is given 700 ms in total before the value is expected to have
        // settled at 75.
        assertEquals(75, view.progress);
        // With no attributes, the arc paint's default colour is fully opaque.
        assertEquals(0xff, Color.alpha(new LoadingView(activity, null).arcPaint.getColor()));
    }

    @Test
    public void quickAdapterBindsEachItemWithItsLayout() {
        List<String> bound = new ArrayList<>();
        QuickAdapter<String> adapter = new QuickAdapter<String>(Arrays.asList("first", "second")) {
            @Override
            public void convert(QuickViewHolder holder, String data, int itemPosition) {
                ((TextView) holder.rootView.findViewById(R.id.header_title)).setText(data);
                bound.add(itemPosition + ":" + data);
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.widget_action_bar;
            }
        };
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling the main looper lets the RecyclerView lay out and bind its two rows before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("0:first", "1:second"), bound);
        assertEquals("second", ((TextView) list.getChildAt(1).findViewById(R.id.header_title)).getText().toString());
        assertEquals("first", adapter.getItemData(0));
        // Indexes outside the list, past the end or negative, give null instead of throwing.
        assertNull(adapter.getItemData(2));
        assertNull(adapter.getItemData(-1));
    }

    @Test
    public void cradleEdgeIsFlatWithoutADiameterAndCradlesTheCentreWithOne() {
        CradleEdgeTreatment edge = new CradleEdgeTreatment();
        // With no cradle diameter set, the edge is a straight line, so its bounds have zero
        // height.
        assertEquals(0f, bounds(edge).height(), 0f);

        edge.setCradleDiameter(56);
        edge.setFabMargin(4);
        edge.setCradleRoundness(28);
        RectF cradle = bounds(edge);
        assertEquals(300f, cradle.right, 0.01f);
        // 32 is the cradle depth, equal to half the 56 diameter plus the 4 margin. The right bound
        // of 300 is the full edge length passed in bounds().
        assertEquals(32f, cradle.bottom, 0.5f);
        try {
            // A negative vertical offset is rejected with IllegalArgumentException.
            edge.setCradleVerticalOffset(-1);
            throw new AssertionError("a negative offset is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void menuWrapperCachesSupportItemsUntilRemoved() {
        MenuWrapper wrapper = new MenuWrapper(activity) {
        };
        MenuBuilder menu = new MenuBuilder(activity);
        MenuItem first = menu.add(1, 10, 0, "first");
        MenuItem second = menu.add(2, 20, 0, "second");
        MenuItem wrapped = wrapper.wrapMenuItem(first);
        // Wrapping the same menu item twice returns the same cached wrapper.
        assertSame(wrapped, wrapper.wrapMenuItem(first));
        assertEquals("first", wrapped.getTitle().toString());
        RoboMenuItem plain = new RoboMenuItem(activity);
        // A RoboMenuItem comes back as is, with no wrapper made for it.
        assertSame(plain, wrapper.wrapMenuItem(plain));

        MenuItem wrappedSecond = wrapper.wrapMenuItem(second);
        // Removing group 1 drops only that group's cached wrapper, so the item in group 2 keeps
        // its wrapper. removeItem(20) then drops that one by id.
        wrapper.removeGroup(1);
        assertNotSame(wrapped, wrapper.wrapMenuItem(first));
        assertSame(wrappedSecond, wrapper.wrapMenuItem(second));
        wrapper.removeItem(20);
        assertNotSame(wrappedSecond, wrapper.wrapMenuItem(second));
    }

    @Test
    public void dispatchDetachRunsEveryViewsCallbacksNewestFirst() {
        LinearLayout parent = new LinearLayout(activity);
        View child = new View(activity);
        parent.addView(child);
        List<String> runs = new ArrayList<>();
        ViewTagsKt.getTagCallbacks(parent).getCallbacks().add(() -> runs.add("parent 1"));
        ViewTagsKt.getTagCallbacks(parent).getCallbacks().add(() -> runs.add("parent 2"));
        ViewTagsKt.getTagCallbacks(child).getCallbacks().add(() -> runs.add("child"));

        ViewTagsKt.dispatchDetach(parent);

        // A view's own callbacks run newest first, before those of its children.
        assertEquals(Arrays.asList("parent 2", "parent 1", "child"), runs);
    }

    @Test
    public void smallCopies() {
        Exception cause = new Exception("cause");
        Exception other = new Exception("other");
        new SuppressedExceptionHelper().addSuppressed(cause, other);
        assertSame(other, cause.getSuppressed()[0]);

        Lifecycle lifecycle = ((AppCompatActivity) activity).getLifecycle();
        // The helper unwraps the lifecycle held by the reference that the supplier returns, giving
        // back the activity's own Lifecycle instance.
        assertSame(lifecycle, LifecycleUtils.getLifecycle(() -> new HiddenLifecycleReference(lifecycle)));
    }

    /**
     * Draws the edge along a length of 300 with its centre at 150 and full interpolation, turns
     * the shape path into an android Path with an identity matrix, and returns its exact bounds.
     */
    private static RectF bounds(CradleEdgeTreatment edge) {
        ShapePath shapePath = new ShapePath(0, 0);
        edge.getEdgePath(300, 150, 1, shapePath);
        Path path = new Path();
        shapePath.applyToPath(new Matrix(), path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
