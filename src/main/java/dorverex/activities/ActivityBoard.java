package dorverex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.pad.android.iappad.AdController;
import com.pad.android.listener.AdListener;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.Random;

import dorverex.Stuff.GlobalSingleton;
import dorverex.communication.Constants;
import dorverex.communication.Messenger;
import dorverex.controller.ControllerSingleton;
import dorverex.remy.lite.R;

/**
 * Activity that draws the game board, turns touches into moves and messages for the controller,
 * and replays the controller's replies as tile animations. Tile values are encoded as number * 10
 * + colour throughout, and tile_<value> names the image for that value.
 */
public class ActivityBoard extends Activity implements Constants {
	private GlobalSingleton globalS;
	private ControllerSingleton controller;
	private Handler mMainHandler;
	// coordinates, in pixels, of all regions of the board; index 0 is for the
	// discarded tile slot
	private ArrayList<Slot> slots = new ArrayList<Slot>();
	// height and width of each tile on the board
	private int tileW = -1, tileH = -1;
	// coordinates of the stack from which the user takes tiles
	private int stackLeftM = -1, stackUpperM = -1;
	// keeps track of which stack image needs to be shown on screen (at the
	// beginning, the stack contains 7 tiles)
	private int nrTilesInStack = 7;
	// flag which specifies which tile (slot) is highlighted (-1 if no tile is
	// highlighted)
	private int highlightedTileID = -1;
	// flag which specifies if the current event the user generated with a touch
	// is actually a drag&drop gesture
	private boolean inDragMode = false;
	// flag which specifies if the user actually moved his finger when initiating
	// any time of action
	private boolean haveMoved = false;
	// (x, y) coordinates of the dragged tile, needed to calculate the offset of
	// the tile we're dragging, in relation with its corner (left-upper most
	// corner)
	private int selectedTileX = -1, selectedTileY = -1;
	// dimensions of the screen, in pixels
	private int screenH = -1, screenW = -1;
	// height and top position of the table used in the game
	private int tableH = -1, tableTop = -1;
	// keeps the tile the opponent discards while the stack-to-opponent
	// animation is still running
	private Tile tmpTile = null;
	// keeps track if the current animation has been triggered when the opponent
	// took a tile from the stack
	private boolean animStackOppBoardFlag = false;
	// contains all the possible actions the user can start with the board, and the list of matrices which describe for each action what other actions are valid/allowed
	private UserActions actions = null;
	/**
	 * Index returned by actions.getActionIndex. Each gesture is allowed only when
	 * actions.isValidAction(userAction, code) is true.
	 */
	private int userAction = 0;
	// menu dialog (via menu button)
	Dialog dialog;
	// platform dialog for displaying the final outcome of a finished game
	Dialog winDialog = null;
	private int nrOfAnimations = 0;
	AdController mController;
	ExportAdRequestToAsyncThread adAsyncTask;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board);
		
		actions = new UserActions();
		actions.assignFields();
		
		globalS = GlobalSingleton.getGlobalSingleton();

		controller = ControllerSingleton.getControllerSingleton();
		createHandler();
		// The handler is created before this registration message, so the controller can answer on
		// the main thread from the start.
		Messenger mess = new Messenger(_MSGHANDLER_);
		mess.addContent(_HANDLERTAG_, mMainHandler);
		mess.addContent(_ACTIVITYNAMETAG_, "RemyBoardActivity");
		
		storeMsgAndActionTypes(mess.type(), _CONTROLLER_);
		controller.enqueue(mess);

		// init positions and all necessary GUI components
		drawDefaultUI2();

		// show the board layout
		((RelativeLayout) findViewById(R.id.LayoutBoard))
				.setVisibility(View.VISIBLE);

		// post AD!
		displayAdButton();
		
		// Until the game starts, only the stack click that joins a game (202) is allowed.
		userAction = actions.getActionIndex(_JOINGAME_);
		
		// fullscreen and keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		notifyServerOfNewGame();
	}

	public void onResume() {
		// force landscape orientation (the code below needs to go into resume)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		storeMsgAndActionTypes(_STATSBOARDRESUME_, _USERACTION_);
		super.onResume();
	}

	public void onDestroy() {
		try{
			// The catch also covers mController being null when no ad controller was created.
			mController.destroyAd();
		}catch(Exception exc){
			
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed here, and every other key goes to the default handling.
		boolean val = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			storeMsgAndActionTypes(_STATSBOARDBACKBTN_, _USERACTION_);
			showDialog(0);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			storeMsgAndActionTypes(_STATSBOARDMENUBTN_, _USERACTION_);
			// original dialog which allows the user to start a new game
			// after menu button is pushed
			if (actions.isValidAction(userAction, _MOVEONBOARDACTION_) && !globalS.getDuringAnimation()){
				// The menu dialog opens only when action 1004 is allowed and no tile animation is
				// running.
				dialog = new Dialog(this);
	
				dialog.setContentView(R.layout.menu_dialog);
				dialog.setTitle("Menu");
	
				dialog.show();
	
				Button dialogStartnewGameBtn = (Button) dialog
						.findViewById(R.id.dialogStartNewBtn);
				dialogStartnewGameBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								storeMsgAndActionTypes(_STATSMENURESTART_, _USERACTION_);
								menuDialogStartNewGame(view);
							}
						});
				Button dialogChangedMindBtn = (Button) dialog
						.findViewById(R.id.dialogChangedMindBtn);
				dialogChangedMindBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								storeMsgAndActionTypes(_STATSMENUNVM_, _USERACTION_);
								dialog.dismiss();
							}
						});
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME
					&& event.getRepeatCount() == 0) {
				storeMsgAndActionTypes(_STATSBOARDHOMEBTN_, _USERACTION_);
			}
			val = super.onKeyDown(keyCode, event);
		}
		return val;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.board_back_dialog);
			dialog.setTitle("Back to Main Menu ...");
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			View.OnClickListener onClickListenerYes = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					storeMsgAndActionTypes(_STATSBACKYES_, _USERACTION_);
					globalS.setGameStarted(false);
					// Yes on the back dialog ends the whole app process, not just this activity.
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				}
			};

			View.OnClickListener onClickListenerNo = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					storeMsgAndActionTypes(_STATSBACKNO_, _USERACTION_);
					// The dialog is removed rather than dismissed, so onCreateDialog builds it
					// again on the next back press.
					removeDialog(0);
				}
			};

			Button RmyBackDialogYes = (Button) dialog.findViewById(R.id.RmyBackDialogYes);
			RmyBackDialogYes.setOnClickListener(onClickListenerYes);

			Button RmyBackDialogNo = (Button) dialog.findViewById(R.id.RmyBackDialogNo);
			RmyBackDialogNo.setOnClickListener(onClickListenerNo);

			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void createHandler() {
		// Created on the main thread in onCreate, so handleMessage runs on the user interface
		// thread. Every message carries a Messenger in obj, and unknown types are ignored.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				Messenger mess = (Messenger) msg.obj;

				// Message types are routed to the methods named below. Each case casts its content
				// keys to the types that method expects.
				switch (mess.type()) {
				case _RESTARTCURGAME_:
					restartActivity((Integer) mess.content(_FLAGTAG_));
					break;
				case _YOURRANDTILE_:
					newRandTile((ArrayList<Integer>) mess.content(_LIST_));
					break;
				case _DSCARDTILE_:
					needToDiscard();
					break;
				case _OPPTOOKFROMSTACK_:
					oppTookFromStack();
					break;
				case _OPPHASWON_:
					opponentHasWon((int[][]) mess.content(_MATRIXTAG2_),
							(Integer) mess.content(_DISCARDEDTILETAG_));
					break;
				case _USERHASWON_:
					userHasWon((int[][]) mess.content(_MATRIXTAG1_),
							(int[][]) mess.content(_MATRIXTAG2_));
					break;
				case _ANIMATION_:
					animationEnded(mess);
					break;
				case _AIACCEPTED_:
					opponentAcceptedTile((int[][]) mess.content(_MATRIXTAG1_),
							(int[][]) mess.content(_MATRIXTAG2_),
							(Integer) mess.content(_DISCARDEDTILETAG_));
					break;
				case _AIDISCARDED_:
					opponentDiscardedTile((int[][]) mess.content(_MATRIXTAG1_),
							(int[][]) mess.content(_MATRIXTAG2_),
							(Integer) mess.content(_DISCARDEDTILETAG_));
					break;
				case _RESTOREDDSESSION_:
					restoreSession((ArrayList<Integer>) mess.content(_ORDEREDTILESTAG_),(Integer) mess.content(_DISCARDEDTILETAG_));
					break;
				case _NEWESTVERSION_:
					checkIfNewVersion((String) mess.content(_STRINGTAG_));break;
				}
			}
		};
	}

	/**
	 * Function which draws all components of the board. Calculates all the
	 * sizes (width & height) and positions of each component and adds the
	 * necessary listener to actions on each component.
	 */
	private void drawDefaultUI2() {
		// Resets the singleton's per-game discard state before a new board is built.
		globalS.nrOfDiscards = 0;
		globalS.giveDesiredTile = false;
		
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);

		RelativeLayout boardLayout = (RelativeLayout) findViewById(R.id.LayoutBoard);

		int screenW = display.widthPixels;
		int screenH = display.heightPixels;
		// Width and height are swapped so that the longer side is always treated as the width. The
		// layout below is built for landscape even if the metrics are read before the forced
		// orientation applies.
		if (screenW < screenH) {
			int tmpInt = screenW;
			screenW = screenH;
			screenH = tmpInt;
		}
		this.screenH = screenH;
		this.screenW = screenW;

		// The game background image
		int gameBackgroundIntrinsicH = getResources().getDrawable(
				R.drawable.game_interface_background).getIntrinsicHeight();
		int gameBackgroundIntrinsicW = getResources().getDrawable(
				R.drawable.game_interface_background).getIntrinsicWidth();
		int gameBackgroundH = (screenW * gameBackgroundIntrinsicH) / gameBackgroundIntrinsicW;

		ImageView gameBackground = new ImageView(this);
		gameBackground.setId(R.id.RmyGameInterfaceBackground);
		gameBackground.setImageBitmap(decodeImage(R.drawable.game_interface_background, screenW, gameBackgroundH));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenW, gameBackgroundH);
		gameBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		boardLayout.addView(gameBackground, params);

		// the area which displays all the users tiles
		int userBoardIntrinsicH = getResources().getDrawable(R.drawable.user_board).getIntrinsicHeight();
		int userBoardIntrinsicW = getResources().getDrawable(R.drawable.user_board).getIntrinsicWidth();
		int userBoardH = (screenW * userBoardIntrinsicH) / userBoardIntrinsicW;

		ImageView userBoard = new ImageView(this);
		userBoard.setId(R.id.RmyUserBoard);
		userBoard.setImageBitmap(decodeImage(R.drawable.user_board, screenW, userBoardH));
		params = new RelativeLayout.LayoutParams(screenW, userBoardH);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		boardLayout.addView(userBoard, params);

		// establish the spacing between the two rows of tiles
		int distBetweenRows = userBoardH * 3 / 248;

		// general initialization of the slots member of the activity
		initializeSlots();

		// information needed to resize the images used in drawing the tiles and
		// calculating the size of the space they'll all occupy
		int tileIntrinsicW = this.getResources()
				.getDrawable(R.drawable.tile_101).getIntrinsicWidth();
		int tileIntrinsicH = this.getResources()
				.getDrawable(R.drawable.tile_101).getIntrinsicHeight();
		// Ten tiles span the width, and screenW / 10 truncates before the height is scaled.
		// Example: screenW 854 gives tileW 85, leaving 4 px unused. Intrinsic 100x140 then gives
		// tileH 85 * 140 / 100 = 119.
		int tileW = screenW / 10;
		int tileH = (screenW / 10 * tileIntrinsicH) / tileIntrinsicW;

		// The second row sits flush with the bottom of the screen, and the first row sits one tile
		// height plus distBetweenRows above it.
		int tileFirstRowTop = screenH - tileH * 2 - distBetweenRows;
		int tileSecondRowTop = screenH - tileH;

		setTileDim(tileW, tileH);
		// initialize all the 20 user's tiles and add a click listener to all of
		// them
		int i;
		// The layout must define ids RmyTile_1 to RmyTile_20. Tiles 1-10 form the first row and
		// 11-20 the second, and slot i starts out holding tile i.
		for (i = 1; i <= 20; i++) {
			// get ID for each tile
			Tile tile = new Tile(this);
			tile.setId(getResources().getIdentifier("RmyTile_" + i, "id",getPackageName()));

			params = new RelativeLayout.LayoutParams(tileW, tileH);
			// set margins left and up
			if (i <= 10)
				params.setMargins((i - 1) * tileW, tileFirstRowTop, 0, 0);
			else
				params.setMargins((i - 11) * tileW, tileSecondRowTop, 0, 0);

			boardLayout.addView(tile, params);
			// set the initial Tiles correspondent in the slots array
			tile.setTileID(i);
			tile.setSlot(i);
			slots.get(i).setTileID(i);
			
			// send the tile to the controller
			Messenger mess = new Messenger(_TILEOBJECT_);
			mess.addContent(_TILEOBJECTTAG_, tile);
			storeMsgAndActionTypes(mess.type(), _CONTROLLER_);
			controller.enqueue(mess);

			// define a click listener for the tile
			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTileClick(v);
				}
			});

			tile.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					onTileTouch(v, event);
					return false;
				}
			});
		}

		// highlight tile exactly a copy of the original tiles
		Tile tile = new Tile(this);
		tile.setId(R.id.RmyHighlightTile);
		// The highlight tile is hidden by giving it a zero size. hideHighlight shrinks it back to
		// 0x0 the same way.
		params = new RelativeLayout.LayoutParams(0, 0);
		tile.setImageBitmap(decodeImage(R.drawable.tile_highlight, tileW, tileH));
		boardLayout.addView(tile, params);

		// set the coordinates of all slots on the board
		int slotIndex = 0;
		int upperMargin2ndRow = screenH - tileH;
		int upperMargin1stRow = upperMargin2ndRow - tileH - distBetweenRows;
		// Slot k (1-10) and slot k + 10 share a left margin, one row apart. Slot 0 is set to the
		// discard tile's position further below.
		for (i = 0; i < 10; i++) {
			slotIndex++;
			setSlotDim(slotIndex, i * tileW, upperMargin1stRow);
			setSlotDim(slotIndex + 10, i * tileW, upperMargin2ndRow);
		}

		// The IMAGE OF THE "OPPONENT"
		// start by getting the correct size for the figure image
		int shadowyFigureW = (screenW * 245) / 960;

		Drawable shadowyFigure = getResources().getDrawable(R.drawable.shadowy_figure_easy);
		
		int shadowyFigureIntrinsicH = shadowyFigure.getIntrinsicHeight();
		int shadowyFigureIntrinsicW = shadowyFigure.getIntrinsicWidth();
		
		int shadowyFigureH = (shadowyFigureIntrinsicH * shadowyFigureW) / shadowyFigureIntrinsicW;

		final ImageView shadowyFigureObj = new ImageView(this);
		shadowyFigureObj.setId(R.id.RmyShadowyFigure);
		
		// Only the easy figure's image ships, so every level shows it; recycleBitmaps needs one.
		switch (globalS.getDifficultyLevel()) {
			case _DIFFEASY_:
			case _DIFFMEDIUM_:
			case _DIFFHARD_:
				shadowyFigureObj.setImageBitmap(decodeImage(R.drawable.shadowy_figure_easy, shadowyFigureW, shadowyFigureH));
				break;
			}
		
		params = new RelativeLayout.LayoutParams(shadowyFigureW, shadowyFigureH);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		boardLayout.addView(shadowyFigureObj, params);

		// TABLE TOP SURFACE ON WHICH THE OPPONENT TILES ARE DRAWN
		int tableW = (screenW * 954) / 960;
		Drawable table = getResources().getDrawable(R.drawable.table);
		int tableIntrinsicH = table.getIntrinsicHeight();
		int tableIntrinsicW = table.getIntrinsicWidth();
		int tableH = (tableIntrinsicH * tableW) / tableIntrinsicW;
		this.tableH = tableH;
		ImageView tableObj = new ImageView(this);
		tableObj.setId(R.id.RmyTable);
		tableObj.setImageBitmap(decodeImage(R.drawable.table, tableW, tableH));
		params = new RelativeLayout.LayoutParams(tableW, tableH);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		boardLayout.addView(tableObj, params);

		tableObj.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTableTouch(v, event);
				return false;
			}
		});

		// account for whether the table and shadowy figure sum up to more than
		// max obtained space above the user board
		if (userBoardH + tableH + shadowyFigureH > screenH) {
			tableH = screenH - userBoardH - shadowyFigureH;
			this.tableH = tableH;
			params = new RelativeLayout.LayoutParams(tableW, tableH);
			tableObj = (ImageView) findViewById(R.id.RmyTable);
			tableObj.setLayoutParams(params);
		}

		// the table sits right above the user board and the figure right above the table
		int tableTop = screenH - userBoardH - tableH;
		this.tableTop = tableTop;
		// The user board is aligned to the bottom, the table sits directly on it, and the figure
		// sits directly on the table.
		int shadowyFigureTop = tableTop - shadowyFigureH;

		// reset images using the newly computed top margins
		params = (RelativeLayout.LayoutParams) tableObj.getLayoutParams();
		params.setMargins(0, tableTop, 0, 0);
		tableObj.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) shadowyFigureObj.getLayoutParams();
		params.setMargins(0, shadowyFigureTop, 0, 0);
		shadowyFigureObj.setLayoutParams(params);

		// The board for the opponent (where the tiles are drawn)
		int oppBoardW = (screenW * 207) / 960;
		Drawable oppBoard = getResources().getDrawable(R.drawable.opponent_board);
		
		int oppBoardIntrinsicH = oppBoard.getIntrinsicHeight();
		int oppBoardIntrinsicW = oppBoard.getIntrinsicWidth();
		
		int oppBoardH = (oppBoardIntrinsicH * oppBoardW) / oppBoardIntrinsicW;

		// The bottom edge of the opponent board lies tableH * 32 / 124 below the table's top edge.
		// Example: tableH 124 puts it 32 px down.
		int oppBoardTop = tableTop + (tableH * 32) / 124 - oppBoardH;

		ImageView oppBoardObj = new ImageView(this);
		oppBoardObj.setId(R.id.RmyOpponentBoard);
		oppBoardObj.setImageBitmap(decodeImage(R.drawable.opponent_board, oppBoardW, oppBoardH));
		
		params = new RelativeLayout.LayoutParams(oppBoardW, oppBoardH);
		params.setMargins(0, oppBoardTop, 0, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		boardLayout.addView(oppBoardObj, params);

		// initialize the stack from which the user takes tiles
		int stackW = (screenW * 110) / 960;
		Drawable stack = getResources().getDrawable(R.drawable.stack7);
		int stackIntrinsicH = stack.getIntrinsicHeight();
		int stackIntrinsicW = stack.getIntrinsicWidth();
		int stackH = (stackIntrinsicH * stackW) / stackIntrinsicW;
		// The stack sits right of centre, past half the opponent board plus a gap of screenW * 62
		// / 960. The discard slot below mirrors this on the left. Both bottoms rest screenW * 10 /
		// 960 above the user board.
		int stackLeft = (screenW / 2) + (oppBoardW / 2) + ((screenW * 62) / 960);
		int stackTop = screenH - userBoardH - ((screenW * 10) / 960) - stackH;

		ImageView stackObj = new ImageView(this);
		stackObj.setId(R.id.RmyStack);
		stackObj.setImageResource(R.drawable.stack7);
		params = new RelativeLayout.LayoutParams(stackW, stackH);
		params.setMargins(stackLeft, stackTop, 0, 0);
		boardLayout.addView(stackObj, params);
		setStackPos(stackLeft, stackTop);

		stackObj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storeMsgAndActionTypes(_STATSSTACKTAP_, _USERACTION_);
				onStackClick(v);
			}
		});

		// setup the slot for the discarded tile
		// appears behind the animation (for 3D effect) but is visible
		int discardedSlotW = (screenW * 74) / 960;
		Drawable discardedSlot = getResources().getDrawable(R.drawable.discarded_slot);
		int discardedSlotIntrinsicH = discardedSlot.getIntrinsicHeight();
		int discardedSlotIntrinsicW = discardedSlot.getIntrinsicWidth();
		int discardedSlotH = (discardedSlotIntrinsicH * discardedSlotW) / discardedSlotIntrinsicW;
		int discardedSlotLeft = (screenW / 2) - (oppBoardW / 2) - ((screenW * 62) / 960) - discardedSlotW;
		int discardedSlotTop = screenH - userBoardH - ((screenW * 10) / 960) - discardedSlotH;

		// Later children of a RelativeLayout draw above earlier ones, so the order here is front
		// overlay, slot, then discard tile. animationEnded later brings the front overlay above
		// the tile again.
		ImageView discardedSlotObjFront = new ImageView(this);
		discardedSlotObjFront.setId(R.id.RmyDiscardSlotFront);
		discardedSlotObjFront.setImageBitmap(decodeImage(R.drawable.discarded_slot_front, discardedSlotW, discardedSlotH));
		params = new RelativeLayout.LayoutParams(discardedSlotW, discardedSlotH);
		params.setMargins(discardedSlotLeft, discardedSlotTop, 0, 0);
		boardLayout.addView(discardedSlotObjFront, params);

		ImageView discardedSlotObj = new ImageView(this);
		discardedSlotObj.setId(R.id.RmyDiscardSlot);
		discardedSlotObj.setImageBitmap(decodeImage(R.drawable.discarded_slot, discardedSlotW, discardedSlotH));
		params = new RelativeLayout.LayoutParams(discardedSlotW, discardedSlotH);
		params.setMargins(discardedSlotLeft, discardedSlotTop, 0, 0);
		boardLayout.addView(discardedSlotObj, params);

		// finally, add the discarded tile inside the slot
		int discardedTileW = (screenW * 67) / 960;
		int discardedTileH = (tileH * discardedTileW) / tileW;
		int discardedTileLeft = discardedSlotLeft + ((screenW * 4) / 960);
		// The discarded tile keeps the board tile's aspect ratio, and its bottom sits screenW * 7
		// / 960 above the slot's bottom.
		int discardedTileTop = (discardedSlotTop - (screenW * 7) / 960)
				- discardedTileH + discardedSlotH;

		Tile discardedTile = new Tile(this);
		discardedTile.setId(R.id.RmyDiscardTile);
		params = new RelativeLayout.LayoutParams(discardedTileW, discardedTileH);
		params.setMargins(discardedTileLeft, discardedTileTop, 0, 0);
		boardLayout.addView(discardedTile, params);

		discardedTile.setTileID(0);
		discardedTile.setSlot(0);
		discardedTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTileClick(v);
			}
		});
		// Slot 0 is the discard tile's home position. resetTilePosition and animationEnded snap
		// the discard tile back to it.
		setSlotDim(0, discardedTileLeft, discardedTileTop);

		// add the feedback image in the upper corner of the screen
		int feedbackIntrinsicW = getResources().getDrawable(R.drawable.feedback).getIntrinsicWidth();
		int feedbackIntrinsicH = getResources().getDrawable(R.drawable.feedback).getIntrinsicHeight();
		ImageView feedbackCornerObject = new ImageView(this);
		feedbackCornerObject.setImageBitmap(decodeImage(R.drawable.feedback, feedbackIntrinsicW, feedbackIntrinsicH));
		params = new RelativeLayout.LayoutParams(feedbackIntrinsicW,	feedbackIntrinsicH);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		feedbackCornerObject.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = _FEEDBACKLINK_;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		feedbackCornerObject.setLayoutParams(params);

		boardLayout.addView(feedbackCornerObject);
		
		// ARROW INDICATING THE USER TO STARTING PRESSING THE STACK
		int tapHereIntrinsicW = getResources().getDrawable(R.drawable.tap_here_arrow).getIntrinsicWidth();
		int tapHereIntrinsicH = getResources().getDrawable(R.drawable.tap_here_arrow).getIntrinsicHeight();
		ImageView tapHere = new ImageView(this);
		tapHere.setImageBitmap(decodeImage(R.drawable.tap_here_arrow, tapHereIntrinsicW, tapHereIntrinsicH));
		params = new RelativeLayout.LayoutParams(tapHereIntrinsicW,	tapHereIntrinsicH);
		// The arrow sits just left of the stack, with its bottom edge at the stack's vertical
		// middle.
		params.setMargins(stackLeft - tapHereIntrinsicW, stackTop	- tapHereIntrinsicH + (stackH / 2), 0, 0);
		tapHere.setId(R.id.RmyTapHereArrow);
		tapHere.setLayoutParams(params);
		tapHere.bringToFront();
		boardLayout.addView(tapHere);
	}

	private Bitmap decodeImage(int resourceID, int reqWidth, int reqHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first decode only reads the image bounds into o.outWidth and o.outHeight. No pixels
		// are allocated.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resourceID,  o);
		int scale = 1;
		// Finds the largest power of two that still leaves both decoded sides larger than
		// requested. Example: a 2048x1024 image requested at 480x240 gives scale 2 and then 4, and
		// stops because 2048/4/2 = 256 is not above 480. The result is decoded at 512x256.
		while(o.outWidth / scale / 2 > reqWidth
				&& o.outHeight / scale / 2 > reqHeight){
			scale*=2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeResource(getResources(),resourceID, o2);	
	}
	
	private void initializeSlots() {
		// Creates 21 slots: index 0 for the discard tile and 1-20 for the board. Later calls leave
		// the list untouched, so setSlotDim can call this repeatedly.
		if (slots.size() == 0) {
			for (int i = 0; i <= 20; i++)
				slots.add(new Slot());
		}
	}

	private void setSlotDim(int index, int leftMargin, int upperMargin) {
		initializeSlots();
		slots.get(index).setCoord(leftMargin, upperMargin);
	}

	/**
	 * Function that tries to find the first available slot on the board and
	 * returns its index; if all values are taken (not empty), function returns
	 * -1
	 * 
	 * @return int or -1 in case no free spot has been found on the user's board
	 */
	private int firstFreeBoardSlot() {
		int i;
		// Slot 0, the discard slot, is never returned. Slots are scanned first row left to right,
		// then second row.
		for (i = 1; i < 21; i++) {
			if (slots.get(i).isFree())
				return i;
		}
		return -1;
	}

	private void setTileDim(int width, int height) {
		tileW = width;
		tileH = height;
	}

	private void setStackPos(int leftMargin, int upperMargin) {
		stackLeftM = leftMargin;
		stackUpperM = upperMargin;
	}

	private int decreaseStack() {
		// Cycles 7, 6, ..., 1 and back to 7, never 0, so only the images stack1 to stack7 are ever
		// requested. Example: at 1 the decrement gives 0, which resets to 7.
		nrTilesInStack--;
		if (nrTilesInStack == 0)
			nrTilesInStack = 7;
		return getResources().getIdentifier("stack" + nrTilesInStack,"drawable", getPackageName());
	}

	/**
	 * Moves the tile contained in the message from (fromX, fromY) to (toX, toY).
	 * 
	 * @param mess
	 *            message handed to the animation listener when the animation ends
	 * @param flag
	 *            type of animation: 2 = stack to the user's board, 5 =
	 *            opponent's board to the discard slot, 6 = discard slot to the
	 *            opponent's board, 7 = stack to the opponent's board
	 */
	private void animate(int fromX, int toX, int fromY, int toY, Messenger mess, int flag) {
		TranslateAnimation moveAnimation = null;
		Tile tileToAnim = (Tile) mess.content(_TILETAG_);

		if (flag == ANIM_ONCLICK_BOARD || flag == ANIM_ONDRAG_BOARD_SWAP || flag == ANIM_STACK_BOARD
				|| flag == ANIM_DISCARDED_BOARD || flag == ANIM_BOARD_DISCARDED || flag == ANIM_OPP_BOARD_DISCARDED
				|| flag == ANIM_DISCARDED_OPP_BOARD || flag == ANIM_STACK_OPP_BOARD) {
			int animDuration = -1;
			if (flag == ANIM_ONCLICK_BOARD)
				animDuration = 700;
			else if (flag == ANIM_ONDRAG_BOARD_SWAP)
				animDuration = 300;
			else if (flag == ANIM_STACK_BOARD) {
				// Taking from the stack uses the shortest animation and also shrinks the stack
				// image by one step.
				ImageView stackObj = (ImageView) findViewById(R.id.RmyStack);
				stackObj.setImageResource(decreaseStack());
				animDuration = 100;
			} else if (flag == ANIM_DISCARDED_BOARD)
				animDuration = 700;
			else if (flag == ANIM_BOARD_DISCARDED)
				animDuration = 700;
			else if (flag == ANIM_OPP_BOARD_DISCARDED) {
				animDuration = 700;
			} else if (flag == ANIM_DISCARDED_OPP_BOARD) {
				animDuration = 700;
			} else if (flag == ANIM_STACK_OPP_BOARD) {
				// Marks the stack-to-opponent animation as running. placeInDiscarded defers the
				// opponent's discard while this is true.
				animStackOppBoardFlag = true;
				animDuration = 700;
			}
	
			tileToAnim.bringToFront();
			// TranslateAnimation offsets are relative to the view's current layout position.
			// Callers therefore set the tile's margins to (fromX, fromY) first and pass the deltas
			// here. Example: moving from (700, 300) to (80, 380) translates by (-620, 80).
			moveAnimation = new TranslateAnimation(0, (toX - fromX), 0,
					(toY - fromY));
			moveAnimation.setDuration(animDuration);
			// With fill-after off, the view jumps back to its layout margins when the animation
			// ends. animationEnded then moves those margins to the target slot so the tile stays
			// where it landed.
			moveAnimation.setFillAfter(false);
			hideHighlight();
			moveAnimation.setAnimationListener(new AnimListener(mess, flag));
		}
		// Cleared at the start of animationEnded. While it is set, the menu key does not open the
		// menu dialog.
		globalS.setDuringAnimation(true);
		tileToAnim.startAnimation(moveAnimation);
	}

	private void newRandTile(ArrayList<Integer> randTile) {
		// get the color of the next tile to be added
		int tileColor = randTile.get(0) % 10;
		// get the number of the next tile to be added
		int tileNr = (int) Math.floor(randTile.get(0) / 10);
		// remove tile values from the list
		randTile.remove(0);
		// place the new tile On the first available slot on the board
		Tile tileInFreeSlot = getTileInFreeSlot();
		tileInFreeSlot.setTileNr(tileNr);
		tileInFreeSlot.setTileColor(tileColor);

		int fromX, toX, fromY, toY;
		fromX = stackLeftM;
		toX = tileInFreeSlot.getLeft();
		fromY = stackUpperM;
		toY = tileInFreeSlot.getTop();

		// The tile's layout is moved to the stack first, because the animation runs relative to
		// that position.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tileInFreeSlot.getLayoutParams();
		params.setMargins(stackLeftM, stackUpperM, 0, 0);
		tileInFreeSlot.setLayoutParams(params);
		tileInFreeSlot.setImageResource(getResources().getIdentifier("tile_" + (tileNr * 10 + tileColor), "drawable", getPackageName()));

		// message describing the tile's destination, handled when the animation ends
		Messenger mess = new Messenger(_ANIMATION_);
		mess.addContent(_TILETAG_, tileInFreeSlot);
		mess.addContent(_SLOTINDEXTAG_, tileInFreeSlot.slot());
		// Always false here, because getTileInFreeSlot has just marked this slot as taken.
		mess.addContent(_ISFREETAG_, slots.get(tileInFreeSlot.slot()).isFree());
		mess.addContent(_LIST_, randTile);
		// The last tile of the list is placed without animation: animationEnded is called directly
		// and then finds an empty list.
		if (randTile.size() == 0)
			animationEnded(mess);
		else
			animate(fromX, toX, fromY, toY, mess, ANIM_STACK_BOARD);
	}

	private void placeTileInFreeSlot(int tileNr, int tileColor) {
		Tile tile = getTileInFreeSlot();
		tile.setTileNr(tileNr);
		tile.setTileColor(tileColor);
		tile.setImageResource(getResources().getIdentifier(
				"tile_" + (tileNr * 10 + tileColor), "drawable",
				getPackageName()));
	}
	private Tile getTileInFreeSlot() {
		int freeSlotIndex = firstFreeBoardSlot();
		// A full board records every slot's tile id, value, free flag and margins as custom report
		// data before the lookup below.
		if (freeSlotIndex == -1) {
			// no free slot: report the state of all slots
			String str = "";
			str += "\nslots.size()::" + slots.size() + "\n";
			for (int j = 1; j < slots.size(); j++) {
				str += "Slot #::" + j + "; ";
				str += "tileID::" + slots.get(j).tileID() + "; ";
				Tile tile = (Tile) findViewById(getResources().getIdentifier("RmyTile_" + slots.get(j).tileID(), "id",getPackageName()));
				str += "tileValue::" + (tile.nr() * 10 + tile.color()) + "; ";
				str += "isFree::" + slots.get(j).isFree() + "; ";
				str += "leftMargin::" + slots.get(j).leftMargin() + "; ";
				str += "upperMargin::" + slots.get(j).upperMargin() + "; ";
				str += "\n";
			}
			globalS.putCustomData(_ACRASLOTSINFO_, str);
			globalS.placeAllMsgsInACRAReport();
		}
		Slot freeSlot = slots.get(freeSlotIndex);
		Tile tile = (Tile) findViewById(getResources().getIdentifier(
				"RmyTile_" + freeSlot.tileID(), "id", getPackageName()));
		// The slot is marked taken now rather than when the animation ends, so a second request
		// during the animation gets the next free slot.
		freeSlot.setIsFree(false);
		return tile;
	}

	/**
	 * Function which swaps the 'slot' values and the 'freeSlot' values of the
	 * two tiles in relation to their coordinates in the GUI and in relation
	 * with the 'slots' array
	 * 
	 * 
	 * @param tileID1
	 * @param tileID2
	 */
	private void swapTiles(int tileID1, int tileID2) {
		// look up the two tiles
		Tile tile1 = (Tile) findViewById(tileID1);
		Tile tile2 = (Tile) findViewById(tileID2);

		// get each of the tiles position in the slots matrix
		int leftTile1 = slots.get(tile1.slot()).leftMargin();
		int upperTile1 = slots.get(tile1.slot()).upperMargin();
		int leftTile2 = slots.get(tile2.slot()).leftMargin();
		int upperTile2 = slots.get(tile2.slot()).upperMargin();

		// swap the coordinates of the 2 tiles
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tileW, tileH);
		params.setMargins(leftTile2, upperTile2, 0, 0);
		tile1.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(tileW, tileH);
		params.setMargins(leftTile1, upperTile1, 0, 0);
		tile2.setLayoutParams(params);

		// store the 'slot' values before updating the corresponding fields
		int tmpSlotIndex = tile1.slot();
		// update the correspondent 'slot and 'freeSlot' values of the 2 tiles
		tile1.setSlot(tile2.slot());
		tile2.setSlot(tmpSlotIndex);

		// finally, correct the 'slot' and 'freeSlot' correspondent values of
		// the 'slots' matrix
		int tmpTileID = slots.get(tile1.slot()).tileID();
		slots.get(tile1.slot()).setTileID(slots.get(tile2.slot()).tileID());
		slots.get(tile2.slot()).setTileID(tmpTileID);

		boolean tmpTileIsFree = slots.get(tile1.slot()).isFree();
		slots.get(tile1.slot()).setIsFree(slots.get(tile2.slot()).isFree());
		slots.get(tile2.slot()).setIsFree(tmpTileIsFree);
	}

	/**
	 * Function which hides the highlight tile and clears the highlight of the
	 * highlighted tile; it sets the 'highlightedTileID' to '-1' in order to
	 * avoid hiding it again when it's not necessary;
	 */
	private void hideHighlight() {
		if (highlightedTileID != -1) {
			Tile highlight = (Tile) findViewById(R.id.RmyHighlightTile);
			((Tile) findViewById(highlightedTileID)).setHighlight(false);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					0, 0);
			highlight.setLayoutParams(params);

			highlightedTileID = -1;
		}
	}

	private boolean outOfBounds(int selectedTileX, int selectedTileY,
			int rawX, int rawY) {
		// Tests whether the dragged tile's right or bottom edge would reach the screen edge.
		// Example: tileW 80, finger 20 px into the tile, rawX 790 and screenW 800 give a right
		// edge at 850, so the tile is not moved.
		return (tileW - selectedTileX + rawX >= screenW
				|| tileH - selectedTileY + rawY >= screenH);
	}

	private int getTileIDFromCoord(int rawX, int rawY) {
		int x = slots.get(1).leftMargin();
		int y = slots.get(1).upperMargin();

		int tileID;

		// determine in which row we released the user's tile and send out the
		// tile object that is located there (if tile)
		if ((rawX >= x && rawX <= screenW && (rawY >= y && rawY <= (tileH + y)))) {
			// case 1: tiles in the first row
			int slotIndex = (int) Math.floor((rawX - x) / tileW) + 1;
			// Row one, for example with x 0 and tileW 80: rawX 250 gives slot 250 / 80 + 1 = 4. A
			// touch on the row's bottom line still counts as row one, and the gap between rows
			// counts as row two. A touch right of the last tile would give slot 11, so it is
			// clamped to the row's last slot.
			if (slotIndex == 11)
				slotIndex = 10;
			tileID = slots.get(slotIndex).tileID();
		} else if ((rawX >= 0 && rawX <= tileW * 10)
				&& (rawY > (tileH + y) && rawY <= (tileH * 2 + y))) {
			// case 2: tiles in the second row
			int slotIndex = (int) Math.floor(rawX / tileW) + 11;
			// rawX equal to tileW * 10 would give slot 21, so it is clamped to the last slot.
			if (slotIndex == 21)
				slotIndex = 20;
			tileID = slots.get(slotIndex).tileID();
		} else {
			// -2 means the left half of the table, which acts as the discard target. -1 means
			// anywhere else.
			if (isLeftSideTable(rawX, rawY))
				tileID = -2;
			else
				tileID = -1;
		}
		return tileID;
	}

	/**
	 * Function which places a tile in the discard slot, either from the user's
	 * board (dirAnimation == 1) or from the opponent's board (dirAnimation == 0)
	 * 
	 * @param dirAnimation
	 * @param tile
	 */
	private void placeInDiscarded(int dirAnimation, Tile tile) {
		// While the stack-to-opponent animation (flag 7) is still running, an opponent discard
		// (dirAnimation 0) is only stored in tmpTile. animationEnded replays it when that
		// animation finishes, so the two moves never overlap. A discard made by the user
		// (dirAnimation 1) is never held back.
		if(dirAnimation!=0 || !animStackOppBoardFlag){
			int tileNr, tileColor;
			// Number and colour are read before emptySlot resets the discard tile. If reading them
			// throws, nothing changes.
			try{
				tileNr = tile.nr();
				tileColor = tile.color();
			}catch(Exception exc){
				Log.i("Remy", "OUPS::placeInDiscarded, tileNr or tileColor are null");
				return;
			}
	
			Tile discarded = (Tile) findViewById(R.id.RmyDiscardTile);
			emptySlot(discarded);
			discarded.setTileNr(tileNr);
			discarded.setTileColor(tileColor);
			
			// put free slot to false
			slots.get(0).setIsFree(false);
	
			int fromX, toX, fromY, toY;
			Messenger mess;
			// 1 = the tile comes from the user's board, otherwise it comes from
			// the opponent's board
			if (dirAnimation == 1) {
				// A user discard is not animated. The tile's slot is emptied, its view snaps back
				// home, and the discard tile takes over the value.
				fromX = tile.getLeft();
				toX = discarded.getLeft();
				fromY = tile.getTop();
				toY = discarded.getTop();
				// empty the slot the tile came from
				emptySlot(tile);
				resetTilePosition(tile);
				// instead of animating, send the message to the controller
				mess = new Messenger(_ANIMATION_);
				mess.addContent(_TILENCTAG_, tileNr * 10 + tileColor);
				// Flag 4 is the value animationEnded tests before sending message 302 with the
				// user's ordered tiles.
				dirAnimation = ANIM_BOARD_DISCARDED;
			} else {
				ImageView oppBoard = (ImageView) findViewById(R.id.RmyOpponentBoard);
				// The animation starts at the opponent board's centre, offset by half a tile so
				// the tile is centred there.
				fromX = oppBoard.getLeft()
						+ (int) Math.floor(oppBoard.getWidth() / 2)
						- (int) Math.floor(tileW / 2);
				toX = slots.get(0).leftMargin();
				fromY = oppBoard.getTop() + (int) Math.floor(oppBoard.getHeight() / 2) - (int) Math.floor(tileH / 2);
				toY = slots.get(0).upperMargin();
				mess = new Messenger(_ANIMATION_);
				dirAnimation = ANIM_OPP_BOARD_DISCARDED;
			}
	
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) discarded.getLayoutParams();
	
			// The discard tile is first moved to the animation's start point, because the
			// translation is relative to its layout.
			params.setMargins(fromX, fromY, 0, 0);
			discarded.setLayoutParams(params);
			discarded.setImageResource(getResources().getIdentifier("tile_" + (tileNr * 10 + tileColor),"drawable", getPackageName()));
	
			mess.addContent(_TILETAG_, discarded);
			mess.addContent(_SLOTINDEXTAG_, 0);
			mess.addContent(_ISFREETAG_, false);
	
			if (dirAnimation == ANIM_BOARD_DISCARDED) {
				mess.addContent(_FLAGTAG_, dirAnimation);
				storeMsgAndActionTypes(mess.type(), _CONTROLLER_);
				controller.enqueue(mess);
			} else
				animate(fromX, toX, fromY, toY, mess, dirAnimation);
		}
		else
			tmpTile = tile;
	}

	/**
	 * Function which places the tile discarded by the opponent in the discard
	 * slot
	 * 
	 * @param discardedTile
	 *            value (number * 10 + color) of the tile discarded by the
	 *            opponent
	 */
	private void opponentDiscardedTile(int[][] matrix1, int[][] matrix2, int discardedTile) {
		Tile tile = new Tile(this);
		// Decodes value number * 10 + colour. Example: 134 gives number 13 and colour 4.
		tile.setTileNr((int) Math.floor(discardedTile / 10));
		tile.setTileColor(discardedTile % 10);
		placeInDiscarded(0, tile);
	}

	/**
	 * Function which animates the discarded tile to the opponent's board; the
	 * opponent's discard follows when the animation ends
	 * 
	 * @param discardedTile
	 *            value of the tile the opponent will discard afterwards
	 */
	private void opponentAcceptedTile(int[][] matrix1, int[][] matrix2, int discardedTile) {
		Tile discarded = (Tile) findViewById(R.id.RmyDiscardTile);
		ImageView oppBoard = (ImageView) findViewById(R.id.RmyOpponentBoard);

		int fromX, toX, fromY, toY;
		fromX = slots.get(0).leftMargin();
		toX = oppBoard.getLeft() + (int) Math.floor(oppBoard.getWidth() / 2)
				- (int) Math.floor(tileW / 2);
		fromY = slots.get(0).upperMargin();
		toY = oppBoard.getTop() + (int) Math.floor(oppBoard.getHeight() / 2)
				- (int) Math.floor(tileH / 2);

		Messenger mess = new Messenger(_ANIMATION_);
		mess.addContent(_TILETAG_, discarded);
		mess.addContent(_SLOTINDEXTAG_, 0);
		mess.addContent(_ISFREETAG_, false);
		mess.addContent(_MATRIXTAG1_, matrix1);
		mess.addContent(_MATRIXTAG2_, matrix2);
		// The matrices and the next discard travel in the message. animationEnded (flag 6) hands
		// them to opponentDiscardedTile once the taken tile has reached the opponent.
		mess.addContent(_DISCARDEDTILETAG_, discardedTile);

		animate(fromX, toX, fromY, toY, mess, ANIM_DISCARDED_OPP_BOARD);
	}

	private ArrayList<Integer> orderedUserTileList() {
		// Returns 22 values: 0, slots 1-10, 0, 0, slots 11-20, 0, so each row is wrapped in zeros.
		ArrayList<Integer> orderedTiles = new ArrayList<Integer>();

		for (int i = 1; i <= 20; i++) {
			// get the correspondent tile number and color information from the
			// tile in the current slot
			Tile tile = (Tile) findViewById(getResources().getIdentifier(
					"RmyTile_" + slots.get(i).tileID(), "id", getPackageName()));
			// An empty slot has number and colour -1, which gives -11, so it is stored as 0 below.
			int tileID = tile.nr() * 10 + tile.color();

			// at the beginning of each row add a 0
			if (i == 1 || i == 11)
				orderedTiles.add(0);
			// empty slots are stored as 0
			if (tileID < 0)
				orderedTiles.add(0);
			else
				orderedTiles.add(tileID);

			// at the end of each row add a 0
			if (i == 10 || i == 20)
				orderedTiles.add(0);
		}
		return orderedTiles;
	}

	private void emptySlot(Tile tileToEmpty) {
		// -1 in number and colour marks an empty tile, and image resource 0 clears the picture.
		// The slot freed is the one the tile currently occupies, which is slot 0 for the discard
		// tile.
		tileToEmpty.setTileNr(-1);
		tileToEmpty.setTileColor(-1);
		tileToEmpty.setImageResource(0);
		slots.get(tileToEmpty.slot()).setIsFree(true);
		
	}

	private void resetTilePosition(Tile tile) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tile
				.getLayoutParams();
		params.setMargins(slots.get(tile.slot()).leftMargin(), slots.get(
				tile.slot()).upperMargin(), 0, 0);
		tile.setLayoutParams(params);
	}

	// nothing to do when the user needs to discard
	private void needToDiscard() {
	}

	/**
	 * Function which animates a tile from the stack to the opponent's board
	 */
	private void oppTookFromStack() {
		ImageView stackObj = (ImageView) findViewById(R.id.RmyStack);
		stackObj.setImageResource(decreaseStack());

		// The opponent took from the stack, so the discard slot is cleared and the discard tile
		// itself is reused, face down, as the moving tile.
		Tile discarded = (Tile) findViewById(R.id.RmyDiscardTile);
		emptySlot(discarded);
		ImageView oppBoard = (ImageView) findViewById(R.id.RmyOpponentBoard);
		int fromX = stackLeftM;
		int toX = oppBoard.getLeft()
				+ (int) Math.floor(oppBoard.getWidth() / 2)
				- (int) Math.floor(tileW / 2);
		int fromY = stackUpperM;
		int toY = oppBoard.getTop()
				+ (int) Math.floor(oppBoard.getHeight() / 2)
				- (int) Math.floor(tileH / 2);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) discarded.getLayoutParams();
		params.setMargins(fromX, fromY, 0, 0);
		discarded.setLayoutParams(params);
		discarded.setImageResource(R.drawable.tile_back);

		Messenger mess = new Messenger(_ANIMATION_);
		mess.addContent(_TILETAG_, discarded);
		mess.addContent(_SLOTINDEXTAG_, 0);
		mess.addContent(_ISFREETAG_, false);

		animate(fromX, toX, fromY, toY, mess, ANIM_STACK_OPP_BOARD);
	}

	/**
	 * Function which displays the end-of-game dialog when the opponent won,
	 * showing the opponent's ordered tiles; the user can choose between playing
	 * another game or exiting the application
	 * 
	 * @param matrix2
	 *            the opponent's ordered tile sequences
	 */
	private void opponentHasWon(int[][] matrix2, int lastDiscardedTile) {
		// The end-of-game dialog is built on first use and kept until restartActivity sets it to
		// null, so its title comes from the first call.
		if (winDialog == null)
			defineDialog(0);
		resetOpponentBoardTiles();
		placeOppOrderedBoardTiles(matrix2);
		winDialog.show();
	}

	private void userHasWon(int[][] matrix1, int[][] matrix2) {
		if (winDialog == null)
			defineDialog(1);
		resetOpponentBoardTiles();
		int boardRows[] = placeOppOrderedBoardTiles(matrix2);
		placeOppSoloBoardTiles(matrix1, boardRows);
		winDialog.show();
	}

	// creates the end-of-game dialog
	private void defineDialog(int flagWon) {
		// flagWon 0 means the opponent won, and any other value means the user won.
		winDialog = new Dialog(this);

		winDialog.setContentView(R.layout.win_dialog);
		winDialog.setCancelable(true);

		// set winner title text
		if (flagWon == 0)
			winDialog.setTitle("You've lost. Too bad for you.");
		else
			winDialog.setTitle("Wohoo! You've won!");

		// calculate dimensions dynamically, based on the size of the elements
		// already calculated from the main board
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (tileW * 0.7), (int) (tileH * 0.7));

		// resize all 20 opponent slots
		for (int i = 1; i <= 20; i++) {
			// All 20 opponent tile views are drawn at 70% of a board tile. Example: 80x112 becomes
			// 56x78.
			ImageView tileSlot = (ImageView) winDialog.findViewById(getResources().getIdentifier("RmyOppTile_" + i, "id", getPackageName()));
			tileSlot.setLayoutParams(params);
		}

		// implement listeners for the click actions on any of the two items
		((Button) winDialog.findViewById(R.id.Button01))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startAnotherGameDialogBtn(v);
					}
				});

		((Button) winDialog.findViewById(R.id.Button02))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backToMenuDialogBtn(v);
					}
				});

		winDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean val = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					returnToMenu();
					val = true;
				}
				return val;
			}
		});

		winDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Places the opponent's tile sequences in the end-of-game dialog.
	 * 
	 * @param matrix2
	 * @return the last used slot index of each row
	 */
	private int[] placeOppOrderedBoardTiles(int[][] matrix2) {
		// Counters of the last filled slot in each row. The first row covers dialog slots 1-10 and
		// the second covers 11-20.
		int[] boardRows = { 0, 10 };
		int row, col, i;
		for (row = 0; row < matrix2.length; row++) {
			int start = 0;
			// Column 0 is skipped. A 0 ends a run and -1 ends the matrix row.
			for (col = 1; col < matrix2[0].length; col++) {
				// -1 marks the end of the row
				if (matrix2[row][col] == -1)
					break;

				if (matrix2[row][col] == 0) {
					// Example: {?, 101, 102, 103, 0, 54, 64, 74, 0, -1} puts the first run in
					// slots 1-3, leaves slot 4 blank, and puts the second run in slots 5-7.
					int nrTiles = col - start - 1;
					int whichRow;
					// A run that does not fit in what remains of the first row goes to the second
					// row.
					if (boardRows[0] + nrTiles > 10)
						whichRow = 1;
					else
						whichRow = 0;

					// When the second row's counter is at 19 or 20 it steps back by one before
					// writing.
					if (whichRow == 1 && boardRows[whichRow] + 2 > 20)
						boardRows[whichRow]--;
					for (i = start + 1; i < col; i++) {
						int tileValue = matrix2[row][i];
						boardRows[whichRow]++;

						ImageView tileSlot = (ImageView) winDialog
								.findViewById(getResources().getIdentifier(
										"RmyOppTile_" + boardRows[whichRow],
										"id", getPackageName()));
						tileSlot.setImageResource(getResources()
								.getIdentifier("tile_" + tileValue, "drawable",
										getPackageName()));
					}

					// Leaves one blank slot after each run unless the row is already full.
					if (boardRows[whichRow] < 10 && whichRow == 0
							|| (boardRows[whichRow] < 20 && whichRow == 1))
						boardRows[whichRow]++;
					start = col;
				}
			}
		}
		return boardRows;
	}

	/**
	 * Places the opponent's remaining single tiles in the end-of-game dialog.
	 * 
	 * @param matrix1
	 */
	private void placeOppSoloBoardTiles(int[][] matrix1, int[] boardRows) {
		// each matrix value counts the tiles with number 'row' and color 'col'
		int row, col;
		// Single tiles are placed only when one of columns 1-4 in row 14 is nonzero.
		if (matrix1[14][1] != 0 || matrix1[14][2] != 0 || matrix1[14][3] != 0
				|| matrix1[14][4] != 0) {
			for (row = 1; row < matrix1.length - 1; row++) {
				for (col = 1; col < matrix1[0].length - 1; col++) {
					if (matrix1[row][col] != 0) {
						while (matrix1[row][col] != 0) {
							int whichRow;
							// Switches to the second row once the first row has reached slot 10.
							if (boardRows[0] + 1 == 11)
								whichRow = 1;
							else
								whichRow = 0;
							// Example: row 7, column 3 gives tile value 73.
							int tileValue = row * 10 + col;
							boardRows[whichRow]++;
							ImageView tileSlot = (ImageView) winDialog
									.findViewById(getResources().getIdentifier(
											"RmyOppTile_" + boardRows[whichRow],
											"id", getPackageName()));
							tileSlot.setImageResource(getResources()
									.getIdentifier("tile_" + tileValue,
											"drawable", getPackageName()));
							// Each count is decremented in place, so the caller's matrix is zero
							// in every visited cell afterwards.
							matrix1[row][col]--;
						}
					}
				}
			}
		}
	}

	private void resetOpponentBoardTiles() {
		for (int i = 1; i <= 20; i++) {
			ImageView tileSlot = (ImageView) winDialog.findViewById(
					getResources().getIdentifier("RmyOppTile_" + i, "id",
							getPackageName()));
			tileSlot.setImageResource(0);
		}
	}

	/**
	 * Function which unwraps the content contained in the message received when
	 * an animation ends. Places the tile in its slot and, depending on the
	 * flag of the animation, starts the next animation or the next step of the
	 * game.
	 * 
	 * @param mess
	 */
	private void animationEnded(Messenger mess) {
			// Also reached directly, without any animation, for moves that only need snapping into
			// place: drag swaps, taking the discard and the last tile of a dealt list.
			globalS.setDuringAnimation(false);
			Tile tile = (Tile) mess.content(_TILETAG_);
			int slotIndex = (Integer) mess.content(_SLOTINDEXTAG_);
			boolean isFree = (Boolean) mess.content(_ISFREETAG_);
			ArrayList<Integer> randTiles = (ArrayList<Integer>) mess.content(_LIST_);
	
			// The tile's new slot is recorded before any flag handling, so emptySlot and
			// orderedUserTileList below see the board after the move.
			tile.setSlot(slotIndex);
			slots.get(tile.slot()).setTileID(tile.id());
			slots.get(tile.slot()).setIsFree(isFree);
			// the animation moved the tile to the opponent's board, so empty the slot
			if (((mess.content(_FLAGTAG_) != null) && ((Integer) mess.content(_FLAGTAG_)) == ANIM_DISCARDED_OPP_BOARD)) {
				// Flags 6 and 7 mean the tile ended on the opponent's board, so the discard slot
				// it was using is left empty.
				emptySlot(tile);
			}
			if (((mess.content(_FLAGTAG_) != null) && ((Integer) mess.content(_FLAGTAG_)) == ANIM_STACK_OPP_BOARD)) {
				emptySlot(tile);
			}
			// the opponent's discard ended: reset the stack-to-opponent state
			if (((mess.content(_FLAGTAG_) != null) && ((Integer) mess.content(_FLAGTAG_)) == ANIM_OPP_BOARD_DISCARDED)) {
				// The opponent's discard has landed. Any parked discard is dropped, and the user
				// may now take from the discard slot or the stack unless the opponent started the
				// game.
				animStackOppBoardFlag = false;
				tmpTile = null;
				if (!globalS.getOppStartedGame())
					userAction = actions.getActionIndex(_ACCEPTACTION_);
				((ImageView) findViewById(R.id.RmyDiscardSlotFront)).bringToFront();
			}
	
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tile.getLayoutParams();
			params.setMargins(slots.get(tile.slot()).leftMargin(),
					slots.get(tile.slot()).upperMargin(), 0, 0);
			tile.setLayoutParams(params);
	
			// check if all tiles of rand list have been transfered to animation actions 
			// and if not, go on with the next one
			if (randTiles != null) {
				// A non-empty list continues dealing one tile at a time. An empty list ends the
				// deal and sets the first allowed action.
				if (randTiles.size() != 0)
					newRandTile(randTiles);
				else{
					// if the opponent started the game, reset the flag
					if(globalS.getOppStartedGame()){
						globalS.setOppStartedGame(false);
						userAction = actions.getActionIndex(_ACCEPTACTION_);
					}else
						userAction = actions.getActionIndex(_DISCARDACTION_);
				}
			}
	
			// the user discarded a tile: send it to the controller together with
			// the user's ordered tiles
			if ((mess.content(_FLAGTAG_) != null && (Integer) mess.content(_FLAGTAG_) == ANIM_BOARD_DISCARDED)) {
				// The discarded value and the board order are sent after the slot update above, so
				// the list already shows the slot as empty.
				Messenger messOpp = new Messenger(_DISCARDEDTILE_);
				messOpp.addContent(_TILETAG_, mess.content(_TILENCTAG_));
				messOpp.addContent(_LIST_, orderedUserTileList());
	
				storeMsgAndActionTypes(messOpp.type(), _CONTROLLER_);
				controller.enqueue(messOpp);
				((ImageView)findViewById(R.id.RmyDiscardSlotFront)).bringToFront();
			}
	
			// after the opponent accepted the user's tile, the opponent
			// performs the tile discard
			if ((mess.content(_FLAGTAG_) != null && (Integer) mess.content(_FLAGTAG_) == ANIM_DISCARDED_OPP_BOARD)) {
				// The opponent's discard starts only after the accepted tile has left the discard
				// slot.
				int[][] matrix1 = (int[][]) mess.content(_MATRIXTAG1_);
				int[][] matrix2 = (int[][]) mess.content(_MATRIXTAG2_);
				int discardedTile = (Integer) mess.content(_DISCARDEDTILETAG_);
	
				opponentDiscardedTile(matrix1, matrix2, discardedTile);
			}
	
			// after the opponent takes a tile from the stack the opponent performs
			// the tile discard
			if ((mess.content(_FLAGTAG_) != null && (Integer) mess.content(_FLAGTAG_) == ANIM_STACK_OPP_BOARD) && animStackOppBoardFlag) {
				// The flag has to be cleared before the replay below; otherwise placeInDiscarded
				// would see it still set and park the tile in tmpTile again. If no opponent
				// discard arrived during the animation, tmpTile is null, tile.nr() throws inside
				// placeInDiscarded's try block, and that call returns without moving anything.
				animStackOppBoardFlag = false;
				placeInDiscarded(0, tmpTile);
			}
	}

	/**
	 * 
	 * @param orderedTiles
	 */
	private void restoreSession(ArrayList<Integer> orderedTiles, int discardedTile) {
		reinitializeSlotsAndTiles();

		// set the state of each board slot to the state received from the controller
		int curBoardSlot = 0, i;
		// The listed indices are skipped as row separators. Every other index fills the next board
		// slot in order, and a 0 leaves that slot free.
		for (i = 0; i < orderedTiles.size(); i++) {
			if (i != 0 && i != 11 && i != 12 && i != 23) {
				curBoardSlot++;
				if (orderedTiles.get(i) == 0) {
				} else {
					int tileValue = orderedTiles.get(i);
					// The list is applied after reinitializeSlotsAndTiles, where slot i holds
					// RmyTile_i again.
					Tile curTile = (Tile) findViewById(getResources().getIdentifier("RmyTile_"+ (slots.get(curBoardSlot).tileID()),"id", getPackageName()));
					curTile.setImageResource(getResources().getIdentifier("tile_" + tileValue, "drawable", getPackageName()));
					curTile.setTileNr((int) Math.floor(tileValue / 10));
					curTile.setTileColor(tileValue % 10);

					Slot curSlot = slots.get(curBoardSlot);
					curSlot.setIsFree(false);
				}
			}
		}

		// place the discarded tile in its slot
		Tile curTile = (Tile) findViewById(R.id.RmyDiscardTile);
		curTile.setImageResource(getResources().getIdentifier("tile_" + discardedTile, "drawable", getPackageName()));
		curTile.setTileNr((int) Math.floor(discardedTile / 10));
		curTile.setTileColor(discardedTile % 10);
		slots.get(0).setIsFree(false);
		
		// the game can proceed
		userAction = actions.getActionIndex(_ACCEPTACTION_);
	}

	// reset all slots and tiles of the user board and the discard slot to
	// their default state
	private void reinitializeSlotsAndTiles() {
		// first go through all slots of the user board
		for (int i = 1; i <= 20; i++) {
			// reinitialize all fields
			Slot curSlot = slots.get(i);
			curSlot.setIsFree(true);
			// Restores the starting pairing of slot i with RmyTile_i.
			curSlot.setTileID(i);

			Tile curTile = (Tile) findViewById(getResources().getIdentifier(
					"RmyTile_" + i, "id", getPackageName()));
			curTile.setHighlight(false);
			curTile.setSlot(i);
			curTile.setTileColor(-1);
			curTile.setTileNr(-1);

			// reset slot to original position
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curTile
					.getLayoutParams();
			params.setMargins(curSlot.leftMargin(), curSlot.upperMargin(), 0, 0);
			curTile.setLayoutParams(params);
		}

		// now also reset the discarded slot tile
		Slot curSlot = slots.get(0);
		curSlot.setIsFree(true);
		// The discard slot has no board tile, so its tile id is set to -1.
		curSlot.setTileID(-1);

		Tile curTile = (Tile) findViewById(R.id.RmyDiscardTile);
		curTile.setTileColor(-1);
		curTile.setTileNr(-1);
	}

	// / LISTENERS SECTION ////////////////////////////
	/**
	 * After the stack image has been pressed: if the game hasn't started yet,
	 * start it; otherwise, if the user may take a tile, decrease the stack
	 * image and ask the controller for a new tile.
	 */
	private void onStackClick(View view) {
		// Before the game has started, a stack click only joins the game (message 202) and never
		// takes a tile. During the game, action 1003 must be allowed.
		if (globalS.getGameStarted()) {
			if (!actions.isValidAction(userAction, _TAKERANDOMACTION_))
				return;
		} else if (!globalS.getGameStarted()) {
			if (actions.isValidAction(userAction, _JOINGAME_)) {
				// The arrow's bitmap is recycled and the view is removed right away, so it is
				// never drawn with a recycled bitmap.
				Messenger messJoin = new Messenger(_JOINGAME_);
				storeMsgAndActionTypes(messJoin.type(), _CONTROLLER_);
				controller.enqueue(messJoin);

				globalS.setGameStarted(true);
				userAction = 0;
				
				// remove the arrow image from the board
				ImageView obj = (ImageView) findViewById(R.id.RmyTapHereArrow);
				((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
				((RelativeLayout) obj.getParent()).removeView(obj);
				
				Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("YOUR_TRACKING_ID");
				tracker.sendEvent(
			            _GAUIACTION_,
			            _GASTARTGAMESTACK_,
			            _GAACTIVITYBOARD_,
			            0L);
			} 
			return;
		}
		
		// Set before the tile request so the user can discard once the tile arrives.
		userAction = actions.getActionIndex(_DISCARDACTION_);

		// decrease the stack to the next width 
		ImageView stackObj = (ImageView) findViewById(R.id.RmyStack);
		stackObj.setImageResource(decreaseStack());

		hideHighlight();

		Tile discarded = (Tile) findViewById(R.id.RmyDiscardTile);
		// Drawing from the stack clears the discard slot.
		emptySlot(discarded);

		// ask the controller for one tile from the stack
		Messenger mess = new Messenger(_RANDTILE_);
		mess.addContent(_NROFTILESTAG_, 1);
		storeMsgAndActionTypes(mess.type(), _CONTROLLER_);
		controller.enqueue(mess);
	}

	/**
	 * Function that handles the click event on the discard slot: it discards
	 * the highlighted tile or takes the discarded tile; a click that ends a
	 * drag (the 'haveMoved' variable) is ignored
	 * 
	 * @param view
	 */
	private void onTileClick(View view) {
		// onTileTouch clears haveMoved where a drag ends, since no click follows a drag whose
		// press was cancelled; a click that does follow goes to a board tile and does nothing.
		if (haveMoved) {
			haveMoved = false;
		} else {
			Tile tile = (Tile) view;
			// Only the discard tile reacts to clicks. With a highlighted tile the user discards
			// it, and without one the user takes the discard.
			if (tile.getId() == R.id.RmyDiscardTile) {
				// check whether there is a highlight tile
				if (highlightedTileID != -1) {
					// check that the user has the right to discard the tile
					// and that it is a valid tile and not a slot
					if (actions.isValidAction(userAction, _DISCARDACTION_) && ((Tile) findViewById(highlightedTileID)).nr() != -1) {
						userAction = actions.getActionIndex(_MOVEONBOARDACTION_);
						placeInDiscarded(1, (Tile) findViewById(highlightedTileID));
						hideHighlight();
					}
				} else {
					// take tile from discarded
					if (actions.isValidAction(userAction, _ACCEPTACTION_)) {
						userAction = actions.getActionIndex(_DISCARDACTION_);
						storeMsgAndActionTypes(_STATSDISCARDTAKE_, _USERACTION_);
						
						// The free board tile starts at the discard tile's position and is snapped
						// into its slot at once by animationEnded.
						Tile freeTile = getTileInFreeSlot();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) freeTile.getLayoutParams();
						params.setMargins(tile.getLeft(), tile.getTop(), 0, 0);
						freeTile.setLayoutParams(params);
						freeTile.setTileNr(tile.nr());
						freeTile.setTileColor(tile.color());
						freeTile.setImageResource(getResources().getIdentifier("tile_" + (tile.nr() * 10 + tile.color()), "drawable", getPackageName()));

						Messenger mess = new Messenger(_ANIMATION_);
						mess.addContent(_TILETAG_, freeTile);
						mess.addContent(_SLOTINDEXTAG_, freeTile.slot());
						mess.addContent(_ISFREETAG_, false);
						animationEnded(mess);
						
						Messenger mess2 = new Messenger(_ACCEPTDISCARDED_);
						mess2.addContent(_TILETAG_, tile.nr() * 10 + tile.color());
						storeMsgAndActionTypes(mess2.type(), _CONTROLLER_);
						controller.enqueue(mess2);
						
						// Must stay after the uses of tile.nr() and tile.color() above, since
						// emptySlot sets them to -1.
						emptySlot(tile);
					}
				}
			}
		}
	}

	/**
	 * Function for handling the touch event over a tile allows for 3 tasks to
	 * be performed: saving the position of the dragged event, settings the
	 * value of the correct 'slots' object depending on this position and lastly
	 * bringing the dragged tile to the front of the UI; the coordinates are
	 * reset after the onTouch event is over
	 * 
	 * @param view
	 * @param event
	 */
	private void onTileTouch(View view, MotionEvent event) {
		// Drags are accepted only while action 1004 is allowed.
		if (actions.isValidAction(userAction, _MOVEONBOARDACTION_)){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				storeMsgAndActionTypes(_STATSSTARTDRAG_, _USERACTION_);
				inDragMode = true;
				// Offset of the finger inside the tile. Raw coordinates are screen-based while
				// getLeft is relative to the parent, so this assumes the board layout starts at
				// the screen's top-left.
				selectedTileX = Math.abs((int) event.getRawX()
						- ((Tile) view).getLeft());
				selectedTileY = Math.abs((int) event.getRawY()
						- ((Tile) view).getTop());
				((Tile) view).bringToFront();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Touch up action => test if the tile was moved or its just a
				// SINGLE-PRESS
				if (!haveMoved);
				else {
					// An up event without movement falls through and is handled as a click by
					// onTileClick.
					storeMsgAndActionTypes(_STATSSTOPDRAG_, _USERACTION_);
					inDragMode = false;
					haveMoved = false;
					selectedTileX = -1;
					selectedTileY = -1;

					int tileID = getTileIDFromCoord((int) event.getRawX(),(int) event.getRawY());

					// tile dropped outside the board and the table, so put it back
					if (tileID == -1) {
						// Dropped outside both rows and the table's left half, so the tile goes
						// back to its slot.
						storeMsgAndActionTypes(_STATSTILEWENTORIGINALSPOT_, _USERACTION_);
						Tile tile = (Tile) view;
						resetTilePosition(tile);

					} else {
						if (tileID == -2) {
							// the tile has been dropped on the left side of the table
							if (!actions.isValidAction(userAction, _DISCARDACTION_)) {
								// The table's left half discards only when action 1001 is allowed
								// and the tile is not empty. Otherwise the tile returns home.
								resetTilePosition((Tile) view);
							} else if(((Tile) view).nr() == -1) {
									// an empty tile was dragged, so put it back
									resetTilePosition((Tile) view);
							} else {
								storeMsgAndActionTypes(_STATSDISCARDPUT_, _USERACTION_);
								userAction = actions.getActionIndex(_MOVEONBOARDACTION_);
								placeInDiscarded(1, (Tile) view);
							}
						} else {// a tile is being dropped on the board
							storeMsgAndActionTypes(_STATSSWAPBOARDTILES_, _USERACTION_);							
							Tile draggedTile = (Tile) view;
							Tile tileUnderneath = (Tile) findViewById(getResources().getIdentifier("RmyTile_" + tileID, "id", getPackageName()));
							
							// the tile underneath moves to the dragged tile's slot
							Messenger mess = new Messenger(_ANIMATION_);
							// A drop on another tile swaps the two slots. Each tile takes the
							// other's slot and carries its own slot's free flag, since both flags
							// are read before either update.
							mess.addContent(_TILETAG_, tileUnderneath);
							mess.addContent(_SLOTINDEXTAG_, draggedTile.slot());
							mess.addContent(_ISFREETAG_,slots.get(tileUnderneath.slot()).isFree());
							// the dragged tile moves to the slot underneath
							Messenger mess2 = new Messenger(_ANIMATION_);
							mess2.addContent(_TILETAG_, draggedTile);
							mess2.addContent(_SLOTINDEXTAG_, tileUnderneath.slot());
							mess2.addContent(_ISFREETAG_, slots.get(draggedTile.slot()).isFree());
							
							// mess2 runs first. Its slot update does not change the values already
							// stored in mess, so the order does not affect the result.
							animationEnded(mess2);
							animationEnded(mess);
						}
					}
				}
			} else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if (inDragMode) {
					haveMoved = true;
					hideHighlight();
					if (!outOfBounds(selectedTileX, selectedTileY, (int) event.getRawX(), (int) event.getRawY())) {
						Tile tile = (Tile) view;
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tile.getLayoutParams();
						// Keeps the finger at the same offset inside the tile while dragging.
						// Moves that would push the tile past the right or bottom edge are
						// ignored.
						params.setMargins((int) event.getRawX() - selectedTileX, (int) event.getRawY() - selectedTileY, 0, 0);
						tile.setLayoutParams(params);
					}
				}
			}
		}
	}

	private void menuDialogStartNewGame(View view) {
		removeSharedPref(0);
	}

	public void onTableTouch(View view, MotionEvent event) {
		// left half of the table acts as the discard slot, right half as the stack
		if (event.getRawX() <= screenW / 2) {
			// The left half of the screen width maps to a discard-tile click and the right half to
			// a stack click.
			if (event.getAction() == MotionEvent.ACTION_DOWN);
			onTileClick((Tile) findViewById(R.id.RmyDiscardTile));
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN);
			onStackClick(view);
		}
	}

	public void startAnotherGameDialogBtn(View view) {
		removeSharedPref(1);
	}

	public void backToMenuDialogBtn(View view) {
		returnToMenu();
	}
	
	/**
	 * The end-of-game dialog's back key and menu button both end the app process here.
	 */
	private void returnToMenu(){
		removeSharedPref(2);
		winDialog.dismiss();

		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
	
	// hide the board and ask the controller to start over
	private void removeSharedPref(int flag) {
		((RelativeLayout) findViewById(R.id.LayoutBoard)).setVisibility(View.INVISIBLE);
		// The flag says which dialog started the restart: 0 is the menu dialog, 1 is "another
		// game" and 2 is back to the menu.
		Messenger mess = new Messenger(_RESTARTCURGAME_);
		mess.addContent(_FLAGTAG_, flag);
		storeMsgAndActionTypes(mess.type(), _CONTROLLER_);
		controller.enqueue(mess);
	}

	private void restartActivity(int flag) {
		globalS.setGameStarted(false);
		
		userAction = actions.getActionIndex(_JOINGAME_);
		
		// Flag 0 dismisses the menu dialog, and any other flag dismisses the end-of-game dialog.
		if (flag == 0) {
			dialog.dismiss();
			dialog = null;
		} else {
			winDialog.dismiss();
			winDialog = null;
		}
		// The activity restarts with its own intent, so the board is rebuilt from scratch by
		// onCreate.
		recycleBitmaps();
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	// function used for determining if a rawX,rawY falls inside the left half
	// of the table
	private boolean isLeftSideTable(float left, float top) {
		// Inclusive bounds. x must be at most half the screen width, and y must lie within the
		// table's vertical span.
		if ((left <= screenW / 2) && (top >= tableTop)
				&& (top <= tableTop + tableH))
			return true;
		else
			return false;
	}

	private void recycleBitmaps() {
		// Each view is removed right after its bitmap is recycled, so a recycled bitmap is never
		// drawn.
		ImageView obj = (ImageView) findViewById(R.id.RmyGameInterfaceBackground);
		((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
		((RelativeLayout) obj.getParent()).removeView(obj);

		obj = (ImageView) findViewById(R.id.RmyUserBoard);
		((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
		((RelativeLayout) obj.getParent()).removeView(obj);

		obj = (Tile) findViewById(R.id.RmyHighlightTile);
		((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
		((RelativeLayout) obj.getParent()).removeView(obj);

		obj = (ImageView) findViewById(R.id.RmyShadowyFigure);
		((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
		((RelativeLayout) obj.getParent()).removeView(obj);

		obj = (ImageView) findViewById(R.id.RmyTable);
		((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
		((RelativeLayout) obj.getParent()).removeView(obj);

		obj = (ImageView) findViewById(R.id.RmyOpponentBoard);
		((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
		((RelativeLayout) obj.getParent()).removeView(obj);

		obj = (ImageView) findViewById(R.id.RmyDiscardSlotFront);
		((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
		((RelativeLayout) obj.getParent()).removeView(obj);

		obj = (ImageView) findViewById(R.id.RmyDiscardSlot);
		((BitmapDrawable) obj.getDrawable()).getBitmap().recycle();
		((RelativeLayout) obj.getParent()).removeView(obj);
	}

	public void displayAd(){
		try{
			mController = new AdController(ActivityBoard.this,"YOUR_AD_SECTION_ID",
					new AdListener() {
				@Override
				public void onAdLoaded() {	
				}

				@Override
				public void onAdAlreadyCompleted() {  
				}

				@Override
				public void onAdClicked() {
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdCompleted() {   	
				}

				@Override
				public void onAdFailed() {		
				}

				@Override
				public void onAdHidden() {	
				}

				@Override
				public void onAdPaused() {	
				}

				@Override
				public void onAdProgress() {	
				}

				@Override
				public void onAdResumed() {
				}
			});
		}catch (Exception exc){

		}
		adAsyncTask = new ExportAdRequestToAsyncThread();
		adAsyncTask.execute(mController);
	}

	private class ExportAdRequestToAsyncThread extends AsyncTask<AdController, Integer, Long> {

		@Override
		protected Long doInBackground(AdController... adControllers) {
			// Runs on the AsyncTask's background thread, so loadAd does not block the main thread.
			AdController mController = adControllers[0];

			mController.loadAd();

			return 1L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
		}
	}
	
	/** Method which shows a toast if the given version code is newer than the installed one. */
	private void checkIfNewVersion(String newestVrs) {
		try {
			// get app version code
			int ourVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

			// A non-numeric version string throws, and the catch suppresses the toast.
			if (ourVersion < Integer.parseInt(newestVrs)) {
				Toast t = Toast.makeText(getApplicationContext(), "A NEW VERSION of this app has been released!", Toast.LENGTH_SHORT);
				t.show();
			}

		} catch (Exception e) {
		}
	}
	
	/** Method which sends an analytics event for the start of the activity. */
	private void notifyServerOfNewGame() {
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("YOUR_TRACKING_ID");
		tracker.sendEvent(
	            _GAUIACTION_,
	            _GASTARTACTIVITY_,
	            _GAACTIVITYBOARD_,
	            0L);
	}
	
	private void storeMsgAndActionTypes(int type, int from){
		// Also called from listeners and handler paths, so the singleton is fetched if the field
		// is not yet set. Messages sent to the controller pass 0, and user interface events pass
		// 2.
		if(globalS == null)
			globalS = GlobalSingleton.getGlobalSingleton();
		globalS.storeMsgTypes(type, from);
	}

	/** Function which displays an Ad button on top of the screen that performs the action depending on the randomly chosen type of banner. */
	private void displayAdButton() {		
		// Display one of the 2 types of banners, chosen at random
		Random randGen = new Random();
		int adTypeSetter = _ADSERVICELEADBOLT_;
		// 51 of the 100 possible values (49-99) pick banner type 1.
		if(randGen.nextInt(100) >= 49){
			adTypeSetter = _ADSERVICETAPJOY_;
		}
		
		int top_apps;
		switch(adTypeSetter){
		case _ADSERVICELEADBOLT_:
			// top daily apps wall
			top_apps = R.drawable.top_daily_apps;
			break;
		case _ADSERVICETAPJOY_:
			// Tapjoy offer wall
			top_apps = R.drawable.tapjoy_offerwall;
			break;
		default:
			return;
		}
		
		// set the image resource and at the same time resize its size
		int topAppsIntrinsicW = getResources().getDrawable(top_apps).getIntrinsicWidth();
		int topAppsIntrinsicH = getResources().getDrawable(top_apps).getIntrinsicHeight();
		ImageView topApps = new ImageView(this);
		topApps.setImageBitmap(decodeImage(top_apps, topAppsIntrinsicW, topAppsIntrinsicH));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topAppsIntrinsicW,	topAppsIntrinsicH);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(5, 5, 0, 0);
		
		// add the correct handler for this moment when triggered
		switch (adTypeSetter){
		case _ADSERVICELEADBOLT_:
			// app wall
			topApps.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = "http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID"; 
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			break;
		case _ADSERVICETAPJOY_:
			// Tapjoy offer wall, falling back to the app wall
			topApps.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						TapjoyConnect.getTapjoyConnectInstance().showOffers();
					}catch(Exception exc){
						String url = "http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID"; 
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}
			});
			break;
		}
		topApps.setLayoutParams(params);
		topApps.bringToFront();
		((RelativeLayout) findViewById(R.id.LayoutBoard)).addView(topApps);
	}
}
