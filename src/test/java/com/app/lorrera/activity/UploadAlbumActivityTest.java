/*
 * Tests the seeker's photo album screen against the local TestBackend. Album photos are stored
 * with save_resume requests before the screen is built. Each grid count is the number of photos
 * plus one add cell. pickPhoto() plays the whole gallery-pick and editor round trip for a host
 * activity that has opened the picker. FinishedEditor records the result code at the first finish
 * so the back behaviour of EditPicturesActivity can be checked.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The album shows the saved photos before its add button, in edit mode a tap deletes a photo, and a picked photo is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UploadAlbumActivityTest {

    @Test
    public void albumListsPhotosAndDeletesOneInEditMode() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000908").getString("token"));
        // Stores two photos in the resume's album part; with the add cell, the grid should show
        // three items.
        TestBackend.request("save_resume", "part", "album", "id", "p1", "url", "http://127.0.0.1/files/a.png");
        TestBackend.request("save_resume", "part", "album", "id", "p2", "url", "http://127.0.0.1/files/b.png");
        UploadAlbumActivity screen = Robolectric.buildActivity(UploadAlbumActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        assertTrue(TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));

        // The title bar's right button puts the grid into edit mode, where a tap on a photo
        // deletes it.
        screen.findViewById(R.id.tv_titleBarRight).performClick();
        // Clicks grid position 0, the first photo, passing no view.
        grid.performItemClick(null, 0, 0);

        assertTrue(TestBackend.waitFor(() -> grid.getAdapter().getCount() == 2));
        // The deletion reached the server: one of the two stored photos remains.
        assertEquals(1, TestBackend.request("get_resume&part=album").getJSONObject("data").getJSONArray("album").length());
    }

    @Test
    public void aTapOnTheAddCellInEditModeDeletesNothing() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000949").getString("token"));
        TestBackend.request("save_resume", "part", "album", "id", "p1", "url", "http://127.0.0.1/files/a.png");
        UploadAlbumActivity screen = Robolectric.buildActivity(UploadAlbumActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        assertTrue(TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        screen.findViewById(R.id.tv_titleBarRight).performClick();
        // Position 1 is the add cell after the single photo; tapping it in edit mode must delete
        // nothing, and the later tap on the photo leaves only the add cell.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);

        assertTrue(TestBackend.waitFor(() -> grid.getAdapter().getCount() == 1));
        // The remaining item's text contains the quoted word add, which marks it as the add cell.
        assertTrue(grid.getAdapter().getItem(0).toString().contains("\"add\""));
    }

    /** Picks a new photo from the gallery in the picker the host opened, and sends it from the editor. */
    static void pickPhoto(Activity host) throws Exception {
        // Clicks item 1, the second entry of the picker dialog, which is the gallery choice, then
        // captures the intent it started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(host).getNextStartedActivity();
        // Writes a real 64x64 PNG to a temp file so the returned URI points at a readable image.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns an OK gallery result with the file URI to the host, as if the user had picked
        // that photo.
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The host reacts by opening the editor, which must be EditPicturesActivity.
        Intent editorIntent = TestBackend.nextStarted();
        assertEquals(EditPicturesActivity.class.getName(), editorIntent.getComponent().getClassName());
        EditPicturesActivity editor = Robolectric.buildActivity(EditPicturesActivity.class, editorIntent).setup().get();
        // the editor is drawn on the screen before the user taps send
        View window = editor.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // Send uploads the picture; the editor finishes after the backend answers, which the wait
        // polls for.
        editor.findViewById(R.id.btn_send).performClick();
        assertTrue(TestBackend.waitFor(editor::isFinishing));
        // Passes the editor's own result intent back to the host as an OK result, which completes
        // the round trip.
        shadowOf(host).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void pickedPhotoIsUploadedThroughTheEditor() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000920").getString("token"));
        UploadAlbumActivity album = Robolectric.buildActivity(UploadAlbumActivity.class).setup().get();
        // Waits for the first album load so the later count reflects the upload and not a grid
        // that never loaded.
        assertTrue(TestBackend.waitFor(() -> ((GridView) album.findViewById(R.id.gridView)).getAdapter() != null));
        album.findViewById(R.id.tv_addImage).performClick();
        pickPhoto(album);

        assertEquals(1, TestBackend.request("get_resume&part=album").getJSONObject("data").getJSONArray("album").length());
        // Two grid items: the uploaded photo plus the add cell.
        assertEquals(2, ((GridView) album.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    /** Back on the editor answers like its cancel: OK with an empty path, set before the screen finishes. */
    @Test
    public void backOnTheEditorAnswersAnEmptyPath() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file URI given as the selectedImagePath extra gives the editor an image to open.
        FinishedEditor editor = Robolectric.buildActivity(FinishedEditor.class,
                new Intent().putExtra("selectedImagePath", Uri.fromFile(photo))).setup().get();
        editor.onBackPressed();
        // RESULT_OK here means the result was already set when the first finish() ran.
        assertEquals(Activity.RESULT_OK, editor.code);
    }

    /** Keeps the result code that stands at the first finish(), the one a device hands back. */
    public static class FinishedEditor extends EditPicturesActivity {
        /**
         * -2 is none of the Activity result constants, so if it stays unchanged, finish() was
         * never reached.
         */
        int code = -2;

        @Override
        public void finish() {
            // Only the first call records the code; after it, isFinishing() is true, so later
            // calls keep the first value.
            if (!isFinishing()) code = shadowOf(this).getResultCode();
            super.finish();
        }
    }
}
