/*
 * Starts the rules and sessions screens by explicit intent on a portrait 480 by 800 screen,
 * without the board test base. It checks the widths of the rules screen's tile rows against a
 * width taken from the shorter side, and that the back key there ends the process. With the
 * sessions screen started after the board, a controller reply must reach the main looper yet show
 * no toast, and the first button must open the new-session dialog.
 */
package dorverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import dorverex.activities.ActivityBoard;
import dorverex.activities.ActivityRules;
import dorverex.activities.ActivitySessions;
import dorverex.communication.Messenger;
import dorverex.controller.ControllerSingleton;
import dorverex.remy.lite.R;

/** The rules and sessions screens, started as the host starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ScreensTest {

	private <T extends Activity> T start(Class<T> cls) {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls.getName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void rulesRowsAreThreeToFiveTilesOfFifteenPercentOfTheShorterSide() {
		ActivityRules rules = start(ActivityRules.class);
		// Fifteen percent of 480 is 72, so a row of four tiles must have a layout width of 288.
		int tile = 480 * 15 / 100;
		int[][] rows = { { R.id.RmyValidRuns1stRow, 4 }, { R.id.RmyValidRuns2ndRow, 3 }, { R.id.RmyValidRuns3rdRow, 5 },
				{ R.id.RmyValidGroups1stRow, 4 }, { R.id.RmyValidGroups2ndRow, 3 }, { R.id.RmyInvalidRuns1stRow1, 3 },
				{ R.id.RmyInvalidRuns2ndRow1, 3 }, { R.id.RmyInvalidRuns3rdRow1, 3 }, { R.id.RmyInvalidRuns1stRow2, 4 },
				{ R.id.RmyInvalidRuns1stRow3, 4 }, { R.id.RmyInvalidGroups1stRow1, 5 }, { R.id.RmyInvalidGroups1stRow2, 4 } };
		for (int[] row : rows) {
			assertEquals(rules.getResources().getResourceEntryName(row[0]), row[1] * tile,
					rules.findViewById(row[0]).getLayoutParams().width);
		}

		rules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void sessionsTakesTheControllersRepliesAndItsButtonOpensTheNewSessionDialog() throws Exception {
		start(ActivityBoard.class);
		ActivitySessions sessions = start(ActivitySessions.class);
		// a new-version reply now goes to the sessions screen, which ignores it, not to the board
		Messenger mess = new Messenger(1102);
		mess.addContent("string", "99999");
		ControllerSingleton.getControllerSingleton().enqueue(mess);
		// Sleeps up to ten seconds without running the looper, so the reply's arrival can be
		// asserted before idle() handles it.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		assertFalse("the reply is delivered", shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		ViewGroup content = sessions.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Create new session", shadowOf(dialog).getTitle());
	}
}
