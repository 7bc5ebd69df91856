package jp.gr.java_conf.chronosound;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class MainActivity extends Activity {

	private String testIntRecPath;
	private String fileIntRecPath;
	private String fileIntWebPath;
	private XYMultipleSeriesDataset mDataSet;
	private byte[] wavDataC;
	private short[] mByteArrayC = null;
	private short[][] bByteArrayC = bByteArray = null;
	private int seconds;
	private int soundTypeC;
	private float delay = 0;
	private int soundDir;
	TextView tvDecibelL, tvDecibelR;
	int bufSize;
	int bufSize2;
	AudioRecord audioRec2 = null;
	private MyWaveFile wavFile = new MyWaveFile();
	private short[] buf2;
	private GraphicalView mChartView;


	/**
	 * Builds stereo PCM for playback. With seconds 15, wavDataC is sized by the fifteen resource
	 * and zeroed, so a missing recording plays as silence. Samples start at byte 44, after the
	 * standard WAV header. wavDataC must hold at least 44 + seconds*44100*2 bytes, and mByteArrayC
	 * seconds*44100*2 shorts.
	 */
	public void mWavCreateC() {
		byte[] fileByteArray = null;
		File file = null;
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

					// The recording is truncated or zero-padded to the resource length. Its own
					// header lands in the first 44 bytes, which decoding skips.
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
				// Unknown sound types get silence sized by rain_thunder2.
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
			int difL = (int) (delay * 44100.0f / 1000.0f);
			// Interleaved stereo: even indexes are left, odd are right. Delay is in ms, e.g. 10 ms
			// gives 441 samples of left-channel silence.
			for (int i = 0; i < difL; i++) {
				mByteArrayC[i * 2] = (short) 0;
			}
			for (int i = difL; i < seconds*44100; i++) {
				// Little-endian 16-bit sample: the low byte is masked to stay unsigned and the
				// high byte keeps the sign. Halving keeps the level below full scale.
				mByteArrayC[i * 2] = (short) (((wavDataC[(i-difL) * 2 + 44] & 0x00ff) | (wavDataC[(i-difL) * 2 + 1 + 44] << 8)) / 2);
			}
			for (int i = 0; i < seconds*44100; i++) {
				mByteArrayC[i * 2 + 1] = (short) (((wavDataC[i * 2 + 44] & 0x00ff) | (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
			}
		} else {
			for (int i = 0; i < seconds*44100; i++) {
				mByteArrayC[i * 2] = (short) (((wavDataC[i * 2 + 44] & 0x00ff) | (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
			}
			//左chをそのままにして、右chをdelay反映させてmByteArrayCに入力
			int difR = (int) (delay * (-44100.0f) / 1000.0f);
			for (int i = 0; i < difR; i++) {
				mByteArrayC[i * 2 + 1] = (short) 0;
			}
			for (int i = difR; i < seconds*44100; i++) {
				mByteArrayC[i * 2 + 1] = (short) (((wavDataC[(i-difR) * 2 + 44] & 0x00ff) | (wavDataC[(i-difR) * 2 + 1 + 44] << 8)) / 2);
			}
		}

		//複数chの方向反映のため、wavDataを反映させて、bByteArrayCに入力
		if (soundDir > 0) {
			// 21 direction channels, each with an interchannel gap of at most 1 ms. Channels 11 to
			// 20 delay the left side by 0.1 to 1.0 ms, e.g. channel 15 gives 22 samples.
			for (int chCount = 0; chCount < 21; chCount++) {
				if (chCount > 10) {
					int dif = (int) (((chCount * 0.1f) - 1.0f) * 44100.0f / 1000.0f);
					for (int i = 0; i < dif; i++) {
						bByteArrayC[chCount][i * 2] = (short) 0;
					}
					for (int i = dif; i < seconds*44100; i++) {
						bByteArrayC[chCount][i * 2] = (short) (((wavDataC[(i - dif) * 2 + 44] & 0x00ff) | (wavDataC[(i - dif) * 2 + 1 + 44] << 8)) / 2);
					}
					for (int i = 0; i < seconds*44100; i++) {
						bByteArrayC[chCount][i * 2 + 1] = (short) (((wavDataC[i * 2 + 44] & 0x00ff) | (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
					}
				} else {                                        //左chをそのままにして、右chをdelay反映させて入力
					for (int i = 0; i < seconds*44100; i++) {
						bByteArrayC[chCount][i * 2] = (short) (((wavDataC[i * 2 + 44] & 0x00ff) | (wavDataC[i * 2 + 1 + 44] << 8)) / 2);
					}
					// Channels 0 to 10 delay the right side by (1 - chCount*0.1) ms, e.g. channel
					// 0 gives 44 samples and channel 10 gives none.
					int dif = (int) (((chCount * 0.1f) - 1.0f) * (-44100.0f) / 1000.0f);
					for (int i = 0; i < dif; i++) {
						bByteArrayC[chCount][i * 2 + 1] = (short) 0;
					}
					for (int i = dif; i < seconds*44100; i++) {
						bByteArrayC[chCount][i * 2 + 1] = (short) (((wavDataC[(i - dif) * 2 + 44] & 0x00ff) | (wavDataC[(i - dif) * 2 + 1 + 44] << 8)) / 2);
					}
				}
			}
		}
	}

	/**
	 * Resets the chart to three single-point series and both level labels.
	 */
	public void mWavClear() {

		// Removal runs from the highest index so the lower indexes stay valid.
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

	/**
	 * Records mono 16-bit audio at 44100 Hz into testIntRecPath through position callbacks.
	 */
	private void tStartRecord() {
		wavFile = new MyWaveFile();
		wavFile.createFile(testIntRecPath);
		bufSize2 = AudioRecord.getMinBufferSize(
				44100,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRec2 = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				44100,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufSize);
		// bufSize2 is in bytes; with 16-bit mono, half of it is the number of samples.
		buf2 = new short[bufSize2 / 2];
		audioRec2.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
			@Override
			public void onMarkerReached(AudioRecord recorder) {
			}

			@Override
			public void onPeriodicNotification(AudioRecord recorder) {
				// Each notification reads one period of samples and appends it to the file.
				audioRec2.read(buf2, 0, bufSize2 / 2);

				wavFile.addBigEndianData(buf2);
			}
		});
		// The period is in frames, which equal samples for mono, so each callback matches buf2's
		// size.
		audioRec2.setPositionNotificationPeriod(bufSize2 / 2);
		audioRec2.startRecording();
		audioRec2.read(buf2, 0, bufSize2 / 2);
	}

	private void tStopRecord() {
		if (audioRec2 != null) {
			// The listener is cleared before stopping so no callback appends after stop. A
			// recorder that was never created is skipped.
			audioRec2.setRecordPositionUpdateListener(null);
			audioRec2.stop();
		}
	}

}
