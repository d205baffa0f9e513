/*
 * Turns each map into a two-line row using the key order the caller gives.
 */
package com.welnoria.shuidianke.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnoria.shuidianke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the user centre's lists (item_row), from the maps that dataprocess/ returns: the value
 * of the first key as the title, the values of the other keys on the detail line.
 */
public class RowAdapter extends MapListAdapter {
    /**
     * At least one key is needed, since keys[0] is read for every row.
     */
    private String[] keys;

    public RowAdapter(Context context, ArrayList<HashMap<String, Object>> rows, String... keys) {
        super(context, rows, R.layout.item_row);
        this.keys = keys;
    }

    @Override
    protected void bind(View row, Map<String, Object> item) {
        StringBuilder detail = new StringBuilder();
        // Keys from index 1 on are joined with two spaces, so keys action, cash, created_at give
        // "cash  created_at" values. A missing key is written as "null".
        for (int i = 1; i < keys.length; i++) {
            detail.append(i > 1 ? "  " : "").append(item.get(keys[i]));
        }
        ((TextView) row.findViewById(R.id.text_title)).setText(String.valueOf(item.get(keys[0])));
        ((TextView) row.findViewById(R.id.text_detail)).setText(detail);
    }
}
