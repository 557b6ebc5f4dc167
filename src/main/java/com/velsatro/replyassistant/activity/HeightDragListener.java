/*
 * Lets the user stretch or shrink the sidebar range view by dragging its bottom handle. The height
 * is kept between zero and a point edgeMargin above the screen bottom, and the final top and
 * height are saved when the drag ends. The activity's binding, display metrics and config are read
 * through SidebarSetting's static accessors. The location array holds the preview area's screen
 * position and is shared with TopDragListener.
 */
package com.velsatro.replyassistant.activity;

import androidx.constraintlayout.widget.ConstraintLayout;

import device.support.DragHelper;

public class HeightDragListener implements DragHelper.DragListener {
    private final SidebarSetting activity;
    private final int[] location;
    private final int edgeMargin;

    public HeightDragListener(SidebarSetting activity, int[] location, int edgeMargin) {
        this.activity = activity;
        this.location = location;
        this.edgeMargin = edgeMargin;
    }

    @Override
    public boolean onDrag(float dx, float dy) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) SidebarSetting.getBinding(activity).rangeView.getLayoutParams();
        if (lp.height + dy < 0) {
            lp.height = 0;
        } else if (lp.topMargin + dy + lp.height + location[1] > SidebarSetting.getDisplayMetrics(activity).heightPixels - edgeMargin) {
            lp.height = SidebarSetting.getDisplayMetrics(activity).heightPixels - edgeMargin - lp.topMargin - location[1];
        } else {
            lp.height += dy;
        }
        SidebarSetting.getBinding(activity).rangeView.setLayoutParams(lp);

        return true;
    }

    @Override
    public void onDragEnd() {
        if (SidebarSetting.getSideBarConfig(activity) != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) SidebarSetting.getBinding(activity).rangeView.getLayoutParams();
            // Adding location[1] turns the margin inside the preview area back into screen
            // coordinates, which undoes the subtraction in setupDragHandles.
            SidebarSetting.getSideBarConfig(activity).setTop(lp.topMargin + location[1]);
            SidebarSetting.getSideBarConfig(activity).setHeight(lp.height);
            SidebarSetting.saveConfigFromListener(activity);
        }
    }
}
