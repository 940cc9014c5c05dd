/*
 * Runs the main connect screen of a VPN client. Worker threads make the blocking HTTP calls and
 * post message codes to handler, handlers, upgradeHandler, vpnstate_handler and the static
 * dialogHandler, so UI work runs on the handler's looper. Startup is a chain: onCreateView →
 * sendnull → SENDNULL → initUserIp → GETVERSION → checkVersion → upgradeHandler → init →
 * MESSAGE_GET_VPNSTATE → checkVPNstate → MESSAGE_CONTINUE_RUN → loadSystemInform →
 * MESSAGE_SHOW_INFORM. State is shared through static Constants fields and the default
 * SharedPreferences keys isConnected, isRunning, stop, isChecking and vpnstate. checkState turns
 * those flags into the button image and prompt, and clicking the button starts connect or
 * disconnect.
 */
package com.allalor.speed.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allalor.speed.App;
import com.allalor.speed.Constants;
import com.allalor.speed.R;
import com.allalor.speed.Request.GetUser;
import com.allalor.speed.Request.GetVpn;
import com.allalor.speed.bean.UserInformBean;
import com.allalor.speed.main.AccessFailureActivity;
import com.allalor.speed.untity.UserInfo;
import com.allalor.speed.utils.NetSpeed;
import com.allalor.speed.utils.Parameters;
import com.allalor.upgrade.UpgradeActivity;
import com.allalor.upgrade.UpgradeInfo;
import com.allalor.util.DebugUtil;
import com.allalor.util.HttpUtils;
import com.allalor.util.NetworkManager;
import com.allalor.util.Utils;
import com.allalor.util.collect_info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up from rootView. The static context is set from
 * MainFragmentActivity.mainActivity in onCreateView, so the static dialog helpers use the activity
 * as their context.
 */
public class SpeedFragment extends Fragment {
	public static final String TAG = "SpeedFragment";
	public static final int HELP = 0;
	private View rootView;
	private ImageButton iv_bg;
	private TextView username_tv;
	/**
	 * Built lazily by showProgress on the first UpdatePregress message, then reused for every
	 * later one. It is separate from progressDialog.
	 */
	private static ProgressDialog progress;
	/**
	 * Static and null until onCreateView assigns it. Any preference read or dialog built before
	 * that point would get a null context.
	 */
	private static Context context;
	private TextView versionTv;
	/**
	 * Set by the checkVersion worker: true when the server's versionCode is above
	 * App.localVersion, otherwise false.
	 */
	private boolean isNeedUpData;
	/**
	 * Created in onCreate. parseBestServer uses it to probe the speed of each candidate server.
	 */
	private NetSpeed netSpeed;

	/**
	 * Fallback server list for connect when the VPN info carries no server IP. connect turns it
	 * into a JSON array string, so parseBestServer probes it the same way as a list supplied by
	 * the server.
	 */
	private static final String[] DEFAULT_SERVICES = { "203.0.113.1",
			"203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5",
			"203.0.113.6" };
	/**
	 * parseBestServer returns a server only when its measured speed is strictly above this. If
	 * every probe gives 0, it returns null.
	 */
	private static final float SPEED_MIN = 0.0f;
	/**
	 * Message codes for dialogHandler. UpdatePregress and UpdateAlert both expect msg.obj to be a
	 * String.
	 */
	static final int UpdatePregress = 1;
	static final int UpdateAlert = 2;
	static final int DismissPregress = 3;
	static final int DismissAlert = 4;

