package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.ChatRecommendNewPositionAdapter;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * H9: the message tab's entries (started as the tab starts them): newly matched positions are
 * listed and open the job; with no HR interested yet, and without a resume to be visited, those
 * screens say so (the latter offers to create one).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRecommendNewPositionActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000108").getString("token"));
    }

    @Test
    public void newPositionOpensItsJob() {
        ChatRecommendNewPositionActivity news = Robolectric.buildActivity(ChatRecommendNewPositionActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.recyclerView);
        assertTrue(TestBackend.waitFor(() -> ((ChatRecommendNewPositionAdapter) list.getAdapter()).getDataCount() > 0));
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() > 0));
        View row = null;
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            row = list.getChildAt(i).findViewById(R.id.rl_positionLayout) != null ? list.getChildAt(i) : row;
        }

        row.findViewById(R.id.rl_positionLayout).performClick();

        assertEquals(JobDetailSlideActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void noInterestAndNoResumeSaySo() {
        ChatInterestedPositionActivity interested = Robolectric.buildActivity(ChatInterestedPositionActivity.class).setup().get();
        TextView text = interested.findViewById(R.id.tv_LoadingFail);
        assertTrue(TestBackend.waitFor(() -> "还没有HR对你感兴趣，快去主动联系她们吧~".contentEquals(text.getText())));

        WhoLookMyResumeActivity visits = Robolectric.buildActivity(WhoLookMyResumeActivity.class).setup().get();
        TextView visitText = visits.findViewById(R.id.tv_LoadingFail);
        assertEquals("您还没有简历呢，企业无法主动发现您！", visitText.getText().toString());
        visits.findViewById(R.id.btn_noDataSearch).performClick();
        assertEquals(CreateResumeActivity.class.getName(), TestBackend.nextStartedClass());
    }
}
