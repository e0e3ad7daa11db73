/*
 * Stand-in for the game's account server endpoints (login and the like), served by GameServerStub.
 * It stands in for the game's servers and is not a rebuild of them.
 */
package com.velrito.stub.server;

public final class AccountEndpoints {

	public static void register() {
	}

}
