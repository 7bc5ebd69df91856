package jp.gr.java_conf.chronosound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kobakei.ratethisapp.RateThisApp;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MainActivity extends Activity{

    AudioRecord audioRec = null ;
    int bufSize ;
    public static int ACTION_RECORD_REQUEST_CODE = 1358;
    private short[] mByteArray = null;                          //生成した音を格納
    private short[][] bByteArray ;
    private int offHour;
    private int offMin;
    private boolean paid;
    private boolean timerOn;
    private int backLight;
    private int volumeSync;
    private int seconds;
    private int soundPos;                                  //現在の位置を表す
    private int soundDir;                                  //現在の音の再生方向を表す
    private int soundTypeL;
    private int soundTypeR;
    private int soundTypeC;
    TextView tvTypeL;
    TextView tvTypeR;
    TextView tvTypeC;
    TextView tvMoveC;
    private AudioTrack mAudioTrack = null;
    private BootstrapButton button1, buttonC, buttonL2, buttonL3, buttonR2, buttonR3;
    private SeekBar sekBa1;
    private XYMultipleSeriesRenderer mRenderer;
    private GraphicalView mChartView;
    private XYMultipleSeriesDataset mDataSet;
    private boolean soundOn = false;
    private long offTime;
    private short buf[];
    private static InterstitialAd interState;
    private Handler handler = new Handler();

    /**
     * Writes the first chunk 500 ms after play starts; later chunks come from the marker listener,
     * and this runnable does not repost itself.
     */
    private Runnable soundRunnable = new Runnable() {
        @Override
        public void run() {
            if(soundOn) {
                new Task_Player().execute();
                long currentTime = System.currentTimeMillis();
                if(timerOn) {
                    if (currentTime > offTime) {
                        mStopButton();
                    }
                }
            }
        }
    } ;

    @Override
    protected void onStart() {
        super.onStart();
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chart view is created once and only repainted on later resumes.
        if(mChartView == null) { mChartCreate(); }
        else { mChartView.repaint(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the activity leaves the foreground.
        if (soundOn) {
            mStopButton();
        }
    }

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
        setSharedPref();
        // interState is dereferenced without a null check, so it must be set before the activity
        // is destroyed. The ad is shown only when backLight is 1.
        if (!paid && interState.isLoaded()) {
            if (backLight == 1){
                interState.show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            // super.onKeyDown is not called for the back key, so the default back handling is
            // bypassed and the activity only ends through finish().
            case KeyEvent.KEYCODE_BACK:
                if (!paid && interState.isLoaded()) {
                    interState.show();
                    new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.finishAsk)).setCancelable(false)
                            .setPositiveButton(getString(R.string.yesString), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.noString), new DialogInterface.OnClickListener() {
                                // Declining the exit loads a new interstitial, because the one
                                // just shown has been used.
                                public void onClick(DialogInterface dialog, int which) {
                                    AdRequest request = new AdRequest.Builder().build();
                                    interState.loadAd(request);
                                }
                            }).show();
                } else {
                    finish();
                }
                return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recording is set up only when the first permission in the result is granted; a denial or
        // an empty result leaves audioRec null.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (requestCode == ACTION_RECORD_REQUEST_CODE) {
                bufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // bufSize counts 16-bit samples and is raised to at least 32768.
                if(32768 > bufSize){
                    bufSize = 32768;
                }
                // AudioRecord takes its buffer size in bytes, so bufSize * 2 bytes matches bufSize
                // shorts of 16-bit mono.
                audioRec = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize * 2);
                buf = new short[bufSize];
                audioRec.startRecording();
                // The first run of updateRunnable comes one second after recording starts.
                handler.postDelayed(updateRunnable, 1000);
            }
        }
    }

    /**
     * Runs mPlayer off the UI thread, because a stream-mode write blocks until its data is queued.
     */
    private class Task_Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... Strings) {
            mPlayer();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean Boo) {}
    }

    /**
     * mChart Creation start
     */

    protected void mChartCreate() {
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
        int musicLength = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // volumeSync 0 plays on the ring stream, any other value on the music stream, so a
        // different volume control applies.
        if(volumeSync == 0) mAudioTrack = new AudioTrack(AudioManager.STREAM_RING, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, musicLength * 2, AudioTrack.MODE_STREAM);
        else mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, musicLength * 2, AudioTrack.MODE_STREAM);
        // Fires once 220500 frames have played, which at 44100 Hz is 5 s (5 × 44100); the listener
        // then queues the next chunk.
        mAudioTrack.setNotificationMarkerPosition(220500);            //5s後にEventListener
        mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onPeriodicNotification(AudioTrack line) {}
            @Override
            public void onMarkerReached(AudioTrack line) {
                if(soundOn) {
                    // Re-arms the marker `seconds` seconds past the current head, so each chunk is
                    // queued one period after the last; with seconds = 15 that is 661500 frames
                    // later.
                    mAudioTrack.setNotificationMarkerPosition((line.getPlaybackHeadPosition() + seconds * 44100));
                    new Task_Player().execute();
                    long currentTime = System.currentTimeMillis();
                    // The off timer is only checked when a marker fires, so the stop can lag
                    // offTime by up to one period, after one more chunk has been queued.
                    if (timerOn) {
                        if (currentTime > offTime) {
                            mStopButton();
                        }
                    }
                    //再生方向に応じて次の位置へ移動
                    if (soundDir == 1) {
                        soundPos++;
                        if (soundPos > 20) {
                            soundPos = 0;
                        }
                    } else if (soundDir == 2) {
                        soundPos--;
                        if (soundPos < 0) {
                            soundPos = 20;
                        }
                    }else if (soundDir == 3) {
                        // Stepping by 2 from 19 gives 21 and wraps to 0, so odd positions never
                        // reach 20.
                        soundPos = soundPos + 2;
                        if (soundPos > 20) {
                            soundPos = 0;
                        }
                    }else if (soundDir == 4) {
                        // From 0 or 1 this goes negative and wraps to 20, so the sequence does not
                        // keep its parity across the wrap.
                        soundPos = soundPos - 2;
                        if (soundPos < 0) {
                            soundPos = 20;
                        }
                    }else if (soundDir == 5) {
                        Random rand = new Random();
                        // Jumps to the opposite half each time; position 10 is never picked here.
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
            // soundDir 0 plays the single buffer mByteArray; any other direction plays the row at
            // soundPos, so bByteArray needs at least 21 rows.
            if(soundDir == 0) {
                mAudioTrack.write(mByteArray, 0, mByteArray.length);
            }else{
                mAudioTrack.write(bByteArray[soundPos], 0, bByteArray[soundPos].length);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void mStopButton() {

        button1.setText(getString(R.string.startString));
        soundOn = false;
        buttonL2.setEnabled(true);
        buttonL3.setEnabled(true);
        buttonR2.setEnabled(true);
        buttonR3.setEnabled(true);
        buttonC.setEnabled(true);
        // The seek bar is re-enabled only for soundDir 0, the mode that plays mByteArray.
        if (soundDir == 0) sekBa1.setEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);           //スリープの有効化
        // From API 21 the track is paused and flushed; earlier it is stopped and released.
        // mStartButton builds a fresh track in either case.
        if (Build.VERSION.SDK_INT >= 21){
            mAudioTrack.pause();                                     //Player Class pause.flush
            mAudioTrack.flush();
        } else {
            mAudioTrack.stop();                                     //Player Class stop.release
            mAudioTrack.release();
        }
    }

    public void mStartButton() {

        mInitialize();
        int state = mAudioTrack.getState();
        // On an uninitialized track nothing is started and the UI stays in its stopped state.
        if (state != AudioTrack.STATE_UNINITIALIZED) {

            // Example: offHour 1 and offMin 30 give now + 3600000 + 1800000 = now + 5400000 ms.
            offTime = System.currentTimeMillis() + offHour * 3600000 + offMin * 60000;

            button1.setText(getString(R.string.stopString));
            soundOn = true;
            buttonL2.setEnabled(false);
            buttonL3.setEnabled(false);
            buttonR2.setEnabled(false);
            buttonR3.setEnabled(false);
            buttonC.setEnabled(false);
            sekBa1.setEnabled(false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);       //スリープの無効化
            mAudioTrack.play();                                //Player Class start

            handler.postDelayed(soundRunnable, 500);
        }
    }

    public void setSoundTextL() {

        // The labels depend on seconds: 15 selects one set of sound names, and any other value
        // selects the other set. Types outside the listed cases show the off title.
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

        // The centre channel uses its own numbering, so the same type value can name a different
        // sound than on the left or right.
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

        // Direction 0 and any unknown value show the same label.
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


}
