/*
 * Shows one image in a zoomable view, first the small version and then, when a big URL is set, the
 * big one in its place. newInstance stores both URLs in the arguments, onCreate reads them, and
 * onCreateView starts the small-image load. The load callback sets the bitmap, attaches zoom and a
 * tap-to-close listener, and starts the big-image load at most once, guarded by loadingBigImage.
 * The progress bar is shown during the big-image load and hidden when loading ends or a bitmap is
 * null.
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

import androidx.annotation.NonNull;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LookAtTheBigPictureFragment extends BaseFragment {
    private View rootView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private String smallImageUrl;
    private String bigImageUrl;

    /**
     * Set before the big-image load starts, so the callback for that load takes the else branch
     * instead of loading the big image again.
     */
    private boolean loadingBigImage = false;
    /**
     * Recreated for every bitmap set on imageView.
     */
    private PhotoViewAttacher photoAttacher;

    public static LookAtTheBigPictureFragment newInstance(String smallImgUrl, String bigImgUrl) {

        LookAtTheBigPictureFragment showBigImageFragment = new LookAtTheBigPictureFragment();
        Bundle args = new Bundle();
        //小图地址
        args.putString("smallImageUrl", smallImgUrl);
        //大图地址
        args.putString("bigImageUrl", bigImgUrl);
        showBigImageFragment.setArguments(args);
        return showBigImageFragment;
    }

    /**
     * Called first with the small URL and, from inside its own callback, once more with the big
     * URL, so both loads share this callback.
     */
    private void loadImage(String url) {

        ImageLoader.getInstance().loadImageWithCallback(getActivity(), url, new ImageLoader.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap thumb) {
                if (thumb != null) {

                    imageView.setImageBitmap(thumb);
                    if (photoAttacher == null) {
                        photoAttacher = new PhotoViewAttacher(imageView);
                    } else {
                        // The previous attacher is cleaned up before a new one is bound to the
                        // same ImageView for the freshly set bitmap.
                        photoAttacher.cleanup();
                        photoAttacher = new PhotoViewAttacher(imageView);
                    }
                    photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            // The tap can arrive after the fragment is detached, when getActivity
                            // returns null.
                            if (null == LookAtTheBigPictureFragment.this.getActivity()) {
                                return;
                            }
                            getActivity().finish();
                        }
                    });
                    // Example: small image loaded and big URL set, so the flag turns true and the
                    // big load begins; when the big bitmap arrives the flag is already true, so
                    // the progress bar is hidden.
                    if (!TextUtils.isEmpty(bigImageUrl) && !loadingBigImage) {
                        loadingBigImage = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadImage(bigImageUrl);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                } else {
                    // A failed small or big load hides the progress bar and leaves any bitmap
                    // already shown in place.
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showToast("下载图片失败");
                }
            }
        });


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            smallImageUrl = getArguments().getString("smallImageUrl");
            bigImageUrl = getArguments().getString("bigImageUrl");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated, but the
        // small image is reloaded each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_show_big_image, container, false);
            imageView = (ImageView) rootView.findViewById(R.id.iv_image);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }
        loadImage(smallImageUrl);
        return rootView;
    }
}
