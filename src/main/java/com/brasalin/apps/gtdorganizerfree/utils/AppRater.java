/*
 * Decides at each launch whether to show a rate prompt: it counts launches and remembers the first
 * launch time in PropertiesDB, and shows a three-button dialog once both thresholds are reached.
 * The Rate and No thanks buttons store a flag that stops all further counting and prompts, while
 * Remind later only closes the dialog.
 */
package com.brasalin.apps.gtdorganizerfree.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

import com.brasalin.apps.gtdorganizerfree.R;
import com.brasalin.apps.gtdorganizerfree.db.PropertiesDB;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days. The
 * counters are kept in PropertiesDB.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	private static final String DONT_SHOW_AGAIN = "AppRaterDontShowAgain";
	private static final String LAUNCH_COUNT = "AppRaterLaunchCount";
	private static final String FIRST_LAUNCH = "AppRaterFirstLaunch";

	public static void app_launched(Context context) {
		PropertiesDB propertiesDB = new PropertiesDB(context);
		// Once the flag is 1, nothing is counted or shown again.
		if (propertiesDB.getValueLong(DONT_SHOW_AGAIN, "0") == 1) {
			return;
		}

		// The count is stored before the thresholds are checked, so the launch that shows the
		// prompt is already included.
		long launchCount = propertiesDB.getValueLong(LAUNCH_COUNT, "0") + 1;
		propertiesDB.setValue(LAUNCH_COUNT, "" + launchCount);

		long firstLaunch = propertiesDB.getValueLong(FIRST_LAUNCH, "0");
		// 0 is the default and means no first launch is recorded yet, so this launch's time
		// becomes the start.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			propertiesDB.setValue(FIRST_LAUNCH, "" + firstLaunch);
		}

		// Both conditions must hold. With a first launch at time T, the 7th launch must come at T
		// plus 3 days or later; seven launches on one day show nothing until a later launch passes
		// that mark.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch
						+ DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS) {
			showRateDialog(context, propertiesDB);
		}
	}

	private static void showRateDialog(final Context context,
			final PropertiesDB propertiesDB) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getResources().getString(R.string.app_rater_text))
				.setCancelable(true)
				.setPositiveButton(
						context.getResources().getString(R.string.app_rater_rate),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								propertiesDB.setValue(DONT_SHOW_AGAIN, "1");
								// Opens the store page for this app's package through the market:
								// scheme.
								context.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ context.getPackageName())));
								dialog.dismiss();
							}
						})
				.setNeutralButton(
						context.getResources().getString(
								R.string.app_rater_remind_leter),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Leaves the counters untouched, so both conditions still hold and
								// the prompt comes back at the next launch.
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						context.getResources().getString(
								R.string.app_rater_no_thanks),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								propertiesDB.setValue(DONT_SHOW_AGAIN, "1");
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
}
