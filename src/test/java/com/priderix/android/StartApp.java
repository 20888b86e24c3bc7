package com.priderix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as its host would. It starts the stand-in servers, builds the launcher
 * activity of the manifest, follows the activities that the app starts by itself, and prints for
 * each its name and the texts it shows; the last screen is saved as target/start.png.
 * Run it with the README's start command; -Dstart.returning=true starts as a user who has seen the
 * first-run guide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.returning")) {
            app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        }
        AppHost.bindServices();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(resolve(intent), intent).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("== " + activity.getClass().getName());
            for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            intent = next(activity);
        }
        save(activity.getWindow().getDecorView(), new File("target/start.png"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The activity that the given one starts by itself within 10 s, or null. */
    private static Intent next(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void save(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("last screen: " + file);
    }
}
