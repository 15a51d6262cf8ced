/*
 * Starts the game as a launcher would. It asks the package manager for the MAIN/LAUNCHER activity
 * in this package, expects exactly one, and builds it from the launch intent. It then checks that
 * the title screen shows its view and has music. playStart must then start MyActivity; the test
 * builds that activity from the started intent and checks that its surface view has a controller.
 */
package jp.ne.ralrinor.android.game.wakeupbob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** Starts the program as a launcher does: the manifest's MAIN/LAUNCHER activity, then Play. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		// Every media source reports a 1000 ms duration so the title music can prepare under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void launcherOpensTitleThenPlayOpensGame() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		// Loading the class by the resolved name ties the test to the manifest entry, not to a
		// fixed class.
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

		MyActivityTitle title = (MyActivityTitle) Robolectric.buildActivity(cls, launch).setup().get();
		// The title view is expected to be shown once the window has focus and the looper has run.
		title.onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		assertNotNull(title.anmv);
		assertNotNull(title.sound.mp);
		assertEquals(View.VISIBLE, title.anmv.getVisibility());

		title.playStart();
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
		MyActivity game = Robolectric.buildActivity(MyActivity.class, next).setup().get();
		assertNotNull(game.sv.Ctrl);
	}
}
