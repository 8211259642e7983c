/*
 * Shows a title and three option wheels in a full-screen popup and reports the chosen indexes. The
 * wheels are handed to a WheelGroup, exposed as wheelGroup, through which callers load the lists.
 * Submit reads the three current indexes from it and passes them to the submit listener, cancel
 * calls the cancel listener, and both close the popup.
 */
package com.app.lorrera.widget.date;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;

public class OptionsPopup extends PopupWindow implements View.OnClickListener{
	public interface OnSubmitListener {
		void onSubmit(int option1,int option2, int option3);
	}
	public interface OnCancelListener {
		void onCancel();
	}
	private OnSubmitListener submitListener;
	private OnCancelListener cancelListener;
	public WheelGroup wheelGroup;

	public OptionsPopup(Context context, String titleName) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_options, null);
		setContentView(contentView);
		initParams();
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.btn_submit).setOnClickListener(this);
		TextView tv_titleName = (TextView) contentView.findViewById(R.id.tv_titleName);
		WheelView wvOne = (WheelView) contentView.findViewById(R.id.wheelView1);
		WheelView wvTwo = (WheelView) contentView.findViewById(R.id.wheelView2);
		WheelView wvThree = (WheelView) contentView.findViewById(R.id.wheelView3);
		tv_titleName.setText(titleName);
		wheelGroup = new WheelGroup(context, wvOne, wvTwo, wvThree);
	}

	/**
	 * Covers the screen with a translucent dark backdrop, whose alpha is replaced by 150 of 255.
	 * Outside touches do not close it, and the popup takes focus.
	 */
	@SuppressWarnings("deprecation")
	private void initParams(){
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		dw.setAlpha(150);
		setBackgroundDrawable(dw);
		setOutsideTouchable(false);
		setFocusable(true);
	}
	public void setCancelListener(OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	public void setSubmitListener(OnSubmitListener submitListener) {
		this.submitListener = submitListener;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				if(cancelListener != null){
					cancelListener.onCancel();
				}
				dismiss();
				break;
			case R.id.btn_submit:
				if(submitListener !=null){
					// Indexes of hidden wheels are read and passed too, so the listener always
					// gets three values, however many wheels are shown.
					int[] optionsCurrentItems = wheelGroup.getCurrentItems();
					submitListener.onSubmit(optionsCurrentItems[0], optionsCurrentItems[1], optionsCurrentItems[2]);
				}
				dismiss();
				break;

		}
	}
}
