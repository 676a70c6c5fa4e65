// Stand-in for Huawei's HMS agent (a sign-in and billing service that can't be had here): only what the lanbebex SDK calls.
package com.huawei.android.hms.agent.game;

import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

/** Huawei's login sign check, plain: it answers retCode, "0" (success) unless a test sets another code. */
public class GameLoginSignUtil {
	public static String retCode = "0";

	public static void checkLoginSign(String appId, String cpId, String privKey, String publicKey, GameUserData userData, ICheckLoginSignHandler handler) {
		// Ignores every argument, unlike the real util, which checks the sign.
		handler.onCheckResult(retCode, "0".equals(retCode) ? "success" : "fail", "0".equals(retCode));
	}
}
