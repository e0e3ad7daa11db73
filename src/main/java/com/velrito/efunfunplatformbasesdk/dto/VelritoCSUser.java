/*
 * Holds what customer service needs about a player: account, session, server and role, and game.
 * All values are fixed at construction, and there are no setters.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * The player as customer service sees him: account, session, server and role, game.
 */
public class VelritoCSUser {
	private String userId;
	private String sessionid;
	private String serverName;
	private String roleName;
	private String gameName;
	private String gameCode;
	private String serverCode;

	/**
	 * Takes every value as given, nulls included, and nothing is checked or trimmed.
	 */
	public VelritoCSUser(String userId, String sessionid, String serverName,
			String roleName, String gameName, String gameCode, String serverCode) {
		this.userId = userId;
		this.sessionid = sessionid;
		this.serverName = serverName;
		this.roleName = roleName;
		this.gameName = gameName;
		this.gameCode = gameCode;
		this.serverCode = serverCode;
	}

	public String getUserId() {
		return userId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getServerCode() {
		return serverCode;
	}

}
