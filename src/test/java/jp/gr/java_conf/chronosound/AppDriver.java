package jp.gr.java_conf.chronosound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the app as a launcher would and waits for its background tasks. */
final class AppDriver {
    private AppDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent, resolved against the manifest as a phone's launcher resolves it. */
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the launcher activity and waits until its startup wave build has finished. */
    static ActivityController<MainActivity> start() {
        Intent intent = launcherIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        if (!MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("launcher is " + intent.getComponent());
        }
        controller.setup();
        waitForTasks(controller.get());
        return controller;
    }

    /** Runs the main looper until the activity's progress dialog (its running task) is gone. */
    static void waitForTasks(Activity activity) {
        long end = System.currentTimeMillis() + 60_000;
        do {
            idle();
            if (field(activity, "waitDialog") == null) {
                idle();
                return;
            }
            sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("background task did not finish");
    }

    /**
     * Asserts that one channel (0 left, 1 right) of a block holds its centre plus a full-volume
     * tone and its beat tone, held at the 16-bit ends where that sum passes them, as it does.
     */
    static void assertLoudTonesClip(short[] block, short[] centre, int channel, int hz, int beatHz) {
        int held = 0;
        for (int i = 0; i < block.length / 2; i++) {
            double t = i / 44100.0;
            double sum = centre[2 * i + channel] + 2 / Math.PI * Short.MAX_VALUE
                    * (Math.sin(2 * Math.PI * hz * t) + Math.sin(2 * Math.PI * (hz + beatHz) * t));
            double want = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            held += want != sum ? 1 : 0;
            assertEquals("sample " + i, want, block[2 * i + channel], 1.0);
        }
        assertTrue(held > 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
