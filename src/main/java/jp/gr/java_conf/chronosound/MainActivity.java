/*
 * Runs a tone and noise player that mixes a center sound with separate left and right sounds into
 * interleaved 16-bit stereo buffers, plays them in a loop through an AudioTrack, and draws a live
 * microphone spectrum with the two chosen side frequencies marked. Settings are read from the
 * "pref" store in onCreate, changed through dialogs and written back by setSharedPref. Each change
 * rebuilds the buffers on an AsyncTask gated by waitDialog, and mWavCreateC must fill the center
 * arrays before mWavCreateL and mWavCreateR add onto them. Playback starts in mStartButton:
 * soundRunnable queues the first buffer write, and the track's marker callback queues each later
 * one and moves soundPos through 21 direction buffers. A 15-second mode adds a dialog that
 * records, trims, saves, loads, uploads and applies WAV clips that feed the mixers.
 */
package jp.gr.java_conf.chronosound;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.kobakei.ratethisapp.RateThisApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Every setting, buffer, recorder and player is an instance field, so the dialogs, the AsyncTasks
 * and the audio callbacks all read and write the same state. The build tasks run on background
 * threads while dialogs can change these fields on the main thread.
 */
public class MainActivity extends Activity {

    /**
     * One second is 44,100 frames. An interleaved stereo buffer of shorts therefore takes 88,200
     * entries per second, and a 16-bit mono file takes 88,200 bytes per second. The spectrum
     * recorder, the clip recorder and the output track all use this rate.
     */
    static final int SAMPLING_RATE = 44100;	//サンプリングレート
    /**
     * With this many points the FFT yields 16,384 usable bins reaching about 22,050 Hz. The
     * spectrum read buffer is never made smaller than this size, so a full frame can always be
     * copied into the transform.
     */
    static final int FFT_SIZE = 32768;  //FFT TEST **
    /**
     * Sent with the microphone permission request and matched in onRequestPermissionsResult, which
     * then builds the spectrum recorder that onCreate could not build.
     */
    public static int ACTION_RECORD_REQUEST_CODE = 1358;	//パーミッション設定
    /**
     * Notification id that onCreate cancels after finding and stopping a running TestService.
     */
    public static int MY_NOTIFICATION_ID = 1990;
    private static final String I_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    static final String TAG2 = "IAB";
    private InterstitialAd interstitialAd;
    /**
     * Sample count chosen in the trim dialog. trimCopy keeps the first copyLength × 2 bytes of the
     * scratch recording, and the caller keeps the value between SAMPLING_RATE and origLength / 2.
     */
    private int copyLength;
    /**
     * Microphone recorder that feeds the spectrum chart. It is stopped when the recording dialog
     * opens and started again by that dialog's Close button.
     */
    AudioRecord audioRec = null;
    /**
     * Reference that each bin magnitude is divided by before the log: 32768 × 32768 × √2 ≈
     * 1.5185e9. A magnitude of about 1.5185e7 therefore shows as −40 dB, and only magnitudes above
     * the reference read above 0 dB.
     */
    double dB_baseline = Math.pow(2.0, 15.0) * 32768.0 * Math.sqrt(2.0);

    /**
     * Writer for the scratch recording. tStartRecord replaces it at each start, and the recorder's
     * periodic callback appends samples to it.
     */
    private MyWaveFile wavFile = new MyWaveFile();

    /**
     * The signed-in state decides whether the account, upload and download actions open their
     * screens or send the user to LoginActivity.
     */
    private FirebaseAuth auth;
    /**
     * Database node under which each successful upload pushes one message record with a generated
     * key.
     */
    private DatabaseReference databaseRef;

    private SeekBar seekBar1;
    /**
     * 0 plays in this activity. 1 makes the start button hand the settings to TestService and
     * finish, and lets onDestroy show the interstitial.
     */
    private int backLight;
    private BootstrapButton button1;
    private BootstrapButton buttonC;
    private BootstrapButton buttonL2;
    private BootstrapButton buttonL3;
    private BootstrapButton buttonR2;
    private BootstrapButton buttonR3;

    /**
     * Applied center web clip. mWavCreateC reads it in 15-second mode when soundTypeC is 1, and
     * apply2Btn writes it.
     */
    private String fileIntWebPath;
    /**
     * Scratch copy of the recording. The record dialog records into it, plays it, trims it, saves
     * it as TT_ files and applies it to fileIntRecPath.
     */
    private String testIntRecPath;
    /**
     * Scratch web clip. The dialog's second row loads TU_ files into it, plays it and applies it;
     * it is deleted when the dialog opens and again on Close.
     */
    private String testIntWebPath;

    /**
     * Chart font size, 1 to 50 from its picker. The chart's left margin is set to twice this
     * value, so the default 15 gives 30.
     */
    private int chartTextSize;
    /**
     * Chart view that updateRunnable and mWavClear repaint after replacing the series in mDataSet.
     */
    private GraphicalView mChartView;
    /**
     * Holds exactly three series in fixed order: spectrum, left marker, right marker. Every update
     * removes all three and adds them back in the same order, so series i keeps the style of
     * renderer i.
     */
    private XYMultipleSeriesDataset mDataSet;
    private XYMultipleSeriesRenderer mRenderer;
    /**
     * Restored from and saved to the preferences; the chart's initial y range comes from them,
     * while the pan limits stay fixed at −200 to 0.
     */
    private float yAxisMax;
    private float yAxisMin;

    /**
     * Cleared while a type or frequency dialog is open. updateRunnable then skips the chart update
     * but still reschedules itself.
     */
    private boolean sensorOn = true;
    /**
     * When true, playback stops itself once System.currentTimeMillis passes offTime, checked at
     * each queued buffer.
     */
    private boolean timerOn;

    TextView tvDecibelL;
    TextView tvDecibelR;
    TextView tvHerzL;
    TextView tvHerzR;
    TextView tvMoveC;
    TextView tvTypeC;
    TextView tvTypeL;
    TextView tvTypeR;


