package com.garvovan.weather.camera;

import android.app.admin.DevicePolicyManager;

import com.garvovan.weather.exception.CameraConfigException;
import com.crashlytics.android.Crashlytics;

import rx.functions.Action1;

class CameraFragment$9 implements Action1<Throwable> {
    final CameraFragment fragment;

    CameraFragment$9(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Throwable throwable) {
        reportCameraError(throwable);
    }

    /**
     * Handles camera failures: logs the message with a camera policy flag, then shows the error.
     */
    public void reportCameraError(Throwable throwable) {
        // Adds whether a device policy disables the camera to the report.
        String suffix = "";
        // Without an activity the suffix stays empty, and the report ends in " --> ".
        if (this.fragment.getActivity() != null) {
            DevicePolicyManager manager = (DevicePolicyManager) this.fragment.getActivity().getSystemService("device_policy");
            if (manager != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // Passing null asks whether any device admin disables the camera.
                suffix = stringBuilder.append(suffix).append(" camera-disabled: ").append(manager.getCameraDisabled(null) ? "YES" : "NO").toString();
            }
        }
        // If getMessage() returns null, the text "null" is written into the report.
        Crashlytics.logException(new CameraConfigException(throwable.getMessage() + " --> " + suffix));
        this.fragment.showError();
    }
}
