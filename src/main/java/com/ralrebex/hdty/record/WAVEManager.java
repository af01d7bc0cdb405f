package com.ralrebex.hdty.record;

import com.ralrebex.hdty.debug.Console;

/**
 * Puts the 44-byte RIFF/WAVE header in front of raw PCM recorded by AudioRecordManager (16-bit,
 * mono, 8000 Hz), so a chunk can be uploaded as a WAV file.
 */
public class WAVEManager {

    public static final String TAG = "WAVEManager";

    /** The WAV file of the PCM data, or null when there is nothing to wrap. */
    public static byte[] addWAVEHead(byte[] pcm) {
        if (pcm == null) {
            return null;
        }
        try {
            final int channels = 1;
            final int bits = 16;
            final int rate = AudioRecordManager.SAMPLE_RATE;
            final int byteRate = rate * channels * bits / 8;
            final int dataLength = pcm.length;
            byte[] wav = new byte[44 + dataLength];
            writeText(wav, 0, "RIFF");
            writeInt(wav, 4, 36 + dataLength);
            writeText(wav, 8, "WAVE");
            writeText(wav, 12, "fmt ");
            writeInt(wav, 16, 16);
            writeShort(wav, 20, 1);
            writeShort(wav, 22, channels);
            writeInt(wav, 24, rate);
            writeInt(wav, 28, byteRate);
            writeShort(wav, 32, channels * bits / 8);
            writeShort(wav, 34, bits);
            writeText(wav, 36, "data");
            writeInt(wav, 40, dataLength);
            System.arraycopy(pcm, 0, wav, 44, dataLength);
            return wav;
        } catch (Exception e) {
            Console.printStackTrace(e);
            return null;
        }
    }

    private static void writeText(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void writeShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
