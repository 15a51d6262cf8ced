/*
 * Turns a non-negative number into a row of digit bitmaps, with an optional extra image taken by
 * index from the same array before or after it, and places that row on the screen. setNumber picks
 * the digit images and sums their widths into TotalWidth. setBase then uses TotalWidth to anchor
 * the row on posBase, either centred or with its right edge there. draw lays the images left to
 * right from posXbase, so setNumber must run before setBase and draw.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class ParNumber {
	//画像ポインタ
	MyBitmap[] bNums = null;
	/**
	 * Digit images, most significant first; only the first Dig entries are valid for the current
	 * number.
	 */
	MyBitmap[] dispBmp = null;
	
	//表示位置
	PointF posBase = null;
	float posXbase,posYbase;
	float posX,posY;
	float posXbaseC,posYbaseC;

	//向き
	int type;
	/**
	 * With _None, setBase matches no case and leaves the drawing position unchanged.
	 */
	public static final int _None		= -1;
	public static final int _Center		=  0;
	public static final int _RightCenter=  1;
	
	int Dig;
	int Max;
	int TotalWidth;

	//画像一つ分のサイズ
	float bmpW,bmpW2,bmpH,bmpH2;

	//描写
	Paint p = null;
	Paint p2 = null;
	
	/**
	 * _Max sets the size of dispBmp and caps the digit count. The constructor ends with
	 * setNumber(0), so draw has one valid digit from the start.
	 */
	public ParNumber(MyBitmap[] _bNums,PointF _posBase,int _type,int _Max) {
		bNums = _bNums;
		posBase = _posBase;
		type = _type;
		Max = _Max;
		dispBmp = new MyBitmap[Max];
		
		bmpW = bNums[0].bmpW; 		bmpW2 = bNums[0].w2;
		bmpH = bNums[0].bmpW; 		bmpH2 = bNums[0].h2;

		p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setAlpha(255);

		p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p2.setAlpha(255);
		
		setNumber(0);
	}

	//数値のセット
	long Num;

	public void setNumber(long num) {
		setNumber(num,-1,-1,true);
	}
	public void setNumber(long num,int _isHead,int _isFoot) {
		setNumber(num,_isHead,_isFoot,true);
	}
	/**
	 * Splits the number from the lowest digit up, e.g. 305 gives Dig=3, then ni=2 takes bNums[5],
	 * ni=1 takes bNums[0] and ni=0 takes bNums[3]. Passing false for InitBasePosition keeps the
	 * current, possibly nudged, position.
	 */
	public void setNumber(long num,int _isHead,int _isFoot,boolean InitBasePosition) {
		Num = Math.abs(num);
		isHead = _isHead; 
		isFoot = _isFoot;
		
		Dig = String.valueOf(Num).length();
		// When the number is too long, only the lowest digits are kept: with Max=2, 123 shows as
		// 23.
		if (Dig > Max) Dig = Max;
		if (Dig < 1) return;
		
		TotalWidth = 0;
		
		//10進数で一桁ずつ分解
		numtmp = Num;
		for (ni=Dig-1;ni>=0;ni--) {
			dispBmp[ni] = bNums[(int)(numtmp % 10)];
			TotalWidth += dispBmp[ni].bmpW;
			numtmp /= 10;
		}
		
		//特別記号
		if (isHead != -1) TotalWidth += bNums[isHead].bmpW;
		if (isFoot != -1) TotalWidth += bNums[isFoot].bmpW;
				
		//表示開始位置を設定
		if (InitBasePosition) setBase();
	}
	long numtmp;
	int ni,di;
	//表示開始位置を設定
	public void setBase() {
		switch (type) {
		case _Center:
			// TotalWidth is an int, so the half is truncated: a width of 61 shifts the row left by
			// 30.
			posXbase = posBase.x - TotalWidth / 2;
			posYbase = posBase.y - bmpH2;
			posXbaseC = posBase.x;
			posYbaseC = posBase.y;
			break;
		case _RightCenter:
			// The right edge sits on posBase.x: with width 60 at x=300, drawing starts at 240 and
			// the centre is 270.
			posXbase = posBase.x - TotalWidth;
			posYbase = posBase.y - bmpH2;
			posXbaseC = posBase.x - TotalWidth / 2;
			posYbaseC = posBase.y;
			break;
		}
	}
	
	//表示位置を微調整(加算)
	public void addBaseX(float x) {
		posXbase += x; posXbaseC += x;
	}

	public void addBaseY(float y) {
		posYbase += y; posYbaseC += y;
	}
	
	//中心座標を取得
	public float getCenterX() {return posXbaseC;}
	public float getCenterY() {return posYbaseC;}

	//頭と足の画像データ
	int isHead,isFoot;

	//描写メソッド
	public void draw(Canvas c) {
		posX = posXbase; posY = posYbase;

		//頭画像
		if (isHead != -1) {
			c.drawBitmap(bNums[isHead].bmp,posX,posY,p);
			posX += bNums[isHead].bmpW;
		}
		
		//数字
		for (di=0;di<Dig;di++) {
			c.drawBitmap(dispBmp[di].bmp,posX,posY,p);
			posX += dispBmp[di].bmpW;
		}
		
		//足画像
		if (isFoot != -1) {
			c.drawBitmap(bNums[isFoot].bmp,posX,posY,p);
			posX += bNums[isFoot].bmpW;
		}
	}
	/**
	 * Same layout as draw(Canvas), but drawn through p2 with alpha cast to int, which Paint reads
	 * on the 0 to 255 scale.
	 */
	public void draw(Canvas c,float alpha) {
		posX = posXbase; posY = posYbase;
		p2.setAlpha((int)alpha);

		//頭画像
		if (isHead != -1) {
			c.drawBitmap(bNums[isHead].bmp,posX,posY,p2);
			posX += bNums[isHead].bmpW;
		}
		
		//数字
		for (di=0;di<Dig;di++) {
			c.drawBitmap(dispBmp[di].bmp,posX,posY,p2);
			posX += dispBmp[di].bmpW;
		}
		
		//足画像
		if (isFoot != -1) {
			c.drawBitmap(bNums[isFoot].bmp,posX,posY,p2);
			posX += bNums[isFoot].bmpW;
		}
	}
}
