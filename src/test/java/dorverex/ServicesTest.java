/*
 * Tests how the board reaches its outside services: links, ads, the offer wall, analytics,
 * crash-report data and version and first-run messages. Each test launches the board through the
 * base class, or sends Messenger objects to the controller's queue, then checks either the started
 * intent or the text that the service classes log under their own tags. Work that finishes on
 * other threads is awaited with waitUntil before anything is asserted.
 */
package dorverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import dorverex.activities.ActivityRules;
import dorverex.communication.Messenger;
import dorverex.controller.ControllerSingleton;
import dorverex.remy.lite.R;

/** Links, ads, analytics, crash-report data and a caller's messages. */
public class ServicesTest extends BoardTestBase {

	/**
	 * Collects the text of each log entry for the tag, in logged order, so a whole sequence of
	 * calls can be compared as one string.
	 */
	private List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Enqueueing returns before the controller acts, which is why tests that expect replies poll
	 * with waitUntil.
	 */
	private void send(Messenger mess) {
		ControllerSingleton.getControllerSingleton().enqueue(mess);
	}

	@Test
	public void feedbackCornerOpensTheContactPage() throws Exception {
		launchBoard();
		boardImage(R.drawable.feedback).performClick();
		Intent intent = shadowOf(board).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://games-studio.example/contact.php", intent.getDataString());
	}

	@Test
	public void adButtonOpensTheAppWallOrTheOfferWall() throws Exception {
		boolean appWall = false, offerWall = false;
		// the banner is chosen at random when the board is created
		for (int i = 0; i < 40 && !(appWall && offerWall); i++) {
			launchBoard();
			ImageView topApps = boardImage(R.drawable.top_daily_apps);
			if (topApps != null) {
				topApps.performClick();
				Intent intent = shadowOf(board).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertTrue(intent.getDataString().contains("show_app_wall"));
				appWall = true;
			} else {
				// Clearing the log first leaves only this click's entry, so the exact
				// "[showOffers]" comparison holds.
				ShadowLog.clear();
				boardImage(R.drawable.tapjoy_offerwall).performClick();
				assertEquals("[showOffers]", logged("TapjoyConnect").toString());
				// The offer wall only logs and starts no activity, unlike the app wall.
				assertNull(shadowOf(board).getNextStartedActivity());
				offerWall = true;
			}
		}
		assertTrue(appWall && offerWall);
	}

	@Test
	public void displayAdLoadsTheAdOffTheMainThread() throws Exception {
		launchBoard();
		board.displayAd();
		// The ad request runs on another thread, so the log is polled instead of being read at
		// once.
		waitUntil("the ad request", () -> !logged("AdController").isEmpty());
		String load = logged("AdController").get(0);
		assertTrue(load, load.startsWith("loadAd YOUR_AD_SECTION_ID on "));
		// The logged entry ends with the name of the thread that loaded the ad, so a mismatch with
		// the main thread's name shows the load ran off the main thread.
		assertNotEquals("loadAd YOUR_AD_SECTION_ID on " + Looper.getMainLooper().getThread().getName(), load);

		boardController.pause().stop().destroy();
		assertTrue(logged("AdController").contains("destroyAd YOUR_AD_SECTION_ID"));
	}

	@Test
	public void analyticsGetsTheScreensAndTheGameStart() throws Exception {
		launchBoard();
		view("RmyStack").performClick();
		// Waiting for tile 15 to be dealt ensures the start_game_stack event is logged before the
		// board stops.
		waitUntil("the deal", () -> tile(15).nr() != -1 && quiet());
		boardController.pause().stop();
		// Running the rules screen too puts its start and stop pair after the board's pair in the
		// expected list.
		Robolectric.buildActivity(ActivityRules.class).setup().pause().stop();

		assertEquals("[activityStart ActivityBoard, activityStop ActivityBoard, activityStart ActivityRules, "
				+ "activityStop ActivityRules]", logged("EasyTracker").toString());
		assertEquals("[YOUR_TRACKING_ID ui_action start_activity activity_board 0, "
				+ "YOUR_TRACKING_ID ui_action start_game_stack activity_board 0]", logged("Tracker").toString());
	}

	@Test
	public void crashReportGetsTheLast200TypesOfEachSource() {
		// This logs 250 user actions, but only the last 200 reach the report, so the expected
		// string starts at 1050 and ends at 1249.
		for (int i = 0; i < 250; i++) {
			globalS.storeMsgTypes(1000 + i, 2);
		}
		// One message from each of the other two sources checks that each list ends with its own
		// newest entry.
		globalS.storeMsgTypes(777, 0);
		globalS.storeMsgTypes(888, 1);
		// a null message puts the lists into the report, then the caller gets the exception
		assertThrows(NullPointerException.class, () -> send(null));

		StringBuilder last200 = new StringBuilder();
		for (int i = 50; i < 250; i++) {
			last200.append(1000 + i).append('-');
		}
		assertEquals(last200.toString(), ACRA.getErrorReporter().getCustomData("DorverexAllUserActions"));
		assertTrue(ACRA.getErrorReporter().getCustomData("DorverexAllContrEnqueued").endsWith("-777-"));
		assertTrue(ACRA.getErrorReporter().getCustomData("DorverexAllOppEnqueued").endsWith("-888-"));
	}

	@Test
	public void newerVersionShowsAToast() throws Exception {
		launchBoard();
		// Neither of these may produce a toast; the later count of exactly 1 shows that only "2"
		// did.
		for (String notNewer : new String[] { "1", "1.1" }) {
			Messenger older = new Messenger(1102);
			older.addContent("string", notNewer);
			send(older);
		}
		Messenger newer = new Messenger(1102);
		newer.addContent("string", "2");
		send(newer);
		waitUntil("the toast", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("A NEW VERSION of this app has been released!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunIsSavedAndForwardedOnce() throws Exception {
		List<Integer> received = new ArrayList<Integer>();
		Messenger register = new Messenger(100);
		register.addContent("msghandler", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				received.add(((Messenger) msg.obj).type());
			}
		});
		register.addContent("activityname", "caller");
		send(register);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("remy", Context.MODE_PRIVATE);
		Messenger pref = new Messenger(101);
		pref.addContent("sharedpref", prefs);
		send(pref);
		// Type 200 is sent twice, but the expected replies hold a single 200, so it is forwarded
		// once.
		send(new Messenger(200));
		send(new Messenger(200));
		Messenger marker = new Messenger(203);
		marker.addContent("flag", 1);
		send(marker);

		// Waiting for 203 relies on replies arriving in the order they were sent, since 200 is
		// expected before it.
		waitUntil("the replies", () -> received.contains(203));
		assertEquals("[200, 203]", received.toString());
		assertFalse(prefs.getBoolean("firstRun", true));
	}
}
