/*
 * Shows details of the current weather for a locality. onCreate reads the weather, an icon start
 * position and the locality from the arguments, and onCreateView fills the detail layout from the
 * current forecast. That covers a hot or cold background, the icon, humidity, apparent temperature
 * and precipitation chance.
 */
package com.garvovan.weather.camera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovan.weather.R;
import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.widget.WeatherDetailLayout;

public class WeatherDetailFragment extends Fragment {

    private WeatherDetailLayout detailLayout;
    private Weather weather;
    private float iconStartX;
    private String locality;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a weather object; onCreateView reads its forecast without a
        // null check.
        weather = getArguments().getParcelable("com.garvovan.weather.WeatherDetailFragment.argument.weather");
        iconStartX = getArguments().getFloat("com.garvovan.weather.WeatherDetailFragment.argument.weatherIconStartX");
        locality = getArguments().getString("com.garvovan.weather.WeatherDetailFragment.argument.weatherLocality");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ForecastIo.Forecast currentForecast = weather.getForecast();

        View view = inflater.inflate(R.layout.fragment_weather_detail, container, false);

        detailLayout = (WeatherDetailLayout) view.findViewById(R.id.weather_detail);
        detailLayout.setWeatherIconStartX(iconStartX);
        detailLayout.setWeatherCurrentTemp(currentForecast.getCurrently().getTemperature());

        // isHot alone picks which of the two backgrounds is used.
        if (currentForecast.getCurrently().isHot()) {
            detailLayout.setBackground(getResources().getDrawable(R.drawable.bg_weather_hot));
        }
        else {
            detailLayout.setBackground(getResources().getDrawable(R.drawable.bg_weather_cold));
        }

        TextView localityView = (TextView) detailLayout.findViewById(R.id.weather_detail_locality);
        localityView.setText(locality);

        ImageView icon = (ImageView) detailLayout.findViewById(R.id.weather_detail_icon);
        icon.setImageDrawable(getResources().getDrawable(currentForecast.getCurrently().getIconDrawableResId(true)));

        TextView humidity = (TextView) detailLayout.findViewById(R.id.weather_detail_humidity);
        // Humidity arrives as a fraction and is truncated, e.g. 0.638 becomes 63%. It is rounded to
        // a hundredth of a percent first, so 0.29, which times 100 falls just under 29, gives 29%.
        double humidityVal = Math.floor(Math.round(currentForecast.getCurrently().getHumidity() * 10000) / 100.0);
        humidity.setText(Integer.toString((int) humidityVal) + "%");

        TextView tempVal = (TextView) detailLayout.findViewById(R.id.weather_detail_apparent_temp);
        // Apparent temperature is rounded half up, so 71.5 shows as 72 followed by a degree sign.
        long rounded = Math.round(currentForecast.getCurrently().getApparentTemperature());
        tempVal.setText(Integer.toString((int)rounded) + "\u00B0");

        TextView precipProb = (TextView) detailLayout.findViewById(R.id.weather_precip_prob);
        // Precipitation chance arrives as a fraction and is rounded to a whole percent, so 0.37
        // shows as 37%.
        long probRounded = Math.round(currentForecast.getCurrently().getPrecipProbability() * 100);
        precipProb.setText(Integer.toString((int)probRounded) + "%");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
