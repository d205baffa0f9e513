/*
 * Holds one district as bare fields with getters and setters. The tree is linked by value, not by
 * reference, so a child is found by matching its upid to a parent's cid.
 */
package com.welnoria.shuidianke.bean;

/**
 * A district from the server's tree: cid its id, upid its parent's.
 */
public class CityBean {
	private int id;
	private int upid;
	private int cid;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUpid() {
		return upid;
	}

	public void setUpid(int upid) {
		this.upid = upid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
