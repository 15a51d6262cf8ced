/*
 * Holds the remaining tap count, starting at 7 and capped at 99, and shows it as a centred
 * two-digit number that blinks when it is low. Bonus taps first fly in as ParTapPlusManager
 * numbers, and Move adds them to Tap when they arrive.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;

public class ParTapManager {

	//マジックナンバー
	//タップ数最大値
	public static final int _MaxTap = 99;
	public static final int _MaxTapPlus = 3;

	//データポインタ
	MyDataManager data = null;
	//数字一つ一つ
	ParTapPlusManager tplus = null;
	//数値
	public int Tap;
	ParNumber nums;

	//点滅用
	long LastFlashingTime;
	boolean isFlash;
	
	public ParTapManager(MyDataManager _data) {
		data = _data;
		nums = new ParNumber(data.bNumTap,data.n_tapCen,ParNumber._Center,2);
		tplus = new ParTapPlusManager(data);
		Init();
	}
	
	//初期化
	public void Init() {
		Tap = 7;
		nums.setNumber(Tap);
		tplus.Init();
		LastFlashingTime = 0;
		isFlash = true;
	}
	
	//タップできるか
	public boolean isTapOk() {
		return Tap > 0;
	}
	public boolean isTapOkPlus() {
		return (Tap > 0 || tplus.moving());
	}

	//タップ加算
	public void addTap(int num) {
		Globals.Log("[tap] addTap! num=" + num);
		
		// Only when all bonus slots are busy is the bonus added at once instead of being animated.
		if (!tplus.make(num)) {
			Tap += num;
			if (Tap > _MaxTap) Tap = _MaxTap;
			nums.setNumber(Tap);
		}
	}
	
	//タップ減少
	public void decTap() {
		Tap--;
		if (Tap >= 1 && Tap <= 5) {
			data.SoundplayWarn(Tap);
		}
		if (Tap < 0) {
			Tap = 0;
		}
		nums.setNumber(Tap);
	}
	
	int dret;
	
	//Move
	public void Move(long now) {
		dret = tplus.check();
		if (dret > 0) {
			Tap += dret;
			if (Tap > _MaxTap) Tap = _MaxTap;
			nums.setNumber(Tap);
		}
		
		if (Tap >= 1 && Tap <= 5) {
			// For a count from 1 to 5, visibility toggles every Tap*100 ms, e.g. every 300 ms at 3
			// taps, so it blinks faster as taps run out.
			if (LastFlashingTime + Tap * 100 <= now) {
				isFlash = (isFlash)?false:true; 
				LastFlashingTime = now;
			}
		}
		else {
			isFlash = true;
		}
	}
	
	//Draw
	public void Draw(Canvas c,long now) {
		if (isFlash) nums.draw(c);
		tplus.Draw(c);
	}
}
