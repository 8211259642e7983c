/*
 * Shows a full-screen popup that lets the user add recommended job categories to their expected
 * list, using two JSON arrays: hasJobSorts for current picks and addJobSorts for suggestions. It
 * opens in recommend mode with a greeting and a hint that names the suggestions; the submit
 * button's tag records the mode, "1" for recommend and "2" for edit. If current plus suggested
 * items total five or fewer, submit saves them all at once. Otherwise the popup switches to edit
 * mode, where tapping an item moves it between the two flow layouts and rebuilds both lists. A
 * successful save posts a value to MainActivity's shared view model and closes the popup.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.ViewModelStateUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendCategoryPopup extends PopupWindow implements View.OnClickListener {
	private LayoutInflater inflater;
	private TextView tvTitle, tvUserName, tvHintMessage, tvDeleteTitle, tvAddTitle, tvSubmit;
	private ImageView ivClose;
	private RoundedImageView ivUserHead;
	private LinearLayout llHintInfo;
	private AutoLineFeedWidget alAddCategory, alHasCategory;
	private LoadingDialog loadingDialog = null;
	private Activity activity;
	private String userName;
	/**
	 * Default to empty arrays so a null constructor argument still leaves both lists usable.
	 */
	private JSONArray hasJobSorts = new JSONArray();
	private JSONArray addJobSorts = new JSONArray();
	
	public RecommendCategoryPopup(Activity activity, JSONArray hasJobSorts, JSONArray addJobSorts, String userName) {
		this.activity = activity;
		if (hasJobSorts != null) {
			this.hasJobSorts = hasJobSorts;
		}
		if (addJobSorts != null) {
			this.addJobSorts = addJobSorts;
		}
		this.userName = userName;
		initViews();
		updateHint();
	}
	
	private void addCategory(JSONObject itemData, int position, View view) {
		// At most five current positions; with five held, a tap only shows a toast and nothing
		// moves.
		if (hasJobSorts.length() == 5) {
			ToastUtil.showToast("期望职位已满，请删除后添加");
			return;
		}
		hasJobSorts.put(itemData);
		// Positions are captured when the rows are built; both lists are rebuilt right after every
		// move in either direction, so the index matches the row that was tapped.
		addJobSorts.remove(position);
		refreshAddCategories();
		refreshHasCategories();
	}

	private void refreshAddCategories() {
		alAddCategory.removeAllViews();
		for (int i = 0; i < addJobSorts.length(); i++) {
			View itemView = inflater.inflate(R.layout.item_home_page_recommend_cateogry, alHasCategory, false);
			JSONObject itemData = addJobSorts.optJSONObject(i);
			TextView tvName = itemView.findViewById(R.id.tv_name);
			tvName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_popup_add, 0, 0, 0);
			tvName.setText(itemData.optString("name"));
			// Copied to an effectively final local so the lambda captures this row's index.
			int finalPosition = i;
			tvName.setOnClickListener(view -> {
				addCategory(itemData, finalPosition, view);
			});
			alAddCategory.addView(itemView);
		}
	}

	private void refreshHasCategories() {
		alHasCategory.removeAllViews();
		for (int i = 0; i < hasJobSorts.length(); i++) {
			View itemView = inflater.inflate(R.layout.item_home_page_recommend_cateogry, alHasCategory, false);
			JSONObject itemData = hasJobSorts.optJSONObject(i);
			TextView tvName = itemView.findViewById(R.id.tv_name);
			tvName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.home_popup_reduce, 0, 0, 0);
			tvName.setText(itemData.optString("name"));
			int finalPosition = i;
			tvName.setOnClickListener(view -> {
				removeCategory(itemData, finalPosition, view);
			});
			alHasCategory.addView(itemView);
		}
	}
	
	private void updateHint() {
		//设置用户名称
		tvUserName.setText(userName + "，Hi~");
		// Joins every suggested name with commas inside a coloured font tag; only the constructor
		// calls this, so later moves in edit mode do not change the hint.
		tvHintMessage.setText(CommonUtils.fromHtml("将<font color=#0fd5c7>" + JsonUtils.joinField(addJobSorts, ",", "name") + "</font>加入首页推荐，为你精准匹配岗位"));
	}
	
	private void initViews() {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_home_page_recommend_category, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT); //设置窗口弹出的屏幕宽度
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT); //设置窗口弹出的屏幕高度
		// Neither focusable nor outside-touchable, so within this class the popup closes only
		// through the close icon or a successful save.
		setFocusable(false);
		setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0x00000000); //设置背景透明
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.popup_anim_style); //设置窗口弹出的动画
		inflater = LayoutInflater.from(activity);
		tvTitle = contentView.findViewById(R.id.tv_title);
		tvUserName = contentView.findViewById(R.id.tv_userName);
		tvHintMessage = contentView.findViewById(R.id.tv_hintMessage);
		tvDeleteTitle = contentView.findViewById(R.id.tv_deleteTitle);
		tvAddTitle = contentView.findViewById(R.id.tv_addTitle);
		tvSubmit = contentView.findViewById(R.id.tv_submit);
		ivClose = contentView.findViewById(R.id.iv_close);
		ivUserHead = contentView.findViewById(R.id.iv_userHead);
		llHintInfo = contentView.findViewById(R.id.ll_hintInfo);
		alAddCategory = contentView.findViewById(R.id.al_addCategory);
		alHasCategory = contentView.findViewById(R.id.al_hasCategory);
		ivClose.setVisibility(View.GONE);
		//设置点击事件
		ivClose.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		//倒计时显示关闭按钮
		new Handler().postDelayed(this::showCloseIcon, 5 * 1000);
		// Starts in recommend mode, which also sets the submit tag to "1".
		switchMode(false);
		int space = CommonUtils.dp2px(5f);
		alAddCategory.setSpacing(space, space);
		alHasCategory.setSpacing(space, space);
	}
	
	private void removeCategory(JSONObject itemData, int position, View view) {
		// At least one current position must remain; removing the last is refused with a toast.
		if (hasJobSorts.length() == 1) {
			ToastUtil.showToast("至少保留一个期望职位");
			return;
		}
		addJobSorts.put(itemData);
		// The result of JsonUtils.removeAt replaces the field, whereas addCategory removes from
		// addJobSorts in place.
		hasJobSorts = JsonUtils.removeAt(hasJobSorts, position);
		refreshHasCategories();
		refreshAddCategories();
	}
	
	private void showCloseIcon() {
		ivClose.setVisibility(View.VISIBLE);
	}
	
	private void submitJobSorts() {
		//判断按钮状态
		if (TextUtils.equals(CommonUtils.getViewTag(tvSubmit), "1")) {
			//首页推荐期望职位,保存简历
			if (hasJobSorts.length() + addJobSorts.length() <= 5) {
				// Suggestions come first, then current picks. Example: 3 current plus 2 suggested
				// is 5, so "s1,s2,c1,c2,c3" is saved; 4 plus 3 is 7, so the else branch opens edit
				// mode instead.
				String jobCodes = JsonUtils.joinCodes(addJobSorts, ",") + "," + JsonUtils.joinCodes(hasJobSorts, ",");
				saveJobSorts(jobCodes);
			} else {
				tvSubmit.setTag("2");
				switchMode(true);
				// Rows are built only here, because recommend mode keeps both lists hidden and
				// never fills them.
				refreshAddCategories();
				refreshHasCategories();
			}
		} else {
			//编辑模式,保存职位
			saveJobSorts(JsonUtils.joinCodes(hasJobSorts, ","));
		}
	}

	private void saveJobSorts(String jobCodes) {
		showLoading("保存中...");
		// Codes go into the query string as given, comma separated. The loading dialog closes in
		// finally for every outcome, but the popup closes only when the server reports success, so
		// after a failure it stays open for another try.
		NetWorkRequest.request(activity, "save_resume_jobsorts&jobsort_ids=" + jobCodes, null, new StringCallback() {
			@Override
			public void onResult(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject.optBoolean("success")) {
						ToastUtil.showToast("保存成功...");
						// Reaches the view model through MainActivity.instance, so that activity
						// must exist; postValue hands the value to its observers on the main
						// thread.
						ViewModelStateUtils viewModel = ViewModelProviders.of(MainActivity.instance).get(ViewModelStateUtils.class);
						viewModel.getLiveData().postValue(257);
						dismiss();
					} else {
						ToastUtil.showToast(jsonObject.optString("msg"));
					}
				} catch (Exception e) {
					LogUtils.logError(e.getLocalizedMessage());
				} finally {
					dismissLoading();
				}
			}
		});
	}
	
	private void switchMode(boolean isEdit) {
		tvTitle.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		ivUserHead.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		llHintInfo.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		tvDeleteTitle.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		alHasCategory.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		tvAddTitle.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		alAddCategory.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		tvSubmit.setText(isEdit ? "保存" : "帮我推荐");
		tvSubmit.setTag(isEdit ? "2" : "1");
	}

	public void dismissLoading() {
		if (null != loadingDialog) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Anchored at the bottom of the activity's decor view; with MATCH_PARENT width and height it
	 * covers the whole window.
	 */
	public void showPopup() {
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * If a loading dialog already exists it is shown again, and the new message is ignored.
	 */
	public void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity, message);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		} else {
			loadingDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				this.dismiss();
				break;
			case R.id.tv_submit:
				submitJobSorts();
				break;
		}
	}
}
