/*
 * Runs the game's title screen: it sets up a full-screen window, starts background music and an ad
 * tab, and builds the title view only once the first window focus arrives. At that point the
 * layout sizes are known, so the avatar and flag bitmaps are scaled, a MyAnimeView is created with
 * a name EditText laid over it, and a web ad may be shown over the title area. Taps on the title
 * view come back as Handler messages that open menus, dialogs, links or the game itself. Avatar,
 * country and name choices live in fields until playStart writes them to preferences.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyActivityTitle extends Activity {

	/**
	 * Delay in milliseconds handed to MyWebView for the splash web ad.
	 */
	public static final long _RankingTimeOut = 10000;
	public static final long _WebAdTimeOut = 4000;
	public static final int _BgColor_iconParade = Color.rgb(0, 0, 0);
	public static final int _BgColor_yochan = Color.rgb(0, 177, 44);

	/**
	 * True only when the launching Intent lacks BACK=true; cleared after the web ad is shown so it
	 * appears at most once per activity.
	 */
	boolean isWebAd;
	boolean isJp;
	boolean isSoundOk;
	MyWebView webAd = null;
	MySoundT sound = null;
	MyAnimeView anmv = null;
	EditText eName = null;
	boolean isSetting = false;
	/**
	 * Current avatar and flag indexes into bAvatars and bFlags, loaded from preferences in
	 * onCreate and changed by the selection dialogs.
	 */
	int AvatarType, FlagType;
	/**
	 * ll0 hosts the web ad, ll1 the title area whose size sets baseW and baseH, and ll12 the
	 * container that receives the built title view.
	 */
	LinearLayout ll0 = null, ll1 = null, ll11 = null, ll12 = null;
	MyBitmap[] bAvatars, bFlags;
	/**
	 * Pixel size of ll1 taken at first focus; it scales the bitmaps and sizes MyAnimeView.
	 */
	int baseW, baseH;
	RalrinorAdTabV2 atechad;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setContentView(R.layout.maintitle);
		isJp = getResources().getText(R.string.Lang).equals("jp");
		LinearLayout ads = (LinearLayout) findViewById(R.id.adst);
		atechad = new RalrinorAdTabV2(this, this, ads);
		atechad.start();
		// A caller returning here sets BACK=true, which suppresses the splash web ad.
		isWebAd = !getIntent().getBooleanExtra("BACK", false);
		isSoundOk = Globals.getSoundOk(this);
		AvatarType = Globals.getPreference(this, Globals._PREF_AVATAR, 0);
		FlagType = Globals.getPreference(this, Globals._PREF_COUNTRY, 0);
		// Called for its side effect only; the returned value is discarded.
		Globals.getUid(this); // UID作成用
		// 暫定 Wait
		long Now1 = System.currentTimeMillis();
		long Now2;
		// Spins until at least 1000 ms have passed since Now1, holding onCreate for that second.
		do {
			Now2 = System.currentTimeMillis();
		} while ((Now1 + 1000) > Now2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		atechad.resume();
		// onPause releases and nulls sound, so each resume builds a new player and restarts the
		// BGM.
		if (sound == null) {
			sound = new MySoundT(this, isSoundOk);
			sound.playBgm();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		atechad.restart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		atechad.stop();
		// Assumes onResume ran first; sound is only null between pause and the next resume.
		sound.release();
		sound = null;
	}

	@Override
	protected void onDestroy() {
		// Views and the ad tab are torn down before the bitmap arrays they draw from are
		// destroyed.
		if (webAd != null) {
			webAd.MyClear();
			webAd = null;
		}
		if (anmv != null) {
			anmv.MyDestroy();
			anmv = null;
		}
		super.onDestroy();
		atechad.destroy();
		atechad = null;
		MyDataManager.sub_destroy1(bAvatars);
		MyDataManager.sub_destroy1(bFlags);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the web ad is up, Back or Search closes it; otherwise, if the ad tab reports
		// isBead, its finish screen is shown. Both paths return false without calling
		// super.onKeyDown, so the default key handling is skipped for that press.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
			if (webAd != null) {
				EralseWebAd();
				return false;
			}
			if ((atechad != null) && atechad.isBead) {
				atechad.showFinish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.MENU1T);
		menu.add(0, 2, 0, R.string.MENU2);
		menu.add(0, 3, 0, R.string.MENU3);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Quit goes through the ad tab's finish screen when isBead is set, and finish() is
			// called directly otherwise.
			if ((atechad != null) && atechad.isBead) {
				atechad.showFinish();
			} else {
				finish();
			}
			break;
		case 2:
			Intent it1 = new Intent(Intent.ACTION_VIEW, Uri.parse(isJp
					? "http://app.example/saiten/and/index.php?mp=g4"
					: "http://app.example/saiten/and/index_en.php?mp=g4"));
			startActivity(it1);
			break;
		case 3:
			putList();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View sizes are zero until layout runs, so the build waits for focus; isSetting keeps
		// later focus changes, such as after a dialog closes, from building the view again.
		if (hasFocus) {
			Globals.Log("onWindowFocusChanged! hasFocus=" + hasFocus);
			if (!isSetting) {
				isSetting = true;
				ll0 = (LinearLayout) findViewById(R.id.id_llt0);
				ll1 = (LinearLayout) findViewById(R.id.id_llt1);
				ll11 = (LinearLayout) findViewById(R.id.id_llt11);
				ll12 = (LinearLayout) findViewById(R.id.id_llt12);
				Globals.Log("onWindowFocusChanged : LL Size webad=(" + ll0.getWidth() + "," + ll0.getHeight() + ")");
				Globals.Log("onWindowFocusChanged : LL Size View1=(" + ll1.getWidth() + "," + ll1.getHeight() + ")");
				Globals.Log("onWindowFocusChanged : LL Size icons=(" + ll11.getWidth() + "," + ll11.getHeight() + ")");
				Globals.Log("onWindowFocusChanged : LL Size title=(" + ll12.getWidth() + "," + ll12.getHeight() + ")");
				baseW = ll1.getWidth();
				baseH = ll1.getHeight();
				// ll12 is stretched to fill its parent before makeTitle adds the frame into it.
				ll12.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				makeTitle(ll12);
				if (isWebAd) {
					Globals.Log("onWindowFocusChanged : Web koukoku");
					PutWebAd(ll0, ll1, isJp
							? "http://splash.example/splash/and/index.php?mp=g4&utm_source=and&utm_medium=cg4&utm_campaign=splash"
							: "http://splash.example/splash/and/index_en.php?mp=g4&utm_source=and&utm_medium=cg4&utm_campaign=splash");
					isWebAd = false;
				}
				Globals.Log("onWindowFocusChanged : OK!");
			}
		}
	}

	/**
	 * Hides the title area and shows ll0 for the ad. With no network it collapses back at once
	 * through EralseWebAd. Otherwise the timeout, close and not-found handlers all call
	 * EralseWebAd, and a successful load calls DispOkWebAd.
	 */
	public void PutWebAd(LinearLayout ll0, LinearLayout ll1, String url) {
		ll0.setVisibility(LinearLayout.VISIBLE);
		ll1.setVisibility(LinearLayout.GONE);
		if (!Globals.isNetWorkConnection(this)) {
			EralseWebAd();
		} else {
			webAd = new MyWebView(this, url, _WebAdTimeOut, new Handler() {
				public void handleMessage(Message msg) {
					EralseWebAd();
				}
			}, false, null);
			webAd.setBackgroundColor(Color.TRANSPARENT);
			webAd.MyEnableClose(true, new Handler() {
				public void handleMessage(Message msg) {
					EralseWebAd();
				}
			});
			webAd.MyEnableNotFound(true, new Handler() {
				public void handleMessage(Message msg) {
					EralseWebAd();
				}
			}, Globals._WebAdTitle);
			webAd.setLoadOk(new Handler() {
				public void handleMessage(Message msg) {
					DispOkWebAd();
				}
			});
			ll0.addView(webAd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Reveals the title area once the ad page has loaded, while ll0 stays visible.
	 */
	public void DispOkWebAd() {
		ll1.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * Can be called more than once, for example by both the timeout and the close handlers,
	 * because the null check skips removal after the first call. It needs ll0, ll1, ll11 and ll12
	 * set, which onWindowFocusChanged does first.
	 */
	public void EralseWebAd() {
		if (webAd != null) {
			ll0.removeView(webAd);
			webAd.MyClear();
			webAd = null;
		}
		ll0.setVisibility(LinearLayout.GONE);
		ll1.setVisibility(LinearLayout.VISIBLE);
		Globals.Log("EralseWebAd : Close! LL Size 0=(" + ll0.getWidth() + "," + ll0.getHeight() + "), 1=("
				+ ll1.getWidth() + "," + ll1.getHeight() + ")," + " 11=(" + ll11.getWidth() + "," + ll11.getHeight()
				+ "), 12=(" + ll12.getWidth() + "," + ll12.getHeight() + ")");
	}

	public void makeTitle(LinearLayout container) {
		// Maps msg.what codes 1 to 8 coming from MyAnimeView to title actions; other codes are
		// ignored.
		Handler han1 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					putList();
					break;
				case 2:
					putHelp();
					break;
				case 3:
					SoundOnOff();
					break;
				case 4:
					playStart();
					break;
				case 5:
					putRanking();
					break;
				case 6:
					putAvater();
					break;
				case 7:
					putCountry();
					break;
				case 8:
					goYuchan();
					break;
				}
			}
		};
		// Any message from MyAnimeView on this handler plays the button sound, whatever its what
		// value.
		Handler han2 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SoundPlay(msg.what);
			}
		};
		// Scale factor from the design width to the real width; if baseW were twice
		// _BmpDesignSizeX, parW would be 2.0, used for both x and y.
		float parW = (float) baseW / Globals._BmpDesignSizeX;
		Globals.Log("Bitmap Avatar Load...");
		bAvatars = new MyBitmap[Globals._R_AVATARS.length];
		for (int i = 0; i < Globals._R_AVATARS.length; i++) {
			bAvatars[i] = new MyBitmap(this, Globals._R_AVATARS[i], parW, parW);
		}
		Globals.Log("Bitmap Avatar Load OK!");
		Globals.Log("Bitmap Flags Load...");
		bFlags = new MyBitmap[Globals._R_FLAGS.length];
		for (int i = 0; i < Globals._R_FLAGS.length; i++) {
			bFlags[i] = new MyBitmap(this, Globals._R_FLAGS[i], parW, parW);
		}
		Globals.Log("Bitmap Flags Load OK!");
		anmv = new MyAnimeView(this, baseW, baseH, isJp, han1, han2, bAvatars, bFlags, AvatarType, FlagType);
		anmv.setSound(isSoundOk);
		eName = new EditText(this);
		Rect rec = anmv.getEdtTxtPos();
		Point poi = anmv.getEdtTxtWH();
		// The EditText is sized and offset from the top-left corner of the frame to match the name
		// box MyAnimeView reports, so it lands over the drawn field.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(poi.x, poi.y, Gravity.TOP | Gravity.LEFT);
		lp.leftMargin = rec.left;
		lp.topMargin = rec.top;
		eName.setLayoutParams(lp);
		eName.setText("");
		// Fully transparent background, so only the text shows over the animation.
		eName.setBackgroundColor(Color.argb(0, 0, 0, 0));
		eName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an Enter key event hides the keyboard and returns focus to the animation
				// view; the method returns true in every case, consuming each editor action.
				if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Hide Key
					Globals.eraseSoftwareKeyboard(MyActivityTitle.this, v);
					if (anmv != null) {
						anmv.requestFocus();
					}
				}
				return true;
			}
		});
		eName.setText(Globals.getPreference(this, Globals._PREF_USERNAME, ""));
		eName.setMaxLines(1);
		InputFilter[] inpf = new InputFilter[1];
		// Names longer than 16 characters are cut off at input.
		inpf[0] = new InputFilter.LengthFilter(16); // Filter
		eName.setFilters(inpf);
		eName.setHint(Globals._Def_NONAME); // HintText
		eName.setHintTextColor(Color.GRAY); // HintText Color
		eName.setTextColor(Color.BLACK); // Text Color
		eName.setShadowLayer(5.0f, 5.0f, 8.0f, Color.LTGRAY);
		eName.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		// anmv is added before eName, so the EditText is drawn on top of it.
		FrameLayout frame = new FrameLayout(this);
		frame.addView(anmv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		frame.addView(eName);
		container.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		anmv.requestFocus();
	}

	public void putList() {
		Intent it2 = new Intent(Intent.ACTION_VIEW, Uri.parse(isJp
				? "http://www.example/app/CasualGame_and/index.html"
				: "http://www.example/app/CasualGame_and/index_en.html"));
		startActivity(it2);
	}

	public void putHelp() {
		Handler hanSounding = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SoundPlay(1);
			}
		};
		SubHelpDialog dlg = new SubHelpDialog(this, isJp, R.drawable.b03_bg_help_j, R.drawable.b03_bg_help_e, hanSounding);
		dlg.show();
	}

	/**
	 * Flips the setting, saves it, and passes it to the view and the player when they exist.
	 */
	public void SoundOnOff() {
		isSoundOk = !isSoundOk;
		Globals.putSoundOk(this, isSoundOk);
		if (anmv != null) {
			anmv.setSound(isSoundOk);
		}
		if (sound != null) {
			sound.SoundOk(isSoundOk);
		}
	}

	/**
	 * An empty name is stored as _Def_NONAME. Avatar and country are saved only here, so choices
	 * made in the dialogs are lost if the title is left another way.
	 */
	public void playStart() {
		if (eName != null) {
			String nm = eName.getText().toString();
			if ((nm == null) || (nm.length() == 0)) {
				nm = Globals._Def_NONAME;
			}
			Globals.putPreference(this, Globals._PREF_USERNAME, nm);
			Globals.putPreference(this, Globals._PREF_AVATAR, AvatarType);
			Globals.putPreference(this, Globals._PREF_COUNTRY, FlagType);
		}
		Intent it = new Intent(this, MyActivity.class);
		startActivity(it);
		// The title activity is finished, so it is not kept under the game.
		finish();
	}

	public void putRanking() {
		Globals.Log("Button! ranking!");
		Handler hanSounding = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SoundPlay(1);
			}
		};
		// 送信したいデータの用意
		long HighScore = Globals.getPreference(this, Globals._PREF_HIGHSCORE, 0L);
		// The stored high score, 0 if none, is sent as a decimal string in the ranking URL.
		String url = Globals.makeRankingUrl(this, String.valueOf(HighScore));
		Globals.Log("[MyActTitle] URL=" + url);
		SubWebView dlg = new SubWebView(this, 0.94f, 1.f, isJp, url, hanSounding);
		dlg.show();
	}

	/**
	 * The dialog reports the chosen index back as msg.what on hanCallBack, and button taps inside
	 * it play the sound through hanSounding.
	 */
	public void putAvater() {
		Handler hanCallBack = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				putAvaterRet(msg.what);
			}
		};
		Handler hanSounding = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SoundPlay(1);
			}
		};
		SubDialog dlg = new SubDialog(this, 0.8f, 1.0f, isJp, R.drawable.b02_bg_avatar, 
				R.drawable.b02_bg_avatar_e, bAvatars, null, AvatarType, hanCallBack, hanSounding);
		dlg.show();
		Globals.Log("Button! Avater!");
	}

	/**
	 * Updates the field and redraws the title with the new avatar and the current flag; nothing is
	 * saved to preferences here.
	 */
	public void putAvaterRet(int num) {
		Globals.Log("Button! Avater Ret=" + num);
		AvatarType = num;
		anmv.inv(AvatarType, FlagType);
	}

	public void putCountry() {
		Handler hanCallBack = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				putCountryRet(msg.what);
			}
		};
		Handler hanSounding = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				SoundPlay(1);
			}
		};
		// Same flow as putAvater, but with the flag bitmaps, the _S_FLAGS list and the current
		// FlagType.
		SubDialog dlg = new SubDialog(this, 0.8f, 1.0f, isJp, R.drawable.b02_bg_country, 
				R.drawable.b02_bg_country_e, bFlags, Globals._S_FLAGS, FlagType, hanCallBack, hanSounding);
		dlg.show();
		Globals.Log("Button! Country!");
	}

	/**
	 * Updates the field and redraws with the current avatar and the new flag; nothing is saved to
	 * preferences here.
	 */
	public void putCountryRet(int num) {
		Globals.Log("Button! Country Ret=" + num);
		FlagType = num;
		anmv.inv(AvatarType, FlagType);
	}

	public void goYuchan() {
		Intent it = new Intent(Intent.ACTION_VIEW,
				Uri.parse(Globals._YuuChanUrl));
		startActivity(it);
	}

	public void SoundPlay(int num) {
		// Every sound request plays the button sound; num is not used
		if (sound != null) {
			// sound is null while paused, so requests arriving then are dropped silently.
			sound.playButton();
		}
	}

}
