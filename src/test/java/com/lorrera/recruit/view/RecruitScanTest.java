package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.ScanResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Scanning a code on the recruiter side and dispatching it by its type (jobs 10.1, 10.3 and 10.4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecruitScanTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static String scan(String text) throws Exception {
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
            Intent started = TestBackend.nextStarted();
            return started.getComponent().getClassName();
        } finally {
            System.clearProperty(CaptureFragment.SCAN_IMAGE_PROPERTY);
        }
    }

    @Test
    public void unknownCodeShowsTheScanResultAndAResumeCodeOpensTheResume() throws Exception {
        ResumeHomeTest.login();
        assertEquals(ScanResultActivity.class.getName(), scan("hello-lorrera"));
        assertEquals(ScanResultActivity.class.getName(), scan("{\"type\":\"9\"}"));
        assertEquals(ResumeDetailSlideActivity.class.getName(), scan("{\"type\":\"4\",\"resume_id\":\"501\"}"));
    }

    @Test
    public void loginCodeOpensThePcLoginConfirmation() throws Exception {
        ResumeHomeTest.login();
        assertEquals(ScanLoginActivity.class.getName(), scan("{\"type\":\"2\",\"apiname\":\"pc_scan_login\",\"ssid\":\"s1\"}"));
    }
}
