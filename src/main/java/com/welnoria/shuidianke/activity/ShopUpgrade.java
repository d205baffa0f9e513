/*
 * Collects ten enterprise fields and passes them to MyShopDP.postPriseAuth in constructor order,
 * with website last as v[9]. All values are raw text, the category id included.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.MyShopDP;

/**
 * 类描述：店铺升级：企业认证 (website may stay empty).
 */
public class ShopUpgrade extends FormActivity {
	public ShopUpgrade() {
		super(R.layout.shop_upgrade, "企业认证", R.id.edit_company_name, R.id.edit_cate_id, R.id.edit_employee_num,
				R.id.edit_license, R.id.edit_begin_at, R.id.edit_province, R.id.edit_city, R.id.edit_address,
				R.id.edit_file_id, R.id.edit_website);
	}

	@Override
	protected void submit(String... v) {
		MyShopDP.postPriseAuth(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], this);
	}
}
