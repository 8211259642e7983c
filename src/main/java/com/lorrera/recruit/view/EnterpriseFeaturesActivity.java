/*
 * Shows a company's profile screen in three sections: a grid of company photos, a list of projects
 * and a list of managers. loadPictures fetches all three lists in one request, parseEnterpriseData
 * fills imageList, projectList and managerList, and refreshImages, refreshProjects and
 * refreshManagers rebuild each section's views from those lists. A photo upload passes through
 * UploadUtils and reaches the handler as message 257, which puts the new photo first in imageList;
 * a deletion goes to the server first and then drops the photo by id. Projects and managers are
 * edited in separate screens started with request code 258, and onActivityResult applies the
 * returned change to the matching list before redrawing it.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.basic.tools.glide.BasicPictureHandle;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UploadUtils;
import com.lorrera.recruit.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业风采
 */
public class EnterpriseFeaturesActivity extends BaseActivity {
    private ScrollView scrollView;
    private RelativeLayout showEnterpriseImageLayout;
    private TextView enterpriseImageTitle, showAllImagesButton, addProjectButton, addTeamButton;
    private LinearLayout projectListLayout, addProjectLayout, addTeamLayout, managerListLayout;
    private AutoLineFeedWidget enterpriseImageWidget;
    /**
     * The refresh methods draw each section from these lists, so any change to the data must be
     * made here and then followed by the matching refresh call.
     */
    private List<JSONObject> imageList = new ArrayList<>();
    private List<JSONObject> projectList = new ArrayList<>();
    private List<JSONObject> managerList = new ArrayList<>();
    /**
     * Side length in pixels of one photo tile. initData computes it once, before the first
     * refreshImages, and setImageSize applies it to every tile.
     */
    private int imageWidth = 0;

    /**
     * 计算企业图片View显示的宽高
     * 70dp是预留出左右两边及图片之间的间隙距离大小，每行4张图片
     */
    private int calculateImageSize() {
        // Screen width minus 70 dp of gaps, split into 4 columns; for example, if the screen is
        // 1080 px wide and dip2px(70) gives 210, each tile is (1080 - 210) / 4 = 217 px.
        return (AppUtils.getDisplayMetrics(this).widthPixels - AppUtils.dip2px((20 * 2) + 10 + 20)) / 4;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();
        // Puts the screen back into the loading state before refetching, because loadPictures only
        // sets the success or failure state once its response arrives.
        showLoadState(1, "");
        loadPictures();
    }

