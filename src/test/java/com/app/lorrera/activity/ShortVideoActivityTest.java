/*
 * Tests the short-video flow against the test backend. It uploads a small clip with a frame
 * registered for its cover, then finds the clip listed, plays it, deletes it and reaches the
 * recorder. A separate test drives the trim RangeBar with synthetic touches and checks the tick
 * indices its listener reports.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.RangeBar;

import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/**
 * A recorded clip is uploaded with its cover and listed on the short-video page, where it
 * plays from the media host; the page deletes it and opens the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoActivityTest {

    /**
     * Reads the seeker's stored videos from the backend.
     */
    private static JSONArray videos() throws Exception {
        return TestBackend.request("get_resume&part=video").getJSONObject("data").getJSONArray("video");
    }

    @Test
    public void clipIsUploadedListedAndDeleted() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000916").getString("token"));
        // A small file stands in for the recording. The metadata shadow is given a frame for its
        // path at time 0, so the cover can be extracted.
        File clip = new File(Files.createTempDirectory("video").toFile(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        UploadResumeVideoActivity upload = Robolectric.buildActivity(UploadResumeVideoActivity.class,
                new Intent().putExtra("videoUrl", clip.getPath()).putExtra("videoTime", "15")).setup().get();
        // The title bar's right action uploads the clip and then starts the short-video page.
        upload.getTitleBarRight().performClick();
        assertEquals(ShortVideoActivity.class.getName(), TestBackend.nextStartedClass());
        // The stored URL is the media host followed by the clip's file name.
        assertEquals("http://video.example//clip.mp4", videos().getJSONObject(0).getString("video_url"));

        ShortVideoActivity list = Robolectric.buildActivity(ShortVideoActivity.class).setup().get();
        LinearLayout items = list.findViewById(R.id.ll_addVideoItem);
        // The list has two children once loaded; child 0 is the uploaded clip.
        assertTrue(TestBackend.waitFor(() -> items.getChildCount() == 2));
        items.getChildAt(0).findViewById(R.id.rl_videoThumbnail).performClick();
        Intent play = TestBackend.nextStarted();
        assertEquals(PLVideoTextureActivity.class.getName(), play.getComponent().getClassName());
        PLVideoTextureView video = Robolectric.buildActivity(PLVideoTextureActivity.class, play).setup().get().findViewById(R.id.VideoView);
        // Playback starts asynchronously once the player has the clip's URL.
        assertTrue(TestBackend.waitFor(video::isPlaying));
        items.getChildAt(0).findViewById(R.id.iv_deleteVideo).performClick();
        // Deleting the only clip shows the empty placeholder, and the backend list is empty.
        assertTrue(TestBackend.waitFor(() -> list.findViewById(R.id.ll_noShortVideo).getVisibility() == View.VISIBLE));
        assertEquals(0, videos().length());

        // Both camera and audio permissions are granted, so the record choice goes straight to the
        // recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        list.findViewById(R.id.rl_recordShortVideo01).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_takeVideo).performClick();
        assertEquals(VideoRecodeActivity.class.getName(), TestBackend.nextStartedClass());
    }

    /**
     * Sends down, move and up at the bar's vertical middle, all with one timestamp, so the bar
     * sees a single drag from fromX to toX.
     */
    private static void drag(View bar, float fromX, float toX) {
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The trim bar of EditVideoActivity (21 ticks): thumbs that met on the last tick part again. */
    @Test
    public void trimThumbsPartAgainAfterMeetingOnTheLastTick() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RangeBar bar = new RangeBar(host);
        // 21 ticks gives indices 0 to 20.
        bar.setTickCount(21);
        int[] pins = new int[2];
        bar.setOnRangeBarChangeListener((b, left, right) -> { pins[0] = left; pins[1] = right; });
        host.setContentView(bar);
        // Running the looper lays the bar out, so getWidth() is non-zero.
        shadowOf(Looper.getMainLooper()).idle();
        // The drag begins 10 dp in from the left edge and ends 10 dp in from the right, converted
        // with the screen density.
        float start = 10 * host.getResources().getDisplayMetrics().density;
        float end = bar.getWidth() - start;
        drag(bar, start, end);
        // Dragging from the left end to the right end moves the left thumb onto tick 20, where it
        // meets the right thumb.
        assertEquals(20, pins[0]);
        // Dragging back from the shared last tick must move only one thumb. The left returns to 0
        // and the right stays at 20.
        drag(bar, end, start);
        assertEquals(0, pins[0]);
        assertEquals(20, pins[1]);
    }
}
