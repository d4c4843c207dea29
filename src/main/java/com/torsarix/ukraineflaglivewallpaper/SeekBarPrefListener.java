/*
 * Ties a toggle to a SeekBarPref: each check change enables or disables its slider, stores the
 * state under "seekBarEnabled" plus the pref's key, then calls notifyChanged on it.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class SeekBarPrefListener implements CompoundButton.OnCheckedChangeListener
{
	final SeekBarPref seekBar; 
	
	SeekBarPrefListener(SeekBarPref seekBar)
	{
		this.seekBar = seekBar;
	}
	
	@Override
	public void onCheckedChanged(
			CompoundButton buttonView,
			boolean isChecked
	) {
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(seekBar.getContext());
		
		SharedPreferences.Editor edit = prefs.edit();
		seekBar.slider.setEnabled(isChecked);
		
		edit.putBoolean("seekBarEnabled" + seekBar.key, isChecked);
		// commit() writes synchronously, so the saved flag is already stored when notifyChanged
		// runs.
		edit.commit();
		
		seekBar.notifyChanged();
	}
}
