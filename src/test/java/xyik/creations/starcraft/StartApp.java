package xyik.creations.starcraft;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

/**
 * Starts the app under Robolectric from its launcher intent and prints what the first screen
 * shows: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends GameTest {
	@Test
	public void start() throws Exception {
		Activity start = launch();
		ViewGroup root = (ViewGroup) start.findViewById(R.id.Protoss).getParent();
		System.out.println(start.getClass().getSimpleName() + " shows:");
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof Button) System.out.println("  [" + ((Button) v).getText() + "]");
		}
	}
}
