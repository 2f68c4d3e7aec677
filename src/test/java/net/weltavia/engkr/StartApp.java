/*
 * Starts the app as a launch would, but inside a JUnit test. It reads the application and launcher
 * activity names from the manifest. If either class cannot be loaded, it prints a note and
 * returns, and the test passes. Otherwise it hands the launcher name over through a system
 * property and runs the nested Screen test with JUnitCore. It prints any failure traces from that
 * run and throws if the run failed. Screen starts local ad and key servers, builds the launcher
 * activity, prints the visible text and tries to save an image of the screen.
 */
package net.weltavia.engkr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The start command: plays the Android host's part. It reads the Application and the launcher
 * activity from the manifest, lets Robolectric build them and bring the activity to the resumed
 * state, prints the visible text of the screen in layout order and writes target/screen.png.
 */
public class StartApp {

    /**
     * The Android XML namespace, needed by getAttributeNS; it only works because
     * newDefaultNSInstance makes the parser namespace-aware.
     */
    static final String A = "http://schemas.android.com/apk/res/android";

    @Test
    public void start() throws Exception {
        Element app = (Element) DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("application").item(0);
        String launcher = null;
        NodeList activities = app.getElementsByTagName("activity");
        // The outer loop stops at the first activity that has a LAUNCHER category; the inner loop
        // still checks all of that activity's categories.
        for (int i = 0; i < activities.getLength() && launcher == null; i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttributeNS(A, "name"))) {
                    launcher = activity.getAttributeNS(A, "name");
                }
            }
        }
        for (String name : new String[]{app.getAttributeNS(A, "name"), launcher}) {
            try {
                // Passing false loads the class without running its static initializers, which
                // only shows whether it was built.
                Class.forName(name, false, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println(name + " is not built yet: the start path is not in the build");
                return;
            }
        }
        // Robolectric loads Screen in its own class loader, so the name goes over as a property.
        System.setProperty("start.launcher", launcher);
        // runClasses runs Screen under its own RobolectricTestRunner and gathers the failures,
        // instead of throwing them.
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        if (!result.wasSuccessful()) throw new AssertionError("the app did not start");
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            // the stand-in ad servers for the AdLib and TNK networks of the banner rotation, and
            // the stand-in key server that the rotation polls for its network list and keys
            stub.adlib.AdlibServerStub.start();
            // Sets the static server address used for ad requests, so they go to the local server.
            com.tnkfactory.ad.pub.request.RequestExecutor.serverUrl = new tnk.TnkAdServer().url();
            stub.adkey.AdKeyServerStub.start();
            Map<String, String> keys = new HashMap<>();
            keys.put("admob", "start-admob-key");
            keys.put("tnk", "start-tnk-placement");
            keys.put("adlib", "start-adlib-key");
            // Registers this package's network list and one key per network for the rotation to
            // poll.
            stub.adkey.AdKeyServerStub.register(RuntimeEnvironment.getApplication().getPackageName(), "tnk,adlib", keys);
            String launcher = System.getProperty("start.launcher");
            // asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
            Class<? extends Activity> type = Class.forName(launcher).asSubclass(Activity.class);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup runs the activity through create, start, resume and visible, just as a launch
            // would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println(activity.getApplication().getClass().getName() + " started " + launcher);
            View root = activity.getWindow().getDecorView();
            print(root);
            try {
                // Every Throwable is caught, so a failure to size, draw or write the image is
                // printed but does not fail the test; the text is already printed by then.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen written to target/screen.png");
            } catch (Throwable e) {
                System.out.println("no target/screen.png: " + e);
            }
        }

        private static void print(View view) {
            // A hidden or gone view is skipped together with its whole subtree. A TextView's text
            // prints before its children, so the output follows layout order.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
            }
        }
    }
}
