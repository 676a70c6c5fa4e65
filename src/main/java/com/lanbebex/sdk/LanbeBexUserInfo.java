/*
 * Holds one role's id, name, level and server id as strings, each empty until it is set. Only
 * Builder can create or write them, because the constructor is private; LTUserData.updateUserInfo
 * copies them into static fields.
 */
package com.lanbebex.sdk;

public class LanbeBexUserInfo {
	private String mRoleId = "";
	private String mRoleName = "";
	private String mRoleLevel = "";
	private String mServerId = "";

	private LanbeBexUserInfo() {

	}

	public String getRoleId() {
		return mRoleId;
	}

	public String getRoleName() {
		return mRoleName;
	}

	public String getRoleLevel() {
		return mRoleLevel;
	}

	public String getServerId() {
		return mServerId;
	}

	public static class Builder {
		/**
		 * The builder writes straight into this one object and build() hands back that same
		 * object. So setters called after build() still change it, and one builder only ever makes
		 * one instance.
		 */
		LanbeBexUserInfo mUserInfo;

		public Builder() {
			mUserInfo = new LanbeBexUserInfo();
		}

		public Builder setRoleId(String role_id) {
			mUserInfo.mRoleId = role_id;
			return this;
		}

		public Builder setRoleName(String role_name) {
			mUserInfo.mRoleName = role_name;
			return this;
		}

		public Builder setRoleLevel(String role_level) {
			mUserInfo.mRoleLevel = role_level;
			return this;
		}

		public Builder setServerId(String server_id) {
			mUserInfo.mServerId = server_id;
			return this;
		}

		public LanbeBexUserInfo build() {
			return mUserInfo;
		}
	}
}
