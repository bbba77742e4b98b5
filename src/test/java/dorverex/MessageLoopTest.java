/*
 * Races a second message against each game loop going back to waiting. The first message is
 * enqueued, the test spins until the loop has taken it, waits a random 0 to 3 microseconds, then
 * enqueues the second. A handler on its own thread stands in for the board and records each
 * reply's type, and every round must get the expected reply within two seconds.
 */
package dorverex;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import dorverex.communication.Messenger;
import dorverex.communication.MsgQueue;
import dorverex.controller.ControllerSingleton;
import dorverex.opponent.OpponentSingleton;

/** The controller's and the opponent's loops, which the other threads feed. */
public class MessageLoopTest extends BoardTestBase {
	private final LinkedBlockingQueue<Integer> replies = new LinkedBlockingQueue<Integer>();

	/** Queues first and, once the loop has taken it, second, as the loop goes back to waiting. */
	private void sendAsTheLoopGoesIdle(MsgQueue loop, Messenger first, Messenger second, Random random) {
		loop.enqueue(first);
		// The empty loop spins up to a million times and stops once the loop has dequeued the
		// first message.
		for (int i = 0; i < 1000000 && !loop.queueEmpty(); i++) {
		}
		long end = System.nanoTime() + random.nextInt(3000);
		while (System.nanoTime() < end) {
		}
		loop.enqueue(second);
	}

	@Test
	public void aMessageQueuedAsALoopGoesIdleIsHandled() throws Exception {
		HandlerThread caller = new HandlerThread("caller");
		caller.start();
		Messenger register = new Messenger(100);
		register.addContent("msghandler", new Handler(caller.getLooper()) {
			public void handleMessage(Message msg) {
				replies.add(((Messenger) msg.obj).type());
			}
		});
		register.addContent("activityname", "caller");
		ControllerSingleton.getControllerSingleton().enqueue(register);
		// A fixed seed gives the same sequence of pauses on every run.
		Random random = new Random(1);

		for (int i = 0; i < 3000; i++) {
			Messenger draw = new Messenger(301);
			draw.addContent("nroftiles", 1);
			sendAsTheLoopGoesIdle(OpponentSingleton.getOpponentSingleton(), new Messenger(102), draw, random);
			assertEquals("the opponent's answer " + i, Integer.valueOf(401), replies.poll(2, TimeUnit.SECONDS));
		}
		for (int i = 0; i < 6000; i++) {
			Messenger dropped = new Messenger(203);
			dropped.addContent("flag", 2);
			Messenger forwarded = new Messenger(203);
			forwarded.addContent("flag", 1);
			// The controller drops flag 2, so the 203 awaited here can only be the reply to the
			// flag 1 message sent second.
			sendAsTheLoopGoesIdle(ControllerSingleton.getControllerSingleton(), dropped, forwarded, random);
			assertEquals("the controller's answer " + i, Integer.valueOf(203), replies.poll(2, TimeUnit.SECONDS));
		}
		caller.quitSafely();
	}
}
