// Stand-in for Huawei's HMS agent (a sign-in and billing service that can't be had here): only what the lanbebex SDK calls.
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
	void onResult(int rst, GameUserData userData);

	void onChange();
}
