package com.garvovan.weather.c;

import android.hardware.Camera;

import com.garvovan.weather.d.CameraUtils;
import com.garvovan.weather.exception.CameraConfigException;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import rx.b.f;
import rx.c_2;
import rx.d_2;
import rx.j;

/**
 * Holds at most one open camera; openCamera always releases the previous one before opening
 * another.
 */
public class CameraManager {
    Camera camera;

    public c_2<Camera> openCamera(final boolean front, final int width, final int height, final int rotation){
        // Closing first keeps this manager from holding two cameras at once, and lets a reopen
        // switch between front and back.
        return closeCamera()
                .a(new f<CameraManager, c_2<Camera>>() {
                    @Override
                    public c_2<Camera> a(CameraManager cameraManager) {
                        return SchedulerUtils.singleOnIo(new d_2<Camera>() {
                            @Override
                            public void call(j<? super Camera> singleSubscriber) {
                                Camera.Parameters params = null;
                                Camera.Size previewSize = null;

                                try {
                                    int cameraId = CameraUtils.findCameraId(front);
                                    if (cameraId == -1) {
                                        singleSubscriber.a(new CameraConfigException("No suitable camera found!"));
                                    }

                                    // The field is set before the parameters are applied, so if a
                                    // later step throws, the next closeCamera still releases this
                                    // camera.
                                    camera = Camera.open(cameraId);
                                    camera.setDisplayOrientation(CameraUtils.getDisplayOrientation(front, rotation));

                                    params = camera.getParameters();

                                    if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                                    }

                                    if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                    }

                                    // Height and width are passed in swapped order, so the target
                                    // ratio is height/width; for example, 1080x1920 gives about
                                    // 1.78.
                                    previewSize = CameraUtils.chooseSize(params.getSupportedPreviewSizes(), height, width);
                                    if (previewSize == null) {
                                        singleSubscriber.a(new CameraConfigException("No available preview sizes found"));
                                    }

                                    Camera.Size pictureSize = CameraUtils.chooseSize(params.getSupportedPictureSizes(), height, width);
                                    if (pictureSize == null) {
                                        singleSubscriber.a(new CameraConfigException("No available picture sizes found"));
                                    }

                                    params.setPreviewSize(previewSize.width, previewSize.height);
                                    params.setPictureSize(pictureSize.width, pictureSize.height);
                                    camera.setParameters(params);

                                    singleSubscriber.a(camera);
                                    singleSubscriber.e_();

                                } catch (RuntimeException e) {
                                    String debug = "";
                                    // The size details are added only when parameters were read
                                    // and a preview size was chosen; otherwise the text after the
                                    // arrow is empty.
                                    if (params != null && params.getSupportedPreviewSizes() != null && previewSize != null) {
                                        List<String> supportedSizes = new ArrayList<>();
                                        for (Camera.Size supportedSize : params.getSupportedPreviewSizes()) {
                                            supportedSizes.add(Integer.toString(supportedSize.width) + "," + Integer.toString(supportedSize.height));
                                        }
                                        debug = "Camera error! -> selected-preview-size: " + Integer.toString(previewSize.width) + "|" + Integer.toString(previewSize.height) + ", preview-sizes: " + Joiner.on("|").join(supportedSizes);
                                    }
                                    singleSubscriber.a(new CameraConfigException(e.getMessage() + " --> " + debug));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Does nothing when no camera is held, so repeated calls are harmless. It emits this manager
     * so openCamera can chain on it.
     */
    public c_2<CameraManager> closeCamera (){
        return SchedulerUtils.singleOnIo(new d_2<CameraManager>() {
            @Override
            public void call(j<? super CameraManager> singleSubscriber) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }

                singleSubscriber.a(CameraManager.this);
                singleSubscriber.e_();
            }
        });
    }

    /**
     * Returns null while no camera is open.
     */
    public Camera getCamera (){
        return camera;
    }
}
