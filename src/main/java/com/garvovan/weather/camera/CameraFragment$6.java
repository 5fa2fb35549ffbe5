package com.garvovan.weather.camera;

import android.view.View;

class CameraFragment$6 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$6(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Forwards the tap; all settings handling lives in the fragment.
        this.fragment.showSettings();
    }
}
