/*
 * Launches ActMain under Robolectric with native graphics against a CloudServer started on port 0.
 * The server's base URL goes into the senz.server system property before the activity is built.
 * After two seconds of main-looper time it walks the decor view and prints each visible non-empty
 * text. It then measures, lays out and draws the window into a bitmap saved as
 * target/app-start.png, and stops the server.
 */
package com.garvovex.senz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvovex.senz.activity.ActMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, in Robolectric as its host, against the stand-in server:
 * prints the texts of the first screen and writes a picture of it to target/app-start.png.
 * Run it with: mvn -q test -Dtest=AppStart (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(0, CloudServer.DEFAULT_HOLD_MILLIS, null);
        // Set before buildActivity, so the app built next is pointed at this server's base URL.
        System.setProperty("senz.server", server.baseUrl());
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        // The main looper is paused in Robolectric; idleFor moves its clock two seconds ahead and
        // runs everything due by then, so first answers and posted work are in place before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View window = activity.getWindow().getDecorView();
        System.out.println("The app shows:");
        print(window);
        // Measures the decor exactly at its current size and lays it out again, so draw renders
        // into a bitmap of the same width and height; a zero width or height would make
        // createBitmap throw.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Try-with-resources closes the file even if compress throws; PNG is lossless, so the
        // quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: target/app-start.png");
        server.stop();
    }

    /**
     * Depth-first walk in child index order; a view that is not VISIBLE is skipped together with
     * its whole subtree, and empty texts are left out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
