package com.garvovan.weather.camera;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.garvovan.weather.R;
import com.garvovan.weather.d.Callback;
import com.garvovan.weather.d.PackageUtils;

import java.io.File;

class CameraFragment$16$1 implements Callback {
    final CameraFragment$16 callback;
    final File file;
    final View view;

    CameraFragment$16$1(CameraFragment$16 shareListener, File file, View view) {
        this.callback = shareListener;
        this.file = file;
        this.view = view;
    }

    /**
     * Runs when animateToShare finishes; shares the file with the weather phrase and hashtag.
     */
    @Override
    public void onFinished() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(this.file));
        intent.putExtra("android.intent.extra.TEXT", this.callback.fragment.weather.getPhrase().getAsSingleLine() + " #authenticweather");
        intent.setType("image/jpg");
        // Icons other than the three social ones leave no package set.
        switch (this.view.getId()) {
            case R.id.weather_social_icon_facebook:
                intent.setPackage("com.facebook.katana");
                break;
            case R.id.weather_social_icon_instagram:
                intent.setPackage("com.instagram.android");
                break;
            case R.id.weather_social_icon_twitter:
                intent.setPackage("com.twitter.android");
                break;
        }
        // Falls back to the system chooser when the target app is not installed or no package was
        // set.
        if (!PackageUtils.isPackageInstalled(this.callback.fragment.getActivity(), intent.getPackage()) || TextUtils.isEmpty(intent.getPackage())) {
            this.callback.fragment.startActivity(Intent.createChooser(intent, "Share Your Authentic Weather"));
        } else {
            this.callback.fragment.startActivity(intent);
        }
    }
}
