package dorverex.activities;

import android.view.animation.Animation;

import dorverex.Stuff.GlobalSingleton;
import dorverex.communication.Constants;
import dorverex.communication.Messenger;
import dorverex.controller.ControllerSingleton;

/**
 * Sends a prepared message to the controller when an animation ends, tagged with the animation
 * type.
 */
public class AnimListener implements Animation.AnimationListener, Constants {
	
    private Messenger messenger;	// Message enqueued when the animation ends.
    private int flag;				// Animation type, sent to the controller.
           
    /**
     * Flag -1 means no animation type.
     */
    public AnimListener() {
    
        messenger = null;
        flag = -1;
        
    }// AnimListener()
    
    public AnimListener(Messenger mess, int flagAnimType) {
    	
        this.messenger = mess;
        
        flag = flagAnimType;
        
    }// AnimListener()
    
    public void onAnimationStart(Animation anim) {
        
    }// onAnimationStart()

    public void onAnimationRepeat(Animation anim) {
        
    }// onAnimationRepeat()
    
        /**
         * Each call appends another _FLAGTAG_ entry. A second end event
         * adds a duplicate; content() returns the first.
         */
        public void onAnimationEnd(Animation anim) {
        	
        	ControllerSingleton controller = ControllerSingleton.getControllerSingleton();
           
            //The flag tells the controller which animation ended.
            messenger.addContent(_FLAGTAG_, flag);
            
            // If the type can't be read, the flag value goes into the crash report under
            // _ACRAANIMATIONMESSNULL_.
            try {
            
                messenger.type();
                
            } catch (Exception e) {
            	//Report the animation flag if the message type can't be read.
            	//
            	GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();
            	
            	globalS.putCustomData(_ACRAANIMATIONMESSNULL_, Integer.toString(flag));
            }
            
            // Type is recorded before enqueuing, as in the activities.
            storeEnqueuedMsgs(messenger.type(), _CONTROLLER_);
            controller.enqueue(messenger);
                        
        }// onAnimationEnd()
    
    //New messages code.
    //
    private void storeEnqueuedMsgs(int msg_code, int from) {

        GlobalSingleton globalS = GlobalSingleton.getGlobalSingleton();

        globalS.storeMsgTypes(msg_code, from);

    }// storeEnqueuedMsgs()

}// AnimListener
