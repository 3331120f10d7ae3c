package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

/**
 * Tab screen with three tabs, each hosting its own activity. The tab indexes 0 to 2 follow the
 * order of the addTab calls below.
 */
public class ProtossMediumTabs extends TabActivity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.tabview);
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this,GatewayActivity.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Gatway").setIndicator("Gateway",
                          res.getDrawable(R.drawable.gateway))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this,RoboticsActivity.class);
        spec = tabHost.newTabSpec("Robotics").setIndicator("Robotics",
                          res.getDrawable(R.drawable.robotics))
                      .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this,StargateActivity.class);
        spec = tabHost.newTabSpec("Stargate").setIndicator("Stargate",
                          res.getDrawable(R.drawable.stargate))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Visiting tabs 1 and 2 starts their activities up front. The final call returns to
        // Gateway as the visible tab.
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(2);
        tabHost.setCurrentTab(0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Back key closes the tabs and returns to the launcher activity
		if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first press is handled. Repeats from a held key go to super.
			finish();
			onDestroy();

			// Launch the cold start
			Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			// Clears any activities stacked above an existing launch activity rather than adding
			// another copy.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchIntent);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
