// Stand-in for Huawei's HMS agent (a sign-in and billing service that can't be had here): only what the lanbebex SDK calls.
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {
	/**
	 * Empty here, while the real agent's init sets up its HMS connection for the app.
	 */
	public static void init(Activity activity) {
	}

	/** Always connected: 0. */
	public static void connect(Activity activity, ConnectHandler handler) {
		handler.onConnect(0);
	}

	/** No update: 0. */
	public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
		handler.onResult(0);
	}

	public static final class Game {
		/** The player signed in on the device, set by the stand-in's caller; null when nobody is. */
		public static GameUserData signedInPlayer = null;
		public static GamePlayerInfo savedPlayerInfo = null;
		public static boolean floatWindowShown = false;

		/**
		 * forceLogin is ignored here; the real agent uses it to decide whether the sign-in UI is
		 * shown.
		 */
		public static void login(LoginHandler handler, int forceLogin) {
			if(signedInPlayer == null) {
				handler.onResult(-1, null);
			} else {
				handler.onResult(0, signedInPlayer);
			}
		}

		public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
			savedPlayerInfo = info;
			handler.onResult(0);
		}

		public static void showFloatWindow(Activity activity) {
			floatWindowShown = true;
		}

		public static void hideFloatWindow(Activity activity) {
			floatWindowShown = false;
		}
	}

	public static final class Pay {
		public static final int UNPAID = -1;
		public static PayReq lastRequest = null;
		/** What pay answers: unpaid unless a test sets it to 0, paid. */
		public static int payResult = UNPAID;

		public static void pay(PayReq req, PayHandler handler) {
			lastRequest = req;
			handler.onResult(payResult, new PayResultInfo());
		}
	}
}
