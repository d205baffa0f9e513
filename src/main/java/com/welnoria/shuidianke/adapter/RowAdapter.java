package com.welnoria.shuidianke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnoria.shuidianke.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the user centre's lists (item_row), from the maps that dataprocess/ returns: the value
 * of the first key as the title, the values of the other keys on the detail line.
 */
public class RowAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> rows;
    private String[] keys;

    public RowAdapter(Context context, ArrayList<HashMap<String, Object>> rows, String... keys) {
        this.rows = rows;
        this.keys = keys;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_row, parent, false);
        }
        HashMap<String, Object> row = rows.get(position);
        StringBuilder detail = new StringBuilder();
        for (int i = 1; i < keys.length; i++) {
            detail.append(i > 1 ? "  " : "").append(row.get(keys[i]));
        }
        ((TextView) convertView.findViewById(R.id.text_title)).setText(String.valueOf(row.get(keys[0])));
        ((TextView) convertView.findViewById(R.id.text_detail)).setText(detail);
        return convertView;
    }
}
