package dorverex.opponent;

import java.util.ArrayList;

import dorverex.Stuff.GlobalSingleton;
import dorverex.communication.Constants;
import dorverex.communication.Messenger;
import dorverex.communication.MsgQueue;
import dorverex.controller.ControllerSingleton;

public class OpponentSingleton extends MsgQueue implements Runnable, Constants{

	private static OpponentSingleton opponentObject; 
	private ControllerSingleton controller;
	private GameTiles gameTiles = new GameTiles();
	private ArrayList<Integer> userTiles = new ArrayList<Integer>();
	private ArrayList<Integer> oppTiles = new ArrayList<Integer>();
	private int userTileDiscarded = -1;
	private GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();

	private final Object mutex = new Object();
	private ArrayList<String> lastMsgs = new ArrayList<String>();
	
	private OpponentSingleton(){}

	/**
	 * The notify wakes run() when it is waiting on an empty queue.
	 */
	public boolean enqueue(Object item){
		super.enqueue(item);
		synchronized(mutex){
			mutex.notify();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void run(){
		Messenger mess = null;
		controller = ControllerSingleton.getControllerSingleton();
		while(true){

			// One message is handled per pass; the loop waits only once the queue is empty, checked
			// under the mutex so that a message queued meanwhile still wakes it, and an interrupt
			// just starts another pass.
			if(queueEmpty() == false){
				mess = (Messenger) dequeue();
				storeMsgType(mess);
				switch(mess.type()){
				case _RESETSESSION_:
					resetSessionValues();
					break;
				case _JOINGAME_:
					startNewGame();
					break;
				case _RANDTILE_:
					sendRandomTile((Integer) mess.content(_NROFTILESTAG_));
					break;
				case _DISCARDEDTILE_:
					userDiscardedTile((Integer) mess.content(_TILETAG_), (ArrayList<Integer>) mess.content(_LIST_));
					break;
				case _ACCEPTDISCARDED_:
					userAcceptedDiscardedTile((Integer) mess.content(_TILETAG_));
					break;
				case _ORDEREDTILES_:
					createSessionToStore(mess);
					break;
				case _AIRANDTILE_:
					aiSendRandTile((ArrayList<Integer>) mess.content(_LIST_));
					break;
				case _AIACCEPTED_:
					aiAcceptedDiscarded(mess);
					break;
				case _AIDISCARDED_:
					aiDiscardedTile(mess);
					break;
				case _RESTOREDDSESSION_:
					restoreSession(mess);
					break;
				default:
					break;
				}
			}
			synchronized(mutex){
				if(queueEmpty() == true){
					try {
						mutex.wait();
					}catch(InterruptedException e){}
				}
			}	
		}	
	}
	
	private void aiDiscardedTile(Messenger mess){
		int discarded = (Integer) mess.content(_DISCARDEDTILETAG_);
		// oppTiles must hold the discarded tile or a 145; if it holds neither, index is -1 and
		// remove throws.
		int index = oppTiles.indexOf(discarded);
		if(index == -1)
			index = oppTiles.indexOf(145);
		// index is an int, so this removes by position, not by value.
		oppTiles.remove(index);
		if(aiHasWon((int[][]) mess.content(_MATRIXTAG1_), (int[][]) mess.content(_MATRIXTAG2_)))
			opponentHasWonMessage(mess);
		else{
			storeEnqueuedMsgs(mess.type(), _CONTROLLER_);
			controller.enqueue(mess);
		}
	}

	private void aiAcceptedDiscarded(Messenger mess){
		// The user's discard is added first so the tile the AI discards may be that same tile.
		oppTiles.add(userTileDiscarded);
		int discarded = (Integer) mess.content(_DISCARDEDTILETAG_);
		int index = oppTiles.indexOf(discarded);
		if(index == -1)
			index = oppTiles.indexOf(145);
		oppTiles.remove(index);
		userTileDiscarded = -1;
		if(aiHasWon((int[][]) mess.content(_MATRIXTAG1_), (int[][]) mess.content(_MATRIXTAG2_)))
			opponentHasWonMessage(mess);
		else{
			storeEnqueuedMsgs(mess.type(), _CONTROLLER_);
			controller.enqueue(mess);
		}
	}

	private void aiSendRandTile(ArrayList<Integer> tiles){
		Messenger mess = new Messenger(_OPPTOOKFROMSTACK_);
		storeEnqueuedMsgs(mess.type(), _CONTROLLER_);
		controller.enqueue(mess);
		userTileDiscarded = -1;
		ArrayList<Integer> randTile = getRandTile(1, 0);
		AI ai = new AI();
		ai.randTile(tiles, randTile.get(0));
	}

	private void sendRandomTile(int nrTilesNeeded){
		ArrayList<Integer> tilesToSend = getRandTile(nrTilesNeeded, 1);
		Messenger mess = new Messenger(_YOURRANDTILE_);
		mess.addContent(_LIST_, tilesToSend);
		storeEnqueuedMsgs(mess.type(), _CONTROLLER_);
		controller.enqueue(mess);
	}

	//flagPlayer: 0 = opponent, 1 = user
	private ArrayList<Integer> getRandTile(int nrTilesNeeded, int flagPlayer){
		int nrOfGameTiles = gameTiles.nrGameTiles();
		// When fewer tiles remain than are needed, the pool is rebuilt, passing both hands so held
		// tiles are kept out of it.
		if((nrOfGameTiles - nrTilesNeeded) < 0)
			gameTiles.reInitializeTiles(userTiles, oppTiles);
		ArrayList<Integer> tiles = new ArrayList<Integer>();
		if(flagPlayer == 0 //it only makes sense for the opponent
				&& globalS.getDifficultyLevel() == 2 
				&& globalS.giveDesiredTile && globalS.nrOfDiscards >= 5){
			globalS.giveDesiredTile = false;
			AI ai = new AI();
			int requiredTile = ai.requiredTiles(oppTiles, gameTiles);
			if((requiredTile !=-1) && gameTiles.tileExists(requiredTile)){
				oppTiles.add(requiredTile);
				gameTiles.removeTile(requiredTile);
				tiles.add(requiredTile);
				return tiles;
			}
		}
		for(int i=0; i<nrTilesNeeded; i++){
			int randTile = gameTiles.randTile();
			tiles.add(randTile);
			if(flagPlayer == 0)
				oppTiles.add(randTile);
			else
				userTiles.add(randTile);
		}
		return tiles;
	}

	private void startNewGame(){
		gameTiles.initializeGameTiles();
		userTiles  = new ArrayList<Integer>();
		oppTiles  = new ArrayList<Integer>();
		int x = (int) Math.round(Math.random());
		int userNrTiles = 15;//no se esta usando x para decidir quien empieza el juego
		// The user gets 15 tiles and the opponent 29 - 15 = 14.
		int oppNrTiles = 29 - userNrTiles;
		sendRandomTile(userNrTiles);
		getRandTile(oppNrTiles, 0);
		if(userNrTiles == 15){
			Messenger mess = new Messenger(_DSCARDTILE_);
			storeEnqueuedMsgs(mess.type(), _CONTROLLER_);
			controller.enqueue(mess);
		}
		else{
			globalS.setOppStartedGame(true);
			AI ai = new AI();
			ai.initialStart(oppTiles);
		}
	}

	private void userDiscardedTile(int tileID, ArrayList<Integer> orderedTiles){
		int index = userTiles.indexOf(tileID);
		userTiles.remove(index);
		userTileDiscarded = tileID;
		AI ai = new AI();
		// On a win the opponent's arranged hand goes out as type 405.
		if(isWinner(orderedTiles)){
			Messenger mess2 = ai.getArrangedTiles(oppTiles);
			mess2.setType(_USERHASWON_);
			storeEnqueuedMsgs(mess2.type(), _CONTROLLER_);
			storeEnqueuedMsgs(_STATSUSERWON_, _USERACTION_);
			controller.enqueue(mess2);
		}
		else{
			ai.tileFromUser(oppTiles, tileID);
		}
	}

	private boolean aiHasWon(int[][] matrix1, int[][] matrix2){
		boolean result = false;
		// matrix1 row 14 must be 0 in every column except the first and last, and matrix2[4][1]
		// and matrix2[5][1] must both be -1.
		for(int i = 1; i < matrix1[0].length - 1; i++){
			if(matrix1[14][i] == 0)
				continue;
			else
				return result;
		}//for
		if((matrix2[4][1] == -1) && (matrix2[5][1] == -1))
			result = true;
		return result;
	}

	private int countAppearances(ArrayList<Integer> orderedTiles, int value){
		int count = 0;
		for(int i = 0; i < orderedTiles.size(); i++)
			if(orderedTiles.get(i) == value)
				count++;
		return count;
	}

	private void userAcceptedDiscardedTile(int tileIDAccepted){
		userTiles.add(tileIDAccepted);
	}

	//returns true if, on both board rows, every block of tiles between two
	//empty board slots (0) is a valid run or group
	private boolean isWinner(ArrayList<Integer> orderedList){
		int boardRow = 0;
		for(; boardRow != (2 * 12); boardRow = boardRow + 12){
			int first = boardRow;
			while(first != (boardRow + 12 - 1)){
				for(int second = first+1; second < (boardRow + 12); second++){
					if(orderedList.get(second) != 0) //maybe a group or a run(set)
						continue; //go until finding an empty board slot
					else{//an empty board slot has been found
						if((first+1) == second){//no tiles between the two empty slots
							first = second;
							break;//break to start from the next one 
						}
						else{
							ArrayList<Integer> subList = new ArrayList<Integer>();
							subList.addAll(orderedList.subList(first + 1, second));//from the first tile of the block up to the one right before the empty board slot
							if(validRunOrGroup(subList, -1, -1, -1) == false)
								return false;
							else{
								first = second;
								break;
							}
						}
					}
				}//for (from first to end of that row)
			}//while
		}//for each board row
		return true;
	}

	//returns true if the tiles can be split into consecutive chunks that are each either a group or a run
	private boolean validRunOrGroup(ArrayList<Integer> tiles, int first, int second, int third){
		boolean result = true;
		if((tiles.size() == 1) || (tiles.size() == 2)) return false;
		int i = (second+1) + 2;
		if(i > (tiles.size() - 1))
			i = tiles.size() - 1;
		//now create a sub list of the next (up to) three tiles
		ArrayList<Integer> subList = new ArrayList<Integer>();
		subList.addAll(tiles.subList(second + 1, (i + 1)));
		if((second+1) == i){//only one tile left: add it to the previous chunk
			subList = new ArrayList<Integer>();
			subList.addAll(tiles.subList(first, second + 2));
		}
		//now validate if the chunk of tiles selected constitute a group
		if(validSubList(subList)){//the subgroup selected is valid
			if(((second+1) + 2) == (tiles.size() - 1) || ((second+1) == (tiles.size() - 1)))//this is the last group available - return true
				return result;
			//call it again until the whole array list is being processed
			result = validRunOrGroup(tiles, second + 1, i, i);
		}
		else{//the subgroup is NOT valid
			if((second+1) == i) return false;//the previous chunk was already extended and still isn't valid
			if(first == -1) return false;//there is no previous chunk to extend
			else{//try to extend the previous chunk by one tile
				ArrayList<Integer> subList1 = new ArrayList<Integer>();
				subList1.addAll(tiles.subList(first, second + 2));
				//now validate if the chunk of tiles selected constitute a group
				if(validSubList(subList1))//the subgroup is valid
					result = validRunOrGroup(tiles, first, second + 1, i);
				else result = false;
			}
		}
		return result;
	}

	//checks if a sub list of three to five consecutive tiles is either a group or a run
	private boolean validSubList(ArrayList<Integer> tiles){
		//less than three tiles is invalid
		boolean result = false;
		if((tiles.size() == 1) || (tiles.size() == 2)) return false;
		//only three, four or five
		if((tiles.size() == 3) || (tiles.size() == 4) || (tiles.size() == 5)){
			if(isRun(tiles) || isGroup(tiles)) return true;
			else return false;
		}
		return result;
	}

	//checks if the ordered tiles form a run of the same color; 145 is the joker
	private boolean isRun(ArrayList<Integer> orderedTiles){
		boolean result;
		int nrTiles = orderedTiles.size();
		for(int i= 1; i < nrTiles; i++){
			int curTile = orderedTiles.get(i);
			int prevTile = orderedTiles.get(i-1);
			// Nothing can come before a 1, so a 1 may not follow a joker.
			if(((int)Math.floor(curTile/10) == 1) && (prevTile == 145)){
				result = false;
				return result;
			}
			// A 2 can't follow two jokers, since that needs a 0 before the 2.
			if(((int)Math.floor(curTile/10) == 2) && ((i-2) >= 0) && (prevTile == 145) && (orderedTiles.get(i-2) == 145)){
				result = false;
				return result;
			}

			// A joker can't end the run after a 13.
			if(curTile == 145 && (int)Math.floor(prevTile/10) == 13 && i == (nrTiles - 1)){
				result = false;
				return result;
			}
			// A 12 can't be followed by two jokers, since that needs a 14.
			if(((int)Math.floor(curTile/10) == 12) && ((i+2) <= (orderedTiles.size() - 1)) && (orderedTiles.get(i+1) == 145) && (orderedTiles.get(i+2) == 145)){
				result = false;
				return result;
			}

			//its either a number or a 145 Joker
			if(curTile == 145){
				if(validRunWithJoker(orderedTiles, i) == false){
					result = false;
					return result;
				}
			}
			//if it's a number and the previous is not the tile right before that number (and it's not a 145 Joker), not valid RUN
			if(((prevTile + 10) != curTile) && (curTile != 145) && (prevTile != 145)){
				result = false;
				return result;
			}
		}//for less than nrTiles
		result = true;
		return result;
	}

	//checks if all non-joker tiles share the same number (10's position) and no color (1's position) repeats
	private boolean isGroup(ArrayList<Integer> orderedTiles){
		int nrTiles = orderedTiles.size();
		int tileNrsOfGroup = -1;
		int i;
		for(i = 0; i < nrTiles; i++){
			if(orderedTiles.get(i) == 145)
				continue;
			else{
				tileNrsOfGroup = (int)Math.floor(orderedTiles.get(i)/10);
				break;
			}
		}
		//every non-joker tile must have the same number
		for(i = 0; i < nrTiles; i++){
			if((orderedTiles.get(i) == 145))
				continue;
			else if((int)Math.floor(orderedTiles.get(i)/10) != tileNrsOfGroup)
				return false;
		}
		//no tile may appear twice
		for(i = 0; i < nrTiles - 1; i++){
			if(orderedTiles.get(i) == 145)
				continue;
			else if(countAppearances(orderedTiles, orderedTiles.get(i)) != 1)
				return false;
		}
		return true;
	}

	//just validates the correctness of a Joker if it's inside a run
	private boolean validRunWithJoker(ArrayList<Integer> orderedTiles, int pos){//pos is where the joker has been found
		boolean result;
		if((pos != 0) && (pos != (orderedTiles.size() - 1))){
			int tileBefore = orderedTiles.get(pos-1);
			int tileAfter = orderedTiles.get(pos+1);
			if((int)Math.floor(tileBefore/10) != 13 && (int)Math.floor(tileAfter/10) != 1){
				if(tileBefore == 145){//two jokers in a row
					if((pos-2) >= 0){
						int tile2xBeforeCur = orderedTiles.get(pos-2);
						if(((int)Math.floor(tileAfter/10) - 3) == (int)Math.floor(tile2xBeforeCur/10) && (tile2xBeforeCur%10 == tileAfter%10))
							return true;
					}
					else if((int)Math.floor(tileAfter/10) > 2)
						return true;
				}
				if(tileAfter == 145){//two jokers in a row
					if((pos+2) <= (orderedTiles.size() - 1)){
						int tile2xAfterCur = orderedTiles.get(pos+2);
						if(((int)Math.floor(tile2xAfterCur/10) - 3) == (int)Math.floor(tileBefore/10) && (tileBefore%10 == tile2xAfterCur%10))
							return true;
					}
					else if((int)Math.floor(tileBefore/10) < 12)
						return true;
				}
				if((int)Math.floor(tileAfter/10) == ((int)Math.floor(tileBefore/10) + 2) && (tileBefore%10 == tileAfter%10))
					result = true;
				else
					result = false;
			}
			else
				result = false;
		}
		else
			result = true;//a joker at either end is always valid
		return result;
	}

	private void createSessionToStore(Messenger mess){
	}

	@SuppressWarnings("unchecked")
	private void restoreSession(Messenger mess){
		oppTiles = (ArrayList<Integer>) mess.content(_OPPTILESTAG_);
		gameTiles.setGameTiles((ArrayList<Integer>) mess.content(_GAMETILESTAG_));
		ArrayList<Integer> orderedTiles = (ArrayList<Integer>) mess.content(_ORDEREDTILESTAG_);
		int curBoardSlot = 0;
		for(int i=0; i<orderedTiles.size(); i++){
			// Slots 0, 11, 12 and 23 are skipped, the ends of both rows of 12; a 0 in any other
			// slot is an empty slot.
			if(i==0 || i== 11 || i==12 || i==23)
				continue;
			else{
				curBoardSlot++;
				if(orderedTiles.get(i) != 0){//there really is a tile
					userTiles.add(orderedTiles.get(i));
				}
			}
		}
	}

	private void resetSessionValues(){
		userTiles = new ArrayList<Integer>();
		oppTiles = new ArrayList<Integer>();
		gameTiles = new GameTiles();
		userTileDiscarded = -1;
	}

	private void opponentHasWonMessage(Messenger mess){
		mess.setType(_OPPHASWON_);
		mess.removeContent(_MATRIXTAG1_);
		storeEnqueuedMsgs(mess.type(), _CONTROLLER_);
		storeEnqueuedMsgs(_STATSUSERWON_, _USERACTION_);
		controller.enqueue(mess);
	}

	private void storeMsgType(Messenger mess){
		//a null message dumps the stored and the pending message types into the crash report
		if(mess == null){
			String str = "";
			for(int i=0; i < lastMsgs.size(); i++){
				str = str + lastMsgs.get(i);
				str = str + "-";
			}
			globalS.putCustomData(_ACRAMOOBLIAOPPMESSTYPE_, str); 
			globalS.putCustomData(_ACRAMOOBLIACONTRMESSTYPE_, str);
			//now put all the pending messages in the queue
			str = "::";
			// This takes every pending message off the queue, so they are recorded and not
			// handled.
			while(!queueEmpty()){
				try{
					str= str + Integer.toString(((Messenger)dequeue()).type());
					str = str + "-";
				}catch(Exception e){
					str = str + "null-";
				}
			}
			str = str + "::";
			globalS.putCustomData(_ACRAMOOBLIAOTHERMESSAGES_, str);
			globalS.placeAllMsgsInACRAReport();
		}//if

		else{//store the messages that have been processed
			lastMsgs.add(Integer.toString(mess.type()));
			// Only the last 200 message types are kept.
			if(lastMsgs.size() > _ACRAOPPONENTNRMSGSSTORED_)//keep only the last 200 message types
				lastMsgs.remove(0);
		}
	}

	private void storeEnqueuedMsgs(int type, int from){
		GlobalSingleton.getGlobalSingleton().storeMsgTypes(type, from);
	}//store

	//lazily creates the one and only instance
	public static synchronized OpponentSingleton getOpponentSingleton(){
		if(opponentObject == null){
			opponentObject = new OpponentSingleton();
			new Thread(opponentObject).start();
		}
		return opponentObject;
	}

	//stops someone from trying to create another instance that way
	public Object clone() throws CloneNotSupportedException{
		throw new CloneNotSupportedException();
	}
}
