package com.app.lorrera.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * I5: a company of the online job fair, opened as the fair's web hall opens it, shows its details;
 * the seeker's list of video interview applications says when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInterviewCompanyDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void fairCompanyIsShown() {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", "302");
        params.put("sid", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInterviewCompanyDetailActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        VideoInterviewCompanyDetailActivity detail = Robolectric.buildActivity(VideoInterviewCompanyDetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tv_companyName);
        assertTrue(TestBackend.waitFor(() -> "晋江鞋业制造有限公司".contentEquals(name.getText())));

        VideoInterviewResultListActivity results = Robolectric.buildActivity(VideoInterviewResultListActivity.class).setup().get();
        TextView empty = results.findViewById(R.id.tv_LoadingFail);
        assertTrue(TestBackend.waitFor(() -> "没有视频申请记录，去找找自己心仪的职位申请吧！".contentEquals(empty.getText())));
    }
}
