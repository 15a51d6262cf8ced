/*
 * Animates up to 168 glass shards, each with a random image, thrown sideways at a random speed and
 * falling under a constant pull until they leave the screen. make fills the first free slot and
 * sets isDebrisUse. move steps each live shard, retires those past the left, right or bottom edge,
 * and clears isDebrisUse when none remain. draw paints each live shard centred on its position.
 * Shards have no spin and no fade, so leaving the screen is the only way a shard ends.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ParEffectGlassDebris{

	//──────────────────────────────
	//	embedded class ━┓
	//─────────────────┨
	/** ガラスデブリ用内部クラス */
	public class DebrisG{
		/** ガラスデブリ：タイプ */
		int Type;		// タイプ（画像番号）
		/** ガラスデブリ：移動ベクトル */
		Vector2D Vec;	// 移動ベクトル
		/** ガラスデブリ：座標（X値） */
		float X;		// 座標X
		/** ガラスデブリ：座標（Y値） */
		float Y;		// 座標Y
		/** ガラスデブリ：アルファ値 */
		float Alpha;	// アルファ値
		/** ガラスデブリ：有効になっているか */
		boolean isAlive;// 有効かどうか

		/** コンストラクタ：ガラスデブリ*/
		public DebrisG(){
			Vec = new Vector2D();
			isAlive = false;
		}
	}

	//─────────────────┨
	//	embedded class ━┛
	//──────────────────────────────
	/** ガラスデブリ：データマネージャ */
	MyDataManager data;


	/** ガラスデブリ：最大数 */
	public static final int _Max = 168;

	/** ガラスデブリ：デブリ配列 */
	DebrisG[] debg;

	/** ガラスデブリ：最大移動Xベクトル値 */
	int _VecX	= 8;
	/** ガラスデブリ：最大移動Yベクトル値 */
	int _VecY	= 8;
	/** ガラスデブリ：移動Yベクトル加算値 */
	float _VecAddY = 0.9f;

	/** ガラスデブリ：ビットマップデータ */
	MyBitmap myb;
	/** デブリデータ：データ使用中か */
	boolean isDebrisUse;
	/** デブリデータ：有効なデータがあるか */
	boolean mret;
	/** デブリデータ：Paintデータ */
	Paint p;
	/** ループカウンタ */
	int ii,ki,mi,di;

	//─────────────────┨
	//	member var ━┛
	//──────────────────────────────


	//───────────────────────────────
	public ParEffectGlassDebris(MyDataManager _data){

		data			= _data;
		isDebrisUse		= false;
		debg			= new DebrisG[_Max];

		for( int i=0; i<_Max; i++ )
			debg[i] = new DebrisG();
		p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// _VecX and _VecY are ints, so the scaled values are truncated, e.g. 8 × 1.5 = 12 but 8 × 0.9 = 7.
		_VecX			*= data.hiritsuX;
		_VecY			*= data.hiritsuY;
		// _VecAddY is a float, so its scaled value is kept in full.
		_VecAddY		*= data.hiritsuY;
	}
	//────────────────────────────────

	/** ガラスデブリ：初期化処理 */
	public void init(){

		for( ii=0; ii<_Max; ii++ )
			debg[ii].isAlive	= false;
	}
	//────────────────────────────────

	/** ガラスデブリ：生成処理
	 * @param lx 
	 * @param ty 
	 */

	public void make(float lx,float ty){

		// 空いている箇所を探して作成
		for( ki=0; ki<_Max; ki++ ){
			if( ! debg[ki].isAlive ){
				// Any glass image can be picked, and Type remains the index used later to size and
				// draw the shard.
				debg[ki].Type	= Globals.RandomNum(data.bGlassDebris.length);
				// lx and ty are a top-left corner, and X and Y hold the shard's centre.
				debg[ki].X = lx + data.bGlassDebris[debg[ki].Type].w2;
				debg[ki].Y = ty + data.bGlassDebris[debg[ki].Type].h2;
				// Only the horizontal speed gets a random sign; the vertical speed is used as
				// RandomFloat returns it.
				debg[ki].Vec.set(
						Globals.RandomFloat(_VecX)*Globals.RandomPM(),
						Globals.RandomFloat(_VecY) );
				debg[ki].isAlive = true;
				isDebrisUse = true;
				break;
			}
		}
	}
	//────────────────────────────────

	/** デブリデータ：移動処理
	 * @param now 
	 */

	public void move(long now){

		if( !isDebrisUse )
			return;

		mret = false;

		for( mi=0; mi<_Max; mi++ ){
			if( ! debg[mi].isAlive )
				continue;

			//──────────────

			debg[mi].Vec.y += _VecAddY;
			// The position moves by the speed that the pull has just raised, so even the first
			// step includes one frame of pull.
			debg[mi].X += debg[mi].Vec.x;
			debg[mi].Y += debg[mi].Vec.y;

			//──────────────

			// 画面外に出たら無効化
			if( debg[mi].X + data.bGlassDebris[debg[mi].Type].w2 < 0 ){
				debg[mi].isAlive = false;
			}else
			if( debg[mi].X - data.bGlassDebris[debg[mi].Type].w2 > data.MyW ){
				debg[mi].isAlive = false;
			}else
			if( debg[mi].Y - data.bGlassDebris[debg[mi].Type].h2 > data.MyH ){
				debg[mi].isAlive = false;
			}else{
				mret = true;
			}
		}
		// The flag stays true only if some shard survived this pass; a shard above the top edge
		// still counts as surviving.
		isDebrisUse = mret;
	}
	//────────────────────────────────

	/** ガラスデブリ：描画処理
	 * @param c 
	 */
	public void draw(Canvas c){

		// Checking the flag first avoids walking all 168 slots when no shard is live.
		if( !isDebrisUse )
			return;

		for( di=0; di<_Max; di++ ){
			if( debg[di].isAlive ){
				myb = data.bGlassDebris[debg[di].Type];
				c.drawBitmap(	myb.bmp,
								debg[di].X - myb.w2,
								debg[di].Y - myb.h2,
								data.pData );
			}
		}
	}
	//────────────────────────────────
}
