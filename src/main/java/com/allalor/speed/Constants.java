/*
 * Holds the request keys sent to the server, the lists of server base URLs, and mutable
 * process-wide state shared as statics. That state covers user and VPN info, bottom-bar display
 * strings, connection status and notice timestamps. urlss selects which domain list is used and
 * starts as the production list.
 */
package com.allalor.speed;

import com.allalor.speed.user.UserInfos;
import com.allalor.speed.user.UserVpn;

public class Constants {
	public static final String sendInfo = "device";// 用于发送用户信息给服务器,如序列号,手机型号等
	public static final String getPrice = "getpay";// 用于获取最新的价格信息
	public static final String register = "regist";// 用于获取在登录之前的账号密码
	public static final String getInform = "notice";// 用于获取公告信息
	public static final String getUser = "userinfo";// 获取用户信息
	public static final String getVpn = "server";// 用于获取所有服务器信息
	public static final String chargeByCard = "charge";// 点卡充值
	public static final String getIP = "ip";// 用于获取ip是否被禁
	public static final String log="log";

	public static String urls = "";// 用于存储对应的拼接字符串
	// 以下为获取更新的请求
	public static final String URL_CHECK_VERSION_TEST = "vertest";
	public static final String URL_CHECK_VERSION_TEST_BACKUP = "testbackup";
	public static final String URL_CHECK_VERSION_FORMAL_BACKUP = "versionbackup";
	public static final String URL_CHECK_VERSION_FORMAL = "version";
	/**
	 * Same values as the formal version keys above.
	 */
	public static final String URL_CHECK_VERSION = "version";
	public static final String URL_CHECK_VERSION_BACKUP = "versionbackup";

	// 以下为服务器请求的域名
	public static String[] URLS_PRO = { "http://api1.service.example:801/internal/",
			"http://api2.service.example:801/internal/",
			"http://api3.service.example:801/internal/"};// 正式域名
	/**
	 * All three entries are the same internal address.
	 */
	public static String[] URLS_TEST = { "http://192.168.170.221:801/internal/",
			"http://192.168.170.221:801/internal/",
			"http://192.168.170.221:801/internal/",};// 测试内网域名

	/**
	 * Refers to the URLS_PRO array itself rather than a copy, so writing an element through either
	 * name changes both.
	 */
	public static String[] urlss = URLS_PRO;// 用于记录是用哪个域名
	public static UserInfos USER_INFOS = null;// 获取的用户信息
	public static UserVpn USER_VPN = null;// 用于获取所有的vpn服务器信息

	
	public static final String spid="900016";//请求页面带的参数,用于标记合作平台的
	
	public static final String  salt="SALT_PLACEHOLDER";//md5 

	public static String userName = null;// 用于底部显示
	public static String userType = null;// 用于底部显示
	public static String expireDate = null;// 用于底部显示
	public static String validTime = null;// 用于底部显示
	public static String fingerprint = null;// 用户的md5
	
	//用于检测连接状态的
	public static String getNull="getNull.php";//用于http请求确认是否http是通的状态
	public static String vpn_state=null;//用于全局记录vpn的连接状态的
  
    public static String getVpnState="status";//用于获取用户当前连接的vpn状态的

    //用于控制Floatview的刷新
    public static int refresh=0;//1标识需要刷新
    
	
    //控制是否在该日期内显示公告提醒
    public static String expire_timestam=null;
    public static String now_timestam=null;
    
    /**
     * Begins with the port, so it is appended directly to a host string that has no port or
     * trailing slash.
     */
    public static final String SERVER_FILE_PATH_FOOTER = ":8080/test.file"; // 下载测试链接
    /**
     * Null until some code assigns it.
     */
    public static String mess;
    
    
}
