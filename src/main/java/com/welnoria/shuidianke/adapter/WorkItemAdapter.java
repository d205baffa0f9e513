/*
 * Fills an item_work row from one work map and loads its cover with Glide.
 */
package com.welnoria.shuidianke.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the works mall, as MallDP.getMallWork gives them: cover, title, price, sales and city.
 */
public class WorkItemAdapter extends MapListAdapter {

    public WorkItemAdapter(Context context, ArrayList<HashMap<String, Object>> workList) {
        super(context, workList, R.layout.item_work);
    }

    /**
     * title and cover go through toString and must be present. cash, sales_num and city_name are
     * concatenated, so a missing one shows as "null".
     */
    @Override
    protected void bind(View row, Map<String, Object> work) {
        ((TextView) row.findViewById(R.id.text_title)).setText(work.get("title").toString());
        ((TextView) row.findViewById(R.id.text_cash)).setText("￥" + work.get("cash"));
        ((TextView) row.findViewById(R.id.text_sales)).setText("已售" + work.get("sales_num") + "  " + work.get("city_name"));
        Glide.with(context).load(work.get("cover").toString()).placeholder(R.drawable.erha)
                .error(R.drawable.erha).into((ImageView) row.findViewById(R.id.img_cover));
    }
}
