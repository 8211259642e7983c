/*
 * Shows an informational dialog built from a JSON object, with a title, a message, HR contact
 * details, a service phone and a link button. The static showHrManageTip reads the server response
 * and decides between this dialog and a toast. The constructor copies the string fields from the
 * JSON. onCreate then inflates the layout, and initViews binds the views before fillViews shows or
 * hides each one. The close view dismisses the dialog, while the other button opens the link and
 * leaves the dialog open.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastUtils;

import org.json.JSONObject;

public class MemberTipDialog extends BaseDialog implements View.OnClickListener {


    private final String title;
    private final String subTitle;
    private final String hrName;
    private final String hrMobile;
    private final String customMobile;
    private final String link;
    private TextView titleText;
    private TextView messageText;
    private TextView contactNameText;
    private TextView contactPhoneText;
    private TextView servicePhoneText;

    private Activity activity;

    /**
     * memberTipObj must not be null. optString returns an empty string for a missing key, so an
     * absent field later hides its view.
     */
    public MemberTipDialog(Activity context, JSONObject memberTipObj){
        super(context, R.style.enp_Alert_Dialog);
        this.activity = context;
        title = memberTipObj.optString("title");
        subTitle = memberTipObj.optString("sub_title");
        hrName = memberTipObj.optString("hr_name");
        hrMobile = memberTipObj.optString("hr_mobile");
        customMobile = memberTipObj.optString("custom_mobile");
        link = memberTipObj.optString("link");

    }


    /**
     * With {"page":{"show_hr_manage":true,"hr_manage_tip":{...}}} the dialog is shown. If page is
     * missing or the flag is false or absent, the top-level "msg" is toasted instead, or an empty
     * string when that key is missing too.
     */
    public  static void showHrManageTip(Activity activity, JSONObject jsonObject){
        JSONObject page = jsonObject.optJSONObject("page");
        if (page != null && page.optBoolean("show_hr_manage")){
            JSONObject memberTipObj = page.optJSONObject("hr_manage_tip");
            MemberTipDialog dialog = new MemberTipDialog(activity, memberTipObj);
            dialog.show();
        } else {
            ToastUtils.showToast(jsonObject.optString("msg"));
        }
    }

    /**
     * Runs after initViews, because every target view must already be bound.
     */
    private void fillViews(){
        setTextOrHide(titleText, title);
        setTextOrHide(messageText, subTitle);
        setTextOrHide(contactNameText, hrName);
        setTextOrHide(contactPhoneText, hrMobile);
        setTextOrHide(servicePhoneText, customMobile);
    }

    /**
     * An outside tap is ignored while the back key can still close the dialog. The layout must
     * contain every id looked up here, or findViewById returns null.
     */
    private void initViews(){
        applyDimAndGravity(0.7f, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.btn_showMemberInfo).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        messageText = (TextView) findViewById(R.id.tv_message);
        contactNameText = (TextView) findViewById(R.id.tv_contactName);
        contactPhoneText = (TextView) findViewById(R.id.tv_contactPhone);
        servicePhoneText = (TextView) findViewById(R.id.tv_servicePhone);
    }

    /**
     * Null or empty text sets GONE rather than INVISIBLE, so the row takes no space. For example,
     * an empty hr_mobile removes the contact phone line.
     */
    private void setTextOrHide(TextView textView, String text){
        if (!TextUtils.isEmpty(text)){
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The member-info button opens the link, which may be an empty string if the JSON lacked
     * "link", and the dialog stays open.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_close) {

            dismiss();
        } else if (id == R.id.btn_showMemberInfo) {

            AppUtils.openUrl(activity, link, false);
        }

    }

    /**
     * The layout is set first, because both helpers look up views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_common_unopen_member);
        initViews();
        fillViews();
    }
}
