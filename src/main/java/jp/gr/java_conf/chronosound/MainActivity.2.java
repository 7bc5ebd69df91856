package jp.gr.java_conf.chronosound;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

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
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Main screen. It builds left, right and centre waves from the stored settings and plays them in a
 * loop here or hands playback to TestService. It keeps a microphone recorder running for the meter
 * updates and hosts the record, trim, save, load and upload dialogs. All settings are read from
 * the "pref" preferences at startup and clamped to the current wave length.
 */
public class MainActivity extends Activity {

    /**
     * Id cancelled in onCreate after TestService is stopped. NotificationManager.cancel removes
     * only a notification posted under the same id, so this value has to match the one that
     * notification uses.
     */
    public static int MY_NOTIFICATION_ID = 1990;
    private static InterstitialAd interState;
    AudioRecord audioRec = null;
    AudioRecord audioRec2 = null;
    int bufSize;
    private short[] buf;
    private short[] mByteArrayC = null;
    private short[][] bByteArray = null;
    private short[][] bByteArrayC = null;
    private boolean soundOn = false;
    private boolean sensorOn = true;

    /**
     * Starts at 0 on every launch; it is not read from the preferences, only passed on as
     * pass_delay.
     */
    private float delay = 0.0f;

    private SeekBar sekBa1;

    private boolean spectrumOn;
    private int result_position;

    private String[] menus;
    private String[] menus2;
    private String[] menus3;
    private String[] menus4;

    private int offHour;
    private int offMin;
    private boolean timerOn;

    private int chartTextSize;

    private Handler handler = new Handler();

    private FirebaseAuth auth;
    private DatabaseReference databaseRef;

    private int curFreqL;
    private int curFreqR;
    private int curHzL;
    private int curHzR;
    private int resFreqL;
    private int resFreqR;
    private int tempResFreq;

    private int volumeSync;
    private int backLight;

    private int soundPos;
    private int soundDir;

    private String testIntRecPath;
    private String fileIntRecPath;
    private String testIntWebPath;
    private String fileIntWebPath;
    private String fileIntWebLPath;
    private String fileIntWebRPath;
    private int mediaFlag;
    private int origLength;
    private int copyLength;
    private int fTrimLength;
    private int seconds;

    private MediaPlayer mediaPlayer;
    private GraphicalView mChartView;
    private XYMultipleSeriesDataset mDataSet;
    private XYMultipleSeriesRenderer mRenderer;

    private int soundTypeL;
    private int soundTypeR;
    private int soundTypeC;
    private BootstrapButton button1, buttonL2, buttonR2, buttonL3, buttonR3, buttonC;
    private float yAxisMin, yAxisMax;
    /**
     * Non-null from just before a wave or trim task is queued until that task's onPostExecute.
     * Every place that starts a task checks it first, so at most one of these tasks is pending at
     * a time.
     */
    private CustomProgressDialog waitDialog;
    private boolean paid;
    private String[] listY, listZ;

    private int sound_volumeL;
    private int sound_volumeR;

    TextView tvDecibelL;
    TextView tvDecibelR;
    TextView tvHerzL;
    TextView tvHerzR;
    TextView tvMoveC;
    TextView tvTypeC;
    TextView tvTypeL;
    TextView tvTypeR;

