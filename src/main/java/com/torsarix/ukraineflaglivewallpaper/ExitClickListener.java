/*
 * Dialog button handler that finishes MainActivity regardless of which button was pressed.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
