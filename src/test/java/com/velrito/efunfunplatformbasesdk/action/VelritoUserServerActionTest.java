/*
 * Checks VelritoUserServerAction's server lookups against GameServerStub, reading each outcome as
 * a Form taken from the observer built with the action. A new user is assigned a server, and a
 * named server comes back with its status and notice. An unknown user gets a successful Form with
 * no server, and a failed request gives an unsuccessful one. One test also saves a server through
 * VelritoUserServiceHelp and restores it by user id.
 */
package com.velrito.efunfunplatformbasesdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.Forms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VelritoUserServerActionTest {

	private final VelritoUserServerAction action = new VelritoUserServerAction(RuntimeEnvironment.getApplication());
	/**
	 * Observes the action from construction, before any request is made, so no result is missed.
	 */
	private final Forms forms = Forms.observe(action);

	@Test
	public void newUserIsGivenTheNewestOpenServer() {
		action.getServerByNewUser(GameServerStub.addAccount(null, null, "1", "guest").userid);
		Form form = forms.next();
		assertEquals(25, form.getRequestType());
		assertTrue(form.isSuccess());
		assertEquals(9001, form.getData().get("code"));
		VelritoUserService server = (VelritoUserService) form.getData().get("userService");
		assertEquals("1", server.getServerid());
		assertEquals("Server One", server.getName());
	}

	@Test
	public void askedServerComesWithItsStatusAndNotice() {
		action.getServer(GameServerStub.addAccount(null, null, "1", "guest").userid, "3");
		Form form = forms.next();
		VelritoServerInfo server = (VelritoServerInfo) form.getData().get("serverinfo");
		assertEquals("1", server.getStatus());
		assertEquals("Server Three is under maintenance.", form.getData().get("noticeAlt"));
	}

	@Test
	public void savedServerIsRestoredWhateverItsName() throws Exception {
		VelritoServerInfo chosen = new VelritoServerInfo();
		chosen.setServerid("7");
		// A name holding an apostrophe and double quotes checks that saving and restoring keep
		// such characters unchanged.
		chosen.setName("Jo's \"World\"");
		VelritoUserServiceHelp help = new VelritoUserServiceHelp();
		help.saveUserServer(RuntimeEnvironment.getApplication(), new VelritoUserService("u7", chosen));
		VelritoUserService restored = help.getUserServer(RuntimeEnvironment.getApplication(), "u7");
		assertEquals("Jo's \"World\"", restored.getName());
		assertEquals("7", restored.getServerid());
	}

	@Test
	public void unknownUserGetsNoServer() {
		action.getServerByNewUser("no-such-user");
		Form form = forms.next();
		assertTrue(form.isSuccess());
		assertEquals(9002, form.getData().get("code"));
		assertNull(form.getData().get("userService"));
	}

	@Test
	public void failedRequestGives404() {
		// failing is static and shared, so the finally block removes the entry even when an
		// assertion fails; otherwise later tests' requests would fail too.
		GameServerStub.failing.add("getNewestAndAssignServer");
		try {
			action.getServerByNewUser("any");
			Form form = forms.next();
			assertFalse(form.isSuccess());
			assertEquals(404, form.getData().get("code"));
		} finally {
			GameServerStub.failing.remove("getNewestAndAssignServer");
		}
	}

}
