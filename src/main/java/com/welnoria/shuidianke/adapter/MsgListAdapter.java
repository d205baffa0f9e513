/*
 * Binds each chat partner's map (nickname, avatar, num) to an item_chat row, with the avatar drawn
 * round through CircleTransform.
 */
package com.welnoria.shuidianke.adapter;

import android.content.Context;
import android.view.View;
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
public class MsgListAdapter extends MapListAdapter {

    public MsgListAdapter(Context context, List<Map<String, Object>> chaterList) {
        super(context, chaterList, R.layout.item_chat);
    }

    @Override
    protected void bind(View row, Map<String, Object> chater) {
        // num is the API's text at first and an Integer once a new message has been counted.
        String num = chater.get("num").toString();
        // An Integer 0 and the text "0" both read as "0" after toString, so either hides the
        // badge.
        TextView textNum = (TextView) row.findViewById(R.id.text_num);
        ((TextView) row.findViewById(R.id.text_nickname)).setText(chater.get("nickname").toString());
        textNum.setText(num);
        // Both visibilities are set on every bind because a reused row may still hold the other
        // state.
        textNum.setVisibility("0".equals(num) ? View.GONE : View.VISIBLE);
        // Every key read with toString must be present, or bind throws a NullPointerException.
        Glide.with(context).load(chater.get("avatar").toString()).placeholder(R.drawable.erha)
                .error(R.drawable.erha).transform(new CircleTransform(context)).into((ImageView) row.findViewById(R.id.img_avatar));
    }
}
