package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

/**
 * Five-tab host for hard mode. StarportActivity writes its score and the "lost" flag into this
 * activity's intent through getParent().
 */
public class TerranHardTabs extends TabActivity  {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);    
	    setContentView(R.layout.tabview);	
	    
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent(this, BarracksActivity.class);

	    // Initialize a TabSpec for each tab and add it to the TabHost  
	    spec = tabHost.newTabSpec("Barracks").setIndicator("Barracks", res.getDrawable(R.drawable.barracks)).setContent(intent);
	    tabHost.addTab(spec);	    
	
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent(this, FactoryActivity.class);
	    
	    // Initialize a TabSpec for each tab and add it to the TabHost  
	    spec = tabHost.newTabSpec("Factory").setIndicator("Factory", res.getDrawable(R.drawable.factory)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent(this, StarportActivity.class);
	    
	    spec = tabHost.newTabSpec("Starport").setIndicator("Starport", res.getDrawable(R.drawable.starport)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent(this, EbayActivity.class);
	    
	    spec = tabHost.newTabSpec("Ebay").setIndicator("Ebay", res.getDrawable(R.drawable.ebay)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent(this, ArmoryActivity.class);
	    
	    spec = tabHost.newTabSpec("Armory").setIndicator("Armory", res.getDrawable(R.drawable.armory)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    // switch through every tab, ending on the first (zero based)
	    tabHost.setCurrentTab(1);
	    // A tab's activity is created only when its tab is first shown. Visiting each one here
	    // starts all five games together, not just the tab in view.
	    tabHost.setCurrentTab(2);
	    tabHost.setCurrentTab(3);
	    tabHost.setCurrentTab(4);
	    tabHost.setCurrentTab(0);
	}
	
	/**
	 * Back closes the tab host and starts the launch activity with CLEAR_TOP, which clears the
	 * activities above it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	finish();
        	onDestroy();
        	Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        	i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        	startActivity(i);
            return true;
        }  else  {
       // let the system handle it as usual
            return super.onKeyDown(keyCode, event);
        }
    }
}
