/*
 * Plain holder for one chat message, with every field kept as a string, including the creation
 * time.
 */
package com.welnoria.shuidianke.bean;

/**
 * A chat message as stored locally: id is the server's message id, byUserId the user who stores the row.
 */
public class Msg {
	private String id;
	private String fromUid;
	private String toUid;
	private String content;
	/**
	 * Kept in the API's text form, the form DateUtil parses.
	 */
	private String created_at;
	/**
	 * ChatService does not set this when it builds a message; it has a setter only.
	 */
	private String byUserId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setByUserId(String byUserId) {
		this.byUserId = byUserId;
	}
}
