/*
 * Ends a dealt game in one of two ways: it injects the user's winning discard into the controller,
 * or it hands the opponent a hand that the user's discard completes. It then reads the end-of-game
 * dialog from Robolectric's latest-dialog record and checks the opponent's tiles it shows and what
 * its two buttons and the back key do.
 */
package dorverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import dorverex.activities.ActivityBoard;
import dorverex.communication.Messenger;
import dorverex.controller.ControllerSingleton;

/** The two wins and the end-of-game dialog's buttons. */
public class EndOfGameTest extends BoardTestBase {

	private Dialog waitForTheDialog(String title) throws InterruptedException {
		// Polls, because the dialog appears only after the game threads have answered, not when
		// the message is enqueued or the tile dropped.
		waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	/** The drawables of the opponent's tiles that the dialog shows, slot by slot (0: empty). */
	private List<Integer> shownTiles(Dialog dialog) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 1; i <= 20; i++) {
			// The twenty slots are looked up on the dialog, not the board; an empty slot counts as
			// 0, so positions line up with the expected list.
			ImageView v = dialog.findViewById(board.getResources().getIdentifier("RmyOppTile_" + i, "id", board.getPackageName()));
			shown.add(v.getDrawable() == null ? 0 : drawableOf(v));
		}
		return shown;
	}

	private List<Integer> drawables(List<Integer> tiles) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int t : tiles) {
			ids.add(t == 0 ? 0 : tileDrawable(t));
		}
		return ids;
	}

	/**
	 * Deals, sets the opponent's hand, and sends the user's discard of the given tile with a board
	 * order of a run and a group, as the board does (302).
	 */
	private Dialog userWinsDiscarding(int tileSlot) throws Exception {
		// With value = number * 10 + colour, 31, 32, 33 is a group of number 3, 71, 81, 91 a run
		// of colour 1, and 54 and 122 are loose.
		setOpponentHand(Arrays.asList(31, 32, 33, 71, 81, 91, 54, 122), Arrays.asList(131));
		Messenger mess = new Messenger(302);
		mess.addContent("tile", value(tile(tileSlot)));
		// After the leading 0, 11, 21, 31 is a run and 42, 43, 44 a group, split by a 0; the
		// trailing zeros pad the list to 24 entries.
		mess.addContent("list", new ArrayList<Integer>(Arrays.asList(0, 11, 21, 31, 0, 42, 43, 44, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)));
		ControllerSingleton.getControllerSingleton().enqueue(mess);
		return waitForTheDialog("Wohoo! You've won!");
	}

	@Test
	public void aWinningDiscardShowsTheOpponentsTiles() throws Exception {
		startGame();
		Dialog dialog = userWinsDiscarding(1);
		// its sets first, a blank after each, then its single tiles
		assertEquals(drawables(Arrays.asList(71, 81, 91, 0, 31, 32, 33, 0, 54, 122, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)),
				shownTiles(dialog));
	}

	@Test
	public void opponentWinsWhenItsHandIsAllSets() throws Exception {
		startGame();
		int x = value(tile(1));
		List<Integer> run = runWith(x);
		// Numbers at least two apart from x's and the run's numbers keep the groups built on them
		// from joining the run or each other.
		List<Integer> n = spacedNumbers(x / 10, run.get(0) / 10, run.get(1) / 10);
		List<Integer> hand = new ArrayList<Integer>(run);
		hand.addAll(Arrays.asList(n.get(0) * 10 + 1, n.get(0) * 10 + 2, n.get(0) * 10 + 3, n.get(0) * 10 + 4,
				n.get(1) * 10 + 1, n.get(1) * 10 + 2, n.get(1) * 10 + 3, n.get(1) * 10 + 4,
				n.get(2) * 10 + 1, n.get(2) * 10 + 2, n.get(2) * 10 + 3));
		List<Integer> sets = new ArrayList<Integer>(hand);
		sets.add(x);
		// The extra tile is loose, so sets holds the run, x and the three groups but not this
		// tile, which the opponent is expected to discard.
		hand.add(n.get(3) * 10 + 1);
		setOpponentHand(hand, Arrays.asList(131));

		dragToDiscard(tile(1));
		Dialog dialog = waitForTheDialog("You've lost. Too bad for you.");
		List<Integer> shown = shownTiles(dialog);
		shown.removeAll(Collections.singleton(0));
		List<Integer> expected = drawables(sets);
		Collections.sort(shown);
		Collections.sort(expected);
		assertEquals(expected, shown);
	}

	@Test
	public void anotherGameRebuildsTheBoard() throws Exception {
		startGame();
		userWinsDiscarding(1).findViewById(dorverex.remy.lite.R.id.Button01).performClick();
		// Button01 finishes the board and records the next ActivityBoard intent; Robolectric does
		// not start it, so the test builds it from that intent.
		waitUntil("the board to restart", () -> board.isFinishing());

		Intent restart = shadowOf(board).getNextStartedActivity();
		assertEquals(ActivityBoard.class.getName(), restart.getComponent().getClassName());
		board = Robolectric.buildActivity(ActivityBoard.class, restart).setup().get();
		view("RmyStack").performClick();
		waitUntil("a new deal", () -> tile(15).nr() != -1 && quiet());
	}

	@Test
	public void quitOrBackEndsTheProcess() throws Exception {
		startGame();
		Dialog dialog = userWinsDiscarding(1);
		dialog.findViewById(dorverex.remy.lite.R.id.Button02).performClick();
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(dialog.isShowing());

		ShadowProcess.clearKilledProcesses();
		dialog = userWinsDiscarding(2);
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		waitUntil("the controller to drop flag 2", () -> quiet());
		assertFalse("the board stays", board.isFinishing());
	}
}
