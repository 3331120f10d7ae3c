/*
 * Runs a timed build drill in which each level shows a random sequence of units, and the player
 * queues units with buttons while a 5-second production timer takes the queue head and checks its
 * hotkey against the head of the level's build order. A second timer drains building HP every
 * second and restarts itself; at zero HP it gathers the other tabs' scores from the parent's
 * intent and opens the loser screen. HP, points, bonus and combo are static, so the static scoring
 * methods can change them; Initialize must run before StartExamination. Every timer callback first
 * reads the parent intent's "lost" extra, which lets one tab end all tabs.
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

public class StarportActivity extends Activity {
	/**
	 * Initialize sets this to 25 before any use. It is the production bar maximum.
	 */
	private static int genericBuildTime = 20;

	/**
	 * Current HP. It is drained by damageRate each second, lowered by 50 for a wrong unit, raised
	 * by CorrectlyBuilt and by 100 per new level, and capped at buildingMaxHP.
	 */
	private static int buildingHP = 500;
	/**
	 * HP lost per second. StartExamination raises it while it is under 6, so level 1 runs at 2 and
	 * levels 5 and above run at 6.
	 */
	private static int damageRate = 1;

	/**
	 * Extra HP healed per correct unit; any wrong unit resets it to 0.
	 */
	private static int bonus = 0;
	private static Random generator = new Random();
	/**
	 * Count of correct units in a row. It scales the points from CorrectlyBuilt and resets to 0 on
	 * a wrong unit.
	 */
	private static int comboStacker = 0;

	/**
	 * Set to 3000 by StartExamination at the start of each level.
	 */
	static int minerals;

	private static int points;

	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;
	/**
	 * Ticks counted by the production timer. The bar's max is 25, and 5000 ms / 200 ms gives about
	 * 25 ticks, so the bar fills over one build.
	 */
	private int mProgressStatus;
	private static int buildingMaxHP = 500;

	private ProgressBar mProgress;
	private TextView mLevelDes;
	private TextView mTimerText;
	private TextView mQueue;

	/**
	 * Static because the static CorrectlyBuilt and checkAnswer write to it; onDestroy sets it to
	 * null.
	 */
	private static TextView mPoints;

	/**
	 * Space-separated names of the queued units, such as "Viking Raven ". Cutting through the
	 * first space removes the head, leaving "Raven ".
	 */
	private String productionString = "";

	private int lvl;

	private Button VButton;
	private Button RButton;
	private Button DButton;
	private Button EButton;
	private Button BButton;
	private Button CancelButton;

	private static ProgressBar mHPBar;

	/**
	 * Units still to build this level, in the order they must be built.
	 */
	private Queue<String> levelBuildOrder = new LinkedList<String>();
	/**
	 * productionQueue holds names and hotkeyQueue holds hotkeys for the same presses, so the two
	 * are always polled together.
	 */
	private Queue<String> productionQueue = new LinkedList<String>();
	private Queue<String> hotkeyQueue = new LinkedList<String>();

	/**
	 * Indices 0 to 4 hold unit sounds for PlaySound, and index 5 holds the click played by every
	 * button.
	 */
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();

	/**
	 * Stops each player that is playing and releases every player before clearing the list, so
	 * Initialize can refill it without keeping old players; an empty list does nothing.
	 */
	public void CleanMediaPlayers(ArrayList<MediaPlayer> players) {
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).isPlaying()) {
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
	 * Resets the static state, which outlives this screen. The add order fixes the indices that
	 * PlaySound and the buttons rely on.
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

		MediaPlayer vikingSound = MediaPlayer.create(getApplicationContext(),
				R.raw.viking_what04);
		soundStack.add(0, vikingSound);

		MediaPlayer medivacSound = MediaPlayer.create(getApplicationContext(),
				R.raw.medivac_ready00);
		soundStack.add(1, medivacSound);

		MediaPlayer bansheeSound = MediaPlayer.create(getApplicationContext(),
				R.raw.banshee_ready00);
		soundStack.add(2, bansheeSound);

		MediaPlayer ravenSound = MediaPlayer.create(getApplicationContext(),
				R.raw.raven_ready00);
		soundStack.add(3, ravenSound);

		MediaPlayer battlecruiserSound = MediaPlayer.create(
				getApplicationContext(), R.raw.battlecruiser_ready00);
		soundStack.add(4, battlecruiserSound);

		MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(),
				R.raw.ui_button0);
		soundStack.add(5, buildSound);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Getting the layout & visual stuff prepared
		setContentView(R.layout.starport_examination);

		Initialize();

		// A 5-second build with 200 ms ticks; its onFinish completes the unit at the head of the
		// queue.
		MCountdown = new CountDownTimer(5000, 200) {

			public void onTick(long millisUntilFinished) {
				// Assumes the tab host's intent carries extras; a "lost" set by any tab stops this
				// screen.
				Intent i = getParent().getIntent();
				if (i.getExtras().getBoolean("lost") == true) {
					MCountdown.cancel();
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				} else {
					// Rounds up, so 4300 ms left shows 4 + 1 = 5.
					mTimerText.setText("seconds remaining: " + ((millisUntilFinished / 1000) + 1));
					mProgressStatus++;
					mProgress.setProgress(mProgressStatus);
				}
			}

			public void onFinish() {				
				final String prestring = "Queued : ";

				if (!productionQueue.isEmpty()) {
					if (productionString.indexOf(" ") > -1) {
						productionString = productionString
								.substring(productionString.indexOf(" ") + 1);
						mQueue.setText(prestring + productionString);
					} else {
						mQueue.setText(prestring);
					}

					// The heads are peeked for the sound and the check before both queues are
					// polled, keeping name and hotkey paired.
					PlaySound(productionQueue.peek(), soundStack);

					levelBuildOrder = checkAnswer(hotkeyQueue.peek(),
							levelBuildOrder, minerals);
					hotkeyQueue.poll();
					productionQueue.poll();
					
					// If this finishes the level, StartExamination empties the queues, so the
					// restart check below stays idle.
					CheckWin(levelBuildOrder);
				}

				mProgressStatus = 0;
				mProgress.setProgress(mProgressStatus);
				mTimerText.setText("done!");

				Intent i = getParent().getIntent();
				if (i.getExtras().getBoolean("lost") == true) {
					MCountdown.cancel();
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				} else if (!productionQueue.isEmpty()) {
					// Chains the next build while units remain; otherwise ConstructUnit starts it
					// once the bar is back at 0.
					MCountdown.start();
				}
			}

		};

		// A 50-second timer with 1-second ticks. Each tick publishes points under "starport" in
		// the parent's intent, so the loser screen opened from any tab can read them.
		MHPcountdown = new CountDownTimer(50000, 1000) {

			public void onTick(long millisUntilFinished) {
				Intent i = getParent().getIntent();
				i.putExtra("starport", points);
				if (i.getExtras().getBoolean("lost") == true) {
					MHPcountdown.cancel();
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				} else {
					// HP at or below 0 ends the game. Setting "lost" makes the other tabs' timers
					// stop themselves, and any score missing from the extras counts as 0.
					if (buildingHP <= 0) {
						i.putExtra("lost", true);
						int barrackspoints = 0;
						int factorypoints = 0;
						int ebaypoints = 0;
						int armorypoints = 0;
						Bundle extras = getParent().getIntent().getExtras();
						if (extras != null) {
							if (extras.containsKey("factory")) {
								factorypoints = extras.getInt("factory");
							}
							if (extras.containsKey("barracks")) {
								barrackspoints = extras.getInt("barracks");
							}
							if (extras.containsKey("ebay")) {
								ebaypoints = extras.getInt("ebay");
							}
							if (extras.containsKey("armory")) {
								armorypoints = extras.getInt("armory");
							}
						}
						Intent loserIntent = new Intent(StarportActivity.this,
								LoserScreen.class);
						loserIntent.putExtra("barracks", barrackspoints);
						loserIntent.putExtra("factory", factorypoints);
						loserIntent.putExtra("starport", points);
						loserIntent.putExtra("ebay", ebaypoints);
						loserIntent.putExtra("armory", armorypoints);
						MHPcountdown.cancel();
						startActivity(loserIntent);
						if (!isFinishing()) {
							initProductionQueue();
							finish();
							onDestroy();
							CleanMediaPlayers(soundStack);
						}
					} else {
						buildingHP -= damageRate;
						mHPBar.setProgress(buildingHP);
					}
				}
			}

			public void onFinish() {
				Intent i = getParent().getIntent();
				i.putExtra("starport", points);
				if (i.getExtras().getBoolean("lost") == true) {
					MHPcountdown.cancel();
					if (!isFinishing()) {
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				} else {
					// Restarts itself so HP keeps draining for as long as the level lasts.
					MHPcountdown.start();
				}
			}
		};

		// The first level asks for a single unit.
		StartExamination(1);
	}

	public void setLevel(int leveltoset) {
		lvl = leveltoset;
	}

	public void setProductionString(String s) {
		productionString = s;
	}

	public void setMinerals(int amount) {
		minerals = amount;
	}

	public void initProductionQueue() {
		while (!productionQueue.isEmpty())
			productionQueue.poll();
	}

	public void initHotkeyQueue() {
		while (!hotkeyQueue.isEmpty())
			hotkeyQueue.poll();
	}

	/**
	 * When the build order is empty, moves to the next level. lvl then equals the number of units
	 * the new level asks for.
	 */
	public void CheckWin(Queue<String> order) {
		if (order.isEmpty()) {
			lvl++;
			StartExamination(lvl);
		}
	}

	/**
	 * The queue holds at most 5 units, and a sixth press is ignored. The timer starts only when
	 * the bar shows 0, meaning no build is running.
	 */
	public void ConstructUnit(String Unit, String hotkey, int mineralLoss) {
		if (productionQueue.size() < 5) {
			productionString += Unit + " ";
			mQueue.append(Unit + " ");
			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey);

			while (mProgress.isIndeterminate()) {

			}

			int progressState = mProgress.getProgress();
			if ((!productionQueue.isEmpty()) && (progressState == 0)) {
				MCountdown.start();
			}
			CheckWin(levelBuildOrder);
		}
	}

	/**
	 * Levels of 1000 and above skip the setup but still bind the buttons. HP heals by 100 up to
	 * the cap, so 450 of 500 becomes 500.
	 */
	public void StartExamination(int i) {
		if (i < 1000) {
			MHPcountdown.cancel();
			MHPcountdown.start();
			setLevel(i);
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
			if (damageRate < 6)
				damageRate++;
			// A building at 450 of 500 heals to the full 500 here rather than to 550.
			if ((buildingHP + 100) <= buildingMaxHP) { // As buildings heal the
														// longer you play
				buildingHP += 100;
			} else {
				buildingHP = buildingMaxHP;
			}
			mHPBar.setProgress(buildingHP);

			mLevelDes = (TextView) findViewById(R.id.leveldescription);
			mLevelDes.setText("Level " + Integer.toString(i)
					+ " - Build the following sequence: ");

			mTimerText = (TextView) findViewById(R.id.levelTimer);
			mTimerText.setText("seconds remaining : ");

			mPoints = (TextView) findViewById(R.id.points);
			mPoints.setText(Integer.toString(points));
			// Entering level 3 adds 3 * 100 = 300 points.
			if (lvl > 1) {
				points += (lvl * 100);
				mPoints.setText(Integer.toString(points));
			}

			mQueue = (TextView) findViewById(R.id.queue);
			mQueue.setText("Queued : ");

			// Each popped unit is both shown and enqueued, so the displayed sequence is exactly
			// the order that is checked.
			while (!tempStack.empty()) {
				mLevelDes.append(" " + tempStack.peek());
				levelBuildOrder.offer(tempStack.peek());
				tempStack.pop();
			}
		}

		// Listeners are bound again on every level. Each button plays the click at index 5 before
		// queuing its unit.
		VButton = (Button) findViewById(R.id.ButtonV);
		VButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				soundStack.get(5).start();
				ConstructUnit("Viking", "V", 100);
			}
		});

		RButton = (Button) findViewById(R.id.ButtonR);
		RButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				soundStack.get(5).start();
				ConstructUnit("Raven", "R", 125);
			}
		});

		DButton = (Button) findViewById(R.id.ButtonD);
		DButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				soundStack.get(5).start();
				ConstructUnit("Medivac", "D", 125);
			}
		});

		EButton = (Button) findViewById(R.id.ButtonE);
		EButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				soundStack.get(5).start();
				ConstructUnit("Banshee", "E", 50);
			}
		});

		BButton = (Button) findViewById(R.id.ButtonB);
		BButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				soundStack.get(5).start();
				ConstructUnit("Battlecruiser", "B", 50);
			}
		});

		CancelButton = (Button) findViewById(R.id.ButtonCancel);
		CancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				soundStack.get(5).start();
				// Cancels the unit at the head of the queue, restarting the bar from 0 for the
				// next unit if one is left.
				final String prestring = "Queued : ";
				if (!productionQueue.isEmpty()) {
					if (productionString.indexOf(" ") > -1) {
						productionString = productionString
								.substring(productionString.indexOf(" ") + 1);
						mQueue.setText(prestring + productionString);
					} else {
						mQueue.setText(prestring);
					}
					productionQueue.poll();
					hotkeyQueue.poll();

					MCountdown.cancel();
					mProgressStatus = 0;
					mProgress.setProgress(0);
					if (!productionQueue.isEmpty()) {
						MCountdown.start();
					}
				}
			}
		});
	}

	/**
	 * nextInt(5) gives 0 to 4, so each of the five units has a 1 in 5 chance; the default branch
	 * takes 4.
	 */
	public static String getRandomUnit() {
		int rand = generator.nextInt(5);
		String result = "";

		switch (rand) {
		case 0:
			result = "Viking";
			break;
		case 1:
			result = "Medivac";
			break;
		case 2:
			result = "Banshee";
			break;
		case 3:
			result = "Raven";
			break;
		default:
			result = "Battlecruiser";
		}

		return result;
	}

	/**
	 * Pushes level random units; a level of 0 or less gives an empty stack.
	 */
	public static Stack<String> createBuildOrder(int level) {
		Stack<String> buildOrder = new Stack<String>();
		for (int i = 0; i < level; i++) {
			buildOrder.push(getRandomUnit());
		}
		return buildOrder;
	}

	/**
	 * The bonus rises by 2 when comboStacker is 0, 5, 10 and so on, checked before the increment.
	 * Points then add comboStacker * 50 after the increment, giving 50, 100, 150 for three correct
	 * units in a row. HP is capped at buildingMaxHP, as StartExamination caps it on the next
	 * level.
	 */
	public static void CorrectlyBuilt() {
		// The heal uses the bonus from before this call, so the first correct unit after a reset
		// heals 15.
		buildingHP += (bonus + 15);
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		if (comboStacker % 5 == 0)
			bonus += 2;
		mHPBar.setProgress(buildingHP);
		comboStacker++;
		points += ((comboStacker * 100) / 2);
		mPoints.setText(Integer.toString(points));
	}

	/**
	 * Maps each unit name to its sound index; a name not listed plays nothing.
	 */
	public void PlaySound(String unit, ArrayList<MediaPlayer> sounds) {
		if (unit == "Viking")
			sounds.get(0).start();
		else if (unit == "Medivac") {
			sounds.get(1).start();
		} else if (unit == "Banshee") {
			sounds.get(2).start();
		} else if (unit == "Raven") {
			sounds.get(3).start();
		} else if (unit == "Battlecruiser") {
			sounds.get(4).start();
		}
	}

	/**
	 * Pairs the hotkeys V, D, R, B and E with Viking, Medivac, Raven, Battlecruiser and Banshee. A
	 * match removes the head and scores. Otherwise HP drops by 50, combo and bonus reset, and
	 * points lose 150 or drop to 0 below 200, so 250 becomes 100 and 180 becomes 0. The same queue
	 * is returned.
	 */
	public static Queue<String> checkAnswer(String keypress,
			Queue<String> order, int mins) {
		if (order.peek() == "Viking" && keypress == "V") {
			order.remove();
			CorrectlyBuilt();
		} else if (order.peek() == "Medivac" && keypress == "D") {
			order.remove();
			CorrectlyBuilt();
		} else if (order.peek() == "Raven" && keypress == "R") {
			order.remove();
			CorrectlyBuilt();
		} else if (order.peek() == "Battlecruiser" && keypress == "B") {
			order.remove();
			CorrectlyBuilt();
		} else if (order.peek() == "Banshee" && keypress == "E") {
			order.remove();
			CorrectlyBuilt();
		} else {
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

	/**
	 * The first Back press ends the run: it stops the HP timer, sets "lost" for the other tabs,
	 * and relaunches the app's launch activity with CLEAR_TOP.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			MHPcountdown.cancel();
			if (!isFinishing()) {
				initProductionQueue();
				finish();
				onDestroy();
				CleanMediaPlayers(soundStack);
			}
			Intent i = getParent().getIntent();
			i.putExtra("lost", true);
			i = getBaseContext().getPackageManager()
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
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
