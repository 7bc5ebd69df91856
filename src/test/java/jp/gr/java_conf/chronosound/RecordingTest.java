/*
 * Tests for recording from the record icon and for the microphone permission, with the microphone
 * replaced by a source that plays a 441 Hz tone and counts samples per AudioRecord, so files can
 * be compared sample by sample with tone. Recording only advances when deviceNotifies moves the
 * looper on by one period and calls the position listener the app set on audioRec2; the count it
 * returns shows when the app stopped. openRecorder keeps the dialog in recorder, and switchTo15
 * must run before its controls are enabled. One test checks MyWaveFile's header and appends
 * directly.
 */
package jp.gr.java_conf.chronosound;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Record, trim and apply from the record icon, the microphone permission, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /** Samples each recorder has taken from the microphone, which plays a 441 Hz tone. */
    private final Map<AudioRecord, int[]> taken = new IdentityHashMap<>();
    /**
     * Set by startWith or a test's own start; the helpers read views and fields from it.
     */
    private MainActivity activity;
    /**
     * The record dialog last opened by openRecorder; click, close and label act on it.
     */
    private AlertDialog recorder;

    @Before
    public void microphonePlaysATone() {
        // Each AudioRecord gets its own counter, so the tone continues across its reads and the
        // meter and the recording do not share a position.
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int[] n = taken.computeIfAbsent(rec, r -> new int[1]);
                for (int i = 0; i < size; i++) {
                    // The counter advances with every sample, so a read of size samples picks up
                    // the tone where the last read stopped.
                    data[offset + i] = tone(n[0]++);
                }
                return size;
            }
        });
    }

    @After
    public void unplugMicrophone() {
        // The source was set statically, so it is removed after each test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordPlaySaveLoadTrimApplyAndCloseFromTheRecordIcon() throws IOException {
        File files = startWith(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE).getFilesDir();
        File scratch = new File(files, "TTtest.wav");
        openRecorder();
        AudioRecord meter = AppDriver.field(activity, "audioRec");
        // While the record dialog is open the level meter is stopped; closing it is expected to
        // restart it.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, meter.getRecordingState());
        // Record stays disabled until the switch to 15 seconds, which also turns the centre off
        // and the left to sine.
        assertFalse(recorder.findViewById(R.id.recBtn).isEnabled());
        assertEquals(activity.getString(R.string.brownTitle), label(R.id.typeC));
        switchTo15();
        assertTrue(recorder.findViewById(R.id.recBtn).isEnabled());
        assertTrue(recorder.findViewById(R.id.trimBtn).isEnabled());
        assertEquals(activity.getString(R.string.offTitle), label(R.id.typeC));
        assertEquals(activity.getString(R.string.sineTitle), label(R.id.typeL));
        close();

        // The left channel plays the recording (Org1 is the second entry at 15 s).
        activity.findViewById(R.id.buttonL2).performClick();
        AppDriver.idle();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the left type list is the recording once the length is 15 s.
        shadowOf(types).clickOnItem(1);
        press(types, AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitForTasks(activity);
        assertEquals(activity.getString(R.string.org1String), label(R.id.typeL));

        openRecorder();
        click(R.id.recBtn);
        assertEquals(activity.getString(R.string.recordingString), label(R.id.cntText));
        // 1000 periods is more than the time limit allows; the return value is the number run
        // before the listener was gone.
        int periods = deviceNotifies(1000);
        // At the 15-second limit one period less is kept: if periodMillis were 40, that would be
        // 15000 / 40 − 1 = 374.
        assertEquals(15000 / periodMillis() - 1, periods);       // stopped by the time limit
        assertEquals(activity.getString(R.string.stopString), label(R.id.cntText));
        byte[] take = Files.readAllBytes(scratch.toPath());
        // 44 header bytes plus 2 bytes for each mono sample of every kept period.
        assertEquals(44 + 2 * frames() * periods, take.length);
        for (int i = 0; i < frames() * periods; i++) {            // the first read is not kept
            assertEquals(tone(frames() + i), sample(take, i));
        }

        // Gives the player a length of the recording's time, so idling that long reaches its end
        // and the label returns to stop.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(scratch.getPath()),
                new ShadowMediaPlayer.MediaInfo(periods * periodMillis(), 0));
        click(R.id.playBtn);
        assertEquals(activity.getString(R.string.playingString), label(R.id.cntText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(periods * periodMillis()));
        assertEquals(activity.getString(R.string.stopString), label(R.id.cntText));
        // Saving "tone" copies the scratch file to TT_tone.wav byte for byte.
        save("tone");
        assertArrayEquals(take, Files.readAllBytes(new File(files, "TT_tone.wav").toPath()));

        click(R.id.recBtn);
        assertEquals(8, deviceNotifies(8));
        click(R.id.stopBtn);
        assertEquals(activity.getString(R.string.stopString), label(R.id.cntText));
        // A manual stop after eight periods leaves exactly eight periods in the file.
        assertEquals(44 + 2 * frames() * 8, scratch.length());
        save("short");

        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // Header plus 88200 bytes, one second of mono 16-bit sound, placed in the public Music
        // folder for the second load source.
        byte[] outside = Arrays.copyOf(take, 44 + 88200);
        Files.write(new File(music, "TT_outside.wav").toPath(), outside);
        press(load(1, "outside"), AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(outside, Files.readAllBytes(scratch.toPath()));

        AlertDialog open = load(0, "tone");
        // The dialog shows the data length in seconds with one decimal: for example 44100 data
        // bytes show as 0.5.
        assertEquals(String.format("%.1f", (take.length - 44) / 88200.0),
                ((TextView) open.findViewById(R.id.tv_lens)).getText().toString());
        press(open, AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(take, Files.readAllBytes(scratch.toPath()));

        // The neutral button asks to delete and the positive one confirms; only the chosen file
        // goes.
        press(load(0, "short"), AlertDialog.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(files, "TT_short.wav").exists());
        assertTrue(new File(files, "TT_tone.wav").exists());

        // Trim keeps 2 × units bytes counted from the start of the file, header included: 100000
        // keeps 200000 bytes.
        trim(100000);
        assertArrayEquals(Arrays.copyOf(take, 200000), Files.readAllBytes(scratch.toPath()));

        click(R.id.applyBtn);
        AppDriver.waitForTasks(activity);
        short[] block = AppDriver.field(activity, "mByteArray");
        int volume = AppDriver.field(activity, "sound_volumeL");
        // (200000 − 44) / 2 = 99978 samples remain, and after them the left channel is silent.
        int kept = (200000 - 44) / 2;
        for (int i = 0; i < 15 * 44100; i++) {
            // Integer arithmetic: the sample is scaled by the left volume and truncated toward
            // zero.
            assertEquals(i < kept ? tone(frames() + i) * volume / 100 : 0, block[2 * i]);
        }

        close();
        // Closing deletes the scratch file but keeps the applied one, and the meter records again.
        assertFalse(scratch.exists());
        assertTrue(new File(files, "TTapplied.wav").exists());
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, meter.getRecordingState());
    }

    @Test
    public void startAsksForTheMicrophoneAndTheMeterStartsOnGrant() {
        activity = AppDriver.start().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {RECORD_AUDIO}, request.requestedPermissions);
        assertNull(AppDriver.field(activity, "audioRec"));
        TextView level = activity.findViewById(R.id.decibelL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without the permission the level never gains its dB suffix.
        assertFalse(level.getText().toString().endsWith("dB"));

        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AudioRecord meter = AppDriver.field(activity, "audioRec");
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, meter.getRecordingState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(level.getText().toString().endsWith(" dB"));
        // The meter has read from the tone source.
        assertTrue(taken.get(meter)[0] > 0);
    }

    @Test
    public void waveFileKeepsItsSizesRightAfterEveryAppend() throws IOException {
        File file = File.createTempFile("wave", ".wav");
        // createFile must cut this 100-byte file down to a bare 44-byte header.
        Files.write(file.toPath(), new byte[100]);                // an older, longer file
        MyWaveFile wave = new MyWaveFile();
        wave.createFile(file.getPath());
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44, header.capacity());
        assertEquals("RIFF", new String(header.array(), 0, 4));
        assertEquals("WAVEfmt ", new String(header.array(), 8, 8));
        assertEquals("data", new String(header.array(), 36, 4));
        // The RIFF size counts bytes after its first 8: 44 − 8 = 36 with no data.
        assertEquals(36, header.getInt(4));
        assertEquals(1, header.getShort(20));                     // PCM
        assertEquals(1, header.getShort(22));                     // mono
        assertEquals(44100, header.getInt(24));
        // Byte rate 44100 × 2 bytes for mono 16-bit.
        assertEquals(88200, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals(0, header.getInt(40));

        wave.addBigEndianData(new short[] {0x1234, -2});
        wave.addBigEndianData(new short[] {7, Short.MIN_VALUE, Short.MAX_VALUE});
        byte[] bytes = Files.readAllBytes(file.toPath());
        ByteBuffer all = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Five samples add 10 bytes: 54 in all, RIFF size 46 and data size 10.
        assertEquals(54, bytes.length);
        assertEquals(46, all.getInt(4));
        assertEquals(10, all.getInt(40));
        // Despite the method's name, samples are stored low byte first: 0x1234 becomes 0x34, 0x12.
        assertEquals(0x34, bytes[44]);
        assertEquals(0x12, bytes[45]);
        short[] samples = {0x1234, -2, 7, Short.MIN_VALUE, Short.MAX_VALUE};
        for (int i = 0; i < samples.length; i++) {
            assertEquals(samples[i], sample(bytes, i));
        }
    }

    @Test
    public void emptyNameSavesNothingAndTrimStaysWithinTheFileAndTheFloor() throws IOException {
        File files = startWith(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE).getFilesDir();
        File scratch = new File(files, "TTtest.wav");
        openRecorder();
        switchTo15();
        click(R.id.recBtn);
        deviceNotifies(8);
        click(R.id.stopBtn);
        byte[] take = Files.readAllBytes(scratch.toPath());

        // An empty name writes no TT_ file.
        save("");
        assertEquals(0, files.list((dir, name) -> name.startsWith("TT_")).length);

        // More units than the file has bytes for is refused with a toast and leaves the file as it
        // was.
        trim(take.length / 2 + 1);
        assertEquals(activity.getString(R.string.trimAsk), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(take, Files.readAllBytes(scratch.toPath()));
        // 100 units would keep 200 bytes, but the cut stops at 88200, the size of one second of
        // data.
        trim(100);
        assertArrayEquals(Arrays.copyOf(take, 88200), Files.readAllBytes(scratch.toPath()));
    }

    @Test
    public void stopAndCloseTakeBackTheTimedStopSoTheNextRecordingRunsItsFullTime() {
        startWith(RECORD_AUDIO);
        openRecorder();
        switchTo15();
        click(R.id.recBtn);
        deviceNotifies(8);
        click(R.id.stopBtn);
        click(R.id.recBtn);
        deviceNotifies(8);
        close();
        openRecorder();
        click(R.id.recBtn);
        // A full count here shows that neither the stopped nor the closed recording cut this one
        // short.
        assertEquals(15000 / periodMillis() - 1, deviceNotifies(1000));
    }

    @Test
    public void recordingWorksWhenTheMicrophoneIsAllowedAfterTheStart() {
        activity = AppDriver.start().get();                      // no microphone: no meter
        shadowOf(AppDriver.app()).grantPermissions(RECORD_AUDIO); // allowed later in the settings
        openRecorder();
        switchTo15();
        click(R.id.recBtn);
        assertEquals(8, deviceNotifies(8));
        click(R.id.stopBtn);
        assertEquals(44 + 2 * frames() * 8, new File(activity.getFilesDir(), "TTtest.wav").length());
    }

    @Test
    public void switchingBackToTenSecondsDisablesTheControlsAgain() {
        AppDriver.app().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putInt("soundTypeL", 1).commit();                // white noise left, sine right
        startWith(RECORD_AUDIO);
        openRecorder();
        switchTo15();
        assertEquals(activity.getString(R.string.offTitle), label(R.id.typeL));
        // Switching back disables every recorder control and restores the 10-second types, with
        // the left type expected at 4 and the centre at 11.
        recorder.findViewById(R.id.switchBtn).performClick();
        AppDriver.waitForTasks(activity);
        int[] controls = {R.id.recBtn, R.id.playBtn, R.id.stopBtn, R.id.saveBtn, R.id.loadBtn,
                R.id.trimBtn, R.id.applyBtn, R.id.upBtn, R.id.downBtn, R.id.play2Btn, R.id.stop2Btn,
                R.id.save2Btn, R.id.load2Btn, R.id.apply2Btn, R.id.apply2LBtn, R.id.apply2RBtn};
        for (int id : controls) {
            assertFalse(recorder.findViewById(id).isEnabled());
        }
        assertEquals(10, (int) AppDriver.field(activity, "seconds"));
        assertEquals(4, (int) AppDriver.field(activity, "soundTypeL"));
        assertEquals(11, (int) AppDriver.field(activity, "soundTypeC"));
        assertEquals(activity.getString(R.string.sineTitle), label(R.id.typeR));
        assertEquals(10 * 88200, ((short[]) AppDriver.field(activity, "mByteArray")).length);
    }

    // --- helpers ---

    private static short tone(int n) {
        // Peak 8000, rounded; 44100 / 441 = 100 samples per cycle, so the tone repeats exactly
        // every 100 samples.
        return (short) Math.round(8000 * Math.sin(2 * Math.PI * 441 * n / 44100.0));
    }

    private static short sample(byte[] wav, int i) {
        // Recordings are mono, so index i is sample i after the 44-byte header.
        return ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getShort(44 + 2 * i);
    }

    /** Frames per periodic notification: the app asks for half the device's minimum buffer. */
    private static int frames() {
        return AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) / 2;
    }

    private static int periodMillis() {
        // Integer division truncates: 1764 frames would give 1764000 / 44100 = 40 ms.
        return frames() * 1000 / 44100;
    }

    private MainActivity startWith(String... permissions) {
        // Granted before the start, so the activity finds them during its setup.
        shadowOf(AppDriver.app()).grantPermissions(permissions);
        activity = AppDriver.start().get();
        return activity;
    }

    /** Plays the device: after each period it calls the listener the app set on audioRec2. */
    private int deviceNotifies(int periods) {
        for (int i = 0; i < periods; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(periodMillis()));
            // Fetched anew each period because the app may replace or clear the recorder.
            AudioRecord rec = AppDriver.field(activity, "audioRec2");
            AudioRecord.OnRecordPositionUpdateListener listener =
                    rec == null ? null : AppDriver.field(rec, "mPositionListener");
            // No recorder or no listener means the app has stopped recording, so the periods run
            // so far are returned.
            if (listener == null) {
                return i;
            }
            listener.onPeriodicNotification(rec);
        }
        return periods;
    }

    private void openRecorder() {
        // The record icon opens the record dialog.
        activity.findViewById(R.id.textView8).performClick();
        AppDriver.idle();
        recorder = ShadowAlertDialog.getLatestAlertDialog();
    }

    private void switchTo15() {
        recorder.findViewById(R.id.switchBtn).performClick();
        // The switch rebuilds the sound in background tasks, which must finish before seconds is
        // read.
        AppDriver.waitForTasks(activity);
        assertEquals(15, (int) AppDriver.field(activity, "seconds"));
    }

    private void close() {
        press(recorder, AlertDialog.BUTTON_NEGATIVE);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    private void click(int id) {
        recorder.findViewById(id).performClick();
        AppDriver.idle();
    }

    private String label(int id) {
        TextView view = activity.findViewById(id);
        // Some labels, such as cntText, exist only in the record dialog, so it is searched when
        // the activity has no such view.
        if (view == null) {
            view = recorder.findViewById(id);
        }
        return view.getText().toString();
    }

    private void save(String name) {
        click(R.id.saveBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.file_send_send_edit)).setText(name);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Load button, source (0 app memory, 1 Music folder), then the named file picked. */
    private AlertDialog load(int source, String name) {
        click(R.id.loadBtn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        AppDriver.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner2);
        for (int i = 0; i < spinner.getCount(); i++) {
            // If no entry matches, the selection is left as it was; if several match, the last one
            // wins.
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        AppDriver.idle();
        return dialog;
    }

    private void trim(int units) {
        click(R.id.trimBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One zero-padded digit per picker, so units run from 0 to 999999: 100 becomes 000100.
        String digits = String.format("%06d", units);
        int[] pickers = {R.id.trimPicker0, R.id.trimPicker1, R.id.trimPicker2, R.id.trimPicker3,
                R.id.trimPicker4, R.id.trimPicker5};
        for (int i = 0; i < 6; i++) {
            ((NumberPicker) dialog.findViewById(pickers[i])).setValue(digits.charAt(i) - '0');
        }
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Trim's work runs in background tasks, so they finish before the file is read.
        AppDriver.waitForTasks(activity);
    }
}
