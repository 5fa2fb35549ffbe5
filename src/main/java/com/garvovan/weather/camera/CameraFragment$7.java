package com.garvovan.weather.camera;

import com.garvovan.weather.model.Weather;
import com.garvovan.weather.service.WeatherCallback;

class CameraFragment$7 implements WeatherCallback {
    final CameraFragment fragment;

    CameraFragment$7(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        this.fragment.updateVisibility();
    }

    @Override
    public void onWeather(Weather weather) {
        // A detached fragment or null weather takes the same path as an error.
        if (!this.fragment.isAdded() || weather == null) {
            onComplete();
            return;
        }
        this.fragment.weather = weather;
        this.fragment.weatherLoaded = true;
        this.fragment.updateVisibility();
    }

    @Override
    public void onComplete() {
        // Always sets the error state; onWeather also uses it as its failure path.
        this.fragment.weatherLoaded = false;
        this.fragment.hasError = true;
        this.fragment.updateVisibility();
    }
}
