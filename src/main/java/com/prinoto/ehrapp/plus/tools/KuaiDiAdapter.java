/*
 * Feeds an AdapterView from a List of KuaiDi. It inflates item_kuaidi for each row and copies four
 * of the record's fields into that row's TextViews.
 */
package com.prinoto.ehrapp.plus.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinoto.ehrapp.plus.R;

import java.util.List;

/**
 * 打卡记录列表(timeline)的适配器, 每条记录一行; 构造时不碰控件, 可在子线程创建
 */
public class KuaiDiAdapter extends BaseAdapter {
    private final Context context;
    private final List<KuaiDi> list;

    public KuaiDiAdapter(Context context, List<KuaiDi> list) {
        this.context = context;
        // The list is kept by reference, so changes to it show only after notifyDataSetChanged is
        // called on this adapter.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as it is, so every field is set again below.
            // attachToRoot false lets the parent add the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_kuaidi, parent, false);
        }
        KuaiDi item = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_signtype)).setText(item.signType);
        ((TextView) convertView.findViewById(R.id.item_signtime)).setText(item.signTime);
        ((TextView) convertView.findViewById(R.id.item_signlocation)).setText(item.signLocation);
        ((TextView) convertView.findViewById(R.id.item_signnote)).setText(item.signNote);
        return convertView;
    }
}
