/*
 * Registers a main-looper handler with the controller and asks it to deal (202), expecting the 401
 * and 402 replies. It then sends user discards with chosen board orders and checks whether the
 * answer is the 405 win. Each discard uses a different tile from the 401 list, and a hand of loose
 * tiles keeps the opponent from winning first.
 */
package dorverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import dorverex.communication.Messenger;
import dorverex.controller.ControllerSingleton;

/**
 * The win rule the opponent applies to the user's discards (302): every block of the board, on
 * both rows, must be one or more runs or groups of three to five tiles.
 */
public class RulesTest extends BoardTestBase {
	private final List<Messenger> replies = new ArrayList<Messenger>();

	private int reply(int index) throws InterruptedException {
		waitUntil("reply " + index, () -> replies.size() > index);
		return replies.get(index).type();
	}

	/** The reply to a discard: 405 when the user wins, else the opponent's move (602 or 603). */
	private int discardWithBoard(int tile, Integer... firstRow) throws InterruptedException {
		// The order starts with 0 and is padded with zeros to 24 entries; zeros split blocks, so
		// 11, 21, 31, 0, 42, 43, 44, 41 is a run followed by a group.
		List<Integer> order = new ArrayList<Integer>(Arrays.asList(0));
		order.addAll(Arrays.asList(firstRow));
		while (order.size() < 24) {
			order.add(0);
		}
		int seen = replies.size();
		Messenger mess = new Messenger(302);
		mess.addContent("tile", tile);
		mess.addContent("list", new ArrayList<Integer>(order));
		ControllerSingleton.getControllerSingleton().enqueue(mess);
		int type = reply(seen);
		// 403 replies are skipped by advancing seen to the next reply until the discard's outcome
		// arrives.
		while (type == 403) {
			type = reply(++seen);
		}
		return type;
	}

	@Test
	public void onlyRunsAndGroupsOfThreeOrMoreWin() throws Exception {
		Messenger register = new Messenger(100);
		register.addContent("msghandler", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				replies.add((Messenger) msg.obj);
			}
		});
		register.addContent("activityname", "caller");
		ControllerSingleton.getControllerSingleton().enqueue(register);
		ControllerSingleton.getControllerSingleton().enqueue(new Messenger(202));
		assertEquals(401, reply(0));
		@SuppressWarnings("unchecked")
		List<Integer> dealt = new ArrayList<Integer>((List<Integer>) replies.get(0).content("list"));
		assertEquals(402, reply(1));
		// loose tiles only, so the opponent never wins here
		setOpponentHand(Arrays.asList(11, 42, 73, 104, 131), Arrays.asList(12, 44, 61, 83, 92, 113, 124, 133, 34, 54));

		assertEquals("run of three and group of four", 405, discardWithBoard(dealt.get(0), 11, 21, 31, 0, 42, 43, 44, 41));
		assertEquals("run of five", 405, discardWithBoard(dealt.get(1), 92, 102, 112, 122, 132));
		assertEquals("a run of seven", 405, discardWithBoard(dealt.get(2), 13, 23, 33, 43, 53, 63, 73));
		assertNotEquals("a pair", 405, discardWithBoard(dealt.get(3), 11, 21));
		assertNotEquals("a gap in the run", 405, discardWithBoard(dealt.get(4), 11, 21, 41));
		assertNotEquals("two colours in the run", 405, discardWithBoard(dealt.get(5), 11, 22, 31));
		// 51, 51, 52 holds number 5 in colour 1 twice.
		assertNotEquals("a colour twice in the group", 405, discardWithBoard(dealt.get(6), 51, 51, 52));
		// 121, 131, 11 would need 13 to wrap round to 1.
		assertNotEquals("no run past 13", 405, discardWithBoard(dealt.get(7), 121, 131, 11));
	}
}
