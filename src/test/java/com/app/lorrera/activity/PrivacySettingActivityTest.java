/*
 * Reaches the privacy settings from the my-center tab and works two flows there. The first is the
 * resume switch, where turning it off asks through a dialog. The second is blocking a company,
 * through ShieldCompanyIndustryActivity to AddShieldCompanyActivity. Each screen is built from the
 * intent the previous click started. An empty keyword gives a toast and leaves the screen open. A
 * filled one closes the screen, after which the backend's get_blench_keywords holds exactly that
 * keyword.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The privacy settings hide the resume and block companies by a keyword, which must not be
 * empty.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void hidesTheResumeAndBlocksACompanyKeyword() throws Exception {
        MyCenterFragmentTest.openTab("13900000311").findViewById(R.id.tv_privacySetting).performClick();
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class, TestBackend.nextStarted()).setup().get();
        Switch open = privacy.findViewById(R.id.switch_hideResume);
        // Turning the switch on shows 简历已公开 with no dialog.
        open.setChecked(true);
        assertTrue(TestBackend.waitFor(() -> "简历已公开".equals(ShadowToast.getTextOfLatestToast())));
        open.setChecked(false);
        // the dialog's confirm keeps the resume public, its cancel hides it
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(open.isChecked());
        open.setChecked(false);
        // Cancel in this dialog is what hides the resume: the toast reads 简历已隐藏 and the switch
        // stays off.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(TestBackend.waitFor(() -> "简历已隐藏".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(open.isChecked());

        privacy.findViewById(R.id.tv_shieldCompany).performClick();
        ShieldCompanyIndustryActivity shields = Robolectric.buildActivity(ShieldCompanyIndustryActivity.class, TestBackend.nextStarted()).setup().get();
        Fragment page = null;
        // The loop keeps the last ShieldCompanyFragment found; page stays null if there is none.
        for (Fragment each : shields.getSupportFragmentManager().getFragments()) {
            page = each instanceof ShieldCompanyFragment ? each : page;
        }
        page.getView().findViewById(R.id.ll_addShield).performClick();
        Intent started = TestBackend.nextStarted();
        assertEquals(AddShieldCompanyActivity.class.getName(), started.getComponent().getClassName());
        AddShieldCompanyActivity add = Robolectric.buildActivity(AddShieldCompanyActivity.class, started).setup().get();

        add.findViewById(R.id.tv_addKeyWord).performClick();
        // An empty keyword field is refused with this toast, and the screen stays open.
        assertEquals("请输入屏蔽公司关键字", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.et_companyKeyWord)).setText("海湾");
        add.findViewById(R.id.tv_addKeyWord).performClick();
        assertTrue(TestBackend.waitFor(add::isFinishing));
        JSONArray blocked = TestBackend.request("get_blench_keywords").getJSONArray("data");
        // For this seeker, the list must hold only the keyword just added.
        assertEquals(1, blocked.length());
        assertEquals("海湾", blocked.getJSONObject(0).getString("keyword"));
    }
}
