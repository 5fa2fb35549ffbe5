/*
 * Lets the user browse saved locations as pages and add or remove them. The create button opens
 * Places autocomplete limited to cities when billing is available, and an upsell dialog otherwise.
 * A place returned under request code 1337 is appended to the saved list and made the selected
 * location, and WeatherActivity then replaces this screen. removeLocation moves the selection when
 * needed, updates preferences, then reloads the adapter and the page from them. Locations are
 * matched by locality throughout.
 */
package com.garvovan.weather;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.garvovan.weather.billing.BaseBillingActivity;
import com.garvovan.weather.model.WeatherLocation;
import com.garvovan.weather.d.DisplaySizes;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.List;
import java.util.Locale;

public class LocationPickerActivity extends BaseBillingActivity {

	ViewPager viewPager;
	WeatherPreferences preferences;
	LocationPagerAdapter pagerAdapter;
	/**
	 * Kept current by the page listener added in setupViewPager.
	 */
	int currentPage;
	WeatherLocation currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		preferences = Registry.get().getSettings();

        setContentView(R.layout.activity_location_picker);

		viewPager = setupViewPager();

		pagerAdapter = new LocationPagerAdapter(this, getFragmentManager());
		pagerAdapter.setLocations(preferences.getSavedLocations());

		viewPager.setAdapter(pagerAdapter);
		// The position is used directly as the page. With saved [A, B, C] and B selected the pager
		// opens on page 2, and it opens on page 0 when nothing matches.
		viewPager.setCurrentItem(findSelectedLocationPosition());

		final FloatingActionButton fabCreateLocation = (FloatingActionButton) findViewById(R.id.button_create_location);
		fabCreateLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isBillingAvailable()) {
					showUpsellDialog();
				} else {
					try {
						Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
								.setFilter(new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build())
								.build(LocationPickerActivity.this);

						// The new screen scales up from the button's own bounds, from 0,0 to its
						// width and height.
						startActivityForResult(intent, 1337, ActivityOptionsCompat.makeScaleUpAnimation(fabCreateLocation, 0, 0, fabCreateLocation.getWidth(), fabCreateLocation.getHeight()).toBundle());
					} catch(GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
						Toast.makeText(LocationPickerActivity.this, "Could not open location search.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		final Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		fabCreateLocation.startAnimation(enterAnimation);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code has to match the one passed when the search opened. Anything else, or a
		// cancelled search, goes to the superclass.
		if(requestCode == 1337 && resultCode == RESULT_OK) {
			WeatherLocation location = new WeatherLocation(PlaceAutocomplete.getPlace(this, data));
			// The place is added to the list the adapter returns, the new place is selected, and
			// then that whole list is saved.
			List<WeatherLocation> locations = pagerAdapter.getLocations();
			locations.add(location);
			preferences.setSelectedLocation(location);
			preferences.setSavedLocations(locations);
			Intent intent = new Intent(this, WeatherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	public void removeLocation(WeatherLocation location) {

		WeatherLocation selectedLocation = preferences.getSelectedLocation();

		if(selectedLocation != null) {
			// Locations match by locality only, and selectedLocation must have a non-null locality.
			// If the removed one was selected, the selection falls back to currentLocation.
			if(selectedLocation.getLocality().equals(location.getLocality())) {
				preferences.setSelectedLocation(currentLocation);
			}
		}

		// The adapter and the page are reloaded from preferences rather than edited in place, so
		// both show exactly what was stored.
		preferences.removeSavedLocation(location);
		pagerAdapter.setLocations(preferences.getSavedLocations());
		viewPager.setCurrentItem(findSelectedLocationPosition());
	}

	private ViewPager setupViewPager() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

		// Turning off clipping lets neighboring pages show inside the padding. The page margin is
		// half the horizontal padding by integer division, so 109 pixels gives 54.
		viewPager.setClipToPadding(false);

		int verticalPadding = DisplaySizes.fractionOfHeight(getWindowManager().getDefaultDisplay(), 0.1d);
		int horizontalPadding = DisplaySizes.fractionOfWidth(getWindowManager().getDefaultDisplay(), 0.1d);
		viewPager.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		viewPager.setPageMargin(horizontalPadding / 2);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int i) {
				currentPage = i;
			}
		});

		return viewPager;
	}

	final WeatherLocation createCurrentLocation() {
		// The location sits at latitude 0, longitude 0, and its locality text is what the locality
		// comparisons in this class match on.
		Location location = new Location("AuthenticWeather-Location-Current");
		location.setLatitude(0.0d);
		location.setLongitude(0.0d);
		Address address = new Address(Locale.getDefault());
		address.setLocality("Your Current Location");
		return new WeatherLocation(location, address);
	}

	/**
	 * Counts from 1. For saved [A, B, C] with B selected, this returns 2. It returns 0 when
	 * nothing is selected or no locality matches.
	 */
	private int findSelectedLocationPosition() {
		int index = 1;
		WeatherLocation selectedLocation = preferences.getSelectedLocation();

		if(selectedLocation != null) {
			for(WeatherLocation location : preferences.getSavedLocations()) {
				// A saved location with a null locality makes this comparison throw, so every
				// saved location needs one.
				if(location.getLocality().equals(selectedLocation.getLocality())) {
					return index;
				}
				index = index + 1;
			}
		}

		return 0;
	}
}
