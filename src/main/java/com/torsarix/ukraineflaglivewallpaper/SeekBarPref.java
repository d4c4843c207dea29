package com.torsarix.ukraineflaglivewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A slider with a checkbox that turns it on and off, and a thumbnail when it has one. The slider's
 * value is stored as an int under the preference's key, the checkbox as "seekBarEnabled" plus key.
 */
public class SeekBarPref extends Preference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * The sprite's number, or 0 for the volume slider.
	 */
	final int key;
	SeekBar slider;
	private Bitmap thumbnail;
	private int maxValue = 100;
	private int value = 10;

	public SeekBarPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		key = 0;
	}

	public SeekBarPref(Context context, Bitmap thumbnail, int number) {
		super(context);
		this.thumbnail = thumbnail;
		key = number;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 10);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		value = restore ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return new LinearLayout(getContext());
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		LinearLayout layout = (LinearLayout) view;
		layout.removeAllViews();
		if (thumbnail != null) {
			ImageView image = new ImageView(getContext());
			image.setImageBitmap(thumbnail);
			layout.addView(image);
		}
		CheckBox check = new CheckBox(getContext());
		check.setText(getTitle());
		check.setChecked(getSharedPreferences().getBoolean("seekBarEnabled" + key, true));
		check.setOnCheckedChangeListener(new SeekBarPrefListener(this));
		layout.addView(check);

		slider = new SeekBar(getContext());
		slider.setMax(maxValue);
		slider.setProgress(value);
		slider.setEnabled(check.isChecked());
		slider.setOnSeekBarChangeListener(this);
		layout.addView(slider, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Opens notifyChanged to this package, where SeekBarPrefListener calls it.
	 */
	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		value = progress;
		persistInt(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
