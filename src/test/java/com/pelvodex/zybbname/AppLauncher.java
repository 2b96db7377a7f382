/*
 * Starts the member server with port argument 0 and points every HTTP post at it through the
 * zybbname.server system property. It then launches MainActivity under Robolectric with native
 * graphics on a fixed 360x640dp xhdpi screen. It prints the visible view tree with ids and texts
 * and saves a PNG of the window. Nothing is asserted, so it passes unless a step throws.
 */
package com.pelvodex.zybbname;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import memberserver.MemberServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as the README says: the member server stand-in on 127.0.0.1, MainActivity under
 * Robolectric, then prints the screen's views and writes target/screen.png. Not a test by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        MemberServer server = new MemberServer(0);
        server.start();
        // The property is set before the activity is built, so any post made during startup
        // already goes to the local server.
        System.setProperty("zybbname.server", server.getBaseUrl());
        System.out.println("member server stand-in at " + server.getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-looper work so startup tasks finish before the tree is read and drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The decor view has to be laid out by now, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder has to exist or
        // opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // getResourceEntryName throws for NO_ID or for ids not taken from resources, which
            // leaves id empty.
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // no id, or one made at run time
        }
        // Text is printed only for TextView and its subclasses, such as Button, quoted after the
        // id.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            // Each level adds two spaces, so the indentation shows nesting.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
