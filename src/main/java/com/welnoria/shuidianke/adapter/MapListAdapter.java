/*
 * Base for list adapters backed by a list of maps. It counts and returns the rows, inflates one
 * layout per row and reuses old row views, then hands each view and its map to the subclass's
 * bind. The list is held, not copied, so changes to it show once notifyDataSetChanged is called.
 */
package com.welnoria.shuidianke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of one layout, one for each map of the list that dataprocess/ returns; bind fills a row.
 */
public abstract class MapListAdapter extends BaseAdapter {
    /**
     * Kept for subclasses, which load pictures with it through Glide.
     */
    protected Context context;
    private LayoutInflater inflater;
    private List<? extends Map<String, Object>> rows;
    private int layout;

    public MapListAdapter(Context context, List<? extends Map<String, Object>> rows, int layout) {
        this.context = context;
        this.rows = rows;
        this.layout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view still shows the previous row's values, so bind must set every view it
        // uses.
        if (convertView == null) {
            // Passing the parent with false applies its layout parameters without attaching the
            // row; the ListView attaches it.
            convertView = inflater.inflate(layout, parent, false);
        }
        bind(convertView, rows.get(position));
        return convertView;
    }

    /** Fills the row's views from the item. */
    protected abstract void bind(View row, Map<String, Object> item);
}
