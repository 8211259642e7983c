/*
 * Exercises the seeker's settings screen and the pages it opens against the local TestBackend.
 * settings() reaches the screen through the my-center tab's settings icon, as a user does. open()
 * clicks an entry, asserts which activity that click started and builds it from the same intent.
 * Results that come from the server appear later, so they are polled with TestBackend.waitFor,
 * while local validation messages are read at once from the newest dialog. One test edits the
 * backend's stored version record and the static MainActivity.updateState, and restores both in a
 * finally block so later tests see the original values.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.UserPreferences;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * From the settings of the my-center tab the seeker changes the password (not with a wrong
 * old one) and logs out, sets the notifications (WeChat ones through the WeChat steps page), checks for an
 * update, clears the image cache and reads about the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /**
     * Builds the settings screen from the very intent the tab's icon started, so any extras the
     * tab adds reach it.
     */
    private static SystemSettingActivity settings(String phone) throws Exception {
        MyCenterFragmentTest.openTab(phone).findViewById(R.id.iv_setting).performClick();
        return Robolectric.buildActivity(SystemSettingActivity.class, TestBackend.nextStarted()).setup().get();
    }

    /**
     * Returns the started activity typed as T; the class-name check fails fast when the entry
     * opened some other screen.
     */
    private static <T extends Activity> T open(Activity from, int entry, Class<T> type) {
        from.findViewById(entry).performClick();
        Intent started = TestBackend.nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Reads the text of the newest dialog's tv_message view; if the newest dialog has no such
     * view, the call throws a NullPointerException.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void changesThePasswordAndLogsOut() throws Exception {
        // Registers a fresh account with a known password: it requests a code for the phone, then
        // registers using the code the backend recorded for that phone.
        TestBackend.request("getvcode", "mobile", "13900000321");
        TestBackend.request("reg", "username", "13900000321", "vcode", TestBackend.start().smsCode("13900000321"), "pwd", "654321");
        SystemSettingActivity settings = settings("13900000321");
        ModifyPasswordActivity modify = open(settings, R.id.tv_modifyPassword, ModifyPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.et_oldPassword)).setText("654320");
        ((EditText) modify.findViewById(R.id.et_newPassword)).setText("12345");
        // A five-character new password is rejected locally before any request, so the dialog can
        // be read without waiting.
        modify.findViewById(R.id.tv_titleBarRight).performClick();
        assertEquals("请输入6-18的新密码", dialogMessage());
        ((EditText) modify.findViewById(R.id.et_newPassword)).setText("123456");
        ((EditText) modify.findViewById(R.id.et_newPasswordConfirm)).setText("123457");
        // The length check now passes but the confirmation differs, which is the next local rule.
        modify.findViewById(R.id.tv_titleBarRight).performClick();
        assertEquals("两次密码输入不一致", dialogMessage());
        ((EditText) modify.findViewById(R.id.et_newPasswordConfirm)).setText("123456");
        // With all local checks passed, the request reaches the server, which rejects the wrong
        // old password; the poll also checks that tv_message exists, because the newest dialog may
        // not yet be the message dialog.
        modify.findViewById(R.id.tv_titleBarRight).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null
                && "原密码错误".equals(dialogMessage())));
        ((EditText) modify.findViewById(R.id.et_oldPassword)).setText("654321");
        // With the right old password the change succeeds, the modify screen finishes itself and a
        // toast confirms the change.
        modify.findViewById(R.id.tv_titleBarRight).performClick();
        assertTrue(TestBackend.waitFor(modify::isFinishing));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        TextView logOut = settings.findViewById(R.id.btn_exitLogin);
        assertEquals("退出登录", logOut.getText().toString());
        // Logging out starts the seeker login screen and leaves the seeker token as an empty
        // string.
        logOut.performClick();
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
        assertEquals("", UserPreferences.getTokens());
    }

    /** The switches start as the account keeps them, and what the seeker turns off stays off. */
    @Test
    public void switchesNotifications() throws Exception {
        // For this fresh account both switches are expected to turn on once the settings load from
        // the server.
        PushSettingActivity push = open(settings("13900000322"), R.id.tv_pushSetting, PushSettingActivity.class);
        Switch system = push.findViewById(R.id.switch_systemNotificationSwitch);
        Switch interview = push.findViewById(R.id.switch_interviewNotificationSwitch);
        assertTrue(TestBackend.waitFor(() -> system.isChecked() && interview.isChecked()));
        system.setChecked(false);
        assertTrue(TestBackend.waitFor(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast())));

        // Turning off the interview switch asks for confirmation first; cancelling keeps the
        // switch on.
        interview.setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(interview.isChecked());

        // A new settings screen reads the saved state again: the system switch stayed off and the
        // interview switch on.
        PushSettingActivity again = open(settings("13900000322"), R.id.tv_pushSetting, PushSettingActivity.class);
        Switch systemAgain = again.findViewById(R.id.switch_systemNotificationSwitch);
        Switch interviewAgain = again.findViewById(R.id.switch_interviewNotificationSwitch);
        assertTrue(TestBackend.waitFor(() -> interviewAgain.isChecked() && !systemAgain.isChecked()));
        interviewAgain.setChecked(false);
        // Confirming this time turns the interview switch off and reports success.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()) && !interviewAgain.isChecked()));
    }

    /** The WeChat steps page opens with the bind image and shows it: a QR code of the bind link. */
    @Test
    public void unboundWeChatNotificationsOpenTheWeChatStepsPage() throws Exception {
        SystemSettingActivity settings = settings("13900000324");
        TextView status = settings.findViewById(R.id.tv_bindWeChatStatus);
        // The status text and the status view's tag are both filled from the server; the tag holds
        // the bind image address that the steps page must receive as its url extra.
        assertTrue(TestBackend.waitFor(() -> "去绑定".contentEquals(status.getText())));

        WeChatPublicServiceActivity steps = open(settings, R.id.rl_setWeChatStatus, WeChatPublicServiceActivity.class);
        assertEquals(status.getTag(), steps.getIntent().getStringExtra("url"));
        ImageView qr = steps.findViewById(R.id.iv_QRCode);
        assertTrue(TestBackend.waitFor(() -> qr.getDrawable() != null));
        // Downloads the same image the tag points at, reads its pixels and decodes it with ZXing;
        // PURE_BARCODE tells the reader the image holds only the code.
        BufferedImage image = ImageIO.read(new URL(status.getTag().toString()));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded link is used as the assertion message so a failure shows what the code held.
        assertTrue(link, link.contains("apiname=weixin_bind&person_id="));
    }

    @Test
    public void checksForUpdateClearsCacheAndShowsAbout() throws Exception {
        // Puts a 2048-byte file in the image cache folder before settings open, so the cache size
        // shown starts above 0B.
        new File(AppPaths.imageDir).mkdirs();
        try (FileOutputStream image = new FileOutputStream(AppPaths.imageDir + "cached.jpg")) {
            image.write(new byte[2048]);
        }
        SystemSettingActivity settings = settings("13900000323");

        settings.findViewById(R.id.rl_checkUpdate).performClick();
        // The backend reports no newer version, so the check ends with the up-to-date toast.
        assertTrue(TestBackend.waitFor(() -> "未发现新版本,当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast())));

        TextView size = settings.findViewById(R.id.tv_cacheNumber);
        assertFalse("0B".contentEquals(size.getText()));
        // Clearing deletes the cached file and the size label falls to 0B.
        settings.findViewById(R.id.rl_clearCache).performClick();
        assertTrue(TestBackend.waitFor(() -> "0B".contentEquals(size.getText())));
        assertFalse(new File(AppPaths.imageDir + "cached.jpg").exists());

        AboutOurActivity about = open(settings, R.id.tv_aboutOur, AboutOurActivity.class);
        // The about page shows the app's version name, expected to be 1.0 here.
        assertEquals("软件版本：1.0", ((TextView) about.findViewById(R.id.tv_appVersion)).getText().toString());
    }

    /** A version the server sends without a number is passed over, on opening and on the check, without a crash. */
    @Test
    public void versionWithoutANumberIsPassedOver() throws Exception {
        // Blanks the vercode of the first stored version record so the server sends a version
        // without a number.
        JSONObject version = TestBackend.stored("versions").get(0);
        version.put("vercode", "");
        // Setting updateState to 1 lets the test see it return to 0 once the check has passed over
        // the blank version.
        MainActivity.updateState = 1;
        try {
            settings("13900000323").findViewById(R.id.rl_checkUpdate).performClick();
            assertTrue(TestBackend.waitFor(() -> MainActivity.updateState == 0));
        } finally {
            version.put("vercode", "1");
            MainActivity.updateState = 0;
        }
    }
}
