package dorverex.opponent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pile of tile codes 10*number + color. For example, number 7 in color 3 is 73.
 */
public class GameTiles {
	private ArrayList<Integer> gameTiles = new ArrayList<Integer>();

	/**
	 * Every time here we want to reset all positions
	 *
	 */
	public void initializeGameTiles() {
		gameTiles = new ArrayList<Integer>();
		defineGameTilesRandom();
	}

	/**
	 * Fills the pile in random order with 104 tiles, each value at most twice.
	 */
	private void defineGameTilesRandom() {
		int tileNr;
		int tileColor;
		int tileValue;

		// 13 numbers × 4 colors × 2 copies = 104, so the loop ends only once every code appears
		// twice. Rejected draws are retried, and no joker is added.
		while (gameTiles.size() != 104) {

			// Plus 1 because we dont want any element of the sequence zero
			tileNr = (int) (Math.random() * 13) + 1;
			tileColor = (int) (Math.random() * 4) + 1;
			tileValue = 10 * tileNr + tileColor;
			if (Collections.frequency(gameTiles, tileValue) < 2) {
				gameTiles.add(tileValue);
			}
		}
	}

	/**
	 * Yields 106 codes: two of each, plus two 145 jokers, then shuffled.
	 */
	private void defineGameTilesOrdered() {
		for (int color = 1; color <= 4; color++) {
			for (int nr = 1; nr <= 13; nr++) {
				gameTiles.add(10 * nr + color);
				gameTiles.add(10 * nr + color);
			}
		}
		gameTiles.add(145); // 1st Joker
		gameTiles.add(145); // 2nd Joker
		shuffleGameTiles();
	}

	private void shuffleGameTiles() {
		Collections.shuffle(gameTiles);
	}

	/**
	 * Rebuilds the pile without the tiles currently owned.
	 * 
	 * @param tilesAndroid
	 *            tiles owned by the first player
	 * @param tilesOpponent
	 *            tiles owned by the second player
	 */
	public void reInitializeTiles(ArrayList<Integer> tilesAndroid,
			ArrayList<Integer> tilesOpponent) {
		initializeGameTiles();
		ArrayList<Integer> curArray;
		for (int i = 1; i <= 2; i++) {
			if (i == 1) {
				curArray = tilesAndroid;
			} else {
				curArray = tilesOpponent;
			}
			for (int j = 0; j < curArray.size(); j++) {
				// Each owned code must still be in the pile. Otherwise indexOf returns -1 and
				// remove(-1) throws.
				gameTiles.remove(gameTiles.indexOf(curArray.get(j)));
			}
		}
		shuffleGameTiles();
	}

	public int nrGameTiles() {
		return gameTiles.size();
	}

	// Takes the next tile from the pile
	public int randTile() {
		// Throws on an empty pile, so callers need nrGameTiles() > 0.
		int tile = gameTiles.get(0);
		gameTiles.remove(0);
		return (tile);
	}

	public ArrayList<Integer> getGameTilesClone() {
		return ((ArrayList<Integer>) gameTiles.clone());
	}

	public void setGameTiles(ArrayList<Integer> gameTiles) {
		// Keeps the caller's list itself, not a copy.
		this.gameTiles = gameTiles;
	}

	public boolean tileExists(int randNr) {
		return (gameTiles.indexOf(randNr) != -1);
	}

	public void removeTile(int tile) {
		// indexOf plus remove(index) removes by value. remove(tile) alone would treat tile as a
		// position.
		int index = gameTiles.indexOf(tile);
		if (index != -1) {
			gameTiles.remove(index);
		}

	}
}
