/*
 * Drives the my-center tab of MainActivity for logged-in seekers: the resume visibility switch
 * with its confirm dialog, the refresh action, the job-state picker, and the entries for a seeker
 * who has only browsed. openTab is shared with other test classes. It stores the seeker's token,
 * builds MainActivity, clicks the fifth tab, and waits for the fragment tagged "4" and its
 * favourite count before returning the root view. Results are checked on screen, in
 * UserPreferences and in toasts; the job state is checked against what the backend's getuser
 * returns.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The my-center tab shows the seeker's counts, hides and opens the resume, refreshes it and
 * changes the job state.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCenterFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Logs the phone in and opens the my-center tab of the main screen; waits for its counts. */
    static View openTab(String phone) throws Exception {
        // The token must be stored before MainActivity is built so the tab's requests are made as
        // this seeker.
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab5).performClick();
        // The fragment is added after the click, so it is looked up by its tag "4" only after the
        // wait has seen it.
        assertTrue(TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("4") != null));
        View root = main.getSupportFragmentManager().findFragmentByTag("4").getView();
        TextView favourites = root.findViewById(R.id.tv_favoriteNum);
        // A non-empty favourite count shows that the tab's data has arrived, so callers can read
        // the other views right away.
        assertTrue(TestBackend.waitFor(() -> favourites.length() > 0));
        return root;
    }

    private static void confirm() {
        // Clicks tv_confirm in the most recently shown dialog, which the switch and the refresh
        // action put up.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void hidesOpensAndRefreshesTheResume() throws Exception {
        View root = openTab("13900000002");
        Switch open = root.findViewById(R.id.switch_hideResume);
        TextView state = root.findViewById(R.id.tv_hideResume);
        // the switch's row and 上传附件简历 show, as the server's settings say
        assertTrue(root.findViewById(R.id.rl_openResume).isShown() && root.findViewById(R.id.tv_uploadEnclosure).isShown());

        // Turning the switch on needs no confirmation. Turning it off shows a dialog, and
        // confirming that dialog hides the resume, after which the stored resume switch is false.
        open.setChecked(true);
        assertTrue(TestBackend.waitFor(() -> "已公开".contentEquals(state.getText())));
        open.setChecked(false);
        confirm();
        assertTrue(TestBackend.waitFor(() -> "已隐藏".contentEquals(state.getText())));
        assertTrue(!UserPreferences.getResumeSwitch());

        // Refreshing, once confirmed, turns the switch back on and sets the stored switch to true;
        // the browse row stays visible.
        root.findViewById(R.id.rl_refreshResume).performClick();
        confirm();
        assertTrue(TestBackend.waitFor(open::isChecked));
        assertTrue(UserPreferences.getResumeSwitch());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_browse).getVisibility());
    }

    @Test
    public void changesTheJobState() throws Exception {
        TextView state = openTab("13900000002").findViewById(R.id.tv_workState);
        state.performClick();
        // The picker opens as a popup window, found as the latest one the application shadow
        // recorded; its submit button is clicked without moving the wheel.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.btn_submit).performClick();

        assertTrue(TestBackend.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // The view's tag holds the chosen state's id, which must equal job_state_id in the
        // resume's basic data that the backend now returns.
        assertEquals(state.getTag(), TestBackend.request("getuser").getJSONObject("data").getJSONObject("resume_data")
                .getJSONObject("basic").getString("job_state_id"));
    }

    /** 不考虑换工作 picked on the tab is kept by name (the overview leaves out the start time) and asked about when the resume is opened. */
    @Test
    public void notLookingIsKeptAndAskedAboutOnOpening() throws Exception {
        // A new seeker with basic info is written first; the phone to log in with is then read
        // back from getuser instead of being repeated here.
        ResumeBaseInfoActivityTest.writeBasicInfo("13900004302", "沈安", 27, "本科", 4);
        View root = openTab(TestBackend.request("getuser").getJSONObject("data").getString("mobile_phone"));
        root.findViewById(R.id.tv_workState).performClick();
        ResumeBaseInfoActivityTest.pick(R.id.wheelView1, "不考虑换工作");
        assertTrue(TestBackend.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        ((Switch) root.findViewById(R.id.switch_hideResume)).setChecked(true);
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_message)).getText().toString().contains("求职状态为“不考虑换工作”")));
        // A newly built resume editor shows the state picked on the tab, which proves the choice
        // reached the saved resume.
        TextView shown = Robolectric.buildActivity(ResumeEditActivity.class).setup().get().findViewById(R.id.tv_jobStatus);
        assertTrue(TestBackend.waitFor(() -> "不考虑换工作".contentEquals(shown.getText())));
    }

    @Test
    public void aSeekerWhoOnlyBrowsedGetsTheWizardAndTheVideoExamples() throws Exception {
        // Even for this seeker, the preview entry opens ResumePreviewActivity with its scroll view
        // shown.
        View root = openTab("13900000931");
        root.findViewById(R.id.tv_previewResume).performClick();
        ResumePreviewActivity preview = Robolectric.buildActivity(ResumePreviewActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> preview.findViewById(R.id.scrollView).isShown()));

        // The tab is opened again, so the clicks below act on a new MainActivity's fragment.
        root = openTab("13900000931");
        root.findViewById(R.id.cl_userInfo).performClick();
        // Without a full resume, the user-info header starts CreateResumeActivity.
        assertEquals(CreateResumeActivity.class.getName(), TestBackend.nextStartedClass());

        root.findViewById(R.id.tv_shortVideo).performClick();
        ShortVideoDemoActivity demos = Robolectric.buildActivity(ShortVideoDemoActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> demos.findViewById(R.id.ll_haveData).isShown()));
        demos.findViewById(R.id.rl_sixVideoDemo).performClick();
        android.content.Intent play = TestBackend.nextStarted();
        // The six-video demo row starts the player with a videoUrl that ends in the example file's
        // path.
        assertEquals(PLVideoTextureActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoUrl").endsWith("/files/video_example.mp4"));
    }
}
