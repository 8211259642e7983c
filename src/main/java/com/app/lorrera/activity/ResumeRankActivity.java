/*
 * Rates how complete the logged-in user's resume is, then hands the result to one of two result
 * pages. onCreate builds the views. It then either shows the empty-data area, or starts the
 * progress animation and requests the resume. The request callback parses the resume into
 * resumeData, which collects one key per missing section plus the computed score under
 * resumeTotalScore. resumeData is passed as intent parameters to the low-score or high-score page,
 * either at once or through refreshTask on handler, and this activity then finishes. onDestroy
 * removes any pending refreshTask so it cannot open a page after the activity is gone.
 */
package com.app.lorrera.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：测测客户的竞争力
 */
public class ResumeRankActivity extends BaseActivity implements View.OnClickListener {
    private ImageView progressImage;
    private ImageView userPhoto;
    private TextView userNameText;
    private TextView refreshTimeText;
    private RelativeLayout contentArea;
    private LinearLayout emptyDataArea;
    /**
     * Filled by parseResumeData and read by both navigation branches. The keys completeBasic,
     * completeJobIntent, completeWork and completeEdu mark missing sections, and resumeTotalScore
     * holds the score as a string.
     */
    private HashMap<String, String> resumeData = new HashMap<>();
    private Bitmap cachedBitmap = null;

    /**
     * Used only to post refreshTask with a delay and to remove it in onDestroy; the callback
     * handles no messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    /**
     * Opens the result page and closes this one. The size check counts every entry in resumeData,
     * so it allows one more for resumeTotalScore.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // For example, missing work and education gives completeWork, completeEdu and
            // resumeTotalScore, three entries, so the low-score page opens. Missing only education
            // gives two entries, so the high-score page opens.
            if (resumeData.size() >= 3) {//至少两项信息不完整，才显示低分页
                CommonUtils.startActivity(ResumeRankActivity.this, ResumeRankBadResumeActivity.class, resumeData);
            } else {
                CommonUtils.startActivity(ResumeRankActivity.this, ResumeRankGoodResume.class, resumeData);
            }
            // Finishing here removes this loading screen from the back stack, so back on a result
            // page does not return to it.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_rank);
        initViews();
        // Must run after initViews, because showContentOrEmpty and the request callback use the
        // views it finds.
        loadResumeIfLoggedIn();
    }

    private void loadResumeIfLoggedIn() {
        // A logged-out user sees only the empty-data area and no request is made.
        if (CommonUtils.isLoggedIn()) {
            showContentOrEmpty(true);
            // The start time lets the callback keep the animation on screen for a minimum span
            // before navigating.
            fetchResume(System.currentTimeMillis());// 获取真实数据
        } else {
            showContentOrEmpty(false);
        }
    }

    private void initViews() {
        initTitleBar();
        setTitleText("测测竞争力");
        progressImage = findViewSafely(R.id.progressanima);
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImage.getBackground();
        userPhoto = findViewSafely(R.id.userphoto_iv);
        userNameText = findViewSafely(R.id.resumeusername);
        refreshTimeText = findViewSafely(R.id.refreshtime);
        contentArea = findViewSafely(R.id.noramshowarea);
        emptyDataArea = findViewSafely(R.id.empty_data_div);
        TextView emptyMessageText = findViewSafely(R.id.empty_msg_textView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseAndFinish();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        releaseAndFinish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void releaseAndFinish() {
        setProgressAnimation(false);
        //回收bitmap
        if (cachedBitmap != null && cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
            System.gc();
        }
        finish();
    }

    private void fetchResume(final long startTime) {
        // Only a response whose success flag is true leads to parsing and navigation.
        NetWorkRequest.request(ResumeRankActivity.this, "get_resume", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        parseResumeData(data);
                        // Keeps the animation visible for a while. A response 1200 ms after the
                        // start posts refreshTask 2000 ms later, so the result page opens about
                        // 3200 ms after the request. A response at 3500 ms navigates at once,
                        // using the same selection rule as refreshTask.
                        if ((System.currentTimeMillis() - startTime) < 3000) {
                            handler.postDelayed(refreshTask, 2000);
                        } else {
                            if (resumeData.size() >= 3) {//至少有两项不完整的才显示低分页
                                CommonUtils.startActivity(ResumeRankActivity.this, ResumeRankBadResumeActivity.class, resumeData);
                            } else {
                                CommonUtils.startActivity(ResumeRankActivity.this, ResumeRankGoodResume.class, resumeData);
                            }
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the response text does not parse as JSON. Errors inside the
                    // data object are caught in parseResumeData instead.
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 设置竞争力进度动画播放
     */
    private void setProgressAnimation(boolean isPlay) {
        // Casts the background to AnimationDrawable, the same cast initViews makes, so the layout
        // must give progressImage an animation-list background.
        AnimationDrawable animationDrawable = (AnimationDrawable) progressImage.getBackground();
        if (isPlay) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }

