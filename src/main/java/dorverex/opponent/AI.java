/*
 * Plays the computer's side of a tile game by turning a hand of integer tiles (number*10 + colour,
 * with 145 counted apart as a joker) into a count matrix, arranging it into sets, scoring
 * arrangements and choosing a discard. converter builds matrix1, and arrangeTiles picks an
 * arrangement by difficulty level; setJokers, setRuns, setGroups and residualJokers then move
 * tiles from matrix1 into the set rows of matrix2. optimalMess2 compares two arrangements, and
 * discardTile takes the tile to throw away out of one. The entry points initialStart, tileFromUser
 * and randTile rebuild their matrices from the tile list on each call and end by enqueuing one
 * message through sendDiscarded or getTileFromStack. Shared state lives in GlobalSingleton
 * (discard count, desired-tile flag, difficulty, message-type log) and OpponentSingleton (the
 * queue); requiredTiles only suggests a tile and sends nothing.
 */
package dorverex.opponent;

import java.lang.reflect.Array;
import java.util.ArrayList;

import dorverex.Stuff.GlobalSingleton;
import dorverex.communication.Constants;
import dorverex.communication.Messenger;

/**
 * The class has no fields, so each call depends only on its arguments and the two singletons.
 * Implementing Constants lets the message-type and tag constants, and the matrix sizes, be used
 * without qualification.
 */
public class AI implements Constants
{  

                  //methods needed during the game
                  /**
                   * Called in the beginning of the session; the computer discards a tile through CAD().
                   * @param tiles
                   */
                  public void initialStart(ArrayList<Integer> tiles)
                  {                               
                                    // CAD only reads the list: it arranges the whole hand, takes
                                    // one tile out of a fresh count matrix and enqueues the result
                                    // as an _AIDISCARDED_ message.
                                    CAD(tiles);
                  }

                  /**
                   * Follows the order of strategy instructions:
                   * 1.Get tile from deck: getTileFromStack()
                   * 2.Use the user's tile and discard another one: discardTile()
                   * @param tiles
                   * @param tile
                   */
                  public void tileFromUser(ArrayList<Integer> tiles, int tile)
                  {      
                                                
                                    // The discard counter and the desired-tile flag live in the
                                    // global singleton, so they persist across calls to this
                                    // stateless class.
                                    GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();
                                    // The count rises on every user tile, whether or not it is
                                    // kept; whenever the shared count reaches a multiple of 5 (5,
                                    // 10, 15, ...) the flag below is set. This class only ever
                                    // sets the flag to true.
                                    globalS.nrOfDiscards++;
                                    int tileToDiscard;
                                    //every fifth discard the user is going to be given one of his desired tiles.
                                    if (globalS.nrOfDiscards % 5 == 0)
                                                      globalS.giveDesiredTile = true;
                                    
                                    // A shallow clone gets the user's tile, so the caller's list
                                    // is not changed; tiles itself stays the hand without the new
                                    // tile and is what a stack request sends.
                                    ArrayList<Integer> tilesCopy = (ArrayList<Integer>)tiles.clone();
                                    //convert input-tile list to messenger with matrix1
                                    Messenger mess1 = converter(tiles);
                                    //input-tile arranged in matrix1 and matrix2
                                    Messenger mess2_1 = arrangeTiles(mess1);
                                    //add user's tile to tiles
                                    tilesCopy.add(tile);
                                    //convert input-tiles to messenger with matrix1
                                    mess1 = converter(tilesCopy);
                                    //input-tile+user's tile arranged in matrix1 and matrix2
                                    Messenger mess2_2 = arrangeTiles(mess1);
                                                                        
                                    //if matrix2 (used tiles) is better without user's tile -> get a new tile from stack
                                    if ((optimalMess2(mess2_1,mess2_2) == 1 && tile != 145))
                                    {
                                          // The arrangement without the user's tile scored
                                          // strictly better, so the tile is refused and an
                                          // _AIRANDTILE_ request carrying the hand without it is
                                          // queued. A joker is never refused here, and because
                                          // optimalMess2 returns 2 on a full tie, a tie keeps the
                                          // tile.
                                          getTileFromStack(tiles);
                                    }                      
                                    else
                                    {   
                                          //find the tile to be discarded
                                          tileToDiscard = discardTile(mess2_2);
                                          
                                          //if the user's tile is the one to discard, a new tile is taken from stack,
                                          //else the chosen tile is removed and the tiles are rearranged in matrix1-2.
                                          if (tile == tileToDiscard)
                                                      getTileFromStack(tiles);
                                          else                 
                                          {
                                                      //convert input-tile to messenger with matrix1
                                                      Messenger messenger1 = converter(tilesCopy);   
                                                      //get matrix1 content for further calculations
                                                      int[][] matrix = (int[][])messenger1.content(_MATRIXTAG1_);
                                                      //calculate the row and column of the tile to discard
                                                      //examine if the tile must be decremented by 1 or 10 if joker
                                                      int i = (int) Math.floor(tileToDiscard / 10); int j = (tileToDiscard % 10);
                                                      // The discard is taken out of a fresh count matrix
                                                      // of the enlarged hand, not out of mess2_2, whose
                                                      // matrices discardTile has already changed. Integer
                                                      // division already truncates, so discard 63 gives i
                                                      // = 6 and j = 3. A real tile counts 1 and a joker
                                                      // mark counts 10 in a cell, so a cell whose units
                                                      // digit is 0 is lowered by 10. The accepted hand is
                                                      // re-arranged and sent as _AIACCEPTED_.
                                                      if (matrix[i][j] % 10 != 0)
                                                                  matrix[i][j] -= 1;
                                                      else
                                                                  matrix[i][j] -= 10;
                                                      //decrement row sum, col sum
                                                      matrix[i][5]--; matrix[14][j]--;      
                                                      //convert input to Messenger with matrix1 and matrix2
                                                      messenger1 = arrangeTiles(messenger1);
                                                      //send the output to OpponentListener
                                                      sendDiscarded(messenger1,tileToDiscard,_AIACCEPTED_);
                                          }
                                    }
                  }                

                  /**
                   * randTile = tile taken from stack.
                   * If the hand is better without this tile, then discard it,
                   * else use it and discard another tile.
                   * @param tiles
                   * @param randTile
                   */
                 public void randTile(ArrayList<Integer> tiles,int randTile)
                 {                     
                      
                                    // The drawn tile is tried on a copy; tiles remains the hand
                                    // without it for the discard branch.
                                    ArrayList<Integer> tilesCopy = (ArrayList<Integer>)tiles.clone();
                                    //convert input-tile list to messenger with matrix1
                                    Messenger mess1 = converter(tiles);
                                    //input-tile arranged in matrix1 and matrix2
                                    Messenger mess2_1 = arrangeTiles(mess1);
                                    //add the stack tile to tiles
                                    tilesCopy.add(randTile);
                                    //convert input-tiles to messenger with matrix1
                                    mess1 = converter(tilesCopy);
                                    //input-tile+stack tile arranged in matrix1 and matrix2
                                    Messenger mess2_2 = arrangeTiles(mess1);
                                    
                                    int tileToDiscard;
                                    // The drawn tile is thrown back only when the hand without it
                                    // scores strictly better and it is not a joker; otherwise it
                                    // is kept and CAD arranges the enlarged hand and discards its
                                    // weakest tile.
                                    if ((optimalMess2(mess2_1,mess2_2) == 1 && randTile != 145))
                                    {                                                    
                                                      // The drawn tile itself is the discard, so the hand
                                                      // sent with the _AIDISCARDED_ message is the
                                                      // unchanged original, arranged afresh.
                                                      tileToDiscard = randTile;
				
                                                      //convert input-tile to messenger with matrix1
                                                      Messenger messenger1 = converter(tiles);   
                                                      int[][] matrix = (int[][])messenger1.content(_MATRIXTAG1_);
                                                      //convert input to Messenger with matrix1 and matrix2
                                                      messenger1 = arrangeTiles(messenger1);
                                                      //send the output to OpponentListener
                                                      sendDiscarded(messenger1,tileToDiscard,_AIDISCARDED_);
                                    }                      
                                    else
                                    { 
                                                      //use the tile and discard another one
                                                      CAD(tilesCopy);
                                    }

                  }

                  
                  /**
                   * Returns a messenger with matrix1 (the tiles left outside any set) and matrix2
                   * (the sets); it is null when the difficulty level matches none of the cases
                   * arrangeTiles handles.
                   */
                  public Messenger getArrangedTiles(ArrayList<Integer> tiles)
                  {
                 		Messenger mess1 = converter(tiles); 
                  		Messenger mess2 = arrangeTiles(mess1);
                  		return mess2;
                  }

