/*
 * Manages the game's 7 by 8 field of blocks and item tiles: it builds a stage layout, drops the
 * pieces into place, handles taps, resolves chains of destruction, collapses columns and draws
 * everything. makeStage fills Datas through makeStageDatas and turns it into the box array.
 * moving, chkAndFire, setHannei, ItemHibaku, setHannei3 and NewPosition then read and change the
 * same boxes through num (strength), numDec (pending damage) and gridCol/gridRow. A box's array
 * slot is fixed, but NewPosition changes its gridRow, so cell lookups after that go through getBox
 * instead of getPos. Loop counters and scratch references are instance fields, each method using
 * its own set.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class ParBlockManager {

	/**
	 * One field cell. Its slot in box never changes, but gridCol/gridRow say where it currently
	 * belongs on the grid.
	 */
	public class _box {
		boolean	isAlive;			// 生存フラグ
		float	posX, posY;			// 位置		(左上)
		float	centerX, centerY;	// 位置(中心)
		/**
		 * Strength left: 0 means broken but not yet removed. For plain blocks it also indexes
		 * data.bBlock in Draw.
		 */
		int		num;				// ブロック種類
		/**
		 * Damage applied by setHannei/setHannei3. SetDec caps it at 1, a bomb sets 10, and
		 * setHannei2 clears it. While above 0, Draw shakes the box.
		 */
		int		numDec;				// 減らす数
		/**
		 * 0 idle, 1 shrinking after a tap, 2 growing back, as driven by TouchAnimationNow.
		 */
		int     TouchStatus;        // タッチ時状態
		/**
		 * Target cell used by moving(); NewPosition lowers gridRow so the box falls into gaps.
		 */
		int     gridCol;            // マトリックス上の位置
		int     gridRow;
		/**
		 * -1 plain block, 0 alarm clock, 1 bomb, 2 glass (from Datas values 6 to 8).
		 */
		int     ItemNo;             // アイテム
		/**
		 * Shake style in Draw: 0 or 1 shakes on both axes, 2 shakes horizontally only.
		 */
		int     ItemPuruType;       // フルフル種類
		boolean ItemUse;            // アイテムがセットされている？(赤色表示)、再アイテム用・・・２つ連続のアイテムはないのでｏｋ
		boolean Item2Item;          // あたしがアイテムに、ドスーーン、キャハ、キャハ(笑)。
		/**
		 * Draw scale while touched, kept between 0.7 and 1.0.
		 */
		float   Size;  		        // タッチ時サイズ
	}

	MyDataManager	data = null;

   public static final int _BlockNumX = 7;			// 横ブロック数
   public static final int _BlockNumY = 8;			// 縦　〃

   // 4,5パーセントの乱数上限値
   public static final int _Max34Per = 44;
   public static final int _Max5Per  = 26;
   public static final int _Up34Per = 4;  // 繰り返すたびにパーセントがupする値
   public static final int _Up5Per  = 2;  // 繰り返すたびにパーセントがupする値
   
	ParEffectFire      fire = null;
	ParEffectBomb      bomb = null;
	ParEffectAlerm    alerm = null;
	ParEffectBlockDebris debr1 = null;
	ParEffectGlassDebris debr2 = null;

	_box[]	box = null;
	/**
	 * Per-column spawn height, above the screen top. makeStage moves it further up for each higher
	 * row so pieces fall in staggered.
	 */
	float[]	startPosY = new float[_BlockNumX];

	String[] stageLines = null;
	int      boxLenX, boxLenY;
	/**
	 * Half of the block bitmap size, used to turn top-left into centre positions.
	 */
	float    boxLenX2, boxLenY2;

	/**
	 * Layout indexed [column][row]: 0 empty, 1 to 5 block strength, 6 to 8 items.
	 */
	public int [][]Datas;

	Paint  bitmapPaint;
	Paint  pRed;
	/**
	 * Scale lost per TouchAnimationNow call while shrinking; _BoxSizeAdd is the scale regained per
	 * call while returning.
	 */
	float  _BoxSizeDec;
	float  _BoxSizeAdd;
	RectF  rDst;

	/*---- コンストラクタ --------------------------------------------------------------------*/

	public ParBlockManager(MyDataManager _data) {
		data = _data;

		fire = new ParEffectFire(data);
		bomb = new ParEffectBomb(data);
		alerm = new ParEffectAlerm(data);
		debr1 = new ParEffectBlockDebris(data);
		debr2 = new ParEffectGlassDebris(data);

		// Every cell uses the size of data.bBlock[0], so that bitmap must be loaded before this
		// constructor runs.
		boxLenX = data.bBlock[0].bmpW;
		boxLenY = data.bBlock[0].bmpH;
		boxLenX2 = data.bBlock[0].w2;
		boxLenY2 = data.bBlock[0].h2;
		
		// Every slot gets an object here, so later direct indexing of box never meets null.
		box = new _box[_BlockNumX * _BlockNumY];
      for (int i = 0; i < _BlockNumY; i++) {
         for (int j = 0; j < _BlockNumX; j++) {
            box[getPos(j,i)] = new _box();
         }
      }
        
      Datas = new int[_BlockNumX][_BlockNumY];
      for (int i = 0; i < _BlockNumY; i++) {
         for (int j = 0; j < _BlockNumX; j++) {
            Datas[j][i] = 0;
         }
      }

      bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       
      pRed = new Paint(Paint.ANTI_ALIAS_FLAG);
      pRed.setColor(Color.RED);
      pRed.setAlpha(64);
       
      _BoxSizeDec = 0.1f;
      _BoxSizeAdd = 0.05f;
       
      rDst = new RectF();

      // Marks every slot dead and resets the effects, so nothing draws before makeStage.
      Init();
	}

   /**
    * Scratch result reused by every getPos call.
    */
   int gpos;
   /**
    * Row-major slot index: column i plus row j times 7, e.g. (6,7) gives 55. A result outside
    * 0..55 is logged and replaced by slot 0, not thrown.
    */
   private int getPos(int i, int j) {
      gpos = j * _BlockNumX + i;
      if (gpos < 0 || gpos >= _BlockNumX * _BlockNumY) {
         Globals.Log("***** Exception ***** getPos is Over!=" + gpos + ", i,j=(" + i +","+ j +")");
         gpos = 0;
      }
      return gpos;
   }

   int getI,getJ, getPosIndex;
   /**
    * Linear search of all 56 slots, column by column and top to bottom, for a box whose stored
    * grid position matches. Dead boxes match too. Off-grid cells such as column -1 or row 8 find
    * nothing and return null, which lets the neighbour hits ignore edges.
    */
   private _box getBox(int gridCol, int gridRow) {
      for (getI = 0; getI < _BlockNumX; getI++) {
         for (getJ = 0; getJ < _BlockNumY; getJ++) {
            getPosIndex = getPos(getI, getJ);
            if (box[getPosIndex].gridCol == gridCol && box[getPosIndex].gridRow == gridRow) {
               return box[getPosIndex];
            }
         }
      }
      return null;
   }
   
   _box setDecBox;
   /**
    * One pending hit for a live neighbour. The cap of 1 means two fires next to the same block in
    * one pass still cost it only one strength.
    */
   private void SetDec(int gridCol, int gridRow) {
      setDecBox = getBox(gridCol, gridRow);
      if (setDecBox !=null && setDecBox.isAlive == true) {
         setDecBox.numDec++;
         if (setDecBox.numDec > 1) {
            setDecBox.numDec = 1;
         }
      }
   }
   
   _box setDestroyBox;
   /**
    * Item blast hit. On a plain block a bomb (dec 0) sets damage 10, enough to zero any strength
    * up to 5, and an alarm (dec 1) guarantees at least 1. On another item it marks Item2Item so
    * isReItemUse can set it off in turn.
    */
   private void SetDestroy(int gridCol, int gridRow, int dec) {
      setDestroyBox = getBox(gridCol, gridRow);
      if (setDestroyBox != null && setDestroyBox.isAlive == true) {
         if (setDestroyBox.ItemNo == -1) { // 不の時に壊れる
            switch(dec) {
            case 0:  // ばくだん
               setDestroyBox.numDec = 10;    // そして一撃
               setDestroyBox.ItemPuruType = 1;
               break;
            case 1:  // 目覚まし時計
               setDestroyBox.numDec = Math.max(setDestroyBox.numDec, 1);
               setDestroyBox.ItemPuruType = 2;
               break;
            default:
               break;
            }
         } else {
            setDestroyBox.numDec = 1;
            setDestroyBox.Item2Item = true;
         }
      }
   }
   
	/**
	 * Clears only isAlive. The other box fields keep old values until makeStage rewrites them.
	 */
	public void Init() {
		// フィールドクリア
		for (int i = 0; i < _BlockNumX; i++) {
			for (int j = 0; j < _BlockNumY; j++) {
                box[getPos(i, j)].isAlive = false;
			}
		}

		debr1.init();
		debr2.init();
		bomb.init();
		alerm.init();
		fire.init();
	}

	/*---- ＢＯＣＫの全部の動き --------------------------------------------------------------------*/
	
	public void allTimeMove(long nowTime) {
		// Only the debris effects advance here. Fire, bomb and alarm advance in endFire1/2 and
		// endItem1/2.
		debr1.move(nowTime);
		debr2.move(nowTime);
	}

	/*---- ＢＯＣＫの挙動 --------------------------------------------------------------------*/

   int layoutI, layoutJ, layoutPos;
	public void makeStage(int stageNo) {
		
		/* ランダムな位置にセット */

		for (layoutI = 0; layoutI < _BlockNumX; layoutI++) {
	    	// (7 * boxLenY) - (8 * boxLenY) starts each column one block height above the top,
	    	// then a random extra of up to three heights is subtracted.
	    	startPosY[layoutI] = (boxLenY * (_BlockNumY - 1)) - (boxLenY * _BlockNumY) - Globals.RandomNum((boxLenY * 3));
		}

		/* ステージデータ作成 */
		makeStageDatas(stageNo);

		/* マスク生成 */
		for (layoutI = 0; layoutI < _BlockNumX; layoutI++) {
			// Rows go bottom up, so each higher row spawns above the one below (see the startPosY
			// decrement at the end of the loop).
			for (layoutJ = _BlockNumY-1; layoutJ >= 0; layoutJ--) {
                layoutPos = getPos(layoutI, layoutJ);
                // 位置設定
                box[layoutPos].gridCol = layoutI;
                box[layoutPos].gridRow = layoutJ;
                // X is final at once. Only posY animates, toward the row that moving() derives
                // from gridRow.
                box[layoutPos].posX = (layoutI * boxLenX) + (data.n_blockStartLT.x);
                box[layoutPos].posY = (startPosY[layoutI]);
                box[layoutPos].centerX = box[layoutPos].posX + boxLenX2;
                box[layoutPos].centerY = box[layoutPos].posY + boxLenY2;
                box[layoutPos].numDec = 0;
                box[layoutPos].Item2Item = false;
                box[layoutPos].ItemUse = false;
                box[layoutPos].ItemPuruType = 0;
                box[layoutPos].TouchStatus = 0;
                box[layoutPos].Size = 1.0f;
                // ブロックセット
			    if (Datas[layoutI][layoutJ] == 0) {
		            box[layoutPos].isAlive = false;
				} else if (Datas[layoutI][layoutJ] <= 5) {        // 空・空・1～5ブロック
					box[layoutPos].num = Datas[layoutI][layoutJ];
					box[layoutPos].ItemNo = -1;
                    box[layoutPos].isAlive = true;
				} else if (Datas[layoutI][layoutJ] <= 8) {        // 6～8はアイテム
                    // Items start at strength 1, so one hit or tap breaks them. 6 becomes item 0,
                    // 7 item 1, 8 item 2.
                    box[layoutPos].num = 1;
                    box[layoutPos].ItemNo = Datas[layoutI][layoutJ]-6;
                    box[layoutPos].isAlive = true;
				}
	    	    // Raises this column's spawn point by one block plus a random gap for the next row
	    	    // up.
	    	    startPosY[layoutI] -= (boxLenY + Globals.RandomNum(boxLenY * 3));
			}
		}	
	}

   int stageI, stageJ, stageK;
   int percent12, percent34, percent5;
   int stageRoll;
   int emptyRows;
   int glassCount;
   String debugLine;
   public void makeStageDatas(int stageNo) {
      // ステージデータ作成
      for (stageJ = 0; stageJ < _BlockNumY; stageJ++) {
         for (stageI = 0; stageI < _BlockNumX; stageI++) {
            Datas[stageI][stageJ] = 0;
         }
      }        
      // stageNo is 1-based: stages 1 to _StageData.length come from the table, later ones are
      // generated.
      if (stageNo-1 < Globals._StageData.length) {
         stageLines = Globals._StageData[stageNo-1];
         for (stageJ = 0; stageJ < stageLines.length; stageJ++) {
            for (stageI = 0; stageI < stageLines[stageJ].length(); stageI++) {
               // Each table line is a row and each character a single digit for one column, so
               // lines may hold at most 7 digits and a stage at most 8 lines. A non-digit makes
               // Integer.valueOf throw.
               Datas[stageI][stageJ] = Integer.valueOf(String.valueOf(stageLines[stageJ].charAt(stageI)));
            }
         }
      } else {    // ランダムステージ
         // 上の行はからにする
         emptyRows = _BlockNumY - (stageNo - Globals._StageData.length + 2);
         if (emptyRows < 0) {
            emptyRows = 0;
         }
         percent12 = 100;
         percent34 = (stageNo - (Globals._StageData.length+1)) * _Up34Per;
         percent5 = 0;
         if (percent34 > _Max34Per) {
            percent5 = ((percent34 - _Max34Per) / _Up34Per) * _Up5Per;
            if (percent5 > _Max5Per) {
              percent5 = _Max5Per;
            }
            percent34 = _Max34Per;
         }
         // Whatever percent5 and percent34 leave goes to the weakest blocks, e.g. 100-(44+8)=48.
         percent12 = 100-(percent34+percent5);
         
         for (stageJ = 0; stageJ < _BlockNumY; stageJ++) {
            for (stageI = 0; stageI < _BlockNumX; stageI++) {
               // One roll per cell against cumulative bands: roll <= percent5 gives strength 5,
               // roll <= percent5+percent34 gives 3 or 4, otherwise 1 or 2. With 8/44, rolls 1 to
               // 8 give 5 and 9 to 52 give 3 or 4.
               stageRoll = Globals.RandomNum(100)+1;
               if (stageJ < emptyRows) {
                  Datas[stageI][stageJ] = 0;
               } else if (percent5 > 0 && stageRoll <= percent5) {
                  Datas[stageI][stageJ] = 5;
               } else if (percent34 > 0 && stageRoll <= percent34+percent5) {
                  Datas[stageI][stageJ] = 3+Globals.RandomNum(2);
               } else {
                  Datas[stageI][stageJ] = 1+Globals.RandomNum(2);
               }
            }
         }

         // アイテム配当
         for(stageK=0; stageK < 3; stageK++) {
            stageI = Globals.RandomNum(_BlockNumX);
            stageJ = Globals.RandomNum(_BlockNumY-emptyRows)+emptyRows;
            Datas[stageI][stageJ] = 6;
            stageI = Globals.RandomNum(_BlockNumX);
            stageJ = Globals.RandomNum(_BlockNumY-emptyRows)+emptyRows;
            Datas[stageI][stageJ] = 7;
         }
         // ガラス
         glassCount = Globals.RandomNum(3) + stageNo/10;
         if (glassCount > _BlockNumX-1) {
            glassCount = 6;
         }

         for(stageK=0; stageK < glassCount; stageK++) {
            stageI = Globals.RandomNum(_BlockNumX);
            stageJ = Globals.RandomNum(_BlockNumY-emptyRows)+emptyRows;
            Datas[stageI][stageJ] = 8;
         }
      }

      // ステージデータ表示
      Globals.Log("-----Stage:" + stageNo);
      Globals.Log("Per 1,2=[" + percent12 + "], 3,4=[" + percent34 + "], 5=[" + percent5 + "]");
      debugLine = "";
      for (stageJ = 0; stageJ < _BlockNumY; stageJ++) {
         debugLine = "";
         for (stageI = 0; stageI < _BlockNumX; stageI++) {
            debugLine = debugLine + Datas[stageI][stageJ];
         }
         Globals.Log(debugLine);
      }       
   }


   int touchI, touchJ;
   _box touchBox;
	/**
	 * Hit-tests live plain blocks and glass. Alarm and bomb tiles ignore taps. The first box
	 * containing the point (edges inclusive) starts its press animation. Returns 2 if that tap
	 * will break it (strength 1), 1 if it only weakens it, and 0 for a miss or a block already at
	 * 0.
	 */
	public int touch(float pX, float pY) {

		for (touchI = 0; touchI < _BlockNumX; touchI++) {
			for (touchJ = 0; touchJ < _BlockNumY; touchJ++) {
                touchBox = box[getPos(touchI, touchJ)];
				if (touchBox.isAlive == true) {
                   if (touchBox.ItemNo == -1 || touchBox.ItemNo == 2) {  // ガラスアイテムもタッチできる
   					if (touchBox.posX <= pX && pX <= touchBox.posX + boxLenX && touchBox.posY <= pY && pY <= touchBox.posY + boxLenY) {
   					   if (touchBox.num > 0) {
   	                      touchBox.TouchStatus = 1;
   	                      return ((touchBox.num==1) ? 2 : 1);
   	                   } else {
   	                     return 0;
   	                   }
   					}
                   }
				}
			}
		}
		return 0;
	}

   int animI, animJ;
   boolean aret;
   _box animBox;
	/**
	 * Advances every tap animation by one step and returns true while any non-glass box is still
	 * animating. Strength drops when the shrink bottoms out at 0.7, not at the tap itself.
	 */
	public boolean TouchAnimationNow(long nowTime) {
		aret = false;
		for (animJ = 0; animJ < _BlockNumY; animJ++) {
			for (animI = 0; animI < _BlockNumX; animI++) {
                animBox = box[getPos(animI, animJ)];
				if (animBox.isAlive == true && animBox.TouchStatus != 0) {
                   // Glass loses its strength here at once and does not count as animating.
                   if (animBox.ItemNo == 2) {  // ガラスアイテムはアニメーションなしで減らす
                      animBox.TouchStatus = 0;
                      animBox.num--;
                   } else {
                      aret = true;
                      switch (animBox.TouchStatus) {
                      case 1:  // 凹む
                         animBox.Size -= _BoxSizeDec;
                         if (animBox.Size <= 0.7f) {
                            animBox.Size = 0.7f;
                            animBox.TouchStatus = 2;
                            if (animBox.num > 0) {
                              animBox.num--;
                            }
                         }
                         break;
                      case 2:  // 戻り
                         animBox.Size += _BoxSizeAdd;
                         if (animBox.Size >= 1.0f) {
                            animBox.Size = 1.0f;
                            animBox.TouchStatus = 0;
                         }
                         break;
                      }
                   }
				}
			}
		}
		return aret;
	}
	
	/*---- Box移動 --------------------------------------------------------------------*/
	
   int moveI, moveJ;
   float moveTargetY;
   boolean isSound;
   boolean isMoveing;
   _box moveBox;
	/**
	 * Moves each live box down by data.downSpeed toward the row its gridRow gives, snapping on
	 * arrival. Boxes already at or below their target are left alone. The drop sound plays once
	 * per call however many boxes land.
	 */
	public boolean moving(long nowTime) {

		isMoveing = false;
		isSound = false;

		for (moveJ = 0; moveJ < _BlockNumY; moveJ++) {
			for (moveI = 0; moveI < _BlockNumX; moveI++) {
                moveBox = box[getPos(moveI, moveJ)];
				if (moveBox.isAlive == true) {
                   moveTargetY = data.n_blockStartLT.y + (moveBox.gridRow * boxLenY);
					if (moveTargetY > moveBox.posY) {
					   isMoveing = true;
					   moveBox.posY += data.downSpeed;
						if (moveBox.posY >= moveTargetY) {
							moveBox.posY = moveTargetY;
							isSound = true;
						}
						moveBox.centerY = moveBox.posY + boxLenY2;
					}
				}
			}
		}

		//　座るとき音流す
		if (isSound) {
		   data.SoundPlayBobDrop();
		}

		// Also steps the tap animation every frame, so the result stays true until both falling
		// and pressing are done.
		return (!TouchAnimationNow(nowTime) ? isMoveing : true);
	}

   int crashI, crashJ;
   boolean isFire;
   _box crashBox;
   int lastCrashBlockNum;
	/**
	 * Finds plain blocks at strength 0, starts a fire at each and queues one damage on each
	 * orthogonal neighbour. The blocks stay alive here, and setHannei removes them. Returns
	 * whether any fired; items at 0 are left to ItemHibaku.
	 */
	public boolean chkAndFire(long nowTime) {
		isFire = false;
		lastCrashBlockNum = 0;
		for (crashJ = 0; crashJ < _BlockNumY; crashJ++) {
			for (crashI = 0; crashI < _BlockNumX; crashI++) {
                crashBox = box[getPos(crashI, crashJ)];
				if (crashBox.isAlive == true && crashBox.num == 0) {
					isFire = true;
					switch(crashBox.ItemNo) {
					   case -1:
					      fire.make(crashBox.centerX, crashBox.centerY);
					      // 上下左右に衝撃
					      SetDec(crashBox.gridCol+1,crashBox.gridRow);
					      SetDec(crashBox.gridCol-1,crashBox.gridRow);
					      SetDec(crashBox.gridCol,crashBox.gridRow+1);
					      SetDec(crashBox.gridCol,crashBox.gridRow-1);

					      data.SoundPlayExplosion();
					      lastCrashBlockNum++;
					      break;
					   default:
					      break;
					}
				}
			}
		}
		return isFire;
	}

	public int getlastCrashBlockNum() {
	   return lastCrashBlockNum;
	}
	
	/**
	 * Steps the fire effect; endFire1 reports its halfway point and endFire2 its end.
	 */
	public boolean endFire1(long nowTime) {
		fire.move(nowTime);
		return fire.isHalfEnd();
	}
	
	public boolean endFire2(long nowTime) {
		fire.move(nowTime);
		return fire.isEnd();
	}
	
   int reflectI, reflectJ;
   _box reflectBox;
	/**
	 * Removes broken plain blocks, scattering six debris pieces over a 3 by 2 grid: x offsets use
	 * integer thirds of boxLenX, e.g. 80 gives 0, 26, 52, and y uses top and centre. Pending
	 * damage then lowers other plain blocks' strength, floored at 0, while any damage zeroes an
	 * item.
	 */
	public void setHannei() {
		for (reflectJ = 0; reflectJ < _BlockNumY; reflectJ++) {
			for (reflectI = 0; reflectI < _BlockNumX; reflectI++) {
                reflectBox = box[getPos(reflectI, reflectJ)];
				if (reflectBox.isAlive == true) {
				   if (reflectBox.num == 0 && reflectBox.ItemNo == -1) {
				      debr1.make(reflectBox.posX, reflectBox.posY, 2);
				      debr1.make(reflectBox.posX+boxLenX/3, reflectBox.posY, 2);
				      debr1.make(reflectBox.posX+boxLenX/3*2, reflectBox.posY, 2);

				      debr1.make(reflectBox.posX, reflectBox.centerY, 2);
				      debr1.make(reflectBox.posX+boxLenX/3, reflectBox.centerY, 2);
				      debr1.make(reflectBox.posX+boxLenX/3*2, reflectBox.centerY, 2);
                     reflectBox.isAlive = false;
				   } else {
	                  if (reflectBox.numDec > 0) {
	                     if (reflectBox.ItemNo == -1) { // 不の時に壊れる
	                        reflectBox.num = ((reflectBox.num - reflectBox.numDec) < 0 ? 0 : reflectBox.num - reflectBox.numDec);
	                     } else {
	                        reflectBox.num = 0;
	                     }
					    }
				    }
				}
			}
		}
	}
	
	/**
	 * Clears pending damage and shake style on live boxes, which also stops their shaking in Draw.
	 */
	public void setHannei2() {
		for (reflectJ2 = 0; reflectJ2 < _BlockNumY; reflectJ2++) {
			for (reflectI2 = 0; reflectI2 < _BlockNumX; reflectI2++) {
                reflectBox2 = box[getPos(reflectI2, reflectJ2)];
				if (reflectBox2.isAlive == true) {
					if (reflectBox2.numDec > 0) {
					   reflectBox2.numDec = 0;
					}
					if (reflectBox2.ItemPuruType != 0) {
					   reflectBox2.ItemPuruType = 0;
					}
				}
			}
		}
	}
   int reflectI2, reflectJ2;
   _box reflectBox2;
   _box reflectBox3;
   int reflectI3, reflectJ3;
	
	boolean isFire2;
	long ItemHibakuCount;
	long ItemHibakuCountDiv2;
   int itemI, itemJ;
   _box itemBox;
   boolean isAlerm, isBomb, isGlass;
	/**
	 * Triggers every live item at strength 0. An alarm queues hits on all eight surrounding cells,
	 * a bomb on the four orthogonal ones, and glass is removed at once with debris.
	 * ItemHibakuCount becomes the longest duration among them (alermTime, bombTime, or 2 for
	 * glass). Each sound plays once per call. Alarm and bomb tiles stay alive, marked ItemUse for
	 * the red overlay.
	 */
	public boolean ItemHibaku() {
      isFire2 = false;
      ItemHibakuCount = 0;
      isAlerm = false;     
      isBomb = false;
      isGlass = false;
      for (itemJ = 0; itemJ < _BlockNumY; itemJ++) {
         for (itemI = 0; itemI < _BlockNumX; itemI++) {
            itemBox = box[getPos(itemI, itemJ)];
            if (itemBox.isAlive == true && itemBox.num == 0 && itemBox.ItemNo != -1) {
               isFire2 = true;
               switch(itemBox.ItemNo) {
                  case 0:    // みかん=目覚まし時計
                     alerm.make(itemBox.centerX, itemBox.centerY);
                     // 外周一マス衝撃
                     SetDestroy(itemBox.gridCol,itemBox.gridRow-1,1);
                     SetDestroy(itemBox.gridCol+1,itemBox.gridRow-1,1);
                     SetDestroy(itemBox.gridCol+1,itemBox.gridRow,1);
                     SetDestroy(itemBox.gridCol+1,itemBox.gridRow+1,1);
                     SetDestroy(itemBox.gridCol,itemBox.gridRow+1,1);
                     SetDestroy(itemBox.gridCol-1,itemBox.gridRow+1,1);
                     SetDestroy(itemBox.gridCol-1,itemBox.gridRow,1);
                     SetDestroy(itemBox.gridCol-1,itemBox.gridRow-1,1);
                     isAlerm = true;
                     if (ItemHibakuCount < alerm.alermTime) {
                        ItemHibakuCount = alerm.alermTime;
                     }
                     itemBox.ItemUse = true;
                     break;
                  case 1:    // りんご = ばくだん
                     bomb.make(itemBox.centerX, itemBox.centerY);
                     // 上下左右４マス衝撃
                     SetDestroy(itemBox.gridCol,itemBox.gridRow-1,0);
                     SetDestroy(itemBox.gridCol+1,itemBox.gridRow,0);
                     SetDestroy(itemBox.gridCol,itemBox.gridRow+1,0);
                     SetDestroy(itemBox.gridCol-1,itemBox.gridRow,0);
                     isBomb = true;
                     if (ItemHibakuCount < bomb.bombTime) {
                       ItemHibakuCount = bomb.bombTime;
                     }
                     itemBox.ItemUse = true;
                     break;
                  case 2:    // ガラス
                     // ガラスをこわす
                     debr2.make(itemBox.posX, itemBox.posY);
                     debr2.make(itemBox.posX+boxLenX/3, itemBox.posY);
                     debr2.make(itemBox.posX+boxLenX/3*2, itemBox.posY);

                     debr2.make(itemBox.posX, itemBox.centerY);
                     debr2.make(itemBox.posX+boxLenX/3, itemBox.centerY);
                     debr2.make(itemBox.posX+boxLenX/3*2, itemBox.centerY);

                     itemBox.isAlive = false;
                     isGlass = true;
                     if (ItemHibakuCount < 2) {
                       ItemHibakuCount = 2;
                     }
                     break;
                  default:
                     break;
               }
            }
         }
      }
      if (isAlerm) {
    	  data.SoundPlayAlermClock();
      }
      if (isBomb) {
    	  data.SoundPlayExplosion();
      }
      if (isGlass) {
    	  data.SoundPlayGlassBreak();
      }
      // Halfway mark checked by endItem1, e.g. a count of 30 gives 15.
      ItemHibakuCountDiv2 = ItemHibakuCount / 2;
      return isFire2;
	}

	/**
	 * Each call steps the bomb and alarm effects and uses one tick of the shared count. endItem1
	 * is true from the halfway mark, and endItem2 once the whole duration is used.
	 */
	public boolean endItem1(long nowTime) {
		bomb.move(nowTime);
		alerm.move(nowTime);
		ItemHibakuCount--;
		return (ItemHibakuCount <= ItemHibakuCountDiv2);
	}
	
   public boolean endItem2(long nowTime) {
    bomb.move(nowTime);
    alerm.move(nowTime);
    ItemHibakuCount--;
    return (ItemHibakuCount <= 0);
   }
   
   int resetI, resetJ;
   _box resetBox;
   /**
    * Items hit by another item's blast (Item2Item) are set to strength 0. ItemHibaku then runs
    * again so they go off too, returning whether anything fired.
    */
   public boolean isReItemUse(long nowTime) {
	   for (resetJ = 0; resetJ < _BlockNumY; resetJ++) {
	       for (resetI = 0; resetI < _BlockNumX; resetI++) {
	          resetBox = box[getPos(resetI, resetJ)];
	          if (resetBox.isAlive == true && resetBox.ItemNo != -1 && resetBox.Item2Item == true) {
	             resetBox.Item2Item = false;
	             resetBox.num = 0;
			  }
	       }
	   }
	   return ItemHibaku();
   }
   
   /**
    * Like setHannei but for the item phase: spent items vanish with debris styled by their ItemNo.
    * Plain blocks only take their pending damage, and broken ones wait for a later setHannei.
    */
   public void setHannei3() {
       for (reflectJ3 = 0; reflectJ3 < _BlockNumY; reflectJ3++) {
          for (reflectI3 = 0; reflectI3 < _BlockNumX; reflectI3++) {
             reflectBox3 = box[getPos(reflectI3, reflectJ3)];
             if (reflectBox3.isAlive == true) {
                if (reflectBox3.ItemNo != -1 && reflectBox3.num == 0) {
                   debr1.make(reflectBox3.posX, reflectBox3.posY, reflectBox3.ItemNo);
                   debr1.make(reflectBox3.posX+boxLenX/3, reflectBox3.posY, reflectBox3.ItemNo);
                   debr1.make(reflectBox3.posX+boxLenX/3*2, reflectBox3.posY, reflectBox3.ItemNo);

                   debr1.make(reflectBox3.posX, reflectBox3.centerY, reflectBox3.ItemNo);
                   debr1.make(reflectBox3.posX+boxLenX/3, reflectBox3.centerY, reflectBox3.ItemNo);
                   debr1.make(reflectBox3.posX+boxLenX/3*2, reflectBox3.centerY, reflectBox3.ItemNo);
                   reflectBox3.isAlive = false;
                } else if (reflectBox3.ItemNo == -1 && reflectBox3.numDec > 0) { // 不の時に壊れる
                   reflectBox3.num = ((reflectBox3.num - reflectBox3.numDec) < 0 ? 0 : reflectBox3.num - reflectBox3.numDec);
                }
             }
          }
       }
	}

	/**
	 * Removes spent items, then closes gaps. For each column, bottom up, an empty or vacant cell
	 * takes the nearest live box above by changing its gridRow. posY is untouched, so moving()
	 * animates the fall.
	 */
	public void NewPosition() {
		// まず使い終わったアイテムは消す！
		for (newJ = 0; newJ < _BlockNumY; newJ++) {
			for (newI = 0; newI < _BlockNumX; newI++) {
                newBox = box[getPos(newI, newJ)];
				if (newBox.isAlive == true && newBox.ItemNo != -1 && newBox.num == 0) {
				   newBox.isAlive = false;
				}
			}
		}
		
		// 新しく立て直す
		for (newI = 0; newI < _BlockNumX; newI++) {
			for (newJ = _BlockNumY-1; newJ >= 0; newJ--) {
                newBox = getBox(newI, newJ);
				if (newBox == null || newBox.isAlive == false) {
					for (newK = newJ-1; newK >= 0; newK--) {
                        newBox2 = getBox(newI, newK);
						if (newBox2 != null && newBox2.isAlive == true) {
		                   newBox2.gridRow = newJ;
						   break;
						}
					}
				}
			}
		}
	}

   int newI, newJ, newK;
   _box newBox, newBox2;
   /**
    * True when no live plain block remains anywhere. Leftover items do not count.
    */
   public boolean isZero() {
		for (zeroI = 0; zeroI < _BlockNumX; zeroI++) {
			for (zeroJ = 0; zeroJ < _BlockNumY; zeroJ++) {
                zeroBox = getBox(zeroI, zeroJ);
				if (zeroBox != null && zeroBox.isAlive == true && zeroBox.ItemNo == -1) {
	                return false;
				}
			}
		}		
		return true;
   }
   int zeroI, zeroJ;
   _box zeroBox;
   
   _box drawBox;
   MyBitmap blockBitmap;
   float shakeY, shakeX;
   int drawI, drawJ;
	/**
	 * Draws live boxes with shake and press scaling, then all effects on top.
	 */
	public void Draw(Canvas c) {
		for (drawJ = 0; drawJ < _BlockNumY; drawJ++) {
			for (drawI = 0; drawI < _BlockNumX; drawI++) {
				// Same row-major index as getPos, without its range check.
				drawBox = box[drawI+(drawJ*_BlockNumX)];
					if (drawBox.isAlive == true) {
                      // 1/2 表示しないだけでまだ形は保っている
						if (drawBox.posY + boxLenY2 < 0) {
							continue;
						}
						shakeY = 0;
						shakeX = 0;
                  // フルフルしてよー、減ってきたぞーー
                  if (drawBox.numDec > 0) {
                    switch(drawBox.ItemPuruType) {
                    case 0:
                    case 1:
                       shakeX = (Globals.RandomNum((int)(boxLenX2/4) + 1) * Globals.RandomPM());
                       shakeY = (Globals.RandomNum((int)(boxLenY2/4) + 1) * Globals.RandomPM());
                       break;
                    case 2:
                      shakeX = (Globals.RandomNum((int)(boxLenX2/2) + 1) * Globals.RandomPM());
                      break;                       
                    default:  // フルフルしない
                      break;
                    }
                  }
                  if (drawBox.ItemNo == -1) {
                     // Plain blocks pick their bitmap by strength, so num must stay a valid index
                     // into data.bBlock.
                     blockBitmap = data.bBlock[drawBox.num];
                     // While pressed, the bitmap is scaled about the box centre into rDst;
                     // otherwise it is drawn at full size.
                     if (drawBox.TouchStatus > 0 && drawBox.Size < 1.0f) {
                        rDst.set(drawBox.centerX-(blockBitmap.w2*drawBox.Size)+shakeX,
                                 drawBox.centerY-(blockBitmap.h2*drawBox.Size)+shakeY,
                                 drawBox.centerX+(blockBitmap.w2*drawBox.Size)+shakeX,
                                 drawBox.centerY+(blockBitmap.h2*drawBox.Size)+shakeY);
                        c.drawBitmap(blockBitmap.bmp, blockBitmap.rSrc, rDst, bitmapPaint);
                     } else {
                        c.drawBitmap(blockBitmap.bmp, drawBox.centerX-blockBitmap.w2+shakeX, drawBox.centerY-blockBitmap.h2+shakeY, bitmapPaint);
                     }
                  } else {
                     blockBitmap = data.bItems[drawBox.ItemNo];
                     if (drawBox.TouchStatus > 0 && drawBox.Size < 1.0f) {
                        rDst.set(drawBox.centerX-(blockBitmap.w2*drawBox.Size)+shakeX,
                                 drawBox.centerY-(blockBitmap.h2*drawBox.Size)+shakeY,
                                 drawBox.centerX+(blockBitmap.w2*drawBox.Size)+shakeX,
                                 drawBox.centerY+(blockBitmap.h2*drawBox.Size)+shakeY);
                        c.drawBitmap(blockBitmap.bmp, blockBitmap.rSrc, rDst, data.pData);
                     } else {
                        c.drawBitmap(blockBitmap.bmp, drawBox.centerX-blockBitmap.w2+shakeX, drawBox.centerY-blockBitmap.h2+shakeY, data.pData);
                     }
                     // Items that have already gone off get a translucent red cover until they are
                     // removed.
                     if (drawBox.ItemUse == true) { // 先にセットされたアイテムは赤で隠す
                        c.drawRect(drawBox.posX, drawBox.posY, drawBox.posX+boxLenX, drawBox.posY+boxLenY, pRed);
                     }
                  }
               }
			}
		}
		debr1.draw(c);
		debr2.draw(c);
		fire.draw(c);
		alerm.draw(c);
		bomb.draw(c);
	}

}
