/*
 * Manages the user's video resume: fetches the videos with "get_resume&part=video" on each resume,
 * draws them as equal-width tiles with a trailing record tile, and deletes them with
 * "delete_resume". New videos come through VideoSourceDialog, either recorded after camera and
 * audio permissions are granted, or picked from storage and checked for type and length. A picked
 * file is used by its path or first copied on a worker thread, then handed to EditVideoActivity in
 * trim or copy mode depending on its duration. videoArray is the shared state: loadVideos replaces
 * it, deleteVideo filters it, and refreshVideoList rebuilds every tile from it.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.VideoSourceDialog;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.file.FileUtils;
import com.basic.util.MediaFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频简历
 */
public class ShortVideoActivity extends BaseActivity implements VideoSourceDialog.VideoSourceListener {

    private LinearLayout noVideoLayout, hasVideoLayout, videoContainer;
    private RelativeLayout recordLayout;
    /**
     * Last video list from the server; null before the first successful load.
     */
    private JSONArray videoArray;
    /**
     * Width of one tile, a third of the usable screen width, computed in initViews and used by
     * both tile builders.
     */
    private int itemWidth = 0;

    /**
     * 删除视频
     */
    private void deleteVideo(final JSONObject item) {
        showLoadingDialog("删除中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "video");
        // The server identifies the entry to delete by its video_id, sent as div_id.
        params.put("div_id", item.optString("video_id"));
        NetWorkRequest.request(this, "delete_resume", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    boolean success = response.optBoolean("success");
                    if (success) {
                        // On success the entry is dropped from the local array and the tiles
                        // redrawn, without fetching the list again.
                        videoArray = JsonUtils.removeWhereFieldEquals(videoArray, "video_id", item.optString("video_id"));
                        refreshVideoList();
                        ToastUtil.showToast("删除成功");
                    } else {
                        ToastUtil.showToast(response.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    ToastUtil.showToast("删除失败");
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 对视频item数据进行填充
     */
    private View createVideoItem(final JSONObject item) {
        try {
            View itemLayout = LayoutInflater.from(this).inflate(R.layout.activity_short_video_item_layout, null);
            String videoUrl = item.optString("video_url");//视频地址
            String videoImageUrl = item.optString("video_image_url");//视频封面地址
            String videoFileName = videoUrl.substring(videoUrl.lastIndexOf("/"), videoUrl.length());//视频文件名
            final String localVideoPath = AppPaths.videoDir + videoFileName;//视频本地地址
            // Checked once when the tile is built: a tap plays the local copy if it existed then,
            // otherwise streams the URL.
            final boolean exists = new File(localVideoPath).exists();//本地地址是否存在
            RelativeLayout videoThumbnailLayout = (RelativeLayout) itemLayout.findViewById(R.id.rl_videoThumbnail);//视频列表展示缩略图
            ImageView deleteVideo = (ImageView) itemLayout.findViewById(R.id.iv_deleteVideo);//删除当前视频
            final ImageView videoThumbnail = (ImageView) itemLayout.findViewById(R.id.iv_videoThumbnail);//服务端返回的视频列表展示的缩略图
            //设置布局参数
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoThumbnailLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            videoThumbnailLayout.setLayoutParams(layoutParams);
            // An empty cover URL leaves the layout's own thumbnail in place.
            if (!TextUtils.isEmpty(videoImageUrl)) {
                ImageLoader.getInstance().loadImage(this, videoImageUrl, videoThumbnail, R.mipmap.vdio_img);
            }
            videoThumbnailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivity(ShortVideoActivity.this, PLVideoTextureActivity.class, "videoUrl", exists ? localVideoPath : videoUrl);
                }
            });
            deleteVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteVideo(item);
                }
            });
            return itemLayout;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Returned when building the tile fails; refreshVideoList skips null tiles.
        return null;
    }

