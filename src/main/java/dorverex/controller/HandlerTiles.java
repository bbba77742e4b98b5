/*
 * Keeps a list of Tile objects in the order they were added, where tiles are appended, the first
 * equal match is removed, and counts and positional reads are given, with an out-of-range position
 * returning null.
 */
package dorverex.controller;

import java.util.ArrayList;

import dorverex.activities.Tile;

public class HandlerTiles {
	private ArrayList<Tile> tilesOwned = new ArrayList<Tile>();

	public HandlerTiles() {
	}

	public void addTile(Tile tile) {
		tilesOwned.add(tile);
	}

	public void removeTile(Tile movedTile) {
		int index = tilesOwned.indexOf(movedTile);
		if (index != -1) {
			tilesOwned.remove(index);
		}
	}

	public int getNrTilesOwned() {
		return tilesOwned.size();
	}

	public boolean ownTiles() {
		return (tilesOwned.size() != 0);
	}

	/**
	 * Returns the list itself, so changes made by a caller change the owned tiles.
	 */
	public ArrayList<Tile> getAllTilesOwned() {
		return tilesOwned;
	}

	public Tile getOwnedTile(int nrTile) {
		if ((nrTile >= 0) && (nrTile < tilesOwned.size())) {
			return (tilesOwned.get(nrTile));
		}
		return null;
	}
}
