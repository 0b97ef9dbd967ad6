/*
 * Tests the engine's Google Play calls (sign-in, scores, leaderboards, achievements) through
 * EngineActive's static methods, both with and without the Play services package installed, and
 * tests the list of owned billing items. The games state is read back from the GamesClient held in
 * Main's mGameHelp field.
 */
package com.torralin.DeathMoto2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.android.vending.billing.BillingService;
import com.gamehelp.GameHelper;
import com.google.android.gms.games.GamesClient;
import com.engine.EngineActive;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class GooglePlayTest extends GameTest {
	/** Main whose shop lists a test may change before billing starts again. */
	public static class ShopMain extends Main {
		/**
		 * Replaces both lists and then runs billing setup again. The gas list holds the items that
		 * are consumed when owned, as ownedGasItemIsConsumedAndOtherItemKept expects.
		 */
		void initGooglePlay(String[] skus, String[] gas) {
			sku_list = new ArrayList<String>(Arrays.asList(skus));
			sku_gas_list = new ArrayList<String>(Arrays.asList(gas));
			initGooglePlay();
		}
	}

	/**
	 * Installing a package named com.google.android.gms in Robolectric's package manager before
	 * start makes Play services report as available.
	 */
	private static Main startWithPlayServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return start(Main.class);
	}

	private static GamesClient games(Main main) {
		// getField reads the field even though it is not public.
		return ReflectionHelpers.<GameHelper>getField(main, "mGameHelp").getGamesClient();
	}

	@Test
	public void gamesWithPlayServices() {
		Main main = startWithPlayServices();
		assertTrue(EngineActive.GooglePlayServicesIsEnable());
		assertFalse(EngineActive.IsLoginGoogle());
		EngineActive.LoginGoogle();
		idle();
		assertTrue(EngineActive.IsLoginGoogle());
		// 50 is submitted before 30 and the stored best stays 50, so a lower score does not
		// replace a higher one.
		EngineActive.SubmitScore("board", 50);
		EngineActive.SubmitScore("board", 30);
		assertEquals(Long.valueOf(50), games(main).bestScores.get("board"));
		EngineActive.ShowLeaderboard();
		// getNextStartedActivityForResult removes the intent it returns, so the later check sees
		// the achievements intent.
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		EngineActive.UnLockAchievement("first");
		assertTrue(games(main).unlocked.contains("first"));
		EngineActive.IncrementAchievement("laps", 2);
		EngineActive.IncrementAchievement("laps", 3);
		// The increments add up: 2 + 3 = 5.
		assertEquals(Integer.valueOf(5), games(main).steps.get("laps"));
		EngineActive.ShowAchievement();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void gamesWithoutPlayServicesDoNothing() {
		Main main = start(Main.class);
		assertFalse(EngineActive.GooglePlayServicesIsEnable());
		EngineActive.LoginGoogle();
		idle();
		EngineActive.SubmitScore("board", 50);
		EngineActive.ShowLeaderboard();
		EngineActive.UnLockAchievement("first");
		EngineActive.IncrementAchievement("laps", 2);
		EngineActive.ShowAchievement();
		assertFalse(EngineActive.IsLoginGoogle());
		// Nothing was started, because every call did nothing without Play services.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void gameCallBeforeSignInSignsInFirst() {
		Main main = startWithPlayServices();
		// No LoginGoogle call comes first, yet unlocking signs in and the unlock still lands.
		EngineActive.UnLockAchievement("first");
		assertTrue(EngineActive.IsLoginGoogle());
		assertTrue(games(main).unlocked.contains("first"));
	}

	@Test
	public void billingStartsOwningNothing() {
		assertTrue(start(Main.class).ownedSkus.isEmpty());
	}

	@Test
	public void ownedGasItemIsConsumedAndOtherItemKept() {
		ShopMain main = start(ShopMain.class);
		// Granted before initGooglePlay so that its purchase query sees both items.
		BillingService.grant("gas");
		BillingService.grant("bike");
		main.initGooglePlay(new String[] {"gas", "bike"}, new String[] {"gas"});
		// gas was owned and in the gas list, so it was consumed during setup and left out; bike
		// stays owned.
		assertEquals(Arrays.asList("bike"), main.ownedSkus);
		BillingService billing = new BillingService(main, null);
		// BillingService's owned set is static, so a new instance sees the same state: gas is
		// already gone, and bike is still there to consume.
		assertFalse(billing.consume("gas"));
		assertTrue(billing.consume("bike"));
	}
}
