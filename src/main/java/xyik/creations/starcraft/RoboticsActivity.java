/*
 * Runs a timed build-order drill: each level shows a random sequence of units, the player taps
 * buttons to queue units, and each unit that finishes building is checked against the head of the
 * expected sequence. Two CountDownTimers drive play: one builds the queue head every 5 s and
 * restarts while work remains, the other drains the building's HP every second and opens a loser
 * screen at zero. Score, HP, damage rate and combo state are static fields shared with the static
 * scoring methods. The parent activity's intent carries the "lost" flag and each screen's points
 * between sibling screens.
 */
package xyik.creations.starcraft;

import android.app.Activity;
import android.content.Context;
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

public class RoboticsActivity extends Activity {
	private int lvl;
	static int minerals;
	/**
	 * Upper limit for buildingHP, applied both by the level heal in StartExamination and by the
	 * heal in CorrectlyBuilt.
	 */
	private static int buildingMaxHP = 500;
	private static int genericBuildTime = 20;
	private static int buildingHP =500;
	/**
	 * HP lost per second of the drain timer; StartExamination raises it by one per level until it
	 * reaches 6.
	 */
	private static int damageRate = 1; 
	private static int bonus = 0;
	/**
	 * Space-separated names of the queued units, shown in mQueue; its first word is dropped when
	 * the head unit finishes or is cancelled.
	 */
	private String productionString = "";
	private static int points = 0;
	/**
	 * Units still expected this level, in order; checkAnswer removes the head on each correct
	 * build.
	 */
	private Queue<String> levelBuildOrder = new LinkedList<String>();
	/**
	 * productionQueue and hotkeyQueue run in parallel: they are offered and polled together, so
	 * both peeks always refer to the same queued unit.
	 */
	private Queue<String> productionQueue = new LinkedList<String>();
	private Queue<String> hotkeyQueue = new LinkedList<String>();
	/**
	 * Fixed slots 0 to 4: immortal, colossus, phase prism, observer, button click; PlaySound and
	 * the button handlers index by these positions.
	 */
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();

	private TextView mQueue;
	private TextView mTimerText;
	private TextView mLevelDes;
	/**
	 * Static so the static CorrectlyBuilt and checkAnswer can update the views; onDestroy nulls
	 * them.
	 */
	private static TextView mPoints;

	private static ProgressBar mHPBar;
	private ProgressBar mProgress;
	/**
	 * Count of ticks in the current build, pushed into mProgress.
	 */
	private int mProgressStatus;

	private Button IButton;
	private Button AButton;
	private Button BButton;
	private Button CButton;
	private Button CancelButton;

	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;

	private static Random generator = new Random();
	/**
	 * Consecutive correct builds; any wrong build resets it to 0.
	 */
	private static int comboStacker = 0;

