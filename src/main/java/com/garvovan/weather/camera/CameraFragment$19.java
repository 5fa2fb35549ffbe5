package com.garvovan.weather.camera;

import android.view.View;

class CameraFragment$19 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$19(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Capture runs in the fragment; this listener only forwards the tap.
        this.fragment.capturePhoto();
    }
}
