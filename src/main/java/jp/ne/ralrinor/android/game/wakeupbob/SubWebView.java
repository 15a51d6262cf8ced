/*
 * Shows a web page inside a framed background, sized as fractions of the screen, with a close
 * button near the bottom. With no network connection it shows a toast and dismisses itself shortly
 * after, without building any views. The web view gets a handler that closes the dialog through
 * windowClose(1), which shows a busy toast. The close button posts message 0 to the sound handler
 * instead. Every dismissal runs MyDestroy to clear the web view and release the bitmaps.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SubWebView extends Dialog {
	
	//********************* Consts 定数 ********************

	public static final long _TimeOut = 15000;
	
	// ***************** variables 変数 ********************
	
	Context con = null;
	Handler hanSound = null;

	MyWebView web = null;
	MyBitmap bHeader = null;
	MyBitmap bMiddle = null;
	MyBitmap bBtnClose = null;
	
	//********************* Constructor 初期化系 **********************
	
	public SubWebView(Context _con, float Wper, float Hper, boolean isJapan, String url, Handler _hanSound){
		super(_con, R.style.Theme_CustomProgressDialog);	// DialogのRClassを指定

		// Kept for the toasts in windowClose; MyDestroy sets it to null.
		con = _con;
		hanSound = _hanSound;
		
		// インスタンス削除イベント
		this.setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
				MyDestroy();
			}
		});
		
		// Early exit: the layout is never built and web stays null, which MyDestroy checks for.
		if( !Globals.isNetWorkConnection(con) ){
			Toast.makeText(con, "Sorry, Network is Not Connected...", Toast.LENGTH_SHORT).show();
			Handler h = new Handler(){
				public void handleMessage(Message msg){
					super.handleMessage(msg);
					dismiss();
				}
			};
			// The dismiss runs from this handler 500 ms later rather than directly inside the
			// constructor.
			h.sendEmptyMessageDelayed(0, 500);
			return;
		}

		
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

		final float per = (float)oyaW / Globals._BmpDesignSizeX;  // 画面の縮尺比
		
		Globals.Log("Now W,H=("+oyaW+","+oyaH+"), Per="+per);
		
		// 画像の読み込み
		bHeader = new MyBitmap(con, isJapan ? R.drawable.b03_bg_ranking : R.drawable.b03_bg_ranking_e, per);
		bMiddle = new MyBitmap(con, R.drawable.b03_bg_ranking2, per);
		bBtnClose = new MyBitmap(con, R.drawable.b03_btn_close, per);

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
		lp1.topMargin = bHeader.bmpH;
		im2.setLayoutParams(lp1);
		im2.setImageBitmap(bMiddle.bmp);
		im2.setScaleType(ImageView.ScaleType.FIT_XY);
		// x button
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				bBtnClose.bmpW, bBtnClose.bmpH, Gravity.LEFT | Gravity.TOP);
		lp2.leftMargin = (int)( (dlgW / 2) - bBtnClose.w2 );
		lp2.topMargin = dlgH - (bBtnClose.bmpH * 2);
		bt1.setLayoutParams(lp2);
		bt1.setBackgroundDrawable(new BitmapDrawable(bBtnClose.bmp));
		bt1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hanSound.sendEmptyMessage(0); 
				dismiss();
			}
		});
		// Web Viewer
		web = new MyWebView(con, url, _TimeOut, new Handler(){
			public void handleMessage(Message msg){
				// Any message on this handler closes the dialog as a failure, showing the busy
				// toast.
				windowClose(1);
			}
		}, true, Globals._RankingWebViewHost);
		// A fully transparent background lets the middle image show through behind the page.
		web.setBackgroundColor(0x00000000);
		final int selectViewWidth = (int)((float)dlgW * 0.9f);	// 90% of Dialog
		// Example: dlgH 800, header 100, close 60 gives (800 - 100 - 120) * 0.9 = 522 px of page
		// height.
		final int selectViewHeight = (int)((float)(dlgH - bHeader.bmpH - (bBtnClose.bmpH * 2)) * 0.9f);	// 90% of the remaining height
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
				selectViewWidth, selectViewHeight, Gravity.LEFT | Gravity.TOP);
		// A 5% margin on each side of a 90% width centres the web view horizontally.
		lp3.leftMargin = (int)((float)dlgW * 0.05f);	// 5%
		// The page starts 5% of the height below the header.
		lp3.topMargin = (int)((float)dlgH * 0.05f) + bHeader.bmpH;	// 5%
		web.setLayoutParams(lp3);
		
		// FrameLayout connect
		ff.addView(im1);	// Background
		ff.addView(im2);	// Background
		ff.addView(bt1);	// x button
		ff.addView(web);	// web view
		
		// Add
		ll.addView(ff);
		
		setContentView(ll);
		setCancelable(true);	// backキーでの終了を許可
		
		wmlp.width = dlgW;
		wmlp.height = dlgH;
		
		
		getWindow().setAttributes(wmlp);
	}
	
	
	//********************* Public Methods **********************

	public void windowClose(int ret){
		if(ret!=0){
			Toast.makeText(con, "Sorry, Network is Busy...", Toast.LENGTH_SHORT).show();
		}else{
			hanSound.sendEmptyMessage(0);
		}
		dismiss();
	}
	
	//********************* Destroy myself! *******************************
	
	public void MyDestroy(){
		con = null;
		hanSound = null;
		// web is null when the constructor exited early on the network check.
		if(web!=null)
			web.MyClear();
		MyDataManager.sub_destroy(bHeader);
		bHeader = null;
		MyDataManager.sub_destroy(bMiddle);
		bMiddle = null;
		MyDataManager.sub_destroy(bBtnClose);
		bBtnClose = null;
	}

}
