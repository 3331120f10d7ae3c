/*
 * A timed build-order quiz: each level shows a random sequence of Phoenix, Void-Ray and Carrier,
 * and the player queues units with buttons to match it. One timer builds the queued units one at a
 * time and checks each finished one against the head of the sequence. Correct builds heal the
 * building and add points, and wrong builds damage it and reset the combo. A second timer drains
 * building health every second, and at zero it publishes the scores and opens LoserScreen. State
 * lives in static fields and in the parent activity's intent extras, where a "lost" flag makes
 * every timer close this screen.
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

public class StargateActivity extends Activity {
	private TextView mLevelDes, mQueue, mTimerText;
	/**
	 * Static so that the static scoring methods CorrectlyBuilt and checkAnswer can update them;
	 * onDestroy nulls them.
	 */
	private static TextView mPoints;
	private ProgressBar mProgress;
	private static ProgressBar mHPBar;
	
    private int lvl;
    /**
     * Initialize overwrites this with 25 before the production bar reads it, so 25 ticks of 200 ms
     * fill the bar in the 5 s build.
     */
    private static int genericBuildTime=20;	//Build time used for the Stargate production bar
    /**
     * Static game state survives between sessions of this screen, which is why Initialize resets
     * each value.
     */
    private static int buildingHP=500, damageRate=1,bonus=0;
    private static int buildingMaxHP=500;	//Health of the Stargate
    private String productionString="";
    private static Random generator = new Random();
    /**
     * Reset to 3000 at the start of each level.
     */
    static int minerals;
	/**
	 * Units still to be built for the current level; CheckWin advances the level when it is empty.
	 */
	private Queue<String> levelBuildOrder = new LinkedList<String>();
	/**
	 * productionQueue and hotkeyQueue are filled and polled together, so the hotkey at the head
	 * always belongs to the unit at the head; at most 5 entries.
	 */
	private Queue<String> productionQueue = new LinkedList<String>();
	private Queue<String> hotkeyQueue = new LinkedList<String>();
	private static int comboStacker=0,points;

	/**
	 * Slot order matters: 0 Phoenix, 1 Void-Ray, 2 Carrier, 3 button click, as used by PlaySound
	 * and the button listeners.
	 */
	private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();

    private Button PButton, VButton, CButton, CancelButton;

    /**
     * Ticks elapsed in the current build, mirrored into the production bar.
     */
    private int mProgressStatus;
	private CountDownTimer MCountdown, MHPcountdown;
 
	/**
	 * Stops any playing sound, releases every player, then empties the list; a second call sees an
	 * empty list and does nothing.
	 */
	public void CleanMediaPlayers(ArrayList<MediaPlayer> audiostack)
	{
		for(int i=0; i<audiostack.size(); i++)
		{
			if(audiostack.get(i).isPlaying())
				audiostack.get(i).stop();
			audiostack.get(i).release();
		}
		audiostack.clear();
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
	 * Resets the static score and health state and reloads the four sounds into their fixed slots.
	 */
	public void Initialize()
	{
		genericBuildTime=25;	//Build time used for the Stargate production bar
    	buildingHP=500;
    	damageRate=1;
    	buildingMaxHP=500;	//Health of the Stargate
    	bonus=0;
    	points=0;
    	comboStacker=0;
    	CleanMediaPlayers(soundStack); //Secures the mediaplayer queue is empty
    	MediaPlayer phoenixSound = MediaPlayer.create(this.getApplicationContext(), R.raw.phoenix_attack00);
    	soundStack.add(0, phoenixSound);
    	MediaPlayer voidRaySound = MediaPlayer.create(this.getApplicationContext(), R.raw.voidray_yes00);
    	soundStack.add(1, voidRaySound);
    	MediaPlayer carrierSound = MediaPlayer.create(this.getApplicationContext(), R.raw.carrier_attack00);
    	soundStack.add(2, carrierSound);
    	MediaPlayer buildSound = MediaPlayer.create(this.getApplicationContext(), R.raw.ui_button0);
    	soundStack.add(3, buildSound);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
 {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.stargate_examination);
  Initialize();

  //Initializes Timer (which is basically a state machine)
MCountdown = new CountDownTimer(5000, 200)
{
    @Override
    public void onTick(long millisUntilFinished) {	
    	Intent i =getParent().getIntent();
   	 if(i.getExtras().getBoolean("lost"))
	 {
	 	MCountdown.cancel();
		if(!isFinishing())
		{
	 		initProductionQueue(); //Clear the queue
	 		finish();
	 		onDestroy();
	 		CleanMediaPlayers(soundStack);
		}
	 }
    	else
    	{
        // millisUntilFinished / 1000 + 1 shows 5 down to 1; for example 3400 ms gives 3 + 1 = 4.
        mTimerText.setText("seconds remaining: " + (millisUntilFinished / 1000+1));
        mProgressStatus++;
        mProgress.setProgress(mProgressStatus);
    	}
    }

    @Override
    public void onFinish() {
    	String prestring="Queued : ";
    	if(!productionQueue.isEmpty())
    	{
	    	if(productionString.indexOf(" ")>-1)
	    	{
	        	// Drops the first queued name: "Phoenix Carrier " becomes "Carrier ".
	        	productionString=productionString.substring(productionString.indexOf(" ")+1);
	        	mQueue.setText(prestring+productionString);
	    	}
	    	else mQueue.setText(prestring); //In case there is a blank
		    PlaySound(productionQueue.peek(), soundStack);
		    // The hotkey letter, not the unit name, is what gets matched against the build order.
		    levelBuildOrder=checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals); //Checks the finished unit against the build order
		    hotkeyQueue.poll(); //Pop the hotkey
			productionQueue.poll(); //Pop the queue
	    	CheckWin(levelBuildOrder);
    	}
    	// Resetting the bar to 0 lets ConstructUnit tell that no build is running.
    	mProgressStatus = 0;
    	mProgress.setProgress(0);
    	mTimerText.setText("done!");
		Intent i =getParent().getIntent();
    	if(i.getExtras().getBoolean("lost"))
	 {
	 	 MCountdown.cancel();
		if(!isFinishing())
		{
	 		initProductionQueue(); //Clear the queue
	 		finish();
	 		onDestroy();
	 		CleanMediaPlayers(soundStack);
		}
	 }
	else if(!productionQueue.isEmpty()){
    		MCountdown.start();
    	}
    }
};
   
//Initialize the HealthPoint countdown
    MHPcountdown = new CountDownTimer(50000, 1000)
    {
        @Override
        public void onTick(long millisUntilFinished) 
        {
        	Intent i = getParent().getIntent();
        	// Publishing the score on every tick keeps the parent's copy current for the loser
        	// screen.
        	i.putExtra("stargate", points); //Sets to intent
        	if(i.getExtras().getBoolean("lost"))
        	{
        		MHPcountdown.cancel();
        		if(!isFinishing())
        		{
        			initProductionQueue(); //Clear the queue
        			finish();
        			onDestroy();
        			CleanMediaPlayers(soundStack);
        		}	
        	}
        	else if (buildingHP<=0){
    			// Setting "lost" on the parent's intent is what makes the other timers shut this
    			// screen as well.
    			i.putExtra("lost",true);
    			Intent intent;
    			Bundle extras;
    			int gatewaypoints=0;
    			int roboticspoints=0;
    			int forgepoints=0;
    			int cyberneticspoints=0;
        		extras = getParent().getIntent().getExtras();
    	     
    	     // Scores from the other screens default to 0 when their keys are missing.
    	     if (extras != null) {
    	        if (extras.containsKey("gateway")) {
    	        	gatewaypoints=extras.getInt("gateway");
    	        }
    	        if (extras.containsKey("robotics")) {
    	        	roboticspoints=extras.getInt("robotics");
    	        }
    	        if (extras.containsKey("forge")) {
    	        	forgepoints=extras.getInt("forge");
    	        }
    	        if (extras.containsKey("cybernetics")) {
    	        	cyberneticspoints=extras.getInt("cybernetics");
    	        }
    	     }
    			intent = new Intent(StargateActivity.this, LoserScreen.class);
				intent.putExtra("stargate",points);
	        	intent.putExtra("gateway",gatewaypoints);
	        	intent.putExtra("robotics",roboticspoints);
	        	intent.putExtra("forge",forgepoints);
	        	intent.putExtra("cybernetics",cyberneticspoints);
        		MHPcountdown.cancel();
        		startActivity(intent);
        		if(!isFinishing())
        		{
        			initProductionQueue(); //Clear the queue
        			finish();
        			onDestroy();
        			CleanMediaPlayers(soundStack);
        		}
    		}	
    		else
        	{
        	// damageRate grows by 1 per level up to 6: level 1 drains 2 HP/s, level 2 drains 3,
        	// and level 5 onward drains 6.
        	buildingHP-=damageRate; //Per second, decrease the building's health
        	mHPBar.setProgress(buildingHP);
        	}
        }

        @Override
        public void onFinish() 
        {
        	// Restarts the 50 s cycle unless the game is already lost.
        	Intent i = getParent().getIntent();
        	i.putExtra("stargate", points);
		if(i.getExtras().getBoolean("lost"))
		 {
			MHPcountdown.cancel();
	    		if(!isFinishing())
			{
				initProductionQueue(); //Clear the queue
		 		finish();
			 	onDestroy();
		 		CleanMediaPlayers(soundStack);
			}
		 }
    	else
    		MHPcountdown.start();
       }
    };

//Starts the first level
    StartExamination(1);
 }
   
 public void setLevel(int leveltoset) {
	lvl=leveltoset;
 }
 
	public void setProductionString(String s) {
		productionString=s;
	}

    public void setMinerals(int mineralCount)
    {
        minerals=mineralCount;
    }


 /**
  * Clears only the unit queue; StartExamination also calls initHotkeyQueue to keep both queues
  * aligned.
  */
 public void initProductionQueue(){
  while(!productionQueue.isEmpty()){
   productionQueue.poll();
  }
 }
 
 public void initHotkeyQueue() {
	 while(!hotkeyQueue.isEmpty()) {
		 hotkeyQueue.poll();
	 }
 }

