// Stand-in for com.wx.wheelview:wheelview (ArrayWheelAdapter), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
// Holds the list a WheelView shows; each item is shown as its String.valueOf text.
package com.wx.wheelview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> {

    private final List<T> data = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
    }

    /** Replaces the items (a copy of the list is kept). */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** The text shown for the item; null items show as empty. */
    public String getItemText(int position) {
        T item = data.get(position);
        return item == null ? "" : String.valueOf(item);
    }
}
