/*
 * Tests that start MainActivity through AppDriver, drive its views and dialogs by clicks, and
 * check both the labels shown and private fields and sample buffers read by reflection.
 * Preferences are written with save before a start, so each test can set the state the activity
 * loads. Sound content is checked with amp, a single-frequency Fourier sum over the first second
 * of one channel of an interleaved stereo block. Speaker records every short block handed to
 * AudioTrack, and playback tests queue AsyncTask work in a list and deliver marker events by hand,
 * which fixes the order of marker handling and background writes.
 */
package jp.gr.java_conf.chronosound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The main screen: start, playback and each of its dialogs, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.Speaker.class)
public class MainScreenTest {

    /** The speaker: keeps each 16-bit block the app writes (ShadowAudioTrack keeps only bytes). */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Static, so it holds the blocks of every track made during a test; clearSpeaker empties
         * it before each test.
         */
        static final List<short[]> written = new CopyOnWriteArrayList<>();

        /**
         * Keeps the array reference, not a copy, so tests can match a written block to a row of
         * bByteArray with assertSame; returning size reports the whole block as written.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            written.add(data);
            return size;
        }
    }

    @Before
    public void clearSpeaker() {
        // Without this, blocks written in an earlier test could remain in the static list and
        // shift the indexes the playback tests read.
        Speaker.written.clear();
    }

    @Test
    public void startRestoresSavedSettingsAndClampsTypes() {
        // soundTypeL 4 and soundTypeC 5 are stored out of range; the assertions below expect them
        // read back as 3 and 2, with both labels showing off. soundDir 2 is expected to show the
        // right-to-left title and to disable the delay slider.
        save("seconds", 15, "soundTypeL", 4, "soundTypeR", 0, "soundTypeC", 5,
                "curFreqL", 1500, "curFreqR", 440, "soundDir", 2);
        MainActivity a = AppDriver.start().get();

        assertEquals(3, (int) AppDriver.field(a, "soundTypeL"));
        assertEquals(2, (int) AppDriver.field(a, "soundTypeC"));
        assertEquals(str(R.string.offTitle), text(a, R.id.typeL));
        assertEquals(str(R.string.sineTitle), text(a, R.id.typeR));
        assertEquals(str(R.string.offTitle), text(a, R.id.typeC));
        assertEquals("1.500 kHz", text(a, R.id.freqL));
        assertEquals("0.440 kHz", text(a, R.id.freqR));
        assertEquals(str(R.string.rtolTitle), text(a, R.id.moveC));
        assertFalse(a.findViewById(R.id.seekBar1).isEnabled());
        assertTrue(((ViewGroup) a.findViewById(R.id.chart)).getChildAt(0) instanceof GraphicalView);

        short[] block = block(a);
        // Fifteen seconds of interleaved stereo: 44100 frames × 2 channels = 88200 shorts a
        // second, so 15 × 88200 = 1323000.
        assertEquals(15 * 88200, block.length);
        // Left reads near zero at its 1500 Hz because its type ended up off. 10430 is 0.50 × 2/π ×
        // 32767, the same form the volume test uses with 0.10 and 0.40.
        assertEquals(0.0, amp(block, 0, 1500), 1.0);
        assertEquals(10430, amp(block, 1, 440), 20);
        short[][] rows = AppDriver.field(a, "bByteArray");
        // The last row of bByteArray, index 20, carries the same right tone as the main block.
        assertEquals(10430, amp(rows[20], 1, 440), 20);
        AudioTrack track = AppDriver.field(a, "mAudioTrack");
        assertEquals(AudioTrack.STATE_INITIALIZED, track.getState());
    }

    /** The app's own classes are instrumented here so that its wall clock follows the looper's. */
    @Test
    @Config(instrumentedPackages = "jp.gr.java_conf.chronosound")
    public void playWritesBlocksMovesRowAtEachMarkerAndStops() {
        // Direction 1 and an off timer of 0 h 1 min, so playback should end about a minute after
        // it starts.
        save("soundDir", 1, "timerOn", true, "offHour", 0, "offMin", 1);
        ActivityController<MainActivity> c = AppDriver.start();
        MainActivity a = c.get();
        // AsyncTask work waits here until the test runs it, so a marker callback ends first.
        List<Runnable> worker = new ArrayList<>();
        // Every AsyncTask body lands in worker instead of running, so run decides when the
        // background write happens relative to each marker.
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        short[][] rows = AppDriver.field(a, "bByteArray");

        a.findViewById(R.id.button1).performClick();
        AudioTrack track = AppDriver.field(a, "mAudioTrack");
        assertEquals(str(R.string.stopString), text(a, R.id.button1));
        assertFalse(a.findViewById(R.id.buttonL2).isEnabled());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        // Half a second of looper time lets playback post its first write; running the queued work
        // then sends row 0, matched by identity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        run(worker);
        assertEquals(1, Speaker.written.size());
        assertSame(rows[0], Speaker.written.get(0));

        // With direction 1 one marker moves the position from 0 to 1, and the next write is that
        // row.
        marker(track);
        run(worker);
        assertEquals(1, (int) AppDriver.field(a, "soundPos"));
        assertSame(rows[1], Speaker.written.get(1));
        assertTrue((boolean) AppDriver.field(a, "soundOn"));

        // One minute later the off timer ends playback at the next marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The timer is only acted on at a marker, so the marker after the 61 seconds is what stops
        // playback and re-enables the type buttons.
        marker(track);
        run(worker);
        assertFalse((boolean) AppDriver.field(a, "soundOn"));
        assertEquals(str(R.string.startString), text(a, R.id.button1));
        assertTrue(a.findViewById(R.id.buttonL2).isEnabled());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());

