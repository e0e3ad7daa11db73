/*
 * Stand-in for the game's server endpoints for version check, open and background counts, ads and try-play findback, served by GameServerStub.
 * It stands in for the game's servers and is not a rebuild of them.
 */
package com.velrito.stub.server;

final class StartEndpoints {

	static void register() {
	}

}
