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
import com.welnoria.shuidianke.uploadimage.CircleTransform;

import java.util.List;
import java.util.Map;

/**
 * Rows of the chat list: avatar, nickname and the unread count, hidden when there is none.
 */
public class MsgListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, Object>> chaterList;

    public MsgListAdapter(Context context, List<Map<String, Object>> chaterList) {
        this.context = context;
        this.chaterList = chaterList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return chaterList.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return chaterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat, parent, false);
            holder = new ViewHolder();
            holder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);
            holder.text_num = (TextView) convertView.findViewById(R.id.text_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> chater = chaterList.get(position);
        // num is the API's text at first and an Integer once a new message has been counted.
        String num = chater.get("num").toString();
        holder.text_nickname.setText(chater.get("nickname").toString());
        holder.text_num.setText(num);
        holder.text_num.setVisibility("0".equals(num) ? View.GONE : View.VISIBLE);
        Glide.with(context).load(chater.get("avatar").toString()).placeholder(R.drawable.erha)
                .error(R.drawable.erha).transform(new CircleTransform(context)).into(holder.img_avatar);
        return convertView;
    }

    static class ViewHolder {
        ImageView img_avatar;
        TextView text_nickname, text_num;
    }
}
