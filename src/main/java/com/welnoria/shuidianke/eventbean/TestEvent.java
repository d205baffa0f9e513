/*
 * A flag bag for EventBus: a sender creates one, sets the fields for what changed and posts it.
 * Every flag starts false and both strings start null, so an unset field means no change.
 */
package com.welnoria.shuidianke.eventbean;

/**
 * Posted on EventBus to tell screens what to reload; each flag names what changed.
 */
public class TestEvent {
	/**
	 * refesh and workRefesh are separate flags, so a receiver checking one ignores an event that
	 * sets only the other.
	 */
	private boolean refesh;
	private boolean f_user;
	private boolean manu_add;
	private boolean workRefesh;
	/**
	 * cateId and searchKey carry values rather than flags and stay null unless set.
	 */
	private String cateId;
	private String searchKey;
	private boolean istaskrelease;
	private boolean regone;
	private boolean retrieve;
	private boolean auth;
	private boolean aliAdd;
	private boolean bankAdd;
	private boolean caseAdd;
	private boolean cash;
	private boolean orderDetail;

	public boolean isRefesh() {
		return refesh;
	}

	public void setRefesh(boolean refesh) {
		this.refesh = refesh;
	}

	public boolean isF_user() {
		return f_user;
	}

	public void setF_user(boolean f_user) {
		this.f_user = f_user;
	}

	public boolean isManu_add() {
		return manu_add;
	}

	public void setManu_add(boolean manu_add) {
		this.manu_add = manu_add;
	}

	public boolean isWorkRefesh() {
		return workRefesh;
	}

	public void setWorkRefesh(boolean workRefesh) {
		this.workRefesh = workRefesh;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public void setIstaskrelease(boolean istaskrelease) {
		this.istaskrelease = istaskrelease;
	}

	public void setRegone(boolean regone) {
		this.regone = regone;
	}

	public void setRetrieve(boolean retrieve) {
		this.retrieve = retrieve;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public void setAliAdd(boolean aliAdd) {
		this.aliAdd = aliAdd;
	}

	public void setBankAdd(boolean bankAdd) {
		this.bankAdd = bankAdd;
	}

	public void setCaseAdd(boolean caseAdd) {
		this.caseAdd = caseAdd;
	}

	public void setCash(boolean cash) {
		this.cash = cash;
	}

	public void setOrderDetail(boolean orderDetail) {
		this.orderDetail = orderDetail;
	}
}
