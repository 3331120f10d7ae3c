/*
 * Shows three tabs, Tier 1 to Tier 3, each embedding its own activity with an icon. onCreate adds
 * them in order and selects each once before settling on the first. The first back-key press
 * leaves this screen for the app's launch activity.
 */
package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

public class ZergMediumTabs extends TabActivity 
{
	/** Called when the activity is first created. */

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabview);

		Resources res = getResources();
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;

		intent = new Intent().setClass(this, HatcheryActivity.class);
		spec = tabHost.newTabSpec("Tier 1").setIndicator("Tier 1", res.getDrawable(R.drawable.hatchery)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, LairActivity.class);
		spec = tabHost.newTabSpec("Tier 2").setIndicator("Tier 2", res.getDrawable(R.drawable.lair)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HiveActivity.class);
		spec = tabHost.newTabSpec("Tier 3").setIndicator("Tier 3", res.getDrawable(R.drawable.hive)).setContent(intent);
		tabHost.addTab(spec);

		// Tabs 1 and 2 are selected before tab 0 so that each tier has been shown once, and ending
		// on 0 leaves Tier 1 visible.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(2);
		tabHost.setCurrentTab(0);
	}
	
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
		    boolean result=true;
			// Repeats of a held back key and every other key go to the default handler, so this
			// branch runs once per press.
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
