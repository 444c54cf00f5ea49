package com.sina.aiditu.wheel;

/**
 * The items of a WheelView, taken from an array.
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public String getItem(int index) {
		return items[index].toString();
	}

	public int getItemsCount() {
		return items.length;
	}
}
