package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velsatro.base.activity.WebViewActivity;
import com.velsatro.cupid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import device.support.LocalConfigStore;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class Screen extends BaseActivity {
        TextView content;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            content = new TextView(this);
            setContentView(content);
        }
    }

    @Test
    public void baseScreenShowsTheBarAboveItsContent() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.getTitleBar().getBottom() > 0);
        assertEquals(screen.getTitleBar().getBottom(), screen.content.getTop());
        screen.setTitle("Inbox");
        assertEquals("Inbox", screen.getTitleBar().titleView.getText().toString());

        Thread show = new Thread(screen::showDialogSafe);
        show.start();
        show.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.loadingDialog.isShowing());
        Thread dismiss = new Thread(screen::dismissDialogSafe);
        dismiss.start();
        dismiss.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.loadingDialog.isShowing());

        screen.getTitleBar().getBackView().performClick();
        assertTrue(screen.isFinishing());
        Thread late = new Thread(screen::showDialogSafe);
        late.start();
        late.join();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPageLoadsAnHttpUrlWithItsBridge() throws Exception {
        LocalConfigStore.putString("uid", "u7");
        Intent intent = new Intent().putExtra("title", "Help").putExtra("url", "https://example.org/help");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.webView);

        assertEquals("Help", page.getTitleBar().titleView.getText().toString());
        assertEquals("https://example.org/help", web.getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("$stBridge");
        assertEquals("u7", bridge.getUid());
        assertEquals("u7", bridge.getToken());
        assertEquals("1.1.3(2f7d1c4)", bridge.getAppVersion());
        assertEquals(1, bridge.getAppVersionCode());
        assertEquals("google", bridge.getMarket());

        bridge.setTitle("Answers");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Answers", page.getTitleBar().titleView.getText().toString());
        bridge.finish();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageLoadsNothingForANonHttpUrl() {
        Intent intent = new Intent().putExtra("title", "Local").putExtra("url", "file:///sdcard/a.html");
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().webView;

        assertEquals(null, shadowOf(webView).getLastLoadedUrl());
        assertSame(null, shadowOf(webView).getJavascriptInterface("$stBridge"));
    }
}
