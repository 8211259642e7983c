/*
 * Fetches a resume with the "get_resume" request and shows it read-only, section by section, with
 * entry points to edit it, mail it, and upload photos or a video. onCreate binds every view into
 * fields through initViews, shows the loading state and calls loadResume. On success, fillResume
 * passes each JSON section to its own fill method. Those methods inflate rows through
 * buildSimpleItem, buildExperienceItem or buildWorkItem and then set each section's visibility
 * from its child count. The view fields are set once and reused on every reload, so each list
 * filler empties its container before adding rows.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.MobileDecoder;
import com.app.lorrera.utils.TextViewUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.EmailEditDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

/**
 * 简历预览界面
 */
public class ResumePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Text and image views bound once in initViews and rewritten by the fill methods on every
     * successful load.
     */
    private TextView userName, address, email, hopeSalary, hopeAddress, userBaseInfo;
    private TextView jobStatus, contactWay, jobSort, hopeTrade, addAppraiseText, appraiseText;
    private ImageView userPhoto, sexIcon;
    private ScrollView scrollView;
    /**
     * Containers that receive inflated rows; most fill methods call removeAllViews on them first,
     * so a reload replaces rows instead of appending to them.
     */
    private LinearLayout projectArea, educationArea, workArea, lifePhotosArea, winningArea,
            certificateArea, skillArea, languageArea, videoArea,haveVideoArea;
    /**
     * Placeholders shown when there are no photos or no video; tapping them starts the upload
     * screens.
     */
    private RelativeLayout noPhotoArea,noVideoArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initViews, because every findViewById there resolves
        // against this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_preview);
        initViews();
        // State 1 hides the scroll view through the setLoadingState override until the request
        // answers.
        showLoadingState(1);
        loadResume();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, so ids it also handles get both reactions.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_register:
                // Opens the editor but keeps this preview on the back stack.
                CommonUtils.startActivity(this, ResumeEditActivity.class);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_editResume:
                // Unlike btn_register, this finishes the preview, so returning from the editor
                // does not land on data that may be stale.
                CommonUtils.startActivity(this, ResumeEditActivity.class);
                finish();
                break;
            case R.id.tv_resumeSendEmail:
                sendResumeToEmail();
                break;
            case R.id.rl_noPhoto:
                // Request code 261 is matched in onActivityResult, so a successful photo upload
                // triggers a reload.
                CommonUtils.startActivityForResult(this, UploadAlbumActivity.class,261);
                break;
            case R.id.rl_noVideo:
                // Request code 262 plays the same role for the video upload.
                CommonUtils.startActivityForResult(this,ShortVideoActivity.class,262);
                break;
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // A retry goes back to loading state 1 before the new request, which hides the scroll view
        // again.
        showLoadingState(1);
        loadResume();
    }

    @Override
    public void setLoadingState(int state, String info) {
        super.setLoadingState(state, info);
        // Only state 2 (content loaded) shows the scroll view; any other state hides it, so
        // loading and error views are never drawn over stale content.
        scrollView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both upload screens must report RESULT_OK; a cancelled upload leaves the current content
        // as it is.
        if(resultCode==RESULT_OK&&(requestCode==261||requestCode==262)){
            //刷新
            loadResume();
        }
    }

    /**
     * Section wrappers whose visibility follows the data. Most are set through
     * setVisibleIfNotEmpty; the basic-info, job-intent and appraise wrappers are set by hand.
     */
    private ConstraintLayout baseInfoDetail, jobIntentDetail, workDetail, educationDetail, projectDetail,
            appraiseDetail, languageDetail, skillDetail, certificateDetail, winningDetail;

    private void loadResume() {
        // Sends no parameters; the callback turns the JSON reply into either filled content or an
        // error state.
        NetWorkRequest.request(this, "get_resume", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing or false "success" falls to the else branch and shows the server's
                    // "msg" text as the error.
                    if (json.optBoolean("success")) {
                        // Filling happens before state 2, so the scroll view becomes visible only
                        // after its content is in place.
                        fillResume(json.optJSONObject("data"));
                        showLoadingState(2);
                    } else {
                        setLoadingState(3, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON shows a fixed not-found message in state 3.
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 简历主体内容
     */
    private void fillResume(JSONObject data) {
        // All sections share one try block, so an unchecked exception in any filler (for example a
        // null "basic" or "expect" object) skips every section after it.
        try {
            // The order of the calls only decides which sections are lost when one throws; the
            // sections do not depend on each other.
            fillBasicInfo(data.optJSONObject("basic"));
            fillJobIntent(data.optJSONObject("expect"));
            fillWorks(data.optJSONArray("work"));
            fillPhotos(data.optJSONArray("album"));
            fillAppraise(data.optJSONArray("appraise"));
            fillEducations(data.optJSONArray("edu"));
            fillProjects(data.optJSONArray("project"));
            fillLanguages(data.optJSONArray("language"));
            fillSkills(data.optJSONArray("skill"));
            fillCertificates(data.optJSONArray("certificate"));
            fillWinnings(data.optJSONArray("winning"));
            fillVideos(data.optJSONArray("video"));
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void fillBasicInfo(JSONObject basic) {
        // This wrapper is always made visible, unlike the other sections, which hide when empty.
        baseInfoDetail.setVisibility(View.VISIBLE);
        try {
            String photo = basic.optString("photo_display");
            if (!TextUtils.isEmpty(photo)) {
                // The logo drawable is the placeholder while loading and the fallback when there
                // is no photo URL.
                ImageLoader.getInstance().loadImage(this, photo, userPhoto, R.mipmap.sign_logo_icon);
            } else {
                userPhoto.setImageResource(R.mipmap.sign_logo_icon);
            }
            String name = basic.optString("user_name");
            userName.setText(name);
            // The name is also stored in UserPreferences, so other screens can read it after this
            // preview has loaded.
            UserPreferences.setResumeUserName(name);
            // getInt throws JSONException when "sex" is missing or not numeric; the catch then
            // skips every field below, but the photo and name are already set. Any value other
            // than 1 selects the girl icon.
            sexIcon.setImageResource(basic.getInt("sex") == 1 ? R.mipmap.resume_boy_icon : R.mipmap.resume_girl_icon);
            String age = basic.optString("age");
            // A static hand-off read by ResumeBaseInfoActivity; it is overwritten on every load.
            ResumeBaseInfoActivity.savedBirthday = basic.optString("birthday2");
            String stature = basic.optString("stature");
            String degree = basic.optString("degree_text");
            String workYear = basic.optString("work_year");
            // Empty parts get fixed fallbacks: for age "", degree "本科", work year "" and stature
            // "", the text is "·本科·应届毕业生". For "25", "", "3年" and "175", it is "25·未知·3年·175cm".
            String baseInfo = (TextUtils.isEmpty(age) ? "" : age) + "·"
                    + (TextUtils.isEmpty(degree) ? "未知" : degree) + "·"
                    + (TextUtils.isEmpty(workYear) ? "应届毕业生" : workYear)
                    + (TextUtils.isEmpty(stature) ? "" : "·" + stature + "cm");
            userBaseInfo.setText(baseInfo);
            String jobState = basic.optString("job_state_text");
            String accessionTime = basic.optString("accession_time_text");
            // The line hides only when both parts are empty. With state "在职" and time "一个月内", it
            // reads "在职 / 一个月内". With only a time, it starts with " / ".
            if (TextUtils.isEmpty(jobState) && TextUtils.isEmpty(accessionTime)) {
                jobStatus.setVisibility(View.GONE);
            } else {
                jobStatus.setVisibility(View.VISIBLE);
                jobStatus.setText(jobState + (!TextUtils.isEmpty(accessionTime) ? " / " + accessionTime : ""));
            }
            TextViewUtils.setTextOrHide(address, basic.optString("cur_area_text"));
            String passwordStream = basic.optString("password_stream");
            // The phone number arrives in encoded form and is decoded with the password_stream
            // value that comes with it.
            String mobile = MobileDecoder.decode(basic.optString("mobile_phone"), passwordStream);
            TextViewUtils.setTextOrHide(contactWay, mobile);
            TextViewUtils.setTextOrHide(email, basic.optString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillJobIntent(JSONObject expect) {
        try {
            // An empty object hides the whole job-intent section. A null object throws
            // NullPointerException, which the JSONException catch does not handle, so it reaches
            // fillResume.
            if (expect.length() > 0) {
                jobIntentDetail.setVisibility(View.VISIBLE);
                // An empty salary text shows "不限" (unlimited).
                hopeSalary.setText(expect.optString("salary_text").equals("") ? "不限" : expect.optString("salary_text"));
                // getJSONArray throws when "areas", "callings" or "jobsorts" is missing; the catch
                // then leaves the rest of the section unfilled.
                fillHopeAddress(expect.getJSONArray("areas"));
                JSONArray callings = expect.getJSONArray("callings");
                if (callings.length() > 0) {
                    fillHopeTrade(callings);
                } else {
                    hopeTrade.setText("不限");
                }
                fillJobSort(expect.getJSONArray("jobsorts"));
            } else {
                jobIntentDetail.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillHopeAddress(JSONArray areas) {
        // An empty array leaves the previous text in place, so no placeholder is written for
        // areas.
        if (areas.length() > 0) {
            try {
                StringBuilder builder = new StringBuilder();
                // Joins the names with "+": ["北京", "上海", "广州"] becomes "北京+上海+广州".
                for (int i = 0; i < areas.length(); i++) {
                    String name = areas.getJSONObject(i).optString("name");
                    if (i == 0) {
                        builder.append(name);
                    } else if (i == areas.length() - 1) {
                        builder.append("+").append(name);
                    } else {
                        builder.append("+").append(name);
                    }
                }
                hopeAddress.setText(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fillHopeTrade(JSONArray callings) {
        // Called only with a non-empty array; the empty case is answered by the caller with "不限".
        if (callings.length() > 0) {
            try {
                StringBuilder builder = new StringBuilder();
                // Same "+" join as fillHopeAddress. Any exception is swallowed, so a bad element
                // leaves hopeTrade with its earlier text.
                for (int i = 0; i < callings.length(); i++) {
                    String name = callings.getJSONObject(i).optString("name");
                    if (i == 0) {
                        builder.append(name);
                    } else if (i == callings.length() - 1) {
                        builder.append("+").append(name);
                    } else {
                        builder.append("+").append(name);
                    }
                }
                hopeTrade.setText(builder.toString());
            } catch (Exception e) {
            }
        }
    }

    private void fillJobSort(JSONArray jobSorts) {
        // An empty array leaves jobSort unchanged; unlike trades, no "不限" fallback is written.
        if (jobSorts.length() > 0) {
            try {
                StringBuilder builder = new StringBuilder();
                // The names are joined with "+" in array order, as in the other two intent
                // fillers.
                for (int i = 0; i < jobSorts.length(); i++) {
                    String name = jobSorts.getJSONObject(i).optString("name");
                    if (i == 0) {
                        builder.append(name);
                    } else if (i == jobSorts.length() - 1) {
                        builder.append("+").append(name);
                    } else {
                        builder.append("+").append(name);
                    }
                }
                jobSort.setText(builder.toString());
            } catch (Exception e) {
            }
        }
    }

    private void fillAppraise(JSONArray appraises) {
        try {
            // A null or empty array hides the section; otherwise the section shows even when every
            // item's content is empty.
            if (null != appraises && appraises.length() > 0) {
                appraiseDetail.setVisibility(View.VISIBLE);
                // Each item overwrites the same two views, so only the last element decides the
                // final text and visibility.
                for (int i = 0; i < appraises.length(); i++) {
                    JSONObject item = appraises.getJSONObject(i);
                    // Empty content hides the text and labels the add view " 添加" (add); non-empty
                    // content blanks the add label and shows the text.
                    if (item.optString("content").equals("")) {
                        appraiseText.setVisibility(View.GONE);
                        addAppraiseText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        addAppraiseText.setText(" 添加");
                    } else {
                        appraiseText.setVisibility(View.VISIBLE);
                        addAppraiseText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        addAppraiseText.setText("");
                        appraiseText.setText(item.optString("content"));
                    }
                }
            } else {
                appraiseDetail.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillVideos(JSONArray videoArray) {
        // The video section is always shown. The list area starts hidden and is shown again only
        // when there are items, so an empty reply falls back to the placeholder.
        videoArea.setVisibility(View.VISIBLE);
        haveVideoArea.setVisibility(View.GONE);
        if(videoArray!=null&&videoArray.length()>0){
            try{
                noVideoArea.setVisibility(View.GONE);
                // Clears the rows from a previous load before rebuilding.
                haveVideoArea.removeAllViews();
                haveVideoArea.setVisibility(View.VISIBLE);
                // Each thumbnail is one third of the screen width; on a screen 1080 pixels wide,
                // each one is 360 pixels wide.
                final int videoThumbWidth=CommonUtils.getDisplayMetrics(this).widthPixels/3;
                for (int i=0;i<videoArray.length();i++){
                    final JSONObject item=videoArray.optJSONObject(i);
                    View itemView= LayoutInflater.from(this).inflate(R.layout.activity_short_video_item_layout,null);
                    RelativeLayout thumbView=itemView.findViewById(R.id.rl_videoThumbnail);
                    LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) thumbView.getLayoutParams();
                    params.width=videoThumbWidth;
                    thumbView.setLayoutParams(params);

                    final String image=item.optString("video_image_url");
                    // INVISIBLE rather than GONE keeps the delete icon's space in the row layout
                    // while it cannot be seen or tapped.
                    itemView.findViewById(R.id.iv_deleteVideo).setVisibility(View.INVISIBLE);
                    final ImageView imageView=itemView.findViewById(R.id.iv_videoThumbnail);
                    if(!TextUtils.isEmpty(image)){
                        ImageLoader.getInstance().loadImage(this,image,imageView,R.mipmap.vdio_img);
                    }

                    final String path=item.optString("video_url");
                    // Keeps the leading "/": ".../v/a.mp4" becomes "/a.mp4", which is then
                    // appended to the video directory. A URL with no "/" makes substring throw,
                    // and the catch below stops the loop, keeping only the rows already added.
                    String videoFileName=path.substring(path.lastIndexOf("/"),path.length());
                    final String localPath= AppPaths.videoDir+videoFileName;
                    // The local copy is checked once, when the row is built; a file downloaded
                    // later is not seen until the next reload.
                    final boolean exists=new File(localPath).exists();
                    //点击查看
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plays the local file when it existed at build time, otherwise
                            // streams the remote URL.
                            CommonUtils.startActivity(ResumePreviewActivity.this, PLVideoTextureActivity.class, "videoUrl",
                                    exists ? localPath : path);
                        }
                    });

                    haveVideoArea.addView(itemView);
                }
            }catch (Exception e){
                e.getLocalizedMessage();
            }
        }else{
            // The placeholder is shown only here. On a reload that finds videos, it is hidden
            // again in the branch above.
            noVideoArea.setVisibility(View.VISIBLE);
        }
    }

    private void fillLanguages(JSONArray languages) {
        // Cleared before filling, so that setVisibleIfNotEmpty below counts only this load's rows.
        languageArea.removeAllViews();
        if (null != languages && languages.length() > 0) {
            for (int i = 0; i < languages.length(); i++) {
                JSONObject item = languages.optJSONObject(i);
                // The level is added only when present: "英语" and "熟练" give "英语·熟练", and the
                // certificates follow as content.
                String title = item.optString("language_type_text");
                if (!TextUtils.isEmpty(item.optString("skill_level_text"))) {
                    title += "·" + item.optString("skill_level_text");
                }
                String content = item.optString("certificates");
                View itemView = buildSimpleItem(title, content);
                languageArea.addView(itemView);
            }
        }
        // This sits outside any try, so an exception in the loop skips it and the section keeps
        // its previous visibility.
        setVisibleIfNotEmpty(languageArea, languageDetail);
    }

    private void fillPhotos(JSONArray photos) {
        // The photo section is always visible; only the placeholder and the photo list switch.
        lifePhotosArea.setVisibility(View.VISIBLE);
        if (null != photos && photos.length() > 0) {
            try {
                // One list shared by every row's click listener, so each tap opens the viewer with
                // all the URLs collected so far.
                final ArrayList<String> urls=new ArrayList<>();
                urls.clear();
                noPhotoArea.setVisibility(View.GONE);
                LinearLayout layout=findViewById(R.id.ll_havePhoto);

                // Removes the previous load's thumbnails before adding new ones.
                layout.removeAllViews();
                for (int i = 0; i < photos.length(); i++) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.common_item_horizontal_image, null);
                    ImageView imageView = itemView.findViewById(R.id.iv_image);
                    // getString throws when "url" is missing; the catch then stops the loop, and
                    // the rows already added keep working with the shorter list.
                    final String url = photos.getJSONObject(i).getString("url");
                    urls.add(url);
                    ImageLoader.getInstance().loadImage(this, url, imageView,R.mipmap.weijiazaizhaopianx1);
                    //仅仅用来告诉大图详情页面从哪张图开始浏览
                    itemView.setTag(i);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag set above is the row's position; tapping the third photo
                            // starts the viewer at index 2 of urls.
                            LookAtTheBigPictureActivity.start(
                                    ResumePreviewActivity.this,
                                    (int)itemView.getTag(),
                                    urls,
                                    null);

                        }
                    });
                    layout.addView(itemView);
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } else {
            // With no photos, only the placeholder is shown; the old thumbnails in ll_havePhoto
            // are not cleared on this path.
            noPhotoArea.setVisibility(View.VISIBLE);
        }
    }

    public void fillCertificates(JSONArray certificates) {
        try {
            certificateArea.removeAllViews();
            if (null != certificates && certificates.length() > 0) {
                for (int i = 0; i < certificates.length(); i++) {
                    JSONObject item = certificates.getJSONObject(i);
                    // Only the year is kept, with "年" added; for example, a gain time in 2020
                    // gives "2020年". The certificate name becomes the content.
                    String date = CommonUtils.extractYear(item.optString("gain_time")) + "年";
                    String content = item.optString("certificate_name");
                    View itemView = buildSimpleItem(date, content);
                    certificateArea.addView(itemView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the section's visibility matches the rows actually added even
            // when an item fails to parse.
            setVisibleIfNotEmpty(certificateArea, certificateDetail);
        }
    }

    private void fillSkills(JSONArray skills) {
        try {
            skillArea.removeAllViews();
            if (null != skills && skills.length() > 0) {
                for (int i = 0; i < skills.length(); i++) {
                    JSONObject item = skills.getJSONObject(i);
                    String level = item.optString("skill_level_text");
                    // The dot appears only with a level: "Java" and "精通" give "Java·精通", and an
                    // empty level gives "Java".
                    String title = item.optString("skill_name") + (TextUtils.isEmpty(level) ? "" : "·") + level;
                    // Skills have no second line, so the content is empty and the row ends with
                    // the two separator spaces.
                    View itemView = buildSimpleItem(title, "");
                    skillArea.addView(itemView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            setVisibleIfNotEmpty(skillArea, skillDetail);
        }
    }

    private void fillProjects(JSONArray projects) {
        try {
            projectArea.removeAllViews();
            if (null != projects && projects.length() > 0) {
                for (int i = 0; i < projects.length(); i++) {
                    JSONObject item = projects.getJSONObject(i);
                    // An empty formatted end time reads as ongoing ("<start> 至今"); otherwise the
                    // row reads "<start> 至 <end>".
                    String duration = CommonUtils.formatYearMonth(item.optString("start_time")) +
                            (CommonUtils.formatYearMonth(item.optString("end_time")).equals("") ? " 至今" : " 至 " + CommonUtils.formatYearMonth(item.optString("end_time")));
                    // The name and the role are joined with "|"; an empty duty still leaves the
                    // trailing "|".
                    String title = item.optString("project_name") + "|" + item.optString("duty");
                    View itemView = buildExperienceItem(duration, title,
                            item.optString("project_detail"), false);
                    projectArea.addView(itemView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            setVisibleIfNotEmpty(projectArea, projectDetail);
        }
    }

    private void fillEducations(JSONArray educations) {
        try {
            educationArea.removeAllViews();
            if (null != educations && educations.length() > 0) {
                for (int i = 0; i < educations.length(); i++) {
                    JSONObject item = educations.getJSONObject(i);
                    // A degree of "-1" drops the degree text from the title ("school|major"), and
                    // the same test below turns on the train icon.
                    String title = item.optString("degree").equals("-1") ?
                            item.optString("school") + "|" + item.optString("major_desc") :
                            item.optString("degree_text") + "|" + item.optString("school") + "|" + item.optString("major_desc");
                    // Same open-ended range rule as projects, but here the ongoing form has a
                    // trailing space: " 至今 ".
                    String duration = CommonUtils.formatYearMonth(item.optString("start_time")) + (CommonUtils.formatYearMonth(item.optString("end_time")).equals("") ? " 至今 " : " 至 " + CommonUtils.formatYearMonth(item.optString("end_time")));
                    String score1 = item.optString("score1");
                    String score2 = item.optString("score2");
                    // Grades appear only when both scores are present, for example "在校成绩：85/100"
                    // with a newline, ahead of any "校内职务：" duty line.
                    String grades = (!TextUtils.isEmpty(score1) && !TextUtils.isEmpty(score2)) ? "在校成绩：" + score1 + "/" + score2 + "\n" : "";
                    String duty = TextUtils.isEmpty(item.optString("duty")) ? "" : "校内职务：" + item.optString("duty");
                    String content = grades + duty;
                    View itemView = buildExperienceItem(duration, title, content, item.optString("degree").equals("-1"));
                    educationArea.addView(itemView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block keeps the section's visibility in line with the rows actually
            // added, as the other list fillers do.
            setVisibleIfNotEmpty(educationArea, educationDetail);
        }
    }

    private void fillWorks(JSONArray works) {
        try {
            workArea.removeAllViews();
            if (null != works && works.length() > 0) {
                for (int i = 0; i < works.length(); i++) {
                    // getJSONObject throws for an element that is not an object, and the rest of
                    // the list is skipped. An unchecked exception from bindVoice is not caught
                    // here and goes up to fillResume after the finally block has run.
                    View workItem = buildWorkItem(works.getJSONObject(i));
                    workArea.addView(workItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            setVisibleIfNotEmpty(workArea, workDetail);
        }
    }

    private void fillWinnings(JSONArray winnings) {
        winningArea.removeAllViews();
        if (null != winnings && winnings.length() > 0) {
            for (int i = 0; i < winnings.length(); i++) {
                JSONObject item = winnings.optJSONObject(i);
                // The short time is used as-is, with no year or month formatting, unlike projects
                // and education.
                String duration = item.optString("short_time");
                String desc = item.optString("winning_desc");
                // A description is wrapped in parentheses, giving "名称 (描述)". Without one, the
                // content is the name followed by a single space.
                if (!TextUtils.isEmpty(desc)) desc = "(" + desc + ")";
                String content = item.optString("winning_name") + " " + desc;
                View itemView = buildSimpleItem(duration, content);
                winningArea.addView(itemView);
            }
        }
        setVisibleIfNotEmpty(winningArea, winningDetail);
    }

    private void setVisibleIfNotEmpty(ViewGroup container, ViewGroup detailLayout) {
        // A section is shown if and only if at least one row was added to its container, so the
        // row count is the single source for visibility.
        detailLayout.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void sendResumeToEmail() {
        // The dialog opens pre-filled with the email currently shown on the resume; the user can
        // change it before confirming.
        final EmailEditDialog dialog = new EmailEditDialog(this, email.getText().toString());
        dialog.show();
        dialog.setCallback(new EmailEditDialog.EmailConfirmListener() {
            @Override
            public void onConfirm(String email) {
                // Uri.encode keeps characters such as "+" or "&" in the address from breaking the
                // request string it is joined into.
                NetWorkRequest.request(ResumePreviewActivity.this, "send_resume_to_email&email=" + Uri.encode(email), null, new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optBoolean("success")) {
                                // The confirmation uses the address typed in the dialog (this
                                // parameter shadows the email field), not the one shown on the
                                // resume.
                                String title = String.valueOf(Html.fromHtml("简历已作为邮箱附件发送至你的邮箱<font color='#0ddfce'>" + email + "</font>,请注意查收~"));
                                ConfirmDialog confirmDialog = new ConfirmDialog(ResumePreviewActivity.this, title, true);
                                confirmDialog.show();
                            } else {
                                // A failed send shows only the server's message; a reply that is
                                // not valid JSON is only logged.
                                ToastUtil.showToast(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化各个view
     */
    private void initViews() {
        // The loading and failure views are set up first, before the request started in onCreate
        // can switch states.
        initLoadingViews();
        initLoadingFailViews();
        userName = findViewById(R.id.tv_userName);
        TextView title = findViewById(R.id.title_name);
        address = findViewById(R.id.tv_address);
        email = findViewById(R.id.tv_email);
        hopeSalary = findViewById(R.id.tv_hopeSalary);
        hopeAddress = findViewById(R.id.tv_hopeAddress);
        TextView uploadPhoto = findViewById(R.id.tv_uploadPhoto);
        TextView uploadVideo = findViewById(R.id.tv_uploadVideo);
        addAppraiseText = findViewById(R.id.tv_addWorkAppraise);
        appraiseText = findViewById(R.id.tv_appriseText);
        userBaseInfo = findViewById(R.id.tv_userBaseInfo);
        jobStatus = findViewById(R.id.tv_jobStatus);
        contactWay = findViewById(R.id.tv_contactWay);
        jobSort = findViewById(R.id.tv_jobSort);
        hopeTrade = findViewById(R.id.tv_hopeTrade);
        userPhoto = findViewById(R.id.iv_userPhoto);
        sexIcon = findViewById(R.id.iv_sex);
        scrollView = findViewById(R.id.scrollView);
        lifePhotosArea = findViewById(R.id.lifePhotosArea);
        videoArea=findViewById(R.id.ll_videoArea);
        // findViewSafely and findClickableView come from the base class; only their return values
        // and the ids passed in are used here.
        haveVideoArea=(LinearLayout) findViewSafely(R.id.ll_haveVideo);
        winningArea = findViewById(R.id.ll_winningData);
        certificateArea = findViewById(R.id.ll_certificateData);
        skillArea = findViewById(R.id.ll_skillData);
        languageArea = findViewById(R.id.ll_languageData);
        projectArea = findViewById(R.id.ll_projectExperienceData);
        educationArea = findViewById(R.id.ll_educationData);
        workArea = findViewById(R.id.ll_workData);
        noPhotoArea=findViewById(R.id.rl_noPhoto);
        noVideoArea=findViewById(R.id.rl_noVideo);
        baseInfoDetail = findViewById(R.id.cl_baseInfoDetail);
        jobIntentDetail = findViewById(R.id.cl_jobIntentDetail);
        workDetail = findViewById(R.id.cl_resumeWorkDetail);
        educationDetail = findViewById(R.id.cl_resumeEduDetail);
        appraiseDetail = findViewById(R.id.cl_appraiseDetail);
        projectDetail = findViewById(R.id.cl_resumeProjectDetail);
        languageDetail = findViewById(R.id.cl_resumeLanguageDetail);
        skillDetail = findViewById(R.id.cl_resumeSkillDetail);
        certificateDetail = findViewById(R.id.cl_resumeCertificateDetail);
        winningDetail = findViewById(R.id.cl_resumeWinningDetail);
        title.setText("预览简历");

        uploadPhoto.setText(Html.fromHtml("点击<font color='#0ddfce'>立即上传</font>形象照"));
        uploadVideo.setText(Html.fromHtml("点击<font color='#0ddfce'>立即上传</font>视频简历"));
        TextView uploadWorks = (TextView) findViewSafely(R.id.tv_uploadWorks);
        uploadWorks.setText(Html.fromHtml("请登录<font color='#0ddfce'>www.resume-site.example</font>进行添加"));
        // Only the two upload placeholders get this activity as their listener here; the other
        // clickable ids are registered through findClickableView below.
        noVideoArea.setOnClickListener(this);
        noPhotoArea.setOnClickListener(this);
        findClickableView(R.id.back_btn, true);
        findClickableView(R.id.tv_editResume, true);
        findClickableView(R.id.tv_resumeSendEmail, true);
        // Must run after addAppraiseText is bound, because hideAddButtons hides it.
        hideAddButtons();
    }

    private void hideAddButtons() {
        // The layout is shared with editing, so the add entries and arrows are hidden here to
        // leave the sections display-only.
        findViewById(R.id.tv_addWorkExperience).setVisibility(View.GONE);
        findViewById(R.id.tv_addEducationContent).setVisibility(View.GONE);
        findViewById(R.id.tv_addProjectExperience).setVisibility(View.GONE);
        findViewById(R.id.tv_addResumeLanguage).setVisibility(View.GONE);
        findViewById(R.id.tv_addResumeSkill).setVisibility(View.GONE);
        findViewById(R.id.tv_addResumeCertificate).setVisibility(View.GONE);
        findViewById(R.id.tv_addResumeWinning).setVisibility(View.GONE);
        findViewById(R.id.iv_baseInfoArrow).setVisibility(View.GONE);
        findViewById(R.id.iv_jobIntentArrow).setVisibility(View.GONE);
        addAppraiseText.setVisibility(View.GONE);
        // The preview-only area is shown explicitly, because it is not visible by default in the
        // shared layout.
        findViewById(R.id.ll_resumePreviewArea).setVisibility(View.VISIBLE);
    }

    private View buildSimpleItem(CharSequence title, CharSequence content) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.common_resume_language_content, null);
        TextView textView = itemView.findViewById(R.id.tv_contentSort);
        // Removes any drawable the layout puts on this text, so simple rows show text only.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        // Title and content share one TextView, separated by two ideographic (full-width) spaces;
        // an empty content leaves those spaces at the end.
        textView.setText(title + "　　" + content);
        return itemView;
    }

    /**
     * Reuses the work-item layout and hides the parts only work rows need: arrow, salary, company
     * name and info, and tags.
     */
    private View buildExperienceItem(CharSequence duration, CharSequence title, CharSequence content, boolean displayTrainIcon) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.common_resume_work_content_item, null);
        TextView durationView = itemView.findViewById(R.id.tv_duration);
        TextView titleView = itemView.findViewById(R.id.tv_jobName);
        TextView contentView = itemView.findViewById(R.id.tv_workContent);
        TextView salaryView = itemView.findViewById(R.id.tv_salary);
        TextView companyName = itemView.findViewById(R.id.tv_companyName);
        TextView companyInfo = itemView.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget autoLineFeedWidget = itemView.findViewById(R.id.al_jobLabel);
        ImageView arrow = itemView.findViewById(R.id.iv_arrow);
        arrow.setVisibility(View.GONE);
        salaryView.setVisibility(View.GONE);
        companyName.setVisibility(View.GONE);
        companyInfo.setVisibility(View.GONE);
        autoLineFeedWidget.setVisibility(View.GONE);
        durationView.setText(duration);
        titleView.setText(title);
        // An empty content hides the body line, so rows without details take only two lines.
        TextViewUtils.setTextOrHide(contentView, content);
        if (displayTrainIcon) {
            // Only the duration line gets the train icon; other rows keep whatever the layout
            // defines there.
            durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.resume_train_icon, 0);
        }
        contentView.setOnClickListener(v -> {
            // Each tap switches between three lines and unlimited lines. What the first tap does
            // depends on the max-lines value the layout starts with.
            if (contentView.getMaxLines() == Integer.MAX_VALUE) {
                contentView.setMaxLines(3);
            } else {
                contentView.setMaxLines(Integer.MAX_VALUE);
            }
        });
        return itemView;
    }

    private View buildWorkItem(JSONObject workContent) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.common_resume_work_content_item, null);
        TextView durationView = itemView.findViewById(R.id.tv_duration);
        TextView jobNameView = itemView.findViewById(R.id.tv_jobName);
        TextView salaryView = itemView.findViewById(R.id.tv_salary);
        TextView companyNameView = itemView.findViewById(R.id.tv_companyName);
        TextView companyInfoView = itemView.findViewById(R.id.tv_companyInfo);
        AutoLineFeedWidget autoLineFeedWidget = itemView.findViewById(R.id.al_jobLabel);
        TextView workContentView = itemView.findViewById(R.id.tv_workContent);
        ImageView arrow = itemView.findViewById(R.id.iv_arrow);
        arrow.setVisibility(View.GONE);
        //语音
        String isVoice = workContent.optString("is_voice");
        String month = workContent.optString("salary_month");
        String jobType = "";
        // Voice entries ignore job_type, so they never get the internship or part-time icon.
        if (!isVoice.equals("1")) {
            jobType = workContent.optString("job_type");
        }
        String start = CommonUtils.formatYearMonth(workContent.optString("start_time"));
        String end = CommonUtils.formatYearMonth(workContent.optString("end_time"));
        durationView.setText(start + (TextUtils.isEmpty(end) ? " 至今 " : " 至 " + end));
        // "3" selects the internship drawable and "2" the part-time drawable; any other value adds
        // no icon.
        if (jobType.equals("3")) {
            durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.mipmap.resume_internship_icon, 0);
        } else if (jobType.equals("2")) {
            durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.mipmap.resume_parttime_icon, 0);
        }
        // Hidden when "station" is empty, even if a job-sort name exists; otherwise it reads
        // "station(jobsort)".
        jobNameView.setVisibility(TextUtils.isEmpty(workContent.optString("station")) ? View.GONE : View.VISIBLE);
        String jobSort = workContent.optString("jobsort_name");
        jobNameView.setText(workContent.optString("station") + (TextUtils.isEmpty(jobSort) ? "" : "(" + jobSort + ")"));
        salaryView.setVisibility(TextUtils.isEmpty(month) ? View.GONE : View.VISIBLE);
        // A month salary of "8000" reads "8000元/月"; the view is hidden when the value is empty.
        salaryView.setText(String.format("%s元/月", month));
        companyNameView.setVisibility(TextUtils.isEmpty(workContent.optString("company_name")) ? View.GONE : View.VISIBLE);
        companyNameView.setText(workContent.optString("company_name"));
        String companyProperty = workContent.optString("com_property_str");
        String size = workContent.optString("com_size_str");
        String callings = workContent.optString("calling_id_str");
        // Only size and trade add a "|" prefix: "民营", "100-499人" and "互联网" give "民营|100-499人|互联网",
        // and an empty property leaves a leading "|".
        String companyInfo = companyProperty + (TextUtils.isEmpty(size) ? "" : "|" + size) + (TextUtils.isEmpty(callings) ? "" : "|" + callings);
        companyInfoView.setVisibility(TextUtils.isEmpty(companyInfo) ? View.GONE : View.VISIBLE);
        companyInfoView.setText(companyInfo);
        autoLineFeedWidget.setSpacing(10, 10);
        autoLineFeedWidget.removeAllViews();
        JSONArray jobsortTag = workContent.optJSONArray("jobsort_tag");
        // The null test sits in the loop condition, so a missing "jobsort_tag" adds no tags.
        for (int i = 0; jobsortTag != null && i < jobsortTag.length(); i++) {
            View tagItem = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
            TextView tagName = tagItem.findViewById(R.id.tv_companyLabel);
            try {
                // A tag is added only after its text is set; an element that is not an object is
                // logged and skipped, and the loop goes on.
                tagName.setText(jobsortTag.getJSONObject(i).optString("tag_name"));
                autoLineFeedWidget.addView(tagItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String workText = workContent.optString("work_content");
        workContentView.setVisibility(TextUtils.isEmpty(workText) ? View.GONE : View.VISIBLE);
        workContentView.setText(workText);
        workContentView.setOnClickListener(v -> {
            // The tag holds the expanded state: null or true collapses the text to three lines,
            // false expands it to fifty, so the first tap collapses.
            if (workContentView.getTag() == null || (boolean) workContentView.getTag()) {
                workContentView.setTag(false);
                workContentView.setMaxLines(3);

            } else {
                workContentView.setMaxLines(50);
                workContentView.setTag(true);
            }
        });
        //显示语音的数据
        if (isVoice.equals("1")) {
            bindVoice(itemView, workContent);
        }
        return itemView;
    }

    private void bindVoice(View itemView, JSONObject item) {
        //赋值操作绑定数据
        LinearLayout voiceRoot = itemView.findViewById(R.id.ll_voice);
        // The voice block is shown first and hidden again below when there is no voice array.
        voiceRoot.setVisibility(View.VISIBLE);
        //语音时间长度
        TextView voiceTimeTv = itemView.findViewById(R.id.tv_voiceTime);
        RelativeLayout voiceAnimation = itemView.findViewById(R.id.rl_voiceAnimation);
        TextView deleteVoice = itemView.findViewById(R.id.tv_voiceDelete);
        // Deleting is not offered in the preview, so the delete control is always hidden.
        deleteVoice.setVisibility(View.GONE);
        JSONArray voiceArray = item.optJSONArray("content_voice");
        if (voiceArray == null) {
            voiceRoot.setVisibility(View.GONE);
            return;
        }
        // Only the first entry is used; its duration in seconds is the text after the last "##",
        // so "…##12" gives 12.
        String voice = voiceArray.optString(0);
        String voiceLength = voice.substring(voice.lastIndexOf("##") + 2, voice.length());
        // An empty array or a non-numeric tail throws an unchecked exception, which is not caught
        // in this method, fillWorks or buildWorkItem.
        int voiceInt = Integer.valueOf(voiceLength);
        voiceTimeTv.setText(voiceInt + "\"");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceAnimation.getLayoutParams();
        int width = CommonUtils.getDisplayMetrics(this).widthPixels;
        // The bubble width grows with the duration. On a screen 1080 pixels wide: 5 seconds or
        // less gives 270, 20 or more gives 540, and 12 gives 270 + 18 × 7 = 396.
        if(voiceInt>=20){
            layoutParams.width=width/2;
        }
        else if(voiceInt<=5){
            layoutParams.width=width/4;
        }
        else{
            layoutParams.width=(width/4) + (width/60)*(voiceInt-5);
        }
        // The changed params are set back on the view so the new width is applied.
        voiceAnimation.setLayoutParams(layoutParams);
    }

}
