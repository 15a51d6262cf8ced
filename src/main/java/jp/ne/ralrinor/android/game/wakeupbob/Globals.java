/*
 * Shared static helpers and constants for the game: fixed design sizes and frame rate, preference
 * keys with typed get/put wrappers over the default SharedPreferences, random-number helpers that
 * draw on one time-seeded Random, bitmap scaling, and ranking URL building. The ranking path works
 * in three steps. getUid creates and stores an ID on first use. makeAccessKey hashes part of that
 * ID together with the score. makeRankingUrl then puts the score, stored profile values, ID and
 * key into the query. Preferences are always opened through the application context, so any
 * Context from the app reaches the same store.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Random;

public class Globals {

	public static final int _BmpDesignSizeX = 720;
	public static final int _BmpDesignSizeY = 1080;
	public static final int _BmpDesignSizeY_NoAd = 980;
	/**
	 * Frames per second. The derived values use integer division, so 33/2 gives 16, 33/3 gives 11,
	 * 33/4 gives 8 and 33/10 gives 3.
	 */
	public static final int _FPS = 33;
	public static final int _FPSmulti2 = _FPS * 2;
	public static final int _FPSdiv2 = _FPS / 2;
	public static final int _FPSdiv3 = _FPS / 3;
	public static final int _FPSdiv4 = _FPS / 4;
	public static final int _FPSdiv10 = _FPS / 10;
	public static final int _MoveMillSecond = 30;
	
	/**
	 * Preference keys. Each one names a single value in the default SharedPreferences, read and
	 * written through the typed getPreference and putPreference overloads below.
	 */
	public static final String _PREF_USERNAME = "ATCPREF_G4_USERNAME";
	public static final String _PREF_AVATAR = "ATCPREF_G4_AVATAR";
	public static final String _PREF_HIGHSCORE = "ATCPREF_G4_HIGHSCORE";
	public static final String _PREF_INITHELP = "ATCPREF_G4_INITHELP";
	public static final String _PREF_COUNTRY = "ATCPREF_G4_COUNTRY";
	public static final String _PREF_SOUND_ON_OFF = "ATCPREF_G4_SOUND_ON_OFF";
	public static final String _PREF_UNIQUEID = "ATCPREF_G4_UNIQUEID";
	
    public static final String _Def_NONAME = "No Name";
    
	/**
	 * Thirty avatar drawables, so valid indexes run from 0 to 29.
	 */
	public static final int[] _R_AVATARS = {R.drawable.man1,
		R.drawable.man2, R.drawable.man3, R.drawable.man4, R.drawable.man5,
		R.drawable.man6, R.drawable.man7, R.drawable.man8, R.drawable.man9,
		R.drawable.man10, R.drawable.man11, R.drawable.man12, R.drawable.man13,
		R.drawable.man14, R.drawable.man15, R.drawable.man16, R.drawable.man17,
		R.drawable.man18, R.drawable.man19, R.drawable.man20, R.drawable.man21,
		R.drawable.man22, R.drawable.man23, R.drawable.man24, R.drawable.man25,
		R.drawable.man26, R.drawable.man27, R.drawable.man28, R.drawable.man29,
		R.drawable.man30};
	
	/**
	 * Parallel to _S_FLAGS: the drawable and the label at the same index belong together, and
	 * index 0 is the catch-all Other entry, so both arrays must change in step and keep the same
	 * length.
	 */
	public static final int[] _R_FLAGS = {R.drawable.flg_00,
		R.drawable.flg_ae, R.drawable.flg_ar, R.drawable.flg_at, R.drawable.flg_au, R.drawable.flg_be,
		R.drawable.flg_bg, R.drawable.flg_br, R.drawable.flg_ca, R.drawable.flg_ch, R.drawable.flg_cl,
		R.drawable.flg_cn, R.drawable.flg_cz, R.drawable.flg_de, R.drawable.flg_dk, R.drawable.flg_ee,
		R.drawable.flg_eg, R.drawable.flg_es, R.drawable.flg_fi, R.drawable.flg_fr, R.drawable.flg_gb,
		R.drawable.flg_gr, R.drawable.flg_hk, R.drawable.flg_hr, R.drawable.flg_hu, R.drawable.flg_id,
		R.drawable.flg_ie, R.drawable.flg_il, R.drawable.flg_in, R.drawable.flg_it, R.drawable.flg_jp,
		R.drawable.flg_kr, R.drawable.flg_lt, R.drawable.flg_mx, R.drawable.flg_my, R.drawable.flg_nl,
		R.drawable.flg_no, R.drawable.flg_nz, R.drawable.flg_ph, R.drawable.flg_pl, R.drawable.flg_pt,
		R.drawable.flg_ro, R.drawable.flg_rs, R.drawable.flg_ru, R.drawable.flg_se, R.drawable.flg_sg,
		R.drawable.flg_si, R.drawable.flg_sk, R.drawable.flg_th, R.drawable.flg_tr, R.drawable.flg_tw,
		R.drawable.flg_ua, R.drawable.flg_us, R.drawable.flg_vn, R.drawable.flg_za};
	
	public static final String[] _S_FLAGS = {"Other",
		"AE", "AR", "AT", "AU", "BE",
		"BG", "BR", "CA", "CH", "CL",
		"CN", "CZ", "DE", "DK", "EE",
		"EG", "ES", "FI", "FR", "GB",
		"GR", "HK", "HR", "HU", "ID",
		"IE", "IL", "IN", "IT", "JP",
		"KR", "LT", "MX", "MY", "NL",
		"NO", "NZ", "PH", "PL", "PT",
		"RO", "RS", "RU", "SE", "SG",
		"SI", "SK", "TH", "TR", "TW",
		"UA", "US", "VN", "ZA"};

	public static final String _MyAppUrlJp = "http://www.studio.example/app/CasualGame_and/index.html";
	public static final String _MyAppUrlEn = "http://www.studio.example/app/CasualGame_and/index_en.html";
	public static final String _RankingWebViewHost = "cg04.studio.example";
	public static final String _RankingWebViewUrl = "http://cg04.studio.example/ranking/index.php";
	public static final String _RankingRealTimeUrl = "http://cg04.studio.example/ranking/rtr.php";
	public static final String _SaitenUrlJp = "http://app.studio.example/saiten/and/index.php?mp=g4";
	public static final String _SaitenUrlEn = "http://app.studio.example/saiten/and/index_en.php?mp=g4";
	
	public static final String _WebAdTitle = "SplashAd";
	public static final String _TitleWebAdUrlJp = "http://vp01.studio.example/splash/and/index.php?mp=g4&utm_source=and&utm_medium=cg4&utm_campaign=splash";
	public static final String _TitleWebAdUrlEn = "http://vp01.studio.example/splash/and/index_en.php?mp=g4&utm_source=and&utm_medium=cg4&utm_campaign=splash";
	
	public static final String _YuuChanUrl = "http://ad.applipromotion.com/v2h/wall?os=android&ak=YOUR_APP_KEY";
	
	public static final boolean _isLog = false;
	
	public static Dialog dialogH = null;
	public static void Log(String txt) {
	}
	
	/**
	 * Stored under the sound key. getSoundOk falls back to true when nothing has been saved, so
	 * sound starts switched on for a fresh install.
	 */
	public static void putSoundOk(Context con, boolean isSoundOk) {
		Globals.putPreference(con.getApplicationContext(), Globals._PREF_SOUND_ON_OFF, isSoundOk);
	}
	public static boolean getSoundOk(Context con) {
		return Globals.getPreference(con.getApplicationContext(), Globals._PREF_SOUND_ON_OFF, true);
	}
	
	/**
	 * One generator shared by the Random* helpers below, seeded from the clock when the class
	 * loads.
	 */
	public static final Random rand = new Random(System.currentTimeMillis());
	public static boolean RandomTF() {
		return rand.nextBoolean();
	}

	/**
	 * Returns 0 to num-1. num must be positive, or nextInt throws IllegalArgumentException.
	 */
	public static int RandomNum(int num) {
		return rand.nextInt(num);
	}
	
	/**
	 * Inclusive on both ends: RandomNum(3, 5) calls RandomNum(3) for 0..2 and adds 3, giving 3, 4
	 * or 5. n2 must not be below n1.
	 */
	public static int RandomNum(int n1, int n2) {
		return RandomNum(n2 - n1 + 1) + n1;
	}

	/**
	 * Magnitude 0..num-1 with a coin-flip sign, so RandomNumPM(5) ranges from -4 to 4. 0 comes up
	 * twice as often as any other single value, because both signs map to it (1/5 against 1/10).
	 */
	public static int RandomNumPM(int num) {
		int nRet = RandomNum(num);
		if (RandomTF() == false) {
			nRet *= -1;
		}
		return nRet;
	}
	/**
	 * Uniform in [0, num).
	 */
	public static float RandomFloat(int num) {
		return rand.nextFloat() * num;
	}
	
	public static int RandomPM() {
		if (Globals.RandomTF()) {
			return 1;
		} else {
			return -1;
		}
	}
	
	/**
	 * Uniform in [f1, f2): nextFloat gives [0, 1), which is scaled by the span and then shifted by
	 * f1.
	 */
	public static float RandomRangeFNum(float f1, float f2) {
		return (f2 - f1) * rand.nextFloat() + f1;
	}
	
	/**
	 * Wraps by at most one turn: 370 becomes 10 and -30 becomes 330, so inputs in [-360, 720) end
	 * in [0, 360), while values further out stay outside that range.
	 */
	public static float ChkDeg(float fdeg) {
		float fRet = fdeg;
		if (fRet >= 360) {
			fRet -= 360;
		}
		if (fRet < 0.f) {
			fRet += 360;
		}
		return fRet;
	}

	/**
	 * True with a chance of 1 in per: RandomPer(4) draws 0..3 and succeeds only on 0, so about 25%
	 * of calls return true. RandomPer(1) is always true.
	 */
	public static boolean RandomPer(int per) {
		per = Globals.RandomNum(per);
		if (per == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void PutHelpDialog(Context con) {
	}
	
	/**
	 * Returns true whenever the system hands back any active NetworkInfo; the connected state of
	 * that network is not examined.
	 */
	public static boolean isNetWorkConnection(Context con) {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * One channel is drawn high (200..254) and the other two mid to high (128..255), which gives a
	 * light tint. Red leads with chance 1/3, then the coin flip splits the rest so green and blue
	 * each lead with chance 1/3.
	 */
	public static int RandomColor() {
		int nRet = Color.RED;
		if (Globals.RandomNum(3) == 0) {
			nRet = Color.rgb(Globals.RandomNum(55) + 200, Globals.RandomNum(128) + 128, Globals.RandomNum(128) + 128);
		} else if (Globals.RandomTF()) {
			nRet = Color.rgb(Globals.RandomNum(128) + 128, Globals.RandomNum(55) + 200, Globals.RandomNum(128) + 128);
		} else {
			nRet = Color.rgb(Globals.RandomNum(128) + 128, Globals.RandomNum(128) + 128, Globals.RandomNum(55) + 200);
		}
		return nRet;
	}

	/**
	 * Gives the same inclusive range as RandomNum(n1, n2), but calls the shared generator
	 * directly.
	 */
	public static int RandomNum2(int n1, int n2) {
		return rand.nextInt(n2 - n1 + 1) + n1;
	}

	/**
	 * Decodes the resource, then redraws it scaled by Wsize / BmpBaseSize onto a new ARGB_8888
	 * bitmap. For example, Wsize 1080 with base 720 gives a factor of 1.5, so a 100x40 image
	 * becomes 150x60. Sizes are truncated to int, so a result under one pixel makes createBitmap
	 * throw.
	 */
	public static Bitmap getBitmapOptSize(Context con, int Res, int Wsize, int BmpBaseSize) {
		Bitmap bmp = null;
		float display = (float) Wsize / BmpBaseSize;
		Bitmap bmpB = BitmapFactory.decodeResource(con.getResources(),Res);
		int bX = (int)(bmpB.getWidth() * display);
		int bY = (int)(bmpB.getHeight() * display);
		bmp = Bitmap.createBitmap(bX, bY, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawBitmap(bmpB, new Rect(0,0,bmpB.getWidth(),bmpB.getHeight()), new Rect(0,0,bX,bY), null);
		// The decoded source is recycled straight away; only the scaled copy is returned, and the
		// caller owns it.
		bmpB.recycle();
		return bmp;
	}

	/**
	 * Total distance over one second of frames, where speed is multiplied by m before each frame's
	 * step is added. sp 10 with m 0.5 gives 5 + 2.5 + 1.25 + ..., about 10; with m 1 the result is
	 * 33 times sp.
	 */
	public static float caclFpsMulti(float sp, float m) {
		float ret = 0.f;
		for (int i = 0;i < _FPS; i++) {
			sp *= m;
			ret += sp;
		}
		return ret;
	}
	
	/**
	 * The getters and putters below each look up the default SharedPreferences through the
	 * application context. The put overloads use commit, so the write is finished before they
	 * return. Reading a key with a getter of a different type from the one stored throws
	 * ClassCastException.
	 */
	public static boolean getPreference(Context con, String name, boolean Def) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		return sp.getBoolean(name, Def);
	}
	public static int getPreference(Context con, String name, int Def) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		return sp.getInt(name, Def);
	}
	public static float getPreference(Context con, String name, float Def) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		return sp.getFloat(name, Def);
	}
	public static long getPreference(Context con, String name, long Def) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		return sp.getLong(name, Def);
	}
	public static String getPreference(Context con, String name, String Def) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		return sp.getString(name, Def);
	}

	public static void putPreference(Context con, String name, boolean val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		sp.edit().putBoolean(name, val).commit();
	}
	public static void putPreference(Context con, String name, int val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		sp.edit().putInt(name, val).commit();
	}
	public static void putPreference(Context con, String name, float val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		sp.edit().putFloat(name, val).commit();
	}
	public static void putPreference(Context con, String name, long val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		sp.edit().putLong(name, val).commit();
	}
	public static void putPreference(Context con, String name, String val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
		sp.edit().putString(name, val).commit();
	}

	/**
	 * Sends two hide requests. HIDE_IMPLICIT_ONLY closes a keyboard that was opened implicitly,
	 * and HIDE_NOT_ALWAYS also closes one opened explicitly, unless it was forced. Any exception
	 * is caught here and never reaches the caller.
	 */
	public static void eraseSoftwareKeyboard(Context con, View v) {
		try {
			InputMethodManager imm = (InputMethodManager)con.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log("*** [eraseSoftwareKeyboard] Exception! e=" + e.toString());
		}
	}

	/**
	 * Builds the ID lazily. When the stored value is empty, it joins a 5-character prefix, the
	 * 14-digit timestamp and 6 random characters (25 characters in all) and stores the result.
	 * Later calls return that same stored value.
	 */
	public static String getUid(Context con) {
		String uid = Globals.getPreference(con, Globals._PREF_UNIQUEID, "");
		if ((uid == null) || uid.equals("")) {
			uid = "AIDG4" + getYmdHis() + randmoji(6);
			Globals.putPreference(con, Globals._PREF_UNIQUEID, uid);
			Log("[Globals] getUID : make uid 1st");
		}
		Log("[Globals] getUID : return uid=" + uid);
		return uid;
	}

	/**
	 * Query keys: h is the score (not encoded), n the URL-encoded user name (the default name when
	 * unset), a the avatar index, f the country index (both 0 when unset), u the ID, and k the
	 * hash from makeAccessKey over that ID and score.
	 */
	public static String makeRankingUrl(Context con, String HighScore) {
		StringBuilder sb = new StringBuilder();
		String uid = getUid(con);
		String keymake = makeAccessKey(uid, HighScore);

		sb.append(_RankingWebViewUrl).append("?h=").append(HighScore)
				.append("&n=").append(Uri.encode(Globals.getPreference(con, _PREF_USERNAME, Globals._Def_NONAME)))
				.append("&a=").append(Globals.getPreference(con, _PREF_AVATAR, 0))
				.append("&f=").append(Globals.getPreference(con, _PREF_COUNTRY, 0))
				.append("&u=").append(getUid(con))
				.append("&k=").append(keymake);
		
		return sb.toString();
	}

	/**
	 * Only the score and the flag are appended, and neither is encoded, so NowScore must already
	 * be safe to use in a URL.
	 */
	public static String makeRealTimeRankingUrl(Context con, String NowScore, int Flag) {
		StringBuilder sb = new StringBuilder();
		sb.append(_RankingRealTimeUrl)
		.append("?p=").append(NowScore)
		.append("&f=").append(Flag);

		return sb.toString();
	}

	/**
	 * The hashed text joins a fixed prefix, the ID from its tenth character onward, and the score.
	 * substring(9) drops the 5-character prefix and 4-digit year that getUid puts first; it throws
	 * for an ID shorter than 9 characters. getBytes uses the platform default charset.
	 */
	public static String makeAccessKey(String uid, String point) {
		String sTmp = "KeyMake" + uid.substring(9) + point;
		Log("[Globals] hash String=" + sTmp);
		byte[] b = sTmp.getBytes();
		byte[] hash;
		StringBuffer hexString;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(b, 0, b.length);
			hash = md.digest();
			hexString = new StringBuffer();
			// Each digest byte becomes two lowercase hex digits, with a leading zero for values
			// below 0x10 (byte 0x0a gives 0a), so the 16-byte MD5 becomes 32 characters.
			for (int i = 0; i < hash.length; i++) {
				if ((0xff & hash[i]) < 0x10) {
					hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
				} else {
					hexString.append(Integer.toHexString(0xFF & hash[i]));
				}
			}
			Log("[Globals] hash Ok!=" + hexString.toString());
			return hexString.toString();
		} catch (Exception e) {
			Log("[Globals] hash NG");
			return "";
		}
	}

	/**
	 * Local time as yyyyMMddHHmmss, 14 digits. Calendar.MONTH counts from 0, hence the + 1.
	 */
	public static String getYmdHis() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		return String.format("%04d%02d%02d%02d%02d%02d", year, month + 1, day, hours, minutes, seconds);
	}

	/**
	 * Picks num characters from the 62 digits and letters, using its own Random seeded with the
	 * current time rather than the shared rand.
	 */
	public static String randmoji(int num) {
		Random rand = new Random(System.currentTimeMillis());
		String keyM = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int r;
		String ret = "";
		for (int i = 0; i < num; i++) {
			r = rand.nextInt(keyM.length());
			ret += keyM.substring(r, r + 1);
		}
		return ret;
	}

	public static final String[][] _StageData = {
			{ 
		"0000000","0000000","0000000","0000000","0000000","0000000","0000000","0111110" 
			},
			{ 
		"0000000","0000000","0000000","0000000","0000000","0500060","4730646","8180331" 
			},
			{ 
		"0000000","0000000","0000000","0000003","0000001","2000001","1022302","1011101" 
			},
	};
}