                  /**
                   * Returns a tile that will be useful, or -1 if none is found.
                   * @return 
                   */
                  public int requiredTiles(ArrayList<Integer> oppTiles,GameTiles gameTiles)
                  {
              	        // The arrangement is built fresh from the opponent's tiles, so nothing
              	        // read or changed here affects later calls.
              	        Messenger mess2 = getArrangedTiles(oppTiles);
                        int[][] matrix1 = (int[][])mess2.content(_MATRIXTAG1_);
                        int[][] matrix2 = (int[][])mess2.content(_MATRIXTAG2_);
                        //sets
                        int i,j,k;                  
                        // Taken when rows 4 and 5 hold no two-tile set and the column sums in row
                        // 14 add up to exactly one tile left loose. In that case a tile that
                        // extends a three-tile run or a three-tile group is looked for first.
                        if (matrix2[4][1] == -1 && matrix2[5][1] == -1 && ((matrix1[14][1] + matrix1[14][2] + matrix1[14][3] + matrix1[14][4] == 1)))
                        {
                                      j=1;
                                      // Only the first run in row 1 is tried, and cell 1 is its
                                      // first tile because cell 0 is the leading separator. A hit
                                      // returns at once, and a miss falls through to the groups.
                                      if (matrix2[1][j] != -1)
                                      {
                                                    //run not starting on 1 or a joker: the tile before it
                                                    if (((int)Math.floor(matrix2[1][j] / 10) != 1) && matrix2[1][j] != 145)
                                                    {
                                                                     // The tile before the first run of three: run
                                                                     // 51,61,71 gives 41. A run starting at 1 or a
                                                                     // joker gives the tile after its third cell instead.
                                                                     j = matrix2[1][j] % 10;
                                                                     // j now holds the colour, so the number is read
                                                                     // again from cell 1.
                                                                     i = (int) Math.floor(matrix2[1][1] / 10);
                                                                     i--;
                                                                     i = i * 10 + j;
                                                                     if (gameTiles.tileExists(i))
                                                                                   return i;
                                                                     
                                                    }
                                                    else
                                                    {
                                                                     // Cell 3 is the last tile of the three-tile run, and
                                                                     // the suggestion is the next number in the same
                                                                     // colour: 11,21,31 gives 41.
                                                                     j = matrix2[1][3] % 10;
                                                                     i = (int) Math.floor(matrix2[1][3] / 10);
                                                                     i++;
                                                                     i = i * 10 + j;
                                                                     if (gameTiles.tileExists(i))
                                                                     return i;
                                                    }
                                      }
                                      j=1;
                                      // Walks the three-tile groups of row 3. Each group takes
                                      // four cells (three tiles and a 0 separator), so groups
                                      // start at cells 1, 5, 9 and so on until a -1 free cell is
                                      // met.
                                      while (matrix2[3][j] != -1)
                                      {
                                                    i = (int) Math.floor(matrix2[3][j] / 10);
                                                    ArrayList<Integer> x2TileGroup= new ArrayList<Integer>();
                                                    x2TileGroup.add(matrix2[3][j]);
                                                    x2TileGroup.add(matrix2[3][j+1]);
                                                    x2TileGroup.add(matrix2[3][j+2]);
                                                    // Colours 1 to 4 are tried in order, and the first
                                                    // tile of the group's number whose colour is not
                                                    // already in the group and that gameTiles.tileExists
                                                    // accepts is returned. For example, group 71,72,74
                                                    // tries 73.
                                                    for (k = 1; k <= 4; k++)
                                                    {
                                                                     int tile = i*10+k;
                                                                     if (x2TileGroup.indexOf(tile)==-1)
                                                                       if (gameTiles.tileExists(tile))
                                                                               return tile;
                                                    }
                                                    j += 4;
                                                    if (j == 22)
                                                                  break;
                                      }
                        }

                        // Reached when the one-loose-tile case found nothing or did not apply;
                        // only the first pair in row 4 is tried, with the same before-or-after
                        // rule as for three-tile runs.
                        j=1;
                        
                        //runs
                        if (matrix2[4][j] != -1)
                        {
                                      //run not starting on 1 or a joker: the tile before it
                                      if (((int)Math.floor(matrix2[4][j] / 10) != 1) && matrix2[4][j] != 145)
                                      {
                                                    j = matrix2[4][j] % 10;
                                                    i = (int) Math.floor(matrix2[4][1] / 10);
                                                    i--;
                                                    i = i * 10 + j;
                                                     if (gameTiles.tileExists(i))
                                                                  return i;
                                      }
                                      else
                                      {
                                                    // A pair starting at 1 or a joker is extended after its second
                                                    // tile: 11,21 suggests 31.
                                                    j = matrix2[4][2] % 10;
                                                    // The pair's second tile is cell 2; its number plus
                                                    // one in the same colour is suggested.
                                                    i = (int) Math.floor(matrix2[4][2] / 10);
                                                    i++;
                                                    i = i * 10 + j;
                                                    if (gameTiles.tileExists(i))
                                                                  return i;                  
                                      }                  
                        }
                        j=1;      
                        // Walks the two-tile groups of row 5, three cells each (two tiles and a
                        // separator), starting at cells 1, 4, 7 and so on.
                        while (matrix2[5][j] != -1)
                        {
                                      i = (int) Math.floor(matrix2[5][j] / 10);
                                      ArrayList<Integer> x2TileGroup= new ArrayList<Integer>();
                                      x2TileGroup.add(matrix2[5][j]);
                                      x2TileGroup.add(matrix2[5][j+1]);
                                      // Suggests the first missing colour of the same number:
                                      // group 92,94 tries 91, then 93.
                                      for (k = 1; k <= 4; k++)
                                      {
                                                    int tile = i*10+k;
                                                    if (x2TileGroup.indexOf(tile)==-1)
                                                              if (gameTiles.tileExists(tile))
                                                                      return tile;
                                      }
                                      j += 3;
                                      // Reaching j = 19 ends the loop, so at most six two-tile
                                      // groups (starting at cells 1 to 16) are examined even if
                                      // the row holds more.
                                      if (j == 19)
                                                  break;
                        }
				
                        // As a last resort, each loose tile in matrix1, colour by colour and
                        // lowest number first, suggests the next number in its colour, while 13
                        // suggests 12 instead. Loose 73 gives 83 if gameTiles.tileExists accepts
                        // it; otherwise the scan moves on to the next loose tile.
                        for (j = 1; j < 5; j++)
                        {
                                      if (matrix1[14][j] != 0)
                                      {
                                                    for (i = 1; i < 14; i++)
                                                                  if (matrix1[i][j] != 0)
                                                                  {
                                                                                if (i!=13)
                                                                                {
                                                                                          if (gameTiles.tileExists((i+1)*10 + j))
                                                                                          {
                                                                                        	        return (i+1)*10 + j;
                                                                                          }
                                                                                }
                                                                                else
                                                                                {
                                                                                          if (gameTiles.tileExists((i-1)*10 + j))
                                                                                          {
                                                                                        	  return (i-1)*10 + j;
                                                                                          }
                                                                                }
                                                                  }
                                      }
                        }
                        // -1 means no candidate passed gameTiles.tileExists.
                        return -1;
                  }                
                                    
                                    
                                    
                                    
            //methods needed for the inside structure.
            //they convert back and forth the input-tiles into messenger with matrices
            /**
             * The message contains matrix1, matrix2 and the discarded tile.
             * @param mess2
             * @param tileToDiscard
             * @param messType
             */
            private void sendDiscarded(Messenger mess2, int tileToDiscard, int messType)
            {
                  // mess2 must already hold both matrices, as arrangeTiles produces; the new
                  // message takes the same array references plus the discarded tile.
                  Messenger mess3 = new Messenger(messType);
                  mess3.addContent(_MATRIXTAG1_,mess2.content(_MATRIXTAG1_));
                  mess3.addContent(_MATRIXTAG2_,mess2.content(_MATRIXTAG2_));
                  mess3.addContent(_DISCARDEDTILETAG_,tileToDiscard);
                  OpponentSingleton opponent = OpponentSingleton.getOpponentSingleton();
                  // The type is written to the global message log before the message is put on the
                  // opponent queue.
                  storeEnqueuedMsgs(mess3.type(),_OPPONENT_);
                  opponent.enqueue(mess3);
            }

            /**
              * Computer arranges the tiles and discards one of them.
              * @param tiles
              */
            private void CAD(ArrayList<Integer> tiles)
            {      	
                        //convert input-tile to messenger with matrix1
                        Messenger mess1 = converter(tiles);
                        //arrange sets,runs in matrices
                        Messenger mess2 = arrangeTiles(mess1);
                        //find the tile to be discarded
                        int tileToDiscard = discardTile(mess2);
                        //convert input-tile to Messenger with matrix1
                        Messenger messenger1 = converter(tiles);                             
                        //get matrix1 content for further calculations
                        int[][] matrix = (int[][])messenger1.content(_MATRIXTAG1_);
                        //calculate the row and column of the tile to discard
                        //examine if the tile must be decremented by 1 or 10 if joker
                        int i = (int) Math.floor(tileToDiscard / 10); int j = (tileToDiscard % 10);
                        // A fresh count matrix of the whole hand is built, rather than reusing
                        // mess2, whose matrices discardTile has already lowered. For example,
                        // discard 42 gives i = 4 and j = 2, and the cell loses 1 for a real tile
                        // or 10 when only a joker mark is there.
                        if (matrix[i][j] % 10 != 0)
                                   matrix[i][j] -= 1;
                        else 
                                   matrix[i][j] -= 10;
                        //decrement row sum, col sum
                        matrix[i][5]--; matrix[14][j]--;                  
                        //convert input-tile list to Messenger with matrix1 and matrix2
                        messenger1 = arrangeTiles(messenger1);                  
                        //send the output to OpponentListener
                        sendDiscarded(messenger1,tileToDiscard,_AIDISCARDED_);
            }

           /**
             * Get all the arrayList<Integer> tiles and convert them into a mess with matrix1. 
             * @param tiles
             * @return
             */
            private Messenger converter(ArrayList<Integer> tiles)
            {
                        Messenger mess1;
                        // All cells start at zero, and jokers are not put in the matrix here but
                        // counted under _NRJOKERSTAG_ for setJokers to place. For example, tiles
                        // 73, 73 and 145 give matrix1[7][3] = 2, matrix1[7][5] = 2, matrix1[14][3]
                        // = 2 and one joker.
                        int matrix1[][] = defineMatrix(AI_MATRIX_TILES_ROWS,AI_MATRIX_TILES_COLS,0);
                        int i,j;                  
                        int tile,nrJokers=0;
                        double d;                  
                        //rows are tile numbers, columns are colors; row 14 and column 5 hold the sums
                        for (int s=0; s<tiles.size(); s++)
                        {       
                                    //add to matrix1[][]
                                    tile = tiles.get(s);
                                    if (tile == 145)
                                                  nrJokers++;
                                    else
                                    {
                                                  // Integer division already truncates (73/10 is 7),
                                                  // so the floor changes nothing; the units digit is
                                                  // the colour column.
                                                  d = tile / 10; 
                                                  i = (int) Math.floor(d);
                                                  j = tile % 10;
                                                  matrix1[i][j]++;
                                                  matrix1[i][5]++;
                                                  matrix1[14][j]++;
                                    }
                        }
                        mess1 = new Messenger();
                        mess1.addContent(_MATRIXTAG1_,matrix1);
                        mess1.addContent(_NRJOKERSTAG_,nrJokers);
                        return mess1;
                  }

