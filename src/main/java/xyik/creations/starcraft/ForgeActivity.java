/*
 * Runs a timed upgrade drill. Each level shows a random sequence of Weapons, Armor and Shields,
 * and the player queues them with the G, A and S buttons while the building's HP drains once per
 * second. MCountdown builds the head of the queue over five seconds, then checkAnswer compares its
 * hotkey with the head of levelBuildOrder: a match heals and scores, a miss damages. CheckWin
 * starts the next, longer level once that order is empty. MHPcountdown drains HP, publishes the
 * score as "forge" on the parent activity's intent and, at zero HP, opens LoserScreen. A "lost"
 * extra on that parent intent is polled by both timers and set by the back key to end the round.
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

public class ForgeActivity extends Activity {

    /**
     * Initialize overwrites this with 25 before it is used, so the production bar's maximum
     * matches the 25 ticks of 200 ms in MCountdown's 5000 ms run.
     */
    private static int genericBuildTime = 20;
    private static int buildingHP = 500;
    /**
     * HP lost per second by MHPcountdown. It rises by one at each StartExamination until it
     * reaches 6, so level 1 already drains 2 per second.
     */
    private static int damageRate = 1;
    /**
     * Extra healing per correct build. It grows by 2 at every fifth correct build in a row and
     * drops to 0 on any miss.
     */
    private static int bonus = 0;
    private int lvl;
    /**
     * Points are static so the static scoring methods can change them. MHPcountdown copies them to
     * the parent intent every second.
     */
    private static int points;
    private static Random generator = new Random();
    /**
     * Counts consecutive correct builds. It scales the points per build and decides when bonus
     * grows.
     */
    private static int comboStacker = 0;
    /**
     * Static so the static CorrectlyBuilt and checkAnswer can redraw HP. StartExamination rebinds
     * it and onDestroy drops it.
     */
    private static ProgressBar mHPBar;
    private ProgressBar mProgress;
    private int mProgressStatus;
    private Button AButton;
    private Button GButton;
    private Button SButton;
    private Button CancelButton;
    /**
     * Mirrors productionQueue as space-separated names, for example "Armor Shields ". The front
     * word is cut off each time the head item finishes or is cancelled.
     */
    private String productionString = "";
    private TextView mTimerText;
    private TextView mLevelDes;
    private TextView mQueue;
    private static TextView mPoints;

    /**
     * Stops any player still playing, releases each one, then empties the list. Any index lookup
     * into the list fails until it is filled again.
     */
    public void CleanMediaPlayers(ArrayList<MediaPlayer> players)
    {
        for (int i = 0; i < players.size(); ++i)
        {
            if (players.get(i).isPlaying()){
                players.get(i).stop();
            }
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
     * Resets every static to its starting value, because the statics keep the previous round's
     * values across instances. It then rebuilds the two sounds in the fixed slots that PlaySound
     * and the button handlers index.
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
        // Index 0 is played when an item finishes building; index 1 is the click sound for every
        // button.
        MediaPlayer upgradeSound = MediaPlayer.create(getApplicationContext(), R.raw.alert_protossupgradecomplete);
        soundStack.add(0, upgradeSound);
        MediaPlayer buildSound = MediaPlayer.create(getApplicationContext(), R.raw.ui_button0);
        soundStack.add(1, buildSound);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forge_examination);

        Initialize();
        // Builds one queued item. With 25 ticks of 200 ms the progress bar, whose maximum is 25,
        // fills as the timer runs out.
        MCountdown =
                new CountDownTimer(5000, 200) {
                    public void onTick(long millisUntilFinished) {
                        // The parent's intent is shared state for the round. A "lost" extra there
                        // ends this screen from inside the timer.
                        Intent i = getParent().getIntent();
                        if (i.getExtras().getBoolean("lost"))
                        {
                            MCountdown.cancel();
                            if (!isFinishing())
                            {
                                initProductionQueue();
                                ForgeActivity.this.finish();
                                ForgeActivity.this.onDestroy();
                                CleanMediaPlayers(soundStack);
                            }
                        }
                        else
                        {
                            // Adds 1 so the display never shows 0 while running. At 4800 ms left
                            // it shows 5 seconds, and at 200 ms left it shows 1.
                            mTimerText.setText("seconds remaining: " + (millisUntilFinished / 1000 + 1));
                            mProgressStatus++;
                            mProgress.setProgress(mProgressStatus);
                        }
                    }

                    public void onFinish() {
                        String prestring = "Queued : ";
                        if(!productionQueue.isEmpty())
                        {
                            // Drops the first name and its space. "Armor Shields " becomes
                            // "Shields ", and "Armor " becomes "". Without any space, only the
                            // prefix is shown.
                            if (productionString.indexOf(" ") > -1) {
                                productionString = productionString.substring(productionString.indexOf(" ") + 1);
                                mQueue.setText(prestring + productionString);
                            } else {
                                mQueue.setText(prestring);
                            }
                            // Both queues are read at the head before being polled, so each
                            // finished name stays paired with the hotkey that queued it.
                            PlaySound(productionQueue.peek(), soundStack);
                            levelBuildOrder = checkAnswer(hotkeyQueue.peek(), levelBuildOrder, minerals);
                            hotkeyQueue.poll();
                            productionQueue.poll();
                            CheckWin(levelBuildOrder);
                        }
                        // Resetting progress to 0 is what lets ConstructUnit start the timer again
                        // for the next press.
                        mProgressStatus = 0;
                        mProgress.setProgress(0);
                        mTimerText.setText("done!");
                        Intent i = getParent().getIntent();
                        if (i.getExtras().getBoolean("lost"))
                        {
                            MCountdown.cancel();
                            if (!isFinishing())
                            {
                                initProductionQueue();
                                ForgeActivity.this.finish();
                                ForgeActivity.this.onDestroy();
                                CleanMediaPlayers(soundStack);
                            }
                        }
                        else if (!productionQueue.isEmpty())
                        {
                            // Builds the next queued item. If CheckWin began a new level,
                            // StartExamination has emptied the queue, so the timer stays stopped.
                            MCountdown.start();
                        }
                    }
                };
        // Drains HP once per second. Its onFinish restarts it every 50 s, so the drain lasts until
        // a loss, the back key or a cancel.
        MHPcountdown = new CountDownTimer(50000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished) {
                Intent i = getParent().getIntent();
                // Writes the current score on every tick, so the parent always holds the latest
                // value.
                i.putExtra("forge", points);
                if (i.getExtras().getBoolean("lost"))
                {
                    MHPcountdown.cancel();
                    if (!isFinishing())
                    {
                        initProductionQueue();
                        ForgeActivity.this.finish();
                        ForgeActivity.this.onDestroy();
                        CleanMediaPlayers(soundStack);
                    }
                }
                else if(buildingHP <= 0)
                {
                    // Marks the round lost on the parent. Both timers and other readers of that
                    // flag then see it.
                    i.putExtra("lost", true);
                    int stargatepoints = 0;
                    int gatewaypoints = 0;
                    int roboticspoints = 0;
                    int cyberneticspoints = 0;
                    // Collects the other screens' scores from the parent extras, using 0 for any
                    // key that is absent or when there are no extras, and sends them to
                    // LoserScreen with this screen's points.
                    Bundle extras = getParent().getIntent().getExtras();
                    if(extras != null)
                    {
                        if(extras.containsKey("stargate"))
                        {
                            stargatepoints = extras.getInt("stargate");
                        }
                        if(extras.containsKey("gateway"))
                        {
                            gatewaypoints = extras.getInt("gateway");
                        }
                        if(extras.containsKey("robotics"))
                        {
                            roboticspoints = extras.getInt("robotics");
                        }
                        if(extras.containsKey("cybernetics"))
                        {
                            cyberneticspoints = extras.getInt("cybernetics");
                        }
                    }
                    Intent intent = new Intent(ForgeActivity.this, LoserScreen.class);
                    intent.putExtra("stargate", stargatepoints);
                    intent.putExtra("gateway", gatewaypoints);
                    intent.putExtra("robotics", roboticspoints);
                    intent.putExtra("forge", points);
                    intent.putExtra("cybernetics", cyberneticspoints);
                    MHPcountdown.cancel();
                    startActivity(intent);
                    if (!isFinishing())
                    {
                        initProductionQueue();
                        ForgeActivity.this.finish();
                        ForgeActivity.this.onDestroy();
                        CleanMediaPlayers(soundStack);
                    }
                }
                else {
                    // HP can go below 0 here, for example from 3 to -3 at a rate of 6. The next
                    // tick then takes the loss branch because the check is <= 0.
                    buildingHP -= damageRate;
                    mHPBar.setProgress(buildingHP);
                }
            }
            @Override
            public void onFinish() {
                Intent i = getParent().getIntent();
                i.putExtra("forge", points);
                if (i.getExtras().getBoolean("lost"))
                {
                    MHPcountdown.cancel();
                    if (!isFinishing())
                    {
                        initProductionQueue();
                        ForgeActivity.this.finish();
                        ForgeActivity.this.onDestroy();
                        CleanMediaPlayers(soundStack);
                    }
                }
                else{
                    // Restarting at each finish turns the 50 s timer into an endless one-second
                    // drain.
                    MHPcountdown.start();
                }
            }
        };
        StartExamination(1);
    }

    public void setLevel(int leveltoset) {
        lvl = leveltoset;
    }

    public void setProductionString(String value) {
        productionString = value;
    }

    static int minerals;
    public void setMinerals(int count){
        minerals = count;
    }

    /**
     * Empties only productionQueue; the hotkeys are cleared separately by initHotkeyQueue.
     */
    public void initProductionQueue() {
        while (!productionQueue.isEmpty()) {
            productionQueue.poll();
        }
    }

    public void initHotkeyQueue()
    {
        while(!hotkeyQueue.isEmpty()) {
            hotkeyQueue.poll();
        }
    }

    /**
     * A level is passed when every required item has been removed by checkAnswer. The next level
     * then needs one more item.
     */
    public void CheckWin(Queue<String> order) {
        if (order.isEmpty()) {
            lvl++;
            StartExamination(lvl);
        }
    }
    /**
     * At most five items can be queued; further presses are ignored apart from the click sound.
     * The item is added to the name string, the text view and both queues in step.
     */
    public void ConstructUnit(String Unit, String hotkey, int mineralLoss) {
        if(productionQueue.size() < 5) {
            productionString += (Unit + " ");
            mQueue.append(Unit + " ");
            productionQueue.offer(Unit);
            hotkeyQueue.offer(hotkey);
            while(mProgress.isIndeterminate()){}
            int progressState = mProgress.getProgress();
            // A progress of 0 means nothing is building, so this press starts the timer. Otherwise
            // the item waits its turn in onFinish.
            if(!productionQueue.isEmpty() && progressState == 0) {
                MCountdown.start();
            }
            CheckWin(levelBuildOrder);
        }
    }

    /**
     * Sets up a level with exactly `level` items, as long as level is below 1000. Button listeners
     * are rebound on each call, including when the guard fails.
     */
    public void StartExamination(int level) {
        if(level < 1000) {

            // Cancel before start resets the HP drain to a fresh 50 s run at each level.
            MHPcountdown.cancel();
            MHPcountdown.start();

            setLevel(level);
            setProductionString("");
            setMinerals(3000);

            initProductionQueue();
            initHotkeyQueue();
            // The stack is drained into levelBuildOrder below. That queue is only appended to, and
            // CheckWin calls this only once the queue is empty.
            Stack<String> tempStack = createBuildOrder(lvl);

            mProgress = (ProgressBar) findViewById(R.id.productionbar);
            mProgress.setMax(genericBuildTime);
            mProgress.setProgress(0);

            mHPBar = (ProgressBar) findViewById(R.id.hpbar);
            mHPBar.setMax(buildingMaxHP);
            // The damage rate goes 1 to 2 at level 1 and stops at 6, which is reached at level 5.
            if(damageRate < 6)
                damageRate++;
            // A level heals 100 HP without exceeding the maximum: 450 becomes 500, and 300 becomes
            // 400.
            if((buildingHP + 100) <= buildingMaxHP)
                buildingHP += 100;
            else
                buildingHP = buildingMaxHP;
            mHPBar.setProgress(buildingHP);

            mLevelDes = (TextView) findViewById(R.id.leveldescription);
            mLevelDes.setText("Level " + Integer.toString(level) + " - Build the following sequence: ");
            mTimerText = (TextView) findViewById(R.id.levelTimer);
            mTimerText.setText("seconds remaining : ");

            mPoints = (TextView) findViewById(R.id.points);
            mPoints.setText(Integer.toString(points));
            // Level 1 gives no points; reaching level 3, for example, adds 300.
            if(lvl > 1) {
                points += 100 * lvl;
                mPoints.setText(Integer.toString(points));
            }

            mQueue = (TextView) findViewById(R.id.queue);
            mQueue.setText("Queued : ");

            // Each name is shown in the description and enqueued in the order it is popped. The
            // player must build them in the order they are displayed.
            while (!tempStack.empty()) {
                mLevelDes.append(" " + tempStack.peek());
                levelBuildOrder.offer(tempStack.peek());
                tempStack.pop();
            }


        }
        // Each button plays the click at soundStack index 1 and queues one upgrade together with
        // its hotkey letter.
        GButton = (Button) findViewById(R.id.ButtonG);
        GButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                soundStack.get(1).start();
                ConstructUnit("Weapons","G", 100);

            }
        });
        AButton = (Button) findViewById(R.id.ButtonA);
        AButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                soundStack.get(1).start();
                ConstructUnit("Armor","A", 100);
            }
        });
        SButton = (Button) findViewById(R.id.ButtonS);
        SButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                soundStack.get(1).start();
                ConstructUnit("Shields","S", 200);
            }
        });
        // Aborts the item being built, which is the head of both queues, resets the bar and starts
        // the next one if any.
        CancelButton = (Button) findViewById(R.id.ButtonCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                soundStack.get(1).start();
                String prestring = "Queued : ";
                if(!productionQueue.isEmpty())
                {
                    if (productionString.indexOf(" ") > -1) {
                        productionString = productionString.substring(productionString.indexOf(" ") + 1);
                        mQueue.setText(prestring + productionString);
                    } else {
                        mQueue.setText(prestring);
                    }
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
    }
    /**
     * nextInt(3) yields 0, 1 or 2, so the three names are equally likely, with the default branch
     * taking 2.
     */
    public static String getRandomUnit() {
        String randomUnit;
        int randomInt = generator.nextInt(3);
        switch (randomInt) {
            case 0:
                randomUnit = "Weapons";
                break;
            case 1:
                randomUnit = "Armor";
                break;
            default:
                randomUnit = "Shields";
        }
        return randomUnit;
    }

    /**
     * Pushes `level` random names. Zero or a negative level gives an empty order.
     */
    public static Stack<String> createBuildOrder(int level) {
        Stack<String> buildOrder = new Stack<String>();
        for (int i = 0; i < level; i++) {
            buildOrder.push(getRandomUnit());
        }
        return buildOrder;
    }
    private static int buildingMaxHP = 500;
    /**
     * Heals by bonus plus 15, then updates the combo and the score. With combo 0 and bonus 0 the
     * first hit heals 15, sets bonus to 2, and adds 50 points. The second hit heals 17 and adds
     * 100.
     */
    public static void CorrectlyBuilt()
    {
        // HP is capped at buildingMaxHP, as StartExamination caps it when the next level begins.
        buildingHP += (bonus + 15);
        if (buildingHP > buildingMaxHP) buildingHP = buildingMaxHP;
        // This is checked before the increment, so bonus grows on the 1st, 6th and 11th
        // consecutive hits.
        if(comboStacker % 5 == 0)
            bonus += 2;
        mHPBar.setProgress(buildingHP);
        comboStacker++;
        // Each hit scores 50 times the combo length: 50, 100, 150 and so on.
        points += (comboStacker * 100) / 2;
        mPoints.setText(Integer.toString(points));
    }

    /**
     * The slots are fixed by Initialize: 0 holds the upgrade-complete sound and 1 holds the click.
     */
    private ArrayList<MediaPlayer> soundStack = new ArrayList<MediaPlayer>();
    /**
     * Every unit plays the same sound, the one in slot 0 of the given list.
     */
    public void PlaySound(String unit, ArrayList<MediaPlayer> sounds) {
        sounds.get(0).start();
    }

    /**
     * These are per-instance queues. levelBuildOrder holds what is still required, while
     * productionQueue and hotkeyQueue hold the player's pending items in the same order.
     */
    private Queue<String> levelBuildOrder = new LinkedList<String>();
    private Queue<String> productionQueue = new LinkedList<String>();
    private Queue<String> hotkeyQueue = new LinkedList<String>();
    /**
     * Removes the head of the order only when the finished hotkey matches it (G for Weapons, A for
     * Armor, S for Shields). It returns the same queue it was given.
     */
    public static Queue<String> checkAnswer(String keypress, Queue<String> order, int mins) {
        if (order.peek() == "Weapons" && keypress == "G") {
                order.remove();
                CorrectlyBuilt();
        } else if (order.peek() == "Armor" && keypress == "A") {
                order.remove();
                CorrectlyBuilt();
        } else if (order.peek() == "Shields" && keypress == "S") {
                order.remove();
                CorrectlyBuilt();
        }else{
            // A miss costs 50 HP and ends the combo and bonus. The head of the order stays, so the
            // same item is still required.
            buildingHP -= 50;
            mHPBar.setProgress(buildingHP);
            comboStacker = 0;
            bonus = 0;
            // The penalty is 150 points, or down to 0 from below 200. For example, 250 becomes 100
            // and 180 becomes 0.
            if(points >= 200)
                points -= 150;
            else
                points = 0;
            mPoints.setText(Integer.toString(points));
        }
        return order;
    }


    /**
     * Assigned in onCreate; the button handlers and StartExamination use them afterward.
     */
    private CountDownTimer MCountdown;
    private CountDownTimer MHPcountdown;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            MHPcountdown.cancel();
            if (!isFinishing())
            {
                initProductionQueue();
                ForgeActivity.this.finish();
                ForgeActivity.this.onDestroy();
                CleanMediaPlayers(soundStack);
            }
            // Setting the flag makes every timer that checks it shut its screen down.
            getParent().getIntent().putExtra("lost", true);
            Intent intent = getBaseContext().getPackageManager().
                    getLaunchIntentForPackage(getBaseContext().getPackageName() );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if(intent.hasExtra("gateway"))
                intent.removeExtra("gateway");
            if(intent.hasExtra("stargate"))
                intent.removeExtra("stargate");
            if(intent.hasExtra("robotics"))
                intent.removeExtra("robotics");
            if(intent.hasExtra("forge"))
                intent.removeExtra("forge");
            if(intent.hasExtra("cybernetics"))
                intent.removeExtra("cybernetics");


            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
