/*
 * Manages the user's album photos: it loads them from the server and shows them in a grid with a
 * trailing add tile. The user can add photos through the picture editor, delete them in edit mode,
 * or open them full size. imagePaths is the shared state. Server entries are stored as JSON object
 * strings, newly picked photos are inserted at the front as plain URLs, and after loading the last
 * entry is the add sentinel. Each change to the list ends in refreshAlbumView, which recomputes
 * the counter, the empty state and the title button from the list size.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.PictureEditorHelper;
import com.basic.tools.glide.BasicPictureHandle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

/**
 * 上传个人的形象照的界面
 */

public class UploadAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView albumGrid;
    private TextView addImageView,uploadCountView;
    private AlbumGridAdapter albumAdapter;
    /**
     * selectedPaths is rebuilt on each photo tap as imagePaths without the trailing sentinel.
     */
    private ArrayList<String> imagePaths = new ArrayList<>(),selectedPaths = new ArrayList<>();
    /**
     * True while photo taps delete instead of opening the full-size view; it is reset once the
     * album has no photos left.
     */
    private boolean editMode = false;

    /**
     * 删除形象照
     * @param position 形象照对应的位置
     */
    private void deleteImage(final int position) {
        showLoadingDialog("删除中...");
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("part", "album");
        try {
            // div_id is the id field of the stored JSON entry. A photo added locally is a plain
            // URL, so parsing throws and the failure message is shown without sending a request.
            requestData.put("div_id",new JSONObject(imagePaths.get(position)).optString("id"));
        } catch (JSONException e) {
            LogUtils.logError(e.getLocalizedMessage());
            dismissDialogWithResult("删除失败...", false, false);
            return;
        }
        NetWorkRequest.request(this, "delete_resume", requestData, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // The position captured when the delete began is removed only after the
                        // server reports success.
                        imagePaths.remove(position);
                        refreshAlbumView();
                        dismissDialogWithResult("删除成功...", true, false);
                    } else {
                        dismissDialogWithResult("删除失败...", false, false);
                    }
                } catch (JSONException e) {
                    dismissDialogWithResult("删除失败...", false, false);
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 从后台加载当前用户的形象照
     */
    private void loadAlbumData() {
        NetWorkRequest.request(this, "get_resume&part=album", null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success, the album array inside data goes to showAlbumImages; otherwise
                    // the server's msg is passed to the fail state.
                    if (jsonObject.optBoolean("success")) {
                        showLoadingState(2);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        showAlbumImages(dataObject.optJSONArray("album"));
                    } else {
                        setLoadingState(3, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 将形象照数据添加到AlbumGridAdapter中，展示照片；末尾追加一项“添加”按钮
     *
     * @param jsonArray 形象照的JSON数组格式
     */
    private void showAlbumImages(JSONArray jsonArray) {
        try {
            // The sentinel is appended after the server entries, so it sits last, where
            // onItemClick and refreshAlbumView expect it.
            String url = "add";
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++){
                    imagePaths.add(jsonArray.optJSONObject(i).toString());
                }
            }
            setTitleBarRight(imagePaths.size() > 0, "编辑");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);
            imagePaths.add(jsonObject.toString());
            albumAdapter = new AlbumGridAdapter(this);
            albumGrid.setAdapter(albumAdapter);
            refreshAlbumView();
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * AlbumGridAdapter中数据改变后，重新更新数据
     */
    private void refreshAlbumView() {
        try {
            // A size above one means at least one photo besides the sentinel. For example, three
            // photos give a size of four and a counter of 3 of 6.
            boolean isHaveData = imagePaths.size() > 1;
            addImageView.setVisibility(isHaveData ? View.GONE : View.VISIBLE);
            albumGrid.setVisibility(isHaveData ? View.VISIBLE : View.GONE);
            uploadCountView.setText("已上传：" + (isHaveData ? imagePaths.size() - 1 : 0) + "/6张");
            // With no photos left, edit mode is switched off, so the title button shows its edit
            // label and tapping the add tile opens the picture editor again.
            if (imagePaths.size() == 1 || imagePaths.size() == 0)
                editMode = false;
            setTitleBarRight(isHaveData, editMode ? "完成" : "编辑");
            albumGrid.setAdapter(albumAdapter);
            albumAdapter.setData(imagePaths, editMode);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        loadAlbumData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        // The label is set from the old flag before it flips: leaving view mode shows the done
        // label, and leaving edit mode shows the edit label.
        setTitleBarRightText(editMode ? "编辑" : "完成");
        editMode = !editMode;
        albumAdapter.setData(imagePaths, editMode);
    }

    @Override
    public void setLoadingState(int loadingState, String message) {
        super.setLoadingState(loadingState,message);
    }

    /**
     * 初始化view控件，包括GridView
     */
    public void initAlbumViews() {
        // 初始化标题栏及加载状态相关的view
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        setTitleBarRightVisible(false);
        setTitleText("上传形象照");
        albumGrid = (GridView) findViewSafely(R.id.gridView);
        addImageView = (TextView) findClickableView(R.id.tv_addImage,true);
        uploadCountView = (TextView) findViewSafely(R.id.tv_uploadImageCount);
        albumGrid.setOnItemClickListener(this);
        findClickableView(R.id.tv_skip, true);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, while the skip button finishes without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip: {
                // 跳过形象照上传
                finish();
                break;
            }
            // 添加照片按钮的点击事件，选择照片
            case R.id.tv_addImage:
                PictureEditorHelper.openPictureEditor(this, new BasicPictureHandle.SingleResultCallback() {
                    @Override
                    public void onSingleResult(boolean isSuccess, String url) {
                        if (isSuccess && !TextUtils.isEmpty(url)) {
                            imagePaths.add(0, url);
                            refreshAlbumView();
                        }
                    }
                });
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_album);
        initAlbumViews();
        // The views must exist before loading starts, because the callback fills the grid and the
        // counter.
        showLoadingState(1);
        loadAlbumData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击添加照片按钮时，选择获取照片方式
        if (!editMode && position == imagePaths.size() - 1) {
            // The last position is the sentinel tile. A picked URL is inserted at the front, so
            // the sentinel stays last.
            PictureEditorHelper.openPictureEditor(this, new BasicPictureHandle.SingleResultCallback() {
                @Override
                public void onSingleResult(boolean isSuccess, String url) {
                    if (isSuccess && !TextUtils.isEmpty(url)) {
                        imagePaths.add(0, url);
                        refreshAlbumView();
                    }
                }
            });
            return;
        }

        // 点击某张形象照，删除该照片
        if (editMode) {
            // The sentinel tile is never deleted.
            if (position < imagePaths.size() - 1) {
                deleteImage(position);
            }
        } else {
            // 点击某张形象照，跳转到查看大图界面
            selectedPaths.clear();
            // The sentinel is dropped. Because it is last, position still points to the same photo
            // in selectedPaths.
            for (int i = 0; i < imagePaths.size() - 1; i++) {
                selectedPaths.add(imagePaths.get(i));
            }
            LookAtTheBigPictureActivity.start(this, position, selectedPaths, null);
        }
    }
}
