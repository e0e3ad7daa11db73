/*
 * Collects, in arrival order, each Form an Observable action passes to notifyObservers and hands
 * them out one at a time, polling the main looper so work posted there can run. observe must be
 * called before the action is triggered, since Forms sent earlier never reach update. next removes
 * from the front, so Forms are read first in, first out. idleUntil also serves
 * TestSupport.waitFor.
 */
package com.velrito.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrito.core.Form;
import com.velrito.stub.server.GameServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the server stand-in, keeps the Forms an action sends its observers, and runs
 * the main looper (paused under Robolectric) until something arrives.
 */
public final class Forms implements Observer {

	private final List<Form> forms = new ArrayList<Form>();

	/** Starts the server stand-in and observes the action. */
	public static Forms observe(Observable action) {
		GameServerStub.start();
		Forms forms = new Forms();
		action.addObserver(forms);
		return forms;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any data that is not a Form throws ClassCastException inside the action's
		// notifyObservers.
		forms.add((Form) data);
	}

	/** The next Form the action sent, waiting up to 10 s for it. */
	public Form next() {
		idleUntil(() -> !forms.isEmpty());
		return forms.remove(0);
	}

	/** Idles the main looper until done holds, for up to 10 s. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before the check lets a condition that pending tasks make true return without
			// sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so one met in the last idle still passes; fail throws,
			// ending the loop.
			if (System.currentTimeMillis() > end) {
				fail("nothing arrived on the main looper within 10 s");
			}
			try {
				// The short sleep gives work on other threads time to post to the looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

}
