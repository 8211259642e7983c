// Stand-in for com.esay.ffmtool.FfmpegTool, a JNI wrapper around native ffmpeg that is not in
// the tree. There is no encoder here: "clipping" and "compressing" copy the whole source to the
// output (the trim range is checked but not applied, and nothing is made smaller), reporting
// through the callbacks as the tool does. Frame images come from the platform's
// MediaMetadataRetriever, one per second of video, as <dir>temp<second>.jpg. Callbacks run on
// the main thread.
package com.esay.ffmtool;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FfmpegTool {
    public interface ImageDecodeing {
        void sucessOne(String imagePath, int index);
    }

    public interface VideoResult {
        /**
         * @param code    0 on success, -1 on failure
         * @param source  the input video
         * @param output  the output video
         * @param success whether the output was written
         * @param type    the type the call was given
         */
        void clipResult(int code, String source, String output, boolean success, int type);
    }

    private static FfmpegTool instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageDecodeing imageDecodeing;

    private FfmpegTool() {
    }

    public static synchronized FfmpegTool getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegTool();
        }
        return instance;
    }

    public void setImageDecodeing(ImageDecodeing decodeing) {
        imageDecodeing = decodeing;
    }

    /**
     * Writes the frames at seconds start .. start + count - 1 (those within the video) and reports
     * each written one. Runs on the calling thread; returns the number written.
     */
    public int decodToImageWithCall(String videoPath, String dir, int start, int count) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int written = 0;
        try {
            retriever.setDataSource(videoPath);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = durationText == null ? 0 : Long.parseLong(durationText);
            for (int i = Math.max(0, start); i < start + count && i * 1000L < duration; i++) {
                Bitmap frame = retriever.getFrameAtTime(i * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                final String path = dir + "temp" + i + ".jpg";
                try (OutputStream out = new FileOutputStream(path)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                written++;
                final int index = i;
                handler.post(() -> {
                    if (imageDecodeing != null) {
                        imageDecodeing.sucessOne(path, index);
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            // unreadable video or folder: the frames not written are simply not reported
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing held
            }
        }
        return written;
    }

    /**
     * Writes the part of the video from startMillis lasting lengthMillis to output (here: the
     * whole video). Returns 0 on success, -1 for a missing source, a bad range or a failed write.
     */
    public int clipVideo(String source, String output, int startMillis, int lengthMillis, int type, VideoResult result) {
        boolean success = startMillis >= 0 && lengthMillis > 0 && copy(source, output);
        int code = success ? 0 : -1;
        if (result != null) {
            handler.post(() -> result.clipResult(code, source, output, success, type));
        }
        return code;
    }

    /**
     * Writes the compressed video (here: a copy) to output, or, when output is a folder (ends
     * with a separator), to a new file in it, on a background thread; reports when done.
     */
    public int compressVideo(String source, String output, int type, VideoResult result) {
        final String target = output.endsWith(File.separator) || new File(output).isDirectory()
                ? new File(output, "compress" + System.currentTimeMillis() + ".mp4").getPath() : output;
        new Thread(() -> {
            boolean success = copy(source, target);
            if (result != null) {
                handler.post(() -> result.clipResult(success ? 0 : -1, source, target, success, type));
            }
        }, "FfmpegTool-compress").start();
        return 0;
    }

    private static boolean copy(String source, String target) {
        File from = new File(source);
        if (!from.isFile()) {
            return false;
        }
        File parent = new File(target).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
