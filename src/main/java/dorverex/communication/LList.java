package dorverex.communication;

import java.util.LinkedList;

import dorverex.Stuff.GlobalSingleton;

/**
 * Unsynchronized list used first in, first out; MsgQueue adds the locking.
 */
public class LList {
	
    private LinkedList list;
	
    
    public LList() {
    	
        list = new LinkedList();
        
    }// LList()
    
    /**
     * A null fills the crash report, and then the cast's type() call throws NullPointerException.
     * A null is never stored, and the caller sees the exception.
     */
    protected void enlist(Object o) {
    	
        if (o == null) {
        
            GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();
            
            //Put the stored message types into the report, then fail on the null item.
            globalS.placeAllMsgsInACRAReport();

            ((Messenger)o).type();
        			
        }// if
                        
        list.add(o);

    }// enlist()
    
    /**
     * Same null rule; index must be 0 to getSize(), or add() throws.
     */
    protected void enlist(int index, Object o) {
    	
        if (o == null) {
        
            GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();

            //Put the stored message types into the report, then fail on the null item.
            globalS.placeAllMsgsInACRAReport();                        

            ((Messenger)o).type();
            
        }// if

        list.add(index, o);

    }// enlist()
    
    /**
     * Since nulls are never stored, null here always means the list was empty.
     */
    protected Object delist() {
    	
        Object retObj;

        if (isEmpty()) {
        
            retObj = null;
            
        } else {
        
            retObj = list.get(0);	// Returns the first item.
            list.remove(0);			// Deletes the first item.
                
        }// else

        return retObj;
        
    }// delist()
    
    /**
     * Only emptiness is checked; an index out of range on a non-empty list throws.
     */
    protected Object delist(int index) {
    	
        Object retObj;

        if (isEmpty()) {
        
            retObj = null;
            
        } else {
        
            retObj = list.get(index);	// Returns the item at index.
            list.remove(index);			// Deletes the item at index.
                
        }// else

        return retObj;
        
    }// delist()
    
    protected Object peek() {
    	
        Object retObj;

        if (isEmpty()) {
            
            retObj = null;
            
        } else {
        	
            retObj = list.get(0);	// Returns the first item.
            
        }// else

        return retObj;
        
    }// peek()
    
    /**
     * Same index rule as delist(int).
     */
    protected Object peek(int index) {
    	
        Object retObj;

        if (isEmpty()) {
            
            retObj = null;
            
        } else {
        	
            retObj = list.get(index);	// Returns the item at index.
            
        }// else

        return retObj;
        
    }// peek()
    
    protected int getSize() {

        return list.size();
        
    }// getSize()
	
    protected boolean isEmpty() {
    	
        return list.size() == 0;
        
    }// isEmpty()
    
}// class LList
