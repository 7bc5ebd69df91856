/*
 * Plays a looping stereo test signal from a started Android service. onStartCommand reads its
 * settings from the "pref" preferences, builds whole chunks of interleaved 16-bit samples in
 * memory and streams them through one AudioTrack. mWavCreateC must run first, because it fills the
 * mask arrays that mWavCreateL and mWavCreateR then add to their tone, noise or file samples. A
 * frame marker on the track starts each next chunk write on a background task, checks the off
 * timer and moves soundPos through 21 prebuilt variants whose mask differs only in inter-aural
 * delay. mStopButton stops the track and the service, and onDestroy releases the track.
 */
package jp.gr.java_conf.chronosound;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * All state lives in instance fields set by onStartCommand, and the marker listener and the
 * background writes read the same fields, so every field must be filled before play() is called.
 */
public class TestService extends Service {

    /**
     * Interleaved stereo output for a fixed sound image: even indexes hold left samples and odd
     * indexes hold right samples, with seconds × SAMPLING_RATE frames in all; mPlayer writes it
     * whole when soundDir is 0.
     */
    private short[] mByteArray = null;
    /**
     * Mask-only buffer with the same interleaved layout, filled by mWavCreateC and then added slot
     * by slot into mByteArray by mWavCreateL and mWavCreateR.
     */
    private short[] mByteArrayC = null;
    /**
     * Twenty-one full-length interleaved buffers, one per sound-image position, of which mPlayer
     * plays row soundPos when soundDir is above 0; at 10 s each row holds 882,000 shorts, so the
     * whole array is about 37 MB.
     */
    private short[][] bByteArray = null;
    /**
     * Mask rows that match bByteArray: row j carries the mask with an inter-aural shift of (j −
     * 10) × 0.1 ms, so row 10 is unshifted.
     */
    private short[][] bByteArrayC = null;
    /**
     * Created in mInitialize and then shared by the marker listener, the background writes,
     * mStopButton and onDestroy.
     */
    private AudioTrack mAudioTrack = null;
    /**
     * Frames per second per channel; it also converts millisecond delays to frames, e.g. 1 ms ×
     * 44100 / 1000 = 44.1, which truncates to 44.
     */
    static final int SAMPLING_RATE = 44100;
    /**
     * Holds the raw bytes of the current left or right source and is reloaded in each case, so
     * mWavCreateR replaces whatever mWavCreateL left in it.
     */
    private byte[] wavData;
    private byte[] wavDataC;
    /**
     * Inter-aural delay of the mask in ms: a positive value delays the left copy, and zero or a
     * negative value delays the right copy by its magnitude.
     */
    private float delay = 0;
    /**
     * Wall-clock time in ms since the epoch after which the marker listener stops playback, used
     * only when timerOn is set.
     */
    private long offTime;
    /**
     * Length of one playback chunk in seconds; exactly 15 selects the recording and file source
     * sets, and any other value selects the tone and noise sets.
     */
    private int seconds;
    private int sound_volumeL;
    private int sound_volumeR;
    private int volumeSync;
    private int curFreqL;
    private int curFreqR;
    private int resFreqL;
    private int resFreqR;
    private int offHour;
    private int offMin;
    private boolean timerOn;
    /**
     * 0 keeps the sound image fixed; 1 to 5 choose how soundPos moves through the 21 positions at
     * each chunk boundary.
     */
    private int soundDir;
    /**
     * Row of bByteArray for the next write; it starts at 0 and the marker listener keeps it within
     * 0 to 20.
     */
    private int soundPos;
    private int soundTypeL;
    private int soundTypeR;
    private int soundTypeC;
    private String testIntRecPath;
    private String testIntWebPath;
    /**
     * These paths point into the app's private files directory and are read by the 15-second
     * cases; a missing file leaves the matching channel or the mask silent.
     */
    private String fileIntRecPath;
    private String fileIntWebPath;
    private String fileIntWebLPath;
    private String fileIntWebRPath;

    @Override
    public void onCreate() {
        Log.i("TestService", "OnCreate");
    }

