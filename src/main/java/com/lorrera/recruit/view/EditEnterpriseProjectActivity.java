/*
 * Edits one product or project entry with a name, an introduction and a list of images, loaded
 * from a JSON string in the launching Intent or left blank for a new entry. imageList is the
 * shared state: initData fills it, uploads routed through uploadHandler insert at its front,
 * delete icons remove from it, and refreshImages rebuilds the image grid from it after each
 * change. saveProject validates the inputs, joins the photo names into one comma-separated string
 * for the save_introduce request and, on success, returns the updated JSON through
 * finishWithResult; deleteProject does the same for a deletion.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.basic.tools.glide.BasicPictureHandle;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UploadUtils;
import com.lorrera.recruit.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description  编写产品/项目页面
 */
public class EditEnterpriseProjectActivity extends BaseActivity{

    /**
     * Intent extra key for the incoming JSON; it is also written as the result's type field so the
     * receiver can tell which editor answered.
     */
    public static String PROJECT_DATA_KEY="projectData";

    private EditText nameEdit,introEdit;
    private AutoLineFeedWidget imageLayout;
    private RelativeLayout emptyImageLayout;
    private Button deleteButton;

    /**
     * Null for a new entry; it becomes the JSON returned to the caller.
     */
    private JSONObject projectJson;
    /**
     * Image records in display order, each read for photo_name on save and photo_url on display.
     */
    private List<JSONObject> imageList=new ArrayList<>();

