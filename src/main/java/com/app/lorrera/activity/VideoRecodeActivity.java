/*
 * Records a short video with the legacy Camera API and MediaRecorder, then hands the file to an
 * upload screen. onCreate wires the views and opens the camera chosen by the "isFrontCameraSelect"
 * extra. It also builds a timestamped .mp4 path and registers for surface callbacks.
 * surfaceChanged then starts a preview sized to the surface. The record button switches between
 * startRecording, which unlocks the camera and starts the recorder, and stopRecording, which stops
 * it, releases the camera and opens UploadResumeVideoActivity. Switching camera restarts the
 * activity, and onPause stops, releases and finishes.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.basic.permission.PermissionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频录制
 */
public class VideoRecodeActivity extends BaseActivity implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener {

    /**
     * Set from the intent extra and forced to false in openCamera when the device has no front
     * camera. It decides the camera lookup, the orientation maths and what restartWithCamera asks
     * for.
     */
    private boolean frontCamera = false;
    /**
     * True only between a successful mediaRecorder.start() and stopRecording. stopRecording calls
     * stop and moves to the upload screen only while it is true.
     */
    private boolean recording = false;
    /**
     * Set once surfaceChanged has started the preview and cleared on failure or release.
     * surfaceChanged uses it to stop a running preview before changing parameters.
     */
    private boolean previewing = false;
    private Camera camera = null;
    /**
     * Read once from the opened camera and shared by surfaceChanged and getSupportedSizes;
     * releaseCamera sets it to null.
     */
    private Camera.Parameters cameraParams = null;
    private MediaRecorder mediaRecorder;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView timeText;
    private ImageView recordButton, switchCameraButton;
    private String videoPath;
    /**
     * Number of timer ticks since recording began. It is reset in startRecording and sent as
     * videoTime.
     */
    private int seconds = 0;
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };

    /**
     * Each tick adds one second and shows it as 00:ss, with one-digit values padded, so 7 shows
     * 00:07 and 12 shows 00:12. The tick then posts itself again one second later until
     * stopRecording removes it.
     */
    private void updateTimer() {
        seconds ++;
        if(seconds < 10){
            timeText.setText("00:0" + seconds);
        } else {
            timeText.setText("00:" + seconds);
        }
        timerHandler.postDelayed(timerTask, 1000);
    }

    /**
     * Used here only to post and remove timerTask. Returning false from the callback leaves any
     * message to the Handler's default handling.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * The camera is never switched in place. A new instance starts with the opposite facing and
     * this one finishes, and onPause releases the camera.
     */
    private void restartWithCamera() {
        Intent intent = new Intent(this, VideoRecodeActivity.class);
        intent.putExtra("isFrontCameraSelect", !frontCamera);
        startActivity(intent);
        finish();
    }

    /**
     * 判断是哪个摄像头
     * @return
     */
    private int getCameraFacing() {
        int cameraFacing;
        if (frontCamera) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        return cameraFacing;
    }

    /**
     * 查找用后置还是前置摄像头
     *
     * @return 的摄像头的id
     */
    private int findCameraId() {
        // Returns the index of the first camera whose facing matches frontCamera, or -1 when none
        // matches.
        int cameraFacing = getCameraFacing();
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tries QUALITY_HIGH first, then QUALITY_LOW, and throws a RuntimeException when neither
     * profile is available.
     */
    private CamcorderProfile getLowQualityProfile() {
        CamcorderProfile lowProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        if (lowProfile != null) {
            return lowProfile;
        }
        lowProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        if (lowProfile != null) {
            return lowProfile;
        }
        throw new RuntimeException("No quality level found");
    }

    /**
     * startRecording unlocked the camera for the recorder, so it is locked again before the
     * preview restarts. Runtime errors in that step are swallowed. The controls always return to
     * the ready state with a toast.
     */
    private void recoverFromRecorderError() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
            }
            if (camera != null) {
                camera.lock();
                camera.startPreview();
            }
        } catch (RuntimeException e) {
            e.getLocalizedMessage();
        }
        switchCameraButton.setVisibility(View.VISIBLE);
        recordButton.setImageDrawable(getResources().getDrawable(R.mipmap.shot_start_icon));
        ToastUtil.showToast("录制失败，请重试");
    }

    private boolean hasFrontCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    /**
     * 配置 MediaRecorder
     *
     * @throws Exception
     */
    private void configRecorder() throws Exception {
        // Calls follow the order MediaRecorder requires: the camera and sources come before
        // setProfile, which sets format and encoders. Output file, hint and listener are set
        // before prepare() in startRecording.
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        CamcorderProfile profile = getProfile();
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        // Aims at 1280x720. chooseSize keeps sizes within 0.1 of the 16:9 ratio and picks the
        // height closest to 720; that width and height replace the profile's.
        Map<String, Integer> map = chooseSize(getSupportedSizes(Build.VERSION.SDK_INT), 1280, 720);
        profile.videoFrameWidth = map.get("width");
        profile.videoFrameHeight = map.get("height");
        // 1 * 1024 * 1024 = 1,048,576 bits per second.
        profile.videoBitRate = 1 * 1024 * 1024;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        mediaRecorder.setProfile(profile);
        // When the limit is reached the recorder reports MAX_DURATION_REACHED to onInfo, which
        // calls stopRecording.
        mediaRecorder.setMaxDuration(20 * 1000); //最大拍摄时间为20秒
        mediaRecorder.setOutputFile(videoPath); //设置视频输出路径和文件名
        int rotation = getDisplayRotation();
        // The front camera always gets a 270-degree hint, while the back camera uses the value
        // from getDisplayRotation.
        if (frontCamera) {
            mediaRecorder.setOrientationHint(270);
        } else {
            mediaRecorder.setOrientationHint(rotation);
        }
        mediaRecorder.setOnInfoListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The record button toggles on the recording flag; the other button restarts with the
        // opposite camera.
        switch (v.getId()) {
            case R.id.iv_record:
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.iv_changeCamera:
                restartWithCamera();
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recode);
        initViews();
        initData();
    }

    private void initData() {
        // A missing extra means the back camera.
        frontCamera = getIntent().getBooleanExtra("isFrontCameraSelect", false);
        openCamera();
        // The path is fixed per activity instance, and a switch or retry after an error records to
        // the same file.
        videoPath = AppPaths.videoDir + CommonUtils.getFileNamePrefix() + System.currentTimeMillis() + ".mp4";
        surfaceHolder = surfaceView.getHolder();
        // Removing first keeps this activity registered only once with the holder.
        surfaceHolder.removeCallback(this);
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        timeText = (TextView) findViewSafely(R.id.tv_recordTime);
        recordButton = (ImageView) findViewSafely(R.id.iv_record);
        recordButton.setOnClickListener(this);
        switchCameraButton = (ImageView) findViewSafely(R.id.iv_changeCamera);
        switchCameraButton.setOnClickListener(this);
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        // The preview is stopped and its callback cleared before release. Dropping cameraParams
        // makes the next openCamera read fresh parameters. The recorder is released too, and the
        // next startRecording creates a new one.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            previewing = false;
            camera.release();
            camera = null;
            cameraParams = null;
        }

        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * 兼容旧版本
     *
     * @return 清晰度文件
     */
    public CamcorderProfile getProfile() {
        // Below Honeycomb it goes straight to getLowQualityProfile. Otherwise it prefers 720P,
        // then 480P, then that same fallback.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return getLowQualityProfile();
        }
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        }
        return getLowQualityProfile();
    }

    /**
     * 获取摄像头的方向
     *
     * @return
     */
    public int getCameraOrientation() {
        // Looks up the id again from frontCamera, so the result follows the camera that openCamera
        // actually chose.
        int cameraId = findCameraId();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    @Override
    protected void onPause() {
        // stopRecording is called whenever a recorder exists; if recording was on, it opens the
        // upload screen. The release afterwards then does nothing. The activity always finishes
        // when paused.
        if (mediaRecorder != null) {
            stopRecording();
        }
        releaseCamera();
        finish();
        super.onPause();
    }

    /**
     * 找到合适的照片大小返回带宽和高的键值对关系的map
     *
     * @param supportedSizes
     * @param w
     * @param h
     * @return
     */
    public Map<String, Integer> chooseSize(List<Camera.Size> supportedSizes, int w, int h) {//从列表中选取最符合条件的分辨率
        // Example for 1280x720 (ratio 1.778): 1920x1080 matches the ratio with a height difference
        // of 360, and 640x480 (1.333) is skipped. 1280x720 matches with a difference of 0 and
        // wins. A null list gives null.
        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (supportedSizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : supportedSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // The comparison is strict, so among sizes with equal height difference the earlier
            // one in the list is kept.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Second pass without the ratio test, used only when no size was within the tolerance;
            // it just takes the nearest height.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : supportedSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        Map<String, Integer> sizeMap = new HashMap<>();
        sizeMap.put("width", optimalSize.width);
        sizeMap.put("height", optimalSize.height);
        return sizeMap;
    }

    /**
     * 获取屏幕方向
     *
     * @return
     */
    public int getDisplayRotation() {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();
        int degrees = 0;
        // Turns the Surface rotation constant into degrees; an unknown value counts as 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (frontCamera) {
            // Example: front camera orientation 270 with display 90 gives (270 + 90) % 360 = 0,
            // then (360 - 0) % 360 = 0. Back camera orientation 90 with display 0 gives (90 - 0 +
            // 360) % 360 = 90.
            int result = (getCameraOrientation() + degrees) % 360;
            // compensate the mirror
            result = (360 - result) % 360;
            return result;
        } else {
            return (getCameraOrientation() - degrees + 360) % 360;
        }
    }

    /**
     * 版本兼容，获取摄像头支持的大小
     *
     * @param sdkVersion
     * @return
     */
    protected List<Camera.Size> getSupportedSizes(int sdkVersion) {
        //使用 VideoSizes
        List<Camera.Size> sizes = null;
        // Needs cameraParams, so openCamera must have succeeded. From Honeycomb on it prefers
        // video sizes and falls back to preview sizes when that list is null.
        if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            sizes = cameraParams.getSupportedPreviewSizes();
        } else {
            sizes = cameraParams.getSupportedVideoSizes();
            if (sizes == null) {
                sizes = cameraParams.getSupportedPreviewSizes();
            }
        }
        return sizes;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        try {
            // A running preview is stopped before its parameters change, and is started again
            // below.
            if (previewing) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
            }
            // 选择合适的预览尺寸
            Map<String, Integer> map = chooseSize(cameraParams.getSupportedPreviewSizes(), width, height);
            cameraParams.setPreviewSize(map.get("width"), map.get("height"));
            cameraParams.setPreviewFormat(ImageFormat.NV21);  // 设置预览的图片格式
            camera.setParameters(cameraParams);
            // Focus mode is set in its own try, so a device that rejects continuous video focus
            // keeps the size and format already applied.
            try {
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO); // 聚焦模式 连续对焦模式
                camera.setParameters(cameraParams);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            camera.setDisplayOrientation(getDisplayRotation());
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.cancelAutoFocus();
            previewing = true;
        } catch (Exception e) {
            // Any failure leaves previewing false, so the next surfaceChanged does not call
            // stopPreview.
            previewing = false;
            e.getLocalizedMessage();
        }
    }

    public void openCamera() {
        try {
            // When a front camera is asked for but not present, the back camera is used.
            if (frontCamera) {
                if (hasFrontCamera()) {
                    camera = Camera.open(findCameraId());
                    frontCamera = true;
                } else {
                    frontCamera = false;
                    camera = Camera.open(findCameraId());
                }
            } else {
                camera = Camera.open(findCameraId());
            }
            // Parameters are read only when none are cached.
            if (camera != null && cameraParams == null) {
                cameraParams = camera.getParameters();
            }
        } catch (Exception e) {
            String error = e.getLocalizedMessage();
            if(!TextUtils.isEmpty(error)){
                // A failure whose message mentions the camera service opens the permission
                // settings dialog for camera permissions. Any other failure leaves camera null
                // without a message.
                if (error.contains("Fail to connect to camera service")) {
                    PermissionUtils.showPermissionSettingDialog(VideoRecodeActivity.this, PermissionUtils.getCameraPermissions());
                }
            }
        }
    }

    protected void startRecording() {
        try {
            seconds = 0;
            // recording stays false until start() succeeds, so after a failure stopRecording does
            // not try to stop the recorder.
            recording = false;
            camera.unlock();// 解锁相机，交给 MediaRecorder 使用
            switchCameraButton.setVisibility(View.GONE);
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }
            configRecorder();
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            recordButton.setImageDrawable(getResources().getDrawable(R.mipmap.shot_end_icon));
            // The first tick comes after 1.5 seconds and each later one a second apart.
            timerHandler.postDelayed(timerTask, 1500);
        } catch (Exception e) {
            e.getLocalizedMessage();
            String error = e.getLocalizedMessage();
            if(!TextUtils.isEmpty(error)){
                // Messages that mention the audio source, "failed" or "Permission" release
                // everything, show the permission text and finish. Other errors, and errors with
                // no message, go back to the ready state.
                if (error.contains("setAudioSource") || error.contains("failed") || error.contains("Permission")) {
                    releaseCamera();
                    ToastUtil.showToast(getResources().getString(R.string.stop_recode_video_permission_msg));
                    finish();
                    return;
                }
            }
            recoverFromRecorderError();
        }
    }

    public void stopRecording() {
        try {
            recordButton.setImageDrawable(getResources().getDrawable(R.mipmap.shot_start_icon));
            // The timer is removed and the controls restored even when nothing is being recorded.
            timerHandler.removeCallbacks(timerTask);
            switchCameraButton.setVisibility(View.VISIBLE);
            if (recording) {
                recording = false;
                // If stop() throws a RuntimeException, the catch below deletes the partial file
                // and restores the ready state. That happens only while the recorder still exists.
                mediaRecorder.stop();
                releaseCamera();
                // The upload screen receives the file path and the elapsed seconds as a string,
                // and this screen finishes.
                Intent intent = new Intent(this, UploadResumeVideoActivity.class);
                intent.putExtra("videoUrl", videoPath);
                intent.putExtra("videoTime", String.valueOf(seconds));
                startActivity(intent);
                finish();
            }
        } catch (RuntimeException e) {
            e.getLocalizedMessage();
            if (mediaRecorder != null) {
                new File(videoPath).delete();
                recoverFromRecorderError();
            }
        }
    }
}
