/*
 * Plain holder for the app's current mode, stored as one row with an int id.
 */
package com.welnoria.shuidianke.bean;

/**
 * The app's mode, one row in the local UserType table: 0 employer, 1 witkey.
 */
public class UserType {
	private int id;
	private int userType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
