/*
 * Process-wide static state for the logged-in user and the current role, plus instance fields that
 * LTUtil.getUserData fills with one saved user name and password.
 */
package com.lanbebex.sdk.Util;

import com.lanbebex.sdk.LanbeBexUserInfo;

public class LTUserData {
	// 当前登录状态
	public static String s_curUserId = "";
	public static String s_curUserName = "";
	public static String s_curPassword = "";
	public static String s_curUserNameLogin = "";
	public static boolean s_hasLogin = false;
	public static boolean s_isRegister = false;
	public static int s_payType = 0;
	// 角色信息
	public static String s_roleId = "";
	public static String s_roleName = "";
	public static String s_roleLevel = "";
	public static String s_serverId = "";

	// 保存的用户
	public String userName = "";
	public String password = "";

	/**
	 * Copies the four role strings from info; a null info throws NullPointerException.
	 */
	public static void updateUserInfo(LanbeBexUserInfo info) {
		s_roleId = info.getRoleId();
		s_roleName = info.getRoleName();
		s_roleLevel = info.getRoleLevel();
		s_serverId = info.getServerId();
	}
}
