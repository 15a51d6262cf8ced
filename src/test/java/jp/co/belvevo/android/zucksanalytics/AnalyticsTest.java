/*
 * Robolectric tests for the analytics library. They cover session and purchase sending when the
 * send fails, the GET helper against a local HTTP server, uid persistence, localized messages, the
 * permission warning and the settings URL. setUp gives the application an integer
 * BELVEVO_ANALYTICS_ID metadata value of 12345 and an active network named WIFI. tearDown restores
 * the saved default locale because two tests change it. waitForLog polls the Robolectric log,
 * because the send results show up there some time after the calls return.
 */
package jp.co.belvevo.android.zucksanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.belvevo.android.zucksanalytics.db.BelvevoAnalyticsDbAccess;
import jp.co.belvevo.android.zucksanalytics.sdk.BelvevoAnalyticsWebExecute;
import jp.co.belvevo.android.zucksanalytics.util.BelvevoAnalyticsSdkUtil;
import jp.co.belvevo.android.zucksanalytics.web.BelvevoAnalyticsHttpAccess;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	Context con;
	Locale saved;

	@Before
	public void setUp() {
		con = RuntimeEnvironment.getApplication();
		// Saved so the tests that switch to Japan or US leave the default as they found it.
		saved = Locale.getDefault();
		Bundle meta = new Bundle();
		meta.putInt("BELVEVO_ANALYTICS_ID", 12345);
		// This metadata value is the 12345 that settingUrlFillsEveryPlaceholder later looks for in
		// the URL.
		shadowOf(con.getPackageManager()).getInternalMutablePackageInfo(con.getPackageName())
				.applicationInfo.metaData = meta;
		// A device names its network type; Robolectric's default network has no name.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		Locale.setDefault(saved);
	}

	static boolean waitForLog(String tag, String text) throws InterruptedException {
		// Polls up to 300 times at 50 ms, about 15 seconds, before returning false.
		for (int i = 0; i < 300; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				if (item.msg.equals(text)) return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Counts rows with a raw query; used to see which timestamp rows a send left behind.
	 */
	static int count(BelvevoAnalyticsDbAccess dao, String table) {
		Cursor c = dao.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void sessionIsPairedAndSentAndFailureKeepsFirstLaunchFlag() throws Exception {
		BelvevoAnalyticsWebExecute.getInstance().setAction(con);
		BelvevoAnalyticsWebExecute.getInstance().sendAction(con);
		// After this failed first send the test expects both timestamp tables to be empty and the
		// init flag to still be 0.
		assertTrue(waitForLog("BelvevoAnalyticsWebExecute", "[4006]Could not send the session data."));
		BelvevoAnalyticsDbAccess dao = new BelvevoAnalyticsDbAccess(con);
		assertEquals(0, count(dao, "tbl_uptime_timestamp"));
		assertEquals(0, count(dao, "tbl_endtime_timestamp"));
		assertEquals(0, dao.getInitFlag());

		// A second session within 20 seconds is not sent, and its rows wait for the next send.
		BelvevoAnalyticsWebExecute.getInstance().setAction(con);
		BelvevoAnalyticsWebExecute.getInstance().sendAction(con);
		// Waits up to 5 seconds for the end row to appear, then 500 ms more so that any late send
		// would already have logged.
		for (int i = 0; i < 100 && count(dao, "tbl_endtime_timestamp") == 0; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		// One pair of rows kept and still only one log entry shows that the second session was
		// neither sent nor reported.
		assertEquals(1, count(dao, "tbl_uptime_timestamp"));
		assertEquals(1, count(dao, "tbl_endtime_timestamp"));
		assertEquals(1, ShadowLog.getLogsForTag("BelvevoAnalyticsWebExecute").size());
		dao.close();

		// With no active network the network kind is expected to be the empty string.
		shadowOf((ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("", BelvevoAnalyticsSdkUtil.getNetWorkKind(con));
	}

	@Test
	public void purchaseFailureIsLogged() throws Exception {
		BelvevoAnalyticsWebExecute.getInstance().sendPurchaseDataWithCharge(con, 1500f);
		assertTrue(waitForLog("BelvevoAnalyticsWebExecute", "[4008]Could not send the purchase data."));
	}

	@Test
	public void executeUrlsAnswersTrueOnlyWhenEveryUrlAnswers200() throws Exception {
		// Port 0 lets the system choose a free port; the handler records each raw query and
		// answers 500 only for the path /ng.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> queries = new ArrayList<String>();
		server.createContext("/", ex -> {
			queries.add(ex.getRequestURI().getRawQuery());
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ng") ? 500 : 200, -1);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		int closedPort;
		// Binding and then closing a socket gives a port with nothing listening, so the third call
		// cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		try {
			BelvevoAnalyticsHttpAccess http = new BelvevoAnalyticsHttpAccess(con);
			assertTrue(http.executeUrls(new ArrayList<String>(Arrays.asList(
					base + "/ok?uid=%%DEVICE_ID%%", base + "/ok?u=%%DEVICE_ID%%")), 8, 8, "%%DEVICE_ID%%", "a b&c"));
			// URLEncoder turns the space into + and the & into %26, the same in both URLs.
			assertEquals(Arrays.asList("uid=a+b%26c", "u=a+b%26c"), queries);
			// A single 500 among 200 answers makes the whole call return false.
			assertFalse(http.executeUrls(new ArrayList<String>(Arrays.asList(base + "/ok", base + "/ng")),
					8, 8, "%%DEVICE_ID%%", "x"));
			assertFalse(http.executeUrls(new ArrayList<String>(Arrays.asList("http://127.0.0.1:" + closedPort + "/")),
					8, 8, "%%DEVICE_ID%%", "x"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void uidIsKeptAcrossCallsAndConnections() {
		// The uid must be the same from two util calls and from a fresh database connection.
		String uid = BelvevoAnalyticsSdkUtil.getUid(con);
		assertNotNull(uid);
		assertEquals(uid, BelvevoAnalyticsSdkUtil.getUid(con));
		BelvevoAnalyticsDbAccess dao = new BelvevoAnalyticsDbAccess(con);
		assertEquals(uid, dao.getUid());
		dao.close();
	}

	@Test
	public void messagesFollowTheLocale() {
		Locale.setDefault(Locale.JAPAN);
		assertEquals("[3010]解析用データベースを開けませんでした。", BelvevoAnalyticsSdkUtil.getMessage(con, "3010"));
		Locale.setDefault(Locale.US);
		assertEquals("[3010]Could not open the analytics database.", BelvevoAnalyticsSdkUtil.getMessage(con, "3010"));
		// An unknown code is expected to give only its bracketed prefix.
		assertEquals("[5555]", BelvevoAnalyticsSdkUtil.getMessage(con, "5555"));
	}

	@Test
	public void checkPermissionWarnsOnlyWhenAPermissionIsMissing() {
		LinearLayout layout = new LinearLayout(con);
		BelvevoAnalyticsSdkUtil.checkPermission(con, layout);
		// With the manifest's default permissions nothing is added to the layout.
		assertEquals(0, layout.getChildCount());

		shadowOf(con.getPackageManager()).getInternalMutablePackageInfo(con.getPackageName())
				.requestedPermissions = new String[] {Manifest.permission.INTERNET};
		BelvevoAnalyticsSdkUtil.checkPermission(con, layout);
		assertEquals(1, layout.getChildCount());
		TextView t = (TextView) layout.getChildAt(0);
		assertTrue(t.getText().toString().startsWith("[1003]"));
		assertEquals(0xFFFF0000, t.getCurrentTextColor());
	}

	@Test
	public void settingUrlFillsEveryPlaceholder() {
		Locale.setDefault(Locale.US);
		String url = BelvevoAnalyticsSdkUtil.getSettingUrl(con, "u-1");
		// The URL is passed as the failure message so that a leftover %% shows up in the report.
		assertFalse(url, url.contains("%%"));
		// en_US comes from Locale.US and 12345 from the metadata set in setUp.
		assertTrue(url, url.contains("u-1") && url.contains("12345") && url.contains("en_US"));
	}
}
