/*
 * Renders a chat conversation in a ListView, drawing each message as a sent or received row
 * depending on whether its sender uid matches the local user's uid. getView reuses rows through a
 * ViewHolder stored as the view tag. It fills in the text and loads the avatar for that side with
 * Glide. It shows the time header only on the first row, or when DateUtil finds the message not
 * close enough to the one before it. The list is kept by reference, so callers change it in place
 * and call refresh to redraw.
 */
package com.welnoria.shuidianke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.bean.Msg;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.headimage.CircleImageView;
import com.welnoria.shuidianke.utils.DateUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Msg> msgList;//消息列表
    private String fromUid;//用户id
    /**
     * These values are also view-type indices: BaseAdapter requires them to lie in
     * 0..getViewTypeCount()-1, so adding a type means changing both places.
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;

    /**
     * toAvatar comes from the constructor's avatar argument and is drawn on received rows;
     * fromAvatar is the local user's image, drawn on sent rows.
     */
    private String toAvatar, fromAvatar;
    private UserBean userBean;

    public MessageAdapter(Context context, UserBean userBean, String avatar, List<Msg> msgList) {
        this.context = context;
        this.userBean = userBean;

        // userBean must be non-null. Its uid decides which side each message is drawn on, and its
        // image is the avatar of the sent rows.
        this.fromUid = userBean.getUid();
        this.fromAvatar = userBean.getImage();
        this.msgList = msgList;
        this.toAvatar = avatar;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Msg getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when messages are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Msg message = msgList.get(position);
        ViewHolder holder;
        // Because getItemViewType and getViewTypeCount are overridden, a recycled convertView
        // always comes from a row of the same type, so its layout and cached holder match this
        // message's side.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createViewByMessage(getItemViewType(position));
            holder.iv_userhead = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
            holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //图片赋值加载
        holder.iv_userhead.setImageResource(R.drawable.ic_me_personage_head);
        holder.timestamp.setText(message.getCreated_at());
        holder.tv_chatcontent.setText(message.getContent());
        // The placeholder shows while the image loads, and the error image replaces it if the
        // avatar cannot be loaded.
        String avatar = getItemViewType(position) == MESSAGE_TYPE_SENT_TXT ? fromAvatar : toAvatar;
        Glide.with(context).load(avatar).placeholder(R.drawable.erha)
                .error(R.drawable.erha).into(holder.iv_userhead);

        // 设置时间与时间的合理布局
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        LinearLayout laytimestamp = (LinearLayout) convertView.findViewById(R.id.layout_time);
        // Both branches set visibility explicitly because a recycled row keeps whatever visibility
        // its earlier message left. The first row always gets a time header; a later row hides it
        // when DateUtil.isCloseEnough says it is near the previous message's time.
        if (position == 0) {
            timestamp.setText(message.getCreated_at());
            laytimestamp.setVisibility(View.VISIBLE);
            timestamp.setVisibility(View.VISIBLE);
        } else {
            if (DateUtil.isCloseEnough(message.getCreated_at(), msgList.get(position - 1).getCreated_at())) {
                laytimestamp.setVisibility(View.GONE);
                timestamp.setVisibility(View.GONE);
            } else {
                timestamp.setText(message.getCreated_at());
                laytimestamp.setVisibility(View.VISIBLE);
                timestamp.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Msg message = msgList.get(position);
        // getFromUid must be non-null, or this throws. A message whose sender uid equals the local
        // user's uid is drawn as sent (type 1); any other is received (type 0).
        return message.getFromUid().equals(fromUid) ? MESSAGE_TYPE_SENT_TXT : MESSAGE_TYPE_RECV_TXT;
    }

    /**
     * 根据消息类型获取消息Item布局
     */
    private View createViewByMessage(int viewType) {

        switch (viewType) {
            case MESSAGE_TYPE_RECV_TXT:
                // Inflating with a null parent means the row root's layout parameters from XML are
                // not applied.
                return inflater.inflate(R.layout.row_received_message, null);
            case MESSAGE_TYPE_SENT_TXT:
                return inflater.inflate(R.layout.row_sent_message, null);
            // Unexpected types fall back to the received layout.
            default:
                return inflater.inflate(R.layout.row_received_message, null);

        }
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here the two
        // message types.
        return 2;
    }

    public static class ViewHolder {
        CircleImageView iv_userhead;
        TextView tv_chatcontent;
        TextView timestamp;
    }
}