                  /**
                   * This method is used to call arrangeTilesEasy() or arrangeTilesMedium() depending on the difficulty level.
                   * @param mess1
                   * @return
                   */
                  private Messenger arrangeTiles(Messenger mess1)
                  {
                            // Easy and hard share one arrangement, medium compares two, and any
                            // other level yields null.
                            GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();
                  			int difLevel = globalS.getDifficultyLevel();
                            Messenger mess;
                            
                            switch(difLevel)
                            {
                              case _DIFFEASY_:
                              case _DIFFHARD_:
                            	mess = arrangeTilesEasy(mess1);
                            	break;
                              case _DIFFMEDIUM_:
                            	mess = arrangeTilesMedium(mess1);
                            	break;
                              default:
                            	mess = null;
                            }                            
                            return mess;
                  }        

            /**
             * Arrangement used for difficulty levels 0 and 2.
             * @param mess1: with matrix1
             * @return mess2: with matrix1 and matrix2 filled with tiles
             */
            private Messenger arrangeTilesEasy(Messenger mess1)
            {
                        int i;                  
                                    
                        //init
                        int[][] matrix1_c = clone2DArray((int[][])mess1.content(_MATRIXTAG1_));
                        // The copied matrix goes into a new messenger, so setJokers can mark
                        // jokers and lower the joker count without touching the caller's
                        // messenger. mess2 below reuses the same copied array, so the marked
                        // jokers carry over into the arrangement.
                        Messenger mess1_c = new Messenger();
                        mess1_c.addContent(_MATRIXTAG1_,matrix1_c);
                        mess1_c.addContent(_NRJOKERSTAG_,mess1.content(_NRJOKERSTAG_));
                        mess1 = mess1_c;
                        //find places for the jokers
                        setJokers(mess1);                  
                        int nrOfJokers = (Integer)mess1.content(_NRJOKERSTAG_);
                        // Free cells are -1, and column 0 is a leading 0 separator that
                        // countMatrix2ByRows subtracts when it counts sets.
                        int[][] matrix2 = defineMatrix(AI_MATRIX_ARRANGED_ROWS,AI_MATRIX_ARRANGED_COLS,-1);
                        for (i = 0; i < matrix2.length; i++)                            
                                    matrix2[i][0] = 0;
                        Messenger mess2 = new Messenger();
                        mess2.addContent(_MATRIXTAG1_,matrix1_c);
                        mess2.addContent(_MATRIXTAG2_,matrix2);
                        //following the sequence below
                        setRuns(mess2,3,10);
                        setGroups(mess2,3,4);                  
                        setRuns(mess2,2,2);
                        setGroups(mess2,2,2);
                        residualJokers(mess2,nrOfJokers);                  
                        residualJokers(mess2,--nrOfJokers);
                        return mess2;
            }

            /**
             * Builds two arrangements from the same joker placement, runs first and groups first,
             * both accepting sets of two or more tiles, and returns the one optimalMess2 prefers.
             * On a full tie the groups-first arrangement wins, because optimalMess2 returns 2.
             */
            private Messenger arrangeTilesMedium(Messenger mess1)
            {
            		//copy matrix1 from original
            		int[][] matrix1_cRuns = clone2DArray((int[][])mess1.content(_MATRIXTAG1_));
            		// setJokers runs once on this copy, and matrix1_cGroups is cloned only
            		// afterwards, so both cases start with jokers marked in the same cells.
            		Messenger mess1_cRuns = new Messenger();
            		mess1_cRuns.addContent(_MATRIXTAG1_, matrix1_cRuns);
            		mess1_cRuns.addContent(_NRJOKERSTAG_,mess1.content(_NRJOKERSTAG_));
            		//find jokers on matrix1
            		setJokers(mess1_cRuns);
            		//copy matrix1 with the jokers
            		int[][] matrix1_cGroups = clone2DArray((int[][])mess1_cRuns.content(_MATRIXTAG1_));
            		//create a new matrix2 for runs            		
            		int[][] matrix2Runs = this.defineMatrix(AI_MATRIX_ARRANGED_ROWS,AI_MATRIX_ARRANGED_COLS,-1);
            		for (int i = 0; i < matrix2Runs.length; i++)                            
                            matrix2Runs[i][0] = 0;
            		//create messenger for the runs-first case
            		Messenger messRunsFirst = new Messenger();
            		messRunsFirst.addContent(_MATRIXTAG1_,matrix1_cRuns);
            		messRunsFirst.addContent(_MATRIXTAG2_,matrix2Runs);
            		//create runs, then groups
            		this.setRuns(messRunsFirst,2,10);
            		this.setGroups(messRunsFirst, 2, 4);
            		
            		//create a new matrix2 for groups
            		int[][] matrix2Groups = this.defineMatrix(AI_MATRIX_ARRANGED_ROWS,AI_MATRIX_ARRANGED_COLS,-1);
            		for (int i = 0; i < matrix2Groups.length; i++)                            
                            matrix2Groups[i][0] = 0;
            		//create messenger for the groups-first case
            		Messenger messGroupsFirst = new Messenger();
            		messGroupsFirst.addContent(_MATRIXTAG1_,matrix1_cGroups);
            		messGroupsFirst.addContent(_MATRIXTAG2_,matrix2Groups);
            		//create groups, then runs
            		this.setGroups(messGroupsFirst, 2, 4);
            		this.setRuns(messGroupsFirst,2,10);
            		
            		//add residual jokers to the two cases
            		int nrOfJokers = ((Integer)mess1.content(_NRJOKERSTAG_)).intValue();
            		//the original messenger is read because the cases above used matrix1 clones.
            		this.residualJokers(messRunsFirst, nrOfJokers);
            		this.residualJokers(messGroupsFirst, nrOfJokers);
            		
            		//return the more useful arrangement: runs first OR groups first
            		if (this.optimalMess2(messRunsFirst,messGroupsFirst) == 1)
            			return messRunsFirst;
            		return messGroupsFirst;
            }

            /**
             * Compares two arrangements by remaining tiles plus pairs, then remaining tiles,
             * then the other sets. Returns 1 if the first one is better, otherwise 2.
             * @param mess2_1
             * @param mess2_2
             * @return
             */
            private int optimalMess2(Messenger mess2_1, Messenger mess2_2)
            {
            		//get matrices
                  int[][] matrix1_1 = (int[][])mess2_1.content(_MATRIXTAG1_);
                  int[][] matrix1_2 = (int[][])mess2_2.content(_MATRIXTAG1_);
                  int[][] matrix2_1 = (int[][])mess2_1.content(_MATRIXTAG2_);                  
                  int[][] matrix2_2 = (int[][])mess2_2.content(_MATRIXTAG2_);
                  // x1 counts the loose tiles left in matrix1, and x2 counts the two-tile sets in
                  // rows 4 and 5.
                  int x1_1 = countRemainingTiles(matrix1_1);
                  int x1_2 = countRemainingTiles(matrix1_2);
                  
                  int x2_1 = countMatrix2ByRows(matrix2_1,4)+countMatrix2ByRows(matrix2_1,5);
                  int x2_2 = countMatrix2ByRows(matrix2_2,4)+countMatrix2ByRows(matrix2_2,5);
                  // Lower wins at each step: first loose tiles plus two-tile sets, then loose
                  // tiles alone, then the number of sets in rows 0 to 3. For example, 2 loose
                  // tiles and 1 pair (3) beat 1 loose tile and 3 pairs (4), giving 1.
                  int x1x2_1 = x1_1+x2_1;
                  int x1x2_2 = x1_2+x2_2;
                  
                  int i;
                  if (x1x2_1!=x1x2_2)
                	  i=(x1x2_1<x1x2_2)?1:2;
                  else
                  if (x1_1!=x1_2)
                	  i=(x1_1<x1_2)?1:2;
                  else 
                  {
                	  int restOfRows_1 = countMatrix2ByRows(matrix2_1,0)+
                      		 				  countMatrix2ByRows(matrix2_1,1)+
                      		 				  countMatrix2ByRows(matrix2_1,2)+
                      		 				  countMatrix2ByRows(matrix2_1,3);
                      	  int restOfRows_2 = countMatrix2ByRows(matrix2_2,0)+
                     							  countMatrix2ByRows(matrix2_2,1)+
                     							  countMatrix2ByRows(matrix2_2,2)+
                     							  countMatrix2ByRows(matrix2_2,3);
                     	  // A full tie returns 2, so a caller that tests for 1 takes the second
                     	  // arrangement on a tie.
                     	  if (restOfRows_1!=restOfRows_2)
                     		  i=(restOfRows_1<restOfRows_2)?1:2;
                     	  else
                     		  i=2;
                  }
                  return i;
            }

