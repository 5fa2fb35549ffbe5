package com.garvovan.weather.camera;

import android.view.View;

class CameraFragment$4 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$4(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Forces lightBackground to true; repeated taps keep it true, unlike CameraFragment$20.
        this.fragment.lightBackground = true;
        this.fragment.updateColorButtons();
    }
}
