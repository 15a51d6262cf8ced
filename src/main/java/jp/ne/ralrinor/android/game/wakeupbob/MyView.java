/*
 * Keeps drawing off until two things have both happened in either order: the data manager arrives
 * through init and the view gets a size in onSizeChanged. Whichever comes second calls init2,
 * which turns drawing on and queues a redraw. Each draw paints the view black and stacks two
 * background bitmaps from the data manager. destroy turns drawing off again.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class MyView extends View {
	MyDataManager data = null;
	Context con = null;
	Paint paint;
	Handler hanInv = null;

	boolean isDraw;
	boolean isInit;
	boolean isSize;
	
	int MyW;
	int MyH;
	
	public MyView(Context _con) {
		super(_con);
		con = _con;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Redraws are requested through this handler; once destroy clears isDraw, messages still
		// queued do nothing.
		hanInv = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isDraw)
					invalidate();
			}
		};
		isDraw = false;
		isInit = false;
		isSize = false;
	}
	public void init(MyDataManager _data)
	{
		data = _data;
		isInit = true;
		if (isSize)
			init2();
	}
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		MyW = w;
		MyH = h;
		isSize = true;
		if (isInit)
			init2();
	}
	public void init2()
	{
		isDraw = true;
		// This queues the redraw as a message on hanInv instead of calling invalidate directly.
		hanInv.sendEmptyMessage(0);
	}
	public void destroy()
	{
		isDraw = false;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isDraw)
		{
			canvas.drawColor(0xff000000);
			
			canvas.drawBitmap(data.bBg[1].bmp, 0, 0, paint);
			// bBg[0] starts at y = bBg[1].bmpH, so a 120-pixel-high bBg[1] puts bBg[0] at y = 120,
			// directly below it.
			canvas.drawBitmap(data.bBg[0].bmp, 0, data.bBg[1].bmpH, paint);
		}
	}
}