            /**
             * return a tile to be discarded.
             * @param mess2
             * @return number of tile, or -1 if none is found
             */
            private int discardTile(Messenger mess2)
            {
                        // Loose tiles go first. The scan returns the lowest-numbered loose tile
                        // (lowest colour first) and decrements it in mess2's matrix1, so mess2 is
                        // changed by this call.
                        int tileToDiscard = -1;
                        //search for rows not used
                        int[][] matrix1 = (int[][])mess2.content(_MATRIXTAG1_);
                        //number of remaining tiles
                        int nrTiles_matrix1 = countRemainingTiles(matrix1);
                        //first check the tiles left in matrix1
                        if (nrTiles_matrix1 > 0)
                        {               
                                    //now in matrix1 there are no runs or groups
                                    for  (int i = 1; i < matrix1.length-1; i++)
                                    {
                                                if (matrix1[i][5] != 0)
                                                {
                                                              for (int j = 1; j < matrix1[0].length-1; j++)
                                                              {
                                                                            // A units digit above 0 means at least one real tile
                                                                            // is there. A cell of exactly 10 holds only a joker
                                                                            // mark and is skipped, so a joker is never chosen
                                                                            // here, while a cell of 11 yields its real tile.
                                                                            if (matrix1[i][j] != 0 && matrix1[i][j] % 10 > 0)
                                                                            {
                                                                                          matrix1[i][j]--;
                                                                                          matrix1[i][5]--;
                                                                                          matrix1[14][j]--;
                                                                                          tileToDiscard = i * 10 + j;
                                                                                          break;
                                                                            }
                                                              }
                                                              // Leaves the row loop as soon as the column loop has
                                                              // chosen a tile.
                                                              if (tileToDiscard != -1) break;
                                                }
                                    }                            
                        }
                        //if no tile has been chosen, take tiles from matrix2
                        //first scan x2 rows
                        if (tileToDiscard == -1)
                        {      
                                    int[][] matrix2 = (int[][])mess2.content(_MATRIXTAG2_);
                                    // When rows 4 or 5 hold any two-tile set, the first non-joker
                                    // tile of row 4 goes, or else that of row 5. Full sets are
                                    // broken only when those rows are empty, in the order groups
                                    // of four, long runs, three-tile runs, then three-tile groups.
                                    if (countX2Tiles(matrix2)>0)                                                
                                    {              
                                                // The call with false only checks that a non-joker
                                                // tile exists; the call with true removes it through
                                                // shiftLeft, so matrix2 loses it once.
                                                if (countMatrix2ByRows(matrix2,4)!=0 && getTileOtherThanJoker(matrix2,4,false)!=-1)                                                               
                                                              tileToDiscard = getTileOtherThanJoker(matrix2,4,true);
                                                else
                                                          if (countMatrix2ByRows(matrix2,5)!=0 && getTileOtherThanJoker(matrix2,5,false)!=-1)                                                                                                                                                   
                                                              tileToDiscard = getTileOtherThanJoker(matrix2,5,true);
                                    }
                                    else
                                    {
                                                if (countMatrix2ByRows(matrix2,2)!=0 && getTileOtherThanJoker(matrix2,2,false)!=-1)                                                               
                                                              tileToDiscard = getTileOtherThanJoker(matrix2,2,true);
                                                else
                                                          if (countMatrix2ByRows(matrix2,0)!=0 && getTileOtherThanJoker(matrix2,0,false)!=-1)                                                                                                                                                   
                                                              tileToDiscard = getTileOtherThanJoker(matrix2,0,true);
                                                else
                                                          if (countMatrix2ByRows(matrix2,1)!=0 && getTileOtherThanJoker(matrix2,1,false)!=-1)                                                                                                                                                   
                                                              tileToDiscard = getTileOtherThanJoker(matrix2,1,true);
                                                else
                                                          if (countMatrix2ByRows(matrix2,3)!=0 && getTileOtherThanJoker(matrix2,3,false)!=-1)                                                                                                                                                   
                                                              tileToDiscard = getTileOtherThanJoker(matrix2,3,true);                                        
                                    }
                        }
                        // -1 when no non-joker tile was found along the path taken.
                        return tileToDiscard;
            }

            /**
             * Counts two-tile sets, not tiles: one pair and two two-tile groups give 3.
             */
            private int countX2Tiles(int[][] matrix2)
            {
                  int x2Tiles = 0;
                  x2Tiles += countMatrix2ByRows(matrix2,5);
                  x2Tiles +=countMatrix2ByRows(matrix2,4);
                  return x2Tiles;
            }

            //returns how many sets are stored in row i of matrix2 (separators minus the leading one)
            private int countMatrix2ByRows(int[][] matrix2, int i)
            {
                  // Each set ends with a 0, and tile values are never 0, so only separators are
                  // counted. Row [0,51,61,0,33,34,0,-1,...] has three zeros, giving 2 sets, and an
                  // empty row gives 0.
                  int nr=0;
                  for (int j=0;j<matrix2[i].length;j++)
                  {
                        if(matrix2[i][j] == 0)    
                          nr++;                                       
                  }
                  nr--;
                  return nr;
            }
            
            //count remaining tiles in non used positions in matrix1
            private int countRemainingTiles(int[][] matrix1)
            {            
                        // Sums column 5 over the number rows, leaving out row 0 and the sum row; a
                        // joker mark placed by setJokers raised column 5 by one, so it counts as
                        // one tile.
                        int nrTiles_matrix1=0;
                        for (int j=1; j<matrix1.length-1; j++)                            
                                    nrTiles_matrix1 += matrix1[j][5];
                        return nrTiles_matrix1;
            }

            /**
             * get the first tile other than a joker in a row of matrix2 and return its value,
             * optionally removing it. Returns -1 if there is none.
             * @param matrix2
             * @param i
             * @param erase
             * @return
             */
            private int getTileOtherThanJoker(int[][] matrix2, int i, boolean erase)
            {
                  // Jokers, separators (0) and free cells (-1) are passed over, so the first real
                  // tile of the row is returned: [0,145,52,62,0,-1] gives 52, and with erase the
                  // row becomes [0,145,62,0,-1,-1].
                  int tileToDiscard = -1;
                  int j = 0;
                  for (;j<matrix2[i].length;j++)
                  {
                        if(matrix2[i][j] != 145)
                        {
                        	if (matrix2[i][j] == 0 || matrix2[i][j] == -1)
                        		continue;
                        	tileToDiscard = matrix2[i][j];
                        	if (erase)
                        		shiftLeft(matrix2,i,j);
                        	break;                                                                             
                        }                                                             
                  }                 
                  return tileToDiscard;
            }

            /**
             * Shift the cells from position j to left.
             * @param matrix2
             * @param i
             * @param j
             */
            private void shiftLeft(int[][] matrix2,int i,int j)
            {                            
                        // Each cell takes its right neighbour's value until a -1 is reached, so
                        // the free tail is left as it is and the last column is never written.
                        for (; j < matrix2[0].length-1; j++)
                        {       
                        		if (matrix2[i][j]==-1)
                        			break;
                                    matrix2[i][j] = matrix2[i][j + 1];
                        }
            }

            //find the position for jokers
            //n_J_2, n_J_1, J_2, J_1, then longer runs, then groups of 3,4
            private int[][] setJokers(Messenger mess1)
            {
                  boolean JClocated=true;
                  int m;
                  int[][] matrix1 = (int[][])mess1.content(_MATRIXTAG1_);
                  int[][] intervalRuns;
                  int[][] intervalGroups;
                  int jokersTotal = (Integer)mess1.content(_NRJOKERSTAG_);
                  
                  //if there are Jokers
                  if (jokersTotal != 0)
                  {
                              // Each joker is placed separately, and its value is worked out from
                              // the intervals as they stand after the previous jokers were marked.
                              int jokerValue = -1;
                              //set jokers in matrix1
                              for (int j = 0; j < jokersTotal; j++)
                              {
                                    //if a joker's location is not found then initialize jokerValue
                                    jokerValue = -1;
                                    //recalculate interval in order to be certain about its values
                                    intervalRuns = intervalRuns(matrix1);
                                    intervalGroups = intervalGroups(matrix1);
                                    
                                    JClocated = false;
                                    int[][] JIntervalPosition;
                                    // For example, run tiles 32,42 and 62,72 in colour 2 leave a
                                    // one-cell hole at number 5, so n_J_m with 2 finds them and
                                    // the joker becomes 52.
                                    JIntervalPosition = n_J_m(intervalRuns,2);
                                    if (JIntervalPosition != null)                            
                                    {
                                                  jokerValue = jokerValFromInterval(intervalRuns,JIntervalPosition,0);
                                                  JClocated=true;
                                    }
                                    JIntervalPosition = n_J_m(intervalGroups,2);
                                    // The !JClocated test keeps a run place found above from being
                                    // overwritten by a group place.
                                    if (JIntervalPosition != null && !JClocated)
                                    {
                                                //set to run,group and calculate columns
                                                jokerValue = jokerValFromInterval(intervalGroups,JIntervalPosition,1);                                  
                                                JClocated=true;
                                    }
                                    //now looking for n=1
                                    if (!JClocated)
                                    {
                                          //if not found for m=2 then locate for m=1
                                          JIntervalPosition = n_J_m(intervalRuns,1);
                                          if (JIntervalPosition != null)                            
                                          {
                                                        jokerValue = jokerValFromInterval(intervalRuns,JIntervalPosition,0);                               
                                                        JClocated=true;
                                          }
                                          JIntervalPosition = n_J_m(intervalGroups,1);
                                          if (JIntervalPosition != null && !JClocated)
                                          {
                                                        //set to run,group and calculate columns
                                                        jokerValue = jokerValFromInterval(intervalGroups,JIntervalPosition,1);                              
                                                        JClocated=true;
                                          }
                                    }
                                    //check all intervals, J21,J_1(last)
                                    if (!JClocated)
                                    {
                                                // J_2or1 needs no neighbouring interval: it takes
                                                // the first interval of the right length, and
                                                // J21JPosition puts the joker at one of its ends.
                                                m = J_2or1(intervalRuns,2);                                                
                                                if (m!=-1)
                                                {                                             
                                                              jokerValue = J21JPosition(intervalRuns,m,0);
                                                              JClocated=true;
                                                }
                                                m = J_2or1(intervalGroups,2);
                                                if (m!=-1 && !JClocated)
                                                {                                             
                                                              jokerValue = J21JPosition(intervalGroups,m,1);
                                                              JClocated=true;
                                                }
                                    }
                                    if (!JClocated)
                                    {
                                              //if not found for m=2 then locate for m=1
                                              m = J_2or1(intervalRuns,1);                                                
                                              if (m!=-1)
                                              {                                             
                                                            jokerValue = J21JPosition(intervalRuns,m,0);
                                                            JClocated=true;
                                              }
                                              m = J_2or1(intervalGroups,1);
                                              if (m!=-1 && !JClocated)
                                              {                                             
                                                            jokerValue = J21JPosition(intervalGroups,m,1);
                                                            JClocated=true;
                                              }
                                    }
                                    //if not located until now, then try the longer runs
                                    if (!JClocated)
                                    {
                                        //find interval for n=m=3-->10
                                        for (m=3; m<=10; m++)
                                        {                            
                                    	 	 // Longer runs are tried from 3 tiles up, and the
                                    	 	 // first length with a hole found in n_J_m wins.
                                    	 	 JIntervalPosition = n_J_m(intervalRuns,m);
                                             if (JIntervalPosition != null)                            
                                             {
                                                        //set runs, then calculate columns
                                                        jokerValue = jokerValFromInterval(intervalRuns,JIntervalPosition,0);                               
                                                        JClocated=true;
                                                        break;
                                             }                                   
                                        }
                                    }
                                    //if not located until now, then try the groups of 3,4
                                    if (!JClocated)
                                              for (m=3; m<=4; m++)
                                              {                            
                                                    JIntervalPosition = n_J_m(intervalGroups,m);
                                                    if (JIntervalPosition != null)                            
                                                    {
                                                                  //set groups, then calculate columns
                                                                  jokerValue = jokerValFromInterval(intervalGroups,JIntervalPosition,1);                               
                                                                  JClocated=true;
                                                                  break;
                                                    }                                   
                                              }
                        
                                    //add joker and related changings
                                    int i = (int) Math.floor(jokerValue / 10);
                                    int k = jokerValue % 10;
                                    // Adding 10 marks the joker in its cell, so later scans see a
                                    // nonzero cell and decMatrix1 takes the joker out before any
                                    // real tile; the sums rise by one, as for a real tile.
                                    matrix1[i][k] += 10;
                                    matrix1[i][5]++;
                                    matrix1[14][k]++;
                                    // The remaining count falls once per loop pass, whether or not
                                    // a place was found.
                                    mess1.addContent(_NRJOKERSTAG_,((Integer)mess1.content(_NRJOKERSTAG_)).intValue()-1);
                              }
                  }
                  // The same array that mess1 holds; the arrange methods ignore this return value.
                  return matrix1;
            }

