/*
 * Shared numeric codes and string keys for activities, controller and messaging; classes implement
 * the interface to use them unqualified. Groups cover sender ids, message types, Messenger content
 * tags, user-action codes, animation flags, statistics codes and crash-report keys. Values repeat
 * across groups, for example 0, 100 and 200, so a number only has meaning together with where it
 * is used.
 */
package dorverex.communication;

public interface Constants {

	////////////////////////////////////
	//Controller and Opponent singletons constants.
	////////////////////////////////////
	int _START_			= 0;
	int _END_			= 1;
	
	/**
	 * Passed as the from argument of storeMsgTypes; _CONTROLLER_ shares 0 with _START_, and
	 * _OPPONENT_ shares 1 with _END_.
	 */
	int _CONTROLLER_ 		= 0;
	int _OPPONENT_ 			= 1;
	
	int _USERACTION_   		= 2;
	int _ANIMATION_    		= 501;
	int _AIACCEPTED_            	= 602;
	int _AIDISCARDED_		= 603;
        /**
         * The only negative code here, so it cannot match any of the positive message types.
         */
        int AI_HAS_WON                  = -10;

	int _RANDTILE_			= 301;
	int _DISCARDEDTILE_		= 302;
	int _ORDEREDTILES_		= 304;
	int _RESTORESESSION_		= 305;
	int _ACCEPTDISCARDED_		= 303;
	int _YOURRANDTILE_		= 401;
	int _DSCARDTILE_		= 402;
    int _OPPTOOKFROMSTACK_  = 403;
    int _OPPHASWON_         = 404;
    int _USERHASWON_        = 405;
    int _AIRANDTILE_		= 601;
	
    //tiles number.
    int _FIRSTRUN_              = 200;
	/**
	 * String tags are keys for Messenger.addContent and content, matched with equals, so a
	 * repeated tag in one message hides the later item.
	 */
	String _DISCARDEDTILETAG_   = "discardedtile";
	String _NROFTILESTAG_		= "nroftiles";
	String _DISCARDEDTILETAGTOSTORE_    = "discardedtiletagtostore";
	String _ORDEREDTILESTAG_	= "orderedtiles";
	String _TILENCTAG_          = "tilenc";
	String _NRJOKERSTAG_        = "nrjokers";
	String _GAMETILESTAG_		= "gametiles";
	String _OPPTILESTAG_        = "opptiles";
	
        //Controller messages.
	//
	int _MSGHANDLER_            = 100;
	int _SHAREDPREF_            = 101;
	int _RESETSESSION_          = 102;
	/**
	 * The only case the sessions handler switches on.
	 */
	int _NEWSESSIONNAME_        = 103;
    int _TILEOBJECT_            = 104;
	int _SESSIONNAMES_          = 201;
        int _RESTOREDDSESSION_      = 801;
	int _STORESESSION_          = 701;

	String _SESSINDEXTAG_       = "sessionindex";
	String _SESSIONNAMETAG_     = "sessionname";
	String _SLOTINDEXTAG_       = "slotindex";

        int _ERRORONREQUEST_        = 1101;
	
	int _ADSERVICELEADBOLT_     = 0;
	int _ADSERVICETAPJOY_       = 1;
	
	int _NEWESTVERSION_         = 1102;
	
	String _SHAREDPREFTAG_ = "sharedpref";
        String _TILEOBJECTTAG_ = "tileobject";
	
	// Opponent messages.
        int _ACCEPTACTION_      = 1002;
        /**
         * Action codes held in UserActions lists; _MOVEONBOARDACTION_ appears in three of them,
         * which is why getActionIndex returns 3 for it directly.
         */
        int _DISCARDACTION_     = 1001;
        int _MOVEONBOARDACTION_ = 1004;
        int _TAKERANDOMACTION_  = 1003;

        /**
         * Sole member of UserActions index 4, outside the 1001 to 1004 range of the other action
         * codes.
         */
        int _JOINGAME_          = 202;
        int _RESTARTCURGAME_    = 203;
        
    //Stuff used for AI.
	int AI_MATRIX_ARRANGED_ROWS     = 6;
	int AI_MATRIX_ARRANGED_COLS     = 22;

        int AI_MATRIX_TILES_ROWS        = 15;
        int AI_MATRIX_TILES_COLS        = 6;

        int _ROW_   = 2;
        int _COL_   = 2;
        int _RORC_  = 2;//row or col.
	
	int _NEWTAPJOYBANNER_   = 1201;
	
	int _DIFFEASY_          = 0;
	int _DIFFMEDIUM_        = 1;
	int _DIFFHARD_          = 2;
	
	////////////////////////////////////
	//Activity constants.
	////////////////////////////////////
	String _ACTIVITY_           = "activity";
	String _ACTIVITYINTENTTAG_  = "activityintent";
	String _ACTIVITYNAMETAG_    = "activityname";
    String _LIST_               = "list";
    String _BOOLTAG_            = "boolean";
    String _STRINGTAG_          = "string";
    String _METHODINDEXTAG_     = "methodindex";
    String _MESSAGETYPETAG_     = "messagetype";
    String _MATRIXTAG1_         = "matrixtag1";
    String _MATRIXTAG2_         = "matrixtag2";

