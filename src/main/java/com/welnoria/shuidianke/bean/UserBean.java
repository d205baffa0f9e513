/*
 * Plain holder for the logged-in user's account data, with getters and setters over private
 * fields. email can be set but has no getter here.
 */
package com.welnoria.shuidianke.bean;

/**
 * The logged-in user, kept in the local UserBean table. type, oauthid and sex belong to a third-party login;
 * passWord is empty for one.
 */
public class UserBean {
	private int id;
	private String uid;
	private String userName;
	private String passWord;
	private String email;
	/**
	 * ChatService URL-encodes this value into its first line to the chat relay. URLEncoder throws
	 * on null, so a user must have a token before a connection starts.
	 */
	private String token;
	private String image;
	private String type;
	/**
	 * Filled together with type and sex for a third-party login; a password login leaves these
	 * unset unless a caller sets them.
	 */
	private String oauthid;
	private String sex;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOauthid() {
		return oauthid;
	}

	public void setOauthid(String oauthid) {
		this.oauthid = oauthid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
