/*
 * Runs a pool of 56 flame animations, each of which plays the bFire frames once, and reports two
 * progress flags to callers. make starts a flame and clears both flags. move advances every live
 * flame, frees finished ones, sets halfEnd once the least advanced live flame has passed the
 * middle of the sequence, and sets finalEnd when no flame remains. isHalfEnd and isEnd return
 * those flags as of the last call to move.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;

public class ParEffectFire{

	//──────────────────────────────
	//	embedded class ━┓
	//─────────────────┨
	/** 炎・火種エフェクト用内部クラス */
	public class Fire{

		/** 炎・火種エフェクト：フレームNo. */
		int Frame;
		/** 炎・火種エフェクト：位置（X値） */
		float X;
		/** 炎・火種エフェクト：位置（Y値） */
		float Y;
		/** 炎・火種エフェクト：有効になっているか */
		boolean isAlive;
		/** コンストラクタ：炎・火種エフェクト*/
		public Fire(){
			isAlive = false;
		}
	}
	//─────────────────┨
	//	embedded class ━┛
	//──────────────────────────────

	/** 炎・火種エフェクト：データマネージャ */
	MyDataManager data;


	/** 炎・火種エフェクト：最大数 */
	public static final int _Max = 56;

	/** 炎・火種エフェクト：エフェクトデータ配列 */
	Fire[] fire;

	/** ループカウンタ */
	int ii,ki,mi,di;
	/** 有効なエフェクトの最小フレームNo. */
	int mCount;
	/** 全エフェクトが終了したか */
	boolean mret;
	/** 半分終わった */
	boolean halfEnd;
	/** 最後まで終わった */
	boolean finalEnd;

	/** 炎・火種エフェクト：ビットマップデータ */
	MyBitmap myb;
	//──────────────────────────────

	/** 炎・火種エフェクト：初期化処理
	 * @param _data
	 */
	public ParEffectFire(MyDataManager _data){

		data		= _data;
		fire		= new Fire[_Max];

		for( int i=0; i<_Max; i++ )
			fire[i]	= new Fire();
		// Both flags start true, so callers see the effect as finished before any make; init
		// clears the slots but leaves the flags as they are.
		halfEnd		= true;
		finalEnd	= true;
	}

	/** 炎・火種エフェクト：初期化処理 */
	public void init(){

		for( ii=0; ii<_Max; ii++ )
			fire[ii].isAlive	= false;
	}

	/** 炎・火種エフェクト：生成処理
	 * @param x 
	 * @param y 
	 */
	public void make(float x,float y){

		// 空いている箇所を探して作成
		for( ki=0; ki<_Max; ki++ ){
			if( !fire[ki].isAlive ){
				fire[ki].X	= x;
				fire[ki].Y	= y;
				fire[ki].Frame	= 0;
				fire[ki].isAlive	= true;
				halfEnd			= false;
				finalEnd		= false;
				break;
			}
		}
	}

	/** 炎・火種エフェクト：移動処理
	 * @param now 
	 */
	public void move(long now){

		mret = true;
		// Because this starts at the frame count, the minimum stays above half when no flame is
		// live, and halfEnd becomes true.
		mCount = data.bFire.length;

		for( mi=0; mi<_Max; mi++ ){
			if( fire[mi].isAlive ){
				// アニメーションのフレーム更新
				fire[mi].Frame++;
				if( fire[mi].Frame >= data.bFire.length ){
					fire[mi].isAlive = false;
				}else{
					if( fire[mi].Frame < mCount ){
						mCount = fire[mi].Frame;
					}
					mret = false;
				}
			}
		}
		// For example, with 10 frames, live flames at frames 6 and 8 give a minimum of 6, which is
		// above 10/2 = 5, so halfEnd turns true; only make turns it false again.
		if( mCount > (data.bFire.length/2) ){
			// 全エフェクトが半分以上再生できたか
			halfEnd		= true;
		}
		finalEnd = mret;
	}

	/** 炎・火種エフェクト半分終了フラグ取得
	 * @return true/false
	 */
	public boolean isHalfEnd(){
		return halfEnd;
	}
	/** 炎・火種エフェクト終了フラグ取得
	 * @return true/false
	 */
	public boolean isEnd(){
		return finalEnd;
	}

	/** 炎・火種エフェクト：描画処理
	 * @param c 
	 */
	public void draw(Canvas c){

		for( di=0; di<_Max; di++ ){
			if( fire[di].isAlive ){
				myb = data.bFire[fire[di].Frame];
				// X and Y are the flame's centre, and subtracting the half sizes gives the
				// top-left corner.
				c.drawBitmap(	myb.bmp,
								fire[di].X - myb.w2,
								fire[di].Y - myb.h2,
								data.pData);
			}
		}
	}
	//──────────────────────────────

}
