/*
 * Inflates layout/sidebar_setting and looks up each named child view once, so callers reach them
 * through final fields instead of calling findViewById. inflate is the only way to build one, and
 * getRoot returns the inflated tree for the caller to attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velsatro.base.widget.ActionBar;
import com.velsatro.cupid.R;

/**
 * The views of layout/sidebar_setting, as a view binding holds them.
 */
public class SidebarSettingBinding {
    /**
     * The same tree all the fields were found in, returned unchanged by getRoot.
     */
    private final View root;
    public final ActionBar titleBar;
    public final ConstraintLayout previewArea;
    public final View rangeView;
    public final View topHandle;
    public final View bottomHandle;
    public final FrameLayout leftBarContainer;
    public final FrameLayout rightBarContainer;
    public final View leftBar;
    public final View rightBar;
    public final Button upperHalfButton;
    public final Button lowerHalfButton;
    public final Button resetButton;
    public final RadioGroup sideGroup;
    public final RadioGroup colorGroup;

    /**
     * findViewById returns null for an id the layout lacks, and that null is stored without a
     * check.
     */
    private SidebarSettingBinding(View root) {
        this.root = root;
        titleBar = root.findViewById(R.id.title_bar);
        previewArea = root.findViewById(R.id.preview_area);
        rangeView = root.findViewById(R.id.range_view);
        topHandle = root.findViewById(R.id.top_handle);
        bottomHandle = root.findViewById(R.id.bottom_handle);
        leftBarContainer = root.findViewById(R.id.left_bar_container);
        rightBarContainer = root.findViewById(R.id.right_bar_container);
        leftBar = root.findViewById(R.id.left_bar);
        rightBar = root.findViewById(R.id.right_bar);
        upperHalfButton = root.findViewById(R.id.upper_half_button);
        lowerHalfButton = root.findViewById(R.id.lower_half_button);
        resetButton = root.findViewById(R.id.reset_button);
        sideGroup = root.findViewById(R.id.side_group);
        colorGroup = root.findViewById(R.id.color_group);
    }

    public static SidebarSettingBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the view is not attached here, and the root's
        // parent-dependent layout attributes from XML are not turned into layout params. The
        // caller adds getRoot to its own container.
        return new SidebarSettingBinding(inflater.inflate(R.layout.sidebar_setting, null, false));
    }

    public View getRoot() {
        return root;
    }
}
