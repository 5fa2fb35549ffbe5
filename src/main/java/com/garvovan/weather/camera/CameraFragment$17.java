package com.garvovan.weather.camera;

import android.os.Handler;
import android.view.View;

class CameraFragment$17 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$17(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.resetState();
        this.fragment.updateVisibility();
        // Weather refresh and preview reload run 500 ms after the state reset.
        new Handler().postDelayed(new CameraFragment$17$1(this), 500L);
    }
}
