package com.velrito.efunfunplatformbasesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoBasePlatformShareTest {

	private final VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
	private Activity host;
	/**
	 * Set only by the listener lambdas, so null means a listener was never called.
	 */
	private Boolean result;
	private Integer flag;
	private String url;

	@Before
	public void setUp() {
		LoginManager.getInstance().logOut();
		host = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		System.clearProperty("facebook.userId");
	}

	/** Creates the activity the host last started and returns its class. */
	private Class<?> runNext() throws Exception {
		// Gives the oldest started intent not yet read, so successive calls follow the start
		// order; with none started, getComponent() throws.
		Intent intent = shadowOf(host).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so whatever it does there
		// is done before runNext returns.
		Robolectric.buildActivity(type, intent).setup();
		return type;
	}

	private void signIn() {
		// With a token already in place, the photo and invite tests expect a single started
		// activity, not a sign-in screen first.
		AccessToken.setCurrentAccessToken(new AccessToken("token", "1001"));
	}

	private <T> T lastShared(Class<T> type) {
		// SHARED is never cleared, so only its last entry belongs to the running test.
		return type.cast(ShareDialog.SHARED.get(ShareDialog.SHARED.size() - 1));
	}

	@Test
	public void linkShareSignsInFirstThenShares() throws Exception {
		System.setProperty("facebook.userId", "1001");
		platform.velritoFbLinkShare(host, "Big event", "Join the event", "https://game.example/event",
				"https://game.example/event.png", ok -> result = ok);

		assertEquals(VelritoFacebookLoginActivity.class, runNext());
		assertEquals(VelritoFacebookShareActivity.class, runNext());
		ShareLinkContent content = lastShared(ShareLinkContent.class);
		assertEquals("Big event", content.getContentTitle());
		assertEquals("Join the event", content.getContentDescription());
		assertEquals("https://game.example/event", content.getContentUrl().toString());
		assertEquals("https://game.example/event.png", content.getImageUrl().toString());
		assertEquals(Boolean.TRUE, result);
	}

	@Test
	public void linkShareWithCancelledSignInReportsFalse() throws Exception {
		platform.velritoFbLinkShare(host, "t", "d", "https://game.example/", null, ok -> result = ok);

		assertEquals(VelritoFacebookLoginActivity.class, runNext());
		assertEquals(Boolean.FALSE, result);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void photoShareSharesTheBitmap() throws Exception {
		signIn();
		platform.velritoFBPhotoShare(host, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), 100, ok -> result = ok);

		runNext();
		Bitmap shared = lastShared(SharePhotoContent.class).getPhotos().get(0).getBitmap();
		assertEquals(6, shared.getWidth());
		assertEquals(4, shared.getHeight());
		assertEquals(Boolean.TRUE, result);
	}

	@Test
	public void appInviteSendsTheInvite() throws Exception {
		signIn();
		platform.velritoAppInviteFriends(host, "https://game.example/app", "https://game.example/preview.png",
				ok -> result = ok);

		runNext();
		AppInviteContent invite = AppInviteDialog.INVITES.get(AppInviteDialog.INVITES.size() - 1);
		assertEquals("https://game.example/app", invite.getApplinkUrl());
		assertEquals("https://game.example/preview.png", invite.getPreviewImageUrl());
		assertEquals(Boolean.TRUE, result);
	}

	@Test
	public void pictureUrlSignsInAndGivesGraphUrl() throws Exception {
		// The picture URL is built from the signed-in user id, here 1001, with flag 0 for success.
		System.setProperty("facebook.userId", "1001");
		platform.returnPictureUrl(host, (f, u) -> { flag = f; url = u; });

		runNext();
		assertEquals(Integer.valueOf(0), flag);
		assertEquals("https://graph.facebook.com/1001/picture?type=large", url);
	}

	@Test
	public void pictureUrlAfterFailedSignInGivesFlag1() throws Exception {
		// A cancelled sign-in gives flag 1 and passes no URL.
		platform.returnPictureUrl(host, (f, u) -> { flag = f; url = u; });

		runNext();
		assertEquals(Integer.valueOf(1), flag);
		assertNull(url);
	}

	@Test
	public void pictureUrlWithoutListenerShowsToast() {
		// A null listener is refused with a toast before any activity starts.
		platform.returnPictureUrl(host, null);

		assertEquals("fbPictureListener is null", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void fbLoginSignsInUntilSessionCleared() throws Exception {
		System.setProperty("facebook.userId", "1001");
		// setUp's logout is what makes this false at the start.
		assertFalse(platform.isFbLogined());
		platform.fbLogin(host, (ok, uid) -> { result = ok; url = uid; });

		runNext();
		assertEquals(Boolean.TRUE, result);
		assertEquals("1001", url);
		assertTrue(platform.isFbLogined());
		platform.velritoClearFacebookSession();
		assertFalse(platform.isFbLogined());
	}

	@Test
	public void smsShareOpensSmsScreenWithMessage() {
		TelephonyManager tm = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
		// With a device id present the host counts as a phone and the SMS screen opens.
		shadowOf(tm).setDeviceId("356938035643809");
		platform.velritoSmsShare(host, "Play with me");

		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:", intent.getDataString());
		assertEquals("Play with me", intent.getStringExtra("sms_body"));
	}

	@Test
	public void smsShareWithoutImeiShowsNotPhoneToast() {
		// No device id is set, so the host is not taken for a phone and only a toast appears.
		platform.velritoSmsShare(host, "Play with me");

		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(host.getString(host.getResources().getIdentifier("velrito_not_phone", "string", host.getPackageName())),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsShareOnAPhoneWhoseImeiCannotBeReadOpensSmsScreen() {
		TelephonyManager tm = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
		// Refusing the phone-state permission must still count as a phone, not fall into the
		// not-a-phone toast.
		shadowOf(tm).setReadPhoneStatePermission(false);
		platform.velritoSmsShare(host, "Play with me");

		assertEquals(Intent.ACTION_SENDTO, shadowOf(host).getNextStartedActivity().getAction());
	}

	@Test
	public void lineShareViewsLineUrlWithMessage() {
		platform.velritoLineShare(host, "hello");

		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The message is appended as is after text/?.
		assertEquals("http://line.me/R/msg/text/?hello", intent.getDataString());
	}
}
