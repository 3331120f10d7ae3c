/*
 * Runs a timed build-order drill inside a parent activity: each level shows a random sequence of
 * unit names, the player taps unit buttons to queue up to five units, and every five seconds the
 * head of the queue is finished and checked against the head of the sequence. A repeating second
 * timer drains the building's HP every second; correct builds heal it and score points, wrong ones
 * cost HP and points, and an empty sequence starts the next, longer level. StartExamination must
 * run after Initialize and after both timers exist, since it starts the HP timer and plays sounds
 * from the list Initialize fills. Game state lives in static fields shared with the static scoring
 * methods, and a "lost" flag in the parent activity's intent tells each timer to shut this screen
 * down.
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

public class HiveActivity extends Activity {
	   
    private int lvl;
    /**
     * Set to 3000 at the start of every level and passed along to checkAnswer.
     */
    static int minerals;
    private TextView mTimerText, mLevelDes, mQueue;
    private ProgressBar mProgress;
    /**
     * Static, like mPoints, so the static CorrectlyBuilt and checkAnswer can update the HP bar and
     * score text; onDestroy sets both to null.
     */
    private static ProgressBar mHPBar;
    /**
     * Ticks counted for the unit being built; it feeds the production bar, whose progress of 0
     * tells ConstructUnit that no unit is in progress.
     */
    private int mProgressStatus;
    private Button DButton,VButton,QButton,UButton,BButton,CancelButton;
    private static TextView mPoints;
    private CountDownTimer MCountdown, MHPcountdown;
    private static int points;
    /**
     * Maximum of the production bar; Initialize sets it to 25, matching roughly 25 ticks of 200 ms
     * in the 5000 ms production timer.
     */
    private static int genericBuildTime = 20;
	private static int buildingHP = 500;
	private static int damageRate = 1;
	/**
	 * Extra HP each correct build heals on top of 15; grows by 2 at certain streak counts and
	 * drops to 0 on a mistake.
	 */
	private static int bonus = 0;
	private static int buildingMaxHP = 500;
	private static Random generator = new Random();
	/**
	 * Current streak of correct builds, used for both the bonus steps and the points per build.
	 */
	private static int comboStacker = 0;
	/**
	 * Space-separated names of the queued units, e.g. "Drone Queen ", kept in the same order as
	 * productionQueue for display.
	 */
	private String productionString = "";

	// create queues for item building and the building hotkeys
    private Queue<String> levelBuildOrder = new LinkedList<String>();
    /**
     * productionQueue and hotkeyQueue are added to and removed from in pairs by ConstructUnit, the
     * production timer and Cancel, so their heads describe the same unit; levelBuildOrder holds
     * the names still required this level.
     */
    private Queue<String> productionQueue = new LinkedList<String>();
    private Queue<String> hotkeyQueue = new LinkedList<String>();
	
    //Stacks
    private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();
    
    /**
     * Stops any player still playing, releases every player and empties the list, so Initialize
     * can refill indices 0 to 5 from scratch.
     */
    public void CleanMediaPlayers(ArrayList<MediaPlayer> s) {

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
	 * Resets the shared static stats for a new game and rebuilds the six sound players; the button
	 * handlers set up later play index 5.
	 */
	public void Initialize() {
		
		
	    // initialize game stats
	    genericBuildTime = 25;
		buildingHP = 500;
		damageRate = 1;
		buildingMaxHP = 500;
		bonus = 0;
		points = 0;
		comboStacker = 0;

		//clean up stacks containing MediaPlayer objects
		CleanMediaPlayers(soundStack);

	    // begin initializing MediaPlayer objects & add to appropriate stacks
	    MediaPlayer droneSound = MediaPlayer.create(getApplicationContext(), R.raw.drone_ready1);
	    // The positions matter: PlaySound maps Drone to 0 through Broodlord to 4, and every button
	    // click plays 5.
	    soundStack.add(0, droneSound);
	    
	    MediaPlayer overlordSound = MediaPlayer.create(getApplicationContext(), R.raw.overlord_ready1);
	    soundStack.add(1, overlordSound);
	    
	    MediaPlayer queenSound = MediaPlayer.create(getApplicationContext(), R.raw.queen_ready0);
	    soundStack.add(2, queenSound);
	    
	    MediaPlayer ultraliskSound = MediaPlayer.create(getApplicationContext(), R.raw.ultralisk_ready0);
	    soundStack.add(3, ultraliskSound);
	    
	    MediaPlayer broodlordSound = MediaPlayer.create(getApplicationContext(), R.raw.broodlord_ready0);
	    soundStack.add(4, broodlordSound);
	    
	    MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
	    soundStack.add(5, buildSound);
	    
	}
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hive_examination);
          
        Initialize();
        
        // Production timer: 5 seconds per queued unit, ticking every 200 ms to fill the bar;
        // onFinish restarts it while units remain queued.
        MCountdown = new CountDownTimer(5000, 200) {
     	   	
     	   	public void onTick(long millisUntilFinished) {
         	   	// The parent activity's intent carries the shared "lost" flag and scores, so any
         	   	// screen can end the game for all of them.
         	   	Intent i = getParent().getIntent();
         	   	
         	  	// Once the game is lost anywhere, stop building, drop queued units, finish this
         	  	// screen and release its sound players.
         	  	if (i.getExtras().getBoolean("lost") == true) { //if the player already lost
         	   		MCountdown.cancel();
         	   		if (!HiveActivity.this.isFinishing()) {
         	   			initProductionQueue();
         	   			HiveActivity.this.finish();
         	   			HiveActivity.this.onDestroy();
         	   			CleanMediaPlayers(soundStack);
         	   		}
         	   	}
         	   	else {
         	   		// Example: with 4800 ms left this shows 5, with 200 ms left it shows 1, so the
         	   		// count never reads 0 while building.
         	   		mTimerText.setText("seconds remaining: " + ((millisUntilFinished / 1000)+1));
         	   		mProgressStatus++;
         	   		mProgress.setProgress(mProgressStatus);
         	   	}
     	   	}
     	   	
     	   	public void onFinish() {

     	   		String prestring = "Queued : ";
     	   		
     	   		if (!productionQueue.isEmpty()) {
     	   			// Cut the first name and its trailing space from the display, e.g. "Drone
     	   			// Queen " becomes "Queen "; an empty string has no space and the label is
     	   			// reset.
     	   			if (productionString.indexOf(" ") > -1) {
     	   				productionString = productionString.substring(productionString.indexOf(" ") + 1);
     	   				mQueue.setText(prestring + productionString);
     	   			}
     	   			else {
     	   				mQueue.setText(prestring);
     	   			}
     	           	// The finished unit's sound plays, then its hotkey is checked against the next
     	           	// required unit, which is removed only when it matches.
     	           	PlaySound(productionQueue.peek(), soundStack);
     	   	    	levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals);
     	   			hotkeyQueue.poll();
     	   			productionQueue.poll();
     	   			// Starts the next level when this build emptied the required sequence.
     	   			CheckWin(levelBuildOrder);
     	   		}
     	   		mProgressStatus = 0;
     	   		mProgress.setProgress(0);
     	   		mTimerText.setText("done!"); 

     	   		Intent i = getParent().getIntent();
     	   		if (i.getExtras().getBoolean("lost") == true) { //if the player already lost
     	   			MCountdown.cancel();
     	   			if (!HiveActivity.this.isFinishing()) {
     	   				initProductionQueue();
     	   				HiveActivity.this.finish();
     	   				HiveActivity.this.onDestroy();
     	   				CleanMediaPlayers(soundStack);
     	   			}
     	   		}
     	   		else {
     	   			// With nothing queued the timer idles; ConstructUnit starts it again once
     	   			// progress is back to 0.
     	   			if (!productionQueue.isEmpty()) {
     	   				MCountdown.start();
     	   			}
     	   		}
     	   	}   
        };
          
        // HP timer: takes damageRate HP every second, and onFinish restarts it after each 50 s, so
        // it keeps running until the game is lost.
        MHPcountdown = new CountDownTimer(50000, 1000) {
     	   	
     	  	public void onTick(long millisUntilFinished) {
     	   		Intent i = getParent().getIntent();
     	   		// Publishes this screen's score under "hive" every second so the parent and the
     	   		// other screens can read it.
     	   		i.putExtra("hive", points);
     	   		if (i.getExtras().getBoolean("lost") == true) {
     	 	    	MHPcountdown.cancel();
     	   			if (!HiveActivity.this.isFinishing()) {
     	   				initProductionQueue();
     	   				HiveActivity.this.finish();
     	   				HiveActivity.this.onDestroy();
     	   				CleanMediaPlayers(soundStack);
     	   			}
     	   		}
     	   		else {
     	   			if (buildingHP <= 0) {
     	   				i.putExtra("lost", true);
     	   				// Scores of the other screens come from the parent's extras, with 0 for
     	   				// any not yet set, and go to LoserScreen along with this screen's points.
     	   				int hatcherypoints = 0;
     	   				int lairpoints = 0;
     	   				int echamberpoints = 0;
     	   				int spirepoints = 0;
     	   				
     	   		    	Bundle extras = getParent().getIntent().getExtras();
     	   		    	if (extras != null){
     	   		    		if (extras.containsKey("hatchery")) {
     	   		    			hatcherypoints = extras.getInt("hatchery");
     	   		    		}
     	   		    		if (extras.containsKey("lair")) {
     	   		    			lairpoints = extras.getInt("lair");
     	   		    		}
     	   		    		if (extras.containsKey("echamber")) {
     	   		    			echamberpoints = extras.getInt("echamber");
     	   		    		}
     	   		    		if (extras.containsKey("spire")) {
     	   		    			spirepoints = extras.getInt("spire");
     	   		    		}

     	   		    	}

     	   				Intent intent2 = new Intent(HiveActivity.this, LoserScreen.class);
     	   				intent2.putExtra("hatchery", hatcherypoints);
     	   				intent2.putExtra("lair", lairpoints); 
     	   				intent2.putExtra("hive", points);
     	   				intent2.putExtra("echamber", echamberpoints);
     	   				intent2.putExtra("spire", spirepoints);
     	   				
     	   				MHPcountdown.cancel(); //cancel MHPcountdown
     	   				startActivity(intent2);
     	   				if (!HiveActivity.this.isFinishing()) {
     	   		   			initProductionQueue();
         	   				HiveActivity.this.finish();
         	   				HiveActivity.this.onDestroy();
         	   				CleanMediaPlayers(soundStack);
     	   				}
     	   			}
     	   			else {
     	   				// Example: 600 HP at damageRate 3 becomes 597; a wrong build can push HP
     	   				// below zero, which the next tick treats as a loss.
     	   				buildingHP = buildingHP - damageRate;
     	   				mHPBar.setProgress(buildingHP);
     	   			}

     	   		}
         	}
         	public void onFinish() {
         		Intent i = getParent().getIntent();
         		i.putExtra("hive", points);
         		
         		if (i.getExtras().getBoolean("lost") == true) {
         			MHPcountdown.cancel();
         			if (!HiveActivity.this.isFinishing()) {
         	   			initProductionQueue();
         	   			HiveActivity.this.finish();
         	   			HiveActivity.this.onDestroy();
         	   			CleanMediaPlayers(soundStack);
         			}
         		}
         		else {
         			MHPcountdown.start();
         		}
         	}
        };

        // Starts level 1; the timers deliver their callbacks through the main thread's message
        // queue, so the views StartExamination looks up are set before any tick runs.
        StartExamination(1);
      
       
    }
      
      public void setLevel(int leveltoset) {
    	  lvl = leveltoset;
      }
  	
  	  public void setProductionString(String s) {
  		  productionString = s;
  	  }

  	  public void setMinerals(int i) {
  		  minerals = i;
  	  }
  	
      /**
       * Empties only the unit queue; the hotkey queue is cleared separately by initHotkeyQueue.
       */
      public void initProductionQueue() {
    	  while (!productionQueue.isEmpty()) {
    		  productionQueue.poll();
    	  }
      }
    	
      public void initHotkeyQueue() {
    	  while (!hotkeyQueue.isEmpty()) {
    		  hotkeyQueue.poll();
    	  }
      }
      
      /**
      * checks to see if player completed the current trial by checking if the
      * buildorder queue is empty
      * @param order - the queue holding the trial orders
      */
      public void CheckWin(Queue<String> order) {
    	  // Level n requires n units, so an empty sequence moves play to a level one unit longer.
    	  if (order.isEmpty()) {
    		  lvl++;
    		  StartExamination(lvl);
    	  }
      }
      
      /**
       * 
       * @param Unit - the unit to build
       * @param hotkey - the hotkey to build this item
       * @param mineralLoss - amount of minerals to deduct (NOT USED)
       */
      public void ConstructUnit(String Unit, String hotkey, int mineralLoss) {
      	// only deal with the unit if queue is not full
      	if (productionQueue.size() < 5) {
      		// add the unit's name to a String to be displayed
      		productionString = productionString + Unit + " ";
      		// refresh the TextView immediately
      		mQueue.append(Unit + " ");
      		// add unit to the production queue and add associated hotkey to a different queue
      		productionQueue.offer(Unit);
      		hotkeyQueue.offer(hotkey);
          	// restart the timer if the queue was empty before adding this unit and set progess to 0 (to avoid error)
      		while(mProgress.isIndeterminate());
      		// Progress is 0 only when no unit is being built, since onFinish and Cancel reset it;
      		// starting the timer then builds the new head, while a running timer leaves the unit
      		// waiting its turn.
      		int progressState = mProgress.getProgress();
      		if (!productionQueue.isEmpty() && progressState == 0) {
      			MCountdown.start();
      		}
      		// Ends the level here too if the sequence is already empty.
      		CheckWin(levelBuildOrder);
      			
      	}
      	
      }


      /**
       * Resets the queues and the level's views, raises difficulty, then registers the button
       * handlers; levels of 1000 or more skip the reset but still get handlers.
       */
      public void StartExamination(int level) {
    	  String prestring = "Queued : ";
    	  // clear production queues and get a fresh build order
    	  if (level < 1000) {
    		  //restart building HP countdown
    		  MHPcountdown.cancel();
    		  MHPcountdown.start();
    		  
    		  setLevel(level);
        	  setProductionString("");
        	  setMinerals(3000);
    		  initProductionQueue();
    		  initHotkeyQueue();
    		  // Level n draws n random units; they leave the stack in reverse push order, which is
    		  // still random.
    		  Stack<String> tempStack = createBuildOrder(lvl);

    		  //create progress bar
    		  mProgress = (ProgressBar) findViewById(R.id.productionbar);
    		  mProgress.setMax(genericBuildTime);
    		  mProgress.setProgress(0);
    		  mHPBar = (ProgressBar) findViewById(R.id.hpbar);
    		  mHPBar.setMax(buildingMaxHP);
    		  //update HP bar
    		  if (damageRate < 6) { //max 6 damage per second
    			  // Initialize sets 1, so level 1 plays at 2 damage per second and level 5 onward
    			  // at 6.
    			  damageRate++;
    		  }
    		  // Example: 420 HP heals to 500, while 450 HP would pass 500 and is capped at 500.
    		  if (buildingHP+100 <= buildingMaxHP) { //add 100 hp per trial
    			  buildingHP = buildingHP + 100;
    		  }
    		  else {
    			  buildingHP = buildingMaxHP;
    		  }
    		  mHPBar.setProgress(buildingHP);

    		  //display current level number and queue
    		  mLevelDes = (TextView) this.findViewById(R.id.leveldescription);
    		  mLevelDes.setText("Level " + Integer.toString(level) + " - Build the following sequence: ");

    		  //the current seconds remaining for the level
    		  mTimerText = (TextView) this.findViewById(R.id.levelTimer);
    		  mTimerText.setText("seconds remaining : ");

    		  mPoints = (TextView) this.findViewById(R.id.points);
    		  mPoints.setText(Integer.toString(points));

    		  // add bonus points for each successive lvl by 100
    		  if (lvl > 1) {
    			  // Example: starting level 3 adds 300 points; level 1 adds none.
    			  points = points + (lvl * 100);
    			  mPoints.setText(Integer.toString(points));
    		  }

    		  mQueue = (TextView) this.findViewById(R.id.queue);
    		  mQueue.setText(prestring);

      		  
    		  // Each name is shown in the description and queued in the same order, so the display
    		  // matches what checkAnswer expects.
    		  while (!tempStack.empty()) {
    			  mLevelDes.append(" " + tempStack.peek());
    			  levelBuildOrder.offer(tempStack.peek());
    			  tempStack.pop();
        	  
    		  }
    	  }

    	  DButton = (Button)findViewById(R.id.ButtonD);
    	  // setOnClickListener replaces the earlier handler, so registering again every level
    	  // still leaves one handler per button.
    	  DButton.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v) {
    			  // Index 5 is the click sound; the unit name and hotkey letter given to
    			  // ConstructUnit must form one of the pairs checkAnswer accepts.
    			  soundStack.get(5).start();
    			  ConstructUnit("Drone", "D", 100);
    		  }

    	  });

    	  VButton = (Button)findViewById(R.id.ButtonV);
    	  VButton.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v) {
    			  soundStack.get(5).start();
    			  ConstructUnit("Overlord", "V", 125);
    		  }
   
    	  });

    	  QButton = (Button)findViewById(R.id.ButtonQ);
    	  QButton.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v) {
    			  soundStack.get(5).start();
    			  ConstructUnit("Queen", "Q", 125);
    		  }

    	  });

    	  UButton = (Button)findViewById(R.id.ButtonU);
    	  UButton.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v) {
    			  soundStack.get(5).start();
    			  ConstructUnit("Ultralisk", "U", 50);
    		  }

    	  });

    	  BButton = (Button)findViewById(R.id.ButtonB);
    	  BButton.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v) {
    			  soundStack.get(5).start();
    			  ConstructUnit("Broodlord", "B", 50);
    		  }

    	  });
      	
  		  CancelButton = (Button)findViewById(R.id.ButtonCancel);
          CancelButton.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        		  soundStack.get(5).start();
        		  String prestring = "Queued : ";
        		  
        		  // Cancel removes the unit being built, the head of both queues, and restarts the
        		  // 5 s timer for the next one if any remain.
        		  if (!productionQueue.isEmpty()) {
        			  // update the production queue by deleting the first queued unit's name
        			  if (productionString.indexOf(" ") > -1) {
        				  productionString = productionString.substring(productionString.indexOf(" ") + 1);
        				  mQueue.setText(prestring + productionString);
        			  }
        			  else {
        				  mQueue.setText(prestring);
        			  }
        			  //remove the unit from queue list and hotkey associated
        			  productionQueue.poll();
        			  hotkeyQueue.poll();
        			  // restart production countdown and clear progress
        			  MCountdown.cancel();
        			  mProgressStatus = 0;
        			  mProgress.setProgress(0);
        			  //update timer
        			  if (!productionQueue.isEmpty()) {
        				  MCountdown.start();
        			  }
        		  }            
        	  }});
      }
      //randomize the next production unit for the level
      public static String getRandomUnit() {

    	  // nextInt(7) gives 0 to 6: Ultralisk (3 and the default 6) and Broodlord (4 and 5) each
    	  // come up 2 times in 7, the other three units 1 in 7.
    	  switch(generator.nextInt(7)) {
    		  case 0:  return("Drone"); 
    		  case 1:  return("Overlord");
    		  case 2:  return("Queen");
    		  case 3:  return("Ultralisk");
    		  case 4:  return("Broodlord");
    		  case 5:  return("Broodlord");		  		  		  
    		  default:  return("Ultralisk");
    	  }
    	  
      }
      
      public static Stack<String> createBuildOrder(int level) {
    	  
    	  // Levels of 0 or less give an empty stack.
    	  Stack<String> buildOrder = new Stack<String>();
    	  //build stack with desired random order
    	  for (int i = 0; i < level; i++) {
    		  buildOrder.push(getRandomUnit());
    	  }
    	  
    	  return(buildOrder);
      }
    
      public static void CorrectlyBuilt() {
    	  // Example from a fresh streak: the first correct build heals 15, raises bonus to 2 and
    	  // adds 50 points; the second heals 17 and adds 100.
    	  buildingHP = buildingHP + bonus + 15;
    	  if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
    	  // The streak is tested before it is incremented, so bonus steps up on the 1st, 6th, 11th
    	  // and so on correct build in a row.
    	  if (comboStacker % 5 == 0) {
    		  bonus = bonus + 2;
    	  }
    	  mHPBar.setProgress(buildingHP);
    	  comboStacker++;
    	  //updates texview with points earned
    	  points = points + (comboStacker * 100 / (2));
    	  mPoints.setText(Integer.toString(points));
      }
      
      public void PlaySound(String unit, ArrayList<MediaPlayer> s) {

    	  // == compares references; it matches because each unit name reaching here comes from a
    	  // string literal in this class, and equal literals are one interned object. Any other
    	  // string plays nothing.
    	  if (unit == "Drone") {
    		  s.get(0).start();
    	  }
    	  else if (unit == "Overlord") {
    		  s.get(1).start();
    	  }
    	  else if (unit == "Queen") {
    		  s.get(2).start();
    	  }
    	  else if (unit == "Ultralisk") {
    		  s.get(3).start();
    	  }
    	  else if (unit == "Broodlord") {
    		  s.get(4).start();
    	  }
    	  
      }
      
      /**
       * keypress is the hotkey of the unit just finished and order's head is the next unit
       * required; a match removes it and rewards, anything else, including an empty order whose
       * head is null, counts as a mistake.
       */
      public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins) {
    	   if (order.peek() == "Drone" && keypress == "D"){
    			   order.remove();
    			   CorrectlyBuilt();
    	   }
    	   else if (order.peek() == "Overlord" && keypress == "V") {
    		   order.remove();
    		   CorrectlyBuilt();
    	   }
    	   else if (order.peek() == "Queen" && keypress == "Q") {
    		   order.remove();
    		   CorrectlyBuilt();
    	   }
    	   else if (order.peek() == "Ultralisk" && keypress == "U") {
    		   order.remove();
    		   CorrectlyBuilt();
    	   }
    	   else if (order.peek() == "Broodlord" && keypress == "B") {
    		   order.remove();
    		   CorrectlyBuilt();
    	   }
    	   else {
    		   //wrong unit built
    		   buildingHP = buildingHP - 50;
    		   mHPBar.setProgress(buildingHP);
    		   comboStacker = 0;
    		   bonus = 0;

    		   //'fines' the player 150 points for every mistake
    		   if (points >= 200) {
    			   // Example: 250 points drop to 100, while 180 drop to 0 rather than going
    			   // negative.
    			   points = points - 150;
    		   }
    		   else {
    			   points = 0;
    		   }
    		   mPoints.setText(Integer.toString(points));



    	   }
    	   
    	   return order;
      }
     
      public boolean onKeyDown(int keyCode, KeyEvent event) {
   	   	boolean handled = false;
   	   	// Only the first press of a held back key is handled here; other keys get the default
   	   	// handling.
   	   	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
   	  
   	   		MHPcountdown.cancel(); //cancel MHPcountdown
   	   		
   	   		if (!HiveActivity.this.isFinishing()) {
   	   			initProductionQueue();
   	   			HiveActivity.this.finish();
   	   			HiveActivity.this.onDestroy();
   	   			CleanMediaPlayers(soundStack);
   	   		}
   	   		
   	   		//reset the activity
   	   		getParent().getIntent().putExtra("lost", true); //GUI doesn't know you pressed back until here
   	   		// Setting "lost" makes the other screens' timers close them too; then the app's launch
   	   		// activity is started with CLEAR_TOP to begin anew.
   	   		Intent i = getBaseContext().getPackageManager()
   	   				  .getLaunchIntentForPackage( getBaseContext().getPackageName() );
   				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			startActivity(i);
   			if (i.hasExtra("hatchery")) { 
   				i.removeExtra("hatchery");
   			}
   			if (i.hasExtra("lair")) { 
   				i.removeExtra("lair");
   			}
   			if (i.hasExtra("hive")) { 
   				i.removeExtra("hive");
   			}
   			if (i.hasExtra("echamber")) { 
   				i.removeExtra("echamber");
   			}
   			if (i.hasExtra("spire")) { 
   				i.removeExtra("spire");
   			}
   	   		handled = true;
   	   	}
   	   	else {
   	   		handled = super.onKeyDown(keyCode, event);
   	   	}
   	   		

   	   	
   	   	return handled;
 
      }
      
}
