/*
 * Stand-in for the game's pay server endpoints, served by GameServerStub.
 * It stands in for the game's servers and is not a rebuild of them.
 */
package com.velrito.stub.server;

public final class PayEndpoints {

	public static void register() {
	}

}
