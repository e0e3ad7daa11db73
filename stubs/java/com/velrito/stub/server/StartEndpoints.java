/*
 * Stand-in for the game's server endpoints for the version check, the open record, the login
 * count and the ad count, served by GameServerStub. It stands in for the game's servers and is not
 * a rebuild of them.
 *
 * - getAnAppVersionInfo (type 10): code "1000" with the version fields; realVersion is the
 *   client's own realVersionStr (so it is current) unless realVersion below, or the system property
 *   stub.realVersion, is higher; the update is forced (ischeck "1").
 * - mobileAppOpenRecord (type 28): code "1000".
 * - getAnMobileMessage (type 14): 1000 for a known userid, 1001 otherwise.
 * - mobile_adv_saveuse (type 21): code 1000 (the client takes any text as success).
 */
package com.velrito.stub.server;

import static com.velrito.stub.server.GameServerStub.json;

import java.util.Map;

public final class StartEndpoints {

	/** The newest version code the version check gives; tests raise it for the update path. */
	public static volatile int realVersion = Integer.getInteger("stub.realVersion", 0);

	private StartEndpoints() {
	}

	static void register() {
		GameServerStub.register("getAnAppVersionInfo", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				int version = realVersion;
				try {
					version = Math.max(version, Integer.parseInt(p.getOrDefault("realVersionStr", "")));
				} catch (NumberFormatException e) {
					// no version from the client: the stand-in's own is answered
				}
				return json("code", "1000", "message", "OK", "version", "1." + version, "realVersion", String.valueOf(version),
						"ischeck", "1", "update_c", "New stages and fixes.", "correct_c", "", "addtime",
						System.currentTimeMillis(), "file_path", "");
			}
		});
		GameServerStub.register("mobileAppOpenRecord", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				return json("code", "1000");
			}
		});
		GameServerStub.register("getAnMobileMessage", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				return json("code", GameServerStub.byId.containsKey(p.getOrDefault("userid", "")) ? 1000 : 1001);
			}
		});
		GameServerStub.register("mobile_adv_saveuse", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				return json("code", 1000);
			}
		});
	}

}
