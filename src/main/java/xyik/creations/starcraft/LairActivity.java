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
 * Game state is static so the static CorrectlyBuilt and checkAnswer can change HP, combo, bonus
 * and points and update mHPBar and mPoints. Initialize resets these values each time the activity
 * is created.
 */
public class LairActivity extends Activity {
	//Random number generator
    private static Random generator = new Random();

	private TextView mQueue;
	private Button CButton;
	private Button HButton;
	private Button TButton;
	private Button IButton;
	private Button VButton;
	private Button QButton;
	private Button CancelButton;
	private static TextView mPoints;
	private TextView mTimerText;
	private TextView mLevelDes;
	private ProgressBar mProgress;
    private static ProgressBar mHPBar;
    private int mProgressStatus;
	private CountDownTimer MCountdown;//progress bar production queue
	private CountDownTimer MHPcountdown; //progresss bar health
	private static int genericBuildTime = 20;
    private static int buildingHP = 500; //actual HP count
    private static int damageRate = 1;
    private static int buildingMaxHP = 500;
    private static int bonus = 0;
    static int minerals;
    private static int points;
    private static int comboStacker = 0;
	private int lvl; //current level

	//production queue
	private String productionString = "";
	private Queue <String> levelBuildOrder = new LinkedList<String>(); //build order
	private Queue <String> productionQueue = new LinkedList<String>(); //sound cue
	private Queue <String> hotkeyQueue = new LinkedList<String>(); //see if character typed is correct
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();
	
	public void CleanMediaPlayers(ArrayList<MediaPlayer> s){
		for(int i = 0; i < s.size(); i++){
			if(s.get(i).isPlaying()){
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
	
	public void Initialize(){
    	genericBuildTime = 25;
        buildingHP = 500; //actual HP count
        damageRate = 1;
        buildingMaxHP = 500;
        bonus = 0;
        points = 0;
        comboStacker = 0;
        // Players from a previous run are stopped and released before new ones are added.
        CleanMediaPlayers(soundStack);
        MediaPlayer mutaliskSound = MediaPlayer.create(getApplicationContext(),R.raw.mutalisk_ready1);
        // These indices are fixed. PlaySound uses 0 to 5 in this unit order, and every button uses
        // 6 for the click.
        soundStack.add(0, mutaliskSound);
        MediaPlayer overlordSound = MediaPlayer.create(getApplicationContext(),R.raw.overlord_ready1);
        soundStack.add(1, overlordSound);
        MediaPlayer queenSound = MediaPlayer.create(getApplicationContext(),R.raw.queen_ready0);
        soundStack.add(2, queenSound);
        MediaPlayer hydraliskSound = MediaPlayer.create(getApplicationContext(),R.raw.hydralisk_ready0);
        soundStack.add(3, hydraliskSound);
        MediaPlayer corruptorSound = MediaPlayer.create(getApplicationContext(),R.raw.corruptor_ready1);
        soundStack.add(4, corruptorSound);
        MediaPlayer infestorSound = MediaPlayer.create(getApplicationContext(),R.raw.infestor_what1);
        soundStack.add(5, infestorSound);
        MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(),R.raw.ui_button0);
        soundStack.add(6, buildSound);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lair_examination);

    	Initialize();
    	
		// A countdown of 5000 milliseconds for each queued unit

		MCountdown = new CountDownTimer(5000, 200) {//tick rate is 200 for smooth countdown
			//sets timer display to seconds remaining and progress bar to increment of unit countdown timer

			public void onTick(long millisUntilFinished) {
				// The parent's intent is shared state between the building screens. Once any of
				// them puts "lost", this timer stops the screen. This assumes the parent intent
				// already has extras.
				Intent i = getParent().getIntent();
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
				// The +1 makes the display count 5 down to 1 instead of 4 to 0. For example, 4800
				// ms left shows 5.
				mTimerText.setText("seconds remaining: "
						+ ((millisUntilFinished / 1000)+1));

				mProgressStatus++;//increments progress bar

				mProgress.setProgress(mProgressStatus);// sets progress bar to given int
				}
			}

			// it is being called once 5 seconds are complete
			public void onFinish() {

				String prestring = "Queued : ";
				/*
				 * is there anything in the queue? if there is, then you just
				 * took care of one, pop off one element and go to checkAnswer
				 * to check it against the build order.
				 */
				
				
				if (!productionQueue.isEmpty()) {
					// productionString holds names that each end in a space, such as "Queen
					// Hydralisk ". Cutting through the first space drops the finished head so the
					// label matches productionQueue.
					if(productionString.indexOf(" ") > -1){
						productionString = productionString.substring(productionString.indexOf(" ")+1);
						mQueue.setText( prestring + productionString );
					}
					else{
						mQueue.setText(prestring);
					}
					PlaySound(productionQueue.peek(), soundStack);
					
					// Compares the hotkey of the unit that just finished against the head of the
					// build order. A match removes that head; a mismatch costs HP and points.
					// Peeking both queues before polling keeps the sound, the hotkey and the unit
					// name paired.
					levelBuildOrder = checkAnswer(hotkeyQueue.peek(),
							levelBuildOrder, minerals);

					hotkeyQueue.poll();
					productionQueue.poll();
					CheckWin(levelBuildOrder);
				}

				mProgressStatus = 0;
				mProgress.setProgress(0);
				mTimerText.setText("done!");
				Intent i = getParent().getIntent();
				if(i.getExtras().getBoolean("lost")) {
					MCountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						finish();
						onDestroy();
					}
					CleanMediaPlayers(soundStack);
				}
				else{
					// The timer is restarted only while units remain. Otherwise it stays idle
					// until ConstructUnit sees progress 0 and starts it.
					if (!productionQueue.isEmpty()) {
						MCountdown.start();//starts new countdown
					}
				}
			}

		};
		
