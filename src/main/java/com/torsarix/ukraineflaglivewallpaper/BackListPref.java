/*
 * Builds a list preference whose choices are background images found in the app's assets. The
 * constructor scans the asset names once to pick an orientation tag, then collects matching
 * background assets as values, behind a leading dynamic-gallery choice valued -1.
 * onSetInitialValue rescans the assets with that stored tag and resets the entries and values. The
 * dialog builder hands the constructor's labels and file names, plus the index of the saved value,
 * to FlagListAdapter.
 */
package com.torsarix.ukraineflaglivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackListPref extends ListPreference{

	/**
	 * Substring every accepted background name must contain; it stays "background" when no asset
	 * name carries an orientation marker.
	 */
	private String orientation;

	/**
	 * Parallel to entryLabels: index 0 holds an empty name for the dynamic choice, and the rest
	 * hold raw asset names for the adapter.
	 */
	private List <CharSequence> fileNames = null;
	private List <CharSequence> entryLabels = null;
	private List <CharSequence> entryValues = null;
	
	public BackListPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackListPref);
		
		ArrayList<String> entryValues_tmp = new ArrayList<String>();
		entryLabels = new ArrayList<CharSequence>();
		entryValues = new ArrayList<CharSequence>();
		
		String[] assetNames = null;
		
		try {
		    assetNames = context.getAssets().list("");
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		orientation = "background";
		// Keeps index 0 aligned across all three lists for the dynamic-gallery entry.
		entryValues_tmp.add("");
		entryLabels.add(context.getResources().getString(R.string.galleryDynamic));
		entryValues.add(String.valueOf(-1));
		
		// Asset names are stored encrypted; detect which orientation suffix the backgrounds use
		for (String assetName: assetNames) {
			String name = Decryptor.decrypt(assetName);
			// The first decoded name with both an orientation marker and "ground" fixes the tag,
			// and later assets are not checked; within one name "_hor" is preferred over
			// "_landscape".
			if ((name.contains("_hor") || name.contains("_landscape")) && name.contains("ground")) {
				if (name.contains("_hor")) {
					orientation = "_hor";
				}else if (name.contains("_landscape")) {
					orientation = "_landscape";
				}
				break;
			} else if ((name.contains("_vert") || name.contains("_portrait")) && name.contains("ground")) {
				if (name.contains("_vert")) {
					orientation = "_vert";
				}else if (name.contains("_portrait")) {
					orientation = "_portrait";
				}
				break;
			}				
		}
		
		for (String assetName: assetNames)
		{
			String name = Decryptor.decrypt(assetName);
			try
			{
				// Example: with tag "_hor", a name containing "ground" and "_hor" is kept, but one
				// also containing "_top" or "blankstub" is skipped. The raw asset name is stored,
				// not the decoded one.
				if ((name.contains(orientation)) && name.contains("ground") && !(name.contains("_top") || name.contains("_bottom")) && !name.contains("blankstub")) {
					entryValues_tmp.add(assetName);
					// Non-dynamic entries get a one-space label; their file names travel
					// separately in fileNames.
					entryLabels.add(" ");
					entryValues.add(assetName);
				}
			}catch (Exception e) {
				
			}
		}
		
		setEntries(entryLabels.toArray(new CharSequence[entryLabels.size()]));						
		setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
		fileNames = new ArrayList<CharSequence>();
		
		for (int i = 0; i < entryValues_tmp.size(); i++) {
			fileNames.add(entryValues_tmp.get(i));
		}
		
		a.recycle();
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// Entries here become the raw asset names, replacing the constructor's labels, while
		// entryLabels and fileNames keep the constructor's contents for the dialog.
		entryValues = new ArrayList<CharSequence>();
		
		entryValues.add(String.valueOf(-1));		
		
		String[] assetNames = null;
		
		try {
		    assetNames = getContext().getAssets().list("");
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		for (String assetName: assetNames)
		{
			String name = Decryptor.decrypt(assetName);
			try
			{
				if ((name.contains(orientation)) && name.contains("ground") && !(name.contains("_top") || name.contains("_bottom")) && !name.contains("blankstub")) {
					entryValues.add(assetName);
				}
			}catch (Exception e) {
			
			}
		}
		
		setEntries(entryValues.toArray(new CharSequence[entryValues.size()]));									
		setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
		
		// Called last so the stored or default value is applied once the rescanned entries are in
		// place.
		super.onSetInitialValue(restore, defaultValue);
	}

	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	SharedPreferences preferences = getSharedPreferences();    	
    	
    	String key = this.getKey();
    	String default_value = "1";
    	String ourSelectionText = preferences.getString(key, default_value);
    	// Yields -1 when the saved value, or the fallback "1", matches no entry value; the adapter
    	// receives that index as the current selection.
    	int ourSelectionIndex = findIndexOfValue(ourSelectionText);
    	
    	FlagListAdapter listAdapter = new FlagListAdapter(getContext(), R.layout.listitem, entryLabels.toArray(new CharSequence[entryLabels.size()]), fileNames, ourSelectionIndex);
    	// The preference itself is the click listener for the adapter rows.
    	builder.setAdapter(listAdapter, this);
		super.onPrepareDialogBuilder(builder);
    }
}
