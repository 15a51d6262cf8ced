/*
 * Draws a menu screen and turns taps on its buttons into messages for the owning code. The
 * constructor decodes and scales every image, lays out the button rectangles from the bottom of
 * the view upward, and fills a random grid of background tile indices. A touch-down is hit-tested
 * against the rectangles and posted to hanPushBtn, which dims that button, asks hanSound for a
 * click, and 150 ms later restores it and forwards the button number to hanBtn. isTouchOk blocks
 * further hit tests during that window, and isDisp, cleared by MyDestroy, makes the handler ignore
 * messages once the bitmaps are released.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class MyAnimeView extends View {
	/**
	 * Tile images indexed by the values stored in blkData; draw spaces every tile by the size of
	 * entry 0.
	 */
	MyBitmap[] bBlocks = null;

	MyBitmap bBG = null;
	MyBitmap bList = null;
	MyBitmap bHelp = null;
	MyBitmap bSound = null;
	MyBitmap bSound2 = null;
	MyBitmap bPlay = null;
	MyBitmap bRank = null;
	MyBitmap bSlct1 = null;
	MyBitmap bSlct2 = null;
	MyBitmap bName = null;
	MyBitmap bTitle = null;
	MyBitmap bYucha = null;

	/**
	 * Screen-space rectangles used both for drawing and for hit testing, each sized to its bitmap;
	 * rAvat and rFlag are the frames the current avatar and flag are centered in.
	 */
	Rect rList = null;
	Rect rHelp = null;
	Rect rSound = null;
	Rect rPlay = null;
	Rect rRank = null;
	Rect rAvat = null;
	Rect rFlag = null;
	Rect rName = null;
	Rect rTitle = null;
	Rect rYucha = null;

	Context con;
	/**
	 * tX and tY hold the last touch-down point, and di and dj are loop counters reused by draw.
	 */
	int myW, myH, dpos, di, dj, tX, tY;
	Handler hanBtn, hanSound;
	MyBitmap[] bAvatars, bFlags;
	int AvatarType, FlagType;
	/**
	 * isDisp gates the button handler; isTouchOk is false from a button hit until pushButton runs,
	 * so a second tap during the press animation is not hit-tested.
	 */
	boolean isDisp = true;
	boolean isTouchOk = true;

	/**
	 * Display size divided by the design size, used as the X and Y scale for every image except
	 * the full-view background.
	 */
	float parW, parH;
	Paint p, pList, pHelp, pSound, pPlay, pRank, pAvat, pFlag, pYucha;
	boolean soundFlag;
	int blkW, blkH;
	/**
	 * A blkW by blkH grid of indices into bBlocks, filled once in the constructor so the
	 * background pattern stays the same across redraws.
	 */
	int blkData[][];
	Handler hanPushBtn;

	// コンストラクタ（諸々の初期化）
	public MyAnimeView(Context _con, int w, int h, boolean isJapan,
			Handler _hanBtn, Handler _hanSound, MyBitmap[] _bAvatars, MyBitmap[] _bFlags, int _AvatarType, int _FlagType) {
		super(_con);

		this.con = _con;
		myW = w;
		myH = h;
		hanBtn = _hanBtn;
		hanSound = _hanSound;
		bAvatars = _bAvatars;
		bFlags = _bFlags;
		AvatarType = _AvatarType;
		FlagType = _FlagType;

		// 表示中フラグをON
		isDisp = true;
		isTouchOk = true;

		// Scale comes from the physical display rather than from w and h, so image sizes follow
		// the screen while positions follow the view size; a display twice the design width gives
		// parW 2.0 and doubles every button's width.
		DisplayMetrics metrics = con.getResources().getDisplayMetrics();
		parW = (float) metrics.widthPixels / Globals._BmpDesignSizeX;
		parH = (float) metrics.heightPixels / Globals._BmpDesignSizeY;

		// クリックを受け取れるように
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// ブロック画像読み込み
		bBlocks = new MyBitmap[8];
		bBlocks[0] = new MyBitmap(con, R.drawable.b04_block1, parW, parH);
		bBlocks[1] = new MyBitmap(con, R.drawable.b04_block2, parW, parH);
		bBlocks[2] = new MyBitmap(con, R.drawable.b04_block3, parW, parH);
		bBlocks[3] = new MyBitmap(con, R.drawable.b04_block4, parW, parH);
		bBlocks[4] = new MyBitmap(con, R.drawable.b04_block5, parW, parH);
		bBlocks[5] = new MyBitmap(con, R.drawable.b04_item1, parW, parH);
		bBlocks[6] = new MyBitmap(con, R.drawable.b04_item2, parW, parH);
		bBlocks[7] = new MyBitmap(con, R.drawable.b04_item3, parW, parH);

		// The int arguments select the exact-size constructor, so the background is stretched to
		// fill the whole view instead of being scaled by parW and parH.
		bBG = new MyBitmap(con, R.drawable.b01_bg_net, myW, myH);
		bList = new MyBitmap(con, isJapan ? R.drawable.b01_btn_app : R.drawable.b01_btn_app_e, parW, parH);
		bHelp = new MyBitmap(con, R.drawable.b01_btn_help, parW, parH);
		bSound = new MyBitmap(con, R.drawable.b01_btn_sound, parW, parH);
		bSound2 = new MyBitmap(con, R.drawable.b01_btn_sound2, parW, parH);
		bRank = new MyBitmap(con, isJapan ? R.drawable.b01_btn_ranking : R.drawable.b01_btn_ranking_e, parW, parH);
		bPlay = new MyBitmap(con, isJapan ? R.drawable.b01_btn_start : R.drawable.b01_btn_start_e, parW, parH);
		bSlct1 = new MyBitmap(con, R.drawable.b01_bg_select1, parW, parH);
		bSlct2 = new MyBitmap(con, R.drawable.b01_bg_select2, parW, parH);
		bName = new MyBitmap(con, R.drawable.b01_bg_name, parW, parH);
		bTitle = new MyBitmap(con, isJapan ? R.drawable.b01_title : R.drawable.b01_title_e, parW, parH);
		bYucha = new MyBitmap(con, R.drawable.b01_you_chan, parW, parH);

		// 各ボタンの配置
		int yohaku = (myW - (bPlay.bmpW + bRank.bmpW)) / 2;
		int yohaku2 = (myW - (bName.bmpW + bSlct1.bmpW + bSlct2.bmpW)) / 2;

		rList = new Rect(0, 0, bList.bmpW, bList.bmpH);
		rList.offset(0, 0);

		rHelp = new Rect(0, 0, bHelp.bmpW, bHelp.bmpH);
		// Help sits flush with the right edge and Sound directly to its left, both on the top
		// edge, while List is at the top-left corner.
		rHelp.offset((myW - rHelp.width()), 0);

		rSound = new Rect(0, 0, bSound.bmpW, bSound.bmpH);
		rSound.offset((rHelp.left - rSound.width()), 0);

		// Rows are stacked bottom-up, each taking its top from the row below: this image at the
		// bottom center, Play and Rank above it, the name, avatar and flag row above them, then
		// the title. Changing one height moves every row above it.
		rYucha = new Rect(0, 0, bYucha.bmpW, bYucha.bmpH);
		rYucha.offset((myW - rYucha.width()) / 2, (myH - rYucha.height()));

		rPlay = new Rect(0, 0, bPlay.bmpW, bPlay.bmpH);
		rPlay.offset(yohaku, rYucha.top - rPlay.height());

		rRank = new Rect(0, 0, bRank.bmpW, bRank.bmpH);
		rRank.offset(rPlay.right, rYucha.top - rRank.height());

		rName = new Rect(0, 0, bName.bmpW, bName.bmpH);
		rName.offset(yohaku2, rPlay.top - rName.height());

		rAvat = new Rect(0, 0, bSlct1.bmpW, bSlct1.bmpH);
		rAvat.offset(rName.right, rName.top);

		rFlag = new Rect(0, 0, bSlct2.bmpW, bSlct2.bmpH);
		rFlag.offset(rAvat.right, rName.top);

		rTitle = new Rect(0, 0, bTitle.bmpW, bTitle.bmpH);
		rTitle.offset((myW - rTitle.width()) / 2, rAvat.top - rTitle.height());

		p = new Paint(Paint.ANTI_ALIAS_FLAG);

		// ボタン用ペイント（押下時にアルファ値を変える）
		pList = new Paint(Paint.ANTI_ALIAS_FLAG);
		pList.setAlpha(0xff);

		pHelp = new Paint(Paint.ANTI_ALIAS_FLAG);
		pHelp.setAlpha(0xff);

		pSound = new Paint(Paint.ANTI_ALIAS_FLAG);
		pSound.setAlpha(0xff);

		pPlay = new Paint(Paint.ANTI_ALIAS_FLAG);
		pPlay.setAlpha(0xff);

		pRank = new Paint(Paint.ANTI_ALIAS_FLAG);
		pRank.setAlpha(0xff);

		pAvat = new Paint(Paint.ANTI_ALIAS_FLAG);
		pAvat.setAlpha(0xff);

		pFlag = new Paint(Paint.ANTI_ALIAS_FLAG);
		pFlag.setAlpha(0xff);

		pYucha = new Paint(Paint.ANTI_ALIAS_FLAG);
		pYucha.setAlpha(0xff);

		// サウンドフラグON
		soundFlag = true;

		// 背景ブロック作成＋配置
		blkW = (int) Math.ceil((float) myW / bBlocks[0].bmpW);
		blkH = (int) Math.ceil((float) myH / bBlocks[0].bmpH);
		blkData = new int[blkW][blkH];

		for (int i = 0; i < blkW; i++) {
			for (int j = 0; j < blkH; j++) {
				// Each cell gets RandomNum(3) + 5 when RandomNum(20) returns 1, otherwise
				// RandomNum(5); draw uses the value directly as a bBlocks index.
				blkData[i][j] = (Globals.RandomNum(20) == 1) ? (Globals.RandomNum(3) + 5)
						: Globals.RandomNum(5);
			}
		}

		// ハンドラー作成
		hanPushBtn = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 表示中なら処理
				if (isDisp) {
					// 押下時はアルファ値を下げ、少し遅れて元に戻してボタン処理
					switch (msg.what) {
					case 1:
						pList.setAlpha(70);
						hanSound.sendEmptyMessage(1);
						hanPushBtn.sendEmptyMessageDelayed(11, 150);
						break;

					case 2:
						pHelp.setAlpha(70);
						hanSound.sendEmptyMessage(1);
						hanPushBtn.sendEmptyMessageDelayed(12, 150);
						break;

					// The sound button sends no click request to hanSound, unlike the other seven
					// buttons.
					case 3:
						pSound.setAlpha(70);
						hanPushBtn.sendEmptyMessageDelayed(13, 150);
						break;

					case 4:
						pPlay.setAlpha(70);
						hanSound.sendEmptyMessage(1);
						hanPushBtn.sendEmptyMessageDelayed(14, 150);
						break;

					case 5:
						pRank.setAlpha(70);
						hanSound.sendEmptyMessage(1);
						hanPushBtn.sendEmptyMessageDelayed(15, 150);
						break;

					case 6:
						pAvat.setAlpha(70);
						hanSound.sendEmptyMessage(1);
						hanPushBtn.sendEmptyMessageDelayed(16, 150);
						break;

					case 7:
						pFlag.setAlpha(70);
						hanSound.sendEmptyMessage(1);
						hanPushBtn.sendEmptyMessageDelayed(17, 150);
						break;

					case 8:
						pYucha.setAlpha(70);
						hanSound.sendEmptyMessage(1);
						hanPushBtn.sendEmptyMessageDelayed(18, 150);
						break;

					// Finishing a press restores full alpha and calls pushButton, which also
					// re-enables hit testing.
					case 11:
						pList.setAlpha(255);
						pushButton(1);
						break;

					case 12:
						pHelp.setAlpha(255);
						pushButton(2);
						break;

					case 13:
						pSound.setAlpha(255);
						pushButton(3);
						break;

					case 14:
						pPlay.setAlpha(255);
						pushButton(4);
						break;

					case 15:
						pRank.setAlpha(255);
						pushButton(5);
						break;

					case 16:
						pAvat.setAlpha(255);
						pushButton(6);
						break;

					case 17:
						pFlag.setAlpha(255);
						pushButton(7);
						break;

					case 18:
						pYucha.setAlpha(255);
						pushButton(8);
						break;
					}

					// 再描画要求
					invalidate();
				}
			}
		};

	}

	// 名前欄の位置を取得
	public Rect getEdtTxtPos() {
		// Returns a new Rect, so callers placing the name field cannot move rName itself.
		return new Rect(rName.left, rName.top, rName.right, rName.bottom);
	}

	// 名前欄の幅・高さを取得
	public Point getEdtTxtWH() {
		return new Point(rName.width(), rName.height());
	}

	// サウンドのセット
	public void setSound(boolean onoff) {
		// Only chooses between bSound and bSound2 for the next draw.
		soundFlag = onoff;
		invalidate();
	}

	// アバター・国旗を更新して再描画
	public void inv(int ava, int flag) {
		// Both values index bAvatars and bFlags directly in draw, so they must lie within those
		// arrays.
		AvatarType = ava;
		FlagType = flag;
		invalidate();
	}

	// タッチイベント
	public boolean onTouchEvent(MotionEvent event) {
		// While a press is in progress the event goes straight to View with no hit test.
		if (!isTouchOk) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tX = (int) event.getX();
			tY = (int) event.getY();

			// Rectangles are checked in this order and only the first match fires, so where two
			// overlap the earlier button wins.
			if (rList.contains(tX, tY)) {
				Globals.Log("[Touch] List");
				hanPushBtn.sendEmptyMessage(1);
				isTouchOk = false;
			} else if (rHelp.contains(tX, tY)) {
				Globals.Log("[Touch] Help");
				hanPushBtn.sendEmptyMessage(2);
				isTouchOk = false;
			} else if (rSound.contains(tX, tY)) {
				Globals.Log("[Touch] Sound");
				hanPushBtn.sendEmptyMessage(3);
				isTouchOk = false;
			} else if (rPlay.contains(tX, tY)) {
				Globals.Log("[Touch] Play");
				hanPushBtn.sendEmptyMessage(4);
				isTouchOk = false;
			} else if (rRank.contains(tX, tY)) {
				Globals.Log("[Touch] Rank");
				hanPushBtn.sendEmptyMessage(5);
				isTouchOk = false;
			} else if (rAvat.contains(tX, tY)) {
				Globals.Log("[Touch] Avat");
				hanPushBtn.sendEmptyMessage(6);
				isTouchOk = false;
			} else if (rFlag.contains(tX, tY)) {
				Globals.Log("[Touch] Flag");
				hanPushBtn.sendEmptyMessage(7);
				isTouchOk = false;
			} else if (rYucha.contains(tX, tY)) {
				Globals.Log("[Touch] Yucha");
				hanPushBtn.sendEmptyMessage(8);
				isTouchOk = false;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			break;
		}

		// The View implementation is still called so the clickable view keeps its default touch
		// handling.
		return super.onTouchEvent(event);
	}

	// ボタン押下の処理
	public void pushButton(int num) {
		// Runs from the handler 150 ms after the press began; it forwards the same number 1 to 8
		// that the touch posted and ends the touch lock.
		hanBtn.sendEmptyMessage(num);
		isTouchOk = true;
	}

	// 終了時の処理
	public void MyDestroy() {
		// Releases every image this view decoded; bAvatars and bFlags came from the caller and are
		// not released here.
		MyDataManager.sub_destroy1(bBlocks);
		MyDataManager.sub_destroy(bBG);
		MyDataManager.sub_destroy(bList);
		MyDataManager.sub_destroy(bHelp);
		MyDataManager.sub_destroy(bSound);
		MyDataManager.sub_destroy(bSound2);
		MyDataManager.sub_destroy(bPlay);
		MyDataManager.sub_destroy(bRank);
		MyDataManager.sub_destroy(bSlct1);
		MyDataManager.sub_destroy(bSlct2);
		MyDataManager.sub_destroy(bName);
		MyDataManager.sub_destroy(bTitle);
		MyDataManager.sub_destroy(bYucha);

		// Messages already queued on hanPushBtn are ignored from here on, so no alpha change or
		// pushButton call follows.
		isDisp = false;
	}

	// 描画処理(オーバーライド)
	public void draw(Canvas c) {
		// 親クラスを呼び出す
		super.draw(c);

		// 背景を黒でクリア
		c.drawColor(Color.BLACK);

		// ブロック描画
		for (di = 0; di < blkW; di++) {
			// Tile (di, dj) is placed at di and dj times the width and height of bBlocks[0].
			for (dj = 0; dj < blkH; dj++) {
				c.drawBitmap(bBlocks[blkData[di][dj]].bmp, di
						* bBlocks[0].bmpW, dj * bBlocks[0].bmpH, p);
			}
		}

		// The full-view background is drawn over the tiles, so the tiles show only where it is
		// transparent.
		c.drawBitmap(bBG.bmp, 0, 0, p);
		c.drawBitmap(bList.bmp, rList.left, rList.top, pList);
		c.drawBitmap(bHelp.bmp, rHelp.left, rHelp.top, pHelp);

		// サウンドの状態によってアイコンを変える
		if (soundFlag) {
			c.drawBitmap(bSound.bmp, rSound.left, rSound.top, pSound);
		} else {
			c.drawBitmap(bSound2.bmp, rSound.left, rSound.top, pSound);
		}

		c.drawBitmap(bTitle.bmp, rTitle.left, rTitle.top, p);
		c.drawBitmap(bYucha.bmp, rYucha.left, rYucha.top, pYucha);
		c.drawBitmap(bPlay.bmp, rPlay.left, rPlay.top, pPlay);
		c.drawBitmap(bRank.bmp, rRank.left, rRank.top, pRank);
		c.drawBitmap(bSlct1.bmp, rAvat.left, rAvat.top, pAvat);
		c.drawBitmap(bSlct2.bmp, rFlag.left, rFlag.top, pFlag);
		// Centers the avatar in its frame by half sizes: a frame centered at (400, 300) with a 60
		// by 40 avatar puts its top-left at (370, 280). It uses pAvat, so it dims together with
		// the frame.
		c.drawBitmap(bAvatars[AvatarType].bmp, rAvat.centerX()
				- bAvatars[AvatarType].w2,
				rAvat.centerY() - bAvatars[AvatarType].h2, pAvat);
		c.drawBitmap(bFlags[FlagType].bmp,
				rFlag.centerX() - bFlags[FlagType].w2, rFlag.centerY()
						- bFlags[FlagType].h2, pFlag);

		// Drawn last, so the name frame sits on top of everything else.
		c.drawBitmap(bName.bmp, rName.left, rName.top, p);
	}
}
