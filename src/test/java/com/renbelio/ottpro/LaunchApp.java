/*
 * Drives AppTestSupport's helpers in order: the server starts, the launcher activity is set up,
 * and the activity it starts is followed and made visible. The test then waits until the content
 * has a size. Only then are texts read and the view drawn, because both need a finished layout.
 */
package com.renbelio.ottpro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher activity against the stand-in, prints the texts of
 * the first screen and saves it as target/first-screen.png. Run it by name (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class LaunchApp {
    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Activity launcher = Robolectric.buildActivity(TonnyStudioSlcMainActivity.class).setup().get();
        // Robolectric does not run started activities, so follow builds the one named by the
        // launcher's last Intent; visible() attaches it to a window so it gets laid out.
        Activity screen = AppTestSupport.follow(launcher).visible().get();
        View content = screen.findViewById(android.R.id.content);
        // A non-zero width shows a layout pass has run; Bitmap.createBitmap would throw on a zero
        // width.
        AppTestSupport.waitUntil("the first screen's layout", () -> content.getWidth() > 0);
        // The real-time sleep lets background work finish; the next wait's condition is true at
        // once, so it only idles the looper once to run what that work posted.
        Thread.sleep(500);
        AppTestSupport.waitUntil("the screen", () -> true);

        List<String> texts = new ArrayList<>();
        AppTestSupport.texts(content, texts);
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        // Newlines become " / " so each text prints on one line.
        for (String text : texts) System.out.println("  " + text.replace("\n", " / "));

        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/first-screen.png");
    }
}
