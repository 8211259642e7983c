/*
 * Shows a company's detail screen: a shared header sits above a two-page pager, with company
 * details on one page and open positions on the other. onCreate binds the views and the pager.
 * loadShowPage then reads the intent parameters, picks the starting tab and sends the
 * netfair_company_info request. On success, bindCompanyInfo fills the header, and the same data
 * object is passed as a JSON string to the registered OnDetailLoadedListener so a page fragment
 * can render its own part. selectTab keeps the tab titles and the pager position in step, and both
 * title clicks and page swipes call it.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInterviewCompanyDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	//公共数据显示
	private CustomTextImageMix companyShortName;
	private TextView companyNameView;
	private TextView companySizeView;
	private TextView companyIntroduceView;
	private TextView addressView;
	private AutoLineFeedWidget welfareLayout;
	private ImageView companyLogo;
	//Fragment Pager
	private ViewPager viewPager;
	//切换显示页标题
	private TextView companyDetailTitle, positionListTitle, videoInterviewTitle,
			videoInterviewWait;
	//视频面试排队提示布局
	private RelativeLayout waitVideoLayout;
	//排队等候面试的3个用户头像
	private ImageView personAvatar1, personAvatar2, personAvatar3;
	//请求参数
	private HashMap<String, String> requestParams;

	/**
	 * Set by loadShowPage before the request starts, so bindCompanyInfo can append the job count
	 * to it; e.g. "在招职位" with job_count 12 becomes "在招职位(12)".
	 */
	private String recruitTypeLabel = "";
	private TextView thirdPartyView;


	/**
	 * 选项卡切换
	 */
	private void selectTab(boolean isPositionList) {
		//切换标题颜色和图标
		viewPager.setCurrentItem(isPositionList ? 1 : 0);
		// The selected title gets base_color and the location icon, and the other title gets
		// color_222222 with no icon (drawable id 0 clears it); passing false selects page 0, the
		// company detail page.
		positionListTitle.setTextColor(ContextCompat.getColor(this, isPositionList ? R.color.base_color : R.color.color_222222));
		companyDetailTitle.setTextColor(ContextCompat.getColor(this, isPositionList ? R.color.color_222222 : R.color.base_color));
		positionListTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(isPositionList? R.mipmap.enterprise_location_icon : 0, 0,0,0);
		companyDetailTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(isPositionList? 0: R.mipmap.enterprise_location_icon, 0,0,0);
	}

	/**
	 * 初始化显示页
	 */
	private void loadShowPage() {
		// Kept in a field because the network request and both pager fragments use this same map.
		requestParams = CommonUtils.getIntentParams(this);
		String showWhichPage = CommonUtils.getMapValue(requestParams,"showWhichPage");
		// Only the exact value "1" opens on the position list; any other value, including an empty
		// one, starts on the details page.
		boolean isPositionList = showWhichPage.equals("1");
		boolean fromSchool = CommonUtils.getMapValue(requestParams,"from_school").equals("1");
		// A from_school value of "1" labels the second tab as campus positions; otherwise it is
		// labelled as open positions.
		recruitTypeLabel = fromSchool? "校招职位" : "在招职位";
		positionListTitle.setText(recruitTypeLabel);
		selectTab(isPositionList);
		// Must run after requestParams is set, since the request sends that map.
		loadCompanyInfo();
	}

	/**
	 * 绑定控件
	 */
	private void initViews() {
		//替换标题栏标题
		TextView tvTitleBarName = (TextView) findViewSafely(R.id.tv_titleBarName);
		tvTitleBarName.setText("企业详情");

		//添加浮层
		initLoadingViews();
		initLoadingFailViews();
		initTitleBar();


		thirdPartyView = (TextView) findViewSafely(R.id.tv_thirdPartyRecruitment);
		//绑定基本信息控件
		companyShortName = (CustomTextImageMix) findViewSafely(R.id.tv_companyShortName);
		companyNameView = (TextView) findViewSafely(R.id.tv_companyName);
		companySizeView = (TextView) findViewSafely(R.id.tv_companySize);
		companyIntroduceView = (TextView) findViewSafely(R.id.tv_companyIntroduce);
		// Registered as clickable so a tap reaches onClick, which opens the navigation screen for
		// this address.
		addressView = (TextView) findClickableView(R.id.tv_addressAndSize,true);

		companyDetailTitle = (TextView) findViewSafely(R.id.tv_companyDetailTitle);
		positionListTitle = (TextView) findViewSafely(R.id.tv_positionListTitle);
		videoInterviewTitle = (TextView) findViewSafely(R.id.tv_videoInterviewTitle);
		videoInterviewWait = (TextView) findViewSafely(R.id.tv_videoInterviewWait);
		welfareLayout = (AutoLineFeedWidget) findViewSafely(R.id.al_welfare);

		//获取企业logo控件
		companyLogo = (ImageView) findViewSafely(R.id.iv_companyLogo);

		//获取面试头像控件
		personAvatar1 = (ImageView) findViewSafely(R.id.iv_videoInterviewPerson1);
		personAvatar2 = (ImageView) findViewSafely(R.id.iv_videoInterviewPerson2);
		personAvatar3 = (ImageView) findViewSafely(R.id.iv_videoInterviewPerson3);

		//获取等待布局
		waitVideoLayout = (RelativeLayout) findViewById(R.id.rl_waitVideoInterview);


		//设置监听
		findClickableView(R.id.iv_back,true);
		findClickableView(R.id.rl_companyDetailTitle,true);
		findClickableView(R.id.rl_positionListTitle,true);


		//视图滚动
		viewPager = (ViewPager) findViewSafely(R.id.viewpager);
		// The adapter builds both page fragments from requestParams when the pager asks for them.
		InfoPagerAdapter viewPagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.addOnPageChangeListener(this);

		//设置福利标签的间隔
		welfareLayout.setSpacing(10,10);

		//显示等待布局
		waitVideoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载视频面试企业信息
	 */
	private void loadCompanyInfo() {

		// State 1 is shown before the request; the callback replaces it with 2 on success, or with
		// 3 and a message on failure, and onLoadingFailClick calls this method again.
		showLoadingState(1);
		NetWorkRequest.request(this, "netfair_company_info", requestParams, new StringCallback() {
			@Override
			public void onResult(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					// On success the data object fills the header first, and then the listener
					// receives the same object as a string.
					if (jsonObject.optBoolean("success")) {
						JSONObject jsonData = jsonObject.optJSONObject("data");
						bindCompanyInfo(jsonData);
						// The listener is a single field, so only the last receiver registered
						// gets the data, and one that registers after the response has arrived is
						// not called for it.
						if (detailListener != null) detailListener.onDetailLoaded(jsonData.toString());
						showLoadingState(2);
					} else {
						// getString throws when msg is absent; the catch below then shows the
						// generic message instead.
						setLoadingState(3, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					setLoadingState(3, "对不起，没找到您要的信息！");
					LogUtils.logError(e.getLocalizedMessage());
				}
			}
		});
	}

	/**
	 * 显示福利标签
	 * @param welfareList 逗号分隔的福利
	 */
	private void showWelfareLabels(String welfareList){
		// Empty or null input hides the label row.
		if(TextUtils.isEmpty(welfareList)){
			welfareLayout.setVisibility(View.GONE);
			return;
		}
		String[] welfareLabelList = welfareList.split(",");
		// split drops trailing empty strings, so input made only of commas, such as ",,", gives
		// length 0 and also hides the row.
		if(welfareLabelList.length == 0){
			welfareLayout.setVisibility(View.GONE);
			return;
		}
		welfareLayout.setVisibility(View.VISIBLE);
		// Old labels are removed first so a reload does not add duplicates; each label is then
		// inflated and tinted on its own.
		welfareLayout.removeAllViews();
		welfareLayout.setSpacing(10,10);
		for(String welfare : welfareLabelList){
			View welfareLabelView = LayoutInflater.from(this).inflate(R.layout.item_search_company_label,null);
			TextView tvWelfare = welfareLabelView.findViewById(R.id.tv_companyLabel);
			tvWelfare.setTextColor(ContextCompat.getColor(this,R.color.color_8b96ab));
			tvWelfare.setText(welfare);
			welfareLayout.addView(welfareLabelView);
		}
	}

	private String companyName;
	private String mapX;
	private String mapY;

	/**
	 * 绑定企业信息
	 */
	private void bindCompanyInfo(JSONObject jsonObject) {
		jsonObject.optString("company_id");
		companyName = jsonObject.optString("company_name");
		String companyShortNameStr = jsonObject.optString("company_shortname");

		// Holds at most one icon id, chosen below from recruit_type and is_famous and drawn before
		// the short name.
		List<Integer> drawableList = new ArrayList<>();
		//是否是名企
		String isFamous = jsonObject.optString("is_famous");
		//招聘类型
		String recruitType = jsonObject.optString("recruit_type");

		companySizeView.setText(jsonObject.optString("size_id_name"));

		String brightSpot = jsonObject.optString("company_bright_spot");
		// The text always gets surrounding quotes, but the view is hidden when company_bright_spot
		// is empty, so an empty value never shows as bare quotes.
		companyIntroduceView.setVisibility(TextUtils.isEmpty(brightSpot) ? View.GONE : View.VISIBLE);
		companyIntroduceView.setText("\"" + brightSpot + "\"");

		//企业标识图标
		if ("4".equals(recruitType)) {
			// recruit_type "4" gets the generation icon and "3" gets none; any other type picks an
			// icon from is_famous "1", "2" or "3", and other is_famous values add none.
			drawableList.add(R.mipmap.enterprise_generation_icon);
		} else if (!"3".equals(recruitType)) {
			if ("1".equals(isFamous)) {
				drawableList.add(R.mipmap.home_excellent_img);
			} else if ("2".equals(isFamous)) {
				drawableList.add(R.mipmap.enterprise_famous_icon);
			} else if ("3".equals(isFamous)) {
				drawableList.add(R.mipmap.enterprise_star_icon);
			}
		}
		companyNameView.setText(companyName);
		// Falls back to the full company name when company_shortname is empty.
		companyShortName.setContent(drawableList, TextUtils.isEmpty(companyShortNameStr) ? companyName : companyShortNameStr);
		//设置地址信息
		mapX = jsonObject.optString("map_x");
		// mapX and mapY are kept in fields for the address click in onClick.
		mapY = jsonObject.optString("map_y");
		addressView.setText(jsonObject.optString("address"));

		//职位数量
		positionListTitle.setText(recruitTypeLabel+"(" + jsonObject.optString("job_count") + ")");

		//显示福利标签
		showWelfareLabels(jsonObject.optString("reward"));

		//加载企业logo
		ImageLoader.getInstance().loadImage(this,jsonObject.optString("company_logo_path"),companyLogo,R.mipmap.company_default_img);

		// recruit_type "-1" shows the third-party line, with hr_company_name coloured through
		// HTML; any other value hides it.
		if(recruitType.equals("-1") ){
			String content = "(由<font color=#4e74d9>"+jsonObject.optString("hr_company_name")+"</font>代为招聘)";
			thirdPartyView.setText(CommonUtils.fromHtml(content));
			thirdPartyView.setVisibility(View.VISIBLE);
		}else {
			thirdPartyView.setVisibility(View.GONE);
		}
		//如果可以进行面试
		if (jsonObject.optString("is_show_net").equals("1")) {
			// Only is_show_net "1" keeps the queue panel visible and fills its texts; any other
			// value hides it.
			waitVideoLayout.setVisibility(View.VISIBLE);
			videoInterviewTitle.setText(jsonObject.optString("net_detail_word"));
			videoInterviewWait.setText("共" + jsonObject.optString("waiting_num") + "人在线排队等候面试中");
			JSONArray faceList = jsonObject.optJSONArray("waiting_avatars");
			// All three avatars are first made INVISIBLE, which keeps their space, and then one is
			// shown for each URL up to three; e.g. two URLs show avatars 1 and 2 and leave the
			// third blank, and entries after index 2 are ignored.
			personAvatar1.setVisibility(View.INVISIBLE);
			personAvatar2.setVisibility(View.INVISIBLE);
			personAvatar3.setVisibility(View.INVISIBLE);
			if (faceList != null && faceList.length() > 0) {
				for (int i = 0; i < faceList.length(); i ++) {
					String faceUrl = faceList.optString(i);
					if (i == 0) {
						personAvatar1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().loadImage(this,faceUrl, personAvatar1,R.mipmap.details_icon_head);
					} else if (i == 1) {
						personAvatar2.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().loadImage(this,faceUrl, personAvatar2,R.mipmap.details_icon_head);
					} else if (i == 2) {
						personAvatar3.setVisibility(View.VISIBLE);

						ImageLoader.getInstance().loadImage(this,faceUrl, personAvatar3,R.mipmap.details_icon_head);
					}
				}
			}
		} else {
			waitVideoLayout.setVisibility(View.GONE);
		}

		//简历提示状态
		String resumeTipType = jsonObject.optString("school_net_tip_type");
		String resumeTipMsg = jsonObject.optString("school_net_tip_msg");

		//建议创建
		if (!TextUtils.isEmpty(resumeTipType) && resumeTipType.equals("1")) {
			// Tip type "1" offers to create a resume and "2" offers to edit one; an empty or other
			// value shows no dialog.
			showResumeTipDialog(true,resumeTipMsg);
		}else 	if (!TextUtils.isEmpty(resumeTipType) && resumeTipType.equals("2")) {
			showResumeTipDialog(false,resumeTipMsg);
		}
	}

	/**
	 * 显示简历的提交建议
	 * @param isCreate 是否是创建,否则是完善
	 * @param msg 信息
	 */
	private void showResumeTipDialog(final boolean isCreate,String msg){
		// isCreate chooses both the confirm label and the target screen; cancelling does nothing
		// here.
		String confirmText = isCreate? "去创建" : "去完善";
		ConfirmDialog dialog = new ConfirmDialog(this,msg,confirmText,"取消");
		dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				if(isCreate){
					CommonUtils.startActivity(VideoInterviewCompanyDetailActivity.this, CreateResumeActivity.class);
				}else {
					CommonUtils.startActivity(VideoInterviewCompanyDetailActivity.this, ResumeEditActivity.class);
				}
			}

			@Override
			public void onCancel() {}
		});
		dialog.show();
	}

	@Override
	public void onLoadingFailClick() {
		super.onLoadingFailClick();
		// Retry sends the same request again with the stored requestParams.
		loadCompanyInfo();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void showLoadingState(int state) {
		super.showLoadingState(state);
	}

	/**
	 * 滑页管理器
	 */
	class InfoPagerAdapter extends FragmentStatePagerAdapter {
		public InfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			// Page 0 is the company detail fragment and any other index is the position list, with
			// getCount fixed at 2; both pages get the same requestParams map.
			if (i == 0) {
				//企业详情
				return VideoInterviewCompanyDetailFragment.newInstance(requestParams);
			} else {
				//职位列表
				return VideoInterviewCompanyDetailPositionListFragment.newInstance(requestParams);
			}
		}

		@Override
		public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	private OnDetailLoadedListener detailListener;

	public interface OnDetailLoadedListener {
		void onDetailLoaded(String json);
	}

	public void setDetailListener(OnDetailLoadedListener listener) {
		this.detailListener = listener;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		int viewId = view.getId();
		switch (viewId) {
			// Title taps and swipes both go through selectTab, so the two paths stay consistent.
			case R.id.rl_companyDetailTitle:
				selectTab(false);
				break;
			case R.id.rl_positionListTitle:
				selectTab(true);
				break;
			case R.id.tv_addressAndSize:
				// Builds the navigation parameters from fields that bindCompanyInfo fills; before
				// a successful load, companyName and the coordinates are still null.
				HashMap<String,String> addressMap = new HashMap<>();
				addressMap.put("map_x", mapY);
				addressMap.put("map_y", mapX);
				addressMap.put("address",addressView.getText().toString());
				addressMap.put("company_name",companyName);
				addressMap.put(BaiDuNavigationActivity.MAP_LAYOUT_KEY,"1");
				CommonUtils.startActivity(this,BaiDuNavigationActivity.class, addressMap);
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_video_interview_company_detail);
		// initViews must run first because loadShowPage and selectTab use the views and the pager
		// it binds.
		initViews();
		loadShowPage();
		initStatusBar(R.color.color_ffffff);
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {}

	@Override
	public void onPageSelected(int position) {
		// Any page other than 0 counts as the position list.
		selectTab(position != 0);
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
