/*
 * Puts an OrderSaleManage fragment into frame1 of the shared my_order layout;
 * commitAllowingStateLoss lets it commit even after state was saved.
 */
package com.welnoria.shuidianke.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welnoria.shuidianke.R;

public class MyOrderSale extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frame1,
						new OrderSaleManage()).commitAllowingStateLoss();
	}

}