    /**
     * Writes one buffer to the track off the main thread, since a stream-mode AudioTrack.write
     * blocks until the data fits. soundRunnable starts one at playback start and the marker
     * callback starts one per marker.
     */
    private class Task_Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            mPlayer();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {}
    }

    /**
     * Spinner dialog shown while a buffer build or trim task runs; its theme and layout come from
     * resources.
     */
    private class CustomProgressDialog extends Dialog {
        private CustomProgressDialog(Context context) {
            super(context, R.style.Theme_CustomProgressDialog);
            setContentView(R.layout.custom_progress);
        }
    }

    /**
     * Non-null while a build or trim task runs. Each caller starts a task only when it is null,
     * and each task's onPostExecute dismisses and clears it, so a request made while a task is
     * running starts nothing.
     */
    private CustomProgressDialog waitDialog;


    /*----------波形---------*/
    int bufSize;
    /**
     * bufSize is the spectrum read length in shorts and is at least FFT_SIZE. bufSize2 is the clip
     * recorder's minimum buffer in bytes, so buf2 holds bufSize2 / 2 shorts.
     */
    int bufSize2;
    /**
     * Spectrum input of bufSize shorts; only its first FFT_SIZE entries go into the transform.
     */
    private short[] buf;
    private short[] buf2;

    /**
     * Recorder used only while a clip is recorded. tStopRecord and the dialog's Close both release
     * it and set it to null.
     */
    AudioRecord audioRec2 = null;

    /**
     * mByteArray is the buffer played when soundDir is 0, interleaved with left samples at even
     * indices and right samples at odd ones, seconds × 88,200 shorts long. mByteArrayC holds the
     * center sound it is built on.
     */
    private short[] mByteArray = null;
    private short[] mByteArrayC = null;
    /**
     * 21 direction rows of the same length, one per soundPos from 0 to 20, played when soundDir is
     * above 0. bByteArrayC holds each row's center sound with that row's channel offset.
     */
    private short[][] bByteArray = null;
    private short[][] bByteArrayC = null;
    /**
     * Output track, replaced by each call to mInitialize.
     */
    private AudioTrack mAudioTrack = null;

    /**
     * Raw bytes of a source WAV: wavData for the side mixers and wavDataC for the center. The code
     * skips a 44-byte header and reads little-endian 16-bit samples after it.
     */
    private byte[] wavData;
    private byte[] wavDataC;

    /**
     * True while playing. soundRunnable and the marker callback queue more audio only while it is
     * set.
     */
    private boolean soundOn = false;
    /**
     * Center channel offset in milliseconds from the seek bar, (progress − 100) / 100. A positive
     * value delays the left channel and a negative one the right; 0.5 ms gives (int)(0.5 × 44100 /
     * 1000) = 22 samples.
     */
    private float delay = 0.0f;
    private String fileIntRecPath;
    private String fileIntWebRPath;	//webインテント web公開なし録音のPath
    private String fileIntWebLPath;	//webインテント

    /**
     * Player for the dialog's scratch files. tStopPlay stops and releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    private int mediaCount;
    /**
     * Direction row to write next, 0 to 20. The direction dialog sets its start and the marker
     * callback moves it after each queued write.
     */
    private int soundPos;
    /**
     * Record dialog state: 0 idle, 1 recording, 2 playing. It decides what Stop, Play and Close
     * do.
     */
    private int mediaFlag;

    /**
     * Wall-clock millisecond at which the timer stops playback, set by mStartButton from offHour
     * and offMin.
     */
    private long offTime;
    /**
     * Buffer length in seconds, 10 or 15. It selects the sound lists, the buffer sizes and whether
     * the recording controls are enabled.
     */
    private int seconds;
    private int offHour;
    private int offMin;
    /**
     * Direction mode 0 to 5, stored as the directionMenu index: 0 plays mByteArray, 1 and 2 step
     * one row up or down, 3 and 4 step two rows, 5 jumps to a random row on the other side of row
     * 10.
     */
    private int soundDir;
    private String[] spectrumMenu;
    private String[] directionMenu;
    private String[] outputMenu;
    private String[] screenMenu;
    private String[] typeListLR;
    private String[] typeListC;
    /**
     * Pending choice of whichever dialog is open. OK copies it into the setting and Cancel drops
     * it; every dialog shares this one field.
     */
    private int result_position;

    /**
     * Sound index for each side and for the center, into typeListLR or typeListC for the current
     * seconds. The last index of each list means off.
     */
    private int soundTypeL;
    private int soundTypeR;
    private int soundTypeC;
    /**
     * When true no interstitial is shown on back or in onDestroy.
     */
    private boolean paid;

    /**
     * Side volumes from pickers of 1 to 50, used as a percentage: a sine gets volume / 100 of full
     * scale, and a file sample is multiplied by volume / 100.
     */
    private int sound_volumeL;
    private int sound_volumeR;

    /**
     * Byte length of the scratch recording, header included. The trim dialog shows origLength / 2
     * and refuses longer lengths.
     */
    private int origLength;
    /**
     * 0 means wired output on STREAM_RING and 1 Bluetooth on STREAM_MUSIC; mInitialize reads it
     * when building the track.
     */
    private int volumeSync;

    /**
     * curFreqL is the left tone in Hz, at most 22000. curHzL is twice its FFT bin index, so
     * dBFSArray[curHzL / 2] is that bin. resFreqL, 0 to 10, adds a second tone that many Hz above
     * curFreqL.
     */
    private int curHzL;
    private int curFreqL;
    private int resFreqL;

    /**
     * Right-side counterparts of the left tone fields, with the same ranges and the same doubled
     * bin index.
     */
    private int curHzR;
    private int curFreqR;
    private int resFreqR;

    /**
     * Length of the applied recording as saved. −1 means none yet, and the record dialog then
     * takes the scratch file's size instead.
     */
    private int fTrimLength;
    /**
     * Resonance offset staged in the sub-dialog; only the frequency dialog's OK copies it into
     * resFreqL or resFreqR.
     */
    private int tempResFreq;

    /**
     * Whether updateRunnable draws the spectrum. Turning it off also resets the chart through
     * mWavClear.
     */
    private boolean spectrumOn;

    /**
     * Created on the main thread, so every runnable posted to it here runs on the UI thread.
     */
    private Handler handler = new Handler();
    /** The record dialog's pending stop of a timed recording. */
    private Runnable recordStop;
    /**
     * Once a second reads FFT_SIZE microphone samples, converts them into a dB spectrum and
     * redraws the chart and both dB labels. It reschedules itself on every run, even when the
     * update is skipped, until onDestroy removes it.
     */
    private Runnable updateRunnable = new Runnable(){
        public void run(){

            // Skipped while a dialog is open or the spectrum is switched off.
            if(sensorOn && spectrumOn) {
                // Removed from the highest index down, so each removal leaves the indexes of the
                // ones still to remove unchanged.
                mDataSet.removeSeries(2);
                mDataSet.removeSeries(1);
                mDataSet.removeSeries(0);

                // The titles are never shown, since the renderer's legend is off.
                String[] names = {"Green", "Red", "Blue"};
                XYSeries sera = new XYSeries(names[0], 0);
                // Blocking read that fills buf; it runs on the main thread inside this runnable.
                audioRec.read(buf,0,buf.length);

                //FFT TRY
                DoubleFFT_1D fft = new DoubleFFT_1D(FFT_SIZE);
                // realForward works in place and packs its output so that, for bins from 1 up,
                // entries 2k and 2k+1 hold the real and imaginary parts of bin k.
                double[] fftre = new double[FFT_SIZE];
                // Copies the first FFT_SIZE samples as doubles; buf is always at least that long
                // because bufSize is raised to FFT_SIZE.
                for (int i=0; i<FFT_SIZE; i++)fftre[i]=buf[i];
                fft.realForward(fftre);

                double range;

                // 1.3458251953125 = SAMPLING_RATE / FFT_SIZE (Hz per bin)
                double[] dBFSArray=new double[FFT_SIZE/2];
                // Each bin's magnitude is divided by dB_baseline and converted to dB, and the int
                // cast drops the fraction toward zero, so −40.7 is stored as −40.0. The x value is
                // the bin frequency in kHz, so bin 743 lands at about 0.99995 kHz.
                for (int i=0; i<FFT_SIZE/2; i++) {
                    // 振幅スペクトルを計算
                    range = Math.sqrt(Math.pow(fftre[2*i], 2) + Math.pow(fftre[2*i+1], 2));

                    // デシベルに変換
                    dBFSArray[i] = (int) (20 * Math.log10(range / dB_baseline));    //基準音圧

                    sera.add(i * 1.3458251953125 / 1000.0, dBFSArray[i]);
                }

                // Added first so it stays series 0 and keeps the green renderer.
                mDataSet.addSeries(sera);

                XYSeries serb = new XYSeries(names[1], 0);
                // curHzL holds twice the bin index. For 1000 Hz it is 1486, so the marker sits at
                // bin 743, plotted at 1486 × 1.3458251953125 / 2 / 1000 ≈ 1.000 kHz. The 22000 Hz
                // cap keeps curHzL / 2 at most 16346, inside the 16,384-entry array.
                serb.add(curHzL * 1.3458251953125 / 2.0 / 1000.0, dBFSArray[curHzL / 2]);
                mDataSet.addSeries(serb);
                // Shows the marked bin's level with one decimal, for example "-40.0 dB".
                tvDecibelL.setText(MessageFormat.format("{0,number,0.0} dB", dBFSArray[curHzL / 2]));

                XYSeries serc = new XYSeries(names[2], 0);
                // The same marker for the right tone, added as series 2 so it draws in blue.
                serc.add(curHzR * 1.3458251953125 / 2.0 / 1000.0, dBFSArray[curHzR / 2]);
                mDataSet.addSeries(serc);
                tvDecibelR.setText(MessageFormat.format("{0,number,0.0} dB", dBFSArray[curHzR / 2]));

                mChartView.repaint();
            }
            // Reposted unconditionally, so the loop survives dialogs and a switched-off spectrum.
            handler.postDelayed(this,1000);
        }
    };

    // 再生ループ（タイマー終了時は停止）
    private Runnable soundRunnable = new Runnable() {
        // Runs once per post: queues one buffer write and applies the timer. It never reposts
        // itself, so continued playback depends on the track's marker callback.
        @Override
        public void run() {
            // Does nothing while playback is off, which is the case for the post made at the end
            // of onCreate.
            if (soundOn) {
                new Task_Player().execute();
                // Past offTime the whole playback is stopped through the same path as the stop
                // button.
                if (timerOn && System.currentTimeMillis() > offTime) {
                    mStopButton();
                }
            }
        }
    };

    /**
     * Cuts the scratch recording on a background thread, then closes the wait dialog and clears it
     * so a new task can start.
     */
    private class Task_Trim extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            trimCopy();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    }

    /**
     * Rebuilds the center first, then left and right, because the side mixers add onto the arrays
     * mWavCreateC fills. Every change that touches the center, the delay, the volumes, the
     * direction or the buffer length uses this task.
     */
    private class Task_MakeWaveLR extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            mWavCreateC();
            mWavCreateL();
            mWavCreateR();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Rebuilds only the odd (right) samples on top of the center built by an earlier task, so the
     * center arrays must already hold data.
     */
    private class Task_MakeWaveR extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            mWavCreateR();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    }

    /**
     * Left counterpart: only the even samples change, on top of the existing center arrays.
     */
    private class Task_MakeWaveL extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            mWavCreateL();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    }

    /**
     * Sets up the screen in a fixed order: ad, leftover background service, settings, labels,
     * chart, button handlers, spectrum recorder, and finally either the initial buffer build and
     * track or, if TestService is still found running, finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //インタースティシャル広告の準備
        interstitialAd = new InterstitialAd(this);
        // Each onCreate makes its own interstitial and requests a fresh ad.
        interstitialAd.setAdUnitId(I_AD_UNIT_ID);
        // Requests an ad now so it may be loaded by the time back or onDestroy checks isLoaded.
        AdRequest interRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(interRequest);

        // Looks for a running TestService by class name; if found it is stopped and its
        // notification cancelled before the settings are read.
        ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rsiList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo rsi: rsiList) {
            if (TestService.class.getName().equals(rsi.service.getClassName())) {
                stopService(new Intent(MainActivity.this, TestService.class));
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(MY_NOTIFICATION_ID);
                break;
            }
        }

        // Sign-in state and the database node for upload records are fetched once here and reused
        // by the dialogs.
        auth = FirebaseAuth.getInstance();
        databaseRef = FirebaseDatabase.getInstance("https://app-database.example/").getReference("waves");
        // Configures RateThisApp, whose launch counting and rating dialog run in onStart.
        RateThisApp.init(new RateThisApp.Config(3, 30));

        // Restores every saved setting. Each default applies on first run, for example volume 50,
        // 10 seconds, a 1 h 30 min timer that is off, and fTrimLength −1.
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        yAxisMin = prefs.getFloat("yAxisMin", -200.0f);
        yAxisMax = prefs.getFloat("yAxisMax", 0.0f);
        curHzL = prefs.getInt("curHzL", 0);
        curHzR = prefs.getInt("curHzR", 0);
        curFreqL = prefs.getInt("curFreqL", 0);
        curFreqR = prefs.getInt("curFreqR", 0);
        resFreqL = prefs.getInt("resFreqL", 0);
        resFreqR = prefs.getInt("resFreqR", 0);
        sound_volumeL = prefs.getInt("newVolumeL",50);
        sound_volumeR = prefs.getInt("newVolumeR",50);
        soundTypeL = prefs.getInt("soundTypeL",0);
        soundTypeR = prefs.getInt("soundTypeR",0);
        soundTypeC = prefs.getInt("soundTypeC",2);
        spectrumOn = prefs.getBoolean("spectrumOn", true);
        chartTextSize = prefs.getInt("chartTextSize", 15);
        offHour = prefs.getInt("offHour", 1);
        offMin = prefs.getInt("offMin", 30);
        timerOn = prefs.getBoolean("timerOn", false);
        paid = prefs.getBoolean("paid", false);
        volumeSync = prefs.getInt("volumeSync", 1);
        soundDir = prefs.getInt("soundDir", 0);
        backLight = prefs.getInt("backLight",0);
        seconds = prefs.getInt("seconds",10);
        fTrimLength = prefs.getInt("fTrimLength",-1);
        // Clamps stale type indexes to the off entry of the current mode's lists. In 15-second
        // mode side types above 2 become 3 and the center above 1 becomes 2; otherwise side types
        // above 3 become 4 and the center above 10 becomes 11, the last indexes setMenu builds.
        if(seconds==15){soundTypeL=soundTypeL>2?3:soundTypeL; soundTypeR=soundTypeR>2?3:soundTypeR; soundTypeC=soundTypeC>1?2:soundTypeC;}
        else{soundTypeL=soundTypeL>3?4:soundTypeL; soundTypeR=soundTypeR>3?4:soundTypeR; soundTypeC=soundTypeC>10?11:soundTypeC;}

        tvDecibelL = (TextView)findViewById(R.id.decibelL);
        tvDecibelR= (TextView)findViewById(R.id.decibelR);
        tvHerzL = (TextView)findViewById(R.id.freqL);
        tvHerzR = (TextView)findViewById(R.id.freqR);
        tvTypeL = (TextView)findViewById(R.id.typeL);
        tvTypeR= (TextView)findViewById(R.id.typeR);
        tvTypeC= (TextView)findViewById(R.id.typeC);
        tvMoveC= (TextView)findViewById(R.id.moveC);

        // Shows Hz as kHz with three decimals, so 440 appears as 0.440 kHz.
        tvHerzL.setText(MessageFormat.format("{0,number,0.000} kHz", (float) curFreqL / 1000));
        tvHerzR.setText(MessageFormat.format("{0,number,0.000} kHz", (float) curFreqR / 1000));
        // Fixed files in app storage. TT files hold recordings and TU files web clips; the test
        // files are the dialog's scratch copies and the applied files are what the mixers read.
        testIntRecPath = getFilesDir().getPath() + "/" + "TTtest.wav";
        fileIntRecPath = getFilesDir().getPath() + "/" + "TTapplied.wav";
        testIntWebPath = getFilesDir().getPath() + "/" + "TUtest.wav";
        fileIntWebPath = getFilesDir().getPath() + "/" + "TUapplied.wav";
        fileIntWebLPath = getFilesDir().getPath() + "/" + "TUappliedL.wav";
        fileIntWebRPath = getFilesDir().getPath() + "/" + "TUappliedR.wav";
        // Icon font from assets, applied to the eight icon text views that act as the settings,
        // timer, chart, account, volume, direction, screen and recording buttons.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont-v450.ttf");
        TextView glyphicons_settings = (TextView) findViewById(R.id.textView1);
        TextView glyphicons_clock = (TextView) findViewById(R.id.textView2);
        TextView glyphicons_bar_chart = (TextView) findViewById(R.id.textView3);
        TextView fab_google = (TextView) findViewById(R.id.textView4);
        TextView glyphicons_volume_up = (TextView) findViewById(R.id.textView5);
        TextView glyphicons_record = (TextView) findViewById(R.id.textView6);
        TextView glyphicons_iphone = (TextView) findViewById(R.id.textView7);
        TextView glyphicon_bulb = (TextView) findViewById(R.id.textView8);
        glyphicons_settings.setTypeface(font);
        glyphicons_clock.setTypeface(font);
        glyphicons_bar_chart.setTypeface(font);
        fab_google.setTypeface(font);
        glyphicons_volume_up.setTypeface(font);
        glyphicons_record.setTypeface(font);
        glyphicons_iphone.setTypeface(font);
        glyphicon_bulb.setTypeface(font);

        // Builds typeListLR and typeListC for the current seconds; the type dialogs show these
        // lists and the labels use the same order.
        setMenu();

        setSoundTextL();
        setSoundTextR();
        setSoundTextC();
        setSoundMoveC();
        // Each array's order is the value the matching setting stores. Index 0 of spectrumMenu turns
        // the spectrum on, index 0 of outputMenu is volumeSync 0 and index 0 of screenMenu is
        // backLight 0. For directionMenu, each index is stored directly as soundDir.
        spectrumMenu = new String[]{getString(R.string.onString), getString(R.string.offString)};
        directionMenu = new String[]{getString(R.string.offTitle), getString(R.string.ltorString), getString(R.string.rtolString),getString(R.string.ltor2String), getString(R.string.rtol2String), getString(R.string.randomString)};
        outputMenu = new String[]{getString(R.string.wiredString), getString(R.string.blueToothString)};
        screenMenu = new String[]{getString(R.string.foregroundString), getString(R.string.backgroundString)};

        // データの準備
        String seriesTitle[] = { "GreenWhite", "Red", "Blue"};
        // A single point at (0, 0) for the spectrum series; updateRunnable replaces it on its
        // first active run.
        List<double[]> x = new ArrayList<double[]>();
        x.add(new double[] { 0 });
        List<double[]> y = new ArrayList<double[]>();
        y.add(new double[] { 0 });
        int[] colors = { Color.GREEN, Color.RED, Color.BLUE };
        PointStyle[] styles = { PointStyle.POINT, PointStyle.DIAMOND, PointStyle.DIAMOND };

        // レンダラの準備
        mRenderer = new XYMultipleSeriesRenderer();
        // Text sizes and margins follow chartTextSize, and the spectrum dialog reapplies the same
        // five settings whenever the size changes.
        mRenderer.setAxisTitleTextSize(chartTextSize);
        mRenderer.setChartTitleTextSize(chartTextSize);
        mRenderer.setLabelsTextSize(chartTextSize);
        mRenderer.setLegendTextSize(chartTextSize);
        mRenderer.setPointSize(7f);
        mRenderer.setMargins(new int[]{20, chartTextSize *2, 15, 20});
        mRenderer.setXTitle("kHz");
        // X runs 0 to 22 kHz to cover the FFT range; y starts from the saved range.
        mRenderer.setXAxisMin(0.0d);
        mRenderer.setXAxisMax(22.0d);
        mRenderer.setYAxisMin(yAxisMin);
        mRenderer.setYAxisMax(yAxisMax);
        mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        mRenderer.setAxesColor(Color.LTGRAY);
        mRenderer.setLabelsColor(Color.LTGRAY);
        // Five labels on each axis, with a grid; the legend is hidden, so series titles never
        // appear.
        mRenderer.setXLabels(5);
        mRenderer.setYLabels(5);
        mRenderer.setShowGrid(true);
        mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setShowLegend(false);
        mRenderer.setPanEnabled(true, true);



        // Panning is limited to 0–22 kHz and −200–0 dB in both directions, while zoom stays
        // enabled on both axes.
        mRenderer.setPanLimits(new double[]{0, 22, -200, 0});
        mRenderer.setZoomEnabled(true, true);

        // レンダラの準備
        for (int i = 0; i < seriesTitle.length; i++) {
            // One renderer per series in the same order as the series, so green draws the
            // spectrum, red the left marker and blue the right marker.
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            r.setFillPoints(true);
            mRenderer.addSeriesRenderer(r);
        }

        // データセットを用意
        mDataSet = new XYMultipleSeriesDataset();
        // Series 0 is filled from the x and y lists, which hold one point each.
        XYSeries series = new XYSeries(seriesTitle[0], 0);

        double[] xT = x.get(0);
        double[] yT = y.get(0);
        for (int k = 0; k < xT.length; k++) {
            series.add(xT[k], yT[k]);
        }
        mDataSet.addSeries(series);

        // The two marker series start at (0, 0) until the first spectrum update.
        XYSeries seriesL = new XYSeries(seriesTitle[1], 0);
        seriesL.add(0.0d,0.0d);
        mDataSet.addSeries(seriesL);

        XYSeries seriesR = new XYSeries(seriesTitle[2], 0);
        seriesR.add(0.0d,0.0d);
        mDataSet.addSeries(seriesR);

        // Adds the chart view to the layout; onResume afterwards only repaints it.
        mChartCreate();

        button1 = (BootstrapButton) findViewById(R.id.button1);
        // Start/stop button. While playing it stops; otherwise background mode hands off to
        // TestService and closes this activity, and foreground mode starts the track here.
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (soundOn) {
                    mStopButton();
                } else {
                    if (backLight== 1) {
                        //バックグラウンドのパラメーターセット
                        setSharedPref();
                        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("pass_soundTypeL", soundTypeL);
                        editor.putInt("pass_soundTypeR", soundTypeR);
                        editor.putInt("pass_soundTypeC", soundTypeC);
                        editor.putInt("pass_sound_volumeL", sound_volumeL);
                        editor.putInt("pass_sound_volumeR", sound_volumeR);
                        editor.putInt("pass_curFreqL", curFreqL);
                        editor.putInt("pass_curFreqR", curFreqR);
                        editor.putInt("pass_resFreqL", resFreqL);
                        editor.putInt("pass_resFreqR", resFreqR);
                        editor.putInt("pass_offHour", offHour);
                        editor.putInt("pass_offMin", offMin);
                        editor.putBoolean("pass_timerOn", timerOn);
                        editor.putInt("pass_soundDir",soundDir);
                        editor.putInt("pass_volumeSync", volumeSync);
                        editor.putFloat("pass_delay", delay);
                        editor.putInt("pass_seconds", seconds);
                        // apply writes to disk asynchronously, but the in-memory values are
                        // already visible to later reads of the same preferences in this process.
                        editor.apply();
                        // Drops the references to both 21-row arrays before the activity finishes.
                        bByteArray = null;
                        bByteArrayC = null;
                        Intent intent = new Intent(getApplication(), TestService.class);
                        // From Android 8 (API 26) a service started from here is launched with
                        // startForegroundService; earlier versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        // finish leads to onDestroy, which saves the settings again and may show
                        // the interstitial, since backLight is 1 on this path.
                        finish();
                    } else {
                        mStartButton();
                    }
                }
            }
        });
        // The start button is usable at once, even before the first build task has filled the
        // buffers.
        button1.setEnabled(true);

        // Left type dialog. sensorOn is cleared so the chart pauses while the dialog is open, and
        // result_position starts at the current type so OK without a new pick keeps it.
        buttonL2 = (BootstrapButton) findViewById(R.id.buttonL2);
        buttonL2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sensorOn = false;
                result_position=soundTypeL;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // Not cancelable, so only OK or Cancel close it, and both restore sensorOn.
                builder.setCancelable(false)
                        .setSingleChoiceItems(typeListLR, soundTypeL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only records the pick; the setting changes on OK.
                                result_position = which;
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null);
                final AlertDialog alertDialog5 = builder.create();
                // Button listeners are set once the dialog is showing, replacing the defaults, so
                // each handler must dismiss the dialog itself.
                alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Applies the pending type, updates the label and rebuilds only
                                // the left samples.
                                soundTypeL = result_position;
                                setSoundTextL();
                                // While another build runs no task starts here; the new type is
                                // still kept and used by the next build.
                                if (waitDialog == null) {
                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                    waitDialog.show();
                                    new Task_MakeWaveL().execute();
                                }
                                // Chart updates resume whether or not a build was started.
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel keeps the old type and only resumes chart updates.
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                    }
                });
                alertDialog5.show();
            }
        });
        buttonL2.setEnabled(true);

        // Right type dialog, the same steps as the left one applied to soundTypeR; OK rebuilds
        // only the odd samples.
        buttonR2 = (BootstrapButton) findViewById(R.id.buttonR2);
        buttonR2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sensorOn = false;
                result_position=soundTypeR;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(false)
                        .setSingleChoiceItems(typeListLR, soundTypeR, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result_position = which;
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null);
                final AlertDialog alertDialog5 = builder.create();
                alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Applies the pending right type and relabels before the
                                // right-only rebuild.
                                soundTypeR = result_position;
                                setSoundTextR();
                                if (waitDialog == null) {
                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                    waitDialog.show();
                                    new Task_MakeWaveR().execute();
                                }
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                    }
                });
                alertDialog5.show();
            }
        });
        buttonR2.setEnabled(true);

        buttonL3 = (BootstrapButton) findViewById(R.id.buttonL3);
        // Left frequency dialog. Five digit pickers show curFreqL as five digits, and a sub-dialog
        // opened from the resonance button stages the offset.
        buttonL3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sensorOn = false;
                View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_freq, null);
                final NumberPicker np0 = (NumberPicker)viewSB.findViewById(R.id.numberPicker0);
                final NumberPicker np1 = (NumberPicker)viewSB.findViewById(R.id.numberPicker1);
                final NumberPicker np2 = (NumberPicker)viewSB.findViewById(R.id.numberPicker2);
                final NumberPicker np3 = (NumberPicker)viewSB.findViewById(R.id.numberPicker3);
                final NumberPicker np4 = (NumberPicker)viewSB.findViewById(R.id.numberPicker4);
                final Button bwBtn = (Button)viewSB.findViewById(R.id.resBtn);
                // The top digit stops at 2, so the pickers can reach 29999 at most before the
                // 22000 cap applied on OK.
                np0.setMaxValue(2);
                np0.setMinValue(0);
                np1.setMaxValue(9);
                np1.setMinValue(0);
                np2.setMaxValue(9);
                np2.setMinValue(0);
                np3.setMaxValue(9);
                np3.setMinValue(0);
                np4.setMaxValue(9);
                np4.setMinValue(0);
                // Zero-padded to five digits, so 440 becomes "00440" and the pickers show 0, 0, 4,
                // 4 and 0.
                String newNum0 = String.format("%1$05d", curFreqL).substring(0, 1);
                String newNum1 = String.format("%1$05d", curFreqL).substring(1, 2);
                String newNum2 = String.format("%1$05d", curFreqL).substring(2, 3);
                String newNum3 = String.format("%1$05d", curFreqL).substring(3, 4);
                String newNum4 = String.format("%1$05d", curFreqL).substring(4, 5);
                np0.setValue(Integer.parseInt(newNum0));
                np1.setValue(Integer.parseInt(newNum1));
                np2.setValue(Integer.parseInt(newNum2));
                np3.setValue(Integer.parseInt(newNum3));
                np4.setValue(Integer.parseInt(newNum4));
                // Staged copy, so an offset chosen in the sub-dialog takes effect only if this
                // dialog's OK is pressed.
                tempResFreq = resFreqL;

                bwBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        View viewBWSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_resonance, null);
                        final NumberPicker bw0 = (NumberPicker)viewBWSB.findViewById(R.id.bwPicker0);
                        // Offset range 0 to 10 Hz; 0 means the left side plays a single tone.
                        bw0.setMaxValue(10);
                        bw0.setMinValue(0);
                        bw0.setValue(resFreqL);

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setView(viewBWSB)
                                .setCancelable(false)
                                .setTitle(R.string.resHzString)
                                .setPositiveButton(getString(R.string.ok), null)
                                .setNegativeButton(getString(R.string.cancel), null);
                        final AlertDialog alertDialog6 = builder.create();
                        alertDialog6.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button = alertDialog6.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button button2 = alertDialog6.getButton(AlertDialog.BUTTON_NEGATIVE);

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Stages the offset and closes only the sub-dialog; Cancel
                                        // there keeps the earlier staged value.
                                        tempResFreq = bw0.getValue();
                                        alertDialog6.dismiss();
                                    }
                                });
                                button2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog6.dismiss();
                                    }
                                });
                            }
                        });
                        alertDialog6.show();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setView(viewSB)
                        .setCancelable(false)
                        .setTitle(R.string.freqHzString)
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null);
                final AlertDialog alertDialog5 = builder.create();
                alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Joins the digits back into a number, so 2, 9, 9, 9, 9 gives
                                // 29999, which the cap below lowers to 22000.
                                String[] cutFreq = {
                                        String.valueOf(np0.getValue()),
                                        String.valueOf(np1.getValue()),
                                        String.valueOf(np2.getValue()),
                                        String.valueOf(np3.getValue()),
                                        String.valueOf(np4.getValue()),
                                };
                                String resultFreq = cutFreq[0] + cutFreq[1] + cutFreq[2] + cutFreq[3] + cutFreq[4];
                                curFreqL = Integer.parseInt(resultFreq);
                                // The staged offset is committed together with the frequency.
                                resFreqL = tempResFreq;
                                if (curFreqL > 22000) {
                                    curFreqL = 22000;
                                }
                                // Twice the FFT bin index, truncated: 1000 Hz gives (int)(2000 /
                                // 1.3458251953125) = 1486, and 22000 Hz gives 32693.
                                curHzL = (int)((curFreqL*2)/1.3458251953125);
                                tvHerzL.setText(MessageFormat.format("{0,number,0.000} kHz", (float) curFreqL / 1000));
                                // Only the left samples are rebuilt; the center and right channels
                                // stay as they are.
                                if (waitDialog == null) {
                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                    waitDialog.show();
                                    new Task_MakeWaveL().execute();
                                }
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel leaves the frequency and offset unchanged, including any
                                // offset staged in the sub-dialog.
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                    }
                });
                alertDialog5.show();
            }
        });
        buttonL3.setEnabled(true);


        // Right frequency dialog, the same steps as the left one applied to curFreqR, resFreqR and
        // curHzR, ending with a right-only rebuild.
        buttonR3 = (BootstrapButton) findViewById(R.id.buttonR3);
        buttonR3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sensorOn = false;
                View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_freq, null);
                final NumberPicker np0 = (NumberPicker)viewSB.findViewById(R.id.numberPicker0);
                final NumberPicker np1 = (NumberPicker)viewSB.findViewById(R.id.numberPicker1);
                final NumberPicker np2 = (NumberPicker)viewSB.findViewById(R.id.numberPicker2);
                final NumberPicker np3 = (NumberPicker)viewSB.findViewById(R.id.numberPicker3);
                final NumberPicker np4 = (NumberPicker)viewSB.findViewById(R.id.numberPicker4);
                final Button bwBtn = (Button)viewSB.findViewById(R.id.resBtn);
                np0.setMaxValue(2);
                np0.setMinValue(0);
                np1.setMaxValue(9);
                np1.setMinValue(0);
                np2.setMaxValue(9);
                np2.setMinValue(0);
                np3.setMaxValue(9);
                np3.setMinValue(0);
                np4.setMaxValue(9);
                np4.setMinValue(0);
                // Zero-padded to five digits, so 15000 shows as 1, 5, 0, 0, 0.
                String newNum0 = String.format("%1$05d",curFreqR).substring(0,1);
                String newNum1 = String.format("%1$05d",curFreqR).substring(1,2);
                String newNum2 = String.format("%1$05d",curFreqR).substring(2,3);
                String newNum3 = String.format("%1$05d",curFreqR).substring(3,4);
                String newNum4 = String.format("%1$05d",curFreqR).substring(4,5);
                np0.setValue(Integer.parseInt(newNum0));
                np1.setValue(Integer.parseInt(newNum1));
                np2.setValue(Integer.parseInt(newNum2));
                np3.setValue(Integer.parseInt(newNum3));
                np4.setValue(Integer.parseInt(newNum4));
                tempResFreq = resFreqR;

                bwBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        View viewBWSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_resonance, null);
                        final NumberPicker bw0 = (NumberPicker)viewBWSB.findViewById(R.id.bwPicker0);
                        bw0.setMaxValue(10);
                        bw0.setMinValue(0);
                        bw0.setValue(resFreqR);

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setView(viewBWSB)
                                .setCancelable(false)
                                .setTitle(R.string.resHzString)
                                .setPositiveButton(getString(R.string.ok), null)
                                .setNegativeButton(getString(R.string.cancel), null);
                        final AlertDialog alertDialog6 = builder.create();
                        alertDialog6.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button = alertDialog6.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button button2 = alertDialog6.getButton(AlertDialog.BUTTON_NEGATIVE);

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        tempResFreq = bw0.getValue();
                                        alertDialog6.dismiss();
                                    }
                                });
                                button2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog6.dismiss();
                                    }
                                });
                            }
                        });
                        alertDialog6.show();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setView(viewSB)
                        .setCancelable(false)
                        .setTitle(R.string.freqHzString)
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null);
                final AlertDialog alertDialog5 = builder.create();
                alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String[] cutFreq = {
                                        String.valueOf(np0.getValue()),
                                        String.valueOf(np1.getValue()),
                                        String.valueOf(np2.getValue()),
                                        String.valueOf(np3.getValue()),
                                        String.valueOf(np4.getValue()),
                                };
                                String resultFreq = cutFreq[0] + cutFreq[1] + cutFreq[2] + cutFreq[3] + cutFreq[4];
                                curFreqR = Integer.parseInt(resultFreq);
                                resFreqR = tempResFreq;
                                if (curFreqR > 22000) {
                                    curFreqR = 22000;
                                }
                                // Same doubled bin index as the left: 15000 Hz gives (int)(30000 /
                                // 1.3458251953125) = 22290.
                                curHzR = (int)((curFreqR*2)/1.3458251953125);
                                tvHerzR.setText(MessageFormat.format("{0,number,0.000} kHz", (float) curFreqR / 1000));
                                if (waitDialog == null) {
                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                    waitDialog.show();
                                    new Task_MakeWaveR().execute();
                                }
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                    }
                });
                alertDialog5.show();
            }
        });
        buttonR3.setEnabled(true);

        buttonC = (BootstrapButton) findViewById(R.id.buttonC);
        // Center type dialog. OK rebuilds center, left and right, because the side mixers add onto
        // the center arrays.
        buttonC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sensorOn = false;
                result_position=soundTypeC;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(false)
                        .setSingleChoiceItems(typeListC, soundTypeC, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result_position = which;
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null);
                final AlertDialog alertDialog5 = builder.create();
                alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                soundTypeC = result_position;
                                setSoundTextC();
                                if (waitDialog == null) {
                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                    // This wait dialog cannot be dismissed with back while its
                                    // task runs.
                                    waitDialog.setCancelable(false);
                                    waitDialog.show();
                                    new Task_MakeWaveLR().execute();
                                }
                                sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                    sensorOn = true;
                                alertDialog5.dismiss();
                            }
                        });
                    }
                });
                alertDialog5.show();
            }
        });
        buttonC.setEnabled(true);

        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        // The bar sets the center delay. The buffers are rebuilt only when the finger lifts, not
        // on each step.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 100 gives 0 ms, 150 gives 0.5 ms and 0 gives −1.0 ms.
                delay = (progress-100.0f)/100f;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // A fresh zeroed center array of seconds × 88,200 shorts, the same size
                // setWaveArray gives it.
                mByteArrayC = new short[seconds *88200];
                if (waitDialog == null) {
                    waitDialog = new CustomProgressDialog(MainActivity.this);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    new Task_MakeWaveLR().execute();
                }
            }
        });
        // With a direction mode the played rows use their own fixed offsets rather than delay, so
        // the bar starts disabled.
        if (soundDir>0){
            seekBar1.setEnabled(false);
        }

        // Opens DiagActivity only when nothing is playing; otherwise a toast refuses.
        glyphicons_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn){
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive3), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MainActivity.this, DiagActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Timer dialog, refused while playing. Hours run 0–23 and minutes 0–59, starting from the
        // saved values.
        glyphicons_clock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn){
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive2), Toast.LENGTH_LONG).show();
                } else {
                    View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_timer, null);
                    final NumberPicker np0 = (NumberPicker) viewSB.findViewById(R.id.numberPickerHH);
                    final NumberPicker np1 = (NumberPicker) viewSB.findViewById(R.id.numberPickerMM);
                    final ToggleButton tb1 = (ToggleButton) viewSB.findViewById(R.id.toggleButton1);
                    np0.setMaxValue(23);
                    np0.setMinValue(0);
                    np1.setMaxValue(59);
                    np1.setMinValue(0);
                    np0.setValue(offHour);
                    np1.setValue(offMin);
                    tb1.setTextOn(getString(R.string.onString));
                    tb1.setTextOff(getString(R.string.offString));
                    // The toggle starts in the saved state; OK later decides timerOn from its
                    // text.
                    if (timerOn) {
                        tb1.setText(getString(R.string.onString));
                        tb1.setChecked(true);
                    } else {
                        tb1.setText(getString(R.string.offString));
                        tb1.setChecked(false);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setView(viewSB)
                            .setCancelable(false)
                            .setTitle(R.string.timerString)
                            .setPositiveButton(getString(R.string.saveString), null)
                            .setNegativeButton(getString(R.string.cancel), null);
                    final AlertDialog alertDialog6 = builder.create();
                    alertDialog6.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog6.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button button2 = alertDialog6.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //ボタン押下時に実行されるメソッド
                                    offHour = np0.getValue();
                                    offMin = np1.getValue();
                                    // timerOn follows the toggle's visible text. offTime is
                                    // computed only when playback starts, so a change here applies
                                    // to the next start.
                                    if (tb1.getText().equals(getString(R.string.onString))) {
                                        timerOn = true;
                                    } else {
                                        timerOn = false;
                                    }
                                    alertDialog6.dismiss();
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog6.dismiss();
                                }
                            });
                        }
                    });
                    alertDialog6.show();
                }
            }
        });

        // Spectrum dialog: an on/off choice plus the chart text size from 1 to 50, preselected
        // from the current state.
        glyphicons_bar_chart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (spectrumOn) {
                    result_position = 0;
                } else {
                    result_position = 1;
                }

                View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_text, null);
                final NumberPicker np9 = (NumberPicker)viewSB.findViewById(R.id.numberPickerTextSize);
                np9.setMaxValue(50);
                np9.setMinValue(1);
                np9.setValue(chartTextSize);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setView(viewSB);
                builder.setCancelable(false)
                        .setTitle(R.string.spectrumString)
                        .setSingleChoiceItems(spectrumMenu, result_position, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        result_position = which;
                        }
                        })
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null);
                final AlertDialog alertDialog5 = builder.create();
                alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The five text and margin settings are reapplied together, so a
                                // size of 20 gives a left margin of 40.
                                chartTextSize = np9.getValue();
                                mRenderer.setAxisTitleTextSize(chartTextSize);
                                mRenderer.setChartTitleTextSize(chartTextSize);
                                mRenderer.setLabelsTextSize(chartTextSize);
                                mRenderer.setLegendTextSize(chartTextSize);
                                mRenderer.setMargins(new int[]{20, chartTextSize *2, 15, 20});
                                mChartView.repaint();
                                // Index 0 is the first spectrumMenu entry and turns the spectrum on.
                                // Any other choice turns it off and calls mWavClear. The new text
                                // size is applied and repainted either way.
                                if (result_position == 0) {
                                    spectrumOn = true;
                                } else {
                                    spectrumOn = false;
                                    mWavClear();
                                }
                                alertDialog5.dismiss();
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog5.dismiss();
                            }
                        });
                    }
                });
                alertDialog5.show();
            }
        });

        // Account icon: LoginActivity when signed out, AccountActivity when signed in.
        fab_google.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (auth.getCurrentUser() == null) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, AccountActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Volume and output dialog, refused while playing. Each side has a picker from 1 to 50.
        glyphicons_volume_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn){
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive2), Toast.LENGTH_LONG).show();
                } else {
                    View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_volume, null);
                    final NumberPicker npL = (NumberPicker)viewSB.findViewById(R.id.numberPickerL);
                    final NumberPicker npR = (NumberPicker)viewSB.findViewById(R.id.numberPickerR);
                    final Button phoneBtn = (Button)viewSB.findViewById(R.id.phoneBtn);
                    npL.setMaxValue(50);
                    npL.setMinValue(1);
                    npR.setMaxValue(50);
                    npR.setMinValue(1);
                    npL.setValue(sound_volumeL);
                    npR.setValue(sound_volumeR);
                    if (volumeSync == 0) {
                        phoneBtn.setText(R.string.wiredString);
                    } else {
                        phoneBtn.setText(R.string.blueToothString);
                    }
                    // volumeSync 0 shows the wired label and 1 the Bluetooth label, in the order
                    // of outputMenu. A pick in the sub-list is held in result_position until OK.
                    result_position=volumeSync;
                    phoneBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setCancelable(false)
                                    .setItems(outputMenu, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Each pick in the output list updates the button
                                            // label and the pending value; neither is saved until
                                            // OK.
                                            if (which == 0) {
                                                result_position=0;
                                                phoneBtn.setText(R.string.wiredString);
                                            }
                                            if (which == 1) {
                                                result_position=1;
                                                phoneBtn.setText(R.string.blueToothString);
                                            }
                                        }
                                    }).show();
                        }
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setView(viewSB)
                            .setCancelable(false)
                            .setTitle(R.string.earphoneString)
                            .setPositiveButton(getString(R.string.ok),null)
                            .setNegativeButton(getString(R.string.cancel), null);
                    final AlertDialog alertDialog5 = builder.create();
                    alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // volumeSync is saved at once, while the volumes are saved
                                    // later by setSharedPref. The chosen stream is used by the
                                    // next mInitialize, which runs at every start.
                                    volumeSync=result_position;
                                    SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("volumeSync", volumeSync);
                                    editor.apply();
                                    sound_volumeL = npL.getValue();
                                    sound_volumeR = npR.getValue();
                                    // Rebuilds every buffer, because either side's volume may have
                                    // changed.
                                    if (waitDialog == null) {
                                        waitDialog = new CustomProgressDialog(MainActivity.this);
                                        waitDialog.setCancelable(false);
                                        waitDialog.show();
                                        new Task_MakeWaveLR().execute();
                                    }
                                    alertDialog5.dismiss();
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel discards the picker values and any pending output
                                    // choice.
                                    alertDialog5.dismiss();
                                }
                            });
                        }
                    });
                    alertDialog5.show();
                }
            }
        });
        // Direction dialog, refused while playing; the current mode is preselected.
        glyphicons_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (soundOn) {
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive2), Toast.LENGTH_LONG).show();
                } else {
                    // Maps soundDir 0–5 to the same list index.
                    if (soundDir==0) {
                        result_position = 0;
                    }
                    else if (soundDir==1) {
                        result_position = 1;
                    }
                    else if (soundDir==2) {
                        result_position = 2;
                    }
                    else if (soundDir==3) {
                        result_position = 3;
                    }
                    else if (soundDir==4) {
                        result_position = 4;
                    }
                    else if (soundDir==5) {
                        result_position = 5;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false)
                            .setTitle(R.string.binauralTitle)
                            .setSingleChoiceItems(directionMenu, result_position, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result_position = which;
                                        }
                                    })
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null);
                    final AlertDialog alertDialog5 = builder.create();
                    alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each mode sets its start row: 10, the row with no offset,
                                    // for off and random; 0 for modes 1 and 3; 20 for modes 2 and
                                    // 4. The delay bar is enabled only for mode 0.
                                    if (result_position == 0) {
                                        soundDir = 0;
                                        soundPos = 10;
                                        seekBar1.setEnabled(true);
                                    } else if (result_position == 1) {
                                        soundDir = 1;
                                        soundPos = 0;
                                        seekBar1.setEnabled(false);
                                    } else if (result_position == 2) {
                                        soundDir = 2;
                                        soundPos = 20;
                                        seekBar1.setEnabled(false);
                                    } else if (result_position == 3) {
                                        soundDir = 3;
                                        soundPos = 0;
                                        seekBar1.setEnabled(false);
                                    } else if (result_position == 4) {
                                        soundDir = 4;
                                        soundPos = 20;
                                        seekBar1.setEnabled(false);
                                    } else if (result_position == 5) {
                                        soundDir = 5;
                                        soundPos = 10;
                                        seekBar1.setEnabled(false);
                                    }
                                    // Updates the direction label before the rebuild starts.
                                    setSoundMoveC();
                                    // Rebuilds all buffers, because bByteArrayC and bByteArray
                                    // rows are only filled while soundDir is above 0.
                                    if (waitDialog == null) {
                                        waitDialog = new CustomProgressDialog(MainActivity.this);
                                        waitDialog.setCancelable(false);
                                        waitDialog.show();
                                        new Task_MakeWaveLR().execute();
                                    }
                                    alertDialog5.dismiss();
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog5.dismiss();
                                }
                            });
                        }
                    });
                    alertDialog5.show();
                }
        }
        });
        // Screen dialog, refused while playing. It chooses whether the next start plays here or in
        // TestService.
        glyphicons_iphone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (soundOn) {
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive2), Toast.LENGTH_LONG).show();
                } else {
                    if (backLight==0) {
                        result_position = 0;
                    }
                    else if (backLight==1) {
                        result_position = 1;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false)
                            .setTitle(R.string.screenString)
                            .setSingleChoiceItems(screenMenu, result_position, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result_position = which;
                                        }
                                    })
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null);
                    final AlertDialog alertDialog5 = builder.create();
                    alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 0 keeps playback in this activity; 1 makes the next start
                                    // hand off to TestService.
                                    if (result_position == 0) {
                                        backLight = 0;
                                    } else if (result_position == 1) {
                                        backLight = 1;
                                    }
                                    alertDialog5.dismiss();
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog5.dismiss();
                                }
                            });
                        }
                    });
                    alertDialog5.show();
                }
            }
        });
        // Recording dialog, refused while playing. The first row records, plays, trims, saves,
        // loads and applies the scratch recording; the second row does the same for web clips and
        // also uploads and downloads.
        glyphicon_bulb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn){
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive2), Toast.LENGTH_LONG).show();
                } else {
                    View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_record, null);
                    final TextView cntText = (TextView)viewSB.findViewById(R.id.cntText);
                    final Button recBtn = (Button)viewSB.findViewById(R.id.recBtn);
                    final Button playBtn = (Button)viewSB.findViewById(R.id.playBtn);
                    final Button stopBtn = (Button)viewSB.findViewById(R.id.stopBtn);
                    final Button saveBtn = (Button)viewSB.findViewById(R.id.saveBtn);
                    final Button loadBtn = (Button)viewSB.findViewById(R.id.loadBtn);
                    final Button applyBtn = (Button)viewSB.findViewById(R.id.applyBtn);
                    final Switch swBtn = (Switch)viewSB.findViewById(R.id.switchBtn);

                    final TextView cntText2 = (TextView)viewSB.findViewById(R.id.cntText2);
                    final Button downBtn = (Button)viewSB.findViewById(R.id.downBtn);
                    final Button play2Btn = (Button)viewSB.findViewById(R.id.play2Btn);
                    final Button stop2Btn = (Button)viewSB.findViewById(R.id.stop2Btn);
                    final Button upBtn = (Button)viewSB.findViewById(R.id.upBtn);
                    final Button save2Btn = (Button)viewSB.findViewById(R.id.save2Btn);
                    final Button load2Btn = (Button)viewSB.findViewById(R.id.load2Btn);
                    final BootstrapButton apply2Btn = (BootstrapButton)viewSB.findViewById(R.id.apply2Btn);
                    final BootstrapButton apply2LBtn = (BootstrapButton)viewSB.findViewById(R.id.apply2LBtn);
                    final BootstrapButton apply2RBtn = (BootstrapButton)viewSB.findViewById(R.id.apply2RBtn);
                    final Button trimBtn = (Button)viewSB.findViewById(R.id.trimBtn);

                    // Starts idle, and the spectrum recorder is stopped while the dialog is open;
                    // Close starts it again.
                    mediaFlag=0;
                    if (audioRec != null) {
                        audioRec.stop();
                    }
                    // The applied recording is copied onto the scratch path, so the dialog works
                    // on a copy and applying copies it back.
                    File oldFile = new File(fileIntRecPath);
                    File newFile = new File(testIntRecPath);
                    if (oldFile.exists()) {
                        copy(oldFile,newFile);
                        // Rescans the copied file so the media index sees its new content.
                        MediaScannerConnection.scanFile(MainActivity.this, new String[] {newFile.toString() }, null, null);
                    }
                    // −1 means no saved trim length yet, so the scratch file's size is used;
                    // File.length returns 0 when that file does not exist.
                    if (fTrimLength==-1) {fTrimLength=(int)newFile.length();}
                    origLength=fTrimLength;

                    // The web scratch file always starts empty when the dialog opens.
                    new File(testIntWebPath).delete();

                    // Saves the scratch recording as TT_<name>.wav in app storage. An empty name
                    // saves nothing, and an existing file with that name is overwritten.
                    saveBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (isStoragePermissionGranted()) {
                                View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_file_name, null);
                                final EditText edtBx1 = (EditText) viewSB.findViewById(R.id.file_send_send_edit);
                                // Default name built from the current date and time.
                                edtBx1.setText(DateFormat.format("yyyy_MM_dd_kkmm", Calendar.getInstance()));
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getString(R.string.fileNameString))
                                        .setCancelable(false)
                                        .setView(viewSB)
                                        .setPositiveButton(getString(R.string.saveString), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!edtBx1.getText().toString().equals("")) {
                                                    String fileName = "TT_" + edtBx1.getText().toString() + ".wav";
                                                    File newFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                    File oldFile = new File(testIntRecPath);
                                                    // Without a scratch recording nothing is copied and
                                                    // a toast says there is no file.
                                                    if(oldFile.exists()){
                                                        copy(oldFile,newFile);
                                                    } else {
                                                        Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }
                        }
                    });

                    // Lists TT_ files from app storage (index 0) or the Music folder (index 1) and
                    // copies the chosen one onto the scratch path.
                    loadBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            final String[] sourceMenu = {
                                    getString(R.string.appMemString),
                                    getString(R.string.musicFolderString),
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setItems(sourceMenu, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Without storage permission the request is made and this pick
                                    // does nothing.
                                    if (isStoragePermissionGranted()) {
                                        if (which == 0) {
                                            String path1 = getFilesDir().getPath();
                                            File dir1 = new File(path1);
                                            File files[] = dir1.listFiles();
                                            // listFiles returns null when the folder cannot be
                                            // listed.
                                            if (files == null) {
                                                Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                            } else {
                                                int nFileNum = 0;
                                                // The first pass counts matches so the name array is
                                                // sized exactly; the second pass fills it in the
                                                // same order.
                                                for (int i = 0; i < files.length; i++) {
                                                    if (files[i].isFile() && files[i].getName().endsWith(".wav") && files[i].getName().startsWith("TT_")) {
                                                        nFileNum++;
                                                    }
                                                }
                                                if (nFileNum <= 0) {
                                                    Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    String[] strArrays = new String[nFileNum];
                                                    int index = 0;
                                                    for (int i = 0; i < files.length; i++) {
                                                        if (files[i].isFile() && files[i].getName().endsWith(".wav") && files[i].getName().startsWith("TT_")) {
                                                            // Strips the 3-character prefix and the 4-character
                                                            // extension, so TT_sample.wav is listed as sample.
                                                            strArrays[index] = files[i].getName().substring(3, files[i].getName().length() - 4);
                                                            index++;
                                                        }
                                                    }

                                                    View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_file_open, null);
                                                    final Spinner edtSpn2 = (Spinner) viewSB.findViewById(R.id.spinner2);
                                                    final TextView tvLens = (TextView) viewSB.findViewById(R.id.tv_lens);
                                                    final TextView tvSeconds = (TextView) viewSB.findViewById(R.id.tv_seconds);
                                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, strArrays);
                                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                    edtSpn2.setAdapter(adapter);
                                                    edtSpn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            String fileName = "TT_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                            File newFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                            // Seconds of audio, assuming a 44-byte header and
                                                            // 88,200 bytes per second: a 1,323,044-byte file
                                                            // shows 15.0.
                                                            String selectedLength = String.format("%.1f", ((double) newFile.length() - 44.0d) / 88200.0d);
                                                            tvLens.setText(selectedLength);
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                                        }
                                                    });
                                                    // Shows the current buffer length in seconds beside
                                                    // the selected file's length.
                                                    tvSeconds.setText(String.valueOf(seconds));

                                                    new AlertDialog.Builder(MainActivity.this)
                                                            .setTitle(getString(R.string.selectFile))
                                                            .setCancelable(false)
                                                            .setView(viewSB)
                                                            .setPositiveButton(getString(R.string.loadString), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    String fileName = "TT_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                                    File oldFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                                    File newFile = new File(testIntRecPath);
                                                                    if (oldFile.exists()) {
                                                                        copy(oldFile, newFile);
                                                                        // origLength follows the loaded file, so the trim
                                                                        // dialog starts from its size.
                                                                        origLength = (int) newFile.length();
                                                                    } else {
                                                                        Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            }).setNeutralButton(getString(R.string.deleteString), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            new AlertDialog.Builder(MainActivity.this)
                                                                    .setTitle(R.string.deleteAsk)
                                                                    .setCancelable(false)
                                                                    .setMessage((String) edtSpn2.getSelectedItem())
                                                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            String fileName = "TT_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                                            File deleteFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                                            // The deleted file is rescanned so the media index
                                                                            // drops it.
                                                                            deleteFile.delete();
                                                                            MediaScannerConnection.scanFile(MainActivity.this, new String[]{deleteFile.toString()}, null, null);
                                                                        }
                                                                    })
                                                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    })
                                                                    .show();
                                                        }
                                                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                            .show();
                                                }
                                            }
                                        } else if (which == 1) {
                                            // Music folder branch: the same listing, load and
                                            // delete, without the length preview.
                                            String path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
                                            File dir2 = new File(path2);
                                            File files[] = dir2.listFiles();
                                            if (files != null) {
                                                int nFileNum = 0;
                                                for (int i = 0; i < files.length; i++) {
                                                    if (files[i].isFile() && files[i].getName().endsWith(".wav") && files[i].getName().startsWith("TT_")) {
                                                        nFileNum++;
                                                    }
                                                }
                                                if (nFileNum <= 0) {
                                                    Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    String[] strArrays = new String[nFileNum];
                                                    int index = 0;
                                                    for (int i = 0; i < files.length; i++) {
                                                        if (files[i].isFile() && files[i].getName().endsWith(".wav") && files[i].getName().startsWith("TT_")) {
                                                            strArrays[index] = files[i].getName().substring(3, files[i].getName().length() - 4);
                                                            index++;
                                                        }
                                                    }

                                                    View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_file_open, null);
                                                    final Spinner edtSpn2 = (Spinner) viewSB.findViewById(R.id.spinner2);
                                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, strArrays);
                                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                    edtSpn2.setAdapter(adapter);

                                                    new AlertDialog.Builder(MainActivity.this)
                                                            .setTitle(getString(R.string.fileNameString))
                                                            .setCancelable(false)
                                                            .setView(viewSB)
                                                            .setPositiveButton(getString(R.string.loadString), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    String fileName = "TT_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                                    // Loads from the public Music folder into the same
                                                                    // scratch path.
                                                                    File oldFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + "/" + fileName);
                                                                    File newFile = new File(testIntRecPath);
                                                                    if (oldFile.exists()) {
                                                                        copy(oldFile, newFile);
                                                                        origLength = (int) newFile.length();
                                                                    } else {
                                                                        Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            }).setNeutralButton(getString(R.string.deleteString), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            new AlertDialog.Builder(MainActivity.this)
                                                                    .setTitle(R.string.deleteAsk)
                                                                    .setCancelable(false)
                                                                    .setMessage((String) edtSpn2.getSelectedItem())
                                                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            String fileName = "TT_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                                            File deleteFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + "/" + fileName);
                                                                            deleteFile.delete();
                                                                            MediaScannerConnection.scanFile(MainActivity.this, new String[]{deleteFile.toString()}, null, null);
                                                                        }
                                                                    })
                                                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    })
                                                                    .show();
                                                        }
                                                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).show();
                                                }
                                            } else {
                                                Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }).show();
                        }
                    });

                    // Record button. It works only from idle and disables every other control
                    // except Stop until the recording ends.
                    View.OnClickListener listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mediaFlag == 0) {
                                mediaFlag = 1;
                                cntText.setText(R.string.recordingString);
                                // Switch and trim are disabled too, so the mode and the file
                                // cannot change mid-recording.
                                recBtn.setEnabled(false);
                                playBtn.setEnabled(false);
                                stopBtn.setEnabled(true);
                                loadBtn.setEnabled(false);
                                saveBtn.setEnabled(false);
                                upBtn.setEnabled(false);
                                applyBtn.setEnabled(false);
                                downBtn.setEnabled(false);
                                play2Btn.setEnabled(false);
                                stop2Btn.setEnabled(false);
                                load2Btn.setEnabled(false);
                                save2Btn.setEnabled(false);
                                apply2Btn.setEnabled(false);
                                apply2LBtn.setEnabled(false);
                                apply2RBtn.setEnabled(false);
                                swBtn.setEnabled(false);
                                trimBtn.setEnabled(false);

                                // Recording stops by itself after seconds × 1000 ms, which is
                                // 10,000 for 10 seconds and 15,000 for 15. The posted runnable
                                // then restores every button and takes origLength from the new
                                // file's size. Stop and Close take it back.
                                tStartRecord();
                                recordStop = new Runnable() {
                                    public void run() {
                                        tStopRecord();
                                        mediaFlag = 0;
                                        cntText.setText(R.string.stopString);
                                        recBtn.setEnabled(true);
                                        playBtn.setEnabled(true);
                                        stopBtn.setEnabled(true);
                                        loadBtn.setEnabled(true);
                                        saveBtn.setEnabled(true);
                                        upBtn.setEnabled(true);
                                        applyBtn.setEnabled(true);
                                        downBtn.setEnabled(true);
                                        play2Btn.setEnabled(true);
                                        stop2Btn.setEnabled(true);
                                        load2Btn.setEnabled(true);
                                        save2Btn.setEnabled(true);
                                        apply2Btn.setEnabled(true);
                                        apply2LBtn.setEnabled(true);
                                        apply2RBtn.setEnabled(true);
                                        swBtn.setEnabled(true);
                                        trimBtn.setEnabled(true);

                                        // origLength is refreshed from the file just written.
                                        File newFile = new File(testIntRecPath);
                                        origLength = (int) newFile.length();
                                    }
                                };
                                handler.postDelayed(recordStop, seconds*1000);
                            }
                        }
                    };
                    recBtn.setOnClickListener(listener);

                    // Play button for the scratch recording, ignored while recording. Any earlier
                    // player is released first, so a repeated tap restarts playback.
                    View.OnClickListener listener2 = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mediaFlag != 1) {
                                tStopPlay();
                                final File testFile = new File(testIntRecPath);
                                if (testFile.exists()) {
                                    // mediaFlag 2 lets Stop and Close stop this player.
                                    mediaFlag = 2;
                                    cntText.setText(R.string.playingString);
                                    recBtn.setEnabled(false);
                                    playBtn.setEnabled(false);
                                    stopBtn.setEnabled(true);
                                    loadBtn.setEnabled(false);
                                    saveBtn.setEnabled(false);
                                    upBtn.setEnabled(false);
                                    applyBtn.setEnabled(false);
                                    downBtn.setEnabled(false);
                                    play2Btn.setEnabled(false);
                                    stop2Btn.setEnabled(false);
                                    load2Btn.setEnabled(false);
                                    save2Btn.setEnabled(false);
                                    apply2Btn.setEnabled(false);
                                    apply2LBtn.setEnabled(false);
                                    apply2RBtn.setEnabled(false);
                                    swBtn.setEnabled(false);
                                    trimBtn.setEnabled(false);

                                    try {
                                        // prepare runs synchronously on the local file before
                                        // start.
                                        mediaPlayer = new MediaPlayer();
                                        mediaPlayer.setDataSource(testIntRecPath);
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                        // Completion returns the dialog to idle and re-enables
                                        // every control.
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mediaFlag = 0;
                                                cntText.setText(R.string.stopString);
                                                recBtn.setEnabled(true);
                                                playBtn.setEnabled(true);
                                                stopBtn.setEnabled(true);
                                                loadBtn.setEnabled(true);
                                                saveBtn.setEnabled(true);
                                                upBtn.setEnabled(true);
                                                applyBtn.setEnabled(true);
                                                downBtn.setEnabled(true);
                                                play2Btn.setEnabled(true);
                                                stop2Btn.setEnabled(true);
                                                load2Btn.setEnabled(true);
                                                save2Btn.setEnabled(true);
                                                apply2Btn.setEnabled(true);
                                                apply2LBtn.setEnabled(true);
                                                apply2RBtn.setEnabled(true);
                                                swBtn.setEnabled(true);
                                                trimBtn.setEnabled(true);
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                    playBtn.setOnClickListener(listener2);

                    // Stop button for the first row. It ends whichever activity mediaFlag names
                    // and returns every control to enabled.
                    View.OnClickListener listener3 = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mediaFlag == 1) {
                                tStopRecord();
                                mediaFlag = 0;
                                cntText.setText(R.string.stopString);
                                recBtn.setEnabled(true);
                                playBtn.setEnabled(true);
                                stopBtn.setEnabled(true);
                                loadBtn.setEnabled(true);
                                saveBtn.setEnabled(true);
                                upBtn.setEnabled(true);
                                applyBtn.setEnabled(true);
                                downBtn.setEnabled(true);
                                play2Btn.setEnabled(true);
                                stop2Btn.setEnabled(true);
                                load2Btn.setEnabled(true);
                                save2Btn.setEnabled(true);
                                apply2Btn.setEnabled(true);
                                apply2LBtn.setEnabled(true);
                                apply2RBtn.setEnabled(true);
                                swBtn.setEnabled(true);
                                trimBtn.setEnabled(true);

                                // Stopping a recording refreshes origLength from the file it
                                // wrote.
                                File newFile = new File(testIntRecPath);
                                origLength = (int) newFile.length();
                            } else if (mediaFlag == 2) {
                                // Stopping playback releases the player.
                                tStopPlay();
                                mediaFlag = 0;
                                cntText.setText(R.string.stopString);
                                recBtn.setEnabled(true);
                                playBtn.setEnabled(true);
                                stopBtn.setEnabled(true);
                                loadBtn.setEnabled(true);
                                saveBtn.setEnabled(true);
                                upBtn.setEnabled(true);
                                applyBtn.setEnabled(true);
                                downBtn.setEnabled(true);
                                play2Btn.setEnabled(true);
                                stop2Btn.setEnabled(true);
                                load2Btn.setEnabled(true);
                                save2Btn.setEnabled(true);
                                apply2Btn.setEnabled(true);
                                apply2LBtn.setEnabled(true);
                                apply2RBtn.setEnabled(true);
                                swBtn.setEnabled(true);
                                trimBtn.setEnabled(true);
                            }
                        }
                    };
                    stopBtn.setOnClickListener(listener3);

                    // Copies the scratch recording onto the applied file, records its length in
                    // fTrimLength and rebuilds all buffers. Without a scratch file it shows a
                    // toast and the rebuild still runs.
                    applyBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            File newFile = new File(testIntRecPath);
                            File oldFile= new File(fileIntRecPath);
                            if(newFile.exists()){
                                copy(newFile, oldFile);
                                fTrimLength=origLength;
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                            }
                            if (waitDialog == null) {
                                waitDialog = new CustomProgressDialog(MainActivity.this);
                                waitDialog.setCancelable(false);
                                waitDialog.show();
                                new Task_MakeWaveLR().execute();
                            }
                        }
                    });

                    // Saves the web scratch clip as TU_<name>.wav in app storage, with the same
                    // empty-name and overwrite behavior as the first row.
                    save2Btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (isStoragePermissionGranted()) {
                                View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_file_name, null);
                                final EditText edtBx1 = (EditText) viewSB.findViewById(R.id.file_send_send_edit);
                                edtBx1.setText(DateFormat.format("yyyy_MM_dd_kkmm", Calendar.getInstance()));
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(getString(R.string.fileNameString))
                                        .setCancelable(false)
                                        .setView(viewSB)
                                        .setPositiveButton(getString(R.string.saveString), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!edtBx1.getText().toString().equals("")) {
                                                    String fileName = "TU_" + edtBx1.getText().toString() + ".wav";
                                                    File newFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                    File oldFile = new File(testIntWebPath);
                                                    if (oldFile.exists()) {
                                                        copy(oldFile, newFile);
                                                    } else {
                                                        Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }
                        }
                    });

                    // Lists TU_ files in app storage and copies the chosen one onto the web
                    // scratch path; origLength is not changed.
                    load2Btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (isStoragePermissionGranted()) {
                                String path1 = getFilesDir().getPath();
                                File dir1 = new File(path1);
                                File files[] = dir1.listFiles();
                                if (files != null) {
                                    int nFileNum = 0;
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].isFile() && files[i].getName().endsWith(".wav") && files[i].getName().startsWith("TU_")) {
                                            nFileNum++;
                                        }
                                    }
                                    if (nFileNum <= 0) {
                                        Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                    } else {
                                        String[] strArrays = new String[nFileNum];
                                        int index = 0;
                                        for (int i = 0; i < files.length; i++) {
                                            if (files[i].isFile() && files[i].getName().endsWith(".wav") && files[i].getName().startsWith("TU_")) {
                                                strArrays[index] = files[i].getName().substring(3, files[i].getName().length() - 4);
                                                index++;
                                            }
                                        }

                                        View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_file_open, null);
                                        final Spinner edtSpn2 = (Spinner) viewSB.findViewById(R.id.spinner2);
                                        final TextView tvLens = (TextView) viewSB.findViewById(R.id.tv_lens);
                                        final TextView tvSeconds = (TextView) viewSB.findViewById(R.id.tv_seconds);
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, strArrays);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        edtSpn2.setAdapter(adapter);
                                        edtSpn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                String fileName = "TU_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                File newFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                // Same seconds preview as the first row, for the TU_
                                                // file.
                                                String selectedLength = String.format("%.1f", ((double) newFile.length() - 44.0d) / 88200.0d);
                                                tvLens.setText(selectedLength);
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {
                                            }
                                        });
                                        tvSeconds.setText(String.valueOf(seconds));

                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle(getString(R.string.selectFile))
                                                .setCancelable(false)
                                                .setView(viewSB)
                                                .setPositiveButton(getString(R.string.loadString), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String fileName = "TU_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                        File oldFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                        File newFile = new File(testIntWebPath);
                                                        if (oldFile.exists()) {
                                                            copy(oldFile, newFile);
                                                        } else {
                                                            Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }).setNeutralButton(getString(R.string.deleteString), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                new AlertDialog.Builder(MainActivity.this)
                                                        .setTitle(R.string.deleteAsk)
                                                        .setCancelable(false)
                                                        .setMessage((String) edtSpn2.getSelectedItem())
                                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                String fileName = "TU_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                                File deleteFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                                // Removes the chosen TU_ file and rescans its path.
                                                                deleteFile.delete();
                                                                MediaScannerConnection.scanFile(MainActivity.this, new String[] {deleteFile.toString() }, null, null);
                                                            }
                                                        })
                                                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                                .show();
                                    }
                                }
                                else {
                                    Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    // Plays the web scratch clip unless recording; while it plays only the second
                    // row's Stop stays enabled.
                    View.OnClickListener listener4 = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mediaFlag != 1) {
                                tStopPlay();
                                final File testFile = new File(testIntWebPath);
                                if (testFile.exists()) {
                                    mediaFlag = 2;
                                    cntText2.setText(R.string.playingString);
                                    recBtn.setEnabled(false);
                                    playBtn.setEnabled(false);
                                    stopBtn.setEnabled(false);
                                    loadBtn.setEnabled(false);
                                    saveBtn.setEnabled(false);
                                    upBtn.setEnabled(false);
                                    applyBtn.setEnabled(false);
                                    downBtn.setEnabled(false);
                                    play2Btn.setEnabled(false);
                                    stop2Btn.setEnabled(true);
                                    load2Btn.setEnabled(false);
                                    save2Btn.setEnabled(false);
                                    apply2Btn.setEnabled(false);
                                    apply2LBtn.setEnabled(false);
                                    apply2RBtn.setEnabled(false);
                                    swBtn.setEnabled(false);
                                    trimBtn.setEnabled(false);

                                    try {
                                        mediaPlayer = new MediaPlayer();
                                        mediaPlayer.setDataSource(testIntWebPath);
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mediaFlag = 0;
                                                cntText2.setText(R.string.stopString);
                                                recBtn.setEnabled(true);
                                                playBtn.setEnabled(true);
                                                stopBtn.setEnabled(true);
                                                loadBtn.setEnabled(true);
                                                saveBtn.setEnabled(true);
                                                upBtn.setEnabled(true);
                                                applyBtn.setEnabled(true);
                                                downBtn.setEnabled(true);
                                                play2Btn.setEnabled(true);
                                                stop2Btn.setEnabled(true);
                                                load2Btn.setEnabled(true);
                                                save2Btn.setEnabled(true);
                                                apply2Btn.setEnabled(true);
                                                apply2LBtn.setEnabled(true);
                                                apply2RBtn.setEnabled(true);
                                                swBtn.setEnabled(true);
                                                trimBtn.setEnabled(true);
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                    play2Btn.setOnClickListener(listener4);

                    // Stop button for the second row, with the same two cases as the first row's
                    // Stop but updating the second row's label.
                    View.OnClickListener listener5 = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mediaFlag == 1) {
                                tStopRecord();
                                mediaFlag = 0;
                                cntText2.setText(R.string.stopString);
                                recBtn.setEnabled(true);
                                playBtn.setEnabled(true);
                                stopBtn.setEnabled(true);
                                loadBtn.setEnabled(true);
                                saveBtn.setEnabled(true);
                                upBtn.setEnabled(true);
                                applyBtn.setEnabled(true);
                                downBtn.setEnabled(true);
                                play2Btn.setEnabled(true);
                                stop2Btn.setEnabled(true);
                                load2Btn.setEnabled(true);
                                save2Btn.setEnabled(true);
                                apply2Btn.setEnabled(true);
                                apply2LBtn.setEnabled(true);
                                apply2RBtn.setEnabled(true);
                                swBtn.setEnabled(true);
                                trimBtn.setEnabled(true);
                            } else if (mediaFlag == 2) {
                                tStopPlay();
                                mediaFlag = 0;
                                cntText2.setText(R.string.stopString);
                                recBtn.setEnabled(true);
                                playBtn.setEnabled(true);
                                stopBtn.setEnabled(true);
                                loadBtn.setEnabled(true);
                                saveBtn.setEnabled(true);
                                upBtn.setEnabled(true);
                                applyBtn.setEnabled(true);
                                downBtn.setEnabled(true);
                                play2Btn.setEnabled(true);
                                stop2Btn.setEnabled(true);
                                load2Btn.setEnabled(true);
                                save2Btn.setEnabled(true);
                                apply2Btn.setEnabled(true);
                                apply2LBtn.setEnabled(true);
                                apply2RBtn.setEnabled(true);
                                swBtn.setEnabled(true);
                                trimBtn.setEnabled(true);
                            }
                        }
                    };
                    stop2Btn.setOnClickListener(listener5);

                    // Upload needs a signed-in user; otherwise LoginActivity opens. It lists TT_
                    // recordings and sends the chosen file with a message body and a sender name.
                    upBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (auth.getCurrentUser() == null) {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }else if (isStoragePermissionGranted()) {
                                String path1 = getFilesDir().getPath();
                                File dir1 = new File(path1);
                                File files[] = dir1.listFiles();
                                if (files != null) {
                                    int nFileNum = 0;
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].isFile() && files[i].getName().endsWith(".wav")
                                                && files[i].getName().startsWith("TT_")) {
                                            nFileNum++;
                                        }
                                    }
                                    if (nFileNum <= 0) {
                                        Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                    } else {
                                        String[] strArrays = new String[nFileNum];
                                        int index = 0;
                                        for (int i = 0; i < files.length; i++) {
                                            if (files[i].isFile() && files[i].getName().endsWith(".wav")
                                                    && files[i].getName().startsWith("TT_")) {
                                                strArrays[index] = files[i].getName().substring(3, files[i].getName().length() - 4);
                                                index++;
                                            }
                                        }
                                        View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_file_send, null);
                                        final Spinner edtSpn2 = (Spinner) viewSB.findViewById(R.id.spinner2);
                                        final EditText edtBx1 = (EditText) viewSB.findViewById(R.id.file_body);
                                        final EditText edtBx2 = (EditText) viewSB.findViewById(R.id.file_sender);
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, strArrays);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        edtSpn2.setAdapter(adapter);

                                        // Each inserted chunk is kept only if every character is
                                        // an ASCII letter, digit, space or one of the listed
                                        // punctuation marks; otherwise the whole chunk is dropped.
                                        edtBx1.setFilters(new InputFilter[]{new InputFilter() {
                                            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                                                String regex ="^[a-zA-Z0-9():;#'&\\-+*,.?!@/_=% ]+$";

                                                if (src.toString().matches(regex)) {
                                                    return src;
                                                }
                                                return "";
                                            }
                                        }});

                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle(getString(R.string.webServiceString))
                                                .setCancelable(false)
                                                .setView(viewSB)
                                                .setPositiveButton(getString(R.string.sendString), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String fileName = "TT_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                        File newFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                        String inputBody = edtBx1.getText().toString();
                                                        String inputSender = edtBx2.getText().toString();
                                                        // Uploads only when the chosen file still exists;
                                                        // otherwise a toast says there is no file.
                                                        if (newFile.exists()) {
                                                            // Stores the file under waves/<millis>.wav with the
                                                            // user's email address as sender metadata.
                                                            FirebaseStorage storage = FirebaseStorage
                                                                    .getInstance("gs://app-storage.example");
                                                            StorageReference storageRef = storage.getReference();
                                                            Uri audioFile = Uri.fromFile(newFile);
                                                            String myFile = System.currentTimeMillis() + ".wav";
                                                            String myTimestamp = String.valueOf(System.currentTimeMillis());
                                                            StorageReference waveRef = storageRef.child("waves/" + myFile);
                                                            StorageMetadata metadata = new StorageMetadata.Builder()
                                                                    .setCustomMetadata("sender", auth.getCurrentUser().getEmail())
                                                                    .build();
                                                            // A failed upload is only logged; no record is
                                                            // written and no toast shown.
                                                            waveRef.putFile(audioFile, metadata).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception exception) {
                                                                    Log.d("IAB", "Upload is failed");
                                                                }
                                                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                                @Override
                                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                                    Log.d("IAB", "Upload is success");
                                                                    // After the file upload succeeds, a message record
                                                                    // built from body, sender, stored file name and
                                                                    // timestamp is written under databaseRef.
                                                                    ChatMessage chatMessage = new ChatMessage(inputBody, inputSender, myFile, myTimestamp);
                                                                    // push() makes a new unique child key, so each
                                                                    // upload gets its own record.
                                                                    String key = databaseRef.push().getKey();
                                                                    databaseRef.child(key).setValue(chatMessage,
                                                                            new DatabaseReference.CompletionListener() {
                                                                                @Override
                                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                                    // A database error is only logged; a success shows
                                                                                    // the uploaded toast.
                                                                                    if (databaseError != null) {
                                                                                        Log.d("IAB",
                                                                                                "Data could not be saved " + databaseError.getMessage());
                                                                                    } else {
                                                                                        Toast.makeText(MainActivity.this, getString(R.string.uploadedMsg),
                                                                                                Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                        } else {
                                                            Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    // Download needs a signed-in user; it opens DownloadActivity, or LoginActivity
                    // when signed out.
                    downBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (auth.getCurrentUser() == null) {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
                                startActivity(intent);
                            }
                        }
                    });

                    // Applies the web clip to the center file, which mWavCreateC reads in
                    // 15-second mode when soundTypeC is 1, then rebuilds everything.
                    apply2Btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            File newFile = new File(testIntWebPath);
                            File oldFile= new File(fileIntWebPath);
                            if(newFile.exists()){
                                copy(newFile, oldFile);
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                            }
                            if (waitDialog == null) {
                                waitDialog = new CustomProgressDialog(MainActivity.this);
                                waitDialog.setCancelable(false);
                                waitDialog.show();
                                new Task_MakeWaveLR().execute();
                            }
                        }
                    });

                    // Applies it to the left file, read by mWavCreateL in 15-second mode when
                    // soundTypeL is 2.
                    apply2LBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            File newFile = new File(testIntWebPath);
                            File oldFile= new File(fileIntWebLPath);
                            if(newFile.exists()){
                                copy(newFile, oldFile);
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                            }
                            if (waitDialog == null) {
                                waitDialog = new CustomProgressDialog(MainActivity.this);
                                waitDialog.setCancelable(false);
                                waitDialog.show();
                                new Task_MakeWaveLR().execute();
                            }
                        }
                    });

                    // Applies it to the right file, read by mWavCreateR in 15-second mode when
                    // soundTypeR is 2.
                    apply2RBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            File newFile = new File(testIntWebPath);
                            File oldFile= new File(fileIntWebRPath);
                            if(newFile.exists()){
                                copy(newFile, oldFile);
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                            }
                            if (waitDialog == null) {
                                waitDialog = new CustomProgressDialog(MainActivity.this);
                                waitDialog.setCancelable(false);
                                waitDialog.show();
                                new Task_MakeWaveLR().execute();
                            }
                        }
                    });

                    // The switch shows 15-second mode. In 10-second mode every control except the
                    // switch starts disabled.
                    if (seconds==10) {swBtn.setChecked(false);recBtn.setEnabled(false);playBtn.setEnabled(false);stopBtn.setEnabled(false);loadBtn.setEnabled(false);saveBtn.setEnabled(false);upBtn.setEnabled(false);applyBtn.setEnabled(false);downBtn.setEnabled(false);play2Btn.setEnabled(false);stop2Btn.setEnabled(false);load2Btn.setEnabled(false);save2Btn.setEnabled(false);apply2Btn.setEnabled(false);apply2LBtn.setEnabled(false);apply2RBtn.setEnabled(false);trimBtn.setEnabled(false);}
                    else {swBtn.setChecked(true);recBtn.setEnabled(true);playBtn.setEnabled(true);stopBtn.setEnabled(true);loadBtn.setEnabled(true);saveBtn.setEnabled(true);upBtn.setEnabled(true);applyBtn.setEnabled(true);downBtn.setEnabled(true);play2Btn.setEnabled(true);stop2Btn.setEnabled(true);load2Btn.setEnabled(true);save2Btn.setEnabled(true);apply2Btn.setEnabled(true);apply2LBtn.setEnabled(true);apply2RBtn.setEnabled(true);trimBtn.setEnabled(true);}
                    // The switch moves between the two buffer lengths. Each branch acts only when
                    // the mode actually changes, and it resets the types, lists and buffers before
                    // a full rebuild.
                    swBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Going to 10 seconds: controls off, and each side's type becomes off
                            // (4) unless it is sine (0); the center becomes off (11).
                            if (!isChecked && (seconds == 15)) {
                                recBtn.setEnabled(false);
                                playBtn.setEnabled(false);
                                stopBtn.setEnabled(false);
                                loadBtn.setEnabled(false);
                                saveBtn.setEnabled(false);
                                upBtn.setEnabled(false);
                                applyBtn.setEnabled(false);
                                downBtn.setEnabled(false);
                                play2Btn.setEnabled(false);
                                stop2Btn.setEnabled(false);
                                load2Btn.setEnabled(false);
                                save2Btn.setEnabled(false);
                                apply2Btn.setEnabled(false);
                                apply2LBtn.setEnabled(false);
                                apply2RBtn.setEnabled(false);
                                trimBtn.setEnabled(false);
                                seconds = 10;
                                if (soundTypeL == 0) {
                                    soundTypeL = 0;
                                } else {
                                    soundTypeL = 4;
                                }
                                if (soundTypeR == 0) {
                                    soundTypeR = 0;
                                } else {
                                    soundTypeR = 4;
                                }
                                soundTypeC = 11;

                                // setWaveArray runs before the build so the arrays match the new
                                // length: 10 seconds gives 882,000 shorts per buffer.
                                setMenu();
                                setWaveArray();
                                setSoundTextC();
                                setSoundTextL();
                                setSoundTextR();
                                if (waitDialog == null) {
                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                     waitDialog.setCancelable(false);
                                    waitDialog.show();
                                    new Task_MakeWaveLR().execute();
                                }
                            } else if (isChecked && (seconds == 10)) {
                                recBtn.setEnabled(true);
                                playBtn.setEnabled(true);
                                stopBtn.setEnabled(true);
                                loadBtn.setEnabled(true);
                                saveBtn.setEnabled(true);
                                upBtn.setEnabled(true);
                                applyBtn.setEnabled(true);
                                downBtn.setEnabled(true);
                                play2Btn.setEnabled(true);
                                stop2Btn.setEnabled(true);
                                load2Btn.setEnabled(true);
                                save2Btn.setEnabled(true);
                                apply2Btn.setEnabled(true);
                                apply2LBtn.setEnabled(true);
                                apply2RBtn.setEnabled(true);
                                trimBtn.setEnabled(true);
                                seconds = 15;
                                if (soundTypeL == 0) {
                                    soundTypeL = 0;
                                } else {
                                    soundTypeL = 3;
                                }
                                if (soundTypeR == 0) {
                                    soundTypeR = 0;
                                } else {
                                    soundTypeR = 3;
                                }
                                soundTypeC = 2;
                                setMenu();
                                // Files are cleared before the arrays are remade and rebuilt from
                                // them.
                                setFileClear();
                                setWaveArray();
                                setSoundTextC();
                                setSoundTextL();
                                setSoundTextR();
                                if (waitDialog == null) {
                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                    waitDialog.setCancelable(false);
                                    waitDialog.show();
                                    new Task_MakeWaveLR().execute();
                                }
                            }
                        }
                    });
                    // Trim dialog. Six digit pickers show origLength / 2, the sample count of the
                    // scratch file counting its header bytes.
                    trimBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_trim, null);
                            final NumberPicker np0 = (NumberPicker)viewSB.findViewById(R.id.trimPicker0);
                            final NumberPicker np1 = (NumberPicker)viewSB.findViewById(R.id.trimPicker1);
                            final NumberPicker np2 = (NumberPicker)viewSB.findViewById(R.id.trimPicker2);
                            final NumberPicker np3 = (NumberPicker)viewSB.findViewById(R.id.trimPicker3);
                            final NumberPicker np4 = (NumberPicker)viewSB.findViewById(R.id.trimPicker4);
                            final NumberPicker np5 = (NumberPicker)viewSB.findViewById(R.id.trimPicker5);
                            np0.setMaxValue(9);
                            np0.setMinValue(0);
                            np1.setMaxValue(9);
                            np1.setMinValue(0);
                            np2.setMaxValue(9);
                            np2.setMinValue(0);
                            np3.setMaxValue(9);
                            np3.setMinValue(0);
                            np4.setMaxValue(9);
                            np4.setMinValue(0);
                            np5.setMaxValue(9);
                            np5.setMinValue(0);
                            // Zero-padded to six digits: an origLength of 1,323,044 gives 661522.
                            String newNum0 = String.format("%1$06d",origLength/2).substring(0,1);
                            String newNum1 = String.format("%1$06d",origLength/2).substring(1,2);
                            String newNum2 = String.format("%1$06d",origLength/2).substring(2,3);
                            String newNum3 = String.format("%1$06d",origLength/2).substring(3,4);
                            String newNum4 = String.format("%1$06d",origLength/2).substring(4,5);
                            String newNum5 = String.format("%1$06d",origLength/2).substring(5,6);
                            np0.setValue(Integer.parseInt(newNum0));
                            np1.setValue(Integer.parseInt(newNum1));
                            np2.setValue(Integer.parseInt(newNum2));
                            np3.setValue(Integer.parseInt(newNum3));
                            np4.setValue(Integer.parseInt(newNum4));
                            np5.setValue(Integer.parseInt(newNum5));

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setView(viewSB)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.trimString))
                                    .setPositiveButton(getString(R.string.ok), null)
                                    .setNeutralButton(getString(R.string.resetString), null)
                                    .setNegativeButton(getString(R.string.cancel), null);
                            final AlertDialog alertDialog5 = builder.create();
                            alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                                    Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEUTRAL);
                                    Button button3 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            String[] cutString = {
                                                    String.valueOf(np0.getValue()),
                                                    String.valueOf(np1.getValue()),
                                                    String.valueOf(np2.getValue()),
                                                    String.valueOf(np3.getValue()),
                                                    String.valueOf(np4.getValue()),
                                                    String.valueOf(np5.getValue()),
                                            };
                                            // Joins the six digits into the requested sample
                                            // count.
                                            String resultString = cutString[0] + cutString[1] + cutString[2] + cutString[3] + cutString[4] + cutString[5];
                                            copyLength = Integer.parseInt(resultString);
                                            // A length above the current one is refused with a
                                            // toast; a shorter one is raised to at least one
                                            // second. For example 441000 keeps the first 882,000
                                            // bytes, and 20000 becomes 44100.
                                            if (copyLength > origLength / 2) {
                                                Toast.makeText(MainActivity.this, getString(R.string.trimAsk), Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (copyLength < SAMPLING_RATE){
                                                    copyLength = SAMPLING_RATE;
                                                }
                                                // origLength takes the new byte length before the
                                                // trim task writes the file.
                                                origLength = copyLength * 2;

                                                if (waitDialog == null) {
                                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                                    waitDialog.setCancelable(false);
                                                    waitDialog.show();
                                                    new Task_Trim().execute();
                                                }
                                            }

                                            // The dialog closes after OK whether or not the length
                                            // was accepted.
                                            alertDialog5.dismiss();
                                        }
                                    });
                                    // Reset refills the pickers from origLength and leaves the
                                    // dialog open, since its listener does not dismiss.
                                    button2.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            File newFile = new File(testIntRecPath);
                                            String newNum0 = String.format("%1$06d",origLength/2).substring(0,1);
                                            String newNum1 = String.format("%1$06d",origLength/2).substring(1,2);
                                            String newNum2 = String.format("%1$06d",origLength/2).substring(2,3);
                                            String newNum3 = String.format("%1$06d",origLength/2).substring(3,4);
                                            String newNum4 = String.format("%1$06d",origLength/2).substring(4,5);
                                            String newNum5 = String.format("%1$06d",origLength/2).substring(5,6);

                                            np0.setValue(Integer.parseInt(newNum0));
                                            np1.setValue(Integer.parseInt(newNum1));
                                            np2.setValue(Integer.parseInt(newNum2));
                                            np3.setValue(Integer.parseInt(newNum3));
                                            np4.setValue(Integer.parseInt(newNum4));
                                            np5.setValue(Integer.parseInt(newNum5));
                                        }
                                    });
                                    button3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog5.dismiss();
                                        }
                                    });
                                }
                            });
                            alertDialog5.show();
                        }
                    });
                    // The outer dialog has only a Close button and is not cancelable, so Close is
                    // the only way out.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setView(viewSB)
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.closeString), null);
                    final AlertDialog alertDialog3 = builder.create();
                    alertDialog3.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button3 = alertDialog3.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Close first ends any recording or playback, repeating
                                    // tStopRecord's steps inline, then deletes both scratch files.
                                    if (mediaFlag == 1) {
                                        handler.removeCallbacks(recordStop);
                                        if (audioRec2!=null) {
                                            audioRec2.setRecordPositionUpdateListener(null);
                                            audioRec2.stop();
                                            audioRec2.release();
                                            audioRec2 = null;
                                        }
                                        mediaFlag=0;
                                    } else if (mediaFlag == 2) {
                                        tStopPlay();
                                        mediaFlag=0;
                                    }
                                    File testFile = new File(testIntRecPath);
                                    if (testFile.exists()) {
                                        testFile.delete();
                                        MediaScannerConnection.scanFile(MainActivity.this, new String[] {testFile.toString() }, null, null);
                                    }
                                    testFile = new File(testIntWebPath);
                                    if (testFile.exists()) {
                                        testFile.delete();
                                        MediaScannerConnection.scanFile(MainActivity.this, new String[] {testFile.toString() }, null, null);
                                    }
                                    // Restarts the spectrum input stopped when the dialog opened.
                                    if (audioRec != null) {
                                        audioRec.startRecording();
                                    }
                                    alertDialog3.dismiss();
                                }
                            });
                        }
                    });
                    alertDialog3.show();
                }
            }
        });

        // With permission the spectrum recorder is built now; otherwise the permission result
        // callback builds it.
        if(isRecordPermissionGranted()) {
            // getMinBufferSize is in bytes. Raising bufSize to FFT_SIZE and passing bufSize × 2
            // bytes gives room for bufSize 16-bit samples, at least 32,768.
            bufSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (FFT_SIZE > bufSize) {
                bufSize = FFT_SIZE;
            }
            audioRec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize * 2);
            buf = new short[bufSize];
            audioRec.startRecording();
            // The first spectrum update runs one second later.
            handler.postDelayed(updateRunnable, 1000);
        }

        // Scans the running services again after the stop request above. If TestService is still
        // listed, this activity closes instead of building its own player.
        boolean isRunning = false;
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (TestService.class.getName().equals(info.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        if (isRunning) {
            Toast.makeText(MainActivity.this, getString(R.string.backAsk), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Buffers are allocated for the current seconds before the build task fills them.
            setWaveArray();
            //波形作成
            if (waitDialog == null) {
                waitDialog = new CustomProgressDialog(MainActivity.this);
                waitDialog.setCancelable(false);
                waitDialog.show();
                new Task_MakeWaveLR().execute();
            }
            // The track is created while the build runs. soundOn is still false, so the
            // soundRunnable post below writes nothing.
            mInitialize();//トラックの初期化

            // 音繰り返す
            handler.postDelayed(soundRunnable, 0);
        }
    }

    /**
     * Lets RateThisApp count this start and show its rating dialog when its conditions are met.
     */
    @Override
    protected void onStart() {
        super.onStart();
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * Creates the chart only if it does not exist yet; otherwise it is just redrawn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mChartView == null) { mChartCreate(); }
        else { mChartView.repaint(); }
    }

    /**
     * Leaving the screen stops foreground playback; background playback only runs through
     * TestService.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (soundOn) {
            mStopButton();
        }
    }

    /**
     * Releases the track and the spectrum recorder, stops the chart loop and saves all settings.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.release();
        }
        if(audioRec != null){
            audioRec.stop();
            audioRec.release();

        }
        // Removing the runnable stops the one-second loop, which otherwise reposts itself.
        handler.removeCallbacks(updateRunnable);
        setSharedPref();
        // interstitialAd is dereferenced without a null check, so it must be set before the activity
        // is destroyed. The ad is shown only when backLight is 1.
        if (!paid && interstitialAd.isLoaded()) {
            // Shows the interstitial only on the background hand-off path.
            if (backLight == 1){
                interstitialAd.show();
            }
        }
    }

    /**
     * Back shows the interstitial when it is loaded and the app is unpaid, then asks to confirm.
     * No requests a new ad for the next back press; Yes finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!paid && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.finishAsk)).setCancelable(false)
                            .setPositiveButton(getString(R.string.yesString), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.noString), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    AdRequest request = new AdRequest.Builder().build();
                                    interstitialAd.loadAd(request);
                                }
                            }).show();
                } else {
                    // Without a loaded ad, or when paid, back finishes at once.
                    finish();
                }
                // Back is answered here without calling super; every other key goes to the default
                // handler.
                return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }



    /**
     * Only the microphone request is handled: on grant it builds the spectrum recorder exactly as
     * onCreate does. The storage request (code 2) has no branch, so the action that asked must be
     * tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (requestCode == ACTION_RECORD_REQUEST_CODE) {
                bufSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if(FFT_SIZE > bufSize){
                    bufSize = FFT_SIZE;
                }
                audioRec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize * 2);
                buf = new short[bufSize];
                audioRec.startRecording();
                handler.postDelayed(updateRunnable, 1000);
            }
        }
    }

    /**
     * mChart Creation start
     */

    protected void mChartCreate() {
        // Creates the chart view from mDataSet and mRenderer and adds it to the chart layout,
        // filling it.
        LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
        mChartView = ChartFactory.getLineChartView(this, mDataSet, mRenderer);
        mChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * mChart Creation end
     */


    public void mInitialize() {                                               //AudioTrack Class　Initialize
        // musicLength is the minimum stereo buffer in bytes; the track gets twice that.
        int musicLength = AudioTrack.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // The track of an earlier start is released before a new one takes its place.
        if(mAudioTrack != null) mAudioTrack.release();
        // volumeSync 0 plays on the ring stream and any other value on the music stream.
        if(volumeSync == 0) mAudioTrack = new AudioTrack(AudioManager.STREAM_RING, SAMPLING_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, musicLength * 2, AudioTrack.MODE_STREAM);
        else mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, musicLength * 2, AudioTrack.MODE_STREAM);
        // 220,500 frames at 44,100 per second is 5 s into the first buffer.
        mAudioTrack.setNotificationMarkerPosition(220500);            //5s後にEventListener
        // Each time the marker is reached while playing, the marker moves one buffer length on,
        // the next buffer write is queued, the timer is checked and soundPos advances. With
        // 10-second buffers the next marker is 441,000 frames past the current head.
        mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onPeriodicNotification(AudioTrack line) {}
            @Override
            public void onMarkerReached(AudioTrack line) {
                if(soundOn) {
                    mAudioTrack.setNotificationMarkerPosition((line.getPlaybackHeadPosition() + seconds * SAMPLING_RATE));
                    // The blocking write is handed to Task_Player so this callback returns at
                    // once.
                    new Task_Player().execute();
                    long currentTime = System.currentTimeMillis();
                    if (timerOn) {
                        if (currentTime > offTime) {
                            mStopButton();
                        }
                    }
                    //再生方向に応じて次の位置へ移動
                    if (soundDir == 1) {
                        // Mode 1 steps up one row, wrapping from 20 to 0.
                        soundPos++;
                        if (soundPos > 20) {
                            soundPos = 0;
                        }
                    } else if (soundDir == 2) {
                        // Mode 2 steps down one row, wrapping from 0 to 20.
                        soundPos--;
                        if (soundPos < 0) {
                            soundPos = 20;
                        }
                    }else if (soundDir == 3) {
                        // Mode 3 steps up by two: 0, 2, …, 20, then 22 wraps to 0.
                        soundPos = soundPos + 2;
                        if (soundPos > 20) {
                            soundPos = 0;
                        }
                    }else if (soundDir == 4) {
                        // Mode 4 steps down by two, with −2 wrapping to 20.
                        soundPos = soundPos - 2;
                        if (soundPos < 0) {
                            soundPos = 20;
                        }
                    }else if (soundDir == 5) {
                        // Mode 5 picks a random row on the other side of row 10: from above 10 it
                        // goes to 0–9, otherwise to 11–20, so row 10 is only ever a start.
                        Random rand = new Random();
                        if (soundPos > 10) {
                            //0～9
                            soundPos = rand.nextInt(10);
                        } else {
                            //11～20
                            soundPos = rand.nextInt(10) + 11;
                        }
                    }
                }
            }
        });
    }

    public void mPlayer() {                                              //AudioTrack.Write Method
        try {
            // Mode 0 writes the fixed buffer; any direction mode writes row soundPos. An
            // IllegalStateException is printed and the write is dropped.
            if(soundDir == 0) {
                mAudioTrack.write(mByteArray, 0, mByteArray.length);
            }else{
                mAudioTrack.write(bByteArray[soundPos], 0, bByteArray[soundPos].length);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the controls to idle and stops output. From API 21 the track is paused and flushed;
     * below it is stopped and released. The next start builds a new track either way.
     */
    public void mStopButton() {

        button1.setText(getString(R.string.startString));
        soundOn = false;
        buttonL2.setEnabled(true);
        buttonL3.setEnabled(true);
        buttonR2.setEnabled(true);
        buttonR3.setEnabled(true);
        buttonC.setEnabled(true);
        // The delay bar comes back only in mode 0, the mode it applies to.
        if (soundDir == 0) seekBar1.setEnabled(true);
        // Lets the screen sleep again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);           //スリープの有効化
        if (Build.VERSION.SDK_INT >= 21){
            mAudioTrack.pause();                                     //Player Class pause.flush
            mAudioTrack.flush();
        } else {
            mAudioTrack.stop();                                     //Player Class stop.release
            mAudioTrack.release();
        }
    }

    /**
     * Builds a new track and starts only if it initialized; otherwise nothing changes and the
     * button still reads Start.
     */
    public void mStartButton() {

        mInitialize();
        int state = mAudioTrack.getState();
        if (state != AudioTrack.STATE_UNINITIALIZED) {

            // For 1 h 30 min this adds 3,600,000 + 1,800,000 = 5,400,000 ms to now; the largest,
            // 23 h 59 min, is 86,340,000 and fits in an int.
            offTime = System.currentTimeMillis() + offHour * 3600000 + offMin * 60000;

            button1.setText(getString(R.string.stopString));
            soundOn = true;
            // Type, frequency and delay controls are locked while playing; mStopButton unlocks
            // them.
            buttonL2.setEnabled(false);
            buttonL3.setEnabled(false);
            buttonR2.setEnabled(false);
            buttonR3.setEnabled(false);
            buttonC.setEnabled(false);
            seekBar1.setEnabled(false);
            // Keeps the screen on while playing.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);       //スリープの無効化
            mAudioTrack.play();                                //Player Class start

            // The first buffer write comes 500 ms later from soundRunnable; the marker at 5 s
            // queues the next.
            handler.postDelayed(soundRunnable, 500);
        }
    }

    public void setSoundTextL() {

        // The cases follow setMenu's list order for the current seconds. Any other index,
        // including the off entry, shows off.
        if (seconds == 15) {
            switch (soundTypeL) {
                case 0:
                    tvTypeL.setText(getString(R.string.sineTitle));
                    break;
                case 1:
                    tvTypeL.setText(getString(R.string.org1String));
                    break;
                case 2:
                    tvTypeL.setText(getString(R.string.webTitle));
                    break;
                default:
                    tvTypeL.setText(getString(R.string.offTitle));
            }
        } else {
            switch (soundTypeL) {
                case 0:
                    tvTypeL.setText(getString(R.string.sineTitle));
                    break;
                case 1:
                    tvTypeL.setText(getString(R.string.noiseTitle));
                    break;
                case 2:
                    tvTypeL.setText(getString(R.string.pinkTitle));
                    break;
                case 3:
                    tvTypeL.setText(getString(R.string.brownTitle));
                    break;
                default:
                    tvTypeL.setText(getString(R.string.offTitle));
            }
        }
    }

    public void setSoundTextR() {

        // The same mapping for the right label.
        if (seconds == 15) {
            switch (soundTypeR) {
                case 0:
                    tvTypeR.setText(getString(R.string.sineTitle));
                    break;
                case 1:
                    tvTypeR.setText(getString(R.string.org1String));
                    break;
                case 2:
                    tvTypeR.setText(getString(R.string.webTitle));
                    break;
                default:
                    tvTypeR.setText(getString(R.string.offTitle));
            }
        } else {
            switch (soundTypeR) {
                case 0:
                    tvTypeR.setText(getString(R.string.sineTitle));
                    break;
                case 1:
                    tvTypeR.setText(getString(R.string.noiseTitle));
                    break;
                case 2:
                    tvTypeR.setText(getString(R.string.pinkTitle));
                    break;
                case 3:
                    tvTypeR.setText(getString(R.string.brownTitle));
                    break;
                default:
                    tvTypeR.setText(getString(R.string.offTitle));
            }
        }
    }

    public void setSoundTextC() {

        // Center label cases follow typeListC for each mode; every index past the named ones shows
        // off.
        if (seconds == 15) {
            switch (soundTypeC) {
                case 0:
                    tvTypeC.setText(getString(R.string.org1String));
                    break;
                case 1:
                    tvTypeC.setText(getString(R.string.webTitle));
                    break;
                default:
                    tvTypeC.setText(getString(R.string.offTitle));
            }
        } else {
            switch (soundTypeC) {
                case 0:
                    tvTypeC.setText(getString(R.string.noiseTitle));
                    break;
                case 1:
                    tvTypeC.setText(getString(R.string.pinkTitle));
                    break;
                case 2:
                    tvTypeC.setText(getString(R.string.brownTitle));
                    break;
                case 3:
                    tvTypeC.setText(getString(R.string.rainTitle));
                    break;
                case 4:
                    tvTypeC.setText(getString(R.string.thunderTitle));
                    break;
                case 5:
                    tvTypeC.setText(getString(R.string.waterTitle));
                    break;
                case 6:
                    tvTypeC.setText(getString(R.string.birdString));
                    break;
                case 7:
                    tvTypeC.setText(getString(R.string.bonfireString));
                    break;
                case 8:
                    tvTypeC.setText(getString(R.string.pianoString));
                    break;
                case 9:
                    tvTypeC.setText(getString(R.string.erhuString));
                    break;
                case 10:
                    tvTypeC.setText(getString(R.string.tingshaString));
                    break;
                default:
                    tvTypeC.setText(getString(R.string.offTitle));
            }
        }
    }

    public void setSoundMoveC() {

        // Labels the direction mode; any value outside 0–5 shows the same minus string as mode 0.
        switch (soundDir) {
            case 0:
                tvMoveC.setText(getString(R.string.minusString));
                break;
            case 1:
                tvMoveC.setText(getString(R.string.ltorTitle));
                break;
            case 2:
                tvMoveC.setText(getString(R.string.rtolTitle));
                break;
            case 3:
                tvMoveC.setText(getString(R.string.ltor2Title));
                break;
            case 4:
                tvMoveC.setText(getString(R.string.rtol2Title));
                break;
            case 5:
                tvMoveC.setText(getString(R.string.randomTitle));
                break;
            default:
                tvMoveC.setText(getString(R.string.minusString));
        }
    }


	/** A mixed sample held within the 16-bit range, so a loud sum clips instead of wrapping. */
	static short clip(int sample) {
		// Example: 30,000 + 10,000 = 40,000 returns 32,767, and −40,000 returns −32,768.
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
	}

	// Mixes the left sound for the current type into the buffers on top of their base data
	public void mWavCreateL(){
		// Writes only the even (left) samples as center plus the left source. When soundDir is
		// above 0 the same source also goes into all 21 rows on top of each row's center.
		if(seconds==15){
			switch (soundTypeL) {
				case 0:
					//Tones
					for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
						// Sample i is at i / 44,100 s. The sum of the tones is scaled by 2 / π ≈
						// 0.6366, so one tone at volume 50 peaks near 0.5 × 0.6366 × 32767 ≈
						// 10,430 and two tones near 20,860 before the center is added.
						final double time = (double) i / SAMPLING_RATE;
						final double sine1 = Math.sin(2 * Math.PI * time * curFreqL);
						double sinef = sine1;
						if(resFreqL>0) {
							final double sine2 = Math.sin(2 * Math.PI * time * (curFreqL + resFreqL));
							sinef = sine1 + sine2;
						}
						final double sinefa = sinef * (2/Math.PI);
						// clip holds a sum outside the short range at its ends instead of wrapping.
						mByteArray[2 * i] = clip(mByteArrayC[2*i] + (int) (sound_volumeL/100f * sinefa * Short.MAX_VALUE)); // Higher amplitude increases volume
						if(soundDir>0) {
							for (int row = 0; row < 21; row++) {
								bByteArray[row][2 * i] = clip(bByteArrayC[row][2*i] + (int) (sound_volumeL / 100f * sinefa * Short.MAX_VALUE)); // Higher amplitude increases volume
							}
						}
					}
					break;
				case 1:
				case 2:
					//Recorded or web file, 44-byte WAV header skipped
					File file;

					// Types 1 and 2 take the applied recording or the applied left web clip.
					// wavData is sized from the raw resource and zeroed, then the file is copied
					// in up to that size, so a shorter file leaves silence at its end.
					if (soundTypeL == 1){
						try {
							InputStream is = getResources().openRawResource(R.raw.fifteen);
							wavData = new byte[is.available()];
							is.read(wavData);
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						for (int i = 0; i < wavData.length; i++) {
							wavData[i] = 0;
						}
						file = new File(fileIntRecPath);
						byte[] dataArray = new byte[(int) file.length()];
						if(file.exists()) {
							try {
								FileInputStream fis = new FileInputStream(file);
								fis.read(dataArray);
								fis.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (wavData.length>dataArray.length) {
								System.arraycopy(dataArray, 0, wavData, 0, dataArray.length);
							}else{
								System.arraycopy(dataArray, 0, wavData, 0, wavData.length);
							}
							for (int i2 = 0; i2 < 15*SAMPLING_RATE; i2++) {
								// Sample bytes are little-endian and signed: the low byte is
								// masked and the high byte keeps its sign, so 0x34 0x12 gives 4660
								// and 0xFF 0xFF gives −1. At volume 50 a sample of 4660 adds 2330.
								mByteArray[2*i2] = clip(mByteArrayC[2*i2] + (short) ((((wavData[44 + 2 * i2] & 0xFF) | (wavData[44 + 2 * i2 + 1] << 8)) * sound_volumeL / 100)));
								if(soundDir>0) {
									for (int row = 0; row < 21; row++) {
										bByteArray[row][2*i2] = clip(bByteArrayC[row][2*i2] + (short) ((((wavData[44 + 2 * i2] & 0xFF) | (wavData[44 + 2 * i2 + 1] << 8)) * sound_volumeL / 100)));
									}
								}
							}
						}else {
							// Without the file the added term is zero, so the left samples equal
							// the center.
							for (int i2 = 0; i2 < 15*SAMPLING_RATE; i2++) {
								mByteArray[2*i2] = (short) (mByteArrayC[2*i2] + (short) (sound_volumeL / 200 * 0.0 * Short.MAX_VALUE));
								if(soundDir>0) {
									for (int row = 0; row < 21; row++) {
										bByteArray[row][2*i2] = (short) (bByteArrayC[row][2*i2]  + (short) (sound_volumeL / 200 * 0.0 * Short.MAX_VALUE));
									}
								}
							}
						}

					} else {
						try {
							InputStream is = getResources().openRawResource(R.raw.fifteen);
							wavData = new byte[is.available()];
							is.read(wavData);
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						for (int i = 0; i < wavData.length; i++) {
							wavData[i] = 0;
						}
						// Web clip: the same steps using fileIntWebLPath.
						file = new File(fileIntWebLPath);
						byte[] dataArray = new byte[(int) file.length()];
						if(file.exists()) {
							try {
								FileInputStream fis = new FileInputStream(file);
								fis.read(dataArray);
								fis.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (wavData.length>dataArray.length) {
								System.arraycopy(dataArray, 0, wavData, 0, dataArray.length);
							}else{
								System.arraycopy(dataArray, 0, wavData, 0, wavData.length);
							}
							for (int i2 = 0; i2 < 15 * SAMPLING_RATE; i2++) {
								mByteArray[2*i2] = clip(mByteArrayC[2*i2] + (short) ((((wavData[44 + 2 * i2] & 0xFF) | (wavData[44 + 2 * i2 + 1] << 8)) * sound_volumeL / 100)));
								if(soundDir>0) {
									for (int row = 0; row < 21; row++) {
										bByteArray[row][2*i2] = clip(bByteArrayC[row][2*i2] + (short) ((((wavData[44 + 2 * i2] & 0xFF) | (wavData[44 + 2 * i2 + 1] << 8)) * sound_volumeL / 100)));
									}
								}
							}
						} else {
							for (int i2 = 0; i2 < 15 * SAMPLING_RATE; i2++) {
								mByteArray[2*i2] = (short) (mByteArrayC[2*i2] + (short) (sound_volumeL / 200 * 0.0 * Short.MAX_VALUE));
								if(soundDir>0) {
									for (int row = 0; row < 21; row++) {
										bByteArray[row][2*i2] = (short) (bByteArrayC[row][2*i2] + (short) (sound_volumeL / 200 * 0.0 * Short.MAX_VALUE));
									}
								}
							}
						}
					}
					break;
				default:
					//Silence
					for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
						// Off adds nothing, leaving the left channel equal to the center.
						final double sinefa = 0;
						mByteArray[2*i] = (short) (mByteArrayC[2*i] + (short) (sound_volumeL/200 * sinefa * Short.MAX_VALUE));
						if(soundDir>0) {
							for (int row = 0; row < 21; row++) {
								bByteArray[row][2*i] = (short) (bByteArrayC[row][2*i] + (short) (sound_volumeL/200 * sinefa * Short.MAX_VALUE));
							}
						}
					}
					break;
			}
		}else {
			// Ten-second mode offers a tone or one of three bundled noise resources; there are no
			// file types here.
			switch (soundTypeL) {
				case 0:
					//Tones
					for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
						final double time = (double) i / SAMPLING_RATE;
						final double sine1 = Math.sin(2 * Math.PI * time * curFreqL);
						double sinef = sine1;
						if(resFreqL>0) {
							final double sine2 = Math.sin(2 * Math.PI * time * (curFreqL + resFreqL));
							sinef = sine1 + sine2;
						}
						final double sinefa = sinef * (2/Math.PI);
						// Same tone and scaling as the 15-second branch, over 441,000 frames.
						mByteArray[2*i] = clip(mByteArrayC[2*i] + (int) (sound_volumeL/100f * sinefa * Short.MAX_VALUE)); // Higher amplitude increases volume
						if(soundDir>0) {
							for (int row = 0; row < 21; row++) {
								bByteArray[row][2*i] = clip(bByteArrayC[row][2*i] + (int) (sound_volumeL/100f * sinefa * Short.MAX_VALUE)); // Higher amplitude increases volume
							}
						}
					}
					break;
				case 1:
					//WhiteNoise
					try {
						InputStream is = getResources().openRawResource(R.raw.white_noise);
						wavData = new byte[is.available()];
						is.read(wavData);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Walks second i and sample i2. Buffer index 2·i2 + 88,200·i equals twice the
					// sample number, and the byte offset adds the 44-byte header; for i 1 and i2 0
					// that is sample 44,100, buffer index 88,200 and bytes 88,244–88,245.
					for (int i = 0; i < seconds; i++) {
						for (int i2 = 0; i2 < SAMPLING_RATE; i2++) {
							mByteArray[2*i2 + i * (SAMPLING_RATE * 2)] = clip(mByteArrayC[2*i2 + i * (SAMPLING_RATE * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (SAMPLING_RATE * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (SAMPLING_RATE * 2)] << 8)) * sound_volumeL / 100)));
							if(soundDir>0) {
								for (int row = 0; row < 21; row++) {
									bByteArray[row][2*i2 + i * (SAMPLING_RATE * 2)] = clip(bByteArrayC[row][2*i2 + i * (SAMPLING_RATE * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (SAMPLING_RATE * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (SAMPLING_RATE * 2)] << 8)) * sound_volumeL / 100)));
								}
							}
						}
					}
					break;
				// Case 3 is brown and case 2 pink, matching typeListLR's order; the order of the
				// cases here does not matter.
				case 3:
					//BrouneNoise
					try {
						InputStream is = getResources().openRawResource(R.raw.brown_noise);
						wavData = new byte[is.available()];
						is.read(wavData);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					for (int i = 0; i < seconds; i++) {
						for (int i2 = 0; i2 < SAMPLING_RATE; i2++) {
							mByteArray[2*i2 + i * (SAMPLING_RATE * 2)] = clip(mByteArrayC[2*i2 + i * (SAMPLING_RATE * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (SAMPLING_RATE * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (SAMPLING_RATE * 2)] << 8)) * sound_volumeL / 100)));
							if(soundDir>0) {
								for (int row = 0; row < 21; row++) {
									bByteArray[row][2*i2 + i * (SAMPLING_RATE * 2)] = clip(bByteArrayC[row][2*i2 + i * (SAMPLING_RATE * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (SAMPLING_RATE * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (SAMPLING_RATE * 2)] << 8)) * sound_volumeL / 100)));
								}
							}
						}
					}
					break;
				case 2:
					//PinkNoise
					try {
						InputStream is = getResources().openRawResource(R.raw.pink_noise);
						wavData = new byte[is.available()];
						is.read(wavData);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					for (int i = 0; i < seconds; i++) {
						for (int i2 = 0; i2 < SAMPLING_RATE; i2++) {
							mByteArray[2*i2 + i * (SAMPLING_RATE * 2)] = clip(mByteArrayC[2*i2 + i * (SAMPLING_RATE * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (SAMPLING_RATE * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (SAMPLING_RATE * 2)] << 8)) * sound_volumeL / 100)));
							if(soundDir>0) {
								for (int row = 0; row < 21; row++) {
									bByteArray[row][2*i2 + i * (SAMPLING_RATE * 2)] = clip(bByteArrayC[row][2*i2 + i * (SAMPLING_RATE * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (SAMPLING_RATE * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (SAMPLING_RATE * 2)] << 8)) * sound_volumeL / 100)));
								}
							}
						}
					}
					break;
				default:
					//Silence
					for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
						final double sinefa = 0;
						mByteArray[2*i] = (short) (mByteArrayC[2*i] + (short) (sound_volumeL/200 * sinefa * Short.MAX_VALUE));
						if(soundDir>0) {
							for (int row = 0; row < 21; row++) {
								bByteArray[row][2*i] = (short) (bByteArrayC[row][2*i] + (short) (sound_volumeL/200 * sinefa * Short.MAX_VALUE));
							}
						}
					}
					break;
			}
		}
	}

	// -------------------------------------------------------------------------
	// Resonance sound method

	/**
	 * Mixes the selected sound source into the odd (right channel) samples of
	 * the main buffer and, when directoria is on, of the 21 directoria buffers.
	 */
	public void mWavCreateR(){
		// The 15-second branch offers a tone, the applied recording and the right web clip; the
		// 10-second branch a tone and three bundled noises. Every other index adds zero, so the
		// right channel equals the center.
		int z;
		int byte1_int, byte2_int;
		int j;
		File file;
	    InputStream is;
	    FileInputStream fis;
	    byte[] bytes;
	    
		// Main
		if(seconds == 15){
		switch(soundTypeR){
		case 0:	// Sine wave

		    // Resonance sound implementation
			for (z = 0; z < seconds*SAMPLING_RATE; z++) {
		    	double time = (double) z / SAMPLING_RATE;
		        double sine = 0.0d;
		        { sine += Math.sin(6.283185307179586d * time * curFreqR); }  // main Hz wav
		        if(resFreqR>0){ sine += Math.sin(6.283185307179586d * time * (curFreqR + resFreqR)); }  // Hz wave for Resonance
		        // 6.283185307179586 is 2π and 0.6366197723675814 is 2 / π, the same scaling as the
		        // left tone.
		        sine *= 0.6366197723675814d;
			    mByteArray[(z*2)+1] = clip(mByteArrayC[(z*2)+1] + (int)(sound_volumeR/100f*sine*Short.MAX_VALUE));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
						bByteArray[j][(z*2)+1] = clip(bByteArrayC[j][(z*2)+1] + (int)(sound_volumeR/100f*sine*Short.MAX_VALUE));
					}
				}
		    }
			break;
		// Applied recording, copied into a zeroed buffer sized from the raw resource, so a short
		// file ends in silence.
		case 1: // Recorded file
			try {
	            is = getResources().openRawResource(R.raw.fifteen);    // *** FILE name in resources
				wavData = new byte[is.available()];
				is.read(wavData);
	            is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Clear the buffer
	    	for (z = 0; z < wavData.length; z++) {
	    		wavData[z] = 0;
	        }            
	    	file = new File(fileIntRecPath);
            bytes = new byte[(int)file.length()];
            if(file.exists()){
	            try {
	                fis = new FileInputStream(file);
	                fis.read(bytes);
	                fis.close();
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
		        // Cut data from 'bytes' if longer
		        if(wavData.length > bytes.length){
		        	System.arraycopy(bytes, 0, wavData, 0, bytes.length);
		        }else{	// Copy wavedata to 'wavData'
		        	System.arraycopy(bytes, 0, wavData, 0, wavData.length);
		        }

			    for (z = 0; z < seconds*SAMPLING_RATE; z++) {
			    	// Little-endian signed sample with the low byte masked and the high byte
			    	// keeping its sign; every row gets the same sample.
			    	byte1_int = wavData[z*2 + 44] & 0xff;
			    	byte2_int = wavData[z*2 + 44+1]; 
			    	mByteArray[(z*2)+1] = clip(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
				    // Directoria
				    if(soundDir > 0){
						for(j=0; j < 21; j++){
					    	byte1_int = wavData[z*2 + 44] & 0xff;
					    	byte2_int = wavData[z*2 + 44+1];
					    	bByteArray[j][(z*2)+1] = clip(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
						}
				    }			    }
            }else{
				// No file: the added term is zero, so the right samples equal the center.
				for (z = 0; z < seconds*SAMPLING_RATE; z++) {
		            mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100*0.0d*Short.MAX_VALUE));
				    // Directoria
				    if(soundDir > 0){
						for(j=0; j < 21; j++){
							bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100*0.0d*Short.MAX_VALUE));
						}
					}
		        }
            }
			break;
		// Right web clip from fileIntWebRPath, with the same copy and decode steps.
		case 2:	// Web
			try {
	            is = getResources().openRawResource(R.raw.fifteen);
				wavData = new byte[is.available()];
				is.read(wavData);
	            is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Clear the buffer
	    	for (z = 0; z < wavData.length; z++) {
	    		wavData[z] = 0;
	        }            
	    	file = new File(fileIntWebRPath);
            bytes = new byte[(int)file.length()];
            if(file.exists()){
	            try {
	                fis = new FileInputStream(file);
	                fis.read(bytes);
	                fis.close();
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
		        // Cut data from 'bytes' if longer
		        if(wavData.length > bytes.length){
		        	System.arraycopy(bytes, 0, wavData, 0, bytes.length);
		        }else{	// Copy wavedata to 'wavData'
		        	System.arraycopy(bytes, 0, wavData, 0, wavData.length);
		        }

			    for (z = 0; z < seconds*SAMPLING_RATE; z++) {
			    	byte1_int = wavData[z*2 + 44] & 0xff;
			    	byte2_int = wavData[z*2 + 44+1]; 
			    	mByteArray[(z*2)+1] = clip(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
				    // Directoria
				    if(soundDir > 0){
						for(j=0; j < 21; j++){
					    	byte1_int = wavData[z*2 + 44] & 0xff;
					    	byte2_int = wavData[z*2 + 44+1];
					    	bByteArray[j][(z*2)+1] = clip(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
						}
				    }			    }
            }else{
				for (z = 0; z < seconds*SAMPLING_RATE; z++) {
		            mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100*0.0d*Short.MAX_VALUE));
				    // Directoria
				    if(soundDir > 0){
						for(j=0; j < 21; j++){
							bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100*0.0d*Short.MAX_VALUE));
						}
					}
		        }
            }
			break;
		default: // Silence
			for (z = 0; z < seconds*SAMPLING_RATE; z++) {
	            mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100*0.0d*Short.MAX_VALUE));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
						bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100*0.0d*Short.MAX_VALUE));
					}
				}
	        }
			break;
		}
		}else{
		// Ten-second right channel: a tone or a bundled noise read from byte 44 on.
		switch(soundTypeR){
		case 0:	// Sine wave

		    // Resonance sound implementation
			for (z = 0; z < seconds*SAMPLING_RATE; z++) {
		    	double time = (double) z / SAMPLING_RATE;
		        double sine = 0.0d;
		        { sine += Math.sin(6.283185307179586d * time * curFreqR); }  // main Hz wav
		        if(resFreqR>0){ sine += Math.sin(6.283185307179586d * time * (curFreqR + resFreqR)); }  // Hz wave for Resonance
		        sine *= 0.6366197723675814d;
			    mByteArray[(z*2)+1] = clip(mByteArrayC[(z*2)+1] + (int)(sound_volumeR/100f*sine*Short.MAX_VALUE));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
						bByteArray[j][(z*2)+1] = clip(bByteArrayC[j][(z*2)+1] + (int)(sound_volumeR/100f*sine*Short.MAX_VALUE));
					}
				}
		    }
			break;
		// Bundled white noise, one sample per frame for the whole buffer, scaled by sound_volumeR
		// / 100.
		case 1:	// White Noise
			try {
	            is = getResources().openRawResource(R.raw.white_noise);
				wavData = new byte[is.available()];
				is.read(wavData);
	            is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		    for (z = 0; z < seconds*SAMPLING_RATE; z++) {
		    	byte1_int = wavData[z*2 + 44] & 0xff;
		    	byte2_int = wavData[z*2 + 44+1]; 
		    	mByteArray[(z*2)+1] = clip(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
				    	byte1_int = wavData[z*2 + 44] & 0xff;
				    	byte2_int = wavData[z*2 + 44+1];
				    	bByteArray[j][(z*2)+1] = clip(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
					}
			    }			}
			break;
		case 2:	// Pink Noise
			try {
	            is = getResources().openRawResource(R.raw.pink_noise);
				wavData = new byte[is.available()];
				is.read(wavData);
	            is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		    for (z = 0; z < seconds*SAMPLING_RATE; z++) {
		    	byte1_int = wavData[z*2 + 44] & 0xff;
		    	byte2_int = wavData[z*2 + 44+1]; 
		    	mByteArray[(z*2)+1] = clip(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
				    	byte1_int = wavData[z*2 + 44] & 0xff;
				    	byte2_int = wavData[z*2 + 44+1];
				    	bByteArray[j][(z*2)+1] = clip(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
					}
			    }			}
			break;
		case 3:	// Brown Noise
			try {
	            is = getResources().openRawResource(R.raw.brown_noise);
				wavData = new byte[is.available()];
				is.read(wavData);
	            is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		    for (z = 0; z < seconds*SAMPLING_RATE; z++) {
		    	byte1_int = wavData[z*2 + 44] & 0xff;
		    	byte2_int = wavData[z*2 + 44+1]; 
		    	mByteArray[(z*2)+1] = clip(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
				    	byte1_int = wavData[z*2 + 44] & 0xff;
				    	byte2_int = wavData[z*2 + 44+1];
				    	bByteArray[j][(z*2)+1] = clip(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
					}
			    }			}
			break;
		default: // Silence
			for (z = 0; z < seconds*SAMPLING_RATE; z++) {
	            mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100*0.0d*Short.MAX_VALUE));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
						bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100*0.0d*Short.MAX_VALUE));
					}
				}
	        }
			break;
		}
		}
	}


	public void mWavCreateC() {
		// Loads the center source into wavDataC, then writes each channel halved into mByteArrayC
		// with the delay applied and, when a direction is on, into the 21 rows of bByteArrayC with
		// per-row offsets. Halving turns 4660 into 2330.
		byte[] fileByteArray = null;
		File file = null;
		// Fifteen-second mode: 0 reads the applied recording, 1 the applied center web clip, any
		// other value a zeroed buffer of the raw resource's size, which is silence.
		if (seconds == 15) {
			if (soundTypeC == 0) {
				try {
					//wavData生成
					InputStream fi = getResources().openRawResource(R.raw.fifteen);
					wavDataC = new byte[fi.available()];
					fi.read(wavDataC);
					fi.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				for (int i = 0; i < wavDataC.length; i++) {
					//wavDataを全て0に置き換え
					wavDataC[i] = 0;
				}

				// A missing file leaves wavDataC all zero, so the center is silent.
				file = new File(fileIntRecPath);
				fileByteArray = new byte[(int) file.length()];
				if (file.exists()) {
					try {
						FileInputStream fiw = new FileInputStream(file);
						fiw.read(fileByteArray);
						fiw.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (wavDataC.length > fileByteArray.length) {
						System.arraycopy(fileByteArray, 0, wavDataC, 0, fileByteArray.length);
					} else {
						System.arraycopy(fileByteArray, 0, wavDataC, 0, wavDataC.length);
					}
				}
			} else if (soundTypeC == 1) {
				try {
					//wavData生成
					InputStream fi = getResources().openRawResource(R.raw.fifteen);
					wavDataC = new byte[fi.available()];
					fi.read(wavDataC);
					fi.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				for (int i = 0; i < wavDataC.length; i++) {
					//wavDataを全て0に置き換え
					wavDataC[i] = 0;
				}

				file = new File(fileIntWebPath);
				fileByteArray = new byte[(int) file.length()];
				if (file.exists()) {
					try {
						FileInputStream fiw = new FileInputStream(file);
						fiw.read(fileByteArray);
						fiw.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (wavDataC.length > fileByteArray.length) {
						System.arraycopy(fileByteArray, 0, wavDataC, 0, fileByteArray.length);
					} else {
						System.arraycopy(fileByteArray, 0, wavDataC, 0, wavDataC.length);
					}
				}
			} else {
				try {
					//wavData生成
					InputStream fi = getResources().openRawResource(R.raw.fifteen);
					wavDataC = new byte[fi.available()];
					fi.read(wavDataC);
					fi.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				for (int i = 0; i < wavDataC.length; i++) {
					//wavDataを全て0に置き換え
					wavDataC[i] = 0;
				}
			}
		} else {
			// Ten-second mode: each index loads one bundled resource in typeListC order. The off
			// index loads a resource only for its size and then zeroes it.
			switch (soundTypeC) {
				case 0:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.white_noise);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 1:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.pink_noise);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 2:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.brown_noise);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 3:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.hearing_rain2);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 4:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.rain_thunder2);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 5:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.brook_in_a_cave);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 6:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.bird);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 7:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.bonfire);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 8:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.piano1);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 9:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.erhu01);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 10:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.tingsha_bell);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				default:
					try {
						//wavData生成
						InputStream fi = getResources().openRawResource(R.raw.rain_thunder2);
						wavDataC = new byte[fi.available()];
						fi.read(wavDataC);
						fi.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					for (int i = 0; i < wavDataC.length; i++) {
						//wavDataを全て0に置き換え
						wavDataC[i] = 0;
					}
			}
		}

		//mByteArrayC生成
		if (delay > 0) {
			//左chをdelay反映、右chをそのままにしてmByteArrayCに入力
			int difL = (int) (delay * SAMPLING_RATE / 1000.0f);
			// Positive delay: the left channel starts difL samples late with zeros before it, so
			// 0.5 ms gives 22 zero samples; the right channel is copied straight.
			for (int i = 0; i < difL; i++) {
				mByteArrayC[i * 2] = 0;
			}
			for (int i = difL; i < seconds*SAMPLING_RATE; i++) {
				mByteArrayC[i * 2] = (short) (((wavDataC[(i-difL) * 2 + 44] & 0x00ff) | (wavDataC[(i-difL) * 2 + 1 + 44] << 8)) / 2);
			}
			for (int i = 0; i < seconds*SAMPLING_RATE; i++) {
				mByteArrayC[i * 2 + 1] = (short) (((wavDataC[i * 2 + 44] & 0x00ff) | (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
			}
		} else {
			// Zero or negative delay: the left is copied straight and the right shifted by difR =
			// −delay × 44.1 samples. At 0 ms nothing shifts; at −1.0 ms the right starts 44
			// samples late.
			for (int i = 0; i < seconds*SAMPLING_RATE; i++) {
				mByteArrayC[i * 2] = (short) (((wavDataC[i * 2 + 44] & 0x00ff) | (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
			}
			//左chをそのままにして、右chをdelay反映させてmByteArrayCに入力
			int difR = (int) (delay * (-SAMPLING_RATE) / 1000.0f);
			for (int i = 0; i < difR; i++) {
				mByteArrayC[i * 2 + 1] = 0;
			}
			for (int i = difR; i < seconds*SAMPLING_RATE; i++) {
				mByteArrayC[i * 2 + 1] = (short) (((wavDataC[(i-difR) * 2 + 44] & 0x00ff) | (wavDataC[(i-difR) * 2 + 1 + 44] << 8)) / 2);
			}
		}

		//複数chの方向反映のため、wavDataを反映させて、bByteArrayCに入力
		if (soundDir > 0) {
			// Rows above 10 delay the left channel by (row × 0.1 − 1) ms: row 15 by 22 samples,
			// row 20 by 44. Rows up to 10 delay the right by (1 − row × 0.1) ms: row 0 by 44, row
			// 10 by none. The delay bar does not apply to the rows.
			for (int chCount = 0; chCount < 21; chCount++) {
				if (chCount > 10) {
					int dif = (int) (((chCount * 0.1f) - 1.0f) * SAMPLING_RATE / 1000.0f);
					for (int i = 0; i < dif; i++) {
						bByteArrayC[chCount][i * 2] = 0;
					}
					for (int i = dif; i < seconds*SAMPLING_RATE; i++) {
						bByteArrayC[chCount][i * 2] = (short) (((wavDataC[(i - dif) * 2 + 44] & 0x00ff) | (wavDataC[(i - dif) * 2 + 1 + 44] << 8)) / 2);
					}
					for (int i = 0; i < seconds*SAMPLING_RATE; i++) {
						bByteArrayC[chCount][i * 2 + 1] = (short) (((wavDataC[i * 2 + 44] & 0x00ff) | (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
					}
				} else {                                        //左chをそのままにして、右chをdelay反映させて入力
					for (int i = 0; i < seconds*SAMPLING_RATE; i++) {
						bByteArrayC[chCount][i * 2] = (short) (((wavDataC[i * 2 + 44] & 0x00ff) | (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
					}
					int dif = (int) (((chCount * 0.1f) - 1.0f) * (-SAMPLING_RATE) / 1000.0f);
					for (int i = 0; i < dif; i++) {
						bByteArrayC[chCount][i * 2 + 1] = 0;
					}
					for (int i = dif; i < seconds*SAMPLING_RATE; i++) {
						bByteArrayC[chCount][i * 2 + 1] = (short) (((wavDataC[(i - dif) * 2 + 44] & 0x00ff) | (wavDataC[(i - dif) * 2 + 1 + 44] << 8)) / 2);
					}
				}
			}
		}
	}

	/**
	 * Resets the chart to three single points at (0, 0) in the usual series order and sets both dB
	 * labels to the minus string.
	 */
	public void mWavClear() {

		// Removed from the highest index down so the indexes stay valid.
		mDataSet.removeSeries(2);
		mDataSet.removeSeries(1);
		mDataSet.removeSeries(0);
		String[] sTitle = {"Green", "Red", "Blue"};
		XYSeries seriesGrn = new XYSeries(sTitle[0], 0);
		seriesGrn.add(0, 0);
		mDataSet.addSeries(seriesGrn);       //記録音量用にデータ系列追加
		XYSeries seriesRed = new XYSeries(sTitle[1], 0);
		seriesRed.add(0, 0);
		mDataSet.addSeries(seriesRed);       //記録音量用にデータ系列追加
		tvDecibelL.setText(getString(R.string.minusString));
		XYSeries seriesBl = new XYSeries(sTitle[2], 0);
		seriesBl.add(0, 0);
		mDataSet.addSeries(seriesBl);       //記録音量用にデータ系列追加
		tvDecibelR.setText(getString(R.string.minusString));
		mChartView.repaint();
	}

	private void tStartRecord() {
		// A new writer creates the scratch file. The recorder then reports every bufSize2 / 2
		// frames, and each report reads that many samples and appends them.
		wavFile = new MyWaveFile();
		wavFile.createFile(testIntRecPath);
		bufSize2 = AudioRecord.getMinBufferSize(
				SAMPLING_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRec2 = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				SAMPLING_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufSize2);
		// bufSize2 is in bytes, so half of it is the count of 16-bit samples.
		buf2 = new short[bufSize2 / 2];
		audioRec2.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
			@Override
			public void onMarkerReached(AudioRecord recorder) {
			}

			@Override
			public void onPeriodicNotification(AudioRecord recorder) {
				audioRec2.read(buf2, 0, bufSize2 / 2);

				wavFile.addBigEndianData(buf2);
			}
		});
		audioRec2.setPositionNotificationPeriod(bufSize2 / 2);
		audioRec2.startRecording();
		// The samples from this first read are not passed to wavFile.
		audioRec2.read(buf2, 0, bufSize2 / 2);
	}

	private void tStopRecord() {
		// Cancels the timed stop so it cannot fire after a manual one.
		handler.removeCallbacks(recordStop);
		if (audioRec2 != null) {
			// The listener is cleared before stopping so no callback appends after stop. A
			// recorder that was never created, or is already released, is skipped.
			audioRec2.setRecordPositionUpdateListener(null);
			audioRec2.stop();
			audioRec2.release();
			audioRec2 = null;
		}
	}

    private void tStopPlay(){
        // Does nothing when no player exists, so callers may call it freely before starting a new
        // one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setFileClear(){
        // Deletes every applied and scratch file and zeroes both lengths; the switch calls it when
        // moving to 15-second mode.
        File recFile = new File(fileIntRecPath);
        recFile.delete();
        File fileWeb = new File(fileIntWebPath);
        fileWeb.delete();
        File fileWebL = new File(fileIntWebLPath);
        fileWebL.delete();
        File fileWebR = new File(fileIntWebRPath);
        fileWebR.delete();
        File testRecFile = new File(testIntRecPath);
        testRecFile.delete();
        File testWebFile = new File(testIntWebPath);
        testWebFile.delete();
        origLength = 0;
        fTrimLength = 0;
        if (seconds == 15) {
            copy(testWebFile, fileWebR);
        }
    }

    private void setWaveArray(){
        // Allocates fresh zeroed arrays for the current seconds. The 21 rows are allocated even
        // when no direction is on.
        mByteArray = new short[seconds * SAMPLING_RATE * 2];
        mByteArrayC = new short[seconds * SAMPLING_RATE * 2];
        bByteArray  = new short[21][seconds * SAMPLING_RATE * 2];
        bByteArrayC = new short[21][seconds * SAMPLING_RATE * 2];
    }

    // メニュー用配列作成
    private void setMenu() {
        // Index order here is the stored type value, and the label switches use the same order.
        // The last entry of each list is off: 4 and 11 for 10 seconds, 3 and 2 for 15.
        if (seconds != 15) {
            typeListLR = new String[5];
            typeListLR[0] = getString(R.string.sineString);
            typeListLR[1] = getString(R.string.whiteString);
            typeListLR[2] = getString(R.string.pinkString);
            typeListLR[3] = getString(R.string.brownString);
            typeListLR[4] = getString(R.string.offTitle);

            typeListC = new String[12];
            typeListC[0] = getString(R.string.whiteString);
            typeListC[1] = getString(R.string.pinkString);
            typeListC[2] = getString(R.string.brownString);
            typeListC[3] = getString(R.string.rainString);
            typeListC[4] = getString(R.string.thunderString);
            typeListC[5] = getString(R.string.waterString);
            typeListC[6] = getString(R.string.birdString);
            typeListC[7] = getString(R.string.bonfireString);
            typeListC[8] = getString(R.string.pianoString);
            typeListC[9] = getString(R.string.erhuString);
            typeListC[10]= getString(R.string.tingshaString);
            typeListC[11]= getString(R.string.offTitle);
        } else {
            // 左右用 サイン波、Org1、Webサービス
            typeListLR = new String[4];
            typeListLR[0] = getString(R.string.sineString);
            typeListLR[1] = getString(R.string.org1String);
            typeListLR[2] = getString(R.string.webServiceString);
            typeListLR[3] = getString(R.string.offTitle);

            // 中央用 Org1、Webサービス
            typeListC = new String[3];
            typeListC[0] = getString(R.string.org1String);
            typeListC[1] = getString(R.string.webServiceString);
            typeListC[2] = getString(R.string.offTitle);
        }
    }

    private void setSharedPref() {
        //SharedPreferencesの値を変更
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        // Saves the settings onCreate reads back, except volumeSync, which the volume dialog saves
        // itself, and paid, which is only read.
        SharedPreferences.Editor editor = prefs.edit();

        editor.putFloat("yAxisMin", yAxisMin);
        editor.putFloat("yAxisMax", yAxisMax);
        editor.putInt("curFreqL", curFreqL);
        editor.putInt("curFreqR", curFreqR);
        editor.putInt("resFreqL", resFreqL);
        editor.putInt("resFreqR", resFreqR);
        editor.putInt("curHzL", curHzL);
        editor.putInt("curHzR", curHzR);
        editor.putInt("newVolumeL", sound_volumeL);
        editor.putInt("newVolumeR", sound_volumeR);
        editor.putInt("soundTypeL", soundTypeL);
        editor.putInt("soundTypeR", soundTypeR);
        editor.putInt("soundTypeC", soundTypeC);

        editor.putBoolean("spectrumOn", spectrumOn);
        editor.putInt("chartTextSize", chartTextSize);

        editor.putInt("offHour", offHour);
        editor.putInt("offMin", offMin);
        editor.putBoolean("timerOn", timerOn);
        editor.putInt("soundDir", soundDir);
        editor.putInt("backLight", backLight);

        editor.putInt("seconds", seconds);
        editor.putInt("fTrimLength", fTrimLength);

        editor.apply();
    }


    // コピー（メソッド化）
    public boolean copy(File src, File dst) {
        // Copies src onto dst through file channels, overwriting dst. On any failure a partial dst
        // is deleted and false is returned.
        boolean result = false;
        FileInputStream inFile = null;
        FileOutputStream outFile = null;
        try {
            inFile = new FileInputStream(src);
            outFile = new FileOutputStream(dst);
            FileChannel inChannel = inFile.getChannel();
            FileChannel outChannel = outFile.getChannel();
            long size = inChannel.size();
            long len = 0;
            // transferTo may move fewer bytes than asked, so the loop advances pos until size
            // bytes are copied.
            for (long pos = 0; pos < size; ) {
                len = inChannel.transferTo(pos, size, outChannel);
                pos += len;
            }
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inFile != null) {
                    inFile.close();
                }
                if (outFile != null) {
                    outFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Removes a partial destination so a failed copy leaves no half-written file.
        if (!result && dst.exists()) {
            dst.delete();
        }
        return result;
    }

    private void trimCopy() {
        // Reads the whole scratch recording, then rewrites the same path with only its first
        // copyLength × 2 bytes, header included; the trim dialog keeps copyLength within the file.
        File file = new File(testIntRecPath);
        byte bytes[] = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            in.read(bytes);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File outFile = new File(testIntRecPath);
        try {
            FileOutputStream out = new FileOutputStream(outFile);
            // Writes byte by byte; at 15 seconds that is up to 1,323,044 single-byte writes.
            for (int i=0; i<copyLength*2; i++) {
                out.write(bytes[i]);
            }
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // for android 6 (API 23) and above
    public boolean isRecordPermissionGranted() {
        // From API 23 the permission is checked at runtime; if missing, it is requested and false
        // returned, and onRequestPermissionsResult finishes the setup. Earlier versions grant it
        // at install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("IAB","Permission is granted");
                return true;
            } else {
                Log.v("IAB","Permission is revoked");
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.RECORD_AUDIO}, ACTION_RECORD_REQUEST_CODE);
                return false;
            }
        }
        else {
            Log.v("IAB","Permission is granted");
            return true;
        }
    }

    public boolean isStoragePermissionGranted() {
        // The same check for storage with request code 2; the action that asked returns without
        // running.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("IAB","Permission is granted");
                return true;
            } else {
                Log.v("IAB","Permission is revoked");
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else {
            Log.v("IAB","Permission is granted");
            return true;
        }
    }

}
