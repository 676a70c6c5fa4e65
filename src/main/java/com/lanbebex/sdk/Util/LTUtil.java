/*
 * Shared SDK helpers: a singleton whose init keeps the application context, static payment and
 * login fields, URL builders that read server_url from manifest meta-data, an MD5 token, a
 * saved-user store in shared preferences, and a background HTTP GET. Payment data goes from
 * updatePayInfo into static fields that getOrderCreateUrl reads later, so those calls must come in
 * that order. httpGet's results reach the caller on the main thread through LTHttpHandler.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LTUtil {
	public interface HttpCallback {
		void httpCallback(int requestType, int resultCode, String data);
	}

	private static final String USERS_PREFS = "lanbebex_users";
	private static LTUtil s_instance = new LTUtil();
	/**
	 * Set only by init; while it is null, checkNetInfo throws NullPointerException and
	 * ResId.getResId returns 0.
	 */
	static Context s_context = null;

	public static int s_isfirstStart = 0;
	public static int s_activityType = 0;
	public static String s_orderId = "";
	// 支付信息
	public static double s_payMoney = 0;
	public static String s_goodsName = "";
	public static String s_goodsDes = "";
	public static String s_userOrderId = "";
	public static String s_extraData = "";
	public static String s_notifyUrl = "";
	// 登录返回的用户信息
	public static int realNameNumber = 0;
	public static int s_realNameNumberSign = 0;
	public static String user_id = "";
	public static int s_phonesign = 0;
	public static String s_userPhone = "";

	public static LTUtil getInstance() {
		return s_instance;
	}

	public void init(Activity activity) {
		// Keeps the application context, so the static field never holds on to the Activity
		// itself.
		s_context = activity.getApplicationContext();
	}

	/**
	 * 读取manifest的meta-data，没有时为""
	 */
	public static String getMetadata(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares none; toString turns non-string entries,
			// such as an int channel_id of 62, into "62".
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? "" : value.toString();
		} catch(PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getLoginUrl(Context context, String channelId, String uuid, String... keyValues) {
		StringBuilder url = new StringBuilder(getMetadata(context, "server_url")).append("/user/login");
		appendParams(url, "app_id", LanbeBexManager.getAppId(), "channel_id", channelId, "uuid", uuid);
		appendParams(url, keyValues);
		return url.toString();
	}

	public static String getOrderCreateUrl(Context context, int payType) {
		StringBuilder url = new StringBuilder(getMetadata(context, "server_url")).append("/order/create");
		// Reads the static payment fields and the current user id, so updatePayInfo and login must
		// run first; String.valueOf(6.5) sends money=6.5, and a whole 6 sends 6.0.
		appendParams(url, "app_id", LanbeBexManager.getAppId(), "user_id", LTUserData.s_curUserId, "pay_type", String.valueOf(payType),
				"money", String.valueOf(s_payMoney), "goods_name", s_goodsName, "goods_des", s_goodsDes,
				"user_order_id", s_userOrderId, "extra_data", s_extraData, "notify_url", s_notifyUrl);
		return url.toString();
	}

	private static void appendParams(StringBuilder url, String... keyValues) {
		// Walks key/value pairs. The i + 1 bound skips a trailing key that has no value, and a
		// pair whose value is null is left out entirely.
		for(int i = 0; i + 1 < keyValues.length; i += 2) {
			if(keyValues[i + 1] != null) {
				// The first parameter gets '?' unless the URL already contains one. Only values
				// are encoded, so "60 gems" becomes 60+gems, while keys go in as given.
				url.append(url.indexOf("?") < 0 ? '?' : '&').append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
			}
		}
	}

	public static void updatePayInfo(LanbeBexPayInfo payInfo) {
		s_payMoney = payInfo.getMoney();
		s_goodsName = payInfo.getGoodsName();
		s_goodsDes = payInfo.getGoodsDes();
		s_userOrderId = payInfo.getOrderId();
		s_extraData = payInfo.getExtraData();
		s_notifyUrl = payInfo.getNotifyUrl();
	}

	public static String getToken(String password, String uuid) {
		try {
			// Hex MD5 of password followed by uuid. %032x adds the leading zeros that BigInteger
			// alone would drop, so the token is always 32 characters. Every Java platform must
			// support MD5, so the catch is not expected to run.
			byte[] digest = MessageDigest.getInstance("MD5").digest((password + uuid).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch(NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean checkNetInfo() {
		// Needs init first; returns true only when an active network exists and reports that it is
		// connected.
		ConnectivityManager manager = (ConnectivityManager) s_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkNameAndPassword(Context context, String userName, String password) {
		// TextUtils.isEmpty treats null as empty; the toast tells the user that both fields are
		// required.
		if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			Toast.makeText(context, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void saveUserData(Context context, String userName, String password) {
		saveUserData(context, userName, password, false);
	}

	public void saveUserData(Context context, String userName, String password, boolean isLogin) {
		// One preference entry per user name, so saving the same name again replaces its password;
		// apply writes to disk in the background.
		context.getSharedPreferences(USERS_PREFS, Context.MODE_PRIVATE).edit().putString(userName, password).apply();
	}

	public LTUserData getUserData(Context context, String userName) {
		SharedPreferences prefs = context.getSharedPreferences(USERS_PREFS, Context.MODE_PRIVATE);
		// Checked first because getString's default of "" cannot tell a missing user from one
		// saved with an empty password.
		if(!prefs.contains(userName)) {
			return null;
		}
		LTUserData userData = new LTUserData();
		userData.userName = userName;
		userData.password = prefs.getString(userName, "");
		return userData;
	}

	/**
	 * 后台线程GET，结果在主线程回调：200时为0和内容，否则为错误码和错误信息
	 */
	public static void httpGet(final int requestType, final String url, final HttpCallback callback) {
		// Registered before the thread starts so the callback is already pending when the result
		// arrives; a disconnect at any point before delivery drops the result.
		LTHttpHandler.connect(callback);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int resultCode;
				String data;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Allows 10 s each for connecting and for reading; a timeout ends up in the
					// IOException branch with code -1.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					try {
						resultCode = connection.getResponseCode();
						// HTTP 200 is reported as 0 with the body. Any other status passes through
						// with the response message as data, for example 404 and "Not Found".
						if(resultCode == HttpURLConnection.HTTP_OK) {
							resultCode = 0;
							try(InputStream in = connection.getInputStream()) {
								data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
							}
						} else {
							data = connection.getResponseMessage();
						}
					} finally {
						// Runs on every path through the inner try, so the connection is released
						// even when reading the body fails.
						connection.disconnect();
					}
				} catch(IOException e) {
					// Covers a bad URL (MalformedURLException is an IOException), refused
					// connections and timeouts; String.valueOf turns a null message into "null".
					resultCode = -1;
					data = String.valueOf(e.getMessage());
				}
				// Every path that does not throw an unchecked exception reaches this line, so each
				// request delivers at most one result.
				LTHttpHandler.send(callback, requestType, resultCode, data);
			}
		}).start();
	}
}
