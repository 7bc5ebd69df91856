package jp.gr.java_conf.chronosound;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {

	private int curFreqR;
	private String fileIntRecPath;
	private String fileIntWebRPath;
	private int resFreqR;
	private int seconds;
	private int soundDir;
	private int soundTypeR;
	private int sound_volumeR;
	private byte[] wavData;
	private short[] mByteArray = null;
	private short[] mByteArrayC = null;
	private short[][] bByteArray = null;
	private short[][] bByteArrayC = null;

	// -------------------------------------------------------------------------
	// Resonance sound method

	/**
	 * Mixes the selected sound source into the odd (right channel) samples of
	 * the main buffer and, when directoria is on, of the 21 directoria buffers.
	 */
	public void mWavCreateR(){
		int z;
		int byte1_int, byte2_int;
		int j;
		String filePath;
		File file;
	    InputStream is;
	    FileInputStream fis;
	    byte[] bytes;
	    
		// Main
		if(seconds == 15){
		// With 15 seconds, types 1 and 2 read a recorded or a web file into a buffer the length of
		// the fifteen resource; at any other length, types 1 to 3 play bundled noise resources
		// instead.
		switch(soundTypeR){
		case 0:	// Sine wave

		    // Resonance sound implementation
			for (z = 0; z < seconds*44100; z++) {
		    	// Samples run at 44100 per second, and frame z occupies shorts 2z (left) and 2z+1
		    	// (right), so only the right channel is written here.
		    	double time = (double) z / 44100;
		        double sine = 0.0d;
		        { sine += Math.sin(6.283185307179586d * time * curFreqR); }  // main Hz wav
		        if(resFreqR>0){ sine += Math.sin(6.283185307179586d * time * (curFreqR + resFreqR)); }  // Hz wave for Resonance
		        // Scales the summed sines by 2/π before volume is applied.
		        sine *= 0.6366197723675814d;
			    // The result is built from the C copy, not the current value, so calling again
			    // replaces the right channel instead of stacking on it. Dividing by 100f keeps the
			    // fraction, so a volume of 50 gives 0.5.
			    mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100f*sine*32767.0d));
			    // Directoria
			    if(soundDir > 0){
					// All 21 directoria buffers receive the same right-channel value.
					for(j=0; j < 21; j++){
						bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100f*sine*32767.0d));
					}
				}
		    }
			break;
		case 1: // Recorded file
			try {
	            is = getResources().openRawResource(R.raw.fifteen);    // *** FILE name in resources
				// The resource is read only to size wavData; it is zeroed right after.
				wavData = new byte[is.available()];
				is.read(wavData);
	            is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Clear the buffer
	    	for (z = 0; z < wavData.length; z++) {
	    		wavData[z] = (byte)(0);
	        }            
 	    	filePath = fileIntRecPath;
	    	file = new File(filePath);
            // File.length() is 0 for a missing file, so this allocation does not fail before the
            // exists check.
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

			    // wavData must hold 44 + seconds*88200 bytes; at 15 seconds that is 1,323,044.
			    for (z = 0; z < seconds*44100; z++) {
			    	// Skips the 44-byte WAV header and reads 16-bit little-endian samples. The low
			    	// byte is masked to 0..255 and the high byte keeps its sign, so 0x34,0x12
			    	// gives 4660 and 0x00,0xFF gives -256.
			    	byte1_int = wavData[z*2 + 44] & 0xff;
			    	byte2_int = wavData[z*2 + 44+1]; 
			    	// Volume is applied in integer math, so a sample of 10000 at volume 50 becomes
			    	// 5000.
			    	mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
				    // Directoria
				    if(soundDir > 0){
						for(j=0; j < 21; j++){
					    	byte1_int = wavData[z*2 + 44] & 0xff;
					    	byte2_int = wavData[z*2 + 44+1];
					    	bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
						}
				    }			    }
            }else{
				for (z = 0; z < seconds*44100; z++) {
		            // This product is always 0, so a missing file leaves the right channel equal
		            // to the C copy.
		            mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100*0.0d*32767.0d));
				    // Directoria
				    if(soundDir > 0){
						for(j=0; j < 21; j++){
							bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100*0.0d*32767.0d));
						}
					}
		        }
            }
			break;
		case 2:	// Web
			try {
	            is = getResources().openRawResource(R.raw.fifteen);
				// As in the recorded case, the fifteen resource only fixes the buffer length.
				wavData = new byte[is.available()];
				is.read(wavData);
	            is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Clear the buffer
	    	for (z = 0; z < wavData.length; z++) {
	    		wavData[z] = (byte)(0);
	        }            
 	    	filePath =  fileIntWebRPath;
	    	file = new File(filePath);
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

			    for (z = 0; z < seconds*44100; z++) {
			    	byte1_int = wavData[z*2 + 44] & 0xff;
			    	byte2_int = wavData[z*2 + 44+1]; 
			    	mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
				    // Directoria
				    if(soundDir > 0){
						for(j=0; j < 21; j++){
					    	byte1_int = wavData[z*2 + 44] & 0xff;
					    	byte2_int = wavData[z*2 + 44+1];
					    	bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
						}
				    }			    }
            }else{
				for (z = 0; z < seconds*44100; z++) {
		            mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100*0.0d*32767.0d));
				    // Directoria
				    if(soundDir > 0){
						for(j=0; j < 21; j++){
							bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100*0.0d*32767.0d));
						}
					}
		        }
            }
			break;
		default: // Silence
			for (z = 0; z < seconds*44100; z++) {
	            // Silence copies the C buffers unchanged into the right channel.
	            mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100*0.0d*32767.0d));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
						bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100*0.0d*32767.0d));
					}
				}
	        }
			break;
		}
		}else{
		switch(soundTypeR){
		case 0:	// Sine wave

		    // Resonance sound implementation
			for (z = 0; z < seconds*44100; z++) {
		    	double time = (double) z / 44100;
		        double sine = 0.0d;
		        { sine += Math.sin(6.283185307179586d * time * curFreqR); }  // main Hz wav
		        if(resFreqR>0){ sine += Math.sin(6.283185307179586d * time * (curFreqR + resFreqR)); }  // Hz wave for Resonance
		        sine *= 0.6366197723675814d;
			    mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100f*sine*32767.0d));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
						bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100f*sine*32767.0d));
					}
				}
		    }
			break;
		case 1:	// White Noise
			try {
	            is = getResources().openRawResource(R.raw.white_noise);
				// The whole noise resource is loaded, header included.
				wavData = new byte[is.available()];
				is.read(wavData);
	            is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		    // The noise resource must hold at least 44 + seconds*88200 bytes.
		    for (z = 0; z < seconds*44100; z++) {
		    	byte1_int = wavData[z*2 + 44] & 0xff;
		    	byte2_int = wavData[z*2 + 44+1]; 
		    	mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
				    	byte1_int = wavData[z*2 + 44] & 0xff;
				    	byte2_int = wavData[z*2 + 44+1];
				    	bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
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

		    // The resource must hold 44 + seconds*88200 bytes, as for white noise.
		    for (z = 0; z < seconds*44100; z++) {
		    	byte1_int = wavData[z*2 + 44] & 0xff;
		    	byte2_int = wavData[z*2 + 44+1]; 
		    	mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
				    	byte1_int = wavData[z*2 + 44] & 0xff;
				    	byte2_int = wavData[z*2 + 44+1];
				    	bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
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

		    // Same header offset and length rule as the other noise types.
		    for (z = 0; z < seconds*44100; z++) {
		    	byte1_int = wavData[z*2 + 44] & 0xff;
		    	byte2_int = wavData[z*2 + 44+1]; 
		    	mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
				    	byte1_int = wavData[z*2 + 44] & 0xff;
				    	byte2_int = wavData[z*2 + 44+1];
				    	bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)((byte2_int<<8 | byte1_int)*  sound_volumeR / 100));
					}
			    }			}
			break;
		default: // Silence
			for (z = 0; z < seconds*44100; z++) {
	            mByteArray[(z*2)+1] = (short)(mByteArrayC[(z*2)+1] + (short)(sound_volumeR/100*0.0d*32767.0d));
			    // Directoria
			    if(soundDir > 0){
					for(j=0; j < 21; j++){
						bByteArray[j][(z*2)+1] = (short)(bByteArrayC[j][(z*2)+1] + (short)(sound_volumeR/100*0.0d*32767.0d));
					}
				}
	        }
			break;
		}
		}
	}

}
