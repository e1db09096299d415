package com.renvatra.capcutapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.LicenceServer;

/**
 * The program's start under Robolectric (the Android host here): it boots App and the launcher
 * activity, HomeActivity, with the licence check pointed at the loopback stand-in, and leaves the
 * home screen's visible text in target/home-screen.txt and a picture in target/home-screen.png.
 * Run: mvn -q test -Dtest=StartHome
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHome {
    @Test
    public void start() throws Exception {
        LicenceServer licence = new LicenceServer(0);
        System.setProperty("creativity.licence.url", licence.checkUrl());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            View root = home.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            StringBuilder text = new StringBuilder();
            visibleText(root, text);
            Files.createDirectories(Paths.get("target"));
            Files.write(Paths.get("target/home-screen.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
            Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home screen:\n" + text);
        } finally {
            licence.stop();
        }
    }

    /** Appends the text of each shown TextView (buttons included), one per line. */
    static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleText(group.getChildAt(i), out);
        }
    }
}
