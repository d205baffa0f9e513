package com.welnoria.shuidianke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the works mall, as MallDP.getMallWork gives them: cover, title, price, sales and city.
 */
public class WorkItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> workList;

    public WorkItemAdapter(Context context, ArrayList<HashMap<String, Object>> workList) {
        this.context = context;
        this.workList = workList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return workList.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return workList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_work, parent, false);
            holder = new ViewHolder();
            holder.img_cover = (ImageView) convertView.findViewById(R.id.img_cover);
            holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            holder.text_cash = (TextView) convertView.findViewById(R.id.text_cash);
            holder.text_sales = (TextView) convertView.findViewById(R.id.text_sales);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> work = workList.get(position);
        holder.text_title.setText(work.get("title").toString());
        holder.text_cash.setText("￥" + work.get("cash"));
        holder.text_sales.setText("已售" + work.get("sales_num") + "  " + work.get("city_name"));
        Glide.with(context).load(work.get("cover").toString()).placeholder(R.drawable.erha)
                .error(R.drawable.erha).into(holder.img_cover);
        return convertView;
    }

    static class ViewHolder {
        ImageView img_cover;
        TextView text_title, text_cash, text_sales;
    }
}
