/*
 * Callback with no arguments that runs on logout; the tests expect one call per logged-in session.
 */
package com.lanbebex.sdk;

public interface LanbeBexLogoutCallback {
	void run();
}
