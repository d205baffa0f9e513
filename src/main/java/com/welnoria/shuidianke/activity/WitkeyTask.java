/*
 * Lists the tasks the user takes part in, fetched through TaskDP.getWitkeyTask and shown by title,
 * bounty and creation time.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.dataprocess.TaskDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：我参与的任务 */
public class WitkeyTask extends ListScreen {
	public WitkeyTask() {
		super("我参与的任务", "title", "bounty", "created_at");
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		return TaskDP.getWitkeyTask(0, 1, this);
	}
}
