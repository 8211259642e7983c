/*
 * Switches a bottom panel and the soft keyboard in and out under an input field, so that at most
 * one of them fills the space below it. Whether the keyboard is up is inferred from the gap
 * between a window bottom captured in onWindowVisible and the anchor layout's visible bottom. A
 * pre-draw listener on the input acts on that gap every frame. onStepChanged turns button presses
 * into panel or keyboard actions and string states. When a step hides the keyboard to show the
 * panel, the panel appears only on the pre-draw pass after the keyboard has gone, sized to the
 * measured keyboard height, which is saved to AppPrefs.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class SoftKeyboardLayoutHelper {
    private Activity activity;
    private RelativeLayout panelLayout;
    private EditText inputEdit;
    private RelativeLayout anchorLayout;
    /**
     * Set when a step hides the keyboard in order to show the panel. onPreDraw shows the panel
     * once the keyboard is gone and then clears the flag.
     */
    private boolean awaitingKeyboard;
    /**
     * Panel height in pixels from AppPrefs; 0 means none has been saved yet.
     */
    private int savedHeight = 0;
    private Rect visibleRect = new Rect();
    /**
     * Set while the panel or keyboard is up, so that a later frame with both hidden reports step 5
     * exactly once.
     */
    private boolean pendingNotify = false;
    private StateChangeListener listener;
    /**
     * Window bottom from onWindowVisible. It is 0 until then, which makes the available height
     * negative, so the keyboard reads as hidden.
     */
    private int baseBottom;
    /**
     * Static, so the value is shared by all instances and overwritten by each constructor and by
     * applyPanelHeight.
     */
    public static int defaultHeight = 400;
    /**
     * Tab states: the base values "1", "2" and "3", and the toggled forms "1-1", "1-2", "2-1" and
     * "3-1" set by onStepChanged.
     */
    public String stateOne = "1", stateTwo = "2", stateThree = "3";

    public SoftKeyboardLayoutHelper(Activity activity, RelativeLayout panelLayout, EditText inputEdit, RelativeLayout anchorLayout) {
        this.activity = activity;
        savedHeight = AppPrefs.getSoftKeyboardHeight();
        this.panelLayout = panelLayout;
        this.inputEdit = inputEdit;
        this.anchorLayout = anchorLayout;
        // Two fifths of the screen height with integer division: 2400 px gives 2400 / 5 * 2 = 960.
        defaultHeight = AppUtils.getDisplayMetrics(activity).heightPixels / 5 * 2;

        setupLayout();
    }

    private void addPreDrawListener() {
        inputEdit.getViewTreeObserver().addOnPreDrawListener(this::onPreDraw);
    }

    /**
     * Height in pixels hidden below the anchor. onPreDraw uses this gap as the keyboard height.
     */
    private int getAvailableHeight() {
        return baseBottom - getVisibleBottom();
    }

    private int getVisibleBottom() {
        anchorLayout.getGlobalVisibleRect(visibleRect);
        return visibleRect.bottom;
    }

    private void hidePanel() {
        if (panelLayout.getVisibility() != View.GONE) {
            panelLayout.setVisibility(View.GONE);
        }
    }

    private void setupLayout() {
        applyPanelHeight();
        addPreDrawListener();
    }

    /**
     * Returning false cancels the pending draw pass, so frames in which the layout is being
     * switched are skipped. Returning true lets drawing proceed.
     */
    private boolean onPreDraw() {
        if (awaitingKeyboard) {
            if (isKeyboardVisible()) {
                ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
                int keyboardHeight = getAvailableHeight();
                // Gaps of 180 px or less are ignored. A new height is applied and saved only when
                // it differs from the current one.
                if (keyboardHeight > 180 && keyboardHeight != params.height) {
                    params.height = keyboardHeight;
                    panelLayout.setLayoutParams(params);
                    AppPrefs.setSoftKeyboardHeight(keyboardHeight);
                }
            } else {
                showPanel();
                awaitingKeyboard = false;
            }
            return false;
        } else if (isPanelVisible() && isKeyboardVisible()) {
            // When both are up at once, the panel is dropped and the keyboard stays.
            hidePanel();
            return false;
        } else {
            boolean panelShown = isPanelVisible();
            boolean keyboardShown = isKeyboardVisible();

            if (panelShown || keyboardShown) {
                pendingNotify = true;
            }

            // Fires once after the panel or keyboard was up and both are now down. States return
            // to their base values and the listener sees step 5.
            if (pendingNotify && !panelShown && !keyboardShown && listener != null) {
                pendingNotify = false;

                stateOne = "1";
                stateTwo = "2";
                stateThree = "3";

                listener.onStateUpdate(stateOne, stateTwo, stateThree, 5);
            }

            return true;
        }
    }

    private void applyPanelHeight() {
        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        // Without a saved height the default is used; a saved height also replaces the static
        // default.
        if (savedHeight == 0) {
            savedHeight = defaultHeight;
        } else {
            defaultHeight = savedHeight;
        }

        params.height = savedHeight;
        panelLayout.setLayoutParams(params);
    }

    private void showPanel() {
        if (panelLayout.getVisibility() != View.VISIBLE) {
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index 1 toggles the panel (state 1-1) against the keyboard (1-2). 2 shows the keyboard, and
     * 3 toggles the panel through stateTwo. 4 shows the panel on the first press and hides both on
     * the second, and 5 hides both. Any other index changes nothing but still notifies the
     * listener. Hiding a visible keyboard sets awaitingKeyboard, leaving onPreDraw to show the
     * panel.
     */
    public void onStepChanged(int index) {
        boolean panelShown = isPanelVisible();
        boolean keyboardShown = isKeyboardVisible();

        switch (index) {
            case 1: {
                if (TextUtils.equals(stateOne, "1-1")) {
                    showKeyboard(inputEdit);
                    stateOne = "1-2";
                } else if (TextUtils.equals(stateOne, "1-2")) {
                    if (keyboardShown) {
                        awaitingKeyboard = true;
                        hideKeyboard(inputEdit);
                    } else {
                        showPanel();
                    }
                    stateOne = "1-1";
                } else if (TextUtils.equals(stateOne, "1")) {
                    if (keyboardShown) {
                        awaitingKeyboard = true;
                        hideKeyboard(inputEdit);
                    } else {
                        showPanel();
                    }
                    stateOne = "1-1";
                }

                stateThree = "3";
                stateTwo = "2";

                break;
            }
            case 2: {
                if (!keyboardShown) {
                    showKeyboard(inputEdit);
                }

                stateOne = "1-2";
                stateThree = "3";
                stateTwo = "2";

                break;
            }
            case 3: {
                if (TextUtils.equals(stateTwo, "2")) {
                    if (keyboardShown) {
                        awaitingKeyboard = true;
                        hideKeyboard(inputEdit);
                    } else {
                        showPanel();
                    }
                    stateTwo = "2-1";
                } else if (TextUtils.equals(stateTwo, "2-1")) {
                    stateTwo = "2";
                    showKeyboard(inputEdit);
                }

                stateOne = "1-2";
                stateThree = "3";

                break;
            }
            case 4: {
                if (TextUtils.equals(stateThree, "3")) {
                    if (keyboardShown) {
                        awaitingKeyboard = true;
                        hideKeyboard(inputEdit);
                    } else {
                        showPanel();
                    }
                    stateOne = "1-2";
                    stateThree = "3-1";
                } else if (TextUtils.equals(stateThree, "3-1")) {
                    // The second press of step 4 closes everything and returns stateOne to its
                    // base value.
                    hideKeyboard(inputEdit);
                    hidePanel();
                    stateThree = "3";
                    stateOne = "1";
                }

                stateTwo = "2";

                break;
            }
            case 5: {
                hideKeyboard(inputEdit);
                hidePanel();
                stateThree = "3";
                stateOne = "1";
                stateTwo = "2";

                break;
            }
            default:
                break;
        }

        if (listener != null) {
            listener.onStateUpdate(stateOne, stateTwo, stateThree, index);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The threshold is 180 px, and with the panel shown its height is added first. Example: a
     * bottom of 2000 and an anchor bottom of 1100 give 900. With an 800 px panel shown, 900 is not
     * above 980, so the keyboard reads as hidden.
     */
    public boolean isKeyboardVisible() {
        return getAvailableHeight() > 180 && !isPanelVisible()
                || getAvailableHeight() > panelLayout.getHeight() + 180 && isPanelVisible();
    }

    public boolean isPanelVisible() {
        return panelLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the first visible call with a bottom above 0 is kept, so later layout changes do not
     * move the reference point.
     */
    public void onWindowVisible(boolean isVisible, Rect baseRect) {
        if (isVisible && baseBottom <= 0) {
            visibleRect = baseRect;
            baseBottom = baseRect.bottom;
        }
    }

    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Focus is requested first, because showSoftInput acts on the focused view.
     */
    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public interface StateChangeListener {
        void onStateUpdate(String stateOne, String stateTwo, String stateThree, int step);
    }
}
