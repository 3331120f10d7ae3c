/*
 * Shows the final score after a loss. onCreate reads up to fifteen named point values from the
 * launching intent's extras, sums them, shows the total and picks a badge image from fixed score
 * bands. It also plays one alert sound that frees itself when done. The back key closes this
 * screen and starts the app's launch activity again.
 */
package xyik.creations.starcraft;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

public class LoserScreen extends Activity{

	private TextView mScore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		// Each score starts at zero, so a key missing from the extras, or a missing extras bundle,
		// adds nothing to the total.
		int stargatepoints = 0, gatewaypoints = 0, roboticspoints = 0, forgepoints = 0, cyberneticspoints = 0;
		int barrackspoints = 0, factorypoints = 0, starportpoints = 0, ebaypoints = 0, armorypoints = 0;
		int totalscore = 0;
		int hatcherypoints = 0, lairpoints = 0, hivepoints = 0, echamberpoints = 0, spirepoints = 0;
		
		// getExtras() returns null when the intent carries no extras, so every lookup sits behind
		// this check.
		if (extras != null)
		{			
			if(extras.containsKey("stargate"))
			 {
				stargatepoints = extras.getInt("stargate");
			 }
			if(extras.containsKey("gateway"))
			 {
				gatewaypoints = extras.getInt("gateway");
			 }
			if(extras.containsKey("robotics"))
			 {
				roboticspoints = extras.getInt("robotics");
			 }
			if(extras.containsKey("forge"))
			 {
				forgepoints = extras.getInt("forge");
			 }
			if(extras.containsKey("cybernetics"))
			 {
				cyberneticspoints = extras.getInt("cybernetics");
			 }
			if(extras.containsKey("barracks"))
			 {
				barrackspoints = extras.getInt("barracks");
			 }
			if(extras.containsKey("factory"))
			 {
				factorypoints = extras.getInt("factory");
			 }
			if(extras.containsKey("starport"))
			 {
				starportpoints = extras.getInt("starport");
			 }
			if(extras.containsKey("ebay"))
			 {
				ebaypoints = extras.getInt("ebay");
			 }
			if(extras.containsKey("armory"))
			 {
				armorypoints = extras.getInt("armory");
			 }
			if(extras.containsKey("hatchery"))
			 {
				hatcherypoints = extras.getInt("hatchery");
			 }
			if(extras.containsKey("lair"))
			 {
				lairpoints = extras.getInt("lair");
			 }
			if(extras.containsKey("hive"))
			 {
				hivepoints = extras.getInt("hive");
			 }
			if(extras.containsKey("echamber"))
			 {
				echamberpoints = extras.getInt("echamber");
			 }
			if(extras.containsKey("spire"))
			 {
				spirepoints = extras.getInt("spire");
			 }
		}
		
		 // The player is held only in a local variable; the completion listener releases it once
		 // playback ends, so nothing else needs to stop or free it.
		 MediaPlayer loseSound = MediaPlayer.create(getApplicationContext(),R.raw.alert_protossbaseunderattack);
		 loseSound.start();
		 loseSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			 public void onCompletion(MediaPlayer mp) {
				 mp.release();
			 }
		 });

		 //total up the score and populate the correct picture
		 totalscore += stargatepoints + gatewaypoints + roboticspoints + forgepoints + cyberneticspoints;
		 totalscore += barrackspoints + factorypoints + starportpoints + ebaypoints + armorypoints;
		 totalscore += hatcherypoints + lairpoints + hivepoints + echamberpoints + spirepoints;
		 
		 // The layout must be set before the findViewById calls below, because those lookups
		 // search the views this call creates.
		 setContentView(R.layout.loser);
		 mScore = (TextView) findViewById(R.id.dummy);
		 mScore.setText("Your score is : " + Integer.toString(totalscore));
		 // Each band's bound is inclusive and the checks run from low to high, so the first bound
		 // at or above the total wins. For example, 10000 gets bronze, 10001 gets silver, 40000
		 // gets silver and 350001 gets grand.
		 ImageView badge = (ImageView) findViewById(R.id.icon);
		 
		 //BRONZE VALUE
		 if(totalscore <=10000)
			 badge.setImageResource(R.drawable.bronze);
		 //SILVER
		 else if(totalscore <=40000)
			 badge.setImageResource(R.drawable.silver);
		 //GOLD 
		 else if(totalscore <=70000)
			 badge.setImageResource(R.drawable.gold);
		 //PLAT 
		 else if(totalscore <=110000)
			 badge.setImageResource(R.drawable.platinum);
		 //DIAMOND 
		 else if(totalscore <=230000)
			 badge.setImageResource(R.drawable.diamond);
		 //MASTER 
		 else if(totalscore <=350000)
			 badge.setImageResource(R.drawable.master);
		 else if(totalscore > 350000)
			 badge.setImageResource(R.drawable.grand); //GRAND MASTER
		 
	}

	/**
	 * Only the first back press is handled, not auto-repeats while the key is held. It ends this
	 * screen, starts the launch activity and returns true, so the default back handling does not
	 * run. Any other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
	    	finish();
			onDestroy();
			Intent i = getBaseContext().getPackageManager()
			         .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above the launch activity when
			        // it is already in the task, so the new start returns to it rather than adding
			        // another copy on top.
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(i);
			        if(i.hasExtra("gateway"))
				        i.removeExtra("gateway");
				    if(i.hasExtra("stargate"))
				        i.removeExtra("stargate");
				    if(i.hasExtra("robotics"))
				        i.removeExtra("robotics");
				    if(i.hasExtra("forge"))
				        i.removeExtra("forge");
				    if(i.hasExtra("cybernetics"))
				        i.removeExtra("cybernetics");
				    if(i.hasExtra("barracks"))
				        i.removeExtra("barracks");
				    if(i.hasExtra("factory"))
				        i.removeExtra("factory");
				    if(i.hasExtra("starport"))
				        i.removeExtra("starport");
			        if(i.hasExtra("ebay"))
			        	i.removeExtra("ebay");
					if(i.hasExtra("armory"))
						i.removeExtra("armory");
					if(i.hasExtra("hatchery"))
			        	i.removeExtra("hatchery");
					if(i.hasExtra("lair"))
						i.removeExtra("lair");
					if(i.hasExtra("hive"))
						i.removeExtra("hive");
					if(i.hasExtra("echamber"))
						i.removeExtra("echamber");
					if(i.hasExtra("spire"))
						i.removeExtra("spire");
			return true;
	    }
	    else return super.onKeyDown(keyCode, event);
	}
}
