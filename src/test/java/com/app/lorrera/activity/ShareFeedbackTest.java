/*
 * Drives the my-center tab through two flows. The share dialog's WeChat option reports that WeChat
 * is missing in this environment. The help link opens a web page whose JS bridge starts the
 * feedback screen, which refuses empty text and, once it has text, finishes after submitting.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.widget.ShareDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The my-center tab shares the app (no WeChat installed here) and, through the help page,
 * sends feedback, which must not be empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFeedbackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void sharesTheAppAndSendsFeedback() throws Exception {
        // Opens the tab as the seeker with this phone number and returns its view.
        View center = MyCenterFragmentTest.openTab("13900000331");
        center.findViewById(R.id.tv_shareApp).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.findViewById(R.id.iv_weChat).performClick();
        // No WeChat is installed under Robolectric, so the share stops at this toast.
        assertEquals("未检测到微信,请安装后分享", ShadowToast.getTextOfLatestToast());

        center.findViewById(R.id.tv_helpAndFeedBack).performClick();
        Intent help = TestBackend.nextStarted();
        assertTrue(help.getStringExtra("url").endsWith("apphelp"));
        X5WebView page = Robolectric.buildActivity(X5WebView.class, help).setup().get();
        // The web page's bridge method is called directly, which is what the page's script would
        // trigger, and it starts the feedback screen.
        X5WebViewTest.bridge(page).goFeedBackActivity();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, TestBackend.nextStarted()).setup().get();

        // Saving with empty text only toasts, and the screen stays open.
        feedback.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedBack)).setText("列表加载有点慢");
        feedback.findViewById(R.id.tv_save).performClick();
        // Submission goes through the backend; the success toast follows once the screen finishes.
        assertTrue(TestBackend.waitFor(feedback::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
