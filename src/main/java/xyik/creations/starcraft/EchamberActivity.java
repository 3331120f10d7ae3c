/*
 * Runs a timed drill in which each level asks the player to queue a random sequence of three
 * upgrade names in the right order. Buttons add items to a production queue, and a five-second
 * timer finishes one item at a time, comparing its hotkey against the head of the required
 * sequence. A second, repeating timer drains building health every second and opens a loser screen
 * at zero. Health, points, bonus, combo and the two views they update are static, so the static
 * scoring methods share them with the instance timers. The parent activity's intent carries the
 * shared "lost" flag and the scores. StartExamination needs both timers to exist before it runs,
 * because it restarts the health timer and wires the buttons.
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

public class EchamberActivity extends Activity
{

	/**
	 * Static so that the static CorrectlyBuilt and checkAnswer can show the new score.
	 */
	private static TextView mPoints;
	private TextView mTimerText;
	private ProgressBar mProgress;
	private TextView mLevelDes;
	private static ProgressBar mHPBar;
	/**
	 * Upper limit for every heal, and the maximum of the health bar.
	 */
	private static int buildingMaxHP = 500;

	/**
	 * Used as the production bar's maximum, which lines up with the roughly 25 ticks of 200 ms in
	 * the five-second production timer.
	 */
	private static int genericBuildTime = 20;
	private static int buildingHP = 500;
	/**
	 * Health lost per second by the health timer, raised by one each level up to 6.
	 */
	private static int damageRate = 1;
	/**
	 * Extra healing per correct build, grown by CorrectlyBuilt and reset to 0 by a mistake.
	 */
	private static int bonus = 0;
	private static Random generator = new Random();
	private int lvl;
	static int minerals;
	/**
	 * Counts production ticks for the bar, and is reset to 0 whenever an item finishes or is
	 * cancelled.
	 */
	private int mProgressStatus;
	/**
	 * Space-separated names of the queued items, in queue order, so the head is dropped by cutting
	 * up to the first space.
	 */
	private String productionString = "";

	private Button MButton;
	private Button AButton;
	private Button CButton;
	private Button CancelButton;

	private TextView mQueue;

	/**
	 * Number of correct builds in a row, which scales both points and bonus.
	 */
	private static int comboStacker = 0;

	private static  int points = 0;

	/**
	 * Names still required this level, and once it empties CheckWin starts the next level.
	 */
	private Queue<String> levelBuildOrder = new LinkedList<String>();
	/**
	 * Kept parallel with hotkeyQueue: every enqueue offers to both and every finish or cancel
	 * polls both, so their heads describe the same item.
	 */
	private Queue<String> productionQueue = new LinkedList<String>();
	private Queue<String> hotkeyQueue = new LinkedList<String>();
	private CountDownTimer MCountdown;
	private CountDownTimer MHPcountdown;

	/**
	 * Index 0 holds the upgrade-complete sound and index 1 the button click, in the order
	 * Initialize adds them.
	 */
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();