    /**
     * 创建录制视频item
     */
    private View createRecordItem() {
        try {
            View itemLayout = LayoutInflater.from(this).inflate(R.layout.activity_short_video_record_item_layout, null);
            RelativeLayout recordLayout = (RelativeLayout) itemLayout.findViewById(R.id.rl_recordShortVideo);
            // Same width as the video tiles so record and video tiles line up in one row.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recordLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            recordLayout.setLayoutParams(layoutParams);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示选择视频来源dialog(录制)
                    VideoSourceDialog videoSourceDialog = new VideoSourceDialog(ShortVideoActivity.this);
                    videoSourceDialog.setListener(ShortVideoActivity.this);
                    videoSourceDialog.show();
                }
            });
            return itemLayout;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Returned when inflating or sizing the record tile fails.
        return null;
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        loadVideos();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /**
     * 录制前权限判断回调
     */
    private void onPermissionResult(boolean allPass, List failed) {
        // Recording opens only when every permission was granted; a denial shows nothing.
        if (allPass) {
            CommonUtils.startActivity(this, VideoRecodeActivity.class);
        }
    }

    @Override
    public void onTakeVideo() {
        // Asks for camera and audio permissions; the callback decides whether recording starts.
        PermissionRequester.Request request = getToolsComponent().newRequest();
        request.setPermissions(PermissionUtils.getCameraAndAudioPermissions());
        request.setCallback(this::onPermissionResult);
    }

    @Override
    public void onLocalVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);//返回选中浏览的数据
        // The request code 257 must match the check in onActivityResult.
        startActivityForResult(intent, 257);
    }

    /**
     * 初始化布局参数
     */
    private void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitleBarRightVisible(false);
        setTitleText("短视频简历");
        noVideoLayout = (LinearLayout) findViewSafely(R.id.ll_noShortVideo);
        hasVideoLayout = (LinearLayout) findViewSafely(R.id.ll_haveShortVideo);
        videoContainer = (LinearLayout) findViewSafely(R.id.ll_addVideoItem);
        recordLayout = (RelativeLayout) findClickableView(R.id.rl_recordShortVideo, true);
        findViewSafely(R.id.rl_recordShortVideo01).setOnClickListener(this);
        findViewSafely(R.id.tv_seeOtherVideo01).setOnClickListener(this);
        findViewSafely(R.id.tv_seeOtherVideo).setOnClickListener(this);
        // e.g. a 1080 px screen with dp2px(20) giving 60 px yields (1080 - 60) / 3 = 340 px per
        // tile.
        itemWidth = (CommonUtils.getDisplayMetrics(this).widthPixels - CommonUtils.dp2px(20.0F)) / 3;//三个item占据的宽
    }

    /**
     * 处理返回的视频地址
     */
    private void prepareVideo(final String fileType, final Uri uri, final long duration) {
        // Called on a worker thread; copies the picked content to a new file named for its type,
        // then switches back to the UI thread to open the editor or show an error.
        final String tmpPath = AppPaths.newVideoPath(fileType);
        boolean copied = false;
        try {
            copied = FileUtils.saveUri(tmpPath, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Copied into a final local so the Runnable can capture the result.
        final boolean copiedOk = copied;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (copiedOk) {
                    openEditVideo(tmpPath, duration);
                } else {
                    ToastUtil.showToast("视频获取失败");
                }
                // Dismisses the loading dialog shown by handleVideoUri whether or not the copy
                // worked.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from onLocalVideo with returned data is handled; a cancelled pick
        // is ignored.
        if (requestCode == 257 && resultCode == RESULT_OK && data != null) {
            //获取到视频地址
            handleVideoUri(data.getData());
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK to the caller, whether or not anything changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Both record views open the same source dialog as the record tile.
            case R.id.rl_recordShortVideo://视频录制
            case R.id.rl_recordShortVideo01://视频录制
                VideoSourceDialog videoSourceDialog = new VideoSourceDialog(this);
                videoSourceDialog.setListener(this);
                videoSourceDialog.show();
                break;
            // Both "see other" texts open the example videos screen.
            case R.id.tv_seeOtherVideo:
            case R.id.tv_seeOtherVideo01:
                CommonUtils.startActivity(this, ShortVideoDemoActivity.class);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video);
        initViews();
        //默认显示加载中
        showLoadingState(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, not only on creation, so the tiles follow the
        // server list.
        loadVideos();
    }

    private void loadVideos() {
        NetWorkRequest.request(this, "get_resume&part=video", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    boolean success = response.optBoolean("success");
                    if (success) {
                        showLoadingState(2);
                        // Replaces the whole array with the server's copy before redrawing.
                        videoArray = response.optJSONObject("data").optJSONArray("video");
                        refreshVideoList();
                    } else {//获取数据失败
                        setLoadingState(3, response.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 刷新视频数据列表
     */
    private void refreshVideoList() {
        try {
            videoContainer.removeAllViews();
            if (videoArray != null && videoArray.length() > 0) {//有视频
                hasVideoLayout.setVisibility(View.VISIBLE);
                noVideoLayout.setVisibility(View.GONE);
                // The separate record layout shows only while there are fewer than 3 videos.
                recordLayout.setVisibility(videoArray.length() < 3 ? View.VISIBLE : View.GONE);
                //添加数据
                for (int i = 0; i < videoArray.length(); i++) {
                    View item = createVideoItem(videoArray.optJSONObject(i));
                    if (item != null) {
                        videoContainer.addView(item);
                    }
                }
                // e.g. 2 videos give 2 tiles plus a record tile; exactly 3 videos fill the row
                // with no record tile.
                if (videoArray.length() != 3) {//数量不等于3时添加录制item
                    videoContainer.addView(createRecordItem());//创建录制item
                }
            } else {//没有视频
                hasVideoLayout.setVisibility(View.GONE);
                noVideoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 从相册选择视频
     */
    private void handleVideoUri(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            BasicMediaFileInfo mediaInfo = MediaFileUtils.getMediaFileInfo(uri);
            String mimeType = mediaInfo.getFileType();//文件类型
            long duration = CommonUtils.getVideoDuration(uri);//视频时长
            // The file type must end in ".mp4" or ".3gp"; anything else is refused with a toast.
            if (!mimeType.endsWith(".mp4") && !mimeType.endsWith(".3gp")) {
                ToastUtil.showToast("暂不支持该格式视频,请使用MP4/3gp格式视频");
            } else if (duration >= (5 * 60 * 1000)) {//视频时长超过5分钟
                ConfirmDialog confirmDialog = new ConfirmDialog(ShortVideoActivity.this, "视频时长超过5分钟,请更换视频", true);
                confirmDialog.show();
            } else {//时长满足要求
                showLoadingDialog("加载中...");
                String realPath = mediaInfo.getPath();
                // With a readable path the editor opens at once; otherwise the content is copied
                // on a new thread so the copy does not block the UI thread.
                if (!TextUtils.isEmpty(realPath)) {
                    openEditVideo(realPath, duration);
                    dismissLoadingDialog();
                } else {//如果真实路径获取失败,则在工作线程中复制视频
                    new Thread(() -> prepareVideo(mimeType, uri, duration)).start();
                }
            }
        } catch (Exception e) {
            // Any failure while reading the picked file is only logged; the user sees no message.
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void openEditVideo(String path, long duration) {
        int editType;
        // 20 * 1000 = 20000 ms; e.g. a 25 s video opens in trim mode, while one of exactly 20 s
        // opens in copy mode.
        if (duration > 20 * 1000) {//视频时长大于20秒,执行剪辑视频页面
            editType = EditVideoActivity.TYPE_TRIM;
        } else {//剪辑上传页面
            editType = EditVideoActivity.TYPE_COPY;
        }
        Intent intent = new Intent(this, EditVideoActivity.class);
        intent.putExtra("path", path);
        intent.putExtra(EditVideoActivity.extraKey, editType);
        startActivity(intent);
    }

}
