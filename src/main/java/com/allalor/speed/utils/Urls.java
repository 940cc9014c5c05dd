/*
 * Fixed server endpoints for the version check, server list and registration, plus an empty login
 * URL.
 */
package com.allalor.speed.utils;

public class Urls {

	/**
	 * URL检查版本
	 */
	public static final String URL_CHECK_VERSION = "http://server.vendor.example:8080/ver.php";
	
	/**
	 * URL服务器列表
	 */
	public static final String URL_SERVER_LIST = "http://server.vendor.example:8080/androidObt.php";
	/**
	 * URL会员注册
	 */
	public static final String URL_USER_REGISTER = "http://server.vendor.example:8080/processMobileRegister.php";

	/**
	 * URL会员登录
	 */
	public static final String URL_USER_LOGIN = "";

	
	
	
}
