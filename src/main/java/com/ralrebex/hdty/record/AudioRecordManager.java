/*
 * Captures 8 kHz 16-bit PCM from the microphone into a growing in-memory byte stream. start()
 * clears the stream, starts the recorder and launches a reader thread that appends each read to
 * the stream and, if a callback is set, reports a volume figure for that read. Callers such as
 * IdentifyThread pull byte slices by offset while recording continues, and stop() or release() end
 * it. The recorder field and the lock are shared between caller threads and the reader thread:
 * release() nulls the recorder under the lock, which ends the reader's loop.
 */
package com.ralrebex.hdty.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralrebex.hdty.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AudioRecordManager {

    public static final String TAG = "AudioRecordManager";

    public static final int SAMPLE_RATE = 8000;
    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int CHANNEL = AudioFormat.CHANNEL_IN_DEFAULT;

    private AudioRecord audioRecord;
    /**
     * Held around each read and around release, so the recorder cannot be released in the middle
     * of a read.
     */
    private Object lock = new Object();
    /**
     * 16-bit samples at 8000 Hz give 16000 bytes per second on one channel, so 512*1024 = 524288
     * bytes hold about 32 seconds before the stream has to grow.
     */
    private ByteArrayOutputStream audioMemoryStream = new ByteArrayOutputStream(512 * 1024);
    private VolumeCallback volumeCallback;

    private int bufferSize;

    public AudioRecordManager() {
        // getMinBufferSize reports failure as a negative code. That code is also below 3072, so
        // the floor below replaces it as well as any small valid size.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, AUDIO_FORMAT);
        final int defaultSize = 3*1024;
        if ( bufferSize < defaultSize) {
            bufferSize = defaultSize;
        }
        // The constructor does not throw when the microphone cannot be opened. It leaves the state
        // at STATE_UNINITIALIZED, which isInitialized, start and stop check.
        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL, AUDIO_FORMAT, bufferSize);
    }

    public boolean isInitialized() {
        return audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public int getMinBufferSize() { return bufferSize; }

	public void setVolumeCallback(VolumeCallback volumeCallback) {
		this.volumeCallback = volumeCallback;
	}

    /**
     * Returns false when the recorder is uninitialized or already recording. Otherwise earlier
     * audio is dropped, so byte offsets start again at 0 for the new take.
     */
    public boolean start() {
        boolean result = false;
        final int state = audioRecord.getState();
        if (state == AudioRecord.STATE_UNINITIALIZED) {
            Console.i(TAG, "AudioRecord 实例初始化状态异常.");
        } else {
            final int recordingState = audioRecord.getRecordingState();
            if (recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                Console.i(TAG, "AudioRecord 实例正在录音.");
            } else {
                audioMemoryStream.reset();
                try {
                    audioRecord.startRecording();
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
                readRecordingData();
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true only when a recording was actually running.
     */
    public boolean stop() {
        boolean result = false;
        final int state = audioRecord.getState();
        if (state == AudioRecord.STATE_UNINITIALIZED) {
            Console.i(TAG, "AudioRecord 实例初始化状态异常.");
        } else {
            final int recordingState = audioRecord.getRecordingState();
            if (recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    audioRecord.stop();
                    // close on a ByteArrayOutputStream has no effect, so the collected bytes stay
                    // readable after stopping.
                    audioMemoryStream.close();
                } catch (IOException e) {
                    Console.printStackTrace(e);
                } catch (IllegalStateException e) {
                    Console.printStackTrace(e);
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
                Console.i(TAG, "AudioRecord 实例停止录音.");
                result = true;
            }
        }
        return result;
    }

    public void clear() { audioMemoryStream.reset(); }

    public synchronized void release() {
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            final int recordingState = audioRecord.getRecordingState();
            if (recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            // Waits for any read in progress on the reader thread. The reader checks for null
            // again under this lock before each read.
            synchronized (lock) {
                audioRecord.release();
                audioRecord = null;
            }
            Console.i(TAG, "AudioRecord 实例已经释放.");
            try {
                audioMemoryStream.reset();
                audioMemoryStream.close();
            } catch (IOException e) {
                Console.printStackTrace(e);
            }
        }
    }

    public int getAudioSize() { return audioMemoryStream.size(); }

    public ByteArrayOutputStream getAudioOutputStream() { return audioMemoryStream; }

    public byte[] getAudioByteArray() {
        return audioMemoryStream.toByteArray();
    }

    /**
     * Takes everything from startIndex to the current end. If startIndex is past the end, the
     * length is negative and the result is null.
     */
    public byte[] getAudioByteArray(int startIndex) {
        final int size = audioMemoryStream.size();
        final int length = size - startIndex;
        return getAudioByteArray(startIndex, length);
    }

    /**
     * Returns null unless the whole range is already recorded, and each call copies the full
     * stream before slicing. Example: with 20000 bytes recorded, startIndex 16384 and length 16384
     * need 32768 bytes, so the call returns null and the caller waits.
     */
    public byte[] getAudioByteArray(int startIndex, int length) {
        byte[] data = null;
        final int size = audioMemoryStream.size();
        if (startIndex >= 0 && length >= 0 && (startIndex + length) <= size) {
            final byte[] array = audioMemoryStream.toByteArray();
            data = new byte[length];
            System.arraycopy(array, startIndex, data, 0, length);
        }
        return data;
    }

    private void readRecordingData() {
        if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Console.i(TAG, "AudioRecord Reader 线程开始执行.");
                    final int bufferSize = AudioRecordManager.this.bufferSize;
                    final byte[] buffer = new byte[bufferSize];
                    try {
                        int readSize = 0;
                        // This unlocked check only decides whether to keep looping. The same check
                        // is repeated under the lock, because release may null the field in
                        // between.
                        while (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            readSize = 0;
                            synchronized (lock) {
                                if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                    readSize = audioRecord.read(buffer, 0, bufferSize);
                                }
                            }
                            if (readSize > 0) {
                                audioMemoryStream.write(buffer, 0, readSize);
	                            if(volumeCallback != null){
	                            	// The copy is trimmed to readSize so the average covers only
	                            	// this read, not stale bytes left in the buffer from a longer
	                            	// earlier read.
	                            	int v = calculateVolume(Arrays.copyOf(buffer, readSize));
	                                // Runs on the reader thread, not the main thread.
	                                volumeCallback.volumeEvent(v);
                                    Console.d(TAG,"v = "+v);
	                            }
                            }
                        }
                    } catch (Exception e) {
                        Console.printStackTrace(e);
                    } finally {
                        try {audioMemoryStream.close();} catch (IOException e) {Console.printStackTrace(e);}
                        Console.i(TAG, "AudioRecord Reader 线程结束退出.");
                    }
                }
            });
            thread.setName("AudioRecord Reader");
            thread.start();
        }
    }


	/**
	 * Averages the absolute value of each byte on its own, not of 16-bit samples. Example: {10,
	 * -20} gives (10+20)/2 = 15. An empty array divides by zero and throws ArithmeticException.
	 */
	public int calculateVolume(byte[] buffer){
		int v=0;
		for (int i=0;i<buffer.length;i++){v+=Math.abs(buffer[i]);}
		return v/buffer.length;
	}
	
    /**
     * 计算分贝
     * @param buffer
     * @param readSize
     * @return
     */
    public double getDecibel(byte [] buffer, int readSize) {
		// Squares every byte in the array but divides by readSize. Example: {3, 4} with readSize 2
		// gives 25/2 = 12.5 and 10*log10(12.5) ≈ 10.97. A sum of 0 gives negative infinity.
		int v = 0;
		for (byte b: buffer) {
			v += b * b;
		}
		double dB = 10 * Math.log10(v / (double) readSize);
		return dB;
    }
    /**
     * 计算声量
     * @param buffer
     * @param readSize
     * @return
     */
    public int getVolume(byte[] buffer, int readSize) {
		int v = 0;
		for (byte b: buffer) {
			v += b * b;
		}
		// Takes the mean square, divides it by 10000 and halves it with the shift. Example: a sum
		// of 40000 with readSize 2 gives 20000, then 2, then level 1.
		double aver = ((float)v/readSize);
		int vol = (int) aver;
		int value = (int) vol / 10000;
		int level = Math.abs(value) >> 1;
    	return level;
    }
    
    /**
     * Raw sum of squared bytes, accumulated in an int.
     */
    public int calculate(byte [] buffer) {
		int v = 0;
		int length= buffer.length;
		for(int i=0;i<length;i++) {
			v += buffer[i]*buffer[i];
		}
		return v;
    }

    /**
     * A plain class with an empty volumeEvent, so callers subclass it and override only what they
     * need.
     */
    public static class VolumeCallback{
    	
    	public  void volumeEvent(int volume){
    		
    	}
    }

}
