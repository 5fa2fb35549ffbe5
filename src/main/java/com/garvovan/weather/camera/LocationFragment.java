/*
 * A card for one saved location in the location picker. newInstance packs the location and a
 * fade-in flag into the arguments, and onCreate reads them back. A tap saves the location as
 * selected and replaces the current activity; the remove button asks the hosting
 * LocationPickerActivity to drop the entry.
 */
package com.garvovan.weather.camera;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvovan.weather.LocationActivity;
import com.garvovan.weather.LocationPickerActivity;
import com.garvovan.weather.R;
import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherActivity;
import com.garvovan.weather.WeatherPreferences;
import com.garvovan.weather.model.WeatherLocation;

public class LocationFragment extends Fragment {

    WeatherPreferences store;
    WeatherLocation location;

    private boolean fadeIn;

    /**
     * The fragment must be built through this method, since onCreate reads both values from the
     * arguments.
     */
    public static LocationFragment newInstance(WeatherLocation weatherLocation, boolean doFadeIn) {
        Bundle b = new Bundle();
        b.putParcelable("com.garvovan.weather.LocationFragment.argument.weatherLocation", weatherLocation);
        b.putBoolean("com.garvovan.weather.LocationFragment.argument.doFadeIn", doFadeIn);

        LocationFragment f = new LocationFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = Registry.get().getSettings();
        location = getArguments().getParcelable("com.garvovan.weather.LocationFragment.argument.weatherLocation");
        fadeIn = getArguments().getBoolean("com.garvovan.weather.LocationFragment.argument.doFadeIn");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_location, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store.setSelectedLocation(location);
                // The current-location entry opens LocationActivity; any other entry opens
                // WeatherActivity.
                Intent i = new Intent(getActivity(), isCurrentLocation() ? LocationActivity.class : WeatherActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);

                getActivity().finish();
                // overridePendingTransition(0, 0) after finish suppresses the closing animation,
                // matching the NO_ANIMATION flag on the launch.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        View removeButton = view.findViewById(R.id.remove_button);
        // The current-location entry can't be removed, so its button is hidden.
        removeButton.setVisibility(isCurrentLocation() ? View.GONE : View.VISIBLE);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LocationPickerActivity) getActivity()).removeLocation(location);
            }
        });

        TextView name = (TextView) view.findViewById(R.id.location_name);
        name.setText(location.getLocality());

        if (fadeIn) {
            view.setAlpha(0f);
            view.animate().alpha(1f).start();
        }

        return view;
    }

    final boolean isCurrentLocation() {
        // The current location is recognised only by an exact match on its locality label.
        return location.getLocality().equals("Your Current Location");
    }

}
