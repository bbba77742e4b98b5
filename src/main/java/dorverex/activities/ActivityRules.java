/*
 * Shows the rules screen and sizes its example rows to whole multiples of a tile width taken from
 * the shorter screen side. onCreate inflates the layout before drawDefaultUI, because every
 * findViewById lookup reads the inflated views. onResume pins the screen to portrait, and onStart
 * and onStop report to the analytics tracker in pairs. The back key ends the whole process, and
 * decodeImage downsamples resources by powers of two.
 */
package dorverex.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;

import dorverex.remy.lite.R;

public class ActivityRules extends Activity {

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.rules);

		drawDefaultUI();
		
	}// onCreate()

	public void onResume() {

		// This should be enough to lock rotation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onResume();

	}// onResume()

	/**
	 * Kills the app process on the back button and consumes every key event.
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press acts; auto-repeat events from a held key fall through. The
		// method returns true for every key code, so the framework's default key handling never
		// runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Prepare to exit.
			//
			int pid = Process.myPid();

			// Ends the app's whole process at once, so the lifecycle callbacks that would normally
			// follow do not run.
			Process.killProcess(pid);

		}

		// Consume the event as we handled it.
		return true;

	}// onKeyDown()

	public void onStart() {
		
	    super.onStart();
	    	    
	    // Called after super.onStart and paired with activityStop in onStop.
	    EasyTracker.getInstance().activityStart(this);
	    	    
	}// onStart()

	public void onStop() {
		
	    super.onStop();
	    
	    EasyTracker.getInstance().activityStop(this);
	    
	}// onStop()

	@SuppressWarnings("deprecation")
	private void drawDefaultUI() {

		// Draw rules table relative to the screen size.
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.RmyRulesLayout);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		
		// The shorter side keeps tile sizes equal in either orientation; e.g. 720x1280 gives 720,
		// a tile width of 108 px, and rows of 324, 432 and 540 px.
		int minOfW_H = screenWidth > screenHeight ? screenHeight : screenWidth;
		
		// Each tile takes 15% of the shorter screen side.
		int scaledWidth = (int)(minOfW_H * 0.15);
		
		// Each params object is given to several rows below, so changing one of its fields later
		// would resize every row sharing it; heights wrap their content.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                scaledWidth * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                scaledWidth * 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                scaledWidth * 5, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//----------------------------------------
		//Valid Runs.
		//----------------------------------------
		LinearLayout Rowa = (LinearLayout) findViewById(R.id.RmyValidRuns1stRow);

		Rowa.setLayoutParams(params4);
		
		Rowa = (LinearLayout) findViewById(R.id.RmyValidRuns2ndRow);

		Rowa.setLayoutParams(params3);
		
		Rowa = (LinearLayout) findViewById(R.id.RmyValidRuns3rdRow);

		Rowa.setLayoutParams(params5);
		
		//----------------------------------------
		//Valid Groups.
		//----------------------------------------
		Rowa = (LinearLayout) findViewById(R.id.RmyValidGroups1stRow);

		Rowa.setLayoutParams(params4);
		
		Rowa = (LinearLayout) findViewById(R.id.RmyValidGroups2ndRow);

		Rowa.setLayoutParams(params3);

		//----------------------------------------
		//Invalid Runs.
		//----------------------------------------
		Rowa = (LinearLayout) findViewById(R.id.RmyInvalidRuns1stRow1);

		Rowa.setLayoutParams(params3);

		Rowa = (LinearLayout) findViewById(R.id.RmyInvalidRuns2ndRow1);

		Rowa.setLayoutParams(params3);
		
		Rowa = (LinearLayout) findViewById(R.id.RmyInvalidRuns3rdRow1);

		Rowa.setLayoutParams(params3);

		Rowa = (LinearLayout) findViewById(R.id.RmyInvalidRuns1stRow2);

		Rowa.setLayoutParams(params4);

		Rowa = (LinearLayout) findViewById(R.id.RmyInvalidRuns1stRow3);

		Rowa.setLayoutParams(params4);
		
		//----------------------------------------
		//Invalid Groups.
		//----------------------------------------
		Rowa = (LinearLayout) findViewById(R.id.RmyInvalidGroups1stRow1);

		Rowa.setLayoutParams(params5);

		Rowa = (LinearLayout) findViewById(R.id.RmyInvalidGroups1stRow2);

		Rowa.setLayoutParams(params4);
		
		ScrollView scroller = (ScrollView) findViewById(R.id.RmyRulesScrollView);
		// Raises the scroll view above its siblings in the RelativeLayout so it draws on top of
		// them.
		scroller.bringToFront();
		
	}// drawDefaultUI()

    ///////////////////////////Bitmap static resources handling/////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
	/*
	 * Decodes a resource, downsampling it by powers of two as long as it stays
	 * at least as large as the requested size.
	 * */
	private Bitmap decodeImage(int resourceID, int desiredWidth,
			int desiredHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(this.getResources(), resourceID, options);

		int inSampleSize = 1;
		int initialWidth = options.outWidth;
		int initialHeight = options.outHeight;

		// Doubles the factor while one more halving still meets both targets; e.g. 1000x800 toward
		// 200x200 goes 1, 2 (500x400), 4 (250x200), then stops because 125 < 200.
		while (initialWidth / inSampleSize / 2 >= desiredWidth
				&& initialHeight / inSampleSize / 2 >= desiredHeight) {

			inSampleSize *= 2;

		}// while

		options.inSampleSize = inSampleSize;

		// Must be cleared, or the second decode would again return only bounds and no bitmap.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(this.getResources(), resourceID,
				options);

	}// decodeImage()

}
