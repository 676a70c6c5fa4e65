// Stand-in for Huawei's HMS agent (a sign-in and billing service that can't be had here): only what the lanbebex SDK calls.
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
	void onResult(int rst, PayResultInfo payInfo);
}
