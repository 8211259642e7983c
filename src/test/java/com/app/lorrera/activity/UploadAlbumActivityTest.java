package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G3: the album shows the saved photos before its add button, and in edit mode a tap deletes a photo. */
@RunWith(RobolectricTestRunner.class)
public class UploadAlbumActivityTest {

    @Test
    public void albumListsPhotosAndDeletesOneInEditMode() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000908").getString("token"));
        TestBackend.request("save_resume", "part", "album", "id", "p1", "url", "http://127.0.0.1/files/a.png");
        TestBackend.request("save_resume", "part", "album", "id", "p2", "url", "http://127.0.0.1/files/b.png");
        UploadAlbumActivity screen = Robolectric.buildActivity(UploadAlbumActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        assertTrue(TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));

        screen.onTitleBarRightClick();
        grid.performItemClick(null, 0, 0);

        assertTrue(TestBackend.waitFor(() -> grid.getAdapter().getCount() == 2));
        assertEquals(1, TestBackend.request("get_resume&part=album").getJSONObject("data").getJSONArray("album").length());
    }
}
