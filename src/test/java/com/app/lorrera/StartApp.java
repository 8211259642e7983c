/*
 * Acts as a headless driver of the app. The @Before starts a BackendServer on a free port and
 * publishes its URL as the lorrera.server property; start then launches the launcher intent and
 * loops settle, capture and act for at most 12 rounds. The stack list mirrors the back stack by
 * hand: open builds and sets up each started activity, honouring CLEAR_TASK and CLEAR_TOP and
 * stopping the one below, while closeFinished destroys finishing ones and resumes the new top.
 */
package com.app.lorrera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.BackendServer;

/**
 * The start command (README "Start"): runs the app in Robolectric against the backend stand-in on
 * 127.0.0.1. It launches the manifest's launcher activity, runs the main looper through the
 * splash, and for each screen reached prints the activity with its visible texts and writes a PNG
 * under target/screens/. Robolectric starts no activity by itself, so this class opens each one the
 * app asks for, and plays the user for the first run: accept the privacy terms, choose the job
 * seeker, log in with the SMS code the server sent, then open each tab of the main screen.
 * Not part of the normal test run (its name matches no test pattern): mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The number typed at login; the same key later fetches the issued SMS code from the server.
     */
    private static final String PHONE = "13800138000";
    private final BackendServer server = new BackendServer();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<String> shown = new HashSet<>();
    /**
     * Output directory, which the lorrera.screens system property can override.
     */
    private final File screens = new File(System.getProperty("lorrera.screens", "target/screens"));
    private Application app;
    private int screenCount = 0;

    @Before
    public void startServer() throws Exception {
        // start(0) lets the server pick a free port, and the returned port goes into the published
        // URL.
        System.setProperty("lorrera.server", "http://127.0.0.1:" + server.start(0));
        app = RuntimeEnvironment.getApplication();
        screens.mkdirs();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + app.getClass().getName() + ", server " + System.getProperty("lorrera.server"));
        // Grants every permission the manifest requests up front so no runtime prompt interrupts
        // the run; requestedPermissions is null when none are declared.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }
        System.out.println("Granted: " + (permissions == null ? "none" : String.join(", ", permissions)));
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Ends after 12 rounds, when act has nothing left to do, or when the stack empties,
        // whichever comes first.
        for (int step = 0; step < 12 && !stack.isEmpty(); step++) {
            settle();
            capture("");
            if (!act()) {
                break;
            }
        }
    }

    /**
     * The user's part on the first run. Returns false when there is nothing left to do.
     */
    private boolean act() throws Exception {
        // Dialogs are checked before activity names, so the privacy dialog is answered whichever
        // activity it covers.
        Dialog dialog = topDialog();
        Activity top = top();
        String name = top.getClass().getSimpleName();
        if (dialog != null && dialog.getClass().getSimpleName().equals("PrivacyDialog")) {
            return click(dialog.getWindow().getDecorView(), "tv_agree");
        }
        if (name.equals("WelcomeActivity")) {
            // Returning true without acting lets the next round's settle advance the clock until
            // the splash starts the next activity.
            return true; // the splash ad counts down
        }
        if (name.equals("GuideActivity")) {
            return click(top.getWindow().getDecorView(), "btn_jobSeeker");
        }
        if (name.equals("LoginActivity")) {
            View root = top.getWindow().getDecorView();
            ((EditText) find(root, "et_username")).setText(PHONE);
            click(root, "tv_getVerificationCode");
            // Settles first so the code request has reached the server before the code is read.
            settle();
            // When the server holds no code, the password field gets an empty string and login is
            // still tapped.
            String code = server.smsCode(PHONE);
            System.out.println("   (SMS code sent to " + PHONE + ": " + code + ")");
            ((EditText) find(root, "et_password")).setText(code == null ? "" : code);
            return click(root, "btn_login");
        }
        if (name.equals("MainActivity")) {
            View root = top.getWindow().getDecorView();
            // A dialog counts as the resume prompt only when it has a tv_cancel view.
            if (dialog != null && find(dialog.getWindow().getDecorView(), "tv_cancel") != null) {
                click(dialog.getWindow().getDecorView(), "tv_cancel"); // a new seeker puts off the resume the prompt asks for
                settle();
                capture(" tab 1");
            }
            // Tab 1 is the screen shown on arrival, so only tabs 2 to 5 are clicked; returning
            // false ends the run after the last tab.
            for (int tab = 2; tab <= 5; tab++) {
                click(root, "rl_tab" + tab);
                settle();
                capture(" tab " + tab);
            }
            return false;
        }
        return false;
    }

    /**
     * Runs the main looper while the app's own threads (network, timers) work, opening every
     * activity it starts and closing every one that finishes.
     */
    private void settle() throws Exception {
        // Each pass advances the looper clock 100 ms, then sleeps 25 ms of real time so background
        // threads can deliver. Opening an activity resets i, so the 40-pass budget (4 s of looper
        // time) restarts after every new screen.
        for (int i = 0; i < 40; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (RuntimeException | Error e) {
                System.out.println("-- error on the main thread: " + e);
                printTrace(e);
            }
            Thread.sleep(25);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
                i = 0;
            }
            closeFinished();
        }
    }

    private void open(Intent intent) {
        PackageManager pm = app.getPackageManager();
        // An explicit component is used as is; an implicit intent is resolved through the package
        // manager, and one that nothing handles is printed and dropped.
        String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (className == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            className = info == null ? null : info.activityInfo.name;
        }
        if (className == null) {
            System.out.println("-- not opened (nothing handles it): " + intent + " " + intent.getExtras());
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(className).asSubclass(Activity.class);
            // Only activities declared in the manifest are opened; an undeclared class is reported
            // like an unknown one.
            ActivityInfo declared = pm.getActivityInfo(intent.getComponent() != null ? intent.getComponent()
                    : new android.content.ComponentName(app, className), 0);
            if (declared == null) {
                throw new PackageManager.NameNotFoundException(className);
            }
        } catch (Exception e) {
            System.out.println("-- not opened (" + e + "): " + className);
            return;
        }
        int flags = intent.getFlags();
        // CLEAR_TASK destroys the whole stack. CLEAR_TOP destroys from the topmost instance of the
        // same class upward, that instance included, so for a stack A, B, C and CLEAR_TOP of B, C
        // and B go and the new B sits above A.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.get(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) {
                        destroy(stack.get(stack.size() - 1));
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            try {
                // The covered activity is paused and stopped as on a device.
                below.pause().stop();
            } catch (RuntimeException e) {
                System.out.println("-- " + below.get().getClass().getSimpleName() + " failed to stop: " + e);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        try {
            // setup runs create, start, postCreate, resume and visible; if it throws, the activity
            // is kept only when it already shows content.
            controller.setup();
        } catch (RuntimeException | Error e) {
            System.out.println("-- " + cls.getSimpleName() + " failed to open: " + e);
            printTrace(e);
            ViewGroup content = controller.get().getWindow() == null ? null
                    : controller.get().getWindow().getDecorView().findViewById(android.R.id.content);
            if (content == null || content.getChildCount() == 0) {
                stack.remove(controller);
            }
        }
    }

    private static void printTrace(Throwable e) {
        StackTraceElement[] trace = e.getStackTrace();
        for (int i = 0; i < Math.min(trace.length, 4); i++) {
            System.out.println("     at " + trace[i]);
        }
    }

    private void closeFinished() {
        // Walks top-down so removals do not shift the indices still to be checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                // Only a finishing top uncovers another activity, so only then is the new top
                // restarted and resumed.
                boolean wasTop = i == stack.size() - 1;
                destroy(controller);
                if (wasTop && !stack.isEmpty()) {
                    try {
                        stack.get(stack.size() - 1).restart().resume();
                    } catch (RuntimeException e) {
                        System.out.println("-- failed to resume: " + e);
                    }
                }
            }
        }
    }

    private void destroy(ActivityController<? extends Activity> controller) {
        stack.remove(controller);
        try {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            System.out.println("-- " + controller.get().getClass().getSimpleName() + " failed to close: " + e);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog topDialog() {
        // Takes the last showing dialog in ShadowDialog's list as the one in front.
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    /**
     * Prints the top activity (and the dialog over it) with its visible texts and writes its PNG,
     * once per distinct screen.
     */
    private void capture(String label) throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = top();
        Dialog dialog = topDialog();
        // identityHashCode ties the key to these instances, so a screen reopened as a new instance
        // is captured again, while repeated settles over the same one are not.
        String key = System.identityHashCode(activity) + label + (dialog == null ? "" : System.identityHashCode(dialog));
        if (!shown.add(key)) {
            return;
        }
        screenCount++;
        // The running count leads the name, so screenshots sort in the order reached; for example,
        // screen 5 with label " tab 2" becomes 05-MainActivity-tab-2.png.
        String name = activity.getClass().getSimpleName() + (dialog == null ? "" : "-" + dialog.getClass().getSimpleName())
                + label.replace(' ', '-');
        File png = new File(screens, String.format("%02d-%s.png", screenCount, name));
        System.out.println("== Screen " + screenCount + ": " + activity.getClass().getName()
                + (dialog == null ? "" : " + " + dialog.getClass().getName()) + label);
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        if (dialog != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("   texts: " + String.join(" | ", texts));
        // At least 1x1 so createBitmap never gets a zero size when the root has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // A translucent black layer dims the activity, and the dialog is then drawn centred
            // over it.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogRoot.getWidth()) / 2f, (bitmap.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden subtrees are skipped, since isShown is false when the view or any ancestor is not
        // visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty EditText reports its hint in brackets so the printout shows what the field
            // asks for.
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private View find(View root, String idName) {
        // getIdentifier returns 0 for an unknown name, which becomes null here; click then prints
        // a notice and returns false.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    private boolean click(View root, String idName) {
        View view = find(root, idName);
        if (view == null) {
            System.out.println("-- no view " + idName + " to click");
            return false;
        }
        System.out.println("   (click " + idName + ")");
        view.performClick();
        return true;
    }
}
