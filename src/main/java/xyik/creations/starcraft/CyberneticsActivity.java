/*
 * Runs a timed memory drill: each level shows a random sequence of upgrade names, the player
 * queues them with buttons, and each finished item is checked against the front of that sequence.
 * Two CountDownTimers drive play: one fills the production bar for the item at the head of the
 * queue and then scores it, the other drains building HP every second and opens LoserScreen when
 * HP reaches zero. Score, HP, combo and bonus live in static fields that CorrectlyBuilt and
 * checkAnswer change, so Initialize resets them for each new screen. A "lost" flag and the score
 * are shared with other screens through the parent activity's intent extras.
 */
package xyik.creations.starcraft;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Stack;

public class CyberneticsActivity extends Activity{
	private static ProgressBar mHPBar;
	private static int buildingMaxHP = 500;
	private static TextView mPoints;
	private TextView mQueue;
	private Button EButton;
	private Button AButton;
	private Button SButton;
	private Button CancelButton;
	private Button GButton;
	private Button HButton;
	private static int points;
	/**
	 * Becomes the production bar's maximum; Initialize sets it to 25, which matches the roughly 25
	 * ticks of the 5000 ms, 200 ms build timer.
	 */
	private static int genericBuildTime = 20;
	private static int buildingHP = 500;
	/**
	 * HP the building loses on each one-second tick of the HP timer; StartExamination raises it
	 * per level.
	 */
	private static int damageRate = 1;
	/**
	 * Extra healing added to each correct build; grows with the combo and drops to 0 on a miss.
	 */
	private static int bonus = 0;
	private static Random generator = new Random();
	private String productionString = "";
	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;
	private int mProgressStatus;
	private ProgressBar mProgress;
	private TextView mTimerText;
	static int minerals;
	
	/**
	 * Count of correct builds in a row; reset to 0 by any miss in checkAnswer.
	 */
	private static int comboStacker = 0;
	
	/**
	 * Remaining sequence the player must build, consumed front-first by checkAnswer; once empty,
	 * CheckWin starts the next level.
	 */
	private Queue<String> levelBuildOrder = new LinkedList<String>();
	/**
	 * Names and hotkeys are queued in parallel, one entry each per button press, and polled
	 * together when an item finishes or is cancelled.
	 */
	private Queue<String> productionQueue = new LinkedList<String>();
	private Queue<String> hotkeyQueue = new LinkedList<String>();
	/**
	 * Fixed slots: 0 upgrade alert, 1 research alert, 2 button click; PlaySound and the buttons
	 * address them by index.
	 */
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();
	
