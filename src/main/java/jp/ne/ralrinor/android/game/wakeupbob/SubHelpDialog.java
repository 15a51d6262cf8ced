/*
 * Shows a help image as a dialog pinned to the top centre of the screen, sized exactly to that
 * image, with a close button near its bottom. Whether closed by the button or the back key, the
 * dismiss listener posts message 0 to the sound handler and then releases both bitmaps through
 * MyDestroy.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class SubHelpDialog extends Dialog {
	
	//********************* Consts 定数 ********************

	public static final int _BgBmpSize = 672;
	
	//********************* Variables 変数 ********************
	
	Handler hanSound = null;

	MyBitmap bHelp = null;
	MyBitmap bBtnClose = null;
	
	//********************* Constructor 初期化系 **********************
	
	public SubHelpDialog(Context con, boolean isJapan, int BgResJp, int BgResEn, Handler _hanSound){
		super(con, R.style.Theme_CustomProgressDialog);	// DialogのRClassを指定

		hanSound = _hanSound;
		
		// インスタンス削除イベント
		this.setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
				// Sending here rather than in the click handler means the back key also posts the
				// sound message.
				hanSound.sendEmptyMessage(0);
				MyDestroy();
			}
		});

		// WindowManager取得
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();	
		DisplayMetrics metrics = con.getResources().getDisplayMetrics();
		final int oyaW = metrics.widthPixels;
		final int oyaH = metrics.heightPixels;
		
		final float per = (float)oyaW / Globals._BmpDesignSizeX;  // 画面の縮尺比
		
		Globals.Log("Now W,H=("+oyaW+","+oyaH+"), Per="+per);
		
		// 画像の読み込み
		bHelp = new MyBitmap(con, isJapan ? BgResJp : BgResEn, per, (float)oyaH / Globals._BmpDesignSizeY);
		bBtnClose = new MyBitmap(con, R.drawable.b03_btn_close, per);
		
		// The window takes the scaled help image's size, so background and dialog match exactly.
		final int dlgW = bHelp.bmpW;
		final int dlgH = bHelp.bmpH;
		
		// 各レイアウト作成
		LinearLayout ll = new LinearLayout(con);
		FrameLayout ff = new FrameLayout(con);
		ImageView im1 = new ImageView(con);
		Button bt1 = new Button(con);  // x button
		
		// LinearLayoutに、ImageViewを取り付け
		ll.setLayoutParams( new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// FrameLayoutに、ImageViewを取り付け
		ff.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Help
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				bHelp.bmpW, bHelp.bmpH, Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = 0;
		lp.topMargin = 0;
		im1.setLayoutParams(lp);
		im1.setImageBitmap(bHelp.bmp);
		// x button
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				bBtnClose.bmpW, bBtnClose.bmpH, Gravity.LEFT | Gravity.TOP);
		lp2.leftMargin = (int)( (dlgW / 2) - bBtnClose.w2 );
		// Leaves 10 px (two 5 px gaps) below the button, e.g. a 900 px image and 80 px button give
		// top 810 and bottom 890.
		lp2.topMargin = bHelp.bmpH - 5 - bBtnClose.bmpH - 5;
		bt1.setLayoutParams(lp2);
		bt1.setBackgroundDrawable(new BitmapDrawable(bBtnClose.bmp));
		bt1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// FrameLayout connect
		ff.addView(im1);	// Background
		ff.addView(bt1);	// x button
		
		ll.addView(ff);
		
		setContentView(ll);
		setCancelable(true);	// backキーでの終了を許可
		
		wmlp.width = dlgW;
		wmlp.height = dlgH;
		// Pins the window to the top edge, centred horizontally.
		wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		
		getWindow().setAttributes(wmlp);
	}
	
	
	//********************* Destroy myself! *******************************
	public void MyDestroy(){
		MyDataManager.sub_destroy(bHelp);
		bHelp = null;
		MyDataManager.sub_destroy(bBtnClose);
		bBtnClose = null;
	}

}
