/*
 * Lets the user type feedback, attach up to two pictures and send both through the
 * "callback_advise" request. Each picture slot is an ImageView whose tag holds its state: "add"
 * for an empty slot showing a placeholder, the uploaded image URL once filled, or "" for the
 * hidden second slot. Taps on a slot go through updateImageSlot, which either previews a filled
 * picture or opens the picture editor. The editor's result returns through onUploadResult to
 * showImage, which fills the first "add" slot. submitFeedback reads the tags back to build a
 * comma-separated picture list.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

public class FeedBackActivity extends BaseActivity {
    private EditText feedbackEdit;
    private ImageView imageOne, imageTwo, deleteOne, deleteTwo;

    /**
     * Starts with only the first slot visible as an "add" placeholder; the second slot and both
     * delete buttons stay hidden until showImage reveals them.
     */
    private void initViews() {
        initTitleBar();
        setTitleText("意见反馈");
        feedbackEdit = (EditText) findViewSafely(R.id.et_feedBack);
        imageOne = (ImageView) findClickableView(R.id.iv_imageOne, true);
        imageTwo = (ImageView) findClickableView(R.id.iv_imageTwo, true);
        deleteOne = (ImageView) findClickableView(R.id.iv_delOne, true);
        deleteTwo = (ImageView) findClickableView(R.id.iv_delTwo, true);
        findClickableView(R.id.tv_save, true);
        deleteOne.setVisibility(View.GONE);
        deleteTwo.setVisibility(View.GONE);
        imageTwo.setVisibility(View.GONE);
        imageOne.setImageResource(R.mipmap.shangchuantupianmorenx1);
        imageOne.setTag("add");
    }

    /**
     * clickedId is an image id when previewMode is true and a delete-button id when it is false;
     * fromFirstSlot compares it with the first-slot id for that mode, so iv_imageTwo in preview
     * mode and iv_delTwo in delete mode both select the second slot.
     */
    private void updateImageSlot(int clickedId, boolean previewMode) {
        boolean fromFirstSlot = clickedId == (previewMode ? R.id.iv_imageOne : R.id.iv_delOne);
        ImageView slotImage = fromFirstSlot ? imageOne : imageTwo;
        ImageView slotDeleteButton = fromFirstSlot ? deleteOne : deleteTwo;
        if (previewMode) {
            // A visible delete button means the slot holds an uploaded picture, and its URL tag is
            // passed to the full-screen viewer.
            if (slotDeleteButton.getVisibility() == View.VISIBLE) {
                LookAtTheBigPictureActivity.startSingle(FeedBackActivity.this, CommonUtils.getViewTag(slotImage), "");
            } else {
                // Only a slot tagged "add" opens the editor; a slot with any other tag and no
                // delete button ignores the tap.
                if (!CommonUtils.getViewTag(slotImage).equals("add")) {
                    return;
                }
                PictureEditorHelper.openPictureEditor(FeedBackActivity.this, (isSuccess, id) -> {
                    onUploadResult(isSuccess, id);
                });
            }
        } else {
            // Deleting the second picture resets that slot to an empty "add" placeholder but keeps
            // it visible.
            if (!fromFirstSlot) {
                deleteTwo.setVisibility(View.GONE);
                slotImage.setImageResource(R.mipmap.shangchuantupiandianjix1);
                slotImage.setTag("add");
            } else {
                // Move the second picture into the first slot when the first one is deleted
                String slotTwoTag = CommonUtils.getViewTag(imageTwo);
                // If the second slot holds a URL, its picture and tag move into the first slot,
                // and the second slot becomes the "add" placeholder. Otherwise the first slot
                // becomes "add" and the second is hidden with an empty tag, which returns the
                // screen to the one-slot layout.
                boolean isTagValid = !TextUtils.isEmpty(slotTwoTag) && !slotTwoTag.equals("add");
                deleteOne.setVisibility(isTagValid ? View.VISIBLE : View.GONE);
                imageOne.setTag(isTagValid ? slotTwoTag : "add");
                ToastUtil.showToast((imageTwo.getDrawable() == null) + "");
                imageOne.setImageDrawable(isTagValid ? imageTwo.getDrawable() : getResources().getDrawable(R.mipmap.shangchuantupiandianjix1));
                imageTwo.setVisibility(isTagValid ? View.VISIBLE : View.GONE);
                deleteTwo.setVisibility(View.GONE);
                // The "" tag on the hidden slot keeps it out of the picture list built in
                // submitFeedback.
                imageTwo.setTag(isTagValid ? "add" : "");
                imageTwo.setImageResource(isTagValid ? R.mipmap.shangchuantupiandianjix1 : 0);
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        FeedBackActivity.this.finish();
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        int clickedId = v.getId();
        switch (clickedId) {
            case R.id.iv_imageOne:
            case R.id.iv_imageTwo:
                updateImageSlot(clickedId, true);
                break;
            case R.id.iv_delOne:
            case R.id.iv_delTwo:
                updateImageSlot(clickedId, false);
                break;
            case R.id.tv_save:
                submitFeedback();
                break;
        }
    }

    /**
     * response is the editor's upload result as JSON, and only its "url" field is used; if parsing
     * fails, the slots stay unchanged.
     */
    private void onUploadResult(boolean success, String response) {
        if (success) {
            JSONObject json;
            try {
                json = new JSONObject(response);
                showImage(json.optString("url"));
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }

    }

    /**
     * Empty text stops before any request. Otherwise, tags "u1" and "add" give pictures "u1", tags
     * "u1" and "u2" give "u1, u2", and no pictures sends an empty string.
     */
    private void submitFeedback() {
        String content = feedbackEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入内容!");
            return;
        }
        String tagOne = CommonUtils.getViewTag(imageOne);
        String tagTwo = CommonUtils.getViewTag(imageTwo);
        String pictures = "";
        if (!TextUtils.isEmpty(tagOne) && !TextUtils.equals(tagOne, "add")) {
            pictures += tagOne;
        }
        if (!TextUtils.isEmpty(tagTwo) && !TextUtils.equals(tagTwo, "add")) {
            // The separator is added only when the first slot contributed, so a lone second
            // picture carries no leading comma.
            if (!TextUtils.isEmpty(pictures)) {
                pictures += ", ";
            }
            pictures += tagTwo;
        }
        showLoadingDialog("");
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("pictures", pictures);

        // The loading dialog opened above is dismissed on every branch. Success closes the screen,
        // a false "success" shows the server's "msg", and an unparsable response shows a generic
        // failure toast.
        NetWorkRequest.request(this, "callback_advise", params, new StringCallback() {
            @Override public void onResult(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.optBoolean("success")) {
                        ToastUtil.showToast("提交成功");
                        FeedBackActivity.this.dismissLoadingDialog();
                        FeedBackActivity.this.finish();
                    } else {
                        FeedBackActivity.this.dismissLoadingDialog();
                        ToastUtil.showToast(result.optString("msg"));
                    }
                } catch (Exception e) {
                    FeedBackActivity.this.dismissLoadingDialog();
                    ToastUtil.showToast("提交失败");
                }
            }
        });
    }
    private void showImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The first slot is chosen while it is still "add", and filling it reveals the second slot
        // as the next "add" target. For example, the first upload fills slot one and shows slot
        // two as add; the second upload fills slot two and shows its delete button.
        boolean isFirstSlot = CommonUtils.getViewTag(imageOne).equals("add");
        ImageView targetSlot = isFirstSlot ? imageOne : imageTwo;
        ImageLoader.getInstance().loadImage(this, url, targetSlot, R.mipmap.morentupianx1);
        targetSlot.setTag(url);
        if (isFirstSlot) {
            imageTwo.setVisibility(View.VISIBLE);
            imageTwo.setImageResource(R.mipmap.shangchuantupiandianjix1);
            imageTwo.setTag("add");
            deleteOne.setVisibility(View.VISIBLE);
        } else {
            deleteTwo.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the soft keyboard to be shown when the screen opens, so the feedback field can
        // be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_feed_back);
        initViews();
    }
}
