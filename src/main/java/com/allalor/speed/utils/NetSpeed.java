/*
 * Measures download speed by fetching a file over HTTP into a temporary file on external storage
 * and dividing bytes read by elapsed time. check runs this on the calling thread and returns bytes
 * per second. checkSyn runs it on a new thread and reports to a listener through handler:
 * per-second KB/s readings as CHECKING messages and the final KB/s as FINISH. The shared allow
 * flag, cleared by the optional limit timer, stops the read loop and is reset to true before each
 * run.
 */
package com.allalor.speed.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.allalor.util.DebugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网速检测类
 */
public class NetSpeed {

	/**
	 * Marked volatile because the timer thread clears it while the download thread reads it.
	 */
	private volatile boolean allow = true;// 是否允许下载
	private int connectTimeout = 10000;// 测速连接超时

	/**
	 * Value is in milliseconds; 0 or less means no limit and no timer is created.
	 */
	private int limitTimeout = 0;// 测速下载时长
	private Timer limitTimer;// 限制时长timer

	private static final String HTTP_HEAD = "http://";// http协议头
	private static final String TAG = NetSpeed.class.getSimpleName();// 获取类名称
	private static final String FILE_SAVE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "speed_net_check";// 文件保存路径
	/**
	 * Set by checkSyn and read on the handler's thread; check leaves it unchanged, so per-second
	 * messages from check go to whichever listener was set last.
	 */
	public OnCheckSpeedListener listener;

	private final static int CHECKING = 111;// 正在测速
	private final static int FINISH = 112;// 测速结束

