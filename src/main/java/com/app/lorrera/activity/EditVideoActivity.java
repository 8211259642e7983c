/*
 * Lets the user choose a window of a video on a timeline with one thumbnail per second. Confirming
 * either trims that window with VideoClipper or passes the whole file to compressVideo, then hands
 * the result to the upload screen. onCreate binds the views, then initData checks and renames the
 * file, creates a thumbnail directory for this session, builds the timeline and starts playback.
 * Thumbnails are decoded on a shared executor, and each finished frame refreshes its list item.
 * The enabled state of the confirm button doubles as a "not processing" flag that back, resume and
 * dialog-cancel handling all read.
 */
package com.app.lorrera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ImageListAdapter;
import com.app.lorrera.net.TokenInfo;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.VideoClipper;
import com.app.lorrera.widget.RangeBar;
import com.basic.file.FileUtils;
import com.esay.ffmtool.FfmpegTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: EditVideoActivity
 * @Description: 视频编辑界面
 */
public class EditVideoActivity extends BaseActivity implements RangeBar.RangeChangeListener {
    /**
     * Key of the Intent extra that carries TYPE_TRIM or TYPE_COPY; initData reads it with -1 as
     * the default.
     */
    public static String extraKey = "";
    public static int TYPE_TRIM = 0;
    public static int TYPE_COPY = 1;
    private String originalPath;
    private RecyclerView recyclerView;
    private RangeBar rangeBar;
    private VideoView videoView;
    private FrameLayout imageContainer;
    private TextView cancelButton;
    private TextView sureButton;
    private ImageView backButton;
    private ImageListAdapter imageAdapter;
    private String tempDir;
    private File tempDirFile;
    private String videoPath;
    private FfmpegTool ffmpegTool;
    /**
     * Shared by thumbnail decoding and startProcessing, so up to three tasks run at once;
     * onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private LinearLayoutManager layoutManager;
    private int firstVisiblePos = 0;
    /**
     * Pin indexes from the RangeBar; each tick interval spans one list item, so they are seconds
     * counted from the first visible thumbnail.
     */
    private int rangeStart = 0;
    /**
     * Absolute trim bounds in seconds, recomputed by updatePlayPosition; they keep 0 and 20 until
     * the list settles after a scroll or a pin moves.
     */
    private int trimStart;
    private int rangeEnd = 20;
    private int trimEnd = rangeEnd;
    private long durationMs;//视频时长
    private VideoClipper videoProcessor;
    private int editType = -1;
    private File videoFile = null;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                List<TokenInfo> list = imageAdapter.getItems();
                // Stops at the first visible item whose jpg is not yet in tempDir and requests
                // everything from there to the last visible item as one batch; e.g. visible 10..29
                // with 10-14 present gives decodeFrames(15, 15).
                for (int i = firstVisiblePos; i <= lastPos; i++) {
                    //找到第一个无图片的position开始补齐
                    if (!FileUtils.exists(tempDir + list.get(i).getToken())) {
                        decodeFrames(i, lastPos - i + 1);
                        break;
                    }
                }
            }
            // Called on every state change, but firstVisiblePos only changes on idle, so other
            // calls seek back to the last settled window.
            updatePlayPosition();
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {
        videoPath = getIntent().getStringExtra("path");
        // Kept so onDestroy can undo the rename done below.
        originalPath = videoPath;
        editType = getIntent().getIntExtra(extraKey, -1);
        videoFile = new File(videoPath);
        //路径有效性校验
        if (!videoFile.exists()) {
            ToastUtil.showToast("视频文件不存在");
            finish();
            return;
        }
        // Renaming comes before everything that reads videoPath, so duration, playback, decoding
        // and processing all use the renamed file.
        renameVideoFile();
        //临时文件夹初始化
        initTempDir();
        // Duration in ms sets the timeline length: one list item per whole second.
        durationMs = CommonUtils.getVideoDuration(videoPath);
        imageAdapter = new ImageListAdapter(this, buildFrameList(durationMs));
        imageAdapter.setUrlPrefix(tempDir);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        String ratioStr = CommonUtils.getVideoRatio(videoPath);
        // A "-11" result from getVideoRatio ends the screen before the value reaches
        // Float.parseFloat.
        if ("-11".equals(ratioStr)) {
            finish();
            ToastUtil.showToast("视频无法播放");
            return;
        }
        float ratio = Float.parseFloat(ratioStr);
        imageAdapter.setCornerRadius(ratio);
        //视频时长小于20s不需要编辑
        imageContainer.setVisibility(durationMs / 1000 > 20 ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        rangeBar.setOnRangeBarChangeListener(this);
        videoView.setVideoPath(videoPath);
        videoView.start();
        // Preloads the first 40 thumbnails; the scroll listener fills in the rest, and for videos
        // of 20 s or less decodeFrames does nothing.
        decodeFrames(0, 40);
        videoProcessor = new VideoClipper(ffmpegTool);
    }

    private void initViews() {
        recyclerView = (RecyclerView) this.findViewSafely(R.id.recyclerview);
        rangeBar = (RangeBar) this.findViewSafely(R.id.rangeBar);
        videoView = (VideoView) this.findViewSafely(R.id.uVideoView);
        imageContainer = (FrameLayout) this.findViewSafely(R.id.fl_image);
        cancelButton = (TextView) this.findClickableView(R.id.tv_cancel, true);
        sureButton = (TextView) this.findClickableView(R.id.tv_sure, true);
        backButton = (ImageView) this.findClickableView(R.id.iv_back, true);
    }

    private void initTempDir() {
        // Stamped with the time in seconds, so each session gets its own directory; the adapter
        // and the scroll listener both append token file names to this path, so it must end with a
        // separator.
        tempDir = AppPaths.videoDir + File.separator + "temp" + System.currentTimeMillis() / 1000L + File.separator;
        tempDirFile = new File(tempDir);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }
        // 21 ticks give 20 intervals, matching onWindowFocusChanged, which sizes each thumbnail to
        // one twentieth of the bar width.
        rangeBar.setTickCount(21);
        ffmpegTool = FfmpegTool.getInstance(this);
        // Each decoded frame refreshes only its own list item, using the frame index passed back.
        ffmpegTool.setImageDecodeing(new FfmpegTool.ImageDecodeing() {
            @Override
            public void sucessOne(String s, int frameIndex) {
                imageAdapter.notifyItemRangeChanged(frameIndex, 1);
            }
        });
    }

    /**
     * 以时间戳重命名视频文件
     */
    private void renameVideoFile() {
        //文件名
        String fileName = videoFile.getName();
        //文件后缀
        String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
        // The suffix keeps its dot, so "a.mp4" becomes the millisecond timestamp plus ".mp4". A
        // file name without a dot gets no suffix.
        String parentPath = videoFile.getParent();
        String newPath = (parentPath + File.separator) + (System.currentTimeMillis() + suffix);
        // When renameTo fails, videoPath stays the original and onDestroy has nothing to rename
        // back.
        videoPath = videoFile.renameTo(new File(newPath)) ? newPath : videoPath;
    }

    /**
     * 从 startPos 开始解码 frameCount 帧图片
     *
     * @param startPos      起始帧位置
     * @param frameCount 需要解码的帧数
     */
    private void decodeFrames(int startPos, int frameCount) {
        // Same threshold as the timeline visibility in initData: integer division counts 20999 ms
        // as 20 s, so such a video is never decoded, while 21000 ms is.
        if (durationMs / 1000 <= 20) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ffmpegTool.decodToImageWithCall(videoPath, tempDir, startPos, frameCount);
            }
        });
    }


    /**
     * On success, sends the processed path and the full source duration in whole seconds to the
     * upload screen. On failure, re-enables the buttons, which also clears the processing flag.
     */
    private void onProcessResult(boolean success, String videoPath) {
        dismissLoadingDialog();
        if (success) {
            Intent intent = new Intent(this, UploadResumeVideoActivity.class);
            intent.putExtra("videoUrl", videoPath);
            intent.putExtra("videoTime", String.valueOf(durationMs / 1000));
            videoView.stopPlayback();
            startActivity(intent);
            finish();
        } else {
            backButton.setEnabled(true);
            sureButton.setEnabled(true);
            cancelButton.setEnabled(true);
            ToastUtil.showToast("视频处理失败,请选择拍摄视频简历");
        }
    }

    /**
     * 更新播放位置
     */
    private void updatePlayPosition() {
        // trimEnd reduces to firstVisiblePos + rangeEnd. E.g. first visible item 5 with pins 2 and
        // 12 gives trimStart 7 and trimEnd 17, and playback seeks to 7000 ms.
        trimStart = firstVisiblePos + rangeStart;
        trimEnd = rangeEnd - rangeStart + firstVisiblePos + rangeStart;
        if (!videoView.isPlaying())
            videoView.start();
        videoView.seekTo(trimStart * 1000);
    }

    /**
     * Makes the dialog non-cancelable, and its cancel listener finishes the screen only while the
     * confirm button is enabled, the same check onBackPressed uses.
     */
    private void bindDialogCancel() {
        Dialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (sureButton.isEnabled()) {
                        dismissLoadingDialog();
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 获取时间轴numberBar
     */
    public List<TokenInfo> buildFrameList(long duration) {
        List<TokenInfo> list = new ArrayList<>();
        // Truncates to whole seconds: 59999 ms gives 59 items, temp0.jpg to temp58.jpg, and under
        // 1000 ms gives an empty list.
        int size = (int) (duration / 1000);
        for (int i = 0; i < size; i++) {
            TokenInfo token = new TokenInfo(i, "temp" + i + ".jpg");
            list.add(token);
        }
        return list;
    }

    /**
     * 开始处理视频
     */
    private void startProcessing() {
        // Disabling the confirm button marks processing as running for onBackPressed, onResume and
        // the dialog cancel listener.
        backButton.setEnabled(false);
        sureButton.setEnabled(false);
        cancelButton.setEnabled(false);
        videoView.pause();
        showLoadingDialog("正在处理");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // TYPE_TRIM cuts trimStart..trimEnd seconds from the renamed file; TYPE_COPY
                // passes the whole file to compressVideo with the app video directory as its
                // target.
                if (editType == TYPE_TRIM) {
                    videoProcessor.clipVideo(videoPath, trimStart, trimEnd, new VideoClipper.ClipCallback() {
                        @Override
                        public void onResult(boolean success, String videoPath) {
                            onProcessResult(success, videoPath);
                        }
                    });
                } else if (editType == TYPE_COPY) {
                    videoProcessor.compressVideo(videoPath, AppPaths.videoDir + File.separator, new VideoClipper.ClipCallback() {
                        @Override
                        public void onResult(boolean success, String videoPath) {
                            onProcessResult(success, videoPath);
                        }
                    });
                }
            }
        });
    }

    /**
     * RangeBar滑动回调
     */
    @Override
    public void onRangeChanged(RangeBar bar, int leftPinIndex, int rightPinIndex) {
        rangeStart = leftPinIndex;
        rangeEnd = rightPinIndex;
        updatePlayPosition();
    }

    @Override
    public void showLoadingDialog(String message) {
        super.showLoadingDialog(message);
        // Every loading dialog shown here gets the cancel handling from bindDialogCancel.
        bindDialogCancel();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while processing runs.
        if (sureButton.isEnabled()) {
            dismissLoadingDialog();
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Measured width is only known after layout; e.g. a 1000 px bar gives 50 px items, so
            // 20 items span its 20 tick intervals.
            int width = rangeBar.getMeasuredWidth() / 20;
            imageAdapter.setItemWidth(width);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.iv_back || resId == R.id.tv_cancel) {
            finish();
        } else if (resId == R.id.tv_sure) {
            startProcessing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tempDir stays null when initData stopped at a missing file.
        if (tempDir != null) {
            com.app.lorrera.utils.FileUtils.deletePath(tempDir);
        }
        executor.shutdown();
        videoView.stopPlayback();
        // Undoes renameVideoFile so the file is back at the path the caller passed in.
        if (!originalPath.equals(videoPath)) {
            File file = new File(videoPath);
            file.renameTo(new File(originalPath));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If processing is still running, a resumed screen shows the loading dialog again.
        if (!sureButton.isEnabled()) {
            showLoadingDialog("正在处理");
        }
        if (videoView != null && !videoView.isPlaying()) {
            // After a rename, the player is pointed at the renamed path again before restarting.
            if (!originalPath.equals(videoPath)) {
                videoView.setVideoPath(videoPath);
            }
            videoView.start();
        }
    }
}
