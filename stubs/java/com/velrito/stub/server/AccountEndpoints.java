/*
 * Stand-in for the game's account server endpoints (account and guest login, the guest record,
 * the password mail, the language setting and the customer service phones), served by
 * GameServerStub. It stands in for the game's servers and is not a rebuild of them.
 *
 * Codes answered (as the client's handlers read them):
 * - anLogin (type 1): 1000 and the login fields; 1004 no account has the name; 1005 a wrong
 *   password.
 * - guestLogin (type 3): 1000 and the login fields of the machine code's guest, made on its first
 *   login (state "1"; once bound, the account it became).
 * - guestLoginRecord (type 22): 1000 with the guest's recovery code (given on the first record and
 *   kept in Account.recovery); 10001 the uid is not the guest of that machine code.
 * - anForgetPassword (type 8): 9905 the mail went out to an account with that name; 1001 no
 *   account has it.
 * - getLanguageList (type 12): 91000 for the game NAYSQ, flag "1" (match the system language)
 *   with systemlanguage "en_US" and no customlanguage; 11000 another game; 21000 no game code.
 * - getCsPhone (type 20): JSONP, 4900 with the cslist (area, phone) for NAYSQ; 4901 otherwise.
 */
package com.velrito.stub.server;

import static com.velrito.stub.server.GameServerStub.json;

import com.velrito.stub.server.GameServerStub.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AccountEndpoints {

	private AccountEndpoints() {
	}

	public static void register() {
		GameServerStub.register("anLogin", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				Account account = GameServerStub.accounts.get(p.getOrDefault("username", ""));
				if (account == null) {
					return json("code", 1004);
				}
				if (!account.password.equals(p.get("password"))) {
					return json("code", 1005);
				}
				return GameServerStub.loginAnswer(account);
			}
		});
		GameServerStub.register("guestLogin", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String machineid = p.getOrDefault("machineid", "");
				synchronized (GameServerStub.class) {
					String userid = GameServerStub.guests.get(machineid);
					Account guest = userid == null ? null : GameServerStub.byId.get(userid);
					if (guest == null) {
						guest = GameServerStub.addAccount(null, null, "1", "guest");
						GameServerStub.guests.put(machineid, guest.userid);
					}
					return GameServerStub.loginAnswer(guest);
				}
			}
		});
		GameServerStub.register("guestLoginRecord", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String uid = p.getOrDefault("uid", "");
				synchronized (GameServerStub.class) {
					if (!uid.equals(GameServerStub.guests.get(p.getOrDefault("machineid", "")))) {
						return json("code", 10001);
					}
					Account guest = GameServerStub.byId.get(uid);
					if (guest.recovery == null) {
						guest.recovery = GameServerStub.nextId();
					}
					return json("code", 1000, "recovery", guest.recovery);
				}
			}
		});
		GameServerStub.register("anForgetPassword", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				boolean known = GameServerStub.accounts.containsKey(p.getOrDefault("email", ""));
				return json("code", known ? "9905" : "1001");
			}
		});
		GameServerStub.register("getLanguageList", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				String gameCode = p.getOrDefault("gameCode", "");
				if (gameCode.isEmpty()) {
					return json("code", 21000);
				}
				if (!"NAYSQ".equals(gameCode)) {
					return json("code", 11000);
				}
				return json("code", 91000, "flag", "1", "customlanguage", "", "systemlanguage", "en_US");
			}
		});
		GameServerStub.register("getCsPhone", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				if (!"NAYSQ".equals(p.get("gamecode"))) {
					return GameServerStub.jsonp(p.get("callback"), json("code", 4901));
				}
				List<String> phones = new ArrayList<String>();
				phones.add(json("area", "Taiwan", "phone", "0800000001"));
				phones.add(json("area", "Hong Kong", "phone", "0800000002"));
				return GameServerStub.jsonp(p.get("callback"),
						json("code", 4900, "cslist", GameServerStub.raw(GameServerStub.array(phones))));
			}
		});
	}

}
