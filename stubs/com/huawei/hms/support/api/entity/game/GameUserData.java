// Stand-in for Huawei's HMS agent (a sign-in and billing service that can't be had here): only what the lanbebex SDK calls.
package com.huawei.hms.support.api.entity.game;

/** The player signed in on the device; the stand-in's caller makes it. */
public class GameUserData {
	private final String displayName;
	private final String playerId;
	private final int isAuth;
	private final int playerLevel;

	public GameUserData(String displayName, String playerId, int isAuth, int playerLevel) {
		this.displayName = displayName;
		this.playerId = playerId;
		this.isAuth = isAuth;
		this.playerLevel = playerLevel;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPlayerId() {
		return playerId;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public int getPlayerLevel() {
		return playerLevel;
	}
}
