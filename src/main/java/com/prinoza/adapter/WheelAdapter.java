/*
 * Read access to an indexed item list: get by index, count, and index of an item.
 */
package com.prinoza.adapter;

public interface WheelAdapter<T> {
    T getItem(int i);

    int getItemsCount();

    int indexOf(T t);
}