    // 再生ループ（タイマー終了時は停止）
    private Runnable soundRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while soundOn is set, and starts one Task_Player per pass. run does not
            // post itself again, so it runs once for each post.
            if (soundOn) {
                new Task_Player().execute();
                // With the timer on, playback stops through mStopButton once the wall-clock time
                // passes offTime. The check comes after execute, so the pass that reaches the
                // limit still starts one more Task_Player.
                if (timerOn && System.currentTimeMillis() > offTime) {
                    mStopButton();
                }
            }
        }
    };

    /**
     * Runs trimCopy off the UI thread while the progress dialog covers the screen. The returned
     * true is never read.
     */
    private class Task_Trim extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            trimCopy();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after trimCopy returns. Clearing waitDialog is what lets the
            // next trim or wave request start, so every task class ends the same way.
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    }

    /**
     * Rebuilds the centre, left and right waves in that order on one background thread. It is used
     * after any change that touches the centre sound, the volumes, the direction, the delay, the
     * applied files or the wave length.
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
     * Rebuilds only the right wave. It is used after a change to the right sound type or
     * frequency.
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
     * Rebuilds only the left wave. It is used after a change to the left sound type or frequency.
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
     * Progress overlay shown while a task runs; its constructor is private, so only this activity
     * creates it. The left and right type and frequency dialogs do not call setCancelable(false)
     * on it, so the back key can hide it there. Even then waitDialog stays set until the task's
     * onPostExecute clears it.
     */
    private class CustomProgressDialog extends Dialog {
        private CustomProgressDialog(Context context) {
            super(context, R.style.Theme_CustomProgressDialog);
            setContentView(R.layout.custom_progress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //インタースティシャル広告の準備
        interState = new InterstitialAd(this);
        // The interstitial is held in a static field, so each onCreate replaces it with a new
        // instance and requests a fresh ad.
        interState.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interRequest = new AdRequest.Builder()
                .build();
        interState.loadAd(interRequest);

        // If TestService is still running from an earlier background session, it is stopped and
        // its notification removed before this screen takes over. Since Android 8.0,
        // getRunningServices lists only the caller's own services, which is enough here because
        // TestService belongs to this app.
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

        auth = FirebaseAuth.getInstance();
        databaseRef = FirebaseDatabase.getInstance("https://app-database.example/").getReference("waves");
        // Rating prompt thresholds: 3 days after install and 30 launches.
        RateThisApp.init(new RateThisApp.Config(3, 30));

        // Defaults apply only to keys never saved: a y axis from -200 to 0, volume 50 on both
        // sides, a 1:30 timer that is off, 10-second waves and fTrimLength -1.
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
        // Clamps restored sound types to the highest index used with the stored length. With 15
        // seconds, left and right stop at 3 and the centre at 2; otherwise left and right stop at
        // 4 and the centre at 11. A saved left type of 4 becomes 3 when seconds is 15. The length
        // switch in the record dialog uses the same maxima.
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

        // Frequencies are kept in Hz and shown in kHz with three decimals, so 1500 reads 1.500
        // kHz. MessageFormat follows the default locale, so the decimal mark can be a comma.
        tvHerzL.setText(MessageFormat.format("{0,number,0.000} kHz", (float) curFreqL / 1000));
        tvHerzR.setText(MessageFormat.format("{0,number,0.000} kHz", (float) curFreqR / 1000));
        // Fixed scratch and applied files in the app's private files directory: TT names serve the
        // recording section and TU names the download section. Saved copies use TT_ and TU_ with
        // an underscore, so these fixed names never appear in the load lists.
        testIntRecPath = getFilesDir().getPath() + "/" + "TTtest.wav";
        fileIntRecPath = getFilesDir().getPath() + "/" + "TTapplied.wav";
        testIntWebPath = getFilesDir().getPath() + "/" + "TUtest.wav";
        fileIntWebPath = getFilesDir().getPath() + "/" + "TUapplied.wav";
        fileIntWebLPath = getFilesDir().getPath() + "/" + "TUappliedL.wav";
        fileIntWebRPath = getFilesDir().getPath() + "/" + "TUappliedR.wav";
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

        setMenu();

        setSoundTextL();
        setSoundTextR();
        setSoundTextC();
        setSoundMoveC();
        // Each array's order is the value the matching setting stores. Index 0 of menus turns the
        // spectrum on, index 0 of menus3 is volumeSync 0 and index 0 of menus4 is backLight 0. For
        // menus2, each index is stored directly as soundDir.
        menus = new String[]{getString(R.string.onString), getString(R.string.offString)};
        menus2 = new String[]{getString(R.string.offTitle), getString(R.string.ltorString), getString(R.string.rtolString),getString(R.string.ltor2String), getString(R.string.rtol2String), getString(R.string.randomString)};
        menus3 = new String[]{getString(R.string.wiredString), getString(R.string.blueToothString)};
        menus4 = new String[]{getString(R.string.foregroundString), getString(R.string.backgroundString)};

        // データの準備
        String seriesTitle[] = { "GreenWhite", "Red", "Blue"};
        List<double[]> x = new ArrayList<double[]>();
        x.add(new double[] { 0 });
        List<double[]> v1 = new ArrayList<double[]>();
        v1.add(new double[] { 0 });
        int[] colors = { Color.GREEN, Color.RED, Color.BLUE };
        PointStyle[] styles = { PointStyle.POINT, PointStyle.DIAMOND, PointStyle.DIAMOND };

        // レンダラの準備
        mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.setAxisTitleTextSize(chartTextSize);
        mRenderer.setChartTitleTextSize(chartTextSize);
        mRenderer.setLabelsTextSize(chartTextSize);
        mRenderer.setLegendTextSize(chartTextSize);
        mRenderer.setPointSize(7f);
        // Margins are given as top, left, bottom, right, and the left one is twice the text size,
        // 30 for the default 15.
        mRenderer.setMargins(new int[]{20, chartTextSize *2, 15, 20});
        mRenderer.setXTitle("kHz");
        mRenderer.setXAxisMin(0.0d);
        mRenderer.setXAxisMax(22.0d);
        mRenderer.setYAxisMin(yAxisMin);
        mRenderer.setYAxisMax(yAxisMax);
        // Alpha 0 makes the margin area around the plot fully transparent.
        mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        mRenderer.setAxesColor(Color.LTGRAY);
        mRenderer.setLabelsColor(Color.LTGRAY);
        mRenderer.setXLabels(5);
        mRenderer.setYLabels(5);
        mRenderer.setShowGrid(true);
        mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setShowLegend(false);
        mRenderer.setPanEnabled(true, true);



        // Panning is held to 0 to 22 kHz on x and -200 to 0 on y; the y range matches the default
        // stored axis limits.
        mRenderer.setPanLimits(new double[]{0, 22, -200, 0});
        mRenderer.setZoomEnabled(true, true);

        // レンダラの準備
        for (int i = 0; i < seriesTitle.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            r.setFillPoints(true);
            mRenderer.addSeriesRenderer(r);
        }

        // データセットを用意
        mDataSet = new XYMultipleSeriesDataset();
        // Each of the three series starts with a single point at (0, 0) and uses scale 0, so all
        // three share one y axis.
        XYSeries series = new XYSeries(seriesTitle[0], 0);

        double[] xT = x.get(0);
        double[] versionT1 = v1.get(0);
        for (int k = 0; k < xT.length; k++) {
            series.add(xT[k], versionT1[k]);
        }
        mDataSet.addSeries(series);

        XYSeries seriesL = new XYSeries(seriesTitle[1], 0);
        seriesL.add(0.0d,0.0d);
        mDataSet.addSeries(seriesL);

        XYSeries seriesR = new XYSeries(seriesTitle[2], 0);
        seriesR.add(0.0d,0.0d);
        mDataSet.addSeries(seriesR);

        mChartCreate();

        button1 = (BootstrapButton) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles playback. When backLight is 1, starting hands playback to TestService
                // instead of playing in this activity.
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
                        editor.apply();
                        // Drops this activity's references to the large wave arrays before it
                        // finishes and the service takes over playback.
                        bByteArray = null;
                        bByteArrayC = null;
                        Intent intent = new Intent(getApplication(), TestService.class);
                        // From Android 8.0 (API 26) the service is started with
                        // startForegroundService. That call requires the service to call
                        // startForeground soon after it starts. Older versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        // The screen closes once playback is handed over. On the next launch,
                        // onCreate stops the running service and cancels its notification.
                        finish();
                    } else {
                        mStartButton();
                    }
                }
            }
        });
        button1.setEnabled(true);

        buttonL2 = (BootstrapButton) findViewById(R.id.buttonL2);
        buttonL2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // sensorOn is cleared while this dialog is open, and both OK and Cancel set it
                // again. The dialog cannot be cancelled, so one of those two buttons always closes
                // it and restores the flag.
                sensorOn = false;
                // result_position is scratch state shared by every choice dialog on this screen,
                // so it is seeded with the current value each time one opens. OK without a tap
                // keeps the current choice.
                result_position=soundTypeL;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(false)
                        .setSingleChoiceItems(listY, soundTypeL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result_position = which;
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel), null);
                // OK and Cancel are built with null listeners and wired in OnShowListener instead.
                // The buttons exist only once the dialog is shown, and a click listener set on the
                // button view does not close the dialog by itself. That is why each handler calls
                // dismiss(). The other dialogs on this screen follow the same pattern.
                final AlertDialog alertDialog5 = builder.create();
                alertDialog5.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alertDialog5.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button button2 = alertDialog5.getButton(AlertDialog.BUTTON_NEGATIVE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                soundTypeL = result_position;
                                setSoundTextL();
                                // waitDialog doubles as the busy flag for the wave and trim tasks.
                                // A task starts only when no progress dialog is showing, and each
                                // task's onPostExecute dismisses it and sets it back to null. A
                                // confirm pressed while a task runs still stores the new
                                // soundTypeL, but starts no task for it.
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

        buttonR2 = (BootstrapButton) findViewById(R.id.buttonR2);
        buttonR2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sensorOn = false;
                result_position=soundTypeR;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(false)
                        .setSingleChoiceItems(listY, soundTypeR, new DialogInterface.OnClickListener() {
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
                // Splits the stored frequency into five zero-padded digits, one per picker: 1500
                // becomes "01500", so the pickers show 0 1 5 0 0. The first picker only goes up to
                // 2 and the others up to 9.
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
                // tempResFreq holds the resonance choice for this dialog only. The resonance
                // sub-dialog writes to it, and it reaches resFreqL only on the outer dialog's OK.
                // Cancel on the outer dialog discards it.
                tempResFreq = resFreqL;

                bwBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        View viewBWSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_resonance, null);
                        final NumberPicker bw0 = (NumberPicker)viewBWSB.findViewById(R.id.bwPicker0);
                        // Resonance values run from 0 to 10.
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
                                        // OK here only fills tempResFreq; nothing is rebuilt until
                                        // the frequency dialog itself is confirmed.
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
                                // Joining the digits and parsing them reverses the split; leading
                                // zeros vanish, so 0 1 5 0 0 gives 1500.
                                String resultFreq = cutFreq[0] + cutFreq[1] + cutFreq[2] + cutFreq[3] + cutFreq[4];
                                curFreqL = Integer.parseInt(resultFreq);
                                resFreqL = tempResFreq;
                                // The pickers allow up to 29999, so anything above 22000 is cut to
                                // 22000, which is also the right end of the chart's kHz axis.
                                if (curFreqL > 22000) {
                                    curFreqL = 22000;
                                }
                                // Turns the chosen frequency into curHzL by doubling it, dividing
                                // by 1.3458251953125 and dropping the fraction. For 1000 this is
                                // 2000 / 1.3458251953125 = 1486.08, stored as 1486. For the 22000
                                // ceiling it is 44000 / 1.3458251953125 = 32693.06, stored as
                                // 32693. The clamp above has to run first; otherwise a picked
                                // 29999 would give 44580.
                                curHzL = (int)((double)(curFreqL*2)/1.3458251953125);
                                tvHerzL.setText(MessageFormat.format("{0,number,0.000} kHz", (float) curFreqL / 1000));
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
                // Same five-digit split as the left dialog, applied to curFreqR.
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
                // Same pending-value rule as the left channel: the resonance choice reaches
                // resFreqR only on the outer OK.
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
                                // Same 22000 ceiling as the left channel.
                                if (curFreqR > 22000) {
                                    curFreqR = 22000;
                                }
                                // Same conversion as the left channel: 5000 gives 10000 /
                                // 1.3458251953125 = 7430.39, stored as 7430. The 22000 clamp runs
                                // first, so curHzR never goes above 32693.
                                curHzR = (int)((double)(curFreqR*2)/1.3458251953125);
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
        buttonC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sensorOn = false;
                result_position=soundTypeC;

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(false)
                        .setSingleChoiceItems(listZ, soundTypeC, new DialogInterface.OnClickListener() {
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

        sekBa1 = (SeekBar) findViewById(R.id.seekBar1);
        sekBa1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider position to delay: progress 100 gives 0.0, 150 gives 0.5, 50 gives -0.5
                // and 0 gives -1.0. The value is only stored here; the waves are rebuilt when the
                // finger lifts.
                delay = (float)(progress-100.0f)/100f;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Replaces the centre buffer with seconds × 88,200 shorts: 882,000 for 10 seconds,
                // 1,323,000 for 15. This happens each time the finger leaves the slider, before
                // the rebuild task is queued.
                mByteArrayC = new short[seconds *88200];
                if (waitDialog == null) {
                    waitDialog = new CustomProgressDialog(MainActivity.this);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    new Task_MakeWaveLR().execute();
                }
            }
        });
        // The delay slider is usable only with soundDir 0. The direction dialog keeps the same
        // rule when the choice changes.
        if (soundDir>0){
            sekBa1.setEnabled(false);
        }

        glyphicons_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Settings cannot be opened while sound is playing; the other toolbar dialogs that
                // check soundOn refuse in the same way.
                if(soundOn){
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive3), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MainActivity.this, DiagActivity.class);
                    startActivity(intent);
                }
            }
        });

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
                    // Hours run from 0 to 23 and minutes from 0 to 59. The stored defaults of 1
                    // and 30 fit both ranges.
                    np0.setValue(offHour);
                    np1.setValue(offMin);
                    tb1.setTextOn(getString(R.string.onString));
                    tb1.setTextOff(getString(R.string.offString));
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
                                    // timerOn is read back from the toggle's text, not from
                                    // isChecked(). setTextOn and setTextOff make the text follow
                                    // the checked state, so this works only while the on and off
                                    // strings differ.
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
                        .setSingleChoiceItems(menus, result_position, new DialogInterface.OnClickListener() {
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
                                // Text sizes run from 1 to 50, and the left chart margin is kept
                                // at twice the size, as in onCreate.
                                chartTextSize = np9.getValue();
                                mRenderer.setAxisTitleTextSize(chartTextSize);
                                mRenderer.setChartTitleTextSize(chartTextSize);
                                mRenderer.setLabelsTextSize(chartTextSize);
                                mRenderer.setLegendTextSize(chartTextSize);
                                mRenderer.setMargins(new int[]{20, chartTextSize *2, 15, 20});
                                mChartView.repaint();
                                // Index 0 is the first menus entry and turns the spectrum on. Any
                                // other choice turns it off and calls mWavClear. The new text size
                                // is applied and repainted either way.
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

        fab_google.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the login screen when no one is signed in, otherwise the account screen.
                if (auth.getCurrentUser() == null) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, AccountActivity.class);
                    startActivity(intent);
                }
            }
        });

        glyphicons_volume_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(soundOn){
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive2), Toast.LENGTH_LONG).show();
                } else {
                    View viewSB = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_volume, null);
                    final NumberPicker npL = (NumberPicker)viewSB.findViewById(R.id.numberPickerL);
                    final NumberPicker npR = (NumberPicker)viewSB.findViewById(R.id.numberPickerR);
                    final Button phoneBtn = (Button)viewSB.findViewById(R.id.phoneBtn);
                    // Volumes run from 1 to 50, and the stored default of 50 is the top of the
                    // range.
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
                    // of menus3. A pick in the sub-list is held in result_position until OK.
                    result_position=volumeSync;
                    phoneBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setCancelable(false)
                                    .setItems(menus3, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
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
                                    // Only volumeSync is written to the preferences here; the two
                                    // volumes are kept in the fields and take effect through the
                                    // rebuild.
                                    volumeSync=result_position;
                                    SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("volumeSync", volumeSync);
                                    editor.apply();
                                    sound_volumeL = npL.getValue();
                                    sound_volumeR = npR.getValue();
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
        glyphicons_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (soundOn) {
                    Toast.makeText(MainActivity.this, getString(R.string.sorryActive2), Toast.LENGTH_LONG).show();
                } else {
                    // Maps soundDir to the preselected item; for 0 to 5 the result equals
                    // soundDir. Any other stored value leaves result_position wherever the
                    // previous dialog left it.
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
                            .setSingleChoiceItems(menus2, result_position, new DialogInterface.OnClickListener() {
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
                                    // Each direction sets its own starting soundPos: 10 for
                                    // entries 0 and 5, 0 for entries 1 and 3, 20 for entries 2 and
                                    // 4. The delay slider is enabled only for entry 0, and every
                                    // choice rebuilds all three waves.
                                    if (result_position == 0) {
                                        soundDir = 0;
                                        soundPos = 10;
                                        sekBa1.setEnabled(true);
                                    } else if (result_position == 1) {
                                        soundDir = 1;
                                        soundPos = 0;
                                        sekBa1.setEnabled(false);
                                    } else if (result_position == 2) {
                                        soundDir = 2;
                                        soundPos = 20;
                                        sekBa1.setEnabled(false);
                                    } else if (result_position == 3) {
                                        soundDir = 3;
                                        soundPos = 0;
                                        sekBa1.setEnabled(false);
                                    } else if (result_position == 4) {
                                        soundDir = 4;
                                        soundPos = 20;
                                        sekBa1.setEnabled(false);
                                    } else if (result_position == 5) {
                                        soundDir = 5;
                                        soundPos = 10;
                                        sekBa1.setEnabled(false);
                                    }
                                    setSoundMoveC();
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
                            .setSingleChoiceItems(menus4, result_position, new DialogInterface.OnClickListener() {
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
                                    // backLight 0 keeps playback in this activity. With 1, the
                                    // play button hands playback to TestService and closes the
                                    // screen.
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

                    // mediaFlag tracks the record dialog: 0 idle, 1 recording, 2 playing. Every
                    // start path checks it, and every stop path sets it back to 0 and re-enables
                    // the buttons.
                    mediaFlag=0;
                    // The meter's recorder is stopped while this dialog is open, and the close
                    // button restarts it. Both steps are skipped when audioRec is null, which
                    // happens when recording permission was missing at startup.
                    if (audioRec != null) {
                        audioRec.stop();
                    }
                    // The dialog works on a scratch copy. The applied recording, if present, is
                    // copied to the test file, and Apply copies the test file back. Recording,
                    // playing, saving, loading and trimming all act on the test file.
                    File oldFile = new File(fileIntRecPath);
                    File newFile = new File(testIntRecPath);
                    if (oldFile.exists()) {
                        copy(oldFile,newFile);
                        MediaScannerConnection.scanFile(MainActivity.this, new String[] {newFile.toString() }, null, null);
                    }
                    // -1 means no trim length has been stored yet, so the test file's size is used
                    // instead; that size is 0 when the file does not exist.
                    if (fTrimLength==-1) {fTrimLength=(int)newFile.length();}
                    origLength=fTrimLength;

                    // The download scratch file starts out absent each time the dialog opens.
                    new File(testIntWebPath).delete();

                    saveBtn.setOnClickListener(new View.OnClickListener() {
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
                                                // An empty name saves nothing and shows no message.
                                                // Names get the TT_ prefix and the .wav suffix,
                                                // which is exactly what the loaders below filter on.
                                                if (!edtBx1.getText().toString().equals("")) {
                                                    String fileName = "TT_" + edtBx1.getText().toString() + ".wav";
                                                    File newFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                    File oldFile = new File(testIntRecPath);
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

                    loadBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            final String[] menus5 = {
                                    getString(R.string.appMemString),
                                    getString(R.string.musicFolderString),
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setItems(menus5, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    if (isStoragePermissionGranted()) {
                                        if (which == 0) {
                                            String path1 = getFilesDir().getPath();
                                            File dir1 = new File(path1);
                                            File files[] = dir1.listFiles();
                                            // listFiles returns null when the directory cannot be
                                            // listed, and that case shows the same no-file toast
                                            // as an empty list.
                                            if (files == null) {
                                                Toast.makeText(MainActivity.this, getString(R.string.noFileString), Toast.LENGTH_SHORT).show();
                                            } else {
                                                int nFileNum = 0;
                                                // Two passes with the same filter: the first counts
                                                // the TT_*.wav files so strArrays has exactly that
                                                // size, and the second fills it. The two conditions
                                                // must stay identical. Otherwise the second pass
                                                // runs past the end of the array or leaves null
                                                // entries.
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
                                                            // .wav suffix, so TT_test.wav is listed as test.
                                                            // Every action rebuilds the full name from the shown
                                                            // part.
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
                                                    // A Spinner reports its first item as selected once
                                                    // it is laid out, so the length appears without a
                                                    // tap. Every later pick recomputes it from the file
                                                    // on disk.
                                                    edtSpn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            String fileName = "TT_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                            File newFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                            // Length shown in the load dialog: the bytes after a
                                                            // 44-byte header divided by 88,200 bytes per second,
                                                            // with one decimal. An 882,044-byte file reads 10.0
                                                            // and a 1,323,044-byte file reads 15.0.
                                                            // File.length() is 0 for a missing file, which shows
                                                            // -0.0. String.format uses the default locale, so
                                                            // the decimal mark can be a comma.
                                                            String appriedLength = String.format("%.1f", ((double) newFile.length() - 44.0d) / 88200.0d);
                                                            tvLens.setText(appriedLength);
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
                                                                    String fileName = "TT_" + edtSpn2.getSelectedItem().toString() + ".wav";
                                                                    File oldFile = new File(getFilesDir().getPath() + "/" + fileName);
                                                                    File newFile = new File(testIntRecPath);
                                                                    if (oldFile.exists()) {
                                                                        copy(oldFile, newFile);
                                                                        // A load replaces the test file and resets
                                                                        // origLength to its size, so the trim dialog starts
                                                                        // from the loaded file. fTrimLength stays as it was
                                                                        // until Apply.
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
                                                                            // After a delete, a media scan runs on the removed
                                                                            // path so the media store can drop its entry.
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
                                            // The second source is the shared Music folder. It
                                            // uses the same TT_ naming, and a load from it also
                                            // lands in the test file.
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

                    View.OnClickListener listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            // Recording starts only from idle; a tap while recording or playing
                            // does nothing.
                            if (mediaFlag == 0) {
                                mediaFlag = 1;
                                cntText.setText(R.string.recordingString);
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
                                // file's size.
                                tStartRecord();
                                handler.postDelayed(new Runnable() {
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

                                        File newFile = new File(testIntRecPath);
                                        origLength = (int) newFile.length();
                                    }
                                }, seconds*1000);
                            }
                        }
                    };
                    recBtn.setOnClickListener(listener);

                    View.OnClickListener listener2 = new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mediaFlag != 1) {
                                // tStopPlay runs before mediaPlayer is replaced by a new instance.
                                // Nothing starts while recording, and a missing test file leaves
                                // the state untouched.
                                tStopPlay();
                                final File testFile = new File(testIntRecPath);
                                if (testFile.exists()) {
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
                                        mediaPlayer = new MediaPlayer();
                                        mediaPlayer.setDataSource(testIntRecPath);
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                        // The completion listener is set after start().
                                        // MediaPlayer delivers it on the looper of the thread that
                                        // created the player, here the UI thread, which is why it
                                        // can update the buttons.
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

                    View.OnClickListener listener3 = new View.OnClickListener() {
                        public void onClick(View v) {
                            // Stop ends whichever activity mediaFlag records. After a recording,
                            // origLength is taken from the file's new size; after playback it is
                            // left as it was.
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

                                File newFile = new File(testIntRecPath);
                                origLength = (int) newFile.length();
                            } else if (mediaFlag == 2) {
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

                    applyBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            File newFile = new File(testIntRecPath);
                            File oldFile= new File(fileIntRecPath);
                            if(newFile.exists()){
                                copy(newFile, oldFile);
                                // Apply promotes the test file and stores origLength in
                                // fTrimLength, and the next opening of this dialog starts from
                                // that value. The rebuild runs whether or not the copy happened.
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

                    load2Btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (isStoragePermissionGranted()) {
                                String path1 = getFilesDir().getPath();
                                File dir1 = new File(path1);
                                File files[] = dir1.listFiles();
                                if (files != null) {
                                    int nFileNum = 0;
                                    for (int i = 0; i < files.length; i++) {
                                        // The download section lists only TU_*.wav files, with the
                                        // same count-then-fill passes as the recording section.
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
                                                String appriedLength = String.format("%.1f", ((double) newFile.length() - 44.0d) / 88200.0d);
                                                tvLens.setText(appriedLength);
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
                                    // While the downloaded file plays, stop2Btn is the only active
                                    // control; the recording player leaves stopBtn enabled
                                    // instead.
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

                    upBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Uploading needs a signed-in user. Without one the login screen opens
                            // and nothing is sent.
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

                                        // Each inserted chunk must consist only of the listed
                                        // characters, so one other character rejects the whole
                                        // chunk and a paste containing it inserts nothing. A
                                        // deletion passes an empty chunk, which does not match
                                        // because the pattern needs at least one character. The
                                        // filter then returns the same empty text, so deleting
                                        // still works. Only the message field is filtered, not the
                                        // sender field.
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
                                                        if (newFile.exists()) {
                                                            FirebaseStorage storage = FirebaseStorage
                                                                    .getInstance("gs://app-storage.example");
                                                            StorageReference storageRef = storage.getReference();
                                                            Uri audioFile = Uri.fromFile(newFile);
                                                            // The storage object is named after the current time
                                                            // in milliseconds, and the database record keeps
                                                            // that name so the file can be found again.
                                                            String myFile = System.currentTimeMillis() + ".wav";
                                                            String myTimestamp = String.valueOf(System.currentTimeMillis());
                                                            StorageReference riversRef = storageRef.child("waves/" + myFile);
                                                            // The uploader's account email goes into the file's
                                                            // custom metadata under the key sender.
                                                            StorageMetadata metadata = new StorageMetadata.Builder()
                                                                    .setCustomMetadata("sender", auth.getCurrentUser().getEmail())
                                                                    .build();
                                                            // The database record is written only after the
                                                            // upload succeeds. A failed upload is only logged
                                                            // and shows the user nothing. The success toast
                                                            // appears only once the database write finishes
                                                            // without error.
                                                            riversRef.putFile(audioFile, metadata).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception exception) {
                                                                    Log.d("IAB", "Upload is failed");
                                                                }
                                                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                                @Override
                                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                                    Log.d("IAB", "Upload is success");
                                                                    ChatMessage chatMessage = new ChatMessage(inputBody, inputSender, myFile, myTimestamp);
                                                                    // push() creates a new unique child key, so each
                                                                    // upload gets its own record under waves.
                                                                    String key2 = databaseRef.push().getKey();
                                                                    databaseRef.child(key2).setValue(chatMessage,
                                                                            new DatabaseReference.CompletionListener() {
                                                                                @Override
                                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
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

                    // Downloading also requires sign-in; without it the login screen opens.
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

                    // The three apply buttons copy the downloaded test file to different targets:
                    // fileIntWebPath, fileIntWebLPath and fileIntWebRPath. All three rebuild the
                    // centre, left and right waves.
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

                    // When the dialog opens, the recording controls follow the stored length. With
                    // 10 seconds every one is disabled and the switch is off; with any other
                    // value, 15 included, they are enabled. The change listener is attached only
                    // after this, so setChecked here does not trigger a length switch.
                    if (seconds==10) {swBtn.setChecked(false);recBtn.setEnabled(false);playBtn.setEnabled(false);stopBtn.setEnabled(false);loadBtn.setEnabled(false);saveBtn.setEnabled(false);upBtn.setEnabled(false);applyBtn.setEnabled(false);downBtn.setEnabled(false);play2Btn.setEnabled(false);stop2Btn.setEnabled(false);load2Btn.setEnabled(false);save2Btn.setEnabled(false);apply2Btn.setEnabled(false);apply2LBtn.setEnabled(false);apply2RBtn.setEnabled(false);trimBtn.setEnabled(false);}
                    else {swBtn.setChecked(true);recBtn.setEnabled(true);playBtn.setEnabled(true);stopBtn.setEnabled(true);loadBtn.setEnabled(true);saveBtn.setEnabled(true);upBtn.setEnabled(true);applyBtn.setEnabled(true);downBtn.setEnabled(true);play2Btn.setEnabled(true);stop2Btn.setEnabled(true);load2Btn.setEnabled(true);save2Btn.setEnabled(true);apply2Btn.setEnabled(true);apply2LBtn.setEnabled(true);apply2RBtn.setEnabled(true);trimBtn.setEnabled(true);}
                    swBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Switching between 10 and 15 seconds. Each branch runs only if
                            // seconds really differs from the new switch state, so an event that
                            // matches the current length does nothing. Non-zero left and right
                            // types jump to the top index for the new length, 4 for 10 seconds and
                            // 3 for 15. The centre is reset to 11 or 2, and type 0 is kept.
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

                                // seconds is already changed at this point, so setMenu,
                                // setWaveArray, the three label setters and the rebuild task all
                                // run with the new length.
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
                                // Only the switch to 15 seconds calls setFileClear; going back to
                                // 10 leaves the files alone.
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
                            // The trim pickers edit origLength / 2, one digit per picker,
                            // zero-padded to six places. origLength is a byte count, so halving it
                            // counts 16-bit units, header included. An 882,044-byte file gives
                            // 441022, shown as 4 4 1 0 2 2.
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
                                            String resultString = cutString[0] + cutString[1] + cutString[2] + cutString[3] + cutString[4] + cutString[5];
                                            copyLength = Integer.parseInt(resultString);
                                            // copyLength is in the same halved units as the
                                            // pickers. A value above the current origLength / 2 is
                                            // refused with a toast and nothing changes, but the
                                            // dialog still closes.
                                            if (copyLength > origLength / 2) {
                                                Toast.makeText(MainActivity.this, getString(R.string.trimAsk), Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Anything shorter is raised to 44100 units, which
                                                // is 88,200 bytes. That is the amount the length
                                                // display in the load dialog counts as one second.
                                                // Entering 000000 therefore trims to this floor,
                                                // never to an empty file.
                                                if (copyLength < 44100){
                                                    copyLength = 44100;
                                                }
                                                // origLength goes back to bytes before Task_Trim is
                                                // queued, for example 441000 units becomes 882,000
                                                // bytes. It is changed even when a task is already
                                                // running and no trim starts.
                                                origLength = copyLength * 2;

                                                if (waitDialog == null) {
                                                    waitDialog = new CustomProgressDialog(MainActivity.this);
                                                    waitDialog.setCancelable(false);
                                                    waitDialog.show();
                                                    new Task_Trim().execute();
                                                }
                                            }

                                            alertDialog5.dismiss();
                                        }
                                    });
                                    // Reset puts the pickers back to the current origLength. It
                                    // does not touch the file or close the dialog.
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
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setView(viewSB)
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.closeString), null);
                    // The record dialog cannot be cancelled, so this close button is the only way
                    // out and always runs the teardown below.
                    final AlertDialog alertDialog3 = builder.create();
                    alertDialog3.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button3 = alertDialog3.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closing during a recording stops audioRec2 directly. Its
                                    // position listener is removed first, so no callback reaches
                                    // it after it is stopped, released and set to null.
                                    if (mediaFlag == 1) {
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
                                    // Both scratch files are deleted on close, so anything not
                                    // applied or saved is gone.
                                    File testFile = null;
                                    boolean fileExists = false;

                                    testFile = new File(testIntRecPath);
                                    fileExists = testFile.exists();
                                    if (fileExists) {
                                        testFile.delete();
                                        MediaScannerConnection.scanFile(MainActivity.this, new String[] {testFile.toString() }, null, null);
                                    }
                                    testFile = new File(testIntWebPath);
                                    fileExists = testFile.exists();
                                    if (fileExists) {
                                        testFile.delete();
                                        MediaScannerConnection.scanFile(MainActivity.this, new String[] {testFile.toString() }, null, null);
                                    }
                                    // Restarts the meter recorder that was stopped when the dialog
                                    // opened.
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

        if(isRecordPermissionGranted()) {
            // getMinBufferSize reports bytes, and the result is raised to at least 32768. A
            // negative error result from it is replaced by 32768 as well. The recorder gets
            // bufSize × 2 bytes while buf holds bufSize shorts, so buf spans the whole recorder
            // buffer. At the floor that is 65,536 bytes and 32,768 shorts.
            bufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (32768 > bufSize) {
                bufSize = 32768;
            }
            audioRec = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize * 2);
            buf = new short[bufSize];
            audioRec.startRecording();
            // The first meter update is scheduled one second after recording starts. This block
            // runs only when isRecordPermissionGranted() returns true. Otherwise audioRec stays
            // null, and the record dialog checks for that both when it opens and when it closes.
            handler.postDelayed(updateRunnable, 1000);
        }

        // A second scan after all views are set up. If TestService is still listed despite the
        // stop request in the first scan, the activity shows a toast and finishes without building
        // waves or starting playback.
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
            // Wave arrays are prepared before the rebuild task is queued. mInitialize and the
            // first soundRunnable post follow at once, while the task itself runs later on a
            // background thread.
            setWaveArray();
            //波形作成
            if (waitDialog == null) {
                waitDialog = new CustomProgressDialog(MainActivity.this);
                waitDialog.setCancelable(false);
                waitDialog.show();
                new Task_MakeWaveLR().execute();
            }
            mInitialize();//トラックの初期化

            // 音繰り返す
            handler.postDelayed(soundRunnable, 0);
        }
    }

}
