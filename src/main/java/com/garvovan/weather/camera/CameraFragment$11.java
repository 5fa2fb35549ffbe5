package com.garvovan.weather.camera;

import android.hardware.Camera;

class CameraFragment$11 implements Camera.PictureCallback {
    final CameraFragment fragment;

    CameraFragment$11(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decoding runs in a background task instead of inside this callback.
        new CameraFragment$11$1(this, data).execute(new Void[0]);
    }
}
