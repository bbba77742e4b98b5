/*
 * Plays single turns on a dealt board through real touch events and clicks, then checks slots,
 * drawables and the stack image. Before a user discard, setOpponentHand fixes the opponent's hand
 * and stack so its reply is known: it takes the discard and throws a chosen loose tile, or it
 * draws. Every wait pairs the expected state with quiet(), so the next step begins only when both
 * game threads are idle and no animation runs.
 */
package dorverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import dorverex.activities.Tile;
import dorverex.remy.lite.R;

/** Dealing, rearranging, discarding, the opponent's turn and the two draws. */
public class GameTest extends BoardTestBase {

	/**
	 * Gives the opponent two tiles that make a run with tile 1 and two loose tiles, and discards
	 * tile 1 on the table. Returns the lower loose tile, which the opponent discards once it has
	 * taken tile 1.
	 */
	private int discardToAnOpponentThatWantsIt(List<Integer> stack) {
		int x = value(tile(1));
		// runWith takes the next two numbers of tile 1's colour, or the previous two for numbers
		// 12 and 13; x = 52 gives 62 and 72, and x = 122 gives 112 and 102.
		List<Integer> hand = new ArrayList<Integer>(runWith(x));
		List<Integer> loose = spacedNumbers(x / 10, hand.get(0) / 10, hand.get(1) / 10);
		hand.add(loose.get(0) * 10 + 1);
		// The loose tiles differ in colour and are spaced from every other number, so neither fits
		// a set; spacedNumbers is ascending, so loose.get(0) is the lower one.
		hand.add(loose.get(1) * 10 + 2);
		setOpponentHand(hand, stack);
		dragToDiscard(tile(1));
		return loose.get(0) * 10 + 1;
	}

	private void waitForTheOpponentsDiscard(int expected) throws InterruptedException {
		Tile discard = view("RmyDiscardTile");
		waitUntil("the opponent's discard " + expected, () -> value(discard) == expected && quiet());
	}

	@Test
	public void tappingTheStackDeals() throws Exception {
		launchBoard();
		// Positions are recorded before the deal to prove that dealing changes values and images
		// but moves no tile out of its slot.
		int[][] home = new int[21][];
		for (int i = 1; i <= 20; i++) {
			home[i] = new int[] { tile(i).getLeft(), tile(i).getTop() };
		}
		view("RmyStack").performClick();
		waitUntil("the deal", () -> tile(15).nr() != -1 && quiet());

		assertNull("the arrow is removed", view("RmyTapHereArrow"));
		for (int i = 1; i <= 20; i++) {
			Tile t = tile(i);
			if (i <= 15) {
				assertTrue("number of tile " + i, t.nr() >= 1 && t.nr() <= 13);
				assertTrue("colour of tile " + i, t.color() >= 1 && t.color() <= 4);
				assertEquals(tileDrawable(value(t)), drawableOf(t));
			} else {
				// An nr of -1 marks an empty slot, the same test the deal wait applies to tile 15.
				assertEquals(-1, t.nr());
			}
			assertEquals("tile " + i + " in its slot", Arrays.toString(home[i]),
					Arrays.toString(new int[] { t.getLeft(), t.getTop() }));
		}
	}

	@Test
	public void droppingATileOnAnotherSwapsThem() throws Exception {
		startGame();
		Tile dragged = tile(1), under = tile(5);
		int draggedValue = value(dragged), underValue = value(under);
		int left1 = dragged.getLeft(), left5 = under.getLeft();

		// a drop outside the board and the table sends the tile home
		Tile other = tile(2);
		int left2 = other.getLeft(), top2 = other.getTop();
		// At this screen size, (400, 40) is neither a tile nor the table.
		drag(other, 400, 40);
		waitUntil("tile 2 back home", () -> quiet() && other.getLeft() == left2 && other.getTop() == top2);
		assertEquals(2, other.slot());

		drag(dragged, left5 + under.getWidth() / 2f, under.getTop() + under.getHeight() / 2f);
		// The swap exchanges slot numbers and positions, while each tile keeps its own value.
		waitUntil("the swap", () -> quiet() && dragged.getLeft() == left5);

		assertEquals(5, dragged.slot());
		assertEquals(1, under.slot());
		assertEquals(left1, under.getLeft());
		assertEquals(under.getTop(), dragged.getTop());
		assertEquals(draggedValue, value(dragged));
		assertEquals(underValue, value(under));
	}

	@Test
	public void droppingATileOnTheTableDiscardsIt() throws Exception {
		startGame();
		int x = value(tile(1));
		int opponentsDiscard = discardToAnOpponentThatWantsIt(Arrays.asList(131));

		Tile discard = view("RmyDiscardTile");
		assertEquals(x, value(discard));
		assertEquals(tileDrawable(x), drawableOf(discard));
		assertEquals("the tile left its slot", -1, tile(1).nr());
		assertNull(tile(1).getDrawable());

		// the opponent gets 302, takes the tile and lands its own discard in the discard slot
		int[] slot = { discard.getLeft(), discard.getTop() };
		waitForTheOpponentsDiscard(opponentsDiscard);
		assertEquals(tileDrawable(opponentsDiscard), drawableOf(discard));
		assertEquals(Arrays.toString(slot), Arrays.toString(new int[] { discard.getLeft(), discard.getTop() }));
		// The stack image stays stack7 because the opponent took the discard; a draw shows stack6.
		assertEquals("the opponent did not draw", R.drawable.stack7, drawableOf((ImageView) view("RmyStack")));

		// a second discard must wait for a take: the tile goes home
		Tile second = tile(2);
		int left2 = second.getLeft(), top2 = second.getTop(), value2 = value(second);
		dragToDiscard(second);
		waitUntil("tile 2 back home", () -> quiet() && second.getLeft() == left2 && second.getTop() == top2);
		assertEquals(value2, value(second));
		assertEquals(opponentsDiscard, value(discard));
	}