//Stop and release all media players
	public void CleanMediaPlayers(ArrayList<MediaPlayer> mediaPlayers){
		for(int i = 0; i < mediaPlayers.size(); i++){
			if(mediaPlayers.get(i).isPlaying())
				mediaPlayers.get(i).stop();
			mediaPlayers.get(i).release();
		}
		mediaPlayers.clear();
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
	 * Resets the static game state, which would otherwise carry over from an earlier instance of
	 * this screen, and then reloads the two sounds.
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

		MediaPlayer upgradeSound = MediaPlayer.create(getApplicationContext(),R.raw.alert_zergevolutioncomplete);
		soundStack.add(0, upgradeSound);
		MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
		soundStack.add(1, buildSound);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.echamber_examination);
		Initialize();

		// Each production lasts five seconds with 200 ms ticks, and every tick advances the bar
		// unless the shared lost flag is set.
		MCountdown = new CountDownTimer(5000, 200){
			@Override
			public void onTick(long millisUntilFinished) {
				// The lost flag lives in the parent's intent, so it is visible to every screen
				// that reads that intent.
				Intent i = EchamberActivity.this.getParent().getIntent();
				if(i.getExtras().getBoolean("lost")){
					MCountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else{
					// For example, 4300 ms left shows 4300 / 1000 + 1 = 5 seconds.
					mTimerText.setText("seconds remaining: " + (millisUntilFinished / 1000 + 1));
					mProgressStatus++;
					mProgress.setProgress(mProgressStatus);
				}
			}

			@Override
			public void onFinish() {
				String prestring = "Queued : ";
				//finish the current production in the queue

				if(productionQueue.isEmpty()==false){
					//check the production string , remove the unit that just got constructed
					if(productionString.indexOf(" ")>-1){
						// For example, "MeleeAttacks GroundCarapace " becomes "GroundCarapace ".
						productionString = productionString.substring(productionString.indexOf(" ")+1);
						mQueue.setText(prestring + productionString);
					}
					else{
						mQueue.setText(prestring);
					}

					PlaySound(productionQueue.peek(), soundStack);
					//check to see if its a correct production, punish if its not
					levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder,minerals );
					hotkeyQueue.poll();
					// remove the item from the queue
					productionQueue.poll();
					// Runs after the match has been removed, so completing the last required item
					// moves straight to the next level.
					CheckWin(levelBuildOrder);
				}

				mProgressStatus = 0;
				mProgress.setProgress(0);
				mTimerText.setText("done!");

				// The timer is restarted only while items remain; otherwise ConstructUnit starts
				// it, because it sees the bar back at 0.
				Intent i = EchamberActivity.this.getParent().getIntent();
				if(i.getExtras().getBoolean("lost")){
					MCountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else{
					//start the next production if there is one
					if(productionQueue.isEmpty()==false)
						MCountdown.start();
				}

			}
		};

		// A 50-second cycle with one-second ticks that restarts itself in onFinish, so health
		// drains for as long as the game runs.
		MHPcountdown = new CountDownTimer(50000, 1000){
			@Override
			public void onTick(long millisUntilFinished) {
				Intent i = EchamberActivity.this.getParent().getIntent();
				// Publishes the current score on every tick so the parent always holds it.
				i.putExtra("echamber", points);
				if(i.getExtras().getBoolean("lost")){
					MHPcountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else{
					// Health is checked before damage is applied, so with 3 HP and a rate of 5 the
					// bar goes to -2 and the loss fires on the next tick.
					if (buildingHP <= 0) {
						// Setting the shared flag makes the other timers reading this intent shut
						// the screen down.
						i.putExtra("lost", true);
						int hatcherypoints = 0;
						int lairpoints = 0;
						int hivepoints = 0;
						int spirepoints = 0;
						// Scores from the other screens come from the parent's extras and default
						// to 0 when absent.
						Bundle extras = EchamberActivity.this.getParent().getIntent().getExtras();
						if (extras != null) {
							// set the points so the loser screen can show them
							if (extras.containsKey("hatchery"))
								hatcherypoints =  extras.getInt("hatchery");
							if (extras.containsKey("lair"))
								lairpoints =  extras.getInt("lair");
							if (extras.containsKey("spire"))
								spirepoints =  extras.getInt("spire");
							if (extras.containsKey("hive"))
								hivepoints =  extras.getInt("hive");
						}
						Intent intent = new Intent(EchamberActivity.this,LoserScreen.class);
						intent.putExtra("hatchery", hatcherypoints);
						intent.putExtra("lair", lairpoints);
						intent.putExtra("hive", hivepoints);
						intent.putExtra("echamber", points);
						intent.putExtra("spire", spirepoints);
						MHPcountdown.cancel();
						startActivity(intent);
						if(!isFinishing()){
							initProductionQueue();
							finish();
							onDestroy();
							CleanMediaPlayers(soundStack);
						}
					}
					else {
						buildingHP = buildingHP - damageRate;
						mHPBar.setProgress(buildingHP);
					}
				}
			}

			@Override
			public void onFinish() {
				Intent i = EchamberActivity.this.getParent().getIntent();
				i.putExtra("echamber", points);
				if(i.getExtras().getBoolean("lost")){
					MHPcountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						finish();
						onDestroy();
						CleanMediaPlayers(soundStack);
					}
				}
				else{
					MHPcountdown.start();
				}
			}
		};
		// Play starts at level 1 only after both timers exist.
		StartExamination(1);

	}

	public void setLevel(int leveltoset) {
		lvl = leveltoset;
	}
	public void setProductionString(String productionText) {
		productionString = productionText;
	}

	public void setMinerals(int mineralCount) {
		minerals = mineralCount;
	}

	public void initProductionQueue(){
		while(!productionQueue.isEmpty()){
			productionQueue.poll();
		}
	}

	public void initHotkeyQueue(){
		while(!hotkeyQueue.isEmpty()){
			hotkeyQueue.poll();
		}
	}

	/**
	 * An empty order means the level is complete, so the next level (current + 1) begins.
	 */
	public void CheckWin(Queue<String> order){
		if (order.isEmpty() == true) {
			lvl = lvl + 1;
			StartExamination(lvl);
		}
	}

	/**
	 * Queues at most five items, so a press when the queue is full is ignored.
	 */
	public void ConstructUnit(String Unit, String hotkey, int mineralLoss) {

		if(productionQueue.size()<5){
			productionString = productionString + Unit + " ";
			mQueue.append(Unit + " ");
			productionQueue.offer(Unit);
			hotkeyQueue.offer(hotkey);

			//wait while the progress bar is indeterminate
			while (mProgress.isIndeterminate()) {
				// do nothing
			}
			// A progress of 0 means nothing is in production, because finish and cancel both reset
			// it, so only then does a new timer start; otherwise the running chain picks the item
			// up.
			int progressState = mProgress.getProgress();

			// if the bar is not moving, and there is an item in the queue, then we should start counting
			if ( productionQueue.isEmpty() == false && progressState == 0 ){
				MCountdown.start();
			}
			CheckWin(levelBuildOrder);
		}
	}

	/**
	 * Levels below 1000 rebuild the level state, and the buttons are rewired in every case.
	 */
	public void StartExamination(int level) {
		if(level <1000){
			// Cancel followed by start restarts the 50-second health cycle from the beginning.
			MHPcountdown.cancel();
			MHPcountdown.start();
			setLevel(level);
			setProductionString("");
			setMinerals(3000);
			initProductionQueue();
			initHotkeyQueue();
			// Uses lvl, which setLevel has just set, so the sequence length equals the level.
			Stack<String> tempStack = createBuildOrder(lvl);
			mProgress = (ProgressBar) findViewById(R.id.productionbar);
			mProgress.setMax(genericBuildTime);
			mProgress.setProgress(0);
			mHPBar = (ProgressBar) findViewById(R.id.hpbar);
			mHPBar.setMax(buildingMaxHP);

			// Initialize sets the rate to 1, so level 1 drains 2 HP per second, level 2 drains 3,
			// and so on up to 6.
			if (damageRate < 6) {
				damageRate++;
			}
			// Each level heals 100, capped at the maximum, so 450 becomes 500.
			if (buildingHP + 100 <= buildingMaxHP) {
				buildingHP = buildingHP + 100;
			} else {
				buildingHP = buildingMaxHP;
			}
			mHPBar.setProgress(buildingHP);

			mLevelDes = (TextView) findViewById(R.id.leveldescription);
			mLevelDes.setText("Level " + Integer.toString(level)+ " - Build the following sequence: ");

			mTimerText = (TextView) findViewById(R.id.levelTimer);
			mTimerText.setText("seconds remaining : ");

			mPoints = (TextView) findViewById(R.id.points);
			mPoints.setText(Integer.toString(points));

			// Reaching level 3, for example, adds 300 points.
			if(lvl > 1){
				// bonus points for going up a level!
				points = points + (lvl * 100);
				mPoints.setText(Integer.toString(points));
			}

			mQueue = (TextView) findViewById(R.id.queue);
			String prestring = "Queued : ";
			mQueue.setText(prestring);

			// lets create a level
			while (tempStack.empty() == false) {
				// Each name shown in the description is offered to the order in the same sequence,
				// so the displayed order is the required order.
				mLevelDes.append(" " + tempStack.peek());
				levelBuildOrder.offer(tempStack.peek());
				tempStack.pop();
			}
		// done creating level!
		}

		// The listeners are reassigned on each level, replacing the earlier ones.
		MButton = (Button) findViewById(R.id.ButtonM);
		MButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//cycle sounds, this wont reset the media player ill just play it
				soundStack.get(1).start();
				ConstructUnit("MeleeAttacks","M", 100);
			}
		});
		AButton = (Button) findViewById(R.id.ButtonA);
		AButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//cycle sounds just like above
				soundStack.get(1).start();
				ConstructUnit("MissleAttacks","A", 100);
			}
		});
		CButton = (Button) findViewById(R.id.ButtonC);
		CButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//cycle sounds just like above
				soundStack.get(1).start();
				ConstructUnit("GroundCarapace","C", 125);
			}
		});
		CancelButton = (Button) findViewById(R.id.ButtonCancel);
		// Drops the head item with no score or penalty and restarts the clock for the next item,
		// if there is one.
		CancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				soundStack.get(1).start();
				// cancel current production and reset the clock
				String prestring = "Queued : ";
				if(productionQueue.isEmpty() == false){
					if(productionString.indexOf(" ")>-1){
						productionString = productionString.substring(productionString.indexOf(" ")+1);
						mQueue.setText(prestring + productionString);
					}
					else{
						mQueue.setText(prestring);
					}
					productionQueue.poll();
					hotkeyQueue.poll();
					MCountdown.cancel();
					mProgressStatus = 0;
					mProgress.setProgress(0);
					if(productionQueue.isEmpty() == false){
						MCountdown.start();
					}

				}
			}
		});

	}

	/**
	 * Returns each of the three names with equal chance.
	 */
	public static String getRandomUnit() {
		String unit = "";
		int n = generator.nextInt(3);
		// pick one of the three upgrades
		switch (n) {
		case 0:
			unit = "MeleeAttacks";
			break;
		case 1:
			unit = "MissleAttacks";
			break;
		default:
			unit = "GroundCarapace";
			break;
		}
		return unit;
	}

	/**
	 * Pushes one random name per level, so a level of 0 or less gives an empty stack.
	 */
	public static Stack<String> createBuildOrder(int level) {
		Stack<String> buildOrder = new Stack<String>();
		for (int i = 0; i < level; i++) {
			buildOrder.push(getRandomUnit());
		}
		return buildOrder;
	}

	/**
	 * Heals 15 plus the bonus as it stood before this call, capped at the maximum. The bonus grows
	 * by 2 whenever the combo is a multiple of 5 before the increment, which happens on the 1st,
	 * 6th and 11th builds. Points then grow by half of 100 times the new combo: 50, then 100, then
	 * 150.
	 */
	public static void CorrectlyBuilt() {
		// you built it correctly
		buildingHP = buildingHP + bonus + 15 ;
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		// raise the bonus every 5 correct builds
		if(comboStacker%5 == 0){
			bonus =bonus +2;
		}
		mHPBar.setProgress(buildingHP);
		comboStacker = comboStacker + 1;

		// set points!
		points= points + (comboStacker*100)/2;
		mPoints.setText(Integer.toString(points));
	}

	//sounds are loaded in Initialize; the first one is played when a production finishes
	public void PlaySound(String unit, ArrayList<MediaPlayer> mediaPlayers){
			mediaPlayers.get(0).start();
	}

	/**
	 * A match of the head with its hotkey removes the head and rewards the player. Any other case,
	 * including an empty order where peek returns null, costs 50 health, the combo, the bonus and
	 * up to 150 points.
	 */
	public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins) {

		if (order.peek() == "MeleeAttacks" && keypress == "M") {
			order.remove();
			// we correctly built that unit
			CorrectlyBuilt();
		}
		else if (order.peek() == "MissleAttacks" && keypress == "A") {
			order.remove();
			// we correctly built that unit
			CorrectlyBuilt();
		}
		else if (order.peek() == "GroundCarapace" && keypress == "C") {
			order.remove();
			// we correctly built that unit
			CorrectlyBuilt();
		} else {
			buildingHP = buildingHP - 50;
			// set heath to the new value
				mHPBar.setProgress(buildingHP);
				comboStacker = 0;
				bonus = 0;
				//an incorrect build costs points
				if(points >= 200){
					points = points -150;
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

		boolean result = false;
		// A first press of back, not a repeat, ends the game: it sets the shared lost flag and
		// relaunches the app's launch activity with clear-top.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	MHPcountdown.cancel();
	    	if(!isFinishing()){
	    		initProductionQueue();
	    		finish();
	    		onDestroy();
	    		CleanMediaPlayers(soundStack);
	    	}
	    	Intent intent = this.getParent().getIntent();
			intent.putExtra("lost", true);
	    	Intent i = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName() );
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(i);
	    	if(i.hasExtra("hatchery")){
	    		i.removeExtra("hatchery");
	    	}
	    	if(i.hasExtra("lair")){
	    		i.removeExtra("lair");
	    	}
	    	if(i.hasExtra("hive")){
	    		i.removeExtra("hive");
	    	}
	    	if(i.hasExtra("echamber")){
	    		i.removeExtra("echamber");
	    	}
	    	if(i.hasExtra("spire")){
	    		i.removeExtra("spire");
	    	}
			result = true;
		}
		else{
			// Any other key gets the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
