package com.garvovan.weather.camera;

import android.hardware.Camera;

class CameraFragment$10 implements Camera.ShutterCallback {
    final CameraFragment fragment;

    CameraFragment$10(CameraFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * No action at the shutter moment; the picture is handled in CameraFragment$11.
     */
    @Override
    public void onShutter() {
    }
}
