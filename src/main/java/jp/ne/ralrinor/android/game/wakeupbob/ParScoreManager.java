/*
 * Keeps the current score and the stored high score, and shows the score and a local and a world
 * rank as ParNumber rows. Move, called with a time in ms, decides when to send the current score
 * and country index to a ranking URL. The reply comes back through the Handler han to
 * AfterNetwork, which parses it into the six rank fields and can change the poll interval. Touches
 * on the ranking area switch between the today, week and total ranks, and Draw paints the flag,
 * the flashing marker, the period label and the numbers.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

public class ParScoreManager {
	//マジックナンバー
	public static final int _ChainPoint = 50;
	public static final int _BlockPoint = 10;
	
	//アクセス時間
	long _AccessTime	= 30000;
	/**
	 * Both intervals are in ms and are compared with the now passed to Move.
	 */
	long _ReAcceessTime	= 120000;
	
	//データポインタ
	MyDataManager data = null;
	
	//画像ポインタ
	MyBitmap bFlag = null;
	
	//パーティクル
	ParNumber numsScore;
	ParNumber numsLRank;
	ParNumber numsWRank;

	//終了フラグ
	boolean isEnd;

	//各得点
	long HighScore; //HighScore読み取り+最終スコア
	long NowScore;

	//アクセス日時、閾値
	boolean lastAccessOk;
	long lastAccessTime;
	
	//ランキング
	long rankLocalToday;
	long rankLocalWeek;
	long rankLocalTotal;
	long rankWorldToday;
	long rankWorldWeek;
	long rankWorldTotal;
	int nowDisp;
	
	//旗を出すか
	boolean FlagDisp;
	int Flag;
	
	//旗のフラッシュ
	long FlagFlashingFrame;
	
	//コンストラクタ
	public ParScoreManager(MyDataManager _data) {
		data = _data;
		numsScore = new ParNumber(data.bNumScore,data.n_scoreRC,ParNumber._RightCenter,10);
		numsLRank = new ParNumber(data.bNumRank,data.n_localRankingRC,ParNumber._RightCenter,8);
		numsWRank = new ParNumber(data.bNumRank,data.n_worldRankingRC,ParNumber._RightCenter,8);
		isEnd = false;
		// Read once here, and written in Init (on Retry) and MyDestroy, when the current score is higher.
		HighScore = Globals.getPreference(data.con, Globals._PREF_HIGHSCORE, 0L);
		lastAccessOk = true; lastAccessTime = 0;
		rankLocalToday = 0; rankLocalWeek = 0; rankLocalTotal = 0;
		rankWorldToday = 0; rankWorldWeek = 0; rankWorldTotal = 0; nowDisp = 0;
		// The stored country index selects the flag bitmap from Globals._R_FLAGS and is also sent
		// with each ranking request.
		FlagDisp = true; Flag = Globals.getPreference(data.con,Globals._PREF_COUNTRY,0); 
		FlagFlashingFrame = 0; bFlag = new MyBitmap(data.con,Globals._R_FLAGS[Flag],(int)data.r_localFlag.width(),(int)data.r_localFlag.height());
		Init();
	}
	
	//初期化
	public void Init() {
		// The high score is saved before NowScore is cleared, so calling Init for a retry stores
		// the previous run's score first.
		saveHighScore();
		NowScore = 0;
		numsScore.setNumber(NowScore);
		setNumberRank();
	}
	
	//終了時処理
	public void MyDestroy() {
		isEnd = true;
		saveHighScore();
		MyDataManager.sub_destroy(bFlag);
	}
	
	//ハイスコア更新時に保存
	private void saveHighScore() {
		if (HighScore < NowScore) {
			Globals.putPreference(data.con, Globals._PREF_HIGHSCORE, NowScore);
			HighScore = NowScore;
		}
	}
	
	//得点加算 連鎖
	public void addChainPoint(int chainNum) {
		NowScore += _ChainPoint * chainNum;
		numsScore.setNumber(NowScore);
	}
	
	//得点加算 消したブロック数
	public void addBlockPoint(int blockNum) {
		NowScore += _BlockPoint * blockNum;
		numsScore.setNumber(NowScore);
	}
	
	//ランキングを脇の番号に格納
	public void setNumberRank() {
		switch (nowDisp) {
		case 0:
			numsLRank.setNumber(rankLocalToday);
			numsWRank.setNumber(rankWorldToday);
			break;
		case 1:
			numsLRank.setNumber(rankLocalWeek);
			numsWRank.setNumber(rankWorldWeek);
			break;
		case 2:
			numsLRank.setNumber(rankLocalTotal);
			numsWRank.setNumber(rankWorldTotal);
			break;
		}
	}
	
	//touch
	public boolean isTouch(float x,float y) {
		boolean ret = false;
		if (data.r_RankingSpace.contains(x, y)) {
			ret = true;
			// The left half steps back and the right half steps forward, wrapping around: 0 goes
			// to 2 and 2 goes to 0.
			if (x <= data.r_RankingSpace.centerX()) {
				nowDisp = (nowDisp-1 >= 0)?nowDisp-1:2;
			}
			else {
				nowDisp = (nowDisp+1 > 2)?0:nowDisp+1;
			}
			setNumberRank();
		}
		return ret;
	}
	
	//Move
	public void Move(long now) {
		if (isEnd) return;
		
		if (FlagFlashingFrame > 0) {
			FlagFlashingFrame--;
		}
		
		// A request is sent once _AccessTime ms have passed since the last reply. While a reply is
		// pending, only the timestamp is refreshed every _ReAcceessTime ms; lastAccessOk turns
		// true again only in Access when there is no network, or in AfterNetwork.
		if (lastAccessOk) {
			if (lastAccessTime + _AccessTime <= now) {
				lastAccessOk = false;
				lastAccessTime = now;
				Access();
			}
		}
		else {
			if (lastAccessTime + _ReAcceessTime <= now) {
				lastAccessOk = false;
				lastAccessTime = now;
			}
		}
	}
	
	//ランキングを取得する
	public void Access() {
		FlagDisp = true;
		if (data.cm.getActiveNetworkInfo() == null) {
			FlagDisp = false;
			lastAccessOk = true;
			return;
		}
		//ここでもし接続できたらやる
		String url = Globals.makeRealTimeRankingUrl(data.con,String.valueOf(NowScore),Flag);
		GlobalsNetwork.NetWorkAccess(url, han);
	}
	
	//ランキング取得後
	String[] line = null;
	Handler han = new Handler() {
		public void handleMessage(Message msg) {
			AfterNetwork((String)msg.obj);
		}
	}; 
	public void AfterNetwork(String ret) {
		if (isEnd) return;
		lastAccessTime = System.currentTimeMillis();
		lastAccessOk = true;
		// The timestamp, the ready flag and a 99-frame flash are set for any reply, even one that
		// fails the checks below.
		FlagFlashingFrame = 99;
		try {
			if (ret != null && ret.length() > 0) {
				line = ret.split("\n");
				// The reply must be exactly seven lines of digits: the new poll interval, then the
				// local today, week and total ranks, then the world ones. Any other shape leaves
				// every value unchanged, and a number too large for a long is caught below.
				if (line.length == 7) {
					if (
							line[0].trim().matches("[0-9]+") &&
							line[1].trim().matches("[0-9]+") &&
							line[2].trim().matches("[0-9]+") &&
							line[3].trim().matches("[0-9]+") &&
							line[4].trim().matches("[0-9]+") &&
							line[5].trim().matches("[0-9]+") &&
							line[6].trim().matches("[0-9]+")
					) {
						_AccessTime = Long.parseLong(line[0].trim());
						rankLocalToday = Long.parseLong(line[1].trim());
						rankLocalWeek = Long.parseLong(line[2].trim());
						rankLocalTotal = Long.parseLong(line[3].trim());
						rankWorldToday = Long.parseLong(line[4].trim());
						rankWorldWeek = Long.parseLong(line[5].trim());
						rankWorldTotal = Long.parseLong(line[6].trim());
						
						setNumberRank();
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	//Draw
	public void Draw(Canvas c) {
		c.drawBitmap(bFlag.bmp,data.r_localFlag.left,data.r_localFlag.top,data.pData);
		// The marker is hidden after a failed network check. While flashing, it alternates every
		// 10 frames: frames 99 to 90 give 9 (odd), so it is hidden, and 89 to 80 give 8, so it is
		// shown.
		if (FlagDisp && (FlagFlashingFrame == 0 ||
				(FlagFlashingFrame > 0 && (FlagFlashingFrame/10)%2 == 0)
			)
		) {
			c.drawBitmap(data.bBg[2].bmp,data.n_nowLiveCen.x - data.bBg[2].w2,data.n_nowLiveCen.y - data.bBg[2].h2,data.pData);
		}
		// The label image follows nowDisp as 0 to bBg[3], 1 to bBg[5] and 2 to bBg[4].
		switch (nowDisp) {
		case 0:
			c.drawBitmap(data.bBg[3].bmp,data.n_RankingSpaceCen.x - data.bBg[3].w2,data.n_rankSelectCen.y - data.bBg[3].h2,data.pData);
			break;
		case 1:
			c.drawBitmap(data.bBg[5].bmp,data.n_RankingSpaceCen.x - data.bBg[5].w2,data.n_rankSelectCen.y - data.bBg[5].h2,data.pData);
			break;
		case 2:
			c.drawBitmap(data.bBg[4].bmp,data.n_RankingSpaceCen.x - data.bBg[4].w2,data.n_rankSelectCen.y - data.bBg[4].h2,data.pData);
			break;
		}
		numsScore.draw(c);
		numsLRank.draw(c);
		numsWRank.draw(c);
	}
}