    /**
     * Reads the settings, shows the notification, builds every buffer, then starts the track and
     * the first write; each new start command repeats all of this and replaces the arrays and the
     * track field.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TestService", "OnStartCommand");

        // Every key has a fallback, so a missing preference gives 0, false, or 10 for seconds; the
        // volume percentages stay as whole numbers here and are applied per sample.
        SharedPreferences data = getSharedPreferences("pref", Context.MODE_PRIVATE);
        soundTypeL = data.getInt("pass_soundTypeL", 0);     // sound signal type of Lt side
        soundTypeR = data.getInt("pass_soundTypeR", 0);     // sound signal type of Rt side
        soundTypeC = data.getInt("pass_soundTypeC", 0);     // Mask sound signal type
        sound_volumeL = data.getInt("pass_sound_volumeL", 0);   // Volume control (%)
        sound_volumeR = data.getInt("pass_sound_volumeR", 0);   // Volume control (%)
        curFreqL = data.getInt("pass_curFreqL", 0); // Central frequency of Lt side (Hz)
        curFreqR = data.getInt("pass_curFreqR", 0); // Central frequency of Rt side (Hz)
        resFreqL = data.getInt("pass_resFreqL", 0); // frequency difference between Central freq and subharmonics
        resFreqR = data.getInt("pass_resFreqR", 0); // frequency difference between Central freq and subharmonics
        offHour = data.getInt("pass_offHour", 0);       // timer hour
        offMin = data.getInt("pass_offMin", 0);         // timer minute
        timerOn = data.getBoolean("pass_timerOn", false);   // timer on/off
        soundDir = data.getInt("pass_soundDir", 0);         // Movement type of sound-image position of mask sound
        volumeSync = data.getInt("pass_volumeSync", 0);     // output stream selection
        delay = data.getFloat("pass_delay", 0);             // inter-aural delay (ms)
        seconds = data.getInt("pass_seconds", 10);        // binaural stim. duration (s)

        // 範囲外の種類は最後の値(無音)にまとめる
        if (seconds == 15) {
            // With 15 s chunks the left and right types 0–2 have their own cases and 3 is the
            // silent default; the mask types 0–1 have cases and 2 is the zeroed default. Negative
            // values are left unchanged and also reach the defaults.
            if (soundTypeL > 2) {
                soundTypeL = 3;
            }
            if (soundTypeR > 2) {
                soundTypeR = 3;
            }
            if (soundTypeC > 1) {
                soundTypeC = 2;
            }
        } else {
            // With any other chunk length the left and right types 0–3 and the mask types 0–10
            // have cases, while 4 and 11 fall to the silent defaults.
            if (soundTypeL > 3) {
                soundTypeL = 4;
            }
            if (soundTypeR > 3) {
                soundTypeR = 4;
            }
            if (soundTypeC > 10) {
                soundTypeC = 11;
            }
        }


        // API 26 and later need a notification channel, and there the service is promoted to
        // foreground with id 1; older releases only post an ordinary notification with id 0
        // through sendNotification.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "sound";
            Context context = getApplicationContext();
            String ch_name = context.getString(R.string.app_name);
            Intent serviceIntent = new Intent(getApplicationContext(), StopService.class);
            // Tapping the notification opens StopService through getActivity, and FLAG_ONE_SHOT
            // lets this PendingIntent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, serviceIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_DEFAULT; // 通知の重要度
            NotificationChannel notificationChannel = new NotificationChannel(channelId, ch_name, importance);
            // If no manager is returned, neither the channel nor the foreground start happens, but
            // the buffers are still built and playback still begins below.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.notiiconsmall)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notiiconlarge))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.tapString))
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .build();
                // Run as a foreground service
                startForeground(1, notification);
            }
        } else {
            sendNotification();
        }

        // The paths are set before the create methods run, because the 15-second cases open these
        // files.
        testIntRecPath = getFilesDir().getPath() + "/TTtest.wav";
        fileIntRecPath = getFilesDir().getPath() + "/TTapplied.wav";
        testIntWebPath = getFilesDir().getPath() + "/TUtest.wav";
        fileIntWebPath = getFilesDir().getPath() + "/TUapplied.wav";
        fileIntWebLPath = getFilesDir().getPath() + "/TUappliedL.wav";
        fileIntWebRPath = getFilesDir().getPath() + "/TUappliedR.wav";

        // All four buffers are sized for seconds × 44100 stereo frames, e.g. 10 × 44100 × 2 =
        // 882,000 shorts; the 21-row arrays are allocated even when soundDir is 0.
        mByteArray = new short[seconds*SAMPLING_RATE*2];
        mByteArrayC = new short[seconds*SAMPLING_RATE*2];
        bByteArray = new short[21][seconds*SAMPLING_RATE*2];
        bByteArrayC = new short[21][seconds*SAMPLING_RATE*2];

        // Order matters: the mask arrays must be complete before the left and right passes add
        // them in, while L and R write disjoint even and odd slots and so can run in either order.
        mWavCreateC();
        mWavCreateL();
        mWavCreateR();

        // The offsets are computed in int arithmetic and then added to the long; e.g. 1 h 30 min
        // gives now + 3,600,000 + 1,800,000 = now + 5,400,000 ms.
        offTime = System.currentTimeMillis() + offHour * 60 * 60 * 1000 + offMin * 60 * 1000;

        // play() is called before any data is written, and the first chunk is then queued by the
        // Task_Player started right after it.
        mInitialize();
        mAudioTrack.play();

        new Task_Player().execute();

        // restart the service if the OS kills it
        return START_STICKY;

    }

    /**
     * Flushes and releases the track so its native resources are freed whenever stopSelf or the
     * system ends the service.
     */
    @Override
    public void onDestroy() {

        Log.i("TestService", "OnDestroy");

        if (mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.release();
        }

    }

