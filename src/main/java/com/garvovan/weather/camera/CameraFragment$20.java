package com.garvovan.weather.camera;

import android.view.View;

class CameraFragment$20 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$20(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Toggles the value; CameraFragment$3 and CameraFragment$4 set fixed values instead.
        this.fragment.lightBackground = !this.fragment.lightBackground;
        this.fragment.updateColorButtons();
    }
}
