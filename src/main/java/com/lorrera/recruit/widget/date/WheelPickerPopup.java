package com.lorrera.recruit.widget.date;

import android.app.Activity;

import com.app.lorrera.widget.date.OptionsPopup;

import java.util.ArrayList;

/**
 * The recruiter side's wheel picker: the seeker OptionsPopup (up to three wheels, confirm and
 * cancel), filled and read by index the way the recruiter screens call it.
 */
public class WheelPickerPopup extends OptionsPopup {

    public interface OnPickListener {
        void onPick(int index1, int index2, int index3);
    }

    /**
     * The wheels, under the two names the callers use.
     */
    public final Wheels wheelOptions = new Wheels();
    public final Wheels wheelView = wheelOptions;

    public WheelPickerPopup(Activity activity, int selectedIndex, String title) {
        super(activity, title);
    }

    public void setOnPickListener(final OnPickListener listener) {
        setSubmitListener(listener::onPick);
    }

    public class Wheels {
        /**
         * A null second or third list hides that wheel; a negative index starts at the top.
         */
        public void setPicker(ArrayList<String> items1, ArrayList<String> items2, ArrayList<String> items3,
                              int index1, int index2, int index3) {
            wheelGroup.setThreeLists(items1, items2, items3, Math.max(index1, 0), Math.max(index2, 0), Math.max(index3, 0));
        }

        public void setSinglePicker(ArrayList<String> items, int index) {
            wheelGroup.setItems(items, index);
        }

        public void setItems(ArrayList<String> items, int index) {
            wheelGroup.setItems(items, index);
        }
    }
}
