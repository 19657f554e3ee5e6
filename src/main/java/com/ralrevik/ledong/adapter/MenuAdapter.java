/*
 * Backs a list view with plain strings, each shown in the platform's one-line text row; addString
 * and clear change the list and refresh the view at once.
 */
package com.ralrevik.ledong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字列表（弹出菜单、站点列表）
 */
public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Only addString and clear change this list, and each notifies the view, so getCount never
     * lags behind the rows shown.
     */
    private List<String> mList = new ArrayList<>();

    public MenuAdapter(Context context) {
        mContext = context;
    }

    public void addString(String s) {
        mList.add(s);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so after clear() and new additions the same ids come back
        // for different strings.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_1 has a TextView as its root, which makes the cast below valid for
            // fresh and recycled rows alike.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position));
        return convertView;
    }
}