//Checks the win
 public void CheckWin(Queue<String> order)
 {
    if (order.isEmpty())
    {
        lvl++;
        StartExamination(lvl);
    }   
 }


//This is called via the onClick listener
//Queue the unit
public void ConstructUnit(String Unit, String hotkey, int mineralLoss)
{
    // A sixth click while 5 units are queued is ignored.
    if(productionQueue.size()>=5)
    {
        //Cancel the command
    }
    else
    {
        productionString+=Unit+" ";
        mQueue.append(Unit+" ");
        productionQueue.offer(Unit);
        hotkeyQueue.offer(hotkey);
        while(mProgress.isIndeterminate()){};

        // Starts the timer only when no build is running; otherwise the running timer picks the
        // new unit up in onFinish.
        if(productionQueue.isEmpty()==false && mProgress.getProgress()==0)
        {
            MCountdown.start();
        }

        //Check win
            CheckWin(levelBuildOrder);
    }

}

//Loads the examination
 public void StartExamination(int level)
 {
//Start the examination
     if(level<1000)
     {
  	// Cancel then start restarts the health timer's full 50 s.
  	MHPcountdown.cancel();
    MHPcountdown.start();
    setLevel(level);
    setProductionString("");
    setMinerals(3000);
    initProductionQueue();
    initHotkeyQueue();
    // Level n asks for n random units.
    Stack <String> tempStack=createBuildOrder(lvl);
 
    //Sets Progress Bar
    mProgress =(ProgressBar)findViewById(R.id.productionbar);
    mProgress.setMax(genericBuildTime);
    mProgress.setProgress(0);
 
    //Set HP bar
    mHPBar=(ProgressBar)findViewById(R.id.hpbar);
    mHPBar.setMax(buildingMaxHP);
    if(damageRate<6){
    	damageRate++;
    }
    // Health gain per level is capped: 450 becomes 500, and 300 becomes 400.
    if((buildingHP+100)<=buildingMaxHP){ //This is to set the maximum gain possible to be +100hp
    	buildingHP+=100;
    }
    else{
    	buildingHP=buildingMaxHP;
    }
    mHPBar.setProgress(buildingHP);
   
//Sets level text
    mLevelDes=(TextView)findViewById(R.id.leveldescription);
    mLevelDes.setText("Level "+Integer.toString(level)+" - Build the following sequence: ");
    mTimerText=(TextView)findViewById(R.id.levelTimer);
    mTimerText.setText("seconds remaining : ");
   
    mPoints=(TextView)findViewById(R.id.points);
    mPoints.setText(Integer.toString(points));
    // Entering level n from level 2 on adds n × 100; entering level 3 adds 300.
    if(lvl>1){ //Not for the first level
   	 points+=lvl*100;
   	 mPoints.setText(Integer.toString(points));
    }
   

//Sets the queue text
    mQueue=(TextView)findViewById(R.id.queue);
    mQueue.setText("Queued : ");
 
//Inserts Units
    while (!tempStack.empty())
    {   
    	     mLevelDes.append(" "+tempStack.peek());
    	     levelBuildOrder.offer(tempStack.peek());
    	     tempStack.pop();
    }
    
    
     }
   //initializes the buttons
         PButton=(Button)findViewById(R.id.ButtonP);
       // Listeners are reattached on every level; each plays the click sound and queues its unit
       // with its hotkey letter.
       PButton.setOnClickListener(new View.OnClickListener()
        {
             public void onClick(View v)
             {
                 soundStack.get(3).start();
                 ConstructUnit("Phoenix", "P", 150);
             }
        });

         VButton=(Button)findViewById(R.id.ButtonV);
         VButton.setOnClickListener(new View.OnClickListener()
         {
              public void onClick(View v)
              {
                  soundStack.get(3).start();
                  ConstructUnit("Void-Ray", "V", 250);
              }
         });

         CButton=(Button)findViewById(R.id.ButtonC);
         CButton.setOnClickListener(new View.OnClickListener()
         {
              public void onClick(View v)
              {
                  soundStack.get(3).start();
                  ConstructUnit("Carrier", "C", 300);
              }
         });

         CancelButton=(Button)findViewById(R.id.ButtonCancel);
         // Cancel removes the unit at the head, which is the one being built, and restarts the
         // timer for the next one.
         CancelButton.setOnClickListener(new View.OnClickListener()
         {
             public void onClick(View v)
             {
            	 soundStack.get(3).start();	//playsound
            	 String prestring="Queued : ";
            		if(!productionQueue.isEmpty())
            		{
            	    	if(productionString.indexOf(" ")>-1)
            	    	{
            	        	productionString=productionString.substring(productionString.indexOf(" ")+1);
            	        	mQueue.setText(prestring+productionString);
            	    	}
            	    	else mQueue.setText(prestring); //In case there is a blank
            			productionQueue.poll(); //Pop the queue
            			hotkeyQueue.poll(); //Pop the hotkey
                     	MCountdown.cancel(); //Cancel the timer
                     	mProgressStatus=0;
                     	mProgress.setProgress(0);
            			if(!productionQueue.isEmpty()){
            				MCountdown.start();
            			}
            		}
            		//Everything above is copied within the timer
             }
         });
 }

 //Get Random Unit Function
 public static String getRandomUnit()
 {
     int index;
     // 0, 1 and 2 are equally likely, and the default branch covers 2.
     index=generator.nextInt(3);
     String unit="";
     switch (index)
     {
     case 0:
             unit="Phoenix";
             break;

     case 1:
             unit="Void-Ray";
             break;

     default:
             unit="Carrier";
     }
     return unit;
 }

 //Create Build Order Stack
 public static Stack<String> createBuildOrder(int level)
 {
 	Stack<String> buildOrder= new Stack<String>();
 	for(int i=0; i<level; i++)
 	{
 		buildOrder.push(getRandomUnit());
 	}
 	return buildOrder;
 }

 //Correct function
 public static void CorrectlyBuilt()
 {
	 // Heal uses the bonus before this build's update; the first correct build heals 15, and then
	 // the bonus becomes 2.
	 buildingHP+=bonus+15; //Add on to the gradually increasing reward (every 5 combos, +2)
	 if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
	 // comboStacker is checked before it is incremented, so the bonus grows on the 1st, 6th, 11th
	 // and later correct builds in a row.
	 if(comboStacker%5==0) //The combo starts here by 0
	 {
		 bonus+=2;
	 }
	 mHPBar.setProgress(buildingHP);
	 comboStacker++;	//Increase the combo stacker
	 // Integer division: a combo of 1 gives 50 points, 2 gives 100 and 3 gives 150.
	 points +=100*comboStacker/2; //For every build, the points will be +(100*combostacker)/2
	 mPoints.setText(Integer.toString(points));
 }
 
 /**
  * Maps a unit name to its sound slot; any other name plays nothing.
  */
 public void PlaySound(String unit, ArrayList<MediaPlayer> s)
 {
	 if(unit=="Phoenix"){
 		s.get(0).start();
 	}
	 else if(unit=="Void-Ray"){
		 s.get(1).start();
	 }
	 else if(unit=="Carrier"){
		 s.get(2).start();
	 }
 }
 
 //Check Build Order Function
 public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins)
 {	
	if(order.peek()=="Phoenix" && keypress=="P"){
		order.remove();
		CorrectlyBuilt();
	}
	else if (order.peek()=="Void-Ray" && keypress=="V"){
		order.remove();
		CorrectlyBuilt();
	}
	else if (order.peek()=="Carrier" && keypress=="C"){
		order.remove();
		CorrectlyBuilt();
	}
	else{
		//Wrong build
		buildingHP-=50;
		mHPBar.setProgress(buildingHP);
		comboStacker=0;
		bonus=0;
		if(points>=200){
			points-=150; //Incorrect build hit points
		}
		else{
			points=0;
		}
		mPoints.setText(Integer.toString(points));
	}
	return order;
 }

    @Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled=true;
    // Back ends the game: it closes this screen, marks the parent as lost and relaunches the app's
    // launch activity with CLEAR_TOP.
    if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
    MHPcountdown.cancel();
	if(!isFinishing())
	{
		initProductionQueue(); //Clear the queue
		finish();
		onDestroy();
		CleanMediaPlayers(soundStack);
	}
    Intent i =getParent().getIntent();
    i.putExtra("lost", true);
    
	Intent j = getBaseContext().getPackageManager()
            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
    j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(j);
    
    if(j.hasExtra("gateway")){
    	j.removeExtra("gateway");
    }
    if(j.hasExtra("stargate")){
    	j.removeExtra("stargate");
    }
    if(j.hasExtra("robotics")){
    	j.removeExtra("robotics");
    }
    if(j.hasExtra("forge")){
    	j.removeExtra("forge");
    }
    if(j.hasExtra("cybernetics")){
    	j.removeExtra("cybernetics");
    }
    }
    else {
    	// Every other key gets the default handling.
    	handled=super.onKeyDown(keyCode, event);
    }
    return handled;
}
}
