/*
 * Fetches the season and year card prices and redeems a card code, both through BaseRequest.post.
 */
package com.allalor.speed.Request;

import android.content.Context;

import com.allalor.speed.Constants;
import com.allalor.speed.bean.PayPrice;

import java.util.Map;

import org.json.JSONObject;

/**
 * 价格和点卡充值
 */
public class GetPay extends BaseRequest {

	public GetPay(Context context) {
		super(context);
	}

	/** 季卡和年卡的价格，没有应答时返回null */
	public PayPrice getPay() {
		JSONObject obj = post(Constants.getPrice, params());
		if (obj == null) {
			return null;
		}
		PayPrice price = new PayPrice();
		// optString gives an empty string for a missing key, so a price can be empty but is never
		// null.
		price.setSeason(obj.optString("season"));
		price.setYear(obj.optString("year"));
		return price;
	}

	/** 点卡充值：1成功，0失败 */
	public int charge(String card) {
		Map<String, String> params = userParams();
		params.put("card", card);
		JSONObject obj = post(Constants.chargeByCard, params);
		// No network, a reply that is not JSON and any status other than 1 all end as 0.
		return (obj != null && obj.optInt("status") == 1) ? 1 : 0;
	}
}
