/*
 * Pays a task's bounty from the balance: the typed pay password, PAY_BALANCE and the extra task_id
 * go to TaskDP.bountyByBalance.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.dataprocess.TaskDP;

/**
 * 类描述：任务赏金余额支付 (extra task_id).
 */
public class TaskBill extends FormActivity {
	/** pay_type of a balance payment. */
	static final int PAY_BALANCE = 1;

	public TaskBill() {
		super(R.layout.task_bill, "支付赏金", R.id.edit_pay_password);
	}

	@Override
	protected void submit(String... v) {
		TaskDP.bountyByBalance(getIntent().getStringExtra("task_id"), PAY_BALANCE, v[0], this);
	}
}
