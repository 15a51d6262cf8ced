/*
 * Drives the game screen by hand. Each test builds MyActivity with Robolectric and takes its
 * controller from the surface view. It then calls moves() step by step and checks Status, Stage,
 * taps, score, played sounds and saved preferences. stepUntil repeats moves() until a condition
 * holds and draws once at the end. settle waits for Status 21, the point where the game waits for
 * a tap. stage2 relies on Status 10 being the point where Stage can be changed. x and y turn a
 * grid cell into its centre point from n_blockStartLT and the box size. parse reads stage text as
 * a 7 by 8 grid of digits.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The game screen's jobs, run through MyActivity, its MySurfaceView and MyController. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	Context app;
	ActivityController<MyActivity> ctrl;
	MyActivity g;
	MyController c;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every media source reports a 1000 ms duration so the shadow player can prepare the game
		// sounds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Same 720x980 size that setSize is given, so the draw at the end of stepUntil uses the layout
	 * under test.
	 */
	Canvas screen = new Canvas(Bitmap.createBitmap(720, 980, Bitmap.Config.ARGB_8888));

	void start(boolean helpSeen) {
		// The help-seen preference must be written before setup, because it decides whether the
		// first-run help dialog opens.
		Globals.putPreference(app, Globals._PREF_INITHELP, helpSeen);
		ctrl = Robolectric.buildActivity(MyActivity.class).setup();
		g = ctrl.get();
		c = g.sv.Ctrl;
		// Fixing the size at 720x980 makes cell positions independent of the Robolectric screen.
		c.setSize(720, 980);
	}

	void stepUntil(BooleanSupplier done) {
		// Each wait is capped at 2000 steps; past that the test fails and reports the Status it
		// was stuck at.
		for (int i = 0; i < 2000; i++) {
			if (done.getAsBoolean()) {
				c.draws(screen);
				return;
			}
			c.moves();
		}
		throw new AssertionError("status stuck at " + c.Status);
	}

	/** Plays until the game waits for a tap. */
	void settle() {
		c.moves();
		stepUntil(() -> c.Status == 21);
	}

	/** Skips to stage 2 from a reset or a fresh start. */
	void stage2() {
		stepUntil(() -> c.Status == 10);
		// Setting Stage to 1 while Status is 10 makes the next advance land on stage 2, whatever
		// stage was running.
		c.Stage = 1;
		settle();
		assertEquals(2, c.Stage);
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		g.sv.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void tapCell(int col, int row) {
		touch(MotionEvent.ACTION_DOWN, x(col), y(row));
		touch(MotionEvent.ACTION_UP, x(col), y(row));
	}

	float x(int col) {
		// Centre of a column, e.g. column 3 lies at n_blockStartLT.x plus 3.5 box widths.
		return c.data.n_blockStartLT.x + (col + 0.5f) * c.pBlock.boxLenX;
	}

	float y(int row) {
		return c.data.n_blockStartLT.y + (row + 0.5f) * c.pBlock.boxLenY;
	}

	ParBlockManager._box box(int col, int row) {
		for (ParBlockManager._box b : c.pBlock.box) {
			if (b.isAlive && b.gridCol == col && b.gridRow == row) return b;
		}
		return null;
	}

	boolean played(int res) {
		return shadowOf(c.data.snd.soundpool).wasResourcePlayed(res);
	}

	static int[][] parse(String[] lines) {
		// Indexed [column][row]: line j is row j and its character i is column i, so each of the 8
		// lines needs at least 7 digits.
		int[][] d = new int[7][8];
		for (int j = 0; j < 8; j++)
			for (int i = 0; i < 7; i++) d[i][j] = lines[j].charAt(i) - '0';
		return d;
	}

	@Test
	public void firstRunHoldsOnHelpUntilClosed() {
		start(false);
		// On the first run, setup itself shows the help dialog and marks help as seen.
		SubHelpDialog help = (SubHelpDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(Globals.getPreference(app, Globals._PREF_INITHELP, false));
		c.moves();
		c.moves();
		// While help is open, moves() is expected to leave Status at -1.
		assertEquals(-1, c.Status);
		help.dismiss();
		// The dismissal is handled on the main looper, which has to run before play can continue.
		ShadowLooper.idleMainLooper();
		settle();
		assertEquals(1, c.Stage);

		start(true);
		settle();
		assertEquals(1, c.Stage);
	}

	@Test
	public void stagesFollowTheirDataAndRules() {
		start(true);
		settle();
		for (ParBlockManager._box b : c.pBlock.box) {
			// After settling, every live block rests exactly on its grid row.
			if (b.isAlive) assertEquals(c.data.n_blockStartLT.y + b.gridRow * c.pBlock.boxLenY, b.posY, 0.01f);
		}
		assertEquals(c.data.n_blockStartLT.x + 7 * c.pBlock.boxLenX, c.data.r_GameSpace.right, 0.01f);
		assertEquals(c.data.n_blockStartLT.y + 8 * c.pBlock.boxLenY, c.data.r_GameSpace.bottom, 0.01f);
		for (int s = 1; s <= 3; s++) {
			// Stages 1 to 3 must match Globals._StageData exactly.
			c.pBlock.makeStageDatas(s);
			assertArrayEquals(parse(Globals._StageData[s - 1]), c.pBlock.Datas);
		}
		for (int s : new int[] {4, 9, 20, 40}) {
			for (int k = 0; k < 20; k++) {
				c.pBlock.makeStageDatas(s);
				// From stage 4 on the top max(0, 9 - s) rows stay empty, e.g. 5 rows at stage 4
				// and none from stage 9.
				int empty = Math.max(0, 8 - (s - 1));
				int[] n = new int[9];
				for (int j = 0; j < 8; j++)
					for (int i = 0; i < 7; i++) {
						int v = c.pBlock.Datas[i][j];
						if (j < empty) assertEquals(0, v);
						else assertTrue(v >= 1);
						n[v]++;
					}
				// Kinds 6 and 7 appear at most 3 times each, at least one of 6, 7 or 8 appears,
				// and kind 8 is held to min(6, 2 + s / 10), e.g. 4 at stage 20 and 6 at stage 40.
				assertTrue(n[6] <= 3 && n[7] <= 3 && n[6] + n[7] + n[8] >= 1);
				assertTrue(n[8] <= Math.min(6, 2 + s / 10));
				// Stage 4 uses none of kinds 3 to 5, and kind 5 stays out up to stage 15.
				if (s == 4) assertEquals(0, n[3] + n[4] + n[5]);
				if (s <= 15) assertEquals(0, n[5]);
			}
		}
		// After the stage-40 builds, percent34 is expected at 44 and percent5 at 26.
		assertEquals(44, c.pBlock.percent34);
		assertEquals(26, c.pBlock.percent5);
		int[] kind = new int[4];
		for (int k = 0; k < 2000; k++) {
			c.pBlock.makeStageDatas(40);
			for (int[] col : c.pBlock.Datas)
				for (int v : col) if (v >= 1 && v <= 5) kind[(v + 1) / 2]++;
		}
		int all = kind[1] + kind[2] + kind[3];
		// Over 2000 stage-40 builds kinds 1 to 2 should be near 30 percent, what remains after 44
		// and 26, and kinds 3 to 4 near 44, each within 1.5 points.
		assertEquals(30, 100.0 * kind[1] / all, 1.5);
		assertEquals(44, 100.0 * kind[2] / all, 1.5);
	}

	@Test
	public void tapBreaksBlocksInAChainThatScoresAndGivesTaps() {
		start(true);
		settle();
		// Tapping (3,6) leaves Tap at 7, while tapping (3,7) costs one tap and plays the tap
		// sound.
		tapCell(3, 6);
		c.moves();
		assertEquals(7, c.pTap.Tap);
		tapCell(3, 7);
		c.moves();
		assertEquals(6, c.pTap.Tap);
		assertTrue(played(R.raw.tap));
		stepUntil(() -> c.Status == 50);
		// The first break scores 10.
		assertEquals(10, c.pScore.NowScore);
		assertTrue(played(R.raw.explosion));
		stepUntil(() -> c.Status == 10 || c.Status == 20);
		assertEquals(3, c.pChain.getLastChain());
		// At the end of a chain of 3 the score is expected to be 5 * 10 + 50 * 2 = 150, and the
		// tplus animation is still running.
		assertEquals(5 * 10 + 50 * 2, c.pScore.NowScore);
		assertTrue(c.pTap.tplus.moving());
		stepUntil(() -> !c.pTap.tplus.moving());
		// Tap rises from 6 to 8 only once the tplus animation has stopped.
		assertEquals(8, c.pTap.Tap);

		c.pTap.Tap = 6;
		// Dropping from 6 to 5 taps plays the last-five warning.
		c.pTap.decTap();
		assertTrue(played(R.raw.warn_last5));
	}

	@Test
	public void tapCounterCapsAndShowsItsLastTwoDigits() {
		start(true);
		settle();
		for (int i = 0; i < 3; i++) c.pTap.addTap(1);
		assertEquals(7, c.pTap.Tap);
		// 99 is the cap: 98 + 5 would be 103, and Tap still reads 99 after the animation.
		c.pTap.Tap = 98;
		c.pTap.addTap(5);
		assertEquals(99, c.pTap.Tap);
		stepUntil(() -> !c.pTap.tplus.moving());
		assertEquals(99, c.pTap.Tap);
		c.pTap.nums.setNumber(123);
		// 123 is shown as its last two digits, so the bitmaps for 2 and 3 from bNumTap are used.
		assertEquals(2, c.pTap.nums.Dig);
		assertEquals(c.data.bNumTap[2], c.pTap.nums.dispBmp[0]);
		assertEquals(c.data.bNumTap[3], c.pTap.nums.dispBmp[1]);
	}

	@Test
	public void itemsGoOffAndSetEachOtherOff() {
		start(true);
		stage2();
		// (6,7) breaks and strikes the clock at (6,6).
		tapCell(6, 7);
		stepUntil(() -> c.Status == 60);
		assertTrue(played(R.raw.alarm_clock));
		// The clock marks (5,5) as struck by an item and lowers (5,6) and (5,7) by 1 each.
		assertTrue(box(5, 5).Item2Item);
		assertEquals(1, box(5, 6).numDec);
		assertEquals(1, box(5, 7).numDec);
		stepUntil(() -> c.Status == 61);
		assertEquals(3, box(5, 6).num);
		stepUntil(() -> c.Status != 61);
		// After phase 61 Status goes back to 60, because (4,6) has been set off by another item in
		// turn.
		assertEquals(60, c.Status);
		assertTrue(box(4, 6).Item2Item);
		stepUntil(() -> c.Status == 20);

		// Bomb at (1,6) and the glasses beside (1,7).
		c.Status = 0;
		// Status is reset to 0 first so that stage2 rebuilds stage 2 from the start.
		stage2();
		tapCell(1, 7);
		stepUntil(() -> c.Status == 60);
		assertTrue(played(R.raw.glass_break));
		// The glass on both sides of (1,7) is gone, and the bomb lowers its neighbours by 10, down
		// to 0.
		assertNull(box(0, 7));
		assertNull(box(2, 7));
		assertEquals(10, box(1, 5).numDec);
		assertEquals(10, box(0, 6).numDec);
		assertEquals(10, box(2, 6).numDec);
		stepUntil(() -> c.Status == 61);
		assertEquals(0, box(1, 5).num);
		stepUntil(() -> c.Status == 20);

		// Glass can be tapped.
		c.Status = 0;
		stage2();
		shadowOf(c.data.snd.soundpool).clearPlayed();
		// Clearing the played list first proves the glass sound comes from this tap.
		tapCell(2, 7);
		stepUntil(() -> c.Status == 20);
		assertTrue(played(R.raw.glass_break));
		// An ItemNo of -1 shows that the tapped cell no longer holds an item.
		assertEquals(-1, box(2, 7).ItemNo);
	}

	/** One tap on stage 1 sets off all five blocks. */
	void clearStage1() {
		settle();
		tapCell(3, 7);
		c.moves();
		stepUntil(() -> c.Status == 10);
	}

	@Test
	public void clearedStageBuildsTheNext() {
		start(true);
		clearStage1();
		c.moves();
		assertEquals(2, c.Stage);
		// After the clear, one more move builds stage 2 from its fixed data.
		assertArrayEquals(parse(Globals._StageData[1]), c.pBlock.Datas);
	}

	void gameOver() {
		c.Status = 0;
		stage2();
		loseStage2();
	}

	void loseStage2() {
		stepUntil(() -> !c.pTap.tplus.moving());
		// With one tap left, the tap on (5,6) uses it up and leads to game over.
		c.pTap.Tap = 1;
		tapCell(5, 6);
		c.moves();
		stepUntil(() -> c.Status == 991);
		assertTrue(played(R.raw.gameover));
		stepUntil(() -> c.Status == 999);
		// goAlphaBtn at 255 means the game-over buttons are fully opaque.
		assertEquals(255, (int) c.goAlphaBtn);
	}

	@Test
	public void gameOverOffersRetryMenuAndApps() {
		start(true);
		gameOver();
		// Retry starts again at stage 1 with score 0 and the starting 7 taps.
		touch(MotionEvent.ACTION_DOWN, c.goRetry.centerX(), c.goRetry.centerY());
		settle();
		assertEquals(1, c.Stage);
		assertEquals(0, c.pScore.NowScore);
		assertEquals(7, c.pTap.Tap);

		gameOver();
		touch(MotionEvent.ACTION_DOWN, c.goYuchan.centerX(), c.goYuchan.centerY());
		// The app button's view intent is started only after the main looper has run.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent it = shadowOf(g).getNextStartedActivity();
		assertEquals(Globals._YuuChanUrl, it.getDataString());

		touch(MotionEvent.ACTION_DOWN, c.goMenu.centerX(), c.goMenu.centerY());
		// Menu leaves only after 500 ms; at 499 the activity is not finishing yet.
		ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
		assertFalse(g.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		it = shadowOf(g).getNextStartedActivity();
		assertEquals(MyActivityTitle.class.getName(), it.getComponent().getClassName());
		// BACK true is the same extra that open(true) passes in TitleScreenTest.
		assertTrue(it.getBooleanExtra("BACK", false));
		assertTrue(g.isFinishing());
	}

	@Test
	public void leavingOrRetryingSavesABetterScore() {
		// Each pair is the stored high score and the expected result: 150 from clearing stage 1
		// beats 100, while 1000 stays.
		for (long[] stored : new long[][] {{100L, 150L}, {1000L, 1000L}}) {
			Globals.putPreference(app, Globals._PREF_HIGHSCORE, stored[0]);
			start(true);
			clearStage1();
			// Tearing the activity down is the step that saves a better score.
			ctrl.pause().stop().destroy();
			assertEquals(stored[1], Globals.getPreference(app, Globals._PREF_HIGHSCORE, 0L));
		}

		Globals.putPreference(app, Globals._PREF_HIGHSCORE, 100L);
		start(true);
		clearStage1();
		settle();
		loseStage2();
		long ended = c.pScore.NowScore;
		assertTrue(ended > 100);
		// After retry NowScore is 0, so finding the ended score in preferences after destroy shows
		// that retry saved it.
		touch(MotionEvent.ACTION_DOWN, c.goRetry.centerX(), c.goRetry.centerY());
		settle();
		ctrl.pause().stop().destroy();
		assertEquals(ended, Globals.getPreference(app, Globals._PREF_HIGHSCORE, 0L));
	}

	@Test
	public void liveRankingComesFromTheServer() throws Exception {
		// Country 30 is expected to appear as f=30 in the ranking query.
		Globals.putPreference(app, Globals._PREF_COUNTRY, 30);
		start(true);
		ParScoreManager s = c.pScore;
		c.moves();
		// The first move's access does not succeed, so lastAccessOk starts false.
		assertFalse(s.lastAccessOk);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] query = new String[1];
		server.createContext("/", ex -> {
			query[0] = ex.getRequestURI().getQuery();
			// The reply's first line becomes _AccessTime; the test expects 1 as rankLocalToday and
			// 40 as rankWorldToday.
			byte[] b = "45000\n1\n2\n3\n40\n50\n60".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		try {
			String url = Globals.makeRealTimeRankingUrl(app, "150", s.Flag)
					.replace(Globals._RankingRealTimeUrl, "http://127.0.0.1:" + server.getAddress().getPort() + "/rtr.php");
			GlobalsNetwork.NetWorkAccess(url, s.han);
			// Polls up to 200 times at 20 ms, running the main looper so the handler can deliver
			// the result.
			for (int i = 0; i < 200 && s.rankWorldTotal == 0; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
		} finally {
			server.stop(0);
		}
		assertEquals("p=150&f=30", query[0]);
		assertEquals(45000, s._AccessTime);
		assertTrue(s.lastAccessOk);
		assertEquals(1, s.rankLocalToday);
		assertEquals(40, s.rankWorldToday);

		float left = c.data.r_RankingSpace.left + 2, right = c.data.r_RankingSpace.right - 2;
		float mid = c.data.r_RankingSpace.centerY();
		long[] seen = new long[3];
		for (int i = 0; i < 3; i++) {
			// Each tap on the right steps the world rank 40 to 50 to 60 and wraps back to 40; a
			// tap on the left steps back, and the local rank wraps from 1 to 3 with it.
			touch(MotionEvent.ACTION_DOWN, right, mid);
			seen[i] = s.numsWRank.Num;
		}
		assertArrayEquals(new long[] {50, 60, 40}, seen);
		touch(MotionEvent.ACTION_DOWN, left, mid);
		assertEquals(60, s.numsWRank.Num);
		assertEquals(3, s.numsLRank.Num);

		// A reply of only three lines leaves _AccessTime unchanged.
		s.AfterNetwork("1\n2\n3");
		assertEquals(45000, s._AccessTime);

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no network, Access hides the ranking display and keeps the last success flag.
		s.Access();
		assertFalse(s.FlagDisp);
		assertTrue(s.lastAccessOk);
	}

	@Test
	public void backKeyPausesUntilTouchAndLeavingReleasesSound() {
		start(true);
		settle();
		// Back returns false and pauses the moves instead of leaving the screen.
		assertFalse(g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(g.sv.MoveStop);
		assertFalse(g.isFinishing());
		// The first tap after a pause only resumes; touchOk comes back on the second tap.
		tapCell(3, 7);
		assertFalse(g.sv.MoveStop);
		assertFalse(c.touchOk);
		tapCell(3, 7);
		assertTrue(c.touchOk);

		MySound before = c.data.snd;
		assertTrue(before.mp.isPlaying());
		// Pause drops and releases the sound object; resume builds a new one that plays again.
		ctrl.pause();
		assertNull(c.data.snd);
		assertNull(before.mp);
		ctrl.resume();
		assertNotNull(c.data.snd);
		assertTrue(c.data.snd.mp.isPlaying());
	}

	String menu(int id) {
		shadowOf(g).clickMenuItem(id);
		Intent it = shadowOf(g).getNextStartedActivity();
		return it == null ? null : it.getDataString();
	}

	@Test
	public void menuItemsDoWhatTheySay() {
		start(true);
		assertEquals(Globals._SaitenUrlEn, menu(2));
		assertEquals(Globals._MyAppUrlEn, menu(3));
		// Item 4 opens the help dialog instead of an activity, so no intent is started.
		assertNull(menu(4));
		assertTrue(ShadowDialog.getLatestDialog() instanceof SubHelpDialog);
		menu(5);
		assertTrue(g.isFinishing());

		start(true);
		shadowOf(g).clickMenuItem(1);
		assertEquals(MyActivityTitle.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());
	}

	@Test
	public void timedSectionsReportToTheLog() {
		MyLogger.log3();
		MyLogger.log3End("draw:");
		assertTrue(ShadowLog.getLogsForTag("AppLog").get(0).msg.startsWith("draw:FPS=1, Total="));
		MyLogger.log3();
		MyLogger.log3End("draw:");
		// A second log3End right after the first adds no log entry.
		assertEquals(1, ShadowLog.getLogsForTag("AppLog").size());
	}

	@Test
	public void phoneIsNoTablet() {
		assertFalse(GlobalsTab.isTablet(app));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void extraLargeScreenIsTablet() {
		// The xlarge qualifier makes the same check report a tablet.
		assertTrue(GlobalsTab.isTablet(app));
	}
}
