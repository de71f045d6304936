/*
 * Stand-in for the outside adapter library (com.library.adapter), which no registry serves: a list
 * adapter that inflates one layout per row and lets convert bind each item.
 */
package com.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private List<T> data;

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
                : (ViewHolder) convertView.getTag();
        holder.position = position;
        convert(holder, getItem(position));
        return holder.convertView;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds the items after the rows shown; callers clear first to replace them.
     */
    public void setData(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Shows the caller's list itself from now on, so the rows it appends to it show too.
     */
    public void updateData(List<T> items) {
        data = items;
        notifyDataSetChanged();
    }
}
