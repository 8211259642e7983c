package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.ChatActivityTest;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.WebJsInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The My tab: company header, funds and records, job-fair sign-ups. */
@RunWith(RobolectricTestRunner.class)
public class CompanyCenterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The My tab, once the company resource has arrived. */
    static MainActivity myTab() {
        PositionsTest.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab5).performClick();
        assertTrue(TestBackend.waitFor(() -> main.findViewById(R.id.tv_companyInfoPercent) != null
                && "完善度：65%".equals(((TextView) main.findViewById(R.id.tv_companyInfoPercent)).getText().toString())));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** What tapping the view starts: the screen's class name and its url, if any. */
    static String opens(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Intent next = TestBackend.nextStarted();
        return next.getComponent().getShortClassName() + " " + next.getStringExtra("url");
    }

    @Test
    public void myTabShowsTheCompany() {
        MainActivity main = myTab();
        assertEquals("泉州海湾科技有限公司", ((TextView) main.findViewById(R.id.tv_companyName)).getText().toString());
    }

    /** The company info page keeps what its form sends and shows it when opened again. */
    @Test
    public void companyInfoPageKeepsTheEditedIntroduction() throws Exception {
        MainActivity main = myTab();
        assertTrue(opens(main, R.id.cl_topInfo).matches(".*X5WebViewActivity .*apiname=company_account"));
        main.findViewById(R.id.rl_companyInfo).performClick();
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, TestBackend.nextStarted()).setup().get();
        PositionsTest.submitPage(web, "introduce", "Apps & cloud services.");
        assertTrue(web.isFinishing());
        main.findViewById(R.id.rl_companyInfo).performClick();
        X5WebViewActivity again = Robolectric.buildActivity(X5WebViewActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(PositionsTest.pageOf(again).contains("value=\"Apps &amp; cloud services.\""));
    }

    /** The company info page keeps the app's bridge; a third-party site it links to gets none, and going back brings it again. */
    @Test
    public void onlyTheServersOwnPagesGetTheBridge() {
        myTab().findViewById(R.id.rl_companyInfo).performClick();
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, TestBackend.nextStarted()).setup().get();
        WebView view = web.findViewById(R.id.mWebView);
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl()); // the pages a device's WebView keeps for back
        assertNotNull(shadowOf(view).getJavascriptInterface("AndroidLocalInstance"));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/");
        shadowOf(view).pushEntryToHistory("https://www.example.com/");
        assertNull(shadowOf(view).getJavascriptInterface("AndroidLocalInstance"));
        web.onBackPressed();
        assertNotNull(shadowOf(view).getJavascriptInterface("AndroidLocalInstance"));
    }

    /** Picks a gallery photo through the photo dialog the tap opens, and confirms its preview. */
    private static void pickPhoto(Activity screen, View tap) throws Exception {
        tap.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgbook_btn).performClick();
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ChatActivityTest.galleryPhoto()));
        Intent previewIntent = shadow.getNextStartedActivityForResult().intent;
        UploadPhotoActivity preview = Robolectric.buildActivity(UploadPhotoActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.send).performClick();
        shadow.receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    /** Back on the photo screen answers like its cancel: OK with an empty path, set before the screen finishes. */
    @Test
    public void backOnThePhotoScreenAnswersAnEmptyPath() throws Exception {
        Intent previewIntent = new Intent().putExtra("selectedImagePath", ChatActivityTest.galleryPhoto());
        FinishedPhoto preview = Robolectric.buildActivity(FinishedPhoto.class, previewIntent).setup().get();
        preview.onBackPressed();
        assertEquals(Activity.RESULT_OK, preview.code);
        assertEquals("", preview.data.getStringExtra("imagePath"));
    }

    /** Keeps the result that stands at the first finish(), the one a device hands back; -2 if back had finished the screen already. */
    public static class FinishedPhoto extends UploadPhotoActivity {
        int code = -2;
        Intent data;

        @Override
        public void finish() {
            if (!isFinishing()) {
                code = shadowOf(this).getResultCode();
                data = shadowOf(this).getResultIntent();
            }
            super.finish();
        }
    }

    /** A web file chooser cancelled at the photo dialog leaves the page's next own upload working: the photo is sent. */
    @Test
    public void pageUploadAfterACancelledFileChooserIsSent() throws Exception {
        PositionsTest.login();
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class).setup().get();
        WebView view = web.findViewById(R.id.mWebView);
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, files -> { }, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelTextView).performClick();
        new WebJsInterface(web).commonUploadImage("upload_img");
        pickPhoto(web, new View(web)); // the page's call has opened the photo dialog
        assertTrue(TestBackend.waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:success(")));
    }

    /** The showcase lists the company's projects; a picked photo, and a new project with its photo, are kept and come back. */
    @Test
    public void showcasePhotoAndProjectAreKept() throws Exception {
        assertTrue(opens(myTab(), R.id.rl_companyIntroduce).endsWith("EnterpriseFeaturesActivity null"));
        EnterpriseFeaturesActivity showcase = Robolectric.buildActivity(EnterpriseFeaturesActivity.class).setup().get();
        ViewGroup projects = showcase.findViewById(R.id.ll_addProjectItem);
        assertTrue(TestBackend.waitFor(() -> projects.getChildCount() == 1));
        assertEquals("智慧园区", ((TextView) projects.findViewById(R.id.tv_productTitle)).getText().toString());
        TextView title = showcase.findViewById(R.id.tv_enterpriseImageTitle);
        assertEquals("企业图片(1/20)", title.getText().toString());
        ViewGroup tiles = showcase.findViewById(R.id.al_addEnterpriseImage);
        pickPhoto(showcase, tiles.getChildAt(0).findViewById(R.id.iv_image));
        assertTrue(TestBackend.waitFor(() -> "企业图片(2/20)".contentEquals(title.getText())));

        showcase.findViewById(R.id.ll_addProject).performClick();
        Intent editor = shadowOf(showcase).getNextStartedActivityForResult().intent;
        EditEnterpriseProjectActivity project = Robolectric.buildActivity(EditEnterpriseProjectActivity.class, editor).setup().get();
        ((EditText) project.findViewById(R.id.et_projectName)).setText("Cloud");
        ((EditText) project.findViewById(R.id.et_projectIntro)).setText("Cloud platform");
        pickPhoto(project, project.findViewById(R.id.rl_notProjectImageLayout));
        ViewGroup images = project.findViewById(R.id.al_addProjectImage);
        assertTrue(TestBackend.waitFor(() -> images.getChildCount() == 2));
        project.findViewById(R.id.btn_saveButton).performClick();
        assertTrue(TestBackend.waitFor(project::isFinishing));

        EnterpriseFeaturesActivity again = Robolectric.buildActivity(EnterpriseFeaturesActivity.class).setup().get();
        TextView againTitle = again.findViewById(R.id.tv_enterpriseImageTitle);
        assertTrue(TestBackend.waitFor(() -> "企业图片(2/20)".contentEquals(againTitle.getText())));
        ViewGroup kept = again.findViewById(R.id.ll_addProjectItem);
        View cloud = kept.getChildAt(kept.getChildCount() - 1);
        assertEquals("Cloud", ((TextView) cloud.findViewById(R.id.tv_productTitle)).getText().toString());
        assertEquals("1/1", ((TextView) cloud.findViewById(R.id.tv_productImageNumber)).getText().toString());
    }

    /** A manager with a name, position, intro and an uploaded photo is saved. */
    @Test
    public void managerWithAnUploadedPhotoIsSaved() throws Exception {
        myTab();
        EnterpriseFeaturesActivity showcase = Robolectric.buildActivity(EnterpriseFeaturesActivity.class).setup().get();
        showcase.findViewById(R.id.ll_addTeam).performClick();
        Intent editor = shadowOf(showcase).getNextStartedActivityForResult().intent;
        EditEnterpriseManagerActivity manager = Robolectric.buildActivity(EditEnterpriseManagerActivity.class, editor).setup().get();
        ((EditText) manager.findViewById(R.id.et_name)).setText("赵敏");
        ((EditText) manager.findViewById(R.id.et_position)).setText("技术总监");
        ((EditText) manager.findViewById(R.id.et_intro)).setText("十年研发管理");
        pickPhoto(manager, manager.findViewById(R.id.iv_uploadImage));
        assertTrue(TestBackend.waitFor(() -> manager.findViewById(R.id.iv_deleteButton).getVisibility() == View.VISIBLE));
        manager.findViewById(R.id.btn_saveButton).performClick();
        assertTrue(TestBackend.waitFor(manager::isFinishing));
        assertTrue(shadowOf(manager).getResultIntent().getStringExtra("data").contains("赵敏"));
    }

    @Test
    public void personalCertificationDoesNotPassTheIdentityCheck() {
        myTab().findViewById(R.id.rl_personalAuth).performClick();
        Intent page = TestBackend.nextStarted();
        assertTrue(page.getStringExtra("url").contains("do=identifica_audit"));
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, page).setup().get();
        new WebJsInterface(web).rpVerify("k1");
        WebView view = web.findViewById(R.id.mWebView);
        assertTrue(TestBackend.waitFor(() -> "javascript:verifySuccess(0)".equals(shadowOf(view).getLastLoadedUrl())));
    }

    @Test
    public void rightsShowTheMembership() {
        assertTrue(opens(myTab(), R.id.tv_myRightsAndInterests).endsWith("RightsAndInterestsActivity null"));
        RightsAndInterestsActivity rights = Robolectric.buildActivity(RightsAndInterestsActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> "普通会员".equals(((TextView) rights.findViewById(R.id.tv_vipName)).getText().toString())));
    }

    @Test
    public void evaluationSalesAndFeedbackPagesOpen() {
        MainActivity main = myTab();
        assertTrue(opens(main, R.id.tv_evaluationManage).endsWith("apiname=appraise"));
        assertTrue(opens(main, R.id.tv_contactSeller).endsWith("apiname=callus"));
        assertTrue(opens(main, R.id.tv_feedback).endsWith("apiname=message"));
    }

    /** The money screen from the web page's bridge, with the fragment of the given class once its list has loaded. */
    static MoneyManageActivity moneyScreen() {
        PositionsTest.login();
        new WebJsInterface(Robolectric.buildActivity(X5WebViewActivity.class).setup().get()).moneyManager();
        return Robolectric.buildActivity(MoneyManageActivity.class, TestBackend.nextStarted()).setup().get();
    }

    static View loaded(MoneyManageActivity money, Class<? extends Fragment> type, String state) {
        View[] found = new View[1];
        assertTrue(TestBackend.waitFor(() -> {
            for (Fragment f : money.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null
                        && state.equals(((TextView) f.getView().findViewById(R.id.tv_loading_first)).getText().toString())) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void rechargeStaysUnpaidAndIsListedUnprocessed() {
        PositionsTest.login();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals(R.mipmap.enp_pop_icon_success, shadowOf(((ImageView) recharge.findViewById(R.id.iv_alipay)).getDrawable()).getCreatedFromResId());
        ((EditText) recharge.findViewById(R.id.et_recharge)).setText("100");
        recharge.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && !shown.getClass().getSimpleName().equals("LoadingDialog");
        }));
        assertFalse(recharge.isFinishing());
        MoneyManageActivity money = moneyScreen();
        ListView[] list = new ListView[1];
        assertTrue(TestBackend.waitFor(() -> {
            for (Fragment f : money.getSupportFragmentManager().getFragments()) {
                if (f instanceof RechargeRecordFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.mListView);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount() + list[0].getFooterViewsCount();
        }));
        View row = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
        assertEquals("金额：100", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("未处理", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void promotionFundAndConsumptionShowTheirTotals() {
        MoneyManageActivity money = moneyScreen();
        // the screen opens on 充值记录 and 消费记录 on 推广金消费, each drawn chosen
        assertEquals(money.getColor(R.color.color_4e74d9), ((TextView) money.findViewById(R.id.tv_recharge_record)).getCurrentTextColor());
        money.findViewById(R.id.tv_tui_guang_jin).performClick();
        loaded(money, TuiGuangjinRecordFragment.class, "暂无记录");
        money.findViewById(R.id.btn_ok).performClick(); // buying the fund: the service number the records named, to dial
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.lorrera.recruit.widget.DialPhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        money.findViewById(R.id.tv_consume_record).performClick();
        View consume = loaded(money, ConsumeRecordFragment.class, "暂无记录");
        assertEquals(Color.WHITE, ((TextView) consume.findViewById(R.id.tv_tui_guang_jin_xiao_fei)).getCurrentTextColor());
        // the header shows the totals the last answer computed: nothing paid, nothing spent
        assertEquals("0.00", ((TextView) money.findViewById(R.id.tv_money01)).getText().toString());
    }
}