    private String projectId="";
    /**
     * Side length in pixels of one square grid cell, computed once in initData before the first
     * refreshImages.
     */
    private int imageSize=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_edit_enterprise_project);
        initViews();
        initData();
    }

    private void initViews(){
        initTitleBar("产品/项目","",true,true,"");
        nameEdit=(EditText) findView(R.id.et_projectName);
        introEdit=(EditText) findView(R.id.et_projectIntro);
        imageLayout=(AutoLineFeedWidget) findView(R.id.al_addProjectImage);
        emptyImageLayout=(RelativeLayout) findClickableView(R.id.rl_notProjectImageLayout,true);
        deleteButton=(Button) findClickableView(R.id.btn_deleteButton,true);
        findClickableView(R.id.btn_saveButton,true);
        imageLayout.setSpacing(10,10);
    }

    private void initData(){
        try{
            // Computed first because refreshImages, called at the end of this method, sizes every
            // cell with it.
            imageSize=computeImageSize();

            String projectData=getIntent().getStringExtra(PROJECT_DATA_KEY);
            if (!TextUtils.isEmpty(projectData)){
                projectJson=new JSONObject(projectData);
            }

            if (projectJson!=null){
                nameEdit.setText(projectJson.optString("name"));
                introEdit.setText(projectJson.optString("details"));
                projectId=projectJson.optString("id");
                // Each element of imgs is copied into imageList in its existing order.
                JSONArray array=projectJson.optJSONArray("imgs");
                for (int i=0;i<array.length();i++){
                    imageList.add(array.optJSONObject(i));
                }
            }else {
                // A new entry hides delete because there is no server record yet.
                deleteButton.setVisibility(View.GONE);
            }
            refreshImages();
        }catch (Exception e){
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Takes the screen width in pixels, subtracts what AppUtils.dip2px returns for 70 to cover
     * spacing and margins, and divides by four cells per row. For example, on a 1080-pixel-wide
     * screen where that call gives 210, (1080-210)/4 = 217, with integer division dropping the .5.
     */
    private int computeImageSize(){
        int screenWidthPx=AppUtils.getDisplayMetrics(this).widthPixels;
        int maxWidthPx=screenWidthPx-AppUtils.dip2px(70.0F);
        return maxWidthPx/4;//屏幕宽度减去包括间距在内显示4个图片用的宽度
    }

    /**
     * Validates the name at 1-15 characters, then the intro at 1-100, then at least one image,
     * stopping at the first failure with a dialog.
     */
    private void saveProject(){
        final String name=nameEdit.getText().toString();
        final String intro=introEdit.getText().toString();
        if (TextUtils.isEmpty(name)||name.length()>15){
            showConfirmDialog("请输入1-15个字的产品/项目名称");
            return;
        }
        if (TextUtils.isEmpty(intro)||intro.length()>100){
            showConfirmDialog("请输入1-100个字的产品/项目简介");
            return;
        }

        // The photo-name string and imageArray are built in one pass, so both keep imageList's
        // order.
        final StringBuilder builder=new StringBuilder();
        int size=imageList.size();
        if (size<=0){
            showConfirmDialog("请上传产品/项目图片");
            return;
        }

        final JSONArray imageArray=new JSONArray();

        for (int i=0;i<size;i++){
            JSONObject object=imageList.get(i);
            imageArray.put(object);
            builder.append(object.optString("photo_name"));
            // Separator only between items: names a, b, c give "a,b,c" with no trailing comma.
            builder.append(i==size-1?"":",");
        }

        HashMap<String,String> dataMap=new HashMap<>();
        dataMap.put("id",projectId);
        dataMap.put("name",name);
        dataMap.put("details",intro);
        dataMap.put("imgs_string",builder.toString().trim());

        showLoadingDialog(EditEnterpriseProjectActivity.this,"保存中...");
        NetWorkRequestUtils.request(EditEnterpriseProjectActivity.this, "save_introduce", dataMap, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj=new JSONObject(response);
                    if (jsonObj.optBoolean("success")){
                        if (projectJson==null)
                            projectJson=new JSONObject();
                        projectJson.put("id",projectId);
                        projectJson.put("name",name);
                        projectJson.put("details",intro);
                        // imageArray, built before the request was sent, becomes the stored image
                        // list, so the returned JSON matches what was submitted.
                        projectJson.put("imgs",imageArray);
                        // An empty projectId means a create, so the new id is taken from the
                        // response's data.id and the caller gets model "2"; otherwise model "3".
                        if (TextUtils.isEmpty(projectId)){
                            projectId=jsonObj.optJSONObject("data").optString("id");
                            projectJson.put("id",projectId);
                            finishWithResult("2");
                        }else {
                            finishWithResult("3");
                        }
                        ToastUtils.showToast("保存成功");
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
     * delete_type=1 and the id travel inside the request name with no parameter map; on success
     * the caller receives model "1".
     */
    private void deleteProject(){
        showLoadingDialog(EditEnterpriseProjectActivity.this,"删除中...");
        NetWorkRequestUtils.request(EditEnterpriseProjectActivity.this, "delete_introduce&delete_type=1&id=" + projectId, null, new NetWorkRequestUtils.ResponseCallback() {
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
     * Makes the outer cell an imageSize square and shrinks the inner image on each axis by padding
     * converted through dip2px. The cell's parameters are cast to LinearLayout.LayoutParams, so
     * the item layout needs fl_image to sit inside a LinearLayout.
     */
    private void setImageSize(FrameLayout bgLayout, ImageView imageView, int padding){
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)bgLayout.getLayoutParams();
        params.width=params.height=imageSize;
        bgLayout.setLayoutParams(params);
        FrameLayout.LayoutParams fParams=(FrameLayout.LayoutParams)imageView.getLayoutParams();
        fParams.width=imageSize-AppUtils.dip2px((float)padding);
        fParams.height=imageSize-AppUtils.dip2px((float)padding);
        imageView.setLayoutParams(fParams);
    }
    /**
     * Rebuilds every cell from imageList on each call, so the index bound into each delete
     * listener matches the list as it was when it was drawn. With no images the grid is hidden and
     * the clickable empty layout shows instead.
     */
    private void refreshImages(){
        try {
            int size=imageList.size();
            emptyImageLayout.setVisibility(size>0?View.GONE:View.VISIBLE);
            imageLayout.setVisibility(size>0?View.VISIBLE:View.GONE);
            imageLayout.removeAllViews();
            if (size==0)return;
            // with fewer than 5 images the first cell is the add button
            int count=size<5?size+1:size;
            for (int i=0;i<count;i++){
                View view=LayoutInflater.from(this).inflate(R.layout.enp_common_item_enterprise_image,null);
                ImageView iconImg=(ImageView) view.findViewById(R.id.iv_image);
                ImageView deleteImg=(ImageView) view.findViewById(R.id.iv_deleteButton);
                FrameLayout bgLayout=(FrameLayout) view.findViewById(R.id.fl_image);

                // Example: with 3 images count is 4; cell 0 is the add button and cells 1-3 show
                // images 0-2. With 5 or more, every cell is an image and no add cell appears, so
                // the grid offers no further uploads once five images exist.
                if (i==0&&size<5){
                    setImageSize(bgLayout,iconImg,5);
                    iconImg.setImageResource(R.mipmap.enp_enterprise_add_img);
                    deleteImg.setVisibility(View.INVISIBLE);
                    iconImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UploadUtils.uploadPhoto(EditEnterpriseProjectActivity.this, new BasicPictureHandle.SingleResultCallback() {
                                @Override
                                public void onSingleResult(boolean success, String path) {
                                    showLoadingDialog(EditEnterpriseProjectActivity.this,"上传中");

                                    UploadUtils.uploadFile(path, result -> {
                                        Message msg = new Message();
                                        msg.what = 257;
                                        msg.obj = result;
                                        uploadHandler.sendMessage(msg);
                                    }, "save_company_photo&img_type=2", "");
                                }
                            });
                        }
                    });
                }else {
                    // Skips past the add cell when it is present, giving the imageList position
                    // this cell shows.
                    int imageIndex=size>=5?i:i-1;
                    String imgUrl=imageList.get(imageIndex).optString("photo_url");
                    setImageSize(bgLayout,iconImg,5);
                    ImageLoader.getInstance().display(this, imgUrl, iconImg, R.mipmap.enp_weijiazaizhaopianx1);
                    deleteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes the image locally and redraws; the server sees the change
                            // only when the entry is saved.
                            imageList.remove(imageIndex);
                            refreshImages();
                        }
                    });
                }
                imageLayout.addView(view);
            }
        }catch (Exception e){
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity; upload callbacks post message
     * 257 here so list and view changes run on that thread. A successful upload's data object is
     * inserted at index 0, so the newest image appears right after the add cell.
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
                            imageList.add(0,dataJson);
                            refreshImages();
                        }else ToastUtils.showToast(jsonObj.optString("msg"));
                    }
                }
            }catch (Exception e){
                ExceptionLogger.logException(e.getLocalizedMessage());
            }finally {
                // Closes the upload dialog whatever the outcome.
                dismissLoadingDialog();
            }
            return false;
        }
    });

    /**
     * model marks the outcome: "1" deleted, "2" created, "3" updated. The JSON, tagged with
     * PROJECT_DATA_KEY as its type, is returned under the "data" extra with RESULT_OK.
     */
    public void finishWithResult(String model){
        try{
            Intent intent=new Intent();
            projectJson.put("type",PROJECT_DATA_KEY);
            projectJson.put("model",model);
            intent.putExtra("data",projectJson==null?"":projectJson.toString());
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
        if (id==R.id.btn_deleteButton){
            deleteProject();
        }else if (id==R.id.btn_saveButton){
            saveProject();
        }else if (id==R.id.rl_notProjectImageLayout){
            hideKeyboard();
            UploadUtils.uploadPhoto(EditEnterpriseProjectActivity.this, new BasicPictureHandle.SingleResultCallback() {
                @Override
                public void onSingleResult(boolean success, String path) {
                    showLoadingDialog(EditEnterpriseProjectActivity.this,"上传中");

                    UploadUtils.uploadFile(path, result -> {
                        Message msg = new Message();
                        msg.what = 257;
                        msg.obj = result;
                        uploadHandler.sendMessage(msg);
                    }, "save_company_photo&img_type=2", "");
                }
            });
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    /**
     * Back from the hardware key or the title bar asks for confirmation; confirming finishes
     * without a result, and cancelling keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        CommonDialog dialog=new CommonDialog(EditEnterpriseProjectActivity.this,"您正在修改，是否直接退出",2);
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
