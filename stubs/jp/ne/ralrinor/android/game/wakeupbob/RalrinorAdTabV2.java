package jp.ne.ralrinor.android.game.wakeupbob;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad module, an outside ad service that is not rebuilt here. It shows no ad and
 * only follows the calls that the activities make through their life cycle.
 */
public class RalrinorAdTabV2 {

	/** No finish screen is offered, so the activities' own exit handling applies. */
	public boolean isBead = false;

	Activity act;

	public RalrinorAdTabV2(Activity _act, Context con, LinearLayout ads) {
		act = _act;
	}

	public RalrinorAdTabV2(Activity _act, Context con, LinearLayout ads, boolean isSplash) {
		this(_act, con, ads);
	}

	public void start() {
	}

	public void resume() {
	}

	public void restart() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public void showFinish() {
		act.finish();
	}
}
