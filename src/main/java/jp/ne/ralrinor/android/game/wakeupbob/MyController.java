/*
 * Runs the game as a state machine held in Status. The view calls moves() once per frame to
 * advance the game, putTouchPoint() to feed in touches and draws() to paint. None of the three
 * does anything until setSize() has run once, because that call lays out the data manager, builds
 * the Par* helpers and places the game-over buttons. Touches in play are not acted on at once:
 * putTouchPoint() stores the lift point and sets touchOk, and the next moves() in state 21 uses
 * it. States 10 to 80 loop through stage building, settling, chained crashes and waiting for taps,
 * and 990 to 999 run the game-over screen.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

public class MyController {
	Context con;
	Handler hanBack;
	
	
	int Stage;
	int Status;
	int MyW = 0; 
	int MyH = 0; 
	
	long now;
	
	MyDataManager data = null;
	MyView mv = null;
	ParScoreManager pScore = null;
	ParChainManager pChain = null;
	ParTapManager pTap = null;
	ParBlockManager pBlock = null;
	ParMiniBlockAnime pMinib = null;
	
	boolean touchOk;
	float tX, tY;
	
	int mi;
	int mret;
	boolean isBeginStage_BlockDawn;
	
	public MyController(Context _con, MyView _mv, Handler _hanBack, boolean isStopGame){
		con = _con;
		mv = _mv;
		hanBack = _hanBack;
		
		data = new MyDataManager(con);
		Stage = 0;
		// With -1 no case in moves() matches and draws() paints black, so the game stays idle
		// until gameStart() sets 0.
		Status = isStopGame ? -1 : 0;
		touchOk = false;
		isBeginStage_BlockDawn = false;
		
		pGo = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		setWHflag = false;
		
		
	}
	
	public void resume(){
		if(data != null) data.MusicSet();
	}
	public void pause(){
		if(data != null) data.MusicRelease();
	}
	public void destroy(){
		if(pScore != null) pScore.MyDestroy();
		if(data != null) data.destroy();
	}
	
	boolean setWHflag;
	public void setSize(int _MyW, int _MyH){
		// Only the first call sets things up, so MyW/MyH and the button rectangles keep the first
		// surface size and later size changes are ignored.
		if(!setWHflag){
			MyW = _MyW;
			MyH = _MyH;
			Globals.Log("W,H=("+MyW+","+MyH+")");
			data.init(MyW, MyH);
			pScore = new ParScoreManager(data);
			pChain = new ParChainManager(data);
			pTap = new ParTapManager(data);
			pBlock = new ParBlockManager(data);
			pMinib = new ParMiniBlockAnime(data);
			
			mv.init(data);
			
			// Retry ends at the horizontal centre MyW2 and Menu starts there, both with their top
			// edge at MyH2; the third button sits right under Retry, sharing its left edge.
			goRetry = new RectF(data.MyW2 - data.bGameOver[2].bmpW, data.MyH2,
					data.MyW2, data.MyH2 + data.bGameOver[2].bmpH);
			goMenu = new RectF(data.MyW2, data.MyH2,
					data.MyW2 + data.bGameOver[3].bmpW, data.MyH2 + data.bGameOver[3].bmpH);
			goYuchan = new RectF(goRetry.left, goRetry.bottom,
					goRetry.left + data.bGameOver[4].bmpW, goRetry.bottom + data.bGameOver[4].bmpH);
					
			setWHflag = true;
		}
	}
	public void gameStart(){
		Status = 0;
	}
	
	public void putTouchPoint(int event, float x, float y){
		if(setWHflag){
			// A down touch that pScore.isTouch accepts goes no further, so it never reaches the
			// game-over buttons or the tap handling.
			if (event == MotionEvent.ACTION_DOWN && pScore.isTouch(x, y)){
			}else{
				// In state 999 each rectangle is tested on its own; Menu and the third button post
				// messages 0 and 1 to hanBack 500 ms after their button sound starts.
				if(Status == 999 && event == MotionEvent.ACTION_DOWN){
					if(goRetry.contains(x, y)) retry();
					if(goMenu.contains(x, y)){
						data.SoundPlayButton();
						hanBack.sendEmptyMessageDelayed(0, 500);
					}
					if(goYuchan.contains(x, y)){
						data.SoundPlayButton();
						hanBack.sendEmptyMessageDelayed(1, 500);
					}

				}else{
					// Only state 21 takes game touches, and only on the lift; the point waits in
					// tX/tY until moves() reads it.
					switch (Status) {
						case 21:
							switch(event){
							case MotionEvent.ACTION_UP:
								touchOk = true;
								tX = x;
								tY = y;
								break;
							}
							break;
					}
				}
			}
		}
	}
	
	/**
	 * These reuse existing states: a double tap goes to the settle state 30, and a repeated item
	 * use goes back to the item state 60.
	 */
	static final int doubleTapStatus = 30;
	static final int reItemStatus = 60;
	public void retry(){
		data.SoundPlayButton();
		// The next moves() then resets every manager and Stage, because state 0 runs.
		Status = 0;
	}
	public void moves(){
		if(setWHflag){
			
			now = System.currentTimeMillis();
			
			
			// These helpers animate on every frame, whatever the state, before the state step
			// below.
			pScore.Move(now);
			pChain.Move(now);
			pTap.Move(now);

			pBlock.allTimeMove(now);
			pMinib.Move(now);
			
			switch(Status){
			case 0:
				// Stage is reset to 0 here and state 10 then raises it, so the first stage built
				// is 1.
				Stage = 0;
				pScore.Init();
				pChain.Init();
				pTap.Init();
				pBlock.Init();
				pMinib.init();

				Status = 10;
				break;
			case 10:
				Stage ++;
				pBlock.makeStage(Stage);
				// The flag stays set until the first settle finishes, and while it is set draws()
				// lays bBg[1] over the blocks.
				isBeginStage_BlockDawn = true;
				Status = 30;
				break;
			case 20: {
				// Clearing the flag drops any lift that arrived before the game began waiting for
				// a tap.
				touchOk = false;
				Status = 21;
				break;
				}
			case 21: {
				pBlock.TouchAnimationNow(now);
				
				// A stored touch is used only if a tap is available. A result above 0 spends one
				// tap, result 2 goes to settling and any other hit keeps waiting. The flag is
				// cleared whether or not the touch hit.
				if(touchOk){
					if(pTap.isTapOk()){
						mret = pBlock.touch(tX, tY);
						if(mret > 0){
							pTap.decTap();
							data.SoundPlayTap();
							
							Status = (mret == 2) ? doubleTapStatus : 21;
						}
					}
					touchOk = false;
				}else{
					// With no touch pending, the game ends once pTap.isTapOkPlus() reports false.
					if(!pTap.isTapOkPlus()) Status = 990;
				}
				break;
				}
			case 30: {
				if( !pBlock.moving(now) ){
					if (isBeginStage_BlockDawn) {
						isBeginStage_BlockDawn = false;
					}
					Status = 40;
				}
				break;
				}
			case 40: {
				// Each crash adds one to the chain and scores the crashed blocks, then the fire
				// animation runs in states 50 and 51.
				if(pBlock.chkAndFire(now)){
						pChain.addChain();
						pScore.addBlockPoint( pBlock.getlastCrashBlockNum() );
						
						Status = 50;
				}else{
					
					// At the end of a chain the bonus uses the chain length minus one: a chain of
					// 3 gives addChainPoint(2) and addTap(2). A cleared board goes through 80 to
					// 10 for the next stage; otherwise the game waits for a tap.
					if(pChain.EndChain()){
						pScore.addChainPoint(pChain.getLastChain() - 1);
						pTap.addTap(pChain.getLastChain() - 1);
					}
					
					Status = pBlock.isZero() ? 80 : 20;
				}
				break;
				}
			case 50: {
				if( pBlock.endFire1(now) ){
					pBlock.setHannei();
					Status = 51;
				}
				break;
				}
			case 51: {
				if( pBlock.endFire2(now) ){
					pBlock.setHannei2();
					Status = pBlock.ItemHibaku() ? 60 : 70;
				}
				break;
				}
			case 60: {
				if( pBlock.endItem1(now) ){
					pBlock.setHannei3();
					Status = 61;
				}
				break;
				}
			case 61: {
				if( pBlock.endItem2(now) ){
					pBlock.setHannei2();
					Status = pBlock.isReItemUse(now) ? reItemStatus : 70;
					Globals.Log("[Ctrl] Status61 : isReItemUse="+Status);
				}
				break;
				}
			case 70: {
				// After repositioning, the blocks settle in 30 and 40 checks again, so chains
				// repeat until no crash is found.
				pBlock.NewPosition();
				
				Status = 30;
				break;
				}
			case 80: {
				Status = 10;
				break;
				}
			case 990: {
				// State 990 lasts one frame: it starts the animation and sound once, then 991
				// animates until gameOverTapOk() returns true.
				gameOverInit();
				data.SoundPlayGameOver();
				Status = 991;
				break;
				}
			case 991: {


				if(gameOverTapOk()){
					Status = 999;
				}
				break;
				}
			}
		}
	}
	
	
	
	float goX, goY, goVecY;
	float goAlpha;
	float goAlphaBtn;
	int goBound;
	RectF goRetry;
	RectF goMenu;
	RectF goYuchan;

	Paint pGo;

	/**
	 * Sets the drop to start at the top centre with an initial downward speed of MyH2/16, and both
	 * fades at 0.
	 */
	public void gameOverInit(){
		goAlpha = 0.0f;
		goAlphaBtn = 0.0f;
		goBound = 0;
		goX = data.MyW2;
		goY = 0.0f;
		goVecY = data.MyH2 / 16.0f;
	}
	/**
	 * Runs three phases, one step per call, and returns true only when all are done. First the
	 * overlay fades in by 255/_FPSdiv2 per call, clamped at 255. Next the title falls under
	 * gravity hiritsuY*0.7; on first passing MyH2 it is clamped and thrown up at MyH3/33, and on
	 * the second landing it stops. Last the buttons fade in at the same rate.
	 */
	public boolean gameOverTapOk(){
		boolean ret = false;
		
		if(goAlpha < 255.0f){
			goAlpha += 255.0f / Globals._FPSdiv2;
			if(goAlpha > 255.0f) goAlpha = 255.0f;
		}else{
			switch(goBound){
			case 0:
				goY += goVecY;
				goVecY += data.hiritsuY * 0.7f;
				if( goY > data.MyH2 ){
					goY = data.MyH2;
					goVecY = -data.MyH3 / 33.0f; 
					goBound = 1;
				}
				break;
			case 1:
				goY += goVecY;
				goVecY += data.hiritsuY * 0.7f;
				if( goY > data.MyH2 ){
					goY = data.MyH2;
					goBound = 2;
				}
				break;
			case 2:
				if(goAlphaBtn < 255.0f){
					goAlphaBtn += 255.0f / Globals._FPSdiv2;
					if(goAlphaBtn > 255.0f) goAlphaBtn = 255.0f;
				}else{
					ret = true;
				}
				break;
			}
		}
		
		return ret;
	}
	
	
	public void draws(Canvas c){
		if(setWHflag){
			// The surface is transparent, so each frame first clears it to nothing before drawing.
			c.drawColor( 0, PorterDuff.Mode.CLEAR );
			
			// Draw order fixes the layering: blocks, the stage-start overlay, mini blocks, taps,
			// score, chain, and last the game-over layers on top.
			if(Status <= 0){
				c.drawColor(Color.BLACK);
			}else {
				pBlock.Draw(c);
				if(isBeginStage_BlockDawn) {
					c.drawBitmap(data.bBg[1].bmp, 0.0f, 0.0f, data.pData);
				}
				pMinib.Draw(c);
				pTap.Draw(c, now);
				pScore.Draw(c);
				pChain.Draw(c);
				
				if(Status == 991 || Status == 999){
					// pGo is set twice, so the overlay uses goAlpha and the buttons goAlphaBtn;
					// the falling title uses data.pData and is not faded, with its bottom edge at
					// goY.
					pGo.setAlpha( (int)goAlpha );
					c.drawBitmap(data.bGameOver[0].bmp, 0, 0, pGo);
					c.drawBitmap(data.bGameOver[1].bmp,
							goX - data.bGameOver[1].w2, goY - data.bGameOver[1].bmpH, data.pData);

					pGo.setAlpha( (int)goAlphaBtn );
					c.drawBitmap(data.bGameOver[2].bmp, goRetry.left, goRetry.top, pGo);
					c.drawBitmap(data.bGameOver[3].bmp, goMenu.left, goMenu.top, pGo);
					c.drawBitmap(data.bGameOver[4].bmp, goYuchan.left, goYuchan.top, pGo);
				}
				
			}


		}
		
		
	}
}
