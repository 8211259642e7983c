/*
 * Binds or changes the user's mobile number. It requests an SMS code for the typed number, runs a
 * 60-second resend countdown on a Timer, and submits number and code when the title-bar save is
 * tapped. initData picks the title and whether to show the current number from the intent extra,
 * then starts a timer that ticks every second. The ticks change the code button only while
 * countingDown is true, and that flag is set by a successful code request. On success the new
 * number goes back to the caller as the "data" extra with RESULT_OK.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBindTelephoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText pwdInput;
    private EditText codeInput;
    private TextView phoneText;
    private ImageView clearPhoneButton;
    private ImageView clearPwdButton;
    private Button codeButton;
    private LinearLayout phoneArea;
    /**
     * Shared between the code-request callback, which sets it, and the timer ticks, which read it
     * on the UI thread and clear it when the count reaches zero.
     */
    private boolean countingDown = false;
    /**
     * A plain reference to this activity for use inside the anonymous callbacks and the timer
     * task.
     */
    private Activity activity;
    /**
     * Seconds left before resending is allowed; reset to 60 on each successful code request.
     */
    private int countdown = 60;
    private String originalPhone = "";
    /**
     * Created in initData and cancelled both on back and in onDestroy; repeated cancel calls on a
     * java.util.Timer have no further effect.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bind_telephone);
        activity = this;

        initViews();
        initData();
    }

    private void submitBind() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        // Only emptiness and a length of 11 after trimming are checked. "13800000000 " passes,
        // while "138 0000 0000" (13 characters) is rejected.
        if (phone.equals("")) {
            showMessageDialog("请输入手机号码");
            return;
        } else {
            if (phone.trim().length() != 11) {
                showMessageDialog("手机号码不正确");
                return;
            }
        }
        if (code.equals("")) {
            showMessageDialog("请输入验证码");
            return;
        }
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("mobile", phone);
        requestMap.put("vcode", code);
        // The dialog cannot be dismissed by touching outside it; it is closed on success, on
        // server failure and on a JSON error.
        final LoadingDialog dialog = new LoadingDialog(this, "加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        NetWorkRequest.request(this, "person_changemobile", requestMap, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Requires an integer "code" in the response; without one a JSONException is
                    // thrown and only the dialog is dismissed, with no toast.
                    object.getInt("code");
                    // getBoolean is strict, so a missing or non-boolean "success" also ends in the
                    // catch branch.
                    if (object.getBoolean("success")) {
                        ToastUtil.showToast("绑定成功");
                        Intent intent = new Intent();
                        intent.putExtra("data", phoneInput.getText().toString());
                        setResult(RESULT_OK, intent);
                        activity.finish();
                    } else {
                        ToastUtil.showToast(object.getString("msg"));
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendVerificationCode() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showMessageDialog("请输入手机号码");
            return;
        } else {
            if (phone.trim().length() != 11) {
                showMessageDialog("手机号码不正确");
                return;
            }
        }
        // Disabled before the request to block repeat taps; every failure path below turns it back
        // on.
        codeButton.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        NetWorkRequest.request(this, "person_sendmobilecode", map, new StringCallback() {
            @Override
            public void onResult(String result) {
                // An empty response is treated as a network failure.
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.showToast("网络不给力，请检查后重试");
                    codeButton.setEnabled(true);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    object.getInt("code");
                    boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        // The button stays disabled after success; only the timer turns it back on
                        // when the countdown reaches zero.
                        codeButton.setEnabled(false);
                        countdown = 60;
                        countingDown = true;
                        ToastUtil.showToast("发送验证码成功！");
                    } else {
                        codeButton.setEnabled(true);
                        ToastUtil.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    codeButton.setEnabled(true);
                    ToastUtil.showToast("网络不给力，请检查后重试");
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        // A null or empty extra means a first-time binding, so the current-number row is hidden
        // and the title changes to match.
        originalPhone = getIntent().getStringExtra("phone_number");
        phoneText.setText(originalPhone);
        if (TextUtils.isEmpty(originalPhone)) {
            phoneArea.setVisibility(View.GONE);
            setTitleText("绑定手机号");
        } else {
            phoneArea.setVisibility(View.VISIBLE);
            setTitleText("修改绑定手机号");
        }
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick comes after one second, then one every second until the timer is
        // cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so all view changes are posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (countingDown) {
                            if (countdown > 0) {
                                // The post-decrement shows the value before lowering it. When
                                // countdown is 1, "1秒后重新获取" is set, countdown becomes 0, and the
                                // block below replaces the text within the same tick, so "1" is
                                // never seen.
                                codeButton.setText((countdown--) + "秒后重新获取");
                                codeButton.setTextColor(Color.parseColor("#BFD0D7"));
                                codeButton.setBackgroundResource(R.drawable.shape_checkcode_02);
                            }
                            if (countdown == 0) {
                                countingDown = false;
                                codeButton.setEnabled(true);
                                codeButton.setText("重新获取");
                                codeButton.setTextColor(ContextCompat.getColor(EditBindTelephoneActivity.this, R.color.base_color));
                                codeButton.setBackgroundResource(R.drawable.common_label_selected_style);
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private void initViews() {

        initTitleBar();
        // The right title-bar "保存" button leads to submitBind through onTitleBarRightClick.
        setTitleBarRight(true, "保存");

        // One watcher is attached to both the password and phone inputs.
        ClearIconWatcher watcher = new ClearIconWatcher();
        clearPwdButton = findViewById(R.id.pwd_delete);
        phoneText = findViewById(R.id.tv_phone);
        pwdInput = findViewById(R.id.pwd_text);
        pwdInput.addTextChangedListener(watcher);
        clearPhoneButton = findViewById(R.id.phone_delete);
        phoneInput = findViewById(R.id.phone_number);
        codeInput = findViewById(R.id.code_text);
        codeButton = findViewById(R.id.code_btn);
        phoneArea = findViewById(R.id.phone_area);
        clearPwdButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(watcher);
    }

    /**
     * Whichever input changed, it sets the password clear button's visibility from whether the
     * trimmed password text is empty.
     */
    class ClearIconWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!pwdInput.getText().toString().trim().equals("")) {
                setViewVisible(true, clearPwdButton);
            } else {
                setViewVisible(false, clearPwdButton);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * GONE also removes the view from layout, so the space it took is freed.
     */
    private void setViewVisible(boolean flag, ImageView visibleView) {
        if (flag) {
            visibleView.setVisibility(View.VISIBLE);
        } else {
            visibleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        hideKeyBoard();
        timer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no new ticks are scheduled once the activity is
        // going away.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        submitBind();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.code_btn:
                sendVerificationCode();
                break;
            case R.id.pwd_delete:
                pwdInput.setText("");
                break;
            case R.id.phone_delete:
                phoneInput.setText("");
                break;
        }
    }

}