	private int lvl;
	private TextView mLevelDes;
	/**
	 * Stops and releases every player, then empties the list so Initialize can refill slots 0 to 2
	 * from the start.
	 */
	public void CleanMediaPlayers (ArrayList<MediaPlayer> s) {
		for (int i = 0; i < s.size(); i++) {
			if (s.get(i).isPlaying()) {
				s.get(i).stop();
			}
			s.get(i).release();
		}
		s.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timers restart themselves and the statics outlive this screen: stop and let go of all.
		MCountdown.cancel();
		MHPcountdown.cancel();
		CleanMediaPlayers(soundStack);
		mHPBar = null;
		mPoints = null;
	}
	/**
	 * Resets the static game state, which would otherwise carry over from an earlier screen, and
	 * rebuilds the sound slots.
	 */
	public void Initialize() {
		genericBuildTime = 25;
		buildingHP = 500;
		damageRate = 1;
		buildingMaxHP = 500;
		bonus = 0;
		points = 0;
		comboStacker = 0;
		
		CleanMediaPlayers(soundStack);
		
		
		MediaPlayer upgradeSound = MediaPlayer.create(getApplicationContext(),R.raw.alert_protossupgradecomplete);
		soundStack.add(0, upgradeSound);
		MediaPlayer researchSound = MediaPlayer.create(getApplicationContext(),R.raw.alert_protossresearchcomplete);
		soundStack.add(1, researchSound);
		MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(),R.raw.ui_button0);
		soundStack.add(2, buildSound);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybernetics_examination);
		
		Initialize();
		
		// Build timer: about 25 ticks of 200 ms each advance the production bar one step, then
		// onFinish scores the head item.
		MCountdown = new CountDownTimer(5000,200)  {
			 public void onTick(long millisUntilFinished) {
				 // When another screen has set "lost" in the parent intent, this screen stops and
				 // closes instead of continuing.
				 Intent i = getParent().getIntent();
				 if(i.getExtras().getBoolean("lost")) {
					 MCountdown.cancel();
					 if(!isFinishing()) {
						 initProductionQueue();
						 finish();
						 onDestroy();
						 CleanMediaPlayers(soundStack);
					 	}
					 
				 }
				 else{
					 mTimerText.setText("seconds remaining: " + (millisUntilFinished/1000 + 1));
					 mProgressStatus += 1;
					 mProgress.setProgress(mProgressStatus);
				 }
			 }
			 public void onFinish() {
				 String prestring = "Queued : ";
				 if(!productionQueue.isEmpty()) {
					 // Drops the first word of the queued text, e.g. "Armor Shields " has its
					 // space at 5, leaving "Shields ".
					 if(productionString.indexOf(" ")>-1) {
						 productionString = productionString.substring(productionString.indexOf(" ")+1);
						 mQueue.setText(prestring + productionString);
					 }
					 else {
						 mQueue.setText(prestring);
					 }
					 PlaySound(productionQueue.peek(), soundStack);
					 // Compares the finished item's hotkey with the head of the order; the queues
					 // are polled only afterwards so peek still sees that item.
					 levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals);
					 hotkeyQueue.poll();
					 productionQueue.poll();
					 CheckWin(levelBuildOrder);
				 }
				 //Reset the production bar
				 mProgressStatus = 0;
				 mProgress.setProgress(mProgressStatus);
				 
				 mTimerText.setText("done!");
				 Intent i = getParent().getIntent();
				 if(i.getExtras().getBoolean("lost")) {
					 MCountdown.cancel();
					 if(!isFinishing()) {
						 initProductionQueue();
						 finish();
						 onDestroy();
						 CleanMediaPlayers(soundStack);
					 	}
				 }
				 else if(!productionQueue.isEmpty()) {
					 // Restarts only while items remain; otherwise the bar stays at 0, which lets
					 // ConstructUnit start the timer again.
					 MCountdown.start();
				 }
			 }
		 };
		// HP timer: each one-second tick takes damageRate off the building, and onFinish restarts
		// it so the drain runs until a loss.
		MHPcountdown = new CountDownTimer(50000,1000)  {
			 public void onTick(long millisUntilFinished) {
				 
				 Intent i = getParent().getIntent();
				 // Publishes the score every tick so the parent always holds the current value.
				 i.putExtra("cybernetics",points);
				 if(i.getExtras().getBoolean("lost")) {
					 MHPcountdown.cancel();
					 if(!isFinishing()) {
					 	 initProductionQueue();
						 finish();
						 onDestroy();
						 CleanMediaPlayers(soundStack);
					 }
				 }
				 else if(buildingHP <= 0) {
					 i.putExtra("lost", true);
					 
					 int stargatepoints = 0;
					 int gatewaypoints = 0;
					 int roboticspoints = 0;
					 int forgepoints = 0;
					 // Gathers the other screens' scores from the parent extras, defaulting each
					 // to 0, and forwards them with this one to LoserScreen.
					 Bundle extras = getParent().getIntent().getExtras();
					 if(extras != null) {
						 if(extras.containsKey("stargate")) {stargatepoints = extras.getInt("stargate");}
						 if(extras.containsKey("gateway")) {gatewaypoints = extras.getInt("gateway");}
						 if(extras.containsKey("robotics")) {roboticspoints = extras.getInt("robotics");}
						 if(extras.containsKey("forge")) {forgepoints = extras.getInt("forge");}
					 }
					 Intent intent2 = new Intent(CyberneticsActivity.this,LoserScreen.class);
					 intent2.putExtra("stargate", stargatepoints);
					 intent2.putExtra("gateway", gatewaypoints);
					 intent2.putExtra("robotics", roboticspoints);
					 intent2.putExtra("forge", forgepoints);
					 intent2.putExtra("cybernetics", points);
					 MHPcountdown.cancel();
					 CyberneticsActivity.this.startActivity(intent2);
					 if(!isFinishing()) {
					 	 initProductionQueue();
						 finish();
						 onDestroy();
						 CleanMediaPlayers(soundStack);
					 }
				 }
				 else {
					 				
					 buildingHP -= damageRate;
					 mHPBar.setProgress(buildingHP);
				 }
			 }
			 public void onFinish() {
				 			 
				 Intent i = getParent().getIntent();
				 i.putExtra("cybernetics",points);
				 if(i.getExtras().getBoolean("lost")) {
					 MHPcountdown.cancel();
					 if(!isFinishing()) {
						 initProductionQueue();
						 finish();
						 onDestroy();
						 CleanMediaPlayers(soundStack);
					 }
				 }
				 else {
					 MHPcountdown.start();
				 }
			 }
		 };
		
		StartExamination(1);
	}
	public void setLevel(int leveltoset) {lvl = leveltoset;}
	public void setProductionString(String s) {productionString = s;}
	public void setMinerals(int i) {minerals = i;}
	public void initProductionQueue() {
		while(!productionQueue.isEmpty()) {
			productionQueue.poll();
		}
	}
	public void initHotkeyQueue() {
		while(!hotkeyQueue.isEmpty()) {
			hotkeyQueue.poll();
		}
	}
	/**
	 * Called after each scored item and each queued press; an empty order means the level is
	 * cleared.
	 */
	public void CheckWin(Queue<String> order) {
		if(order.isEmpty()) {
			lvl++;
			StartExamination(lvl);
		}
	}
	/**
	 * Accepts at most five queued items; further presses are ignored until one finishes or is
	 * cancelled.
	 */
	public void ConstructUnit(String Unit, String hotkey, int mineralLoss) {
		if(productionQueue.size()<5) {
			productionString+=Unit + " ";
			mQueue.append(Unit + " ");
			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey);					
			while(mProgress.isIndeterminate());		
			int progressState = mProgress.getProgress();
			if(!productionQueue.isEmpty())
			{
				// A progress of 0 means the build timer is idle; a running timer moves on to the
				// next item itself in onFinish.
				if(progressState == 0) {MCountdown.start();}
			}
			CheckWin(levelBuildOrder);
		}
	}
	/**
	 * Levels of 1000 and above skip the reset; the button listeners below are bound on every call
	 * either way.
	 */
	public void StartExamination(int level) {
		if(level < 1000) {
			// Cancelling before starting gives each level a fresh 50-second HP cycle.
			MHPcountdown.cancel();
			MHPcountdown.start();
			setLevel(level);
			setProductionString("");
			setMinerals(3000);
			initProductionQueue();					//Reset Levels
			initHotkeyQueue();					//Reset Levels
			Stack<String> tempStack = createBuildOrder(lvl);
			mProgress = (ProgressBar) findViewById(R.id.productionbar);
			mProgress.setMax(genericBuildTime);
			mProgress.setProgress(0);
			mHPBar = (ProgressBar) findViewById(R.id.hpbar);
			mHPBar.setMax(buildingMaxHP);
			// Damage climbs one per level up to 6: level 1 uses 2, level 5 reaches 6.
			if(damageRate < 6) {damageRate++;}
			// Heals 100 per level, capped: 450 becomes 500, not 550.
			if((buildingHP + 100) <= buildingMaxHP) {buildingHP += 100;}
			else {buildingHP = buildingMaxHP;}
			mHPBar.setProgress(buildingHP);
			
			
			
			mLevelDes = (TextView) findViewById(R.id.leveldescription);							//Level Statistics & Order
			mLevelDes.setText("Level " + Integer.toString(level) + " - Build the following sequence: ");
		
			mTimerText = (TextView)findViewById(R.id.levelTimer);
			mTimerText.setText("seconds remaining : ");
			mPoints = (TextView)findViewById(R.id.points);
			mPoints.setText(Integer.toString(points));
			// Reaching a level above 1 adds level × 100, e.g. level 3 gives 300.
			if(lvl>1){
				points += lvl*100;		//gain points per level a player gets through;
				mPoints.setText(Integer.toString(points));
			}
			mQueue = (TextView)findViewById(R.id.queue);
			mQueue.setText("Queued : ");
		
			
		
		
			// The display text and the order queue are filled in the same loop, so both show the
			// popped items in the same order.
			while(!tempStack.empty()) {		
				mLevelDes.append(" " + tempStack.peek());
		
				levelBuildOrder.offer(tempStack.peek());
				tempStack.pop();
			}
		
		}
		EButton = (Button)findViewById(R.id.ButtonE);
		 EButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	soundStack.get(2).start();
            	ConstructUnit("AirWeapons", "E", 100);
			}
		 });
		 
	     AButton = (Button)findViewById(R.id.ButtonA);
		 AButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	soundStack.get(2).start();
            	ConstructUnit("Armor", "A", 100);
			}
		 });
		 
		 SButton = (Button)findViewById(R.id.ButtonS);
		 SButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	soundStack.get(2).start();
            	ConstructUnit("Shields", "S", 200);
			}
		 });
		 
		 GButton = (Button)findViewById(R.id.ButtonG);
		 GButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	soundStack.get(2).start();
            	ConstructUnit("Warpgate", "G", 50);
			}
		 });
		 
		 HButton = (Button)findViewById(R.id.ButtonH);
		 HButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	soundStack.get(2).start();
            	ConstructUnit("Hallucination", "H", 200);
			}
		 });
		 
		 CancelButton = (Button)findViewById(R.id.ButtonCancel);
		 // Removes the head item, which is the one being built, resets the bar, and restarts the
		 // timer only if more items wait.
		 CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	soundStack.get(2).start();
            	String prestring = "Queued : ";
        		if(!productionQueue.isEmpty()) {
        			if(productionString.indexOf(" ")>-1) {
        				productionString = productionString.substring(productionString.indexOf(" ")+1);
        				mQueue.setText(prestring + productionString);
        			}
        			else {
        				mQueue.setText(prestring);						
        			}
        			productionQueue.poll();
        			hotkeyQueue.poll();
        			
        			MCountdown.cancel();
                	mProgressStatus = 0;
                	mProgress.setProgress(0);
                	if(!productionQueue.isEmpty()) {
                		MCountdown.start();
        			}
        		}
			}
		 });
	}
	/**
	 * nextInt(5) returns 0 to 4 with equal chance; the default branch covers 4.
	 */
	public static String getRandomUnit() {
		int choice = generator.nextInt(5);
		String unit;
		switch(choice) {
		case(0):
			unit = "AirWeapons";
			break;
		case(1):
			unit = "Armor";
			break;
		case(2):
			unit = "Shields";
			break;
		case(3):
			unit = "Hallucination";
			break;
		default:
			unit = "Warpgate";
			break;
		}
		return unit;
	}
	public static Stack<String> createBuildOrder(int level) {
		Stack<String> buildOrder = new Stack<String>();
		for (int i = 0; i < level; i++) {
			buildOrder.push(getRandomUnit());
		}
		return buildOrder;
	}
	/**
	 * Heals bonus + 15, capped at max HP. The bonus grows by 2 whenever the combo count is a
	 * multiple of 5 before the increment. Points then add combo × 50: the first correct build
	 * heals 15, sets bonus to 2 and adds 50; the second heals 17 and adds 100.
	 */
	public static void CorrectlyBuilt() {
		buildingHP += (bonus + 15);
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		if(comboStacker%5 == 0) {bonus+=2;}
		mHPBar.setProgress(buildingHP);
		comboStacker++;
		points += (comboStacker*100/2);
		mPoints.setText(Integer.toString(points));
	}
	/**
	 * Items in slots E, A and S play the upgrade alert; Hallucination and Warpgate play the
	 * research alert.
	 */
	public void PlaySound(String unit, ArrayList<MediaPlayer> s) {
		if(unit == "AirWeapons" || unit == "Shields" || unit == "Armor"){
			s.get(0).start();
		}
		else {
			s.get(1).start();
		}
	}
	
	/**
	 * A match removes the head of the order and rewards it; an empty order gives a null head,
	 * which matches no branch and counts as a miss.
	 */
	public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins) {
		if(order.peek() == "AirWeapons" && keypress == "E")
		{
			order.remove();
			CorrectlyBuilt();
		}
		else if(order.peek() == "Armor" && keypress == "A") {
			order.remove();
			CorrectlyBuilt();
		}
		else if(order.peek() == "Shields" && keypress == "S") {
			order.remove();
			CorrectlyBuilt();
		}
		else if(order.peek() == "Hallucination" && keypress == "H") {
			order.remove();
			CorrectlyBuilt();
		}
		else if(order.peek() == "Warpgate" && keypress == "G") {
			order.remove();
			CorrectlyBuilt();
		}
		else {
			// A miss costs 50 HP and clears both combo and bonus.
			buildingHP -=50;
			mHPBar.setProgress(buildingHP);
			comboStacker = 0;
			bonus = 0;
		}
		return order;
	}
	@Override
	//Handles the back key
	public boolean onKeyDown(int keyCode, KeyEvent event){
 	   // Only the first back press is handled; held-key repeats fall through to the default
 	   // handling.
 	   if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
 		   MHPcountdown.cancel();
 		   if(!isFinishing())
 		   {
 			  initProductionQueue();
 			  this.finish();
 			  onDestroy();
 			  CleanMediaPlayers(soundStack);
 		   }
 		   // Setting "lost" in the parent intent makes the timers of other screens shut themselves
 		   // down on their next tick.
 		   Intent i = getParent().getIntent();
		   i.putExtra("lost",true);
		   
 		   i= getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName());
 		   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		   startActivity(i);
 		   
 		   
 		   if(i.hasExtra("gateway")) {i.removeExtra("gateway");}
 		   if(i.hasExtra("stargate")) {i.removeExtra("stargate");}
 		   if(i.hasExtra("robotics")) {i.removeExtra("robotics");}
 		   if(i.hasExtra("forge")) {i.removeExtra("forge");}
 		   if(i.hasExtra("cybernetics")) {i.removeExtra("cybernetics");}

 		   // Returning true consumes the back press so the default back handling does not also
 		   // run.
 		   return true;
 	   }
 	   return super.onKeyDown(keyCode, event);
 	}
}
