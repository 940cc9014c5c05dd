/*
 * Lists the package and activity names of recently used tasks by resolving each task's base intent
 * through the package manager.
 */
package com.allalor.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class Recently {

	
	private Context context;
	
	   public Recently(Context context){
		   this.context = context;
	   }
	/**
	 * Requests at most 5 recent tasks, including those flagged as excluded from recents. Tasks
	 * whose base intent resolves to no activity are dropped, so the list may hold fewer than 5
	 * entries or be empty.
	 */
	public List<ResolveInfos> getrecently() {
		List<ResolveInfos> recentApps = new ArrayList<ResolveInfos>();
		final PackageManager pm = context.getPackageManager();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(5, ActivityManager.RECENT_WITH_EXCLUDED);  
		
		for(RecentTaskInfo running : recentTasks){  
			Intent intent= running.baseIntent;
			ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
			if(resolveInfo !=null){
				ResolveInfos resolveInfos = new ResolveInfos();
				resolveInfos.setPackageName(resolveInfo.activityInfo.packageName);
				resolveInfos.setActivityInfoname(resolveInfo.activityInfo.name);
				recentApps.add(resolveInfos);
			}
		 }
		return recentApps;
	}	   
}