            /**
             * return the position for joker next to an interval.
             * RUN:
             * if it is starting on 1 then return the position after it
             * otherwise the one before it
             * GROUP: similar to RUN but also special coded intervals
             * @param INTERVAL
             * @param position
             * @param flag
             * @return
             */
            private int J21JPosition(int[][] INTERVAL, int position, int flag)
            {
                  // Runs are {startRow, endRow, column}. A run starting at number 1 gets the joker
                  // after its end, and any other gets it before its start, so {5,6,3} gives 43 and
                  // {1,2,3} gives 33.
                  int JValue=-1;
                  //RUN
                  if (flag == 0)
                  {
                        if (INTERVAL[position][0] == 1)
                              JValue = (INTERVAL[position][1]+1)*10+INTERVAL[position][2];
                        else
                              JValue = (INTERVAL[position][0]-1)*10+INTERVAL[position][2];
                  }
                  else
                        //GROUP
                  {                  
                        //special coded intervals -4,-5,-6
                        if (INTERVAL[position][1] < 0 && (INTERVAL[position][1] == -6 || INTERVAL[position][1] == -5 ||
                                                            INTERVAL[position][1] == -4))
                              switch (INTERVAL[position][1])
                              {
                                    // Coded group ends put the joker in a fixed missing column: -4
                                    // (columns 2 and 4 present) gets column 1, while -5 (1 and 4)
                                    // and -6 (1 and 3) get column 2; the row is in the third
                                    // field.
                                    case -4:
                                          return INTERVAL[position][2] * 10 + 1;
                                    case -6:
                                    case -5:
                                          return INTERVAL[position][2] * 10 + 2;
                              }
                        // Plain groups are {startCol, endCol, row}; they extend after the end when
                        // they start at column 1 and before the start otherwise, so {1,2,7} gives
                        // 73 and {2,3,7} gives 71.
                        if (INTERVAL[position][0] == 1)
                              JValue = INTERVAL[position][2] * 10 + (INTERVAL[position][1]+1);
                        else
                              JValue = INTERVAL[position][2] * 10 + (INTERVAL[position][0]-1);
                  }
                  return JValue;
            }

            /**
             * Returns the joker value for the place found by n_J_m().
             * For groups, special coded intervals (-1,-2,-4,-5,-6) give a fixed column.
             *
             * @param interval
             * @param position
             * @param flag, 0 RUN, 1 GROUP
             * @return
             */
            private int jokerValFromInterval(int[][] interval, int[][] position, int flag)
            {
                  int cnt = -1;
                  int i,j;
                  if (flag == 0)
                  {
                        // For runs position[0][0] is the earlier of the two intervals, and the
                        // joker fills the cell just after its end in the same column: {3,4,2} and
                        // {6,7,2} give (4+1)*10 + 2 = 52.
                        i = position[0][0]; cnt = position[0][1]; j = interval[i][2];
                        cnt = interval[i][1]+1;                  
                  }
                  else
                  {
                        // A negative second entry is a group code, and each code names the one
                        // column that completes its pattern: -1 (columns 1, 2, 4) gives 3, and -2
                        // (1, 3, 4) gives 2.
                        if (position[0][1] < 0)                  
                        {
                              //special coded group interval
                              i = interval[position[0][0]][2];
                              switch (position[0][1])
                              {
                                    case -1:
                                          return i * 10 + 3;
                                    case -2:
                                          return i * 10 + 2;
                                    case -4:
                                          return i * 10 + 1;
                                    case -5:
                                          return i * 10 + 2;
                                    case -6:
                                          return i * 10 + 2;
                              }
                        }
                        // Otherwise the joker goes after the group's end column in its row, so
                        // {1,2,6} gives 63.
                        i = position[0][0]; cnt = position[0][1];
                        cnt = interval[i][2]; j = interval[i][1]+1;                  
                  }
                  return cnt*10+j;
            }
       
            /**
             * Looks for an interval of n tiles with a place for a joker.
             * For runs the place is a one-tile hole between two intervals of the same column.
             * @param INTERVAL
             * @return the position found, or null if it does not exist
             */
            private int[][] n_J_m(int[][] INTERVAL, int n)
            {
                  // Intervals are checked in list order, which puts the first-pass intervals
                  // before the second-pass ones, and the first match is returned.
                  for (int i=0; i<INTERVAL.length; i++)
                  {
                        // Only intervals of exactly n tiles (end - start = n - 1) are considered;
                        // the else continue skips the rest.
                        if ((INTERVAL[i][1]-INTERVAL[i][0])==(n-1))                                          
                              if (INTERVAL[i][1]<0)//group
                              {
                                    // For a coded end, n = 1 rejects codes below -3 and n = 2
                                    // rejects codes above -3. The result is {index, code}.
                                    if ((n==1 && INTERVAL[i][1]<-3) || (n==2 && INTERVAL[i][1]>-3))
                                          continue;                                    
                                    int position[][] = new int[1][2];
                                    position[0][0]= i; position[0][1]= INTERVAL[i][1];
                                    return position;
                              }
                              else//RUN
                              {
                                    // A neighbour in the list on the same line whose edge lies two
                                    // cells away leaves a one-cell gap. The result is {earlier
                                    // index, later index}, and jokerValFromInterval fills the cell
                                    // after the earlier interval's end.
                                    if (i!=0 && Math.abs(INTERVAL[i-1][1]-INTERVAL[i][0])==2 &&
                                                INTERVAL[i-1][2] == INTERVAL[i][2])//column is the same                                                                              
                                    {
                                          int position[][] = new int[1][2];
                                          position[0][0]= i-1; position[0][1]= i;
                                          return position;                                    
                                    }
                                    if (i != INTERVAL.length-1 && Math.abs(INTERVAL[i][1]-INTERVAL[i+1][0])==2 &&
                                                 INTERVAL[i][2] == INTERVAL[i+1][2])//column is the same
                                    {                                          
                                          int position[][] = new int[1][2];
                                          position[0][0]= i; position[0][1]= i+1;
                                          return position;                  
                                    }                            
                              }
                              else continue;
                        
                                                                        
                  }                  
                                    
                  return null;                  
            }

            /**
             * Similar to n_J_m, without the hole check.
             * m = 1,2
             * return first place for runs, or groups
             * @param INTERVAL
             * @param m
             * @return
             */
            private int J_2or1(int[][] INTERVAL, int m)  
            {
            		// Returns the first index that is either a coded group below -3 when m is 2,
            		// or a plain interval of m tiles; unlike n_J_m, no gap next to a neighbour is
            		// needed. -1 if none.
            		int k=0;
                  for (;k<INTERVAL.length; k++)                      
                        if (INTERVAL[k][1] < 0)//for groups
						{
                              if (INTERVAL[k][1] < -3 && m==2)
                                    return k;
						}
                        else
						if (INTERVAL[k][1]-INTERVAL[k][0]==m-1)
                              return k;
                  return -1;
            }
               
            //methods regarding jokers            
            /**
             * Finds the run intervals {startRow, endRow, column} in matrix1, scanning twice for doubles.
             * @param matrix1
             * @return
             */
            private int[][] intervalRuns(int[][] matrix1)                  
            {
                  boolean intervalTile = false;
                  int [] oneRow = new int[3];                  
                  // Works on a copy because each found stretch is subtracted, letting the second
                  // pass (j = 1) find a second copy of each tile. For example, column 3 with 43,
                  // 53, 53, 63 gives {4,6,3} on the first pass and {5,5,3} on the second.
                  int[][] matrix = clone2DArray(matrix1);
                  ArrayList<int[]> INTERVALS = new ArrayList<int[]>(); 
                  for (int j = 0; j <= 1; j++)                                        
                        //run
                        for (int i = 1; i < matrix[0].length-1; i++)
                        {
                              for (int k = 1; k < matrix.length-1; k++)
                              {
                                    // A stretch starts at the first nonzero cell going down a
                                    // colour column.
                                    if (matrix[k][i]!=0 && intervalTile==false)
                                    {
                                          oneRow = new int[3];
                                          intervalTile=true;
                                          oneRow[0] = k; oneRow[2] = i;                                 
                                    }                            
                                    // A stretch ends at a zero cell (end = previous row) or at the
                                    // last number row (end = that row), so intervalTile is false
                                    // again when each column finishes.
                                    if ((matrix[k][i]==0 && intervalTile==true) ||
                                         (matrix[k][i]!=0 && k==matrix.length-2))
                                          {
                                          intervalTile=false;
                                          if (matrix[k][i]==0)
                                                oneRow[1] = k-1;
                                          else
                                                oneRow[1] = k;
                                          INTERVALS.add(oneRow);
                                          for (int n=oneRow[0]; n<=oneRow[1];n++)
                                          {                            
                                                // A joker mark (10 or more) is taken out before a
                                                // real tile sharing the cell, and both sums fall by
                                                // one.
                                                if (matrix[n][oneRow[2]]>=10)
                                                            matrix[n][oneRow[2]]-=10;
                                                else
                                                      matrix[n][oneRow[2]]--;                              
                                                matrix[n][5]--;
                                                matrix[14][oneRow[2]]--;
                                          }
                                  }
                        }
                        }
                  
                  // Runs of eleven or more tiles are split here, before the list becomes an array.
                  manageLongRuns(INTERVALS);
                  int[][] INTERVAL = convertArrayListToIntMatrix(INTERVALS);
                  
                  return INTERVAL;
            }

