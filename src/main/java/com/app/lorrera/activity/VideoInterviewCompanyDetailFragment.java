/*
 * Renders the company detail page inside the host activity's pager: intro text, a photo strip, a
 * collapsible product list and a pager of managers. Its data arrives through the listener:
 * onCreateView registers it with the activity, and onDetailLoaded parses the JSON string and runs
 * bindDetail, which calls showPhotos, showProducts and showManagers in that order. Each time
 * expandedFlag toggles, the product list is rebuilt from the cached jsonIntroduceList.
 * managerCount is shared between showManagers and the page-title updates.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MyViewPagerAdapter;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

public class VideoInterviewCompanyDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener,VideoInterviewCompanyDetailActivity.OnDetailLoadedListener {

	/**
	 * false shows one product with its details clipped to three lines; true shows every product in
	 * full.
	 */
	private boolean expandedFlag = false;
	private LinearLayout photoLayout, productAreaLayout, productDetailLayout,managerTeamLayout;;
	private TextView companyInfoView, showAllProductButton, managerNextButton,
			productAreaTitle,managerAreaTitle;
	private ViewPager pager;
	/**
	 * Set by showManagers and used as the divisor in the title; it stays 0 until a non-empty
	 * manager list arrives.
	 */
	private int managerCount = 0;
	private JSONArray jsonIntroduceList;


	public static VideoInterviewCompanyDetailFragment newInstance(HashMap<String, String> requestParamsMap) {
		VideoInterviewCompanyDetailFragment fragmentInstance = new VideoInterviewCompanyDetailFragment();
		// A null map leaves the fragment without arguments.
		if(requestParamsMap != null){
			Bundle args = new Bundle();
			args.putSerializable("data",requestParamsMap);
			fragmentInstance.setArguments(args);
		}
		return fragmentInstance;
	}



	private View rootView;
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated view reuses the same hierarchy and keeps the
		// data already bound; it is detached from any old parent first, because a view can have
		// only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_video_interview_company_detail_info, null);
			initFragmentViews();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		((VideoInterviewCompanyDetailActivity)getActivity()).setDetailListener(this);
		return rootView;
	}


	private void initFragmentViews() {
		companyInfoView = (TextView) findViewOf(rootView, R.id.tv_companyInfo);
		showAllProductButton = (TextView) findClickableViewOf(rootView, R.id.tv_showAllProduct, true);
		managerNextButton = (TextView) findClickableViewOf(rootView, R.id.tv_managerNext, true);
		productAreaTitle = (TextView) findViewOf(rootView, R.id.tv_productAreaTitle);
		managerAreaTitle = (TextView) findViewOf(rootView, R.id.tv_managerAreaTitle);

		photoLayout = (LinearLayout) findViewOf(rootView, R.id.ll_havePhoto);
		productAreaLayout = (LinearLayout) findViewOf(rootView, R.id.ll_companyProductArea);
		productDetailLayout = (LinearLayout) findViewOf(rootView, R.id.ll_companyProduceDetailArea);
		managerTeamLayout = (LinearLayout) findViewOf(rootView, R.id.ll_managerTeamArea);
		pager = (ViewPager) findViewOf(rootView, R.id.viewPager);
		pager.addOnPageChangeListener(this);
	}

	private void bindDetail(JSONObject jsonObject) {
		if (jsonObject == null) return;

		// Any exception is logged and skips the remaining steps, leaving whatever was already
		// bound on screen.
		try {

			companyInfoView.setText(jsonObject.optString("info"));
			showPhotos(jsonObject.optJSONArray("photo"));
			jsonIntroduceList = jsonObject.optJSONArray("introduce_list");
			showProducts();
			showManagers(jsonObject.optJSONArray("manager_list"));
		} catch (Exception e) {
			LogUtils.logError(e.getLocalizedMessage());
		}
	}
	private void showPhotos(JSONArray photoList){
		if(photoList == null || photoList.length() <= 0){
			photoLayout.setVisibility(View.GONE);
			return;
		}
		try{
			// The two lists are filled in step, so index i holds the full URL and the thumbnail of
			// the same photo; the tag i tells the viewer which photo to open first, e.g. tapping
			// the third photo starts at index 2.
			ArrayList<String> photoBigList = new ArrayList<>();
			ArrayList<String> photoThumbnailList = new ArrayList<>();
			photoBigList.clear();
			photoLayout.setVisibility(View.VISIBLE);
			// Cleared first so a second load does not duplicate the strip.
			photoLayout.removeAllViews();
			for(int i = 0; i < photoList.length(); i ++ ){
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_item_horizontal_image,null);
				ImageView photoContent = (ImageView)view.findViewById(R.id.iv_image);
				// A non-object entry makes optJSONObject return null; the exception that follows
				// is caught below, so earlier photos stay and later ones are skipped.
				String url = photoList.optJSONObject(i).optString("url");
				String thumbnailUrl = photoList.optJSONObject(i).optString("thumbnail_url");
				photoBigList.add(url);
				photoThumbnailList.add(thumbnailUrl);
				ImageLoader.getInstance().loadImage(getActivity(), url, photoContent, R.mipmap.weijiazaizhaopianx1);
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LookAtTheBigPictureActivity.start(getActivity(), (int)view.getTag(),photoThumbnailList,photoBigList);
					}
				});
				photoLayout.addView(view);
			}
		}catch (Exception e ){
			LogUtils.logError(e.getLocalizedMessage());
		}
	}

	private void showManagers(JSONArray managers) {
		if (managers != null && managers.length() > 0) {
			managerCount = managers.length();
			List<View> managerViews = new ArrayList<>();
			List<JSONObject> managerItems = new ArrayList<>();
			managerTeamLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < managerCount; i ++) {
				// One inflated view per manager, paired by index with its JSON item for
				// MyViewPagerAdapter.
				managerViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_company_detail_product_introduce,null));
				managerItems.add(managers.optJSONObject(i));
			}
			MyViewPagerAdapter imgAdapter = new MyViewPagerAdapter(getActivity(), managerViews,managerItems);
			//设置显示轮播0
			pager.setCurrentItem(0);
			pager.setAdapter(imgAdapter);
			// Called directly so the title shows the first position, e.g. "(1/3)", without waiting
			// for a swipe.
			onPageSelected(pager.getCurrentItem());
			// The next button appears only when there is a second manager to move to.
			managerNextButton.setVisibility(managers.length() > 1 ? View.VISIBLE : View.GONE);
		} else {
			managerTeamLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {}

	@Override
	public void onPageSelected(int position) {
		// Turns the zero-based page into a 1-based counter; with 3 managers, position 2 gives
		// "(3/3)".
		String managerCountText = "高管团队 (" + (position % managerCount + 1)+ "/" + managerCount + ")";
		managerAreaTitle.setText(managerCountText);
	}

	@Override
	public void onPageScrollStateChanged(int i) {}

	private void showProducts() {
		if (jsonIntroduceList == null || jsonIntroduceList.length() <= 0) {
			productAreaLayout.setVisibility(View.GONE);
			return;
		}
		productAreaLayout.setVisibility(View.VISIBLE);
		//清除产品布局下子布局
		productDetailLayout.removeAllViews();
		// The title and the toggle count every product, while the number of cards depends on
		// expandedFlag: with 4 products, collapsed shows 1 card and expanded shows 4.
		showAllProductButton.setVisibility(jsonIntroduceList.length() > 1? View.VISIBLE : View.GONE);
		//设置产品数量
		productAreaTitle.setText("产品/项目 ("+jsonIntroduceList.length()+")");

		int productCount = expandedFlag ? jsonIntroduceList.length() : 1;
		for(int i = 0; i < productCount;i ++){
			//引入视图
			View productView = LayoutInflater.from(getActivity()).inflate(R.layout.item_company_detail_product_introduce,null);
			ImageView productImageView = productView.findViewById(R.id.iv_productIntroduce);
			TextView tvProductImageNumber = productView.findViewById(R.id.tv_productImageNumber);
			TextView productNameView = productView.findViewById(R.id.tv_productTitle);
			TextView productIntroduceView = productView.findViewById(R.id.tv_productIntroduce);

			JSONObject itemObject = jsonIntroduceList.optJSONObject(i);
			//设置标题栏
			productNameView.setText(itemObject.optString("name"));
			productIntroduceView.setText(itemObject.optString("details"));
			//处理产品图
			JSONArray productImages = itemObject.optJSONArray("imgs");
			// Collapsed cards clip the details to 3 lines.
			productIntroduceView.setMaxLines(expandedFlag ? Integer.MAX_VALUE : 3);
			if(productImages != null && productImages.length() > 0){
				final ArrayList<String> imageUrls = new ArrayList<>();
				for(int j = 0;j < productImages.length();j++){
					imageUrls.add(productImages.optString(j));
				}
				// Only the first image is loaded into the card, so the counter always reads 1/n; a
				// tap opens the viewer at index 0 with every image URL.
				tvProductImageNumber.setText("1/"+productImages.length());
				tvProductImageNumber.setVisibility(View.VISIBLE);
				//加载图片
				ImageLoader.getInstance().loadImage(getActivity(),productImages.optString(0),productImageView,R.mipmap.weijiazaizhaopianx1);
				productImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LookAtTheBigPictureActivity.start(getActivity(),0,imageUrls,null);
					}
				});
			}else{
				tvProductImageNumber.setVisibility(View.GONE);
			}
			// The shared item layout also has a position name field, which product cards hide.
			productView.findViewById(R.id.tv_positionName).setVisibility(View.GONE);
			productDetailLayout.addView(productView);
		}
	}


	@Override
	public void onDetailLoaded(String json) {
		try {
			// The string is parsed back into an object; a parse failure is only logged and leaves
			// the page unchanged.
			bindDetail(new JSONObject(json));
		} catch (Exception e) {
			LogUtils.logError(e.getLocalizedMessage());
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.getSerializable("data");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		switch (id) {
			case R.id.tv_managerNext:
				PagerAdapter pagerAdapter = pager.getAdapter();
				Objects.requireNonNull(pagerAdapter);

				int count = pagerAdapter.getCount();
				// Moves one page forward and wraps to the first page after the last; with 3 pages,
				// page 2 goes to 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) == count ? 0 : (pager.getCurrentItem() + 1), true);
				break;
			case R.id.tv_showAllProduct:
				// Flipping the flag and calling showProducts rebuilds the cards from the cached
				// list, with no new request.
				expandedFlag = !expandedFlag;
				showAllProductButton.setText(expandedFlag ? "收起全部" : "打开全部");
				showAllProductButton.setCompoundDrawablesRelativeWithIntrinsicBounds(expandedFlag? R.mipmap.enterprise_upper_icon:R.mipmap.enterprise_lower_icon,0,0,0);
				showProducts();
				break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
