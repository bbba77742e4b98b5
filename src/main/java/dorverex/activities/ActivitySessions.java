/*
 * Registers a message handler with the controller singleton so the controller can post Messenger
 * objects back to this screen, and opens a dialog for naming a new session. Registration happens
 * in onCreate and again in every onResume, each time recording the message type in the global
 * singleton before enqueueing. onResume also clears the game-started flag.
 */
package dorverex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import dorverex.Stuff.GlobalSingleton;
import dorverex.communication.Constants;
import dorverex.communication.Messenger;
import dorverex.controller.ControllerSingleton;
import dorverex.remy.lite.R;

public class ActivitySessions extends Activity implements Constants {
	private ControllerSingleton controller;
	private GlobalSingleton globalS;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sessions);
		
		globalS = GlobalSingleton.getGlobalSingleton();
		controller = ControllerSingleton.getControllerSingleton();
		
		// Must run before the registration message is built, or a null handler would be enqueued.
		createHandler();
		
		//Send message to controller singleton that we're running.
		//
		Messenger mess = new Messenger(this._MSGHANDLER_);
		
		mess.addContent(this._HANDLERTAG_, mMainHandler);
		mess.addContent(this._ACTIVITYNAMETAG_, "RemyBoardActivity");
		storeEnqueuedMsgs(mess.type(), _CONTROLLER_);
		controller.enqueue(mess);

	}// onCreate()
	    
	public void onResume() {
		
		// This should be enough to lock rotation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.sendMsgHandler();	// Reset to main menu handler.
		
		globalS.setGameStarted(false);

		super.onResume();

	}// onResume()
    	
	/**
	 * Receives messages from the controller.
	 * */
	private Handler mMainHandler;
	
	private void createHandler() {
		
	    // Built on the thread running onCreate, the UI thread, so messages are handled there;
	    // msg.obj must be a Messenger or the cast fails.
	    mMainHandler = new Handler() {
	    	
	        public void handleMessage(Message msg) {
	        	
	        	Messenger mess = (Messenger)msg.obj;
	        		            		            
	        	switch(mess.type()) {
	            //New session button.
		            case _NEWSESSIONNAME_: {
	            	
		            }
		            break;
	        	}// switch
	        		        		        	
	        }// handleMessage()
	
	    };// Handler
	    
	}// createHandler()
		
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Send handler when resuming.
	 * */
	private void sendMsgHandler() {
		
		Messenger mess = new Messenger(this._MSGHANDLER_);
		
		mess.addContent(this._HANDLERTAG_, mMainHandler);
		// Differs from the name sent in onCreate; on first launch the controller receives both,
		// this one last, since onResume follows onCreate.
		mess.addContent(this._ACTIVITYNAMETAG_, "RemyMainMenuActivity");
		storeEnqueuedMsgs(mess.type(), _CONTROLLER_);
		controller.enqueue(mess);
		
	}// sendMsgHandler()
	
	/**
	 * Public with a single View parameter, the shape a click handler named in a layout needs; the
	 * dialog is stretched to the window width.
	 */
	public void createNewSession(View v) {
		Dialog d = new Dialog(this);
		d.setContentView(R.layout.new_session_dialog);
		d.setTitle("Create new session");
		d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		d.show();
		
		return;
	}
	
    private void storeEnqueuedMsgs(int msg_code, int from) {

        if (globalS==null)
            globalS = GlobalSingleton.getGlobalSingleton();

        globalS.storeMsgTypes(msg_code, from);

    }// storeEnqueuedMsgs()

}// class
