/*
 * Lets the user write a post, attach at most one picture and publish it. Pressing the title bar's
 * right button checks the text and shows a loading dialog. Without a picture it publishes at once
 * with an empty album; with one it uploads the picture through FileTransfer first. The upload
 * answer comes back to the handler, which passes the returned url to publish. The loading dialog
 * stays up across both requests and is dismissed by whichever step ends the flow; on success the
 * new post goes back as the result and the screen closes.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileTransfer;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Publishes a gossip post: text and at most one picture, either a job/company screenshot handed
 * in as "imagePath" (with "gossip_type" and "param_ids") or one the user picks. The picture is
 * uploaded first; the new post goes back to the caller as "gossip_data".
 */
public class GossipReleaseActivity extends BaseActivity {
    private EditText contentEdit;
    private ImageView pictureView;
    /**
     * Path of the picture to upload; empty means publish without a picture. showPicture is the
     * only writer, so a later pick replaces an earlier one.
     */
    private String imagePath = "";
    /**
     * Intent params read in onCreate; besides the starting picture they carry gossip_type and
     * param_ids, which publish forwards unchanged.
     */
    private HashMap<String, String> params;

    /**
     * Only messages with what 257 are handled, and every message returns true. A non-JSON body or
     * a missing data object throws inside the try and ends at the failure toast, as does a
     * response whose success is false.
     */
    private Handler handler = new Handler(msg -> {
        // 257: upload response received
        if (msg.what == 257) {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                if (json.optBoolean("success")) {
                    // publish keeps the loading dialog open, so returning here skips the dismissal
                    // and failure toast below.
                    publish(json.optJSONObject("data").optString("url"));
                    return true;
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            dismissLoadingDialog();
            ToastUtil.showToast("图片上传失败，请稍后重试！");
        }
        return true;
    });

    private void publish(String album) {
        HashMap<String, String> request = new HashMap<>();
        request.put("content", contentEdit.getText().toString().trim());
        request.put("album", album);
        request.put("gossip_type", CommonUtils.getMapValue(params, "gossip_type"));
        request.put("param_ids", CommonUtils.getMapValue(params, "param_ids"));
        NetWorkRequest.request(this, "gossip_publish", request, new StringCallback() {
            @Override
            public void onResult(String result) {
                // Dismissed first, so every outcome below, a parse error included, closes the
                // dialog.
                dismissLoadingDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        ToastUtil.showToast("发布成功");
                        JSONObject data = json.optJSONObject("data");
                        // A success without a data object still returns RESULT_OK, with an empty
                        // gossip_data string.
                        setResult(RESULT_OK, new Intent().putExtra("gossip_data", data == null ? "" : data.toString()));
                        finish();
                    } else {
                        // On a server refusal the screen stays open with the typed text and
                        // picture, so pressing publish again repeats the whole flow, upload
                        // included.
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("发布失败");
                }
            }
        });
    }

    private void showPicture(String path) {
        imagePath = path;
        // decodeFile reads the file at its full size.
        pictureView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        // Text is required even when a picture is set, and the check runs before the loading
        // dialog appears.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            ToastUtil.showToast("请输入帖子内容");
            return;
        }
        showLoadingDialog("发布中...");
        if (TextUtils.isEmpty(imagePath)) {
            publish("");
        } else {
            FileTransfer.uploadFile(imagePath, getClass().getSimpleName(), handler);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_gossipPicture) {
            // A cancelled or empty edit leaves the current picture as it was.
            PictureEditorHelper.openPictureEditor(this, (result, path) -> {
                if (result && !TextUtils.isEmpty(path)) {
                    showPicture(path);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_release);
        initTitleBar();
        setTitleText("发布帖子");
        setTitleBarRight(true, "发布");
        params = CommonUtils.getIntentParams(this);
        contentEdit = findViewById(R.id.et_gossipContent);
        pictureView = (ImageView) findClickableView(R.id.iv_gossipPicture, true);
        // A screenshot handed in by the caller is shown and uploaded unless the user picks another
        // one.
        String path = CommonUtils.getMapValue(params, "imagePath");
        if (!TextUtils.isEmpty(path)) {
            showPicture(path);
        }
    }
}
