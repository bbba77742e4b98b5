package dorverex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dorverex.Stuff.GlobalSingleton;
import dorverex.activities.ActivityBoard;
import dorverex.activities.Tile;

/**
 * Starts the board as a device does: the launcher activity from the manifest, with the
 * Application, on a landscape screen. The game's singletons and threads live on between tests, as
 * in one process, so only what a fresh process would have is reset here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class BoardTestBase {
	protected ActivityBoard board;

	@Before
	public void resetProcessState() {
		GlobalSingleton.getGlobalSingleton().setGameStarted(false);
		GlobalSingleton.getGlobalSingleton().setDuringAnimation(false);
	}

	protected ActivityBoard launchBoard() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("dorverex.remy.lite");
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		board = (ActivityBoard) Robolectric.buildActivity(cls, launcher).setup().get();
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
}
