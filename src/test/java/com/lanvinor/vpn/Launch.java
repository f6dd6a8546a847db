/*
 * Starts MainActivity, waits for the location list to fill, prints the state text and every
 * location, then draws the window into a bitmap saved as target/screen.png.
 */
package com.lanvinor.vpn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric against the API stand-in (python3 stubs/api_server.py),
 * with `mvn -B test -Dtest=Launch`. The test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start and resume, so location loading and state
        // polling are already running.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner locations = activity.findViewById(R.id.locations);
        // A count above one means the server's countries arrived alongside the "auto" entry;
        // idleUntil stops after about 7.5 s of sleep without failing.
        MainActivityTest.idleUntil(() -> locations.getCount() > 1);
        System.out.println("state: " + ((TextView) activity.findViewById(R.id.state)).getText());
        for (int i = 0; i < locations.getCount(); i++) {
            System.out.println("location: " + locations.getItemAtPosition(i));
        }
        View screen = activity.getWindow().getDecorView();
        // Under NATIVE graphics mode, draw renders real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