	/**
	 * Stops any player still playing, releases each one, then empties the list so Initialize can
	 * refill it from index 0.
	 */
	public void CleanMediaPlayers(
			ArrayList<MediaPlayer> sounds) {
		for (int i = 0; i < sounds.size(); i++) {
			if (sounds.get(i).isPlaying()) {
				sounds.get(i).stop();
			}
			sounds.get(i).release();
		}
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

	/**
	 * Resets the shared static game state, then rebuilds the sound list; the indexed add calls
	 * work only because CleanMediaPlayers has just emptied it.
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
		MediaPlayer sound = MediaPlayer.create(getApplicationContext(),
				R.raw.immortal_attack00);
		soundStack.add(0, sound);
		sound = MediaPlayer.create(getApplicationContext(),
				R.raw.colossus_ready0);
		soundStack.add(1, sound);
		sound = MediaPlayer.create(getApplicationContext(),
				R.raw.phaseprism_ready02);
		soundStack.add(2, sound);
		sound = MediaPlayer.create(getApplicationContext(),
				R.raw.observer_ready00);
		soundStack.add(3, sound);
		sound = MediaPlayer.create(getApplicationContext(),
				R.raw.ui_button0);
		soundStack.add(4, sound);



	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.robotics_examination);

		Initialize();

		// A 5 s build with 200 ms ticks advances the bar about 25 steps. The bar's maximum is
		// genericBuildTime, which Initialize sets to 25.
		MCountdown = new CountDownTimer(5000, 200) {	
			
			@Override
			public void onTick(long millisUntilFinished) {
				// The flag is read from the parent's intent, which sibling screens also write, so
				// losing elsewhere ends this screen too.
				Intent i = RoboticsActivity.this.getParent().getIntent();
				if (i.getExtras().getBoolean("lost")){
					MCountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						RoboticsActivity.this.finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else{
					// Integer division plus one rounds up: 4800 ms left shows 5, 200 ms left shows
					// 1.
					mTimerText.setText("seconds remaining: " + ((millisUntilFinished / 1000) + 1));
					mProgressStatus++;
					mProgress.setProgress(mProgressStatus);

				}
			}

			@Override
			public void onFinish() {
				// The head unit is done: drop its word from the text (for example "Immortal
				// Colossus " becomes "Colossus "), then score it.
				String prestring = "Queued : ";
				if (!productionQueue.isEmpty()) {
					if (productionString.indexOf(" ") > -1) {
						productionString = productionString.substring(productionString
								.indexOf(" ") + 1);
						mQueue.setText(prestring +productionString);
					} else {
						mQueue.setText(prestring);
					}
					// PlaySound and checkAnswer peek the heads, so they must run before the two
					// polls; CheckWin may then start the next level.
					PlaySound(productionQueue.peek(), soundStack);
					levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals);
					hotkeyQueue.poll();
					productionQueue.poll();
					CheckWin(levelBuildOrder);
				}

				// Returning the bar to 0 is what lets ConstructUnit start the timer again once the
				// queue has emptied.
				mProgressStatus = 0;
				mProgress.setProgress(mProgressStatus);           
				mTimerText.setText("done!");
				Intent i = RoboticsActivity.this.getParent().getIntent();
				if (i.getExtras().getBoolean("lost")){
					MCountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						RoboticsActivity.this.finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else if (!productionQueue.isEmpty()){

					// Restart only while units remain; otherwise the timer stays idle until
					// ConstructUnit starts it.
					MCountdown.start();

				}


			}

		};
		// 50 s with 1 s ticks, and onFinish restarts it, so the drain runs for as long as the
		// screen lives.
		MHPcountdown = new CountDownTimer(50000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				final Intent i = RoboticsActivity.this.getParent().getIntent();

				// Publishes this screen's points to the parent every second so a loser screen can
				// collect them.
				i.putExtra("robotics", points);
				
				if (i.getExtras().getBoolean("lost")){
					MHPcountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						RoboticsActivity.this.finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}else{
					// At zero HP: mark the game lost, gather the other screens' points from the
					// parent's extras (0 when a key is absent) and hand all five totals to
					// LoserScreen.
					if(buildingHP <= 0){
						i.putExtra("lost", true);
						int stargatepoints = 0;
						int gatewaypoints = 0;
						int forgepoints = 0;
						int cyberneticspoints = 0;
						Bundle extras = RoboticsActivity.this.getParent().getIntent().getExtras();
						if (extras != null) {


							if (extras.containsKey("stargate")) {

								stargatepoints = extras.getInt("stargate");
							}
							if (extras.containsKey("gateway")) {

								gatewaypoints = extras.getInt("gateway");

							}
							if (extras.containsKey("forge")) {
								forgepoints = extras.getInt("forge");
							}
							if (extras.containsKey("cybernetics")) {
								cyberneticspoints = extras.getInt("cybernetics");
							}

						}

						Intent intent = new Intent(RoboticsActivity.this, LoserScreen.class);
						intent.putExtra("stargate", stargatepoints);
						intent.putExtra("gateway", gatewaypoints);
						intent.putExtra("robotics", points);
						intent.putExtra("forge", forgepoints);
						intent.putExtra("cybernetics",cyberneticspoints);
						MHPcountdown.cancel();
						startActivity(intent);
						if(!isFinishing()){
							initProductionQueue();
							RoboticsActivity.this.finish();
							onDestroy();
							CleanMediaPlayers(soundStack);
						}


					}
					else{
						// With damageRate 2, a full 500 HP lasts 250 seconds without heals.
						buildingHP = buildingHP - damageRate;
						mHPBar.setProgress(buildingHP);

					}
				}
			}

			@Override
			public void onFinish() {
				final Intent i = RoboticsActivity.this.getParent().getIntent();

				i.putExtra("robotics", points);

				if (i.getExtras().getBoolean("lost")){
					MHPcountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						RoboticsActivity.this.finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else{

					// Restarting here keeps the drain continuous across 50 s windows.
					MHPcountdown.start();
				}
			}

		};

		StartExamination(1);
	}


	public void setLevel(int leveltoset) {
		lvl = leveltoset;
	}

	public void setProductionString(String text) {
		productionString = text;
	}

	public void setMinerals(int amount) {
		minerals = amount;

	}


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
	 * A level ends once every expected unit has been matched; the next level asks for one more
	 * unit.
	 */
	public void CheckWin(Queue<String> order) {
		if (order.isEmpty()) {
			lvl++;
			StartExamination(lvl);

		}
	}

	/**
	 * At most five units may be queued. The build timer starts only when the bar reads 0, meaning
	 * no build is under way.
	 */
	public void ConstructUnit(String Unit, String hotkey, int mineralLoss) {
		if (productionQueue.size() < 5) {

			productionString += Unit;
			productionString += " ";
			mQueue.append(Unit + " ");
			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey);
			while(mProgress.isIndeterminate()){

			}
			int progressState = mProgress.getProgress();
			if (!productionQueue.isEmpty() && progressState == 0) {
				MCountdown.start();



			}
			CheckWin(levelBuildOrder);
		}

	}

