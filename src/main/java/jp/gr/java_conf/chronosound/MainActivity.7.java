package jp.gr.java_conf.chronosound;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MainActivity extends Activity {
    public static int ACTION_RECORD_REQUEST_CODE = 1358;
    private String[] listY;
    private String[] listZ;

    private float yAxisMin;
    private float yAxisMax;

    private int curFreqL;
    private int curFreqR;
    private int resFreqL;
    private int resFreqR;
    private int curHzL;
    private int curHzR;
    private int sound_volumeL;
    private int sound_volumeR;
    private int soundTypeL;
    private int soundTypeR;
    private int soundTypeC;

    private int offHour;
    private int offMin;
    private boolean timerOn;
    private int soundDir;
    private int backLight;
    private int seconds;

    private boolean spectrumOn;
    private int chartTextSize;
    private MediaPlayer mediaPlayer;
    private CustomProgressDialog waitDialog;
    private short[] mByteArray = null;
    private short[] mByteArrayC = null;
    private short[][] bByteArray = null;
    private short[][] bByteArrayC = null;

    private String fileIntRecPath;
    private String fileIntWebPath;
    private String fileIntWebLPath;
    private String fileIntWebRPath;
    private String testIntRecPath;
    private String testIntWebPath;
    private int origLength;
    private int fTrimLength;
    private int copyLength;

    private void tStopPlay(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            // Nulling the field makes a second call do nothing and marks that no player is active.
            mediaPlayer = null;
        }
    }

    /**
     * Every working file is deleted whether it exists or not, since File.delete just returns false
     * when there is nothing there. The stored lengths go back to 0.
     */
    private void setFileClear(){
        File recFile = new File(fileIntRecPath);
        recFile.delete();
        File fileWeb = new File(fileIntWebPath);
        fileWeb.delete();
        File fileWebL = new File(fileIntWebLPath);
        fileWebL.delete();
        File fileWebR = new File(fileIntWebRPath);
        fileWebR.delete();
        File tesOrgFile = new File(testIntRecPath);
        tesOrgFile.delete();
        File tesCopyFile = new File(testIntWebPath);
        tesCopyFile.delete();
        origLength = 0;
        fTrimLength = 0;
        if (seconds == 15) {
            copy(tesCopyFile, fileWebR);
        }
    }

    private void setWaveArray(){
        // Each array holds seconds * 44100 * 2 values, which is 1,323,000 shorts for 15 seconds.
        // The two 21-row arrays then hold 27,783,000 shorts each, about 55.6 MB apiece.
        mByteArray = new short[seconds * 44100 * 2];
        mByteArrayC = new short[seconds * 44100 * 2];
        bByteArray  = new short[21][seconds * 44100 * 2];
        bByteArrayC = new short[21][seconds * 44100 * 2];
    }

    // メニュー用配列作成
    private void setMenu() {
        // The menu contents depend on seconds, so the same selection index names a different item
        // in each mode. The off entry is always the last one.
        if (seconds != 15) {
            listY = new String[5];
            listY[0] = getString(R.string.sineString);
            listY[1] = getString(R.string.whiteString);
            listY[2] = getString(R.string.pinkString);
            listY[3] = getString(R.string.brownString);
            listY[4] = getString(R.string.offTitle);

            listZ = new String[12];
            listZ[0] = getString(R.string.whiteString);
            listZ[1] = getString(R.string.pinkString);
            listZ[2] = getString(R.string.brownString);
            listZ[3] = getString(R.string.rainString);
            listZ[4] = getString(R.string.thunderString);
            listZ[5] = getString(R.string.waterString);
            listZ[6] = getString(R.string.birdString);
            listZ[7] = getString(R.string.bonfireString);
            listZ[8] = getString(R.string.pianoString);
            listZ[9] = getString(R.string.erhuString);
            listZ[10]= getString(R.string.tingshaString);
            listZ[11]= getString(R.string.offTitle);
        } else {
            // y用 サイン波、Org1、Webサービス
            listY = new String[4];
            listY[0] = getString(R.string.sineString);
            listY[1] = getString(R.string.org1String);
            listY[2] = getString(R.string.webServiceString);
            listY[3] = getString(R.string.offTitle);

            // z用 Org1、Webサービス
            listZ = new String[3];
            listZ[0] = getString(R.string.org1String);
            listZ[1] = getString(R.string.webServiceString);
            listZ[2] = getString(R.string.offTitle);
        }
    }

    private void setSharedPref() {
        //SharedPreferencesの値を変更
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putFloat("yAxisMin", yAxisMin);
        editor.putFloat("yAxisMax", yAxisMax);
        editor.putInt("curFreqL", curFreqL);
        editor.putInt("curFreqR", curFreqR);
        editor.putInt("resFreqL", resFreqL);
        editor.putInt("resFreqR", resFreqR);
        editor.putInt("curHzL", curHzL);
        editor.putInt("curHzR", curHzR);
        // The volume keys are newVolumeL and newVolumeR, not the field names, and any reader of
        // these prefs must use the same keys.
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

        // apply writes to disk asynchronously and returns at once.
        editor.apply();
    }


    // コピー（メソッド化）
    public boolean copy(File src, File dst) {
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
            // transferTo may move fewer bytes than asked, so the loop repeats until pos reaches
            // the source size. An empty source copies nothing and still returns true.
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

        // On any failure a partly written destination is removed, so a false result never leaves a
        // half copy behind.
        if (!result && dst.exists()) {
            dst.delete();
        }
        return result;
    }

    private void trimCopy() {
        File file = new File(testIntRecPath);
        // The length is cast to int, so the whole file must fit in one array.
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

        // The whole file is read into memory above before this stream opens, because opening a
        // FileOutputStream on the same path truncates it to zero bytes.
        File outFil = new File(testIntRecPath);
        try {
            FileOutputStream out = new FileOutputStream(outFil);
            // Only the first copyLength*2 bytes are kept, so a copyLength of 1000 keeps 2000
            // bytes. copyLength*2 must not exceed the file length, or bytes[i] throws
            // ArrayIndexOutOfBoundsException.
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
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("IAB","Permission is granted");
                return true;
            } else {
                Log.v("IAB","Permission is revoked");
                // Returning false only means the request was started. The answer arrives later in
                // onRequestPermissionsResult under ACTION_RECORD_REQUEST_CODE.
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.RECORD_AUDIO}, ACTION_RECORD_REQUEST_CODE);
                return false;
            }
        }
        else {
            // Before API 23 permissions are granted at install time, so no runtime check is made.
            Log.v("IAB","Permission is granted");
            return true;
        }
    }

    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("IAB","Permission is granted");
                return true;
            } else {
                Log.v("IAB","Permission is revoked");
                // The storage request uses code 2, so the result callback can tell it apart from
                // the record request.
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

    // ========================================================
    // AsyncTask ProgressDialog Custom
    private class CustomProgressDialog extends Dialog {
        /**
         * A dialog using Theme_CustomProgressDialog, which the background tasks dismiss when they
         * finish.
         */
        private CustomProgressDialog(Context context) {
            super(context, R.style.Theme_CustomProgressDialog);
            setContentView(R.layout.custom_progress);
        }
    }

    // 中央・左・右チャンネル
    private class Task_MakeWaveLR extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // The centre channel is built first, then left, then right, all on one background
            // thread.
            mWavCreateC();
            mWavCreateL();
            mWavCreateR();
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // This runs on the UI thread after the work finishes. Clearing waitDialog means a
            // later task will not dismiss the same dialog again.
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
        @Override
        protected void onPreExecute() {}
    }

    // トリミングコピー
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

    // 左チャンネル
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

    // 右チャンネル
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

    // 再生
    private class Task_Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            mPlayer();
            return true;
        }
        /**
         * Playback leaves waitDialog untouched.
         */
        @Override
        protected void onPostExecute(Boolean result) { }
    }
}
