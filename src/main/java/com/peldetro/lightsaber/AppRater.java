/*
 * app_launched is the only entry and runs once per launch. It reads the AppRater preferences and
 * returns at once when DontShowAgain is set. Otherwise it raises LaunchCount, stamps FirstLaunch
 * on the first call and commits, all before it decides whether to ask. The Rate and No thanks
 * listeners run after the method has returned, and they write DontShowAgain through the same
 * editor.
 */
package com.peldetro.lightsaber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Counts launches and, once the app has been launched often enough over enough days, asks the user
 * to rate it. Its preferences are its own file, apart from MainActivity's.
 */
public class AppRater {
    private final static int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * The days are counted from FirstLaunch, never from the last prompt, so after Later the dialog
     * comes back on the very next launch.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;

    public static void app_launched(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("AppRater", Context.MODE_PRIVATE);
        // Rate and no thanks both set this, and then the app is never asked about again.
        if (sharedPref.getBoolean("DontShowAgain", false)) {
            return;
        }
        final SharedPreferences.Editor editer = sharedPref.edit();
        long launches = sharedPref.getLong("LaunchCount", 0) + 1;
        long firstLaunch = sharedPref.getLong("FirstLaunch", 0);
        // A stored 0 means unset, so the time of the first launch is written once and then kept.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editer.putLong("FirstLaunch", firstLaunch);
        }
        editer.putLong("LaunchCount", launches);
        // The count is committed before the dialog, so it is kept even when the user picks Later
        // or dismisses the dialog.
        editer.commit();
        // 24L makes the sum long. For example, with the first launch at t, a seventh launch at t +
        // 2 days shows nothing, and the next launch at t + 3 days asks.
        if (launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.app_name))
                    .setMessage("If you enjoy this app, please take a moment to rate it.")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // editer was made in the outer call, and its earlier values were
                            // already committed there, so this commit adds only DontShowAgain.
                            editer.putBoolean("DontShowAgain", true);
                            editer.commit();
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        }
                    })
                    // Later only closes the dialog, so it comes again on a later launch.
                    .setNeutralButton("Later", null)
                    .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editer.putBoolean("DontShowAgain", true);
                            editer.commit();
                        }
                    })
                    .show();
        }
    }
}
