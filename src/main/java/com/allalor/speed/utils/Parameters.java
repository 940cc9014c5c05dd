/*
 * Shared numeric error and success codes set on results, plus the external storage root path,
 * which is read once when the class is initialized.
 */
package com.allalor.speed.utils;

import android.os.Environment;

/**
 * 定义常用参数
 */
public class Parameters {

	/**
	 * 异常服务器无法连接
	 */
	public static final int ERROR_SERVER_DISABLED = 444;

	/**
	 * 网络断开
	 */
	public static final int ERROR_NET_DISABLED = 456;
	
	/**
	 * 解析JSON字符串页异常
	 * */
	public static final int ERROR_JSON_PARSE = 678;


	public static final int OK = 101;
	
	/**
	 * 应用根目录
	 * */
	public static final String HOME_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

}
