package com.garvovan.weather.camera;

import android.view.View;

class CameraFragment$3 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$3(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Forces lightBackground to false; repeated taps keep it false, unlike the toggle.
        this.fragment.lightBackground = false;
        this.fragment.updateColorButtons();
    }
}
