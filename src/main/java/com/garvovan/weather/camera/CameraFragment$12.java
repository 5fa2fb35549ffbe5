package com.garvovan.weather.camera;

import android.view.ViewTreeObserver;

import com.garvovan.weather.d.SwipeGestureListener;

class CameraFragment$12 implements ViewTreeObserver.OnGlobalLayoutListener {
    final CameraFragment fragment;

    CameraFragment$12(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (this.fragment.previewController == null) {
            // Built after layout because it needs measured heights.
            this.fragment.previewController = new SwipeGestureListener(this.fragment.getActivity(), this.fragment.editActionBar.getMeasuredHeight(), this.fragment.editPanel.getMeasuredHeight(), 0.0f);
            this.fragment.previewController.setUpEnabled(false);
            this.fragment.previewController.setDownEnabled(false);
            this.fragment.previewController.setListener(this.fragment.changeListener);
        } else {
            this.fragment.previewController.reset();
        }
        if (this.fragment.previewWrapper != null) {
            // A new touch listener is attached on each pass, replacing the previous one.
            this.fragment.previewWrapper.setOnTouchListener(new CameraFragment$12$1(this));
        }
    }
}