    /**
     * 显示页面状态
     *
     * @param type 加载状态：1加载中，2成功，3失败
     * @param msg  错误消息
     */
    public void showLoadState(int type, String msg) {
        // The base class is given scrollView as the content view to show or hide for each state.
        super.setLoadingState(type, scrollView, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 258 is the request code that openEditActivity uses for both edit screens, so results
        // from project editing and manager editing both arrive here, and the type field tells
        // which list is meant.
        if (requestCode == 258 && resultCode == RESULT_OK) {
            try {
                String responseData = data.getStringExtra("data");
                if (!TextUtils.isEmpty(responseData)) {
                    JSONObject object = new JSONObject(responseData);
                    // index is read as the list position to change; the refresh methods write it
                    // into each object before that object is passed to an edit screen. A missing
                    // index reads as -1, and a non-numeric one throws and is only logged by the
                    // catch below.
                    int index = Integer.valueOf(object.optString("index", "-1"));
                    String type = object.optString("type");
                    // model selects the change: "1" removes the entry at index, "2" appends the
                    // returned object and "3" replaces the entry at index. Any other value leaves
                    // the list as it is, but the list is still redrawn.
                    String model = object.optString("model");
                    if (type.equals(EditEnterpriseProjectActivity.PROJECT_DATA_KEY)) {
                        if (model.equals("1")) {
                            projectList.remove(index);
                        } else if (model.equals("2")) {
                            // For an append, the returned object itself, including its type and
                            // model keys, becomes the new entry.
                            projectList.add(object);
                        } else if (model.equals("3")) {
                            projectList.set(index, object);
                        }
                        refreshProjects();
                    } else if (type.equals(EditEnterpriseManagerActivity.TEAM_DATA_KEY)) {
                        if (model.equals("1")) {
                            managerList.remove(index);
                        } else if (model.equals("2")) {
                            managerList.add(object);
                        } else if (model.equals("3")) {
                            managerList.set(index, object);
                        }
                        refreshManagers();
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Picks one photo and uploads it under the loading dialog. The upload result is posted to
        // the handler instead of being handled in the callback, and the handler is also what
        // dismisses the dialog.
        if (id == R.id.iv_uploadEnterpriseImage) {//上传图片点击事件
            UploadUtils.uploadPhoto(this, new BasicPictureHandle.SingleResultCallback() {
                @Override
                public void onSingleResult(boolean isSuccess, String filePath) {
                    showLoadingDialog(EnterpriseFeaturesActivity.this, "上传中");
                    UploadUtils.uploadFile(filePath, new UploadUtils.OnUploadResultListener() {
                        @Override
                        public void onResult(String data) {
                            Message message = new Message();
                            message.what = 257;
                            message.obj = data;
                            handler.sendMessage(message);
                        }
                    }, "save_company_photo&img_type=1", "");
                }
            });
        } else if (id == R.id.ll_addProject || id == R.id.tv_addProject) {
            // Passes an empty string as the data extra. The edit buttons built in refreshProjects
            // and refreshManagers pass the JSON of an existing entry instead.
            openEditActivity(true, "");
        } else if (id == R.id.ll_addTeam || id == R.id.tv_addTeam) {
            openEditActivity(false, "");
        } else if (id == R.id.tv_showAllEnterpriseImage) {
            // The widget's tag holds the expanded flag as a Boolean. Flipping it and redrawing
            // switches between the collapsed 8 tiles and the full grid.
            boolean showAll = (Boolean) enterpriseImageWidget.getTag();
            enterpriseImageWidget.setTag(!showAll);
            refreshImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_enterprise_features);
        // initViews must run first, because initData uses enterpriseImageWidget and the other
        // views it looks up.
        initViews();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar("企业风采", "", true, true, "");
        initLoadingLayout();
        scrollView = (ScrollView) findView(R.id.scrollView);
        enterpriseImageTitle = (TextView) findView(R.id.tv_enterpriseImageTitle);
        showAllImagesButton = (TextView) findClickableView(R.id.tv_showAllEnterpriseImage, true);
        addProjectButton = (TextView) findClickableView(R.id.tv_addProject, true);
        addTeamButton = (TextView) findClickableView(R.id.tv_addTeam, true);
        showEnterpriseImageLayout = (RelativeLayout) findView(R.id.rl_showEnterpriseImageLayout);
        addProjectLayout = (LinearLayout) findClickableView(R.id.ll_addProject, true);
        projectListLayout = (LinearLayout) findView(R.id.ll_addProjectItem);
        addTeamLayout = (LinearLayout) findClickableView(R.id.ll_addTeam, true);
        managerListLayout = (LinearLayout) findView(R.id.ll_addManagerItem);
        enterpriseImageWidget = (AutoLineFeedWidget) findView(R.id.al_addEnterpriseImage);
        // The upload icon is only registered for clicks; onClick matches it by id, so no field is
        // kept for it.
        findClickableView(R.id.iv_uploadEnterpriseImage, true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The tag must be set before any refreshImages call, because refreshImages and onClick
        // cast it to Boolean.
        enterpriseImageWidget.setTag(false);
        enterpriseImageWidget.setSpacing(10, 10);
        imageWidth = calculateImageSize();
        showLoadState(1, "");
        loadPictures();
    }

    /**
     * 加载企业的图片信息
     */
    private void loadPictures() {
        // The response fills all three sections at once. Success, a server error message or an
        // exception each end in exactly one of the success or failure states.
        NetWorkRequestUtils.request(this, "get_company_picture", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.optBoolean("success")) {
                        JSONObject responseData = object.optJSONObject("data");
                        // Parsing runs before the success state is set, so an exception while
                        // parsing falls into the catch below and shows the failure state instead.
                        parseEnterpriseData(responseData);
                        showLoadState(2, "");
                    } else {
                        showLoadState(3, object.optString("msg"));
                    }
                } catch (Exception e) {
                    showLoadState(3, e.getLocalizedMessage());
                    ExceptionLogger.logException(e.getLocalizedMessage());
                }
            }
        });
    }

    private void openEditActivity(boolean isProject, String data) {
        // isProject chooses both the target screen and the extra key, so each editor finds its
        // data under its own key.
        Intent intent = new Intent(this, isProject ? EditEnterpriseProjectActivity.class : EditEnterpriseManagerActivity.class);
        intent.putExtra(isProject ? EditEnterpriseProjectActivity.PROJECT_DATA_KEY : EditEnterpriseManagerActivity.TEAM_DATA_KEY, data);
        startActivityForResult(intent, 258);
    }

    /**
     * 跳转查看大图的页面
     *
     * @param array   图片列表
     * @param current 当前显示的图片位置
     */
    private void showBigPictures(JSONArray array, int current) {
        // An entry without an imgs array opens nothing.
        if (array == null) return;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Only the photo_url of each element is passed to the viewer, which opens at position
            // current.
            list.add(array.optJSONObject(i).optString("photo_url"));
        }
        LookAtTheBigPictureActivity.start(this, current, list, null);
    }

    /**
     * 设置企业相关图片的宽高大小
     *
     * @param item      总布局
     * @param image     图片控件
     * @param sideWidth 边距
     */
    private void setImageSize(FrameLayout item, ImageView image, int sideWidth) {
        // Casts to LinearLayout.LayoutParams, so the frame is expected to sit inside a
        // LinearLayout in the item layout; if it does not, the cast throws and the caller's catch
        // logs it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
        layoutParams.width = layoutParams.height = imageWidth;
        item.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams imageLayout = (FrameLayout.LayoutParams) image.getLayoutParams();
        // The image is inset by sideWidth dp inside the square frame. For example, with a 217 px
        // tile and dip2px(5) giving 15, the image is 202 px square.
        imageLayout.width = imageWidth - AppUtils.dip2px(sideWidth);
        imageLayout.height = imageWidth - AppUtils.dip2px(sideWidth);
        image.setLayoutParams(imageLayout);
    }

    /**
     * 根据图片数量刷新界面
     */
    private void refreshImages() {
        try {
            int imageSize = imageList.size();
            // The count is shown out of 20, the most photos the grid holds.
            enterpriseImageTitle.setText(imageSize > 0 ? "企业图片(" + imageSize + "/20)" : "企业图片");
            // With no photos, the empty-state layout is shown instead of the grid, and the method
            // returns below after updating the toggle button.
            showEnterpriseImageLayout.setVisibility(imageSize > 0 ? View.GONE : View.VISIBLE);
            enterpriseImageWidget.setVisibility(imageSize > 0 ? View.VISIBLE : View.GONE);
            enterpriseImageWidget.removeAllViews();
            boolean showAllImages = (Boolean) enterpriseImageWidget.getTag();
            // The toggle appears only above 7 photos, because the collapsed grid already fits the
            // add tile plus 7 photos in its 8 tiles.
            showAllImagesButton.setVisibility(imageSize > 7 ? View.VISIBLE : View.GONE);
            showAllImagesButton.setCompoundDrawablesRelativeWithIntrinsicBounds(showAllImages ? R.mipmap.enp_enterprise_top_icon : R.mipmap.enp_enterprise_down_icon, 0, 0, 0);
            showAllImagesButton.setText(showAllImages ? "收起部分图片" : "展开全部图片");
            if (imageSize == 0) return;
            // Tile count, traced: 5 photos give min(6, 20) = 6 tiles; 12 photos collapsed give 8
            // tiles, and expanded give 13; 20 photos expanded give min(21, 20) = 20 tiles, all of
            // them photos.
            int showImageCount = showAllImages || imageSize < 8 ? Math.min(imageSize + 1, 20) : 8;
            for (int i = 0; i < showImageCount; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.enp_common_item_enterprise_image, null);
                ImageView image = (ImageView) view.findViewById(R.id.iv_image);
                ImageView deleteButton = (ImageView) view.findViewById(R.id.iv_deleteButton);
                FrameLayout imageLayout = (FrameLayout) view.findViewById(R.id.fl_image);
                // The first tile is the add tile only while fewer than 20 photos exist. Once the
                // grid is full, every tile is a photo.
                if (i == 0 && imageSize < 20) {//添加图片
                    setImageSize(imageLayout, image, 5);
                    image.setImageResource(R.mipmap.enp_enterprise_add_img);
                    deleteButton.setVisibility(View.INVISIBLE);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UploadUtils.uploadPhoto(EnterpriseFeaturesActivity.this, new BasicPictureHandle.SingleResultCallback() {
                                @Override
                                public void onSingleResult(boolean isSuccess, String filePath) {
                                    showLoadingDialog(EnterpriseFeaturesActivity.this, "上传中");
                                    UploadUtils.uploadFile(filePath, new UploadUtils.OnUploadResultListener() {
                                        @Override
                                        public void onResult(String data) {
                                            Message message = new Message();
                                            message.what = 257;
                                            message.obj = data;
                                            handler.sendMessage(message);
                                        }
                                    }, "save_company_photo&img_type=1", "");
                                }
                            });
                        }
                    });
                } else {//图片
                    // Shifts the index by one when tile 0 is the add tile. For example, with 5
                    // photos, tile 1 shows imageList[0]; with 20 photos, tile 0 shows
                    // imageList[0].
                    final int index = imageSize >= 20 ? i : i - 1;
                    JSONObject object = imageList.get(index);
                    final String photoId = object.optString("photo_id");
                    final String url = object.optString("photo_url");
                    setImageSize(imageLayout, image, 5);
                    // The placeholder drawable shows until the URL has loaded.
                    ImageLoader.getInstance().display(this, url, image, R.mipmap.enp_weijiazaizhaopianx1);
                    // Each delete button captures its own photo id. deletePhoto removes the photo
                    // by that id, not by tile position.
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePhoto(photoId, index);
                        }
                    });
                }
                enterpriseImageWidget.addView(view);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    private void deletePhoto(String photoId, final int index) {
        // The dialog is dismissed in the finally block below whatever the response, so it closes
        // on success, on a server error and on a parse failure alike.
        showLoadingDialog(this, "删除中...");
        // The photo id is appended to the action string as a request parameter.
        NetWorkRequestUtils.request(this, "delete_company_photo&photo_id=" + photoId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optBoolean("success")) {
                        // Removes by photo id only after the server confirms, then redraws so the
                        // remaining tiles get new indexes.
                        for (int i = 0; i < imageList.size(); i++) {
                            if (photoId.equals(imageList.get(i).optString("photo_id"))) {
                                imageList.remove(i);
                                break;
                            }
                        }
                        refreshImages();
                        ToastUtils.showToast("删除成功");
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * The handler is created during the activity's construction, so it is bound to that thread's
     * looper. Upload results sent from the UploadUtils callback are therefore parsed and drawn on
     * that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                if (message.what == 257) {
                    String data = (String) message.obj;
                    // An empty upload result counts as a failure without any parsing.
                    if (TextUtils.isEmpty(data)) {
                        ToastUtils.showToast("上传失败");
                    } else {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optBoolean("success")) {
                            JSONObject responseData = jsonObject.optJSONObject("data");
                            ToastUtils.showToast("上传成功");
                            // The new photo is inserted at the front, so after the redraw it shows
                            // right after the add tile.
                            imageList.add(0, responseData);
                            refreshImages();
                        } else {
                            ToastUtils.showToast(jsonObject.optString("msg"));
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e.getLocalizedMessage());
            } finally {
                dismissLoadingDialog();
            }
            // Returning false lets Handler.handleMessage run as well. This class does not override
            // it, so nothing else happens.
            return false;
        }
    });

    /**
     * 解析企业数据
     *
     * @param data 接口返回的企业数据
     */
    private void parseEnterpriseData(JSONObject data) {
        // optJSONArray returns null for a missing key, and the loops below would then throw.
        // loadPictures catches that and shows it as a load failure.
        JSONArray photo_list = data.optJSONArray("photo_list");
        JSONArray introduce_list = data.optJSONArray("introduce_list");
        JSONArray manager_list = data.optJSONArray("manager_list");
        // The lists are cleared first, so a retry replaces earlier data instead of appending to
        // it.
        imageList.clear();
        projectList.clear();
        managerList.clear();
        for (int i = 0; i < photo_list.length(); i++) {
            imageList.add(photo_list.optJSONObject(i));
        }
        for (int i = 0; i < introduce_list.length(); i++) {
            projectList.add(introduce_list.optJSONObject(i));
        }
        for (int i = 0; i < manager_list.length(); i++) {
            managerList.add(manager_list.optJSONObject(i));
        }

        // Each section is redrawn from its freshly filled list.
        refreshImages();
        refreshProjects();
        refreshManagers();
    }

    /**
     * 刷新所有的项目信息
     */
    private void refreshProjects() {
        try {
            int projectsCount = projectList.size();
            // The small add button appears only for 1 or 2 projects, which caps projects at 3.
            // With none, the larger empty-state add layout is shown instead.
            addProjectButton.setVisibility(projectsCount > 0 && projectsCount < 3 ? View.VISIBLE : View.GONE);
            addProjectLayout.setVisibility(projectsCount > 0 ? View.GONE : View.VISIBLE);
            projectListLayout.setVisibility(projectsCount > 0 ? View.VISIBLE : View.GONE);
            // The list is rebuilt from scratch on every call, so entries never appear twice after
            // an edit.
            projectListLayout.removeAllViews();
            if (projectsCount == 0) return;
            for (int i = 0; i < projectsCount; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.enp_common_item_enterprise_features_project, null);
                ImageView project_image = (ImageView) view.findViewById(R.id.iv_productIntroduce);
                ImageView editButton = (ImageView) view.findViewById(R.id.iv_edit);
                TextView number = (TextView) view.findViewById(R.id.tv_productImageNumber);
                TextView titleName = (TextView) view.findViewById(R.id.tv_productTitle);
                TextView positionName = (TextView) view.findViewById(R.id.tv_positionName);
                TextView introduceContent = (TextView) view.findViewById(R.id.tv_productIntroduce);
                final JSONObject project = projectList.get(i);
                // Writes the current position into the object that the edit button sends.
                // onActivityResult reads it back as the list position, so positions are renumbered
                // after every change.
                project.put("index", String.valueOf(i));
                final JSONArray array = project.optJSONArray("imgs");
                if (array != null && array.length() > 0) {
                    String url = array.optJSONObject(0).optString("photo_url");
                    ImageLoader.getInstance().display(this, url, project_image, R.mipmap.enp_weijiazaizhaopianx1);
                }
                number.setVisibility(View.VISIBLE);
                // Shows the image count as "1/N", for example "1/3" for three images, or "1/0"
                // when there is no imgs array.
                number.setText("1/" + (array == null ? 0 : array.length()));
                titleName.setText(project.optString("name"));
                // The project layout is shared with managers, and only manager rows use the
                // position field.
                positionName.setVisibility(View.GONE);
                introduceContent.setText(project.optString("details"));
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditActivity(true, project.toString());
                    }
                });
                project_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigPictures(array, 0);
                    }
                });
                projectListLayout.addView(view);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 刷新所有的管理人员信息
     */
    private void refreshManagers() {
        try {
            int managersCount = managerList.size();
            // Manager rows mirror the project rows, but the small add button stays visible up to 4
            // entries, which caps managers at 5.
            addTeamButton.setVisibility(managersCount > 0 && managersCount < 5 ? View.VISIBLE : View.GONE);
            addTeamLayout.setVisibility(managersCount > 0 ? View.GONE : View.VISIBLE);
            managerListLayout.setVisibility(managersCount > 0 ? View.VISIBLE : View.GONE);
            if (managersCount == 0) return;
            managerListLayout.removeAllViews();
            for (int i = 0; i < managersCount; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.enp_common_item_enterprise_features_project, null);
                ImageView project_image = (ImageView) view.findViewById(R.id.iv_productIntroduce);
                ImageView editButton = (ImageView) view.findViewById(R.id.iv_edit);
                TextView number = (TextView) view.findViewById(R.id.tv_productImageNumber);
                TextView titleName = (TextView) view.findViewById(R.id.tv_productTitle);
                TextView positionName = (TextView) view.findViewById(R.id.tv_positionName);
                TextView introduceContent = (TextView) view.findViewById(R.id.tv_productIntroduce);
                final JSONObject manager = managerList.get(i);
                // Same renumbering as for projects, so the manager index read in onActivityResult
                // matches the current list position.
                manager.put("index", String.valueOf(i));
                final JSONArray array = manager.optJSONArray("imgs");
                if (array != null && array.length() > 0) {
                    String url = array.optJSONObject(0).optString("photo_url");
                    ImageLoader.getInstance().display(this, url, project_image, R.mipmap.enp_weijiazaizhaopianx1);
                }
                // Manager rows hide the image count that project rows show, and show the position
                // after the name, e.g. "/Director".
                number.setVisibility(View.GONE);
                titleName.setText(manager.optString("name"));
                positionName.setVisibility(View.VISIBLE);
                positionName.setText("/" + manager.optString("position"));
                introduceContent.setText(manager.optString("details"));
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the full manager JSON, including the index written above, to the
                        // manager edit screen.
                        openEditActivity(false, manager.toString());
                    }
                });
                project_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigPictures(array, 0);
                    }
                });
                managerListLayout.addView(view);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }
}