	@Test
	public void opponentDrawsWhenTheDiscardIsUseless() throws Exception {
		startGame();
		int x = value(tile(1));
		List<Integer> numbers = spacedNumbers(x / 10);
		// The hand is two groups of three and one loose tile, on numbers spaced from x's, so x
		// fits nothing; the opponent draws the loose tile drawn and is expected to discard it.
		List<Integer> hand = new ArrayList<Integer>(Arrays.asList(numbers.get(0) * 10 + 1, numbers.get(0) * 10 + 2,
				numbers.get(0) * 10 + 3, numbers.get(1) * 10 + 1, numbers.get(1) * 10 + 2, numbers.get(1) * 10 + 4,
				numbers.get(2) * 10 + 3));
		int drawn = numbers.get(3) * 10 + 4;
		setOpponentHand(hand, Arrays.asList(drawn, 131));

		dragToDiscard(tile(1));
		waitForTheOpponentsDiscard(drawn);
		assertEquals(R.drawable.stack6, drawableOf((ImageView) view("RmyStack")));
	}

	@Test
	public void tappingTheDiscardTakesIt() throws Exception {
		startGame();
		int taken = discardToAnOpponentThatWantsIt(Arrays.asList(131));
		waitForTheOpponentsDiscard(taken);

		view("RmyDiscardTile").performClick();
		waitUntil("the tile taken", () -> value(tile(1)) == taken && quiet());
		assertEquals(tileDrawable(taken), drawableOf(tile(1)));
		assertEquals(-1, ((Tile) view("RmyDiscardTile")).nr());

		// the user must discard now: the stack gives nothing
		view("RmyStack").performClick();
		idle();
		// Slot 16 would receive a drawn tile, so -1 there shows the tap was refused.
		assertEquals(-1, tile(16).nr());
	}

	@Test
	public void tappingTheStackDrawsATile() throws Exception {
		startGame();
		// 131 stays on top of the stack because the opponent takes the discard rather than
		// drawing, so the user's draw below gets 131.
		int opponentsDiscard = discardToAnOpponentThatWantsIt(Arrays.asList(131, 52));
		waitForTheOpponentsDiscard(opponentsDiscard);

		view("RmyStack").performClick();
		waitUntil("the drawn tile", () -> value(tile(1)) == 131 && quiet());
		assertEquals(tileDrawable(131), drawableOf(tile(1)));
		assertEquals(R.drawable.stack6, drawableOf((ImageView) view("RmyStack")));

		// the user must discard now: a second tap gives nothing
		view("RmyStack").performClick();
		idle();
		assertEquals(-1, tile(16).nr());
		assertEquals(R.drawable.stack6, drawableOf((ImageView) view("RmyStack")));
	}

	@Test
	public void aTapAfterADragWhoseClickWasCancelledTakesTheDiscard() throws Exception {
		startGame();
		int taken = discardToAnOpponentThatWantsIt(Arrays.asList(131));
		waitForTheOpponentsDiscard(taken);

		// a drag to the bottom row in one move: the tile would pass the screen's bottom edge, so
		// it stays and the finger leaves it, which cancels the click
		Tile dragged = tile(2), under = tile(13);
		int[] at = new int[2], to = new int[2];
		dragged.getLocationOnScreen(at);
		under.getLocationOnScreen(to);
		float halfW = dragged.getWidth() / 2f, halfH = dragged.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, at[0] + halfW, at[1] + halfH);
		idle();
		touch(MotionEvent.ACTION_MOVE, to[0] + halfW, to[1] + halfH);
		idle();
		touch(MotionEvent.ACTION_UP, to[0] + halfW, to[1] + halfH);
		waitUntil("the swap", () -> quiet() && dragged.slot() == 13);

		Tile discard = view("RmyDiscardTile");
		discard.getLocationOnScreen(at);
		// DOWN and UP without an idle in between make one tap, which must take the tile at once,
		// even though the previous gesture's click was cancelled.
		touch(MotionEvent.ACTION_DOWN, at[0] + discard.getWidth() / 2f, at[1] + discard.getHeight() / 2f);
		touch(MotionEvent.ACTION_UP, at[0] + discard.getWidth() / 2f, at[1] + discard.getHeight() / 2f);
		waitUntil("the tile taken at the first tap", () -> value(tile(1)) == taken && quiet());
	}

	@Test
	@Config(qualifiers = "w854dp-h480dp-land")
	public void aDropRightOfTheFirstRowLandsInItsLastSlot() throws Exception {
		startGame();
		Tile dragged = tile(3);
		int value10 = value(tile(10)), value11 = value(tile(11));
		// x = 853 lies right of the first row on an 854dp screen; the drop must land in slot 10
		// and swap only with that tile, leaving slot 11 and its value alone.
		drag(dragged, 853, dragged.getTop() + dragged.getHeight() / 2f);
		waitUntil("the swap", () -> quiet() && dragged.slot() != 3);

		assertEquals(10, dragged.slot());
		assertEquals(3, tile(10).slot());
		assertEquals(value10, value(tile(10)));
		assertEquals(11, tile(11).slot());
		assertEquals(value11, value(tile(11)));
	}
}
