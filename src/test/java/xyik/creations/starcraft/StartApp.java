/*
 * Prints the launch screen's class name and the labels of the buttons beside the Protoss button,
 * showing what a player first sees.
 */
package xyik.creations.starcraft;

import android.app.Activity;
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
		System.out.println(start.getClass().getSimpleName() + " shows:");
		for (Button b : buttonsBeside(start.findViewById(R.id.Protoss))) System.out.println("  [" + b.getText() + "]");
	}
}
