/*
 * Base for the game's Robolectric tests. It starts screens the way the app does, moves the main
 * looper's clock by hand so the game's timed steps run when a test says, and reads and presses the
 * views a player would. Screens are picked by class and race extra, and buildings by their tab tag
 * through the screen's LocalActivityManager, which HostShadows lets start them. Unit buttons are
 * the siblings of Cancel, and a unit's name is read from its button label. players() and
 * nextStarted() watch across calls, so a test takes them just before the step it checks.
 */
package xyik.creations.starcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

/** Starts the game's screens as the app joins them, and reads and presses what a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/** The Hard tab screen of each race, its race and the tags of its buildings. */
	static final Object[][] HARD_SCREENS = {
		{ProtossHardTabs.class, "protoss", "Gateway", "Robotics", "Stargate", "Forge", "Cybernetics"},
		{TerranHardTabs.class, "terran", "Barracks", "Factory", "Starport", "Ebay", "Armory"},
		{ZergHardTabs.class, "zerg", "Tier 1", "Tier 2", "Tier 3", "Evolution Chamber", "Spire"},
	};

	@Before
	public void knowEverySound() {
		// Giving every data source a blank MediaInfo lets each player the app makes accept its
		// source and play under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Starts the activity that the launcher's intent names, as the launcher does. */
	static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts a tab screen with the intent HelloTabWidget gives it, and keeps its lifecycle at hand. */
	static ActivityController<TabActivity> screen(Class<?> screen, String race) {
		@SuppressWarnings("unchecked")
		Class<TabActivity> type = (Class<TabActivity>) screen;
		// setup() takes the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(type, new Intent().putExtra("race", race)).setup();
	}

	static TabActivity tabs(Class<?> screen, String race) {
		return screen(screen, race).get();
	}

	/** Runs the check at each of the fifteen buildings, a race's screen started when its turn comes. */
	static void atEveryBuilding(BiConsumer<TabActivity, String> check) {
		for (Object[] screen : HARD_SCREENS) {
			TabActivity tabs = tabs((Class<?>) screen[0], (String) screen[1]);
			// Entries 0 and 1 hold the class and race, so the tags start at index 2.
			for (int i = 2; i < screen.length; i++) check.accept(tabs, (String) screen[i]);
		}
	}

	static void idle(long millis) {
		// Robolectric's paused main looper runs posted work only when told; idleFor moves its
		// clock and runs every message due within the span, the game's timers among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int hp(Activity a) {
		return ((ProgressBar) a.findViewById(R.id.hpbar)).getProgress();
	}

	static int points(Activity a) {
		return Integer.parseInt(text(a, R.id.points));
	}

	/** The units of the level's order, as the description lists them. */
	static List<String> order(Activity a) {
		String d = text(a, R.id.leveldescription);
		// Everything after the first ": " is the order; trim drops the edge spaces so splitting on
		// single spaces gives one unit per entry, as ": Zealot Zealot " gives [Zealot, Zealot].
		return Arrays.asList(d.substring(d.indexOf(": ") + 2).trim().split(" "));
	}

	/** The buttons that share the view's parent, the view's own among them. */
	static List<Button> buttonsBeside(View view) {
		List<Button> buttons = new ArrayList<Button>();
		// Only the parent's direct children are scanned; buttons nested deeper are not returned.
		ViewGroup root = (ViewGroup) view.getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof Button) buttons.add((Button) v);
		}
		return buttons;
	}

	/** The unit buttons, labelled with their unit and hotkey: "Zealot (Z)". */
	static List<Button> unitButtons(Activity a) {
		View cancel = a.findViewById(R.id.ButtonCancel);
		List<Button> buttons = buttonsBeside(cancel);
		// View does not override equals, so remove drops exactly the Cancel view found above.
		buttons.remove(cancel);
		return buttons;
	}

	/** The unit a button builds, read from its label. */
	static String unit(Button b) {
		String label = b.getText().toString();
		// "Zealot (Z)" gives "Zealot"; a label without " (" makes indexOf return -1, and substring
		// then throws.
		return label.substring(0, label.indexOf(" ("));
	}

	static void press(Activity a, String unit) {
		for (Button b : unitButtons(a)) {
			// Every button whose unit matches is clicked, not only the first.
			if (unit(b).equals(unit)) b.performClick();
		}
	}

	/** A unit that is not the head of the order. */
	static String wrong(Activity a) {
		for (Button b : unitButtons(a)) {
			// The first button whose unit differs from the head is returned; if every button
			// builds the head unit, the loop ends and the error is thrown.
			if (!unit(b).equals(order(a).get(0))) return unit(b);
		}
		throw new AssertionError("one unit only");
	}

	/** Each media player the app creates from now on, as Robolectric sees it. */
	static List<ShadowMediaPlayer> players() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener is a single static slot, so each call replaces the last one and only the
		// newest list keeps growing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/** Asserts that every one of the players has been released. */
	static void assertReleased(List<ShadowMediaPlayer> players) {
		// An empty list fails, so a step that created no players cannot pass by default.
		assertTrue(players.size() > 0);
		// END is the state a shadowed player reaches once it is released.
		for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	static Intent nextStarted() {
		// Takes the oldest started intent off the application's queue, or null when none is left,
		// so successive calls walk through the starts in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
