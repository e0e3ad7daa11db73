/*
 * Stand-in for the game's server endpoints for account registration, binding, partner login, session check and the pop-bind query, served by GameServerStub.
 * It stands in for the game's servers and is not a rebuild of them.
 */
package com.velrito.stub.server;

final class LoginEndpoints {

	static void register() {
	}

}
