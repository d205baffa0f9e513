package com.welnoria.shuidianke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.MyShopDP;
import com.welnoria.shuidianke.dataprocess.TestData;
import com.welnoria.shuidianke.dataprocess.UserDP;
import com.welnoria.shuidianke.eventbean.TestEvent;
import com.welnoria.shuidianke.uploadimage.CircleTransform;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentUser extends Fragment {
    View view;
    LinearLayout layout_mall, layout_mywallet, layout_information, layout_security,
            layout_taskcoll, layout_opinion, layout_help, layout_xing,
            layout_set, layout_user_task;
    ImageView imgUserImg;
    TextView text_name, text_balance, text_set, text_switch,text_mall;
    Intent intent;
    Map<String, Object> userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg_user, container, false);
        ViewInit();
        setViewValue();
        // A recreated view keeps the registration made for the first one, which lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void ViewInit() {
        layout_mall = (LinearLayout) view.findViewById(R.id.layout_user_mall);
        layout_mywallet = (LinearLayout) view.findViewById(R.id.layout_user_my_wallet);
        layout_information = (LinearLayout) view.findViewById(R.id.layout_user_information);
        layout_security = (LinearLayout) view.findViewById(R.id.layout_user_security);
        layout_taskcoll = (LinearLayout) view.findViewById(R.id.layout_user_taskcoll);
        layout_opinion = (LinearLayout) view.findViewById(R.id.layout_user_opinion);
        layout_help = (LinearLayout) view.findViewById(R.id.layout_user_help);
        layout_set = (LinearLayout) view.findViewById(R.id.layout_user_set);
        layout_user_task = (LinearLayout) view.findViewById(R.id.layout_user_task);
        imgUserImg = (ImageView) view.findViewById(R.id.img_fg_user);
        text_name = (TextView) view.findViewById(R.id.text_user_name);
        text_switch = (TextView) view.findViewById(R.id.text_user_switch);
        text_mall = (TextView)view.findViewById(R.id.textView51);
        layout_mall.setOnClickListener(listener);
        layout_mywallet.setOnClickListener(listener);
        layout_information.setOnClickListener(listener);
        layout_security.setOnClickListener(listener);
        layout_taskcoll.setOnClickListener(listener);
        layout_opinion.setOnClickListener(listener);
        layout_help.setOnClickListener(listener);
        layout_user_task.setOnClickListener(listener);
        layout_set.setOnClickListener(listener);
        text_switch.setOnClickListener(listener);
        if (TestData.getuserType(getActivity()) == 0) {
            text_switch.setText("切换威客");
            text_mall.setText("我的订单");
        } else {
            text_switch.setText("切换雇主");
            text_mall.setText("我的店铺");
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_user_mall:
                    if (TestData.getuserType(getActivity()) == 0) {
                        intent = new Intent(getActivity(), MyOrderBuy.class);
                        startActivity(intent);
                    } else {
                        MyShopDP.getShopDetail(getActivity());
                    }
                    break;
                case R.id.layout_user_my_wallet:
                    intent = new Intent(getActivity(), UserWallet.class);
                    startActivity(intent);
                    break;
                case R.id.layout_user_information:
                    intent = new Intent(getActivity(), UserInfo.class);
                    startActivity(intent);
                    break;
                case R.id.layout_user_security:
                    intent = new Intent(getActivity(), UserSecurity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_user_taskcoll:
                    if (TestData.getuserType(getActivity()) == 0) {
                        intent = new Intent(getActivity(), ShopCollection.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), UserTaskCollection.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.layout_user_opinion:
                    intent = new Intent(getActivity(), UserOpinion.class);
                    startActivity(intent);
                    break;
                case R.id.layout_user_help:
                    intent = new Intent(getActivity(), UserHelp.class);
                    startActivity(intent);
                    break;
                case R.id.layout_user_task:
                    if (TestData.getuserType(getActivity()) == 0) {
                        intent = new Intent(getActivity(), UserTask.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), WitkeyTask.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.text_user_switch:
                    if (TestData.getuserType(getActivity()) == 0) {
                        TestData.setUserType(getActivity(), 1);
                        text_switch.setText("切换雇主");
                        text_mall.setText("我的店铺");
                        TestEvent event = new TestEvent();
                        event.setRefesh(true);
                        event.setF_user(true);
                        EventBus.getDefault().post(event);
                    } else {
                        TestData.setUserType(getActivity(), 0);
                        text_switch.setText("切换威客");
                        text_mall.setText("我的订单");
                        TestEvent event = new TestEvent();
                        event.setRefesh(true);
                        event.setF_user(true);
                        EventBus.getDefault().post(event);
                    }
                    break;
                case R.id.layout_user_set:
                    intent = new Intent(getActivity(), UserSet.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private void setViewValue() {
        userInfo = UserDP.getBuyerInfo(getActivity());
        text_name.setText(userInfo.get("nickname").toString());
        Glide.with(getActivity())
                .load(userInfo.get("avatar").toString())
                .placeholder(R.drawable.erha)
                .error(R.drawable.erha)
                .transform(new CircleTransform(getActivity()))
                .into(imgUserImg);
    }

    @Subscribe
    public void onEvent(TestEvent e) {
        if (e.isRefesh()) {
            setViewValue();
        }
        if (e.isF_user()) {
            setViewValue();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的");
    }
}
