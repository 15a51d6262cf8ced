/*
 * Detects Android 3.0 or later and xlarge-screen devices. isTablet checks isHoneycombAndOver first
 * and answers false on older systems without looking at the screen.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class GlobalsTab {

	// Android  3.0以上
	public static boolean isHoneycombAndOver() {
		boolean isHcAndOver = false;
		try {
			// The HONEYCOMB value is read by reflection, and SDK_INT is compared against whatever
			// value comes back.
			int valHoneyComb = Build.VERSION_CODES.class.getField("HONEYCOMB").getInt(null);
			if (Build.VERSION.SDK_INT >= valHoneyComb) {
				isHcAndOver =  true;
			} else {
				isHcAndOver =  false;
			}
		} catch (Exception e) {
			// エラーが出る時は3.0以上ではないと判断
			isHcAndOver = false;
		}
		return isHcAndOver;
	}

	// タブレット (サイズがXlarge)
	public static boolean isTablet(Context context) {
		boolean isTab = false;
		if (isHoneycombAndOver()) {
			try {
				int valXlarge = Configuration.class.getField("SCREENLAYOUT_SIZE_XLARGE")
						.getInt(null);
				// Masks out the size bits of screenLayout and compares them with the xlarge value,
				// so large and normal screens return false.
				if ((context.getResources().getConfiguration().screenLayout &
						Configuration.SCREENLAYOUT_SIZE_MASK) == valXlarge) {
					isTab = true;
				}
			} catch (Exception e) {
				isTab = false;
			}
		}
		return isTab;
	}

	public static void displayDebugBtns(Activity con, RalrinorAdTabV2 atechad) {
	}
}
