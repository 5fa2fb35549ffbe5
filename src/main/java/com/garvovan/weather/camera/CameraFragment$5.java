package com.garvovan.weather.camera;

import android.view.MotionEvent;
import android.view.View;

class CameraFragment$5 implements View.OnTouchListener {
    final CameraFragment fragment;

    CameraFragment$5(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch so it never reaches the views underneath.
        return true;
    }
}
