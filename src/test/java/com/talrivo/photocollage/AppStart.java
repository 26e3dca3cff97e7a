package com.talrivo.photocollage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the launcher as Android would (manifest, MyApplication,
 * SplashActivity with the storage permission granted, on to MainActivity), lets the home screen
 * settle, prints the texts it shows and writes its picture to target/home.png.
 * Run with: mvn -q test -Dtest=AppStart (excluded from the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** -Dserver=true: the content server stand-in (TestServer) serves the app from its start. */
    @BeforeClass
    public static void server() {
        if (Boolean.getBoolean("server")) TestServer.start();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        System.out.println("== Home screen texts");
        for (String text : texts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = new File("target/home.png");
        picture(main, png);
        System.out.println("== Home screen picture: " + png.getAbsolutePath());
    }

    /** Starts the launcher with the storage permission granted and follows it to MainActivity. */
    static MainActivity launch() {
        return launchHome().get();
    }

    /** As launch(), giving MainActivity's controller; its window gets the focus as on Android. */
    static ActivityController<MainActivity> launchHome() {
        return launchHome(new Intent());
    }

    /** As launchHome(), with the Intent that opens the launcher (a notification's extras, say). */
    static ActivityController<MainActivity> launchHome(Intent launcher) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next)
                .setup().visible().windowFocusChanged(true);
        settle();
        return main;
    }

    /** Runs the main looper until background work and the tasks it posts have finished. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static Set<String> texts(View view) {
        Set<String> texts = new LinkedHashSet<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, Set<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    static void picture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
