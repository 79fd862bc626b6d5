/*
 * Checks AppRater's thresholds and buttons by launching the main screen once per simulated day.
 * All launches share one PropertiesDB, so counts and flags carry across launchDaily calls within a
 * test.
 */
package com.brasalin.apps.gtdorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The rate prompt, shown once the app has been launched often enough over enough days. */
@RunWith(RobolectricTestRunner.class)
// AppRater's clock is the one the test moves
@Config(instrumentedPackages = "com.brasalin.apps.gtdorganizerfree.utils")
public class AppRaterTest {

	/** Launches the app once a day, and returns the rate prompt of the last launch, if any. */
	private static AlertDialog launchDaily(int launches) throws Exception {
		// Cleared first, so the returned dialog can only come from this batch of launches; null
		// means no prompt was shown.
		ShadowAlertDialog.reset();
		for (int i = 0; i < launches; i++) {
			App.start();
			// Moving the clock one day per launch makes launch n happen n-1 days after the first.
			ShadowSystemClock.advanceBy(Duration.ofDays(1));
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rateOpensTheStorePageAndAsksNoMore() throws Exception {
		// Six launches stay below the seven needed; the seventh, six days after the first, passes
		// both thresholds.
		assertNull(launchDaily(6));
		AlertDialog prompt = launchDaily(1);
		assertEquals(prompt.getContext().getString(R.string.app_rater_text),
				shadowOf(prompt).getMessage().toString());
		App.press(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.brasalin.apps.gtdorganizerfree",
				store.getDataString());
		assertNull(launchDaily(3));
	}

	@Test
	public void remindLaterAsksAgainAndNoThanksNever() throws Exception {
		launchDaily(7);
		App.press(AlertDialog.BUTTON_NEUTRAL);
		// Remind later stored nothing, so launch eight prompts again.
		launchDaily(1);
		App.press(AlertDialog.BUTTON_NEGATIVE);
		// No thanks set the flag, so later launches stay silent.
		assertNull(launchDaily(3));
	}
}
