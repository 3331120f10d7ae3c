/*
 * Checks how a game ends: hit points running out on a Hard screen, the system destroying a screen,
 * the loser screen's total and rank, and the Back key on every screen. Screens come from GameTest
 * and run on its hand-moved clock. What they start is read from Robolectric's queue of started
 * intents, one at a time, so a second read shows whether anything more was started.
 */
package xyik.creations.starcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

public class EndTest extends GameTest {
	@Test
	public void hpRunningOutEndsEveryBuildingWithOneScore() {
		TabActivity tabs = tabs((Class<?>) HARD_SCREENS[1][0], "terran");
		Activity factory = tabs.getLocalActivityManager().getActivity("Factory");
		press(factory, order(factory).get(0));
		// Five minutes with no further right builds lets the drain empty the Factory's hit points.
		idle(300000);
		assertTrue(tabs.getIntent().getBooleanExtra("lost", false));
		// Indexes from 2 are the building tags, so all five buildings must be finishing once one
		// of them loses.
		for (int i = 2; i < HARD_SCREENS[1].length; i++) {
			assertTrue(tabs.getLocalActivityManager().getActivity((String) HARD_SCREENS[1][i]).isFinishing());
		}
		Intent loser = nextStarted();
		assertEquals(LoserScreen.class.getName(), loser.getComponent().getClassName());
		// Five buildings end, yet only one LoserScreen may be started.
		assertNull(nextStarted());
		// Each building's points travel under its own lowercase key: Factory holds the 250 from
		// its one right build, and each other building holds 0.
		assertEquals(250, loser.getIntExtra("factory", -1));
		for (String key : new String[] {"barracks", "starport", "ebay", "armory"}) {
			assertEquals(key, 0, loser.getIntExtra(key, -1));
		}
	}

	/** A tab screen that the system destroys, as on rotation, stops each building's drain and sounds. */
	@Test
	public void destroyedScreenStopsItsBuildings() {
		for (Object[] screen : HARD_SCREENS) {
			List<ShadowMediaPlayer> sounds = players();
			// destroy() takes the screen through its lifecycle to the end without a loss, so no
			// LoserScreen may follow however long the clock runs.
			screen((Class<?>) screen[0], (String) screen[1]).destroy();
			idle(300000);
			assertNull(nextStarted());
			assertReleased(sounds);
		}
	}

	static LoserScreen loser(Bundle extras) {
		Intent intent = new Intent();
		// Null extras start the screen with an intent that carries none, which must count as a
		// score of 0.
		if (extras != null) intent.putExtras(extras);
		return Robolectric.buildActivity(LoserScreen.class, intent).setup().get();
	}

	static void assertScore(Bundle extras, int score, int badge) {
		LoserScreen screen = loser(extras);
		assertEquals("Your score is : " + score, text(screen, R.id.dummy));
		ImageView icon = (ImageView) screen.findViewById(R.id.icon);
		// The badge is checked by the resource id its drawable was created from.
		assertEquals(badge, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	static Bundle spire(int points) {
		Bundle b = new Bundle();
		b.putInt("spire", points);
		return b;
	}

	@Test
	public void scoreIsTheSumAndRanksIt() {
		assertScore(null, 0, R.drawable.bronze);
		String[] keys = {"gateway", "stargate", "robotics", "forge", "cybernetics", "barracks", "factory",
				"starport", "ebay", "armory", "hatchery", "lair", "hive", "echamber", "spire"};
		Bundle all = new Bundle();
		// Values from 1000 to 15000 over the fifteen keys sum to 120000, which shows that every
		// building's key counts toward the total.
		for (int i = 0; i < keys.length; i++) all.putInt(keys[i], 1000 * (i + 1));
		assertScore(all, 120000, R.drawable.diamond);
		assertScore(spire(10000), 10000, R.drawable.bronze);
		assertScore(spire(40000), 40000, R.drawable.silver);
		assertScore(spire(70000), 70000, R.drawable.gold);
		assertScore(spire(110000), 110000, R.drawable.platinum);
		assertScore(spire(230000), 230000, R.drawable.diamond);
		// 350000 and 350001 get different badges, so the master rank ends at 350000 inclusive.
		assertScore(spire(350000), 350000, R.drawable.master);
		assertScore(spire(350001), 350001, R.drawable.grand);
	}

	static void assertBackStartsLauncher(Activity screen) {
		// The key goes straight to onKeyDown, which must report it handled.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent started = nextStarted();
		assertEquals(HelloTabWidget.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backReturnsToTheStart() {
		atEveryBuilding((tabs, tag) -> {
			// The flag is cleared first, so the check below shows that Back at the building sets
			// it itself.
			tabs.getIntent().removeExtra("lost");
			assertBackStartsLauncher(tabs.getLocalActivityManager().getActivity(tag));
			assertTrue(tag, tabs.getIntent().getBooleanExtra("lost", false));
		});
		Class<?>[] screens = {ProtossEasyTabs.class, ProtossMediumTabs.class, ProtossHardTabs.class,
				TerranEasyTabs.class, TerranMediumTabs.class, TerranHardTabs.class,
				ZergEasyTabs.class, ZergMediumTabs.class, ZergHardTabs.class};
		// All nine tab screens are started with the zerg race extra; only their Back handling is
		// checked here.
		for (Class<?> screen : screens) assertBackStartsLauncher(tabs(screen, "zerg"));
		assertBackStartsLauncher(loser(spire(500)));
	}
}
