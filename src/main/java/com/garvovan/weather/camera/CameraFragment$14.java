package com.garvovan.weather.camera;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garvovan.weather.service.WeatherBinder;

class CameraFragment$14 implements ServiceConnection {
    final CameraFragment fragment;

    CameraFragment$14(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeatherBinder, otherwise this cast throws ClassCastException.
        this.fragment.weatherService = ((WeatherBinder) service).getService();
        // Weather loads only once the service is bound.
        this.fragment.loadWeather();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
