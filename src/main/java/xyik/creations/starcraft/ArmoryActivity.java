package xyik.creations.starcraft;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

/**
 * One timed round: buttons queue upgrades that finish one at a time and are checked against a
 * random build order of the current level's length, while the building loses HP every second.
 */
public class ArmoryActivity extends Activity
{

	private int lvl; //building level 
	private int mProgressStatus;
	private ProgressBar mProgress;
	private static ProgressBar mHPBar;
	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;
	private TextView mLevelDes; //description for the current level
	private TextView mTimerText;
	private TextView mQueue;
	private static TextView mPoints;
	private Button VButton; // Button definitions
	private Button EButton;
	private Button SButton;
	private Button PButton;
	private Button CancelButton;
	private static int genericBuildTime= 20;
	private static  int buildingHP = 500;
	private static int buildingMaxHP = 500;
	private static int damageRate = 1;
	private static int bonus = 0;
	private static int points; //Score
	private String productionString ="";
	private static Random generator = new Random(); // random number generator
	private static int comboStacker = 0; 
	static int minerals; //current count of minerals
	private Queue<String> levelBuildOrder = new LinkedList<String>(); //build order to validate against
	private Queue<String> productionQueue = new LinkedList<String>(); //queued units
	private Queue<String> hotkeyQueue = new LinkedList<String>(); //hotkeys queued(for validation)
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();
	
	public void CleanMediaPlayers (ArrayList<MediaPlayer> players)
	{
		for (int i=0; i< players.size(); i++)
		{	

			// if media player is active, then stop it before releasing memory
			if (players.get(i).isPlaying())
			players.get(i).stop();
			
			//release memory
			players.get(i).release();
		}
		players.clear();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The timers restart themselves and the statics outlive this screen: stop and let go of all.
		MCountdown.cancel();
		MHPcountdown.cancel();
		CleanMediaPlayers(soundStack);
		mHPBar = null;
		mPoints = null;
	}
	
