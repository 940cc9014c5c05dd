/*
 * Shows a payment screen with two ways to pay: scanning a QR code for a season or year plan, or
 * typing a card code on an on-screen number pad. onCreateView inflates the layout, wires the focus
 * and click listeners and starts a background price fetch, whose result reaches the UI thread
 * through the handler. onResume builds the per-user QR bitmaps once a user name is known.
 * Confirming a code of at least ten digits opens a progress dialog, posts an empty request on a
 * worker thread and then calls charge, whose result code the handler turns into a success or
 * failure view. The fields reNameDialog, et, mima2 and the dialog views are shared between these
 * steps and always refer to the dialog built last.
 */
package com.allalor.speed.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allalor.speed.Constants;
import com.allalor.speed.R;
import com.allalor.speed.Request.GetPay;
import com.allalor.speed.bean.PayPrice;
import com.allalor.util.DebugUtil;
import com.allalor.util.HttpUtils;
import com.allalor.util.ImageLoader;

import java.io.File;

public class PayFragment extends Fragment {
	public static final String TAG = "PayFragment";	
	private View rootView;
	private TextView notice,tv,tv_price_season,tv_price_year;
	private Button pay_card_button,bt_enter,dialog_ok;
	private EditText et;
	private LinearLayout pay_card_out,pay_card_erwei,quarter,year;
	/**
	 * Holds whichever dialog was built last, either the card-entry pad or the progress dialog, so
	 * dismiss and setCancelable act on that one.
	 */
	private Dialog reNameDialog;
	/**
	 * Card code read when confirm is pressed; charge sends it, so it must be set before
	 * FLAG_SEND_NULL is handled.
	 */
	private String mima2;
	
	//扫码相关
	private ImageView image_twocode,iv_icon,iv_success_failure,iv_failure_notice;
	/**
	 * Per-user QR bitmaps; while they are null, the focus and click handlers show bundled
	 * drawables instead.
	 */
	private Bitmap bt_season,bt_year;
	
	//支付
	private static final int FLAG_PAY_SUCCESS = 1;
	/**
	 * charge posts the int returned by payMethod.charge straight as msg.what, so a return of 1
	 * shows the success view and 0 the failure view.
	 */
	private static final int FLAG_PAY_FAILURE = 0;
	private static final int FLAG_SEND_NULL = 101;
	private static final int FLAG_GET_PRICE = 102;
	private GetPay payMethod;
	
