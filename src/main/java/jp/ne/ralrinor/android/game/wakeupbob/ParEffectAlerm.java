/*
 * Keeps a fixed pool of 56 clock-animation slots, each of which plays the bAlerm frame sequence
 * once at a given point. make claims the first free slot, move advances every live slot by one
 * frame and frees it after the last frame, and draw paints each live slot's current frame into its
 * rectangle. Slots are reused rather than allocated, and make does nothing when all 56 are busy.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;
import android.graphics.RectF;

public class ParEffectAlerm{

	//──────────────────────────────
	//	embedded class ━┓
	//─────────────────┨
	/** 時計エフェクト用内部クラス */
	public class Alerm{

		/** 時計エフェクト：フレームNo. */
		int Frame;
		/** 時計エフェクト：位置（X値） */
		float X;
		/** 時計エフェクト：位置（Y値） */
		float Y;
		/** 時計エフェクト：描画位置（長方形） */
		RectF rDst;
		/** 時計エフェクト：有効になっているか */
		boolean isAlive;
		/** コンストラクタ：時計エフェクト*/
		public Alerm(){
			rDst = new RectF();
			isAlive = false;
		}
	}

	//─────────────────┨
	//	embedded class ━┛
	//──────────────────────────────

	/** 時計エフェクト：データマネージャ */
	MyDataManager data;


	/** 時計エフェクト：最大数 */
	public static final int _Max = 56;

	/** 時計エフェクト：エフェクトデータ配列 */
	Alerm[] alerm;

	/** 時計エフェクト：アニメーション時間（長さ） */
	long alermTime;
	/** 時計エフェクト：ビットマップデータ */
	MyBitmap myb;

	/** ループカウンタ */
	int ii,ki,mi,di;

	//───────────────────────────────
	/** 時計エフェクト：初期化関数
	 * @param _data
	 */
	public ParEffectAlerm(MyDataManager _data){

		data		= _data;
		alerm		= new Alerm[_Max];

		for( int i=0; i<_Max; i++ )
			alerm[i]	= new Alerm();
		alermTime	= data.bAlerm.length;
	}

	/** 時計エフェクト：初期化処理 */
	public void init(){

		for( ii=0; ii<_Max; ii++ )
			alerm[ii].isAlive	= false;
	}

	/** 時計エフェクト：生成処理
	 * @param x 
	 * @param y 
	 */
	public void make(float x,float y){

		// 空いている箇所を探して作成
		for( ki=0; ki<_Max; ki++ ){
			if( !alerm[ki].isAlive ){
				alerm[ki].X	= x;
				alerm[ki].Y	= y;
				alerm[ki].Frame	= 0;
				// The rectangle is sized from frame 0 and used for every frame; it spans bmpW and
				// bmpH on each side of the point, so its width is twice bmpW.
				alerm[ki].rDst.set(
						alerm[ki].X - data.bAlerm[0].bmpW,
						alerm[ki].Y - data.bAlerm[0].bmpH,
						alerm[ki].X + data.bAlerm[0].bmpW,
						alerm[ki].Y + data.bAlerm[0].bmpH );
				alerm[ki].isAlive	= true;
				break;
			}
		}
	}

	/** 時計エフェクト：移動処理
	 * @param now 
	 */
	public void move(long now){

		for( mi=0; mi<_Max; mi++ ){
			if( alerm[mi].isAlive ){
				// アニメーションのフレーム更新
				alerm[mi].Frame++;
				// Freeing the slot here keeps Frame below bAlerm.length for every live slot, which
				// draw relies on when it indexes the frame array.
				if( alerm[mi].Frame >= data.bAlerm.length )
					alerm[mi].isAlive	= false;
			}
		}
	}

	/** 時計エフェクト：描画処理
	 * @param c 
	 */
	public void draw(Canvas c){

		for( di=0; di<_Max; di++ ){
			if( alerm[di].isAlive ){
				myb = data.bAlerm[alerm[di].Frame];
				c.drawBitmap(myb.bmp,myb.rSrc,alerm[di].rDst,data.pData);
			}
		}
	}
	//──────────────────────────────
}