            /**
             * Finds the group intervals {startCol, endCol, row} in matrix1, scanning twice for doubles.
             * Groups with holes get a negative end code: -1,-2 (three tiles), -4,-5,-6 (two tiles).
             * @param matrix1
             * @return
             */
            private int[][] intervalGroups(int[][] matrix1)                  
            {
                  boolean intervalTile = false;
                  int [] oneRow = new int[3];
                  // Same two-pass scheme as intervalRuns, but along each number row across the
                  // colour columns, giving {startCol, endCol, row}.
                  int[][] matrix = clone2DArray(matrix1);                                    
                  ArrayList<int[]> INTERVALS = new ArrayList<int[]>();                                    
                  for (int j = 0; j <= 1; j++)                                        
                        for (int k = 1; k < matrix.length-1; k++)
                        {
                              // Rows whose sum in column 5 is zero hold no tiles and are skipped.
                              if (matrix[k][5]!=0)
                              {
                                    //group
                                    for (int i = 1; i < matrix[0].length-1;i++)
                                    {                  
                                          if (matrix[k][i]!=0 && intervalTile==false)
                                          {
                                                oneRow = new int[3];
                                                intervalTile=true;
                                                // When a stretch starts at column 1 or 2, gapped
                                                // patterns get a negative end code at once: 1,3,4
                                                // gives -2; 1,2,4 gives -1; 1,4 gives -5; 1,3 gives
                                                // -6; 2,4 gives -4. Other layouts stay plain
                                                // intervals closed further down.
                                                oneRow[0] = i; oneRow[2] = k;            
                                                //codes for groups with holes
                                                if (i==1)                                                           
                                                {
                                                      // -6,-5,-2,-1
                                                      if (matrix[k][2]==0 && matrix[k][3]!=0 && matrix[k][4]!=0)
                                                      {
                                                                        oneRow[1] = -2;
                                                                        intervalTile = false;
                                                      }
                                                      if (matrix[k][2]!=0 && matrix[k][3]==0 && matrix[k][4]!=0)
                                                      {
                                                                        oneRow[1] = -1;
                                                                        intervalTile = false;
                                                      }
                                                      if (matrix[k][2]==0 && matrix[k][3]==0 && matrix[k][4]!=0)
                                                      {
                                                                        oneRow[1] = -5;
                                                                        intervalTile = false;
                                                      }
                                                      if (matrix[k][2]==0 && matrix[k][3]!=0 && matrix[k][4]==0)
                                                      {
                                                                        oneRow[1] = -6;
                                                                        intervalTile = false;
                                                      }
                                                }                                    
                                                else
                                                {
                                                      if (i==2 && matrix[k][3]==0 && matrix[k][4]!=0)
                                                      {
                                                            oneRow[1] = -4;
                                                            intervalTile = false;
                                                      }
                                                }                              
                                                // A coded interval is stored and its tiles
                                                // subtracted, and the break leaves the colour loop,
                                                // so the rest of that row waits for the second pass.
                                                if (intervalTile == false)
                                                {
                                                      INTERVALS.add(oneRow);                                      
                                                      switch (oneRow[1])
                                                      {
                                                            //-2: columns 1,3,4
                                                            case -2:
                                                                  decMatrix1(matrix,oneRow[2],1);
                                                                  decMatrix1(matrix,oneRow[2],3);
                                                                  decMatrix1(matrix,oneRow[2],4);
                                                                  matrix[14][1]--;
                                                                  matrix[14][3]--;
                                                                  matrix[14][4]--;                                              
                                                                  matrix[oneRow[2]][5] -= 3;
                                                                  break;
                                                            //-1: columns 1,2,4
                                                            case -1:
                                                                  decMatrix1(matrix,oneRow[2],1);
                                                                  decMatrix1(matrix,oneRow[2],2);
                                                                  decMatrix1(matrix,oneRow[2],4);
                                                                  matrix[14][1]--;
                                                                  matrix[14][2]--;
                                                                  matrix[14][4]--;
                                                                  matrix[oneRow[2]][5] -= 3;
                                                                  break;
                                                            //-4: columns 2,4
                                                            case -4:
                                                                  decMatrix1(matrix,oneRow[2],2);
                                                                  decMatrix1(matrix,oneRow[2],4);
                                                                  matrix[14][2]--;
                                                                  matrix[14][4]--;
                                                                  matrix[oneRow[2]][5] -= 2;
                                                                  break;
                                                            case -5:
                                                                  decMatrix1(matrix,oneRow[2],1);
                                                                  decMatrix1(matrix,oneRow[2],4);
                                                                  matrix[14][1]--;
                                                                  matrix[14][4]--;
                                                                  matrix[oneRow[2]][5] -= 2;
                                                                  break;
                                                            case -6:
                                                                  decMatrix1(matrix,oneRow[2],1);
                                                                  decMatrix1(matrix,oneRow[2],3);
                                                                  matrix[14][1]--;
                                                                  matrix[14][3]--;
                                                                  matrix[oneRow[2]][5] -= 2;
                                                                  break;
                                                      }
                                                      break;
                                                }                                                       
                                          }                                    
                                          // A plain stretch ends at a zero cell (end = previous
                                          // column) or at the last colour column (end = that
                                          // column).
                                          if ((matrix[k][i]==0 && intervalTile==true) || 
                                                      (matrix[k][i]!=0 && i==matrix[0].length-2))
                                          {
                                                intervalTile=false;
                                                if (matrix[k][i]==0)
                                                      oneRow[1] = i-1;
                                                else
                                                      oneRow[1] = i;
                                                 INTERVALS.add(oneRow);
                                                 for (int n=oneRow[0]; n<=oneRow[1];n++)
                                                 {                            
                                                      // As in intervalRuns, a joker mark goes before a
                                                      // real tile, and both sums fall.
                                                      if (matrix[oneRow[2]][n]>=10)
                                                                  matrix[oneRow[2]][n]-=10;
                                                      else
                                                            matrix[oneRow[2]][n]--;                              
                                                      matrix[14][n]--;
                                                      matrix[oneRow[2]][5]--;
                                                 }
                                          }
                                    }
                              }
                        }                                                            
                  int[][] INTERVAL = convertArrayListToIntMatrix(INTERVALS);
                  
                  return INTERVAL ;
            }

            //a Joker is counted by 10
            private int[][] decMatrix1(int[][] matrix1,int a,int b)
            {
                  // Takes out one joker mark (10) if the cell has one, otherwise one real tile;
                  // the row and column sums are left to the caller.
                  if (matrix1[a][b]>=10)
                        matrix1[a][b]-=10;
                  else
                        matrix1[a][b]--;
                  return matrix1;
            }               

            //managing long Runs 
            private void manageLongRuns(ArrayList<int[]> RUNINTERVAL)
            {
                  int nrTilesOver;
                  //check if an interval is longer than 10 tiles, and split the last three tiles
                  //into a new interval
                  for (int i = 0; i != RUNINTERVAL.size(); i++)
                  {
                        int[] int1 = RUNINTERVAL.get(i);
                        // end - start - 10 >= 0 means eleven or more tiles, and the last three
                        // move into a new interval: {1,13,2} becomes {1,10,2} and {11,13,2}, and
                        // {1,11,2} becomes {1,8,2} and {9,11,2}.
                        nrTilesOver = int1[1] - int1[0] - 10;
                        if (nrTilesOver >= 0)
                        {                                    
                                    int1[1] -= 3;
                                    int[] sortedArray = {int1[1] + 1, int1[1] + 3, int1[2]};
                                    RUNINTERVAL.add(i + 1, sortedArray);
                                    // Skips the inserted three-tile piece; size() is re-read on
                                    // each test, so the growing list is handled.
                                    i++;
                        }
                  }
            }

            private int[][] convertArrayListToIntMatrix(ArrayList<int[]> ARRAYLIST)
            {
                  // Each array row is the same int[3] object held by the list, not a copy.
                  int[][] INTERVAL = new int[ARRAYLIST.size()][3];
                  for (int i = 0; i < ARRAYLIST.size(); i++)                     
                              INTERVAL[i] = ARRAYLIST.get(i);             
                  return INTERVAL;  
            }

            //set runs with length(m) from m=start to m=end
            private void setRuns(Messenger mess2, int start, int end)
            {
                  int[][] matrix1 = (int[][])mess2.content(_MATRIXTAG1_);
                  int[][] matrix2 = (int[][])mess2.content(_MATRIXTAG2_);
                  int[][] intervalRuns;
                  // Intervals are computed once from matrix1 as it stands, so runs use only the
                  // tiles earlier steps left, and intervals whose length is outside start..end
                  // stay loose.
                  intervalRuns = intervalRuns(matrix1);
                  for (int m = start; m <= end; m++)                  
                        for (int i = 0; i < intervalRuns.length; i++)
                              if (intervalRuns[i][1]-intervalRuns[i][0]==m-1)
                              {
                                    //MAKE RUNS IN MESS2;
                                    convertMatrix1_to_2(matrix1,matrix2,intervalRuns,i,0);
                                    removeMatrix1RunOrGroup(matrix1,intervalRuns,i,0);
                              }                        
            }

