/*
 * Shows the game on a transparent SurfaceView drawn above other views, and owns the MyController.
 * The first surfaceChanged passes the size to the controller and starts a loop thread. Every
 * Globals._MoveMillSecond ms, unless paused, the loop advances the game (unless MoveStop is set)
 * and draws into the locked canvas; otherwise it sleeps 5 ms. Touches reach the controller on the
 * UI thread, while moves and draws run on the loop thread.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{

	MyController Ctrl = null;
	private Context con;

	private Canvas c;
	SurfaceHolder holder;
	private long oldTime;
	private long ms;
	private long nowTime;
	private volatile boolean isRun = false;
	private boolean isStop = false;
		
	private Thread thread;
	
	/**
	 * MoveStop freezes only the game step; frames are still drawn. Stopping() toggles it and a
	 * touch lift clears it.
	 */
	boolean MoveStop;

	public MySurfaceView(Context c, MyView mv, Handler hanBack, boolean isStopGame) {
		super(c);
		con = c;
		setClickable(true);
		setFocusable(true);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		getHolder().addCallback(this);

		oldTime = System.currentTimeMillis();

		MoveStop = false;
		Ctrl = new MyController(con, mv, hanBack, isStopGame);
	}

	public void gameStart(){
		Ctrl.gameStart();
	}

	public void shock(){
		
	}
	
	public void Stopping(){
		MoveStop = !MoveStop;
	}
	public void Resume(){
		Ctrl.resume();
		isStop = false;
	}
	public void Pause(){
		isStop = true;
		Ctrl.pause();
	}
	public void Destroy(){
		Ctrl.destroy();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Globals.Log("MySurfaceView:surfaceChanged W,H="+width+","+height);
		// The controller is told the size on every change but keeps only the first.
		Ctrl.setSize(width, height);
		// isRun stops repeated size changes from starting a second loop thread.
		if (!isRun) {
			isRun = true;
			thread = new Thread(this);
			thread.start();
			
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The method returns only after the loop has seen isRun false and its thread has ended, so
		// no frame is drawn after the surface is gone.
		isRun = false;
		while(thread.isAlive()) {
			
		}
		
	}

	@Override
	public void run() {
		while (isRun) {
			nowTime = System.currentTimeMillis() ;
			ms = nowTime - oldTime;
			
			if (!isStop && ms >= Globals._MoveMillSecond) {

				// Setting oldTime to the current time, not the previous time plus the step, means
				// a late frame pushes back the schedule rather than catching up.
				oldTime = nowTime;
				if (!MoveStop) Ctrl.moves();
				
				c = null;
				holder = null;
				try {
					holder = getHolder();
					// A null canvas makes draws throw; the exception is caught and, with c null,
					// nothing is posted.
					c = holder.lockCanvas();
					Ctrl.draws(c);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (holder != null && c != null) {
					holder.unlockCanvasAndPost(c);
				}
			} else {
				try {
					Thread.sleep(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (Ctrl==null) return super.onTouchEvent(event);

		// While stopped, a touch only resumes the game, on its lift, and none of its events is passed on.
		if(MoveStop){
			if (event.getAction() == MotionEvent.ACTION_UP) MoveStop=false;

		}else{
			Ctrl.putTouchPoint(event.getAction(), event.getX(), event.getY());
		}
		
		
		return super.onTouchEvent(event);
	}
}
