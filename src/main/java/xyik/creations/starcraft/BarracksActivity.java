/*
 * Runs a timed memory level: each level shows a random sequence of unit names, and the player must
 * queue them with buttons in that same order while the building's HP drains. A 5-second production
 * timer finishes queued units one at a time and passes each unit's hotkey to checkAnswer, which
 * compares it with the head of the level's build order. A match heals and scores through
 * CorrectlyBuilt; a mismatch costs HP and points and resets the combo. A self-restarting HP timer
 * drains buildingHP each second and, at zero, writes "lost" into the parent activity's intent and
 * opens LoserScreen. Both timers poll that "lost" extra to shut this screen down, and onCreate
 * must create both timers before StartExamination(1) starts them.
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

public class BarracksActivity extends Activity {
	static int minerals;
	private static int buildingMaxHP = 500;
	private int mProgressStatus;
    /**
     * Static so that the static CorrectlyBuilt and checkAnswer can update the bar and label;
     * onDestroy nulls them.
     */
    private static ProgressBar mHPBar; 
    private static TextView  mPoints;
    /**
     * Used as the production bar's max; Initialize sets it to 25, which matches the 25 ticks of
     * 200 ms in one 5-second build.
     */
    private static int genericBuildTime = 20;
    private static int buildingHP = 500;
    private static int damageRate = 1;
    private static int bonus = 0;
    private static int points = 0;
    private static Random generator = new Random();
    /**
     * Count of correct units in a row; any wrong unit resets it to 0.
     */
    private static int comboStacker = 0;
    private int lvl;
    /**
     * Space-separated names of queued units, mirrored in mQueue; each finished or cancelled unit
     * strips the first word.
     */
    private String productionString = "";
    /**
     * Units still required this level, with the next expected one at the head.
     */
    private Queue<String> levelBuildOrder = new LinkedList<String>();
    /**
     * productionQueue and hotkeyQueue run in parallel: a unit name and its key letter are offered
     * together and polled together, so their heads always describe the same unit.
     */
    private Queue<String> productionQueue = new LinkedList<String>();
    private Queue<String> hotkeyQueue = new LinkedList<String>();
    /**
     * Indices 0-3 hold the unit sounds in PlaySound's order, and index 4 holds the button click.
     */
    private ArrayList <MediaPlayer> soundStack = new ArrayList <MediaPlayer>();
	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;
	private TextView mLevelDes;
	private ProgressBar mProgress;
	private TextView mTimerText;
	private TextView mQueue;
    private Button AButton;  
    private Button RButton;  
    private Button GButton;  
    private Button DButton;
    private Button CancelButton;
	
   
    /**
     * Stops and releases each player, then empties the list so that Initialize can refill indices
     * 0-4 with add(index, ...).
     */
    public void CleanMediaPlayers (ArrayList <MediaPlayer> players){
    	for (int i = 0 ; i < players.size(); i++){
    		if (players.get(i).isPlaying()){
    			players.get(i).stop();
    		}
    		players.get(i).release();
    	}
    	players.clear();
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
     * The game state is static and survives between instances of this activity, so every creation
     * resets it here.
     */
    public void Initialize(){
    	genericBuildTime = 25;
    	buildingHP = 500;
    	damageRate = 1;
    	buildingMaxHP = 500;
    	bonus = 0;
    	points = 0;
    	comboStacker = 0;
    	
    	CleanMediaPlayers(soundStack);
    	
        MediaPlayer marineSound = MediaPlayer.create(getApplicationContext(), R.raw.marine_ready00);
        soundStack.add(0, marineSound);
        MediaPlayer marauderSound = MediaPlayer.create(getApplicationContext(), R.raw.marauder_ready00);
        soundStack.add(1, marauderSound);
        MediaPlayer reaperSound = MediaPlayer.create(getApplicationContext(), R.raw.reaper_ready00);
        soundStack.add(2, reaperSound);
        MediaPlayer ghostSound = MediaPlayer.create(getApplicationContext(), R.raw.ghost_ready00);
        soundStack.add(3, ghostSound);  
        MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
        soundStack.add(4, buildSound);

    }

    @Override

	// creates the barracks activity and sets up the production and HP timers//
   public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barracks_examination);
        Initialize();
        
		 // One unit build takes 5 s, and each 200 ms tick advances the production bar by one step.
		 MCountdown = new CountDownTimer(5000, 200) {
			 
			     public void onTick(long millisUntilFinished) {
			    	 // The "lost" flag lives in the parent activity's intent, which is shared with
			    	 // the HP timer and the back-key handler.
			    	 Intent i = getParent().getIntent();
			    	 if (i.getExtras().getBoolean("lost") == true){
			    		 MCountdown.cancel();		    		 
			    		if (!isFinishing()){
			    			initProductionQueue();
			    			BarracksActivity.this.finish();
			    			BarracksActivity.this.onDestroy();
			    			CleanMediaPlayers(soundStack);
			    		}	
			    	 }
			    	 
			    	 else {
			         // Rounds up, so 4800 ms left shows 5 and 200 ms left shows 1.
			         mTimerText.setText("seconds remaining: " + (millisUntilFinished/1000 + 1));
			         mProgressStatus++;
			         mProgress.setProgress(mProgressStatus);
			    }
		   }	
			     // The unit that just finished is the head of both queues: its sound plays, its
			     // hotkey is checked, and then both heads are dropped.
			     public void onFinish() {
			    	 
			    	 
			    	 String prestring = "Queued : ";
			    	if (!productionQueue.isEmpty()){
			    		if(productionString.indexOf(" ")>-1){
			    			// Drops the first word, so "Marine Ghost " becomes "Ghost ".
			    			productionString = productionString.substring(productionString.indexOf(" ")+1);
			    			mQueue.setText(prestring + productionString);}
			    		else {
			    			mQueue.setText(prestring);}
			    	PlaySound(productionQueue.peek(), soundStack);
			    	levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals);	
			    	hotkeyQueue.poll();
			    	productionQueue.poll();
			    	
			    	// Starts the next level if this unit completed the build order.
			    	CheckWin(levelBuildOrder);
			    	}
			         mProgressStatus = 0;
			         mProgress.setProgress(0);
			         mTimerText.setText("done!");
			    	 Intent i = getParent().getIntent();
			    	 if (i.getExtras().getBoolean("lost") == true){
			    		 MCountdown.cancel();
			    		 if (!isFinishing()){
			    			 initProductionQueue();
			    			 BarracksActivity.this.finish();
			    			 BarracksActivity.this.onDestroy();
			    			 CleanMediaPlayers(soundStack);
			    	 }
			    	 }
			    	 else if (!productionQueue.isEmpty()){
			    		 // Chains the next queued unit; ConstructUnit only starts the timer when
			    		 // the bar is at 0, that is, when no unit is building.
			    		 MCountdown.start();
			    	 }
			    	 
			     }
			  };
			  // A 50 s countdown with 1 s ticks that restarts itself in onFinish, so HP keeps
			  // draining for as long as the screen lives.
			  MHPcountdown = new CountDownTimer(50000, 1000) {
			     public void onTick(long millisUntilFinished) {
			    	 Intent i = BarracksActivity.this.getParent().getIntent();
			    	 // Publishes this screen's score to the parent under "barracks" on every tick.
			    	 i.putExtra("barracks", BarracksActivity.points);
			    	 
			    	 if (i.getExtras().getBoolean("lost") == true){
			    		 MHPcountdown.cancel();
			    		 if (!isFinishing()){
			    			 initProductionQueue();
			    			 BarracksActivity.this.finish();
			    			 BarracksActivity.this.onDestroy();
			    			 CleanMediaPlayers(soundStack);
			    	 }
			    	 }
			    	 else if(buildingHP <= 0){
			    		 
			    		 // Setting the shared flag lets the other timer checks see that the game
			    		 // is lost.
			    		 i.putExtra("lost", true);
			    		 
			    		 CleanMediaPlayers(soundStack);	

			    		 // Scores for the other buildings come from the parent's extras, with 0
			    		 // used when a key is absent, and all are passed on to LoserScreen.
			    		 int factorypoints = 0;
			    		 int starportpoints = 0;
			    		 int ebaypoints = 0;
			    		 int armorypoints = 0;
							Bundle extras = getParent().getIntent().getExtras();
							if( extras != null){
								if(extras.containsKey("factory")){factorypoints = extras.getInt("factory");}
								if(extras.containsKey("starport")){starportpoints = extras.getInt("starport");}
								if(extras.containsKey("ebay")){ebaypoints = extras.getInt("ebay");}
								if(extras.containsKey("armory")){armorypoints = extras.getInt("armory");}
								
							}
				    	  Intent intent = new Intent(BarracksActivity.this, LoserScreen.class);		
				    	  intent.putExtra("barracks", points);
				    	  intent.putExtra("factory", factorypoints);
				    	  intent.putExtra("starport", starportpoints);
				    	  intent.putExtra("ebay", ebaypoints);
				    	  intent.putExtra("armory", armorypoints);
				    	  MHPcountdown.cancel();
				    	  startActivity(intent);
			    		 if (!isFinishing()){
			    			 initProductionQueue();
			    			 BarracksActivity.this.finish();
			    			 BarracksActivity.this.onDestroy();
			    			 CleanMediaPlayers(soundStack);
			    	 }
			    		 
			    	 }
			    	 else {
			    		 // After level 1 the rate is 2, so a full 500 HP lasts 250 s if no correct
			    		 // units are built.
			    		 buildingHP = buildingHP - damageRate;
		 			 	mHPBar.setProgress(buildingHP);
			    		 
			    	 }
			     }

			     public void onFinish() {
			    	 Intent i = BarracksActivity.this.getParent().getIntent();
			    	 i.putExtra("barracks", BarracksActivity.points);
			    	 if (i.getExtras().getBoolean("lost") == true){
			    		 MHPcountdown.cancel();
			    		 if (!isFinishing()){
			    			 initProductionQueue();
			    			 BarracksActivity.this.finish();
			    			 BarracksActivity.this.onDestroy();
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
   public  void setLevel(int leveltoset){
	   lvl = leveltoset;
   }
   public void setProductionString (String s){
	   productionString = s;
   }
   public void setMinerals (int amount){
	   minerals = amount;
   }   
   public void initProductionQueue(){
	   while (!productionQueue.isEmpty()){
		   productionQueue.poll();
	   }
   }
   public void initHotkeyQueue(){
	   while (!hotkeyQueue.isEmpty()){
		   hotkeyQueue.poll();
	   }
   }
   
   /**
    * Moves to the next level only once every required unit has been matched.
    */
   public void CheckWin(Queue<String> order){
	   if(order.isEmpty()){
		   lvl++;
		   StartExamination(lvl);
	   }
   }
   public void ConstructUnit(String Unit, String hotkey, int mineralLoss){
	   // Presses beyond five queued units are ignored.
	   if (productionQueue.size() < 5){
		   productionString += Unit +" ";
		   mQueue.append(Unit+ " ");
		   productionQueue.offer(Unit);
		   hotkeyQueue.offer(hotkey);
		   while (mProgress.isIndeterminate()){}
		   int progressState = mProgress.getProgress();
		   // Starts a build only when the bar is idle; otherwise the running timer's onFinish
		   // chains to this unit.
		   if (!productionQueue.isEmpty() && progressState == 0){
	    		 MCountdown.start();
	    	 }
		   CheckWin(levelBuildOrder);
	   }
   }
   /**
    * Sets up a level: it restarts the HP timer, clears both queues, generates `level` random
    * units, applies the level's damage, heal and points, and rebinds the buttons.
    */
   public void StartExamination (int level){
	   if (level < 1000){
		   MHPcountdown.cancel();
	       MHPcountdown.start();

		   setLevel(level);
		   setProductionString("");
		   setMinerals(3000);
		   initProductionQueue();
		   initHotkeyQueue();
	   // Uses lvl, which setLevel has just set.
	   Stack <String> tempStack = createBuildOrder(lvl);
       mProgress = (ProgressBar) findViewById(R.id.productionbar);
       mProgress.setMax(genericBuildTime);
		 mProgress.setProgress(0);
	   mHPBar = (ProgressBar) findViewById(R.id.hpbar);
	   mHPBar.setMax(buildingMaxHP);
	   // The rate rises by one per level from Initialize's 1, reaching 6 at level 5 and staying
	   // there.
	   if (damageRate < 6){damageRate++;}
	   // Heals 100, capped at the max: 300 becomes 400, and 450 becomes 500.
	   if (buildingHP + 100 <= buildingMaxHP){
		   buildingHP = buildingHP + 100;
	   }
	   else {
		   buildingHP = buildingMaxHP;
	   }
	   mHPBar.setProgress(buildingHP);
       
       
       mLevelDes = (TextView)findViewById(R.id.leveldescription);
       mLevelDes.setText("Level " + Integer.toString(level)+" - Build the following sequence: ");
        
       mTimerText = (TextView)findViewById(R.id.levelTimer);
       mTimerText.setText("seconds remaining : ");
       
       mPoints = (TextView)findViewById(R.id.points);
       mPoints.setText(Integer.toString(points));
       // Reaching level 3, for example, adds 300 points.
       if (lvl > 1){
    	   points += lvl*100;
    	   mPoints.setText(Integer.toString(points));
       }
   
       mQueue = (TextView)findViewById(R.id.queue);
       mQueue.setText("Queued : ");
	   // levelBuildOrder is appended to without being cleared, so it must already be empty, as
	   // CheckWin ensures; the description and the queue take the units in the same popped order.
	   while (!tempStack.empty()){
		   mLevelDes.append(" " + tempStack.peek());
		   levelBuildOrder.offer(tempStack.peek());
		   tempStack.pop();
	   }
	   
	   }
	   // Listeners are reassigned each level, replacing the previous ones; the key letters here
	   // must match the pairs in checkAnswer.
	   AButton = (Button) findViewById(R.id.ButtonA);  
	   AButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v) {
	    	 soundStack.get(4).start(); 
	    	 ConstructUnit("Marine", "A", 100);
	     }  
	   });
	   RButton = (Button) findViewById(R.id.ButtonR);  
	   RButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v) {
	    	 soundStack.get(4).start(); 
	    	 ConstructUnit("Reaper", "R", 125);
	     }  
	   });
	   DButton = (Button) findViewById(R.id.ButtonD);  
	   DButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v) { 
	    	 soundStack.get(4).start();
	    	 ConstructUnit("Marauder", "D", 125);
	     }  
	   });
	   GButton = (Button) findViewById(R.id.ButtonG);  
	   GButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v) {
	    	 soundStack.get(4).start(); 
	    	 ConstructUnit("Ghost", "G", 50);
	     }  
	   });
	   CancelButton = (Button) findViewById(R.id.ButtonCancel);  
	   CancelButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v) {
	    	 soundStack.get(4).start(); 
	    	 // Removes the head unit, which is the one building, then resets the bar and starts
	    	 // the next unit if one is queued.
	    	 String prestring = "Queued : ";
		    	if (!productionQueue.isEmpty()){
	    		if(productionString.indexOf(" ")>-1){
	    			productionString = productionString.substring(productionString.indexOf(" ")+1);
	    			mQueue.setText(prestring + productionString);}
	    		else {
	    			mQueue.setText(prestring);}
		    	productionQueue.poll();
		    	hotkeyQueue.poll();
		 		MCountdown.cancel();
		 		
				mProgressStatus = 0;
				mProgress.setProgress(0);
				
				if (!productionQueue.isEmpty()){
		    		 MCountdown.start();
		    	 }
		    	}
	     }  
	   });
   };
   
   public static String getRandomUnit(){
	   String randomizedUnit;
	   // Gives 0-3 with equal chance, and the default case takes 3.
	   int choice = generator.nextInt(4);
	   switch (choice){
	   	case 0:{randomizedUnit = "Marine";
	   	break;}
	   	case 1:{randomizedUnit = "Marauder";
	   	break;}
	   	case 2:{randomizedUnit = "Ghost";
	   	break;}
	   	default:{randomizedUnit = "Reaper";
	   	break;}
	   }
	   return randomizedUnit;
   }
   
   public static Stack<String> createBuildOrder(int level){
	   Stack<String> buildOrder = new Stack<String>();
	   	   for (int i = 0; i < level ; i++){
		   buildOrder.push(getRandomUnit());
	   }
	   return buildOrder;
   }
   /**
    * Heals 15 plus the current bonus; the bonus grows by 2 whenever the combo count before this
    * unit is a multiple of 5. Starting from combo 0 and bonus 0, the first unit heals 15, sets the
    * bonus to 2 and adds 50 points; the second heals 17 and adds 100.
    */
   public static void CorrectlyBuilt(){
	   // Capped at buildingMaxHP, like the level heal in StartExamination.
	   buildingHP = buildingHP + bonus + 15;
	   if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
	   if (comboStacker%5 == 0){
	   bonus = bonus + 2;
	   }
	   mHPBar.setProgress(buildingHP); 
	   comboStacker++;
	   points = points + (comboStacker*100)/2;
	   mPoints.setText(Integer.toString(points));
   }
   
   /**
    * Maps unit names to sound indices 0-3; any other name plays nothing.
    */
   public void PlaySound(String unit, ArrayList<MediaPlayer> sounds){
   	if (unit == "Marine"){
   		sounds.get(0).start();
   	}
   	else if (unit == "Marauder"){
   		sounds.get(1).start();
   	}
   	else if (unit == "Reaper"){
   		sounds.get(2).start();
   	}
   		else if (unit == "Ghost"){
   		sounds.get(3).start();
   	}
   }
   
   /**
    * Matches the key against the head of the order and removes that head on a hit. An empty order
    * peeks null, so the penalty branch runs: -50 HP, combo and bonus reset, and 150 points lost or
    * the score floored at 0 (200 becomes 50, 180 becomes 0).
    */
   public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins){
	   if(order.peek() == "Marine" && keypress == "A"){
		   order.remove();
		   CorrectlyBuilt();
	   }
	   else if(order.peek() == "Marauder" && keypress == "D"){
		   order.remove();
		   CorrectlyBuilt();
	   }
	   else if(order.peek() == "Reaper" && keypress == "R"){
		   order.remove();
		   CorrectlyBuilt();
	   }
	   else if(order.peek() == "Ghost" && keypress == "G"){
		   order.remove();
		   CorrectlyBuilt();
	   }
	   else{
		   buildingHP = buildingHP - 50;
		   mHPBar.setProgress(buildingHP); 
		   comboStacker = 0;
		   bonus = 0;
		   if (points >= 200){
			   points = points - 150;
		   }
		   else{
			   points = 0;
		   }
		   mPoints.setText(Integer.toString(points));
	   }
	   return order;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean handled = false;
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		 MHPcountdown.cancel();
    		
    		if (!isFinishing()){
    			initProductionQueue();
    			BarracksActivity.this.finish();
    			BarracksActivity.this.onDestroy();
    			CleanMediaPlayers(soundStack);
    		}	

   		    	 Intent parentIntent = getParent().getIntent();
    		     parentIntent.putExtra("lost", true); 
    		   
		             Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );
		             i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		             startActivity(i);  
		             if (i.hasExtra("barracks")){
		            	 i.removeExtra("barracks");
		             }
		             if (i.hasExtra("factory")){
		            	 i.removeExtra("factory");
		             }
		             if (i.hasExtra("starport")){
		            	 i.removeExtra("starport");
		             }
		             if (i.hasExtra("ebay")){
		            	 i.removeExtra("ebay");
		             }
		             if (i.hasExtra("armory")){
		            	 i.removeExtra("armory");
		             }
    
           return true;
       } 
       else {
           handled = super.onKeyDown(keyCode, event);
       }
       return handled;
   }
   
}