	String _MSGTAG_             = "msg";
	String _MSGTYPETAG_         = "type";
	String _VIEWTAG_            = "view";
    String _EXCEPTIONTAG_       = "exception";
    /**
     * AnimListener adds the animation flag under this tag on each end event.
     */
    String _FLAGTAG_            = "flag";
	String _TILETAG_            = "tile";
	String _ISFREETAG_          = "isfree";
	String _DIALOGTAG_          = "dialog";
	/**
	 * Key under which the Handler travels in the registration message.
	 */
	String _HANDLERTAG_         = "msghandler";
        
        //Animation types.
	//
        int ANIM_ONCLICK_BOARD                          = 0;
        /**
         * Passed as flagAnimType to AnimListener and sent back under _FLAGTAG_; the values run 0
         * to 7 without gaps.
         */
        int ANIM_ONDRAG_BOARD_SWAP                      = 1;
        int ANIM_STACK_BOARD                            = 2;
        int ANIM_DISCARDED_BOARD                        = 3;
        int ANIM_BOARD_DISCARDED                        = 4;
        int ANIM_OPP_BOARD_DISCARDED                    = 5;
        int ANIM_DISCARDED_OPP_BOARD                    = 6;
        int ANIM_STACK_OPP_BOARD                        = 7;
	
	// Site links.
	String _REMYFULLLINK_       = "http://play.google.com/store/apps/details?id=dorverex.remy";
	String _FEEDBACKLINK_       = "http://games-studio.example/contact.php";
	String _CHECKNEWVERSIONURI_ = "http://games-studio.example/newestversion.php";

	// Analytics tags.
	String _GAACTIVITYBOARD_    = "activity_board";
	String _GASTARTACTIVITY_    = "start_activity";
	String _GASTARTGAMESTACK_   = "start_game_stack";
	String _GAUIACTION_         = "ui_action";
        
	////////////////////////////////////
	//Users actions observed for statistics.
	////////////////////////////////////
	int _STATSMMRESUME_             = 100;	// Main Menu business.
	/**
	 * Statistics codes run from 100 to 126 with 119 and 120 absent, while the two drag codes are 8
	 * and 9; 100 to 104 also match controller message types.
	 */
	int _STATSBOARDRESUME_          = 101;
	int _STATSSTARTGAME_            = 102;
	int _STATSMOOBLIAURL_           = 103;
	int _STATSFB_                   = 104;
	int _STATSRULES_                = 105;
	int _STATSEASY_                 = 106;
	int _STATSGETFULLVERS_          = 107;
	int _STATSMMBACKBTN_            = 108;
	int _STATSMMMENUBTN_            = 109;
	int _STATSMMHOMEBTN_            = 110;

	int _STATSBOARDMENUBTN_         = 111;
	int _STATSBOARDBACKBTN_         = 112;
	int _STATSBOARDHOMEBTN_         = 113;
	int _STATSMENURESTART_          = 114;
	int _STATSMENUNVM_              = 115;
	int _STATSBACKYES_              = 116;
	int _STATSBACKNO_               = 117;

	int _STATSSTACKTAP_             = 118;	// Board stuff.
	int _STATSSTARTDRAG_            = 8;
	int _STATSSTOPDRAG_             = 9;

	int _STATSTILEWENTORIGINALSPOT_ = 121;
	int _STATSSWAPBOARDTILES_       = 122;
	int _STATSDISCARDPUT_           = 123;
	int _STATSDISCARDTAKE_          = 124;

        int _STATSOPPWON_               = 125;
	int _STATSUSERWON_              = 126;
        
        //--ACRA constants--
        int _ACRACONTROLLERNRMSGSSTORED_    = 200;

        /**
         * All four count constants equal 200, as does _FIRSTRUN_.
         */
        int _ACRAOPPONENTNRMSGSSTORED_      = 200;

        int _ACRAALLOPPONENTMSGS_           = 200;
        
        int _ACRAALLCONTROLLERMSGS_         = 200;

        /**
         * Key that AnimListener passes to putCustomData, with the flag as text, when reading the
         * message type throws.
         */
        String _ACRAANIMATIONMESSNULL_      = "DorverexAnimationMessOups";

        String _ACRAMOOBLIAOTHERMESSAGES_   = "DorverexOtherMessages";

        String _ACRAMOOBLIAALLUSERACTIONS_  = "DorverexAllUserActions";

        String _ACRAMOOBLIAOPPONENTTILES_   = "DorverexOpponentTiles";
        
        String _ACRAMOOBLIAALLCONTRENQUEUED_= "DorverexAllContrEnqueued";

        String _ACRAMOOBLIAALLOPPENQUEUED_  = "DorverexAllOppEnqueued";

        String _ACRAMOOBLIACONTRMESSTYPE_   = "DorverexContrMessType";
        String _ACRAMOOBLIAOPPMESSTYPE_     = "DorverexOppMessType";
        String _ACRAMOOBLIAAPPNAME_         = "DorverexAppName";

        String _ACRASLOTSINFO_              = "DorverexSlotsInfo";

}// class Constants