	public void Initialize()
	{
		// This overrides the field's initial 20: the production bar's max is 25, one step per tick.
		genericBuildTime = 25;
		buildingHP = 500;
		damageRate=1;
		buildingMaxHP = 500;
		bonus = 0;
		points = 0;
		comboStacker = 0;
		// Releasing earlier players first keeps the list at exactly these two entries, so indices
		// 0 and 1 stay correct.
		CleanMediaPlayers(soundStack);
		MediaPlayer upgradeSound = MediaPlayer.create(getApplicationContext(), R.raw.alert_terranupgradecomplete);
		// Index 0 must stay the completion sound used by PlaySound, and index 1 the click sound
		// every button plays.
		soundStack.add(0,upgradeSound);
		MediaPlayer buttonsound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
		soundStack.add(1,buttonsound);	
	}
	
	
@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.armory_examination);
	Initialize();
	// A 5 second build ticking every 200 ms, with each tick adding one step to mProgress.
	MCountdown= new CountDownTimer(5000,200){
		
		@Override
		public void onTick(long millisUntilFinished) 
		{

		
			// The hosting parent's intent is shared state: "lost" and each building's score live
			// in its extras.
			Intent mLosing = getParent().getIntent();	
			if (mLosing.getExtras().getBoolean("lost"))
			{
				MCountdown.cancel();
				if (!isFinishing()) {     
					initProductionQueue();
					finish();
					onDestroy();
					CleanMediaPlayers(soundStack);
				}
			}
			else
			{
				// Integer division rounds down, so 4800 ms shows 5, not 4.
				mTimerText.setText("seconds remaining: " + (millisUntilFinished / 1000 + 1));
				mProgressStatus += 1;
				mProgress.setProgress(mProgressStatus);			
			}
		}

			
		@Override
		public void onFinish() 
		{
		
			String prestring = "Queued : ";
			if (!productionQueue.isEmpty())  //ensure that the queue is not empty before adjusting the queue
			{
				
				// productionString holds space-separated names with a trailing space. Cutting
				// after the first space turns "ShipPlating VehicleArmor " into "VehicleArmor ".
				if (productionString.indexOf(" ") > -1) //ensure that there is an item in the queue string before updating
				{
					//remove the first item from the queue string
					productionString= productionString.substring((productionString.indexOf(" ")+1));
					mQueue.setText(prestring+productionString);
				}
				else
				{
					mQueue.setText(prestring);
				}
				
				// The hotkey and unit queues are offered together in ConstructUnit, so their heads
				// belong to the same build. Peek before both polls, then test for the win.
				PlaySound(productionQueue.peek(), soundStack); //play the completion sound
				levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder,minerals);  //check if built correctly
				hotkeyQueue.poll(); //remove hotkey after check
				productionQueue.poll(); //remove first unit from the  queue
				CheckWin(levelBuildOrder); //check if the next item will allow us to advance
			}
			// A progress of 0 tells ConstructUnit that no build is running.
			mProgressStatus=0;
			mProgress.setProgress(0);
			mTimerText.setText("done!");

			Intent mLosing = getParent().getIntent();	
			if (mLosing.getExtras().getBoolean("lost"))
			{
				MCountdown.cancel();
				if (!isFinishing()) {     
					initProductionQueue();
					finish();
					onDestroy();
					CleanMediaPlayers(soundStack);
				}
			}
			else
			{
				//if there are no items queued, then don't start the timer. otherwise keep building
				if (!productionQueue.isEmpty())		
					MCountdown.start();
			}
		}
	};
	
	// Drains damageRate HP each second. onFinish restarts it, so the drain never stops while
	// playing.
	MHPcountdown= new CountDownTimer(50000,1000){

		
		@Override
		public void onTick(long millisUntilFinished) 
		{
		
			//create intent to check if losing
			Intent mLosing = getParent().getIntent();	
			// Writes the score on every tick so the loser screen can collect it from the parent's
			// extras.
			mLosing.putExtra("armory", points);
			if (mLosing.getExtras().getBoolean("lost"))
			{
				MHPcountdown.cancel();
				if (!isFinishing()) 
				{     
					initProductionQueue();
					finish();
					onDestroy();
					CleanMediaPlayers(soundStack);
				}
			}
			else
			{
				if (buildingHP<=0)  //if building is dead
				{
					// Setting "lost" on the parent's intent makes every timer that reads it finish
					// its own activity.
					mLosing.putExtra("lost", true);
					CleanMediaPlayers(soundStack);
					// A building with no recorded score reports 0.
					int barrackspoints = 0;
					int factorypoints = 0;
					int starportpoints = 0;
					int ebaypoints = 0;
					//get the points from previous activities
					Bundle extras = getParent().getIntent().getExtras();
					if (extras != null)
					{   
						if (extras.containsKey("factory"))
						{
							factorypoints = extras.getInt("factory");
						}
						
						if (extras.containsKey("starport"))
						{
							starportpoints = extras.getInt("starport");
						}
						
						if (extras.containsKey("barracks"))
						{
							barrackspoints = extras.getInt("barracks");	
						}		
						if (extras.containsKey("ebay"))
						{
							ebaypoints = extras.getInt("ebay");	
						}
					}
					Intent intent = new Intent(ArmoryActivity.this, LoserScreen.class);
					//Add the scores to the intent
					intent.putExtra("barracks", barrackspoints);
					intent.putExtra("factory", factorypoints);
					intent.putExtra("starport", starportpoints);
					intent.putExtra("ebay", ebaypoints);
					intent.putExtra("armory", points);			  
					MHPcountdown.cancel();
					startActivity(intent);
					if (!isFinishing()) 
					{     
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else
				{			
					//otherwise, deal damage to the HP bar every timer tick
					buildingHP=buildingHP-damageRate;
					mHPBar.setProgress(buildingHP);
				}
			}
		}

			
		@Override
		public void onFinish() {
		
			//create intent to check if losing
			Intent mLosing = getParent().getIntent();	
			mLosing.putExtra("armory", points);
			if (mLosing.getExtras().getBoolean("lost"))
			{
				MHPcountdown.cancel();
				if (!isFinishing()) {     
					initProductionQueue();
					finish();
					onDestroy();
					CleanMediaPlayers(soundStack);
				}
			}
			else
			{
				MHPcountdown.start(); //reset the HP timer
			}
		}
		};
		
		StartExamination(1);
	}

	//helper functions for countdown
	public void setLevel(int leveltoset)
	{
		lvl= leveltoset;
	}
	
	public void setProductionString (String s)
	{
		productionString= s;
	}
	
	public void setMinerals (int amount)
	{
		minerals = amount;
	}
	
	public void initProductionQueue()
	{
		//keep polling until the queue is empty
		while (!productionQueue.isEmpty())
		{
			productionQueue.poll();
		}
	}
	
	public void initHotkeyQueue()
	{
		while (!hotkeyQueue.isEmpty())
		{
			hotkeyQueue.poll();
		}
	}
	
	/**
	 * The order only empties once every required item was built correctly, which advances the
	 * level.
	 */
	public void CheckWin(Queue<String> order)
	{
		//if queue is empty, then the level is completed
		if (order.isEmpty())
		{
			//increment level and start building
			lvl++;
			StartExamination(lvl);
		}

	}
	
	public void ConstructUnit(String Unit, String hotkey, int mineralLoss)
	{
		//only construct a unit if the queue size <5
		if (productionQueue.size() < 5)
		{
			productionString = productionString + Unit +" ";
			mQueue.append(Unit +" ");
			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey);
			while (mProgress.isIndeterminate()) {};//make sure the progress bar is ready
			int progressState = mProgress.getProgress();

			//only start the timer if not currently building and the queue is not empty
			if ((!productionQueue.isEmpty()) && progressState==0)
				MCountdown.start();		
			CheckWin(levelBuildOrder);
		}
	}
	
	public void StartExamination(int level)
	{
	// The build order length equals the level, so the level stays below 1000.
	if (level < 1000) 
	{
		//Set all default values for the next level
		MHPcountdown.cancel();
		MHPcountdown.start();
		setLevel(level);
		setProductionString("");
		setMinerals(3000);
		initProductionQueue();
		initHotkeyQueue();
		Stack<String> tempStack = createBuildOrder(lvl); //Random units based on the level passed

		//Progress bar definition and initialization
		 mProgress = (ProgressBar) findViewById(R.id.productionbar);
		 mProgress.setMax(genericBuildTime);
		 mProgress.setProgress(0);
		 
		 //HP bar definition and initialization
		 mHPBar = (ProgressBar) findViewById(R.id.hpbar);
		 mHPBar.setMax(buildingMaxHP);
		 
		 // Starts at 1 after Initialize and rises by one per level, up to 6.
		 if (damageRate<6) //don't increment damage rate past a certain point or the game becomes impossible
		 {
			 damageRate+=1; //increase the amount of damage per second the building receives
		 }
		// Heals 100 per level without passing the maximum: 450 becomes 500, 300 becomes 400.
		if ((buildingHP+100)<=buildingMaxHP) //increment the health to the maximum value
		{
			  buildingHP = buildingHP+100;
		}
		else
		{
			  buildingHP=buildingMaxHP; //set it to the maximum value
		}
		 mHPBar.setProgress(buildingHP);
		 //Set Description
		mLevelDes = (TextView) findViewById(R.id.leveldescription);
		mLevelDes.setText("Level " +Integer.toString(level)+" - Build the following sequence: ");

		mTimerText= (TextView) findViewById(R.id.levelTimer);
		mTimerText.setText("seconds remaining : ");
		
		mPoints= (TextView) findViewById(R.id.points);
		mPoints.setText(Integer.toString(points));
		//don't award points on the first level
		if (lvl >1)
		{
			points+=(lvl*100);
			mPoints.setText(Integer.toString(points));
		}
		
		mQueue = (TextView) findViewById(R.id.queue); //the string used by the queue
		mQueue.setText("Queued : ");
 		//write the build order
		while (!tempStack.empty())
		{
			mLevelDes.append(" "+tempStack.peek()); //write the peek string to the screen
			levelBuildOrder.offer(tempStack.peek()); //move the build order to the queue so we can build the items in the correct order
			tempStack.pop(); //dequeue the peek string
		}
	}
		// setOnClickListener replaces any earlier listener, so setting them again each level does
		// not stack handlers.
		VButton = (Button) findViewById(R.id.ButtonV);
		VButton.setOnClickListener(new View.OnClickListener() 
		{	
		public void onClick(View v) 
		{		
			soundStack.get(1).start(); //ui_button0 needs to be the second action in the media stack
			ConstructUnit("VehicleWeapons", "V", 100);
		}
		});
		
		EButton = (Button) findViewById(R.id.ButtonE);
		EButton.setOnClickListener(new View.OnClickListener() 
		{		
		public void onClick(View v) 
		{		
			soundStack.get(1).start(); //ui_button0 needs to be the second action in the media stack
			ConstructUnit("VehicleArmor", "E", 125);
		}
		});
		
		SButton = (Button) findViewById(R.id.ButtonS);
		SButton.setOnClickListener(new View.OnClickListener() 
		{		
		public void onClick(View v) 
		{		
			soundStack.get(1).start(); //ui_button0 needs to be the second action in the media stack
			ConstructUnit("ShipWeapons", "S", 125);
		}
		});
		
		PButton = (Button) findViewById(R.id.ButtonP);
		PButton.setOnClickListener(new View.OnClickListener() 
		{	
		public void onClick(View v) 
		{					
			soundStack.get(1).start(); //ui_button0 needs to be the second action in the media stack
			ConstructUnit("ShipPlating", "P", 50);
		}		
		});
		
		CancelButton = (Button) findViewById(R.id.ButtonCancel);
		CancelButton.setOnClickListener(new View.OnClickListener() 
		{		
		public void onClick(View v) 
		{					
			// Drops the head item, the one being built, and restarts the 5 second build for the
			// next one.
			soundStack.get(1).start(); //ui_button0 needs to be the second action in the media stack	
			String prestring = "Queued : ";
			if (!productionQueue.isEmpty())  //ensure that the queue is not empty before adjusting the queue
			{
				
				if (productionString.indexOf(" ") > -1) //verify that there is an item in the queue string
				{
					//remove the first item from the queue string
					productionString= productionString.substring((productionString.indexOf(" ")+1));
					mQueue.setText(prestring+productionString);
				}
				else
				{
					mQueue.setText(prestring);
				}
				
				productionQueue.poll();   //remove the first item
				hotkeyQueue.poll();
				
				MCountdown.cancel();
				mProgressStatus=0;
				mProgress.setProgress(0);
				if (!productionQueue.isEmpty())  //only start the countdown again if the queue is not empty
				{
					MCountdown.start();	
				}
			}

		}
		});	
	}
	
	public static String getRandomUnit() 
	{
		// nextInt(4) returns 0 to 3. The default branch covers 3.
		int choice = generator.nextInt(4);
		String unit ="";
		switch (choice)
			{
				case 0:
					unit = "VehicleWeapons";
					break;
				case 1:
					unit = "VehicleArmor";
					break;
				case 2:
					unit = "ShipWeapons";
					break;
				default:
					unit = "ShipPlating";
					break;
			}
		return unit;
	} 
	
	public static Stack<String> createBuildOrder(int level) 
	{
		//create a new stack item that pushes the units as they're generated
		Stack<String> buildOrder = new Stack<String>();
		
		for(int i = 0; i < level; i++)
		{
			//Add a random unit to the stack
			buildOrder.push(getRandomUnit());
		}
		
		return buildOrder;
	}
	
	/**
	 * Heals 15 plus bonus, up to buildingMaxHP. The bonus grows by 2 when comboStacker is
	 * a multiple of 5 before the increment, so on the 1st, 6th, 11th correct build in a row.
	 * Points then add comboStacker*50, so three correct builds give 50, 100 and 150.
	 */
	public static void CorrectlyBuilt()
	{
		//add health to the building, can increase if multiple builds in row		
		buildingHP =buildingHP + (bonus+15);
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;

		//change the bonus hp if need. static health initially
		if (comboStacker%5==0)
			bonus=bonus+2;
		
		mHPBar.setProgress(buildingHP);
		comboStacker++;
		
		//calculate the points based on the size of the combo then award it
		points= points +(comboStacker *100/2);
		mPoints.setText(Integer.toString(points));
	}
	
	/**
	 * Every unit shares the completion sound at index 0.
	 */
	public void PlaySound (String unit, ArrayList<MediaPlayer> sounds)
	{
		sounds.get(0).start();
	}
	
	/**
	 * A wrong or out-of-order build costs 50 HP, resets the combo and bonus, and takes 150 points
	 * or drops to 0 below 200 (250 becomes 100, 180 becomes 0).
	 */
	public static Queue<String> checkAnswer (String keypress, Queue<String> order, int mins)
	{
		
		if(order.peek() == "VehicleWeapons" && keypress =="V")
		{
			order.remove();
			CorrectlyBuilt();
		}
		else if (order.peek() == "VehicleArmor" && keypress =="E")
		{
			order.remove();
			CorrectlyBuilt();
		}
		else if (order.peek() == "ShipWeapons" && keypress =="S")
		{
			order.remove();
			CorrectlyBuilt();
		}
		else if (order.peek() == "ShipPlating" && keypress=="P")
		{
			order.remove();
			CorrectlyBuilt();
		}		
		else
		{
			buildingHP=buildingHP-50;
			mHPBar.setProgress(buildingHP);
			comboStacker=0;
			bonus = 0;
			//penalize scoring if the user gets anything wrong
			if (points>=200)
				points -= 150;
			else
				points = 0;
			mPoints.setText(Integer.toString(points));
		}
		return order;
	}
	
	/**
	 * Back ends the whole game: it marks it lost for the parent and returns to the launcher
	 * activity with CLEAR_TOP. Returning true consumes the key.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean handled = false;
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			MHPcountdown.cancel();
			if (!isFinishing())
			{     
				initProductionQueue();
				finish();
				onDestroy();
				CleanMediaPlayers(soundStack);
			}
			Intent mLosing = getParent().getIntent();	
			mLosing.putExtra("lost", true);
			PackageManager pm = getBaseContext().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			//clear any leftover score extras
			if (intent.hasExtra("barracks"))
				intent.removeExtra("barracks");
			if (intent.hasExtra("factory"))
				intent.removeExtra("factory");
			if (intent.hasExtra("starport"))
				intent.removeExtra("starport");
			if (intent.hasExtra("ebay"))
				intent.removeExtra("ebay");
			if (intent.hasExtra("armory"))
				intent.removeExtra("armory");
	        handled = true;
	    }else
	        handled = super.onKeyDown(keyCode, event);
	    return handled;
	}
}
