/*
 * Dialog that edits how a phone number is shared, either as a mobile number or as a landline with
 * zone and extension. onCreate inflates the layout, then initViews binds the views and listeners,
 * then fillData fills them from the ChatContactWay given to the constructor. The radio buttons
 * only swap which input group is visible. On OK, submit checks the number, writes the fields for
 * the chosen mode into a clone and passes the clone to ExchangeListener. The dialog does not close
 * itself after a submit.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lorrera.recruit.R;
import com.lorrera.recruit.model.ChatContactWay;
import com.lorrera.recruit.utils.ToastUtils;

/**
 * 描述：交换电话号码
 */
public class ExchangePhoneDialog extends BaseDialog {
    private RadioButton mobileRadio;
    private RadioButton landlineRadio;
    private LinearLayout mobileLayout;
    private RelativeLayout landlineLayout;
    private EditText mobileEdit;
    private EditText zoneEdit;
    private EditText landlineEdit;
    private EditText extEdit;
    private CheckBox keepCheck;

    private ExchangeListener exchangeListener;
    /**
     * Submit writes into the object returned by clone(), never into this instance.
     */
    private ChatContactWay phoneInfo;

    public ExchangePhoneDialog(@NonNull Context context, ChatContactWay phoneInfo) {
        super(context, R.style.enp_Alert_Dialog);
        this.phoneInfo = phoneInfo;
    }

    /**
     * Must run after initViews, because it uses the bound fields. Type "1" selects mobile, and any
     * other value, null included, selects landline. Both groups are always filled, so switching
     * modes shows the stored values.
     */
    private void fillData() {
        if (TextUtils.equals("1", phoneInfo.getAccountExchangeType())) {
            landlineLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
            mobileRadio.setChecked(true);
            landlineRadio.setChecked(false);
        } else {
            landlineLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
            mobileRadio.setChecked(false);
            landlineRadio.setChecked(true);
        }
        mobileEdit.setText(phoneInfo.getAccountExchangePhone());
        zoneEdit.setText(phoneInfo.getExchangeZoneNo());
        landlineEdit.setText(phoneInfo.getExchangePhoneNumber());
        extEdit.setText(phoneInfo.getExchangeExt());
        keepCheck.setChecked(phoneInfo.isExchangeEnabled());
    }

    private void initViews() {
        mobileLayout = findViewById(R.id.ll_mobilePhone);
        landlineLayout = findViewById(R.id.rl_landlinePhone);

        mobileEdit = findViewById(R.id.et_mobilePhone);
        zoneEdit = findViewById(R.id.et_phoneZone);
        landlineEdit = findViewById(R.id.et_landlinePhoneNum);
        extEdit = findViewById(R.id.et_phoneExt);
        keepCheck = findViewById(R.id.cb_keepAfter);

        Button btnCancel = findViewById(R.id.btn_cancel);
        Button btnOK = findViewById(R.id.btn_ok);

        btnCancel.setOnClickListener(this::onCancelClick);
        btnOK.setOnClickListener(this::onOkClick);

        mobileRadio = findViewById(R.id.rb_mobilePhone);
        mobileRadio.setOnCheckedChangeListener(this::onMobileChecked);

        landlineRadio = findViewById(R.id.rb_landlinePhone);
        landlineRadio.setOnCheckedChangeListener(this::onLandlineChecked);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOkClick(View view) {
        submit();
    }

    private void onMobileChecked(CompoundButton buttonView, boolean isChecked) {
        // Only the button that becomes checked changes the layouts. Unchecked events are ignored.
        if (isChecked) {
            landlineLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onLandlineChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            landlineLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty number shows a toast and returns without calling the listener. The zone and
     * extension may be empty. A CloneNotSupportedException is printed, and nothing is submitted.
     */
    private void submit() {
        try {
            ChatContactWay data = (ChatContactWay) phoneInfo.clone();
            if (mobileRadio.isChecked()) {
                String phone = mobileEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入电话号码");
                    return;
                }
                data.setAccountExchangeType("1");
                data.setAccountExchangePhone(phone);
            } else {
                String phone = landlineEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入电话号码");
                    return;
                }
                data.setAccountExchangeType("2");
                data.setExchangeZoneNo(zoneEdit.getText().toString());
                data.setExchangePhoneNumber(phone);
                data.setExchangeExt(extEdit.getText().toString());
                // The remark joins zone, number and extension with dashes. Zone "010", number
                // "1234567" and an empty extension give "010-1234567-".
                data.setExchangeRemark(data.getExchangeZoneNo() + "-" + data.getExchangePhoneNumber() + "-" + data.getExchangeExt());
            }
            // The keep flag is written in both modes.
            data.setExchangeEnabled(keepCheck.isChecked());
            if (exchangeListener != null) {
                // The dialog is passed along so the listener decides when to dismiss it.
                exchangeListener.onSubmit(this, data);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void setExchangeListener(ExchangeListener exchangeListener) {
        this.exchangeListener = exchangeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_exchange_phone);
        applyFullWidth();

        // initViews needs the content view set above, and fillData needs the fields set by
        // initViews.
        initViews();
        fillData();
    }

    public interface ExchangeListener {
        void onSubmit(ExchangePhoneDialog dialog, ChatContactWay data);
    }
}
