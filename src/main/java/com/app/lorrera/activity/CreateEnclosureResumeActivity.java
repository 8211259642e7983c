/*
 * Lets the user add an attachment resume, either from a file on the phone or through the
 * computer-upload screen. A picked file is size-checked, copied into a local file if it has no
 * direct path, and uploaded by FileTransfer, which reports progress and the server reply to
 * UploadHandler. A successful upload opens PreviewEnclosureActivity. The computer route instead
 * asks for confirmation and then asks the server whether a resume now exists. Request codes 1
 * (file picker), 2 (computer upload) and 3 (preview) link each started screen to its branch in
 * onActivityResult, and both routes can end by returning RESULT_OK.
 */
package com.app.lorrera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.FileTransfer;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.UploadProgressDialog;
import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.file.FileUtils;
import com.basic.util.MediaFileUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择附件类型
 */
public class CreateEnclosureResumeActivity extends BaseActivity {
    private final static String TAG = CreateEnclosureResumeActivity.class.getSimpleName();

    /**
     * Created along with the activity and holds it only through a weak reference. Messages that
     * arrive after the activity is collected find null and are dropped.
     */
    private final UploadHandler uploadHandler = new UploadHandler(this);
    /**
     * Created lazily on the first upload and reused for later ones.
     */
    private UploadProgressDialog progressDialog;

