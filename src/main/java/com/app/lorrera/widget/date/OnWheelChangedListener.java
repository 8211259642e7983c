package com.app.lorrera.widget.date;

/**
 * Told when a wheel's current item changes, with the item index before and after.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
