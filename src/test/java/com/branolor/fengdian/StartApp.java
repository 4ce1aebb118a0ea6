package com.branolor.fengdian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolor.fengdian.controller.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import newsserver.NewsServer;

/**
 * Not a test: the app's start here. Starts the stand-in news server on a free localhost port,
 * points the app's base URL at it, launches MainActivity under Robolectric, prints the screen's
 * views with their ids and texts and saves target/start.png.
 * Run: mvn -q test -Dtest=StartApp   (add -Dstart.interactive=true with exec:java to click view ids from stdin)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start(0);
        System.setProperty("elec.baseUrl", server.getBaseUrl());
        System.out.println("stand-in news server at " + server.getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View decor = activity.getWindow().getDecorView();
        show(decor);
        if (Boolean.getBoolean("start.interactive")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                View target = decor.findViewById(activity.getResources().getIdentifier(line.trim(), "id", activity.getPackageName()));
                if (target == null) {
                    System.out.println("no view #" + line.trim());
                    continue;
                }
                target.performClick();
                settle();
                show(decor);
            }
        }
        server.stop();
    }

    /** Lets the background requests finish and their results reach the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void show(View decor) throws Exception {
        print(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Lets exec:java run it with stdin: mvn -q test-compile exec:java -Dexec.mainClass=com.branolor.fengdian.StartApp -Dexec.classpathScope=test -Dstart.interactive=true */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(org.junit.runner.JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
