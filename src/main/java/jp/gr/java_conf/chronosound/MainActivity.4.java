package jp.gr.java_conf.chronosound;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {

	private int seconds;
	private short[] mByteArray = null;
	private short[][] bByteArray = null;
    private short[] mByteArrayC = null;
	private short[][] bByteArrayC = null;

    private byte[] wavData;
    private int soundDir;

    private String fileIntRecPath;
    private String fileIntWebLPath;

    private int sound_volumeL;
    private int soundTypeL;
    private int curFreqL;
    private int resFreqL;

	// Mixes the left sound for the current type into the buffers on top of their base data
	public void mWavCreateL(){
		// Only even indices (2*i) of each buffer are written; odd indices keep whatever they held.
		// Result and base buffers need at least seconds*88200 shorts, and so does each of the 21
		// rows when soundDir>0. Types 1 and 2 mean a recorded or web file only at 15 seconds;
		// otherwise they select noise.
		if(seconds==15){
			switch (soundTypeL) {
				case 0:
					//Tones
					for (int i = 0; i < seconds * 44100; i++) {
						final double time = (double) i / 44100.0;
						final double sine1 = Math.sin(2 * Math.PI * time * curFreqL);
						double sinef = sine1;
						if(resFreqL>0) {
							final double sine2 = Math.sin(2 * Math.PI * time * (curFreqL + resFreqL));
							sinef = sine1 + sine2;
						}
						// One sine peaks at 2/π ≈ 0.637 of full scale, and two summed sines can
						// reach about 1.27. At volume 50 a single tone peaks near 0.5*0.637*32767
						// ≈ 10430.
						final double sinefa = sinef * (2/Math.PI);
						// The outer cast keeps the low 16 bits, so a sum outside the short range
						// wraps instead of clipping.
						mByteArray[2 * i] = (short) (mByteArrayC[2*i] + (short) (sound_volumeL/100f * sinefa * Short.MAX_VALUE)); // Higher amplitude increases volume
						if(soundDir>0) {
							// Every row gets the same added value on top of its own base data.
							for (int rpet = 0; rpet < 21; rpet++) {
								bByteArray[rpet][2 * i] = (short) (bByteArrayC[rpet][2*i] + (short) (sound_volumeL / 100f * sinefa * Short.MAX_VALUE)); // Higher amplitude increases volume
							}
						}
					}
					break;
				case 1:
				case 2:
					//Recorded or web file, 44-byte WAV header skipped
					File dir;

					if (soundTypeL == 1){
						try {
							InputStream is = getResources().openRawResource(R.raw.fifteen);
							wavData = new byte[is.available()];
							is.read(wavData);
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The resource only sets the buffer length. Zeroing it means bytes the
						// file doesn't cover, including the header region, stay silent.
						for (int i = 0; i < wavData.length; i++) {
							wavData[i] = 0;
						}
						dir = new File(fileIntRecPath);
						// File.length() returns 0 for a missing file, so the array is then empty.
						byte[] dataArray = new byte[(int) dir.length()];
						if(dir.exists()) {
							try {
								FileInputStream fis = new FileInputStream(dir);
								fis.read(dataArray);
								fis.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Copies the shorter length so that neither array is overrun.
							if (wavData.length>dataArray.length) {
								System.arraycopy(dataArray, 0, wavData, 0, dataArray.length);
							}else{
								System.arraycopy(dataArray, 0, wavData, 0, wavData.length);
							}
							// Reads up to byte 44+2*661499+1 = 1323043, so the resource must be at
							// least 1323044 bytes. Samples are little-endian 16-bit: the low byte
							// is masked and the high byte's sign carries. For example, bytes 0x18,
							// 0xFC give -1000, and volume 50 turns that into -500.
							for (int i2 = 0; i2 < 15*44100; i2++) {
								mByteArray[2*i2] = (short) (mByteArrayC[2*i2] + (short) ((((wavData[44 + 2 * i2] & 0xFF) | (wavData[44 + 2 * i2 + 1] << 8)) * sound_volumeL / 100)));
								if(soundDir>0) {
									for (int rpet = 0; rpet < 21; rpet++) {
										bByteArray[rpet][2*i2] = (short) (bByteArrayC[rpet][2*i2] + (short) ((((wavData[44 + 2 * i2] & 0xFF) | (wavData[44 + 2 * i2 + 1] << 8)) * sound_volumeL / 100)));
									}
								}
							}
						}else {
							// The added term is always 0 because integer volume/200 is multiplied
							// by 0.0. The base data is therefore copied unchanged when the file is
							// missing.
							for (int i2 = 0; i2 < 15*44100; i2++) {
								mByteArray[2*i2] = (short) (mByteArrayC[2*i2] + (short) (sound_volumeL / 200 * 0.0 * Short.MAX_VALUE));
								if(soundDir>0) {
									for (int rpet = 0; rpet < 21; rpet++) {
										bByteArray[rpet][2*i2] = (short) (bByteArrayC[rpet][2*i2]  + (short) (sound_volumeL / 200 * 0.0 * Short.MAX_VALUE));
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
						// Same steps as the recorded file, reading fileIntWebLPath instead.
						dir = new File(fileIntWebLPath);
						byte[] dataArray = new byte[(int) dir.length()];
						if(dir.exists()) {
							try {
								FileInputStream fis = new FileInputStream(dir);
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
							for (int i2 = 0; i2 < 15 * 44100; i2++) {
								mByteArray[2*i2] = (short) (mByteArrayC[2*i2] + (short) ((((wavData[44 + 2 * i2] & 0xFF) | (wavData[44 + 2 * i2 + 1] << 8)) * sound_volumeL / 100)));
								if(soundDir>0) {
									for (int rpet = 0; rpet < 21; rpet++) {
										bByteArray[rpet][2*i2] = (short) (bByteArrayC[rpet][2*i2] + (short) ((((wavData[44 + 2 * i2] & 0xFF) | (wavData[44 + 2 * i2 + 1] << 8)) * sound_volumeL / 100)));
									}
								}
							}
						} else {
							for (int i2 = 0; i2 < 15 * 44100; i2++) {
								mByteArray[2*i2] = (short) (mByteArrayC[2*i2] + (short) (sound_volumeL / 200 * 0.0 * Short.MAX_VALUE));
								if(soundDir>0) {
									for (int rpet = 0; rpet < 21; rpet++) {
										bByteArray[rpet][2*i2] = (short) (bByteArrayC[rpet][2*i2] + (short) (sound_volumeL / 200 * 0.0 * Short.MAX_VALUE));
									}
								}
							}
						}
					}
					break;
				default:
					//Silence
					for (int i = 0; i < seconds * 44100; i++) {
						final double sinefa = 0;
						mByteArray[2*i] = (short) (mByteArrayC[2*i] + (short) (sound_volumeL/200 * sinefa * Short.MAX_VALUE));
						if(soundDir>0) {
							for (int rpet = 0; rpet < 21; rpet++) {
								bByteArray[rpet][2*i] = (short) (bByteArrayC[rpet][2*i] + (short) (sound_volumeL/200 * sinefa * Short.MAX_VALUE));
							}
						}
					}
					break;
			}
		}else {
			switch (soundTypeL) {
				case 0:
					//Tones
					for (int i = 0; i < seconds * 44100; i++) {
						final double time = (double) i / 44100.0;
						final double sine1 = Math.sin(2 * Math.PI * time * curFreqL);
						double sinef = sine1;
						if(resFreqL>0) {
							final double sine2 = Math.sin(2 * Math.PI * time * (curFreqL + resFreqL));
							sinef = sine1 + sine2;
						}
						final double sinefa = sinef * (2/Math.PI);
						mByteArray[2*i] = (short) (mByteArrayC[2*i] + (short) (sound_volumeL/100f * sinefa * Short.MAX_VALUE)); // Higher amplitude increases volume
						if(soundDir>0) {
							for (int rpet = 0; rpet < 21; rpet++) {
								bByteArray[rpet][2*i] = (short) (bByteArrayC[rpet][2*i] + (short) (sound_volumeL/100f * sinefa * Short.MAX_VALUE)); // Higher amplitude increases volume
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
					// 2*i2 + i*88200 equals 2*(i*44100 + i2), the flat frame index; for example,
					// i=1, i2=0 gives 88200. The noise resource must hold at least 44 +
					// seconds*88200 bytes.
					for (int i = 0; i < seconds; i++) {
						for (int i2 = 0; i2 < 44100; i2++) {
							mByteArray[2*i2 + i * (44100 * 2)] = (short) (mByteArrayC[2*i2 + i * (44100 * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (44100 * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (44100 * 2)] << 8)) * sound_volumeL / 100)));
							if(soundDir>0) {
								for (int rpet = 0; rpet < 21; rpet++) {
									bByteArray[rpet][2*i2 + i * (44100 * 2)] = (short) (bByteArrayC[rpet][2*i2 + i * (44100 * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (44100 * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (44100 * 2)] << 8)) * sound_volumeL / 100)));
								}
							}
						}
					}
					break;
				// Type 3 is brown noise and type 2 is pink, despite the case order.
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
						for (int i2 = 0; i2 < 44100; i2++) {
							mByteArray[2*i2 + i * (44100 * 2)] = (short) (mByteArrayC[2*i2 + i * (44100 * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (44100 * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (44100 * 2)] << 8)) * sound_volumeL / 100)));
							if(soundDir>0) {
								for (int rpet = 0; rpet < 21; rpet++) {
									bByteArray[rpet][2*i2 + i * (44100 * 2)] = (short) (bByteArrayC[rpet][2*i2 + i * (44100 * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (44100 * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (44100 * 2)] << 8)) * sound_volumeL / 100)));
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
						for (int i2 = 0; i2 < 44100; i2++) {
							mByteArray[2*i2 + i * (44100 * 2)] = (short) (mByteArrayC[2*i2 + i * (44100 * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (44100 * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (44100 * 2)] << 8)) * sound_volumeL / 100)));
							if(soundDir>0) {
								for (int rpet = 0; rpet < 21; rpet++) {
									bByteArray[rpet][2*i2 + i * (44100 * 2)] = (short) (bByteArrayC[rpet][2*i2 + i * (44100 * 2)] + (short) ((((wavData[44 + 2 * i2 + i * (44100 * 2)] & 0xFF) | (wavData[44 + 2 * i2 + 1 + i * (44100 * 2)] << 8)) * sound_volumeL / 100)));
								}
							}
						}
					}
					break;
				default:
					//Silence
					for (int i = 0; i < seconds * 44100; i++) {
						final double sinefa = 0;
						mByteArray[2*i] = (short) (mByteArrayC[2*i] + (short) (sound_volumeL/200 * sinefa * Short.MAX_VALUE));
						if(soundDir>0) {
							for (int rpet = 0; rpet < 21; rpet++) {
								bByteArray[rpet][2*i] = (short) (bByteArrayC[rpet][2*i] + (short) (sound_volumeL/200 * sinefa * Short.MAX_VALUE));
							}
						}
					}
					break;
			}
		}
	}

};
