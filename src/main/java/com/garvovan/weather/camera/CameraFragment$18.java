package com.garvovan.weather.camera;

import android.view.View;

class CameraFragment$18 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$18(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.useFrontCamera = !this.fragment.useFrontCamera;
        // The preview is marked not ready so the UI updates before the camera reloads.
        this.fragment.previewReady = false;
        this.fragment.updateVisibility();
        this.fragment.loadPreview();
    }
}