    /**
     * Binding is not supported, so the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {

        Log.i("TestService", "OnBind");

        return null;
    }

    // 出力用AudioTrackの作成
    public void mInitialize(){

        // Asks for the smallest stream buffer for 16-bit stereo at 44100 Hz, and the constructors
        // below double it; each chunk is much larger, so every blocking write waits for the track
        // to drain enough room.
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLING_RATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        // AudoTrack set
        if (volumeSync == 0) {
            // volumeSync 0 plays on the ringtone stream and any other value plays on the music
            // stream, which decides which system volume applies.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_RING, SAMPLING_RATE,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize*2, AudioTrack.MODE_STREAM);
        } else {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize*2, AudioTrack.MODE_STREAM);
        }

        // The marker counts frames, so the first callback fires 5 s into playback, before the
        // first chunk of 10 or 15 s has finished.
        mAudioTrack.setNotificationMarkerPosition(SAMPLING_RATE*5);
        mAudioTrack.setPlaybackPositionUpdateListener(
                new AudioTrack.OnPlaybackPositionUpdateListener(){

                    @Override
                    public void onMarkerReached(AudioTrack track){
                        // Each callback moves the marker one chunk forward and queues the next
                        // chunk, keeping writes ahead of playback; with 10 s chunks the callbacks
                        // fire at 5, 15, 25 s and so on.
                        mAudioTrack.setNotificationMarkerPosition(
                                track.getPlaybackHeadPosition() + seconds*SAMPLING_RATE);
                        // AsyncTask's default executor runs tasks one at a time in submission
                        // order, so the chunks reach the track in sequence.
                        new Task_Player().execute();
                        // The timer is checked only here, so playback can stop up to one chunk
                        // after offTime has passed.
                        if (timerOn){
                            if (System.currentTimeMillis() > offTime){
                                mStopButton();
                            }
                        }
                        // Direction 1 steps 0, 1, …, 20 and then wraps back to 0; direction 2 runs
                        // the same steps downward, wrapping from 0 to 20.
                        if (soundDir == 1){
                            soundPos++;
                            if (soundPos > 20) {
                                soundPos = 0;
                            }
                        } else if (soundDir == 2) {
                            soundPos--;
                            if (soundPos < 0) {
                                soundPos = 20;
                            }
                        } else if (soundDir == 3) {
                            // Direction 3 goes 0, 2, …, 20, and the next value 22 wraps to 0, so
                            // only even positions are used from the start value 0.
                            soundPos = soundPos + 2;
                            if (soundPos > 20) {
                                soundPos = 0;
                            }
                        } else if (soundDir == 4) {
                            // Direction 4 starts at 0 and goes to −2, which wraps to 20, then runs
                            // 18, 16 and so on down to 0.
                            soundPos = soundPos - 2;
                            if (soundPos < 0) {
                                soundPos = 20;
                            }
                        } else if (soundDir == 5) {
                            // Picks a random position on the other side each time: above 10 it
                            // picks from 0–9, otherwise from 11–20, so position 10 is never
                            // chosen; from the start value 0 the first pick lies in 11–20.
                            Random rand = new Random();
                            if (soundPos > 10) {
                                soundPos = rand.nextInt(10);
                            } else {
                                soundPos = 11 + rand.nextInt(10);
                            }

                        }

                    }

                    @Override
                    public void onPeriodicNotification(AudioTrack track){
                        // nothing to do
                    }
                }
        );

    }

    /**
     * Runs one blocking write of a whole chunk off the main thread; the Boolean result is not used
     * and onPostExecute does nothing.
     */
    private class Task_Player extends AsyncTask<String,Void,Boolean> {

        @Override
        protected Boolean doInBackground(String... params){
            mPlayer();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result){
        }

    }

