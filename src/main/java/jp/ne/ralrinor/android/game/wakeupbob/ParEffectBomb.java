/*
 * Plays the bBomb frame sequence once at each requested point, using a fixed pool of 56 reusable
 * slots. make takes the first free slot, move steps every live slot one frame and frees it after
 * the last frame, and draw stretches each live slot's current frame into its rectangle. A request
 * made while every slot is busy is dropped.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;
import android.graphics.RectF;

public class ParEffectBomb{

	//──────────────────────────────
	//	embedded class ━┓
	//─────────────────┨
	/** 爆弾エフェクト用内部クラス */
	public class Bomb{

		/** 爆弾エフェクト：フレームNo. */
		int Frame;
		/** 爆弾エフェクト：位置（X値） */
		float X;
		/** 爆弾エフェクト：位置（Y値） */
		float Y;
		/** 爆弾エフェクト：描画位置（長方形） */
		RectF rDst;
		/** 爆弾エフェクト：有効になっているか */
		boolean isAlive;
		/** コンストラクタ：爆弾エフェクト*/
		public Bomb(){
			rDst = new RectF();
			isAlive = false;
		}
	}
	//─────────────────┨
	//	embedded class ━┛
	//──────────────────────────────

	/** 爆弾エフェクト：データマネージャ */
	MyDataManager data;


	/** 爆弾エフェクト：最大数 */
	public static final int _Max = 56;

	/** 爆弾エフェクト：エフェクトデータ配列 */
	Bomb[] bomb;

	/** 爆弾エフェクト：アニメーション時間（長さ） */
	long bombTime;
	/** 爆弾エフェクト：ビットマップデータ */
	MyBitmap myb;

	/** ループカウンタ */
	int ii,ki,mi,di;
	//──────────────────────────────
 	/** 爆弾エフェクト：初期化処理
	 * @param _data
	 */
	public ParEffectBomb(MyDataManager _data){

		data		= _data;
		bomb		= new Bomb[_Max];

		for( int i=0; i<_Max; i++ )
			bomb[i]	= new Bomb();
		bombTime	= data.bBomb.length;
	}
	/** 爆弾エフェクト：初期化処理 */
	public void init(){

		for( ii=0; ii<_Max; ii++ )
			bomb[ii].isAlive	= false;
	}

	/** 爆弾エフェクト：生成処理
	 * @param x 
	 * @param y 
	 */
	public void make(float x,float y){

		// 空いている箇所を探して作成
		for( ki=0; ki<_Max; ki++ ){
			if( !bomb[ki].isAlive ){
				bomb[ki].X	= x;
				bomb[ki].Y	= y;
				bomb[ki].Frame	= 0;
				// Every frame is drawn into this one rectangle, centred on the point and extending
				// bmpW and bmpH of frame 0 out on each side.
				bomb[ki].rDst.set(
						bomb[ki].X - data.bBomb[0].bmpW,
						bomb[ki].Y - data.bBomb[0].bmpH,
						bomb[ki].X + data.bBomb[0].bmpW,
						bomb[ki].Y + data.bBomb[0].bmpH );
				bomb[ki].isAlive	= true;
				break;
			}
		}
	}

	/** 爆弾エフェクト：移動処理
	 * @param now 
	 */
	public void move(long now){

		for( mi=0; mi<_Max; mi++ ){
			if( bomb[mi].isAlive ){
				// アニメーションのフレーム更新
				bomb[mi].Frame++;
				// A slot is freed when Frame reaches the frame count, so a live slot's Frame is
				// always a valid index into bBomb when draw runs.
				if( bomb[mi].Frame >= data.bBomb.length )
					bomb[mi].isAlive	= false;
			}
		}
	}

	/** 爆弾エフェクト：描画処理
	 * @param c 
	 */
	public void draw(Canvas c){

		for( di=0; di<_Max; di++ ){
			if( bomb[di].isAlive ){
				myb = data.bBomb[bomb[di].Frame];
				c.drawBitmap(myb.bmp,myb.rSrc,bomb[di].rDst,data.pData);
			}
		}
	}
	//──────────────────────────────
}
