package com.garvovan.weather.camera;

import android.hardware.Camera;

import com.garvovan.weather.exception.CameraConfigException;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import rx.functions.Action1;

class CameraFragment$8 implements Action1<Camera> {
    final CameraFragment fragment;

    CameraFragment$8(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Camera camera) {
        startCameraPreview(camera);
    }

    /**
     * Runs when the camera opens; binds it to the stored texture before starting the preview.
     */
    public void startCameraPreview(Camera camera) {
        try {
            camera.setPreviewTexture(this.fragment.surfaceTexture);
            camera.startPreview();
            // Set only after startPreview returns, so the UI treats the preview as ready only once
            // it is running.
            this.fragment.previewReady = true;
            this.fragment.updateVisibility();
        } catch (IOException e) {
            Crashlytics.logException(new CameraConfigException("IO Exception when setting preview texture -->" + e.getMessage()));
            this.fragment.showError();
        }
    }
}
