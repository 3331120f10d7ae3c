/*
 * Drives the launch screen the way a player would. It must be HelloTabWidget with the three race
 * buttons, and each race click followed by a difficulty click must start that race's tab screen
 * with the race extra. Back takes the start screen from the difficulty choice back to the race
 * choice before the next pair.
 */
package xyik.creations.starcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

public class StartTest extends GameTest {
	@Test
	public void launcherShowsTheRaceScreen() throws Exception {
		Activity start = launch();
		assertEquals(HelloTabWidget.class, start.getClass());
		assertEquals("Protoss", text(start, R.id.Protoss));
		assertEquals("Terran", text(start, R.id.Terran));
		assertEquals("Zerg", text(start, R.id.Zerg));
	}

	@Test
	public void raceThenDifficultyStartsItsTabScreen() throws Exception {
		Activity start = launch();
		List<ShadowMediaPlayer> clicks = players();
		int[] races = {R.id.Protoss, R.id.Terran, R.id.Zerg};
		int[] levels = {R.id.Easy, R.id.Medium, R.id.Hard};
		Class<?>[][] screens = {
			{ProtossEasyTabs.class, ProtossMediumTabs.class, ProtossHardTabs.class},
			{TerranEasyTabs.class, TerranMediumTabs.class, TerranHardTabs.class},
			{ZergEasyTabs.class, ZergMediumTabs.class, ZergHardTabs.class},
		};
		String[] extras = {"protoss", "terran", "zerg"};
		for (int r = 0; r < 3; r++) {
			for (int l = 0; l < 3; l++) {
				// The race click must come first, since it brings up the difficulty buttons that
				// the next click needs.
				start.findViewById(races[r]).performClick();
				start.findViewById(levels[l]).performClick();
				Intent started = nextStarted();
				assertEquals(screens[r][l].getName(), started.getComponent().getClassName());
				assertEquals(extras[r], started.getStringExtra("race"));
				// After Back the Easy button is gone from the view tree, so the next pass starts
				// from the race buttons.
				start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				assertNull(start.findViewById(R.id.Easy));
			}
		}
		// each click's sound is let go once it has played
		idle(2000);
		assertReleased(clicks);
	}
}
