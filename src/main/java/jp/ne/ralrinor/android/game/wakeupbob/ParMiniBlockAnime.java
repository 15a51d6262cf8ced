/*
 * Animates a small sliding-tile puzzle: five tiles on a 3 by 2 grid with one empty cell. init
 * deals the tiles onto the first five cells in shuffled order, leaving the last cell empty. After
 * a two-second pause, Move picks a random tile next to the gap, gives it the gap as its new cell
 * at once, and slides its drawn position there over later calls, restarting the pause when it
 * arrives. Draw paints every tile at its drawn position, offset by n_miniBlockLT. W and H are a
 * tile's grid cell and X and Y its pixel offset; the two differ only while the tile slides.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;

public class ParMiniBlockAnime{

	/**
	 * This is non-null only while a slide is in progress.
	 */
	miniBlock mbTarget;		// 現在動いているブロック
	miniBlock mmbLT;
	miniBlock mmbRT;
	miniBlock mmbTP;
	miniBlock mmbBT;

	public static final int _numX = 3;
	public static final int _numY = 2;

	public static final int _MaxBlock=(_numX*_numY)-1;
	public static final int _MaxSpace=(_numX*_numY);

	public class miniBlock{
		int W;
		int H;
		float X;
		float Y;
		int Type;
	}
	//──────────────────────────────
	/** 最後に移動を終えた時刻 */
	long lastNow=0;

	/** データマネージャ */
	MyDataManager data;


	miniBlock[] mB;

	boolean isNowMoving;	// 現在移動アニメーション中か

	int[]	work;			// シャッフル用・配列数は_MaxBlock
	int[]	workSpace;		// 占有確認用・配列数は_MaxSpace

	//──────────────
	// ループカウンタ（メンバ変数へ昇格）
	int ii,mH,mW,mTarget,ij,ival,mi,si,mSpace;
	//──────────────

	MyBitmap myb;

	float MoveSpeedX;
	float MoveSpeedY;

	float mbX2;		// 計算用テンポラリ
	float mbY2;

	//──────────────

	public ParMiniBlockAnime(MyDataManager _data){

		data=_data;						// データマネージャを参照
		mB = new miniBlock[_MaxBlock];

		for(int i=0;i<_MaxBlock;i++)	mB[i]			=new miniBlock();

		isNowMoving		=false;							// 移動アニメーションは終了

		work			=new int[_MaxBlock];
		workSpace		=new int[_MaxSpace];

		// Move compares its now argument against this value, so callers must pass millisecond
		// times from the same clock.
		lastNow=System.currentTimeMillis();
		// -----------------

		MoveSpeedX=data.bBlockMini[0].bmpW/(float)Globals._FPS;	// 幅をフレーム数で分割移動量
		MoveSpeedY=data.bBlockMini[0].bmpH/(float)Globals._FPS;
	}

	// 位置情報初期化
	public void init(){
		// ワークに順番に詰める
		for(ii=0;ii<_MaxBlock;ii++)	work[ii]=ii;

		// 配置をシャッフルする
		for(ii=0;ii<_MaxBlock;ii++){
			// ij is a value taken from work, so it is always 0 to 4 and a valid index; the swap
			// keeps work a permutation of 0 to 4.
			ij=work[Globals.RandomNum(_MaxBlock)];
			// swap
			ival=work[ii]; work[ii]=work[ij]; work[ij]=ival;
		}

		// 位置情報等反映（左から3(W)＊上から2(H)のタイル情報として作成）
		for(ii=0;ii<_MaxBlock;ii++){
			// Positions 0 to 4 map to cells (0,0), (1,0), (2,0), (0,1) and (1,1); position 5, cell
			// (2,1), is never dealt, so it starts as the gap.
			mB[ii].W=getPosToW(work[ii]);
			mB[ii].H=getPosToH(work[ii]);
			mB[ii].X=getWtoX(mB[ii].W);
			mB[ii].Y=getHtoY(mB[ii].H);

			// ブロックのタイプ割り当て
			mB[ii].Type = ii;	// タイプをそのまま入れる
		}
	}

	//──────────────────────────────
	public int getPosToW(int pos){
		// 0,1,2,3,4,5⇒0,1,2,0,1,2	⇒	3で割った余り
		return pos%(_numX);
	}
	//──────────────────────────────
	public int getPosToH(int pos){
		// 0,1,2,3,4,5⇒0,0,0,1,1,1⇒	3で割る
		return pos/(_numX);
	}
	//──────────────────────────────
	public float getWtoX(int w){
		// 幅⇒復元X値を変換
		return data.bBlockMini[0].bmpW*w;
	}
	//──────────────────────────────
	public float getHtoY(int h){
		// 高さ⇒復元Y値を変換
		return data.bBlockMini[0].bmpH*h;
	}
	//──────────────────────────────
	public int getWHtoPos(int w,int h){
		// 幅・高さ⇒pos値を変換
		return 	(h*_numX)+w;
	}
	//──────────────────────────────
	public miniBlock isValidatePos(int w,int h){
		// 指定個所にミニブロックが存在したらそれを返す
		// 存在しなかったらNull
		si=getWHtoPos(w,h);
		// The range check alone lets cell (-1,1) pass as position 2; the W and H match below is
		// what returns null for cells off the grid.
		if( !(si<0 || si >= _MaxSpace) ){

			for(si=0;si<_MaxBlock;si++){
				if( mB[si].W==w && mB[si].H==h )
					return mB[si];
			}
		}
		return null;
	}
	//──────────────────────────────
	public void Move(long now){
		//──────────────
		// クールタイム判定
		if( lastNow+2*1000<= now ){	// 2秒待つ
			//──────────────
			// 
			if( isNowMoving==false ){
				//──────────────
				// 空いている箇所を求める
				for(mi=0;mi<_MaxSpace;mi++) workSpace[mi]=-1;

				// Exactly one position stays -1, because five tiles fill six cells and no two
				// tiles share a cell.
				for(mi=0;mi<_MaxBlock;mi++)
					workSpace[getWHtoPos(mB[mi].W,mB[mi].H)]=0;	// 使用中の位置を0にする

				// 配列で-1が何番目にあるか→それ＝隙間と特定
				for(mi=0;mi<_MaxSpace;mi++){
					if(workSpace[mi]==-1){
						mSpace = mi;
						break;
					}
				}

				mW = getPosToW(mSpace);
				mH = getPosToH(mSpace);
				//──────
				// 空き位置の隣のブロックを探す
				mmbLT=isValidatePos(mW-1,mH+0);
				mmbRT=isValidatePos(mW+1,mH+0);
				mmbTP=isValidatePos(mW+0,mH-1);
				mmbBT=isValidatePos(mW+0,mH+1);
				//──────
				mi=0;
				mbTarget=null;
				// On a 3 by 2 grid every cell has at least two neighbours, so at least two of the
				// four draws pick a tile; the 1000 cap bounds the loop.
				while(mbTarget==null && mi<1000){
					// 四方向のうちどれが引かれるか
					switch(Globals.RandomNum(4)){
					case 0:	if(mmbLT!=null) mbTarget=mmbLT;	break;
					case 1: if(mmbRT!=null) mbTarget=mmbRT;	break;
					case 2: if(mmbTP!=null) mbTarget=mmbTP;	break;
					case 3: if(mmbBT!=null) mbTarget=mmbBT;	break;
					}

					mi++;
				}
				//──
				if(mbTarget==null){
					Globals.Log("[Mini] Warn! ***** mmbTarget=Null");
					lastNow = now;	// 次回発動時まで待つ
					return;	// 移動処理停止
				}
				// Only the cell changes here; X and Y stay at the old cell and are moved toward
				// the new one by later calls.
				mbTarget.W = mW;	// 移動先を空き位置に設定
				mbTarget.H = mH;

				isNowMoving=true;
			}else{
				//──────────────
				// 等速で移動
				mbX2 = getWtoX(mbTarget.W);
				mbY2 = getHtoY(mbTarget.H);

				//──────────────
				if(mbTarget.X < mbX2){
					mbTarget.X += MoveSpeedX;
					// Clamping to the target lets the equality test below end the slide even when
					// the speed does not divide the distance evenly.
					if( mbTarget.X > mbX2 ) mbTarget.X = mbX2;
				}
				if(mbTarget.X > mbX2){
					mbTarget.X -= MoveSpeedX;
					if( mbTarget.X < mbX2 ) mbTarget.X = mbX2;
				}
				if(mbTarget.Y < mbY2){
					mbTarget.Y += MoveSpeedY;
					if( mbTarget.Y > mbY2 ) mbTarget.Y = mbY2;
				}
				if(mbTarget.Y > mbY2){
					mbTarget.Y -= MoveSpeedY;
					if( mbTarget.Y < mbY2 ) mbTarget.Y = mbY2;
				}
				//──────────────
				if(mbTarget.X==mbX2 && mbTarget.Y==mbY2){
					// 移動終了
					mbTarget = null;
					isNowMoving=false;

					// lastNow is left unchanged during a slide, so the cooldown test keeps passing
					// each frame; resetting it here makes the next two seconds count from the end
					// of this slide.
					lastNow = now;
				}
			}
		}
	}

	public void Draw(Canvas c){

		for(int di=0;di<_MaxBlock;di++){

			// Type equals the tile's index from init, so tile i always shows bBlockMini image i.
			myb = data.bBlockMini[mB[di].Type];

			c.drawBitmap( myb.bmp,
					mB[di].X+data.n_miniBlockLT.x,
					mB[di].Y+data.n_miniBlockLT.y,
					data.pData );
		}
	}
}
