/*
 * Checks the screen that lists notices read from a JSON file on the device, at the path AppPaths
 * gives for type 1. Each test logs a seeker in to get a token and writes that file. It then builds
 * the screen through open() with the same type extra and inspects the rows of its ListView.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.UserPreferences;
import com.basic.file.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The job assistant's notices kept on the device are listed, and a notice opens the page it
 * links to; without any notice the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /**
     * The type extra must match the number passed to getSecretaryDocPath, here 1, or the screen
     * would read a different file from the one the test wrote.
     */
    private static SystemMessageDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemMessageDetailActivity.class).putExtra("type", 1);
        return Robolectric.buildActivity(SystemMessageDetailActivity.class, intent).setup().get();
    }

    @Test
    public void noticeOpensItsLinkedPage() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000104").getString("token"));
        String path = AppPaths.getSecretaryDocPath(1);
        // Creates the parent folder first so the notice file has a directory to be written into.
        new File(path).getParentFile().mkdirs();
        FileUtils.writeText(path, "");
        // An empty file is the no-notice case: the screen finishes itself during setup.
        assertTrue(open().isFinishing());

        // One notice with empty top and bottom item lists; tapping its row below is expected to
        // start NewUserGuideMessageActivity.
        FileUtils.writeText(path, "[{\"title\":\"欢迎\",\"content\":\"看看怎样找到好工作\",\"url_type\":\"-1\","
                + "\"top_items\":[],\"bottom_items\":[]}]");
        SystemMessageDetailActivity notices = open();
        ListView list = notices.findViewById(R.id.listView);
        // Header and footer views are subtracted so only notice rows are counted; one written
        // notice must give exactly one row.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Builds the first notice's row view from the adapter, skipping any headers, and clicks
        // that view directly.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();

        assertEquals(NewUserGuideMessageActivity.class.getName(), TestBackend.nextStartedClass());
    }

    /** An application's reply, as the message tab keeps it, has no item lists. */
    @Test
    public void aReplyWithoutItemListsIsShown() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000948").getString("token"));
        String path = AppPaths.getSecretaryDocPath(1);
        new File(path).getParentFile().mkdirs();
        // This notice has only title and content, with no top_items or bottom_items keys, which
        // the screen must still show.
        FileUtils.writeText(path, "[{\"title\":\"投递反馈\",\"content\":\"泉州海湾科技：测试工程师 已邀请您面试\"}]");
        ListView list = open().findViewById(R.id.listView);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The content field appears unchanged in the row's tv_content view.
        assertEquals("泉州海湾科技：测试工程师 已邀请您面试", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }
}
