package com.tordavel.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: `mvn -q test -Dtest=StartRunner` (add -Dlog=true for the app's log). Prints the activity it settles on and the
 * text of its views, and saves a screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property "log", so -Dlog=true turns it on.
        if (Boolean.getBoolean("log")) {
            // Robolectric's log goes to stdout, and the app's own debug logging is switched on.
            org.robolectric.shadows.ShadowLog.stream = System.out;
            com.app.util.MLog.debug = true;
        }
        AppHost host = new AppHost();
        System.out.println("backend replacement at " + host.server.baseUrl());
        Activity activity = host.launch();
        View root = activity.getWindow().getDecorView();
        System.out.println("showing: " + activity.getClass().getName());
        System.out.print(AppHost.texts(root));
        // The bitmap takes the root view's size. A root with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project folder under mvn.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        host.stop();
    }
}
