/*
 * Configuration screen for one widget: it reads the widget id from the launching intent and stores
 * theme, background alpha and temperature display under that id in WidgetPrefs. Each option is
 * stored only while isBillingAvailable() is true. Otherwise the upsell dialog is shown or the
 * change is dropped. Confirming marks the widget active, redraws all widgets and returns
 * RESULT_OK. notifyListeners opens or freezes the alpha seek bar as billing state changes.
 */
package com.garvovan.weather;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvovan.weather.billing.BaseBillingActivity;
import com.garvovan.weather.billing.BillingStateListener;
import com.garvovan.weather.d.WidgetPrefs;
import com.garvovan.weather.d.WidgetTheme;

public class WidgetPrefActivity extends BaseBillingActivity {

	private SeekBar seekBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		// Without extras, the id stays INVALID_APPWIDGET_ID, and every preference write below uses
		// that id.
		int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		final Intent resultIntent = new Intent();
		resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// The result stays RESULT_CANCELED unless the confirm button is pressed. Both results
		// carry the widget id.
		setResult(RESULT_CANCELED, resultIntent);

		setContentView(R.layout.activity_widget_pref);

		final int id = widgetId;

		final TextView lightButton = (TextView) findViewById(R.id.camera_color_picker_light_button);
		final TextView darkButton = (TextView) findViewById(R.id.camera_color_picker_dark_button);

		// Light starts selected whatever theme is already stored for this id.
		lightButton.setSelected(true);
		lightButton.setTextColor(getResources().getColor(android.R.color.white));
		lightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBillingAvailable()) {
					showUpsellDialog();
				} else {
					darkButton.setSelected(false);
					darkButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

					lightButton.setSelected(true);
					lightButton.setTextColor(getResources().getColor(android.R.color.white));
					lightButton.bringToFront();
					WidgetPrefs.setTheme(WidgetPrefActivity.this, id, WidgetTheme.LIGHT);
				}
			}
		});
		darkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBillingAvailable()) {
					showUpsellDialog();
				} else {
					darkButton.setSelected(true);
					darkButton.setTextColor(getResources().getColor(android.R.color.white));
					darkButton.bringToFront();

					lightButton.setSelected(false);
					lightButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
					WidgetPrefs.setTheme(WidgetPrefActivity.this, id, WidgetTheme.DARK);
				}
			}
		});

		seekBar = (SeekBar) findViewById(R.id.seek_bar_bg_transparency);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is stored only while billing is available. With the max set to 0, the
				// bar cannot move in that state anyway.
				if (isBillingAvailable()) {
					WidgetPrefs.setAlpha(WidgetPrefActivity.this, id, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (!isBillingAvailable()) {
					showUpsellDialog();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		final CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_display_current_temp);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isBillingAvailable()) {
					// Undoes the check the click just made, so the box matches the unchanged
					// preference.
					checkBox.setChecked(false);
					showUpsellDialog();
				} else {
					WidgetPrefs.setDisplayTemp(WidgetPrefActivity.this, id, checkBox.isChecked());
				}
			}
		});

		Button button = (Button) findViewById(R.id.button_confirm);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetPrefs.setActive(WidgetPrefActivity.this, id);
				// Redraws every widget, including this one, with the settings just saved.
				WeatherWidgetProvider.refreshWidgets(WidgetPrefActivity.this);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		final TextView info = (TextView) findViewById(R.id.widget_pref_info);
		addListener(new BillingStateListener() {
			@Override
			public void onStateChanged() {
				// The info text shows only while billing is unavailable.
				info.setVisibility(isBillingAvailable() ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void notifyListeners() {
		super.notifyListeners();
		// A max of 0 pins the bar at 0 until billing is available. A max of 100 lets the user pick
		// 0 to 100, which onProgressChanged stores as the alpha.
		seekBar.setMax(isBillingAvailable() ? 100 : 0);
	}
}
