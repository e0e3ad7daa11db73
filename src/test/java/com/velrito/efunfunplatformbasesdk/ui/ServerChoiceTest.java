/*
 * Robolectric tests that drive server choice through AndroidPlugin and
 * VelritoChangeServiceActivity against GameServerStub, checking the server grid, the recommended
 * and last-login buttons, the messages sent to Unity and where the chosen server is saved.
 * loggedInPlugin registers an account and writes a saved session into the "velrito" preferences so
 * that ntLogin can finish without any screen. openServerList takes the change-server intent the
 * plugin started and builds that activity from it. Tests change GameServerStub's static lists
 * (servers, failing, userServers), so tearDown clears failing and reseeds servers before the next
 * test runs.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.id;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.string;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telbelio.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing a game server (requestTQServerInfo) and asking the user's server (requestTQServerMode). */
@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {

	/**
	 * The Robolectric application context; the tests read and write the "velrito" preferences
	 * through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
	/**
	 * Set by loggedInPlugin so a test can later look up the saved server by account.userid; it
	 * stays unset in tests that never log in.
	 */
	private GameServerStub.Account account;

	@Before
	public void setUp() {
		TestSupport.setUp();
		// Runs after TestSupport.setUp, so lastUnityMessage only ever sees messages sent during
		// this test.
		UnityPlayer.clearMessages();
	}

	@After
	public void tearDown() {
		// Tests add request names to failing; clearing it keeps a failure from leaking into the
		// next test.
		GameServerStub.failing.clear();
		// Puts back the default list that the other tests count on being three servers, after a
		// test added a fourth server or emptied the list.
		GameServerStub.seedServers();
	}

	/**
	 * AndroidPlugin after ntLogin with a saved login whose session the stand-in knows; the login
	 * gives the user the server serverId (null: the newest open one).
	 */
	private AndroidPlugin loggedInPlugin(String serverId) {
		// nextId makes every call's account name new, so repeated calls never collide; the
		// password is the Base64 of "secret1", the state is "0" and the type is "normal".
		account = GameServerStub.addAccount("srv" + GameServerStub.nextId(),
				VelritoBase64.encode("secret1".getBytes()), "0", "normal");
		// Without a mapping the login assigns the user a server itself.
		if (serverId != null) {
			GameServerStub.userServers.put(account.userid, serverId);
		}
		// commit is synchronous, so the login flag, login id, state and session are stored before
		// the activity is built and ntLogin reads them.
		app.getSharedPreferences("velrito", 0).edit().putBoolean("isLogined", true)
				.putString("loginId", account.userid).putString("loginState", "0")
				.putString("sessionid", GameServerStub.newSession(account)).commit();
		AndroidPlugin plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
		plugin.ntLogin();
		// ntLogin finishes asynchronously; ZoneId only becomes non-null once the login has given
		// the user a server.
		TestSupport.waitFor(() -> plugin.getPropStr("ZoneId") != null);
		return plugin;
	}

	/** The server screen the plugin started, or a bare one (no user) when from is null. */
	private VelritoChangeServiceActivity openServerList(Activity from) {
		// With a null from the intent stays null, and buildActivity then starts the screen with no
		// user.
		Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
		// Skips any other activities the plugin started first; if none of them is the server
		// screen, intent ends null and a bare screen is built.
		while (intent != null && !intent.getComponent().getClassName().equals(VelritoChangeServiceActivity.class.getName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		return Robolectric.buildActivity(VelritoChangeServiceActivity.class, intent).setup().get();
	}

	private View view(Activity activity, String id) {
		return view(activity.getWindow().getDecorView(), id);
	}

	private View view(View root, String id) {
		return root.findViewById(id(id));
	}

	private GridView loadedGrid(VelritoChangeServiceActivity activity) {
		GridView grid = (GridView) view(activity, "eff_services");
		// The adapter is only set once the server list has arrived, so a non-null adapter means
		// the grid is filled.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	private String lastUnityMessage() {
		// Takes element 2 of the newest entry, the text the tests search; this throws if nothing
		// was sent.
		return UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1)[2];
	}

	@Test
	public void choosingAnOpenServerTellsUnityAndSavesIt() throws Exception {
		AndroidPlugin plugin = loggedInPlugin(null);
		plugin.requestTQServerInfo();
		VelritoChangeServiceActivity screen = openServerList(plugin);
		GridView grid = loadedGrid(screen);
		// Three servers: the default list that tearDown reseeds.
		assertEquals(3, grid.getAdapter().getCount());
		View row = grid.getChildAt(1);
		assertEquals("Server Two", ((TextView) view(row, "eff_service")).getText().toString());
		assertEquals("Server One", ((TextView) view(screen, "eff_recommend_service")).getText().toString());
		// A new account has no saved server, so the last-login button shows the no-server text.
		assertEquals(string("eff_service_no_have"), ((TextView) view(screen, "eff_lately_login")).getText().toString());

		// Position 1 is Server Two, an open server, so the screen closes, Unity is told, and
		// ZoneId and ZoneName become "2" and "Server Two".
		grid.performItemClick(row, 1, 0);
		assertTrue(screen.isFinishing());
		assertTrue(lastUnityMessage().contains("OnRequestServerInfo"));
		assertEquals("2", plugin.getPropStr("ZoneId"));
		assertEquals("Server Two", plugin.getPropStr("ZoneName"));
		VelritoUserServiceHelp help = new VelritoUserServiceHelp();
		// The choice is saved twice, in app storage and in a file keyed by the user id, and both
		// copies must hold "2".
		assertEquals("2", help.getUserServer(app, account.userid).getServerid());
		assertEquals("2", help.getUserServerByFile(account.userid).getServerid());

		// the next time the saved server is the last-login button
		plugin.requestTQServerInfo();
		// A second request starts a new screen; openServerList takes the next intent the plugin
		// started.
		VelritoChangeServiceActivity again = openServerList(plugin);
		loadedGrid(again);
		TextView lately = (TextView) view(again, "eff_lately_login");
		assertEquals("Server Two", lately.getText().toString());
		lately.performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void askingTheUserServerTellsUnityItsStatus() {
		AndroidPlugin plugin = loggedInPlugin("3");
		// Drops the messages the login sent, so the wait below only ends on the reply to
		// requestTQServerMode.
		UnityPlayer.clearMessages();
		plugin.requestTQServerMode();
		TestSupport.waitFor(() -> !UnityPlayer.MESSAGES.isEmpty());
		assertTrue(lastUnityMessage().contains("\"code\":1"));
		assertEquals("3", plugin.getPropStr("ZoneId"));
		assertEquals("Server Three", plugin.getPropStr("ZoneName"));
		// Asking for the user's server also stores it locally, so getLocalServerInfo returns "3".
		assertEquals("3", platform.getLocalServerInfo(app).getServerid());
	}

	@Test
	public void localServerIsTheLastSavedWithItsOwnMd5() {
		// With the "velrito" preferences cleared there is no saved server, so null is expected.
		app.getSharedPreferences("velrito", 0).edit().clear().commit();
		assertNull(platform.getLocalServerInfo(app));
		VelritoServerInfo info = new VelritoServerInfo();
		info.setServerid("7");
		info.setVers("1.0");
		info.setMd5("c0ffee");
		// Whatever is saved is read back unchanged: id "7", version "1.0" and md5 "c0ffee".
		platform.saveServerInfo(app, info);
		VelritoServerInfo local = platform.getLocalServerInfo(app);
		assertEquals("7", local.getServerid());
		assertEquals("1.0", local.getVers());
		assertEquals("c0ffee", local.getMd5());
	}

	@Test
	public void closedServerShowsItsNoticeOrTheMaintenanceText() {
		GameServerStub.Server quiet = new GameServerStub.Server();
		quiet.serverid = "4";
		quiet.name = "Server Four";
		// Status "1" marks the server closed; no notice is set, so its click falls back to the
		// general maintenance text.
		quiet.status = "1";
		GameServerStub.servers.add(quiet);
		VelritoChangeServiceActivity screen = openServerList(null);
		GridView grid = loadedGrid(screen);
		// The item is chosen by position, so a null view is enough; position 2 is Server Three,
		// whose own notice becomes the toast.
		grid.performItemClick(null, 2, 0);
		assertEquals("Server Three is under maintenance.", toast());
		grid.performItemClick(null, 3, 0);
		assertEquals(string("eff_service_maintenance"), toast());
		// Neither server is open, so the screen stays up.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void emptyListShowsTheFailText() {
		// With no servers the screen shows the no-data text, and the fail text also comes up as a
		// toast.
		GameServerStub.servers.clear();
		VelritoChangeServiceActivity screen = openServerList(null);
		TextView noData = (TextView) view(screen, "eff_service_no_data");
		TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(string("eff_get_service_fail"), toast());
		assertEquals(string("eff_get_service_fail"), noData.getText().toString());
	}

	@Test
	public void failedRequestOffersARetry() {
		// Every call GameServerStub gets named "anListserver" fails, so the list request ends with
		// the same fail text as an empty list.
		GameServerStub.failing.add("anListserver");
		VelritoChangeServiceActivity screen = openServerList(null);
		TextView noData = (TextView) view(screen, "eff_service_no_data");
		TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(string("eff_get_service_fail"), noData.getText().toString());
		// With no list there is nothing to recommend, so the recommended button is disabled.
		assertFalse(view(screen, "eff_recommend_service").isEnabled());

		// failing is cleared before the click, so the retry that the no-data text starts succeeds
		// and loads all three servers.
		GameServerStub.failing.clear();
		noData.performClick();
		assertEquals(3, loadedGrid(screen).getAdapter().getCount());
	}

	@Test
	public void userServerNeedsUserAndServerAndReportsFailures() {
		AndroidPlugin plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
		// This plugin never logged in, so requestTQServerMode has neither a user nor a server and
		// only shows the parameter toast.
		plugin.requestTQServerMode();
		assertEquals(string("velrito_parameter_no_null"), toast());

		// A one-element array lets the anonymous listener hand its result back to the test.
		String[] result = new String[1];
		VelritoUserServiceListener listener = new VelritoUserServiceListener() {
			@Override
			public void onUserServiceResult(int code, String message, VelritoServerInfo es) {
				result[0] = code + " " + message + " " + es;
			}
		};
		VelritoUser user = new VelritoUser();
		// A guest account: state "1", type "guest", and its name is left for GameServerStub to
		// choose.
		user.setLoginId(GameServerStub.addAccount(null, null, "1", "guest").userid);
		VelritoServerInfo unknown = new VelritoServerInfo();
		unknown.setServerid("99");
		// Server "99" is not in the list, so the server refuses: code -1, the server-fail text
		// plus the error-code text and 9003, and a null server info.
		platform.velritoUserServiceLogin(plugin, user, unknown, listener);
		TestSupport.waitFor(() -> result[0] != null);
		assertEquals("-1 " + string("velrito_server_fail") + string("velrito_error_code") + "9003 null", result[0]);

		result[0] = null;
		// Making getNewestAndAssignServer fail breaks the request itself, which gives the
		// network-fail text instead of a server error code.
		GameServerStub.failing.add("getNewestAndAssignServer");
		platform.velritoUserServiceLogin(plugin, user, unknown, listener);
		TestSupport.waitFor(() -> result[0] != null);
		assertEquals("-1 " + string("velrito_network_fail") + " null", result[0]);
	}

}