	/**
	 * 设置连接超时时间（默认为10000毫秒）
	 */
	public void setConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
	}

	/**
	 * 设置测速下载时长，在规定时间内不管是否下载完毕均中断连接计算速度，默认为0不设置
	 */
	public void setLimitTimeout(int timeout) {
		this.limitTimeout = timeout;
	}

	/**
	 * Creates a fresh timer for each run; after limitTimeout ms it clears allow, so the read loop
	 * exits on its next check.
	 */
	private void _startTimer() {

		if (limitTimeout > 0) {

			limitTimer = new Timer();

			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					allow = false;
				}
			};

			limitTimer.schedule(task, limitTimeout);
		}
	}

	private void _stopTimer() {
		// Cancels the timer thread, along with its task if it has not yet fired, once a run ends.
		if (limitTimeout > 0 && null != limitTimer) {
			limitTimer.cancel();
		}
	}

	/**
	 * 获取网速
	 */
	public synchronized float check(String fileUrl) {
		// Reset in case a previous limited run left it false.
		allow = true;
		float speed = 0;
		try {
			speed = _downloadForSpeed(fileUrl);
		} catch (IOException e) {
			// An IO failure is logged and reported as speed 0.
			DebugUtil.error(TAG, "Method _downloadForSpeed error .");
		}
		return speed;
	}

	/**
	 * 异步获取网速
	 */
	public synchronized void checkSyn(final String fileUrl,
			OnCheckSpeedListener listener) {
		// The listener is stored before the thread starts, so handler messages from this run reach
		// it.
		this.listener = listener;
		allow = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					float bytePreS = _downloadForSpeed(fileUrl);

					if (bytePreS > 0) {

						// Converts bytes per second to KB/s truncated to two decimals; for
						// example, 153600 B/s gives 150.0 and 1000 B/s gives 0.97.
						float kb = bytePreS / 1024;

						kb = (int) (kb * 100) / 100f;

						DebugUtil.debug(TAG, "网速测试结果 ： " + kb + " KB/S");

						Message msg = handler.obtainMessage();
						msg.what = FINISH;
						msg.obj = String.valueOf(kb);
						handler.sendMessage(msg);
					} else {
						// A zero or negative result, as from an empty URL or a non-200 reply, is
						// reported as "0".
						Message msg = handler.obtainMessage();
						msg.what = FINISH;
						msg.obj = "0";
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception also ends with a FINISH of "0", so each run sends a FINISH
					// message.
					DebugUtil.error(TAG, e.getMessage());

					Message msg = handler.obtainMessage();
					msg.what = FINISH;
					msg.obj = "0";
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * 获取文件下载速度，返回字节（byte/s）
	 * */
	private float _downloadForSpeed(String fileUrl) throws IOException {

		if (TextUtils.isEmpty(fileUrl)) {
			DebugUtil.error(TAG, "fileUrl must bu not null .");
			return 0;
		}
		if (!fileUrl.startsWith(HTTP_HEAD)) {
			fileUrl = HTTP_HEAD + fileUrl;
		}

		int c = 0;// 当前读取字节数量
		float lenth = 0;// 文件长度Mb

		int downloadCount = 0;// 以下载字节数
		int curTime = 1;//当前时间秒
		int curCount = 0; //当前以下载字节数
		long start, end;// 开始时间，用于计算下载速度

		/** 初始化 URLConnection **/
		URL url = new URL(fileUrl);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(connectTimeout);// 设置连接超时
		httpURLConnection.setReadTimeout(connectTimeout);

		/** 判断响应码 **/
		if (httpURLConnection.getResponseCode() == 200) {

			// The size is used only for logging. For example, 5,242,880 bytes becomes 5120 KB and
			// then 5.0 MB, truncated to two decimals.
			lenth = httpURLConnection.getContentLength() / 1024f;
			lenth = (int) (lenth * 100f / 1024) / 100f;
			DebugUtil.error(TAG, "File size is : " + lenth + " MB.");

			InputStream inputStream = httpURLConnection.getInputStream();// 得到输入流
			// false means the temporary file is overwritten; it is deleted after the run.
			OutputStream outputStream = new FileOutputStream(FILE_SAVE_PATH, // 临时文件路径
					false);
			byte[] buffer = new byte[1024];// 每次存取1k
			// The limit timer starts only after the stream is open, so connect time is not counted
			// against the limit.
			_startTimer();
			curTime = 1;
			curCount = 0;
			start = System.currentTimeMillis();// 开始下载时间

			// The read happens before allow is tested, so when the limit fires, the last buffer
			// read is neither written nor counted.
			while ((c = inputStream.read(buffer)) != -1 && allow) {// 循环从输入流读取
																	// buffer字节
																	// 并判断运行是否下载
				outputStream.write(buffer, 0, c);// 将 buffer 中的字节写入
													// outputStream
				downloadCount += c; // 已下载字节数
				// curCount holds only the bytes read since the last per-second report, while
				// downloadCount keeps the running total.
				curCount +=c;
				/** 当前时间 **/
				if ((System.currentTimeMillis() - start) / 1000 >= curTime) {
					// Once another whole second has elapsed, the bytes counted since the last
					// report are sent as that second's KB/s, and the counter starts again.
					float kb = curCount / 1024f;
					kb = (int) (kb * 100) / 100f;
					DebugUtil.debug(TAG, "网速第 "+ curTime +" 秒结果 ： " + kb + " KB/S");
					curTime++;
					curCount = 0;
					Message msg = handler.obtainMessage();
					msg.what = CHECKING;
					msg.obj = String.valueOf(kb);
					handler.sendMessage(msg);
				}
			}

			end = System.currentTimeMillis();// 下载完成时间

			if (httpURLConnection != null) {
				httpURLConnection.disconnect();// 断开
			}

			_stopTimer();
			
			// Reset so the next call starts allowed even when the limit ended this one.
			allow = true;

			inputStream.close();
			outputStream.close();

			// 删除临时文件
			File newFile = new File(FILE_SAVE_PATH);
			if (newFile.exists()) {
				newFile.delete();
			}

			DebugUtil.debug(TAG, "time :" + (end - start) + ", size = "
					+ downloadCount);

			// Average bytes per second over the read loop; for example, 1,048,576 bytes in 4000 ms
			// gives 262144 B/s.
			return downloadCount / ((end - start) / 1000f);// 返回读取速度，单位为 Byte/s
		} else {
			DebugUtil.error(TAG, "get file from remote server fail .");
			return 0;
		}

	}

	// 异步回调
	public interface OnCheckSpeedListener {

		public void onChecking(float speed);

		public void onFinish(float speed);
	}

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs NetSpeed, and
	 * listener callbacks run there.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKING:
				if (null != listener) {
					// Speeds travel as strings in msg.obj and are parsed back to float here.
					String speedStr = msg.obj.toString();
					listener.onChecking(Float.valueOf(speedStr));
				}

				break;
			case FINISH:
				if (null != listener) {
					String aveStr = msg.obj.toString();
					listener.onFinish(Float.valueOf(aveStr));
				}

				break;
			default:
				break;
			}
		}
	};
}
