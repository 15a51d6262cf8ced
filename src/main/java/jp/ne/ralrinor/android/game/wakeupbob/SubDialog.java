/*
 * Builds a modal picker dialog sized as a fraction of the screen. It holds a header image, a
 * stretched middle background, a close button, a decide button and a scrollable grid with one icon
 * button per entry of bImgs. makePileBitmap composes each grid button's background, and TouchNum
 * holds the highlighted index. Tapping a grid button calls setButton to move the highlight, and
 * the decide button sends TouchNum to the caller's handler before dismissing. Every dismissal runs
 * MyDestroy, which releases the bitmaps this dialog loaded itself.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SubDialog extends Dialog {
	
	
	//********************* Consts 定数 ********************
	
	public static final int _col1 = Color.rgb(0xd9, 0xff, 0xff);
	/**
	 * Two light cyan cell backgrounds for unselected grid buttons; the constructor's row loop
	 * picks one per cell in a checkerboard pattern.
	 */
	public static final int _col2 = Color.rgb(0xb2, 0xff, 0xff);
	
	
	//********************* Variables 変数 ********************
	
	Handler hanSound = null;

	/**
	 * Text paint and its font metrics, both read by makePileBitmap, so they must be set before any
	 * cell bitmap is composed.
	 */
	Paint p=null;
	Paint.FontMetrics fm=null;

	float fX, fY;
	String[] sNames = null;
	
	/**
	 * Grid buttons indexed the same way as bImgs and sNames; setButton looks cells up by this
	 * index.
	 */
	MyButton[] btn = null;
	MyBitmap[] bImgs = null;
	MyBitmap bHeader = null;
	MyBitmap bMiddle = null;
	MyBitmap bBtnCancel = null;
	MyBitmap bBtnKettei = null;
	MyBitmap bSelect = null;
	
	
	/**
	 * Index of the highlighted cell: given by the caller, changed by setButton, and sent as the
	 * message code when decide is pressed.
	 */
	int TouchNum;	
	
	//---------------------- MyButton ----------------------
	public class MyButton extends Button{
		/**
		 * MyPos is this button's index into btn and bImgs; MyColor is its checkerboard colour,
		 * reused whenever the cell is redrawn unselected.
		 */
		int MyPos;
		int MyColor;
		public MyButton(Context con){
			super(con);
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts message 0 to the sound handler, then moves the highlight to this cell.
					hanSound.sendEmptyMessage(0);
					setButton(MyPos);
				}
			});
		}
	}
	//------------------------------------------------------

	
	//********************* Constructor 初期化系 **********************
	public SubDialog(Context con, float Wper, float Hper, 
			boolean isJapan, int BgResJp, int BgResEn, 
			MyBitmap[] _bImgs, String[] _sNames, int _TouchNum, Handler _han, Handler _hanSound){
		super(con, R.style.Theme_CustomProgressDialog);	// DialogのRClassを指定

		// データ
		bImgs = _bImgs;
		sNames = _sNames;
		hanSound = _hanSound;
		TouchNum = _TouchNum; 
		
		// インスタンス削除イベント
		this.setOnDismissListener(new OnDismissListener(){
			// Runs on every dismissal, whether from the close button, the decide button or the
			// back key.
			public void onDismiss(DialogInterface dialog) {
				MyDestroy();
			}
		});

		// WindowManager取得
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();	
		DisplayMetrics metrics = con.getResources().getDisplayMetrics();
		final int oyaW = metrics.widthPixels;
		final int oyaH = metrics.heightPixels;
		final int dlgW = (int)( (float)oyaW * Wper );
		final int dlgH = (int)( (float)oyaH * Hper );
		
		// 各レイアウト作成
		LinearLayout ll = new LinearLayout(con);
		FrameLayout ff = new FrameLayout(con);
		ImageView im1 = new ImageView(con);
		ImageView im2 = new ImageView(con);
		Button bt1 = new Button(con);  // x button
		Button bt2 = new Button(con);  // 決定 button
		LinearLayout ll2 = new LinearLayout(con);
		ScrollView scr = new ScrollView(con);

		// Ratio of real screen width to design width; each image below is loaded with it so sizes
		// follow the screen width.
		final float per = (float)oyaW / Globals._BmpDesignSizeX;  // 画面の縮尺比
		
		Globals.Log("Now W,H=("+oyaW+","+oyaH+"), Per="+per);
		
		// 画像の読み込み
		bHeader = new MyBitmap(con, isJapan ? BgResJp : BgResEn, per);
		bMiddle = new MyBitmap(con, R.drawable.b02_bg_line, per);
		bBtnCancel = new MyBitmap(con, R.drawable.b02_btn_close, per);
		bBtnKettei = new MyBitmap(con, isJapan ? R.drawable.b02_btn_decide : R.drawable.b02_btn_decide_e, per);
		bSelect = new MyBitmap(con, R.drawable.b02_bg_select, per);
		
		// Paint
		p = new Paint(Paint.ANTI_ALIAS_FLAG);  // アンチエイリアス
		// Label text is a quarter of the cell height, e.g. a 120 px cell gives 30 px text.
		p.setTextSize(bSelect.bmpH / 4);
		p.setColor(Color.BLACK);
		fm = p.getFontMetrics();	
		
		Globals.Log("bSel=("+bSelect.bmpW+","+bSelect.bmpH+")");
		
		// LinearLayoutに、ImageViewを取り付け
		ll.setLayoutParams( new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// FrameLayoutに、ImageViewを取り付け
		ff.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Header
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				bHeader.bmpW, bHeader.bmpH, Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = 0;
		lp.topMargin = 0;
		im1.setLayoutParams(lp);
		im1.setImageBitmap(bHeader.bmp);
		// Middle
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
				bMiddle.bmpW, dlgH-bHeader.bmpH, Gravity.LEFT | Gravity.TOP);
		lp1.leftMargin = 0;
		// The middle strip starts just below the header and, with FIT_XY, stretches to fill the
		// rest of the dialog height.
		lp1.topMargin = bHeader.bmpH;
		im2.setLayoutParams(lp1);
		im2.setImageBitmap(bMiddle.bmp);
		im2.setScaleType(ImageView.ScaleType.FIT_XY);
		// x button
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				bBtnCancel.bmpW, bBtnCancel.bmpH, Gravity.LEFT | Gravity.TOP);
		lp2.leftMargin = 0;
		lp2.topMargin = 0;
		bt1.setLayoutParams(lp2);
		bt1.setBackgroundDrawable(new BitmapDrawable(bBtnCancel.bmp));
		bt1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hanSound.sendEmptyMessage(0); 
				dismiss();
			}
		});
		// 決定 button
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
				bBtnKettei.bmpW, bBtnKettei.bmpH, Gravity.LEFT | Gravity.TOP);
		lp3.leftMargin = (int)( (dlgW / 2) - bBtnKettei.w2 );
		// Two button heights above the bottom, leaving one button height of space under the decide
		// button.
		lp3.topMargin = dlgH - (bBtnKettei.bmpH * 2);
		bt2.setLayoutParams(lp3);
		bt2.setBackgroundDrawable(new BitmapDrawable(bBtnKettei.bmp));
		bt2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hanSound.sendEmptyMessage(0); 
				// The caller receives the selected index as the message's what value.
				_han.sendEmptyMessage(TouchNum);
				dismiss();
			}
		});
		// LinearLayout 2
		final int selectViewWidth = (int)((float)dlgW * 0.85f);	// 85% of Dialog
		// Example: dlgH 800, close 80, decide 60 gives (800 - 80 - 120) * 0.9 = 540 px of grid
		// height.
		final int selectViewHeight = (int)((float)(dlgH - bBtnCancel.bmpH - (bBtnKettei.bmpH * 2)) * 0.90f);	// 90% of the remaining height
		// Columns are the whole cells that fit, e.g. 408 px / 120 px = 3 columns, widthIcons 360,
		// and 7 images give loopNum = ceil(7/3) = 3 rows of 3, 3 and 1.
		final int widthNum = selectViewWidth / bSelect.bmpW;
		final int widthIcons = widthNum * bSelect.bmpW;
		final int loopNum = (int)Math.ceil((float)bImgs.length / (float)widthNum);
		FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
				selectViewWidth, selectViewHeight, Gravity.LEFT | Gravity.TOP);
		// A 7.5% margin on each side of an 85% width centres the grid horizontally.
		lp4.leftMargin = (int)((float)dlgW * 0.075f);	// 7.5%
		// The grid starts 5% of the height below the close button's height.
		lp4.topMargin = (int)((float)dlgH * 0.05f) + bBtnCancel.bmpH;	// 5%
		ll2.setLayoutParams(lp4);
		ll2.setOrientation(LinearLayout.VERTICAL);
		ll2.setGravity(Gravity.CENTER);
		
		Globals.Log("sub oya=("+oyaW + "," + oyaH+"), dlg=("+dlgW + "," + dlgH+")");
		Globals.Log("LL2=("+selectViewWidth + "," + selectViewHeight+"), mar=("+lp4.leftMargin+","+lp4.topMargin+")");
		
		// LinearLayout 3
		LinearLayout ll3 = new LinearLayout(con);
		// The inner column is exactly widthIcons wide, so full rows leave no spare space.
		ll3.setLayoutParams(new LinearLayout.LayoutParams(
				widthIcons, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll3.setOrientation(LinearLayout.VERTICAL);
		
		btn = new MyButton[bImgs.length];
		if(bImgs!=null && bImgs.length>0){
			int pos = 0;
			int colpos;
			for(int j=0; j<loopNum; j++){
				if( pos >= bImgs.length )
					break;
				// Odd rows start one colour later and colpos rises per cell, so row 0 reads col1,
				// col2, col1 and row 1 reads col2, col1, col2.
				colpos = (j % 2 == 0) ? 0 : 1;
				LinearLayout ll4 = new LinearLayout(con); 
				ll4.setLayoutParams( new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				ll4.setOrientation(LinearLayout.HORIZONTAL);
				for(int i=0; i<widthNum; i++){
					if(pos >= bImgs.length)
						break;
					btn[pos] = new MyButton(con);
					btn[pos].MyPos = pos;
					btn[pos].MyColor = (colpos % 2 == 0 ? _col1 : _col2); 
					BitmapDrawable drawable = new BitmapDrawable(
							makePileBitmap(bSelect.bmp, bImgs[pos].bmp, 
							sNames != null ? sNames[pos] : null, pos == TouchNum, btn[pos].MyColor));
					btn[pos].setBackgroundDrawable(drawable);
					
					btn[pos].setLayoutParams(new LinearLayout.LayoutParams(
							bSelect.bmpW, bSelect.bmpH));
					ll4.addView(btn[pos]);

					pos++;
					colpos++;
				}
				ll3.addView(ll4);
			}
		}
		
		// ScrollView
		LinearLayout.LayoutParams lpll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		scr.setLayoutParams( lpll );
		// Rows taller than selectViewHeight are reached by scrolling.
		scr.addView(ll3);
		
		ll2.addView(scr);
		
		// FrameLayout connect
		ff.addView(im1);	// Background
		ff.addView(im2);	// Middle background
		ff.addView(bt1);	// x button
		ff.addView(bt2);	// 決定button
		ff.addView(ll2);	// リスト
		
		ll.addView(ff);
		
		setContentView(ll);
		setCancelable(true);	// backキーでの終了を許可
		
		// Applied after setContentView so the window is exactly dlgW by dlgH.
		wmlp.width = dlgW;
		wmlp.height = dlgH;
		
		
		getWindow().setAttributes(wmlp);
	}
	
	//********************* Destroy myself! *******************************
	public void MyDestroy(){
		hanSound = null;
		p = null;
		fm = null;
		sNames = null;
		btn = null;
		MyDataManager.sub_destroy(bHeader);
		bHeader = null;
		MyDataManager.sub_destroy(bMiddle);
		bMiddle = null;
		MyDataManager.sub_destroy(bBtnCancel);
		bBtnCancel = null;
		MyDataManager.sub_destroy(bBtnKettei);
		bBtnKettei = null;
		MyDataManager.sub_destroy(bSelect);
		bSelect = null;
	}
	
	//********************* Public Methods **********************
	
	// create composite bitmap
	public Bitmap makePileBitmap(Bitmap b1, Bitmap b2, String name, boolean isUseb1, int BgColor){
		Bitmap b = Bitmap.createBitmap(
				b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		if( isUseb1 )
			c.drawBitmap(b1, 0, 0, null);
		else
			c.drawColor(BgColor);
		c.drawBitmap(b2, (b1.getWidth() - b2.getWidth()) / 2, (b1.getHeight() - b2.getHeight()) / 2, null);
		if( name != null){
			c.drawText(name, 
					(bSelect.bmpW / 2) - ( p.measureText(name) / 2.0f ),
					bSelect.bmpH - (p.getTextSize() / 2.0f) - ((fm.ascent + fm.descent) / 2.0f), p);
		}
		return b;
	}
	
	// move the selection highlight to the given button
	public void setButton(int pos){
		Globals.Log("MyButton TouchNum(" + TouchNum + ") -> pos=" + pos);
		btn[TouchNum].setBackgroundDrawable(
				new BitmapDrawable(makePileBitmap(bSelect.bmp, bImgs[TouchNum].bmp,
						sNames != null ? sNames[TouchNum] : null, false, btn[TouchNum].MyColor)));
		TouchNum = pos;
		btn[TouchNum].setBackgroundDrawable(
				new BitmapDrawable(makePileBitmap(bSelect.bmp, bImgs[TouchNum].bmp, 
						sNames != null ? sNames[TouchNum] : null, true, btn[TouchNum].MyColor)));
	}
}
