package com.welnoria.shuidianke.activity;

import android.support.v4.app.Fragment;

public class OrderSaleManage extends Fragment {
}
