/*
 * Tracks a running chain count and animates its number on screen with a four-state machine:
 * hidden, fading in while rising, shown, and fading out while rising. addChain counts hits and
 * starts the fade-in on the second hit. EndChain stores the final count and starts the fade-out
 * only when more than one hit was chained. Move advances position and alpha once per call, and
 * Draw paints the ParNumber with the current alpha; both skip all work while hidden.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;

public class ParChainManager{

	//──────────────────────────────
	/** チェインデータ：データマネージャー */
	MyDataManager data = null;


	/** チェイン：パラパラ数字 */
	ParNumber nums;

	/** チェイン：現在のチェイン数 */
	public int Chain;

	/** チェイン：最終チェイン数 */
	public int LastChain;
	/** チェイン：最小アルファ値 */
	public static final float _MinAlpha = 30f;
	/** チェイン：表示ステータス */
	int ChainDispStatus;
	/** チェイン：非表示ステータス */
	private static final int _Chain1	= 0;
	/** チェイン：表示中ステータス */
	private static final int _Chain2	= 1;
	/** チェイン：表示済みステータス */
	private static final int _Chain3	= 2;
	/** チェイン：非表示中ステータス */
	private static final int _Chain4	= 3;
	/** チェイン：現在のアルファ値 */
	float Alpha;
	/** チェイン：アルファ値の変化値 */
	float AlphaAdd;
	/** チェイン：移動速度（Y値） */
	float moveSpeedY;

	//───────────────────────────────
	/** チェイン：初期化処理
	 * @param _data
	 */
	public ParChainManager(MyDataManager _data){

		data	= _data;
		nums	= new ParNumber(data.bNumChain,data.n_chainStartCen,0,2);
		Init();
	}

	/** チェイン：初期化処理 */
	public void Init(){

		Chain			= 0;
		LastChain		= 0;
		nums.setNumber(0);
		ChainDispStatus	= _Chain1;				// 表示ステータス
		Alpha			= _MinAlpha;			// アルファ値
		// Alpha climbs from _MinAlpha to 255 over _FPSdiv2 calls to Move, and the fade-out uses
		// the same step in reverse; for example, if _FPSdiv2 were 15, each frame adds 15: 30, 45 …
		// 255.
		AlphaAdd		= (255f-_MinAlpha)/Globals._FPSdiv2;	// アルファ値の変化値
		// This is positive when the start centre lies below the target centre; Move subtracts it
		// from the base Y, so the number rises and reaches the target after about _FPSdiv2 frames.
		moveSpeedY		=
			(data.n_chainStartCen.y-data.n_chainCen.y)
			/	Globals._FPSdiv2;	// 移動速度（Y値）
	}

	/** チェイン：チェイン数アップ処理 */
	public void addChain(){
		Chain++;
		if( Chain==2 ){
			// 2チェインなので、一度だけ
			nums.setNumber(Chain-1,10,-1);
			ChainDispStatus = _Chain2;
			Alpha			= _MinAlpha;
		}else if( Chain > 2 ){
			// 既にチェインがあるので、数字の更新のみ
			nums.setNumber(Chain-1,10,-1,false);
		}
	}

	/** チェイン：チェイン終了処理(return:表示有無)
	 * @return true/false
	 */
	public boolean EndChain(){
		boolean ret;
		LastChain = Chain;
		Chain = 0;
		// A single hit never showed a number, so it goes straight to hidden and returns false
		// instead of fading out.
		if( LastChain > 1 ){
			ChainDispStatus = _Chain4;
			ret = true;
		}else{
			ChainDispStatus = _Chain1;
			ret = false;
		}
		return ret;
	}

	/** チェイン：チェイン終了前のチェイン数取得
	 * @return 最終チェイン数
	 */
	public int getLastChain(){
		return LastChain;
	}

	/** チェイン：移動処理
	 * @param now 
	 */
	public void Move(long now){

		//チェインの表示が必要か
		if( ChainDispStatus==_Chain1 )
			return;

		switch( ChainDispStatus ){
		case _Chain1:
			// 非表示
			break;
		case _Chain2:
			// 表示中
			nums.addBaseY(-moveSpeedY);
			Alpha += AlphaAdd;
			if( Alpha > 255f ) Alpha=255f;
			// The fade-in ends on position, not on alpha, and pins alpha to 255 even if it had not
			// reached the clamp yet.
			if( nums.getCenterY() <= data.n_chainCen.y ){
				ChainDispStatus = _Chain3;
				Alpha			= 255f;
			}
			break;
		case _Chain3:
			// 表示済み
			break;
		case _Chain4:
			// 非表示中
			nums.addBaseY(-moveSpeedY);
			Alpha -= AlphaAdd;
			if( Alpha <= _MinAlpha ){
				ChainDispStatus = _Chain1;
			}
			break;
		}
	}

	/** チェイン：描画処理
	 * @param c Canvas
	 */
	public void Draw(Canvas c){

		// チェインの表示が必要か
		if( ChainDispStatus==_Chain1 )
			return;

		nums.draw(c, Alpha);
	}
	//──────────────────────────────
}
