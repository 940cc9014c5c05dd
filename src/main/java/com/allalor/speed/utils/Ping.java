/*
 * Runs "ping -c 5" against an address on a background thread, extracts each reply's round-trip
 * time from the output, and passes the average in milliseconds to a listener. The listener is held
 * in a static field, so each call to excute replaces it, including for a ping still running.
 */
package com.allalor.speed.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** 
* 执行Ping操作 
*/  
public class Ping{  
		
	/**
	 * Number of echo requests passed to ping -c.
	 */
	private static final int ping_time = 5;
	private static onPingListener onPing;
    private Ping(){}  
      
    public static void excute(String serverAddr, onPingListener listener) { 
    	// Overwritten on every call; a running thread reports to whichever listener was stored
    	// last.
    	onPing = listener;
    	new PingThread(serverAddr,ping_time).start();  
    }  
  
    private static void exec(String str) {  
        try {  
            Runtime runtime = Runtime.getRuntime();  
            Process proc = runtime.exec(str);  
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(proc.getInputStream()),8192);  

            String s;  
            float sum = 0;
            int replies = 0;
            // Lines without a time= field yield 0 and add nothing, so only reply lines count.
            while((s = bufferedreader.readLine()) != null) {  
            	float time = getTime(s);
            	
            	Log.v("test","time = " + time);
            	sum += time;
            	if (time > 0) replies++;
            }  
            bufferedreader.close();  
              
            proc.destroy();  
            
            // Average over replies only; for example, times 10, 12 and 14 ms give 12, and with no
            // replies the result is 0.
            float ave = replies == 0 ? 0 : sum/replies;
            
            if(null !=  onPing) {
            	// Called on the ping thread, not on the caller's thread.
            	onPing.onComplete(ave);
            }
            
        } catch(IOException ioexception) {  
            // On an IOException the listener is not called.
            ioexception.printStackTrace();  
        }  
    }
    
    public interface onPingListener{
    	public void onComplete(float time);
    }
    
    private static float getTime(String str){
    	// Takes the text between "time=" and the first "ms"; for example, "ttl=64 time=12.3 ms"
    	// yields 12.3. Returns 0 when "time=" is absent or "ms" does not follow it.
    	float time = 0f;
        String startFlag = "time=";
        String endFlag = "ms";
        if(str.contains(startFlag)){
            int start = str.indexOf(startFlag)+startFlag.length();
            int end = str.indexOf(endFlag);
            if(start>0&&start<end)
            	time = Float.valueOf(str.substring(start,end).trim());
        }
        return time;
    }
    
    static class PingThread extends Thread{  

        private String pingContent;  
        private int time;  

        public PingThread(String pingContent,int time){  
            this.pingContent = pingContent;  
            this.time = time;  
        }  

        @Override  
        public void run() {  
            try {  
                // A count of 0 or less runs nothing, and no callback is made.
                if(time>0)  
                    exec("ping -c "+time+" "+pingContent);  
            } catch(Exception exception) {  
                Log.e("PingThread", "Error: " + exception.getMessage());  
            }  
        }  

    }
}
