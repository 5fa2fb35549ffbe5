package com.garvovan.weather.camera;

import android.view.View;

import com.garvovan.weather.d.AnimationHelper2;
import com.garvovan.weather.d.DisplaySizes;

import java.io.File;

class CameraFragment$16 implements View.OnClickListener {
    final CameraFragment fragment;

    CameraFragment$16(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            // Fixed file name, so each share overwrites the previous image.
            File file = new File(this.fragment.picturesDir, "authentic-weather-camera-share.jpg");
            // Region below the action bar and above the edit panel: full width, height = display
            // minus both; for example, 1920 - 150 - 400 = 1370.
            AnimationHelper2.animateToShare(this.fragment.previewWrapper, file, 0, this.fragment.editActionBar.getHeight(), DisplaySizes.getWidth(this.fragment.display), (DisplaySizes.getHeight(this.fragment.display) - this.fragment.editActionBar.getHeight()) - this.fragment.editPanel.getHeight(), new CameraFragment$16$1(this, file, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
