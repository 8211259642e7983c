/*
 * Shows a full-screen date and time picker whose five wheels are filled through a DateWheelHelper.
 * The constructor's mode is kept per instance in instanceMode and copied into the static
 * pickerMode, which the helper reads. Because dismiss clears that static value, initDateWheels,
 * initYearRange and submit each copy instanceMode back before using the helper. Callers construct
 * the popup, call initDateWheels (or initYearRange for mode 7) and show it. Submit sends one date
 * string to the single listener, or start and end years to the range listener in mode 7.
 */
package com.app.lorrera.widget.date;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;

import java.util.Calendar;

/***
 * 时间选择
 */
public class TimePopup extends PopupWindow implements View.OnClickListener{

	/** 这里是为了区分是什么的时间类型 */
	public static int pickerMode =-1;
	/**
	 * Unlike pickerMode, this survives dismiss and other popups writing the shared field.
	 */
	private int instanceMode = -1;
	private DateWheelHelper timeWheels;
	private OnSingleSelectListener singleListener;
	private OnRangeSelectListener rangeListener;
	private OnCancelListener cancelListener;
	private Button otherDateButton = null;
	/***
	 * 日期选择的确定和取消接口
	 */
	public interface OnSingleSelectListener {
		void onSingleSelect(String dateString);
	}
	public interface OnRangeSelectListener {
		void onRangeSelect(String startDate, String endDate);
	}
	public interface OnCancelListener {
		void onCancel();
	}

