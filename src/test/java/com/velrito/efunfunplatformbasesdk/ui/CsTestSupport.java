/*
 * Prepares customer service tests. user() registers an account or a guest with GameServerStub and
 * returns a VelritoUser holding a session the stub issued. question() seeds a staff-answered
 * question for that user. center() logs the user into a fresh AndroidPlugin and follows
 * ntSetCSclient to a built VelritoCsCenterActivity. The other helpers find views and strings by
 * resource name, build the next started screen and wait for toasts.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telbelio.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The customer service tests' way in: a user logged in on the Unity plug-in, then ntSetCSclient. */
final class CsTestSupport {

	private CsTestSupport() {
	}

	/** A user the server stand-in knows: state "0" an account, "1" a guest. */
	static VelritoUser user(String state) {
		boolean guest = "1".equals(state);
		// Guests get no name or password; accounts get a name made unique by nextId, so repeated
		// calls do not collide in the stub's accounts.
		GameServerStub.Account account = GameServerStub.addAccount(guest ? null : "cs" + GameServerStub.nextId(),
				guest ? null : "cGFzcw==", state, guest ? "guest" : "normal");
		VelritoUser user = new VelritoUser();
		user.setLoginId(account.userid);
		user.setSessionid(GameServerStub.newSession(account));
		user.setState(state);
		return user;
	}

	/** A question of the user on the stand-in, answered by the staff. */
	static GameServerStub.Question question(VelritoUser user, String title) {
		GameServerStub.Question q = new GameServerStub.Question();
		// nextId returns a String, so it is parsed to give the question its numeric id.
		q.id = Integer.parseInt(GameServerStub.nextId());
		q.userid = user.getLoginId();
		q.uname = "Hero";
		q.title = title;
		q.content = "[11]" + title + " in detail";
		q.time = "2024-01-01 10:00:00";
		GameServerStub.Answer a = new GameServerStub.Answer();
		a.type = "0";
		a.uname = "Staff";
		a.content = "We are looking into it.";
		a.ctime = "2024-01-01 11:00:00";
		q.answers.add(a);
		GameServerStub.questions.add(q);
		return q;
	}

	/** Logs the user in on the plug-in as the login screens report it and opens the CS center. */
	static VelritoCsCenterActivity center(VelritoUser user) {
		TestSupport.setUp();
		AndroidPlugin plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
		plugin.ntLogin();
		VelritoServerInfo server = new VelritoServerInfo();
		server.setServerid("1");
		server.setName("Server One");
		// Calling the login listener directly reports the login the way the login screens would,
		// without driving those screens.
		VelritoBasePlatform.getInstance().getLoginListener().onLoginResult(user, server);
		plugin.setPropStr("RoleName", "Hero");
		plugin.ntSetCSclient();
		// Runs pending main-looper work, so any start that ntSetCSclient posted has happened
		// before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(plugin).getNextStartedActivity();
		assertEquals(VelritoCsCenterActivity.class.getName(), intent.getComponent().getClassName());
		// the plug-in's own starts before it (version check, login page) are not followed
		while (shadowOf(plugin).getNextStartedActivity() != null) {
		}
		// The plug-in's queue is emptied first, so a later next() on the plug-in cannot pick up an
		// earlier start.
		return Robolectric.buildActivity(VelritoCsCenterActivity.class, intent).setup().get();
	}

	/** Clicks the view named name in the activity. */
	static void click(Activity activity, String name) {
		view(activity, name).performClick();
	}

	static <T extends View> T view(Activity activity, String name) {
		// An unknown name gives identifier 0 and no view is found, so a misspelt id fails at the
		// caller's click or cast.
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	/** The next screen the activity started, which must be of class cls, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String string(Activity activity, String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/** Waits until the toast shows the string named name. */
	static void waitForToast(Activity activity, String name) {
		String text = string(activity, name);
		// The string is resolved once, before waiting, and then compared with the latest toast on
		// every poll.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

}
