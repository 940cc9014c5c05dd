/*
 * Plain holder pairing a package name with an activity name, set and read through its accessors.
 */
package com.allalor.util;

/**
 * 最近任务的包名和Activity名
 */
public class ResolveInfos {

	private String packageName;
	private String activityInfoname;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivityInfoname() {
		return activityInfoname;
	}

	public void setActivityInfoname(String activityInfoname) {
		this.activityInfoname = activityInfoname;
	}
}
