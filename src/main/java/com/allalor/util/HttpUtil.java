/*
 * Performs a blocking GET with a 5-second connect timeout and a 10-second read timeout and returns
 * the body decoded as UTF-8. Because it does network I/O it cannot run on Android's main thread.
 */
package com.allalor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的GET请求
 */
public class HttpUtil {

	/**
	 * 以GET方式请求url，返回响应内容；响应码不是200时抛出IOException
	 */
	public static String sendDataToServerByGet(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(10000);
		try {
			if (con.getResponseCode() != 200) {
				throw new IOException("HTTP " + con.getResponseCode() + " " + url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int c;
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// The finally block disconnects on both the success path and the non-200 exception.
			con.disconnect();
		}
	}
}
