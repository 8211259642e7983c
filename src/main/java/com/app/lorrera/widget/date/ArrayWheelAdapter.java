package com.app.lorrera.widget.date;

import java.util.List;

/**
 * Wheel items taken from a list of strings.
 */
public class ArrayWheelAdapter implements WheelAdapter {
	private final List<String> items;
	private final int maximumLength;

	public ArrayWheelAdapter(List<String> items) {
		this(items, -1);
	}

	/**
	 * @param maximumLength the widest item in characters, or -1 for the default wheel width
	 */
	public ArrayWheelAdapter(List<String> items, int maximumLength) {
		this.items = items;
		this.maximumLength = maximumLength;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? items.get(index) : null;
	}

	@Override
	public int getMaximumLength() {
		return maximumLength;
	}
}
