/*
 * Edits one executive-team entry: the fields and a single photo are filled from a JSON string
 * passed in the launching Intent, or left blank for a new entry. Saving validates the inputs,
 * posts them as the save_manager request and, on success, sends the updated JSON back to the
 * caller through finishWithResult; deleting follows the same path with a delete request. A photo
 * is picked and uploaded through UploadUtils, and the upload result comes back through
 * uploadHandler, which stores it in photoJson and redraws the photo area via refreshPhotoView.
 * managerJson, photoJson and managerId are the state shared by loading, saving, deleting and
 * finishing.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.basic.tools.glide.BasicPictureHandle;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UploadUtils;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description  编写高管团队页面
 */
public class EditEnterpriseManagerActivity extends BaseActivity{

    /**
     * Intent extra key for the incoming entry JSON; the same string is also written into the
     * result JSON's type field so the receiver can tell which editor answered.
     */
    public static String TEAM_DATA_KEY="teamData";

    private EditText nameEdit,positionEdit,introEdit;
    private LinearLayout uploadHintLayout;
    private ImageView addImageView,deleteImageView;
    private Button deleteButton;

    /**
     * managerJson holds the entry being edited (null for a new one) and is the object returned to
     * the caller; photoJson holds the single photo record, whose photo_name is sent on save and
     * whose photo_url is displayed.
     */
    private JSONObject managerJson,photoJson;
    /**
     * Empty for a new entry; the save callback uses this emptiness to choose between create (model
     * "2") and update (model "3").
     */
    private String managerId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_edit_enterprise_manager);
        initViews();
        initData();
    }

    private void initViews(){
        initTitleBar("高管团队","",true,true,"");
        nameEdit=(EditText) findView(R.id.et_name);
        positionEdit=(EditText) findView(R.id.et_position);
        introEdit=(EditText) findView(R.id.et_intro);
        uploadHintLayout=(LinearLayout) findView(R.id.ll_uploadImageHint);
        addImageView=(ImageView) findClickableView(R.id.iv_uploadImage,true);
        deleteImageView=(ImageView) findClickableView(R.id.iv_deleteButton,true);
        deleteButton=(Button) findClickableView(R.id.btn_deleteButton,true);
        findClickableView(R.id.btn_saveButton,true);
    }

    private void initData(){
        try {
            String managerData=getIntent().getStringExtra(TEAM_DATA_KEY);
            if (!TextUtils.isEmpty(managerData)){
                managerJson=new JSONObject(managerData);
            }
            // Without an incoming JSON the entry is new, so the delete button is hidden because
            // there is no server record to delete.
            if (managerJson!=null) {
                nameEdit.setText(managerJson.optString("name"));
                positionEdit.setText(managerJson.optString("position"));
                introEdit.setText(managerJson.optString("details"));
                managerId=managerJson.optString("id");
                // Only the first element of imgs is used, since this screen edits a single photo.
                photoJson=managerJson.optJSONArray("imgs").optJSONObject(0);
            }else {
                deleteButton.setVisibility(View.GONE);
            }
            // Called on both paths so the photo area shows either the loaded photo or the upload
            // hint, and so photoJson is non-null afterwards.
            refreshPhotoView();
        }catch (Exception e){
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Checks name, then position, then intro, then photo, stopping at the first failure with a
     * dialog; a 6-character name, for example, is rejected before the position is looked at. The
     * values that pass are sent with managerId, which is empty for a new entry.
     */
    private void saveManager(){
        final String name=nameEdit.getText().toString();
        final String position=positionEdit.getText().toString();
        final String intro=introEdit.getText().toString();
        if (TextUtils.isEmpty(name)||name.length()<2||name.length()>5){
            showConfirmDialog("请输入2-5个字的姓名");
            return;
        }
        if(TextUtils.isEmpty(position)||position.length()<2||position.length()>10){
            showConfirmDialog("请输入2-10个字的职位");
            return;
        }
        if (TextUtils.isEmpty(intro)||intro.length()>60){
            showConfirmDialog("请输入1-60个字的简介");
            return;
        }
        // After the delete icon is tapped photoJson is an empty object, so photoName is empty here
        // and the user is asked to upload a photo.
        String photoName=photoJson!=null?photoJson.optString("photo_name"):"";
        if (TextUtils.isEmpty(photoName)){
            showConfirmDialog("请上传个人形象照");
            return;
        }

        HashMap<String,String> dataMap=new HashMap<>();
        dataMap.put("id",managerId);
        dataMap.put("name",name);
        dataMap.put("details",intro);
        dataMap.put("imgs_string",photoName);
        dataMap.put("position",position);

        showLoadingDialog(EditEnterpriseManagerActivity.this,"保存中...");
        NetWorkRequestUtils.request(EditEnterpriseManagerActivity.this, "save_manager", dataMap, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj=new JSONObject(response);
                    if (jsonObj.optBoolean("success")){
                        // On success the local JSON is rebuilt from the submitted values rather
                        // than from the response, so the caller gets what was sent; only a new
                        // entry's id is taken from the response's data.id.
                        if (managerJson==null)
                            managerJson=new JSONObject();
                        managerJson.put("id",managerId);
                        managerJson.put("name",name);
                        managerJson.put("details",intro);
                        managerJson.put("position",position);
                        managerJson.put("imgs",new JSONArray().put(photoJson));
                        if (TextUtils.isEmpty(managerId)){
                            managerId=jsonObj.optJSONObject("data").optString("id");
                            managerJson.put("id",managerId);
                            finishWithResult("2");
                        }else
                            finishWithResult("3");

                        // finish() does not end this method, so the toast still shows after the
                        // result has been set.
                        ToastUtils.showToast("保存成功");
                    }else ToastUtils.showToast(jsonObj.optString("msg"));
                }catch (Exception e){
                    ExceptionLogger.logException(e.getLocalizedMessage());
                }finally {
                    // In finally so the loading dialog closes on success, on a server error and on
                    // a parse failure alike.
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Sends the id inside the request name together with delete_type=2 and no parameter map; on
     * success the caller receives model "1".
     */
    private void deleteManager(){
        showLoadingDialog(EditEnterpriseManagerActivity.this,"删除中...");
        NetWorkRequestUtils.request(EditEnterpriseManagerActivity.this, "delete_introduce&delete_type=2&id=" + managerId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj=new JSONObject(response);
                    if (jsonObj.optBoolean("success")){
                        ToastUtils.showToast("删除成功");
                        finishWithResult("1");
                    }else ToastUtils.showToast(jsonObj.optString("msg"));
                }catch (Exception e){
                    ExceptionLogger.logException(e.getLocalizedMessage());
                }finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Replaces a null photoJson with an empty object so later reads need no null check. An empty
     * photo_url shows the add image and upload hint and hides the delete icon; otherwise the
     * placeholder is set first and then replaced by the loaded photo.
     */
    private void refreshPhotoView(){
        if (photoJson==null)
            photoJson=new JSONObject();
        String photoUrl=photoJson.optString("photo_url");
        if (TextUtils.isEmpty(photoUrl)){
            uploadHintLayout.setVisibility(View.VISIBLE);
            deleteImageView.setVisibility(View.GONE);
            addImageView.setImageResource(R.mipmap.enp_enterprise_add_img);
        }else {
            uploadHintLayout.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.VISIBLE);
            addImageView.setImageResource(R.mipmap.enp_weijiazaizhaopianx1);
            ImageLoader.getInstance().display(this,photoUrl,addImageView,R.mipmap.enp_weijiazaizhaopianx1);
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity;
     * upload callbacks post their result here so view updates run on that thread. On success the
     * response's data object becomes photoJson. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler uploadHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try{
                // 257: result of a photo upload
                if (message.what==257){
                    String result=(String) message.obj;
                    if (TextUtils.isEmpty(result)){
                        ToastUtils.showToast("上传失败");
                    }else {
                        JSONObject jsonObj=new JSONObject(result);
                        if (jsonObj.optBoolean("success")){
                            JSONObject dataJson=jsonObj.optJSONObject("data");
                            ToastUtils.showToast("上传成功");
                            photoJson=dataJson;
                            refreshPhotoView();
                        }else ToastUtils.showToast(jsonObj.optString("msg"));
                    }
                }
            }catch (Exception e){
                ExceptionLogger.logException(e.getLocalizedMessage());
            }finally {
                // Closes the dialog opened when the upload started, whatever the outcome.
                dismissLoadingDialog();
            }
            return false;
        }
    });

    /**
     * model marks the outcome: "1" deleted, "2" created, "3" updated. The JSON, tagged with
     * TEAM_DATA_KEY as its type, is returned under the "data" extra with RESULT_OK.
     */
    public void finishWithResult(String model){
        try{
            Intent intent=new Intent();
            managerJson.put("type",TEAM_DATA_KEY);
            managerJson.put("model",model);
            intent.putExtra("data",managerJson==null?"":managerJson.toString());
            setResult(RESULT_OK, intent);
            finish();
        }catch (Exception e){
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id=view.getId();
        if (id==R.id.iv_uploadImage){
            // A visible delete icon means a photo is already present, so a new upload is refused
            // until that photo is removed.
            if (deleteImageView.getVisibility()==View.VISIBLE)return;
            hideKeyboard();
            UploadUtils.uploadPhoto(EditEnterpriseManagerActivity.this, new BasicPictureHandle.SingleResultCallback() {
                @Override
                public void onSingleResult(boolean success, String path) {
                    showLoadingDialog(EditEnterpriseManagerActivity.this,"上传中");

                    // img_type=3 sets the kind of upload for this screen's photo; the result
                    // string is handed to uploadHandler as message 257.
                    UploadUtils.uploadFile(path, result -> {
                        Message msg = new Message();
                        msg.what = 257;
                        msg.obj = result;
                        uploadHandler.sendMessage(msg);
                    }, "save_company_photo&img_type=3", "");
                }
            });
        }else if (id==R.id.iv_deleteButton){
            // Only clears the local selection; nothing reaches the server until the entry is
            // saved.
            photoJson=null;
            refreshPhotoView();
        }else if (id==R.id.btn_deleteButton){
            deleteManager();
        }else if (id==R.id.btn_saveButton){
            saveManager();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /**
     * Back from the hardware key or the title bar goes through this confirmation; only the confirm
     * button closes the screen, and it closes it without setting a result.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        CommonDialog dialog=new CommonDialog(EditEnterpriseManagerActivity.this,"您正在修改，是否直接退出",2);
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