		//building health countdown, drains HP every second
		MHPcountdown = new CountDownTimer(50000, 1000) {

			public void onTick(long millisUntilFinished) {//tick once per seconds
				Intent i = getParent().getIntent();
				// The current points are published every second, so the "lair" score is on the
				// parent intent whenever the game ends.
				i.putExtra("lair", points);
				if(i.getExtras().getBoolean("lost")){
					MHPcountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						finish();
						onDestroy();
					}
					CleanMediaPlayers(soundStack);
				}
				else{
				// When HP reaches 0, "lost" is set on the parent intent so the other screens'
				// timers stop too. The other buildings' scores are then read, with 0 when a key is
				// absent, and forwarded with this screen's points to LoserScreen.
				if(buildingHP <= 0){ //gameover check if building HP reaches 0
					i.putExtra("lost", true);
					
					int hatcherypoints = 0;
					int hivepoints = 0;
					int echamberpoints = 0;
					int spirepoints = 0;
					Bundle extras = getParent().getIntent().getExtras();
					if(extras != null)
					{
						if(extras.containsKey("hatchery"))
							hatcherypoints = extras.getInt("hatchery");
						if(extras.containsKey("hive"))
							hivepoints = extras.getInt("hive");
						if(extras.containsKey("echamber"))
							echamberpoints = extras.getInt("echamber");
						if(extras.containsKey("spire"))
							spirepoints = extras.getInt("spire");
					}
					
					Intent intent = new Intent(LairActivity.this, LoserScreen.class);
					intent.putExtra("hatchery", hatcherypoints);
					intent.putExtra("lair", points);
					intent.putExtra("hive", hivepoints);
					intent.putExtra("echamber", echamberpoints);
					intent.putExtra("spire", spirepoints);
					
					// The timer is cancelled before leaving so no further tick runs the HP check
					// again.
					MHPcountdown.cancel();
					
					startActivity(intent);
					
					if(!isFinishing()){
						initProductionQueue();
						finish();
						onDestroy();
					}
					CleanMediaPlayers(soundStack);
				}
				else{
					//first decrease HP
					buildingHP = buildingHP - damageRate;
	
					mHPBar.setProgress(buildingHP);
					}
				}
			}

