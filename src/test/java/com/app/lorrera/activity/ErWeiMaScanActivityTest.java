/*
 * Feeds generated QR codes to the scanner screen and checks how it responds. scan encodes text
 * with ZXing into a 240x240 bitmap, saves it as a PNG, points CaptureFragment at that file through
 * a system property while the activity is built, then waits until the scanner finishes or shows a
 * toast. Tests then read the toast text, the scanner's result code and the screen it started; a
 * second scan of the same login code must be refused.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.google.zxing.BarcodeFormat;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A code scanned from the My tab is sent to the server, which refuses one it does not know and
 * answers a fair's admission code with the ticket; a computer login code met while editing the
 * resume is confirmed once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErWeiMaScanActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Shows the scanner stand-in a QR code with the text and opens the scanner with the intent. */
    private static ErWeiMaScanActivity scan(String text, Intent intent) throws Exception {
        // ZXing returns a module matrix of the requested size; each set bit becomes a black pixel
        // and every other one white, giving a plain black-on-white code.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File image = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property is set before the activity is built and cleared in finally, even if
        // building throws, so the image path does not carry over into later scans.
        System.setProperty(CaptureFragment.SCAN_IMAGE_PROPERTY, image.getPath());
        try {
            // The toast record is reset first, so the wait below only reacts to a toast from this
            // scan.
            ShadowToast.reset();
            ErWeiMaScanActivity scanner = Robolectric.buildActivity(ErWeiMaScanActivity.class, intent).setup().get();
            // The wait's result is not asserted here; each caller checks the outcome it expects.
            TestBackend.waitFor(() -> scanner.isFinishing() || ShadowToast.getLatestToast() != null);
            return scanner;
        } finally {
            System.clearProperty(CaptureFragment.SCAN_IMAGE_PROPERTY);
        }
    }

    @Test
    public void unknownCodeIsRefusedAndAFairCodeGivesTheTicket() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scan icon on the My tab starts the scanner, whose intent is then checked and reused
        // for the first scan.
        MyCenterFragmentTest.openTab("13900000074").findViewById(R.id.iv_scan).performClick();
        Intent opened = TestBackend.nextStarted();
        assertEquals(ErWeiMaScanActivity.class.getName(), opened.getComponent().getClassName());
        ErWeiMaScanActivity scanner = scan("hello-lorrera", opened);
        assertTrue(TestBackend.waitFor(() -> "无效的二维码".equals(ShadowToast.getTextOfLatestToast())));
        // An unknown code leaves the scanner open after its toast.
        assertTrue(!scanner.isFinishing());

        // The fair code is scanned from a plain intent without the type extra, and the answer is
        // the admission ticket screen.
        scan("LORRERA-FAIR-601", new Intent(RuntimeEnvironment.getApplication(), ErWeiMaScanActivity.class));
        Intent ticket = TestBackend.nextStarted();
        assertEquals(AdmissionTicketActivity.class.getName(), ticket.getComponent().getClassName());
        AdmissionTicketActivity shown = Robolectric.buildActivity(AdmissionTicketActivity.class, ticket).setup().get();
        // The ticket screen must show its complete-resume control for this seeker.
        assertTrue(shown.findViewById(R.id.tv_perfectResume).getVisibility() == View.VISIBLE);
    }

    @Test
    public void computerLoginCodeIsConfirmedOnce() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000073").getString("token"));
        // Type 1 opens the scanner for computer login; the scanned code is a JSON object naming
        // the API, its code type and a session id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErWeiMaScanActivity.class).putExtra("key_er_wei_ma_type", 1);
        String code = "{\"apiname\":\"person_sqrcode\",\"sqrcode_type\":\"1\",\"ssid\":\"ps1\"}";
        ErWeiMaScanActivity scanner = scan(code, intent);

        assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());
        // The first scan toasts success and sets RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Scanning the same session again is refused with the expired-code toast, so each login
        // code is confirmed only once.
        scan(code, intent);
        assertTrue(TestBackend.waitFor(() -> "二维码已失效，请刷新后重新扫描".equals(ShadowToast.getTextOfLatestToast())));
    }
}
