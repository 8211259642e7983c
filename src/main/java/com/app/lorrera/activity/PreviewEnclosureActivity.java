/*
 * Shows the pages of an attached resume as a vertical list of zoomable images, whose URLs arrive
 * as a JSON array string in the launching intent. The sync button sends the attachment id to the
 * analyze_annex_resume request while a mask covers the screen, and after three seconds a stop
 * button appears. A successful response opens the resume editor with the new annex resume id and
 * closes this screen. A failed one opens the sync-failed page with request code 257, whose result
 * either restarts the sync or closes this screen. Mask visibility serves as the in-progress flag:
 * back is blocked while the mask is visible, and a response that arrives after it is hidden is
 * dropped.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewEnclosureActivity extends BaseActivity {
    private RecyclerView resumeRecyclerView;
    private JSONArray imageUrls;
    private LinearLayout maskLayout;
    private TextView stopSyncButton;
    /**
     * Passed unchanged to the resume editor on success.
     */
    private String fromOriginalPage = "";
    /**
     * Sent as attach_id with each analyze request.
     */
    private String attachId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_enclosure);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        initStatusBar(R.color.white);
        setTitleText("预览附件简历");
        resumeRecyclerView = (RecyclerView) findViewSafely(R.id.rv_previewResume);
        maskLayout = (LinearLayout) findViewSafely(R.id.ll_mask);
        findClickableView(R.id.tv_syncEnclosureResume, true);
        stopSyncButton = (TextView) findClickableView(R.id.tv_stopSync, true);
        // The screen starts idle, with the mask and the stop button hidden until startSync runs.
        stopSyncButton.setVisibility(View.GONE);
        maskLayout.setVisibility(View.GONE);
        fromOriginalPage = getIntent().getStringExtra("intent_key_from_original_page");
        String urls = getIntent().getStringExtra("intent_key_image_urls");
        attachId = getIntent().getStringExtra("intent_key_attach_id");
        resumeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        try {
            // A malformed URL list closes the screen instead of showing an empty preview.
            imageUrls = new JSONArray(urls);
            resumeRecyclerView.setAdapter(new Adapter());
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Sends the title-bar back through onBackPressed so it obeys the same block during sync.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code used for the sync-failed page in handleAnalyzeResult.
        if (requestCode == 257) {
            switch (resultCode) {
                case RESULT_OK:
                    // 重新解析附件简历
                    startSync();
                    break;
                case 449:// 同步失败页面要求关闭本页
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (maskLayout.getVisibility() != View.VISIBLE) {//在同步时不处理返回键
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_stopSync:
                stopSync();
                break;
            case R.id.tv_syncEnclosureResume:
                startSync();
                break;
        }
    }

    private void handleAnalyzeResult(String response) {
        if (maskLayout.getVisibility() != View.VISIBLE) {//如果终止了同步，则不再弹出填写简历信息的页面
            return;
        }
        maskLayout.setVisibility(View.GONE);
        stopSyncButton.setVisibility(View.GONE);
        // Cancels the pending stop-button reveal when the answer comes back within three seconds.
        stopSyncButton.removeCallbacks(showStopSyncRunnable);
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {//解析成功
                String annexResumeId = json.optJSONObject("data").optString("annex_resume_id");
                Intent intent = new Intent(this, ResumeEditActivity.class);
                intent.putExtra("intent_key_create_enclosure_resume_id", annexResumeId);
                intent.putExtra("intent_key_from_original_page", fromOriginalPage);
                startActivity(intent);
                // Reports success to the screen that started this one before it closes.
                setResult(RESULT_OK);
                finish();
            } else {//解析失败
                CommonUtils.startActivityForResult(this, EnclosureResumeSyncFailedActivity.class, 257);
            }
        } catch (JSONException e) {
            // A malformed response is treated as a failed parse.
            e.printStackTrace();
            CommonUtils.startActivityForResult(this, EnclosureResumeSyncFailedActivity.class, 257);
        }
    }

    private void stopSync() {
        // Hiding the mask is what makes handleAnalyzeResult drop the late response; the request
        // itself is not cancelled here.
        maskLayout.setVisibility(View.GONE);
        stopSyncButton.removeCallbacks(showStopSyncRunnable);
    }

    private void startSync() {
        maskLayout.setVisibility(View.VISIBLE);
        stopSyncButton.setVisibility(View.GONE);
        // The stop button appears only if the request is still running after 3000 ms.
        stopSyncButton.postDelayed(showStopSyncRunnable, 3000);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("attach_id", attachId);
        NetWorkRequest.request(this, "analyze_annex_resume", parameters, response -> handleAnalyzeResult(response));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending reveal so it does not run after the screen is destroyed.
        stopSyncButton.removeCallbacks(showStopSyncRunnable);
    }

    private Runnable showStopSyncRunnable = new Runnable() {
        @Override
        public void run() {
            stopSyncButton.setVisibility(View.VISIBLE);
        }
    };

    private class Adapter extends BaseRecyclerViewAdapter {
        @Override
        public int getDataCount() {
            // No rows when the URL list was never parsed.
            return imageUrls == null ? 0 : imageUrls.length();
        }

        @Override
        protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(PreviewEnclosureActivity.this).inflate(R.layout.item_preview_reume_img, parent, false));
        }

        @Override
        public void bindDataViewHolder(@NonNull DefaultViewHolder defaultHolder, int viewType, int position) {
            ViewHolder holder = (ViewHolder) defaultHolder;
            // optString returns an empty string for an index with no value instead of throwing.
            String imgUrl = imageUrls.optString(position);
            holder.imageView.setTag(imgUrl);
            ImageLoader.getInstance().loadImageFull(PreviewEnclosureActivity.this, imgUrl, holder.imageView, 0, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        holder.imageView.setImageBitmap(bitmap);
                        // Adds pinch-zoom to the image once a bitmap is in place; a null bitmap
                        // leaves the view as it was.
                        new PhotoViewAttacher(holder.imageView);
                    }
                }
            }, true, false);
        }

        public class ViewHolder extends DefaultViewHolder {
            private ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_resume);
            }
        }
    }
}
