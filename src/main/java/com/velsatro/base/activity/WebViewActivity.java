/*
 * Shows one http or https page passed in the launching intent's "url" extra, with the "title"
 * extra in the title bar, and loads nothing when the URL is missing or uses another scheme. Link
 * navigations inside the page are cancelled at once and re-issued on the main thread only after
 * checkUrlAllowed completes with true, keeping their original request headers. A loading dialog is
 * shown on each page start and dismissed at full progress. Fullscreen content from the page is
 * hosted in a black container over the whole window and is removed by the back key, by onStop or
 * by the page itself.
 */
package com.velsatro.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.base.BaseActivity;
import app.base.JsBridge;
import app.overlay2.OverlayManager2;

import com.velsatro.cupid.R;

import java.util.concurrent.CompletableFuture;

public class WebViewActivity extends BaseActivity {
    public WebView webView;
    public String title;

    /**
     * customView and customViewContainer are non-null only while fullscreen content is shown, and
     * customView serves as the check for that state.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    public FrameLayout customViewContainer;
    /**
     * One instance is shared by the fullscreen view and its container.
     */
    public final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setContentBackgroundColor(getColor(R.color.color_default_back));
        getWindow().setStatusBarColor(getColor(R.color.color_default_back));
        webView = findViewById(R.id.webview);
        getTitleBar().setElevation(6f);
        Intent intent = getIntent();
        // Remote debugging follows the overlay manager's setting and stays off when no manager
        // exists.
        WebView.setWebContentsDebuggingEnabled(OverlayManager2.get() != null && OverlayManager2.get().isWebDebuggingEnabled());
        if (intent != null) {
            title = intent.getStringExtra("title");
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                getTitleBar().setTitleText(title);
                WebSettings webSettings = webView.getSettings();
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setJavaScriptEnabled(true);
                // File and content access are off while JavaScript and DOM storage are on, and
                // every load bypasses the cache.
                webSettings.setAllowContentAccess(false);
                webSettings.setAllowFileAccess(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDomStorageEnabled(true);
                // Page scripts reach the JsBridge methods through a global object named $stBridge.
                webView.addJavascriptInterface(new JsBridge(this), "$stBridge");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Returning true cancels the WebView's own navigation; the URL is loaded
                        // later, and only if the check completes with true.
                        checkUrlAllowed(request).thenAccept((allowed) -> postLoad(request, allowed));
                        return true;
                    }

                    // The check can complete on a worker thread, so the load is posted to
                    // mainHandler because WebView methods must run on the UI thread.
                    private void postLoad(WebResourceRequest request, Boolean allowed) {
                        if (allowed) {
                            mainHandler.post(() -> loadHttpRequest(request));
                        }
                    }

                    private void loadHttpRequest(WebResourceRequest request) {
                        // The activity can be destroyed while the check runs, and this stops a
                        // load into a destroyed WebView.
                        if (isDestroyed()) {
                            return;
                        }

                        String scheme = request.getUrl().getScheme();
                        if (scheme == null) {
                            return;
                        }

                        // The scheme is checked again here, so links with any other scheme, such
                        // as mailto, are dropped without loading.
                        if (scheme.equals("http") || scheme.equals("https")) {
                            webView.loadUrl(request.getUrl().toString(), request.getRequestHeaders());
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Paired with dismissDialogSafe when progress reaches 100.
                        showDialogSafe();
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public View getVideoLoadingProgressView() {
                        // An empty full-size frame is shown while a video loads.
                        FrameLayout loadingView = new FrameLayout(WebViewActivity.this);
                        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        return loadingView;
                    }

                    @Override
                    public void onShowCustomView(View view, CustomViewCallback callback) {
                        showCustomView(view, callback);
                    }

                    @Override
                    public void onHideCustomView() {
                        hideCustomView();
                    }

                    @Override
                    public void onProgressChanged(WebView webView, int newProgress) {
                        super.onProgressChanged(webView, newProgress);
                        // Only exactly 100 dismisses the dialog; intermediate progress leaves it
                        // up.
                        if (newProgress == 100) {
                            dismissDialogSafe();
                        }
                    }

                });
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Completes immediately with false for a null request or URL; otherwise it completes
     * asynchronously with true, so callers must not assume the result arrives on the calling
     * thread.
     */
    public final CompletableFuture<Boolean> checkUrlAllowed(WebResourceRequest request) {
        if (request == null || request.getUrl() == null) {
            return CompletableFuture.completedFuture(false);
        }

        request.getUrl();
        return CompletableFuture.supplyAsync(() -> true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves fullscreen, then steps back through page history, and finishes
                // the activity only when there is no history; the key is consumed in every case.
                if (customView != null) {
                    hideCustomView();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The container goes into the decor view rather than the content view so it also covers
        // the title bar.
        final FrameLayout root = (FrameLayout) getWindow().getDecorView();
        customViewContainer = new FullscreenContainer(this);
        Rect contentRect = new Rect();
        getContentRoot().getGlobalVisibleRect(contentRect);
        Rect systemRect = new Rect();
        root.getGlobalVisibleRect(systemRect);
        // Bottom padding equals the gap between the window's and the content's bottom edges: with
        // a decor bottom of 2400 and a content bottom of 2280, 120 pixels are kept clear.
        customViewContainer.setPadding(0, 0, 0, systemRect.bottom - contentRect.bottom);
        customViewContainer.addView(view, fullscreenLayoutParams);
        root.addView(customViewContainer, fullscreenLayoutParams);
        // Set only after the views are attached, marking fullscreen as active for hideCustomView
        // and the back key.
        customView = view;
        setBarsVisible(false);
        customViewCallback = callback;
    }

    public final void hideCustomView() {
        // Can be called when nothing is shown, as onStop does; it then returns at once.
        if (customView == null) {
            return;
        }

        setBarsVisible(true);

        final FrameLayout root = (FrameLayout) getWindow().getDecorView();
        root.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // The WebView is told the content was closed only after the container has been removed.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    public static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any fullscreen content is closed whenever the activity stops.
        hideCustomView();
    }

    public final void setBarsVisible(boolean visible) {
    }
}