    // 音源出力
    public void mPlayer(){

        // Writes the fixed buffer when soundDir is 0 and otherwise the row for the current
        // soundPos; an IllegalStateException is only printed, and that chunk is skipped.
        try{

            if (soundDir ==0) {
                mAudioTrack.write(mByteArray,0,mByteArray.length);
            } else {
                mAudioTrack.write(bByteArray[soundPos], 0, bByteArray[soundPos].length);
            }

        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    // Stopボタン
    public void mStopButton(){
        // On API 21 and later the track is paused and emptied but kept for onDestroy to release;
        // on older releases it is stopped and released here.
        if (Build.VERSION.SDK_INT >= 21) {
            mAudioTrack.pause();
            mAudioTrack.flush();
        } else {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 matches the notification that sendNotification posts on releases below API 26.
        notificationManager.cancel(0);
        // stopSelf leads to onDestroy, which flushes and releases the track.
        stopSelf();
    }


    // left channel のwavデータ作成
    public void mWavCreateL(){

        // 15秒再生時
        if (seconds==15) {
            // Each case fills the even (left) slots of mByteArray and, when soundDir > 0, the same
            // slots in all 21 bByteArray rows; each sample is summed with the mask sample already
            // stored at that index.
            switch(soundTypeL){
                case 0: // 通常モード
                    // d is the phase in radians per Hz at frame i, so sin(curFreqL·d) is a
                    // curFreqL Hz sine. At 441 Hz frame 25 is a quarter cycle, so sin = 1, f = 2/π
                    // ≈ 0.637, and at volume 50 the sample is 0.5 × 0.637 × 32767 ≈ 10430 plus the
                    // mask.
                    for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                        double d = 2.0 * Math.PI * ((double) i / SAMPLING_RATE);
                        double f = 0.0;
                        f += Math.sin(curFreqL * d);
                        // A resFreqL above 0 adds a second sine resFreqL Hz higher; the two summed
                        // peak at 2, and the 2/π factor brings that to about 1.27.
                        if (resFreqL > 0) {
                            f += Math.sin(d * (curFreqL + resFreqL));
                        }
                        f *= 2/ Math.PI;
                        mByteArray[2 * i] = MainActivity.clip((int) (sound_volumeL / 100F * f * Short.MAX_VALUE) + mByteArrayC[2 * i]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                // The tone is identical in every row; only the mask part differs
                                // between rows, and that difference is what moves the image.
                                bByteArray[j][2 * i] = MainActivity.clip((int) (sound_volumeL / 100F * f * Short.MAX_VALUE) + bByteArrayC[j][2 * i]);
                            }
                        }
                    }
                    break;

                case 1: // 録音データ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.fifteen);
                        // The resource only sets the buffer length, because its bytes are cleared
                        // on the next line, so the samples come from the file alone.
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < wavData.length; i++)  {wavData[i] = 0;}
                    // File.length() returns 0 for a missing file, which gives an empty array that
                    // the exists() check then skips.
                    File testRecords = new File(fileIntRecPath);
                    byte[] bytesTest = new byte[(int)testRecords.length()];
                    if (testRecords.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(testRecords);
                            fis.read(bytesTest);
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Copies no more than the buffer's length, so a shorter file leaves the
                        // tail zero and a longer one is cut off. Example: with a 1,323,044-byte
                        // buffer and a 600,044-byte file, frames after (600,044 − 44) / 2 =
                        // 300,000, about 6.8 s, are silent.
                        if (wavData.length > bytesTest.length) {
                            System.arraycopy(bytesTest,0,wavData,0,bytesTest.length);
                        } else {
                            System.arraycopy(bytesTest,0,wavData,0,wavData.length);
                        }

                        for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                            // Sample i is a little-endian 16-bit mono value after the 44-byte WAV
                            // header: the low byte is masked to 0–255 and the high byte is shifted
                            // with its sign, so bytes 0x34, 0x12 give 4660, or 2330 at volume 50.
                            // The buffer needs at least 44 + seconds × 88,200 bytes.
                            mByteArray[2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                    | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                            // The scaled sample is stored as a short first, and then the mask
                            // sample is added and the sum passed through MainActivity.clip.
                            mByteArray[2 * i] = MainActivity.clip(mByteArray[2 * i] + mByteArrayC[2 * i]);
                            if (soundDir > 0) {
                                for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                    bByteArray[j][2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                            | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                                    bByteArray[j][2 * i] = MainActivity.clip(bByteArray[j][2 * i] + bByteArrayC[j][2 * i]);
                                }
                            }
                        }

                    } else {
                        // Without the file f is 0, so each left slot ends up holding only the mask
                        // sample.
                        for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                            double f = 0.0;
                            mByteArray[2 * i] = (short) (sound_volumeL / 200F * f * Short.MAX_VALUE);
                            mByteArray[2 * i] += mByteArrayC[2 * i];
                            if (soundDir > 0) {
                                for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                    bByteArray[j][2 * i] = (short) (sound_volumeL / 200F * f * Short.MAX_VALUE);
                                    bByteArray[j][2 * i] += bByteArrayC[j][2 * i];
                                }
                            }
                        }
                    }
                    break;

                // Works like the recording case but reads fileIntWebLPath, a separate left-channel
                // file.
                case 2: // Web音源データ (L)
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.fifteen);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < wavData.length; i++)  {wavData[i] = 0;}
                    File webRecords = new File(fileIntWebLPath);
                    byte[] bytesWeb = new byte[(int)webRecords.length()];
                    if (webRecords.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(webRecords);
                            fis.read(bytesWeb);
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (wavData.length > bytesWeb.length) {
                            System.arraycopy(bytesWeb,0,wavData,0,bytesWeb.length);
                        } else {
                            System.arraycopy(bytesWeb,0,wavData,0,wavData.length);
                        }

                        for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                            mByteArray[2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                    | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                            mByteArray[2 * i] = MainActivity.clip(mByteArray[2 * i] + mByteArrayC[2 * i]);
                            if (soundDir > 0) {
                                for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                    bByteArray[j][2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                            | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                                    bByteArray[j][2 * i] = MainActivity.clip(bByteArray[j][2 * i] + bByteArrayC[j][2 * i]);
                                }
                            }
                        }

                    } else {
                        for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                            double f = 0.0;
                            mByteArray[2 * i] = (short) (sound_volumeL / 200F * f * Short.MAX_VALUE);
                            mByteArray[2 * i] += mByteArrayC[2 * i];
                            if (soundDir > 0) {
                                for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                    bByteArray[j][2 * i] = (short) (sound_volumeL / 200F * f * Short.MAX_VALUE);
                                    bByteArray[j][2 * i] += bByteArrayC[j][2 * i];
                                }
                            }
                        }
                    }
                    break;

                default:
                    // Silent left channel: the even slots receive only the mask samples.
                    for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                        double f = 0.0;
                        mByteArray[2 * i] = (short) (sound_volumeL / 200F * f * Short.MAX_VALUE);
                        mByteArray[2 * i] += mByteArrayC[2 * i];
                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i] = (short) (sound_volumeL / 200F * f * Short.MAX_VALUE);
                                bByteArray[j][2 * i] += bByteArrayC[j][2 * i];
                            }
                        }
                    }
            }
        } else { // 10秒の場合
            switch(soundTypeL){
                // Same two-sine tone as in the 15-second branch; cases 1–3 below take samples
                // straight from bundled raw resources scaled by the left volume.
                case 0: // 通常モード
                    for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                        double d = 2.0 * Math.PI * ((double) i / SAMPLING_RATE);
                        double f = 0.0;
                        f += Math.sin(curFreqL * d);
                        if (resFreqL > 0) {
                            f += Math.sin(d * (curFreqL + resFreqL));
                        }
                        f *= 2/ Math.PI;
                        mByteArray[2 * i] = MainActivity.clip((int) (sound_volumeL / 100F * f * Short.MAX_VALUE) + mByteArrayC[2 * i]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i] = MainActivity.clip((int) (sound_volumeL / 100F * f * Short.MAX_VALUE) + bByteArrayC[j][2 * i]);
                            }
                        }
                    }
                    break;
                case 1: // ホワイトノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.white_noise);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    // The resource samples are used as read, with no zeroing and no file overlay,
                    // so the resource must hold at least 44 + seconds × 88,200 bytes.
                    for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                        mByteArray[2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                        mByteArray[2 * i] = MainActivity.clip(mByteArray[2 * i] + mByteArrayC[2 * i]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                        | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                                bByteArray[j][2 * i] = MainActivity.clip(bByteArray[j][2 * i] + bByteArrayC[j][2 * i]);
                            }
                        }
                    }
                    break;

                case 2: // ピンクノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.pink_noise);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                        mByteArray[2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                        mByteArray[2 * i] = MainActivity.clip(mByteArray[2 * i] + mByteArrayC[2 * i]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                        | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                                bByteArray[j][2 * i] = MainActivity.clip(bByteArray[j][2 * i] + bByteArrayC[j][2 * i]);
                            }
                        }
                    }
                    break;

                case 3: // ブラウンノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.brown_noise);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                        mByteArray[2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                        mByteArray[2 * i] = MainActivity.clip(mByteArray[2 * i] + mByteArrayC[2 * i]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i] = (short) ((wavData[i * 2 + 44] & 0xff
                                        | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeL / 100);
                                bByteArray[j][2 * i] = MainActivity.clip(bByteArray[j][2 * i] + bByteArrayC[j][2 * i]);
                            }
                        }
                    }
                    break;

                default:
                    for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                        double f = 0.0;
                        mByteArray[2 * i] = (short) (sound_volumeL / 200F * f * Short.MAX_VALUE);
                        mByteArray[2 * i] += mByteArrayC[2 * i];
                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i] = (short) (sound_volumeL / 200F * f * Short.MAX_VALUE);
                                bByteArray[j][2 * i] += bByteArrayC[j][2 * i];
                            }
                        }
                    }
            }
        }

    }


    // right channel のwavデータ作成
    public void mWavCreateR(){

        if(seconds==15) {

            // Mirrors mWavCreateL for the odd (right) slots using the R settings; it reloads
            // wavData in each case, replacing the left source bytes.
            switch(soundTypeR){
                case 0: // 通常モード
                    for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                        double d = 2.0 * Math.PI * ((double) i / SAMPLING_RATE);
                        double f = 0.0;
                        f += Math.sin(curFreqR * d);
                        if (resFreqR > 0) {
                            f += Math.sin(d * (curFreqR + resFreqR));
                        }
                        f *= 2/ Math.PI;
                        mByteArray[2 * i + 1] = MainActivity.clip((int) (sound_volumeR / 100F * f * Short.MAX_VALUE) + mByteArrayC[2 * i + 1]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i + 1] = MainActivity.clip((int) (sound_volumeR / 100F * f * Short.MAX_VALUE) + bByteArrayC[j][2 * i + 1]);
                            }
                        }
                    }
                    break;

                case 1: // 録音データ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.fifteen);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < wavData.length; i++)  {wavData[i] = 0;}
                    File testRecords = new File(fileIntRecPath);
                    byte[] bytesTest = new byte[(int)testRecords.length()];
                    if (testRecords.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(testRecords);
                            fis.read(bytesTest);
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (wavData.length > bytesTest.length) {
                            System.arraycopy(bytesTest,0,wavData,0,bytesTest.length);
                        } else {
                            System.arraycopy(bytesTest,0,wavData,0,wavData.length);
                        }

                        for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                            mByteArray[2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                    | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                            mByteArray[2 * i + 1] = MainActivity.clip(mByteArray[2 * i + 1] + mByteArrayC[2 * i + 1]);
                            if (soundDir > 0) {
                                for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                    bByteArray[j][2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                            | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                                    bByteArray[j][2 * i + 1] = MainActivity.clip(bByteArray[j][2 * i + 1] + bByteArrayC[j][2 * i + 1]);
                                }
                            }
                        }

                    } else {
                        for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                            double f = 0.0;
                            mByteArray[2 * i + 1] = (short) (sound_volumeR / 200F * f * Short.MAX_VALUE);
                            mByteArray[2 * i + 1] += mByteArrayC[2 * i + 1];
                            if (soundDir > 0) {
                                for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                    bByteArray[j][2 * i + 1] = (short) (sound_volumeR / 200F * f * Short.MAX_VALUE);
                                    bByteArray[j][2 * i + 1] += bByteArrayC[j][2 * i + 1];
                                }
                            }
                        }
                    }
                    break;

                // Reads fileIntWebRPath, the right-channel counterpart of the file read by
                // mWavCreateL case 2.
                case 2: // Web音源データ (R)
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.fifteen);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < wavData.length; i++)  {wavData[i] = 0;}
                    File webRecords = new File(fileIntWebRPath);
                    byte[] bytesWeb = new byte[(int)webRecords.length()];
                    if (webRecords.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(webRecords);
                            fis.read(bytesWeb);
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (wavData.length > bytesWeb.length) {
                            System.arraycopy(bytesWeb,0,wavData,0,bytesWeb.length);
                        } else {
                            System.arraycopy(bytesWeb,0,wavData,0,wavData.length);
                        }

                        for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                            mByteArray[2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                    | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                            mByteArray[2 * i + 1] = MainActivity.clip(mByteArray[2 * i + 1] + mByteArrayC[2 * i + 1]);
                            if (soundDir > 0) {
                                for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                    bByteArray[j][2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                            | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                                    bByteArray[j][2 * i + 1] = MainActivity.clip(bByteArray[j][2 * i + 1] + bByteArrayC[j][2 * i + 1]);
                                }
                            }
                        }

                    } else {
                        for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                            double f = 0.0;
                            mByteArray[2 * i + 1] = (short) (sound_volumeR / 200F * f * Short.MAX_VALUE);
                            mByteArray[2 * i + 1] += mByteArrayC[2 * i + 1];
                            if (soundDir > 0) {
                                for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                    bByteArray[j][2 * i + 1] = (short) (sound_volumeR / 200F * f * Short.MAX_VALUE);
                                    bByteArray[j][2 * i + 1] += bByteArrayC[j][2 * i + 1];
                                }
                            }
                        }
                    }
                    break;

                default:
                    // Silent right channel: the odd slots receive only the mask samples.
                    for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                        double f = 0.0;
                        mByteArray[2*i+1] = (short)(sound_volumeR / 200F * f * Short.MAX_VALUE);
                        mByteArray[2*i+1] += mByteArrayC[2*i+1];
                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i + 1] = (short) (sound_volumeR / 200F * f * Short.MAX_VALUE);
                                bByteArray[j][2 * i + 1] += bByteArrayC[j][2 * i + 1];
                            }
                        }
                    }
            }
        } else { // 10秒の場合
            // Sample layout and volume scaling match the left side, and only the slot offset +1
            // and the R fields differ.
            switch(soundTypeR){
                case 0: // 通常モード
                    for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                        double d = 2.0 * Math.PI * ((double) i / SAMPLING_RATE);
                        double f = 0.0;
                        f += Math.sin(curFreqR * d);
                        if (resFreqR > 0) {
                            f += Math.sin(d * (curFreqR + resFreqR));
                        }
                        f *= 2/ Math.PI;
                        mByteArray[2 * i + 1] = MainActivity.clip((int) (sound_volumeR / 100F * f * Short.MAX_VALUE) + mByteArrayC[2 * i + 1]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i + 1] = MainActivity.clip((int) (sound_volumeR / 100F * f * Short.MAX_VALUE) + bByteArrayC[j][2 * i + 1]);
                            }
                        }
                    }
                    break;
                case 1: // ホワイトノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.white_noise);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                        mByteArray[2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                        mByteArray[2 * i + 1] = MainActivity.clip(mByteArray[2 * i + 1] + mByteArrayC[2 * i + 1]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                        | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                                bByteArray[j][2 * i + 1] = MainActivity.clip(bByteArray[j][2 * i + 1] + bByteArrayC[j][2 * i + 1]);
                            }
                        }

                    }
                    break;

                case 2: // ピンクノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.pink_noise);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                        mByteArray[2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                        mByteArray[2 * i + 1] = MainActivity.clip(mByteArray[2 * i + 1] + mByteArrayC[2 * i + 1]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                        | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                                bByteArray[j][2 * i + 1] = MainActivity.clip(bByteArray[j][2 * i + 1] + bByteArrayC[j][2 * i + 1]);
                            }
                        }
                    }
                    break;

                case 3: // ブラウンノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.brown_noise);
                        wavData = new byte[lis.available()];
                        lis.read(wavData);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                        mByteArray[2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                        mByteArray[2 * i + 1] = MainActivity.clip(mByteArray[2 * i + 1] + mByteArrayC[2 * i + 1]);

                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i + 1] = (short) ((wavData[i * 2 + 44] & 0xff
                                        | (wavData[i * 2 + 1 + 44] << 8)) * sound_volumeR / 100);
                                bByteArray[j][2 * i + 1] = MainActivity.clip(bByteArray[j][2 * i + 1] + bByteArrayC[j][2 * i + 1]);
                            }
                        }
                    }
                    break;

                default:
                    for (int i = 0; i < SAMPLING_RATE * seconds; i++) {
                        double f = 0.0;
                        mByteArray[2*i+1] = (short)(sound_volumeR / 200F * f * Short.MAX_VALUE);
                        mByteArray[2*i+1] += mByteArrayC[2*i+1];
                        if (soundDir > 0) {
                            for (int j = 0; j < 21; j++) { // 21個をあらかじめ作っておく
                                bByteArray[j][2 * i + 1] = (short) (sound_volumeR / 200F * f * Short.MAX_VALUE);
                                bByteArray[j][2 * i + 1] += bByteArrayC[j][2 * i + 1];
                            }
                        }
                    }
            }
        }

    }


    // mask音のwav作成
    public void mWavCreateC(){

        // The switch only fills wavDataC with the mask source bytes; the code after it reads them
        // as 16-bit mono after a 44-byte header and spreads them over both ears.
        if (seconds==15) {
            switch(soundTypeC){
                // Uses the same zero-then-overlay scheme as the left recording case with
                // fileIntRecPath, so a missing file leaves wavDataC all zero and the mask silent.
                case 0: // 録音データ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.fifteen);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
// 読み込んだwavデータをzeroにする
                    for (int i = 0; i < wavDataC .length; i++)  {wavDataC[i] = 0;}
                    File testRecords = new File(fileIntRecPath);
                    byte[] bytesTest = new byte[(int)testRecords.length()];
                    if (testRecords.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(testRecords);
                            fis.read(bytesTest);
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (wavDataC.length > bytesTest.length) {
                            System.arraycopy(bytesTest,0,wavDataC,0,bytesTest.length);
                        } else {
                            System.arraycopy(bytesTest,0,wavDataC,0,wavDataC.length);
                        }
                    }
                    break;

                // Reads fileIntWebPath, the single combined file rather than the L or R files.
                case 1: // Web音源データ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.fifteen);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < wavDataC .length; i++)  {wavDataC[i] = 0;}
                    File testWebRecords = new File(fileIntWebPath);
                    byte[] bytesWebTest = new byte[(int)testWebRecords.length()];
                    if (testWebRecords.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(testWebRecords);
                            fis.read(bytesWebTest);
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (wavDataC.length > bytesWebTest.length) {
                            System.arraycopy(bytesWebTest,0,wavDataC,0,bytesWebTest.length);
                        } else {
                            System.arraycopy(bytesWebTest,0,wavDataC,0,wavDataC.length);
                        }
                    }
                    break;

                // The fallback keeps a zeroed buffer the length of the resource, which gives a
                // silent mask.
                default:
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.fifteen);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
// 読み込んだwavデータをzeroにする
                    for (int i = 0; i < wavDataC.length; i++)  {wavDataC[i] = 0;}
            }
        } else { // 10秒の場合
            // Each case loads one bundled raw resource as read, and its length must cover 44 +
            // seconds × 88,200 bytes for the loops below.
            switch(soundTypeC){
                case 0: // ホワイトノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.white_noise);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 1: // ピンクノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.pink_noise);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 2: // ブラウンノイズ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.brown_noise);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 3: // 中がさ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.hearing_rain2);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 4: // 雷雨
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.rain_thunder2);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 5: // 洞窟の小川
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.brook_in_a_cave);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 6: // 小鳥
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.bird);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 7: // たき火
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.bonfire);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 8: // ピアノ
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.piano1);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 9: // 二胡
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.erhu01);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                case 10: // 鈴 (チンシャ)
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.tingsha_bell);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    break;

                // The fallback loads a resource only for its length and then clears it, which
                // gives silence.
                default:
                    try{
                        InputStream lis =
                                getResources().openRawResource(R.raw.rain_thunder2);
                        wavDataC = new byte[lis.available()];
                        lis.read(wavDataC);
                        lis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
// 読み込んだwavデータをzeroにする
                    for (int i = 0; i < wavDataC.length; i++)  {wavDataC[i] = 0;}
            }
        }

        // 両耳間の遅延をつけてマスク音をLRに配置
        if (delay > 0) {
            // A positive delay shifts the left copy by dDelay frames; e.g. 0.5 ms gives 0.5 ×
            // 44100 / 1000 = 22.05, truncated to 22. Every mask sample is divided by 2, truncating
            // toward zero.
            int dDelay = (int)(delay * SAMPLING_RATE / 1000);
            for (int i = 0; i < dDelay; i++) {
                mByteArrayC[i*2] = (short)(0f * Short.MAX_VALUE);
            }
            // Left frame i takes source frame i − dDelay, so the last dDelay source frames are
            // never played on the shifted ear.
            for (int i = dDelay; i < seconds * SAMPLING_RATE; i++) {
                mByteArrayC[i*2] = (short)((wavDataC[(i-dDelay)*2+44] & 0xff|
                        (wavDataC[(i-dDelay)*2+1+44] << 8)) / 2);
            }
            // The right copy is not shifted on this path.
            for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                mByteArrayC[i*2+1] = (short)((wavDataC[i*2+44] & 0xff|
                        (wavDataC[i*2+1+44] << 8)) / 2);
            }
        } else {
            // With zero or negative delay the left copy stays unshifted and the right copy is
            // shifted; the negated rate makes dDelay positive, so −0.5 ms gives 22 frames and 0
            // gives none.
            for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                mByteArrayC[i*2] = (short)((wavDataC[i*2+44] & 0xff|
                        (wavDataC[i*2+1+44] << 8)) / 2);
            }
            int dDelay = (int)(delay * -SAMPLING_RATE / 1000);
            for (int i = 0; i < dDelay; i++) {
                mByteArrayC[i*2+1] = (short)(0f * Short.MAX_VALUE);
            }
            for (int i = dDelay; i < seconds * SAMPLING_RATE; i++) {
                mByteArrayC[i*2+1] = (short)((wavDataC[(i-dDelay)*2+44] & 0xff|
                        (wavDataC[(i-dDelay)*2+1+44] << 8)) / 2);
            }
        }

        // 音像移動用に -1ms〜+1ms の遅延を持つ21個を作っておく
        if (soundDir > 0) {
            // Row j is shifted by (j − 10) × 0.1 ms in float arithmetic: rows 11–20 delay the left
            // copy and rows 0–9 delay the right. For example, row 15 gives 0.5 ms or 22 frames,
            // row 20 gives 44 frames, and row 10 gives none.
            for (int j = 0; j < 21; j++) {
                if (j > 10) {
                    int dDelay = (int) ((-1 + j * 0.1f) * SAMPLING_RATE / 1000);
                    for (int i = 0; i < dDelay; i++) {
                        bByteArrayC[j][i * 2] = 0;
                    }
                    for (int i = dDelay; i < seconds * SAMPLING_RATE; i++) {
                        bByteArrayC[j][i * 2] = (short) ((wavDataC[(i - dDelay) * 2 + 44] & 0xff |
                                (wavDataC[(i - dDelay) * 2 + 1 + 44] << 8)) / 2);
                    }
                    // Rows 11–20 keep the right copy unshifted.
                    for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                        bByteArrayC[j][i * 2 + 1] = (short) ((wavDataC[i * 2 + 44] & 0xff |
                                (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
                    }
                } else {
                    for (int i = 0; i < seconds * SAMPLING_RATE; i++) {
                        bByteArrayC[j][i * 2] = (short) ((wavDataC[i * 2 + 44] & 0xff |
                                (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
                    }
                    // The negated rate turns the negative shift of rows 0–9 into a positive frame
                    // count, e.g. row 0: −1 ms gives 44 frames and row 5 gives 22.
                    int dDelay = (int) ((-1 + j * 0.1f) * -SAMPLING_RATE / 1000);
                    for (int i = 0; i < dDelay; i++) {
                        bByteArrayC[j][i * 2 + 1] = 0;
                    }
                    for (int i = dDelay; i < seconds * SAMPLING_RATE; i++) {
                        bByteArrayC[j][i * 2 + 1] = (short) ((wavDataC[(i - dDelay) * 2 + 44] & 0xff |
                                (wavDataC[(i - dDelay) * 2 + 1 + 44] << 8)) / 2);
                    }
                }
            }
        }

    }

    // sound の notification setting
    private void sendNotification(){
        // Used below API 26, this posts notification id 0, the id that mStopButton cancels;
        // setOngoing keeps it from being swiped away, and FLAG_UPDATE_CURRENT replaces the extras
        // of any matching PendingIntent that already exists.
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Intentを生成
        Intent intent = new Intent(getApplicationContext(), StopService.class);
        // PendingIntentを作成
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // This builder takes no channel id, so it is reached only on releases that have no
        // notification channels.
        Notification notification =
                new NotificationCompat.Builder(this)
                // Notification アイコン
                        .setSmallIcon(R.drawable.notiiconsmall)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                this.getResources(), R.drawable.notiiconlarge))
                // 1行目のテキスト
                        .setContentTitle(getString(R.string.app_name))
                // 2行目のテキスト
                        .setContentText(getString(R.string.tapString))
                // 通知単体消去
                        .setAutoCancel(true)
                        .setOngoing(true)
                // ContentIntentを登録す
                        .setContentIntent(contentIntent)
                // 通知作成
                        .build();
        // 通知
        notificationManager.notify(0, notification);
    }
}
