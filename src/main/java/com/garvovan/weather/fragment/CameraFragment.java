/*
 * Shows a live camera preview with the current weather phrase laid over it, captures a photo, lets
 * the user pick light or dark phrase text, and shares a cropped screenshot through a send intent.
 * Two async paths feed one shared set of flags: the bound weather service delivers a Weather into
 * mWeather and sets mIsWeatherReady, while background tasks open and configure the camera on the
 * TextureView's surface and set mIsCameraReady or mIsError. updateViews reads those flags to
 * choose between the loading, error and content views, and binds the phrase once both sources are
 * ready. Taking a photo shows the decoded, rotated image and slides panels into an edit state;
 * retake slides them back and restarts the preview. The camera is released on pause and on surface
 * teardown, and reopened on resume.
 */
package com.garvovan.weather.fragment;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovan.weather.R;
import com.garvovan.weather.api.AuthenticWeather;
import com.garvovan.weather.base.ProductStatusFragment;
import com.garvovan.weather.d.DisplaySizes;
import com.garvovan.weather.exception.CameraConfigException;
import com.garvovan.weather.exception.CameraStartPreviewException;
import com.garvovan.weather.exception.CameraTakePictureException;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherLocation;
import com.garvovan.weather.service.WeatherBinder;
import com.garvovan.weather.service.WeatherCallback;
import com.garvovan.weather.service.WeatherService;
import com.garvovan.weather.util.ImageUtil;
import com.garvovan.weather.util.PackageUtil;
import com.garvovan.weather.util.VerticalTouchUtil;
import com.crashlytics.android.Crashlytics;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class CameraFragment extends ProductStatusFragment {
    /**
     * Callers must put a WeatherLocation under this key; onCreate reads getArguments() without a
     * null check.
     */
    public static final String ARGUMENT_WEATHER_LOCATION = "com.garvovan.weather.CameraFragment.argument.weatherLocation";

    /**
     * Decoding at sample size 2 halves each side of the JPEG, e.g. 3264x2448 becomes 1632x1224, a
     * quarter of the pixels.
     */
    private static final int CAMERA_SAMPLE_SIZE = 2;
    /**
     * Fixed name, so each share overwrites the previous image in the app's external pictures
     * directory.
     */
    private static final String CAMERA_SHARE_FILE_NAME = "authentic-weather-camera-share.jpg";

    /**
     * Passed to VerticalTouchUtil as its last constructor argument when the drag tracker is built.
     */
    private static final float OVER_SCROLL_DISTANCE = 0.0f;

    private RelativeLayout mPreviewWrapper;
    private View mLoadingView;
    private View mErrorView;
    private TextureView mPreview;
    private Display mDisplay;
    private Camera mCamera;
    private ImageButton mFlipButton;
    private SurfaceTexture mSurface;
    private WeatherService mWeatherService;
    private Subscription mWeatherSubscription;
    private WeatherLocation mWeatherLocation;
    private Weather mWeather;
    private RelativeLayout mWeatherContentPhrases;
    /**
     * Display rotation read once in onCreate; calculateCameraRotation uses it for both the preview
     * orientation and the captured photo's rotation matrix.
     */
    private int mRotation;
    private File mExternalDir;
    private TextView mWeatherPhraseLineSmall;
    /**
     * IDs given to the inflated title-line views so RelativeLayout BELOW rules can chain each line
     * under the previous one; the array length (five) caps how many title lines bindWeatherPhrase
     * shows.
     */
    private int[] mWeatherPhraseIds = new int[] {
            R.id.phrase_line_1,
            R.id.phrase_line_2,
            R.id.phrase_line_3,
            R.id.phrase_line_4,
            R.id.phrase_line_5
    };
    /**
     * Parallel to mWeatherPhraseIds; filled once in onCreateView and reused on every bind.
     */
    private TextView[] mWeatherPhraseLines = new TextView[mWeatherPhraseIds.length];

    /**
     * Guards updateViews, which would otherwise touch views that onCreateView has not looked up
     * yet.
     */
    private boolean mIsViewCreated;
    /**
     * updateViews shows content only when both the camera and weather flags are true; otherwise
     * mIsError chooses the error view over loading.
     */
    private boolean mIsCameraReady;
    private boolean mIsWeatherReady;
    /**
     * Blocks a second takePicture while a capture is being decoded; cleared in the decode task's
     * onPostExecute or by resetFlags.
     */
    private boolean mIsTakingPhoto;
    private boolean mIsError;
    /**
     * True while a captured photo is shown; drags on the preview wrapper only move the photo in
     * this state.
     */
    private boolean mIsEditing;
    /**
     * Chooses which facing getCameraId looks for; the flip button toggles it before the camera is
     * reopened.
     */
    private boolean mIsFrontCamera;
    /**
     * Set in onPause; touches on the preview wrapper are ignored while it is true.
     */
    private boolean mIsPaused;
    private boolean mIsDarkText;

    /**
     * Base phrase text size in pixels; each bind multiplies it by the phrase's font scale.
     */
    private float mWeatherPhraseDefaultSize;

    /**
     * Set while opening the camera and read again by the error report in the same background task.
     */
    Camera.Parameters mCameraParameters;
    Camera.Size mCameraPreviewSize;

    private ImageView mPreviewImage;
    private FrameLayout mCameraEditFoeActionBar;
    private LinearLayout mCameraEditPanel;
    private TextView mColorPickerDarkButton;
    private TextView mColorPickerLightButton;
    private FrameLayout mCameraUpsell;

    /**
     * Created on the first global layout, once the action bar and edit panel have measured
     * heights.
     */
    private VerticalTouchUtil mVerticalTransitionTouchTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mWeatherLocation = bundle.getParcelable(ARGUMENT_WEATHER_LOCATION);
        // Directory for the share screenshot; getExternalFilesDir returns null when shared storage
        // is unavailable.
        mExternalDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mDisplay = getActivity().getWindowManager().getDefaultDisplay();
        mRotation = mDisplay.getRotation();
        mIsViewCreated = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, null);

        mPreviewWrapper = (RelativeLayout) view.findViewById(R.id.preview_wrapper);

        ViewTreeObserver viewTreeObserver = mPreviewWrapper.getViewTreeObserver();
        // The listener builds the drag tracker only after layout, when panel heights are known; it
        // fires on every layout pass, so later passes just reset the tracker.
        viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);

        mLoadingView = view.findViewById(R.id.loading);
        mErrorView = view.findViewById(R.id.error);
        mErrorView.findViewById(R.id.retry_button).setOnClickListener(mRetryClickListener);

        mPreview = (TextureView) view.findViewById(R.id.preview);
        mPreview.setSurfaceTextureListener(mSurfaceTextureListener);
        mPreviewImage = (ImageView) view.findViewById(R.id.preview_image);

        mWeatherContentPhrases = (RelativeLayout) view.findViewById(R.id.weather_content_phrases);

        // inflate the large AND small text views, we will use both, but as needed
        mWeatherPhraseDefaultSize = getResources().getDimension(R.dimen.weather_phrase_text_size);

        // A single subline view, removed and re-added below the last title line on each bind.
        mWeatherPhraseLineSmall = (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase_small, null);
        mWeatherPhraseLineSmall.setVisibility(View.VISIBLE);
        mWeatherPhraseLineSmall.setTextColor(getResources().getColor(android.R.color.white));

        for ( int i=0; i < mWeatherPhraseIds.length; i++) {
            mWeatherPhraseLines[i] = (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase, null);
            mWeatherPhraseLines[i].setId(mWeatherPhraseIds[i]);
            mWeatherPhraseLines[i].setVisibility(View.VISIBLE);
            mWeatherPhraseLines[i].setTextColor(getResources().getColor(android.R.color.white));
            // The first line keeps its inflated params and sits at the top; each later line goes
            // BELOW the previous id, with the weather_phrase_negative_margin dimension as its top
            // margin.
            if ( i > 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, mWeatherPhraseIds[i-1]);
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.weather_phrase_negative_margin);
                mWeatherPhraseLines[i].setLayoutParams(layoutParams);
            }
        }

        mFlipButton = (ImageButton) view.findViewById(R.id.flip_button);
        mFlipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggled first so the reopen, through getCameraId, looks for the other facing.
                mIsFrontCamera = ! mIsFrontCamera;
                flipCameraAsync();
            }
        });


        ImageButton takeButton = (ImageButton) view.findViewById(R.id.take_picture_button);
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeCameraPhotoAsync();
            }
        });

        ImageButton toggleColorButton = (ImageButton) view.findViewById(R.id.toggle_color_button);
        toggleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDarkText = ! mIsDarkText;
                updatePhraseColorPicker();
            }
        });

        mCameraEditFoeActionBar = (FrameLayout) view.findViewById(R.id.camera_edit_foe_action_bar);
        mCameraEditPanel = (LinearLayout) view.findViewById(R.id.camera_edit_panel);

        Button retakeButton = (Button) view.findViewById(R.id.retake_button);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditState();
            }
        });

        mColorPickerLightButton = (TextView) view.findViewById(R.id.camera_color_picker_light_button);
        // Light text is the starting choice, matching mIsDarkText's default of false.
        mColorPickerLightButton.setSelected(true);
        mColorPickerLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDarkText = false;
                updatePhraseColorPicker();
            }
        });
        mColorPickerDarkButton = (TextView) view.findViewById(R.id.camera_color_picker_dark_button);
        mColorPickerDarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDarkText = true;
                updatePhraseColorPicker();
            }
        });

        ImageView facebookIcon = (ImageView) view.findViewById(R.id.weather_social_icon_facebook);
        ImageView twitterIcon = (ImageView) view.findViewById(R.id.weather_social_icon_twitter);
        ImageView instagramIcon = (ImageView) view.findViewById(R.id.weather_social_icon_instagram);
        ImageView moreIcon = (ImageView) view.findViewById(R.id.weather_social_icon_other);

        facebookIcon.setOnClickListener(mSocialNetworkClickListener);
        twitterIcon.setOnClickListener(mSocialNetworkClickListener);
        instagramIcon.setOnClickListener(mSocialNetworkClickListener);
        moreIcon.setOnClickListener(mSocialNetworkClickListener);

        mCameraUpsell = (FrameLayout) view.findViewById(R.id.camera_upsell);
        mCameraUpsell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // block touches to the camera interface while the upsell is shown
                return true;
            }
        });
        mCameraUpsell.findViewById(R.id.button_confirm_upsell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchasePro();
            }
        });

        // load runs before mIsViewCreated is set, so the updateViews at its end does nothing here;
        // views are refreshed by later callbacks.
        load();
        mIsViewCreated = true;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the current color choice to the picker buttons and all phrase views.
        updatePhraseColorPicker();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding leads to onServiceConnected, which starts the weather load; onStop undoes the
        // binding.
        getActivity().bindService(new Intent(getActivity(), WeatherService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        // The camera released in onPause is opened again on the kept surface.
        if (mSurface != null) {
            startCameraPreviewAsync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
        // Other apps can use the camera while this screen is in the background.
        stopCameraPreviewAsync();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the binding made in onStart, and the unsubscribe below keeps weather callbacks
        // from reaching a stopped fragment.
        getActivity().unbindService(mConnection);
        if (mWeatherSubscription != null) {
            mWeatherSubscription.unsubscribe();
        }
    }

    @Override
    public void onProductServicePurchaseUpdate() {
        // A purchase change shows or hides the upsell overlay through updateViews.
        updateViews();
    }

    /**
     * Used for the first load and for retry: clears the state flags, then restarts whichever
     * sources already exist. If the service or surface is not there yet, its own callback starts
     * the work later.
     */
    protected void load() {
        resetFlags();

        if ( mWeatherService != null ) {
            loadWeatherAsync();
        }

        if (mSurface != null ) {
            startCameraPreviewAsync();
        }

        updateViews();
    }

    protected void loadWeatherAsync() {
        mIsWeatherReady = false;
        // One subscription per callback: the previous load's callback is dropped, and the refresh
        // below brings the result (the cache when still valid).
        if (mWeatherSubscription != null) {
            mWeatherSubscription.unsubscribe();
        }
        mWeatherSubscription = mWeatherService.fetchWeather(new WeatherCallback() {
            @Override
            public void onStart() {
                // Redraws with mIsWeatherReady false, so the loading view shows unless an error is
                // flagged.
                updateViews();
            }

            @Override
            public void onWeather(Weather weather) {
                // The service hands null when the fetch failed.
                if (weather == null) {
                    onComplete();
                    return;
                }
                mWeather = weather;
                mIsWeatherReady = true;
                updateViews();
            }

            @Override
            public void onComplete() {
                // Sets the error flag whenever this runs, including the null-weather path above;
                // because updateViews checks readiness before error, weather that already arrived
                // still shows with a ready camera.
                mIsError = true;
                updateViews();
            }
        }, true);
        // Asks the service to fetch; results come back through the callback registered above.
        mWeatherService.refreshWeather();
    }

    protected void resetFlags() {
        // mIsFrontCamera, mIsDarkText and mIsPaused are left alone, so a retry keeps the chosen
        // facing and text color.
        mIsWeatherReady = false;
        mIsCameraReady = false;
        mIsError = false;
        mIsTakingPhoto = false;
        mIsEditing = false;
    }

    protected void startCameraPreviewAsync() {
        // Camera open and configuration run on a background thread, since Camera.open can block;
        // onPostExecute then updates views on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Does nothing if the fragment was detached before the task ran.
                    if ( isAdded() ) {
                        // An already-open camera is reused and only reattached to the surface;
                        // configuration happens only for a fresh open.
                        if (mCamera == null) {
                            int cameraId = getCameraId(mIsFrontCamera);
                            // -1 means no camera with the wanted facing; throwing sends control to
                            // the RuntimeException handler below, which flags the error and
                            // releases the camera.
                            if (cameraId == -1) {
                                throw new RuntimeException("No suitable camera found!");
                            }
                            mCamera = Camera.open(cameraId);
                            // Preview rotation has to match both the display rotation and the
                            // sensor mount angle; see calculateCameraRotation.
                            mCamera.setDisplayOrientation(calculateCameraRotation());
                            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                            Camera.getCameraInfo(cameraId, cameraInfo);
                            mCameraParameters = mCamera.getParameters();

                            // Auto flash and continuous-picture focus are set only when the device
                            // lists them, because setParameters throws on values the camera does
                            // not support.
                            if ( mCameraParameters.getSupportedFlashModes() != null && mCameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                                mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            }
                            if ( mCameraParameters.getSupportedFocusModes() != null && mCameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            }

                            // Height is passed as w and width as h because camera sizes are listed
                            // landscape; a 1080x1920 portrait screen gives a target ratio of
                            // 1920/1080 ≈ 1.78 and target height 1080.
                            mCameraPreviewSize = getOptimalSize(mCameraParameters.getSupportedPreviewSizes(), getScreenHeight(), getScreenWidth());
                            if (mCameraPreviewSize == null) {
                                throw new RuntimeException("No available preview sizes found");
                            }

                            // The picture uses the same target, so the captured photo's aspect
                            // ratio stays close to the preview's.
                            Camera.Size pictureSize = getOptimalSize(mCameraParameters.getSupportedPictureSizes(), getScreenHeight(), getScreenWidth());
                            if (pictureSize == null) {
                                throw new RuntimeException("No available picture sizes found");
                            }
                            mCameraParameters.setPreviewSize(mCameraPreviewSize.width, mCameraPreviewSize.height);
                            mCameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                            mCamera.setParameters(mCameraParameters);
                        }
                        // Attaching the surface and starting the preview happen for fresh and
                        // reused cameras alike, so onResume can simply run this task again.
                        mCamera.setPreviewTexture(mSurface);
                        mCamera.startPreview();
                    }
                } catch (IOException e) {
                    // A setPreviewTexture failure only sets the flag; onPostExecute turns it into
                    // mIsCameraReady false.
                    mIsError = true;
                } catch (RuntimeException e) {
                    mIsError = true;
                    // A camera that failed part way is released, so a retry opens and configures a
                    // new one.
                    stopCameraPreview();
                    // The report starts empty and gains the sizes only when parameters and a
                    // chosen size exist, e.g. "selected-preview-size: 1920|1080, preview-sizes:
                    // 1920,1080|1280,720".
                    String message = "";
                    if ( mCameraParameters != null && mCameraParameters.getSupportedPreviewSizes() != null && mCameraPreviewSize != null ) {
                        List<String> sizes = new ArrayList<String>();
                        for (Camera.Size size : mCameraParameters.getSupportedPreviewSizes()) {
                            sizes.add(Integer.toString(size.width) + "," + Integer.toString(size.height));
                        }
                        message = "Camera error! -> selected-preview-size: " + Integer.toString(mCameraPreviewSize.width) + "|" + Integer.toString(mCameraPreviewSize.height) + ", preview-sizes: " + Joiner.on("|").join(sizes);
                    }
                    Context context = getActivity();
                    if ( context != null ) {
                       // Also records whether device policy has disabled the camera;
                       // getCameraDisabled(null) checks across all active admins.
                       DevicePolicyManager dpm = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if ( dpm != null ) {
                            message += " camera-disabled: " + ((dpm.getCameraDisabled(null)) ? "YES" : "NO");
                        }
                    }
                    Crashlytics.logException(new CameraConfigException(e.getMessage() + " --> " + message));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Ready is the inverse of the error flag; this task never clears mIsError, so an
                // earlier error keeps the camera not ready until load resets the flags.
                mIsCameraReady = ! mIsError;
                updateViews();
            }
        }.execute();
    }

    /**
     * Release runs off the UI thread; onPause and surface destruction use this path.
     */
    protected void stopCameraPreviewAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                stopCameraPreview();
                return null;
            }
        }.execute();
    }

    protected void takeCameraPhotoAsync() {
        // Guards against double taps while a capture is in flight.
        if ( ! mIsTakingPhoto ) {
            mIsTakingPhoto = true;
            try {
                // The raw callback is null, so only the JPEG callback below receives data.
                mCamera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                    }
                }, null,
                        new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(final byte[] data, final Camera camera) {
                                // JPEG decode and rotation run on a background task; the bitmap is
                                // shown on the UI thread in onPostExecute.
                                new AsyncTask<Void, Void, Void>() {
                                    Bitmap mImage;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        if ( mImage != null ) {
                                            mImage.recycle();
                                        }
                                        mImage = rotate(decodeByteArray(data));
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        // Skipped if the fragment detached during decoding;
                                        // mIsTakingPhoto then stays set until load resets it.
                                        if (isAdded()) {
                                            // takePicture leaves the preview stopped, so the still
                                            // image covers the frozen view until exitEditState
                                            // restarts it.
                                            enterEditState();
                                            mPreviewImage.setVisibility(View.VISIBLE);
                                            mPreviewImage.setImageBitmap(mImage);
                                            mIsTakingPhoto = false;
                                        }
                                    }

                                    protected Bitmap decodeByteArray(byte[] jpgData) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = CAMERA_SAMPLE_SIZE;
                                        return BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length, options);
                                    }
                                    // createBitmap with a matrix and filtering returns a new
                                    // transformed bitmap; width and height swap for a 90 or 270
                                    // degree rotation.
                                    protected Bitmap rotate(Bitmap image) {
                                        return Bitmap.createBitmap(image, 0, 0,
                                                image.getWidth(), image.getHeight(),
                                                buildRotateMatrix(),
                                                true);
                                    }
                                    // For the front camera the image is first mirrored on x (the
                                    // -1 entry) to match the mirrored preview, then rotated by the
                                    // preview angle. E.g. front sensor at 270 with display
                                    // rotation 0 gives 90: mirror, then rotate 90.
                                    protected Matrix buildRotateMatrix() {
                                        Matrix preRotateScale = new Matrix();
                                        if ( mIsFrontCamera ) {
                                            Matrix mirrorY = new Matrix();
                                            mirrorY.setValues(new float[] {
                                                    -1, 0, 0,
                                                    0, 1, 0,
                                                    0, 0, 1,
                                            });
                                            preRotateScale.postConcat(mirrorY);
                                            preRotateScale.postRotate(calculateCameraRotation());
                                        } else {
                                            preRotateScale.postRotate(calculateCameraRotation());
                                        }
                                        return preRotateScale;
                                    }
                                }.execute();
                            }
                        }
                );
            } catch (RuntimeException e) {
                // Any failure starting the capture, including a camera that is not open, is logged
                // and switches to the error view; mIsTakingPhoto stays true until a reset.
                Crashlytics.logException(new CameraTakePictureException(e.getMessage()));
                forceErrorState();
            }
        }
    }

    protected void flipCameraAsync() {
        // Shows the loading view at once while the camera is swapped.
        mIsCameraReady = false;
        updateViews();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Releases the current camera so the start task opens one with the new facing.
                stopCameraPreview();
                startCameraPreviewAsync();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    protected void stopCameraPreview() {
        // A second call after release finds mCamera null and does nothing.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    protected void updateViews() {
        if (mIsViewCreated) {
            // Content appears only once both sources are ready, and this branch wins over
            // mIsError.
            if (mIsCameraReady && mIsWeatherReady) {
                bindWeatherPhrase();
                mLoadingView.setVisibility(View.INVISIBLE);
                mErrorView.setVisibility(View.INVISIBLE);

                // The flip button is shown here when a front camera exists; no branch hides it
                // again.
                if (hasFrontCamera()) {
                    mFlipButton.setVisibility(View.VISIBLE);
                }
            } else if (mIsError) {
                mLoadingView.setVisibility(View.INVISIBLE);
                mErrorView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.INVISIBLE);
            }

            // The upsell overlay covers the UI for non-pro users whatever the load state.
            if (isPro()) {
                mCameraUpsell.setVisibility(View.GONE);
            } else {
                mCameraUpsell.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void bindWeatherPhrase() {
        // Every bind removes and re-adds the views, so repeated updateViews calls do not stack
        // duplicates.
        mWeatherContentPhrases.removeAllViews();
        final AuthenticWeather.Response.Phrase weatherPhrase = mWeather.getPhrase();
        if ( weatherPhrase != null ) {
            int index = 0;
            for ( String htmlTitleLine: weatherPhrase.getTitleLines()) {
                if ( index >= mWeatherPhraseIds.length ) { // only as many lines as there are phrase views
                    break;
                }
                TextView tv = mWeatherPhraseLines[index];
                tv.setText(htmlTitleLine);
                // Size in pixels: default size times the phrase's font scale, e.g. 60px × 1.5 =
                // 90px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mWeatherPhraseDefaultSize*weatherPhrase.getFontScale().floatValue()));
                mWeatherContentPhrases.addView(tv);
                index++;
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The subline is placed below the last title line that was added, or at the top when
            // there is none.
            if (index > 0) {
                layoutParams.addRule(RelativeLayout.BELOW, mWeatherPhraseIds[index-1]);
            }

            mWeatherPhraseLineSmall.setText(weatherPhrase.getSubline());
            mWeatherPhraseLineSmall.setLayoutParams(layoutParams);
            mWeatherContentPhrases.addView(mWeatherPhraseLineSmall);
        }

    }
    /**
     * Recolors every title line and the subline, including lines not currently attached to the
     * layout.
     */
    protected void updateWeatherPhraseTextAppearance() {
        int textColor;
        if ( mIsDarkText ) {
            textColor = getResources().getColor(android.R.color.black);
        } else {
            textColor = getResources().getColor(android.R.color.white);
        }
        for ( int i=0; i < mWeatherPhraseIds.length; i++ ) {
            mWeatherPhraseLines[i].setTextColor(textColor);
        }
        mWeatherPhraseLineSmall.setTextColor(textColor);

    }

    /**
     * The selected button gets white text and is brought to front, the other turns gray; the
     * phrase is then recolored to match.
     */
    protected void updatePhraseColorPicker() {
        if ( mIsDarkText ) {
            mColorPickerDarkButton.setSelected(true);
            mColorPickerDarkButton.setTextColor(getResources().getColor(android.R.color.white));
            mColorPickerDarkButton.bringToFront();
            mColorPickerLightButton.setSelected(false);
            mColorPickerLightButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        } else {
            mColorPickerDarkButton.setSelected(false);
            mColorPickerDarkButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
            mColorPickerLightButton.setSelected(true);
            mColorPickerLightButton.setTextColor(getResources().getColor(android.R.color.white));
            mColorPickerLightButton.bringToFront();
        }
        updateWeatherPhraseTextAppearance();
    }

    protected void enterEditState() {
        // The action bar slides down by its height, the phrase by the panel offset plus the dp_32
        // dimension, and the edit panel by its offset, each with an overshoot.
        int regularHeight = getResources().getDimensionPixelSize(R.dimen.camera_edit_foe_action_bar_height);
        int regularOffset = getResources().getDimensionPixelSize(R.dimen.camera_edit_mode_panel_offset);
        int regularBump = regularOffset + getResources().getDimensionPixelOffset(R.dimen.dp_32);

        mCameraEditFoeActionBar.animate().translationY(regularHeight).setInterpolator(new OvershootInterpolator());
        mWeatherContentPhrases.animate().translationY(regularBump).setInterpolator(new OvershootInterpolator());
        mCameraEditPanel.animate().translationY(regularOffset).setInterpolator(new OvershootInterpolator());

        mIsEditing = true;
    }

    protected void exitEditState() {
        // bring back down and clear preview
        mCameraEditFoeActionBar.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        mWeatherContentPhrases.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        mCameraEditPanel.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        // Clears any drag offset from the touch tracker so the next photo starts aligned.
        mPreviewImage.setTranslationY(0.0f);
        // Needs the tracker built on the first global layout.
        mVerticalTransitionTouchTracker.reset();
        mPreviewImage.setVisibility(View.INVISIBLE);
        mIsEditing = false;

        // re-open preview
        try {
            // Restarts the preview that takePicture stopped, reusing the open camera.
            mCamera.startPreview();
        } catch (RuntimeException e) {
            Crashlytics.logException(new CameraStartPreviewException(e.getMessage()));
            forceErrorState();
        }

    }

    /**
     * Called after capture or preview-restart failures; clearing the camera-ready flag makes
     * updateViews take the error branch.
     */
    protected void forceErrorState() {
        mIsError = true;
        mIsCameraReady = false;
        updateViews();
    }

    /**
     * Picks the size whose height is closest to h among sizes whose width/height ratio lies within
     * 0.2 of w/h; if none passes, the closest height overall; null only for a null list. E.g.
     * target 1920x1080 (1.78): 640x480 (1.33) is skipped, 1280x720 and 1920x1080 pass, and
     * 1920x1080 wins with a difference of 0.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.2;
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        double targetRatio = (double) w / h;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // Strict less-than keeps the first of equally close sizes.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if ( optimalSize == null ) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        if ( optimalSize == null ) {
            optimalSize = sizes.get(0);
        }
        return optimalSize;
    }

    /**
     * Combines the sensor mount angle with display rotation. Back camera: (orientation − rotation
     * + 360) % 360, e.g. 90 − 90 gives 0 in landscape. Front: (orientation + rotation) % 360, then
     * (360 − result) % 360 to undo the mirror, e.g. 270 + 0 gives 270, then 90.
     */
    protected int calculateCameraRotation() {
        int cameraId = getCameraId(mIsFrontCamera);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = 0;
        // Any other rotation value leaves 0.
        switch (mRotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - rotation + 360) % 360;
        }
        return result;
    }

    protected boolean hasFrontCamera() {
        return getCameraId(true) != -1;
    }

    /**
     * Returns the first camera index with the wanted facing, or -1 if none; cameras whose info
     * throws are skipped.
     */
    protected int getCameraId(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int deviceNumCameras = Camera.getNumberOfCameras();
        int cameraId = -1;

        for (int i = 0; i < deviceNumCameras; i++) {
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
            } catch ( RuntimeException e ) {
                // skip cameras whose info can't be read
            }
        }

        return cameraId;
    }

    protected int getScreenWidth() {
        // Screen size feeds the preview and picture size targets and the share crop.
        return DisplaySizes.getWidth(mDisplay);
    }

    protected int getScreenHeight() {
        return DisplaySizes.getHeight(mDisplay);
    }

    private VerticalTouchUtil.TransitionListener mTransitionListener = new VerticalTouchUtil.TransitionListener() {
        @Override
        public void onTransition(VerticalTouchUtil.TransitionEvent transitionEvent) {
            // Only UPDATE events move the photo; other event types are ignored, so the offset
            // stays until exitEditState resets it.
            switch (transitionEvent.getType()) {
                case UPDATE:
                    mPreviewImage.setTranslationY(transitionEvent.getTransitionY());
                    break;
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if ( mVerticalTransitionTouchTracker == null ) {
                // Drag limits come from the measured action bar and edit panel heights, known only
                // after layout.
                mVerticalTransitionTouchTracker = new VerticalTouchUtil(getActivity(), mCameraEditFoeActionBar.getMeasuredHeight(), mCameraEditPanel.getMeasuredHeight(), OVER_SCROLL_DISTANCE);
                mVerticalTransitionTouchTracker.doFinalize(false);
                mVerticalTransitionTouchTracker.doCancel(false);
                mVerticalTransitionTouchTracker.setListener(mTransitionListener);
            } else {
                mVerticalTransitionTouchTracker.reset();
            }

            if ( mPreviewWrapper != null ) {
                // The wrapper consumes every touch; touches reach the tracker only while resumed
                // and editing.
                mPreviewWrapper.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ( !mIsPaused ) {
                            if (mIsEditing) {
                                mVerticalTransitionTouchTracker.onTouch(v, event);
                            }
                        }
                        return true;
                    }
                });
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // Local binder: the cast gives direct access to the service object.
            WeatherBinder binder = (WeatherBinder) serviceBinder;
            mWeatherService = binder.getService();
            // Each connect starts a fresh load, and onStart binds again, so every return to the
            // screen reloads weather.
            loadWeatherAsync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.d("Authentic Weather Camera", "surface texture available");
            // Kept so onResume and load can restart the preview on the same surface.
            mSurface = surfaceTexture;
            startCameraPreviewAsync();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            stopCameraPreviewAsync();
            return true; // true == auto-release
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private View.OnClickListener mSocialNetworkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            try {
                final File outputFile = new File(mExternalDir, CAMERA_SHARE_FILE_NAME);
                // Crops the wrapper to the band between the action bar and edit panel: from y =
                // bar height, full screen width, height = screen height − bar − panel, e.g. 1920 −
                // 150 − 300 = 1470 pixels.
                ImageUtil.cropViewDrawingCache(mPreviewWrapper, outputFile, 0, mCameraEditFoeActionBar.getHeight(), getScreenWidth(), getScreenHeight() - mCameraEditFoeActionBar.getHeight() - mCameraEditPanel.getHeight(), new ImageUtil.ImageCallback() {
                    @Override
                    public void onReady() {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                        // Share text is the phrase as one line followed by a hashtag.
                        share.putExtra(Intent.EXTRA_TEXT, mWeather.getPhrase().getAsSingleLine() + " #authenticweather");
                        share.setType("image/jpg");

                        // Each specific icon targets one app's package; the "other" icon leaves
                        // the package unset.
                        switch (view.getId()) {
                            case R.id.weather_social_icon_facebook:
                                share.setPackage("com.facebook.katana"); // dependent on facebook client being installed
                                break;
                            case R.id.weather_social_icon_twitter:
                                share.setPackage("com.twitter.android"); // dependent on twitter client being installed
                                break;
                            case R.id.weather_social_icon_instagram:
                                share.setPackage("com.instagram.android"); // dependent on instagram client being installed
                                break;
                        }

                        // Falls back to the system chooser when no package is set or the target
                        // app is not installed; the package is cleared so the chooser lists every
                        // app that accepts image/jpg.
                        if ( ! PackageUtil.isPackageInstalled(getActivity(), share.getPackage()) || TextUtils.isEmpty(share.getPackage())) {
                            share.setPackage(null);
                            share = Intent.createChooser(share, "Share Your Authentic Weather");
                        }

                        startActivity(share);
                    }
                });
            } catch (Exception e) {
                // Failures here are only printed and the share is dropped.
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry runs the full load, which clears the flags and restarts weather and camera if
            // their sources are present.
            load();
        }
    };
}
