/*
 * A timed build-order game screen hosted inside a parent activity. Each level asks for a random
 * sequence of units; button presses queue up to five units, and a 5-second production timer
 * finishes them one at a time, checking each against the head of the required sequence. A second
 * timer drains the building's HP every second; correct builds heal and score, wrong ones damage
 * and reset the streak. Score, HP, bonus and streak live in static fields so the static scoring
 * methods can update them. A "lost" flag on the parent's intent, checked on every tick, shuts the
 * screen down, and an empty required sequence starts the next level.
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

//Activity for Hatchery Building
public class HatcheryActivity extends Activity {
	private CountDownTimer MCountdown;
	/**
	 * Drains HP over 50 s at one tick per second and restarts itself in onFinish, so the drain
	 * never stops until the game is lost.
	 */
	private CountDownTimer MHPcountdown;
	/**
	 * Static so the static CorrectlyBuilt and checkAnswer can update it; it is bound in
	 * StartExamination and must be set before either runs.
	 */
	private static ProgressBar mHPBar;
	private ProgressBar mProgress;
	/**
	 * Ticks of the unit now building. ConstructUnit treats a bar at 0 as "no timer running", so
	 * every stop of MCountdown resets it to 0.
	 */
	private int mProgressStatus;
	private TextView mTimerText;
	private TextView mLevelDes;
	private TextView mQueue;
	private static TextView mPoints;
	private Button DButton;
	private Button VButton;
	private Button QButton;
	private Button ZButton;
	private Button EButton;
	private Button RButton;
	private Button CancelButton;
	
	private int lvl; //current lvl
	/**
	 * Becomes the production bar's maximum; Initialize overwrites this 20 with 25 before the bar
	 * is set up.
	 */
	private static int genericBuildTime = 20;
	/**
	 * HP is raised by CorrectlyBuilt and each new level, always capped at buildingMaxHP. The drain
	 * and wrong builds lower it with no floor, so it can drop below 0.
	 */
	private static int buildingHP = 500;
	/**
	 * HP lost per drain tick. StartExamination raises it by one per level up to 6, so level 1
	 * drains 2 per second and level 5 onward drains 6.
	 */
	private static int damageRate = 1;
	/**
	 * Extra heal per correct build; it grows by 2 every fifth build in a streak and resets to 0 on
	 * a wrong one.
	 */
	private static int bonus = 0;
	private static int points;
	private static int buildingMaxHP = 500;
	private static Random generator = new Random();
	/**
	 * Length of the current run of correct builds, driving both points and bonus.
	 */
	private static int comboStacker = 0;
	/**
	 * Queued unit names, each followed by one space, e.g. "Drone Queen ". The text before the
	 * first space is trimmed off when a unit finishes or is cancelled.
	 */
	private String productionString = ""; //String for production queue view string
	/**
	 * Units still required this level; its head is the next one that checkAnswer accepts.
	 */
	private Queue<String> levelBuildOrder = new LinkedList<String>();
	/**
	 * productionQueue and hotkeyQueue run in parallel, each unit name beside its hotkey letter, so
	 * they are always offered and polled together.
	 */
	private Queue<String> productionQueue = new LinkedList<String>();
	private Queue<String> hotkeyQueue = new LinkedList<String>();
	static int minerals;
	
	/**
	 * Positions are fixed by Initialize: 0 to 5 hold the ready sounds in getRandomUnit's order,
	 * and 6 holds the button click. PlaySound and the buttons index by these positions.
	 */
	private ArrayList<MediaPlayer> soundStack  = new ArrayList<MediaPlayer>();
	
	/**
	 * Stops and releases every player, then empties the list so Initialize can refill it from
	 * index 0.
	 */
	public void CleanMediaPlayers(ArrayList<MediaPlayer> s)
	{
		for (int i = 0; i < s.size(); i++)
		{
			if (s.get(i).isPlaying()) s.get(i).stop();	
			s.get(i).release();
		}		
		s.clear();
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
	 * The statics outlive the activity, so each launch resets them here. Players are added in the
	 * exact index order PlaySound expects.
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
		CleanMediaPlayers(soundStack);
		MediaPlayer droneSound = MediaPlayer.create(getApplicationContext(), R.raw.drone_ready1);
		soundStack.add(0,droneSound);
		MediaPlayer overlordSound= MediaPlayer.create(getApplicationContext(), R.raw.overlord_ready1);
		soundStack.add(1,overlordSound);
		MediaPlayer queenSound = MediaPlayer.create(getApplicationContext(), R.raw.queen_ready0);
		soundStack.add(2,queenSound);
		MediaPlayer zerglingSound = MediaPlayer.create(getApplicationContext(), R.raw.zergling_ready2);
		soundStack.add(3,zerglingSound);
		MediaPlayer banelingSound = MediaPlayer.create(getApplicationContext(), R.raw.baneling_ready2);
		soundStack.add(4,banelingSound);
		MediaPlayer roachSound = MediaPlayer.create(getApplicationContext(), R.raw.roach_pissed1);
		soundStack.add(5,roachSound);
		MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
		soundStack.add(6,buildSound);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.hatchery_examination);
		Initialize(); 
		// One unit takes 5 seconds; at a 200 ms tick the bar gains about 25 steps of its
		// genericBuildTime maximum (25 after Initialize) before onFinish resets it to 0.
		MCountdown = new CountDownTimer(5000,200) {

			public void onTick(long millisUntilFinished) {
				// The parent's intent carries a shared "lost" flag that other screens may set too.
				Intent i = getParent().getIntent();
				if(i.getExtras().getBoolean("lost"))
				{
					MCountdown.cancel();
					if ((HatcheryActivity.this.isFinishing() == false))
					{		
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}					
				}
				else
				{
					// The +1 makes the display count 5 down to 1 rather than 4 down to 0.
					mTimerText.setText("seconds remaining: " + (millisUntilFinished / 1000 + 1));
					mProgressStatus++;
					mProgress.setProgress(mProgressStatus);
				}
			}

			public void onFinish() {

			String prestring = "Queued : ";		
			
				if (!(productionQueue.isEmpty()))
				{
					//Drop the first unit from the queue text
					if (productionString.indexOf(" ") > -1)
					{
						// Cuts the first name and its space, so "Drone Queen " becomes "Queen ".
						productionString = productionString.substring(productionString.indexOf(" ")+1);
						mQueue.setText(prestring + productionString);
					}	
					else mQueue.setText(prestring);

					
					PlaySound(productionQueue.peek(),soundStack);
					
					// The hotkey of the finished unit is judged before both queues are polled;
					// polling first would judge the next unit instead.
					levelBuildOrder = checkAnswer(hotkeyQueue.peek(),levelBuildOrder, minerals);
					hotkeyQueue.poll();
					productionQueue.poll();
					CheckWin(levelBuildOrder);
				}
				
				mProgressStatus = 0;	
				mProgress.setProgress(mProgressStatus);				
				mTimerText.setText("done!");
				
				Intent i = getParent().getIntent();
				if(i.getExtras().getBoolean("lost") == true) 
				{ 
					MCountdown.cancel();
					if ((HatcheryActivity.this.isFinishing() == false))
					{		
						initProductionQueue();
						finish();
						onDestroy();
					}					
					CleanMediaPlayers(soundStack);
				}
			else
				{
					// When nothing is left the timer stays idle with the bar at 0, so the next
					// ConstructUnit restarts it.
					if (!(productionQueue.isEmpty()))MCountdown.start();
				}	
		   }
	
		};
		
		
		MHPcountdown = new CountDownTimer(50000,1000) {

			public void onTick(long millisUntilFinished) {
				Intent i = HatcheryActivity.this.getParent().getIntent();
				// Publishes the score to the parent every second under "hatchery" for the other
				// screens to read.
				i.putExtra("hatchery", points);
				if(i.getExtras().getBoolean("lost"))
				{
					MHPcountdown.cancel();
					if ((HatcheryActivity.this.isFinishing() == false))
					{		
						initProductionQueue();
						finish();
						onDestroy();
					}			
					CleanMediaPlayers(soundStack);
					
				}
				else
				{
					if (buildingHP > 0) 
					{
						// A drain larger than the remaining HP takes it below 0; the next tick
						// then takes the lost branch.
						buildingHP -= damageRate;
						mHPBar.setProgress(buildingHP);
					}
					else
					{

						// Setting the shared flag makes this screen's production timer, and any
						// screen that checks it, shut down on its next tick.
						i.putExtra("lost", true);
						int lairpoints = 0;
						int hivepoints = 0;
						int echamberpoints = 0;
						int spirepoints = 0;
						// Scores from the other buildings default to 0 when the parent has no such
						// key, and all of them go to LoserScreen.
						Bundle extras = getParent().getIntent().getExtras();
						if(extras != null)
						{
							if(extras.containsKey("lair")) lairpoints = extras.getInt("lair");
							if(extras.containsKey("hive")) hivepoints = extras.getInt("hive");
							if(extras.containsKey("echamber")) echamberpoints = extras.getInt("echamber");
							if(extras.containsKey("spire")) spirepoints = extras.getInt("spire");
						}
						
						Intent intent = new Intent(HatcheryActivity.this, LoserScreen.class);
						intent.putExtra("hatchery", points);
						intent.putExtra("lair", lairpoints);
						intent.putExtra("hive", hivepoints);
						intent.putExtra("echamber", echamberpoints);
						intent.putExtra("spire", spirepoints);
						
						 
			    		MHPcountdown.cancel();
			    		HatcheryActivity.this.startActivity(intent);

			    		if ((HatcheryActivity.this.isFinishing() == false))
						{		
							initProductionQueue();
							finish();
							onDestroy();
						}				
			    		CleanMediaPlayers(soundStack);
					}	
				}
			}
		
			public void onFinish() {
				Intent i = HatcheryActivity.this.getParent().getIntent();
				i.putExtra("hatchery", points);
				if(i.getExtras().getBoolean("lost"))
				{
					MHPcountdown.cancel();
					if ((HatcheryActivity.this.isFinishing() == false))
					{		
						initProductionQueue();
						finish();
						onDestroy();
					}				
					CleanMediaPlayers(soundStack);
					return;
				}
				else  MHPcountdown.start();
			}
		 
		};
				
		// StartExamination also starts the HP timer, so the drain begins with level 1.
		StartExamination(1);
		
	}
	
	public void setLevel(int leveltoset)
	{
		lvl = leveltoset;
	}
	public void setProductionString(String s)
	{
		productionString = s;
	}
	public void setMinerals(int i)
	{
		minerals = i;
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
	
	/**
	 * The level is cleared once every required unit has been matched; the next level asks for one
	 * unit more.
	 */
	public void CheckWin(Queue<String> order)
	{
		if(order.isEmpty())
		{
			lvl++;
			StartExamination(lvl);					
		}
	}
	
	/**
	 * Ignores presses once five units are queued, although the click sound has already played. The
	 * timer starts only when the bar sits at 0, meaning nothing is building; otherwise onFinish
	 * picks the unit up in turn.
	 */
	public void ConstructUnit(String Unit,String hotkey, int mineralLoss)
	{
	    if (productionQueue.size() < 5) 
	    {
	    	productionString = productionString + Unit + " ";
			mQueue.append(Unit + " ");

			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey);
			
			while(mProgress.isIndeterminate())
			{

			}
			int progressState = mProgress.getProgress();
			
			if ( (!(productionQueue.isEmpty())) && (progressState == 0))
			{
				MCountdown.start();
			}
			CheckWin(levelBuildOrder);
	    }
	} 

	/**
	 * Resets the queues and texts, then fills levelBuildOrder with level random units. It relies
	 * on that queue being empty on entry, which CheckWin guarantees and a first launch provides.
	 * HP rises by 100 up to the cap, so 450 becomes 500 and 300 becomes 400. Reaching level 3 adds
	 * 300 points. The buttons are rebound on every call, each replacing its old listener.
	 */
	public void StartExamination(int level)
	{
			if(level < 1000)
			{
				MHPcountdown.cancel();
				MHPcountdown.start();
			
				setLevel(level);
				setProductionString(""); //reset the queue
				setMinerals(3000);
				initProductionQueue();
				initHotkeyQueue();
				Stack<String> tempStack = createBuildOrder(lvl);
			
				mProgress = (ProgressBar) findViewById(R.id.productionbar);
				mProgress.setMax(genericBuildTime);
				mProgress.setProgress(0);
				mHPBar = (ProgressBar) findViewById(R.id.hpbar);
				mHPBar.setMax(buildingMaxHP);
				
				if(damageRate < 6) damageRate++;
				if(buildingHP + 100 <= buildingMaxHP) buildingHP += 100;
				else buildingHP = buildingMaxHP;
				
				mHPBar.setProgress(buildingHP);	
				
				mLevelDes = (TextView) findViewById(R.id.leveldescription);
				mLevelDes.setText("Level " + Integer.toString(level) + " - Build the following sequence: ");
				mTimerText = (TextView) findViewById(R.id.levelTimer);
				mTimerText.setText("seconds remaining : ");
				mPoints = (TextView) findViewById(R.id.points);
				mPoints.setText(Integer.toString(points));
				if (lvl > 1) 
					{
						points += (lvl*100);
						mPoints.setText(Integer.toString(points));
				}
				mQueue = (TextView) findViewById(R.id.queue);
				mQueue.setText("Queued : ");
		
					while(!tempStack.empty())
					{
						mLevelDes.append( " " + tempStack.peek());
						levelBuildOrder.offer(tempStack.peek());
						tempStack.pop();
					}
				}

		//units we can build
			DButton = (Button) findViewById(R.id.ButtonD);
			// Each button passes the unit name and hotkey letter that checkAnswer pairs: D Drone,
			// V Overlord, Q Queen, Z Zergling, E Baneling, R Roach.
			DButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					soundStack.get(6).start();
					ConstructUnit("Drone","D",100);
						
				}
			});
			
			VButton = (Button) findViewById(R.id.ButtonV);
			VButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					soundStack.get(6).start();
					ConstructUnit("Overlord","V",125);
				}
			});
			
			QButton = (Button) findViewById(R.id.ButtonQ);
			QButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					soundStack.get(6).start();
					ConstructUnit("Queen","Q",125);
				}
			});
			
			ZButton = (Button) findViewById(R.id.ButtonZ);
			ZButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					soundStack.get(6).start();
					ConstructUnit("Zergling","Z",50);
				}
			});
			
			EButton = (Button) findViewById(R.id.ButtonE);
			EButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					soundStack.get(6).start();
					ConstructUnit("Baneling","E",50);
				}
			});
			
			RButton = (Button) findViewById(R.id.ButtonR);
			RButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					soundStack.get(6).start();
					ConstructUnit("Roach","R",50);
				}
			});
			
			CancelButton = (Button) findViewById(R.id.ButtonCancel);
			CancelButton.setOnClickListener(new View.OnClickListener() {
				
				// Cancelling drops the unit now building, with no score change, and restarts
				// production for the next unit if any remain.
				public void onClick(View v) {
					soundStack.get(6).start();
					String prestring = "Queued : ";
			
							if (!(productionQueue.isEmpty()))
							{
								//Drop the first unit from the queue text
								if (productionString.indexOf(" ") > -1)
								{
									productionString = productionString.substring(productionString.indexOf(" ")+1);
									mQueue.setText(prestring + productionString);
								}	
								else mQueue.setText(prestring);
							
							//remove the first queued unit and restart production
							productionQueue.poll();
							hotkeyQueue.poll();
							MCountdown.cancel();
							mProgressStatus = 0;	
							mProgress.setProgress(mProgressStatus);	
							
							if (!(productionQueue.isEmpty()))MCountdown.start();
							}	
						
				}
			});
			
	}
		
		
		/**
		 * nextInt(6) yields 0 to 5; default covers 5.
		 */
		public static String getRandomUnit() //we will use strings for our units so we need a string of random units
		{
			int choice = generator.nextInt(6);
			String unit;
			switch (choice)
			{ 
			case 0:
				unit = "Drone";
				break;
			case 1:
				unit = "Overlord";
				break;
			case 2:
				unit = "Queen";
				break;
			case 3:
				unit = "Zergling";
				break;
			case 4:
				unit = "Baneling";
				break;
			default:
				unit = "Roach";
				break;
			}
			
			return unit;
			
		}	
		/**
		 * Pushes one random unit per level, so level n needs n builds and a level of 0 or less
		 * gives an empty order.
		 */
		public static Stack<String> createBuildOrder(int level)
		{
			//build a stack of the random units
			Stack<String> buildOrder = new Stack<String>();
			for (int i = 0; i < level; i++)
			{
				buildOrder.push(getRandomUnit());
			}
			
			return buildOrder;
		}
		/**
		 * The bonus test runs before the increment, so the first correct build heals 15 and sets
		 * bonus to 2. The streak then scores 50, 100, 150 and so on, and the sixth build in a row
		 * lifts bonus to 4.
		 */
		public static void CorrectlyBuilt()
		{
			buildingHP += (bonus + 15);
			if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
			if (comboStacker % 5 == 0) bonus += 2;
			mHPBar.setProgress(buildingHP);
			comboStacker++;
			points += (comboStacker * 100) / 2;
			mPoints.setText(Integer.toString(points));
		}
		
		/**
		 * Names are compared by identity, which matches only strings that come from this class's
		 * literals. An unknown name plays nothing.
		 */
		public void PlaySound(String unit, ArrayList<MediaPlayer> s)
		{
				if (unit == "Drone")
				{
					s.get(0).start();
				}	
				else if (unit == "Overlord")
				{
					s.get(1).start();
				}
				else if (unit == "Queen")
				{
					s.get(2).start();	
				}
				else if (unit == "Zergling")
				{
					s.get(3).start();	
				}
				else if (unit == "Baneling")
				{
					s.get(4).start();	
				}
				else if (unit == "Roach")
				{
					s.get(5).start();	
				}
		}
		/**
		 * Only the head of the order can match, and only through its own hotkey; any other key, or
		 * an empty order where peek gives null, costs 50 HP. That penalty also resets the streak
		 * and bonus and takes 150 points, or zeroes the score if it is below 200: 350 becomes 200
		 * and 180 becomes 0. The same queue instance is returned.
		 */
		public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins)
		{
				if(order.peek() == "Drone" && keypress == "D")
				{
					order.remove();
					CorrectlyBuilt();
				}
				else if (order.peek() == "Overlord" && keypress == "V")
				{
					order.remove();
					CorrectlyBuilt();
				}
				else if (order.peek() == "Queen" && keypress == "Q")
				{
					order.remove();
					CorrectlyBuilt();
				}
				else if (order.peek() == "Zergling" && keypress == "Z")
				{
					order.remove();
					CorrectlyBuilt();
				}
				else if (order.peek() == "Baneling" && keypress == "E")
				{
					order.remove();
					CorrectlyBuilt();
				}
				else if (order.peek() == "Roach" && keypress == "R")
				{
					order.remove();
					CorrectlyBuilt();
				}
				else
				{
					buildingHP -= 50;
					mHPBar.setProgress(buildingHP);
					comboStacker = 0;
					bonus = 0;
					if (points >= 200) points -= 150;
					else points = 0;
					mPoints.setText(Integer.toString(points));
				}		

				return order;		
		}
		
		@Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
						    
		    // Only the first back press is handled here; repeats and other keys fall through to
		    // the default handling.
		    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
		    	MHPcountdown.cancel();
				if ((HatcheryActivity.this.isFinishing() == false))
				{		
					initProductionQueue();
					finish();
					onDestroy();
					CleanMediaPlayers(soundStack);
				}			
				
				// Flags the loss on the parent so the other screens stop too, then relaunches the
				// app's launch activity, clearing activities above it.
				getParent().getIntent().putExtra("lost", true);
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
				
				if (i.hasExtra("hatchery")) i.removeExtra("hatchery");
				if (i.hasExtra("lair")) i.removeExtra("lair");
				if (i.hasExtra("hive")) i.removeExtra("hive");
				if (i.hasExtra("echamber")) i.removeExtra("echamber");
				if (i.hasExtra("spire")) i.removeExtra("spire");
				
				
				return true;
		    } 
	 
		    return super.onKeyDown(keyCode, event); 
	    }
	
}
