package dorverex.controller;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import dorverex.Stuff.GlobalSingleton;
import dorverex.activities.Tile;
import dorverex.communication.Constants;
import dorverex.communication.Messenger;
import dorverex.communication.MsgQueue;
import dorverex.opponent.OpponentSingleton;
import dorverex.storage.StoragePref;

/**
 * Single dispatcher thread: run() takes Messenger objects off the queue one at a time and routes
 * each by type to local state, the opponent or the activity handler.
 */
public class ControllerSingleton extends MsgQueue implements Runnable, Constants {
	private static ControllerSingleton controllerObject;
	OpponentSingleton opponent;
	private StoragePref storage = new StoragePref();
	private GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();
	private HandlerTiles tilesOwned = new HandlerTiles();
	private final Object mutex = new Object();
	private Handler activityHandler;
	private String activityHandlerName;
	private ArrayList<String> lastMsgs = new ArrayList<String>();

	private ControllerSingleton() {
	}

	/**
	 * Need override enqueue method, in order to wake up the waiting run()
	 * loop.
	 * 
	 * @param obj
	 *            Can enqueue anything. Normal though, only Messenger's objects.
	 * @return always true
	 */
	@Override
	public boolean enqueue(Object obj) {
		// The message is queued before notify(), so the woken loop finds it when it rechecks
		// queueEmpty().
		super.enqueue(obj);
		synchronized (mutex) {
			mutex.notify();
		}
		return true;
	}