	/**
	 * A non-empty otherDateName shows an extra button whose label is returned as the selection
	 * when pressed.
	 */
	public TimePopup(Context context, int mode, String titleName, String otherDateName) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_time, null);
		setContentView(contentView);

		initParams();
		//获取控制器
		otherDateButton = (Button)contentView.findViewById(R.id.btn_otherDate);
		//设置取消事件
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		//设置确定事件
		contentView.findViewById(R.id.btn_submit).setOnClickListener(this);
		//设置其他时间设置的点击
		otherDateButton.setOnClickListener(this);
		//显示标题文字
		TextView tv_titleName = (TextView) contentView.findViewById(R.id.tv_titleName);
		tv_titleName.setText(titleName);
		if(TextUtils.isEmpty(otherDateName)){
			otherDateButton.setVisibility(View.GONE);
		}else{
			otherDateButton.setVisibility(View.VISIBLE);
			otherDateButton.setText(otherDateName);
		}

		//获取状态值用于判断到底需要哪些
		this.pickerMode = mode;
		this.instanceMode = mode;
		//设置控制
		WheelView wvYear = (WheelView) contentView.findViewById(R.id.wv_year);
		WheelView wvMonth = (WheelView) contentView.findViewById(R.id.wv_month);
		WheelView wvDay = (WheelView) contentView.findViewById(R.id.wv_day);
		WheelView wvHour = (WheelView) contentView.findViewById(R.id.wv_hour);
		WheelView wvMin = (WheelView) contentView.findViewById(R.id.wv_min);
		timeWheels = new DateWheelHelper(context, wvYear, wvMonth, wvDay, wvHour, wvMin);
	}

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
	public void setSingleListener(OnSingleSelectListener singleListener) {
		this.singleListener = singleListener;
	}
	public void setRangeListener(OnRangeSelectListener rangeListener) {
		this.rangeListener = rangeListener;
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Resets the shared mode after every close. The instance keeps its own mode and restores
		// the shared one when its wheels are initialised again.
		this.pickerMode = -1;
	}

	/***
	 * 设置默认时间
	 */
	public void initDateWheels(String dateVule,String currentTime1) {
		// dateVule is a "-"-separated year, year-month or year-month-day, or empty. currentTime1
		// picks the year range: "1" is current year minus 75 to minus 16, "2" and "4" minus 45 to
		// the current year, "5" minus 45 to plus 7, and "3" the fixed 150 to 220. Any other value
		// passes 0, keeping the helper's earlier or default bounds.
		pickerMode = instanceMode;
		int startYear;
		int endYear;
		int defaultYear = 0, defaultMonth = 0, defaultDay = 0,defaultHour=0,defaultMin=0;
		//获取系统当前时间
		Calendar calendar = Calendar.getInstance();
		//设置时间的基本范围
		if (currentTime1.equals("1")) {// 只要小于现在的年就可以了
			startYear = calendar.get(Calendar.YEAR) - 75;
			endYear = calendar.get(Calendar.YEAR) - 16;
		}else if(currentTime1.equals("2") ||currentTime1.equals("4")){
			startYear = calendar.get(Calendar.YEAR) - 45;
			endYear = calendar.get(Calendar.YEAR) ;
		}else if(currentTime1.equals("5")){
			startYear = calendar.get(Calendar.YEAR) - 45;
			endYear = calendar.get(Calendar.YEAR) + 7;
		}else if (currentTime1.equals("3")){
			// Type "3" uses the year wheel for a three-digit number: 170 by default, else the
			// first three characters of dateVule. Month, day, hour and minute stay 0, and the
			// parsing below is skipped.
			startYear = 150;
			endYear = 220;
			if (TextUtils.isEmpty(dateVule)) {
				defaultYear = 170;
			} else {
				defaultYear = Integer.valueOf(dateVule.substring(0, 3).trim());
			}
		}else{
			startYear = 0;
			endYear = 0;
		}

		//切割字符串时间，分别获取得到时间的每个部分
		if(!currentTime1.equals("3")){
			try{
				if (!TextUtils.isEmpty(dateVule)) {
					//这里要判断年，月，日的时间问题
					String[] dateVuleArray = dateVule.split("-");
					int length = dateVuleArray.length;
					if (length == 1) {//如果只有年
						defaultYear = Integer.valueOf(dateVuleArray[0]);
					}
					if(length == 2){//如果只有年月
						defaultYear = Integer.valueOf(dateVuleArray[0]);
						defaultMonth = Integer.valueOf(dateVuleArray[1]);
					}
					if(length == 3){//年月日全弄在里面的时候
						defaultYear = Integer.valueOf(dateVuleArray[0]);
						defaultMonth = Integer.valueOf(dateVuleArray[1]);
						// trim lets a string in the form getSelectedDateString returns, which ends
						// in a space, parse.
						defaultDay = Integer.valueOf(dateVuleArray[2].trim());
					}
				}
			}catch (Exception e){
				// On a parse failure, the parts read before it are kept and the rest stay 0.
				LogUtils.logError(e.getLocalizedMessage());
			}

			//判断是否有时间传递进来
			if (defaultYear == 0) {
				//默认时间年，类型为"1"时从系统当前时间向前推24年，否则为当前年
				if(currentTime1.equals("1")){
					defaultYear = calendar.get(Calendar.YEAR) - 24;
				}else{
					defaultYear = calendar.get(Calendar.YEAR) ;
				}
				// Calendar.MONTH is zero-based, hence + 1. Hour and minute come from the clock
				// only in this branch; when a year was parsed they stay 0, as do any month or day
				// it lacked.
				defaultMonth = calendar.get(Calendar.MONTH) + 1 ;
				defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
				defaultHour = calendar.get(Calendar.HOUR_OF_DAY);
				defaultMin = calendar.get(Calendar.MINUTE);
			}
		}

		// Bounds go in first because setDateValues turns the year into an index by subtracting
		// minYear.
		timeWheels.setYearBounds(startYear, endYear);
		timeWheels.setDateValues(defaultYear, defaultMonth, defaultDay,defaultHour,defaultMin);
	}


	/**
	 * Mode 7 only. Start and end default to the current year and are replaced by the year
	 * CommonUtils.extractYear finds in each date, but only when it is exactly four digits;
	 * failures are logged and the default is kept. Only type "5" sets bounds, minus 45 to plus 7.
	 */
	public void initYearRange(String startDate, String endDate,String currentTime1) {
		this.pickerMode = instanceMode;
		if(this.pickerMode == 7) {
			Calendar calendar = Calendar.getInstance();
			int startYear = 0;
			int endYear = 0;
			if(TextUtils.equals(currentTime1,"5")){
				startYear = calendar.get(Calendar.YEAR) - 45;
				endYear = calendar.get(Calendar.YEAR) + 7;
			}
			int defaultStartYear = calendar.get(Calendar.YEAR);
			int defaultEndYear = calendar.get(Calendar.YEAR);
			try {
				if (!TextUtils.isEmpty(startDate)) {
					startDate = CommonUtils.extractYear(startDate);
					if(!TextUtils.isEmpty(startDate) && startDate.length() == 4 && TextUtils.isDigitsOnly(startDate)){
						defaultStartYear = Integer.valueOf(startDate);
					}
				}
			}catch (Exception e){
				LogUtils.logError(e.getLocalizedMessage());
			}
			try {
				if (!TextUtils.isEmpty(endDate)) {
					endDate = CommonUtils.extractYear(endDate);
					if(!TextUtils.isEmpty(endDate) && endDate.length() == 4 && TextUtils.isDigitsOnly(endDate)){
						defaultEndYear = Integer.valueOf(endDate);
					}
				}
			}catch (Exception e){
				LogUtils.logError(e.getLocalizedMessage());
			}
			timeWheels.setYearBounds(startYear, endYear);
			timeWheels.setYearMonth(defaultStartYear, defaultEndYear);
		}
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
			// Needed because any popup's dismiss resets the shared field to -1, and getDatePart
			// returns an empty string unless it reads 7.
			pickerMode = instanceMode;
			if(instanceMode == 7){
				if(rangeListener !=null){
					rangeListener.onRangeSelect(timeWheels.getDatePart(true), timeWheels.getDatePart(false));
				}
			}else {
				if(singleListener !=null){
					singleListener.onSingleSelect(timeWheels.getSelectedDateString());
				}
			}
			dismiss();
			break;
		case R.id.btn_otherDate:
			// Sends the button's label instead of a date, through the same single listener.
			if(singleListener !=null){
				singleListener.onSingleSelect(otherDateButton.getText().toString());
			}
			dismiss();
			break;
		default:
			break;
		}
	}

}
