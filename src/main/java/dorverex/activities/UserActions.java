/*
 * Keeps, for each action index, the action codes allowed there, and looks codes up in either
 * direction. assignFields must run once before isValidAction, which otherwise fails on an empty
 * list.
 */
package dorverex.activities;

import java.util.ArrayList;
import java.util.Arrays;

import dorverex.communication.Constants;

public class UserActions implements Constants {

	public ArrayList actions;
	
	public UserActions() {
		
		actions = new ArrayList();
		
	}// UserActions()
	
	//Maps each action index to the action types allowed there.
	//
	public final void assignFields() {		
				
		actions.add(new ArrayList());
				
		actions.add(new ArrayList(Arrays.asList(
			_DISCARDACTION_,
			_MOVEONBOARDACTION_
		)));
				
		actions.add(new ArrayList(Arrays.asList(
			_ACCEPTACTION_,
			_TAKERANDOMACTION_,
			_MOVEONBOARDACTION_
		)));
				
		actions.add(new ArrayList(Arrays.asList(
			_MOVEONBOARDACTION_
		)));
				
		actions.add(new ArrayList(Arrays.asList(
			_JOINGAME_
		)));
		
	}// assignFields()
	
	public boolean isValidAction(int curActions, int action) {
		
		return ((ArrayList)actions.get(curActions)).indexOf(action) == -1 ? false : true;
		
	}// isValidAction()
		
	public int getActionIndex(int action) {
		
		// The move code sits in lists 1, 2 and 3, and without this check the loop would return 1;
		// e.g. _ACCEPTACTION_ gives 2 and _JOINGAME_ gives 4.
		if (action == _MOVEONBOARDACTION_)
			return 3;
		
		for (int i = 0; i < actions.size(); ++i) {
			
			if (((ArrayList)actions.get(i)).indexOf(action) != -1)
				return i;
				
		}// for
		
		return -1;		
		
	}// getActionIndex()
	
}// class UserActions