			public void onFinish() {//restart the countdown when it is done
				Intent i = getParent().getIntent();
				i.putExtra("lair", points);
				if(i.getExtras().getBoolean("lost")) {
					MHPcountdown.cancel();
					if(!isFinishing()){
						initProductionQueue();
						finish();
						onDestroy();
					}
					CleanMediaPlayers(soundStack);
				}
				else{
					MHPcountdown.start();
				}
			}

		};

		StartExamination(1); //for first level

	}

	public void setLevel(int leveltoset) {// to set lvl
		lvl = leveltoset;
	}

	public void setProductionString(String s){
		productionString = s;
	}
	
	public void setMinerals(int count) {// to set minerals
		minerals = count;
	}

	public void initProductionQueue() {
		while (!productionQueue.isEmpty()) {
			productionQueue.poll(); //poll removes the head
		}

	}

	public void initHotkeyQueue() {
		while (!hotkeyQueue.isEmpty()) {
			hotkeyQueue.poll();
		}
	}

	public void CheckWin(Queue<String> order) {

		/* check if the build order is complete */
		if (order.isEmpty()) {

			/* if so, increment level and build new order. */
			lvl = lvl + 1;
			StartExamination(lvl);
		}
	}

	//called when a unit button is pressed
	public void ConstructUnit(String Unit, String hotkey, int mineralLoss) {
		//limit the number of units in the queue
		if(productionQueue.size() < 5){
			productionString += Unit + " ";
		mQueue.append(Unit + " ");
		
		productionQueue.offer(Unit);
		hotkeyQueue.offer(hotkey);
		
		/*
		 * If the timer is not running, start the timer so that every
		 * 5 seconds the corresponding string value is popped off of both
		 * the production queue and hotkey queue, and then checked against
		 * the answer queue.
		 */
		

		//waits until the progress bar is ready for new input
		while(mProgress.isIndeterminate()){
			
		}
				
		int progressState = mProgress.getProgress();
		// A progress of 0 means no unit is counting down. Starting the timer only then keeps one
		// unit in production at a time. onFinish resets progress to 0 when it hands off.
		if (!productionQueue.isEmpty() && progressState==0 ) {
			MCountdown.start(); //start production countdown
		}
		CheckWin(levelBuildOrder);
		}
	}

	public  void StartExamination(int level) {
		
		/* Level controller */
		if(level < 1000){
			// Cancel followed by start gives each level a fresh 50-second HP timer.
			MHPcountdown.cancel();
			MHPcountdown.start();
		setLevel(level);
		setProductionString("");
		setMinerals(3000); //minerals stayed same for now at 3000
		initProductionQueue();
		initHotkeyQueue();
		Stack<String> tempStack = createBuildOrder(lvl);

		/*
		 * Initialize the production bar to start from the top, with a maximum
		 * value of the general build time, and progress state=0 by default
		 */
		mProgress = (ProgressBar) findViewById(R.id.productionbar);
		mProgress.setMax(genericBuildTime);
		mProgress.setProgress(0);

		mHPBar = (ProgressBar) findViewById(R.id.hpbar);
		mHPBar.setMax(buildingMaxHP);
		
		//GRADUALLY INCREASES DAMAGE  RATE
		if(damageRate < 6)
		damageRate=damageRate+1;
		
		//restores 100 HP, capped at the maximum
		if(buildingHP+100 <= buildingMaxHP)
		buildingHP = buildingHP + 100;
		else{
			buildingHP = buildingMaxHP;}
		mHPBar.setProgress(buildingHP);

		// set level description
		mLevelDes = (TextView) findViewById(R.id.leveldescription);
		mLevelDes.setText("Level " + Integer.toString(level)
				+ " - Build the following sequence: ");

		//timer description
		mTimerText = (TextView) findViewById(R.id.levelTimer);
		mTimerText.setText("seconds remaining : ");

		//points description
		mPoints = (TextView) findViewById(R.id.points);
		mPoints.setText(Integer.toString(points));
		
		//awards points for reaching the level
		if(lvl > 1){
			points = points + (100)*lvl;
			mPoints.setText(Integer.toString(points));
		}
		
	
		//production queue display
		mQueue = (TextView) findViewById(R.id.queue);
		mQueue.setText("Queued : ");
		
		
		

		// The stack pops in reverse push order, so levelBuildOrder gets `level` entries. It is not
		// cleared here; callers reach this only when it is empty.
		while (!tempStack.empty()) {
			mLevelDes.append(" " + tempStack.peek());

			levelBuildOrder.offer(tempStack.peek());
			tempStack.pop();//removes top element in stack
		}
}

	//sets up buttons for unit creation
	TButton = (Button) findViewById(R.id.ButtonT);
	TButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			soundStack.get(6).start();
			ConstructUnit("Mutalisk", "T",100);
		}
	});
	VButton = (Button) findViewById(R.id.ButtonV);
	VButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			soundStack.get(6).start();
			ConstructUnit("Overlord", "V",125);
		}
	});
	QButton = (Button) findViewById(R.id.ButtonQ);
	QButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			soundStack.get(6).start();
			ConstructUnit("Queen", "Q",125);
		}
	});
	HButton = (Button) findViewById(R.id.ButtonH);
	HButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			soundStack.get(6).start();
			ConstructUnit("Hydralisk", "H",50);
		}
	});
	CButton = (Button) findViewById(R.id.ButtonC);
	CButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			soundStack.get(6).start();
			ConstructUnit("Corruptor", "C",50);
		}
	});
	
	IButton = (Button) findViewById(R.id.ButtonI);
	IButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			soundStack.get(6).start();
			ConstructUnit("Infestor", "I",50);
		}
	});

	CancelButton = (Button) findViewById(R.id.ButtonCancel);
	CancelButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			soundStack.get(6).start();
			String prestring = "Queued : ";
			/*
			 * is there anything in the queue? if there is, drop the unit
			 * currently in production and restart the countdown for the next.
			 */
			if (!productionQueue.isEmpty()) {
				if(productionString.indexOf(" ") > -1){
					productionString = productionString.substring(productionString.indexOf(" ")+1);
					mQueue.setText(prestring + productionString);
				}
				else
					mQueue.setText(prestring);
				productionQueue.poll();
				hotkeyQueue.poll();
				MCountdown.cancel();
				mProgressStatus = 0;//first progress bar
				mProgress.setProgress(0);
				if(!productionQueue.isEmpty()){
					MCountdown.start();
				}
			}
		}
	});
	}
	
	/*
	 * This function will be responsible for choosing a random unit build for
	 * the given level.
	 */
	public static String getRandomUnit() {

		String unit;

		// nextInt(6) returns 0 to 5, so default only ever gets 5.
		int index = generator.nextInt(6);

		switch (index) {
		case 0:
			unit = "Mutalisk";
			break;
		case 1:
			unit = "Overlord";
			break;
		case 2:
			unit = "Queen";
			break;
		case 3:
			unit = "Hydralisk";
			break;
		case 4:
			unit = "Corruptor";
			break;
		default: //5 IS INFESTOR
			unit = "Infestor";
			break;

		}

		return unit;
	}

	/*
	 * This function will be responsible for building the stack for the levels
	 */

	public static Stack<String> createBuildOrder(int level) {

		/*
		 * using the for loop, choose 'level' many units to build; calls
		 * getRandomUnit and populates the stack for the length of the level
		 * we're in.
		 */

		Stack<String> buildOrder = new Stack<String>();
		// Builds `level` units; a level of 0 or less gives an empty stack.
		for (int i = 0; i < level; i++) {

			buildOrder.push(getRandomUnit());

		}

		return buildOrder;
	}

	public static void CorrectlyBuilt() {
		
		//repairs the building on correct builds
		buildingHP = (buildingHP+bonus)+15;
		if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
		// The check runs before the increment, so the first correct build already raises bonus.
		// Bonus becomes 2 after the 1st build, 4 after the 6th and 6 after the 11th. HP is capped
		// at buildingMaxHP.
		if(comboStacker%5==0){
			bonus=bonus+2;}
		mHPBar.setProgress(buildingHP);
		
		//combo points
		comboStacker++;
		// The nth consecutive correct build adds n*50: 50, then 100, then 150.
		points = (comboStacker*100)/2 + points;
		mPoints.setText(Integer.toString(points));
		
	}
	
	
	/**
	 * A name outside the six units plays nothing.
	 */
	public void PlaySound(String unit, ArrayList<MediaPlayer> s){
		if(unit == "Mutalisk"){
			s.get(0).start();
		}
		if(unit == "Overlord"){
			s.get(1).start();
		}
		if(unit == "Queen"){
			s.get(2).start();
		}
		if(unit == "Hydralisk"){
			s.get(3).start();
		}
		if(unit == "Corruptor"){
			s.get(4).start();
		}
		if(unit == "Infestor"){
			s.get(5).start();
		}
		
	}
	
	public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins) {

			/*
			 * This function will check the units arrangement based on the users
			 * input and then fall to correct or incorrect handlers.
			 * 
			 * Passed in are the hotkey corresponding to the unit we
			 * click, and the order parameter is our queue with all of the
			 * actual Strings. Basically we use the order passed in by our level
			 * generator to check against our keypress.
			 * 
			 * order.peek() checks the head of the queue.
			 * order.remove() pops off the head.
			 */
			
			if (order.peek() == "Mutalisk"&& keypress == "T") {
				order.remove();
				
				CorrectlyBuilt();

			}

			else if (order.peek() == "Overlord"&& keypress == "V") {

				order.remove();
				CorrectlyBuilt();

			}

			else if (order.peek() == "Queen" && keypress == "Q" ) {

				order.remove();
				CorrectlyBuilt();

			}

			else if (order.peek() == "Hydralisk" && keypress == "H" ) {

				order.remove();
				CorrectlyBuilt();

			}
			
			else if(order.peek() == "Infestor" && keypress == "I") {
				order.remove();
				CorrectlyBuilt();
			}

			else if (order.peek() == "Corruptor" && keypress == "C" ) {

				order.remove();
				CorrectlyBuilt();

			} 
				//LOST HP A LITTLE AND RESET COMBO POINTS TO ZERO
			
				else{
					// A miss costs 50 HP and resets the combo and bonus. It also removes 150
					// points if there are at least 200, otherwise sets points to 0. For example,
					// 200 becomes 50 and 180 becomes 0. An empty order also lands here, because
					// peek returns null.
					buildingHP = buildingHP - 50;
					mHPBar.setProgress(buildingHP);
					comboStacker=0;
					bonus=0;
					if(points >= 200)
					points = points - (75*2);
					else
					points = 0;
					mPoints.setText(Integer.toString(points));
				}

		return order;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
	    	MHPcountdown.cancel();
			if(!isFinishing()){
				initProductionQueue();
				finish();
				onDestroy();
				CleanMediaPlayers(soundStack);
			}
			// Setting "lost" stops the other screens' timers before the launch activity is brought
			// back with CLEAR_TOP.
			getParent().getIntent().putExtra("lost", true);
			Intent i = getBaseContext().getPackageManager()
			         .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(i);
			        if(i.hasExtra("hatchery"))
			        	i.removeExtra("hatchery");
					if(i.hasExtra("lair"))
						i.removeExtra("lair");
					if(i.hasExtra("hive"))
						i.removeExtra("hive");
					if(i.hasExtra("echamber"))
						i.removeExtra("echamber");
					if(i.hasExtra("spire"))
						i.removeExtra("spire");
			return true;
	    }
	    else return super.onKeyDown(keyCode, event);
	}
}
