package xyik.creations.starcraft;

import android.app.Activity;
import android.content.Context;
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

//when the building is built, a random unit build order will be put into a queue
//the queue should have a displayed progress bar and the represented units need to
//occur within a time limit, or else the spire will be destroyed

public class SpireActivity extends Activity
{
	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;
	private ProgressBar mProgress;
	private TextView mTimerText;
	private TextView mQueue;
	private TextView mLevelDes;
	private static  TextView mPoints;
	private int lvl;
	private static int genericBuildTime = 20; //max of the production progress bar
	private int mProgressStatus;
	private static ProgressBar mHPBar;
	private static int buildingHP = 500;
	private static int damageRate = 1; //HP lost per tick
	private static int bonus = 0; //at the start, zero bonus is given
	private static int buildingMaxHP = 500;
	private String productionString = "";
	private Button AButton;
	private Button CButton;
	private Button CancelButton;
	private Queue<String> levelBuildOrder = new LinkedList<String>(); //build order queue
	private Queue<String> productionQueue = new LinkedList<String>(); //production queue
	private Queue<String> hotkeyQueue = new LinkedList<String>(); //hotkey queue
	private static Random generator = new Random(); //random number generator for unit selection
	private static int comboStacker = 0;
	private static int points;
	static int minerals;
	
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();
	
