/*
 * Opens and configures an android.hardware.Camera as an RxJava Observable, and releases it again.
 * openCamera first runs closeCamera, then flatMaps into a second observable that finds a camera id
 * through CameraUtils, opens it, sets its display orientation, sets flash and focus modes where
 * supported, and sets preview and picture sizes. Both stages go through SchedulerUtils.singleOnIo,
 * so their work runs on the io scheduler and results arrive on the Android main thread. The camera
 * field is the shared state: openCamera assigns it, closeCamera stops, releases and clears it, and
 * getCamera returns whatever is current, which is null before an open or after a close.
 */
package com.garvovan.weather.c;

import android.hardware.Camera;

import com.garvovan.weather.d.CameraUtils;
import com.garvovan.weather.exception.CameraConfigException;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CameraManager {
    /**
     * Assigned inside openCamera's io work and cleared by closeCamera; null while no camera is
     * held.
     */
    Camera camera;

    public Observable<Camera> openCamera(final boolean front, final int width, final int height, final int rotation){
        // Chaining through closeCamera stops and releases any camera this manager already holds
        // before Camera.open runs, so a repeated call does not open a second camera alongside the
        // first.
        return closeCamera()
                .flatMap(new Func1<CameraManager, Observable<Camera>>() {
                    @Override
                    public Observable<Camera> call(CameraManager cameraManager) {
                        return SchedulerUtils.singleOnIo(new Observable.OnSubscribe<Camera>() {
                            @Override
                            public void call(Subscriber<? super Camera> subscriber) {
                                Camera.Parameters params = null;
                                Camera.Size previewSize = null;

                                try {
                                    int cameraId = CameraUtils.findCameraId(front);
                                    // findCameraId returns -1 when no camera faces the requested
                                    // way, so the error is emitted and nothing is opened.
                                    if (cameraId == -1) {
                                        subscriber.onError(new CameraConfigException("No suitable camera found!"));
                                        return;
                                    }

                                    camera = Camera.open(cameraId);
                                    camera.setDisplayOrientation(CameraUtils.getDisplayOrientation(front, rotation));

                                    params = camera.getParameters();

                                    // getSupportedFlashModes returns null on devices without flash
                                    // settings, so the null check comes before contains; flash is
                                    // left alone unless auto is listed.
                                    if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                                    }

                                    if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                    }

                                    // height and width are passed in swapped order to
                                    // chooseSize(sizes, width, height), so the target ratio is
                                    // height/width; for width 1080 and height 1920 it aims at
                                    // 1920/1080 ≈ 1.78 and prefers sizes whose height is nearest
                                    // 1080.
                                    previewSize = CameraUtils.chooseSize(params.getSupportedPreviewSizes(), height, width);
                                    if (previewSize == null) {
                                        subscriber.onError(new CameraConfigException("No available preview sizes found"));
                                        return;
                                    }

                                    // The picture size uses the same target as the preview, so
                                    // both lean toward the same aspect ratio.
                                    Camera.Size pictureSize = CameraUtils.chooseSize(params.getSupportedPictureSizes(), height, width);
                                    if (pictureSize == null) {
                                        subscriber.onError(new CameraConfigException("No available picture sizes found"));
                                        return;
                                    }

                                    params.setPreviewSize(previewSize.width, previewSize.height);
                                    params.setPictureSize(pictureSize.width, pictureSize.height);
                                    // The chosen values only take effect here; a RuntimeException
                                    // thrown by the camera for a rejected combination is caught
                                    // below and turned into a CameraConfigException.
                                    camera.setParameters(params);

                                    // A single value followed by completion, so subscribers see
                                    // exactly one Camera per successful open.
                                    subscriber.onNext(camera);
                                    subscriber.onCompleted();

                                } catch (RuntimeException e) {
                                    String debug = "";
                                    // The size report is built only when params and previewSize
                                    // were already assigned, meaning the failure came after size
                                    // selection; earlier failures give just the exception message
                                    // followed by " --> ".
                                    if (params != null && params.getSupportedPreviewSizes() != null && previewSize != null) {
                                        List<String> supportedSizes = new ArrayList<>();
                                        for (Camera.Size supportedSize : params.getSupportedPreviewSizes()) {
                                            supportedSizes.add(Integer.toString(supportedSize.width) + "," + Integer.toString(supportedSize.height));
                                        }
                                        // Produces text such as "Camera error! ->
                                        // selected-preview-size: 1920|1080, preview-sizes:
                                        // 1920,1080|1280,720".
                                        debug = "Camera error! -> selected-preview-size: " + Integer.toString(previewSize.width) + "|" + Integer.toString(previewSize.height) + ", preview-sizes: " + Joiner.on("|").join(supportedSizes);
                                    }
                                    subscriber.onError(new CameraConfigException(e.getMessage() + " --> " + debug));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Emits this manager even when no camera is held, so it can be called at any time and
     * openCamera can flatMap off its result.
     */
    public Observable<CameraManager> closeCamera (){
        return SchedulerUtils.singleOnIo(new Observable.OnSubscribe<CameraManager>() {
            @Override
            public void call(Subscriber<? super CameraManager> subscriber) {
                if (camera != null) {
                    // Preview is stopped before release, and the field is cleared so getCamera
                    // returns null and a second close does nothing.
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }

                subscriber.onNext(CameraManager.this);
                subscriber.onCompleted();
            }
        });
    }

    public Camera getCamera (){
        return camera;
    }
}
