/*
 * Shows up to six example videos from the "video_examples" request in fixed preview slots and
 * plays the one tapped; a record button leads to ShortVideoActivity. loadDemos fetches the list,
 * showDemos fills the previews and videoUrls in response order, and playDemo maps a slot number to
 * an index in videoUrls. The setLoadingState override hides the content whenever the screen is
 * loading or has failed.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短视频案例展示
 */

public class ShortVideoDemoActivity extends BaseActivity {

    /**
     * Six fixed preview slots; response item i goes to slot i.
     */
    private ImageView firstDemoImage, secondDemoImage, thirdDemoImage, fourthDemoImage, fifthDemoImage, sixthDemoImage;
    private Button recordButton;
    private LinearLayout contentLayout;
    /**
     * URLs in response order, one per item, including items past the sixth, which have no slot.
     */
    private List<String> videoUrls = new ArrayList<>();

    /**
     * 加载短视频案例数据
     */
    private void loadDemos() {
        //默认显示加载中
        setLoadingState(1, "加载中...");
        // On success the previews and URLs are filled; otherwise the failure state offers a retry
        // through onLoadingFailClick.
        NetWorkRequest.request(this, "video_examples", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    boolean success = response.optBoolean("success");
                    if (success) {
                        showLoadingState(2);
                        // A missing data array makes showDemos throw, and the catch below switches
                        // to the failure state.
                        showDemos(response.optJSONArray("data"));
                    } else {//获取数据失败
                        setLoadingState(3, response.optString("msg"));
                    }
                } catch (Exception e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 初始化布局参数
     */
    private void initViews() {
        initTitleBar();
        setTitleText("案例展示");
        initLoadingFailViews();
        initLoadingViews();
        firstDemoImage = (ImageView) findViewSafely(R.id.iv_firstVideoDemo);
        secondDemoImage = (ImageView) findViewSafely(R.id.iv_secondVideoDemo);
        thirdDemoImage = (ImageView) findViewSafely(R.id.iv_thirdVideoDemo);
        fourthDemoImage = (ImageView) findViewSafely(R.id.iv_fourthVideoDemo);
        fifthDemoImage = (ImageView) findViewSafely(R.id.iv_fiveVideoDemo);
        sixthDemoImage = (ImageView) findViewSafely(R.id.iv_sixVideoDemo);
        contentLayout = (LinearLayout) findViewSafely(R.id.ll_haveData);
        findViewSafely(R.id.rl_firstVideoDemo).setOnClickListener(this);
        findViewSafely(R.id.rl_secondVideoDemo).setOnClickListener(this);
        findViewSafely(R.id.rl_thirdVideoDemo).setOnClickListener(this);
        findViewSafely(R.id.rl_fourthVideoDemo).setOnClickListener(this);
        findViewSafely(R.id.rl_fiveVideoDemo).setOnClickListener(this);
        findViewSafely(R.id.rl_sixVideoDemo).setOnClickListener(this);
        recordButton = (Button) findViewSafely(R.id.btn_recordVideo);
        recordButton.setOnClickListener(this);
        // The flag is read before it is set to true, so once any visit has stored true, later
        // visits hide the record button.
        boolean showFirstEnterTip = UserPreferences.getFirstEnterShotVideoFlag();
        recordButton.setVisibility(showFirstEnterTip ? View.GONE : View.VISIBLE);//非首次进入不显示录制按钮
        UserPreferences.setFirstEnterShotVideoFlag(true);
    }

    private void showDemos(JSONArray array) {
        // Cleared so a reload does not append a second copy of the URLs.
        videoUrls.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String url = item.optString("url");//视频地址
            String img = item.optString("img");//视频预览图地址
            //根据i的不同,加载到控件中
            switch (i) {
                case 0://第一个短视频案例
                    ImageLoader.getInstance().loadImage(this, img, firstDemoImage, R.mipmap.vdio_img);
                    break;
                case 1://第二个短视频案例
                    ImageLoader.getInstance().loadImage(this, img, secondDemoImage, R.mipmap.vdio_img);
                    break;
                case 2://第三个短视频案例
                    ImageLoader.getInstance().loadImage(this, img, thirdDemoImage, R.mipmap.vdio_img);
                    break;
                case 3://第四个短视频案例
                    ImageLoader.getInstance().loadImage(this, img, fourthDemoImage, R.mipmap.vdio_img);
                    break;
                case 4://第五个短视频案例
                    ImageLoader.getInstance().loadImage(this, img, fifthDemoImage, R.mipmap.vdio_img);
                    break;
                case 5://第六个短视频案例
                    ImageLoader.getInstance().loadImage(this, img, sixthDemoImage, R.mipmap.vdio_img);
                    break;
            }
            videoUrls.add(url);
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        loadDemos();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int state, String message) {
        super.setLoadingState(state, message);
        // Only state 2 shows the content; loading and failure states hide it.
        if (state == 2) {//展示数据
            contentLayout.setVisibility(View.VISIBLE);
        } else {//加载中/加载失败
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_firstVideoDemo://第一个短视频案例
                // Slot k plays videoUrls.get(k) only when the list holds at least k + 1
                // entries.
                playDemo(0);
                break;
            case R.id.rl_secondVideoDemo://第二个短视频案例
                playDemo(1);
                break;
            case R.id.rl_thirdVideoDemo://第三个短视频案例
                playDemo(2);
                break;
            case R.id.rl_fourthVideoDemo://第四个短视频案例
                playDemo(3);
                break;
            case R.id.rl_fiveVideoDemo://第五个短视频案例
                playDemo(4);
                break;
            case R.id.rl_sixVideoDemo://第六个短视频案例
                playDemo(5);
                break;
            case R.id.btn_recordVideo://录制视频
                Intent intent = new Intent(this, ShortVideoActivity.class);
                // REORDER_TO_FRONT brings an existing ShortVideoActivity in the task forward
                // instead of stacking a new one, and finish removes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Before the first successful load the list is empty, so every slot tap is ignored.
     */
    private void playDemo(int index) {
        if (index < videoUrls.size()) {
            CommonUtils.startActivity(this, PLVideoTextureActivity.class, "videoUrl", videoUrls.get(index));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_demo);
        initViews();
        // Loads once on creation; later loads come only from the retry click.
        loadDemos();
    }

}
