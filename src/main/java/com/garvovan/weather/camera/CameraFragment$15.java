package com.garvovan.weather.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class CameraFragment$15 implements TextureView.SurfaceTextureListener {
    final CameraFragment fragment;

    CameraFragment$15(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Keeps the texture so later preview reloads can reuse it; the preview starts only once it
        // exists.
        this.fragment.surfaceTexture = surfaceTexture;
        this.fragment.loadPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releases the camera with the surface; returning false leaves releasing the
        // SurfaceTexture to this code, not the view.
        this.fragment.cameraHolder.getManager().release();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
