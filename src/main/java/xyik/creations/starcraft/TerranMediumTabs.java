package xyik.creations.starcraft;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

/**
 * Three-tab host for medium mode. StarportActivity writes its score and the "lost" flag into this
 * activity's intent through getParent().
 */
public class TerranMediumTabs extends TabActivity  {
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
	    
	    // switch through every tab, ending on the first (zero based)
	    tabHost.setCurrentTab(1);
	    // Showing each tab once creates its activity, so all three games run from the start.
	    tabHost.setCurrentTab(2);
	    tabHost.setCurrentTab(0);
	}
	/**
	 * Back closes the tab host and starts the launch activity with CLEAR_TOP.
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
