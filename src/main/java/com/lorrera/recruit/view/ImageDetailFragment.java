/*
 * Shows one image with zoom. It loads the preview URL first; on success, if a big URL was given,
 * it loads that once into the same view with the progress bar showing. A tap on the image finishes
 * the host activity. Arguments are read in onCreate and views are bound in onCreateView. Loading
 * starts in onActivityCreated, after both exist, because the callback writes to imageView and
 * progressBar.
 */
package com.lorrera.recruit.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	private String imageUrl;
	private String bigImageUrl;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Guards the second load so that the big image's own callback does not start it again.
	 */
	private boolean bigLoadStarted=false;
	private PhotoViewAttacher attacher;
	private void loadImage(String prevUrl){
		ImageLoader.getInstance().loadImageWithCallback(getActivity(), prevUrl, new ImageLoader.BitmapCallback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				if(bitmap!=null){
					imageView.setImageBitmap(bitmap);
                   // Each loaded bitmap gets a new PhotoViewAttacher on imageView, and the callback below is set
                   // on that new one.
                   if(attacher==null){
					   attacher = new PhotoViewAttacher(imageView);
                   }else{
					   // Releases the previous attacher before a new one is made for the new
					   // bitmap.
					   attacher.cleanup();
					   attacher = new PhotoViewAttacher(imageView);
                   }
					attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
					// 先显示小图，再加载大图
					if(!TextUtils.isEmpty(bigImageUrl)&&!bigLoadStarted){
						bigLoadStarted=true;
						progressBar.setVisibility(View.VISIBLE);
						loadImage(bigImageUrl);
					}else{
						progressBar.setVisibility(View.GONE);
					}
				}else{
					progressBar.setVisibility(View.GONE);
					// A failure in either load hides the bar and shows a toast.
					ToastUtils.showToast("下载图片失败");
				}
			}
		});
	}
	public static ImageDetailFragment newInstance(String imageUrl,String bigImageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		// These keys are read back in onCreate.
		args.putString("bagua_big_url",bigImageUrl);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadImage(imageUrl);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments() != null ? getArguments().getString("url") : "";
		bigImageUrl=getArguments() != null ? getArguments().getString("bagua_big_url") : "";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.enp_image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}
}
