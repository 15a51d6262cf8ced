/*
 * Loads a drawable resource as a Bitmap scaled by one of several rules, and caches its size, half
 * size and full source rectangle for drawing. Each scaling path keeps the decoded bitmap when the
 * target size equals the source size, and otherwise makes a scaled copy and recycles the decoded
 * one, so only one bitmap is kept.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class MyBitmap {

	Bitmap bmp;
	Rect rSrc;
	int bmpW, bmpH;
	/**
	 * Half width and height as floats, used to center the image on a point.
	 */
	float w2, h2;

	// 基準幅(720)に対する指定幅の比率で拡大縮小
	public MyBitmap(Context con, int resid, int nowWidth) {
		bmp = getBitmapOptSize(con, resid, nowWidth, Globals._BmpDesignSizeX);

		bmpW = bmp.getWidth();
		bmpH = bmp.getHeight();
		w2 = (float) bmpW / 2;
		h2 = (float) bmpH / 2;
		rSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	// Matrixを使わず拡大縮小
	public MyBitmap(Context con, int resid, float Per) {
		Bitmap bmpB = BitmapFactory.decodeResource(con.getResources(), resid);
		// Per scales both axes and the result is truncated; Per 1.5 on a 101 by 40 image gives 151
		// by 60. A result of zero width or height makes createScaledBitmap throw.
		int nx = (int) (bmpB.getWidth() * Per);
		int ny = (int) (bmpB.getHeight() * Per);

		if (nx == bmpB.getWidth() && ny == bmpB.getHeight()) {
			bmp = bmpB;
		} else {
			bmp = Bitmap.createScaledBitmap(bmpB, nx, ny, true);
			bmpB.recycle();
		}

		bmpW = bmp.getWidth();
		bmpH = bmp.getHeight();
		w2 = (float) bmpW / 2;
		h2 = (float) bmpH / 2;
		rSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	// 基準幅とPerを使う
	public MyBitmap(Context con, int resid, int nowWidth, float Per) {
		// nowWidth * Per is truncated to int before the ratio is taken, so its fraction is lost.
		bmp = getBitmapOptSize(con, resid, (int) (nowWidth * Per),
				Globals._BmpDesignSizeX);

		bmpW = bmp.getWidth();
		bmpH = bmp.getHeight();
		w2 = (float) bmpW / 2;
		h2 = (float) bmpH / 2;
		rSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	// 指定幅・指定高で作成
	public MyBitmap(Context con, int resid, int x, int y) {
		Bitmap bmpB = BitmapFactory.decodeResource(con.getResources(), resid);
		if (bmpB.getWidth() == x && bmpB.getHeight() == y) {
			bmp = bmpB;
		} else {
			bmp = Bitmap.createScaledBitmap(bmpB, x, y, true);
			bmpB.recycle();
		}

		bmpW = bmp.getWidth();
		bmpH = bmp.getHeight();
		w2 = (float) bmpW / 2;
		h2 = (float) bmpH / 2;
		rSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	// X,Y倍率で作成
	public MyBitmap(Context con, int resid, float px, float py) {
		Bitmap bTmp = BitmapFactory.decodeResource(con.getResources(), resid);
		int nx = (int) (bTmp.getWidth() * px);
		int ny = (int) (bTmp.getHeight() * py);

		if (bTmp.getWidth() == nx && bTmp.getHeight() == ny) {
			bmp = bTmp;
		} else {
			bmp = Bitmap.createScaledBitmap(bTmp, nx, ny, true);
			bTmp.recycle();
		}

		bmpW = bmp.getWidth();
		bmpH = bmp.getHeight();
		w2 = (float) bmpW / 2;
		h2 = (float) bmpH / 2;
		rSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	// 等倍
	public MyBitmap(Context con, int resid) {
		bmp = BitmapFactory.decodeResource(con.getResources(), resid);
		bmpW = bmp.getWidth();
		bmpH = bmp.getHeight();
		w2 = (float) bmpW / 2;
		h2 = (float) bmpH / 2;
		rSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	}

	// 基準サイズに対する指定幅の比率で拡大縮小して読み込む
	public static Bitmap getBitmapOptSize(Context con, int Res, int Wsize,
			int BmpBaseSize) {
		// Ratio of the requested width to the base size, applied to both axes: Wsize 540 with base
		// 720 gives 0.75, so a 200 by 81 image becomes 150 by 60 after truncation.
		float display = (float) Wsize / BmpBaseSize;
		// BMP読み込み
		Bitmap bmpB = BitmapFactory.decodeResource(con.getResources(), Res);
		int bX = (int) (bmpB.getWidth() * display);
		int bY = (int) (bmpB.getHeight() * display);
		if (bmpB.getWidth() == bX && bmpB.getHeight() == bY) {
			return bmpB;
		} else {
			Bitmap bmp = Bitmap.createScaledBitmap(bmpB, bX, bY, true);
			bmpB.recycle();
			return bmp;
		}
	}
}