	/**
	 * Levels below 1000 reset the per-level state; the button listeners are bound on every call
	 * whatever the level.
	 */
	public void StartExamination(int level) {
		if (level < 1000) {

			MHPcountdown.cancel();
			MHPcountdown.start();
			setLevel(level);
			setProductionString("");

			setMinerals(3000);
			initProductionQueue();
			initHotkeyQueue();
			// Drawn before the queues are read, using lvl just set by setLevel.
			Stack<String> tempStack = createBuildOrder(lvl);
			mProgress = (ProgressBar) findViewById(R.id.productionbar);
			mProgress.setMax(genericBuildTime);
			mProgress.setProgress(0);
			mHPBar = (ProgressBar) findViewById(R.id.hpbar);
			mHPBar.setMax(buildingMaxHP);
			// Initialize leaves it at 1, so level 1 drains 2 HP/s, and level 5 reaches the cap of
			// 6.
			if (damageRate < 6) {
				damageRate++;
			}
			// Level heal of 100, capped: 450 becomes 500, 300 becomes 400.
			if (buildingHP + 100 <= buildingMaxHP) {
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
			// Level bonus of lvl * 100: reaching level 2 adds 200, level 3 adds 300; level 1 adds
			// nothing.
			if (lvl > 1) {
				points += (lvl * 100);
				mPoints.setText(Integer.toString(points));
			}
			mQueue = (TextView) findViewById(R.id.queue);
			mQueue.setText("Queued : ");

			// Each popped unit goes both to the description and to levelBuildOrder, so the
			// sequence shown matches the order checked.
			while (!tempStack.empty()) {
				mLevelDes.append(" " + tempStack.peek());
				levelBuildOrder.offer(tempStack.peek());
				tempStack.pop();
			}

		}
		// Each unit button plays the click sound (slot 4), then queues its unit with its hotkey
		// letter.
		IButton = (Button) findViewById(R.id.ButtonI);
		IButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundStack.get(4).start();
				ConstructUnit("Immortal","I", 250);
			}
		});
		AButton = (Button) findViewById(R.id.ButtonA);
		AButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundStack.get(4).start();
				ConstructUnit("WarpPrism", "A", 200);
			}
		});
		BButton = (Button) findViewById(R.id.ButtonB);
		BButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundStack.get(4).start();
				ConstructUnit("Observer", "B", 200);
			}
		});
		CButton = (Button) findViewById(R.id.ButtonC);
		CButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundStack.get(4).start();
				ConstructUnit("Colossus", "C", 300);
			}
		});
		CancelButton = (Button) findViewById(R.id.ButtonCancel);

		// Cancel removes the head, the unit being built, resets the bar and starts the next build
		// if any remain.
		CancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundStack.get(4).start();
				String prestring = "Queued : ";
				if (!productionQueue.isEmpty()) {
					if (productionString.indexOf(" ") > -1) {
						productionString = productionString.substring(productionString
								.indexOf(" ") + 1);
						mQueue.setText(prestring + productionString);
					} else {
						mQueue.setText(prestring);
					}
					productionQueue.poll();
					hotkeyQueue.poll();
					MCountdown.cancel();
					mProgressStatus = 0;
					mProgress.setProgress(mProgressStatus);
					if (!productionQueue.isEmpty()) {

						MCountdown.start();
					}
				}

			}
		});

	}

	/**
	 * nextInt(4) yields 0 to 3, so each of the four units is equally likely; 3 falls to the
	 * default, Observer.
	 */
	public static String getRandomUnit() {

		int index = generator.nextInt(4);

		String unit;

		switch (index) {
		case 0:
			unit = "Immortal";
			break;
		case 1:
			unit = "Colossus";
			break;
		case 2:
			unit = "WarpPrism";
			break;
		default: unit = "Observer";
		}
		return unit;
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

	public static void CorrectlyBuilt() {
		// The heal is bonus + 15, capped at buildingMaxHP as in StartExamination. Because the bonus check runs
		// before comboStacker is incremented, the first correct build heals 15 and raises bonus to
		// 2, and the second heals 17.
		buildingHP += bonus+15;
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		if (comboStacker % 5 == 0) {
			bonus += 2;
		}
		mHPBar.setProgress(buildingHP);
		comboStacker++;
		// comboStacker is already incremented, so the gain is 50 per combo step: +50, then +100,
		// then +150.
		points += (comboStacker * 100) / 2;
		mPoints.setText(Integer.toString(points));
	}

	/**
	 * Maps a unit name to its sound slot from Initialize; any other name plays nothing.
	 */
	public void PlaySound(String unit, ArrayList<MediaPlayer> sounds) {
		if (unit == "Immortal") {
			sounds.get(0).start();
		} else if (unit == "Colossus") {
			sounds.get(1).start();
		} else if (unit == "WarpPrism") {
			sounds.get(2).start();
		} else if (unit == "Observer") {
			sounds.get(3).start();
		}
	}

	/**
	 * Compares the finished unit's hotkey with the expected head. A match removes the head and
	 * rewards; anything else penalises. On an empty order, peek gives null, so the penalty branch
	 * runs.
	 */
	public static Queue<String> checkAnswer(String keypress,
			Queue<String> order, int mins) {

		if (order.peek() == "Colossus" && keypress == "C") {
			order.remove();
			CorrectlyBuilt();
		} else if (order.peek() == "Immortal" && keypress == "I") {
			order.remove();
			CorrectlyBuilt();
		} else if (order.peek() == "Observer" && keypress == "B") {
			order.remove();
			CorrectlyBuilt();
		} else if (order.peek() == "WarpPrism" && keypress == "A") {
			order.remove();
			CorrectlyBuilt();
		} else {
			// A wrong build costs 50 HP and clears the combo and heal bonus; points fall by 150
			// from 200 or more, else to 0: 250 becomes 100, 180 becomes 0.
			buildingHP -= 50;
			mHPBar.setProgress(buildingHP);
			comboStacker = 0;
			bonus=0;
			if(points >= 200){
				points-= 150;
			}
			else{
				points =0;
			}
			mPoints.setText(Integer.toString(points));
		}

		return order;

	}
	/**
	 * Only the first back press, not auto-repeats, is handled. It stops the drain, finishes this
	 * screen and sets "lost" on the parent so sibling screens' timers end themselves. It then
	 * relaunches the app's launch activity with CLEAR_TOP.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK
	          && event.getRepeatCount() == 0) {
	    	this.MHPcountdown.cancel();
			if(!this.isFinishing()){
				this.initProductionQueue();
				this.finish();
				this.onDestroy();
				this.CleanMediaPlayers(soundStack);
			}
			Intent i = this.getParent().getIntent();

			i.putExtra("lost", true);
			Context context = getBaseContext();
			i = context.getPackageManager()
					.getLaunchIntentForPackage(
							context.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
 			// Strips the per-screen point extras from the launch intent.
 			if (i.hasExtra("gateway")) {
				i.removeExtra("gateway");
			}
			if (i.hasExtra("stargate")) {
				i.removeExtra("stargate");
			}
			if (i.hasExtra("robotics")) {
				i.removeExtra("robotics");

			}
			if (i.hasExtra("forge")) {
				i.removeExtra("forge");
			}
			if (i.hasExtra("cybernetics")) {

				i.removeExtra("cybernetics");
			}
	      
	      handled = true;
	    } else {
	      // Every other key gets the default handling.
	      handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	  }

}