	/** 创建界面 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		
		// payMethod must exist before getPrice starts its thread, and initView must run before the
		// listeners are bound to its views.
		rootView = inflater.inflate(R.layout.activity_pay_fragment, container, false);
		payMethod = new GetPay(getActivity());
		
		initView();
		initListener();
		// Returns at once; the price labels are filled later, when FLAG_GET_PRICE arrives.
		getPrice();
		
		return rootView;
	}

	/** 聚焦界面 */
	public void onResume() {
		// Nothing user-specific is built while the user name is null; a later resume tries again.
		if (Constants.userName != null) {
			tv.setText("请记录您的用户ID:" + Constants.userName + ",将在支付中使用");
			
			if(bt_season == null && bt_season == null){
				
				File file_year_sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"picYear.png");
				File file_season_sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"picSeason.png");
				//删除sd卡的二维码
				if(file_year_sd.exists() && file_season_sd.exists()){
					file_year_sd.delete();
					file_season_sd.delete();
					}
				
				// Codes are written into the files dir again for the current user, replacing those
				// of an earlier one. Each encodes the plan name and the user ID.
				ImageLoader.createQRImage("http://pay.example/pay/jstcode/"+"year"+"/"+Constants.userName, "picYear.png" );
				ImageLoader.createQRImage("http://pay.example/pay/jstcode/"+"season"+"/"+Constants.userName, "picSeason.png" );
				
				// Both codes are loaded from the app's files directory at 280 by 280; the season
				// code is shown first, matching the quarter panel that gets focus below.
				bt_year = ImageLoader.loadBitmap(MainFragmentActivity.mainActivity.getFilesDir()+ "/"
						+ "picYear.png",280,280);
				bt_season = ImageLoader.loadBitmap(MainFragmentActivity.mainActivity.getFilesDir()+ "/"
						+ "picSeason.png",280,280);
				image_twocode.setImageBitmap(bt_season);
			}
			
		}
		
		// Giving the quarter panel focus runs its focus handler, which highlights the QR frame and
		// shows the season code as the starting selection.
		quarter.requestFocus();
		quarter.setFocusable(true); 
		quarter.setFocusableInTouchMode(true);
		
		super.onResume();
	}

	/** 关闭界面 */
	public void onPause() {
		pay_card_button.clearFocus();
		super.onPause();
	}

	/** 给组件绑定资源 */
	private void initView() {
		tv = (TextView) rootView.findViewById(R.id.textView1);
		notice = (TextView) rootView.findViewById(R.id.notice);
		tv_price_year = (TextView) rootView.findViewById(R.id.tv_year_price);
		tv_price_season = (TextView) rootView.findViewById(R.id.tv_quarter_price);
		pay_card_button = (Button) rootView.findViewById(R.id.pay_card_button);
		pay_card_out = (LinearLayout)rootView.findViewById(R.id.pay_card_out);
		pay_card_erwei = (LinearLayout)rootView.findViewById(R.id.pay_card_erwei);
		quarter = (LinearLayout)rootView.findViewById(R.id.quarter);
		year = (LinearLayout)rootView.findViewById(R.id.year);
		
		image_twocode = (ImageView)rootView.findViewById(R.id.image_twocode);
	}

	/** 给组件添加监听器 */
	private void initListener() {
		setonClickListener();
		setonFocusChangeListener();
	}
	
	/** 设置焦点监听器 */
	private void setonFocusChangeListener(){
		pay_card_button.setOnFocusChangeListener(onfocus);
		quarter.setOnFocusChangeListener(onfocus);
		year.setOnFocusChangeListener(onfocus);
	}
	
	/** 设置监听器 */
	private void setonClickListener(){
		pay_card_button.setOnClickListener(click);
		quarter.setOnClickListener(click);
		year.setOnClickListener(click);
	}
	
	/** 给组件设置焦点悬停 */
	View.OnFocusChangeListener onfocus = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Year and quarter share one frame and one image view, so the panel that gained focus
			// last decides which code is shown.
			switch (view.getId()) {
			case R.id.pay_card_button:
				if (hasFocus) {
					pay_card_out.setBackgroundResource(R.drawable.background_select);
					notice.setText("进入淘宝搜索店铺\"蓝海快线\"购买充值卡密");
				} else {
					pay_card_out.setBackgroundResource(R.drawable.background);
				}
				break;
				
			case R.id.year:
				if (hasFocus) {
					pay_card_erwei.setBackgroundResource(R.drawable.background_select);
					if(bt_year != null){
						image_twocode.setImageBitmap(bt_year);
					}else {
						image_twocode.setImageResource(R.drawable.taobao_year);
					}
					notice.setText("使用手机支付宝钱包扫描二维码进行支付");
				} else {
					pay_card_erwei.setBackgroundResource(R.drawable.background);
				}
				break;
				
			case R.id.quarter:
				if (hasFocus) {
					pay_card_erwei.setBackgroundResource(R.drawable.background_select);
					if(bt_season != null){
						image_twocode.setImageBitmap(bt_season);
					}else {
						image_twocode.setImageResource(R.drawable.taobao_season);
					}
					notice.setText("使用手机支付宝钱包扫描二维码进行支付");
				} else {
					pay_card_erwei.setBackgroundResource(R.drawable.background);
				}
				break;
			}
		}
	};
	
	/** 设置点击事件 */
	View.OnClickListener click = new View.OnClickListener() {
		// Mirrors the focus handler for clicks; dialog_ok is registered here from show_chongzhi,
		// not in setonClickListener.
		public void onClick(View v) {
			
			switch (v.getId()) {
				
			case R.id.pay_card_button:
				pay_card_out.setBackgroundResource(R.drawable.background_select);
				show_put_card();
				break;			
			
			case R.id.year:
				
				pay_card_erwei.setBackgroundResource(R.drawable.background_select);
				
				if(bt_year != null){
					image_twocode.setImageBitmap(bt_year);
				}else {
					image_twocode.setImageResource(R.drawable.taobao_year);
				}
				break;
			
			case R.id.quarter:
				
				pay_card_erwei.setBackgroundResource(R.drawable.background_select);
				
				if(bt_season != null){
					image_twocode.setImageBitmap(bt_season);
				}else {
					image_twocode.setImageResource(R.drawable.taobao_season);
				}
				
				
				break;
			
			// By now reNameDialog points to the progress dialog, because show_chongzhi replaced
			// the field.
			case R.id.dialog_ok:
				reNameDialog.dismiss();
				break;
			}
		}
	};

	
	/** 返回支付信息 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Created without a looper argument on the thread that builds the fragment, so the worker
		// threads post here to touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// iv_icon and the other dialog views are set in show_chongzhi; pay results only arrive
			// after it, since charge starts from FLAG_SEND_NULL.
			case FLAG_PAY_FAILURE:
				iv_icon.clearAnimation();
				iv_icon.setBackgroundResource(R.drawable.dialog_failure_chahao);
				iv_success_failure.setBackgroundResource(R.drawable.dialog_failure_sbwenzi);
				iv_failure_notice.setVisibility(View.VISIBLE);
				dialog_ok.setVisibility(View.VISIBLE);
				dialog_ok.setFocusable(true);
				break;
			
			case FLAG_PAY_SUCCESS:
				iv_icon.clearAnimation();
				iv_icon.setBackgroundResource(R.drawable.dialog_success_duihao);
				iv_success_failure.setBackgroundResource(R.drawable.dialog_success_weizi);
				dialog_ok.setVisibility(View.VISIBLE);
				dialog_ok.setFocusable(true);
				
				break;
				
			case FLAG_GET_PRICE:
				PayPrice price = (PayPrice)msg.obj;
				// A null price blanks both labels; otherwise a season price of 30 shows as "30元".
				if(price == null) {
					tv_price_season.setText("");
					tv_price_year.setText("");
				}else {
					tv_price_season.setText(price.getSeason()+"元");
					tv_price_year.setText(price.getYear()+"元");
				}
				break;
			
			// Chaining through the handler makes the empty request finish before charging begins.
			case FLAG_SEND_NULL:
				charge();
				break;
			}
		}
	};
	

	/** 监听用户输入的键盘上键，使其无效 */
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consuming D-pad up keeps focus from leaving the pad upward; other keys fall through
			// to default handling.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				return true;
			}
			return false;
		}
	};

	/** 显示充值dialog */
	private void show_chongzhi(String chargeCode) {
		
		// For a 1920 by 1080 screen the dialog gets height (int)(1080*0.88) = 950 and width 1920,
		// anchored to the bottom.
		DisplayMetrics dm = new DisplayMetrics();
		MainFragmentActivity.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int W = dm.widthPixels;
		int H = dm.heightPixels;
		Log.i("Main", "Width = " + W);
		Log.i("Main", "Height = " + H);
		
		
		reNameDialog = new Dialog(MainFragmentActivity.mainActivity,R.style.FullScreenDialog);
		
		LayoutInflater mLayoutInflater = (LayoutInflater) MainFragmentActivity.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View reNameView = mLayoutInflater.inflate(R.layout.chongzhi_success, null);
		
		iv_icon = (ImageView)reNameView.findViewById(R.id.iv_icon);
		iv_success_failure = (ImageView)reNameView.findViewById(R.id.iv_success_failure);
		iv_failure_notice = (ImageView)reNameView.findViewById(R.id.iv_failure_notice);
		
		dialog_ok = (Button)reNameView.findViewById(R.id.dialog_ok);
		dialog_ok.setOnClickListener(click);
		
		/********** 加载旋转动画************/
		Animation anim = AnimationUtils.loadAnimation(MainFragmentActivity.mainActivity, R.layout.rotate);
		// A linear interpolator keeps the spin at constant speed until the handler clears the
		// animation.
		anim.setInterpolator(new LinearInterpolator());
		iv_icon.startAnimation(anim);
		
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		
		reNameDialog.addContentView(reNameView, params);
		

		WindowManager.LayoutParams p = reNameDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (H * 0.88); // 高度设置为屏幕的0.88
		p.width = (int) (W * 1.0); // 宽度设置为屏幕的1.0
		p.alpha = 0.95f; // 设置本身透明度
		reNameDialog.getWindow().setAttributes(p);
		reNameDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		reNameDialog.show();
		// The dialog stays non-cancellable until the charge worker makes it cancellable again.
		reNameDialog.setCancelable(false);
		
		//发送充值完毕接口空包
		sendNull();
	}
	
	/** 给服务器发送完成交易信息 */
	private void sendNull(){
		new Thread(){
			public void run() {
				// The response is not read; FLAG_SEND_NULL is posted once the call returns.
				HttpUtils.sendPostRequest_Null(Constants.getNull, null);
				handler.sendEmptyMessage(FLAG_SEND_NULL);
			}
		}.start();
	}
	
	/** 获取年卡和季卡的价格 */
	private void getPrice(){
		new Thread(){
			public void run() {
				// getPay blocks off the main thread; a null result is passed on, and the handler
				// then blanks the labels.
				PayPrice price = payMethod.getPay();
				Message msg = handler.obtainMessage(FLAG_GET_PRICE);
				msg.obj = price;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/** 用户充值 */
	private void charge(){
		new Thread(){
			public void run() {
				int resultCode = payMethod.charge(mima2);
				// The dialog becomes cancellable once charge returns, whatever the result code.
				reNameDialog.setCancelable(true);
				
				handler.sendEmptyMessage(resultCode);
			}
		}.start();
	}

	/** 显示淘宝输入密码dialog */
	private void show_put_card() {
		DisplayMetrics dm = new DisplayMetrics();
		MainFragmentActivity.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int W = dm.widthPixels;
		int H = dm.heightPixels;
		DebugUtil.debug(TAG, "Width = " + W);
		DebugUtil.debug(TAG, "Height = " + H);
		

		reNameDialog = new Dialog(MainFragmentActivity.mainActivity,R.style.FullScreenDialog);
		LayoutInflater mLayoutInflater = (LayoutInflater) MainFragmentActivity.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View reNameView = mLayoutInflater.inflate(R.layout.pay, null);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		reNameDialog.addContentView(reNameView, params);

		// Variable names do not match the ids: bt4 is R.id.bt5 and so on; do_click switches on
		// ids, where R.id.bt4 cancels and R.id.bt8 confirms.
		final Button bt1 = (Button) reNameView.findViewById(R.id.bt1);
		final Button bt2 = (Button) reNameView.findViewById(R.id.bt2);
		final Button bt3 = (Button) reNameView.findViewById(R.id.bt3);
		Button bt_cancle = (Button) reNameView.findViewById(R.id.bt4);
		final Button bt4 = (Button) reNameView.findViewById(R.id.bt5);
		final Button bt5 = (Button) reNameView.findViewById(R.id.bt6);
		final Button bt6 = (Button) reNameView.findViewById(R.id.bt7);
		bt_enter = (Button) reNameView.findViewById(R.id.bt8);
		final Button bt7 = (Button) reNameView.findViewById(R.id.bt9);
		final Button bt8 = (Button) reNameView.findViewById(R.id.bt10);
		final Button bt9 = (Button) reNameView.findViewById(R.id.bt11);
		final Button bt0 = (Button) reNameView.findViewById(R.id.bt13);
		Button bt_del = (Button) reNameView.findViewById(R.id.bt14);

		bt1.setOnClickListener(do_click);
		bt2.setOnClickListener(do_click);
		bt3.setOnClickListener(do_click);
		bt4.setOnClickListener(do_click);
		bt5.setOnClickListener(do_click);
		bt6.setOnClickListener(do_click);
		bt7.setOnClickListener(do_click);
		bt8.setOnClickListener(do_click);
		bt9.setOnClickListener(do_click);
		bt0.setOnClickListener(do_click);
		bt_cancle.setOnClickListener(do_click);
		bt_enter.setOnClickListener(do_click);
		bt_del.setOnClickListener(do_click);

		// Only the top row of keys gets the up-key block.
		bt1.setOnKeyListener(onKeyListener);
		bt2.setOnKeyListener(onKeyListener);
		bt3.setOnKeyListener(onKeyListener);

		et = (EditText) reNameView.findViewById(R.id.editText1);
		et.setText("");//清空editText
		// TYPE_NULL keeps the soft keyboard away, so digits come only from the pad buttons.
		et.setInputType(InputType.TYPE_NULL);//禁止软键盘出现

		WindowManager.LayoutParams p = reNameDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (H * 0.88); // 高度设置为屏幕的0.88
		p.width = (int) (W * 1.0); // 宽度设置为屏幕的1.0
		p.alpha = 0.95f; // 设置本身透明度
		reNameDialog.getWindow().setAttributes(p);
		reNameDialog.getWindow().setGravity(Gravity.BOTTOM);

		reNameDialog.show();
		// Setting the content again after show replaces the view that was added before.
		reNameDialog.getWindow().setContentView(reNameView);

		bt_enter.setFocusable(true);
		bt_enter.setFocusableInTouchMode(true);
		// Focus starts on confirm, so pressing OK right away submits the field.
		bt_enter.requestFocus();
	}

	/*
	 * 设置密码输入键盘的点击事件
	 */
	View.OnClickListener do_click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt1:
				et.append("1");
				break;
			case R.id.bt2:
				et.append("2");
				break;
			case R.id.bt3:
				et.append("3");
				break;
			case R.id.bt4:
				reNameDialog.dismiss();
				break;
			case R.id.bt5:
				et.append("4");
				break;
			case R.id.bt6:
				et.append("5");
				break;
			case R.id.bt7:
				et.append("6");
				break;
			case R.id.bt8:
				DebugUtil.debug(TAG, "用户点击了确认按钮");
				// An empty code gets one error; fewer than 10 digits gets another and clears the
				// field; 10 or more digits pass with no upper bound, so "123456789" is rejected
				// and "1234567890" accepted.
				mima2 = et.getText().toString();
				// 完成按钮

				// 密码为空
				if (mima2.length() == 0) {

					et.requestFocus();
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.setError("输入的密码不能为空,请重新输入");
					// 密码位数不对
				} else if (mima2.length()<10) {

					et.requestFocus();
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.setError("输入的密码格式不对,请重新输入");
					et.setText("");
					// 密码格式正确
				} else {
					DebugUtil.debug(TAG, "-----------用户已输入密码");
					// The pad is dismissed before show_chongzhi rebuilds reNameDialog, because the
					// field will then point to the new dialog.
					reNameDialog.dismiss();
					//显示充值对话框
					show_chongzhi(mima2);
				}
				
				break;
			case R.id.bt9:
				et.append("7");
				break;
			case R.id.bt10:
				et.append("8");
				break;
			case R.id.bt11:
				et.append("9");
				break;
			case R.id.bt13:
				et.append("0");
				break;
			case R.id.bt14:
				// 删除
				if (et.getText().toString().length() != 0) {
					et.setText(et.getText().toString().substring(0,
							et.getText().toString().length() - 1));
				}
				break;

			}
		}
	};

}
