/*
 * Stand-in for the game's server endpoints for the game-server list and server assignment, served by GameServerStub.
 * It stands in for the game's servers and is not a rebuild of them.
 */
package com.velrito.stub.server;

final class ServerEndpoints {

	static void register() {
	}

}
