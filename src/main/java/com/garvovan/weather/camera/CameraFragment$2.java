package com.garvovan.weather.camera;

import android.view.View;

class CameraFragment$2 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$2(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Only hides the edit panel; no other state changes here.
        this.fragment.hideEditPanel();
    }
}
