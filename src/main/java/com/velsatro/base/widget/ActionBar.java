/*
 * Custom title bar that inflates its own layout into itself and exposes a back button, a title, a
 * center slot, left and right slots and a "more" button with a dot. The back and more buttons
 * route clicks to listeners that can be swapped at any time. The title text and a custom center
 * view take turns: setting one hides or clears the other. Once linked to a NavController, the bar
 * sets its title on each destination change and navigates up on back.
 */
package com.velsatro.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.velsatro.cupid.R;

public class ActionBar extends FrameLayout {

    public final String TAG = "ActionBar";

    public LayoutInflater inflater;
    public ImageView backButton;
    public FrameLayout centerSlot;
    public LinearLayout leftSlot;
    public LinearLayout rightSlot;
    public TextView titleView;
    public FrameLayout moreButton;
    public ImageView moreDot;
    /**
     * Background target for setBackgroundColor; found inside the inflated layout.
     */
    public View rootView;
    /**
     * Holds the result of inflating with this bar as an attached root, which is the bar itself.
     */
    public View inflatedView;

    /**
     * Read on each click, so replacing it takes effect without re-registering on the button.
     */
    public OnClickListener headerBackClickListener;
    public OnClickListener moreItemsClickListener;

    public ActionBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ActionBar(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Colors the inflated root view instead of this FrameLayout, so it must not run before
     * initViews has set rootView.
     */
    @Override
    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    private void onMoreItemsClicked(View v) {
        if (moreItemsClickListener != null) {
            moreItemsClickListener.onClick(v);
        }
    }

    /**
     * Hides the title and replaces any earlier custom view; the new view fills the slot's width
     * and wraps its height.
     */
    public void setCenterSlotView(View view) {
        titleView.setVisibility(GONE);
        centerSlot.removeAllViews();
        centerSlot.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setHeaderBackClickListener(OnClickListener listener) {
        headerBackClickListener = listener;
    }

    /**
     * Tints the back button's current drawable; errors are only logged.
     */
    public void setHeaderBackForegroundColor(int color) {
        try {
            Drawable drawable = backButton.getDrawable();
            if (drawable != null) {
                drawable.setTint(color);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public void setHeaderBackVisibility(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMoreDotImg(int image) {
        moreDot.setBackgroundResource(image);
    }

    public void setMoreItemsClickListener(OnClickListener listener) {
        moreItemsClickListener = listener;
    }

    public void setMoreItemsVisibility(int visibility) {
        moreButton.setVisibility(visibility);
    }

    public void setTitleColor(int titleColor) {
        titleView.setTextColor(titleColor);
    }

    public void setTitleSize(float textSize) {
        titleView.setTextSize(textSize);
    }

    /**
     * Null becomes an empty title instead of failing in toString.
     */
    public void setTitleText(CharSequence title) {
        setTitleText(title == null ? "" : title.toString());
    }

    /**
     * Showing text clears any custom center view, which undoes setCenterSlotView.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
        centerSlot.removeAllViews();
        titleView.setVisibility(VISIBLE);
    }

    public void setTitleTextColor(int titleColor) {
        titleView.setTextColor(titleColor);
    }

    private void onHeaderBackClicked(View v) {
        if (headerBackClickListener != null) {
            headerBackClickListener.onClick(v);
        }
    }

    /**
     * Goes up one destination; the clicked view is ignored.
     */
    public static void navigateUp(NavController controller, View v) {
        controller.navigateUp();
    }

    /**
     * Called from the constructor; the button fields must be found before the click listeners are
     * set, and the layout must contain every id looked up here.
     */
    public void initViews(Context context, AttributeSet attrs) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflatedView = inflater.inflate(R.layout.widget_action_bar, this, true);

        rootView = inflatedView.findViewById(R.id.action_bar_root);

        backButton = inflatedView.findViewById(R.id.header_back);
        titleView = inflatedView.findViewById(R.id.header_title);
        centerSlot = inflatedView.findViewById(R.id.center_slot);

        moreButton = inflatedView.findViewById(R.id.header_more);
        moreDot = inflatedView.findViewById(R.id.moredot);

        backButton.setOnClickListener(this::onHeaderBackClicked);
        moreButton.setOnClickListener(this::onMoreItemsClicked);

        rightSlot = inflatedView.findViewById(R.id.right_slot);
        leftSlot = inflatedView.findViewById(R.id.left_slot);
    }

    public ImageView getBackView() {
        return backButton;
    }

    /**
     * Replaces any earlier back listener with navigate-up, and updates the title on every
     * destination change from now on.
     */
    public void setupActionBarWithNavController(final NavController controller) {
        controller.addOnDestinationChangedListener(
                (navController, destination, arguments) -> {
                    onDestinationChanged(navController, destination, arguments);
                });
        setHeaderBackClickListener(v -> ActionBar.navigateUp(controller, v));
    }

    /**
     * Uses the destination's label unless the arguments carry a non-null "title" string; for
     * example, a destination labelled "Settings" opened with title "Wi-Fi" shows "Wi-Fi".
     */
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        String label = destination.getLabel().toString();
        if (arguments != null && arguments.getString("title") != null) {
            label = arguments.getString("title");
        }
        setTitleText(label);
        controller.getCurrentDestination();
    }
}
