package com.lorrera.recruit.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.lorrera.TestBackend;
import com.lorrera.recruit.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The My tab: company header, funds and records, job-fair sign-ups (jobs 9.1, 9.6 and 9.8). */
@RunWith(RobolectricTestRunner.class)
public class CompanyCenterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void myTabShowsTheCompany() {
        ResumeHomeTest.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab5).performClick();
        assertTrue(TestBackend.waitFor(() -> main.findViewById(R.id.tv_companyName) != null
                && "泉州海湾科技有限公司".equals(((TextView) main.findViewById(R.id.tv_companyName)).getText().toString())));
    }

    @Test
    public void fairSignUpsListTheFairs() {
        ResumeHomeTest.login();
        RecruitSignListActivity signs = Robolectric.buildActivity(RecruitSignListActivity.class).setup().get();
        ListView list = signs.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> PositionsTest.rows(list) == 1));
    }

    @Test
    public void moneyManagementShowsTheRechargeRecords() {
        ResumeHomeTest.login();
        MoneyManageActivity money = Robolectric.buildActivity(MoneyManageActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> {
            for (Fragment f : money.getSupportFragmentManager().getFragments()) {
                if (f instanceof RechargeRecordFragment && f.getView() != null) {
                    return "暂无记录".equals(((TextView) f.getView().findViewById(R.id.tv_loading_first)).getText().toString());
                }
            }
            return false;
        }));
    }

    @Test
    public void rechargeStaysUnpaid() {
        ResumeHomeTest.login();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_recharge)).setText("100");
        recharge.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && !shown.getClass().getSimpleName().equals("LoadingDialog");
        }));
        assertFalse(recharge.isFinishing());
    }
}
