/*
 * Binds resume search results, held as JSON objects, into list rows and opens the resume detail
 * pager when a row is tapped. getView resets each recycled row and fills its text from the JSON
 * fields. It picks icons by sex, picks the text color by whether AppUtils marks the resume as
 * viewed, and sets the hidden and refresh-time labels from is_open and has_resume. On a tap, if
 * AppPrefs reports a bound account, the detail screen is started from the search activity with the
 * presenter's resume list and the current keyword. Otherwise a BindCompanyDialog is shown.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeSearchPresenter;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.FindSearchResumeActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.BindCompanyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResumeAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ResumeSearchPresenter presenter;
    private FindSearchResumeActivity searchActivity;
    /**
     * Sent with each tap as searchResumeKeyword. It stays null until setSearchKeyword is called.
     */
    private String searchKeyword;
    private List<JSONObject> resumes = new ArrayList<>();

    public SearchResumeAdapter(Activity activity, ResumeSearchPresenter presenter, FindSearchResumeActivity searchActivity) {
        this.activity = activity;
        this.presenter = presenter;
        this.searchActivity = searchActivity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    /**
     * Stores the list as given without calling notifyDataSetChanged, so the rows change only on
     * the next refresh. The list must be non-null because getCount reads its size.
     */
    public void setResumes(List<JSONObject> list) {
        this.resumes = list;
    }

    @Override
    public int getCount() {
        return this.resumes.size();
    }

    @Override
    public Object getItem(int i) {
        return this.resumes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchResumeViewHolder searchResumeViewHolder;
        if (view == null) {
            searchResumeViewHolder = new SearchResumeViewHolder();
            view = this.inflater.inflate(R.layout.enp_item_home_page, null);
            searchResumeViewHolder.headerImage = (ImageView) view.findViewById(R.id.iv_header);
            searchResumeViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
            searchResumeViewHolder.workYearsText = (TextView) view.findViewById(R.id.tv_work_years);
            searchResumeViewHolder.refreshTimeText = (TextView) view.findViewById(R.id.tv_resume_refresh_time);
            searchResumeViewHolder.lastJobText = (TextView) view.findViewById(R.id.tv_last_job_and_years);
            searchResumeViewHolder.hopePositionText = (TextView) view.findViewById(R.id.tv_hope_position);
            searchResumeViewHolder.salaryText = (TextView) view.findViewById(R.id.tv_salary);
            searchResumeViewHolder.ageText = (TextView) view.findViewById(R.id.tv_age);
            searchResumeViewHolder.eduText = (TextView) view.findViewById(R.id.tv_edu);
            searchResumeViewHolder.noResumeText = (TextView) view.findViewById(R.id.tv_noResume);
            searchResumeViewHolder.hideInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_canHideResumeInfo);
            searchResumeViewHolder.sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            searchResumeViewHolder.lastSeeJobText = (TextView) view.findViewById(R.id.tv_lastSeeJob);
            searchResumeViewHolder.newResumeIcon = (ImageView) view.findViewById(R.id.iv_newResume);
            searchResumeViewHolder.resumeHideText = (TextView) view.findViewById(R.id.tv_resumeHide);
            view.setTag(searchResumeViewHolder);
        } else {
            searchResumeViewHolder = (SearchResumeViewHolder) view.getTag();
        }
        // A recycled row may keep any earlier state, so these two views are reset on every bind.
        // This adapter never shows the no-resume text.
        searchResumeViewHolder.noResumeText.setVisibility(View.GONE);
        searchResumeViewHolder.hideInfoLayout.setVisibility(View.VISIBLE);
        JSONObject resume = this.resumes.get(i);
        String photo = resume.optString("photo");
        String sexName = resume.optString("sex_name");
        boolean noResume = false;
        // isMale is true only for an exact match with the fixed sex_name literal. Any other value,
        // including a missing field, gets the female placeholder and the female icon.
        boolean isMale = (sexName.equals("男"));
        int placeholderRes = isMale ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        // Setting the placeholder first means a recycled row does not keep the previous row's
        // picture when this row has no photo.
        searchResumeViewHolder.headerImage.setImageResource(placeholderRes);
        if (!TextUtils.isEmpty(photo)) {
            // The tag records which photo this view should show. Rows without a photo get an empty
            // tag, so an earlier row's URL does not remain on the view.
            searchResumeViewHolder.headerImage.setTag(photo);
            ImageLoader.getInstance().displayWithFlag(this.activity, photo, searchResumeViewHolder.headerImage, placeholderRes, true);
        } else {
            searchResumeViewHolder.headerImage.setTag("");
        }
        searchResumeViewHolder.workYearsText.setText(resume.optString("work_year"));
        searchResumeViewHolder.nameText.setText(resume.optString("user_name"));
        searchResumeViewHolder.ageText.setText(resume.optString("age"));
        searchResumeViewHolder.eduText.setText(resume.optString("degree_name"));
        searchResumeViewHolder.refreshTimeText.setText(resume.optString("refresh_time"));
        // Clears any compound drawables on the refresh-time text. This adapter sets none itself.
        searchResumeViewHolder.refreshTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        searchResumeViewHolder.lastJobText.setText(resume.optString("last_work_string"));
        String hopePosition = resume.optString("station");
        // The prefix is added only when station is non-empty, so a missing station leaves the line
        // blank instead of showing the prefix alone.
        if (!TextUtils.isEmpty(hopePosition)) {
            hopePosition = "希望从事：" + hopePosition;
        }
        searchResumeViewHolder.hopePositionText.setText(hopePosition);
        searchResumeViewHolder.salaryText.setText(resume.optString("salary"));
        // Only the exact string "1" shows the new badge; a missing or different value hides it.
        searchResumeViewHolder.newResumeIcon.setVisibility("1".equals(resume.optString("is_new")) ? View.VISIBLE : View.GONE);
        int sexIconRes;
        if (isMale) {
            sexIconRes = R.mipmap.enp_find_male_icon;
        } else {
            sexIconRes = R.mipmap.enp_find_female_icon;
        }
        searchResumeViewHolder.sexIcon.setImageResource(sexIconRes);
        // Always hidden in this adapter.
        searchResumeViewHolder.lastSeeJobText.setVisibility(View.GONE);
        final String resumeId = resume.optString("resume_id");
        boolean viewed = AppUtils.isResumeViewed(resumeId);
        int colorRes;
        // Already viewed resumes are drawn in a dimmer color
        if (viewed) {
            colorRes = R.color.enp_color_base_font_after_look;
        } else {
            colorRes = R.color.enp_color_base_font;
        }
        // Six text fields get the same color. The hope position and the refresh time keep the
        // color set in the layout.
        int textColor = ContextCompat.getColor(this.activity, colorRes);
        searchResumeViewHolder.nameText.setTextColor(textColor);
        searchResumeViewHolder.ageText.setTextColor(textColor);
        searchResumeViewHolder.workYearsText.setTextColor(textColor);
        searchResumeViewHolder.eduText.setTextColor(textColor);
        searchResumeViewHolder.lastJobText.setTextColor(textColor);
        searchResumeViewHolder.salaryText.setTextColor(textColor);
        // The hidden label shows only
        // when is_open is "0" and has_resume is not "0". With is_open "0", has_resume "1" shows
        // the label and has_resume "0" hides it.
        boolean notOpen = "0".equals(resume.optString("is_open"));
        if ("0".equals(resume.optString("has_resume"))) {
            noResume = true;
        }
        int hideLabelVisibility;
        if (noResume || !notOpen) {
            hideLabelVisibility = View.GONE;
        } else {
            hideLabelVisibility = View.VISIBLE;
        }
        searchResumeViewHolder.resumeHideText.setVisibility(hideLabelVisibility);
        // The refresh time is hidden whenever has_resume is "0", whatever is_open holds. For
        // example, is_open "1" with has_resume "1" hides the hidden label but shows the refresh
        // time.
        searchResumeViewHolder.refreshTimeText.setVisibility(noResume ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unbound account never reaches the detail screen. The return stops a bound
                // account from also getting the dialog.
                if (AppPrefs.getBindAccount()) {
                    Intent intent = new Intent(SearchResumeAdapter.this.activity, ResumeDetailSlideActivity.class);
                    Bundle bundle = new Bundle();
                    // The presenter's whole list goes along with this row's resume_id, its
                    // apply_id and the source "2". resume is the row captured at bind time, so
                    // apply_id is read from that row when the tap happens.
                    bundle.putSerializable("resumeSlideDataList", SearchResumeAdapter.this.presenter.getResumeMaps());
                    bundle.putString("resume_id", resumeId);
                    bundle.putString("apply_id", resume.optString("apply_id"));
                    bundle.putString("resumeSource", "2");
                    bundle.putString("searchResumeKeyword", SearchResumeAdapter.this.searchKeyword);
                    intent.putExtras(bundle);
                    // The detail screen is started from the search activity rather than the
                    // adapter's activity, so the search activity receives request code 354 in
                    // onActivityResult.
                    SearchResumeAdapter.this.searchActivity.startActivityForResult(intent, 354);
                    return;
                }
                new BindCompanyDialog(SearchResumeAdapter.this.activity).show();
            }
        });
        return view;
    }

    public class SearchResumeViewHolder {
        private TextView hopePositionText;
        private TextView lastJobText;
        private TextView ageText;
        private TextView nameText;
        private TextView workYearsText;
        private TextView refreshTimeText;
        private TextView eduText;
        private TextView salaryText;
        private TextView noResumeText;
        private RelativeLayout hideInfoLayout;
        private ImageView headerImage;
        private ImageView sexIcon;
        private TextView lastSeeJobText;
        private ImageView newResumeIcon;
        private TextView resumeHideText;
    }
}
