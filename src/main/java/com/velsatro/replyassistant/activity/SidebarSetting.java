/*
 * Settings screen for the floating sidebar, which chooses the side (1 left, 2 right, 3 both), the
 * tint and the vertical range, previewing each in the layout. Each user action changes the shared
 * sideBarConfig, saves it through SideBarConfigService, then calls refreshUi. refreshUi reloads
 * the config from the service, syncs the radio groups and bars, and rebinds listeners. Drag
 * handles are installed after layout through a posted setupDragHandles, and TopDragListener and
 * HeightDragListener change this activity's config through the static accessors. Pausing the
 * screen shows the sidebar and resuming it sends the sidebar an event.
 */
package com.velsatro.replyassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.BaseActivity;

import com.velsatro.cupid.R;
import com.velsatro.replyassistant.ReplyApplication;
import com.velsatro.replyassistant.overlay.sidebar.SideBarConfig;
import com.velsatro.replyassistant.overlay.sidebar.SideBarConfigService;

import databinding.SidebarSettingBinding;
import device.support.DragHelper;
import device.support.SystemUtils;

public class SidebarSetting extends BaseActivity {

    public SidebarSettingBinding binding;
    public SideBarConfigService sideBarConfigService;
    /**
     * Holds real display metrics, including the system bar areas, which are filled in onCreate;
     * heightPixels is the bottom bound for drags and presets.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Set by refreshUi from the service whenever the activity has an intent; the drag listeners
     * write top and height into this same object.
     */
    public SideBarConfig sideBarConfig;

    /**
     * These static accessors are the route TopDragListener and HeightDragListener use to reach the
     * binding, metrics and config.
     */
    public static SidebarSettingBinding getBinding(SidebarSetting setting) {
        return setting.binding;
    }

    public static DisplayMetrics getDisplayMetrics(SidebarSetting setting) {
        return setting.displayMetrics;
    }

    public static SideBarConfig getSideBarConfig(SidebarSetting setting) {
        return setting.sideBarConfig;
    }

    public static void saveConfigFromListener(SidebarSetting setting) {
        setting.saveConfig();
    }

    private void setupDragHandles() {
        binding.previewArea.setVisibility(View.VISIBLE);

        int[] location = new int[2];
        // getLocationOnScreen gives real positions only after layout, which is why
        // scheduleDragSetup posts this method.
        binding.previewArea.getLocationOnScreen(location);

        // The range view is positioned relative to the preview area
        int localTop = sideBarConfig.getTop() - location[1];
        // For example, a config top of 900 with the preview area at screen y 300 gives topMargin
        // 600.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.rangeView.getLayoutParams();
        lp.topMargin = localTop;
        lp.height = sideBarConfig.getHeight();
        binding.rangeView.setLayoutParams(lp);

        // Both listeners share the same location array and this 20 dp gap, which keeps the range
        // from reaching the bottom of the screen.
        int minimumDistanceFromScreen = SystemUtils.dp2px(this, 20.0F);
        DragHelper topDragHelper = new DragHelper();
        topDragHelper.setTarget(binding.topHandle);
        topDragHelper.setDragListener(new TopDragListener(this, location, minimumDistanceFromScreen));
        DragHelper heightDragHelper = new DragHelper();
        heightDragHelper.setTarget(binding.bottomHandle);
        heightDragHelper.setDragListener(new HeightDragListener(this, location, minimumDistanceFromScreen));
    }

