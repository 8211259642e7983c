/*
 * Collects a report against a job or a company and sends it as "report_company". The report holds
 * a type picked from a grid, free text, a contact phone and up to five uploaded image URLs. The
 * company id, job flag and names come from the intent parameters. An empty job_flag switches to
 * company mode, with a shorter type list and the job info hidden. onCreate must call initView
 * before initData, because initData writes into views and into the adapter that initView creates.
 * Images come back through the picture editor callback and rebuild the thumbnail strip.
 * checkAndSubmit validates the type and phone before submitReport sends everything.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ReportTypeAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobAndCompanyReportActivity extends BaseActivity implements View.OnClickListener, ReportTypeAdapter.OnReportTypeSelectListener {

    private EditText contentEdit;
    private EditText phoneEdit;
    private LinearLayout addImageHint;
    private LinearLayout imageContainer;
    private LinearLayout reportInfoLayout;
    private ImageView addImageButton;
    private TextView jobNameView;
    private TextView companyNameView;
    private ReportTypeAdapter reportTypeAdapter;
    private String companyId;
    /**
     * Changed only by setReportType, which the type adapter calls. While it is empty no type is
     * chosen, and checkAndSubmit blocks submission.
     */
    private String reportType = "";
    private String jobFlag = "";
    /**
     * The order matters: each delete button is tagged with its position in this list.
     */
    private List<String> imageUrls = new ArrayList<String>();        // 图片集合
    /**
     * These two arrays run in parallel, so the name at index i matches the id at the same index.
     * In job mode, "其他" at index 8 maps to "4".
     */
    private String[] reportTypeNames = null;
    private String[] reportTypeIds = null;
    private HashMap<String, String> requestParams = new HashMap<>();

    private void initData() {
        // Replaces the empty initial map with the intent values. submitReport later clears and
        // reuses this same map, so the values needed later are copied into fields here first.
        this.requestParams = CommonUtils.getIntentParams(this);
        this.companyId = CommonUtils.getMapValue(this.requestParams, "company_id");
        this.jobFlag = CommonUtils.getMapValue(this.requestParams, "job_flag");
        String jobName = CommonUtils.getMapValue(this.requestParams, "job_name");
        String companyName = CommonUtils.getMapValue(this.requestParams, "company_name");
        // Html.fromHtml greys only the label; the job name is appended as it is.
        this.jobNameView.setText(Html.fromHtml("<font color=#999999>" + "举报职位：" + "</font>" + jobName));
        this.companyNameView.setText(Html.fromHtml("<font color=#999999>" + "发布公司：" + "</font>" + companyName));

        initReportTypes();
        // An empty job_flag means company mode.
        if (TextUtils.isEmpty(this.jobFlag)) {
            this.setTitleText("举报企业");
            this.reportInfoLayout.setVisibility(View.GONE);
        } else {
            this.setTitleText("举报");
            this.reportInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initReportTypes() {
        try {
            if (!TextUtils.isEmpty(this.jobFlag)) {
                // Job mode adds three types (ids 8, 11 and 12) that company mode lacks.
                this.reportTypeNames = new String[]{"以服装、培训、介绍工作等为由变相欺诈收费", "娱乐会所、博彩等涉嫌赌博、色情",
                        "假招聘转招生行为", "冒用该公司名义招聘", "已经停止招聘的信息", "保险代理人", "挂着不招人", "职位描述与实际不符", "其他"};
                this.reportTypeIds = new String[]{"6", "7", "9", "2", "8", "5", "11", "12", "4"};
            } else {
                this.reportTypeNames = new String[]{"以服装、培训、介绍工作等为由变相欺诈收费", "娱乐会所、博彩等涉嫌赌博、色情",
                        "假招聘转招生行为", "冒用该公司名义招聘", "保险代理人", "其他"};
                this.reportTypeIds = new String[]{"6", "7", "9", "2", "5", "4"};
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            // Runs whether or not the try succeeded, so the adapter always receives the arrays.
            this.reportTypeAdapter.setData(this.reportTypeNames, this.reportTypeIds);
        }
    }

    /**
     * 添加返回的图片地址
     *
     * @param success 回调状态
     * @param data    返回的内容
     */
    private void onImageUploaded(boolean success, String data) {
        // The success flag is not consulted. The URL is read from the JSON "url" field. With
        // optString, a missing field adds an empty string, and invalid JSON only prints a stack
        // trace and adds nothing.
        try {
            JSONObject json = new JSONObject(data);
            String imageUrl = json.optString("url");
            this.imageUrls.add(imageUrl);
            refreshImageList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新图片列表
     */
    private void refreshImageList() {
        // The hint shows only when no image is attached. The add button hides once five are
        // attached, which caps the list at five.
        this.addImageHint.setVisibility(imageUrls.size() >= 1 ? View.GONE : View.VISIBLE);
        addImageButton.setVisibility(imageUrls.size() < 5 ? View.VISIBLE : View.GONE);
        // Every thumbnail is rebuilt on each change so the tags match the current positions. For
        // example, deleting index 1 from [a, b, c] re-tags c as 1.
        imageContainer.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_report_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            ImageView delImageButton = (ImageView) view.findViewById(R.id.iv_delButton);
            ImageLoader.getInstance().loadImage(this, imageUrls.get(i), imageView, R.mipmap.morenzhaopian);
            delImageButton.setTag(i);
            imageContainer.addView(view);
            delImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        // Unboxing the tag to int makes remove(int) remove by position rather than
                        // by object.
                        int delIndex = (int) view.getTag();
                        imageUrls.remove(delIndex);
                        refreshImageList();
                    }
                }
            });
        }
    }

    private void checkAndSubmit() {
        // The checks run in order: type, empty phone, then length. Only the length is tested, so a
        // 10-character entry is rejected and any entry of 11 or more characters passes.
        if (TextUtils.isEmpty(this.reportType)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, "请选择举报的类型", true);
            confirmDialog.show();
        } else if ("".equals(this.phoneEdit.getText().toString().trim())) {
            ToastUtil.showToast("请留下你的联系电话");
        } else if (this.phoneEdit.getText().toString().trim().length() < 11) {
            ToastUtil.showToast("电话号码格式有误");
        } else {
            submitReport();
        }
    }

    @Override
    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * 点击回退
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
    }

    public void initView() {
        initTitleBar();
        this.jobNameView = (TextView) findViewSafely(R.id.tv_jobName);
        this.companyNameView = (TextView) findViewSafely(R.id.tv_companyName);
        this.contentEdit = (EditText) findViewSafely(R.id.et_content);
        this.phoneEdit = (EditText) findViewSafely(R.id.et_phone);
        this.addImageHint = (LinearLayout) findViewSafely(R.id.ll_addImageHint);
        this.imageContainer = (LinearLayout) findViewSafely(R.id.ll_reportImage);
        this.reportInfoLayout = (LinearLayout) findViewSafely(R.id.ll_reportInfo);
        this.addImageButton = (ImageView) findClickableView(R.id.iv_addReportImage, true);
        findClickableView(R.id.tv_submit, true);
        GridView typeGridView = (GridView) findViewSafely(R.id.gridView);
        this.reportTypeAdapter = new ReportTypeAdapter(this, this);
        typeGridView.setAdapter(this.reportTypeAdapter);
        this.phoneEdit.setText(UserPreferences.getPhone());

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_addReportImage) {
            PictureEditorHelper.openPictureEditor(this, (success, data) -> onImageUploaded(success, data));
        } else if (id == R.id.tv_submit) {
            checkAndSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_report);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        initData();
    }

    /**
     * 提交举报内容
     */
    public void submitReport() {
        showLoadingDialog("举报中....");
        // Clearing the map also drops the intent values, so companyId and jobFlag are refilled
        // from the fields.
        this.requestParams.clear();
        this.requestParams.put("company_id", this.companyId);
        this.requestParams.put("content", this.contentEdit.getText().toString().trim());
        this.requestParams.put("mobile", phoneEdit.getText().toString().trim());
        this.requestParams.put("report_type", this.reportType);
        this.requestParams.put("job_flag", this.jobFlag);
        StringBuilder imagesBuilder = new StringBuilder();
        // Each URL is followed by a comma, including the last one, so [a, b] becomes "a,b,". With
        // no images the value is an empty string.
        if (this.imageUrls.size() > 0) {
            for (String url : this.imageUrls) {
                imagesBuilder.append(url).append(",");
            }
        }
        this.requestParams.put("img_urls", imagesBuilder.toString());
        NetWorkRequest.request(this, "report_company", this.requestParams, new StringCallback() {
            @Override
            public void onResult(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // On success the loading dialog closes with "举报成功". On failure it closes and
                    // the server's "msg" is toasted. An unparseable reply closes it with "举报失败".
                    if (json.optBoolean("success")) {
                        dismissDialogWithResult("举报成功", true, true);
                    } else {
                        dismissLoadingDialog();
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    dismissDialogWithResult("举报失败", false, false);
                    e.printStackTrace();
                }
            }
        });
    }
}
