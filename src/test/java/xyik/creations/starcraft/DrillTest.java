/*
 * Plays each building's drill through the player's own buttons, on a clock the test moves by hand,
 * and checks the score, hit points, level and build queue. The first test runs at all fifteen
 * buildings of the Hard screens. The second follows one Barracks through three levels to show how
 * combos score and how level ups heal.
 */
package xyik.creations.starcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;

import java.util.List;

public class DrillTest extends GameTest {
	/** Jobs 6 to 20: every building's drill, its queue and its Cancel, at each tab screen. */
	@Test
	public void everyBuildingDrills() {
		atEveryBuilding((tabs, name) -> {
			Activity b = tabs.getLocalActivityManager().getActivity(name);
			assertTrue(name, text(b, R.id.leveldescription).startsWith("Level 1 - Build the following sequence: "));
			assertEquals(name, 1, order(b).size());
			b.findViewById(R.id.ButtonCancel).performClick();
			assertEquals(name, "Queued : ", text(b, R.id.queue));

			String unit = order(b).get(0);
			press(b, unit);
			assertEquals(name, "Queued : " + unit + " ", text(b, R.id.queue));
			idle(5000);
			// One right build finishes within five seconds and scores 50, and the level bonus of
			// 200 brings the total to 250 as the building moves to level 2.
			assertEquals(name, 250, points(b));
			assertTrue(name, text(b, R.id.leveldescription).startsWith("Level 2 - "));

			idle(500);
			press(b, wrong(b));
			idle(4900);
			// A wrong build ends about five seconds after its press; the reads at 4900 and 5100 ms
			// bracket that moment, and the assertion pins the whole change between them at 50.
			int hp = hp(b);
			idle(200);
			assertEquals(name, hp - 50, hp(b));
			// Cybernetics keeps the points of a wrong build: its checkAnswer takes none.
			assertEquals(name, name.equals("Cybernetics") ? 250 : 100, points(b));

			List<Button> buttons = unitButtons(b);
			String queued = "";
			// Six presses cycle through the unit buttons, but only five enter the queue, so the
			// sixth is refused; Cancel then drops the head, the text before the first space.
			for (int i = 0; i < 6; i++) {
				Button button = buttons.get(i % buttons.size());
				button.performClick();
				if (i < 5) queued += unit(button) + " ";
			}
			assertEquals(name, "Queued : " + queued, text(b, R.id.queue));
			b.findViewById(R.id.ButtonCancel).performClick();
			assertEquals(name, "Queued : " + queued.substring(queued.indexOf(' ') + 1), text(b, R.id.queue));
		});
	}

	/** Right units in a row score 50, 100, 150 until a wrong one; each level heals 100 up to 500. */
	@Test
	public void comboAndLevelHeal() {
		Activity b = tabs(TerranEasyTabs.class, "terran").getLocalActivityManager().getActivity("Barracks");
		idle(500);
		String wrong = wrong(b);
		press(b, wrong);
		press(b, wrong);
		press(b, wrong);
		press(b, order(b).get(0));
		// The four builds run one after another, about five seconds each, so the right one ends
		// near the 20-second mark.
		idle(19900);
		int hp = hp(b);
		idle(200);
		// the right unit heals 15, level 2 heals 100 and restarts the drain, which takes its 3 at once
		assertEquals(hp + 15 + 100 - 3, hp(b));
		// The three wrong builds leave the points at zero, so the right one's 50 and level 2's 200
		// make the whole 250.
		assertEquals(50 + 200, points(b));

		idle(500);
		press(b, order(b).get(0));
		press(b, order(b).get(1));
		idle(5100);
		// A second right build in a row scores 100.
		assertEquals(250 + 100, points(b));
		idle(4800);
		assertTrue(hp(b) + 17 + 100 > 500);
		idle(200);
		// The heal would pass 500, so it is capped there, and level 3's drain of 4 is taken at
		// once.
		assertEquals(500 - 4, hp(b));
		assertEquals(350 + 150 + 300, points(b));

		idle(500);
		press(b, wrong(b));
		press(b, order(b).get(0));
		idle(10100);
		// A wrong build takes 150 and restarts the combo, so the right one after it scores 50
		// again.
		assertEquals(800 - 150 + 50, points(b));
	}
}
