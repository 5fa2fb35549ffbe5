/*
 * Static helpers for the legacy android.hardware.Camera API: finding a camera by facing, computing
 * the display orientation for a camera and screen rotation, and choosing a preview or picture
 * size. findCameraId is the shared lookup that getDisplayOrientation, hasCamera and CameraManager
 * all call.
 */
package com.garvovan.weather.d;

import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class CameraUtils {
    /**
     * Among sizes whose width/height ratio lies within 0.2 of width/height, picks the one whose
     * height is closest to the height argument; e.g. target 1920x1080 (ratio 1.78) with 1280x720
     * and 640x480 skips 640x480 (ratio 1.33) and returns 1280x720.
     */
    public static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        // A null list yields null, which CameraManager reports as a CameraConfigException.
        if (sizes == null) return null;

        final double ASPECT_TOLERANCE = 0.2;
        double targetRatio = (double) width / height;
        double minDiff;

        Camera.Size optimalSize = null;
        minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        // When no size fits the ratio, the ratio is ignored and the closest height wins.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }

        // The second loop always picks something from a non-empty list, so this branch runs only
        // for an empty list, where get(0) throws IndexOutOfBoundsException.
        if (optimalSize == null){
            optimalSize = sizes.get(0);
        }

        return optimalSize;
    }

    public static int getDisplayOrientation(boolean front, int displayRotation) {
        int cameraId = findCameraId(front);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // Rotation values other than the four Surface constants leave degrees at 0.
        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras mirror the combined angle, back cameras subtract the rotation; e.g. a
            // front camera with orientation 270 at ROTATION_0 gives (360 - 270) % 360 = 90, and a
            // back camera with orientation 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
            orientation = (360 - ((info.orientation + degrees) % 360)) % 360;
        } else {
            orientation = (info.orientation - degrees + 360) % 360;
        }

        return orientation;
    }

    /**
     * Only a front-facing camera counts here; a device with only a back camera returns false.
     */
    public static boolean hasCamera (){
        return findCameraId(true) != -1;
    }

    /**
     * Returns the first index whose facing matches, or -1 when none matches or the device reports
     * no cameras.
     */
    public static int findCameraId(boolean front){
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo object is reused for every index, since getCameraInfo overwrites its
        // fields.
        for(int i =0; i < Camera.getNumberOfCameras(); i++){
            try {
                Camera.getCameraInfo(i, info);
                if (front) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                } else {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i;
                        break;
                    }
                }
            } catch(RuntimeException ex) {
                // cameras whose info can't be read are skipped
            }
        }

        return cameraId;
    }
}
