/*
 * Lists the user's published tasks from TaskDP.getGoodTask, showing title, bounty and creation
 * date.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.dataprocess.TaskDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：我发布的任务 */
public class UserTask extends ListScreen {
	public UserTask() {
		super("我发布的任务", "title", "bounty", "created_at");
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		return TaskDP.getGoodTask(0, 1, this);
	}
}
