/*
 * Relative layout whose detailTransition property, from 0 to 1, fades the view in, slides the
 * detail icon from weatherIconStartX to the left back into place, and counts the shown temperature
 * up to its target. The icon start and the temperature must be set first, because
 * setDetailTransition reads them.
 */
package com.garvovan.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovan.weather.R;

public class WeatherDetailLayout extends RelativeLayout {

  private float weatherIconStartX;
  private double weatherCurrentTemp;
  private float detailTransition;

  public WeatherDetailLayout(Context context) {
    super(context);
  }

  public WeatherDetailLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WeatherDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setWeatherIconStartX(float weatherIconStartX) {
    this.weatherIconStartX = weatherIconStartX;
  }

  public void setWeatherCurrentTemp(double weatherCurrentTemp) {
    this.weatherCurrentTemp = weatherCurrentTemp;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setDetailTransition(float detailTransition) {
    this.detailTransition = detailTransition;

    // With weatherIconStartX 100 and transition 0.25, translationX is -100 + 25 = -75, and a
    // temperature of 20.0 shows "5°". At 1 the translation is 0 and the text is "20°". The int
    // cast truncates, so 19.9 shows 19.
    setAlpha(this.detailTransition);
    ((ImageView) findViewById(R.id.weather_detail_icon))
      .setTranslationX(-this.weatherIconStartX + this.weatherIconStartX * this.detailTransition);
    ((TextView) findViewById(R.id.weather_detail_current_temp))
      .setText(Integer.toString((int) (this.weatherCurrentTemp * this.detailTransition)) + "°");
  }

  @SuppressWarnings("UnusedDeclaration")
  public float getDetailTransition() {
    return this.detailTransition;
  }
}
