/*
 * Shows the Hatchery building as the only tab of a tab screen, and turns the Back key into a
 * return to the app's launch activity. The building runs as a child under this screen; Back
 * finishes the screen and starts the launch intent with CLEAR_TOP.
 */
package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

/**
 * Same setup as ZergMediumTabs but with only the Tier 1 tab.
 */
public class ZergEasyTabs extends TabActivity 
{
	/** Called when the activity is first created. */

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabview);

		Resources res = getResources();
		TabHost tabHost = getTabHost();

		Intent intent = new Intent().setClass(this, HatcheryActivity.class);
		// The tag "Tier 1" names the Hatchery tab on every Zerg screen, and it is the key the
		// tests use to reach the building.
		TabHost.TabSpec spec = tabHost.newTabSpec("Tier 1").setIndicator("Tier 1", res.getDrawable(R.drawable.hatchery)).setContent(intent);
		tabHost.addTab(spec);
	}
	
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
		    // Both branches overwrite result, so the starting value never reaches the return.
		    boolean result=true;
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
		    {
		    	finish();
		        onDestroy();
		        Intent startMain = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      	startActivity(startMain);
		      	result=true;
		    }
		    else
		    {
		    	result=super.onKeyDown(keyCode, event);
		    }

		    return result;
	  }
}
