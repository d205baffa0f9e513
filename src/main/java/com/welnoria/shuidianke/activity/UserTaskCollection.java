/*
 * Lists the first page of followed tasks from TaskDP.getMyFocus, showing title, bounty and
 * creation date.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.dataprocess.TaskDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：收藏的任务 */
public class UserTaskCollection extends ListScreen {
	public UserTaskCollection() {
		super("收藏的任务", "title", "bounty", "created_at");
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		return TaskDP.getMyFocus(1, this);
	}
}
