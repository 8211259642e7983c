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

/** Scanning a code on the recruiter side and dispatching it by its type (jobs 10.1 to 10.4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecruitScanTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Scans a code with the text and returns the screen it starts, or null. */
    private static Intent scan(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File image = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CaptureFragment.SCAN_IMAGE_PROPERTY, image.getPath());
        try {
            Robolectric.buildActivity(ErWeiMaScanActivity.class).setup();
        } finally {
            System.clearProperty(CaptureFragment.SCAN_IMAGE_PROPERTY);
        }
        return TestBackend.nextStarted();
    }

    private static String scanned(String text) throws Exception {
        Intent started = scan(text);
        return started == null ? "" : started.getComponent().getClassName();
    }

    @Test
    public void eventAndFairCodesSignIn() throws Exception {
        PositionsTest.login();
        scan("{\"type\":\"1\",\"apiname\":\"activity_sign\",\"activity_id\":\"901\"}");
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
        assertEquals("签到成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());

        Intent fair = scan("{\"type\":\"3\",\"apiname\":\"fair_scan_sign\"}");
        TalentMarketScanSignActivity signed = Robolectric.buildActivity(TalentMarketScanSignActivity.class, fair).setup().get();
        assertEquals("泉州海湾科技有限公司", ((TextView) signed.findViewById(R.id.tv_company_name)).getText().toString());
    }

    @Test
    public void aCourseCodeShowsTheCourseAndSignsIn() throws Exception {
        PositionsTest.login();
        Intent course = scan("{\"type\":\"5\",\"apiname\":\"course_sign_info\",\"id\":\"801\"}");
        ClassScanActivity sign = Robolectric.buildActivity(ClassScanActivity.class, course).setup().get();
        assertTrue(TestBackend.waitFor(() -> "HR薪酬管理沙龙".equals(((TextView) sign.findViewById(R.id.tv_classTitle)).getText().toString())));
        sign.findViewById(R.id.tv_sureSign).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));
    }

    @Test
    public void unknownCodeShowsTheScanResultAndAResumeCodeOpensTheResume() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(CompanyCenterTest.opens(CompanyCenterTest.myTab(), R.id.iv_titleScan).endsWith("ErWeiMaScanActivity null"));
        assertEquals(ScanResultActivity.class.getName(), scanned("hello-lorrera"));
        assertEquals(ScanResultActivity.class.getName(), scanned("{\"type\":\"9\"}"));
        assertEquals(ResumeDetailSlideActivity.class.getName(), scanned("{\"type\":\"4\",\"resume_id\":\"501\"}"));
    }

    @Test
    public void loginCodeOpensThePcLoginConfirmation() throws Exception {
        PositionsTest.login();
        Intent confirm = scan("{\"type\":\"2\",\"apiname\":\"pc_scan_login\",\"ssid\":\"s1\"}");
        assertEquals(ScanLoginActivity.class.getName(), confirm.getComponent().getClassName());
        ScanLoginActivity login = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestBackend.waitFor(login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
