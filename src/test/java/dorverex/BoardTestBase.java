package dorverex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import dorverex.Stuff.GlobalSingleton;
import dorverex.activities.ActivityBoard;
import dorverex.activities.Tile;
import dorverex.communication.Messenger;
import dorverex.controller.ControllerSingleton;
import dorverex.opponent.OpponentSingleton;

/**
 * Starts the board as a device does: the launcher activity from the manifest, with the
 * Application, on a landscape screen. The game's singletons and threads live on between tests, as
 * in one process, so only what a fresh process would have is reset here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class BoardTestBase {
	protected ActivityBoard board;
	protected ActivityController<? extends Activity> boardController;
	protected GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();

	@Before
	public void resetProcessState() {
		globalS.setGameStarted(false);
		globalS.setDuringAnimation(false);
	}

	protected ActivityBoard launchBoard() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("dorverex.remy.lite");
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		boardController = Robolectric.buildActivity(cls, launcher).setup();
		board = (ActivityBoard) boardController.get();
		idle();
		return board;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	protected <T extends View> T view(String idName) {
		return board.findViewById(board.getResources().getIdentifier(idName, "id",
				board.getPackageName()));
	}

	protected Tile tile(int i) {
		return view("RmyTile_" + i);
	}

	/** The board's view that shows the given image as a decoded bitmap, or null. */
	protected ImageView boardImage(int drawableId) {
		ViewGroup layout = view("LayoutBoard");
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
					&& shadowOf(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()).getCreatedFromResId() == drawableId) {
				return (ImageView) v;
			}
		}
		return null;
	}

	protected int drawableOf(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	protected int tileDrawable(int value) {
		return board.getResources().getIdentifier("tile_" + value, "drawable", board.getPackageName());
	}

	protected static int value(Tile t) {
		return t.nr() * 10 + t.color();
	}

	/** Both game threads have nothing queued and no animation runs. */
	protected boolean quiet() {
		return ControllerSingleton.getControllerSingleton().queueEmpty()
				&& OpponentSingleton.getOpponentSingleton().queueEmpty() && !globalS.getDuringAnimation();
	}

	/** Launches the board and taps the stack; waits until the 15 tiles are dealt. */
	protected void startGame() throws Exception {
		launchBoard();
		view("RmyStack").performClick();
		waitUntil("the deal", () -> tile(15).nr() != -1 && quiet());
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		board.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags a tile by its middle to (toX, toY) on the screen, and lifts the finger there. */
	protected void drag(Tile t, float toX, float toY) {
		int[] at = new int[2];
		t.getLocationOnScreen(at);
		float x = at[0] + t.getWidth() / 2f, y = at[1] + t.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			idle();
			touch(MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y + (toY - y) * i / 4);
		}
		idle();
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** A point on the left half of the table, the discard target. */
	protected void dragToDiscard(Tile t) {
		View table = view("RmyTable");
		drag(t, table.getLeft() + table.getWidth() / 4f, table.getTop() + 10);
	}

	/** Gives the opponent a hand and a stack through its own restore message (801). */
	protected void setOpponentHand(List<Integer> hand, List<Integer> stack) {
		Messenger mess = new Messenger(801);
		mess.addContent("opptiles", new ArrayList<Integer>(hand));
		mess.addContent("gametiles", new ArrayList<Integer>(stack));
		mess.addContent("orderedtiles", new ArrayList<Integer>());
		OpponentSingleton.getOpponentSingleton().enqueue(mess);
	}

	/** Tile numbers from 1 to 13, two or more apart from each other and from those given. */
	protected static List<Integer> spacedNumbers(Integer... near) {
		List<Integer> taken = new ArrayList<Integer>(Arrays.asList(near));
		List<Integer> spaced = new ArrayList<Integer>();
		for (int n = 1; n <= 13; n++) {
			boolean apart = true;
			for (int t : taken) {
				apart &= Math.abs(n - t) >= 2;
			}
			if (apart) {
				spaced.add(n);
				taken.add(n);
			}
		}
		return spaced;
	}

	/** The two tiles that make a run of three with the given tile. */
	protected static List<Integer> runWith(int tile) {
		int step = tile / 10 <= 11 ? 10 : -10;
		return Arrays.asList(tile + step, tile + 2 * step);
	}
}
