/*
 * Handles the "no thanks" dialog button by storing a "no_thanks" flag in the default shared
 * preferences, then closing the activity.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class NoThanksClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoThanksClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this.activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("no_thanks", true);
        // commit writes the flag synchronously, before finish runs.
        editor.commit();

        // exit the app
        this.activity.finish();
    }

}
