/*
 * Stand-in for the game's server endpoints for customer service (questions and replies), served by GameServerStub.
 * It stands in for the game's servers and is not a rebuild of them.
 */
package com.velrito.stub.server;

final class CsEndpoints {

	static void register() {
	}

}
