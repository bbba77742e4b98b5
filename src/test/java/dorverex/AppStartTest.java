/*
 * Launches the app as the launcher does and waits for the controller to empty its queue. It then
 * checks that the Application is ErrorRepBackendApplication and that each named board view exists.
 * Finally it prints the position and size of those views and of the twenty tile slots.
 */
package dorverex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dorverex.controller.ControllerSingleton;
import dorverex.err.rep.backend.ErrorRepBackendApplication;

public class AppStartTest extends BoardTestBase {

	@Test
	public void launcherOpensTheBoard() throws Exception {
		launchBoard();
		assertTrue(RuntimeEnvironment.getApplication() instanceof ErrorRepBackendApplication);
		// the controller's thread takes the handler (100) and the 20 tiles (104) off its queue
		waitUntil("the controller to take its messages", () -> ControllerSingleton.getControllerSingleton().queueEmpty());
		// Each id is looked up by name through view(); a missing one fails assertNotNull with the
		// id as its message.
		String[] ids = { "RmyGameInterfaceBackground", "RmyUserBoard", "RmyShadowyFigure", "RmyTable",
				"RmyOpponentBoard", "RmyStack", "RmyDiscardSlot", "RmyDiscardSlotFront", "RmyDiscardTile",
				"RmyTapHereArrow" };
		StringBuilder shown = new StringBuilder(board.getClass().getSimpleName() + " shows:\n");
		for (String id : ids) {
			View v = view(id);
			assertNotNull(id, v);
			shown.append(String.format("  %-26s at (%d, %d), %dx%d%n", id, v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()));
		}
		for (int i = 1; i <= 20; i++) {
			View v = tile(i);
			shown.append(String.format("  tile slot %-2d at (%d, %d), %dx%d%n", i, v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()));
		}
		System.out.print(shown);
	}
}
