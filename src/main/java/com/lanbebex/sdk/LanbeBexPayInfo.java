/*
 * Carries one payment's money, goods, order id, extra data and notify URL, built through the
 * nested Builder and read by LanbeBexManager.pay. Unset fields stay 0 or empty, and pay rejects an
 * empty goods name or order id.
 */
package com.lanbebex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class LanbeBexPayInfo {
	private Double mMoney = 0.0;
	/**
	 * Has no getter and is only read by parseString.
	 */
	private int mAmount = 0;
	private String mGoodsName = "";
	private String mGoodsDes = "";
	private String mOrderId = "";			// 订单号
	private String mExtraData = "";
	private String mNotifyUrl = "";
	
	private LanbeBexPayInfo() {
		
	}
	
	public Double getMoney() {
		return mMoney;
	}
	
	public String getGoodsName() {
		return mGoodsName;
	}
	
	public String getGoodsDes() {
		return mGoodsDes;
	}
	
	public String getOrderId() {
		return mOrderId;
	}

	public String getExtraData() {
		return mExtraData;
	}

	public String getNotifyUrl() {
		return mNotifyUrl;
	}
	
	/**
	 * Every setter writes into the one instance that build returns, so setting values after build
	 * changes an object already handed out, and one Builder never yields two separate objects.
	 */
	public static class Builder {
		LanbeBexPayInfo mPayInfo;
		
		public Builder() {
			mPayInfo = new LanbeBexPayInfo();
		}
		
		public Builder setMoney(Double money) {
			mPayInfo.mMoney = money;
			return this;
		}

		public Builder setAmount(int amount) {
			mPayInfo.mAmount = amount;
			return this;
		}
		
		public Builder setGoodsName(String goods_name) {
			mPayInfo.mGoodsName = goods_name;
			return this;
		}
		
		public Builder setGoodsDes(String goods_des) {
			mPayInfo.mGoodsDes = goods_des;
			return this;
		}
		
		public Builder setOrderId(String order_id) {
			mPayInfo.mOrderId = order_id;
			return this;
		}

		public Builder setExtraInfo(String extra_data) {
			mPayInfo.mExtraData = extra_data;
			return this;
		}

		public Builder setNotifyUrl(String notify_url) {
			mPayInfo.mNotifyUrl = notify_url;
			return this;
		}

		public LanbeBexPayInfo build() {
			return mPayInfo;
		}
		
	}
	
	/**
	 * Serializes all fields under capitalized keys for logging; if a put throws, the result is the
	 * empty string.
	 */
	public String parseString() {
		String result = "";
		try {
			JSONObject jObject = new JSONObject();
			
			jObject.put("Money", mMoney);
			jObject.put("Amount", mAmount);
			jObject.put("GoodsName", mGoodsName);
			jObject.put("GoodsDes", mGoodsDes);
			jObject.put("OrderId", mOrderId);
			jObject.put("ExtraData", mExtraData);
			jObject.put("NotifyUrl", mNotifyUrl);

			result = jObject.toString();
		} catch (JSONException e) {
		       e.printStackTrace(); 
		}
		return result;
	}

}