	/**
	 * Static, so worker threads such as the one in connect can ask for progress or alert dialogs
	 * without holding a fragment reference. UpdateAlert first drops any progress dialog and then
	 * shows an alert whose OK only closes it.
	 */
	static final Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdatePregress:
				showProgress((String) msg.obj);
				break;
			case UpdateAlert:
				dismissProgress();
				showAlert((String) msg.obj, null);
				break;
			case DismissPregress:
				dismissProgress();
				break;
			case DismissAlert:
				dismissAlert();
				break;
			}
		}
	};

	/**
	 * Bound in onCreateView. checkState does nothing until both iv_bg and prompt are non-null.
	 */
	private TextView time = null;
	private TextView prompt = null;
	/**
	 * Holds the last status read from the getVpnState reply. It starts at 8, which matches neither
	 * the 1 branch nor the 0 branch.
	 */
	private int status = 8;

	/**
	 * Toggles the connection. When the preferences say connected, it disables the button,
	 * disconnects and stores vpnstate 0. Otherwise it needs Constants.validTime, which only the
	 * user-info load fills in.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DebugUtil.debug(TAG,"----------------OnClickListener------------------------------v.getId()="+v.getId());
			switch (v.getId()) {
			case R.id.iv_bg:
				// Declared final so the connect thread below can write through the same editor.
				final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				final SharedPreferences.Editor edit = settings.edit();
				boolean isConnected = settings.getBoolean("isConnected", false);
				DebugUtil.debug(TAG, "--当前连接状态--isConnected="+isConnected);
				if (isConnected) {
					disableAll();
					disconnect();
					edit.putInt("vpnstate", 0);
					edit.commit();
				} else {
					// A null validTime means user info was never loaded, so a toast is shown
					// instead of connecting.
					if(Constants.validTime!=null){
						// parseInt throws NumberFormatException on non-numeric text. For example,
						// "0" shows the expiry dialog and "5" goes on to connect.
						if(Integer.parseInt(Constants.validTime)==0){
							showDatedaoqiInform(0);
						}else{
							disableAll();
							// connect() only starts its own thread and returns at once. So
							// vpnstate 1 and stop false are written right after the empty request,
							// not once the tunnel is up.
							Thread thread = new Thread(){
								@Override
								public void run(){
									DebugUtil.debug(TAG, "---------断开vpn连接后重连------获取空信息----------");
									HttpUtils.sendPostRequest_Null(Constants.getNull, null);
									connect();
									edit.putInt("vpnstate", 1);
									edit.putBoolean("stop", false);
									edit.commit();
								}
							};
							thread.start();
						}
					}else{
						Toast.makeText(context, "获取用户信息失败，请稍候再试。", 4000).show();
					}
				}
				break;
			}
		}
	};

	/**
	 * On gaining focus, redraws the button from the preferences like the not-running half of
	 * checkState. A missing stop key counts as true here. When not connected, it also stores
	 * isConnected false and re-enables the button.
	 */
	private View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			SharedPreferences settings1 = PreferenceManager
					.getDefaultSharedPreferences(context);
			boolean isConnected = settings1.getBoolean("isConnected", false);
			boolean isStop = settings1.getBoolean("stop", true);
			if (hasFocus) {
				if (isConnected) {
					if (isStop) {
						iv_bg.setBackgroundResource(R.drawable.bg_connected2);
						prompt.setText(R.string.speed_connected_to_disconnected);
					} else {
						iv_bg.setBackgroundResource(R.drawable.yijiasu);
						prompt.setText(R.string.speed_connected);
					}
				} else {
					iv_bg.setBackgroundResource(R.drawable.bg_disconnected2);
					prompt.setText(R.string.speed_disconnected);
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isConnected", false);
					editor.commit();
					enableAll();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugUtil.debug(TAG, "----------onCreate--------------------------");
		netSpeed = new NetSpeed();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 1 marks a fresh view. onPause sets 2, which sends later onResume calls into the refresh
		// branch.
		Constants.refresh=1;
		DebugUtil.debug(TAG, "----------onCreateView--------------------------");
		context = MainFragmentActivity.mainActivity;
		rootView =LayoutInflater.from(context).inflate(R.layout.fragment_speed_layout, null);
		iv_bg = (ImageButton) rootView.findViewById(R.id.iv_bg);
		versionTv = (TextView) rootView.findViewById(R.id.soft_version);
		versionTv.setText(Utils.getSoftVersion());
		iv_bg.setOnFocusChangeListener(focus);
		iv_bg.setOnClickListener(onClick);
		time = (TextView) rootView.findViewById(R.id.time);
		prompt = (TextView) rootView.findViewById(R.id.prompt);
		// Without the tun file, the alert's OK finishes the activity and the startup chain is
		// never started.
		if (!Utils.checkTunFile()) {
			showDialog(getString(R.string.alert_incompatible_tun));
		} else {
			// The chain starts only when the activity already has a MAC address. Without one, no
			// progress dialog is created here.
			if(MainFragmentActivity.macAddress != null){
				 sendnull();
			}
		}
		return rootView;
	}

	/**
	 * First link of the startup chain. It shows progressDialog, sends the empty request on a
	 * thread, then posts SENDNULL so that initUserIp runs on the main thread. The request's reply
	 * is ignored; only its completion matters.
	 */
	private void sendnull() {
		DebugUtil.debug(TAG, "------空请求----");
		NetworkManager nm = new NetworkManager(context);
		// showDialog's OK finishes the activity, so startup stops without a network.
		if (!nm.isNetworkAvailable()) {
			showDialog(getResources().getString(R.string.error_net_disabled));
		} else {
			// progressDialog is first created here. The refresh branch of onResume shows it again
			// when it exists.
			progressDialog = ProgressDialog.show(context, "请稍等...", "努力加载中...", true);
			new Thread() {
				public void run() {
					HttpUtils.sendPostRequest_Null(Constants.getNull, null);
					Message ip = handler.obtainMessage();
					ip.what = SENDNULL;
					handler.sendMessage(ip);
				}
			}.start();

		}
	}

	@Override
	public void onStart() {
		DebugUtil.debug(TAG, "-----speedFragment-----onStart--------------------------");
		super.onStart();
	}

	@Override
	public void onResume() {
		DebugUtil.debug(TAG, "------------onResume-----------Constants.refresh="+Constants.refresh);
		// A pending APK load opens the upgrade screen instead of refreshing. checkState still runs
		// below.
		if(App.apk_load==1){
			Intent intent = new Intent(context, UpgradeActivity.class);
			startActivity(intent);
		}else if(Constants.refresh==2){
			NetworkManager nm = new NetworkManager(context);
			if (!nm.isNetworkAvailable()) {
				showDialog(getResources().getString(R.string.error_net_disabled));
				super.onResume();
				return;
			} else {
				// progressDialog is still null if sendnull never ran, for example when no MAC
				// address was known.
				if (progressDialog != null) {
					progressDialog.show();
				}
				new Thread() {
					@Override
					public void run() {
						DebugUtil.debug(TAG, "-speedfragment-onResume-----空请求----");
						HttpUtils.sendPostRequest_Null(Constants.getNull, null);
						DebugUtil.debug(TAG, "----Constants.userName="+Constants.userName);
						// The outer thread sends the empty request. The inner thread then performs
						// the blocking user-info call, so neither runs on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								DebugUtil.debug("---------speedfragment-onResume-----------","执行刷新");
								Message msg = handlers.obtainMessage();
								Bundle bundle = msg.getData();
								Constants.USER_INFOS = MainFragmentActivity.user.getUserInfo();
								Log.i("info", "获取用户信息");
								if (Constants.USER_INFOS == null) {
									DebugUtil.debug(TAG,"--服务器获取用户信息失败--Constants.USER_INFOS="+ Constants.USER_INFOS);
									// Removing any queued copy first keeps a single failure dialog
									// for this attempt.
									handler.removeMessages(MESSAGE_GET_USERINFO_FAILURE);
									Message mm = handler.obtainMessage(MESSAGE_GET_USERINFO_FAILURE);
									handler.sendMessage(mm);
									Utils.showToastInfo(R.string.server_connection_failure);
								} else {
									// Status 0 means the user must be registered first. After
									// registration succeeds (result 1), user info is read again so
									// the fields below describe the registered account.
									if(Constants.USER_INFOS.getStatus()==0){
										Log.i("info", "注册用户");
										int result = MainFragmentActivity.registerUsers.register();
										Log.i("info注册", "result = "+result);
										if (result==1) {
											Constants.USER_INFOS = MainFragmentActivity.user.getUserInfo();
											if (Constants.USER_INFOS == null) {
												handler.sendEmptyMessage(MESSAGE_GET_USERINFO_FAILURE);
												return;
											}
											Log.i("info", "注册用户成功");
										} else {
											if (progressDialog != null && progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											// A dialog needs a looper, so it is built on the main thread.
											handler.post(new Runnable() {
												@Override
												public void run() {
													// Shows the server-supplied Constants.mess. OK
													// finishes the activity, and the dialog cannot be
													// cancelled.
													AlertDialog alert = new AlertDialog.Builder(context)
														.setMessage(
																Constants.mess)
														.setCancelable(false)
														.setPositiveButton("OK",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,
																			int which) {
																		MainFragmentActivity.mainActivity.finish();
																	}
																}).create();
													alert.show();
												}
											});
											return;
										}
									}
									
									// Each value is copied into the message bundle and into
									// Constants. handlers reads only the Constants fields, and the
									// click and expiry dialogs rely on them too.
									bundle.putString("userName",Constants.USER_INFOS.getUserName());
									Constants.userName = Constants.USER_INFOS.getUserName();
									bundle.putString("userType",Constants.USER_INFOS.getUserType());
									Constants.userType = Constants.USER_INFOS.getUserType();
									bundle.putString("expireDate",Constants.USER_INFOS.getExpireDate());
									Constants.expireDate = Constants.USER_INFOS.getExpireDate();
									bundle.putString("validTime",Constants.USER_INFOS.getValidTime());
									Constants.validTime = Constants.USER_INFOS.getValidTime();
									bundle.putString("fingerprint",Constants.USER_INFOS.getFingerprint());
									Constants.fingerprint = Constants.USER_INFOS.getFingerprint();
									// handlers refreshes the user ID and remaining-days text; then
									// the progress dialog is hidden.
									handlers.sendMessage(msg);
									handler.sendEmptyMessage(MESSAGE_HIHE_PROCESS);
								}
							}
						}).start();
					}
				}.start();
			}
		}
		// Runs at once on the main thread, before the refresh threads finish, so it draws the
		// flags as currently stored.
		checkState();
		super.onResume();
	}
	
	@Override//界面跳转时改变为停止状态
	public void onPause() {
		DebugUtil.debug(TAG, "------------onPause-------------");
		Constants.refresh=2;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		boolean isConnected = settings.getBoolean("isConnected", false);
		if(isConnected){
			edit.putBoolean("stop",true);
		}
		edit.commit();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Shows a fixed 500×240 non-cancellable dialog whose button finishes the activity. The size is
	 * applied after show(), once the dialog window exists.
	 */
	private void showDisableDialog(String msg){
		View contentView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, null);
		Button btn = (Button)contentView.findViewById(R.id.cancel_button);
		TextView tv = (TextView)contentView.findViewById(R.id.prompt_info_tv);
		tv.setText(msg);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(contentView, 0, 0, 0, 0);
		dialog.setCancelable(false);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = 500;
		params.height = 240;
		dialog.getWindow().setAttributes(params);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				MainFragmentActivity.mainActivity.finish();
			}
		});
	}

	/**
	 * Message codes handled by handler: SENDNULL triggers initUserIp and GETVERSION triggers
	 * checkVersion.
	 */
	private static final int GETVERSION = 20002;
	private static final int SENDNULL = 20001;
	/**
	 * Decides whether startup may continue. If the preferences already say connected, the IP check
	 * is skipped (isAccess 0) and the saved url is put back into Constants.urls. Otherwise checkIP
	 * decides: 0 goes on to the version check; 1 finishes the activity and opens
	 * AccessFailureActivity; any other value hides progress and shows a toast and an alert.
	 */
	private void initUserIp() {
		NetworkManager nm = new NetworkManager(context);
		if (!nm.isNetworkAvailable()) {
			showDialog(getResources().getString(R.string.error_net_disabled));
		} else {
			Thread th = new Thread() {
				@Override
				public void run() {
					int isAccess = -1;
					DebugUtil.debug(TAG, "----用户IP本地---isAccess="+isAccess);
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
					if(settings.getBoolean("isConnected", false)){
						isAccess = 0;
						// "kong" is the default when no url is stored. init treats the same value
						// as "no saved url".
						Constants.urls = settings.getString("url", "kong");
					}else{
						isAccess = MainFragmentActivity.user.checkIP();
						DebugUtil.debug(TAG, settings.getString("url", "kong")+"  验证ip  "+isAccess);
					}
					DebugUtil.debug(TAG, "----检查用户IP---isAccess="+isAccess);
					if (isAccess == 0) {
						Message msg = handler.obtainMessage(GETVERSION);
						handler.sendMessage(msg);
					} else if (isAccess == 1) {
						Log.i("info", "海外");
						handler.removeMessages(MESSAGE_HIHE_PROCESS);
						Message mm = handler.obtainMessage(MESSAGE_HIHE_PROCESS);
						handler.sendMessage(mm);
						MainFragmentActivity.mainActivity.finish();
						Intent intent = new Intent(context,
								AccessFailureActivity.class);
						startActivity(intent);
					} else {
						handler.removeMessages(MESSAGE_HIHE_PROCESS);
						Message mm = handler.obtainMessage(MESSAGE_HIHE_PROCESS);
						handler.sendMessage(mm);
						Utils.showToastInfo(R.string.server_connection_failure);
						Utils.showNetDisableAlert(R.string.connection_failure_exit);

					}
					// Thread.run with no Runnable target does nothing, so this call has no effect.
					super.run();
				}
			};
			th.start();
		}
	}

	/**
	 * Main dispatcher for the startup chain and its failure paths. Workers post codes here so that
	 * dialogs and view changes happen on this handler's looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDNULL:
				initUserIp();
				break;
			case GETVERSION:
				checkVersion();
				break;
			case MESSAGE_GET_VPNSTATE:
				checkVPNstate();
				break;
			case MESSAGE_GET_USERINFO_FAILURE:
				showFailDialog();
				break;
			case MESSAGE_REGISTER_FAILURE:
				showRegisterFailDialog();
				break;
			// A VPN-info failure and an all-servers failure share one dialog, which also resets
			// the connection flags.
			case MESSAGE_ALL_SERVER_FAILURE:
			case MESSAGE_GET_VPN_FAILURE:
				showAllServerFailDialog();
				break;
			// Any visible progress dialog is replaced by a new one, so progressDialog always
			// points at the one on screen.
			case MESSAGE_SHOW_PROCESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(context,context.getResources().getText(R.string.progress_dialog_info_tittle),context.getResources().getText(R.string.progress_dialog_info_content),true);
				break;
			case MESSAGE_HIHE_PROCESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case MESSAGE_SHOW_INFORM:
				showInformDialog((ArrayList<UserInformBean>) msg.obj);
				break;
			// Sent after the VPN-state query. Notices are fetched only while disconnected; when
			// connected, the progress dialog is just dismissed.
			case MESSAGE_CONTINUE_RUN:
				if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isConnected",false)){
					loadSystemInform();
				}else{
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				break;
			}
		}

	};

	/**
	 * Clears isRunning, isConnected and isChecking, then signals vpnstate_handler so that
	 * checkState redraws the button as disconnected and enabled.
	 */
	private void showAllServerFailDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("isRunning", false);
		edit.putBoolean("isConnected", false);
		edit.putBoolean("isChecking", false);
		edit.commit();

		// The 1000 value is ignored; vpnstate_handler redraws on any message.
		vpnstate_handler.sendEmptyMessage(1000);

		AlertDialog a = new AlertDialog.Builder(context)
				.setMessage(getString(R.string.all_server_failure))
				.setCancelable(false).setPositiveButton("OK", null).create();
		a.show();
	}

	/**
	 * init compares the register() result with this value; 1 means registration succeeded.
	 */
	private static final int CONTINUE_RUN = 1;
	private static final int HAVE_INFORM_INFO = 1;
	/**
	 * Loads notices for Constants.userName on a thread. A non-null list is posted as
	 * MESSAGE_SHOW_INFORM; null only dismisses the progress dialog.
	 */
	private void loadSystemInform() {
		final GetUser user = MainFragmentActivity.user;
		NetworkManager nm = new NetworkManager(context);
		if (!nm.isNetworkAvailable()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showDialog(getResources().getString(R.string.error_net_disabled));
		}  else {
			new Thread(){
				public void run(){
					DebugUtil.debug(TAG, "-----------开始获取系统公告线程------");
					final ArrayList<UserInformBean> beans = user.loadInformInfo(Constants.userName);
					DebugUtil.debug(TAG, "-----------开始获取系统公告线程------bean="+beans);
					if(beans!=null){
						Message msg=handler.obtainMessage();
						msg.what=MESSAGE_SHOW_INFORM;
						msg.obj=beans;
						handler.sendMessage(msg);
						DebugUtil.debug(TAG, "-----------开始获取系统公告线程--显示公告----");
						
					}else{
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					super.run();
				}
			}.start();
		}
		
	}
	
	/**
	 * count is the list size and i is this notice's 1-based position. With notice 0, nothing is
	 * shown. Otherwise a fixed-size dialog opens. If next is 1, its button dismisses the dialog;
	 * any other next value kills the process. For example, with 3 notices, only the button of
	 * notice i=3 also hides the progress dialog.
	 */
	private void showUserInform(final UserInformBean bean, final int count,final int i) {
		DebugUtil.debug(TAG, "-----showUserInform----------bean="+bean);
		if(bean.getNotice()==0){//0：不需要显示公告,1：需要显示公告
			DebugUtil.debug(TAG, "-----------无公告，继续下面的事务----");
		}else{
			View contentView = LayoutInflater.from(context).inflate(R.layout.user_inform_layout, null);
			TextView tittle = (TextView)contentView.findViewById(R.id.inform_tittle_tv);
			TextView content = (TextView)contentView.findViewById(R.id.inform_info_tv);
			Button btn = (Button)contentView.findViewById(R.id.inform_cancel_button);
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setView(contentView, 0, 0, 0, 0);
			dialog.setCancelable(false);
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = 500;
			params.height = 400;
			dialog.getWindow().setAttributes(params);
			tittle.setText(bean.getTitle());
			content.setText(bean.getContent());
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(bean.getNext()==1){
						dialog.dismiss();
						DebugUtil.debug(TAG, "-----------当前显示的是公告----");
						if(count==i){
							DebugUtil.debug(TAG, "-----------无公告，继续下面的事务----");
							progressDialog.dismiss();
							handler.removeMessages(MESSAGE_HIHE_PROCESS);
							Message mm = handler.obtainMessage(MESSAGE_HIHE_PROCESS);
							handler.sendMessage(mm);
						}
					}else{
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
			// Focus is set on the button so a remote or keypad can confirm it directly.
			btn.requestFocus();
		}
	}

	/**
	 * Runs after the version check. It redraws, then on a thread loads user info, registering if
	 * status is 0. A null result or status -999 resets the connection flags and shows the failure
	 * dialog. On success, it fills Constants, updates the text via handlers and posts
	 * MESSAGE_GET_VPNSTATE.
	 */
	private void init() {
		NetworkManager nm = new NetworkManager(context);
		if (!nm.isNetworkAvailable()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showDialog(getResources().getString(R.string.error_net_disabled));
		} else {
			checkState();
			DebugUtil.debug(TAG, "----Constants.userName="+Constants.userName);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handlers.obtainMessage();
					Bundle bundle = msg.getData();
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
					// A saved url other than the "kong" default is put into Constants.urls before
					// the user-info request.
					String url = settings.getString("url", "kong");
					if(!url.equals("kong")){
						Constants.urls = url;
						DebugUtil.debug(TAG, "获取用户信息开始时--优先执行的url"+Constants.urls);
					}
					Constants.USER_INFOS = MainFragmentActivity.user
							.getUserInfo();
					DebugUtil.debug(TAG, "获取用户信息结束时--的url"+ Constants.urls + "Constants.USER_INFOS = "
							+ Constants.USER_INFOS);
					if (Constants.USER_INFOS == null) {
						DebugUtil.debug(TAG,"--服务器获取用户信息失败--Constants.USER_INFOS="+ Constants.USER_INFOS);
						// Reset so that checkState draws a disconnected, enabled button after the
						// failure.
						SharedPreferences.Editor edit = settings.edit();
						edit.putBoolean("isConnected", false);
						edit.putBoolean("isRunning", false);
						edit.putBoolean("stop", true);
						edit.commit();
						handler.removeMessages(MESSAGE_GET_USERINFO_FAILURE);
						Message mm = handler.obtainMessage(MESSAGE_GET_USERINFO_FAILURE);
						handler.sendMessage(mm);
						Utils.showToastInfo(R.string.server_connection_failure);
					} else {
						if (Constants.USER_INFOS.getStatus()==0) {
							int result = MainFragmentActivity.registerUsers.register();
							// Any result other than 1 shows the registration-failure dialog, whose
							// OK finishes the activity.
							if (result != CONTINUE_RUN) {
								handler.removeMessages(MESSAGE_REGISTER_FAILURE);
								Message mm = handler.obtainMessage(MESSAGE_REGISTER_FAILURE);
								handler.sendMessage(mm);
								return;
							}
							Constants.USER_INFOS = MainFragmentActivity.user.getUserInfo();
							if (Constants.USER_INFOS == null) {
								handler.sendEmptyMessage(MESSAGE_GET_USERINFO_FAILURE);
								return;
							}
						}else if(Constants.USER_INFOS.getStatus()==-999){
							DebugUtil.debug(TAG,"--服务器获取用户信息失败--Constants.USER_INFOS="+ Constants.USER_INFOS);
							SharedPreferences.Editor edit = settings.edit();
							edit.putBoolean("isConnected", false);
							edit.putBoolean("isRunning", false);
							edit.putBoolean("stop", true);
							edit.commit();
							handler.removeMessages(MESSAGE_GET_USERINFO_FAILURE);
							Message mm = handler.obtainMessage(MESSAGE_GET_USERINFO_FAILURE);
							handler.sendMessage(mm);
							Utils.showToastInfo(R.string.server_get_failure_user);
							return;
						}
						bundle.putString("userName",
								Constants.USER_INFOS.getUserName());
						Constants.userName = Constants.USER_INFOS.getUserName();
						bundle.putString("userType",
								Constants.USER_INFOS.getUserType());
						Constants.userType = Constants.USER_INFOS.getUserType();
						bundle.putString("expireDate",
								Constants.USER_INFOS.getExpireDate());
						Constants.expireDate = Constants.USER_INFOS
								.getExpireDate();
						bundle.putString("validTime",
								Constants.USER_INFOS.getValidTime());
						Constants.validTime = Constants.USER_INFOS
								.getValidTime();
						bundle.putString("expire_timestamp",
								Constants.USER_INFOS.getEexpire_timestamp());
						// The expiry and current timestamps are kept as strings.
						// showDatedaoqiInform's pay button subtracts one from the other.
						Constants.expire_timestam = Constants.USER_INFOS.getEexpire_timestamp();
						bundle.putString("now_timestamp",
								Constants.USER_INFOS.getEexpire_timestamp());
						Constants.now_timestam = Constants.USER_INFOS.getNow_timestamp();
						bundle.putString("fingerprint",
								Constants.USER_INFOS.getFingerprint());
						Constants.fingerprint = Constants.USER_INFOS.getFingerprint();
						handlers.sendMessage(msg);
						
						// Continues the chain: checkVPNstate runs on the main thread and starts
						// its own request thread.
						Message vpnstate_msg = handler.obtainMessage();
						vpnstate_msg.what = MESSAGE_GET_VPNSTATE;
						handler.sendMessage(vpnstate_msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Any message, whatever its what code (1000 or 201405 here), just redraws the button through
	 * checkState.
	 */
	Handler vpnstate_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkState();
		}
	};

	/**
	 * Runs after user info is stored in Constants. It shows the user ID and sends device info when
	 * the stored fingerprint differs from this device's Build.FINGERPRINT. It then writes the
	 * remaining-days text and may open an expiry or reminder dialog.
	 */
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Constants.userName != null) {
				Log.i("info", "用户名开始"+Constants.userName);
				String ms = "请记录您的用户ID:"+Constants.userName+",将在支付中使用";
				username_tv = (TextView)rootView.findViewById(R.id.speed_username);
				username_tv.setText(ms);
				Log.i("info", "用户名结束"+Constants.userName);
				// Constants.fingerprint must be non-null whenever userName is set, or trim()
				// throws.
				if(!Constants.fingerprint.trim().equals(Build.FINGERPRINT.trim())){
					printDeviceInf();
				}
			}

			if(Constants.validTime !=null){
				// valueOf throws NumberFormatException on non-numeric text. The userType check
				// below needs userType to be non-null.
				int t = Integer.valueOf(Constants.validTime);
				if(Constants.userType.equals("free")){
					time.setText("尊敬的用户,您当前还可以使用"+ Constants.validTime + "天,到期时间"+ Constants.expireDate);
				}else{
					time.setText("尊敬的VIP用户,您当前还可以使用"+ Constants.validTime + "天,到期时间"+ Constants.expireDate);
				}
				// t ≤ 0 replaces the text and opens the expiry dialog. For 1 to 3 days, the
				// reminder shows only while show_date_count is 1. showDateEndInform stores 2, so a
				// t=2 reminder appears on the first run and not on later ones.
				if(t<=0){//到期时间判断
					time.setText("尊敬的用户,您的网趣极速通已于"+Constants.expireDate+"到期，请您尽快续交费用.");
					showDatedaoqiInform(t);
					DebugUtil.debug(TAG, "-----------当前执行的是到期时间判断操作----可用时间为："+t+"天");
				}else if(t>0 && t<=3){//剩余三天内提示使用剩余时间
					SharedPreferences show_notice_pref = PreferenceManager
							.getDefaultSharedPreferences(context);
					int show_date_count = show_notice_pref.getInt("show_date_count", 1);
					DebugUtil.debug(TAG, "-----------当前执行的是七日内日期判断操作----show_date_count="+show_date_count);
					if(show_date_count==1){
						showDateEndInform(t);
					}
				}
			}
		}
	};
	
	/**
	 * The date argument is only logged. The cancel button is hidden, so pay is the only way to
	 * close the dialog. Pay switches the pager to page 1 and sets the daopay background.
	 */
	private void showDatedaoqiInform(int date) {
		DebugUtil.debug(TAG, "-----showDatedaoqiInform----------date="+date);
		View contentView = LayoutInflater.from(context).inflate(R.layout.user_date_end_inform_layout, null);
		TextView tittle = (TextView)contentView.findViewById(R.id.user_date_notice);
		TextView content = (TextView)contentView.findViewById(R.id.user_date_notice_content);
		Button btn_pay = (Button)contentView.findViewById(R.id.inform_pay_button);
		Button btn_pay_cancel = (Button)contentView.findViewById(R.id.inform_pay_cancel_button);
		btn_pay_cancel.setVisibility(View.GONE);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(contentView, 0, 0, 0, 0);
		dialog.setCancelable(false);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = 500;
		params.height = 400;
		dialog.getWindow().setAttributes(params);
		tittle.setText("温馨提示");
		content.setText("尊敬的用户,您的网趣极速通已于"+ Constants.expireDate+"到期，请您尽快续交费用.");
		btn_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Both values must be numeric strings. For example, expire 1000 and now 1200 give
				// -200, so the VPN is disconnected; 1500 and 1200 give 300, and the VPN stays up.
				long use_time = Long.valueOf(Constants.expire_timestam)- Long.valueOf(Constants.now_timestam);
				DebugUtil.debug(TAG, "可用时间"+use_time);
				if(use_time<=0){
					disconnect();
				}
				MainFragmentActivity.viewPager.setCurrentItem(1);
				MainFragmentActivity.btnBackground.setBackgroundResource(R.drawable.daopay);
				DebugUtil.debug(TAG, "-----------当前执行的是续费操作----");
			}
		});
		btn_pay_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//交费取消操作
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		btn_pay.requestFocus();
		
	}
	
	/**
	 * show_date_count is stored as 2 before the dialog opens, so the reminder is counted as shown
	 * even if the dialog never completes. Here the cancel button is made visible and only closes
	 * the dialog.
	 */
	private void showDateEndInform(int date) {
		SharedPreferences show_notice_pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = show_notice_pref.edit();
		edit.putInt("show_date_count", 2);
		edit.commit();
		DebugUtil.debug(TAG, "-----showDateEndInform----------date="+date);
		View contentView = LayoutInflater.from(context).inflate(R.layout.user_date_end_inform_layout, null);
		TextView tittle = (TextView)contentView.findViewById(R.id.user_date_notice);
		TextView content = (TextView)contentView.findViewById(R.id.user_date_notice_content);
		Button btn_pay = (Button)contentView.findViewById(R.id.inform_pay_button);
		Button btn_pay_cancel = (Button)contentView.findViewById(R.id.inform_pay_cancel_button);
		if(btn_pay_cancel.getVisibility()==View.GONE){
			btn_pay_cancel.setVisibility(View.VISIBLE);
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(contentView, 0, 0, 0, 0);
		dialog.setCancelable(false);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = 500;
		params.height = 400;
		dialog.getWindow().setAttributes(params);
		tittle.setText("温馨提示");
		content.setText("尊敬的用户,您当前还可以使用"+ date+"天,到期时间为"+Constants.expireDate+",为了不影响您的正常使用，请您尽快续交费用.");
		btn_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				MainFragmentActivity.viewPager.setCurrentItem(1);
				MainFragmentActivity.btnBackground.setBackgroundResource(R.drawable.daopay);
				DebugUtil.debug(TAG, "-----------当前执行的是续费操作----");
			}
		});
		btn_pay_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DebugUtil.debug(TAG, "-----------当前执行的是继续观看操作------------");
			}
		});
		btn_pay.requestFocus();
	}

	/**
	 * Codes handled by handler's switch; each must differ from every other case value there.
	 */
	private static final int MESSAGE_GET_USERINFO_FAILURE = 20004;
	private static final int MESSAGE_REGISTER_FAILURE = 20005;
	private static final int MESSAGE_ALL_SERVER_FAILURE = 20006;
	private static final int MESSAGE_GET_VPN_FAILURE = 20007;
	
	private static final int MESSAGE_ACCESS_SUCEED = 100;
	private static final int MESSAGE_SHOW_INFORM = 101;
	private static final int MESSAGE_CONTINUE_RUN = 102;
	private static final int MESSAGE_SHOW_PROCESS = 103;
	private static final int MESSAGE_HIHE_PROCESS = 104;
	private static final int MESSAGE_GET_VPNSTATE = 20003;

	/**
	 * Needs a username and a MAC address. The thread posts spid, username and mac. Status 1 stores
	 * connected with stop true and vpnstate 1. Status 0 clears the flags. Any other status
	 * dismisses progress and shows a toast through App.mHandler. An empty reply changes nothing.
	 */
	public void checkVPNstate() {
		if(Constants.userName!=null&&MainFragmentActivity.macAddress!=null){
			NetworkManager nm = new NetworkManager(context);
			if (!nm.isNetworkAvailable()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showDialog(getResources().getString(R.string.error_net_disabled));
			}else {
				new Thread(){
					public void run(){
						DebugUtil.debug(TAG, "-----checkVpnState-------");
						try{
							Map<String, String> params = new HashMap<String, String>();
							params.put("spid", Constants.spid);
							params.put("username", Constants.userName);
							params.put("mac", MainFragmentActivity.macAddress);
							DebugUtil.debug(TAG, "----checkVPNstate="+params);
							Log.i("info","vpnState = "+"发送VPN");
							String result = HttpUtils.sendPostRequest(Constants.getVpnState, params);
							DebugUtil.debug(TAG, "----getVpnState_result="+result);
							if (!TextUtils.isEmpty(result)) {
								JSONObject resultObj = new JSONObject(result);
								status = resultObj.getInt("status");
								DebugUtil.debug(TAG, "----getVpnState_status="+status);
								if (status == 1) {
									SharedPreferences settings = PreferenceManager
											.getDefaultSharedPreferences(context);
									SharedPreferences.Editor edit = settings.edit();
									edit.putBoolean("isConnected", true);
									edit.putBoolean("isRunning", false);
									edit.putBoolean("stop", true);
									edit.putInt("vpnstate", 1);
									edit.commit();
								} else if (status == 0) {
									SharedPreferences settings = PreferenceManager
											.getDefaultSharedPreferences(context);
									SharedPreferences.Editor edit = settings.edit();
									edit.putBoolean("isConnected", false);
									edit.putBoolean("isRunning", false);
									edit.putBoolean("stop", false);
									edit.putInt("vpnstate", 0);
									edit.commit();
								} else {
									if(progressDialog != null&& progressDialog.isShowing()){
										progressDialog.dismiss();
									}
									App.mHandler.obtainMessage(App.SHOW_TOAST_INFO, "获取vpn状态失败,请稍候重试").sendToTarget();
								}
							}
						} catch (JSONException e) {
							DebugUtil.error(TAG, "Method checkVPNstate error.", e);
						}
						// Reached after any reply, an empty reply or a JSON error: the button is
						// redrawn and the chain moves on to the notices step.
						vpnstate_handler.sendEmptyMessage(201405);
						Message count_msg = handler.obtainMessage();
						count_msg.what = MESSAGE_CONTINUE_RUN;
						handler.sendMessage(count_msg);
					}
				}.start();
			}
		}else{
			// Without a username or MAC, the progress dialog is dismissed, a hide message is
			// queued and a toast is shown.
			progressDialog.dismiss();
			handler.removeMessages(MESSAGE_HIHE_PROCESS);
			Message mm = handler.obtainMessage(MESSAGE_HIHE_PROCESS);
			handler.sendMessage(mm);
			Toast.makeText(context, "获取用户信息失败,请稍候重试", 4000).show();
		}
	}

	/**
	 * Posts mac and spid to the version URL, then to the backup URL if the first reply is empty.
	 * Only a newer versionCode leads to UPGARDE.
	 */
	public void checkVersion() {
		NetworkManager nm = new NetworkManager(context);
		if (!nm.isNetworkAvailable()) {
			showDialog(getResources().getString(R.string.error_net_disabled));
		}  else {
			new Thread() {
				public void run() {
					try {
						DebugUtil.debug(TAG,
								"-----checkVersion----");
						Map<String, String> params = new HashMap<String, String>();
						params.put("mac", MainFragmentActivity.macAddress);
						params.put("spid", Constants.spid);
						DebugUtil.debug(TAG,
								"-----checkVersion----params="+params);
						String result = HttpUtils.sendPostRequest(
								Constants.URL_CHECK_VERSION, params);
						DebugUtil.debug(TAG,
								"-----checkVersion----result="+result);
						if(TextUtils.isEmpty(result)){
							result = HttpUtils.sendPostRequest(
									Constants.URL_CHECK_VERSION_BACKUP, params);
						}
						if (!TextUtils.isEmpty(result)) {
							UpgradeInfo ugi = UpgradeInfo.parse(result);
							DebugUtil.debug(TAG,
									"ugi + " + ugi);
							// ERROR_JSON_PARSE and OK both lead to init, so a missing or unparsable
							// version reply does not block startup. Only a versionCode above
							// App.localVersion turns aside to the upgrade screen.
							if (ugi == null) {
								upgradeHandler.sendEmptyMessage(Parameters.ERROR_JSON_PARSE);
							} else {
								if (ugi.getVersionCode() > App.localVersion) {
									// Any queued UPGARDE is removed first, so the upgrade screen
									// is requested once.
									upgradeHandler.removeMessages(UPGARDE);
									upgradeHandler.sendEmptyMessage(UPGARDE);
									isNeedUpData = true;
								} else {
									upgradeHandler.sendEmptyMessage(Parameters.OK);
									isNeedUpData = false;
								}
							}
						} else {
							upgradeHandler.sendEmptyMessage(Parameters.ERROR_JSON_PARSE);
						}
					} catch (Exception e) {
						DebugUtil.error(TAG, "Method checkVersion error.", e);
						upgradeHandler.sendEmptyMessage(Parameters.ERROR_JSON_PARSE);
					}
				};
			}.start();
		}
	}

	/**
	 * Public and static, so it is shared across fragment instances. It is created in sendnull and
	 * recreated by MESSAGE_SHOW_PROCESS.
	 */
	public static ProgressDialog progressDialog;
	private static final int UPGARDE = 151;

	/**
	 * @Description: 升级处理handler
	 */
	private Handler upgradeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// ERROR_JSON_PARSE and OK both go on to init. UPGARDE does not call init, so the
			// startup chain ends at the upgrade screen, or does nothing when App.isHideUpgradeView
			// is set.
			switch (msg.what) {
			case Parameters.ERROR_JSON_PARSE:
				init();
				break;
			case Parameters.OK:
				init();
				break;
			case UPGARDE:
				if (!App.isHideUpgradeView) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showUpgradeDialog(context);
				}
				break;
			}
		}
	};

	/**
	 * The context parameter shadows the static field and is used to start UpgradeActivity.
	 */
	private void showUpgradeDialog(final Context context) {
		Intent intent = new Intent(context,
				UpgradeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Draws from the preferences. While running: connected shows disconnecting; isChecking shows
	 * checking; otherwise connecting; the button is disabled. When not running: connected with
	 * stop shows connected-to-disconnected; connected alone shows connected; otherwise
	 * disconnected; the button is enabled. For example, isRunning false, isConnected true and stop
	 * false give the yijiasu image. A null username forces isRunning to false first.
	 */
	public void checkState() {
		if(iv_bg!=null&&prompt!=null){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			if(Constants.userName==null){
				SharedPreferences.Editor edit = settings.edit();
				edit.putBoolean("isRunning", false);
				edit.commit();
			}
			boolean isRunning = settings.getBoolean("isRunning", false);
			boolean isConnected = settings.getBoolean("isConnected", false);
			boolean isStop = settings.getBoolean("stop", false);
			boolean isChecking = settings.getBoolean("isChecking", false);
			DebugUtil.debug(TAG, "-----isRunning="+isRunning+"--isConnected="+isConnected+"--isStop="+isStop+"--isChecking="+isChecking);
			if (isRunning) {
				if (isConnected) {
					iv_bg.setBackgroundResource(R.drawable.bg_disconnecting2);
					prompt.setText(R.string.speed_disconnecting);
				} else {
					if(isChecking){
						iv_bg.setBackgroundResource(R.drawable.bg_checking);
						prompt.setText(R.string.speed_checking);
					}else{
						iv_bg.setBackgroundResource(R.drawable.bg_connecting2);
						prompt.setText(R.string.speed_connecting);
					}
				}
				disableAll();
			} else {
				if (isConnected) {
					if (isStop) {
						iv_bg.setBackgroundResource(R.drawable.bg_connected2);
						prompt.setText(R.string.speed_connected_to_disconnected);
					} else {
						iv_bg.setBackgroundResource(R.drawable.yijiasu);
						prompt.setText(R.string.speed_connected);
					}
				} else {
					iv_bg.setBackgroundResource(R.drawable.bg_disconnected2);
					prompt.setText(R.string.speed_disconnected);
				}
				enableAll();
			}
		}

	}

	/**
	 * On a thread, stores running and checking and redraws, then fetches VPN info. Null info posts
	 * MESSAGE_GET_VPN_FAILURE. Otherwise it picks the fastest server, clears isChecking and checks
	 * the certificate. With a certificate, it hides progress and starts the VPN with an empty
	 * UserInfo; without one, it shows an alert.
	 */
	public void connect() {
		new Thread() {
			@Override
			public void run() {
				final SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				final SharedPreferences.Editor edit = settings.edit();
				edit.putBoolean("isRunning", true);
				edit.putBoolean("isConnected", false);
				edit.putBoolean("isChecking", true);
				edit.commit();
				// This redraw shows the checking image while the speed probes below are running.
				vpnstate_handler.sendEmptyMessage(1000);
				GetVpn vpns = new GetVpn(context);
				Constants.USER_VPN = vpns.getVpn();
				if (Constants.USER_VPN == null) {
					Message msg = Message
							.obtain(handler, MESSAGE_GET_VPN_FAILURE);
					msg.sendToTarget();
				} else {
					if (TextUtils.isEmpty(Constants.USER_VPN.getServerIp())) {
						JSONArray array = new JSONArray();
						for (int i = 0; i < DEFAULT_SERVICES.length; i++) {
							array.put(DEFAULT_SERVICES[i]);
						}
						// The default list is stored as a JSON array string, the same format
						// parseBestServer parses.
						Constants.USER_VPN.setServerIp(array.toString());
					}

					String bestServer = parseBestServer(Constants.USER_VPN
							.getServerIp());
					DebugUtil.debug(TAG, "-------bestServer=" + bestServer);
					// When no server beats SPEED_MIN, the first default address is used.
					if (TextUtils.isEmpty(bestServer)) {
						bestServer = "203.0.113.1";
					}
					// Replaces the list with the single chosen address, which vpn.init then
					// receives.
					Constants.USER_VPN.setServerIp(bestServer);
					edit.putBoolean("isChecking", false);
					edit.commit();
					vpnstate_handler.sendEmptyMessage(1000);
					
					boolean hasCert = Utils.checkCert(context, Constants.USER_VPN);
					DebugUtil.debug(TAG, "-------connect--vpn----hasCert="+hasCert);
					if (hasCert) {
						Message msg3 = dialogHandler.obtainMessage();
						msg3.what = DismissPregress;
						dialogHandler.sendMessage(msg3);
						
						// Connect vpn.
						UserInfo userInfo = new UserInfo();
						MainFragmentActivity.mainActivity.vpn.init(Constants.USER_VPN.getServerIp(), userInfo);
						MainFragmentActivity.mainActivity.vpn.connectVpn();
					} else {
						Message msg3 = dialogHandler.obtainMessage();
						msg3.what = UpdateAlert;
						msg3.obj = context.getResources().getString(R.string.error_cert_not_exist);
						dialogHandler.sendMessage(msg3);
					}
				}

			};
		}.start();
	}

	/**
	 * Parses a JSON array of hosts and probes each one at host + SERVER_FILE_PATH_FOOTER. The
	 * first host is the baseline, and a later host wins only if strictly faster, so ties keep the
	 * earlier one. For example, speeds [2, 5, 5] pick the second host, and [0, 0] return null.
	 * Invalid JSON or empty input also returns null.
	 */
	private String parseBestServer(String serverIp) {
		DebugUtil.debug(TAG, "Server list json --> " + serverIp);
		String server = null;
		if (!TextUtils.isEmpty(serverIp)) {
			try {
				float speed = 0.0f;
				JSONArray jsonArray = new JSONArray(serverIp);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						server = jsonArray.optString(i);
						speed = netSpeed.check(server + Constants.SERVER_FILE_PATH_FOOTER);
						continue;
					}
					float speedTemp = netSpeed.check(jsonArray.optString(i)
							+ Constants.SERVER_FILE_PATH_FOOTER);
					if (speedTemp > speed) {
						server = jsonArray.optString(i);
						speed = speedTemp;
					}
				}
				if (speed > SPEED_MIN) {
					return server;
				}
				return null;
			} catch (JSONException e) {
				DebugUtil.error(TAG, "Method parseBestServer error", e);
			}
		}
		return null;
	}

	/**
	 * Delegates to the activity's vpn object. No preference flags are changed here.
	 */
	protected void disconnect() {
		MainFragmentActivity.mainActivity.vpn.disconnectVpn();
	}

	/**
	 * Reuses one static dialog. If it is already showing, only its message changes.
	 */
	private static void showProgress(String message) {
		if (progress == null) {
			progress = new ProgressDialog(context);
			progress.setCancelable(false);
		}
		progress.setMessage(message);
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	public static void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * The null check lets this run before onCreateView has bound the button.
	 */
	private void enableAll() {
		if (iv_bg != null)
			iv_bg.setEnabled(true);
	}

	private void disableAll() {
		if (iv_bg != null)
			iv_bg.setEnabled(false);
	}

	/**
	 * For conditions that stop the app: the alert's OK finishes the activity.
	 */
	private static void showDialog(String string) {
		showAlert(string, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainFragmentActivity.mainActivity.finish();
			}
		});
	}

	/**
	 * Keeps one alert in the activity's alert field, dismissing any visible one before replacing
	 * it. A null posClick makes OK just close the dialog.
	 */
	private static void showAlert(String message,
			DialogInterface.OnClickListener posClick) {
		if (MainFragmentActivity.mainActivity.alert != null && MainFragmentActivity.mainActivity.alert.isShowing()) {
			MainFragmentActivity.mainActivity.alert.dismiss();
		}
		MainFragmentActivity.mainActivity.alert = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", posClick).setCancelable(false)
				.create();
		MainFragmentActivity.mainActivity.alert.show();
	}

	private static void dismissAlert() {
		if (MainFragmentActivity.mainActivity.alert != null && MainFragmentActivity.mainActivity.alert.isShowing()) {
			MainFragmentActivity.mainActivity.alert.dismiss();
		}
	}
	
	
	/**
	 * Sends build fields, MAC addresses, hardware, storage, memory and screen size as one JSON
	 * string, with spid and mac, to Constants.sendInfo. The reply is ignored. handlers calls this
	 * when the stored fingerprint differs from the device's.
	 */
	private void printDeviceInf(){
		NetworkManager nm = new NetworkManager(context);
		if (!nm.isNetworkAvailable()) {
			showDialog(getResources().getString(R.string.error_net_disabled));
		}  else {
			new Thread() {
			public void run() {
				collect_info collect = new collect_info(context);
				Map<String, String> info_map = new HashMap<String, String>();
				info_map.put("Release", Build.VERSION.RELEASE);
				info_map.put("Sdk", Build.VERSION.SDK);
				info_map.put("Android_id", Utils.uniqueCodes(context));
				info_map.put("Model", Build.MODEL);
				info_map.put("Board", Build.BOARD);
				info_map.put("Brand", Build.BRAND);
				info_map.put("Device", Build.DEVICE);
				info_map.put("id_version", Build.ID);
				info_map.put("Manufacturer", Build.MANUFACTURER);
				info_map.put("Mac", "eth0="+MainFragmentActivity.eth0+",wlan0="+MainFragmentActivity.wlan0);
				info_map.put("Fingerprint", Build.FINGERPRINT);
				info_map.put("Hardware", collect.getHardware());
				info_map.put("ROM", collect.getRomTotalSize()+"/"+collect.getRomAvailableSize());
				info_map.put("SDcard", collect.getSDTotalSize()+"/"+collect.getSDAvailableSize());
				info_map.put("Memory", collect.getTotalMemory()+"/"+collect.getAvailMemory());
				Display screen_size = MainFragmentActivity.mainActivity.getWindowManager().getDefaultDisplay();
				int H = screen_size.getHeight();
				int W = screen_size.getWidth();
				info_map.put("Screen_resolution", "W="+W+",H="+H);
				
				JSONObject json = new JSONObject(info_map);
				DebugUtil.debug(TAG, json.toString());
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("info", json.toString());
				params.put("spid", Constants.spid);
				params.put("mac", MainFragmentActivity.macAddress);
				
				HttpUtils.sendPostRequest(Constants.sendInfo, params);
			}
			}.start();
		}
	}
	
	/**
	 * Dismisses progress, then opens a dialog per notice with its 1-based position. For example, 2
	 * notices call showUserInform(b1, 2, 1) and then (b2, 2, 2), and the dialogs stack.
	 */
	private void showInformDialog(ArrayList<UserInformBean> beans) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(beans!=null){
			for(int i =0;i<beans.size();i++){
				UserInformBean bean = beans.get(i);
				showUserInform(bean,beans.size(),i+1);
			}
		}
		DebugUtil.debug(TAG, "-----------开始获取系统公告线程--无公告显示----");
	}
	
	/**
	 * Non-cancellable, so OK is the only way out, and it finishes the activity.
	 */
	private void showRegisterFailDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AlertDialog alert = new AlertDialog.Builder(context)
				.setMessage("注册用户信息失败,请稍候再试。")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MainFragmentActivity.mainActivity.finish();
							}
						}).create();
		alert.show();
	}
	
	/**
	 * Shown when user info could not be loaded. It cannot be cancelled, and its OK finishes the
	 * activity.
	 */
	private void showFailDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AlertDialog al = new AlertDialog.Builder(context)
				.setMessage("服务器连接超时,请联系客服。")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MainFragmentActivity.mainActivity.finish();
							}
						}).create();
		al.show();
	}
}