    /**
     * Flags missing sections in resumeData and stores a score built from which sections have
     * content. Any JSONException shows the empty-data area and leaves resumeTotalScore unset.
     */
    private void parseResumeData(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // The org.json get calls throw when a key is absent. So basic, expect, work, edu,
                // project, language, skill, certificate, winning and album are required, as are
                // user_name and photo_display. appraise, other and video may be missing, but when
                // other is present it must hold last_update_time.
                JSONObject resumeBaseObject = jsonObject.getJSONObject("basic");
                JSONObject jobIntentionObject = jsonObject.getJSONObject("expect");
                JSONArray workJson = jsonObject.getJSONArray("work");
                JSONArray eduJson = jsonObject.getJSONArray("edu");
                JSONArray projectJson = jsonObject.getJSONArray("project");
                JSONArray languageJson = jsonObject.getJSONArray("language");
                JSONArray skillJson = jsonObject.getJSONArray("skill");
                JSONArray credentialJson = jsonObject.getJSONArray("certificate");
                JSONArray appraiseJson = jsonObject.optJSONArray("appraise");
                JSONArray awardJson = jsonObject.getJSONArray("winning");
                JSONObject profileJson = jsonObject.optJSONObject("other");
                JSONArray videoJson = jsonObject.optJSONArray("video");
                JSONArray albumJson = jsonObject.getJSONArray("album");

                //显示基本信息
                showBasicInfo(
                        resumeBaseObject.getString("user_name"),
                        resumeBaseObject.getString("photo_display"),
                        profileJson != null ? profileJson.getString("last_update_time") : ""
                );

                // 基本信息
                if (TextUtils.isEmpty(resumeBaseObject.optString("user_name")) || //姓名
                        TextUtils.isEmpty(resumeBaseObject.optString("sex")) || //性别
                        TextUtils.isEmpty(resumeBaseObject.optString("marriage")) || //婚姻状况
                        TextUtils.isEmpty(resumeBaseObject.optString("birthday2")) ||    //生日
                        TextUtils.isEmpty(resumeBaseObject.optString("stature")) || //身高
                        TextUtils.isEmpty(resumeBaseObject.optString("degree_text")) ||  //学历
                        TextUtils.isEmpty(resumeBaseObject.optString("cur_area_text")) || //目前居住地
                        TextUtils.isEmpty(resumeBaseObject.optString("job_state_text")) ||  //当前状态
                        TextUtils.isEmpty(resumeBaseObject.optString("mobile_phone")) //手机号码
                        ) {
                    // A single empty basic field flags the whole section. The stored JSON is later
                    // handed to the basic-info edit page.
                    resumeData.put("completeBasic", resumeBaseObject.toString());
                }


                //求职意向 只要填写了期望工作性质没填写全就是没填写
                JSONArray jobSortsJson = jobIntentionObject.optJSONArray("jobsorts");
                JSONArray areasJson = jobIntentionObject.optJSONArray("areas");
                // The intention counts as missing if station or salary is empty, or if either list
                // is absent or empty.
                if (TextUtils.isEmpty(jobIntentionObject.optString("station")) ||
                        TextUtils.isEmpty(jobIntentionObject.optString("salary")) ||
                        jobSortsJson == null || jobSortsJson.length() <= 0 ||
                        areasJson == null || areasJson.length() <= 0) {
                    resumeData.put("completeJobIntent", jobIntentionObject.toString());
                }

                // 计算简历分数
                int totalScore;
                // Work sets the base: 40 with work, 20 without. A missing work history therefore
                // costs 20 points, matching the -20 shown on the low-score page.
                if (workJson != null && workJson.length() > 0) {
                    totalScore = 40;
                } else {
                    resumeData.put("completeWork", "");
                    totalScore = 20;
                }
                // Missing education forgoes 10 points, matching the -10 on the low-score page.
                if (eduJson != null && eduJson.length() > 0) {
                    totalScore += 10;
                } else {
                    resumeData.put("completeEdu", "");
                }


                // Only the first appraisal entry's content is checked.
                if (appraiseJson != null && appraiseJson.length() > 0) {
                    if (!TextUtils.isEmpty(appraiseJson.getJSONObject(0).optString("content"))) {
                        totalScore += 8;
                    }
                }
                if (projectJson != null && projectJson.length() > 0) {
                    totalScore += 14;
                }
                if (awardJson != null && awardJson.length() > 0) {
                    totalScore += 4;
                }
                if (languageJson != null && languageJson.length() > 0) {
                    totalScore += 4;
                }
                if (skillJson != null && skillJson.length() > 0) {
                    totalScore += 4;
                }
                if (credentialJson != null && credentialJson.length() > 0) {
                    totalScore += 4;
                }
                // The other object earns points only when it has more than two keys.
                if (profileJson != null && profileJson.length() > 2) {
                    totalScore += 3;
                }
                if (videoJson != null && videoJson.length() > 0) {
                    totalScore += 3;
                }//相册

                if (albumJson != null && albumJson.length() > 0) {
                    totalScore += 2;
                }

                // Totals range from 20 to 96. For example, work, education and projects alone give
                // 40 + 10 + 14 = 64.
                resumeData.put("resumeTotalScore", String.valueOf(totalScore));
            } else {
                // A null data object shows the empty-data area and stores no score.
                showContentOrEmpty(false);
            }
        } catch (JSONException e) {
            showContentOrEmpty(false);
            e.printStackTrace();
        }
    }

    /**
     * Also starts the progress animation when content is shown and stops it otherwise.
     */
    private void showContentOrEmpty(boolean isContent) {
        contentArea.setVisibility(isContent ? View.VISIBLE : View.GONE);
        emptyDataArea.setVisibility(isContent ? View.GONE : View.VISIBLE);
        setProgressAnimation(isContent);
    }

    /**     * 显示基本信息
     *
     * @param username 用户名
     * @param userImg  图片
     */
    public void showBasicInfo(String username, String userImg, String refreshTime) {
        // An empty photo URL shows the logo resource directly. Otherwise the same resource is
        // passed to ImageLoader along with the URL.
        if (!TextUtils.isEmpty(userImg)) {
            ImageLoader.getInstance().loadImage(this, userImg, userPhoto, R.mipmap.sign_logo_icon);
        } else {
            userPhoto.setImageResource(R.mipmap.sign_logo_icon);
        }
        userNameText.setText(username);
        refreshTimeText.setText("更新时间:" + refreshTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a delayed refreshTask from opening a result page and calling finish after the
        // activity is destroyed.
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }
}
