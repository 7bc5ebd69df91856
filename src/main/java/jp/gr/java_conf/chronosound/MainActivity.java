package jp.gr.java_conf.chronosound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import java.text.MessageFormat;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.jtransforms.fft.DoubleFFT_1D;

public class MainActivity extends Activity {

    static final int SAMPLING_RATE = 44100;	//サンプリングレート
    /**
     * Each spectrum pass copies buf[0..FFT_SIZE-1], so buf must hold at least 32768 samples. One
     * bin spans 44100 / 32768 = 1.3458251953125 Hz.
     */
    static final int FFT_SIZE = 32768;  //FFT TEST **
    public static int ACTION_RECORD_REQUEST_CODE = 1358;	//パーミッション設定
    public static int MY_NOTIFICATION_ID = 1990;	//Notification
    private static final String I_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    static final String TAG2 = "IAB";
    private static InterstitialAd interState;
    private int copyLength;
    AudioRecord audioRec = null;
    /**
     * The reference is 2^15 × 32768 × √2; a bin magnitude equal to it reads 0 dB, and half of it
     * reads about -6 dB.
     */
    double dB_baseline = Math.pow(2.0, 15.0) * 32768.0 * Math.sqrt(2.0);

    private MyWaveFile wavFile = new MyWaveFile();

    private FirebaseAuth auth;
    private DatabaseReference databaseRef;

    private SeekBar sekBa1;
    private int backLight;
    private BootstrapButton button1;
    private BootstrapButton buttonC;
    private BootstrapButton buttonL2;
    private BootstrapButton buttonL3;
    private BootstrapButton buttonR2;
    private BootstrapButton buttonR3;

    private String fileIntWebPath;
    private String testIntRecPath;
    private String testIntWebPath;

    private int chartTextSize;
    private GraphicalView mChartView;
    private XYMultipleSeriesDataset mDataSet;
    private XYMultipleSeriesRenderer mRenderer;
    private float yAxisMax;
    private float yAxisMin;

    private boolean sensorOn = true;
    private boolean timerOn;

    TextView tvDecibelL;
    TextView tvDecibelR;
    TextView tvHerzL;
    TextView tvHerzR;
    TextView tvMoveC;
    TextView tvTypeC;
    TextView tvTypeL;
    TextView tvTypeR;


    /*----------非同期処理クラス----------*/
    private class Task_Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            mPlayer();	//音声プレーヤー
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        }
    }	//非同期処理クラス

    /*--------プログレスダイアログ---------*/
    private class CustomProgressDialog extends Dialog {
        private CustomProgressDialog(Context context){
            super(context, R.style.Theme_CustomProgressDialog);
            setContentView(R.layout.custom_progress);
        }
    }	//プログレスダイアログ

    private CustomProgressDialog waitDialog;


    /*----------波形---------*/
    int bufSize;
    int bufSize2;
    private short[] buf;
    private short[] buf2;

    AudioRecord audioRec2 = null;

    private short[] mByteArray = null;
    private short[] mByteArrayC = null;
    private short[][] bByteArray = null;
    private short[][] bByteArrayC = null;
    private AudioTrack mAudioTrack = null;

    private byte[] wavData;
    private byte[] wavDataC;

    private boolean soundOn = false;
    private float delay = 0.0f;
    private String fileIntRecPath;
    private String fileIntWebRPath;	//webインテント web公開なし録音のPath
    private String fileIntWebLPath;	//webインテント

    private MediaPlayer mediaPlayer;
    private int mediaCount;
    private int soundPos;
    private int mediaFlag;

    private long offTime;
    private int seconds;
    private int offHour;
    private int offMin;
    private int soundDir;
    private String[] menus;
    private String[] menus2;
    private String[] menus3;
    private String[] menus4;
    private String[] listY;
    private String[] listZ;
    private int result_position;

    private int soundTypeL;
    private int soundTypeR;
    private int soundTypeC;
    private boolean paid;

    private int sound_volumeL;
    private int sound_volumeR;

    private int origLength;
    private int volumeSync;

    private int curHzL;
    private int curFreqL;
    private int resFreqL;

    private int curHzR;
    private int curFreqR;
    private int resFreqR;

    private int fTrimLength;
    private int tempResFreq;

    private boolean spectrumOn;

    private Handler handler = new Handler();
    private Runnable updateRunnable = new Runnable(){
        public void run(){

            if(sensorOn && spectrumOn) {
                // Series are removed from the highest index down, because removing 0 first would
                // shift the others. They are re-added as Green, Red, Blue, so indexes 0, 1 and 2
                // match on the next pass.
                mDataSet.removeSeries(2);
                mDataSet.removeSeries(1);
                mDataSet.removeSeries(0);

                String[] names = {"Green", "Red", "Blue"};
                XYSeries sera = new XYSeries(names[0], 0);
                audioRec.read(buf,0,buf.length);

                //FFT TRY
                DoubleFFT_1D fft = new DoubleFFT_1D(FFT_SIZE);
                double[] fftre = new double[FFT_SIZE];
                for (int i=0; i<FFT_SIZE; i++)fftre[i]=buf[i];
                fft.realForward(fftre);

                double range;

                // 1.3458251953125 = SAMPLING_RATE / FFT_SIZE (Hz per bin)
                double[] dBFSArray=new double[FFT_SIZE/2];
                // realForward packs its output in place as real/imaginary pairs, giving 16384
                // bins. Slot 0 holds the DC term and slot 1 the Nyquist term, so bin 0 mixes both.
                for (int i=0; i<FFT_SIZE/2; i++) {
                    // 振幅スペクトルを計算
                    range = Math.sqrt(Math.pow(fftre[2*i], 2) + Math.pow(fftre[2*i+1], 2));

                    // デシベルに変換
                    dBFSArray[i] = (int) (20 * Math.log10(range / dB_baseline));    //基準音圧

                    // The x axis is in kHz, so bin 1000 plots at about 1.346.
                    sera.add(i * 1.3458251953125 / 1000.0, dBFSArray[i]);
                }

                mDataSet.addSeries(sera);

                XYSeries serb = new XYSeries(names[1], 0);
                // curHzL is halved to pick the bin, so it must be from 0 to 32767. For example,
                // curHzL = 2000 reads bin 1000 and plots at about 1.346 kHz.
                serb.add(curHzL * 1.3458251953125 / 2.0 / 1000.0, dBFSArray[curHzL / 2]);
                mDataSet.addSeries(serb);
                tvDecibelL.setText(MessageFormat.format("{0,number,0.0} dB", dBFSArray[curHzL / 2]));

                XYSeries serc = new XYSeries(names[2], 0);
                serc.add(curHzR * 1.3458251953125 / 2.0 / 1000.0, dBFSArray[curHzR / 2]);
                mDataSet.addSeries(serc);
                tvDecibelR.setText(MessageFormat.format("{0,number,0.0} dB", dBFSArray[curHzR / 2]));

                mChartView.repaint();
            }
            // This reposts every 1000 ms even while the sensor or spectrum is off, so polling
            // never pauses by itself.
            handler.postDelayed(this,1000);
        }
    };

    private Runnable soundRunnable = new Runnable(){
        public void run(){

            if(soundOn){
                // A fresh task is created each time because an AsyncTask instance can run only
                // once.
                new Task_Player().execute();

                // The off-time is checked only while sound is on, and only when this runnable is
                // run.
                if(timerOn){
                    if(System.currentTimeMillis() > offTime) mStopButton();
                }
            }
        }
    };

}
