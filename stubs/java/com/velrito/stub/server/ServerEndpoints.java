/*
 * Stand-in for the game's server endpoints for the game-server list and the user's server,
 * served by GameServerStub. It stands in for the game's servers and is not a rebuild of them.
 *
 * - anListserver (type 7): the servers as a JSON array (serverid, name, address, port, game, type,
 *   iswalled, vers, md5, status, info, noticeAlt).
 * - getNewestAndAssignServer: with a servercode (type 24) that server, now the user's; without one
 *   (type 25) the user's last server, else the newest open one (the first with status "0").
 *   9001 with "server" (the fields above, the name as server_name); 9002 an unknown user; 9003 no
 *   such server.
 */
package com.velrito.stub.server;

import static com.velrito.stub.server.GameServerStub.json;
import static com.velrito.stub.server.GameServerStub.raw;

import com.velrito.stub.server.GameServerStub.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ServerEndpoints {

	private ServerEndpoints() {
	}

	static void register() {
		GameServerStub.register("anListserver", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				List<String> items = new ArrayList<String>();
				synchronized (GameServerStub.servers) {
					for (Server s : GameServerStub.servers) {
						items.add(json("serverid", s.serverid, "name", s.name, "address", s.address, "port", s.port,
								"game", s.game, "type", s.type, "iswalled", s.iswalled, "vers", s.vers, "md5", s.md5,
								"status", s.status, "info", s.info, "noticeAlt", s.noticeAlt));
					}
				}
				return GameServerStub.array(items);
			}
		});
		GameServerStub.register("getNewestAndAssignServer", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String userid = p.getOrDefault("userid", "");
				String servercode = p.get("servercode");
				if (!GameServerStub.byId.containsKey(userid)) {
					return json("code", 9002, "message", "No such user");
				}
				Server s = null;
				if (servercode != null) {
					s = GameServerStub.findServer(servercode);
				} else if (GameServerStub.userServers.containsKey(userid)) {
					s = GameServerStub.findServer(GameServerStub.userServers.get(userid));
				}
				if (s == null && servercode == null) {
					s = newestOpen();
				}
				if (s == null) {
					return json("code", 9003, "message", "No such server");
				}
				GameServerStub.userServers.put(userid, s.serverid);
				return json("code", 9001, "message", "OK", "server", raw(json("serverid", s.serverid,
						"server_name", s.name, "address", s.address, "port", s.port, "game", s.game, "type", s.type,
						"iswalled", s.iswalled, "vers", s.vers, "md5", s.md5, "status", s.status, "info", s.info,
						"noticeAlt", s.noticeAlt)));
			}
		});
	}

	private static Server newestOpen() {
		synchronized (GameServerStub.servers) {
			for (Server s : GameServerStub.servers) {
				if ("0".equals(s.status)) {
					return s;
				}
			}
		}
		return null;
	}

}
