/*
 * Simulates up to 168 block fragments that fly out with random speed and spin, fall under a
 * constant pull, then drift left and fade. make fills the first free slot and raises isDebrisUse.
 * move steps every live fragment, retires those that have faded or left the screen, and clears
 * isDebrisUse when none remain. draw paints each live fragment rotated about its centre with its
 * own alpha. Both move and draw return at once while isDebrisUse is false, so only make can wake
 * them.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ParEffectBlockDebris{

	//──────────────────────────────
	//	embedded class ━┓
	//─────────────────┨
	/**
	 * デブリ用データクラス
	 */
	public class Debris{
		int Type;		// タイプ（画像番号）
		Vector2D Vec;	// 移動ベクトル
		float X;		// 座標X
		float Y;		// 座標Y
		float R;		// 回転
		float Radd;		// 回転速度
		float Alpha;	// アルファ値
		int Frame;		// フェード開始までの待機時間
		boolean isAlive;// 有効かどうか
		public Debris(){
			Vec = new Vector2D();
			isAlive = false;
		}
	}

	//─────────────────┨
	//	embedded class ━┛
	//──────────────────────────────

	//─────────────────┨
	//	member var ━┓
	//─────────────────┨
	/** デブリデータ：データマネージャ */
	MyDataManager data;


	/** デブリデータ：最大数 */
	public static final int _Max = 168;

	/** デブリデータ：デブリ配列 */
	Debris[] debs;

	/**デブリデータ：最大移動Xベクトル値 */
	int _VecX	= 10;
	/** デブリデータ：最大移動Xベクトル加算値 */
	int _VecAddX	= 1;
	/** デブリデータ：移動Xベクトル加算値（固定分） */
	float _VecAddX2	= 0.3f;
	/** デブリデータ：最大移動Yベクトル値 */
	int _VecY	= 10;
	/** デブリデータ：上向き時の追加Yベクトル値 */
	float _VecY2	= 3f;
	/** デブリデータ：移動Yベクトル加算値 */
	float _VecAddY = 0.7f;

	/** デブリデータ：アルファ値変化数 */
	float alphaDec;
	/** デブリデータ：ランダムなタイプを選ぶ指定 */
	public static final int _Block = 2;

	/** デブリデータ：ビットマップデータ */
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
	public ParEffectBlockDebris(MyDataManager _data){

		data			= _data;
		isDebrisUse		= false;
		debs			= new Debris[_Max];

		for( int i=0; i<_Max; i++ )
			debs[i] = new Debris();
		p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Once fading starts, alpha falls by this amount each frame, so a fragment vanishes _FPS
		// frames after its wait ends.
		alphaDec		= 255f/Globals._FPS;
		// The int fields keep only the whole part of the scaled value, so _VecAddX of 1 stays 1
		// for ratios from 1 up to under 2 and becomes 0 for ratios below 1.
		_VecX			*= data.hiritsuX;
		_VecAddX		*= data.hiritsuX;
		_VecAddX2		*= data.hiritsuX;
		_VecY			*= data.hiritsuY;
		_VecY2			*= data.hiritsuY;
		_VecAddY		*= data.hiritsuY;
	}
	//────────────────────────────────

	/** デブリデータ：初期化処理 */
	public void init(){

		for( ii=0; ii<_Max; ii++ )
			debs[ii].isAlive	= false;
	}
	//────────────────────────────────

	/** デブリデータ：生成処理
	 * @param lx 
	 * @param ty 
	 * @param type 
	 */
	public void make(float lx,float ty,int type){

		// 空いている箇所を探して作成
		for( ki=0; ki<_Max; ki++ ){
			if( ! debs[ki].isAlive ){
				if( type == _Block ){
					// type:2 はタイプ2～6からランダム
					debs[ki].Type	= Globals.RandomNum(5)+2;
				}else{
					debs[ki].Type = type;
				}
				// lx and ty are a top-left corner; adding the half size stores X and Y as the
				// fragment's centre, which the rotation and the bounds checks both use.
				debs[ki].X = lx + data.bBlockDebris[debs[ki].Type].w2;
				debs[ki].Y = ty + data.bBlockDebris[debs[ki].Type].h2;
				// In the spin speed below, a draw of 0 gives 360/3 = 120 degrees per frame and a
				// draw of 9 gives 360/30 = 12, turning either way.
				debs[ki].R = 0;
				// 回転速度
				debs[ki].Radd = (360f/( (Globals.RandomNum(10)+1)*3) )* Globals.RandomPM();
				// フェード開始までの待機フレーム数
				debs[ki].Frame = Globals.RandomNum(16)+16;
				debs[ki].Alpha = 255f;
				// When RandomPM returns 1 the fragment starts moving down; otherwise it starts
				// moving up at least _VecY2 fast, so upward throws are never close to zero speed.
				debs[ki].Vec.set(
						Globals.RandomFloat(_VecX)*Globals.RandomPM(),
						Globals.RandomPM()==1?Globals.RandomFloat(_VecY) : -(Globals.RandomFloat(_VecY)+_VecY2) );
				debs[ki].isAlive = true;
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

		if( ! isDebrisUse )
			return;

		mret = false;

		for( mi=0; mi<_Max; mi++ ){
			if( ! debs[mi].isAlive )
				continue;

			if( debs[mi].Frame > 0 ){
				debs[mi].Frame--;
			}else{
				// 待機終了後：左へ流しながらフェードアウト
				debs[mi].Vec.x -= ( Globals.RandomFloat(_VecAddX)+_VecAddX2 );
				debs[mi].Alpha -= alphaDec;
				// A fragment that has faded out is retired before its position is updated, and it
				// does not set mret.
				if( debs[mi].Alpha <= 0f ){
					debs[mi].isAlive = false;
					continue;
				}
			}
			// The pull is added on every frame, whether the fragment is waiting or fading, so
			// vertical speed grows by _VecAddY each frame.
			debs[mi].Vec.y += _VecAddY;
			debs[mi].X += debs[mi].Vec.x;
			debs[mi].Y += debs[mi].Vec.y;
			debs[mi].R += debs[mi].Radd;
			// One correction per frame keeps R between 0 and under 360 while the spin step stays
			// below 360 in size.
			if( debs[mi].R < 0 )			debs[mi].R += 360f;
			if( debs[mi].R >= 360f )		debs[mi].R -= 360f;
			// 画面外に出たら無効化
			if( debs[mi].X + data.bBlockDebris[debs[mi].Type].w2 < 0 ){
				debs[mi].isAlive = false;
			}else
			if( debs[mi].X - data.bBlockDebris[debs[mi].Type].w2 > data.MyW ){
				debs[mi].isAlive = false;
			}else
			if( debs[mi].Y - data.bBlockDebris[debs[mi].Type].h2 > data.MyH ){
				debs[mi].isAlive = false;
			}else{
				mret = true;
			}
		}
		isDebrisUse = mret;
	}
	//────────────────────────────────

	/** デブリデータ：描画処理
	 * @param c 
	 */
	public void draw(Canvas c){

		if( ! isDebrisUse )
			return;

		for( di=0; di<_Max; di++ ){
			if( debs[di].isAlive ){
				myb = data.bBlockDebris[debs[di].Type];
				// save and restore keep this fragment's rotation off the canvas for the next one,
				// and the shared Paint carries each fragment's own alpha.
				c.save();
				c.rotate(debs[di].R,debs[di].X,debs[di].Y);
				p.setAlpha((int)debs[di].Alpha);
				c.drawBitmap(	myb.bmp,
								debs[di].X - myb.w2,
								debs[di].Y - myb.h2,
								p );

				c.restore();
			}
		}
	}
	//────────────────────────────────
}
