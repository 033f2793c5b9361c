/*
 * Renders the started activity's decor view into an ARGB bitmap of the same size and saves it at
 * full quality as PNG. It prints the absolute path so the image can be found after the run. It
 * asserts nothing, so it fails only if start-up, drawing or writing throws.
 */
package ent.lynnshyu.elepiano;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: opens the app and writes a screenshot of its main screen to target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Launch {

    @Test
    public void start() throws Exception {
        View window = startApp().getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so the window must already be
        // laid out when startApp returns.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist there.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main screen: " + file.getAbsolutePath());
    }
}
