package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

/**
 * Tab screen with five tabs, each hosting its own activity. The tab indexes 0 to 4 follow the
 * order of the addTab calls below.
 */
public class ProtossHardTabs extends TabActivity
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
        intent = new Intent(this,GatewayActivity.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Gateway").setIndicator("Gateway",
                          res.getDrawable(R.drawable.gateway))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent(this,RoboticsActivity.class);
        spec = tabHost.newTabSpec("Robotics").setIndicator("Robotics",
                          res.getDrawable(R.drawable.robotics))
                      .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent(this,StargateActivity.class);
        spec = tabHost.newTabSpec("Stargate").setIndicator("Stargate",
                          res.getDrawable(R.drawable.stargate))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent(this,ForgeActivity.class);
        spec = tabHost.newTabSpec("Forge").setIndicator("Forge",
                          res.getDrawable(R.drawable.forge))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent(this,CyberneticsActivity.class);
        spec = tabHost.newTabSpec("Cybernetics").setIndicator("Cybernetics",
                          res.getDrawable(R.drawable.cybernetics))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Selecting each tab once makes the TabHost start that tab's activity now, not on the
        // user's first touch. Ending on 0 leaves Gateway showing.
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(2);
        tabHost.setCurrentTab(3);
        tabHost.setCurrentTab(4);
        tabHost.setCurrentTab(0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // Back key closes the tabs and returns to the launcher activity
		if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first press is handled. Auto-repeats from a held Back key fall through to
			// super.
			finish();
			onDestroy();

			// Launch the cold start
			Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			// If the launch activity is already in the task, the activities above it are cleared
			// instead of a new copy being stacked.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchIntent);
			// Returning true consumes Back, so the default handling does not also run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
