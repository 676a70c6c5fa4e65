/*
 * Looks up a resource id by type and name in the app's package; it gives 0 before LTUtil.init has
 * stored a context, or when no such resource exists.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;

public class ResId {
	/**
	 * 按名字取资源id，没有时为0
	 */
	public static int getResId(String p_type, String p_name) {
		Context context = LTUtil.s_context;
		if(context == null) {
			return 0;
		}
		return context.getResources().getIdentifier(p_name, p_type, context.getPackageName());
	}
}
