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

/**
 * Screen for one building's timed drill: the player queues upgrades whose hotkeys must match a
 * random build order before the building's HP runs out.
 */
public class EbayActivity extends Activity {
	private int lvl;
	private static int genericBuildTime = 20;
	private static ProgressBar mHPBar;
	private int mProgressStatus;
	
	/* HP MECHANICS */
	private static int buildingHP = 500;
	private static int buildingMaxHP = 500;
	private static int damageRate = 1; // HP lost per tick, raised each level
	
	private static TextView mPoints;
	private static int points;
	
	static int minerals;
	
	private static int bonus = 0;
	private static Random generator = new Random();
	private static int comboStacker = 0;
	
	private ProgressBar mProgress;
	private TextView mLevelDes;
	private TextView mTimerText;
	private TextView mQueue;
	
	private String productionString = ""; //String of units in productionQueue
	// Queue for the build order of the current level
	private Queue<String> levelBuildOrder = new LinkedList<String>();

	// Queue that utilizes first come, first serve and is the producing order for
	// the eBay
	private Queue<String> productionQueue = new LinkedList<String>();

	// Queue that tracks which hotkey the user pressed for each unit in the
	// productionQueue
	private Queue<String> hotkeyQueue = new LinkedList<String>();
	
	//Sounds
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();
	
	//Buttons
	private Button HButton;
	private Button AButton;
	private Button EButton;
	private Button BButton;
	private Button NButton;
	private Button CancelButton;

	public void CleanMediaPlayers(ArrayList<MediaPlayer> sounds) {
		int i = 0;
		while (i < sounds.size()) {
			sounds.get(i).release();
			i++;
		}
		// Players are released before the list is cleared, so no released player stays in it.
		sounds.clear();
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

	/* Method : Initialize()
	 * Parameters : NONE
	 * Return Type : VOID
	 * Description: Sets up all the variables necessary for the beginning of the examination
	 * 				NOTE! Make sure to clean up the sound pool no matter this or mainMenu
	*/
	public void Initialize() {
		// The static fields outlive any one instance, so each run resets them here. This 25
		// replaces the initializer's 20 and becomes the production bar's maximum.
		genericBuildTime = 25;
		buildingHP = 500;
		damageRate = 1;
		buildingMaxHP = 500;
		bonus = 0;
		points = 0;
		comboStacker = 0;

		CleanMediaPlayers(soundStack);
		MediaPlayer upgradesound = MediaPlayer.create(
				getApplicationContext(), R.raw.alert_terranupgradecomplete);
		// Sounds go in at fixed indices: 0 is the upgrade alert, 1 the research alert and 2 the
		// button click. PlaySound and every click handler rely on these positions.
		soundStack.add(0, upgradesound);

		MediaPlayer researchsound = MediaPlayer.create(
				getApplicationContext(), R.raw.alert_terranresearchcomplete);
		soundStack.add(1, researchsound);

		MediaPlayer buildsound = MediaPlayer.create(getApplicationContext(),
				R.raw.ui_button0);
		soundStack.add(2, buildsound);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebay_examination);

		Initialize();

		// Used to time the eBay production queue
		MCountdown = new CountDownTimer(5000, 200) {
			public void onTick(long millisUntilFinished) {
				
				//intent for sending information back and forth between activities
				Intent i = getParent().getIntent();
				// The "lost" extra on the parent activity's intent is a shared flag. Once set,
				// every timer on this screen stops and the screen closes.
				if (i.getExtras().getBoolean("lost")) {
					MCountdown.cancel();
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
					CleanMediaPlayers(soundStack);
				} else {
					mTimerText.setText("seconds remaining: "
							+ (millisUntilFinished / 1000 + 1));
					mProgressStatus = mProgressStatus + 1;
					mProgress.setProgress(mProgressStatus);
				}
			}
			
			public void onFinish() {
				// removes text from queue and keeps it updated with build onqueue
				String prestring = "Queued : ";
				if (!productionQueue.isEmpty()) {
					// productionString is space-separated with a trailing space. Stripping the
					// first word turns "Armor Weapons " into "Weapons ".
					if (productionString.indexOf(" ") > -1) {
						// Remove just the first word
						productionString = productionString
								.substring(productionString.indexOf(" ") + 1);
						mQueue.setText(prestring + productionString);
					} else {
						mQueue.setText(prestring);
					}

					// hotkeyQueue must still be peeked before either queue is polled, so
					// checkAnswer sees the key of the item that just finished.
					PlaySound(productionQueue.peek(), soundStack);
					// Check to see if what is built is correct
					// before we poll the item
					levelBuildOrder = checkAnswer(hotkeyQueue.peek(),
							levelBuildOrder, minerals);

					// remove the two elements from each queue
					hotkeyQueue.poll();
					productionQueue.poll();

					// Now see if they have won the level
					CheckWin(levelBuildOrder);
				}
				mProgressStatus = 0;
				mProgress.setProgress(0);
				mTimerText.setText("done!");
				Intent i = getParent().getIntent();
				if (i.getExtras().getBoolean("lost")) {
					MCountdown.cancel();
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
					CleanMediaPlayers(soundStack);
				} else if (!productionQueue.isEmpty())
					MCountdown.start();
			}
		};

		// Timer to lower the building HP
		MHPcountdown = new CountDownTimer(50000, 1000) {
			public void onTick(long millisUntilFinished) {
				Intent i = getParent().getIntent();
				i.putExtra("ebay", points);

				if (i.getExtras().getBoolean("lost")) {
					MHPcountdown.cancel();
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}

					CleanMediaPlayers(soundStack);
				} else if (buildingHP <= 0) {
					// Marks the game lost before leaving. Other buildings' scores default to 0 if
					// their extra is absent.
					i.putExtra("lost", true);

					int barrackspoints = 0;
					int factorypoints = 0;
					int starportpoints = 0;
					int armorypoints = 0;
					Bundle extras = getParent().getIntent().getExtras();
					if (extras != null) {
						if (extras.containsKey("factory")) {
							factorypoints = extras.getInt("factory");
						}
						if (extras.containsKey("starport")) {
							starportpoints = extras.getInt("starport");
						}
						if (extras.containsKey("barracks")) {
							barrackspoints = extras.getInt("barracks");
						}
						if (extras.containsKey("armory")) {
							armorypoints = extras.getInt("armory");
						}
					}

					Intent intent2 = new Intent(EbayActivity.this,
							LoserScreen.class);
					intent2.putExtra("barracks", barrackspoints);
					intent2.putExtra("factory", factorypoints);
					intent2.putExtra("starport", starportpoints);
					intent2.putExtra("ebay", points);
					intent2.putExtra("armory", armorypoints);

					MHPcountdown.cancel();
					startActivity(intent2);
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
					CleanMediaPlayers(soundStack);

				} else {
					buildingHP = buildingHP - damageRate;
					mHPBar.setProgress(buildingHP);
				}
			}

			public void onFinish() {
				Intent i = getParent().getIntent();
				i.putExtra("ebay", points);

				if (i.getExtras().getBoolean("lost")) {
					MHPcountdown.cancel();
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
					CleanMediaPlayers(soundStack);
				} else
					MHPcountdown.start();
			}
		};

