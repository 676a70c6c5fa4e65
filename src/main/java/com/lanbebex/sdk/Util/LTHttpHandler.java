/*
 * Hands HTTP results from worker threads to the main thread and drops any result whose callback
 * was disconnected first. httpGet calls connect before it starts its thread, and send posts to the
 * main looper. Only a callback that is still pending gets called, and only once.
 */
package com.lanbebex.sdk.Util;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 把http结果交给主线程的回调
 */
public class LTHttpHandler {
	/**
	 * Synchronized because connect runs on the caller's thread while send's removal runs on the
	 * main thread. Being a set, it holds a callback at most once, so a callback shared by two
	 * requests in flight gets only the first result to arrive.
	 */
	private static final Set<LTUtil.HttpCallback> s_pending = Collections.synchronizedSet(new HashSet<LTUtil.HttpCallback>());

	static void connect(LTUtil.HttpCallback p_callback) {
		s_pending.add(p_callback);
	}

	static void send(final LTUtil.HttpCallback p_callback, final int p_requestType, final int p_resultCode, final String p_data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(s_pending.remove(p_callback)) {
					p_callback.httpCallback(p_requestType, p_resultCode, p_data);
				}
			}
		});
	}

	/**
	 * 丢弃该回调未返回的结果
	 */
	public static void disconnect(LTUtil.HttpCallback p_callback) {
		s_pending.remove(p_callback);
	}
}
