package com.teltenex.flashlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would, with Robolectric as its host: launches MainActivity1, saves a picture of its
 * screen to target/start-screen.png and prints the texts it shows. The points server's stand-in runs beside it on
 * loopback and answers the app configuration, the update check and feedback. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The points server's stand-in, on this machine's loopback.
        server.PointsServer points = server.PointsServer.start(0, java.time.Clock.systemDefaultZone());
        app.score.ScoreUrls.setBase(points.baseUrl());
        System.setProperty("flashlight.config.url", points.baseUrl() + "/ddn_app/doWhat");
        System.setProperty("flashlight.update.url", points.baseUrl() + "/app/AppUpdate");
        System.setProperty("flashlight.feedback.url", points.baseUrl() + "/ddn_app/saveFeedBackInfo");
        MainActivity1 activity = AppStart.launch().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        if (view.getVisibility() != View.VISIBLE || location[0] >= 1080 || location[0] + view.getWidth() <= 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