    /**
     * Turns the checked radio id into bar status 1, 2 or 3; an unknown id leaves the status as it
     * was, but the config is still saved and refreshed.
     */
    private void onBarStatusChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.left_side) {
            sideBarConfig.setBarStatus(1);
        } else if (checkedId == R.id.right_side) {
            sideBarConfig.setBarStatus(2);
        } else if (checkedId == R.id.double_side) {
            sideBarConfig.setBarStatus(3);
        }
        saveConfig();
        refreshUi();
    }

    /**
     * Three alpha levels of the same green: fully opaque, about 30% (0x4D) and about 1% (0x03).
     * refreshUi matches these exact values back to the radio buttons.
     */
    private void onColorChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.opaque) {
            sideBarConfig.setActiveColor(Color.parseColor("#27C393"));
        } else if (checkedId == R.id.translucent) {
            sideBarConfig.setActiveColor(Color.parseColor("#4D27C393"));
        } else if (checkedId == R.id.transparent) {
            sideBarConfig.setActiveColor(Color.parseColor("#0327C393"));
        }
        saveConfig();
        refreshUi();
    }

    /**
     * Copies the four default values into the loaded config rather than replacing it; without a
     * config nothing is saved, but the UI still refreshes.
     */
    private void onRevertClicked(View v) {
        SideBarConfig defaultConfig = sideBarConfigService.createDefaultConfig();
        if (sideBarConfig != null) {
            sideBarConfig.setHeight(defaultConfig.getHeight());
            sideBarConfig.setTop(defaultConfig.getTop());
            sideBarConfig.setBarStatus(defaultConfig.getBarStatus());
            sideBarConfig.setActiveColor(defaultConfig.getActiveColor());
            saveConfig();
        }
        refreshUi();
    }

    /**
     * Places the range from the top of the preview area down to 35% of the screen height. For
     * example, with a 2400 px screen and the preview at y 300, the height is 840 - 300 = 540.
     */
    private void onUpperHalfClicked(View v) {
        binding.previewArea.setVisibility(View.VISIBLE);

        int[] location = new int[2];
        binding.previewArea.getLocationOnScreen(location);

        sideBarConfig.setTop(location[1]);
        sideBarConfig.setHeight(displayMetrics.heightPixels * 7 / 20 - location[1]);

        sideBarConfig.setBarStatus(3);
        sideBarConfig.setActiveColor(Color.parseColor("#0327C393"));
        saveConfig();
        refreshUi();
    }

    /**
     * Places the range from 80% of the screen height down to the bottom of the preview area's
     * visible rect. For example, with a 2400 px screen, the preview at y 300 and a visible height
     * of 2000, the top is 1920 and the height is 300 + 2000 - 1920 = 380.
     */
    private void onLowerHalfClicked(View v) {
        binding.previewArea.setVisibility(View.VISIBLE);

        int[] location = new int[2];
        binding.previewArea.getLocationOnScreen(location);

        Rect rect = new Rect();
        binding.previewArea.getGlobalVisibleRect(rect);

        sideBarConfig.setTop(displayMetrics.heightPixels * 4 / 5);
        sideBarConfig.setHeight(location[1] + rect.height() - displayMetrics.heightPixels * 4 / 5);

        sideBarConfig.setBarStatus(3);
        sideBarConfig.setActiveColor(Color.parseColor("#0327C393"));
        saveConfig();
        refreshUi();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Posting to the root view queues setupDragHandles to run after the current layout pass;
     * without a config there is nothing to place.
     */
    public final void scheduleDragSetup() {
        if (sideBarConfig == null) {
            return;
        }
        binding.getRoot().post(this::setupDragHandles);
    }

    /**
     * Hides both bars and the upper-half button first, then shows only what the loaded config
     * selects.
     */
    public final void refreshUi() {
        binding.leftBarContainer.setVisibility(View.GONE);
        binding.rightBarContainer.setVisibility(View.GONE);
        binding.upperHalfButton.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("key");
            sideBarConfig = sideBarConfigService.loadConfig();
            binding.upperHalfButton.setVisibility(View.VISIBLE);
            binding.lowerHalfButton.setVisibility(View.VISIBLE);
        }

        // On the first call no checked-change listener is attached yet, so these check() calls do
        // not trigger a save.
        if (sideBarConfig.getBarStatus() == 1) {
            binding.sideGroup.check(R.id.left_side);
            binding.leftBarContainer.setVisibility(View.VISIBLE);
        } else if (sideBarConfig.getBarStatus() == 2) {
            binding.sideGroup.check(R.id.right_side);
            binding.rightBarContainer.setVisibility(View.VISIBLE);
        } else if (sideBarConfig.getBarStatus() == 3) {
            binding.sideGroup.check(R.id.double_side);
            binding.leftBarContainer.setVisibility(View.VISIBLE);
            binding.rightBarContainer.setVisibility(View.VISIBLE);
        }
        // A color that matches none of the three presets leaves colorGroup's selection unchanged,
        // but it still tints the bars below.
        if (sideBarConfig.getActiveColor() == Color.parseColor("#27C393")) {
            binding.colorGroup.check(R.id.opaque);
        } else if (sideBarConfig.getActiveColor() == Color.parseColor("#4D27C393")) {
            binding.colorGroup.check(R.id.translucent);
        } else if (sideBarConfig.getActiveColor() == Color.parseColor("#0327C393")) {
            binding.colorGroup.check(R.id.transparent);
        }

        binding.leftBar.getBackground().setTint(sideBarConfig.getActiveColor());
        binding.rightBar.getBackground().setTint(sideBarConfig.getActiveColor());

        binding.sideGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            onBarStatusChanged(group, checkedId);
        });

        binding.colorGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            onColorChanged(group, checkedId);
        });

        // Drag setup is posted again on every refresh, so the range view follows the reloaded top
        // and height.
        scheduleDragSetup();
        binding.resetButton.setOnClickListener(this::onRevertClicked);
        binding.upperHalfButton.setOnClickListener(this::onUpperHalfClicked);
        binding.lowerHalfButton.setOnClickListener(this::onLowerHalfClicked);
    }

    /**
     * Does nothing without a loaded config or an intent.
     */
    public final void saveConfig() {
        if (sideBarConfig == null) {
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            sideBarConfigService.saveConfig(sideBarConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SidebarSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getTitleBar().setVisibility(View.GONE);
        binding.titleBar.setTitleText("");
        binding.titleBar.setBackgroundColor(Color.TRANSPARENT);
        binding.titleBar.getBackView().setOnClickListener(this::onBackClicked);
        // These window settings draw the content behind a transparent status bar, while the
        // content root still fits the system windows.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getWindowSystemUiVisibility() | option);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getContentRoot().setFitsSystemWindows(true);
        setContentBackgroundColor(Color.parseColor("#EDEDED"));

        GradientDrawable gradientDrawable = new GradientDrawable();
        int[] colors = {
                Color.parseColor("#FFD4BBFF"), /*  从上颜色 */
                Color.parseColor("#FFF3EBFF")  /*  到下颜色 */
        };
        gradientDrawable.setColors(colors);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        setContentBackground(gradientDrawable);

        // The service and metrics must exist before refreshUi runs, because it uses both.
        sideBarConfigService = new SideBarConfigService(this);
        displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so heightPixels is in the same screen coordinates
        // that getLocationOnScreen returns.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        refreshUi();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that refreshUi and saveConfig, which check getIntent, see
        // the new one.
        setIntent(intent);
        refreshUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sidebar shows with its saved settings while this screen is paused, and closes by its tag
        // on resume. Both calls are skipped if there is no application instance or sidebar.
        if (ReplyApplication.currentInstance() != null
                && ReplyApplication.currentInstance().getSidebar() != null) {
            ReplyApplication.currentInstance().getSidebar().showDirectiveSidebar(this, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ReplyApplication.currentInstance() != null
                && ReplyApplication.currentInstance().getSidebar() != null) {
            ReplyApplication.currentInstance().getSidebar().sendEvent("sidebar_setting");
        }
    }
}
