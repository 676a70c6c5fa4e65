/*
 * Robolectric tests that drive LanbeBexManager through Example.GameActivity against a local
 * SdkServer and the HMS stubs. They check init permissions, HMS login, payment orders, role
 * saving, logout, exit, the float window and the login screen. The SDK keeps its state in static
 * fields, so setUp resets them and the stub settings before each test, builds a fresh resumed
 * activity and points server_url at a new server. Background HTTP answers arrive on the main
 * looper, so tests call waitFor to pump it until the expected result appears.
 */
package com.lanbebex.sdk;

import static com.lanbebex.sdk.example.Example.PHONE_STATE;
import static com.lanbebex.sdk.example.Example.find;
import static com.lanbebex.sdk.example.Example.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.example.Example;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.server.SdkServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanbeBexManagerTest {
	private SdkServer server;
	private ActivityController<Example.GameActivity> controller;
	private Example.GameActivity game;
	private final List<String> logins = new ArrayList<>();
	private final LanbeBexLoginCallback loginCallback = (code, msg, data) -> logins.add(code + " " + msg + " " + data.userId + " " + data.sessionId);

	@Before
	public void setUp() throws Exception {
		server = new SdkServer();
		Example.setMetadata(server.url());
		// Static fields outlive a test, so init state, the logout callback and the logged-in user
		// are cleared before each one.
		LanbeBexManager.s_isInit = false;
		LanbeBexManager.setLogoutCallback(null);
		LTUserData.s_curUserId = "";
		LTUserData.s_hasLogin = false;
		// By default a player is signed in to HMS and the sign check passes, so login succeeds
		// unless a test changes these.
		HMSAgent.Game.signedInPlayer = new GameUserData("Player", "hw-42", 1, 3);
		GameLoginSignUtil.retCode = "0";
		HMSAgent.Pay.lastRequest = null;
		// setup() runs create, start and resume, so onResume has already shown the float window.
		controller = Robolectric.buildActivity(Example.GameActivity.class).setup();
		game = controller.get();
	}

	@After
	public void tearDown() {
		// Each test starts its own server, so this one is stopped here.
		server.stop();
	}

	private void start() {
		// Granting the permission before init lets init finish at once instead of asking, which
		// the first test shows it does otherwise.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
		LanbeBexManager.init(game, "1001", "key", "tag", true);
	}

	private void login() throws InterruptedException {
		start();
		LanbeBexManager.login(game, loginCallback);
		// Returns once the login callback has fired or after about 5 s.
		waitFor(() -> !logins.isEmpty());
	}

	private LanbeBexPayInfo payInfo(double money, String goodsName, String orderId) {
		// Builds pay info with only the money, goods name and game order id set.
		return new LanbeBexPayInfo.Builder().setMoney(money).setGoodsName(goodsName).setOrderId(orderId).build();
	}

	@Test
	public void initAsksForPhoneStateThenFinishesOnGrantOrToastsOnRefusal() throws Exception {
		LanbeBexManager.init(game, "1001", "key", "tag", true);
		// Without the permission, init asks for it and leaves s_isInit false until the answer
		// comes.
		assertEquals(PHONE_STATE[0], shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(LanbeBexManager.s_isInit);

		// The refusal is delivered the way the system would deliver it, through the activity's
		// onRequestPermissionsResult.
		game.onRequestPermissionsResult(0, PHONE_STATE, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", ShadowToast.getTextOfLatestToast());
		assertFalse(LanbeBexManager.s_isInit);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
		game.onRequestPermissionsResult(0, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(LanbeBexManager.s_isInit);
		assertTrue(LTUtil.checkNetInfo());
		File firstStart = new File(game.getFilesDir(), "firstStart.txt");
		waitFor(firstStart::exists);
		assertTrue(firstStart.exists());
		assertEquals(1, LTUtil.s_isfirstStart);
		// Entry 1 of the "hw" tag's log is expected to hold the update check's result, which the
		// checkUpdate stub always gives as 0.
		assertEquals("check app update rst:0", ShadowLog.getLogsForTag("hw").get(1).msg);
	}

	@Test
	public void huaweiLoginGivesServerUserAndSessionOrFails() throws Exception {
		// Called before init: only a toast asking the user to restart is expected, and no
		// callback.
		LanbeBexManager.login(game, loginCallback);
		assertEquals("初始化失败，请重启游戏", ShadowToast.getTextOfLatestToast());

		login();
		assertEquals(1, logins.size());
		String[] result = logins.get(0).split(" ");
		assertEquals("0 succeed 10001", result[0] + " " + result[1] + " " + result[2]);
		// The session id is checked only by its length, since it differs on each login.
		assertEquals(36, result[3].length());
		assertEquals("10001", LTUserData.s_curUserId);

		// With the server gone the HTTP call fails, and the callback gets -1 with empty user and
		// session ids, hence the two trailing spaces.
		server.stop();
		LanbeBexManager.login(game, loginCallback);
		waitFor(() -> logins.size() > 1);
		assertEquals("-1 fail  ", logins.get(1));

		GameLoginSignUtil.retCode = "-1";
		// Neither the failing sign check nor the missing HMS player is awaited, so both failures
		// must be reported before login returns.
		LanbeBexManager.login(game, loginCallback);
		HMSAgent.Game.signedInPlayer = null;
		LanbeBexManager.login(game, loginCallback);
		assertEquals(List.of("-1 fail  ", "-1 fail  "), logins.subList(2, logins.size()));
	}

	@Test
	public void payRefusesBadInputAndSendsNothing() throws Exception {
		LanbeBexManager.pay(game, payInfo(6, "gems", "g-1"));
		assertEquals("初始化失败，请重启游戏", ShadowToast.getTextOfLatestToast());
		start();
		LanbeBexManager.pay(game, payInfo(6, "gems", "g-1"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		login();
		// 0.009 is under the minimum of one fen that the toast names.
		LanbeBexManager.pay(game, payInfo(0.009, "gems", "g-1"));
		assertEquals("支付金额不能小于1分钱", ShadowToast.getTextOfLatestToast());
		LanbeBexManager.pay(game, payInfo(6, "", "g-1"));
		LanbeBexManager.pay(game, payInfo(6, "gems", ""));
		// A condition that is never true makes waitFor pump the looper for its full ~5 s, giving
		// any wrongly sent order time to reach HMS pay.
		waitFor(() -> false);
		assertNull(HMSAgent.Pay.lastRequest);
	}

	@Test
	public void payCreatesServerOrderAndHandsItToHmsPayUnpaid() throws Exception {
		login();
		LanbeBexManager.pay(game, payInfo(6.5, "60 gems", "g-1"));
		waitFor(() -> HMSAgent.Pay.lastRequest != null);
		PayReq req = HMSAgent.Pay.lastRequest;
		// The amount is expected with two decimals, while the server order below keeps 6.5.
		assertEquals("6.50", req.amount);
		assertEquals("60 gems", req.productName);
		// The ids are expected without the "appid=" and "cpid=" prefixes that setMetadata stores.
		assertEquals("100200300", req.applicationID);
		assertEquals("900800700", req.merchantId);
		// 64 hex characters is the length of what the PaySignUtil stub produces.
		assertEquals(64, req.sign.length());
		// The HMS request id is expected to be the server's order key.
		Map<String, String> order = server.getOrder(req.requestId);
		assertEquals("10001 6.5 60 gems g-1 62", order.get("user_id") + " " + order.get("money") + " " + order.get("goods_name")
				+ " " + order.get("user_order_id") + " " + order.get("pay_type"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("lanbebexSdk");
		// The stub answers UNPAID by default, and the SDK is expected to log that code last.
		assertEquals("支付结果:" + HMSAgent.Pay.UNPAID, logs.get(logs.size() - 1).msg);
	}

	@Test
	public void setUserInfoSavesRoleToHms() {
		start();
		LanbeBexManager.setUserInfo(new LanbeBexUserInfo.Builder().setRoleId("r1").setRoleName("Knight").setRoleLevel("12").setServerId("s3").build());
		// Role level, name and server id are expected in rank, role and area.
		assertEquals("12 Knight s3", HMSAgent.Game.savedPlayerInfo.rank + " " + HMSAgent.Game.savedPlayerInfo.role + " " + HMSAgent.Game.savedPlayerInfo.area);
	}

	@Test
	public void logoutCallsBackOnceAfterLoginOnly() throws Exception {
		int[] logouts = {0};
		LanbeBexManager.setLogoutCallback(() -> logouts[0]++);
		// Logging out before any login must not call back.
		LanbeBexManager.logout(game);
		assertEquals(0, logouts[0]);
		login();
		LanbeBexManager.logout(game);
		LanbeBexManager.logout(game);
		// The second logout, with nobody logged in, must not call back again.
		assertEquals(1, logouts[0]);
		assertEquals("", LTUserData.s_curUserId);
	}

	@Test
	public void exitCallsTheExitCallback() {
		boolean[] exited = {false};
		// The callback is expected to run before exit returns.
		LanbeBexManager.exit(game, () -> exited[0] = true);
		assertTrue(exited[0]);
	}

	@Test
	public void floatWindowFollowsResumeAndPause() {
		assertTrue(HMSAgent.Game.floatWindowShown);
		// Pausing hides the window and resuming shows it again.
		controller.pause();
		assertFalse(HMSAgent.Game.floatWindowShown);
		controller.resume();
		assertTrue(HMSAgent.Game.floatWindowShown);
	}

	/** The login screen's callback is the one login() keeps; no HMS player is signed in, so login() has answered "fail". */
	private LoginViewFragment showLoginScreen(String userName) {
		start();
		HMSAgent.Game.signedInPlayer = null;
		LanbeBexManager.login(game, loginCallback);
		// Drops that fail answer so the tests see only the screen's own results.
		logins.clear();
		LoginViewFragment screen = new LoginViewFragment();
		// commitNow attaches the fragment synchronously, so getView() is ready for find.
		game.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
		// The first EditText under the screen receives the user name.
		find(screen.getView(), EditText.class, null).setText(userName);
		return screen;
	}

	@Test
	public void loginScreenSuccessLogsInSavesUserAndFinishes() throws Exception {
		find(showLoginScreen("alice").getView(), Button.class, "success").performClick();
		waitFor(() -> !logins.isEmpty());
		assertTrue(logins.get(0).startsWith("0 succeed 10001 "));
		assertTrue(LTUserData.s_hasLogin);
		// The user is expected to be saved under its name in shared preferences.
		assertEquals("alice", LTUtil.getInstance().getUserData(game, "alice").userName);
		assertTrue(game.isFinishing());
	}

	@Test
	public void loginScreenSuccessChecksNetworkAndInput() throws Exception {
		LoginViewFragment screen = showLoginScreen("");
		find(screen.getView(), Button.class, "success").performClick();
		// An empty name fails the input check first.
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, checkNetInfo returns false, and the click is expected to send
		// nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		find(screen.getView(), EditText.class, null).setText("bob");
		find(screen.getView(), Button.class, "success").performClick();
		// Pumps the looper for the full ~5 s so that a stray login answer would show up.
		waitFor(() -> false);
		assertTrue(logins.isEmpty());
		assertFalse(game.isFinishing());
	}

	@Test
	public void loginScreenShowsEachServerRefusal() {
		LoginViewFragment screen = showLoginScreen("alice");
		String[][] answers = {{"-1", "帐号不存在"}, {"-2", "密码错误"}, {"-201", "输入为空"}, {"-9", "登录失败:locked"}};
		for(String[] answer : answers) {
			// Answers go straight to the screen's HTTP callback with code 0. -9 is not one of the
			// listed ret values, so its toast is expected to carry the server's msg.
			screen.loginCallback(0, "{\"ret\":" + answer[0] + ",\"msg\":\"locked\"}");
			assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
		}
		// -1 is httpGet's code for an IO failure, and the toast shows it with its message.
		screen.loginCallback(-1, "Connection refused");
		assertEquals("登录失败 Connection refused", ShadowToast.getTextOfLatestToast());
		assertFalse(LTUserData.s_hasLogin);
	}

	@Test
	public void loginScreenFailCallsBackAndFinishes() {
		find(showLoginScreen("alice").getView(), Button.class, "fail").performClick();
		// The fail button reports -1 with empty ids and closes the activity.
		assertEquals(List.of("-1 fail  "), logins);
		assertTrue(game.isFinishing());
	}
}
