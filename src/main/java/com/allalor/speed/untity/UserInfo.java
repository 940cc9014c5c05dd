/*
 * Account record holding an error code and message, a VIP flag, an expiry, a user name and a
 * password. Only the name and password have getters; the other fields are set but can be read only
 * through toString.
 */
package com.allalor.speed.untity;

/**
 * 账号信息
 */
public class UserInfo {

	private int errorCode;
	private String errorMsg;
	private int vip;
	/**
	 * Kept as a long number, while UserInfos keeps its dates as strings.
	 */
	private long expires;
	private String username;
	private String password;

	public UserInfo() {
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		return "UserInfo [errorCode=" + errorCode + ", errorMsg=" + errorMsg
				+ ", vip=" + vip + ", expires=" + expires + ", username="
				+ username + ", password=" + password + "]";
	}
}
