package dorverex.activities;

/**
 * One board or arrangement position. -1 in coordinates or tile ID means unset.
 */
public class Slot {
	
	//'-1' is used if a field doesn't have an active tile in it.
	//
	private int slotX;		// Coordinate x or for arrangement left margin.
	private int slotY;		// Coordinate y or for arrangement upper margin.	
		
    private int tileID;		// View ID of the tile found inside.
    private boolean isFree;	// Free means no tile is assigned to this slot.
    
    public Slot() {
    	
    	slotX = -1;
    	slotY = -1;
    	
    	tileID = -1;
    	isFree = true;
    	
    }// Slot()
    
    /**
     * The same two fields hold either x/y or left/upper margins, depending on the caller.
     */
    public void setCoord(int coordX_or_leftMarg, int coordY_or_upperMarg) {
    	
    	slotX = coordX_or_leftMarg;
    	slotY = coordY_or_upperMarg;
    	
    }// setCoord()
    
    public void setTileID(int viewID_intoSlot) {
    	
    	tileID = viewID_intoSlot;
    	
    }// setTileID()
    
    public int leftMargin() {
    	
    	return slotX;
    	
    }// leftMargin()
    
    public int upperMargin() {
    	
    	return slotY;
    	
    }// upperMargin()
    
    public int tileID() {
    	
    	return tileID;
    	
    }// tileID()
        
    /**
     * After this, tileID() returns -1 while isFree() keeps whatever it was.
     */
    public void freeSlot() {
    	
    	tileID = -1;	// Only clears the tile; the free flag is set through setIsFree().
    	
    }// freeSlot()
    
    public void setIsFree(boolean verdict) {
    	
    	isFree = verdict;
    	
    }// setIsFree()
    
    public boolean isFree() {
    	
    	return isFree;
    	
    }// isFree()
    
}// class Slot