    /**
     * Passed on unchanged to PreviewEnclosureActivity; null when the starting intent lacks the
     * extra.
     */
    private String fromPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_enclosure_resume);

        initViews();
    }

    private void initViews() {
        initTitleBar();
        initStatusBar(R.color.white);
        setTitleText("");
        findClickableView(R.id.cl_computerLayout, true);
        findClickableView(R.id.cl_phoneLayout, true);

        Intent intent = getIntent();
        if (intent != null) {
            fromPage = intent.getStringExtra("intent_key_from_original_page");
        }
    }

    /**
     * Asks the server whether the user now has a resume. The loading dialog is dismissed in
     * handleResumeCheck's finally block.
     */
    private void checkResumeExists() {
        showLoadingDialog("");
        NetWorkRequest.request(CreateEnclosureResumeActivity.this, "person_has_resume", null, response -> {
            handleResumeCheck(response);
        });
    }

    private void handleResumeCheck(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                boolean hasResumeFlag = dataObj.optBoolean("has_resume");
                // The flag is stored before branching; CreateResumeActivity reads it in its
                // onActivityResult to decide whether to close as well.
                UserPreferences.setResumeFlag(hasResumeFlag);
                // Only a confirmed resume ends this screen with RESULT_OK; otherwise the user
                // stays here after a toast.
                if (hasResumeFlag) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast("");
                }
            } else {
                String message = jsonObject.optString("msg");
                ToastUtil.showToast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the file picker. A missing result intent is ignored, and a null Uri is handled
        // in uploadSelectedFile.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                uploadSelectedFile(data.getData());
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // After the computer-upload screen returns OK, the user must confirm before
            // checkResumeExists asks the server. Cancelling leaves the screen as it is.
            ConfirmDialog dialog = new ConfirmDialog(this, "是否在电脑端上传附件并转化为在线简历？", "已创建在线简历", "");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    checkResumeExists();
                }

            });
            dialog.show();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // The preview screen's OK is passed straight up to this screen's caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cl_computerLayout:
                CommonUtils.startActivityForResult(this, ComputerUploadResumeActivity.class, 2);
                break;
            case R.id.cl_phoneLayout:
                openFilePicker();
                break;
        }
    }

    private void openFilePicker() {
        // Accepts any MIME type with single selection and asks for read permission on the returned
        // Uri. A device with no handler for GET_CONTENT ends up in the catch below.
        Intent intentContent = new Intent(Intent.ACTION_GET_CONTENT);
        intentContent.setType("*/*");
        intentContent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intentContent.addCategory(Intent.CATEGORY_DEFAULT);
        intentContent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(Intent.createChooser(intentContent, ""), 1);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            ToastUtil.showToast("请安装文件管理器");
        }
    }

    private void uploadSelectedFile(Uri uri) {
        if (uri == null) {
            ToastUtil.showToast("");
            return;
        }

        String filePath;
        String fileName;
        try {
            BasicMediaFileInfo mediaFileInfo = MediaFileUtils.getMediaFileInfo(uri);
            filePath = mediaFileInfo.getPath();
            fileName = mediaFileInfo.getFileName();
            long fileSize = mediaFileInfo.getFileLength();
            // 10485760 bytes is 10 × 1024 × 1024, the 10 MB limit named in the toast; a file of
            // exactly that size is still accepted.
            if (fileSize > 10485760L) {
                ToastUtil.showToast("上传文件超过10M，请重新选择");
                return;
            }

            // 无法直接取得路径时，先把内容复制到本地文件
            if (TextUtils.isEmpty(filePath)) {
                // When the Uri gives no file path, its content is copied to a new app file named
                // after the original. filePath is replaced only if FileUtils.saveUri reports
                // success.
                boolean result = false;
                String path = AppPaths.newFilePath(fileName);
                try {
                    result = FileUtils.saveUri(path, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (result) {
                    filePath = path;
                }
            }

            Log.d(TAG, "slin uploadFile: uri = " + uri + "  path = " + filePath);
            if (progressDialog == null) {
                progressDialog = new UploadProgressDialog(this);
            }
            // Progress is reset to 0 before each upload because the dialog is reused.
            progressDialog.show();
            progressDialog.setProgress(0);
            // The class name is passed as a tag. Results come back later to uploadHandler as
            // messages 256 and 257.
            FileTransfer.uploadFile(filePath, CreateEnclosureResumeActivity.class.getSimpleName(), uploadHandler);
        } catch (Exception e) {
            // Failures while reading the Uri's details or starting the upload are only logged, and
            // the user stays on this screen.
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity. It handles two message kinds: 257
     * carries the server reply string in obj and 256 a progress value in arg1.
     */
    private static class UploadHandler extends Handler {

        private WeakReference<CreateEnclosureResumeActivity> activityRef;

        UploadHandler(CreateEnclosureResumeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 257) {//上传成功
                CreateEnclosureResumeActivity activity = activityRef.get();
                if (activity != null) {
                    activity.handleUploadResult((String) msg.obj);
                }
            } else if (what == 256) {//上传进度
                CreateEnclosureResumeActivity activity = activityRef.get();
                if (activity != null) {
                    activity.updateUploadProgress(msg.arg1);
                }
            }
        }
    }

    /**
     * Progress that arrives while no dialog exists is ignored.
     */
    private void updateUploadProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    private void handleUploadResult(String result) {
        Log.d(TAG, "slin uploadComplete: result = " + result);
        // The dialog is dismissed first, so no progress dialog stays on screen after an empty
        // reply, a failure message or a success.
        progressDialog.dismiss();
        if (TextUtils.isEmpty(result)) {
            ToastUtil.showToast("");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getBoolean throws when success is absent, which lands in the catch and shows the
                // same toast as a malformed reply.
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONArray imgJsonArray = data.getJSONArray("attach_img");
                    String attachId = data.optString("attach_id");

                    // The preview receives the attach_img array as a JSON string, the attachment
                    // id and the originating page, and its result returns under code 3.
                    Intent intent = new Intent(CreateEnclosureResumeActivity.this, PreviewEnclosureActivity.class);
                    intent.putExtra("intent_key_image_urls", imgJsonArray.toString());
                    intent.putExtra("intent_key_attach_id", attachId);
                    intent.putExtra("intent_key_from_original_page", fromPage);
                    startActivityForResult(intent, 3);
                } else {
                    String msg = jsonObject.optString("msg");
                    ToastUtil.showToast(TextUtils.isEmpty(msg) ? "" : msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast("");
            }
        }
    }

}
