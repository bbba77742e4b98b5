/*
 * Message passed between screens and the controller: an int type plus parallel lists of tags and
 * items, kept index-aligned because they are always added and removed together. Tags may repeat;
 * content and removeContent act on the first match by equals, so a later duplicate stays hidden
 * until the first is removed. A stored null item reads back the same as a missing tag.
 */
package dorverex.communication;

import java.util.ArrayList;

public class Messenger {
	
    private int type;

    private  ArrayList<String> tags;
    private ArrayList<Object> content;
    
    
    public Messenger() {
    	
        type = -1;

        tags = new ArrayList<String>();
        content = new ArrayList<Object>();
        
    }// Messenger()
        
    public Messenger(int type) {
    	
        // Starts at -1 and setType then overwrites it, so both constructors leave the same state
        // apart from the type.
        this.type = -1;

        this.tags = new ArrayList<String>();
        this.content = new ArrayList<Object>();
        
        setType(type);
        
    }// Messenger()
    
    public int type() {
    	
        return type;
        
    }// type()

    public Object content(String tag) {
    	
        Object item;
        int index = tags.indexOf(tag);

        if (index != -1) {
        
            //Content exists.
            item = content.get(index);
            
        } else {
        
            //No such tag.
            item = null;
            
        }// else

        return item;
        
    }// content()
    
    public void setType(int type) {
    	
        this.type = type;

    }// setType()
    
    public void addContent(String tag, Object item) {
    	
        tags.add(tag);
        content.add(item);
        
    }// addContent()

    public void removeContent(String tag) {
    	
        int index = tags.indexOf(tag);

        if (index != -1) {
        
            tags.remove(index);
            content.remove(index);
            
        }// if

    }// removeContent()
    
}// class Messenger
