/*
 * Lists the first page of help entries from OtherDP.getUserHelp, showing title and content.
 */
package com.welnoria.shuidianke.activity;

import com.welnoria.shuidianke.dataprocess.OtherDP;

import java.util.ArrayList;
import java.util.HashMap;

/** 类描述：帮助中心 */
public class UserHelp extends ListScreen {
	public UserHelp() {
		super("帮助中心", "title", "content");
	}

	@Override
	ArrayList<HashMap<String, Object>> load() {
		return OtherDP.getUserHelp(1, this);
	}
}
