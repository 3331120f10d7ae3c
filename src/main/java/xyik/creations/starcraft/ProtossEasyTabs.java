/*
 * Shows the Gateway building as the only tab of a tab screen, with the building running as a child
 * activity under this screen. The Back key ends the screen and brings back the app's launch
 * activity, which the tests show is HelloTabWidget. The intent that started the screen carries the
 * race extra, which EndTest and TabScreensTest supply the same way.
 */
package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

/**
 * Tab screen with the Gateway tab alone, the easy sibling of ProtossMediumTabs.
 */
public class ProtossEasyTabs extends TabActivity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.tabview);
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost

        // The first tab added is shown at once, which starts its activity
        Intent intent = new Intent().setClass(this,GatewayActivity.class);
        // The tag "Gateway" is the key the screen's LocalActivityManager and the tests use to find
        // the building's activity; the indicator shows the label with the gateway drawable.
        TabHost.TabSpec spec = tabHost.newTabSpec("Gateway").setIndicator("Gateway",
                          res.getDrawable(R.drawable.gateway))
                      .setContent(intent);
        tabHost.addTab(spec);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Back key closes the tabs and returns to the launcher activity
		if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first down event acts, so holding Back does not restart the launcher again
			// on each key repeat.
			finish();
			onDestroy();

			// Launch the cold start
			Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			// CLEAR_TOP makes a launch activity already in the task come back to the top rather
			// than stacking a second copy over this screen.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchIntent);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
