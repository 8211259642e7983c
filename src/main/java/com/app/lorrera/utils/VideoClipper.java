/*
 * Runs video clipping and compression through a FfmpegTool supplied by the caller, reporting
 * success and output path through ClipCallback. The constructor makes sure the app directories
 * exist. compressVideo forwards straight to the tool. clipVideo first cuts synchronously into a
 * temporary file in the video directory, then compresses that file and removes it once the result
 * is reported.
 */
package com.app.lorrera.utils;

import com.esay.ffmtool.FfmpegTool;

import java.io.File;

public class VideoClipper {
    private FfmpegTool ffmpegTool;

    public VideoClipper(FfmpegTool videoEditor) {
        ffmpegTool = videoEditor;
        AppPaths.ensureDirectories();
    }

    public interface ClipCallback {
        void onResult(boolean success, String path);
    }

    // 压缩视频
    public void compressVideo(String videoInput, String videoOutput, ClipCallback callback) {
        // The callback receives the tool's success flag and path as given; a null callback drops
        // the result.
        ffmpegTool.compressVideo(videoInput, videoOutput, 1, new FfmpegTool.VideoResult() {
            @Override
            public void clipResult(int i, String progStr, String compressPath, boolean compressSuccess, int k) {
                if (callback != null) {
                    callback.onResult(compressSuccess, compressPath);
                }
            }
        });
    }

    // 截取视频
    public void clipVideo(String filePath, int startMillis, int endMillis, ClipCallback callback) {
        // Named "cut" plus epoch seconds, e.g. 1234567 ms gives cut1234.mp4.
        String outPath = AppPaths.videoDir + File.separator + "cut" + System.currentTimeMillis() / 1000 + ".mp4";
        // The tool takes a start and a length, e.g. 3000 to 8000 becomes start 3000 with length
        // 5000; a return of 0 counts as success.
        boolean clipSuccess = ffmpegTool.clipVideo(filePath, outPath, startMillis, endMillis - startMillis, 1, null) == 0;
        //视频裁剪成功
        if (clipSuccess) {
            //压缩视频
            ffmpegTool.compressVideo(outPath, AppPaths.videoDir + File.separator, 1, new FfmpegTool.VideoResult() {
                @Override
                public void clipResult(int i, String progStr, String compressPath, boolean compressSuccess, int k) {
                    if (callback != null) {
                        callback.onResult(compressSuccess, compressPath);
                        // 删除裁剪的临时文件
                        File file = new File(outPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });

        } else {
            if (callback != null) {
                // A failed cut reports false with an empty path, and no compression runs.
                callback.onResult(false, "");
            }
        }
    }
}