	@Override
	public void run() {
		Messenger mess;
		opponent = OpponentSingleton.getOpponentSingleton();

		while (true) {
			if (!queueEmpty()) {
				mess = (Messenger) dequeue();
				
				// Every dequeued type is recorded before dispatch, so the crash report also lists
				// the message being handled.
				storeMsgType(mess);
				
				switch (mess.type()) {
				// 1xx
				case _MSGHANDLER_:
					// Message 100 must arrive before any message that is forwarded, because
					// activityHandler stays null until then.
					activityHandler = (Handler) mess
							.content(_HANDLERTAG_);
					activityHandlerName = (String) mess
							.content(_ACTIVITYNAMETAG_);
					break;
				case _SHAREDPREF_:
					// Message 101 must come before 200, which reads the preferences set here.
					storage.setPref((SharedPreferences) mess
							.content(_SHAREDPREFTAG_));
					break;
				case _TILEOBJECT_:
					tilesOwned.addTile((Tile) mess
							.content(_TILEOBJECTTAG_));
					break;
				// 2xx
				case _FIRSTRUN_:
					isFirstRun();
					break;
				case _JOINGAME_:
					startNewGame(mess);
					break;
				case _RESTARTCURGAME_:
					removeSharedPrefAndRestartGame(((Integer) mess
							.content(_FLAGTAG_)).intValue());
					break;
				// 3xx
				case _RANDTILE_:
				case _DISCARDEDTILE_:
				case _ACCEPTDISCARDED_:
				case _ORDEREDTILES_:
					// Recorded as enqueued to the opponent before handing off, the same as 202.
					storeEnqueuedMsgs(mess.type(), _OPPONENT_);
					opponent.enqueue(mess);
					break;
				// 4xx
				case _YOURRANDTILE_:
				case _DSCARDTILE_:
				case _OPPTOOKFROMSTACK_:
				case _OPPHASWON_:
				case _USERHASWON_:
					// Inform the activity
					forwardToActivity(mess);
					break;
				// 5xx
				case _ANIMATION_:
					forwardToActivity(mess);
					break;
				// 6xx
				case _AIACCEPTED_:
				case _AIDISCARDED_:
					forwardToActivity(mess);
					break;
				// 1 x x x MSG DATA RESPONSES TO OTHER EVENTS
				case _ERRORONREQUEST_:
					httpRequestError(
							(String) mess.content(_STRINGTAG_),
							((Integer) mess
									.content(_MESSAGETYPETAG_))
									.intValue());
					break;
				case _NEWESTVERSION_:
					forwardToActivity(mess);
					break;
				default:
					break;
				}
			} // endif (! queueEmpty())

			// Waits only on an empty queue, otherwise the loop keeps draining. The queue is checked
			// under the mutex, so a message queued after the check still notifies the waiting loop.
			// An interrupt just rechecks the queue, so the loop never exits.
			synchronized (mutex) {
				// wait() the controller until new msg is received
				if (queueEmpty()) {
					try {
						mutex.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		} // end while(true)
	}

	/*
	 * === 200 === On the first run, clears the first-run flag and informs the
	 * activity.
	 */
	private void isFirstRun() {
		// A missing key defaults to true, so a fresh install counts as a first run. commit()
		// persists the false flag before the activity is told.
		if (storage.getPref().getBoolean("firstRun", true)) {

			SharedPreferences.Editor editor = storage.getPrefEdit();
			editor.putBoolean("firstRun", false);
			editor.commit();

			Messenger mess = new Messenger(_FIRSTRUN_);
			forwardToActivity(mess);

		}
	}

	/*
	 * === 202 === StartGame was clicked. Stores the message type and passes
	 * the message on to the opponent.
	 */
	private void startNewGame(Messenger mess) {
		storeEnqueuedMsgs(mess.type(), _OPPONENT_);
		opponent.enqueue(mess);
	}
	
	private void forwardToActivity(Messenger mess) {
		// Posts to the handler's own thread, so the activity handles the message there and not on
		// this loop.
		Message msg = activityHandler.obtainMessage();
		msg.obj = mess;
		activityHandler.sendMessage(msg);
	}

	private void firstFreeSlot(int nextFreeSlotNr) {
	}

	/*
	 * === 203 === Forwards the flag to the activity unless it is 2.
	 */
	private void removeSharedPrefAndRestartGame(int flag) {
		// Flag 2 is dropped here and is never forwarded.
		if (flag != 2) {
			Messenger msg = new Messenger(_RESTARTCURGAME_);
			msg.addContent(_FLAGTAG_, flag);
			forwardToActivity(msg);
		}
	}

	private void removeSharedPrefs(int prefType) {
	}

	/*
	 * Stores the type of each message received. A null message writes the
	 * stored types and the still queued messages into the crash report.
	 */
	private void storeMsgType(Messenger mess) {
		// A null message flushes. Types are joined as "200-301-", and queued entries become
		// "::402-null-::", where "null-" stands for any entry that is not a Messenger. Draining
		// the queue means those messages are never dispatched.
		if (mess == null) {
			// flush
			String str = "";
			for (int i = 0; i < lastMsgs.size(); i++) {
				str += lastMsgs.get(i);
				str += "-";
			}
			globalS.putCustomData(_ACRAMOOBLIACONTRMESSTYPE_, str);
			
			str = "::";
			while (! queueEmpty()) {
				try {
					str += Integer.toString(((Messenger)dequeue()).type()) + "-";
				} catch (Exception e) {
					str += "null-";
				}
			}
			str += "::";
			globalS.putCustomData(_ACRAMOOBLIAOTHERMESSAGES_, str);
			
			
			globalS.placeAllMsgsInACRAReport();
			
			return;
		}
		lastMsgs.add(String.valueOf(mess.type()));
		
		// Drops the oldest entry, so at most 200 types are kept.
		if (lastMsgs.size() > _ACRACONTROLLERNRMSGSSTORED_) {
			//keep the last 200 msgs
			lastMsgs.remove(0);
		}
	}

	private void httpRequestError(String errorMsg, int messType) {
	}

	private void storeEnqueuedMsgs(int msgType, int from) {
		if (globalS == null) {
			globalS = GlobalSingleton.getGlobalSingleton();
		}

		globalS.storeMsgTypes(msgType, from);
	}

	/**
	 * synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ControllerSingleton getControllerSingleton() {
		if (controllerObject == null) {
			controllerObject = new ControllerSingleton();
			new Thread(controllerObject).start();
		}
		return controllerObject;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Refusing to clone keeps a single controller.
		throw new CloneNotSupportedException();
	}
}
