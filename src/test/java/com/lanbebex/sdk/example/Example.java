/*
 * A runnable walkthrough that drives the SDK in Robolectric the way a game would and prints each
 * step's result, plus helpers the tests share. GameActivity passes lifecycle and permission
 * callbacks to LanbeBexManager. setMetadata puts the manifest meta-data into Robolectric's package
 * info, waitFor pumps the main looper where HTTP results are delivered, and find locates views on
 * the login screen. run() goes through init, permission grant, HMS login, role save, two payments,
 * logout, exit and finally the login screen, in that order because pay needs a login and login
 * needs init.
 */
package com.lanbebex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.LanbeBexUserInfo;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.server.SdkServer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The example game: runs the SDK's jobs in Robolectric as a game does, against the stand-ins in stubs/, and prints
 * what each step gives back. Run it with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Kept as an array because permission requests and results pass String[].
	 */
	public static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

	/** A plain game Activity that hands its lifecycle on to the SDK. */
	public static class GameActivity extends Activity {
		@Override
		protected void onResume() {
			super.onResume();
			// Each forward comes after super, since Activity throws when super is not called in
			// these methods.
			LanbeBexManager.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			LanbeBexManager.onPause(this);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			LanbeBexManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/** The game's manifest meta-data, server_url pointing at the server stand-in. */
	public static void setMetadata(String serverUrl) {
		Bundle metaData = new Bundle();
		// Stored as an int; getMetadata's toString yields "62".
		metaData.putInt("channel_id", 62);
		metaData.putString("com.huawei.hms.client.appid", "appid=100200300");
		metaData.putString("com.huawei.hms.client.cpid", "cpid=900800700");
		metaData.putString("game_priv_key", "game-private-key");
		metaData.putString("game_public_key", "game-public-key");
		metaData.putString("pay_priv_key", "pay-private-key");
		// Must be set before the SDK builds any URL; getMetadata reads it on every call.
		metaData.putString("server_url", serverUrl);
		Application app = RuntimeEnvironment.getApplication();
		// Written into the package info that Robolectric serves, so getApplicationInfo with
		// GET_META_DATA returns this Bundle.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
	}

	/** Runs the main looper until the SDK's background work is done. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 500 rounds of 10 ms, about 5 s. It returns quietly on timeout, so the
		// caller's next assertion is what fails.
		for(int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// idle() runs the tasks posted to the main looper, which is how LTHttpHandler.send's
			// results reach their callbacks here.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The view of the type under root, with that text when text is not null. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		// Searches depth-first, parent before children, and the first match wins. A non-null text
		// is compared through TextView, so pass text only for TextView types such as Button and
		// EditText.
		if(type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
			return type.cast(root);
		}
		for(int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, text);
			if(found != null) {
				return found;
			}
		}
		// Returns null when nothing under root matches.
		return null;
	}

	private static void print(String step, Object result) {
		System.out.println(step + ": " + result);
	}

	@Test
	public void run() throws Exception {
		SdkServer server = new SdkServer();
		setMetadata(server.url());
		// A signed-in player makes the HMS login succeed.
		HMSAgent.Game.signedInPlayer = new GameUserData("Player One", "890086000102345678", 1, 12);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		LanbeBexManager.init(game, "1001", "app-key", "demo", true);
		print("init asks for", shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
		// Granting the permission and then calling onRequestPermissionsResult gives the system's
		// answer here.
		game.onRequestPermissionsResult(0, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
		File firstStart = new File(game.getFilesDir(), "firstStart.txt");
		// firstStart.txt is expected to appear only after init's background work, so the
		// walkthrough waits for it.
		waitFor(firstStart::exists);
		print("init granted, firstStart.txt written", firstStart.exists());

		final String[] login = new String[1];
		LanbeBexManager.login(game, (code, msg, data) -> login[0] = code + " " + msg + " user_id=" + data.userId + " session_id=" + data.sessionId);
		waitFor(() -> login[0] != null);
		print("Huawei login", login[0]);

		LanbeBexManager.setUserInfo(new LanbeBexUserInfo.Builder().setRoleId("r-7").setRoleName("Knight").setRoleLevel("12").setServerId("s1").build());
		GamePlayerInfo saved = HMSAgent.Game.savedPlayerInfo;
		print("setUserInfo, HMS got", "rank=" + saved.rank + " role=" + saved.role + " area=" + saved.area);

		String[][] goods = {{"60 gems", "6"}, {"Monthly card", "30"}};
		for(String[] item : goods) {
			// Cleared so that waitFor below waits for this item's request, not the previous one.
			HMSAgent.Pay.lastRequest = null;
			LanbeBexManager.pay(game, new LanbeBexPayInfo.Builder().setMoney(Double.valueOf(item[1])).setGoodsName(item[0])
					.setOrderId("game-" + item[1]).build());
			waitFor(() -> HMSAgent.Pay.lastRequest != null);
			print("pay " + item[0] + ", HMS pay got", HMSAgent.Pay.lastRequest);
			// The request id is looked up as the server's order key.
			print("pay " + item[0] + ", server order", server.getOrder(HMSAgent.Pay.lastRequest.requestId));
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("lanbebexSdk");
			// The last "lanbebexSdk" log line holds the pay result.
			print("pay " + item[0] + ", HMS pay answered", logs.get(logs.size() - 1).msg);
		}

		LanbeBexManager.setLogoutCallback(() -> print("logout", "callback called"));
		LanbeBexManager.logout(game);
		LanbeBexManager.exit(game, () -> print("exit", "callback called"));

		LoginViewFragment screen = new LoginViewFragment();
		game.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
		find(screen.getView(), EditText.class, null).setText("alice");
		// Reset so the wait below sees the screen's answer, which goes to the callback the earlier
		// login call registered.
		login[0] = null;
		find(screen.getView(), Button.class, "success").performClick();
		waitFor(() -> login[0] != null);
		print("login screen, alice", login[0] + ", toast=" + ShadowToast.getTextOfLatestToast() + ", activity finishing=" + game.isFinishing());
		server.stop();
	}
}
