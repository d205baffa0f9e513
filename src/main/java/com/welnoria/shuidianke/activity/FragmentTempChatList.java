package com.welnoria.shuidianke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.adapter.MsgListAdapter;
import com.welnoria.shuidianke.bean.Msg;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.dataprocess.UserDP;
import com.welnoria.shuidianke.eventbean.ChatEvent;
import com.welnoria.shuidianke.utils.ConfigInc;
import com.welnoria.shuidianke.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment 聊天消息列表
 */

public class FragmentTempChatList extends Fragment{

    private ListView chatList;
    private List<Map<String, Object>> chaterList;
    private MsgListAdapter simpleAdapter;
    private JSONArray chatJSONArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_chat_list, container, false);
        chatList = (ListView)view.findViewById(R.id.lv_chatlist);
        chaterList = new ArrayList<>();
        EventBus.getDefault().register(this);
        initList();
        return view;
    }

    private void initList(){
        //聊天列表数据
        try {
            String urlString = ConfigInc.getServiceAdress(getActivity()) + "user/myTalk?";
            HttpUtils httpUtils = HttpUtils.getInstance();

            UserBean currentUser = UserDP.getUserInfo(getActivity());

            Map<String, String> params = new HashMap<>();
            params.put("token", currentUser.getToken());

            String strJson = httpUtils.httpGet(urlString, params);
            JSONObject jsonObject = new JSONObject(strJson);
            String resCode = jsonObject.getString("code");
            String resData = jsonObject.getString("data");
            if (resCode.equals("1000")) {
                chatJSONArray = new JSONArray(resData);
                if (chatJSONArray.length() > 0){
                    for (int i = 0; i < chatJSONArray.length(); i ++){
                        HashMap<String, Object> map = new HashMap<>();
                        JSONObject itemJsonObject = chatJSONArray.optJSONObject(i);
                        map.put("friend_uid", itemJsonObject.getString("friend_uid"));
                        map.put("avatar", itemJsonObject.getString("avatar"));
                        map.put("nickname", itemJsonObject.getString("nickname"));
                        map.put("num", itemJsonObject.getString("num"));
                        chaterList.add(map);
                    }
                }

            } else {
                Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        simpleAdapter = new MsgListAdapter(getActivity(), chaterList);
        chatList.setAdapter(simpleAdapter);
        //点击聊天列表触发事件
        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String toUid = (String) chaterList.get(position).get("friend_uid");
                    String toAvatar = (String) chaterList.get(position).get("avatar");
                    String nickname = (String) chaterList.get(position).get("nickname");


                    UserBean currentUser = UserDP.getUserInfo(getActivity());
                    if (currentUser != null) {
                        Intent toChatIntent = new Intent(getActivity(), ChatActivity.class);
                        toChatIntent.putExtra("toUid", toUid);
                        toChatIntent.putExtra("toAvatar", toAvatar);
                        toChatIntent.putExtra("nickname", nickname);
                        startActivity(toChatIntent);
                    } else {
                        Toast.makeText(getActivity(),
                                "请登录之后再操作", Toast.LENGTH_SHORT)
                                .show();
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }




    @Subscribe
    public void onEvent(ChatEvent chatEvent){
        //收到聊天消息时，增加对应聊天对象的未读数
        Msg msg = chatEvent.getMsg();
        if (msg != null) {
            if (chaterList != null) {
                for (Map<String, Object> chater: chaterList){
                    String uid = chater.get("friend_uid").toString();
                    if (msg.getFromUid().equals(uid)) {
                        int num = Integer.valueOf(chater.get("num").toString());
                        num = num + 1;
                        chater.put("num", num);
                        //刷新ListView
                        simpleAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("零时消息");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("零时消息");
    }
}
