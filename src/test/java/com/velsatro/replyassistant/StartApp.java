/*
 * Takes the application Robolectric created and asks the package manager for its launch intent.
 * When one exists, the activity it names is built through its full setup, its decor view is drawn
 * into a bitmap, and the bitmap is saved as a PNG. The native graphics mode makes the drawing
 * produce real pixels.
 */
package com.velsatro.replyassistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host here: Robolectric creates ReplyApplication; the launcher activity, once the
 * manifest has one, is started and its screen written to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ReplyApplication app = ReplyApplication.currentInstance();
        System.out.println("Started " + app.getClass().getName());
        // Null when no activity in the manifest handles the launcher category, in which case the
        // run ends once the application has started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("No launcher activity in the manifest yet: the application started.");
            return;
        }
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so the decor view
        // has been laid out and has a size.
        View root = Robolectric.buildActivity(type, launch).setup().get().getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which a view that has not been laid out
        // would have.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist,
        // opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + type.getName() + "; its screen is in target/start.png");
    }
}
