/*
 * Drives the attachment-resume flow screen by screen under Robolectric against TestBackend. Each
 * test logs in its own seeker, builds the first activity and clicks an entry, then builds the next
 * activity from the intent that TestBackend.nextStarted returns, so every screen gets exactly the
 * intent the previous one produced. Picker and upload answers are injected with receiveResult. The
 * end state is read from UserPreferences.getResumeFlag or from which activity was started last.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.utils.UserPreferences;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * An attachment from the phone is uploaded, shown as its pages, read into a resume and created; one sent from the PC (after scanning
 * its code) ends the page once the resume exists; an unreadable one goes to the failure page.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateEnclosureResumeActivityTest {

    @Test
    public void phoneAttachmentIsUploadedReadAndCreated() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000914").getString("token"));
        // A basic part is saved through the backend before any screen opens, so the account
        // already has resume data when the edit screen loads later.
        TestBackend.request("save_resume", "part", "basic", "user_name", "黄丽");
        CreateEnclosureResumeActivity start = Robolectric.buildActivity(CreateEnclosureResumeActivity.class).setup().get();
        start.findViewById(R.id.cl_phoneLayout).performClick();
        // The click launches a file picker; its intent is kept so the result can be routed back to
        // that same request.
        Intent picker = shadowOf(start).getNextStartedActivity();
        // A real two-page PDF is written with PDFBox, so the preview has a known page count to
        // check, and the .pdf suffix sets this case apart from the extension-less one below.
        File file = File.createTempFile("resume", ".pdf");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.addPage(new PDPage());
            pdf.save(file);
        }
        // A RESULT_OK answer carrying the file URI triggers the upload, which leads to the preview
        // screen.
        shadowOf(start).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent preview = TestBackend.nextStarted();
        assertEquals(PreviewEnclosureActivity.class.getName(), preview.getComponent().getClassName());
        PreviewEnclosureActivity read = Robolectric.buildActivity(PreviewEnclosureActivity.class, preview).setup().get();
        // its two pages, each shown as an image
        RecyclerView pages = read.findViewById(R.id.rv_previewResume);
        // The adapter holds one entry per PDF page, so two added pages give a count of 2.
        assertEquals(2, ((BaseRecyclerViewAdapter) pages.getAdapter()).getDataCount());
        // Pages render asynchronously, so the test polls until the first row is laid out and its
        // ImageView holds a drawable.
        assertTrue(TestBackend.waitFor(() -> pages.getChildCount() > 0
                && ((ImageView) pages.getChildAt(0).findViewById(R.id.iv_resume)).getDrawable() != null));
        read.findViewById(R.id.tv_syncEnclosureResume).performClick();
        Intent edit = TestBackend.nextStarted();
        assertEquals(ResumeEditActivity.class.getName(), edit.getComponent().getClassName());

        ResumeEditActivity create = Robolectric.buildActivity(ResumeEditActivity.class, edit).setup().get();
        TextView button = create.findViewById(R.id.tv_pcEditResume);
        // Waits for the button to show the create label, which means the screen has loaded, before
        // clicking it.
        assertTrue(TestBackend.waitFor(() -> "创建简历".contentEquals(button.getText())));
        button.performClick();
        // Creating finishes the edit screen, and the local resume flag must be set afterwards.
        assertTrue(TestBackend.waitFor(create::isFinishing));
        assertTrue(UserPreferences.getResumeFlag());
    }

    @Test
    public void phoneAttachmentWithoutExtensionIsUploaded() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000934").getString("token"));
        CreateEnclosureResumeActivity start = Robolectric.buildActivity(CreateEnclosureResumeActivity.class).setup().get();
        start.findViewById(R.id.cl_phoneLayout).performClick();
        Intent picker = shadowOf(start).getNextStartedActivity();
        // An empty suffix gives a temp file with no extension; the upload must still reach the
        // preview screen, so the file is accepted without a name extension.
        File file = File.createTempFile("resume", "");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(file);
        }
        shadowOf(start).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(PreviewEnclosureActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void unknownAttachmentOpensTheFailurePage() throws Exception {
        TestBackend.start();
        // The preview is built directly, with no login, from an empty JSON image list and an
        // attach id of "0"; syncing that attachment must open the failure page instead of the edit
        // screen.
        PreviewEnclosureActivity read = Robolectric.buildActivity(PreviewEnclosureActivity.class, new Intent()
                .putExtra("intent_key_image_urls", "[]").putExtra("intent_key_attach_id", "0")).setup().get();
        read.findViewById(R.id.tv_syncEnclosureResume).performClick();
        assertEquals(EnclosureResumeSyncFailedActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void pcUploadEndsOnceTheResumeExists() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000924").getString("token"));
        CreateEnclosureResumeActivity start = Robolectric.buildActivity(CreateEnclosureResumeActivity.class).setup().get();
        start.findViewById(R.id.cl_computerLayout).performClick();
        // The upload screen's intent is kept as pc, because its result is later delivered back to
        // the start screen through it.
        Intent pc = TestBackend.nextStarted();
        ComputerUploadResumeActivity scan = Robolectric.buildActivity(ComputerUploadResumeActivity.class, pc).setup().get();
        scan.findViewById(R.id.tv_scanQR).performClick();
        Intent qr = TestBackend.nextStarted();
        assertEquals(ErWeiMaScanActivity.class.getName(), qr.getComponent().getClassName());
        // The extra falls back to 0 when absent, so reading 2 proves the scanner was opened in the
        // mode the upload screen asks for.
        assertEquals(2, qr.getIntExtra("key_er_wei_ma_type", 0));

        // The resume is saved before the result arrives, so it already exists when the start
        // screen reacts to the upload finishing.
        TestBackend.request("save_resume", "part", "basic", "user_name", "吴敏");
        // A RESULT_OK with no data answers the pc intent; the start screen then shows a dialog
        // whose confirm button must be clicked before it finishes.
        shadowOf(start).receiveResult(pc, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(start::isFinishing));
        assertTrue(UserPreferences.getResumeFlag());
    }
}
