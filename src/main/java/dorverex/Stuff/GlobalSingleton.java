package dorverex.Stuff;

import java.util.ArrayList;

import org.acra.ACRA;

import dorverex.communication.Constants;

/**
 * State shared by the screens, the controller and the opponent, which run on three threads, and
 * the message types that go into crash reports.
 */
public class GlobalSingleton implements Constants {
	private static GlobalSingleton globalObject;
	// counts the opponent's turns; every fifth sets giveDesiredTile (read at difficulty 2)
	public int nrOfDiscards = 0;
	public boolean giveDesiredTile = false;
	private int difficultyLevel = _DIFFEASY_;
	private volatile boolean gameStarted = false;
	private volatile boolean duringAnimation = false;
	private volatile boolean oppStartedGame = false;
	// the last message types per source: 0 enqueued to the controller, 1 to the opponent, 2 user
	// actions
	private ArrayList<ArrayList<Integer>> msgTypes = new ArrayList<ArrayList<Integer>>();

	private GlobalSingleton() {
		for (int i = 0; i < 3; i++) {
			msgTypes.add(new ArrayList<Integer>());
		}
	}

	public int getDifficultyLevel() {
		return difficultyLevel;
	}

	public boolean getGameStarted() {
		return gameStarted;
	}

	public void setGameStarted(boolean gameStarted) {
		this.gameStarted = gameStarted;
	}

	public boolean getDuringAnimation() {
		return duringAnimation;
	}

	public void setDuringAnimation(boolean duringAnimation) {
		this.duringAnimation = duringAnimation;
	}

	public boolean getOppStartedGame() {
		return oppStartedGame;
	}

	public void setOppStartedGame(boolean oppStartedGame) {
		this.oppStartedGame = oppStartedGame;
	}

	/**
	 * Keeps the last 200 types of each source.
	 */
	public synchronized void storeMsgTypes(int type, int from) {
		ArrayList<Integer> types = msgTypes.get(from);
		types.add(type);
		if (types.size() > 200) {
			types.remove(0);
		}
	}

	public void putCustomData(String key, String value) {
		ACRA.getErrorReporter().putCustomData(key, value);
	}

	/**
	 * Puts the three lists, joined as "200-301-", into the crash report.
	 */
	public synchronized void placeAllMsgsInACRAReport() {
		String[] keys = { _ACRAMOOBLIAALLCONTRENQUEUED_, _ACRAMOOBLIAALLOPPENQUEUED_,
				_ACRAMOOBLIAALLUSERACTIONS_ };
		for (int i = 0; i < keys.length; i++) {
			String str = "";
			for (int j = 0; j < msgTypes.get(i).size(); j++) {
				str += msgTypes.get(i).get(j) + "-";
			}
			putCustomData(keys[i], str);
		}
	}

	public static synchronized GlobalSingleton getGlobalSingleton() {
		if (globalObject == null) {
			globalObject = new GlobalSingleton();
		}
		return globalObject;
	}
}
