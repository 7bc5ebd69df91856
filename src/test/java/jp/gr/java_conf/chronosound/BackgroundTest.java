/*
 * Robolectric tests for background playback. The main screen saves its sound settings to the
 * "pref" file and starts TestService, which builds sound blocks and writes them to an AudioTrack
 * on a background thread. The Speaker shadow copies each written block into a static queue.
 * nextBlock takes blocks from that queue, waiting up to 60 seconds. reachMarker fakes the device's
 * marker event, which makes the service queue its next block. The tests check the hand-off from
 * the screen, the notification and StopService path, the off timer, clipping of loud tones, and
 * clamping of stored sound types.
 */
package jp.gr.java_conf.chronosound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Background playback through TestService, its notification and StopService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.Speaker.class)
public class BackgroundTest {

    /**
     * The device's speaker: Robolectric's AudioTrack shadow reports byte writes only, and the
     * app writes shorts, so this shadow keeps each block of shorts written.
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * This is static because each AudioTrack has its own shadow instance. The playing thread
         * adds blocks while the test thread polls, so a blocking, thread-safe queue is used.
         */
        static final LinkedBlockingQueue<short[]> BLOCKS = new LinkedBlockingQueue<>();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // The range is copied because the app may reuse its array for the next write.
            BLOCKS.add(Arrays.copyOfRange(data, offset, offset + size));
            // Returning the full size reports every short as written, so the app sees no short
            // write.
            return size;
        }
    }

    @Before
    public void clearSpeaker() {
        // Clearing the queue stops blocks left from an earlier test's playing thread from being
        // read as this test's blocks.
        Speaker.BLOCKS.clear();
    }

    @Test
    public void backgroundPlaybackFromTheAppsStart() throws Exception {
        MainActivity main = AppDriver.start().get();
        // set sounds: left pink noise, right white noise
        chooseAndConfirm(main, R.id.buttonL2, 2);
        // Each sound choice starts a rebuild task, so the test waits for it before the next
        // choice.
        AppDriver.waitForTasks(main);
        chooseAndConfirm(main, R.id.buttonR2, 1);
        AppDriver.waitForTasks(main);
        // screen mode: background
        chooseAndConfirm(main, R.id.textView7, 1);
        // In background mode, the play button saves the settings, starts the service and finishes
        // the screen instead of playing here.
        main.findViewById(R.id.button1).performClick();
        // This is read after the click: the block the screen built for the chosen settings.
        short[] block = AppDriver.field(main, "mByteArray");

        SharedPreferences prefs = prefs();
        assertEquals(2, prefs.getInt("pass_soundTypeL", -1));
        assertEquals(1, prefs.getInt("pass_soundTypeR", -1));
        // The centre type, volume and seconds were not chosen here. They are the values the screen
        // saved on its own.
        assertEquals(2, prefs.getInt("pass_soundTypeC", -1));
        assertEquals(50, prefs.getInt("pass_sound_volumeL", -1));
        assertEquals(10, prefs.getInt("pass_seconds", -1));
        assertTrue(main.isFinishing());
        // This returns the intent the screen passed to startService, so the service can be started
        // with the same intent.
        Intent started = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(TestService.class.getName(), started.getComponent().getClassName());

        // create() and then onStartCommand with flags 0 and start id 1, as the system would call
        // them.
        ServiceController<TestService> controller =
                Robolectric.buildService(TestService.class, started).create().startCommand(0, 1);
        TestService service = controller.get();
        // the service plays the block the screen built for the same settings
        assertArrayEquals(block, nextBlock());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(main.getString(R.string.tapString),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // at the marker the device reports, the next block is queued
        AudioTrack track = AppDriver.field(service, "mAudioTrack");
        // The block is written on a background thread, and reachMarker delivers the marker on the
        // main looper.
        reachMarker(track);
        assertArrayEquals(block, nextBlock());

        // the notification opens StopService, which stops the service and closes
        PendingIntent content = notification.contentIntent;
        assertEquals(StopService.class.getName(),
                shadowOf(content).getSavedIntent().getComponent().getClassName());
        // Sending the pending intent only records an activity start. The activity is built from
        // that record below.
        content.send();
        Intent opened = shadowOf(AppDriver.app()).getNextStartedActivity();
        // StopService's onCreate runs here. It calls stopService and finishes in the same step.
        StopService stop = Robolectric.buildActivity(StopService.class, opened).create().get();
        assertEquals(TestService.class.getName(),
                shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(stop.isFinishing());
        // Destroying the service must release its track, which leaves it in the uninitialized
        // state.
        controller.destroy();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());

        // starting the app while the service is listed as running stops it too
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(AppDriver.app(), TestService.class);
        ActivityManager am = (ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        MainActivity again = AppDriver.start().get();
        assertEquals(TestService.class.getName(),
                shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(again.getString(R.string.backAsk), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    /** The app's System.currentTimeMillis follows the paused clock once its package is instrumented. */
    @Test
    @Config(instrumentedPackages = "jp.gr.java_conf.chronosound")
    public void serviceTimerStopsPlaybackAfterOffTime() throws Exception {
        // The off time of 0 hours 1 minute is 60 seconds after the service starts. At 59 seconds
        // playback continues. At 59 + 2 = 61 seconds it stops.
        prefs().edit().putBoolean("pass_timerOn", true).putInt("pass_offHour", 0)
                .putInt("pass_offMin", 1).apply();
        TestService service = runService();
        AudioTrack track = AppDriver.field(service, "mAudioTrack");
        // The first block is written when the service starts. It is taken here so later polls see
        // only marker-driven blocks.
        nextBlock();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        reachMarker(track);
        nextBlock();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The marker is where the service checks the timer. Advancing the clock alone does not
        // stop playback.
        reachMarker(track);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        nextBlock(); // the marker queues one more block before it checks the timer
    }

    @Test
    public void serviceClipsALoudToneWithResonanceOverTheMask() throws Exception {
        // At full volume each tone has an amplitude of 2/π × 32767 ≈ 20860. 440 Hz plus the 450 Hz
        // beat tone can sum to about 41720, which is past the 16-bit limit of 32767, so samples
        // clip.
        prefs().edit().putInt("pass_sound_volumeL", 100).putInt("pass_curFreqL", 440)
                .putInt("pass_resFreqL", 10).apply();
        TestService service = runService();
        // mByteArrayC is the centre part of each block. Channel 0 is the left channel.
        AppDriver.assertLoudTonesClip(nextBlock(), AppDriver.field(service, "mByteArrayC"), 0, 440, 10);
    }

    @Test
    public void serviceClampsOutOfRangeSoundTypes() throws Exception {
        // 10-second blocks: left 0..4, right 0..4, centre 0..11
        prefs().edit().putInt("pass_soundTypeL", 3).putInt("pass_soundTypeR", 9)
                .putInt("pass_soundTypeC", 25).putInt("pass_sound_volumeL", 50).apply();
        // Stored types above a channel's range are reduced to its highest value: right 9 becomes
        // 4, centre 25 becomes 11, and left 3 is in range so it stays.
        TestService service = runService();
        assertEquals(3, (int) AppDriver.field(service, "soundTypeL"));
        assertEquals(4, (int) AppDriver.field(service, "soundTypeR"));
        assertEquals(11, (int) AppDriver.field(service, "soundTypeC"));
        short[] block = nextBlock();
        // Samples are interleaved: even indices are left, odd are right. Centre samples are added
        // to each channel, so a zero right channel means both right type 4 and centre type 11 are
        // silent.
        boolean leftSounds = false;
        for (int i = 0; i < block.length; i += 2) {
            leftSounds |= block[i] != 0;
            assertEquals("right and centre are silent", 0, block[i + 1]);
        }
        assertTrue(leftSounds);

        // 15-second blocks: left 0..3, right 0..3, centre 0..2
        prefs().edit().putInt("pass_seconds", 15).putInt("pass_soundTypeL", 7)
                .putInt("pass_soundTypeR", 2).putInt("pass_soundTypeC", 9).apply();
        // A new service reads the updated preferences. With 15-second blocks, left 7 becomes 3,
        // centre 9 becomes 2, and right 2 stays.
        service = runService();
        assertEquals(3, (int) AppDriver.field(service, "soundTypeL"));
        assertEquals(2, (int) AppDriver.field(service, "soundTypeR"));
        assertEquals(2, (int) AppDriver.field(service, "soundTypeC"));
        // 15 seconds × 44100 frames × 2 channels = 1,323,000 shorts.
        assertEquals(15 * 44100 * 2, nextBlock().length);
    }

    private static SharedPreferences prefs() {
        return AppDriver.app().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private static TestService runService() {
        Intent intent = new Intent(AppDriver.app(), TestService.class);
        // This runs onCreate and onStartCommand. Playback starts on the service's background
        // thread.
        return Robolectric.buildService(TestService.class, intent).create().startCommand(0, 1).get();
    }

    /** Opens a single-choice dialog of the main screen, picks an item and presses OK. */
    private static void chooseAndConfirm(MainActivity main, int viewId, int item) {
        main.findViewById(viewId).performClick();
        // Idling shows the dialog that the click posted. The second idle below runs the work that
        // OK posts.
        AppDriver.idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(item);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .performClick();
        AppDriver.idle();
    }

    /** The device's part: it reports the marker as its native layer does. */
    private static void reachMarker(AudioTrack track) throws Exception {
        // This is the private static method that AudioTrack's native layer calls. It is reached by
        // reflection.
        Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative",
                Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        // The track is passed as a weak reference, as the native layer passes it. Event code 3 is
        // the marker event.
        post.invoke(null, new WeakReference<>(track), 3 /* NATIVE_EVENT_MARKER */, 0, 0, null);
        // The event is delivered through a handler on the main looper, so the looper must idle
        // before the service sees it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next block written to the speaker by the playing task (a background thread). */
    private static short[] nextBlock() throws InterruptedException {
        // The poll has a timeout so that a stalled playing thread fails the test instead of
        // hanging it.
        short[] block = Speaker.BLOCKS.poll(60, TimeUnit.SECONDS);
        assertNotNull("no block was written", block);
        return block;
    }
}
