package com.lorrera.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records microphone audio and encodes it to MP3 on a background thread. Progress goes to the
 * handler as messages: 1 started, 3 paused, 4 resumed, 2 finished, and negative values for
 * failures.
 */
public class MP3Recorder {

    public interface RecordListener{
        void onStarted();
    }

    //=======================AudioRecord Default Settings=======================
    private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    //=======================AudioRecord Default Settings=======================

    private int volume;

    /**
     * Set true by start before the recording thread begins; cleared if setup fails. stop() clears
     * it to end the loop.
     */
    private volatile boolean recording = false;

    /**
     * While true, the loop skips reading and encoding, so nothing is written for that interval.
     */
    private boolean paused = false;

    private Handler handler;

    /**
     * Audio Frequency
     */
    private int sampleRate;
    /**
     * Recording output file path
     */
    private String outputPath;

    /**
     * Initialize the lame encoder
     */
    public native static void init(int in_sample_rate, int in_channel, int out_sample_rate, int out_bitrate, int quality);

    /**
     * Encode audio data to MP3 data
     */
    public native static int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);
    /**
     * flush all data left in lame buffer to mp3buf
     */
    public native static int flush(byte[] mp3buf);
    /**
     * close lame
     */
    public native static void close();

    public RecordListener listener;

    /**
     * @param sampleRate sample rate of the sound, such as 44100 Hz and 16000 Hz.
     */
    public MP3Recorder(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Create mp3 file
     * @param targetPath target file
     */
    public static File createFile(String targetPath) throws IOException {
        File file = new File(targetPath);
        // createNewFile returns false when the file already exists. The FileOutputStream opened on
        // it afterwards then truncates it.
        file.createNewFile();
        return file;
    }

    /**
     * Initial the encoder
     * @param sampleRate sample rate of the sound, such as 44100 Hz and 16000 Hz.
     */
    public static void initEncoder(int sampleRate, int channel, int inSampleRate, int bitRate) {
        // Initial lame encode
        LameEncoder.init(sampleRate, channel, inSampleRate, bitRate, 7);
    }

    /**
     * Each squared sample is at most 32768² = 2^30, so it fits an int; the running sum is kept in
     * a long. Example: a mean square of 1,000,000 gives 10*log10 = 60, then 60/10 = 6, minus 1 =
     * 5. Returns 1 when not recording.
     */
    public int calculateVolume(int readSize, short[] buffer) {
        int volume = 1;
        if (recording) {
            try {
                long sumOfSquares = 0;
                // 将 buffer 内容取出，进行平方和运算
                for (int i = 0; i < buffer.length; i++) {
                    sumOfSquares += buffer[i] * buffer[i];
                }
                // 平方和除以数据总长度，得到音量大小
                double mean = sumOfSquares / (double) readSize;
                volume = (int) (10 * Math.log10(mean)) / 10 - 1;
            } catch (Exception ignored) {
            }
        }

        return volume;
    }

    /**
     * Set the recording output file path
     */
    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    /**
     * Set the handler that receives the progress and error messages
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Start recording
     */
    public void start() {
        // Returns without effect while a recording thread has the flag set.
        if (recording) {
            return;
        }
        recording = true;

        new Thread() {
            @Override
            public void run() {
                // Set the thread priority
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Initialize audio recorder
                int bufferSize = AudioRecord.getMinBufferSize(sampleRate, DEFAULT_CHANNEL_CONFIG,
                        DEFAULT_AUDIO_FORMAT);
                // getMinBufferSize returns a negative error code for unsupported parameters.
                // Message -1 reports it, and no recorder is created.
                if (bufferSize < 0) {
                    if (handler != null) {
                        handler.sendEmptyMessage(-1);
                    }

                    recording = false;
                    return;
                }

                // Twice the minimum size gives the recorder headroom when this thread is slow to
                // read.
                AudioRecord audioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE, sampleRate,
                        DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT, bufferSize * 2);

                // Data buffer for holding a single audio frame. (ChannelCount * Bits * 5s) = 16 bit
                // short array buffer
                short[] buffer = new short[1 * sampleRate * (16 / 8) * 5];
                // the stream of compressed audio data from encoding
                byte[] mp3Buff = new byte[(int) (buffer.length * 2 * 1.25 + 7200)];

                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(createFile(outputPath));
                } catch (FileNotFoundException e1) {
                    if (handler != null) {
                        handler.sendEmptyMessage(-2);// -2 create file failed
                    }

                    audioRecord.release();
                    recording = false;
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(-2);// -2 create file failed
                    }

                    audioRecord.release();
                    recording = false;
                    return;
                }

                // Mono input at the capture rate, 32 kbps output, quality 7. The encoder methods
                // are static, so all instances share one encoder.
                initEncoder(sampleRate, 1, sampleRate, 32);

                // start sets recording; the early returns above clear it.
                paused = false;

                int bytesRead;
                boolean alreadySentPause = false;

                try {
                    // Start audio recorder
                    try {
                        audioRecord.startRecording();

                        RecordListener listener = MP3Recorder.this.listener;
                        if (listener != null) {
                            listener.onStarted();
                        }
                    } catch (IllegalStateException e) {
                        if (handler != null) {
                            handler.sendEmptyMessage(-3);// -3 start recording failed
                        }

                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                        return;
                    }

                    try {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }

                        while (recording) {
                            // pause recording
                            if (paused) {
                                // The pause message is sent once per pause. The same flag makes
                                // the resume message go out once, when reading restarts.
                                if (!alreadySentPause) {
                                    handler.sendEmptyMessage(3);// 3 paused

                                    alreadySentPause = true;
                                }

                                continue;
                            }

                            // resume from paused
                            if (alreadySentPause) {
                                handler.sendEmptyMessage(4);// 4 resumed
                                alreadySentPause = false;
                            }

                            // read audio data
                            bytesRead = audioRecord.read(buffer, 0, bufferSize);
                            volume = calculateVolume(bytesRead, buffer);

                            // AudioRecord.read returns a negative error code on failure. Breaking
                            // out still runs the flush and close below.
                            if (bytesRead < 0) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(-4);// -4 data read error.
                                }

                                break;
                            }

                            if (bytesRead == 0) {
                                continue;
                            }

                            // The same array is passed for both channels; the encoder was set up
                            // with one input channel.
                            int encodedBytes = LameEncoder.encode(buffer, buffer, bytesRead, mp3Buff);
                            // data convert failed
                            if (encodedBytes < 0) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(-5);// -5 data conversion failed
                                }

                                break;
                            }

                            // no data needs to be encoded
                            if (encodedBytes == 0 || os == null) {
                                continue;
                            }

                            // save encoded data to file
                            try {
                                os.write(mp3Buff, 0, encodedBytes);
                            } catch (Exception e) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(-6);// -6 Write file failed
                                }

                                break;
                            }
                        }

                        // flush lame buffer
                        // MP3 file closing steps:
                        // 1. flush() all data residual in lame buffer, copy to output MP3 file
                        // 2. close()
                        final int flushResult = LameEncoder.flush(mp3Buff);
                        if (flushResult < 0) {
                            if (handler != null) {
                                handler.sendEmptyMessage(-5);// -5 data conversion failed
                            }
                        }
                        if (flushResult > 0) {
                            try {
                                os.write(mp3Buff, 0, flushResult);
                            } catch (Exception e) {
                                if (handler != null) {
                                    handler.sendEmptyMessage(-6);// -6 Write file failed
                                }
                            }
                        }

                        try {
                            os.close();
                        } catch (Exception e) {
                            if (handler != null) {
                                handler.sendEmptyMessage(-7);// -7 File close exception
                            }
                        }
                    } finally {
                        // The recorder is stopped and released on every path out of the inner
                        // block.
                        audioRecord.stop();
                        audioRecord.release();
                    }
                } finally {
                    // These run last, so a new start can begin only after the encoder is closed.
                    LameEncoder.close();
                    recording = false;
                }

                if (handler != null) {
                    // Sent after cleanup on a normal finish and after read, encode or write
                    // errors. It is not sent after the early returns above.
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Stop recording
     * <p>
     * Stop thread activity, stop, and release
     */
    public void stop() {
        // Only clears the flag. The thread notices at its next loop check, then flushes, closes
        // and releases; this method returns before that happens.
        recording = false;
    }
}
