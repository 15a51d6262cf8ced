/*
 * Runs a pool of three "+N" bonus numbers that fly from n_tapPlusCen to the tap counter at
 * n_tapCen. make claims a free slot, check moves each live slot one step per call and returns the
 * sum of the bonuses that have arrived, and Draw paints the live slots.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;

public class ParTapPlusManager {
	//データポインタ
	MyDataManager data = null;

	//タップした時に表示させる一つ一つの数字
	_TapPlus[] tapplus = null;
	public static final int _MaxTapPlus = 3;

	//移動状態と移動速度
	boolean isMoving;
	float moveSpeedX;
	float moveSpeedY;
	
	public ParTapPlusManager(MyDataManager _data) {
		data = _data;
		tapplus = new _TapPlus[_MaxTapPlus];
		for (int i=0;i<_MaxTapPlus;i++) {
			tapplus[i] = new _TapPlus();
		}
		isMoving = false;
		// Each step is the X distance divided by Globals._FPSdiv2 and the Y distance divided by
		// Globals._FPS, so the travel time is fixed whatever the distance.
		moveSpeedX = (data.n_tapCen.x - data.n_tapPlusCen.x) / Globals._FPSdiv2;
		moveSpeedY = (data.n_tapCen.y - data.n_tapPlusCen.y) / Globals._FPS;
	}
	
	//初期化
	int ii;
	public void Init() {
		for (ii=0;ii<_MaxTapPlus;ii++) {
			tapplus[ii].Init();
		}
	}

	//あいてる数字に数値を代入
	int ki;
	public boolean make(int _add) { 
		boolean ret = false;
		for (ki=0;ki<_MaxTapPlus;ki++) {
			if (tapplus[ki].isAlive) continue;
			tapplus[ki].Add = _add;
			tapplus[ki].isAlive = true;
			// Index 10 of bNumTapPlus is drawn before the digits. Because setNumber also calls
			// setBase, a reused slot starts again from n_tapPlusCen.
			tapplus[ki].nums.setNumber(_add,10,-1);
			isMoving = true;
			
			ret = true;
			break;
		}
		return ret;
	}
	
	//まだ移動しているか
	public boolean moving() {return isMoving;}

	//移動が終わり、タイマーが戻ったかチェック
	int cret;
	boolean ismov;
	int ci;
	public int check() {
		cret = 0;
		ismov = false;
		for (ci=0;ci<_MaxTapPlus;ci++) {
			if (!tapplus[ci].isAlive) continue;
			// isMoving stays true only while some live slot holds a positive bonus.
			if (tapplus[ci].Add > 0) ismov = true;
			
			//移動
			if (tapplus[ci].nums.getCenterX() < data.n_tapCen.x) {
				tapplus[ci].nums.addBaseX(moveSpeedX);
			}
			else if (tapplus[ci].nums.getCenterY() > data.n_tapCen.y) {
				tapplus[ci].nums.addBaseY(moveSpeedY);
			}
			//終了
			else {
				cret += tapplus[ci].Add;
				tapplus[ci].isAlive = false;
			}
		}
		isMoving = ismov;
		return cret;
	}
	
	//Draw
	int di;
	public void Draw(Canvas c) {
		for (di=0;di<_MaxTapPlus;di++) {
			if (tapplus[di].isAlive) tapplus[di].nums.draw(c);
		}
	}
	
	//タップ数
	public class _TapPlus {
		//一つ分の数字
		ParNumber nums = null;
		//表示フラグ
		boolean isAlive = false;
		//数
		int Add;
		
		public _TapPlus() {
			nums = new ParNumber(data.bNumTapPlus,data.n_tapPlusCen,ParNumber._Center,2);
		}
		
		public void Init() {isAlive = false;}
	}
}
