package jp.gr.java_conf.chronosound;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A PCM WAV file (mono, 16 bit, 44100 Hz) that grows as samples are recorded. createFile writes
 * the 44-byte header; each addBigEndianData appends samples as 16-bit little-endian and rewrites
 * the RIFF and data sizes, so the file is complete after every append.
 */
public class MyWaveFile {
    private static final int SAMPLING_RATE = 44100;
    private static final int HEADER_SIZE = 44;

    private String path;
    private int dataSize;

    public void createFile(String path) {
        this.path = path;
        dataSize = 0;
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(0);
            file.writeBytes("RIFF");
            file.writeInt(Integer.reverseBytes(HEADER_SIZE - 8));
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));                    // fmt chunk size
            file.writeShort(Short.reverseBytes((short) 1));             // PCM
            file.writeShort(Short.reverseBytes((short) 1));             // mono
            file.writeInt(Integer.reverseBytes(SAMPLING_RATE));
            file.writeInt(Integer.reverseBytes(SAMPLING_RATE * 2));     // bytes per second
            file.writeShort(Short.reverseBytes((short) 2));             // bytes per frame
            file.writeShort(Short.reverseBytes((short) 16));            // bits per sample
            file.writeBytes("data");
            file.writeInt(0);
        } catch (IOException e) {
            Log.e("MyWaveFile", "createFile failed", e);
        }
    }

    public void addBigEndianData(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.seek(HEADER_SIZE + dataSize);
            file.write(bytes);
            dataSize += bytes.length;
            file.seek(4);
            file.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + dataSize));
            file.seek(40);
            file.writeInt(Integer.reverseBytes(dataSize));
        } catch (IOException e) {
            Log.e("MyWaveFile", "addBigEndianData failed", e);
        }
    }
}
