/*
 * Tests the title screen through its own views and dialogs. open builds MyActivityTitle, with the
 * BACK extra if asked, then gives it window focus and runs the looper. tap sends a down/up pair to
 * the centre of a button Rect on anmv and then lets 150 ms pass. When opened without BACK and with
 * a network, a splash ad WebView sits in ll0 while ll1 is hidden; the ad tests check each way it
 * is removed. Other tests cover the saved name, avatar, flag and sound setting, the help and
 * ranking dialogs, outside links, and leaving for the game.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

/** The title screen's jobs, run as a player runs them. */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

	Context app;
	ActivityController<MyActivityTitle> ctrl;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each media source reports 60000 ms, longer than any idle used in these tests.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	MyActivityTitle open(boolean back) {
		Intent it = new Intent(app, MyActivityTitle.class);
		if (back) it.putExtra("BACK", true);
		ctrl = Robolectric.buildActivity(MyActivityTitle.class, it).setup();
		MyActivityTitle a = ctrl.get();
		// The screen is laid out once the window has focus and the main looper has run.
		a.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		return a;
	}

	static void tap(MyActivityTitle a, Rect r) {
		long t = SystemClock.uptimeMillis();
		a.anmv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		a.anmv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
		ShadowLooper.idleMainLooper();
		// The extra 150 ms idle lets delayed reactions to a tap run before the test checks them.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
	}

	static View child(Dialog d, int i) {
		// Takes child i of the dialog's inner layout; the tests use index 1 for closing help, 2
		// and 3 for cancel and OK in SubDialog, and 2 for closing the ranking.
		ViewGroup ff = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) ff.getChildAt(0)).getChildAt(i);
	}


	@Test
	public void openShowsTitleMakesIdAndPlaysMusicUntilPaused() {
		MyActivityTitle a = open(true);
		assertSame(a.anmv, ((ViewGroup) a.eName.getParent()).getChildAt(0));
		assertTrue(a.ll12.getChildCount() == 1 && a.anmv.isShown());
		a.anmv.draw(new Canvas(Bitmap.createBitmap(a.baseW, a.baseH, Bitmap.Config.ARGB_8888)));
		// The id saved on open must be AIDG4, then 14 digits, then 6 letters or digits.
		assertTrue(Globals.getPreference(a, Globals._PREF_UNIQUEID, "").matches("AIDG4[0-9]{14}[0-9a-zA-Z]{6}"));
		MediaPlayer mp = a.sound.mp;
		assertTrue(mp.isPlaying());
		// Pause moves the player to END and drops the sound object; resume makes a new player that
		// plays.
		ctrl.pause();
		assertNull(a.sound);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		ctrl.resume();
		assertTrue(a.sound.mp.isPlaying());
	}

	MyActivityTitle openWithAd() {
		MyActivityTitle a = open(false);
		assertNotNull(a.webAd);
		assertSame(a.ll0, a.webAd.getParent());
		assertEquals(View.VISIBLE, a.ll0.getVisibility());
		assertEquals(View.GONE, a.ll1.getVisibility());
		return a;
	}

	static void assertAdGone(MyActivityTitle a) {
		ShadowLooper.idleMainLooper();
		assertNull(a.webAd);
		assertEquals(View.GONE, a.ll0.getVisibility());
		assertEquals(View.VISIBLE, a.ll1.getVisibility());
	}

	static WebView titled(Context c, String title) {
		return new WebView(c) {
			// getTitle is overridden because the client is expected to decide from the page title
			// whether the ad loaded.
			public String getTitle() {
				return title;
			}
		};
	}

	@Test
	public void splashAdShowsTitleAreaOnceLoaded() {
		MyActivityTitle a = openWithAd();
		assertTrue(shadowOf(a.webAd).getLastLoadedUrl().startsWith("http://splash.example/splash/and/index_en.php"));
		// A SplashAd title shows ll1 within a second and keeps the ad, even past the 4 second
		// mark.
		shadowOf(a.webAd).getWebViewClient().onPageFinished(titled(a, "SplashAd"), "u");
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, a.ll1.getVisibility());
		assertNotNull(a.webAd);
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		assertNotNull(a.webAd);
	}

	@Test
	public void splashAdGoesAwayOnTimeoutWrongPageCloseErrorOrBack() throws Exception {
		MyActivityTitle a = openWithAd();
		// With no page finished, the ad goes at exactly 4000 ms and not at 3999.
		ShadowLooper.idleMainLooper(3999, TimeUnit.MILLISECONDS);
		assertNotNull(a.webAd);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertAdGone(a);

		a = openWithAd();
		// Any other title, such as Not Found, removes the ad at once.
		shadowOf(a.webAd).getWebViewClient().onPageFinished(titled(a, "Not Found"), "u");
		assertAdGone(a);

		a = openWithAd();
		Object js = shadowOf(a.webAd).getJavascriptInterface("andr");
		// close is called from page script, which is why the JavascriptInterface annotation must
		// be present.
		assertTrue(js.getClass().getMethod("close").isAnnotationPresent(JavascriptInterface.class));
		((MyWebView.MyObj) js).close();
		assertAdGone(a);

		a = openWithAd();
		shadowOf(a.webAd).getWebViewClient().onReceivedError(a.webAd, WebViewClient.ERROR_CONNECT, "x", "u");
		assertAdGone(a);

		a = openWithAd();
		// Back while the ad is showing closes only the ad, not the activity.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertAdGone(a);
		assertFalse(a.isFinishing());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no network there is no ad, and the BACK extra also skips it.
		a = open(false);
		assertAdGone(a);

		a = open(true);
		assertAdGone(a);
	}

	@Test
	public void nameIsSavedWhenPlayIsPressed() {
		MyActivityTitle a = open(true);
		a.eName.setText("ABCDEFGHIJKLMNOPQRSTU");
		// The name field keeps at most 16 characters.
		assertEquals("ABCDEFGHIJKLMNOP", a.eName.getText().toString());
		tap(a, a.anmv.rPlay);
		assertEquals("ABCDEFGHIJKLMNOP", Globals.getPreference(app, Globals._PREF_USERNAME, ""));

		a = open(true);
		assertEquals("ABCDEFGHIJKLMNOP", a.eName.getText().toString());
		a.eName.setText("");
		tap(a, a.anmv.rPlay);
		// An empty name is saved as No Name.
		assertEquals("No Name", Globals.getPreference(app, Globals._PREF_USERNAME, ""));
	}

	SubDialog pick(MyActivityTitle a, Rect r, int count, int current, int cell, boolean ok) {
		tap(a, r);
		SubDialog d = (SubDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// count is the number of buttons and current the preselected index; a click selects a
		// cell, then OK or cancel closes the dialog.
		assertEquals(count, d.btn.length);
		assertEquals(current, d.TouchNum);
		d.btn[cell].performClick();
		assertEquals(cell, d.TouchNum);
		child(d, ok ? 3 : 2).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		return d;
	}

	@Test
	public void avatarDialogHandsBackTheChosenAvatar() {
		MyActivityTitle a = open(true);
		pick(a, a.anmv.rAvat, 30, 0, 5, true);
		assertEquals(5, a.AvatarType);
		assertEquals(5, a.anmv.AvatarType);
		// Cancel after picking 7 leaves the avatar at 5.
		pick(a, a.anmv.rAvat, 30, 5, 7, false);
		assertEquals(5, a.anmv.AvatarType);
		tap(a, a.anmv.rPlay);
		// The chosen value reaches preferences only when Play is pressed.
		assertEquals(5, Globals.getPreference(app, Globals._PREF_AVATAR, 0));
	}

	@Test
	public void countryDialogHandsBackTheChosenFlag() {
		MyActivityTitle a = open(true);
		pick(a, a.anmv.rFlag, 55, 0, 30, true);
		assertEquals(30, a.anmv.FlagType);
		tap(a, a.anmv.rPlay);
		assertEquals(30, Globals.getPreference(app, Globals._PREF_COUNTRY, 0));
	}

	@Test
	public void soundButtonFlipsAndKeepsTheSetting() {
		MyActivityTitle a = open(true);
		tap(a, a.anmv.rSound);
		assertFalse(Globals.getSoundOk(app));
		assertFalse(a.anmv.soundFlag);
		assertFalse(a.sound.mp.isPlaying());
		tap(a, a.anmv.rSound);
		assertTrue(a.anmv.soundFlag);
		assertTrue(a.sound.mp.isPlaying());
		// The third tap turns sound off again, so reopening shows that the off setting is kept.
		tap(a, a.anmv.rSound);

		a = open(true);
		assertFalse(a.anmv.soundFlag);
		assertFalse(a.sound.mp.isPlaying());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void helpDialogClosesWithClickSound() {
		MyActivityTitle a = open(true);
		Rect screen = new Rect(0, 0, a.baseW, a.baseH);
		// Under w360dp-h640dp-xhdpi every button Rect must lie inside baseW by baseH.
		for (Rect r : new Rect[] { a.anmv.rList, a.anmv.rHelp, a.anmv.rSound, a.anmv.rPlay, a.anmv.rRank,
				a.anmv.rAvat, a.anmv.rFlag, a.anmv.rName, a.anmv.rYucha })
			assertTrue(r.toShortString(), screen.contains(r));
		for (int way = 0; way < 2; way++) {
			tap(a, a.anmv.rHelp);
			SubHelpDialog d = (SubHelpDialog) ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			// The dialog window is as wide as the help bitmap, which fits within 720 by 1280.
			assertEquals(d.bHelp.bmpW, d.getWindow().getAttributes().width);
			assertTrue(d.bHelp.bmpW <= 720 && d.bHelp.bmpH <= 1280);
			shadowOf(a.sound.soundpool).clearPlayed();
			// way 0 closes with the close button and way 1 with back; both must play the button
			// sound.
			if (way == 0) child(d, 1).performClick(); else d.onBackPressed();
			ShadowLooper.idleMainLooper();
			assertFalse(d.isShowing());
			assertTrue(shadowOf(a.sound.soundpool).wasResourcePlayed(R.raw.button));
		}
	}

	@Test
	public void rankingDialogLoadsTheRankingPage() throws Exception {
		Globals.putPreference(app, Globals._PREF_HIGHSCORE, 1234L);
		Globals.putPreference(app, Globals._PREF_USERNAME, "Bob&Co #1");
		MyActivityTitle a = open(true);
		tap(a, a.anmv.rRank);
		SubWebView d = (SubWebView) ShadowDialog.getLatestDialog();
		String uid = Globals.getUid(app);
		// The expected key is the 32-digit hex MD5 of KeyMake, the uid from index 9 on, and the
		// high score 1234.
		String key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(("KeyMake" + uid.substring(9) + "1234").getBytes())));
		Uri url = Uri.parse(shadowOf(d.web).getLastLoadedUrl());
		// The name is percent-encoded, with & as %26, space as %20 and # as %23, and decodes back
		// unchanged.
		assertEquals("http://cg04.studio.example/ranking/index.php?h=1234&n=Bob%26Co%20%231&a=0&f=0&u=" + uid + "&k=" + key,
				url.toString());
		assertEquals("Bob&Co #1", url.getQueryParameter("n"));
		assertEquals(key, url.getQueryParameter("k"));

		WebViewClient cli = shadowOf(d.web).getWebViewClient();
		// Links to the ranking site stay in the dialog; any other link opens outside as a view
		// intent.
		assertFalse(cli.shouldOverrideUrlLoading(d.web, "http://cg04.studio.example/ranking/week.php"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(cli.shouldOverrideUrlLoading(d.web, "http://other.example/"));
		assertEquals("http://other.example/", shadowOf(a).getNextStartedActivity().getDataString());

		child(d, 2).performClick();
		assertFalse(d.isShowing());
		// Idles past _TimeOut so the closed dialog's timer has run before the next open.
		ShadowLooper.idleMainLooper(SubWebView._TimeOut, TimeUnit.MILLISECONDS);

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(a, a.anmv.rRank);
		d = (SubWebView) ShadowDialog.getLatestDialog();
		// Without a network a toast appears and the dialog closes itself after 500 ms.
		assertEquals("Sorry, Network is Not Connected...", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(d.isShowing());
	}

	static String opened(MyActivityTitle a) {
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		return it.getDataString();
	}

	@Test
	public void linksOpenOutside() {
		MyActivityTitle a = open(true);
		tap(a, a.anmv.rList);
		// The list button and menu item 3 open the same page; English pages end in _en.
		assertEquals("http://www.example/app/CasualGame_and/index_en.html", opened(a));
		shadowOf(a).clickMenuItem(3);
		assertEquals("http://www.example/app/CasualGame_and/index_en.html", opened(a));
		shadowOf(a).clickMenuItem(2);
		assertEquals("http://app.example/saiten/and/index_en.php?mp=g4", opened(a));
		tap(a, a.anmv.rYucha);
		assertEquals(Globals._YuuChanUrl, opened(a));
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseLinksFollowLang() {
		MyActivityTitle a = open(true);
		tap(a, a.anmv.rList);
		// Under the ja locale the link has no _en.
		assertEquals("http://www.example/app/CasualGame_and/index.html", opened(a));
	}

	@Test
	public void playOpensGameAndExitCloses() {
		MyActivityTitle a = open(true);
		tap(a, a.anmv.rPlay);
		assertEquals(MyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Play starts MyActivity and finishes the title; menu item 1 finishes it as well.
		assertTrue(a.isFinishing());

		a = open(true);
		shadowOf(a).clickMenuItem(1);
		assertTrue(a.isFinishing());
	}
}
