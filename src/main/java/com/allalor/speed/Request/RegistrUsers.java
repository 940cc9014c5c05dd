/*
 * Registers the device with the common parameters and leaves a message for the user in
 * Constants.mess whenever the status is not 1.
 */
package com.allalor.speed.Request;

import android.content.Context;

import com.allalor.speed.Constants;
import com.allalor.speed.R;

import org.json.JSONObject;

/**
 * 注册用户
 */
public class RegistrUsers extends BaseRequest {

	public RegistrUsers(Context context) {
		super(context);
	}

	/**
	 * 成功返回1；失败返回其他值，服务器的提示放在Constants.mess
	 */
	public int register() {
		JSONObject obj = post(Constants.register, params());
		if (obj == null) {
			Constants.mess = context.getString(R.string.server_connection_failure);
			// 0 is returned here, so being offline or getting a bad reply looks like a failed
			// registration.
			return 0;
		}
		// A reply without a status field also gives 0 and stores its message, which may be empty.
		int status = obj.optInt("status");
		if (status != 1) {
			Constants.mess = obj.optString("message");
		}
		return status;
	}
}
