/*
 * Full-screen pager over the "image_urls" list from the intent, with one ImageDetailFragment per
 * page and a text indicator of position and count. The start page comes from "image_index", or
 * from the saved "STATE_POSITION" after recreation. Every page gets the same "BAGUA_BIG_IMAGE" URL
 * as its big image.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.recruit.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerActivity extends BaseActivity {

	private HackyViewPager pager;
	private int currentIndex;
	private String whichPage="";
	private String bigImageUrl="";
	private TextView indicator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enp_image_detail_pager);
		whichPage = getIntent().getStringExtra("whichPage");
		bigImageUrl=getIntent().getStringExtra("BAGUA_BIG_IMAGE");
		currentIndex = getIntent().getIntExtra("image_index", 0);
		ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");
		
		pager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
		pager.setAdapter(pagerAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		// Set for page 1 here; onPageSelected rewrites it with pos + 1, so position 0 shows as 1.
		CharSequence text = getString(R.string.enp_viewpager_indicator, 1, pager.getAdapter().getCount());
		indicator.setText(text);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				CharSequence text = getString(R.string.enp_viewpager_indicator, pos + 1, pager.getAdapter().getCount());
				indicator.setText(text);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// After recreation, the saved position overrides the intent's index.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("STATE_POSITION");
		}
		
		pager.setCurrentItem(currentIndex);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}
	
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		
		public ArrayList<String> images;
		
		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> images) {
			super(fm);
			this.images = images;
		}
		
		@Override
		public int getCount() {
			// A missing extra gives zero pages instead of dereferencing null.
			return images == null ? 0 : images.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			String url = "";
			try {
				// 相册页传入的是 JSON 字符串，需取出其中的 url
				if (!TextUtils.isEmpty(whichPage) && whichPage.equals("UploadAlbumActivity")) {
					// If parsing fails, url stays "" and the page still gets a fragment.
					url = new JSONObject(images.get(position)).getString("url");
				} else if (!TextUtils.isEmpty(whichPage) && whichPage.equals("GossipFragment")) {
					url = images.get(position);
				} else {
					url = images.get(position);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			return ImageDetailFragment.newInstance(url,bigImageUrl);
		}
	}

}
