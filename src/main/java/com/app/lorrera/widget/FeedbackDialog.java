/*
 * Shows a dialog that cannot be closed with back or an outside tap; it has a prompt and two
 * choices read from a JSON object, and sends the chosen code to the server. onCreate inflates the
 * layout and then calls initViews, which fills the title and both option views and stores each
 * option's code as that view's tag. Tapping an option copies its tag into selectedCode and swaps
 * the check icons. Confirming calls submitFeedback, which needs a choice first, shows a loading
 * dialog and sends the request, then closes both dialogs whatever the result.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈弹窗
 *
 */

public class FeedbackDialog extends BaseDialog implements View.OnClickListener {
	
	private Activity activity;
	private JSONObject feedbackInfo;
	/**
	 * Stays empty until an option is tapped; submitFeedback treats empty as "nothing chosen" and
	 * asks the user to pick one.
	 */
	private String selectedCode = "";
	private LoadingDialog loadingDialog;
	private TextView optionOne,optionTwo;

	public FeedbackDialog(Activity activity, JSONObject feedbackInfo) {
		super(activity, R.style.basic_Alert_Dialog);
		this.activity = activity;
		this.feedbackInfo = feedbackInfo;
	}
	
	private void initViews() {
		optionOne=findViewById(R.id.tv_optionOne);
		optionTwo=findViewById(R.id.tv_optionTwo);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		optionOne.setOnClickListener(this);
		optionTwo.setOnClickListener(this);
		
		//更新数据
		((TextView)findViewById(R.id.tv_title)).setText(feedbackInfo.optString("feedback_msg"));
		// Expects feedback_button to hold at least two objects; only the first two are shown, in
		// array order.
		JSONArray feedbackButton = feedbackInfo.optJSONArray("feedback_button");
		JSONObject feedbackOne = feedbackButton.optJSONObject(0);
		JSONObject feedbackTwo = feedbackButton.optJSONObject(1);
		optionOne.setText(feedbackOne.optString("title"));
		optionTwo.setText(feedbackTwo.optString("title"));
		// The code is kept in the view tag, and onClick reads it back from there when the option
		// is tapped.
		optionOne.setTag(feedbackOne.optString("code"));
		optionTwo.setTag(feedbackTwo.optString("code"));
	}
	
	private void submitFeedback() {
		if (TextUtils.isEmpty(selectedCode)) {
			new ConfirmDialog(activity, "请选择当前求职状态", true).show();
			return;
		}
		
		// Created on first submit and set back to null in the callback, so each submit that gets
		// this far gets a new loading dialog.
		if(loadingDialog==null){
			loadingDialog = new LoadingDialog(activity, "加载中");
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		NetWorkRequest.request(activity, "set_feedback&code=" + selectedCode, null, new StringCallback() {
			@Override
			public void onResult(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject.optBoolean("success")) {
						ToastUtil.showToast("设置成功");
					} else {
						ToastUtil.showToast(jsonObject.optString("msg"));
					}
				} catch (Exception e) {
					ToastUtil.showToast("设置失败");
					e.getLocalizedMessage();
				}finally{
					if(loadingDialog!=null){
						loadingDialog.dismiss();
						loadingDialog=null;
					}
					dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_optionOne:{
				selectedCode =CommonUtils.getViewTag(optionOne);
				optionOne.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.data_selected_icon,0,0,0);
				optionTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.data_unselected_icon,0,0,0);
			} break;
			case R.id.tv_optionTwo:{
				selectedCode =CommonUtils.getViewTag(optionTwo);
				optionOne.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.data_unselected_icon,0,0,0);
				optionTwo.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.data_selected_icon,0,0,0);
			} break;
			case R.id.tv_cancel:{
				dismiss();
			} break;
			case R.id.tv_ok:{
				submitFeedback();
			} break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_home_page_job_state);
		setFullWidth(0.7f);
		setCanceledOnTouchOutside(false);
		initViews();
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key means cancel or a finished submit are the only ways out,
                // together with setCanceledOnTouchOutside(false).
                return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}
}
