/*
 * Holds the user-info reply that GetUser builds, each field a plain copy of one JSON key. Every
 * value except status stays a string, exactly as the server sent it, and nothing here parses or
 * checks it.
 */
package com.allalor.speed.user;

/**
 * 服务器返回的用户信息
 */
public class UserInfos {

	private int status;// 0：未注册，-999：服务器无法获取用户
	private String userName;
	private String userType;// free为免费用户，其他为VIP
	private String expireDate;
	private String validTime;// 剩余天数
	private String fingerprint;
	/**
	 * Filled from the reply's expire_timestamp key, kept as text.
	 */
	private String eexpire_timestamp;
	/**
	 * Filled from the reply's now_timestamp key, kept as text.
	 */
	private String now_timestamp;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getEexpire_timestamp() {
		return eexpire_timestamp;
	}

	public void setEexpire_timestamp(String eexpire_timestamp) {
		this.eexpire_timestamp = eexpire_timestamp;
	}

	public String getNow_timestamp() {
		return now_timestamp;
	}

	public void setNow_timestamp(String now_timestamp) {
		this.now_timestamp = now_timestamp;
	}
}
