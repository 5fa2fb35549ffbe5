package com.garvovan.weather.camera;

import android.view.MotionEvent;
import android.view.View;

class CameraFragment$12$1 implements View.OnTouchListener {
    final CameraFragment$12 layoutListener;

    CameraFragment$12$1(CameraFragment$12 layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards touches only while not paused and the edit panel is shown.
        if (!(this.layoutListener.fragment.paused || !this.layoutListener.fragment.editPanelShown)) {
            this.layoutListener.fragment.previewController.onTouch(v, event);
        }
        // Every touch is consumed, even when it is not forwarded.
        return true;
    }
}
