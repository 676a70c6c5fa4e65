/*
 * Static facade that a game calls to initialize, log in, pay, report role data and exit, backed by
 * the HMS agent for channel work and by LTUtil for server HTTP calls. init must finish before
 * login or pay, and it stores credentials and the activity in static fields that later calls and
 * callbacks read. Login signs in through HMS, verifies the sign, then asks the server for a
 * session, and the reply reaches the game's login callback through httpCallback. Pay validates the
 * order, asks the server to create an order, then hands the server order id to HMS pay.
 */
package com.lanbebex.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.lanbebex.sdk.Util.LTHttpHandler;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

public class LanbeBexManager {
	public static String SDK_VERSION = "1.0.0";

	/**
	 * Holds the instance returned by getInstance; all state and operations are static, so it
	 * carries no data of its own.
	 */
	protected static LanbeBexManager s_instance = new LanbeBexManager();
	/**
	 * Set only at the end of a full init; login and pay refuse to run while it is false, and later
	 * init calls return early once it is true.
	 */
	protected static boolean s_isInit = false;
	protected static boolean s_isDebug = false;
	/**
	 * Always set to the same value as s_isDebug by init.
	 */
	protected static boolean s_isSdkDebug = false;
	/**
	 * Empty means unset, in which case getAppTag falls back to the app id.
	 */
	protected static String s_appTag = "";
	public static int ACTIVITY_TYPE_LOGIN = 0;
	public static int ACTIVITY_TYPE_PAY = 1;
	public static int BILLBOOK_TYPE_RECHARGE = 2;
	public static int BIllBOOK_TYPE_RECODE = 1;
	public static int CHECK_PAY_METHOD = 0;
	public static String PLATFORM_GAME_PAYMONEY = "";
	public static String ALI_GAME_PAYMONEY = "";
	public static String WX_GAME_PAYMONEY = "";
	//微信分享的设置
	public static String wx_sharing_appid = "";
	public static String wx_sharing_title_img = "";
	public static String wx_sharing_title = "";
	public static String wx_sharing_img = "";
	public static String wx_sharing_web_url = "";

	public static int PAY_FAIL_STATUS = 0;	//返回失败状态
	public static int PAY_SUCCESS_STATUS = 0;	//返回成功状态
	protected static String s_appId = "";
	protected static String s_appKey = "";
	
	
	protected static LanbeBexLoginCallback s_loginCallback = null;
	protected static LanbeBexLogoutCallback s_logoutCallback = null;
	protected static LanbeBexExitCallback s_exitCallback = null;
    /**
     * Stored by init and used by code that has no activity of its own, such as the order branch of
     * httpCallback, setUserInfo and the permission result; null before the first init.
     */
    public static Activity m_activity = null; // SDK使用的Activity
    /**
     * Replaced by each pay call that passes validation; starts as an empty pay info.
     */
    private static LanbeBexPayInfo s_payInfo = new LanbeBexPayInfo.Builder().build();
    
    /**
     * Callback of the server request in flight; non-null means a request is pending, and it clears
     * itself when the reply arrives.
     */
    protected static LTUtil.HttpCallback m_httpCallback = null;
	
	public static LanbeBexManager getInstance() {
		return s_instance;
	}

	public static boolean isDebug() {
		return s_isDebug;
	}

	public static boolean isSdkDebug() {
		return s_isSdkDebug;
	}

	public static String getAppId() {
		return s_appId;
	}
	
	public static String getAppKey() {
		return s_appKey;
	}

	public static String getAppTag() {
		// For example, with app tag "" and app id "g1" the result is "g1"; any non-empty tag is
		// returned as it is.
		if ("".equals(s_appTag)) {
			return s_appId;
		} else {
			return s_appTag;
		}
	}
	
	public static String getVersion() {
		return SDK_VERSION;
	}
	
