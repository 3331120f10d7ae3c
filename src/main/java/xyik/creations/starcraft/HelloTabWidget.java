/*
 * Runs a two-step menu: the first screen offers three race buttons, and a press swaps in a
 * difficulty screen whose Easy, Medium and Hard buttons each open a separate tabbed activity for
 * that race and level. onCreate wires the race buttons, each of which records its race and calls
 * GrabDifficultyItems to wire the second screen. Every button press plays the same short sound
 * through a fresh MediaPlayer, which the shared completion listener releases. Back on the
 * difficulty screen rebuilds the race screen by calling onCreate again.
 */
package xyik.creations.starcraft;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class HelloTabWidget extends Activity {
	/**
	 * Last race chosen on the first screen; it holds one of the literals "Protoss", "Terran" or
	 * "Zerg" and is only passed on to GrabDifficultyItems.
	 */
	private String race;
	/** Lets go of a button sound once it has played, since every press creates a new player. */
	private final MediaPlayer.OnCompletionListener releaseSound = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	        	// The main layout must be inflated before the findViewById calls below, since they
	        	// look up the race buttons in this view tree.
	        	setContentView(R.layout.main);
	        	
	        	//Grab race press
	        	Button pButton = (Button)findViewById(R.id.Protoss);     
	    		pButton.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			// A new player is created on every press, so rapid presses can overlap
		    			// sounds; each one is freed only when its own playback completes.
		    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
		            	buttonSound.start();
		            	buttonSound.setOnCompletionListener(releaseSound);
		    			// The order matters: the difficulty layout has to be set before
		    			// GrabDifficultyItems, because that method finds Easy, Medium and Hard in
		    			// the current content view.
		    			race = "Protoss";
		    			setContentView(R.layout.difficultylevel);
		    			GrabDifficultyItems(race);
		    			
		    		}
		    		
		    	});
	    		Button tButton = (Button)findViewById(R.id.Terran);   
	    		tButton.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
		            	buttonSound.start();
		            	buttonSound.setOnCompletionListener(releaseSound);
		    			race = "Terran";
		    			setContentView(R.layout.difficultylevel);
		    			GrabDifficultyItems(race);
		    		}
		    		
		    	});
	    		Button zButton = (Button)findViewById(R.id.Zerg);   
	    		zButton.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
		            	buttonSound.start();
		            	buttonSound.setOnCompletionListener(releaseSound);
		    			race = "Zerg";
		    			setContentView(R.layout.difficultylevel);
		    			GrabDifficultyItems(race);
		    		}
		    		
		    	});
    }
         
	/**
	 * Attaches click listeners to the three difficulty buttons of the layout now on screen,
	 * choosing the target activity by race and difficulty. For example, "Terran" plus Hard opens
	 * TerranHardTabs with the extra race set to "terran". A race matching no branch leaves the
	 * buttons without listeners, so presses do nothing.
	 */
	public void GrabDifficultyItems(String race) {
		// The == test compares references, so it matches only because the race buttons pass these
		// same string literals, which Java interns to one shared object; text with equal content
		// built at run time would fall through every branch.
		if (race == "Protoss") {
			Button easyButton = (Button)findViewById(R.id.Easy);   
			easyButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), ProtossEasyTabs.class);
	            	// The extra carries the race in lower case, unlike the capitalised value used
	            	// for branching here.
	            	myIntent.putExtra("race","protoss");
	            	// All nine difficulty buttons use request code 0, so a returned result cannot
	            	// be traced to a button by its code alone.
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
			Button mediumButton = (Button)findViewById(R.id.Medium);   
			mediumButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), ProtossMediumTabs.class);
	            	myIntent.putExtra("race","protoss");
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
			Button hardButton = (Button)findViewById(R.id.Hard);   
			hardButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), ProtossHardTabs.class);
	            	myIntent.putExtra("race","protoss");
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
		}
		else if (race == "Terran") {
			Button easyButton = (Button)findViewById(R.id.Easy);   
			easyButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), TerranEasyTabs.class);
	            	myIntent.putExtra("race","terran");
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
			Button mediumButton = (Button)findViewById(R.id.Medium);   
			mediumButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), TerranMediumTabs.class);
	            	myIntent.putExtra("race","terran");
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
			Button hardButton = (Button)findViewById(R.id.Hard);   
			hardButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), TerranHardTabs.class);
	            	myIntent.putExtra("race","terran");
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
		}
		else if (race == "Zerg") {
			Button easyButton = (Button)findViewById(R.id.Easy);   
			easyButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), ZergEasyTabs.class);
	            	myIntent.putExtra("race","zerg");
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
			Button mediumButton = (Button)findViewById(R.id.Medium);   
			mediumButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), ZergMediumTabs.class);
	            	myIntent.putExtra("race","zerg");
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
			Button hardButton = (Button)findViewById(R.id.Hard);   
			hardButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			MediaPlayer buttonSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_pushbuttonselect);
	            	buttonSound.start();
	            	buttonSound.setOnCompletionListener(releaseSound);
	            	Intent myIntent = new Intent(v.getContext(), ZergHardTabs.class);
	            	myIntent.putExtra("race","zerg");
	            	startActivityForResult(myIntent, 0);
	    		}
	    		
	    	});
		}
	}
	
	
	/**
	 * Takes over the Back key so that it returns to the race screen instead of using the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    final boolean result;
        
	    // Back returns to the race selection screen
	    if ( keyCode == KeyEvent.KEYCODE_BACK &&
              event.getRepeatCount() == 0 ) {
        
	    	Bundle bundle = new Bundle();
	        result = true;
        	// Calling onCreate with an empty bundle sets the main layout again and attaches new
        	// listeners to the race buttons, so the menu restarts at race selection. The race
        	// field keeps its old value until the next race press.
        	onCreate(bundle);
	    } else
	        result = super.onKeyDown(keyCode, event);
	    
	    // Returning true tells the system the press was consumed, so the default Back handling
	    // does not also run.
	    return result;
	}
	
	

}
