/*
 * Image view that also carries a tile's game data: a number, a colour, the index of its slot, a
 * highlight flag and its own id, which is kept apart from the view id that getId returns. Every
 * value starts at -1, and highlight at false, until its setter runs, so -1 means not yet assigned.
 */
package dorverex.activities;

import android.content.Context;
import android.widget.ImageView;

public class Tile extends ImageView {

    private int id;
    private int tileNr;
    private int tileColor;
    private int slot;

    //By default no tile is highlighted.
    private boolean highlight;

    public Tile(Context context) {

        super(context);

        id = -1;
        tileNr = -1;
        tileColor = -1;
        slot = -1;
        highlight = false;

    }// Tile()

    public void setTileID(int viewID) {

        id = viewID;

    }// setTileID()

    public void setTileNr(int newTileNr) {

        tileNr = newTileNr;

    }// setTileNr()

    public void setTileColor(int newTileColor) {

        tileColor = newTileColor;

    }// setTileColor()

    public void setSlot(int newSlot) {

        slot = newSlot;

    }// setSlot()

    public void setHighlight(boolean newHighlight) {

        highlight = newHighlight;

    }// setHighlight()

    public boolean highlighted() {

        return highlight;

    }// highlighted()

    public int slot() {

        return slot;

    }// slot()

    public int nr() {

        return tileNr;

    }// nr()

    public int color() {

        return tileColor;

    }// color()

    public int id() {

        return id;

    }// id()

}// class Tile
