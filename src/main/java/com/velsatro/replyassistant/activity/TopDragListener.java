/*
 * Moves the sidebar range view up or down, without changing its height, as the top handle is
 * dragged. The top margin is clamped at zero, and the bottom edge at edgeMargin above the screen
 * bottom. The final top and height are written to the activity's config and saved when the drag
 * ends. The preview area's screen location array is shared with HeightDragListener.
 */
package com.velsatro.replyassistant.activity;

import androidx.constraintlayout.widget.ConstraintLayout;

import device.support.DragHelper;

public class TopDragListener implements DragHelper.DragListener {
    private final SidebarSetting activity;
    private final int[] location;
    private final int edgeMargin;

    public TopDragListener(SidebarSetting activity, int[] location, int edgeMargin) {
        this.activity = activity;
        this.location = location;
        this.edgeMargin = edgeMargin;
    }

    @Override
    public boolean onDrag(float dx, float dy) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) SidebarSetting.getBinding(activity).rangeView.getLayoutParams();
        if (lp.topMargin + dy < 0) {
            lp.topMargin = 0;
        } else if (lp.topMargin + dy + lp.height + location[1] > SidebarSetting.getDisplayMetrics(activity).heightPixels - edgeMargin) {
            lp.topMargin = SidebarSetting.getDisplayMetrics(activity).heightPixels - edgeMargin - lp.height - location[1];
        } else {
            lp.topMargin += dy;
        }
        SidebarSetting.getBinding(activity).rangeView.setLayoutParams(lp);
        return true;
    }

    @Override
    public void onDragEnd() {
        if (SidebarSetting.getSideBarConfig(activity) != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) SidebarSetting.getBinding(activity).rangeView.getLayoutParams();
            // Adding location[1] turns the margin inside the preview area back into a screen-space
            // top.
            SidebarSetting.getSideBarConfig(activity).setTop(lp.topMargin + location[1]);
            SidebarSetting.getSideBarConfig(activity).setHeight(lp.height);
            SidebarSetting.saveConfigFromListener(activity);
        }
    }
}
