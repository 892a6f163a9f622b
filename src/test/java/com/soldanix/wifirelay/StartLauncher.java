package com.soldanix.wifirelay;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part under Robolectric and no more. It starts the controller stand-in, points the
 * address settings at it (pom), starts the app (ApplicationUtil, then HomeActivity), lets it connect, prints the
 * texts on the screen and writes a screenshot to target/start.png. Run: mvn -B test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher extends AppTestSupport {

    /**
     * Needs the graphics mode set on the class; without it the drawn screenshot would hold no real
     * pixels.
     */
    @Test
    public void start() throws Exception {
        startConnected();
        // Gives the app two seconds of looper time to finish connecting before the texts are read.
        settle(2000);
        for (String text : texts(home)) {
            System.out.println("screen: " + text);
        }
        View root = home.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        // The screenshot.dir system property overrides the default target directory.
        File out = new File(System.getProperty("screenshot.dir", "target"), "start.png");
        // Creates the directory when a fresh checkout has none.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
