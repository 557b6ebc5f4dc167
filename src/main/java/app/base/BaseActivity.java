/*
 * Base screen that places each activity's content in a shared layout below an action bar, locks
 * portrait orientation and owns a loading dialog that can be shown or dismissed from any thread.
 * onCreate sets the base layout first, so a subclass's later setContentView call finds the action
 * bar and root already present and adds its own layout under the bar. The action bar's back
 * control and the system back key both just finish the activity.
 */
package app.base;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velsatro.base.widget.ActionBar;
import com.velsatro.cupid.R;

import common.CommonActivity;
import dialog.LoadingDialog;

public abstract class BaseActivity extends CommonActivity {
    public String pageName = "base";
    public Handler mainHandler;
    public ActionBar actionBar;
    public View contentRoot;
    public LoadingDialog loadingDialog;

    // Any layout other than the base one is placed below the action bar of the base layout
    @Override
    public void setContentView(int layoutResID) {
        // Only the base id replaces the window content; any other id relies on the base layout
        // already being set, as onCreate does, since otherwise the lookups below return null.
        if(layoutResID == R.layout.activity_base)
            super.setContentView(R.layout.activity_base);
        actionBar = findViewById(R.id.action_bar);
        ViewGroup layoutRoot = findViewById(R.id.layout_root);
        contentRoot = layoutRoot;
        if(layoutResID != R.layout.activity_base){
            View contentView = getLayoutInflater().inflate(layoutResID, null, false);
            // Full width with a zero, constraint-matched height stretches the content from the
            // bottom of the action bar down to the bottom of the root.
            ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            constraintParams.topToBottom = R.id.action_bar;
            constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutRoot.addView(contentView, constraintParams);
        }

        getTitleBar().getBackView().setOnClickListener(this::onBackClick);
    }

    @Override
    public void setContentView(View view) {
        // Unlike the id overload, this always sets the base layout again and drops any content
        // added before, so the given view becomes the only content under the bar.
        super.setContentView(R.layout.activity_base);
        actionBar = findViewById(R.id.action_bar);
        ViewGroup layoutRoot = findViewById(R.id.layout_root);
        contentRoot = layoutRoot;
        ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintParams.topToBottom = R.id.action_bar;
        constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutRoot.addView(view, constraintParams);

        getTitleBar().getBackView().setOnClickListener(this::onBackIconClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){}
        setContentView(R.layout.activity_base);


        loadingDialog = new LoadingDialog(this);
        // The Safe methods use this main-looper handler to move dialog calls off background
        // threads.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Once the field is null, later Safe calls and dialog tasks already posted do nothing,
        // because each checks the field first.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void onBackClick(View view){
        onBackPressed();
    }

    private void onBackIconClick(View view){
        onBackPressed();
    }

    public ActionBar getTitleBar(){
        return actionBar;
    }

    public View getContentRoot() {
        return contentRoot;
    }

    @Override
    public void setTitle(CharSequence title){
        super.setTitle(title);
        getTitleBar().setTitleText(title);
    }

    public void setContentBackground(Drawable d){
        if (contentRoot != null) {
            contentRoot.setBackground(d);
        }
    }

    public void setContentBackgroundColor(int color){
        if (contentRoot != null) {
            contentRoot.setBackgroundColor(color);
        }
    }

    private void showDialog(){
        if (loadingDialog != null) loadingDialog.show();
    }

    public void showDialogSafe(){
        if(loadingDialog != null) {
            // Compares thread ids with the main looper's thread: on the main thread the dialog is
            // shown at once, and on any other thread the call is posted to mainHandler.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                showDialog();
            } else {
                mainHandler.post(this::showDialog);
            }
        }
    }

    private void dismissDialog(){
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void dismissDialogSafe(){
        if(loadingDialog != null) {
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                dismissDialog();
            } else {
                mainHandler.post(this::dismissDialog);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always finishes this activity instead of using the default back handling.
        finish();
    }
}
