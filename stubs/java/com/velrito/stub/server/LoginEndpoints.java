/*
 * Stand-in for the game's server endpoints for account registration, guest binding, partner login,
 * the session check, the try-play recovery and the bind pop-up, served by GameServerStub.
 * It stands in for the game's servers and is not a rebuild of them.
 *
 * Codes answered (as the client's handlers read them):
 * - anRegisterAuth (type 2): 1000 and the login fields; 1005 an empty name or password; 1004 the
 *   name is taken.
 * - touristBind (type 4): 10000 with userid and a new sessionid; 10005 the uid is no guest; 10004
 *   the guest is bound already; 10003 the name is taken.
 * - anPartnerLogin (type 6): 1000 and the login fields (an account per regfrom and loginId, made
 *   on its first login); 1004 an empty loginId; 1005 an empty regfrom.
 * - anCheckSession (type 9): 1000 with ck and key while the uid has a session; 1001 otherwise.
 * - demoUserLogin (type 23): 10000 the guest becomes the account uname/pwd; 10006 the uid is no
 *   guest; 10008 the guest is bound already (userName, the bound name); 10009 a wrong recovery
 *   code; 10007 the name is taken. Every answer has a message.
 * - popUp (type 26): status 1 for an unbound guest, 0 otherwise.
 */
package com.velrito.stub.server;

import static com.velrito.stub.server.GameServerStub.json;

import com.velrito.stub.server.GameServerStub.Account;

import java.util.Map;

final class LoginEndpoints {

	private LoginEndpoints() {
	}

	static void register() {
		GameServerStub.register("anRegisterAuth", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String name = p.getOrDefault("username", "");
				String password = p.getOrDefault("password", "");
				synchronized (GameServerStub.class) {
					if (name.isEmpty() || password.isEmpty()) {
						return json("code", 1005);
					}
					if (GameServerStub.accounts.containsKey(name)) {
						return json("code", 1004);
					}
					return GameServerStub.loginAnswer(GameServerStub.addAccount(name, password, "0", "normal"));
				}
			}
		});
		GameServerStub.register("touristBind", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String name = p.getOrDefault("username", "");
				String uid = p.getOrDefault("uid", "");
				synchronized (GameServerStub.class) {
					Account guest = GameServerStub.byId.get(uid);
					if (guest == null || !"guest".equals(guest.type) && !GameServerStub.binds.containsKey(uid)) {
						return json("code", 10005);
					}
					if (GameServerStub.binds.containsKey(uid)) {
						return json("code", 10004);
					}
					if (GameServerStub.accounts.containsKey(name)) {
						return json("code", 10003);
					}
					bind(guest, name, p.getOrDefault("password", ""));
					return json("code", 10000, "userid", guest.userid, "sessionid", GameServerStub.newSession(guest));
				}
			}
		});
		GameServerStub.register("anPartnerLogin", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String loginId = p.getOrDefault("loginId", "");
				String regfrom = p.getOrDefault("regfrom", "");
				synchronized (GameServerStub.class) {
					if (loginId.isEmpty()) {
						return json("code", 1004);
					}
					if (regfrom.isEmpty()) {
						return json("code", 1005);
					}
					Account account = GameServerStub.partners.get(regfrom + ":" + loginId);
					if (account == null) {
						account = GameServerStub.addAccount(null, null, "0", regfrom);
						GameServerStub.partners.put(regfrom + ":" + loginId, account);
					}
					return GameServerStub.loginAnswer(account);
				}
			}
		});
		GameServerStub.register("anCheckSession", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				Account account = GameServerStub.byId.get(p.getOrDefault("uid", ""));
				if (account == null || !GameServerStub.sessions.containsValue(account.userid)) {
					return json("code", 1001);
				}
				return json("code", 1000, "ck", account.ck, "key", account.key);
			}
		});
		GameServerStub.register("demoUserLogin", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String uid = p.getOrDefault("uid", "");
				String name = p.getOrDefault("uname", "");
				synchronized (GameServerStub.class) {
					Account guest = GameServerStub.byId.get(uid);
					if (guest == null || !"guest".equals(guest.type) && !GameServerStub.binds.containsKey(uid)) {
						return json("code", "10006", "message", "No such guest");
					}
					if (GameServerStub.binds.containsKey(uid)) {
						return json("code", "10008", "message", "The guest is bound already", "userName", GameServerStub.binds.get(uid));
					}
					if (guest.recovery == null || !guest.recovery.equals(p.get("repwd"))) {
						return json("code", "10009", "message", "Wrong recovery code");
					}
					if (GameServerStub.accounts.containsKey(name)) {
						return json("code", "10007", "message", "The name is taken");
					}
					bind(guest, name, p.getOrDefault("pwd", ""));
					return json("code", "10000", "message", "Recovered");
				}
			}
		});
		GameServerStub.register("popUp", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String uid = p.getOrDefault("uid", "");
				Account account = GameServerStub.byId.get(uid);
				boolean guest = account != null && "guest".equals(account.type) && !GameServerStub.binds.containsKey(uid);
				return json("status", guest ? 1 : 0);
			}
		});
	}

	/** The guest becomes the named account; its machine code stays mapped to it. */
	private static void bind(Account guest, String name, String password) {
		guest.name = name;
		guest.password = password;
		guest.state = "0";
		guest.type = "normal";
		GameServerStub.accounts.put(name, guest);
		GameServerStub.binds.put(guest.userid, name);
	}

}
