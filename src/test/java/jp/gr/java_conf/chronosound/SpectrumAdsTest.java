/*
 * Tests the live spectrum meter, the commentary video screen, interstitial ads and the rating
 * prompt under Robolectric. feedTone replaces the microphone with a sine source, chooseFrequency
 * sets the L and R markers through their picker dialogs, and oneSecond advances the main looper so
 * the meter draws. Results are read from the chart dataset and renderer via AppDriver.field and
 * from the dB labels. Ad tests read the "interstitialAd" field after lifecycle steps and treat
 * isLoaded() turning false as the ad having been shown; the rating test writes the RateThisApp
 * preferences, then restarts the screen.
 */
package jp.gr.java_conf.chronosound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVideoView;

/** Spectrum, commentary video, ads and rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class SpectrumAdsTest {

    @After
    public void clearMic() {
        // Clears the fake microphone after each test so a tone cannot carry into the next one.
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears a steady sine tone of the given frequency. */
    private static void feedTone(final double hz) {
        // Every read fills the requested samples with phase restarting at zero; the amplitude
        // 16000 fits in a short, and a 1000 Hz tone takes about 44.1 samples per cycle at 44100
        // Hz.
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (16000 * Math.sin(2 * Math.PI * hz * i / 44100));
                }
                return size;
            }
        });
    }

    private static ActivityController<MainActivity> startWithMic() {
        // Granted before the activity starts, so the meter can open the microphone from the first
        // second.
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        return AppDriver.start();
    }

    private static void oneSecond() {
        // Moves the main looper clock forward one second, running every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks a frequency in the L or R frequency dialog as a user would, and waits for the rebuild. */
    private static void chooseFrequency(MainActivity activity, int buttonId, int hz) {
        click(activity, buttonId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The frequency is zero-padded to five digits, one per picker: 1000 becomes "01000",
        // setting the pickers to 0, 1, 0, 0, 0.
        String digits = String.format("%05d", hz);
        int[] pickers = {R.id.numberPicker0, R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3,
            R.id.numberPicker4};
        for (int i = 0; i < 5; i++) {
            ((NumberPicker) dialog.findViewById(pickers[i])).setValue(digits.charAt(i) - '0');
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitForTasks(activity);
    }

    /** Taps a view; the dialog it opens sets up its buttons once shown. */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static double decibels(MainActivity activity, int id) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        // Strips the " dB" suffix before parsing; a cleared label reads "-" and would fail to
        // parse, so call this only once the meter has drawn.
        return Double.parseDouble(text.replace(" dB", ""));
    }

    private static XYSeries series(MainActivity activity, int index) {
        XYMultipleSeriesDataset data = AppDriver.field(activity, "mDataSet");
        return data.getSeriesAt(index);
    }

    private static boolean cleared(MainActivity activity) {
        for (int i = 0; i < 3; i++) {
            XYSeries s = series(activity, i);
            // Cleared means all three series hold a single point at (0, 0) and both labels read
            // "-".
            if (s.getItemCount() != 1 || s.getX(0) != 0 || s.getY(0) != 0) {
                return false;
            }
        }
        return "-".equals(((TextView) activity.findViewById(R.id.decibelL)).getText().toString())
                && "-".equals(((TextView) activity.findViewById(R.id.decibelR)).getText().toString());
    }

    @Test
    public void meterDrawsToneSpectrumWithLabelsAtChosenFrequencies() {
        feedTone(1000);
        ActivityController<MainActivity> controller = startWithMic();
        MainActivity activity = controller.get();
        chooseFrequency(activity, R.id.buttonL3, 1000);
        chooseFrequency(activity, R.id.buttonR3, 3000);
        oneSecond();

        XYSeries spectrum = series(activity, 0);
        // X values are in kHz, so the 1000 Hz tone's peak must fall within 2 Hz of x = 1.0.
        assertEquals(16384, spectrum.getItemCount());
        int peak = 0;
        for (int i = 1; i < spectrum.getItemCount(); i++) {
            if (spectrum.getY(i) > spectrum.getY(peak)) {
                peak = i;
            }
        }
        assertEquals(1.0, spectrum.getX(peak), 0.002);

        // The markers sit at the chosen frequencies and their labels read the level there: the
        // tone's own frequency reads the peak, the other one the floor far below it.
        XYSeries left = series(activity, 1);
        XYSeries right = series(activity, 2);
        assertEquals(1.0, left.getX(0), 0.002);
        assertEquals(3.0, right.getX(0), 0.002);
        assertEquals(spectrum.getY(peak), left.getY(0), 0.0);
        assertEquals(left.getY(0), decibels(activity, R.id.decibelL), 0.05);
        assertEquals(right.getY(0), decibels(activity, R.id.decibelR), 0.05);
        assertTrue(decibels(activity, R.id.decibelL) > -30);
        // The marker away from the tone must read at least 40 dB below the one on it.
        assertTrue(decibels(activity, R.id.decibelR) < decibels(activity, R.id.decibelL) - 40);

        // The meter keeps running every second and follows what the microphone hears.
        feedTone(3000);
        oneSecond();
        assertTrue(decibels(activity, R.id.decibelR) > -30);
        assertTrue(decibels(activity, R.id.decibelL) < decibels(activity, R.id.decibelR) - 40);

        // Leaving the screen ends the meter: the chart is drawn no more.
        controller.pause().stop().destroy();
        // Holding the series object shows that after destroy the dataset is not rebuilt: the same
        // object is still there a second later.
        XYSeries last = series(activity, 0);
        oneSecond();
        assertSame(last, series(activity, 0));
    }

    @Test
    public void spectrumSettingsTurnChartOffAndOnAndSetTextSize() {
        feedTone(1000);
        MainActivity activity = startWithMic().get();
        oneSecond();
        assertFalse(cleared(activity));

        click(activity, R.id.textView3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 turns the chart off; the text size is set before confirming.
        shadowOf(dialog).clickOnItem(1);
        ((NumberPicker) dialog.findViewById(R.id.numberPickerTextSize)).setValue(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        XYMultipleSeriesRenderer renderer = AppDriver.field(activity, "mRenderer");
        assertEquals(30f, renderer.getLabelsTextSize(), 0f);
        assertEquals(30f, renderer.getAxisTitleTextSize(), 0f);
        // Index 1 of the margins is the left margin, expected at 60 for text size 30.
        assertEquals(60, renderer.getMargins()[1]);
        assertTrue(cleared(activity));
        oneSecond();
        assertTrue(cleared(activity));

        // Cancel keeps it off; choosing on draws again at the next second.
        click(activity, R.id.textView3);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog reopens with the previous choice checked; choosing on but cancelling leaves
        // the chart off.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        oneSecond();
        assertTrue(cleared(activity));

        click(activity, R.id.textView3);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        oneSecond();
        assertEquals(16384, series(activity, 0).getItemCount());
    }

    @Test
    public void commentaryVideoStreamsWithControlsAndShowsAdOnLeaving() {
        Intent intent = new Intent(AppDriver.app(), VideoActivity.class);
        assertNotNull(AppDriver.app().getPackageManager().resolveActivity(intent, 0));
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoView video = controller.get().findViewById(R.id.activity_video);
        ShadowVideoView shadow = shadowOf(video);
        // The video streams over https from a Commentary01.mp4 address and starts at once with a
        // MediaController attached.
        assertTrue(shadow.getVideoURIString().startsWith("https://"));
        assertTrue(shadow.getVideoURIString().contains("Commentary01.mp4"));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertTrue(AppDriver.<Object>field(video, "mMediaController") instanceof MediaController);
        InterstitialAd ad = AppDriver.field(controller.get(), "interstitialAd");
        assertTrue(ad.isLoaded());
        // Turning the phone recreates the screen and shows no ad.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(ad.isLoaded());
        // The rotation builds a new activity with its own ad, so the field is read again before
        // destroying.
        ad = AppDriver.field(controller.get(), "interstitialAd");
        controller.pause().stop().destroy();
        assertFalse(ad.isLoaded());

        setPaid(true);
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        ad = AppDriver.field(controller.get(), "interstitialAd");
        controller.pause().stop().destroy();
        assertTrue(ad.isLoaded());
    }

    private static void setPaid(boolean paid) {
        // Uses the same "pref" preferences and "paid" key the app reads for ads.
        AppDriver.app().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("paid", paid).commit();
    }

    private static void pressBack(MainActivity activity) {
        // Only the key-down event is sent; the question dialog appears after AppDriver.idle().
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
    }

    @Test
    public void backKeyUnpaidShowsAdAndExitQuestion() {
        MainActivity activity = AppDriver.start().get();
        InterstitialAd ad = AppDriver.field(activity, "interstitialAd");
        assertTrue(ad.isLoaded());

        pressBack(activity);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.finishAsk), shadowOf(question).getMessage().toString());
        // The first back press shows the ad and asks finishAsk; the negative button loads a new ad
        // and keeps the screen open.
        assertFalse(ad.isLoaded());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(ad.isLoaded());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidBackClosesAtOnceAndDestroyShowsAdOnlyUnpaidInBackgroundMode() {
        setPaid(true);
        ActivityController<MainActivity> controller = AppDriver.start();
        // Resetting first makes a null latest dialog prove that the paid back press asked nothing.
        ShadowAlertDialog.reset();
        pressBack(controller.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(controller.get().isFinishing());
        InterstitialAd ad = AppDriver.field(controller.get(), "interstitialAd");
        controller.pause().stop().destroy();
        assertTrue(ad.isLoaded());

        // Unpaid: leaving in foreground mode keeps the ad (the back key shows it); in
        // background mode the screen closes behind the service and the ad shows then.
        setPaid(false);
        controller = AppDriver.start();
        ad = AppDriver.field(controller.get(), "interstitialAd");
        controller.pause().stop().destroy();
        assertTrue(ad.isLoaded());
        // With "backLight" set to 1, an unpaid destroy shows the ad, unlike the foreground case
        // just above.
        AppDriver.app().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("backLight", 1).commit();
        controller = AppDriver.start();
        ad = AppDriver.field(controller.get(), "interstitialAd");
        controller.pause().stop().destroy();
        assertFalse(ad.isLoaded());
    }

    private static boolean rateQuestionShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt counts only when the latest dialog is showing and titled "Rate this app".
        return dialog != null && dialog.isShowing() && "Rate this app".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    private static void setRatingState(long daysAgo, int launches) {
        // The install date is backdated by daysAgo whole days plus one minute, so 3 is safely past
        // three days: 3 × 86,400,000 + 60,000 ms before now.
        AppDriver.app().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - daysAgo * 24 * 3600_000L - 60_000)
                .putInt("launch_times", launches).commit();
    }

    @Test
    public void ratingQuestionAfterThreeDaysAndThirtyLaunches() {
        ActivityController<MainActivity> controller = AppDriver.start();
        assertFalse(rateQuestionShown());
        // The first start alone records one launch and shows no prompt.
        assertEquals(1, AppDriver.app().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE)
                .getInt("launch_times", 0));

        // Ten days, but this start is only the 29th launch.
        setRatingState(10, 28);
        // Each restart adds a launch, so 28 stored becomes the 29th launch and 29 becomes the
        // 30th; the prompt needs both 30 launches and three days.
        controller.pause().stop().restart().resume();
        assertFalse(rateQuestionShown());
        // Thirty launches, but installed two days ago.
        setRatingState(2, 29);
        controller.pause().stop().restart().resume();
        assertFalse(rateQuestionShown());
        // Three days and thirty launches.
        setRatingState(3, 29);
        controller.pause().stop().restart().resume();
        assertTrue(rateQuestionShown());
    }
}
