package com.velrito.testutil;

import android.os.Environment;

import com.velrito.stub.server.GameServerStub;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared test setup: the server stand-in once per JVM and mounted external storage, so files land
 * in Robolectric's temp folder.
 */
public final class TestSupport {

	public static void setUp() {
		GameServerStub.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper until done holds, for up to 10 s. */
	public static void waitFor(BooleanSupplier done) {
		Forms.idleUntil(done);
	}

}