        // Starting again makes a new track; the old reference still held by the test is the one
        // expected to be released.
        a.findViewById(R.id.button1).performClick();
        assertTrue((boolean) AppDriver.field(a, "soundOn"));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());   // the stopped track is released
        a.findViewById(R.id.button1).performClick();
        assertFalse((boolean) AppDriver.field(a, "soundOn"));
        a.findViewById(R.id.button1).performClick();
        // Pausing the activity while playing must turn the sound off.
        c.pause();
        assertFalse((boolean) AppDriver.field(a, "soundOn"));
    }

    @Test
    public void markersStepTheRowByTheDirectionRule() {
        MainActivity a = AppDriver.start().get();
        List<Runnable> worker = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        // Direction 4 rebuilds the rows in queued AsyncTask work, so it is run before playing.
        choose(a, R.id.textView6, 4, OK);
        run(worker);
        a.findViewById(R.id.button1).performClick();
        AudioTrack track = AppDriver.field(a, "mAudioTrack");
        // Direction 4 steps the position down by two each marker, from 20 through 18 … 0, and
        // after 0 goes back to 20.
        for (int want : new int[] {18, 16, 14, 12, 10, 8, 6, 4, 2, 0, 20}) {
            marker(track);
            assertEquals(want, (int) AppDriver.field(a, "soundPos"));
        }
        a.findViewById(R.id.button1).performClick();

        // Direction 5 is checked only by range: even steps land in rows 11 to 20, odd steps in
        // rows 0 to 9.
        choose(a, R.id.textView6, 5, OK);
        run(worker);
        a.findViewById(R.id.button1).performClick();
        track = AppDriver.field(a, "mAudioTrack");
        for (int k = 0; k < 6; k++) {
            marker(track);
            int pos = AppDriver.field(a, "soundPos");
            assertTrue(pos + " after " + k, k % 2 == 0 ? pos >= 11 && pos <= 20 : pos >= 0 && pos <= 9);
        }
    }

    @Test
    public void typeDialogsStoreChoiceAndRebuildOnlyThatChannel() {
        MainActivity a = AppDriver.start().get();
        assertEquals(str(R.string.sineTitle), text(a, R.id.typeL));
        assertEquals(str(R.string.brownTitle), text(a, R.id.typeC));
        short[] block = block(a);
        short[] centre = AppDriver.field(a, "mByteArrayC");
        // A copy of the block before the change, to show that the right channel is left as it was.
        short[] before = block.clone();

        choose(a, R.id.buttonL2, 1, OK);
        AppDriver.waitForTasks(a);
        assertEquals(1, (int) AppDriver.field(a, "soundTypeL"));
        assertEquals(str(R.string.noiseTitle), text(a, R.id.typeL));
        byte[] white = raw(a, R.raw.white_noise);
        for (int i = 0; i < 44100; i++) {
            // Left equals the centre sample plus half the noise sample, with truncation toward
            // zero: a noise sample of 1001 adds 1001 × 50 / 100 = 500. The outer short cast wraps
            // the sum as the app's arithmetic does.
            assertEquals((short) (centre[2 * i] + (short) (sample(white, i) * 50 / 100)), block[2 * i]);
            assertEquals(before[2 * i + 1], block[2 * i + 1]);
        }

        short[] afterLeft = block.clone();
        // Cancelling leaves no wait dialog, the type unchanged and the block identical to
        // afterLeft.
        choose(a, R.id.buttonR2, 3, CANCEL);
        assertNull(AppDriver.field(a, "waitDialog"));
        assertEquals(0, (int) AppDriver.field(a, "soundTypeR"));
        assertEquals(str(R.string.sineTitle), text(a, R.id.typeR));
        assertArrayEquals(afterLeft, block);

        choose(a, R.id.buttonR2, 2, OK);
        AppDriver.waitForTasks(a);
        assertEquals(str(R.string.pinkTitle), text(a, R.id.typeR));
        byte[] pink = raw(a, R.raw.pink_noise);
        for (int i = 0; i < 44100; i++) {
            assertEquals((short) (centre[2 * i + 1] + (short) (sample(pink, i) * 50 / 100)), block[2 * i + 1]);
            assertEquals(afterLeft[2 * i], block[2 * i]);
        }
    }

    @Test
    public void frequencyDialogsClampAndBuildTonesWithResonance() {
        MainActivity a = AppDriver.start().get();
        AlertDialog d = open(a, R.id.buttonL3);
        // The five pickers read 2,9,9,9,9, which is 29.999 kHz, and the stored frequency is
        // expected to be clamped to 22000.
        digits(d, 2, 9, 9, 9, 9);
        press(d, OK);
        AppDriver.waitForTasks(a);
        assertEquals(22000, (int) AppDriver.field(a, "curFreqL"));
        // 32693 is 2 × 22000 / 1.3458251953125 ≈ 32693.5, truncated; the restart test checks 880
        // Hz with the same formula.
        assertEquals(32693, (int) AppDriver.field(a, "curHzL"));
        assertEquals("22.000 kHz", text(a, R.id.freqL));
        short[] block = block(a);
        assertEquals(10430, amp(block, 0, 22000), 50);
        // Over a one-second window tones at whole Hz are orthogonal, so a bin 50 Hz away from the
        // tone reads near zero.
        assertEquals(0, amp(block, 0, 21950), 50);

        d = open(a, R.id.buttonR3);
        // 0,0,4,4,0 gives 0.440 kHz; a resonance of 10 is then expected to add a second tone at
        // 450 Hz of equal level, leaving 445 Hz empty.
        digits(d, 0, 0, 4, 4, 0);
        d.findViewById(R.id.resBtn).performClick();
        AppDriver.idle();
        AlertDialog res = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) res.findViewById(R.id.bwPicker0)).setValue(10);
        press(res, OK);
        press(d, OK);
        AppDriver.waitForTasks(a);
        assertEquals(10, (int) AppDriver.field(a, "resFreqR"));
        assertEquals("0.440 kHz", text(a, R.id.freqR));
        assertEquals(10430, amp(block, 1, 440), 150);
        assertEquals(10430, amp(block, 1, 450), 150);
        assertEquals(0, amp(block, 1, 445), 150);

        // Reopened, the pickers show the stored value; a resonance chosen then cancelled is dropped.
        d = open(a, R.id.buttonL3);
        // The stored 22.000 kHz shows as digits 2,2,0,0,0, so the second picker holds 2.
        assertEquals(2, ((NumberPicker) d.findViewById(R.id.numberPicker1)).getValue());
        press(d, CANCEL);
        d = open(a, R.id.buttonR3);
        d.findViewById(R.id.resBtn).performClick();
        AppDriver.idle();
        res = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) res.findViewById(R.id.bwPicker0)).setValue(3);
        press(res, OK);
        press(d, CANCEL);
        // The resonance of 3 picked inside a cancelled frequency dialog does not replace the
        // stored 10.
        assertEquals(10, (int) AppDriver.field(a, "resFreqR"));
        assertEquals(440, (int) AppDriver.field(a, "curFreqR"));
    }

    @Test
    public void loudTonesWithResonanceClipInsteadOfWrapping() {
        // Full volume on both channels, each with a resonance: by the volume test's formula each
        // tone peaks near 2/π × 32767 ≈ 20860, so the two together can reach about 41720, past the
        // 16-bit limit of 32767.
        save("seconds", 15, "newVolumeL", 100, "newVolumeR", 100, "curFreqL", 440, "resFreqL", 10,
                "curFreqR", 1000, "resFreqR", 3);
        MainActivity a = AppDriver.start().get();
        short[] centre = AppDriver.field(a, "mByteArrayC");
        AppDriver.assertLoudTonesClip(block(a), centre, 0, 440, 10);
        AppDriver.assertLoudTonesClip(block(a), centre, 1, 1000, 3);
    }

    @Test
    public void centreDialogRebuildsAllChannels() {
        MainActivity a = AppDriver.start().get();
        AlertDialog d = open(a, R.id.buttonC);
        // The centre dialog lists twelve types; a picked item followed by cancel leaves type 2 in
        // place.
        assertEquals(12, d.getListView().getCount());
        shadowOf(d).clickOnItem(0);
        press(d, CANCEL);
        assertEquals(2, (int) AppDriver.field(a, "soundTypeC"));

        choose(a, R.id.buttonC, 3, OK);
        AppDriver.waitForTasks(a);
        assertEquals(3, (int) AppDriver.field(a, "soundTypeC"));
        assertEquals(str(R.string.rainTitle), text(a, R.id.typeC));
        byte[] rain = raw(a, R.raw.hearing_rain2);
        short[] centre = AppDriver.field(a, "mByteArrayC");
        short[] block = block(a);
        // Every seventh frame of the ten seconds is checked: the centre is half the rain sample,
        // the same in both channels, and the block equals the centre, so the left and right
        // channels add nothing here.
        for (int i = 0; i < 441000; i += 7) {
            assertEquals((short) (sample(rain, i) / 2), centre[2 * i]);
            assertEquals(centre[2 * i], centre[2 * i + 1]);
            assertEquals(centre[2 * i], block[2 * i]);
            assertEquals(centre[2 * i + 1], block[2 * i + 1]);
        }
    }

    @Test
    public void delaySliderShiftsOneCentreChannel() {
        MainActivity a = AppDriver.start().get();
        SeekBar bar = a.findViewById(R.id.seekBar1);
        // A slide to the right end sets delay to 1.0, and the left centre channel is expected to
        // be shifted by 44 frames, about 1 ms at 44100 Hz, with zeros before it.
        slide(bar, 1.0f);
        AppDriver.waitForTasks(a);
        assertEquals(1.0f, (float) AppDriver.field(a, "delay"), 0f);
        short[] c = AppDriver.field(a, "mByteArrayC");
        short[] block = block(a);
        for (int i = 0; i < 44; i++) {
            assertEquals(0, c[2 * i]);
        }
        for (int i = 0; i < 44100; i++) {
            assertEquals(c[2 * i + 1], c[2 * (i + 44)]);
            assertEquals(c[2 * i], block[2 * i]);
        }

        // At the left end the shift moves to the right channel: its first 44 frames are zero and
        // left frame i reappears at right frame i + 44.
        slide(bar, 0.0f);
        AppDriver.waitForTasks(a);
        c = AppDriver.field(a, "mByteArrayC");
        for (int i = 0; i < 44; i++) {
            assertEquals(0, c[2 * i + 1]);
        }
        for (int i = 0; i < 44100; i++) {
            assertEquals(c[2 * i], c[2 * (i + 44) + 1]);
        }
    }

    @Test
    public void volumeDialogSetsLevelsAndStream() {
        // Both tones at 1000 Hz so each channel's level can be read at the same bin.
        save("curFreqL", 1000, "curFreqR", 1000, "soundTypeC", 11);
        MainActivity a = AppDriver.start().get();
        AlertDialog d = open(a, R.id.textView5);
        ((NumberPicker) d.findViewById(R.id.numberPickerL)).setValue(10);
        ((NumberPicker) d.findViewById(R.id.numberPickerR)).setValue(40);
        TextView phone = d.findViewById(R.id.phoneBtn);
        assertEquals(str(R.string.blueToothString), phone.getText().toString());
        phone.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing the first entry of the output list changes the button to the wired label, and
        // the saved volumeSync becomes 0.
        assertEquals(str(R.string.wiredString), phone.getText().toString());
        press(d, OK);
        AppDriver.waitForTasks(a);
        assertEquals(0, prefs().getInt("volumeSync", -1));
        short[] block = block(a);
        // Level 10 gives 0.10 × 2/π × 32767 ≈ 2086 and level 40 about 8344.
        assertEquals(0.10 * 2 / Math.PI * 32767, amp(block, 0, 1000), 5);
        assertEquals(0.40 * 2 / Math.PI * 32767, amp(block, 1, 1000), 5);

        a.findViewById(R.id.button1).performClick();
        AudioTrack track = AppDriver.field(a, "mAudioTrack");
        assertEquals(AudioManager.STREAM_RING, track.getAudioAttributes().getVolumeControlStream());
        // While playing, the volume dialog is refused with a toast instead of opening.
        a.findViewById(R.id.textView5).performClick();
        assertEquals(str(R.string.sorryActive2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directionDialogSetsStartRowAndSlider() {
        MainActivity a = AppDriver.start().get();
        AlertDialog d = open(a, R.id.textView6);
        // Six directions; the fourth sets the start row to 0 and disables the slider. Row 10 has
        // equal channels, row 0 has its right channel 44 frames behind its left, and row 20 the
        // reverse.
        assertEquals(6, d.getListView().getCount());
        shadowOf(d).clickOnItem(3);
        press(d, OK);
        AppDriver.waitForTasks(a);
        assertEquals(3, (int) AppDriver.field(a, "soundDir"));
        assertEquals(0, (int) AppDriver.field(a, "soundPos"));
        assertEquals(str(R.string.ltor2Title), text(a, R.id.moveC));
        assertFalse(a.findViewById(R.id.seekBar1).isEnabled());
        short[][] rows = AppDriver.field(a, "bByteArray");
        for (int i = 0; i < 44100; i++) {
            assertEquals(rows[10][2 * i], rows[10][2 * i + 1]);
            assertEquals(rows[0][2 * i], rows[0][2 * (i + 44) + 1]);
            assertEquals(rows[20][2 * i + 1], rows[20][2 * (i + 44)]);
        }

        // A cancelled choice keeps direction 3; direction 0 starts at the middle row 10 and
        // enables the slider again.
        choose(a, R.id.textView6, 5, CANCEL);
        assertEquals(3, (int) AppDriver.field(a, "soundDir"));
        choose(a, R.id.textView6, 0, OK);
        AppDriver.waitForTasks(a);
        assertEquals(0, (int) AppDriver.field(a, "soundDir"));
        assertEquals(10, (int) AppDriver.field(a, "soundPos"));
        assertEquals(str(R.string.minusString), text(a, R.id.moveC));
        assertTrue(a.findViewById(R.id.seekBar1).isEnabled());
    }

    @Test
    public void timerDialogKeepsHoursMinutesAndSwitch() {
        MainActivity a = AppDriver.start().get();
        AlertDialog d = open(a, R.id.textView2);
        NumberPicker hours = d.findViewById(R.id.numberPickerHH);
        NumberPicker minutes = d.findViewById(R.id.numberPickerMM);
        ToggleButton on = d.findViewById(R.id.toggleButton1);
        // The defaults are 1 h 30 min with the timer off.
        assertEquals(1, hours.getValue());
        assertEquals(30, minutes.getValue());
        assertFalse(on.isChecked());
        hours.setValue(2);
        minutes.setValue(5);
        on.performClick();
        press(d, OK);
        assertEquals(2, (int) AppDriver.field(a, "offHour"));
        assertEquals(5, (int) AppDriver.field(a, "offMin"));
        assertTrue((boolean) AppDriver.field(a, "timerOn"));

        d = open(a, R.id.textView2);
        assertTrue(((ToggleButton) d.findViewById(R.id.toggleButton1)).isChecked());
        ((NumberPicker) d.findViewById(R.id.numberPickerHH)).setValue(7);
        d.findViewById(R.id.toggleButton1).performClick();
        // Cancel discards both the new hour and the switched toggle.
        press(d, CANCEL);
        assertEquals(2, (int) AppDriver.field(a, "offHour"));
        assertTrue((boolean) AppDriver.field(a, "timerOn"));
    }

    @Test
    public void screenModeDialogChoosesBackgroundPlayback() {
        MainActivity a = AppDriver.start().get();
        // A cancelled choice keeps mode 0; after OK the reopened dialog shows item 1 checked.
        choose(a, R.id.textView7, 1, CANCEL);
        assertEquals(0, (int) AppDriver.field(a, "backLight"));
        choose(a, R.id.textView7, 1, OK);
        assertEquals(1, (int) AppDriver.field(a, "backLight"));
        assertEquals(1, open(a, R.id.textView7).getListView().getCheckedItemPosition());
        press(ShadowAlertDialog.getLatestAlertDialog(), CANCEL);

        // In mode 1 Start hands playback to TestService and finishes the activity.
        a.findViewById(R.id.button1).performClick();
        assertEquals(TestService.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsSavedOnDestroyAreReadAtNextStart() {
        ActivityController<MainActivity> c = AppDriver.start();
        MainActivity a = c.get();
        choose(a, R.id.buttonL2, 2, OK);
        AppDriver.waitForTasks(a);
        AlertDialog d = open(a, R.id.buttonR3);
        digits(d, 0, 0, 8, 8, 0);
        press(d, OK);
        AppDriver.waitForTasks(a);
        choose(a, R.id.textView6, 4, OK);
        AppDriver.waitForTasks(a);
        d = open(a, R.id.textView2);
        ((NumberPicker) d.findViewById(R.id.numberPickerMM)).setValue(45);
        d.findViewById(R.id.toggleButton1).performClick();
        press(d, OK);
        d = open(a, R.id.textView5);
        ((NumberPicker) d.findViewById(R.id.numberPickerL)).setValue(20);
        press(d, OK);
        AppDriver.waitForTasks(a);
        // Destroying the activity is what writes the preferences read below.
        c.pause().stop().destroy();

        SharedPreferences p = prefs();
        assertEquals(2, p.getInt("soundTypeL", -1));
        assertEquals(880, p.getInt("curFreqR", -1));
        assertEquals(4, p.getInt("soundDir", -1));
        assertEquals(45, p.getInt("offMin", -1));
        assertTrue(p.getBoolean("timerOn", false));
        assertEquals(20, p.getInt("newVolumeL", -1));

        MainActivity b = AppDriver.start().get();
        assertEquals(str(R.string.pinkTitle), text(b, R.id.typeL));
        assertEquals("0.880 kHz", text(b, R.id.freqR));
        // 2 × 880 / 1.3458251953125 ≈ 1307.7, truncated to 1307.
        assertEquals((int) (1760 / 1.3458251953125), (int) AppDriver.field(b, "curHzR"));
        assertEquals(str(R.string.rtol2Title), text(b, R.id.moveC));
        assertFalse(b.findViewById(R.id.seekBar1).isEnabled());
        assertEquals(45, (int) AppDriver.field(b, "offMin"));
        assertTrue((boolean) AppDriver.field(b, "timerOn"));
        // The saved newVolumeL is loaded into sound_volumeL.
        assertEquals(20, (int) AppDriver.field(b, "sound_volumeL"));
        assertEquals(10430, amp(block(b), 1, 880), 200);
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // The same "pref" file the activity reads and writes.
        return AppDriver.app().getSharedPreferences("pref", Activity.MODE_PRIVATE);
    }

    /**
     * Arguments alternate key and value; values must be Boolean or Integer, or the cast throws.
     * commit writes synchronously, so an activity started next reads the values.
     */
    private static void save(Object... pairs) {
        SharedPreferences.Editor e = prefs().edit();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) {
                e.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
            } else {
                e.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            }
        }
        e.commit();
    }

    private static String str(int id) {
        return AppDriver.app().getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static short[] block(MainActivity a) {
        // The interleaved stereo block, left at even and right at odd indexes.
        return AppDriver.field(a, "mByteArray");
    }

    private static AlertDialog open(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling lets the click's dialog show before it is fetched as the latest one.
        AppDriver.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private static final int CANCEL = AlertDialog.BUTTON_NEGATIVE;

    /** Opens the dialog of a view, taps an item of its list and then one of its buttons. */
    private static void choose(Activity a, int id, int item, int button) {
        shadowOf(open(a, id)).clickOnItem(item);
        press(ShadowAlertDialog.getLatestAlertDialog(), button);
    }

    private static void press(AlertDialog d, int which) {
        // Idling runs what the button posts, such as a dismissal or queued rebuild.
        d.getButton(which).performClick();
        AppDriver.idle();
    }

    private static void digits(AlertDialog d, int... values) {
        // Values are read left to right, one per picker, so at least five must be given; 0,0,4,4,0
        // means 440 Hz and 0,0,8,8,0 means 880 Hz.
        int[] ids = {R.id.numberPicker0, R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3,
                R.id.numberPicker4};
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) d.findViewById(ids[i])).setValue(values[i]);
        }
    }

    /** A finger put down on the slider at the given fraction of its track and lifted there. */
    private static void slide(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings: 0 is the left padding edge and 1
        // the right one.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifted 10 ms later at the same point, so the press is a tap at x.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    /** Runs the AsyncTask work queued so far, as the worker thread would, then the main looper. */
    private static void run(List<Runnable> worker) {
        // First in, first out; work queued by a running task is also run, since emptiness is
        // checked on each pass. The final idle delivers what the tasks posted to the main thread.
        while (!worker.isEmpty()) {
            worker.remove(0).run();
        }
        AppDriver.idle();
    }

    /** The device's marker event for the track, delivered as the native layer posts it. */
    private static void marker(AudioTrack track) {
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)),
                ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        // Idling lets the marker handling on the main looper finish before the test reads
        // soundPos.
        AppDriver.idle();
    }

    private static byte[] raw(Activity a, int id) {
        try (InputStream in = a.getResources().openRawResource(id)) {
            // The whole resource is read; an IOException fails the test as an AssertionError.
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int sample(byte[] wav, int i) {
        // Little-endian 16-bit sample i after a 44-byte header; the low byte is masked to 0–255
        // and the high byte keeps its sign, so bytes 0x34,0x12 give 0x1234 and 0xFE,0xFF give −2.
        return (wav[44 + 2 * i] & 0xFF) | (wav[45 + 2 * i] << 8);
    }

    /** Amplitude of the tone at hz in one channel (0 left, 1 right) over the block's first second. */
    private static double amp(short[] block, int channel, double hz) {
        // Correlates the channel with a cosine and sine at hz over 44100 frames; twice the
        // magnitude over N is the peak of a sine at that frequency, so a tone peaking at 10430
        // reads about 10430.
        double re = 0;
        double im = 0;
        for (int i = 0; i < 44100; i++) {
            double w = 2 * Math.PI * hz * i / 44100;
            re += block[2 * i + channel] * Math.cos(w);
            im -= block[2 * i + channel] * Math.sin(w);
        }
        return 2 * Math.hypot(re, im) / 44100;
    }
}
