/*
 * Callback for a login result; on failure Data keeps its empty user and session ids.
 */
package com.lanbebex.sdk;

public interface LanbeBexLoginCallback {
	void run(int resultCode, String msg, Data userInfo);

	public static class Data {
		public String userId = "";
		public String sessionId = "";
		public boolean isRegister = false;
	}
}
