/*
 * Game screen activity. It places a background MyView and a MySurfaceView into two layouts, starts
 * an ad view, and passes lifecycle callbacks on to both the surface view and the ad view. The
 * surface view reports back through hanBack. Menu items open web pages or the help dialog, return
 * to the title screen, or close the screen. On the first launch, help is shown and the surface
 * view is created with bStop true; helpEnd then calls gameStart once the help's handler fires.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MyActivity extends Activity {
	MySurfaceView sv;
	MyView mv;
	RalrinorAdTabV2 atechad;
	Handler hanBack;
	LinearLayout llb;
	LinearLayout llf;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);
		
		llb = (LinearLayout) findViewById(R.id.id_llb);
		llf = (LinearLayout) findViewById(R.id.id_llf);
		
		// Messages from the surface view: what 0 returns to the title screen and what 1 opens the
		// external wall page. Other codes are ignored.
		hanBack = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					backActivity();
				} else if (msg.what == 1) {
					goYuchan();
				}
			}
		};

		Context con = this;
		Boolean bInitHelp = Globals.getPreference(con, Globals._PREF_INITHELP, false);

		Boolean bStop = false;
		// The shown-once flag is saved before the dialog opens, so help appears on its own only on
		// the first launch, even if it is never dismissed.
		if (bInitHelp == false) {
			bStop = true;
			Globals.putPreference(con, Globals._PREF_INITHELP, true);
			// Fires when the help dialog's handler forwards its message, after the button sound,
			// and starts the game through helpEnd.
			putHelp(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					helpEnd();
				}
			});
		}
		
		// mv goes into llb, and sv, which also receives hanBack and the first-launch flag, goes
		// into llf.
		mv = new MyView(this);
		sv = new MySurfaceView(this, mv, hanBack, bStop);
		llb.addView(mv);
		llf.addView(sv);

		LinearLayout ads = (LinearLayout) findViewById(R.id.ads);
		atechad = new RalrinorAdTabV2(this, this, ads, false);
		atechad.start();
	}

	public void helpEnd() {
		sv.gameStart();
	}

	/**
	 * Resume and pause are passed to both the surface view and the ad view. onDestroy also drops
	 * the ad reference after destroying it.
	 */
	protected void onResume() {
		Globals.Log("MyAct: Resume");
		super.onResume();
		sv.Resume();
		atechad.resume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		atechad.restart();
	}

	protected void onPause() {
		Globals.Log("MyAct: Pause");
		super.onPause();
		sv.Pause();
		atechad.stop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		sv.Destroy();
		atechad.destroy();
		atechad = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back and Search call sv.Stopping and return false without calling super, so the
		// activity's default handling for these keys is not run here.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_SEARCH:
			sv.Stopping();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// メニュー項目を追加
		menu.add(0, 1, 0, R.string.MENU1);
		menu.add(0, 2, 0, R.string.MENU2);
		menu.add(0, 3, 0, R.string.MENU3);
		menu.add(0, 4, 0, R.string.MENU4);
		menu.add(0, 5, 0, R.string.MENU1T);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// 選択されたオプションを判別
		switch (item.getItemId()) {
			case 1: {
				backActivity();
				break;
			}
			case 2: {

				String url = getResources().getText(R.string.Lang)
						.equals("jp") ? Globals._SaitenUrlJp
						: Globals._SaitenUrlEn;
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(it);

				break;
			}
			case 3: {
				String url = getResources().getText(R.string.Lang)
						.equals("jp") ? Globals._MyAppUrlJp
						: Globals._MyAppUrlEn;
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(it);
				break;
			}
			case 4: {
				// Passing a null handler means help opened from the menu plays the sound but does
				// not call gameStart again.
				putHelp(null);
				break;
			}
			case 5: {
				EndActivity();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the title activity with BACK set to true and finishes this one, so it is not left on
	 * the back stack.
	 */
	public void backActivity() {
		Intent subActivity = new Intent(this, MyActivityTitle.class);
		subActivity.putExtra("BACK", true);
		startActivity(subActivity);
		finish();
	}
	public void EndActivity() {
		finish();
	}

	public void putHelp(final Handler han) {
		boolean bJp = getResources().getText(R.string.Lang).equals("jp");
		// Runs when the dialog sends its message: plays the button sound, then forwards an empty
		// message to han if one was given.
		Handler hanSounding = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SoundPlay(1);
				if (han != null) {
					han.sendEmptyMessage(0);
				}
			}
		};
		SubHelpDialog dlg = new SubHelpDialog(this, bJp, R.drawable.b03_bg_help_j, R.drawable.b03_bg_help_e, hanSounding);
		dlg.show();
	}
	
	public void goYuchan() {
		String url = Globals._YuuChanUrl;
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(it);
	}
	
	public void SoundPlay(int num) {
		// Plays only when every link from sv down to snd exists; otherwise the call does nothing.
		if ((sv != null) && (sv.Ctrl != null) && (sv.Ctrl.data != null) && (sv.Ctrl.data.snd != null)) {
			sv.Ctrl.data.snd.playButton();
		}
	}
}
