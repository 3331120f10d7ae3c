/*
 * Shows the Barracks building as the single tab of a tab screen and sends the Back key back to the
 * app's start. The building runs as a child activity under this screen, so the intent that started
 * the screen both brings the race extra in and collects the building's results. Back finishes the
 * screen and restarts the launch activity with CLEAR_TOP.
 */
package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

/**
 * One-tab host for easy mode. BarracksActivity writes its score and the "lost" flag into this
 * activity's intent through getParent().
 */
public class TerranEasyTabs extends TabActivity  {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);    
	    setContentView(R.layout.tabview);	
	    
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost

	    // The first tab added is shown at once, which starts its activity
	    Intent intent = new Intent(this, BarracksActivity.class);
	    // "Barracks" is the same tag the Medium and Hard Terran screens use, and the tests look
	    // the building up by it.
	    TabHost.TabSpec spec = tabHost.newTabSpec("Barracks").setIndicator("Barracks", res.getDrawable(R.drawable.barracks)).setContent(intent);
	    tabHost.addTab(spec);
	}
	/**
	 * Back closes the tab host and starts the launch activity with CLEAR_TOP.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Key repeats from a held Back key fall through to the default handling; only the first
        // press leaves the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	finish();
        	onDestroy();
        	Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        	// With CLEAR_TOP an existing launch activity is brought forward and whatever sits
        	// above it is cleared.
        	i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        	startActivity(i);
            return true;
        }  else  {
       // let the system handle it as usual
            return super.onKeyDown(keyCode, event);
        }
    }
}