            private void setGroups(Messenger mess2, int start, int end)
            {
                  int[][] matrix1 = (int[][])mess2.content(_MATRIXTAG1_);
                  int[][] matrix2 = (int[][])mess2.content(_MATRIXTAG2_);
                  
                  int[][] intervalGroups;                  
                  // Groups get their own interval scan, so tiles already moved into runs are not
                  // offered again.
                  intervalGroups = intervalGroups(matrix1);
                  //creates groups with length of m
                  boolean hasFoundGroupOfLengthM;
                  for (int m = start; m <= end; m++)                  
                  {
                	  hasFoundGroupOfLengthM = false;
                        for (int i = 0; i < intervalGroups.length; i++)
                        {
                              // Codes -1 and -2 count as three-tile groups, and -4 to -6 count as
                              // two-tile groups.
                              if (intervalGroups[i][1] < 0)
                                    switch (intervalGroups[i][1])
                                    {
                                          case -1:
                                          case -2:
                                                if (m==3)
                                                      hasFoundGroupOfLengthM = true;
                                                break;
                                          case -4:
                                          case -5:
                                          case -6:
                                                if (m==2)
                                                      hasFoundGroupOfLengthM = true;
                                                break;
                                          default:
                                                break;
                                    }                  
                              else
                                    if (intervalGroups[i][1]-intervalGroups[i][0]==m-1)
                                    {
                                          hasFoundGroupOfLengthM = true;
                                    }
                              if (hasFoundGroupOfLengthM)
                              {
                                    //MAKE GROUPS IN MESS2
                                    convertMatrix1_to_2(matrix1,matrix2,intervalGroups,i,1);
                                    removeMatrix1RunOrGroup(matrix1,intervalGroups,i,1);
                                    hasFoundGroupOfLengthM = false;//false to be effective for other groups
                              }                        
                        }
                  }
            }

            /**
             * This method is called when a run or group has been formed, and has to be removed
             * from matrix1.
             * @param matrix1
             * @param interval
             * @param i
             * @param flag 0-Run, 1-Group
             */
            private void removeMatrix1RunOrGroup(int[][] matrix1, int[][] interval, int i, int flag)
            {
            		int ZEROPOINT,j;
            		
                  if (flag==0)
                  {
                        // For runs interval[i][2] is the colour column, and each row from start to
                        // end loses one tile, joker mark first, along with its sums.
                        ZEROPOINT = interval[i][2];
                        for (j=interval[i][0]; j<=interval[i][1];j++)
                        {
                              if (matrix1[j][ZEROPOINT]>=10)
                                    matrix1[j][ZEROPOINT]-=10;
                              else
                                    matrix1[j][ZEROPOINT]--;
                              matrix1[j][5]--;
                              matrix1[14][ZEROPOINT]--;
                        }
                  }
                  else
                  {
                  	// For groups interval[i][2] is the number row; coded ends subtract only the
                  	// columns their pattern holds, matching what intervalGroups subtracted.
                  	ZEROPOINT = interval[i][2];                  
                  	switch (interval[i][1])
                  	{
                  		case -6:
                  			decMatrix1(matrix1,ZEROPOINT,1);
                  			decMatrix1(matrix1,ZEROPOINT,3);
                  			matrix1[14][1]--;
                  			matrix1[14][3]--;
                  			matrix1[ZEROPOINT][5] -= 2;
                  			break;
                  		case -5:
                  			decMatrix1(matrix1,ZEROPOINT,1);
                  			decMatrix1(matrix1,ZEROPOINT,4);
                  			matrix1[14][1]--;
                  			matrix1[14][4]--;
                  			matrix1[ZEROPOINT][5] -= 2;
                  			break;
                  		case -4:
                  			decMatrix1(matrix1,ZEROPOINT,2);
                  			decMatrix1(matrix1,ZEROPOINT,4);
                  			matrix1[14][2]--;
                  			matrix1[14][4]--;
                  			matrix1[ZEROPOINT][5] -= 2;
                  			break;
                  		case -1:
                  			decMatrix1(matrix1,ZEROPOINT,1);
                  			decMatrix1(matrix1,ZEROPOINT,2);
                  			decMatrix1(matrix1,ZEROPOINT,4);
                  			matrix1[14][1]--;
                  			matrix1[14][2]--;
                  			matrix1[14][4]--;
                  			matrix1[ZEROPOINT][5] -= 3;
                  			break;
                  		case -2:
                  			decMatrix1(matrix1,ZEROPOINT,1);
                  			decMatrix1(matrix1,ZEROPOINT,3);
                  			decMatrix1(matrix1,ZEROPOINT,4);
                  			matrix1[14][1]--;
                  			matrix1[14][3]--;
                  			matrix1[14][4]--;
                  			matrix1[ZEROPOINT][5] -= 3;
                  			break;
                  		default:
                  			// Plain groups lose one tile in each column from start to end.
                  			for (j=interval[i][0]; j<=interval[i][1]; j++)
                  			{
                  				decMatrix1(matrix1,ZEROPOINT,j);
                  				matrix1[ZEROPOINT][5]--;
                  				matrix1[14][j]--;
                  			}
                  			break;
                  	}                                                                             
                  }
            }
            
            /**
             * Convert an interval in matrix1 into a run or group in matrix2.
             * @param matrix1
             * @param matrix2
             * @param interval
             * @param i - row of the interval
             * @param flag 0-Run, 1-Group
             */
            private void convertMatrix1_to_2(int[][] matrix1, int[][] matrix2,
                                                            int[][] interval, int i, int flag)
            {
                  int ROW = -1;
                  int COL;
                  int tile;
                  //RUN
                  
                  if (flag==0)
                  {
				        COL = interval[i][2];
				        // The target row depends on length: more than 3 tiles go to row 0, 3 tiles
				        // to row 1 and 2 tiles to row 4. The callers shown pass only lengths of 2
				        // or more.
				        if (interval[i][1]-interval[i][0]>2)
				                      ROW = 0;
				        if (interval[i][1]-interval[i][0]==2)
				                      ROW = 1;
				        if (interval[i][1]-interval[i][0]==1)
				                      ROW = 4;
				        //put position in matrix2[]
				        for (int p=interval[i][0]; p<=interval[i][1];p++)
				        {
				                    // A cell with a joker mark writes 145 rather than its own
				                    // value, so the set shows a joker in that position.
				                    if (matrix1[p][COL]>=10)
				                                  tile=145;
				                    else
				                                  tile = p*10+COL;                            
				                    // Each tile goes to the first -1 cell of the row, right after
				                    // the previous set's separator.
				                    int j = matrix2FirstFreePos(matrix2,ROW);
				                    matrix2[ROW][j] = tile;
				        }                                    
                  }
                  else
                  {
                  	//for groups COL holds the row of matrix1
                  	COL = interval[i][2];                  
                  	// Plain groups go by colour count: 4 to row 2, 3 to row 3 and 2 to row 5.
                  	if (interval[i][1] >= 0)
	                  {
                  			if (interval[i][1]-interval[i][0] == 3)
                  				ROW = 2;
                  			if (interval[i][1]-interval[i][0] == 2)
                  				ROW = 3;
                  			if (interval[i][1]-interval[i][0] == 1)
                  				ROW = 5;
	                  }
				        else
				        {
				        	switch (interval[i][1])
						    {
				        			case -1:
				        			case -2:
				        			 	ROW = 3;
				        				break;
				        			case -6:
				        			case -5:
				        			case -4:
				        				ROW = 5;
				        				break;
				        			default:
				        				break;
				        	}                                                                             
				        }
                  	//coded groups are looked up over all the columns 1 to 4
                  	int firstCol = interval[i][0], lastCol = interval[i][1];
                  	// Coded groups scan every colour column and then skip the columns their
                  	// pattern lacks.
                  	if (interval[i][1]<0)
                  	{
                  		firstCol = 1; lastCol = 4;
                  	}
                  	for (int p=firstCol; p<=lastCol;p++)
                  	{
                  		// For example, -5 writes only columns 1 and 4, and -1 writes columns 1, 2
                  		// and 4.
                  		if (interval[i][1]<0)
                  		{                                                       
                  			int tmpEnd = interval[i][1];
                  			if (p==1 && tmpEnd==-4)
                  				continue;
                  			if (p==2 && (tmpEnd!=-1 && tmpEnd!=-4))
                  				continue;
                  			if (p==3 && (tmpEnd!=-2 && tmpEnd!=-6))
                  				continue;
                  			if (p==4 && tmpEnd==-6)
                  				continue;
                  		} 
                  		if (matrix1[COL][p]>=10)
                  			tile=145;
                  		else
                  			tile = COL*10+p;                            
                  		int j = matrix2FirstFreePos(matrix2,ROW);
                  		matrix2[ROW][j] = tile;
                  	}
                  }
                  // The closing 0 separator is what countMatrix2ByRows counts as one set.
                  int j = matrix2FirstFreePos(matrix2,ROW);
                  matrix2[ROW][j] = 0;                  
            }

            /**
             * -1 when the row has no free cell.
             */
            private int matrix2FirstFreePos(int[][] matrix2, int ROW)
            {   for(int j=0; j<matrix2[ROW].length;j++)
                        if (matrix2[ROW][j] == -1)
                              return j;
                  return -1;    
            }

            private int[][] defineMatrix(int m, int n, int value)
            {
                  int matrix[][] = new int[m][n];
                  for (int t = 0; t < m; t++)
                             for (int z = 0; z < n; z++)
                                    matrix[t][z] = value;              
                  return matrix;
            }

            private int[][] clone2DArray(int[][] array)
            {  
                  // Every new row takes row 0's width, so the input must be rectangular; changes
                  // to the copy do not reach the input.
                  int[][] newArray = new int [array.length] [array[0].length];
                  for (int i = 0; i < newArray.length; i++)                                          
                        for (int j = 0; j < newArray[0].length; j++)
                              newArray[i][j] = array[i][j];                                    
            
                  return newArray;                  
            }