	//kill off the sound clips in the soundstack
	//destroy all of them to prevent memory leaks
	public void CleanMediaPlayers(ArrayList<MediaPlayer> s)
	{
		int a = 0;
		while(a< s.size())
		{
			if(s.get(a).isPlaying())
			{
				s.get(a).stop();
			}
			s.get(a).release();

			a++;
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
		
	
	//reset the game state and load the sound clips
	public void Initialize()
	{
		genericBuildTime = 25;
		buildingHP = 500;
		damageRate = 1;
		buildingMaxHP = 500;
		bonus = 0;
		points = 0;
		comboStacker = 0;
		
		// This must run before the adds below, because add(0, ...) and add(1, ...) only work on an
		// empty list.
		CleanMediaPlayers(soundStack);
		
		MediaPlayer upgradeSound = MediaPlayer.create(getApplicationContext(), R.raw.alert_zergevolutioncomplete);
		// Index 0 is the upgrade alert, which PlaySound uses.
		soundStack.add(0, upgradeSound);
		
		MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
		// Index 1 is the button click, which all three button listeners use.
		soundStack.add(1, buildSound);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spire_examination);
		
		Initialize();
		
		MCountdown = new CountDownTimer(5000, 200)
		{
			public void onTick(long millisecondsUntilFinished)
			{
				// The lost flag is shared through the parent's intent, so a loss or back press in
				// any sibling activity ends this one too.
				Intent i = getParent().getIntent();
				
				if(i.getExtras().getBoolean("lost"))
				{
					MCountdown.cancel();
					if(isFinishing() == false)
					{
						initProductionQueue();
						
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else
				{
					// The extra second rounds up. For example, 4800 ms shows 5, so the display
					// never reads 0 while the timer is running.
					mTimerText.setText("seconds remaining: " + (millisecondsUntilFinished / 1000 + 1));
					mProgress.setProgress(++mProgressStatus);
				}
			}
			
			public void onFinish()
			{
				
				String prestring = "Queued : ";
				
				if(!productionQueue.isEmpty())
				{
					if(productionString.indexOf(" ") > -1)
					{
						// Drops the first word so the text matches the queue after its head is
						// polled. For example, "FlyerAttacks FlyerCarapace " becomes
						// "FlyerCarapace ".
						productionString = productionString.substring(productionString.indexOf(" ") + 1);
					
						mQueue.setText(prestring + productionString);
					}
					else
					{
						mQueue.setText(prestring);
					}
					
					PlaySound(productionQueue.peek(), soundStack);
					
					// This has to run before the polls below, because it judges the hotkey at the
					// head of the queue.
					levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals);
					
					hotkeyQueue.poll();
					
					productionQueue.poll();
					
					CheckWin(levelBuildOrder);
				}
				
				// Progress back at 0 is the signal ConstructUnit uses to start production when the
				// queue was idle.
				mProgressStatus = 0;
				mProgress.setProgress(mProgressStatus);
				mTimerText.setText("done!");
				
				Intent i = getParent().getIntent();
				
				//we check if we lost
				if(i.getExtras().getBoolean("lost"))
				{
					MCountdown.cancel();
					if(isFinishing() == false)
					{
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				//if we didn't lose then we keep the counter going until there are no more to produce
				else
				{
					if(!productionQueue.isEmpty())
					{
						// Starts building the next queued unit.
						MCountdown.start();
					}
				}				
			}
		};


		//50 second timer that drains the building HP every second
		//this doesn't get stopped...you can only take advantage of the time if you're correct
		MHPcountdown = new CountDownTimer(50000, 1000)
		{
			public void onTick(long millisecondsUntilFinished)
			{
				 
				
				Intent i = getParent().getIntent();
				// Points are published every second, so the parent always holds the current spire
				// score.
				i.putExtra("spire", points);
				
				if(i.getExtras().getBoolean("lost"))
				{
					MHPcountdown.cancel();
					if(isFinishing() == false)
					{
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else
				{
					//decrease HP by the damageRate
					
					if(buildingHP <= 0)
					{
						//we set the boolean value we created to notify the parent that we have lost!
						i.putExtra("lost", true);
						
						
						// A building with no score in the parent's extras is reported as 0.
						int hatcherypoints = 0;
				    	int lairpoints = 0;
				    	int hivepoints = 0;
				    	int echamberpoints = 0;
				    	
				    	
				    	Bundle extras = getParent().getIntent().getExtras();
				    	
				    	if(extras != null)
				    	{
				    		if(extras.containsKey("hatchery"))
				    		{
				    			hatcherypoints = extras.getInt("hatchery");
				    		}
				    		
				    		if(extras.containsKey("lair"))
				    		{
				    			lairpoints = extras.getInt("lair");
				    		}
				    		
				    		if(extras.containsKey("echamber"))
				    		{
				    			echamberpoints = extras.getInt("echamber");
				    		}
				    		
				    		if(extras.containsKey("hive"))
				    		{
				    			hivepoints = extras.getInt("hive");
				    		}
				    	}
				    	
				    	Intent intent = new Intent(SpireActivity.this, LoserScreen.class);
				    	
				    	intent.putExtra("hatchery", hatcherypoints);
				    	intent.putExtra("lair", lairpoints);
				    	intent.putExtra("hive", hivepoints);
				    	intent.putExtra("echamber", echamberpoints);
				    	intent.putExtra("spire", points);
				    	
						MHPcountdown.cancel();

						
						// show the loser screen, then quit this activity
						startActivity(intent);
						
						if(isFinishing() == false)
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
			}
			
			public void onFinish()
			{
				Intent i = getParent().getIntent();
				i.putExtra("spire", points);
				
				if(i.getExtras().getBoolean("lost"))
				{
					MHPcountdown.cancel();
					if(isFinishing() == false)
					{
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else
				{
					// The drain never stops on its own. It restarts every 50 s until a loss.
					MHPcountdown.start();
				}				
			}
			
		};
		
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
	
	public void CheckWin(Queue<String> order)
	{
		if(order.isEmpty())
		{
			lvl++;
			StartExamination(lvl);
		}
	}
	
	public void ConstructUnit(String Unit, String hotkey, int mineralLoss)
	{
		// At most 5 units can be queued. Presses beyond that are ignored.
		if(productionQueue.size() < 5) // if there less than 5 units in the queue...
		{
			productionString += Unit +" "; //production String
			mQueue.append(Unit + " ");//have the text just append Unit to the current production queue
			productionQueue.offer(Unit); //then offer it to the queue
			hotkeyQueue.offer(hotkey); //offer the hotkey as well
			
			//wait until the progress is not indeterminate
			while(mProgress.isIndeterminate()){}
			
			//read the current production progress
			int progressState = mProgress.getProgress();
			
			// Starts the timer only when nothing is in production. Otherwise the new unit waits
			// its turn.
			if(!productionQueue.isEmpty() && (progressState == 0))
			{
				MCountdown.start();
			}
			
			CheckWin(levelBuildOrder);
		}
	}
	
	public void StartExamination(int level)
	{
		// From level 1000 on, no new level is set up, but the buttons are still bound.
		if(level < 1000)
		{
			// Cancel then start restarts the 50 s drain for the new level.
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
			mHPBar.setMax(buildingMaxHP); //this is the max that we'll reach
			
			// Drain grows by 1 HP per second each level, up to 6. Level 1 already drains 2.
			if(damageRate < 6)
			{
				damageRate++;
			}
			
			// Each level heals 100 HP, capped at the maximum. For example, 450 becomes 500.
			if((buildingHP + 100) <= buildingMaxHP)
			{
				buildingHP = buildingHP + 100;
			}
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
			
			// Level bonus is lvl * 100, so reaching level 3 adds 300. Level 1 gives none.
			if(lvl > 1)
			{
				points = points + (lvl * 100);
				mPoints.setText(Integer.toString(points));
			}
			
			mQueue = (TextView) findViewById(R.id.queue);
			mQueue.setText("Queued : ");
			
			// The description and levelBuildOrder receive units in the same order, so the text
			// shown is the order expected.
			while(!tempStack.empty())
			{
				mLevelDes.append(" " + tempStack.peek());
				levelBuildOrder.offer(tempStack.peek());
				tempStack.pop();
			}
			
		}
		
		// Listeners are set again every level, replacing the previous ones.
		AButton = (Button) findViewById(R.id.ButtonA);
		AButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				soundStack.get(1).start();
				ConstructUnit("FlyerAttacks", "A", 100);
			}
		});
		
		CButton = (Button) findViewById(R.id.ButtonC);
		CButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				soundStack.get(1).start();
				ConstructUnit("FlyerCarapace", "C", 125);
			}
		});
		
		CancelButton = (Button) findViewById(R.id.ButtonCancel);
		CancelButton.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				soundStack.get(1).start();
				
				
				
				String prestring = "Queued : ";
				
				if(!productionQueue.isEmpty())
				{
					
					if(productionString.indexOf(" ") > -1)
					{
						productionString = productionString.substring(productionString.indexOf(" ") + 1);
					
						mQueue.setText(prestring + productionString);
					}
					else
					{
						mQueue.setText(prestring);
					}
					
					productionQueue.poll();
					hotkeyQueue.poll();
					
					// Production of the next unit restarts from zero.
					MCountdown.cancel();
					mProgressStatus = 0;
					mProgress.setProgress(mProgressStatus);

					if(!productionQueue.isEmpty())
					{
						MCountdown.start();
					}
				}
			}
		});
	}
		
//helper method that randomly chooses one of the two spire upgrades
	public static String getRandomUnit()
	{
		String unit;
		switch(generator.nextInt(2))
		{
			case 0: unit = "FlyerAttacks";
				break;
			case 1: unit = "FlyerCarapace";
				break;
				default: unit = "FlyerCarapace";
		}
		return unit;
	}
	
	/**
	 * A level of n yields n random upgrades.
	 */
	public static Stack<String> createBuildOrder(int level)
	{
		int a = 0;
		Stack<String> buildOrder = new Stack<String>();
		
		while(a < level)
		{
			buildOrder.push(getRandomUnit());
			a++;
		}
		
		return buildOrder;
	}
	
	public static void CorrectlyBuilt()
	{
		// Heals 15 HP plus the current bonus.
		buildingHP = buildingHP + (bonus + 15);
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		
		// Checked before the increment, so the bonus rises by 2 at combo counts 0, 5, 10 and so
		// on.
		if((comboStacker % 5) == 0)
		{
			bonus = bonus + 2;
		}
		
		mHPBar.setProgress(buildingHP);
		
		comboStacker++;
		// After the increment, this gives 50 for the first correct build, then 100, then 150.
		points = points + (((comboStacker * 100) / 2)); //points grow with the combo
		mPoints.setText(Integer.toString(points));	
	}
	
	public void PlaySound(String unit, ArrayList<MediaPlayer> s)
	{
		(s.get(0)).start();
		
	}
	
	
	/**
	 * A match removes the head of the order and rewards the combo. A mismatch leaves the order
	 * unchanged.
	 */
	public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins)
	{
		if((order.peek() == "FlyerAttacks") && (keypress == "A"))
		{

			order.remove();
			
			CorrectlyBuilt();
			
		}
		else if((order.peek() == "FlyerCarapace") && (keypress == "C"))
		{

			order.remove();
			
			CorrectlyBuilt();
			
		}
		else
		{
			// A wrong unit costs 50 HP, resets the combo and bonus, and takes away 150 points.
			// Below 200 points the score drops to 0, so 180 becomes 0 and 250 becomes 100.
			buildingHP = buildingHP - 50;
			mHPBar.setProgress(buildingHP);
			comboStacker = 0; //combo gets broken
			bonus = 0; //bonus is reset
			if(points >= 200)//if the player will even have the points to lose, do the math
			{
				points = points - 150;	
			}
			else //move to zero
			{
				points = 0;
			}
			
			mPoints.setText(Integer.toString(points));
		}
					
		return order;
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		// Only the first back press is handled, not key repeats.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			MHPcountdown.cancel();
			
			if(isFinishing() == false)
	    	{
				initProductionQueue();
	    		finish();
	    		onDestroy();
				CleanMediaPlayers(soundStack);
	    	}
	
	    	// Marking the parent as lost stops the timers of the sibling activities.
	    	getParent().getIntent().putExtra("lost", true);
			
			Context context = getBaseContext();
			PackageManager pm = context.getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
			// Relaunches the app's entry activity, clearing the activities above it.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(launchIntent);
			
			if(launchIntent.hasExtra("hatchery") == true)
			{
				launchIntent.removeExtra("hatchery");
			}
			if(launchIntent.hasExtra("lair") == true)
			{
				launchIntent.removeExtra("lair");
			}
			if(launchIntent.hasExtra("hive") == true)
			{
				launchIntent.removeExtra("hive");
			}
			if(launchIntent.hasExtra("echamber") == true)
			{
				launchIntent.removeExtra("echamber");
			}
			if(launchIntent.hasExtra("spire") == true)
			{
				launchIntent.removeExtra("spire");
			}
			
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
