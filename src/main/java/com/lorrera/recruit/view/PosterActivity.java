/*
 * Shows a set of poster images as a horizontal card pager and lets the user share or save the card
 * in view. Image URLs arrive in the posterImageUrl extra. When editPoster is set, the title's
 * right action opens an editing web page whose returned posterArray replaces the list, and back
 * hands the current list to the caller. CardScaleHelper tracks which card is current, and onClick
 * reads that position to pick the URL that each action uses.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.BitmapUtils;
import com.lorrera.recruit.utils.CardScaleHelper;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ShareHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.CardImageAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PosterActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CardImageAdapter imageAdapter;
    private CardScaleHelper pagerHelper = null;
    /**
     * Replaced in initViews by the list from the intent. The adapter is built from it and given it
     * again through setImageUrls after an edit.
     */
    private List<String> imageUrls = new ArrayList<>();
    private boolean editPoster = false;//是否可以进入到编辑页面

    private void initViews() {
        imageUrls = (List<String>) getIntent().getSerializableExtra("posterImageUrl");
        editPoster = getIntent().getBooleanExtra("editPoster", false);
        // The right title action is labelled only when editing is allowed, and onTitleRightClick
        // checks editPoster again.
        initTitleBar("招聘海报", editPoster ? "编辑海报内容" : "", true, false, "");
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        findClickableView(R.id.tv_shareFriends, true);
        findClickableView(R.id.tv_shareWeChat, true);
        findClickableView(R.id.iv_savePicture, true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        imageAdapter = new CardImageAdapter(this, imageUrls);
        recyclerView.setAdapter(imageAdapter);
        pagerHelper = new CardScaleHelper();
        // The pager starts at the first card, matching the scroll to position 0 after an edit.
        pagerHelper.setCurrentPosition(0);
        pagerHelper.attachTo(recyclerView);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        if (editPoster) {
            Intent intent = new Intent(PosterActivity.this, X5WebViewActivity.class);
            String host = UrlConfig.buildAppcomUrl();
            String path = "editPoster";
            intent.putExtra("url", host + path);
            intent.putExtra("show_top", "0");
            // onActivityResult matches request 257 to read the edited images.
            startActivityForResult(intent, 257);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 257 && resultCode == RESULT_OK && intent != null) {
            try {
                String result = intent.getStringExtra("posterArray");
                if (!TextUtils.isEmpty(result)) {
                    JSONArray jsonArray = new JSONArray(result);
                    // An empty or missing posterArray keeps the current images. A non-empty one
                    // replaces them all and returns the pager to the first card.
                    if (jsonArray.length() > 0) {
                        imageUrls.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            imageUrls.add(jsonArray.optString(i));
                        }
                        imageAdapter.setImageUrls(imageUrls);
                        recyclerView.scrollToPosition(0);
                    }
                }
            } catch (Exception e) {
                // Parse failures are swallowed, so the old images stay in place.
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only editing mode returns the list, as a Serializable extra under the key it arrived
        // with; otherwise no result is set before finishing.
        if (editPoster) {
            Intent intent = new Intent();
            intent.putExtra("posterImageUrl", (Serializable) imageUrls);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String currentImagerUrl = "";
        if (imageUrls != null && imageUrls.size() > 0) {
            // The modulo keeps the index inside the list; position 4 with 3 images selects index
            // 1. With no images, the URL stays empty.
            currentImagerUrl = imageUrls.get(pagerHelper.getCurrentPosition() % imageUrls.size());
        }
        int id = v.getId();
        if (id == R.id.tv_shareFriends) {
            // Sharing needs that package installed; otherwise a toast is shown and nothing is
            // shared. The two share branches differ only in the mode number passed to ShareHelper.
            if (AppUtils.isAppInstalled("com.tencent.mm")) {
                new ShareHelper().shareImage(PosterActivity.this, 6, currentImagerUrl, null);
            } else {
                ToastUtils.showToast("未检测到微信,请安装后分享");
            }
        } else if (id == R.id.tv_shareWeChat) {
            if (AppUtils.isAppInstalled("com.tencent.mm")) {
                new ShareHelper().shareImage(PosterActivity.this, 5, currentImagerUrl, null);
            } else {
                ToastUtils.showToast("未检测到微信,请安装后分享");
            }
        } else if (id == R.id.iv_savePicture) {
            String finalCurrentImagerUrl = currentImagerUrl;
            // Saving loads the bitmap first, then writes it under FilePaths.baseDir, named by the
            // image's cache key plus .png. Saving the same URL twice therefore targets the same
            // file.
            ImageLoader.getInstance().loadImageWithCallback(this, finalCurrentImagerUrl, new ImageLoader.BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    String downLoadPath = FilePaths.baseDir;
                    String name = ImageLoader.getCacheKey(finalCurrentImagerUrl);
                    if (BitmapUtils.saveBitmapToFile(bitmap, downLoadPath + File.separator + name + ".png")) {
                        // The toast appears only when the write reports success; a failed write is
                        // silent.
                        ToastUtils.showToast("图片已保存到：" + downLoadPath);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_poster);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
