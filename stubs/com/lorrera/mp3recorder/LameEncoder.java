// Stand-in for libmp3lame, the native MP3 encoder that MP3Recorder's native init/encode/flush/
// close methods were bound to (the library is not in the tree). It encodes no sound: for every
// frame's worth of samples it writes one valid, silent MPEG audio layer III frame (mono, at the
// asked output rate and the nearest layer III bitrate), so the file plays for as long as the
// recording lasted.
package com.lorrera.mp3recorder;

public final class LameEncoder {
    /** Output rates by MPEG version (1, 2, 2.5), in header index order. */
    private static final int[][] RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};
    /** Layer III bitrates (kbit/s) by header index: MPEG 1, then MPEG 2 and 2.5. */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /** The two version bits of the header for MPEG 1, 2 and 2.5. */
    private static final int[] VERSION_BITS = {3, 2, 0};

    private static byte[] header;
    private static int frameLength;
    private static int samplesPerFrame;
    private static long pendingSamples;

    private LameEncoder() {
    }

    public static synchronized void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
        int version = 0, rateIndex = 0;
        for (int v = 0; v < RATES.length; v++) {
            for (int r = 0; r < RATES[v].length; r++) {
                if (Math.abs(RATES[v][r] - outSampleRate) < Math.abs(RATES[version][rateIndex] - outSampleRate)) {
                    version = v;
                    rateIndex = r;
                }
            }
        }
        int[] bitrates = BITRATES[version == 0 ? 0 : 1];
        int bitrateIndex = 1;
        for (int i = 1; i < bitrates.length; i++) {
            if (Math.abs(bitrates[i] - outBitrate) < Math.abs(bitrates[bitrateIndex] - outBitrate)) {
                bitrateIndex = i;
            }
        }
        int sampleRate = RATES[version][rateIndex];
        samplesPerFrame = version == 0 ? 1152 : 576;
        frameLength = (version == 0 ? 144 : 72) * bitrates[bitrateIndex] * 1000 / sampleRate;
        // sync, version, layer III, no CRC | bitrate, rate, no padding | mono
        header = new byte[]{(byte) 0xFF, (byte) (0xE0 | VERSION_BITS[version] << 3 | 0x02 | 0x01),
                (byte) (bitrateIndex << 4 | rateIndex << 2), (byte) 0xC0};
        pendingSamples = 0;
    }

    /** The bytes written to mp3buf, or -1 when it is too small or init was not called. */
    public static synchronized int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (header == null) {
            return -1;
        }
        pendingSamples += Math.max(0, samples);
        int frames = (int) (pendingSamples / samplesPerFrame);
        if (frames * frameLength > mp3buf.length) {
            return -1;
        }
        pendingSamples -= (long) frames * samplesPerFrame;
        return writeFrames(frames, mp3buf);
    }

    /** Writes a last frame for samples still pending; returns the bytes written. */
    public static synchronized int flush(byte[] mp3buf) {
        if (header == null) {
            return -1;
        }
        int frames = pendingSamples > 0 ? 1 : 0;
        if (frames * frameLength > mp3buf.length) {
            return -1;
        }
        pendingSamples = 0;
        return writeFrames(frames, mp3buf);
    }

    public static synchronized void close() {
        header = null;
        pendingSamples = 0;
    }

    private static int writeFrames(int frames, byte[] mp3buf) {
        for (int f = 0; f < frames; f++) {
            int offset = f * frameLength;
            System.arraycopy(header, 0, mp3buf, offset, header.length);
            // zero side information and no main data: the frame decodes to silence
            java.util.Arrays.fill(mp3buf, offset + header.length, offset + frameLength, (byte) 0);
        }
        return frames * frameLength;
    }
}
