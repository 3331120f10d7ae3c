/*
 * An Android screen for a timed hotkey drill. Each level shows a random sequence of unit names,
 * and the player queues units with buttons. A five-second production timer finishes the head of
 * the queue and grades its hotkey against the sequence. Correct builds heal the building and add
 * points; wrong ones damage it and reset the combo. A second timer drains building HP every
 * second. When HP reaches zero it marks the shared parent intent as lost and opens LoserScreen
 * with the score extras. HP, points, bonus and combo are statics shared with the static grading
 * methods. onCreate must run Initialize and build both timers before StartExamination starts the
 * HP timer.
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

public class GatewayActivity extends Activity
{
	/**
	 * Set to 3000 at each level start by setMinerals and passed into checkAnswer as mins.
	 */
	static int minerals;
	private Button ZButton;
	private Button SButton;
	private Button DButton;
	private Button EButton;
	private Button TButton;
	private Button CancelButton;
	private int lvl;
	private TextView mLevelDes;
	private ProgressBar mProgress;
	/**
	 * Static, like mPoints, so the static methods CorrectlyBuilt and checkAnswer can update the
	 * screen; onDestroy nulls both.
	 */
	private static ProgressBar mHPBar;
	private int mProgressStatus;
	private TextView mTimerText;
	private TextView mQueue;
	private static TextView mPoints;
	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;
	/**
	 * Initialize overwrites this with 25 before first use. That matches MCountdown's 5000 ms / 200
	 * ms = 25 ticks, so the production bar fills over one build.
	 */
	private static int genericBuildTime = 20;
	private static int buildingHP = 500;
	private static int buildingMaxHP = 500;
	/**
	 * HP drained per second by MHPcountdown. Starts at 1 and gains 1 at each level start until it
	 * reaches 6, so level 1 drains 2 per second and level 5 onward drains 6.
	 */
	private static int damageRate = 1;
	private static int points = 0;
	private static int bonus = 0;
	/**
	 * Queued unit names, each followed by one space. Finishing or cancelling a build cuts
	 * everything up to the first space, dropping the oldest name.
	 */
	private String productionString = "";
	/**
	 * Units still to build this level, in order. checkAnswer compares the head; once this is empty
	 * the level is won.
	 */
	private Queue<String> levelBuildOrder = new LinkedList<String>();
	/**
	 * productionQueue and hotkeyQueue are kept parallel. Each click offers to both, and each
	 * completion or cancel polls both, so their heads describe the same unit.
	 */
	private Queue<String> productionQueue = new LinkedList<String>();
	private Queue<String> hotkeyQueue = new LinkedList<String>();
	/**
	 * Indices are fixed by Initialize: 0–4 are the unit sounds PlaySound uses, and 5 is the button
	 * click.
	 */
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();
	private static Random generator = new Random();
	/**
	 * Count of consecutive correct builds; checkAnswer's penalty branch resets it to 0.
	 */
	private static int comboStacker = 0;
    
    /**
     * Stops any player still playing, releases every player, then clears the list so Initialize
     * can refill it. Released players cannot be started again.
     */
    public void CleanMediaPlayers(ArrayList<MediaPlayer> players)
    {
    	for (int i = 0; i<players.size(); i++)
    	{
    		if (players.get(i).isPlaying()) {players.get(i).stop();}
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
    
    /**
     * Resets the static game state, which outlives any one instance of this screen, then rebuilds
     * the sound list.
     */
    public void Initialize()
    {
    	genericBuildTime = 25;
		buildingHP = 500;
		damageRate = 1;
		buildingMaxHP = 500;
		bonus = 0;
		points = 0;
		comboStacker = 0;
    	
		// Releases players left from an earlier run before creating new ones; on the first call
		// the list is empty.
		CleanMediaPlayers(soundStack);
		
		//Sounds
		MediaPlayer zealotSound = MediaPlayer.create(getApplicationContext(), R.raw.zealot_attack03);
		soundStack.add(0, zealotSound);
		MediaPlayer stalkerSound = MediaPlayer.create(getApplicationContext(), R.raw.stalker_attack00);
		soundStack.add(1, stalkerSound);
		MediaPlayer sentrySound = MediaPlayer.create(getApplicationContext(), R.raw.disruptor_ready00);
        soundStack.add(2, sentrySound);
        MediaPlayer darkTemplarSound = MediaPlayer.create(getApplicationContext(), R.raw.darktemplar_attack01);
        soundStack.add(3, darkTemplarSound);
        MediaPlayer highTemplarSound = MediaPlayer.create(getApplicationContext(), R.raw.hightemplar_attack00);
        soundStack.add(4, highTemplarSound);
        MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
        soundStack.add(5, buildSound);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before StartExamination looks up views by id.
        setContentView(R.layout.gateway_examination);
        Initialize();
        
        //Initialize Countdowns
        MCountdown = new CountDownTimer(5000, 200)
        {
        	public void onTick(long millisUntilFinished)
        	{
        		//Stop if the game has been lost
        		Intent parIntent = getParent().getIntent();

    			if(parIntent.getExtras().getBoolean("lost")) 
    			{
    				MCountdown.cancel();
    				// The isFinishing guard keeps the teardown from running again once the screen
    				// is already closing.
    				if(!isFinishing())
    				{
    				  initProductionQueue();
    			      finish();
    				  onDestroy();
    				  CleanMediaPlayers(soundStack);
    				}
    			}
    			else {
    			
    			//Update the timer on screen
        		mTimerText.setText("seconds remaining: " + (millisUntilFinished / 1000 + 1));
                
        		//Update the progress bar
                mProgressStatus += 1;
                mProgress.setProgress(mProgressStatus);
               }	
        	}
        	
        	// A unit finished: drop its name from the display, play its sound, and grade its
        	// hotkey. Then poll both queues and check for a level win.
        	public void onFinish()
        	{
        	   String prestring = "Queued : ";
        	   if (!productionQueue.isEmpty())
        	   {
               // Example: "Zealot Stalker " has its first space at index 6, leaving "Stalker ".
               // With no space left, only the prefix is shown.
               if (productionString.indexOf(" ") > -1)
               {
               productionString = productionString.substring(productionString.indexOf(" ") + 1);
               mQueue.setText(prestring + productionString);
               }
               else {mQueue.setText(prestring);}
               
               PlaySound(productionQueue.peek(), soundStack);
               // Peeks the hotkey before the poll below, so the grade uses the unit that just
               // finished.
               levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals);
				hotkeyQueue.poll();
				productionQueue.poll();
				CheckWin(levelBuildOrder);
	           }
				
				// Resetting the bar to 0 is what lets ConstructUnit start a new countdown later.
				mProgressStatus = 0;
				mProgress.setProgress(0);
				mTimerText.setText("done!");
				
				//Stop if the game has been lost
	        		Intent parIntent = getParent().getIntent();

	    			if(parIntent.getExtras().getBoolean("lost")) 
	    			{
	    				MCountdown.cancel();
	    				if(!isFinishing())
	    				{
	    				  initProductionQueue();
	    			      finish();
	    				  onDestroy();
	    				  CleanMediaPlayers(soundStack);
	    				}
	    			}
	    			else {
				//If there are items in the queue, start building again
				if (!productionQueue.isEmpty()) {MCountdown.start();}
    			}
    		}
        };
        
        // Drains building HP in 1000 ms ticks over a 50 s window; onFinish restarts it, so the
        // drain never stops on its own.
        MHPcountdown = new CountDownTimer(50000, 1000)
        {
        	public void onTick(long millisUntilFinished)
        	{
        		//Stop if the game has been lost
        		Intent parIntent = getParent().getIntent();
        		// Publishes this screen's points to the parent under "gateway" every second.
        		parIntent.putExtra("gateway", points);

    			if(parIntent.getExtras().getBoolean("lost")) 
    			{
    				MHPcountdown.cancel();
    				if(!isFinishing())
    				{
    				  initProductionQueue();
    			      finish();
    				  onDestroy();
    				  CleanMediaPlayers(soundStack);
    				}
    			}
    			else {
    			
        		if (buildingHP <= 0)
        		{
        			//Putting the points into the intent
        			parIntent.putExtra("lost", true);        		
                	// Scores of the other screens come from the parent's extras, defaulting to 0
                	// when absent, and go to LoserScreen with this screen's points.
                	int stargatepoints=0;
                	int roboticspoints=0;
                	int forgepoints=0;
                	int cyberneticspoints=0;
                	
                	Bundle extras = getParent().getIntent().getExtras();
                	
                	if (extras != null) 
                	{ 
                	  if (extras.containsKey("stargate")) {stargatepoints=extras.getInt("stargate");}
                	  if (extras.containsKey("robotics")) {roboticspoints=extras.getInt("robotics");}
                	  if (extras.containsKey("forge")) {forgepoints=extras.getInt("forge");}
                	  if (extras.containsKey("cybernetics")) {cyberneticspoints=extras.getInt("cybernetics");}   
                	}
        		
                    Intent loseIntent = new Intent(GatewayActivity.this, LoserScreen.class);
                    loseIntent.putExtra("stargate", stargatepoints);
                    loseIntent.putExtra("gateway", points);
                    loseIntent.putExtra("robotics", roboticspoints);
                    loseIntent.putExtra("forge", forgepoints);
                    loseIntent.putExtra("cybernetics", cyberneticspoints);
                    MHPcountdown.cancel();
                    startActivity(loseIntent);
                	
                	if(!isFinishing())
                	{
                	  initProductionQueue();
                      finish();
                	  onDestroy();
                	  CleanMediaPlayers(soundStack);
                	}
                }
        		else 
        		{
        		buildingHP -= damageRate;
        		mHPBar.setProgress(buildingHP);
        		}
    			}
        	}
        	
        	public void onFinish()
        	{
        		Intent i = getParent().getIntent();
        		i.putExtra("gateway", points); 
        		
        		if(i.getExtras().getBoolean("lost")) 
    			{
    				MHPcountdown.cancel();
    				if(!isFinishing())
    				{
    				  initProductionQueue();
    			      finish();
    				  onDestroy();
    				  CleanMediaPlayers(soundStack);
    				}
    			}
    			else MHPcountdown.start();
    		}
        };
        
        // Must come after both timers exist, since StartExamination cancels and starts
        // MHPcountdown.
        StartExamination(1);
    }
    
    public void setLevel(int leveltoset)
    {
    	lvl = leveltoset;
    }
    
    public void setProductionString(String productionText)
    {
    	productionString = productionText;
    }
    
    public void setMinerals(int mineralCount)
    {
    	minerals = mineralCount;
    }
    
    /**
     * Empties only productionQueue; hotkeyQueue is cleared separately by initHotkeyQueue.
     */
    public void initProductionQueue ()
    {
    	while (!productionQueue.isEmpty())
    	{
    		productionQueue.poll();
    	}
    }
    
    public void initHotkeyQueue ()
    {
    	while ( !hotkeyQueue.isEmpty() )
    	{
    		hotkeyQueue.poll();
    	}
    }
    
    /**
     * The next level's build order is one unit longer, because StartExamination passes lvl to
     * createBuildOrder.
     */
    public void CheckWin (Queue<String> order)
    { 
    	//If the build order is complete, advance to the next level
		if (order.isEmpty())
		{
			lvl += 1;
			StartExamination(lvl);
		}    	
    }
    
    public void ConstructUnit(String Unit, String hotkey, int mineralLoss)
    {
    	// At most 5 units can be queued; further clicks do nothing.
    	if (productionQueue.size() < 5)
    	{
    		productionString = productionString + Unit + " ";
			mQueue.append(Unit + " ");	
			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey);
			//check the progress of progressbar
			while (mProgress.isIndeterminate()) {}
			int progressState = mProgress.getProgress();
			
			//if the production queue still has stuff after the last item just finished, do not start new countdown until the progress bar resets
				if (!productionQueue.isEmpty() && progressState == 0)
				{
					MCountdown.start();
				}
					CheckWin(levelBuildOrder);
    	}
    }
    
    public void StartExamination(int level)
    {
    	// Level setup runs only below level 1000; the button listeners below are attached on every
    	// call.
    	if (level < 1000)
		{
		// Cancel then start restarts the full 50 s HP window for the new level.
		MHPcountdown.cancel();
		MHPcountdown.start();
		setLevel(level);
		setProductionString("");
		setMinerals(3000);
		initProductionQueue();
		initHotkeyQueue();
		
		Stack<String> tempStack = createBuildOrder(lvl);
			
		mProgress = (ProgressBar) findViewById(R.id.productionbar);
		mProgress.setMax(genericBuildTime);
        mProgress.setProgress(0);
        
        mHPBar = (ProgressBar) findViewById(R.id.hpbar);
        mHPBar.setMax(buildingMaxHP);
        
        if (damageRate < 6) {damageRate += 1;}
        
        // Level-start heal of 100, capped at max: 300 becomes 400, and 450 becomes 500 instead of
        // 550.
        if (buildingHP+100 <= buildingMaxHP) {buildingHP += 100;} 
        else 
        {
        	buildingHP = buildingMaxHP;
        }
        mHPBar.setProgress(buildingHP);
		
        mLevelDes = (TextView) findViewById(R.id.leveldescription);
		mLevelDes.setText("Level " + Integer.toString(level) + " - Build the following sequence: ");
		
		mTimerText = (TextView) findViewById(R.id.levelTimer);
		mTimerText.setText("seconds remaining : ");
			
		mPoints = (TextView) findViewById(R.id.points);
		mPoints.setText(Integer.toString(points));
		// Level bonus of lvl*100: reaching level 2 adds 200, and level 3 adds 300.
		if (lvl > 1) 
		{
			points += (lvl*100); 
			mPoints.setText(Integer.toString(points));
		}

		mQueue = (TextView) findViewById(R.id.queue);
		mQueue.setText("Queued : ");
		
		// levelBuildOrder is empty on both paths here: it starts empty, and CheckWin calls only
		// when it is. The displayed sequence and the graded order are filled from the same pops,
		// so they match.
		while (!tempStack.empty())
		{
			mLevelDes.append(" " + tempStack.peek());
			levelBuildOrder.offer(tempStack.peek());
			tempStack.pop();
		}	
		
		}		
		
		// Each unit button plays the click sound and queues its unit with the hotkey letter that
		// checkAnswer pairs with that unit.
		ZButton = (Button) findViewById (R.id.ButtonZ);
		ZButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				soundStack.get(5).start();
				ConstructUnit("Zealot", "Z", 100);
				}
        });
		
		SButton = (Button) findViewById (R.id.ButtonS);
		SButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				soundStack.get(5).start();
				ConstructUnit("Stalker", "S", 125);
				}
        });
		
		DButton = (Button) findViewById (R.id.ButtonD);
		DButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				soundStack.get(5).start();
				ConstructUnit("DarkTemplar", "D", 125);
				}
        });
		
		EButton = (Button) findViewById (R.id.ButtonE);
		EButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				soundStack.get(5).start();
				ConstructUnit("Sentry", "E", 50);
				}
        });
		
		TButton = (Button) findViewById (R.id.ButtonT);
		TButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				soundStack.get(5).start();
				ConstructUnit("HighTemplar", "T", 50);
				}
        });
		
	// Cancels the unit at the head of the queue without grading it. It resets the bar and restarts
	// the timer if others remain.
	CancelButton = (Button) findViewById (R.id.ButtonCancel);
	CancelButton.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v)
		{
			soundStack.get(5).start();
			String prestring = "Queued : ";
			if (!productionQueue.isEmpty())
			{
			if (productionString.indexOf(" ") > -1)
			{
				productionString = productionString.substring(productionString.indexOf(" ") + 1);
				mQueue.setText(prestring + productionString);
			}
			else {mQueue.setText(prestring);}
			productionQueue.poll();
			hotkeyQueue.poll();
			MCountdown.cancel();
			mProgressStatus = 0;
			mProgress.setProgress(0);
			if (!productionQueue.isEmpty()) {MCountdown.start();}
			}
		}
    });
	}
    
    
    /**
     * nextInt(5) yields 0–4, one unit each, so every unit has an equal chance.
     */
    public static String getRandomUnit()
    {
    	int i = generator.nextInt(5);
    	String Unit;
    	switch (i)
        {
        case 0: Unit = "Stalker";
                break;
        case 1: Unit = "Zealot";
                break;
        case 2: Unit = "Sentry";
                break;
        case 3: Unit = "DarkTemplar";
                break;
        default: Unit = "HighTemplar";
                break;
        }
    	
    	return Unit;
    }
    
    /**
     * Pushes level random units; a level of 0 or less gives an empty stack.
     */
    public static Stack<String> createBuildOrder(int level)
    {
    	Stack<String> buildOrder = new Stack<String>();
    	for (int i = 0; i<level; i++)
    	{
    		buildOrder.push(getRandomUnit());
    	}
    	return buildOrder;
    }
    
    /**
     * Static so the static checkAnswer can call it; it works only on the static fields and views.
     */
    public static void CorrectlyBuilt()
    {
    	// The heal is bonus + 15, capped at buildingMaxHP. bonus grows by 2 whenever
    	// comboStacker is a multiple of 5 before the increment, so on the 1st, 6th and 11th
    	// correct build in a row. Points then add comboStacker*50: 50, 100, 150 for the first
    	// three.
    	buildingHP += (bonus+15);
    	if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		if (comboStacker%5 == 0) {bonus += 2;}
		mHPBar.setProgress(buildingHP);
		comboStacker += 1;
		points += (comboStacker*100/2);
		mPoints.setText(Integer.toString(points));
    }
    
    /**
     * Maps the unit name to sound indices 0–4 laid out in Initialize; a name not listed plays
     * nothing.
     */
    public void PlaySound(String unit, ArrayList<MediaPlayer> sound)
    {
    	if (unit == "Zealot") {sound.get(0).start();}
		else if (unit == "Stalker") {sound.get(1).start();}
		else if (unit == "Sentry") {sound.get(2).start();}
		else if (unit == "DarkTemplar") {sound.get(3).start();}
		else if (unit == "HighTemplar") {sound.get(4).start();} 
    }
    
    /**
     * Grades one finished build against the head of order and returns the same queue. An empty
     * order (peek gives null) falls to the penalty branch.
     */
    public static Queue<String> checkAnswer (String keypress, Queue<String> order, int mins)
	{ 
		//If the first hotkey does not match, the building loses HP, the combo resets and points are deducted
		if (order.peek() == "Zealot" && keypress == "Z") 
		{
			order.remove(); 
			CorrectlyBuilt();
		}
		else if (order.peek() == "Stalker" && keypress == "S")
		{
			order.remove(); 
			CorrectlyBuilt();
		}
		else if (order.peek() == "Sentry" && keypress == "E")
		{
			order.remove(); 
			CorrectlyBuilt();
		}
		else if (order.peek() == "DarkTemplar" && keypress == "D")
		{
			order.remove(); 
			CorrectlyBuilt();
		}
		else if (order.peek() == "HighTemplar" && keypress == "T")
		{
			order.remove(); 
			CorrectlyBuilt();
		}
		
		else
		{
			// HP can go below zero here; the loss itself is detected by the HP timer's next tick.
			buildingHP -= 50;
			mHPBar.setProgress(buildingHP);
			comboStacker = 0;
			bonus = 0;
			// Example: 300 points become 150, and 180 become 0.
			if (points >= 200) {points -= 150;}
			else {points = 0;}
			mPoints.setText(Integer.toString(points));
		}
		return order;
	}
    
    //Go to Main Menu
    @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	{

	    // Only the first back press (repeat count 0) is handled; other keys go to the default
	    // handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
	    {		
		        MHPcountdown.cancel();
		        if(!isFinishing())
		        {
		    	initProductionQueue();
		        finish();
		        onDestroy();
		        CleanMediaPlayers(soundStack);
		        }
		        
		        // Marking the parent intent as lost makes the timer checks stop rather than
		        // continue the game.
		        getParent().getIntent().putExtra("lost", true);
	            Intent i = getBaseContext().getPackageManager()
	            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	            // CLEAR_TOP brings the app's launch screen forward, closing the screens above it.
	            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(i);
	            
	            if(i.hasExtra("gateway")) {
	    			i.removeExtra("gateway");
	    		}
	    		if(i.hasExtra("stargate")) {
	    			i.removeExtra("stargate");
	    		}
	    		if(i.hasExtra("robotics")) {
	    			i.removeExtra("robotics");
	    		}
	    		if(i.hasExtra("forge")) {
	    			i.removeExtra("forge");
	    		}
	    		if(i.hasExtra("cybernetics")) {
	    			i.removeExtra("cybernetics");
	    		}

            // Returning true keeps the default back behaviour from also running.
            return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
}