		// Start first level and initialise everything
		StartExamination(1);
	}

	public void setLevel(int leveltoset) {
		lvl = leveltoset;
	}

	public void setProductionString(String text) {
		productionString = text;
	}

	public void setMinerals(int count) {
		minerals = count;
	}

	/*
	 * Resets the Production Queue to empty
	 * 
	 * Parameters: NONE Return Type: VOID Description: Removes everything from
	 * the production queue
	 */
	public void initProductionQueue() {
		while (!productionQueue.isEmpty()) {
			productionQueue.poll();
		}
	}

	/*
	 * Parameters: NONE Return Type: VOID Description: Removes everything from
	 * the hotkey queue
	 */
	public void initHotkeyQueue() {
		while (!hotkeyQueue.isEmpty()) {
			hotkeyQueue.poll();
		}
	}

	/*
	 * Parameters: remaining build order Return Type: VOID Description: Looks
	 * to see if the character has completed a level
	 */
	public void CheckWin(Queue<String> order) {
		if (order.isEmpty()) {
			lvl++;
			StartExamination(lvl);
		}
	}

	/*
	 * Parameters: unit name, hotkey, cost Return Type: VOID Description: Adds
	 * a unit to the ebay's queue and handles associated queues as well
	 */
	public void ConstructUnit(String Unit, String hotkey, int cost) {
		// At most five items can be queued; further presses are ignored.
		if (productionQueue.size() < 5) {
			productionString += Unit + " ";
			mQueue.append(Unit + " ");
			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey); // string of hotkey
			
			// Start the countdown if nothing is currently in production
			while (mProgress.isIndeterminate()) {

			}
			int progressState = mProgress.getProgress();
			// A progress of 0 means nothing is in production, so only then is the timer started.
			// Otherwise the running timer picks the new item up from onFinish.
			if (!productionQueue.isEmpty() && (progressState == 0)) {
				MCountdown.start();
			}
			CheckWin(levelBuildOrder);
		}

	}

	/*
	 * Parameters: level to shift to Return Type: VOID Description: Handles GUI
	 * Updates for a level
	 */
	public void StartExamination(int level) {
		// At level 1000 or above, nothing is reset and only the button listeners are rebound.
		if (level < 1000) {
			MHPcountdown.cancel();
			MHPcountdown.start();

			setLevel(level);
			setProductionString("");
			setMinerals(3000); // reset

			// Empty the queues
			initProductionQueue();
			initHotkeyQueue();

			// Stack to create the build order for each level

			Stack<String> tempStack;
			// The order holds one random item per level, so level 3 means three items.
			tempStack = createBuildOrder(lvl);

			// Find the progress and HP bars and initiate all important settings on them
			mProgress = (ProgressBar) findViewById(R.id.productionbar);
			mProgress.setMax(genericBuildTime);
			mProgress.setProgress(0);

			mHPBar = (ProgressBar) findViewById(R.id.hpbar);
			mHPBar.setMax(buildingMaxHP);
			// damageRate goes up one per level until it reaches 6. It starts at 1, so level 1
			// already drains 2 HP per tick.
			if (damageRate < 6) {
				damageRate++;
			}

			// Each level heals 100 HP, capped at buildingMaxHP. For example, 450 becomes 500, not
			// 550.
			if ((buildingHP + 100) <= buildingMaxHP) {
				buildingHP += 100;
			} else {
				buildingHP = buildingMaxHP;
			}

			mHPBar.setProgress(buildingHP);

			mLevelDes = (TextView) findViewById(R.id.leveldescription);
			mLevelDes.setText("Level " + Integer.toString(level)
					+ " - Build the following sequence: ");

			mTimerText = (TextView) findViewById(R.id.levelTimer);
			mTimerText.setText("seconds remaining : ");

			mPoints = (TextView) findViewById(R.id.points);
			mPoints.setText(Integer.toString(points));
			// Reaching a level adds level × 100 points. Reaching level 3 gives +300.
			if (lvl > 1) {
				points += (lvl * 100);
				mPoints.setText(Integer.toString(points));
			}

			mQueue = (TextView) findViewById(R.id.queue);
			mQueue.setText("Queued : ");

			// Create the build order from the stack
			while (!tempStack.empty()) {
				mLevelDes.append(" " + tempStack.peek());
				levelBuildOrder.offer(tempStack.peek());
				tempStack.pop();
			}
		}

		// Buttons to build the items for the levels onclicklisteners
		AButton = (Button) findViewById(R.id.ButtonA);
		// setOnClickListener replaces any earlier listener, so rebinding on each level does not
		// stack handlers.
		AButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundStack.get(2).start();
				ConstructUnit("Armor", "A", 100);
			}
		});

		EButton = (Button) findViewById(R.id.ButtonE);
		EButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundStack.get(2).start();
				ConstructUnit("Weapons", "E", 125);
			}
		});
		HButton = (Button) findViewById(R.id.ButtonH);
		HButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundStack.get(2).start();
				ConstructUnit("AutoTracking", "H", 125);
			}
		});
		BButton = (Button) findViewById(R.id.ButtonB);
		BButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundStack.get(2).start();
				ConstructUnit("BuildingArmor", "B", 50);
			}
		});
		NButton = (Button) findViewById(R.id.ButtonN);
		NButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundStack.get(2).start();
				ConstructUnit("NeosteelFrame", "N", 50);
			}
		});
		CancelButton = (Button) findViewById(R.id.ButtonCancel);
		CancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				soundStack.get(2).start();
				// removes text from queue and keeps it updated with build
				// onqueue
				String prestring = "Queued : ";
				if (!productionQueue.isEmpty()) {
					if (productionString.indexOf(" ") > -1) {
						// Remove just the first word
						productionString = productionString
								.substring(productionString.indexOf(" ") + 1);
						mQueue.setText(prestring + productionString);
					} else {
						mQueue.setText(prestring);
					}

					// Drops the head item, which is the one in production, and restarts the timer
					// for the next item if there is one.
					productionQueue.poll();
					hotkeyQueue.poll();

					MCountdown.cancel();
					mProgressStatus = 0;
					mProgress.setProgress(0);
					if (!productionQueue.isEmpty())
						MCountdown.start();

				}
			}
		});
	}

	/*
	 * function : getRandomUnit parameters : NONE return type : string
	 * description : finds a random item to be used in the build order queue
	 */
	public static String getRandomUnit() {
		String item;
		// nextInt(5) yields only 0 to 4, so every case is covered.
		int select = generator.nextInt(5);
		switch (select) {
		case 0:
			item = "Weapons";
			break;
		case 1:
			item = "Armor";
			break;
		case 2:
			item = "AutoTracking";
			break;
		case 3:
			item = "NeosteelFrame";
			break;
		case 4:
			item = "BuildingArmor";
			break;
		default:
			item = "BuildingArmor";
		}
		return item;
	}

	/*
	 * function : createBuildOrder parameters : int return type : stack
	 * description : creates a buildOrder for the given level.
	 */
	public static Stack<String> createBuildOrder(int level) {
		Stack<String> buildOrder = new Stack<String>();
		for (int i = 0; i < level; i++) {
			// build the build order
			buildOrder.push(getRandomUnit());
		}
		return buildOrder;
	}

	/**
	 * The HP gain uses the bonus from before this call. The bonus goes up by 2 on the 1st, 6th,
	 * 11th… correct build in a row. Points add comboStacker × 50 after the increment: the first
	 * build in a streak gives +15 HP and +50 points, the second gives +17 HP and +100 points. HP
	 * is capped at buildingMaxHP.
	 */
	public static void CorrectlyBuilt() {
		buildingHP += bonus + 15;
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		if ((comboStacker % 5) == 0)
			bonus += 2;
		mHPBar.setProgress(buildingHP);
		comboStacker++;
		points += ((comboStacker * 100) / 2);
		mPoints.setText(Integer.toString(points));
	}
	
	public void PlaySound(String unit, ArrayList<MediaPlayer> soundStack) {
		if ((unit == "Weapons") || (unit == "Armor")) {
			soundStack.get(0).start();
		} else if ((unit == "AutoTracking") || (unit == "NeosteelFrame")
				|| (unit == "BuildingArmor")) {
			soundStack.get(1).start();
		}
	}

	/*
	 * function : checkAnswer parameters : String, Queue<String>, int
	 * return type : Queue<String> objective : to see if the specific
	 * hotkey was the one that was supposed to be hit
	 */
	public static Queue<String> checkAnswer(String keypress,
			Queue<String> order, int mins) {

		if ((order.peek() == "Weapons") && (keypress == "E")) {
			order.remove();
			CorrectlyBuilt();
		} else if ((order.peek() == "Armor") && (keypress == "A")) {
			order.remove();
			CorrectlyBuilt();
		} else if ((order.peek() == "AutoTracking") && (keypress == "H")) {
			order.remove();
			CorrectlyBuilt();
		} else if ((order.peek() == "NeosteelFrame") && (keypress == "N")) {
			order.remove();
			CorrectlyBuilt();
		} else if ((order.peek() == "BuildingArmor") && (keypress == "B")) {
			order.remove();
			CorrectlyBuilt();
		} else {
			// A wrong build costs 50 HP and ends the streak. Points drop by 150 only when at least
			// 200 remain, otherwise they go to 0. So 250 becomes 100, and 180 becomes 0.
			buildingHP -= 50;
			mHPBar.setProgress(buildingHP);
			comboStacker = 0;
			bonus = 0;
			if (points >= 200) {
				points -= 150;
			} else {
				points = 0;
			}
			mPoints.setText(Integer.toString(points));
		}
		return order;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first press of Back counts, not auto-repeats. Setting "lost" stops the other
		// screens' timers, and the launcher activity is brought back with CLEAR_TOP.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			MHPcountdown.cancel();
			if (!isFinishing()) {
				initProductionQueue();
				finish();
				onDestroy();
				CleanMediaPlayers(soundStack);
			}
			getParent().getIntent().putExtra("lost", true);
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			if (i.hasExtra("barracks"))
				i.removeExtra("barracks");
			if (i.hasExtra("factory"))
				i.removeExtra("factory");
			if (i.hasExtra("starport"))
				i.removeExtra("starport");
			if (i.hasExtra("ebay"))
				i.removeExtra("ebay");
			if (i.hasExtra("armory"))
				i.removeExtra("armory");
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	//Used to time the eBay production queue
	private CountDownTimer MCountdown; 
	//Used to time the decreasing building hp
	private CountDownTimer MHPcountdown;
}
