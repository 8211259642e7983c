/*
 * Supplies a WheelView with the integers from minValue to maxValue as strings. Each item is
 * computed from its index, not stored in a list.
 */
package com.app.lorrera.widget.date;

/**
 * Wheel items for the whole numbers min..max inclusive: item 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// A max below min gives 0 items instead of a negative count. The range 2000..2030 gives 31
		// items.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(minValue + index) : null;
	}

	@Override
	public int getMaximumLength() {
		// The width in characters of the longer end, counting a minus sign: the range -10..5 gives
		// 3.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
