/*
 * Checks that each race's three tab screens hold the right buildings under the right tags. Every
 * tab's building must already be running under its screen at level 1, with the first tab in view
 * and no loss recorded. Screens start through GameTest, which relies on HostShadows so that the
 * tab activities are really created.
 */
package xyik.creations.starcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.TabActivity;

import org.junit.Test;

public class TabScreensTest extends GameTest {
	/** Every tab's building runs at once under the screen, the first tab in view. */
	static void assertTabs(Class<?> screen, String race, Object... tagsAndBuildings) {
		TabActivity tabs = tabs(screen, race);
		assertEquals(tagsAndBuildings.length / 2, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < tagsAndBuildings.length; i += 2) {
			// Every tag must have a started building, not just the tab in view.
			Activity building = tabs.getLocalActivityManager().getActivity((String) tagsAndBuildings[i]);
			assertSame(tagsAndBuildings[i + 1], building.getClass());
			// getParent() answers through HostShadows, so this shows the building was started
			// under its screen.
			assertSame(tabs, building.getParent());
			assertEquals("Level 1", text(building, R.id.leveldescription).substring(0, 7));
		}
		assertEquals(tagsAndBuildings[0], tabs.getTabHost().getCurrentTabTag());
		// The race extra makes getExtras() non-null, and at the start "lost" must be absent.
		assertNull(tabs.getIntent().getExtras().get("lost"));
	}

	@Test
	public void protossScreens() {
		assertTabs(ProtossEasyTabs.class, "protoss",
				"Gateway", GatewayActivity.class);
		assertTabs(ProtossMediumTabs.class, "protoss",
				"Gatway", GatewayActivity.class, "Robotics", RoboticsActivity.class,
				"Stargate", StargateActivity.class);
		assertTabs(ProtossHardTabs.class, "protoss",
				"Gateway", GatewayActivity.class, "Robotics", RoboticsActivity.class,
				"Stargate", StargateActivity.class, "Forge", ForgeActivity.class,
				"Cybernetics", CyberneticsActivity.class);
	}

	@Test
	public void terranScreens() {
		assertTabs(TerranEasyTabs.class, "terran",
				"Barracks", BarracksActivity.class);
		assertTabs(TerranMediumTabs.class, "terran",
				"Barracks", BarracksActivity.class, "Factory", FactoryActivity.class,
				"Starport", StarportActivity.class);
		assertTabs(TerranHardTabs.class, "terran",
				"Barracks", BarracksActivity.class, "Factory", FactoryActivity.class,
				"Starport", StarportActivity.class, "Ebay", EbayActivity.class,
				"Armory", ArmoryActivity.class);
	}

	@Test
	public void zergScreens() {
		assertTabs(ZergEasyTabs.class, "zerg",
				"Tier 1", HatcheryActivity.class);
		assertTabs(ZergMediumTabs.class, "zerg",
				"Tier 1", HatcheryActivity.class, "Tier 2", LairActivity.class,
				"Tier 3", HiveActivity.class);
		assertTabs(ZergHardTabs.class, "zerg",
				"Tier 1", HatcheryActivity.class, "Tier 2", LairActivity.class,
				"Tier 3", HiveActivity.class, "Evolution Chamber", EchamberActivity.class,
				"Spire", SpireActivity.class);
	}
}
