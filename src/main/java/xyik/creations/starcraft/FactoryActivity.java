/*
 * Runs a timed drill in which the player must queue Hellion, SiegeTank and Thor units in the same
 * order as a random build order whose length equals the level number. StartExamination resets the
 * queues, fills levelBuildOrder, restarts the health timer and rebinds the H, S, T and Cancel
 * buttons. The H, S and T buttons feed ConstructUnit, which adds to productionQueue and
 * hotkeyQueue together and starts MCountdown when the bar is idle. Each time MCountdown finishes,
 * checkAnswer compares the head hotkey with the head of the build order and updates the static HP,
 * points and combo fields, and CheckWin moves to the next level once the order is empty.
 * MHPcountdown drains HP every second, writes the score into the parent activity's intent and
 * opens LoserScreen at zero HP; both timers poll the parent's "lost" extra to stop and finish.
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

public class FactoryActivity extends Activity {
	
	//ProductionSpeeds
	private static int genericBuildTime = 20;

	//Health
	private static int buildingHP = 500;
	/**
	 * HP fields are static so the static CorrectlyBuilt and checkAnswer can change them; gains are
	 * clamped to the maximum, but a wrong build's 50-point loss can take HP below zero, which the
	 * HP timer treats as a loss.
	 */
	private static int buildingMaxHP = 500;
	private static ProgressBar mHPBar;	
	/**
	 * HP lost per second; Initialize sets 1 and StartExamination adds 1 per level up to 6, so
	 * level 1 drains 2 per second and level 5 onward drains 6.
	 */
	private static int damageRate = 1;

	//Queue Vars
	private int lvl;
	private static int points;
	/**
	 * Extra HP per correct build on top of 15; grows by 2 every fifth correct build and drops to 0
	 * on a wrong one.
	 */
	private static int bonus = 0;
	static int minerals;
	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;
	private static Random generator = new Random();
	private String productionString = "";
	private ProgressBar mProgress;
	private int mProgressStatus;
	private TextView mLevelDes;
	private TextView mTimerText;
	private TextView mQueue;
	private static TextView mPoints;
	/**
	 * Count of correct builds in a row; it scales the points per correct build and is reset by a
	 * wrong build.
	 */
	private static int comboStacker = 0;
	private Button HButton;
	private Button SButton;
	private Button TButton;
	private Button CancelButton;
	/**
	 * The expected units, consumed from the head as correct units finish.
	 */
	private Queue<String> levelBuildOrder = new LinkedList<String>();
	/**
	 * productionQueue and hotkeyQueue are always offered and polled together, so the head unit and
	 * its hotkey stay paired.
	 */
	private Queue<String> productionQueue = new LinkedList<String>();
	private Queue<String> hotkeyQueue = new LinkedList<String>();
	/**
	 * Fixed slots: 0 to 2 are the unit-ready sounds used by PlaySound and 3 is the button click.
	 */
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();


	//Sounds
	
	public void CleanMediaPlayers(ArrayList<MediaPlayer> soundStackToClean)
	{
		// Stops any playing player before releasing it, then empties the list so Initialize can
		// add again from index 0.
		for(int i=0;i<soundStackToClean.size();i++)
		{
			if(soundStackToClean.get(i).isPlaying())
			{
				soundStackToClean.get(i).stop();
			}
			soundStackToClean.get(i).release();
		}
		soundStackToClean.clear();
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
	
	public void Initialize(){//Resets the static game state and reloads the sounds.
		genericBuildTime = 25;
		buildingHP = 500;
		damageRate = 1;
		buildingMaxHP = 500;
		bonus = 0;
		points = 0;
		comboStacker = 0;
		
		// Without this clear, adding at index 0 to 3 would push the old players to later slots and
		// the indices used elsewhere would point at the wrong sounds.
		CleanMediaPlayers(soundStack);
		
		MediaPlayer hellionSound = MediaPlayer.create(getApplicationContext(), R.raw.hellion_ready00);
		soundStack.add(0, hellionSound);
		MediaPlayer tankSound = MediaPlayer.create(getApplicationContext(), R.raw.siegetank_ready00);
		soundStack.add(1, tankSound);
		MediaPlayer thorSound = MediaPlayer.create(getApplicationContext(), R.raw.thor_ready00);
		soundStack.add(2, thorSound);
		MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
		soundStack.add(3, buildSound);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factory_examination);
		Initialize();

		// Ticks every 200 ms, so a unit advances the bar about 25 steps against a maximum of
		// genericBuildTime (25 after Initialize), so it fills as the unit finishes.
		MCountdown = new CountDownTimer(5000, 200) {
			String prestring = "Queued : ";
			public void onTick(long millisUntilFinished) {

				//check if we lost.
				Intent i = getParent().getIntent();
				// The "lost" flag lives on the hosting parent activity's intent, where this screen
				// and the HP timer set it.
				if(i.getExtras().getBoolean("lost") == true)
				{
					MCountdown.cancel();
					if( !isFinishing() )
					{ 
						initProductionQueue();
						finish(); 
						onDestroy();
						CleanMediaPlayers(soundStack);}
				}
				else{
					// Adding 1 turns the truncated seconds into a countdown from 5 to 1; at 4800
					// ms left it shows 5, not 4.
					mTimerText.setText("seconds remaining: " + (millisUntilFinished / 1000+1));
					mProgressStatus = mProgressStatus+1;
					mProgress.setProgress(mProgressStatus);
				}
			}	
			public void onFinish(){
				//the first queued unit is done, check it against the build order

				if(!productionQueue.isEmpty())
				{	//chop off the first unit and its trailing " "
					if(productionString.indexOf(" ") > -1){

						// productionString holds names with a trailing space each; "Hellion Thor "
						// becomes "Thor ", dropping the finished head unit.
						productionString = productionString.substring(productionString.indexOf(" ") + 1);
						mQueue.setText(prestring +productionString);
					}
					else
						mQueue.setText(prestring);

					// Peek comes before the polls so the sound and the check use the unit that
					// just finished; both queues are then polled together to stay aligned.
					PlaySound(productionQueue.peek(), soundStack);
					levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals);
					hotkeyQueue.poll();
					productionQueue.poll();
					CheckWin(levelBuildOrder);
				}
				// Resetting to 0 matters because ConstructUnit only starts the timer when the bar
				// reads 0.
				mProgressStatus = 0;
				mProgress.setProgress(0);	
				mTimerText.setText("done!");
				//check if we lost.
				Intent i = getParent().getIntent();
				if(i.getExtras().getBoolean("lost") == true)
				{
					MCountdown.cancel();
					if( !isFinishing() )
					{
						initProductionQueue();
						finish(); 
						onDestroy();
						CleanMediaPlayers(soundStack);
					}

				}
				else if(!productionQueue.isEmpty())
					MCountdown.start();
			}
		};

		// A 50 s timer ticking each second; its onFinish restarts it, so HP keeps draining for as
		// long as the level runs.
		MHPcountdown = new CountDownTimer(50000, 1000) {

			public void onTick(long millisUntilFinished) {
				//check if we lost.
				Intent i = getParent().getIntent();
				// The score is published each tick under "factory" so it can be read from the
				// parent's intent.
				i.putExtra("factory",points);
				if(i.getExtras().getBoolean("lost") == true)
				{
					MHPcountdown.cancel();
					if( !isFinishing() )
					{
						initProductionQueue();
						finish(); 
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else if(buildingHP <= 0)
				{	
					// Marking the parent as lost lets MCountdown's checks stop as well; scores of
					// buildings with no key stay 0 on the loser screen.
					i.putExtra("lost",true); 
					//collect the points of the other buildings.
					int barrackspoints = 0;
					int starportpoints = 0;
					int ebaypoints = 0;
					int armorypoints = 0;
					Bundle extras = getParent().getIntent().getExtras();
					if (extras != null) 
					{
						if(extras.containsKey("barracks")) 
						{
							barrackspoints = extras.getInt("barracks");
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
					}
					Intent extrasIntent = new Intent(FactoryActivity.this, LoserScreen.class);
					extrasIntent.putExtra("barracks", barrackspoints);
					extrasIntent.putExtra("factory", points);
					extrasIntent.putExtra("starport", starportpoints);
					extrasIntent.putExtra("ebay", ebaypoints);
					extrasIntent.putExtra("armory", armorypoints);

					MHPcountdown.cancel();
					startActivity(extrasIntent);
					if( !isFinishing() )
					{
						initProductionQueue();
						finish(); 
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else
				{
					buildingHP = buildingHP - damageRate;
					mHPBar.setProgress(buildingHP);
				}
			}
			public void onFinish(){
				//check if we lost.
				Intent i = getParent().getIntent();
				i.putExtra("factory",points);
				if(i.getExtras().getBoolean("lost") == true)
				{
					MHPcountdown.cancel();
					if( !isFinishing() )
					{
						initProductionQueue();
						finish(); 
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else
					MHPcountdown.start();
			}
		};

		StartExamination(1);

	}//end OnCreate()

	public void setLevel(int leveltoset)
	{
		lvl = leveltoset;
	}
	public void setProductionString(String text)
	{
		productionString = text;
	}
	public void setMinerals(int mineralCount)
	{
		minerals = mineralCount;
	}
	public void initProductionQueue()
	{
		while(!productionQueue.isEmpty())
		{
			productionQueue.poll();
		}
	}
	public void initHotkeyQueue()
	{
		while(!hotkeyQueue.isEmpty())
		{
			hotkeyQueue.poll();
		}
	}
	public void CheckWin(Queue<String> order)
	{		
		if( order.isEmpty() )
		{
			// createBuildOrder makes one unit per level, so the next level asks for one more unit.
			lvl++;
			StartExamination(lvl);
		}
	}

	public void ConstructUnit(String Unit, String hotkey, int mineralLoss)
	{
		// At most five units can wait in the production queue; further presses are ignored.
		if(productionQueue.size() < 5)
		{
			
			productionString = productionString + Unit + " ";
			mQueue.append(Unit + " ");
			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey);

			while(mProgress.isIndeterminate())//while progress running, wait.
			{ 
			}
			int progressState = mProgress.getProgress();

			// A bar at 0 means no unit is in progress; otherwise MCountdown.onFinish chains to
			// this unit itself.
			if(!productionQueue.isEmpty() && progressState == 0)
				MCountdown.start();

			CheckWin(levelBuildOrder);
		}
	}

	
	public void StartExamination(int level)
	{
		// Levels of 1000 or more skip the reset but still rebind the buttons.
		if(level<1000)
		{

			Stack<String> tempStack;

			// Cancelling first makes the 50 s drain cycle start over at each level.
			MHPcountdown.cancel();
			MHPcountdown.start();
			setLevel(level);		
			setProductionString("");

			setMinerals(3000);
			initProductionQueue();
			initHotkeyQueue();
			tempStack = createBuildOrder(lvl);
			mProgress = (ProgressBar) findViewById(R.id.productionbar);
			mProgress.setMax(genericBuildTime);
			mProgress.setProgress(0);
			mHPBar = (ProgressBar) findViewById(R.id.hpbar);
			mHPBar.setMax(buildingMaxHP);
			if(damageRate < 6)
				damageRate = damageRate + 1;
			// Each level heals 100 capped at the maximum; 450 HP becomes 500, not 550.
			if(buildingHP + 100 <= buildingMaxHP)
				buildingHP = buildingHP + 100;
			else 
				buildingHP = buildingMaxHP;
			mHPBar.setProgress(buildingHP);
			mLevelDes = (TextView) findViewById(R.id.leveldescription);
			mLevelDes.setText("Level " + Integer.toString(level) + " - Build the following sequence: ");
			mTimerText = (TextView) findViewById(R.id.levelTimer);
			mTimerText.setText("seconds remaining : ");
			mPoints =(TextView)findViewById(R.id.points);
			mPoints.setText(Integer.toString(points));
			if(lvl>1)
			{
				// Reaching level 3 adds 300; level 1 adds nothing.
				points = points + (lvl * 100);//level number times 100 points for reaching a new level.
				mPoints.setText(Integer.toString(points));
			}
			mQueue = (TextView) findViewById(R.id.queue);
			mQueue.setText("Queued : ");
			//fill out the random building order
			while(!tempStack.empty())
			{
				mLevelDes.append( " " + tempStack.peek());
				levelBuildOrder.offer(tempStack.peek());

				tempStack.pop();
			}
		}

		// Listeners are replaced at every level; each plays the click in slot 3 before queueing
		// its unit and hotkey.
		HButton = (Button) findViewById(R.id.ButtonH);
		HButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundStack.get(3).start();
				ConstructUnit("Hellion", "H", 100);
			}
		});

		SButton = (Button) findViewById(R.id.ButtonS);
		SButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundStack.get(3).start();
				ConstructUnit("SiegeTank", "S", 125);
			}
		});


		TButton = (Button) findViewById(R.id.ButtonT);
		TButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundStack.get(3).start();
				ConstructUnit("Thor", "T", 125);
			}
		});

		CancelButton = (Button) findViewById(R.id.ButtonCancel);
		CancelButton.setOnClickListener(new View.OnClickListener() {
			String prestring = "Queued : ";
			public void onClick(View v) {
				soundStack.get(3).start();
				// Cancel drops the head unit, which is the one in progress, without calling
				// checkAnswer, so it costs no HP or points; the bar resets and the next unit, if
				// any, starts.
				if(!productionQueue.isEmpty())	
				{
					if(productionString.indexOf(" ") > -1){

						productionString = productionString.substring(productionString.indexOf(" ") + 1);
						mQueue.setText(prestring +productionString);
					}
					else
						mQueue.setText(prestring);
					productionQueue.poll();
					hotkeyQueue.poll();
					MCountdown.cancel();
					mProgressStatus = 0;
					mProgress.setProgress(0);
					if(!productionQueue.isEmpty())
						MCountdown.start();
				}
			}
		});


	}//End Examination(int level)

	public static String getRandomUnit()
	{
		String unit;
		// nextInt(3) gives 0, 1 or 2 with equal chance, one per unit type.
		int choice = generator.nextInt(3);
		switch(choice){
		case 0: //h
			unit = "Hellion";
			break;
		case 1://s
			unit = "SiegeTank";
			break;	
		default://t
			unit = "Thor";
		}//end Switch()

		return unit;
	}

	public static Stack<String> createBuildOrder(int level)
	{
		// Pushes one random unit per level; level 3 yields three units.
		Stack<String> buildOrder = new Stack<String>();
		//Push each String onto the Stack based on the Level#

		for(int i=0;i<level;i++)
		{
			buildOrder.push(getRandomUnit());
		}
		return buildOrder;
	}

	public static void CorrectlyBuilt()
	{
		// HP is clamped to buildingMaxHP, as StartExamination clamps it when a level starts.
		buildingHP = buildingHP + bonus + 15;
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		// The check runs before comboStacker grows, so bonus rises on the 1st, 6th, 11th correct
		// build; the first correct build heals 15 and the second 17.
		if(comboStacker % 5 == 0)
			bonus += 2;
		mHPBar.setProgress(buildingHP);
		comboStacker += 1;
		// Points grow with the combo: 50 for the first correct build in a row, 100 for the second,
		// 150 for the third.
		points = points + (comboStacker * 100 / 2);
		mPoints.setText(Integer.toString(points));
	}

	public void PlaySound(String unit, ArrayList<MediaPlayer> sounds)
	{
		// Chooses slots 0 to 2 by unit name; any other string plays nothing.
		if(unit == "Hellion"){
			sounds.get(0).start();
		}
		else if(unit == "SiegeTank"){
			sounds.get(1).start();
		}
		else if(unit == "Thor"){
			sounds.get(2).start();
		}

	}

	/**
	 * A match removes the head of the order and rewards; a mismatch leaves the order as is, so the
	 * same unit is still expected, and costs 50 HP, the combo and the bonus.
	 */
	public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins)
	{	
		if(order.peek() == "Hellion" && keypress == "H"){
			order.remove();
			CorrectlyBuilt();
		}
		else if(order.peek() == "SiegeTank" && keypress == "S"){
			order.remove();
			CorrectlyBuilt();					
		}
		else if(order.peek() == "Thor" && keypress == "T"){
			order.remove();
			CorrectlyBuilt();					
		}
		else
		{
			buildingHP -= 50;
			mHPBar.setProgress(buildingHP);
			comboStacker = 0;
			bonus = 0;
			// Scores of 200 or more lose 150, lower ones drop to 0; 250 becomes 100 and 180
			// becomes 0.
			if(points >= 200 )
				points -= 150;
			else
				points = 0;
			mPoints.setText(Integer.toString(points));
		}
		return order;

	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first press of a held back key; it marks the game lost on the parent
		// and relaunches the app's launch activity with CLEAR_TOP.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			boolean handled = true;
			MHPcountdown.cancel();
			if( !isFinishing() )
			{
				initProductionQueue();
				finish(); 
				onDestroy();
				CleanMediaPlayers(soundStack);
			}
			//set an extra to signify that we now "lost"
			getParent().getIntent().putExtra("lost",true); 
			Intent i =
					getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			//remove all extras.
			if(i.hasExtra("barracks") == true)
				i.removeExtra("barracks");
			if(i.hasExtra("factory") == true)
				i.removeExtra("factory");
			if(i.hasExtra("starport") == true)
				i.removeExtra("starport");
			if(i.hasExtra("ebay") == true)
				i.removeExtra("ebay");
			if(i.hasExtra("armory") == true)
				i.removeExtra("armory");

			return handled;
		}
		return super.onKeyDown(keyCode, event);
	}
}//end Class
