/*
 * Robolectric tests that drive UnityActivity against an EyouServer on localhost port 8090, with a
 * fresh server and activity for every test. Messages meant for the game and the SDK's log lines
 * are read back from ShadowLog. Work done on background threads is awaited with waitFor, which
 * also runs posted main-thread tasks. The expected URLs assume the app's eyou_server setting names
 * this port.
 */
package com.zalbezo.lhsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;
import com.zalbezo.gp.R;
import com.zalbezo.lhsl.wxapi.WXPayEntryActivity;

import eyou.EyouServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {

	private EyouServer server;

	private UnityActivity activity;

	@Before
	public void start() throws Exception {
		// The fixed port must match the app's server setting; if the port is taken, the
		// constructor throws.
		server = new EyouServer(8090);
		// A fixed Android id, so the server gives the same uid to every login in a test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, idling the main looper each round so
		// runOnUiThread and Handler posts run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean logged(String part) {
		return ShadowLog.getLogsForTag("EYOULOG_V2.1.0").stream().anyMatch(log -> log.msg.contains(part));
	}

	// The index-th message to the game's login handler, once it has come.
	private static String toUnity(int index) throws InterruptedException {
		waitFor(() -> ShadowLog.getLogsForTag("Unity").size() > index);
		// The Unity stub logs game object, method and message, so stripping this prefix leaves
		// only the message.
		return ShadowLog.getLogsForTag("Unity").get(index).msg.replace("HKUI Root(2D) OnAndroidSDKLoginCallBack ", "");
	}

	private Uri opened() {
		// Takes one started intent off Robolectric's record, failing unless it is a VIEW intent,
		// and returns its URI.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	@Test
	public void startShowsThePlayerUnderTheSplashForTwoSecondsAndTheVersion() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The player is the first child and the splash the second, drawn on top; two seconds of
		// looper time remove the splash.
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(1) instanceof ImageView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, content.getChildCount());
		assertEquals("1.0", activity.GetVersion());
	}

	@Test
	public void obbPathsAreTheAppsObbFolderAndNothingIsMounted() throws Exception {
		// Gives Robolectric an external storage directory for the obb paths to be built under.
		ShadowEnvironment.addExternalDir("sdcard");
		assertTrue(activity.UnityGetObbPath().endsWith("Android/obb/com.zalbezo.lhsl"));
		assertTrue(activity.UnityGetAbsoluteObbPath().endsWith("Android/obb/com.zalbezo.lhsl"));
		File obb = new File(activity.getObbDir(), "main.1.com.zalbezo.lhsl.obb");
		obb.createNewFile();
		assertTrue(activity.UnityMountObb(obb.getPath()));
		assertFalse(activity.isUnityPathMount(obb.getPath()));
		assertNull(activity.UnityGetMountedPath(obb.getPath()));
	}

	@Test
	public void loginSendsTheDevicesUidToUnity() throws Exception {
		activity.OnLogin();
		String uid = toUnity(0);
		// 36 is the length of a UUID string, 32 hex digits and 4 dashes, which is what the server
		// answers a login with.
		assertEquals(36, uid.length());
		activity.OnLogin();
		// A second login from the same device gets the same uid back.
		assertEquals(uid, toUnity(1));
	}

	@Test
	public void withTheServerDownLoginFailsAndTheSwitchesAndCountAreOff() throws Exception {
		server.stop();
		activity.OnLogin();
		waitFor(() -> logged("login error"));
		activity.OpenFBGiftActivity("s1", "r1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(opened().getQueryParameter("uid").startsWith("java.net.ConnectException"));
		assertFalse(activity.IsShowOtherPay());
		assertFalse(activity.isShowFbEffect());
		activity.GetFBCount("s1", "r1");
		// The count falls back to 0 when the request fails.
		assertEquals("0", toUnity(0));
	}

	@Test
	public void startEyouServiceReportsTheRoleWithTheUid() throws Exception {
		activity.OnLogin();
		String uid = toUnity(0);
		activity.StartEyouService("s1", "r1");
		waitFor(() -> !server.recorded.isEmpty());
		// The server keeps query parameters in request order, so the record lists serverId, roleId
		// and uid as sent.
		assertEquals("role {serverId=s1, roleId=r1, uid=" + uid + "}", server.recorded.get(0));
	}

	@Test
	public void switchesAreTheServersData() {
		// Expects stubs/eyou-server.properties to set morePay to true and fbEffect to anything but
		// true.
		assertTrue(activity.IsShowOtherPay());
		assertFalse(activity.isShowFbEffect());
	}

	@Test
	public void fbCountIsTheServersCountForTheRoleOrZero() throws Exception {
		activity.GetFBCount("s1", "r1");
		activity.GetFBCount("s1", "r2");
		// Expects the properties to give 12 for s1 and r1 and nothing for r2, which the server
		// answers with 0.
		assertEquals("12", toUnity(0));
		assertEquals("0", toUnity(1));
	}

	@Test
	public void giftAndMorePayOpenTheServersPagesForTheUid() throws Exception {
		activity.OnLogin();
		String uid = toUnity(0);
		activity.OpenFBGiftActivity("s1", "r1");
		activity.OnMorePay("s1", "r1", "unused", "p1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost:8090/pay?serverId=s1&roleId=r1&uid=" + uid + "&productId=p1", opened().toString());
		assertEquals("http://localhost:8090/gift?serverId=s1&roleId=r1&uid=" + uid, opened().toString());
	}

	@Test
	public void goGooglePlayOpensTheAppsStorePage() {
		activity.GoGooglePlay();
		assertEquals("market://details?id=com.zalbezo.lhsl", opened().toString());
	}

	@Test
	public void googlePayWithoutGooglePlayEndsUnpaid() {
		activity.OnGooglePay("s1", "r1", "p1", "a", "b", "c", "d");
		// With no Play billing service bound, purchase returns false and googlePay logs the
		// payload as not started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.eyou_pay_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(logged("googlePay s1#r1#error#p1#a#b#c#d "));
	}

	@Test
	public void aCancelledPurchaseResultEndsUnpaid() {
		// A cancelled result passed through onActivityResult also ends in the failure toast.
		activity.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.eyou_pay_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void destroyReleasesGooglePlaysBillingService() {
		// Binding the Play Store's billing component to a dummy binder gives billing a connection
		// that destroy must then unbind exactly once.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), new Binder());
		ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void weChatPayResultsShowTheirOutcomeAndFinish() {
		// Code -3 expects no toast and an activity that does not finish; the other codes map to
		// done, cancelled and failed.
		String[] shown = {"WeChat pay done.", "WeChat pay cancelled.", "WeChat pay failed: -1", null};
		int[] codes = {0, -2, -1, -3};
		for (int i = 0; i < codes.length; i++) {
			ShadowToast.reset();
			WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
			PayResp resp = new PayResp();
			resp.errCode = codes[i];
			pay.onResp(resp);
			assertEquals(shown[i], ShadowToast.getTextOfLatestToast());
			assertEquals(codes[i] != -3, pay.isFinishing());
		}
	}
}
