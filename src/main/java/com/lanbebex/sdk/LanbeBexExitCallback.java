/*
 * Callback with no arguments or result, run by the SDK's exit call.
 */
package com.lanbebex.sdk;

public interface LanbeBexExitCallback {
	void run();
}
