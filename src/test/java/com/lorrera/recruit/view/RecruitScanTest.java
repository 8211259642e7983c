/*
 * Robolectric tests for the recruiter's QR scanner that check how each scanned code is handled
 * according to its JSON "type" field. Each test renders a chosen text as a QR image, hands the
 * image path to the capture fragment through a system property and sets up the scanner activity.
 * It then checks which screen the scanner started, or which dialog or toast it showed. One
 * TestBackend started per class serves the requests and reports started screens, and most tests
 * log in through PositionsTest.login first. Codes scanned twice check that the backend refuses a
 * repeat.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.ScanResultActivity;
import com.app.lorrera.utils.UserPreferences;
import android.view.View;
import org.json.JSONObject;
import android.widget.ListView;
import com.google.zxing.BarcodeFormat;
import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.CommonDialog;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Scanning a code on the recruiter side and dispatching it by its type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecruitScanTest {

    /**
     * Runs once before any test, so every test shares one backend and its state across scans.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Scans a code with the text and returns the screen it starts, or null. */
    private static Intent scan(String text) throws Exception {
        // Decoding happens during activity setup, so the started screen is already recorded when
        // the next line asks for it.
        decode(text);
        return TestBackend.nextStarted();
    }

    /** Scans a code with the text, for the codes that answer on the scanner screen itself. */
    private static void decode(String text) throws Exception {
        // Encodes the text into a 240 by 240 module grid, where a true entry marks a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Paints each true entry black and each false entry white, giving the scanner a
                // plain two-colour image.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A fresh temporary file per call keeps one scan's image apart from the next.
        File image = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the written image keeps every module exact, and the quality
            // argument has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image path must be set before setup, because the scan runs while the activity is
        // being built.
        System.setProperty(CaptureFragment.SCAN_IMAGE_PROPERTY, image.getPath());
        try {
            // setup drives create, start and resume in one synchronous call, so the scan runs
            // before decode returns.
            Robolectric.buildActivity(ErWeiMaScanActivity.class).setup();
        } finally {
            // Cleared in finally so a failing setup cannot leave the path set for a later scan or
            // test.
            System.clearProperty(CaptureFragment.SCAN_IMAGE_PROPERTY);
        }
    }

    private static String scanned(String text) throws Exception {
        Intent started = scan(text);
        // Maps "nothing started" to an empty string, so assertEquals against a class name fails
        // with a readable message instead of a NullPointerException.
        return started == null ? "" : started.getComponent().getClassName();
    }

    private static String dialogText() {
        // Reads the content text of the most recent dialog and expects one to be shown already;
        // with no dialog, getLatestDialog returns null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
    }

    /** An event's code signs in once; an unknown event's code is refused. */
    @Test
    public void anEventCodeSignsInOnce() throws Exception {
        PositionsTest.login();
        decode("{\"type\":\"1\",\"apiname\":\"activity_sign\",\"activity_id\":\"901\"}");
        // The sign-in answers on the scanner screen itself, so the test waits for the dialog
        // rather than a started screen.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
        assertEquals("签到成功", dialogText());
        // The same event id scanned again must be refused with a toast, because the backend keeps
        // the first sign-in.
        decode("{\"type\":\"1\",\"apiname\":\"activity_sign\",\"activity_id\":\"901\"}");
        assertTrue(TestBackend.waitFor(() -> "您已签到，请勿重复签到".equals(ShadowToast.getTextOfLatestToast())));
        // An event id the backend does not know is refused with a different toast.
        decode("{\"type\":\"1\",\"apiname\":\"activity_sign\",\"activity_id\":\"999\"}");
        assertTrue(TestBackend.waitFor(() -> "签到码无效".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** A wait three times as long, for lists this class reads while the machine's other tests load it. */
    private static boolean waitLong(java.util.function.BooleanSupplier condition) {
        // Short-circuits on the first wait that succeeds, so it waits at most three times and
        // returns false only if all three time out.
        return TestBackend.waitFor(condition) || TestBackend.waitFor(condition) || TestBackend.waitFor(condition);
    }

    /** The fair's row says not signed until its code is scanned, then shows the sign-in. */
    @Test
    public void aFairSignInShowsInTheSignUpList() throws Exception {
        PositionsTest.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab5).performClick();
        // Idles the main looper so work posted by the tab switch runs before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clears earlier started screens so opens sees only the one the next tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(CompanyCenterTest.opens(main, R.id.tv_jobFairSign).endsWith("RecruitSignListActivity null"));
        ListView list = Robolectric.buildActivity(RecruitSignListActivity.class).setup().get().findViewById(R.id.listView);
        assertTrue(waitLong(() -> PositionsTest.rows(list) == 1));
        // Skips the header views so the first data row is fetched.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("2026-12-20", ((TextView) row.findViewById(R.id.tv_recruit_time)).getText().toString());
        assertEquals("星期日", ((TextView) row.findViewById(R.id.tv_week_day)).getText().toString());
        assertEquals("标准展位", ((TextView) row.findViewById(R.id.tv_booth_type)).getText().toString());
        // Before the scan, the row must show the not-signed text.
        assertEquals("未签到", ((TextView) row.findViewById(R.id.tv_sign_type)).getText().toString());

        // The fair id travels inside the apiname value after an ampersand, not as a field of its
        // own.
        Intent fair = scan("{\"type\":\"3\",\"apiname\":\"fair_scan_sign&fair_id=601\"}");
        // Builds the sign screen from the intent the scan started, so it receives exactly what the
        // scanner passed on.
        TalentMarketScanSignActivity signed = Robolectric.buildActivity(TalentMarketScanSignActivity.class, fair).setup().get();
        assertEquals("展位:A12", ((TextView) signed.findViewById(R.id.tv_placeNumber)).getText().toString());

        // A new list activity reloads from the backend, so its row reflects the sign-in just made.
        ListView again = Robolectric.buildActivity(RecruitSignListActivity.class).setup().get().findViewById(R.id.listView);
        assertTrue(waitLong(() -> PositionsTest.rows(again) == 1));
        View signedRow = again.getAdapter().getView(again.getHeaderViewsCount(), null, again);
        assertEquals("已签到", ((TextView) signedRow.findViewById(R.id.tv_sign_type)).getText().toString());
        signedRow.performClick();
        // Clicking a signed row starts a screen whose extra carries the sign-in details, including
        // the company name.
        Intent shown = TestBackend.nextStarted();
        assertTrue(shown.getStringExtra("TalentMarketScanSignActivity").contains("泉州海湾科技有限公司"));
    }

    /** A course code shows the enrolment and signs it in once; a wrong code shows why. */
    @Test
    public void aCourseCodeShowsTheCourseAndSignsInOnce() throws Exception {
        PositionsTest.login();
        ClassScanActivity sign = Robolectric.buildActivity(ClassScanActivity.class,
                scan("{\"type\":\"5\",\"apiname\":\"course_sign_info\",\"id\":\"801\"}")).setup().get();
        assertTrue(TestBackend.waitFor(() -> "HR薪酬管理沙龙".equals(((TextView) sign.findViewById(R.id.tv_classTitle)).getText().toString())));
        sign.findViewById(R.id.tv_sureSign).performClick();
        // Waits for both the dialog and its text, because the dialog can appear before its content
        // is set.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && "签到成功".equals(dialogText())));

        ClassScanActivity again = Robolectric.buildActivity(ClassScanActivity.class,
                scan("{\"type\":\"5\",\"apiname\":\"course_sign_info\",\"id\":\"801\"}")).setup().get();
        assertTrue(TestBackend.waitFor(() -> "HR薪酬管理沙龙".equals(((TextView) again.findViewById(R.id.tv_classTitle)).getText().toString())));
        again.findViewById(R.id.tv_sureSign).performClick();
        // A second confirmation of the same course is answered with the already-signed text.
        assertEquals("账号已签到", dialogText());

        ClassScanActivity wrong = Robolectric.buildActivity(ClassScanActivity.class,
                scan("{\"type\":\"5\",\"apiname\":\"course_sign_info\",\"id\":\"999\"}")).setup().get();
        // An unknown course id shows its reason in the loading text view instead of a dialog.
        assertTrue(TestBackend.waitFor(() -> "签到码无效".equals(((TextView) wrong.findViewById(R.id.tv_loading_first)).getText().toString())));
    }

    /** An interview code of a candidate who applied opens the video interview with that candidate. */
    @Test
    public void anInterviewCodeOpensTheVideoInterview() throws Exception {
        // The interview code needs a candidate who applied, so a seeker logs in and applies to job
        // 402 first.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        TestBackend.request("deliver_resume", "job_flag", "402");
        UserPreferences.setTokens(""); // the seeker's token outlives the test otherwise
        // The recruiter logs in after the seeker's token is cleared, so the scan runs as the
        // recruiter.
        PositionsTest.login();
        Intent call = scan("{\"type\":\"6\",\"apiname\":\"scan_interview\",\"resume_id\":\"501\",\"job_id\":\"402\"}");
        assertEquals(VideoInterviewActivity.class.getName(), call.getComponent().getClassName());
        // The started screen gets a JSON string extra whose im_targetUserId names the candidate to
        // call.
        assertEquals("p101", new JSONObject(call.getStringExtra("data")).optString("im_targetUserId"));
    }

    @Test
    public void unknownCodeShowsTheScanResultAndAResumeCodeOpensTheResume() throws Exception {
        // Camera permission is granted so the title scan button can open the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(CompanyCenterTest.opens(CompanyCenterTest.myTab(), R.id.iv_titleScan).endsWith("ErWeiMaScanActivity null"));
        // Text that is not JSON falls back to the generic result screen.
        assertEquals(ScanResultActivity.class.getName(), scanned("hello-lorrera"));
        // JSON with a type the scanner does not handle also falls back to the result screen.
        assertEquals(ScanResultActivity.class.getName(), scanned("{\"type\":\"9\"}"));
        // Type 4 with a resume id opens the resume detail screen.
        assertEquals(ResumeDetailSlideActivity.class.getName(), scanned("{\"type\":\"4\",\"resume_id\":\"501\"}"));
    }

    /** The PC site's login code is confirmed once; a used or unknown code is refused. */
    @Test
    public void loginCodeOpensThePcLoginConfirmationOnce() throws Exception {
        PositionsTest.login();
        Intent confirm = scan("{\"type\":\"2\",\"apiname\":\"pc_scan_login\",\"ssid\":\"s1\"}");
        assertEquals(ScanLoginActivity.class.getName(), confirm.getComponent().getClassName());
        ScanLoginActivity login = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Waits until the confirmation screen finishes, since the success toast is shown with that
        // step.
        assertTrue(TestBackend.waitFor(login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The same ssid scanned again starts no screen; the refusal is only a toast.
        assertEquals(null, scan("{\"type\":\"2\",\"apiname\":\"pc_scan_login\",\"ssid\":\"s1\"}"));
        assertEquals("二维码已失效，请刷新后重新扫码", ShadowToast.getTextOfLatestToast());
    }
}
