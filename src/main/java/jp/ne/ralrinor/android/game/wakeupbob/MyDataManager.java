/*
 * Holds the game's screen metrics, scaled bitmaps, layout positions, user preferences and sound
 * player, shared by whatever code draws and plays the game. The constructor only stores the
 * Context and fetches the connectivity service, so init must run with the screen size before any
 * bitmap array, ratio or layout field is read; until then they are null or zero. Inside init the
 * ratios come first, every bitmap is then loaded with them, and only after that are positions
 * computed, some from loaded bitmap heights and widths. Sound is separate: MusicSet creates the
 * player lazily, the SoundPlay wrappers do nothing while it is absent, MusicRelease drops it, and
 * destroy recycles the bitmaps init loaded.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.ConnectivityManager;

public class MyDataManager {

	/**
	 * Context used for resources, preferences, the sound player and the system service; it is set
	 * only by the constructor.
	 */
	Context con;
	/**
	 * Scale factors from design coordinates to screen pixels; every layout value in init
	 * multiplies a design coordinate by one of them, and every bitmap except the first game-over
	 * image is loaded with both.
	 */
	public float hiritsuX, hiritsuY;
	public int MyW, MyH;
	/**
	 * Integer fractions of the screen size, truncated by integer division: for MyW = 1081 they are
	 * 540, 360, 270 and 135.
	 */
	public int MyW2, MyW3, MyW4, MyW8;
	public int MyH2, MyH3, MyH4, MyH8;

	/**
	 * Each array stays null until init fills it; destroy and sub_destroy1 skip a null array, so
	 * destroy before init does nothing.
	 */
	MyBitmap bBg[] = null;
	MyBitmap bBlock[] = null;
	MyBitmap bBlockMini[] = null;
	MyBitmap bNumChain[] = null;
	MyBitmap bNumRank[] = null;
	MyBitmap bNumScore[] = null;
	MyBitmap bNumTap[] = null;
	MyBitmap bNumTapPlus[] = null;

	MyBitmap bItems[] = null;
	MyBitmap bFire[] = null;
	MyBitmap bBomb[] = null;
	MyBitmap bAlerm[] = null;
	MyBitmap bBlockDebris[] = null;
	MyBitmap bGlassDebris[] = null;
	MyBitmap bGameOver[] = null;

	/**
	 * Layout positions and areas in screen pixels, all assigned in init and null before it.
	 */
	PointF n_worldRankingRC;
	PointF n_localRankingRC;
	PointF n_rankSelectCen;
	RectF r_localFlag;
	PointF n_nowLiveCen;
	PointF n_scoreRC;
	PointF n_tapCen;
	RectF r_GameSpace;
	RectF r_RankingSpace;
	PointF n_RankingSpaceCen;
	PointF n_chainStartCen;
	PointF n_chainCen;
	PointF n_tapPlusCen;
	PointF n_blockStartLT;
	PointF n_miniBlockLT;
	/**
	 * Set in init to the game area height divided by 23.1; if that height were 384 pixels,
	 * downSpeed would be about 16.6.
	 */
	float downSpeed;
	/**
	 * Read from stored preferences in init, with a default name and 0 for avatar and country when
	 * nothing is stored.
	 */
	String UserName;
	int UserAva;
	int UserFlag;
	/**
	 * Null until MusicSet and null again after MusicRelease; every sound wrapper checks it first.
	 */
	MySound snd;
	/**
	 * True when the locale language is "ja", and also when reading the locale throws.
	 */
	boolean isJp;

	Paint pData;

	/**
	 * Obtained in the constructor from the connectivity system service.
	 */
	ConnectivityManager cm;

	public void init(int baseW, int baseH) {
		MyW = baseW;
		MyH = baseH;

		// Any exception while reading the configuration or locale leaves the Japanese setting on
		// instead of failing init.
		try {
			String lang = con.getResources().getConfiguration().locale
					.getLanguage();
			isJp = lang.equals("ja");
		} catch (Exception e) {
			isJp = true;
		}

		// 基準画面サイズ 720*980 に対する比率
		hiritsuX = (float) MyW / Globals._BmpDesignSizeX;
		// The two ratios are computed independently, so on a screen whose aspect differs from the
		// design size, horizontal and vertical scaling differ.
		hiritsuY = (float) MyH / Globals._BmpDesignSizeY_NoAd;

		// Computed once here; later changes to MyW or MyH do not update these fractions.
		MyW2 = MyW / 2;
		MyW3 = MyW / 3;
		MyW4 = MyW / 4;
		MyW8 = MyW / 8;
		MyH2 = MyH / 2;
		MyH3 = MyH / 3;
		MyH4 = MyH / 4;
		MyH8 = MyH / 8;

		// ゲーム背景(0) ＊720*980
		bBg = new MyBitmap[6];
		// bBg[1] must be loaded before the layout section, because its scaled height places the
		// chain numbers and the top of the block area.
		bBg[0] = new MyBitmap(con, // 景
				R.drawable.b04_bg, hiritsuX, hiritsuY);
		// ゲーム背景(1) ＊720*124
		bBg[1] = new MyBitmap(con, // 景
				R.drawable.b04_bg_score, hiritsuX, hiritsuY);
		bBg[2] = new MyBitmap(con, // 生存状況のアイコン
				R.drawable.b04_game_ic_live, hiritsuX, hiritsuY);
		bBg[3] = new MyBitmap(con, // 本日のランキング時、上に表示する
				R.drawable.b04_game_txt_today, hiritsuX, hiritsuY);
		bBg[4] = new MyBitmap(con, // 年間のランキング時、上に表示する
				R.drawable.b04_game_txt_total, hiritsuX, hiritsuY);
		bBg[5] = new MyBitmap(con, // 週間のランキング時、上に表示する
				R.drawable.b04_game_txt_week, hiritsuX, hiritsuY);

		// ＊ブロック(0,0)(0,1)(0,2)(0,3)(0,4)(0,5) ＊78*48
		bBlock = new MyBitmap[6];
		// bBlock[0]'s scaled width and height set the cell size of the game area below, so all
		// block images are expected to share its size.
		bBlock[0] = new MyBitmap(con,
				R.drawable.b04_block0, hiritsuX, hiritsuY);
		bBlock[1] = new MyBitmap(con,
				R.drawable.b04_block1, hiritsuX, hiritsuY);
		bBlock[2] = new MyBitmap(con,
				R.drawable.b04_block2, hiritsuX, hiritsuY);
		bBlock[3] = new MyBitmap(con,
				R.drawable.b04_block3, hiritsuX, hiritsuY);
		bBlock[4] = new MyBitmap(con,
				R.drawable.b04_block4, hiritsuX, hiritsuY);
		bBlock[5] = new MyBitmap(con,
				R.drawable.b04_block5, hiritsuX, hiritsuY);

		// ＊ブロック_mini(1,0)(1,1)(1,2)(1,3)(1,4) ＊26*16
		bBlockMini = new MyBitmap[5];
		bBlockMini[0] = new MyBitmap(con,
				R.drawable.b04_block_s1, hiritsuX, hiritsuY);
		bBlockMini[1] = new MyBitmap(con,
				R.drawable.b04_block_s2, hiritsuX, hiritsuY);
		bBlockMini[2] = new MyBitmap(con,
				R.drawable.b04_block_s3, hiritsuX, hiritsuY);
		bBlockMini[3] = new MyBitmap(con,
				R.drawable.b04_block_s4, hiritsuX, hiritsuY);
		bBlockMini[4] = new MyBitmap(con,
				R.drawable.b04_block_s5, hiritsuX, hiritsuY);

		// 連鎖数字(2,0)(2,1)(2,2)(2,3)(2,4)(2,5)(2,6)(2,7)(2,8)(2,9)(2,10) ＊100*97
		bNumChain = new MyBitmap[11];
		// Indices 0 to 9 match the digit they show, so a digit value indexes the array directly;
		// index 10 holds a separate text image.
		bNumChain[0] = new MyBitmap(con,
				R.drawable.b04_chain0, hiritsuX, hiritsuY);
		bNumChain[1] = new MyBitmap(con,
				R.drawable.b04_chain1, hiritsuX, hiritsuY);
		bNumChain[2] = new MyBitmap(con,
				R.drawable.b04_chain2, hiritsuX, hiritsuY);
		bNumChain[3] = new MyBitmap(con,
				R.drawable.b04_chain3, hiritsuX, hiritsuY);
		bNumChain[4] = new MyBitmap(con,
				R.drawable.b04_chain4, hiritsuX, hiritsuY);
		bNumChain[5] = new MyBitmap(con,
				R.drawable.b04_chain5, hiritsuX, hiritsuY);
		bNumChain[6] = new MyBitmap(con,
				R.drawable.b04_chain6, hiritsuX, hiritsuY);
		bNumChain[7] = new MyBitmap(con,
				R.drawable.b04_chain7, hiritsuX, hiritsuY);
		bNumChain[8] = new MyBitmap(con,
				R.drawable.b04_chain8, hiritsuX, hiritsuY);
		bNumChain[9] = new MyBitmap(con,
				R.drawable.b04_chain9, hiritsuX, hiritsuY);
		bNumChain[10] = new MyBitmap(con,
				R.drawable.b04_txt_chain, hiritsuX, hiritsuY);

		// ランキング(3,0)(3,1)(3,2)(3,3)(3,4)(3,5)(3,6)(3,7)(3,8)(3,9) ＊24*32
		bNumRank = new MyBitmap[10];
		// Rank digits: index equals digit value, 0 to 9.
		bNumRank[0] = new MyBitmap(con,
				R.drawable.b04_rank0_game, hiritsuX, hiritsuY);
		bNumRank[1] = new MyBitmap(con,
				R.drawable.b04_rank1_game, hiritsuX, hiritsuY);
		bNumRank[2] = new MyBitmap(con,
				R.drawable.b04_rank2_game, hiritsuX, hiritsuY);
		bNumRank[3] = new MyBitmap(con,
				R.drawable.b04_rank3_game, hiritsuX, hiritsuY);
		bNumRank[4] = new MyBitmap(con,
				R.drawable.b04_rank4_game, hiritsuX, hiritsuY);
		bNumRank[5] = new MyBitmap(con,
				R.drawable.b04_rank5_game, hiritsuX, hiritsuY);
		bNumRank[6] = new MyBitmap(con,
				R.drawable.b04_rank6_game, hiritsuX, hiritsuY);
		bNumRank[7] = new MyBitmap(con,
				R.drawable.b04_rank7_game, hiritsuX, hiritsuY);
		bNumRank[8] = new MyBitmap(con,
				R.drawable.b04_rank8_game, hiritsuX, hiritsuY);
		bNumRank[9] = new MyBitmap(con,
				R.drawable.b04_rank9_game, hiritsuX, hiritsuY);

		// スコア(4,0)(4,1)(4,2)(4,3)(4,4)(4,5)(4,6)(4,7)(4,8)(4,9) ＊26*38
		bNumScore = new MyBitmap[10];
		// Score digits: index equals digit value, 0 to 9.
		bNumScore[0] = new MyBitmap(con,
				R.drawable.b04_score0_game, hiritsuX, hiritsuY);
		bNumScore[1] = new MyBitmap(con,
				R.drawable.b04_score1_game, hiritsuX, hiritsuY);
		bNumScore[2] = new MyBitmap(con,
				R.drawable.b04_score2_game, hiritsuX, hiritsuY);
		bNumScore[3] = new MyBitmap(con,
				R.drawable.b04_score3_game, hiritsuX, hiritsuY);
		bNumScore[4] = new MyBitmap(con,
				R.drawable.b04_score4_game, hiritsuX, hiritsuY);
		bNumScore[5] = new MyBitmap(con,
				R.drawable.b04_score5_game, hiritsuX, hiritsuY);
		bNumScore[6] = new MyBitmap(con,
				R.drawable.b04_score6_game, hiritsuX, hiritsuY);
		bNumScore[7] = new MyBitmap(con,
				R.drawable.b04_score7_game, hiritsuX, hiritsuY);
		bNumScore[8] = new MyBitmap(con,
				R.drawable.b04_score8_game, hiritsuX, hiritsuY);
		bNumScore[9] = new MyBitmap(con,
				R.drawable.b04_score9_game, hiritsuX, hiritsuY);

		// BOBが起きたタイム(5,0)(5,1)(5,2)(5,3)(5,4)(5,5)(5,6)(5,7)(5,8)(5,9)
		// ＊50*73
		bNumTap = new MyBitmap[10];
		// Tap digits: index equals digit value, 0 to 9.
		bNumTap[0] = new MyBitmap(con,
				R.drawable.b04_tap0, hiritsuX, hiritsuY);
		bNumTap[1] = new MyBitmap(con,
				R.drawable.b04_tap1, hiritsuX, hiritsuY);
		bNumTap[2] = new MyBitmap(con,
				R.drawable.b04_tap2, hiritsuX, hiritsuY);
		bNumTap[3] = new MyBitmap(con,
				R.drawable.b04_tap3, hiritsuX, hiritsuY);
		bNumTap[4] = new MyBitmap(con,
				R.drawable.b04_tap4, hiritsuX, hiritsuY);
		bNumTap[5] = new MyBitmap(con,
				R.drawable.b04_tap5, hiritsuX, hiritsuY);
		bNumTap[6] = new MyBitmap(con,
				R.drawable.b04_tap6, hiritsuX, hiritsuY);
		bNumTap[7] = new MyBitmap(con,
				R.drawable.b04_tap7, hiritsuX, hiritsuY);
		bNumTap[8] = new MyBitmap(con,
				R.drawable.b04_tap8, hiritsuX, hiritsuY);
		bNumTap[9] = new MyBitmap(con,
				R.drawable.b04_tap9, hiritsuX, hiritsuY);

		// 立った回数(6,0)(6,1)(6,2)(6,3)(6,4)(6,5)(6,6)(6,7)(6,8)(6,9)(6,10) ＊30*30
		bNumTapPlus = new MyBitmap[11];
		// Indices 0 to 9 are digits; index 10 loads a separate image, not the digit 10.
		bNumTapPlus[0] = new MyBitmap(con,
				R.drawable.b04_tap_plus0, hiritsuX, hiritsuY);
		bNumTapPlus[1] = new MyBitmap(con,
				R.drawable.b04_tap_plus1, hiritsuX, hiritsuY);
		bNumTapPlus[2] = new MyBitmap(con,
				R.drawable.b04_tap_plus2, hiritsuX, hiritsuY);
		bNumTapPlus[3] = new MyBitmap(con,
				R.drawable.b04_tap_plus3, hiritsuX, hiritsuY);
		bNumTapPlus[4] = new MyBitmap(con,
				R.drawable.b04_tap_plus4, hiritsuX, hiritsuY);
		bNumTapPlus[5] = new MyBitmap(con,
				R.drawable.b04_tap_plus5, hiritsuX, hiritsuY);
		bNumTapPlus[6] = new MyBitmap(con,
				R.drawable.b04_tap_plus6, hiritsuX, hiritsuY);
		bNumTapPlus[7] = new MyBitmap(con,
				R.drawable.b04_tap_plus7, hiritsuX, hiritsuY);
		bNumTapPlus[8] = new MyBitmap(con,
				R.drawable.b04_tap_plus8, hiritsuX, hiritsuY);
		bNumTapPlus[9] = new MyBitmap(con,
				R.drawable.b04_tap_plus9, hiritsuX, hiritsuY);
		bNumTapPlus[10] = new MyBitmap(con,
				R.drawable.b04_tap_plus, hiritsuX, hiritsuY);

		// Three item images at indices 0 to 2.
		bItems = new MyBitmap[3]; // 消しアイテム（最初のチェーン）
		bItems[0] = new MyBitmap(con, // カマ
				R.drawable.b04_item1, hiritsuX, hiritsuY);
		bItems[1] = new MyBitmap(con, // ドライヤー
				R.drawable.b04_item2, hiritsuX, hiritsuY);
		bItems[2] = new MyBitmap(con, // 太陽
				R.drawable.b04_item3, hiritsuX, hiritsuY);

		bFire = new MyBitmap[13]; // 炎オブジェクト
		// Thirteen frames; index i loads the resource numbered i, from 00 to 12.
		bFire[0] = new MyBitmap(con, // 炎
				R.drawable.b05_fire00, hiritsuX, hiritsuY);
		bFire[1] = new MyBitmap(con, // 炎
				R.drawable.b05_fire01, hiritsuX, hiritsuY);
		bFire[2] = new MyBitmap(con, // 炎
				R.drawable.b05_fire02, hiritsuX, hiritsuY);
		bFire[3] = new MyBitmap(con, // 炎
				R.drawable.b05_fire03, hiritsuX, hiritsuY);
		bFire[4] = new MyBitmap(con, // 炎
				R.drawable.b05_fire04, hiritsuX, hiritsuY);
		bFire[5] = new MyBitmap(con, // 炎
				R.drawable.b05_fire05, hiritsuX, hiritsuY);
		bFire[6] = new MyBitmap(con, // 炎
				R.drawable.b05_fire06, hiritsuX, hiritsuY);
		bFire[7] = new MyBitmap(con, // 炎
				R.drawable.b05_fire07, hiritsuX, hiritsuY);
		bFire[8] = new MyBitmap(con, // 炎
				R.drawable.b05_fire08, hiritsuX, hiritsuY);
		bFire[9] = new MyBitmap(con, // 炎
				R.drawable.b05_fire09, hiritsuX, hiritsuY);
		bFire[10] = new MyBitmap(con, // 炎
				R.drawable.b05_fire10, hiritsuX, hiritsuY);
		bFire[11] = new MyBitmap(con, // 炎
				R.drawable.b05_fire11, hiritsuX, hiritsuY);
		bFire[12] = new MyBitmap(con, // 炎
				R.drawable.b05_fire12, hiritsuX, hiritsuY);

		bBomb = new MyBitmap[13]; // 爆破オブジェクト
		// Thirteen frames; index i loads the resource numbered i, from 00 to 12.
		bBomb[0] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb00, hiritsuX, hiritsuY);
		bBomb[1] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb01, hiritsuX, hiritsuY);
		bBomb[2] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb02, hiritsuX, hiritsuY);
		bBomb[3] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb03, hiritsuX, hiritsuY);
		bBomb[4] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb04, hiritsuX, hiritsuY);
		bBomb[5] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb05, hiritsuX, hiritsuY);
		bBomb[6] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb06, hiritsuX, hiritsuY);
		bBomb[7] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb07, hiritsuX, hiritsuY);
		bBomb[8] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb08, hiritsuX, hiritsuY);
		bBomb[9] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb09, hiritsuX, hiritsuY);
		bBomb[10] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb10, hiritsuX, hiritsuY);
		bBomb[11] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb11, hiritsuX, hiritsuY);
		bBomb[12] = new MyBitmap(con, // 爆弾
				R.drawable.b05_bomb12, hiritsuX, hiritsuY);

		bAlerm = new MyBitmap[15]; // アラームオブジェクト
		// Resources are numbered from 01, so index i loads the file numbered i + 1, up to index
		// 14.
		bAlerm[0] = new MyBitmap(con,
				R.drawable.b05_alerm01, hiritsuX, hiritsuY);
		bAlerm[1] = new MyBitmap(con,
				R.drawable.b05_alerm02, hiritsuX, hiritsuY);
		bAlerm[2] = new MyBitmap(con,
				R.drawable.b05_alerm03, hiritsuX, hiritsuY);
		bAlerm[3] = new MyBitmap(con,
				R.drawable.b05_alerm04, hiritsuX, hiritsuY);
		bAlerm[4] = new MyBitmap(con,
				R.drawable.b05_alerm05, hiritsuX, hiritsuY);
		bAlerm[5] = new MyBitmap(con,
				R.drawable.b05_alerm06, hiritsuX, hiritsuY);
		bAlerm[6] = new MyBitmap(con,
				R.drawable.b05_alerm07, hiritsuX, hiritsuY);
		bAlerm[7] = new MyBitmap(con,
				R.drawable.b05_alerm08, hiritsuX, hiritsuY);
		bAlerm[8] = new MyBitmap(con,
				R.drawable.b05_alerm09, hiritsuX, hiritsuY);
		bAlerm[9] = new MyBitmap(con,
				R.drawable.b05_alerm10, hiritsuX, hiritsuY);
		bAlerm[10] = new MyBitmap(con,
				R.drawable.b05_alerm11, hiritsuX, hiritsuY);
		bAlerm[11] = new MyBitmap(con,
				R.drawable.b05_alerm12, hiritsuX, hiritsuY);
		bAlerm[12] = new MyBitmap(con,
				R.drawable.b05_alerm13, hiritsuX, hiritsuY);
		bAlerm[13] = new MyBitmap(con,
				R.drawable.b05_alerm14, hiritsuX, hiritsuY);
		bAlerm[14] = new MyBitmap(con,
				R.drawable.b05_alerm15, hiritsuX, hiritsuY);

		bBlockDebris = new MyBitmap[7]; // ブロック/アイテム破片
		// Indices 0 and 1 are item debris; indices 2 to 6 are five block debris variants.
		bBlockDebris[0] = new MyBitmap(con, // カマ
				R.drawable.b05_item1_debris, hiritsuX, hiritsuY);
		bBlockDebris[1] = new MyBitmap(con, // ドライヤー
				R.drawable.b05_item2_debris, hiritsuX, hiritsuY);
		bBlockDebris[2] = new MyBitmap(con,
				R.drawable.b05_block1_debris, hiritsuX, hiritsuY);
		bBlockDebris[3] = new MyBitmap(con,
				R.drawable.b05_block1b_debris, hiritsuX, hiritsuY);
		bBlockDebris[4] = new MyBitmap(con,
				R.drawable.b05_block1c_debris, hiritsuX, hiritsuY);
		bBlockDebris[5] = new MyBitmap(con,
				R.drawable.b05_block1d_debris, hiritsuX, hiritsuY);
		bBlockDebris[6] = new MyBitmap(con,
				R.drawable.b05_block1e_debris, hiritsuX, hiritsuY);

		bGlassDebris = new MyBitmap[13]; // 破片オブジェクト
		// Resources are numbered from 1, so index i loads the file numbered i + 1, up to index 12.
		bGlassDebris[0] = new MyBitmap(con,
				R.drawable.b05_glass_1, hiritsuX, hiritsuY);
		bGlassDebris[1] = new MyBitmap(con,
				R.drawable.b05_glass_2, hiritsuX, hiritsuY);
		bGlassDebris[2] = new MyBitmap(con,
				R.drawable.b05_glass_3, hiritsuX, hiritsuY);
		bGlassDebris[3] = new MyBitmap(con,
				R.drawable.b05_glass_4, hiritsuX, hiritsuY);
		bGlassDebris[4] = new MyBitmap(con,
				R.drawable.b05_glass_5, hiritsuX, hiritsuY);
		bGlassDebris[5] = new MyBitmap(con,
				R.drawable.b05_glass_6, hiritsuX, hiritsuY);
		bGlassDebris[6] = new MyBitmap(con,
				R.drawable.b05_glass_7, hiritsuX, hiritsuY);
		bGlassDebris[7] = new MyBitmap(con,
				R.drawable.b05_glass_8, hiritsuX, hiritsuY);
		bGlassDebris[8] = new MyBitmap(con,
				R.drawable.b05_glass_9, hiritsuX, hiritsuY);
		bGlassDebris[9] = new MyBitmap(con,
				R.drawable.b05_glass_10, hiritsuX, hiritsuY);
		bGlassDebris[10] = new MyBitmap(con,
				R.drawable.b05_glass_11, hiritsuX, hiritsuY);
		bGlassDebris[11] = new MyBitmap(con,
				R.drawable.b05_glass_12, hiritsuX, hiritsuY);
		bGlassDebris[12] = new MyBitmap(con,
				R.drawable.b05_glass_13, hiritsuX, hiritsuY);

		// ゲームオーバー画面
		bGameOver = new MyBitmap[5];
		// The only image here given the screen width and height instead of the two ratios.
		bGameOver[0] = new MyBitmap(con,
				R.drawable.b01_bg_net, MyW, MyH);
		bGameOver[1] = new MyBitmap(con,
				R.drawable.b06_txt_gameover, hiritsuX, hiritsuY);
		bGameOver[2] = new MyBitmap(con,
				R.drawable.b06_btn_retry, hiritsuX, hiritsuY);
		bGameOver[3] = new MyBitmap(con,
				R.drawable.b06_btn_menu, hiritsuX, hiritsuY);
		bGameOver[4] = new MyBitmap(con,
				R.drawable.b06_you_chan, hiritsuX, hiritsuY);

		// ＊選択したランキングの種別
		// ワールド×年間
		// ワールド×週間
		// ワールド×本日
		// 自分/仲間×年間
		// 自分/仲間×週間
		// 自分/仲間×本日

		n_rankSelectCen = new PointF(
				70 * hiritsuX, 22 * hiritsuY);

		// ＊所在国
		n_localRankingRC = new PointF(
				309 * hiritsuX, 22 * hiritsuY);
		// Spans 35 by 23 design units (139 to 174 across, 11 to 34 down) before scaling.
		r_localFlag = new RectF(
				139 * hiritsuX, 11 * hiritsuY, 174 * hiritsuX, 34 * hiritsuY);

		// ＊選択したランキング（１～１００）
		n_worldRankingRC = new PointF(
				487 * hiritsuX, 22 * hiritsuY);

		// ＊自分のランキング（１～１００）
		// 0-9は、自分のBOBが生存のとき、0-3は、プレイ中以外
		n_nowLiveCen = new PointF(
				521 * hiritsuX, 22 * hiritsuY);

		// Score and tap anchors are fixed design coordinates scaled by the ratios.
		n_scoreRC = new PointF(
				415 * hiritsuX, 97 * hiritsuY);
		n_tapCen = new PointF(
				635 * hiritsuX, 82 * hiritsuY);

		// These depend on loaded bitmap heights, so they must stay after the loading above; the
		// start point sits one chain-digit height below the bottom of the score strip, and
		// n_chainCen sits at that bottom.
		n_chainStartCen = new PointF(
				MyW2, bBg[1].bmpH + bNumChain[0].bmpH);
		n_chainCen = new PointF(MyW2, bBg[1].bmpH);

		// Horizontally centred using the truncated half width.
		n_tapPlusCen = new PointF(
				MyW2, 162 * hiritsuY);

		// ゲームスペース
		n_blockStartLT = new PointF(
				3 * hiritsuX, bBg[1].bmpH + 4 * hiritsuY);
		// Fixed design position, independent of the score strip height.
		n_miniBlockLT = new PointF(
				444 * hiritsuX, 66 * hiritsuY);
		// The area is seven block widths wide and eight block heights tall from the start corner;
		// with unscaled 78 by 48 blocks that is 546 by 384 pixels.
		r_GameSpace = new RectF(
				n_blockStartLT.x, n_blockStartLT.y,
				n_blockStartLT.x + bBlock[0].bmpW * 7, n_blockStartLT.y + bBlock[0].bmpH * 8);

		// ＊シートランキング
		r_RankingSpace = new RectF(
				15 * hiritsuX, 5 * hiritsuY, 125 * hiritsuX, 40 * hiritsuY);

		// Centre of the ranking area; for the design rectangle 15..125 by 5..40, before scaling
		// that is (70, 22.5).
		n_RankingSpaceCen = new PointF(r_RankingSpace.centerX(),
				r_RankingSpace.centerY());

		// ＊降下速度
		downSpeed = r_GameSpace.height() / 23.1f;

		// Preferences are read once here, so later changes to them are not seen until init runs
		// again.
		UserName = Globals.getPreference(con,
				Globals._PREF_USERNAME, Globals._Def_NONAME);
		UserAva = Globals.getPreference(con,
				Globals._PREF_AVATAR, 0);
		UserFlag = Globals.getPreference(con,
				Globals._PREF_COUNTRY, 0);

		// Anti-aliased paint shared for drawing.
		pData = new Paint(Paint.ANTI_ALIAS_FLAG);

		// パラメーターをログ
		Globals.Log("Info ***** ***** *****");
		// Logs the derived sizes so the scaling and game area can be checked on a device.
		Globals.Log("Hiritsu=(" + hiritsuX + "," + hiritsuY + ")");
		Globals.Log("W,H=(" + MyW + "," + MyH + ")" + ", bmpBgH1=("
				+ bBg[1].bmpW + "," + bBg[1].bmpH + ")" + ", bmpBgH2=("
				+ bBg[0].bmpW + "," + bBg[0].bmpH + ")");
		Globals.Log("GameSpace=" + r_GameSpace);

	}

	/**
	 * Loads no bitmaps and no sound; init and MusicSet must follow before those fields are used.
	 */
	public MyDataManager(Context _con) {
		con = _con;
		cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Written by MusicSet from the stored sound setting and handed to the new sound player.
	 */
	boolean isSoundOk;
	
	/**
	 * Each wrapper forwards to the player only when it exists, so calls before MusicSet or after
	 * MusicRelease are silently ignored.
	 */
	public void SoundPlayAlermClock() {
		if (snd != null) {
			snd.playAlermClock();
		}
	}

	public void SoundPlayExplosion() {
		if (snd != null) {
			snd.playExplosion();
		}
	}

	public void SoundPlayGameOver() {
		if (snd != null) {
			snd.playGameOver();
		}
	}

	public void SoundPlayGlassBreak() {
		if (snd != null) {
			snd.playGlassBreak();
		}
	}

	public void SoundPlayTap() {
		if (snd != null) {
			snd.playTap();
		}
	}

	public void SoundPlayBobDrop() {
		if (snd != null) {
			snd.playBobDrop();
		}
	}

	public void SoundPlayButton() {
		if (snd != null) {
			snd.playButton();
		}
	}
	
	/**
	 * Forwards t unchanged to the player.
	 */
	public void SoundplayWarn(int t) {
		if (snd != null) {
			snd.playWarn(t);
		}
	}

	/**
	 * Recycles every bitmap in all fifteen arrays init fills; the arrays keep their references,
	 * and recycled Android bitmaps throw when drawn, so none may be drawn afterwards.
	 */
	public void destroy() {
		sub_destroy1(bBg);
		sub_destroy1(bBlock);
		sub_destroy1(bBlockMini);
		sub_destroy1(bNumChain);
		sub_destroy1(bNumRank);
		sub_destroy1(bNumScore);
		sub_destroy1(bNumTap);
		sub_destroy1(bNumTapPlus);
		sub_destroy1(bItems);
		sub_destroy1(bFire);
		sub_destroy1(bBomb);
		sub_destroy1(bAlerm);
		sub_destroy1(bBlockDebris);
		sub_destroy1(bGlassDebris);
		sub_destroy1(bGameOver);
	}

	/**
	 * Skips a null element but expects its bmp field to be set.
	 */
	public static void sub_destroy(MyBitmap b) {
		if (b != null) {
			b.bmp.recycle();
		}
	}

	/**
	 * Null arrays are ignored and null elements are skipped by sub_destroy.
	 */
	public static void sub_destroy1(MyBitmap[] b) {
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				sub_destroy(b[i]);
			}
		}
	}

	/**
	 * Recycles nested arrays row by row; null rows are skipped by sub_destroy1.
	 */
	public static void sub_destroy2(MyBitmap[][] b) {
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				sub_destroy1(b[i]);
			}
		}
	}

	/**
	 * Creates the player and starts background music only when none exists, so repeated calls
	 * neither restart the music nor create a second player.
	 */
	public void MusicSet()
	{
		if (snd == null)
		{
			isSoundOk = Globals.getSoundOk(con);
			snd = new MySound(con, isSoundOk);
			snd.playBgm();
		}
	}

	/**
	 * Releases the player if present and clears the reference; a second call does nothing more,
	 * and a later MusicSet builds a new player and rereads the sound setting.
	 */
	public void MusicRelease() 
	{
		if (snd != null) {
			snd.release();
		}
		snd = null;
	}
}
