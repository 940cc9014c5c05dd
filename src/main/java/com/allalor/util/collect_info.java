/*
 * Reports device facts as display strings: the MAC address of a named network interface, the
 * hardware name, total and free space on the data and external storage volumes, and total and
 * available memory. Every size is formatted by the platform Formatter with the Context given to
 * the constructor, so each size and memory method depends on that Context. The MAC lookup and the
 * meminfo read log their IO or socket failures through DebugUtil and do not throw them.
 */
package com.allalor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * 收集设备信息：网卡MAC、硬件、存储和内存
 */
public class collect_info {

	/**
	 * Used for size formatting and for looking up the activity service; the constructor stores it
	 * as given.
	 */
	private Context context;

	public collect_info(Context context) {
		this.context = context;
	}

	/** 有线网卡eth0的MAC地址，没有该网卡时返回null */
	public String getEth0() {
		return getMac("eth0");
	}

	/** 无线网卡wlan0的MAC地址，没有该网卡时返回null */
	public String getWlan0() {
		return getMac("wlan0");
	}

	private String getMac(String name) {
		try {
			NetworkInterface ni = NetworkInterface.getByName(name);
			// A missing interface and an interface with no hardware address both end in null, as
			// does an empty address array.
			byte[] mac = (ni == null) ? null : ni.getHardwareAddress();
			if (mac == null || mac.length == 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
				// "ff" and not "ffffffff"; six bytes give a form like 0a:1b:2c:3d:4e:5f.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (SocketException e) {
			DebugUtil.error("collect_info", "Method getMac error.", e);
			return null;
		}
	}

	public String getHardware() {
		return Build.HARDWARE;
	}

	public String getRomTotalSize() {
		return totalSize(Environment.getDataDirectory());
	}

	public String getRomAvailableSize() {
		return availableSize(Environment.getDataDirectory());
	}

	public String getSDTotalSize() {
		return totalSize(Environment.getExternalStorageDirectory());
	}

	public String getSDAvailableSize() {
		return availableSize(Environment.getExternalStorageDirectory());
	}

	private String totalSize(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// The cast widens to long before multiplying, so 2,000,000 blocks of 4096 bytes (about 8
		// GB) don't overflow int.
		return Formatter.formatFileSize(context, (long) stat.getBlockCount() * stat.getBlockSize());
	}

	private String availableSize(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		return Formatter.formatFileSize(context, (long) stat.getAvailableBlocks() * stat.getBlockSize());
	}

	/** 总内存，读取/proc/meminfo的MemTotal */
	public String getTotalMemory() {
		long total = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			// Only the first line is read, where MemTotal sits; replaceAll drops every non-digit,
			// so "MemTotal: 2048000 kB" becomes 2048000, and multiplying by 1024 turns kB into
			// bytes.
			String line = reader.readLine();
			reader.close();
			if (line != null) {
				total = Long.valueOf(line.replaceAll("\\D+", "")) * 1024;
			}
		} catch (IOException e) {
			DebugUtil.error("collect_info", "Method getTotalMemory error.", e);
		}
		// When the read fails, total stays 0 and a zero size is formatted.
		return Formatter.formatFileSize(context, total);
	}

	/** 当前可用内存 */
	public String getAvailMemory() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);
	}
}
