/*
 * Shows five tabs, each embedding its own activity: three tiers, Evolution Chamber and Spire, each
 * with an icon. onCreate adds them in order and selects each once before settling on the first.
 * The first back-key press leaves this screen for the app's launch activity.
 */
package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

public class ZergHardTabs extends TabActivity 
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
		// The tag passed to newTabSpec identifies the tab, and the intent names the activity the
		// host runs as that tab's content.
		spec = tabHost.newTabSpec("Tier 1").setIndicator("Tier 1", res.getDrawable(R.drawable.hatchery)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, LairActivity.class);
		spec = tabHost.newTabSpec("Tier 2").setIndicator("Tier 2", res.getDrawable(R.drawable.lair)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HiveActivity.class);
		spec = tabHost.newTabSpec("Tier 3").setIndicator("Tier 3", res.getDrawable(R.drawable.hive)).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, EchamberActivity.class);
		spec = tabHost.newTabSpec("Evolution Chamber").setIndicator("Evolution Chamber", res.getDrawable(R.drawable.echamber)).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, SpireActivity.class);
		spec = tabHost.newTabSpec("Spire").setIndicator("Spire", res.getDrawable(R.drawable.spire)).setContent(intent);
		tabHost.addTab(spec);

		// Visiting every tab once and ending on index 0 leaves Tier 1 showing, since the last call
		// decides the visible tab.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(2);
		tabHost.setCurrentTab(3);
		tabHost.setCurrentTab(4);
		tabHost.setCurrentTab(0);
	}
	
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
		    boolean result=true;
			// Only the first back event counts; held-key repeats and all other keys fall through
			// to the default handler.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
		    {
		    	finish();
		        onDestroy();
		        Intent startMain = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		        // If the launch activity is already running in the task, CLEAR_TOP closes the
		        // activities above it instead of stacking a new copy.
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