	public static void init(Activity activity, String appId, String appKey, String appTag, boolean isDebug) {
		// Channel setup runs on every call, before the guard below, so repeated calls, including
		// the re-entry from onRequestPermissionsResult, start HMS init and connect again.
		doChannelInit(activity);

		if (s_isInit) {
			return;
		} 

		// Credentials and the activity are stored before the permission check, so
		// onRequestPermissionsResult can call init again with the same values.
		s_appId = appId;
		s_appKey = appKey;
		s_appTag = appTag;
		s_isDebug = isDebug;
		s_isSdkDebug = isDebug;
		m_activity = activity;
		// From Android M the phone-state permission is checked at runtime; if it is missing, init
		// requests it with request code 0 and returns without setting s_isInit, leaving the rest
		// to onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkResult = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			Log.i("lanbebexSdk","check permission = "+ checkResult);
			 if (checkResult != PackageManager.PERMISSION_GRANTED) {
				 activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
				 return;
			 }
		}

		// 检测是否为首次进入游戏
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a background thread, so init returns before it finishes; when the
					// marker file is absent, s_isfirstStart is set to 1 and the file is written so
					// later launches leave the flag alone. Errors are only printed.
					if (!new File(m_activity.getFilesDir().getPath() + "/firstStart.txt").exists()) {
						LTUtil.s_isfirstStart = 1; // 首次进入游戏
						FileOutputStream fos = m_activity.openFileOutput("firstStart.txt", Context.MODE_PRIVATE);
						fos.write("true".getBytes());
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		// LTUtil's own init runs on the UI thread, at once if init was called there, otherwise
		// queued.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LTUtil.getInstance().init(m_activity);
			}
		});

		s_isInit = true;

		if(s_isDebug)
			Log.i("lanbebexSdk", "init sdk succ!");
	}

	public static void login(Activity activity, LanbeBexLoginCallback loginCallback) {
		if(!s_isInit) {
			Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			Log.e("lanbebexSdk", "login fail: not init sdk!");
			return;
		}
		// The callback is replaced on every call, so only the latest caller hears the result,
		// whether it comes from the HMS login handler or the later server reply.
		s_loginCallback = loginCallback;

		doChannelLogin(activity);
	}
	
	public static void logout(Activity activity) {
		// Acts only while a user id is set, so a second call does nothing and the logout callback
		// fires once; name and password are saved before the id is cleared.
		if(!LTUserData.s_curUserId.equals("")) {
			LTUtil.getInstance().saveUserData(activity, LTUserData.s_curUserName, LTUserData.s_curPassword);
			LTUserData.s_curUserId = "";
			LTUserData.s_hasLogin = false;
			logoutCallback();
		}
	}
	
	public static void setLogoutCallback(LanbeBexLogoutCallback logoutCallback) {
		s_logoutCallback = logoutCallback;
	}	
	
	public static void exit(Activity activity, LanbeBexExitCallback exitCallback) {
		// A null callback skips the channel exit entirely, because doChannelExit runs the stored
		// callback.
		if(exitCallback != null) {
			s_exitCallback = exitCallback;

			doChannelExit(activity);
		}
	}
	
	public static void pay(Activity activity, LanbeBexPayInfo payInfo) {
		// Checks run in order: init, logged-in user, amount of at least 0.01, non-empty goods
		// name, non-empty order id; the first three show a toast, the last two only log.
		if(!s_isInit) {
			Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			Log.e("lanbebexSdk", "pay fail: not init sdk!");
			return;
		}
		if(LTUserData.s_curUserId.equals("")) {
			Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		if(payInfo.getMoney() < 0.01) {
			Toast.makeText(activity, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
			Log.e("lanbebexSdk", "pay fail: money must be more than 0!");
			return;
		}
		if(payInfo.getGoodsName().equals("")) {
			Log.e("lanbebexSdk", "pay fail: goodsName empty!");
			return;
		}
		if(payInfo.getOrderId().equals("")) {
			Log.e("lanbebexSdk", "pay fail: userOrderId empty!");
			return;
		}

		// The validated info is kept and copied into LTUtil's pay fields, which doChannelPay reads
		// once the server replies.
		s_payInfo = payInfo;
		
		Log.i("lanbebex", "payInfo: " + s_payInfo.parseString());
		
		LTUtil.s_activityType = 62;
		LTUtil.updatePayInfo(payInfo);
		
		// 获取服务端订单详细信息
		String orderUrl = LTUtil.getOrderCreateUrl(activity, LTUserData.s_payType);
		Log.i("lanbebex", orderUrl);
		// Request type 22 routes the server reply to the order branch of httpCallback, which
		// starts the HMS payment.
		httpRequest(22, orderUrl);
	}
	
	/**
	 * Dispatches server replies by request type, 1 for the login session and 22 for order
	 * creation; only connectState 0 is parsed.
	 */
	private static void httpCallback(int requestType, int connectState, String data) {
		LanbeBexLoginCallback.Data loginData = new LanbeBexLoginCallback.Data();
		
		try {
			if(requestType == 1) {
				
				if(connectState == 0) {
					// The reply's "data" field is read as a string and parsed again as JSON
					// holding user_id and session_id; the user id is stored in LTUserData before
					// the callback, so pay then sees a logged-in user.
					JSONObject dataJson = new JSONObject(data);
					String json = dataJson.getString("data");
					JSONObject jObject = new JSONObject(json);
					LTUserData.s_curUserId = jObject.getString("user_id");
					loginData.userId = LTUserData.s_curUserId;
					loginData.sessionId = jObject.getString("session_id");
					LanbeBexManager.loginCallback(0, "succeed", loginData);
				}
				else {
					LanbeBexManager.loginCallback(-1, "fail", loginData);
				}
			}
			else if(requestType == 22) {
				// A failed order request is not reported to the game; only connectState 0
				// continues to payment.
				if(connectState == 0) {
					Log.i("LanbebexSDK", "huawei_pay_callbakc: "+data);
					JSONObject dataJson = new JSONObject(data);
					String dataMsg = dataJson.getString("data");
					JSONObject jo = new JSONObject(dataMsg);
					// The server order id becomes the HMS request id in doChannelPay, so it must
					// be stored before that call.
					LTUtil.s_orderId = jo.getString("order_id");
					doChannelPay(m_activity, dataMsg);
				}
			}
			
		} catch (Exception e) {
		    e.printStackTrace();
			// Parse errors report a login failure for request type 1; for the order request they
			// are only printed and no payment starts.
			if(requestType == 1) {
				LanbeBexManager.loginCallback(-1, "fail", new LanbeBexLoginCallback.Data());
			}
		}
	}
	
	public static void loginCallback(int resultCode, String msg, LanbeBexLoginCallback.Data userInfo) {
		if (s_loginCallback != null) {
			s_loginCallback.run(resultCode, msg, userInfo);
		}
	}
	
	public static void logoutCallback() {
		if (s_logoutCallback != null) {
			s_logoutCallback.run();
		}
	}
	
	public static void setUserInfo(LanbeBexUserInfo info) {
		// LTUserData is updated first because doChannelUserInfo reads role level, name and server
		// id from it; m_activity must already be set by init.
		LTUserData.updateUserInfo(info);

		doChannelUserInfo(m_activity);
	}

	public static void showFloatView(Activity activity){

	}

	public static void onResume(Activity activity){

    	// Shows the HMS floating window; onPause hides it again.
    	HMSAgent.Game.showFloatWindow(activity);
	}

	public static void onPause(Activity activity){

    	HMSAgent.Game.hideFloatWindow(activity);
	}

	public static void hideFloatView(){
	}

	public static void onDestroy(Activity activity) {

    }



	public static void wxSharingInit(){




	}

	public static void wxSharingUrl(int id){




	}

	public static void wxSharingImg(int id){




	}



	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 0:
				// Request code 0 matches the one init uses for the phone-state permission. On
				// grant init runs again with the values it stored before asking; on denial
				// s_isInit stays false, so login and pay keep refusing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					init(m_activity, s_appId, s_appKey, s_appTag, s_isDebug);
				} else {
					Toast.makeText(m_activity, "拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	public static void showLog(String msg) {

	}
	
	private static void httpRequest(int requestType, String url) {
		// A pending request's callback is disconnected first, so a newer request replaces an older
		// one and only one reply is handled.
		if(m_httpCallback != null) {
			LTHttpHandler.disconnect(m_httpCallback);
		}

		m_httpCallback = new LTUtil.HttpCallback() {
			@Override
			public void httpCallback(int requestType, int connectState, String data) {
				// Cleared before dispatch so the next httpRequest does not disconnect a request
				// that has already answered.
				m_httpCallback = null;

				Log.i("LanbebexSdk", "httpCallback:"+requestType+","+connectState+","+data);

				LanbeBexManager.httpCallback(requestType, connectState, data);

			}
		};
		
		LTUtil.httpGet(requestType, url, m_httpCallback);	
	}
	
	// SDK渠道初始化
	protected static void doChannelInit(Context context) {
		// The context is cast to Activity, so callers must pass an Activity.
		final Activity mActivity = (Activity) context;

	    
		// Pay builds its order URL from s_payType, so it is set here during init.
		LTUserData.s_payType = 62;
		HMSAgent.init(mActivity);
        HMSAgent.connect(mActivity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.i("hw", "HMS connect end:" + rst);
                // On result 13 the same handler connects again, repeating until another result
                // arrives; any other result goes on to the HMS update check, whose result is only
                // logged.
                if(rst == 13) {
            		// 重新连接
            		HMSAgent.connect(mActivity, this);
            	} else {
            		// 升级检查
			        HMSAgent.checkUpdate(mActivity, new CheckUpdateHandler() {
			            @Override
			            public void onResult(int rst) {
			                Log.i("hw", "check app update rst:" + rst);
			            }
			        });
                }
            }
        });
	}

	// 华为 - 登录授权
	private static void doChannelLogin(final Activity activity) {// 启动登录
		// Ids and keys come from the app's manifest metadata; the "appid=" and "cpid=" prefixes
		// are stripped, so "appid=123" becomes "123".
		final String channelId = LTUtil.getMetadata(activity, "channel_id");
		final String appId = LTUtil.getMetadata(activity, "com.huawei.hms.client.appid").replace("appid=", "");
		final String cpId = LTUtil.getMetadata(activity, "com.huawei.hms.client.cpid").replace("cpid=", "");
		final String game_priv_key = LTUtil.getMetadata(activity, "game_priv_key");
		final String game_public_key = LTUtil.getMetadata(activity, "game_public_key");

		Log.i("huawei", "channelId=" + channelId);

		HMSAgent.Game.login(new LoginHandler() {
			@Override
			public void onResult(int rst, final GameUserData userInfo) {
				// Result 7004 restarts the whole login with the same activity; any other failure,
				// or a null user, reports -1 to the login callback.
				if(rst != 0 || userInfo == null) {
					if(rst == 7004) {
						LanbeBexManager.showLog("game login: onResult: retCode="+rst);
						// 重新登录
						doChannelLogin(activity);
					} else {
						LanbeBexManager.showLog("game login: onResult: retCode="+rst);
						LanbeBexManager.loginCallback(-1, "fail", new LanbeBexLoginCallback.Data());
					}
					return;
				}

				LanbeBexManager.showLog("game login: onResult: retCode="+rst+"  user="
						+userInfo.getDisplayName()+"|"+userInfo.getPlayerId()+"|"+userInfo.getIsAuth()+"|"+userInfo.getPlayerLevel());
				// Only players with getIsAuth() equal to 1 go on to sign verification; for others
				// no callback fires from this handler.
				if (userInfo.getIsAuth() == 1) {
					GameLoginSignUtil.checkLoginSign(appId, cpId, game_priv_key, game_public_key, userInfo, new ICheckLoginSignHandler(){
						@Override
						public void onCheckResult(String retCode, String resultDesc, boolean isCheckSuccess) {
							LanbeBexManager.showLog("game login check sign: onResult: retCode="+retCode+"  resultDesc="+resultDesc+"  isCheckSuccess="+isCheckSuccess);
							// A "0" check result starts the server login with the player id as
							// user_id; its reply reaches the request type 1 branch of
							// httpCallback, which calls the login callback.
							if ("0".equals(retCode)) {
								Log.i("huawei", "登录成功");
								String url = LTUtil.getLoginUrl(activity, channelId, null, new String[]{"user_id", userInfo.getPlayerId()});
								Log.i("huawei", url);
								LanbeBexManager.httpRequest(1, url);
							} else {
								LanbeBexManager.loginCallback(-1, "fail", new LanbeBexLoginCallback.Data());
							}
						}
					});

				}
			}

			@Override
			public void onChange() {
				LanbeBexManager.showLog("game login: login changed!");
				logout(activity);
			}
		},1);

	}
	
	private static void doChannelPay(final Activity activity, String payData) {
		PayReq payReq = new PayReq();

		Log.i("doChannelPay", LTUtil.getMetadata(activity, "channel_id"));

		String appId = LTUtil.getMetadata(activity, "com.huawei.hms.client.appid").replace("appid=", "");
		String cpId = LTUtil.getMetadata(activity, "com.huawei.hms.client.cpid").replace("cpid=", "");
		String privKey= LTUtil.getMetadata(activity, "pay_priv_key");

		// Locale.US keeps a dot as the decimal separator whatever the device locale; a pay money
		// of 6 becomes "6.00" and 0.1 becomes "0.10".
		payReq.amount = String.format(Locale.US, "%.2f", Double.valueOf(LTUtil.s_payMoney));

		Log.i("doChannelPay", "appId:"+appId);
		Log.i("doChannelPay", "cpId:"+cpId);

		payReq.productName = LTUtil.s_goodsName;
		// An empty description falls back to the goods name, and the fallback is written back to
		// LTUtil.s_goodsDes.
		if("".equals(LTUtil.s_goodsDes)) {
			LTUtil.s_goodsDes = LTUtil.s_goodsName;
		}
		payReq.productDesc = LTUtil.s_goodsDes;
		payReq.applicationID = appId;
		// The request id is the server order id that httpCallback stored from the order reply.
		payReq.requestId = LTUtil.s_orderId;
		payReq.merchantId = cpId;
		payReq.sdkChannel = 3;
		payReq.url = "http://gw.paygate.example/pay/huawei/check.php";
		payReq.currency = "CNY";
		payReq.country = "CN";
		payReq.urlVer = "2";
	    
		// The sign is computed from the fields set so far; serviceCatalog and merchantName are
		// assigned after it.
		payReq.sign = PaySignUtil.calculateSignString(payReq, privKey);
		payReq.serviceCatalog = "x6";
		payReq.merchantName = "示例信息技术有限公司";
		
		Log.i("doChannelPay", "payReq:"+payReq.toString());
		// The HMS pay result is only logged; nothing is passed back to the game.
		HMSAgent.Pay.pay(payReq, new PayHandler() {
			@Override
			public void onResult(int rst, PayResultInfo payInfo) {
				Log.i("lanbebexSdk", "支付结果:"+rst);
			}
		});
	}
	
	// SDK渠道个人信息
	private static void doChannelUserInfo(final Activity activity) {
	
	    GamePlayerInfo playerInfo = new GamePlayerInfo();
	    // Role level, role name and server id come from LTUserData as updated by setUserInfo.
	    playerInfo.rank = LTUserData.s_roleLevel;
	    playerInfo.role = LTUserData.s_roleName;
	    playerInfo.area = LTUserData.s_serverId;

	    HMSAgent.Game.savePlayerInfo(playerInfo, new SaveInfoHandler() {
		        @Override
		            public void onResult(int rst) {
		            Log.i("lanbebexSdk", "角色上传"+rst);
		            }
		        }
		);
	}
	
	// SDK渠道退出
	private static void doChannelExit(Activity activity) {
		// Runs the exit callback directly; exit only calls this after checking the callback is
		// non-null.
		s_exitCallback.run();
	}

}
