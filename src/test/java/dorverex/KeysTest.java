/*
 * Presses the menu and back keys on the board and works the dialogs they open, reading each one
 * from Robolectric's latest-dialog record. The menu gives nothing before the deal. Its start-new
 * button hides the board and restarts it. The back dialog's yes button ends the process and clears
 * the game-started flag.
 */
package dorverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import dorverex.activities.ActivityBoard;
import dorverex.remy.lite.R;

/** The menu key and the back key on the board. */
public class KeysTest extends BoardTestBase {

	private Dialog press(int keyCode) {
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Idling lets the main looper show the dialog before it is read; if no dialog has been
		// shown, the result is null.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void menuKeyOffersANewGameOnceMovesAreAllowed() throws Exception {
		launchBoard();
		assertNull("no menu before the game starts", press(KeyEvent.KEYCODE_MENU));
		view("RmyStack").performClick();
		waitUntil("the deal", () -> tile(15).nr() != -1 && quiet());

		Dialog menu = press(KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.dialogChangedMindBtn).performClick();
		assertFalse(menu.isShowing());

		menu = press(KeyEvent.KEYCODE_MENU);
		menu.findViewById(R.id.dialogStartNewBtn).performClick();
		// The board is hidden at once, before the restart finishes.
		assertEquals(View.INVISIBLE, view("LayoutBoard").getVisibility());
		waitUntil("the board to restart", () -> board.isFinishing());
		assertFalse(menu.isShowing());
		assertEquals(ActivityBoard.class.getName(),
				shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyAsksBeforeEndingTheProcess() throws Exception {
		startGame();
		Dialog back = press(KeyEvent.KEYCODE_BACK);
		assertEquals("Back to Main Menu ...", shadowOf(back).getTitle());
		back.findViewById(R.id.RmyBackDialogNo).performClick();
		// removed (the host's removeDialog forgets the dialog; a device also dismisses it)
		assertNull(shadowOf(board).getDialogById(0));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		Dialog again = press(KeyEvent.KEYCODE_BACK);
		// The yes path runs on a newly built dialog, not on the one that was dismissed.
		assertNotSame("the dialog was removed, so it is built anew", back, again);
		again.findViewById(R.id.RmyBackDialogYes).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(globalS.getGameStarted());
	}
}