            /**
             * Places the jokers still left in matrix1 into the runs and groups of matrix2.
             * @param mess2
             * @param nrOfJokers
             */
            private void residualJokers(Messenger mess2,int nrOfJokers)
            {       
            	// Acts only when the caller's count is positive and some cell still carries a
            	// joker mark that no set took.
            	if (nrOfJokers > 0)
                {
    		        int[][] matrix1 = (int[][])mess2.content(_MATRIXTAG1_);
    		        int[][] matrix2 = (int[][])mess2.content(_MATRIXTAG2_);
    		               
    		        if (isJokerInMatrix1(matrix1))
    		        	for (int p=1; p<matrix1.length-1; p++)
    		        		for (int j=1; j<matrix1[0].length-1; j++)
    		        			if (matrix1[p][j]>=10)
    		        			{
    		        				//find a place for joker
    		        				if (!placeJokerInMatrix2(matrix2))
    		        					return;
    		        				// The mark is cleared only after placeJokerInMatrix2 found a
    		        				// place, so a joker with nowhere to go stays in matrix1 and
    		        				// still counts in countRemainingTiles.
    		        				matrix1[p][j]=matrix1[p][j]-10;
    		        				matrix1[p][5]--;
    		        				matrix1[14][j]--;
    		        			}
                }
            			
            }

            private boolean isJokerInMatrix1(int[][] matrix1)
            {
            	// Looks only at number rows and colour columns; the sum row and sum column are not
            	// checked.
            	for (int p=1; p<matrix1.length-1; p++)
	            	for (int j=1; j<matrix1[0].length-1; j++)
	            		if (matrix1[p][j]>=10)
	            			return true;
            	return false;
            }

            private boolean placeJokerInMatrix2(int[][] matrix2)
            {
            	int j;
            	// Rows are tried from 5 down to 0, and the first non-empty one gets the joker; row
            	// 2 is skipped because a group of four cannot grow. A two-tile group becomes
            	// three, a pair becomes a three-tile run, a three-tile group becomes four and a
            	// run grows. Rows 1, 3, 4 and 5 use their first set, while row 0 uses its last.
            	for (int row = matrix2.length-1; row >= 0; row--)
            	{ 
            		if (matrix2[row][1] == -1 || row == 2)
            			continue;
            		if (row==0)
            		{
            			// j is row 0's last separator and k the one before it, so j - k is the
            			// last run's length plus one.
            			j = last0ValueInMatrix2(matrix2,0);
            			int k=j-1;
            			while(k>=0 && matrix2[row][k]!=0)
            				k--;
            			int nrPerpendicularTiles = j-k;
            			// A last run of ten tiles is split: two right shifts open two cells, then
            			// a separator and the joker are written, leaving seven tiles, a 0, then
            			// the joker followed by the last three tiles.
            			if (nrPerpendicularTiles==11)
            			{
            				shiftRight(matrix2,row,j-3);
            				shiftRight(matrix2,row,j-3);
            				matrix2[row][j-3] = 0;
		    				matrix2[row][j-2] = 145;
	    					return true;
            			}
            			else
            			{
	        				// When the run reaches the top (second-to-last tile numbered 12, or
	        				// last tile 13), the joker is inserted in front at k + 1. Otherwise it
	        				// overwrites the separator at j, and a new 0 follows.
	        				if ((int)Math.floor((matrix2[row][j-2] / 10))==12 || 
	        					((int)Math.floor((matrix2[row][j-1] / 10))==13))	    					
            				{
	            				shiftRight(matrix2,row,k+1);
	            				matrix2[row][k+1] = 145;
            				}
            				else
            				{
		        				matrix2[row][j] = 145;
		        				matrix2[row][j+1] = 0;
            				}
	        				return true;
            			}
            			
            		}
            		if (row==1)
            		{
            			// A three-tile run numbered 11, 12 or 13 in cells 1 to 3 gets the joker in
            			// front: the joker and a 0 are written after row 0's last set, the run is
            			// copied behind them, and shiftLeft removes that 0 so 111,121,131 becomes
            			// 145,111,121,131.
            			if (((int)Math.floor(matrix2[row][1] / 10)==11) || ((int)Math.floor(matrix2[row][2] / 10)==12) || 
        					((int)Math.floor(matrix2[row][3] / 10)==13))
        				{
		        				j = last0ValueInMatrix2(matrix2,0);
		        				matrix2[0][j+1] = 145;
		    					matrix2[0][j+2] = 0;
		    					copyRunOrGroup(matrix2,1,3,row,0);
		    					shiftLeft(matrix2,0,j+2);
		    	    			// Four left shifts at cell 1 drop the moved run's three tiles and
		    	    			// its separator from row 1.
		    	    			for (j = 1; j<=4;j++)
		    	    				shiftLeft(matrix2,row,1);
		    	    			return true;
		    			}
	        			// Otherwise the run is copied with a closing 0, and the joker overwrites
	        			// that 0 with a new 0 after it, so 51,61,71 becomes 51,61,71,145 in row 0.
	        			copyRunOrGroup(matrix2,1,3,row,0);
	    				j = last0ValueInMatrix2(matrix2,0);
	    	    		matrix2[0][j] = 145;
	    	    		matrix2[0][j+1] = 0;
	    				for (j = 1; j<=4;j++)
		    				shiftLeft(matrix2,row,1);
	    				return true;
            		}
            		if (row==3)
            		{
            			//the tail is the only choice
            			copyRunOrGroup(matrix2,1,3,row,2);
    					// The group is appended to row 2 with a 0, and the joker overwrites that
    					// 0, so 71,72,73 becomes the group of four 71,72,73,145.
    					j = last0ValueInMatrix2(matrix2,2);
    					matrix2[2][j] = 145;
                		matrix2[2][j+1] = 0;
                		for (j = 1; j<=4;j++)
    	    				shiftLeft(matrix2,row,1);
                		return true;
            		}
            		if (row==4)
            		{
            			// A pair whose first tile is numbered 12 or whose second is 13 gets the
            			// joker in front in row 1, so 121,131 becomes 145,121,131; other pairs get
            			// it at the end.
            			if (((int)Math.floor(matrix2[row][1] / 10)==12) || 
    					((int)Math.floor(matrix2[row][2] / 10)==13))
	    				{
	        				j = last0ValueInMatrix2(matrix2,1);
	        				matrix2[1][j+1] = 145;
	    					matrix2[1][j+2] = 0;
	    					copyRunOrGroup(matrix2,1,2,row,1);
	    					shiftLeft(matrix2,1,j+2);
	    					// Three left shifts drop the moved pair's two tiles and separator from
	    					// row 4.
	    					for (j = 1; j<=3;j++)
	    	    				shiftLeft(matrix2,row,1);
	    	    			return true;
	    				}
            			copyRunOrGroup(matrix2,1,2,row,1);
    					j = last0ValueInMatrix2(matrix2,1);
	    				matrix2[1][j] = 145;
	    				matrix2[1][j+1] = 0;
	    				for (j = 1; j<=3;j++)
	    	    			shiftLeft(matrix2,row,1);
	    				return true;
            		}
            		if (row==5)
            		{
            			// The first two-tile group moves to row 3 with the joker appended, so
            			// 92,94 becomes 92,94,145.
            			copyRunOrGroup(matrix2,1,2,5,3);
            			j = last0ValueInMatrix2(matrix2,3);
	    				matrix2[3][j] = 145;
	    				matrix2[3][j+1] = 0;
	    				for (j = 1; j<=3;j++)
	    	    			shiftLeft(matrix2,row,1);
	    				return true;
            		}
            	}
            	// false only when rows 0, 1, 3, 4 and 5 are all empty.
            	return false;
            }

            /**
             * return the position before the first -1, or the last position if there is no -1.
             * @param matrix2
             * @param row
             * @return
             */
            private int last0ValueInMatrix2(int[][] matrix2, int row)
            {
            	int col;
            	// The scan starts at column 1, so an empty row gives 0 (the leading separator),
            	// and writing at the result + 1 appends a new set. If none of columns 1 to width-2
            	// is -1, the last index is returned.
            	for (col = 1; col < matrix2[0].length-1; col++)
        			if (matrix2[row][col] == -1)
        				return col-1;
            	return matrix2[0].length-1;
            }

            private void shiftRight(int[][] matrix2, int row, int j)
            {
            	// Cells j to width-2 each move one step right, and the last cell's value is lost;
            	// cell j keeps its old value for the caller to overwrite.
            	for (int k = matrix2[0].length-1; k > j; k--)
            		matrix2[row][k] = matrix2[row][k-1];
            }

            /**
             * Copy successive fields of a row to the end of another row.
             * @param matrix2
             * @param inicPos
             * @param finPos, if -1 copy until 0 is found, else copy until this position and add a 0.
             * @param source
             * @param destination
             */
            private void copyRunOrGroup(int[][] matrix2, int inicPos, int finPos, int source, int destination)
            {            
            	// Writing starts just after the destination's last separator. With finPos set,
            	// cells inicPos..finPos are copied and a 0 closes them; with -1, copying runs
            	// through the source's first 0 inclusive.
            	int j_destination=last0ValueInMatrix2(matrix2,destination);
	            for (int j1 = inicPos; j1 < matrix2[0].length; j1++)
	            {
	                  matrix2[destination][j_destination+1] = matrix2[source][j1];
	                  j_destination++;
	                  if (finPos!=-1 && j1==finPos)
	                  {
	                	  matrix2[destination][j_destination+1] = 0;
	                	  break;
	                  }
	                  else
		                  if (finPos==-1 && matrix2[source][j1]==0 )
		                          break;
	            }
            }

            private void getTileFromStack(ArrayList<Integer> tiles)
            {
                Messenger mess = new Messenger(_AIRANDTILE_);
                // The message carries a clone of the list, so later changes to tiles do not reach
                // it; as in sendDiscarded, the type is logged before the message is queued.
                mess.addContent(_LIST_,(ArrayList<Integer>)tiles.clone());
                OpponentSingleton opponent = OpponentSingleton.getOpponentSingleton();
                storeEnqueuedMsgs(mess.type(),_OPPONENT_);
                opponent.enqueue(mess);
            }

            /**
             * Stores the type of an enqueued message.
             * @param messType
             * @param from
             */
            private void storeEnqueuedMsgs(int messType, int from)
            {
                // Every enqueued message type is recorded together with its sender tag in the
                // global singleton.
                GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();
                globalS.storeMsgTypes(messType, from);
            }
            
}
