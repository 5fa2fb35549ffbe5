package com.garvovan.weather.camera;

import com.garvovan.weather.d.SwipeEvent;
import com.garvovan.weather.d.SwipeListener;

/**
 * Moves the preview image vertically as the edit-panel swipe progresses.
 */
class CameraFragment$1 implements SwipeListener {
    final CameraFragment fragment;

    CameraFragment$1(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwipe(SwipeEvent event) {
        // Only UPDATE phases move the preview; progress is applied directly as its vertical
        // translation, other phases are ignored.
        switch (event.getPhase()) {
            case UPDATE:
                this.fragment.previewImage.setTranslationY(event.getProgress());
                return;
            default:
                return;
        }
    }
}
