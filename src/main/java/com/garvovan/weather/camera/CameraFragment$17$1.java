package com.garvovan.weather.camera;

class CameraFragment$17$1 implements Runnable {
    final CameraFragment$17 clickListener;

    CameraFragment$17$1(CameraFragment$17 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // Refreshes weather and restarts the preview, each only if its service or texture is
        // already available.
        if (this.clickListener.fragment.weatherService != null) {
            this.clickListener.fragment.weatherService.refresh();
        }
        if (this.clickListener.fragment.surfaceTexture != null) {
            this.clickListener.fragment.loadPreview();
        }
    }
}
