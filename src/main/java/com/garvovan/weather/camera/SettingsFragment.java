/*
 * A settings page with the about text, an upgrade button, a temperature unit choice and a
 * walkthrough link. onViewCreated wires every control, then marks the view ready and updates the
 * upgrade state. The upgrade state waits until both the products are loaded and the views exist,
 * and billing changes run it again.
 */
package com.garvovan.weather.camera;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvovan.weather.R;
import com.garvovan.weather.WalkthroughActivity;
import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.billing.BaseBillingFragment;
import com.garvovan.weather.billing.BillingDialogFragment;

public class SettingsFragment extends BaseBillingFragment {

    private TextView aboutView;
    private TextView upgradeButton;

    /**
     * Set at the end of onViewCreated so that updateUpgradeState never touches views that are
     * still unassigned.
     */
    private boolean ready;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String html = getString(R.string.about_html);
        aboutView = (TextView) view.findViewById(R.id.settings_about);
        aboutView.setText(Html.fromHtml(html));

        upgradeButton = (TextView) view.findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When billing is available, the button opens the website in a browser; otherwise
                // it shows the upsell dialog.
                if (isBillingAvailable()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.forecastapp.example")));
                } else {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    BillingDialogFragment dialog = new UpsellDialog();
                    dialog.setBillingActivity(getBillingActivity());
                    dialog.show(ft, getDialogTag());
                }
            }
        });

        RadioGroup units = (RadioGroup) view.findViewById(R.id.settings);
        // US units check Fahrenheit and anything else checks Celsius. This runs before the
        // listener is attached, so it does not write the setting back.
        units.check(settings.getTemperatureUnit(settings.getActiveLocation()).equals(ForecastIo.UnitType.US)
                ? R.id.radio_button_fahrenheit : R.id.radio_button_celsius);
        units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Ids other than the two radio buttons are ignored.
                switch(checkedId) {
                    case R.id.radio_button_fahrenheit:
                        settings.setTemperatureUnit(ForecastIo.UnitType.US);
                        break;
                    case R.id.radio_button_celsius:
                        settings.setTemperatureUnit(ForecastIo.UnitType.SI);
                        break;
                }
            }
        });

        view.findViewById(R.id.walkthrough_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WalkthroughActivity.class);
                startActivity(intent);
            }
        });

        ready = true;
        updateUpgradeState();
    }

    public void updateUpgradeState() {
        // Returns early until products are loaded and the views are ready; onBillingStateChanged
        // calls it again later.
        if ( ! hasProductsLoaded() || ! ready) {
            return;
        }

        // With billing available, the about text is hidden and the button is relabelled to the
        // website; otherwise the about text and upgrade label show.
        if (isBillingAvailable() ) {
            aboutView.setVisibility(View.INVISIBLE);
            upgradeButton.setText(R.string.authentic_weather_dot_com);
        } else {
            aboutView.setVisibility(View.VISIBLE);
            upgradeButton.setText(R.string.upgrade);
        }
    }

    @Override
    public void onBillingStateChanged() {
        updateUpgradeState();
    }
}
