/*
 * Static helpers that read and update the type stored in the first UserType row of the local
 * FinalDb, and count whole days elapsed since a timestamp.
 */
package com.welnoria.shuidianke.dataprocess;

import android.content.Context;

import com.welnoria.shuidianke.bean.UserType;
import com.welnoria.shuidianke.utils.ConfigInc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class TestData {
	public static String strTaskList = "not null";
	static String[] strStatus = {"暂未发布", "赏金未托管", "审核中", "定时发布", "投标中", "选标中", "选标中", "交付中", "待评价", "已结束", "已结束", "维权中"};
	static FinalDb db;
	/**
	 * Returns the first row's type; an empty table makes get(0) throw IndexOutOfBoundsException.
	 */
	public static int getuserType(Context context) {
		db = ConfigInc.getCreateDB(context);
		List<UserType> users=db.findAll(UserType.class);
		return users.get(0).getUserType();
	}
	public static void setUserType(Context context,int type){
		db = ConfigInc.getCreateDB(context);
		List<UserType> users=db.findAll(UserType.class);
		UserType userType=new UserType();
		userType.setUserType(type);
		// The where clause targets the first row's id, so only that row receives the new type.
		db.update(userType,"id="+users.get(0).getId());
	}
	/**
	 * Returns whole days from strDate to now, truncated toward zero. A date 2 days 5 hours ago
	 * gives 2, a future date gives zero or a negative count, and unparsable text gives 0.
	 */
	public static long remainingDay(String strDate){
		long day = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
            Date d1 = new Date(System.currentTimeMillis());
            Date d2 = df.parse(strDate);
            long diff = d1.getTime() - d2.getTime();
			day = diff / (1000 * 60 * 60 * 24);
			long hours = (diff - (1000 * 60 * 60 * 24)*(day))/(1000 * 60 * 60);
			long minutes = (diff-(1000 * 60 * 60 * 24)*(day) - (1000 * 60 * 60)*(hours))/(1000* 60);
		} catch (Exception e) {
		}
		return day;
	}
}
