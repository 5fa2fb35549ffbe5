package com.garvovan.weather.camera;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.garvovan.weather.billing.BaseBillingFragment;
import com.garvovan.weather.exception.CameraStartPreviewException;
import com.garvovan.weather.exception.CameraTakePictureException;
import com.garvovan.weather.c.CameraManager;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.service.WeatherService;
import com.garvovan.weather.d.CameraUtils;
import com.garvovan.weather.d.DisplaySizes;
import com.garvovan.weather.d.SwipeGestureListener;
import com.garvovan.weather.d.SwipeListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.functions.Action1;
import rx.k;

/**
 * Live camera preview with the current weather phrases drawn over it. Taking a picture freezes it
 * into previewImage and slides in the edit panel. Swiping down or tapping retake goes back to the
 * live preview. Weather and preview loading starts only once previewWrapper has a nonzero size.
 */
public class CameraFragment extends BaseBillingFragment {

    /**
     * updateVisibility can run from onStart or a billing callback before the views exist, so it
     * returns early until onCreateView has assigned them.
     */
    private boolean viewCreated;

    boolean weatherLoaded;
    boolean useFrontCamera;
    boolean lightBackground;
    boolean hasError;
    boolean paused;
    boolean previewReady;
    boolean capturing;
    boolean editPanelShown;

    SwipeGestureListener previewController;
    RelativeLayout previewWrapper;
    FrameLayout editActionBar;
    LinearLayout editPanel;
    ImageView previewImage;

    int displayRotation;
    File picturesDir;

    Weather weather;
    Display display;
    SurfaceTexture surfaceTexture;

    CameraManager cameraHolder;
    WeatherService weatherService;

    // views
    private View loadingView;
    private View errorView;
    private TextureView previewView;
    private RelativeLayout phrasesLayout;
    private float phraseTextSize;
    /**
     * These ids are set on the inflated phrase views so each RelativeLayout BELOW rule can refer
     * to the line above it. At most five title lines are ever shown.
     */
    private int[] phraseLineIds = new int[] { R.id.phrase_line_1, R.id.phrase_line_2, R.id.phrase_line_3,
            R.id.phrase_line_4, R.id.phrase_line_5 };
    private TextView[] phraseViews = new TextView[phraseLineIds.length];
    private TextView sublineView;
    private FrameLayout upsellView;
    private ImageButton flipButton;
    private TextView lightButton;
    private TextView darkButton;

    // subscriptions
    private k loadSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraHolder = new CameraManager();
        picturesDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        display = getActivity().getWindowManager().getDefaultDisplay();
        // The rotation is read once, when the fragment is created, and passed to every openCamera
        // call.
        displayRotation = display.getRotation();
        viewCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, null);

        previewWrapper = (RelativeLayout) view.findViewById(R.id.preview_wrapper);
        // Loading waits until the wrapper has been measured; see layoutListener.
        previewWrapper.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        loadingView = view.findViewById(R.id.loading);
        errorView = view.findViewById(R.id.error);
        errorView.findViewById(R.id.retry_button).setOnClickListener(retryClickListener);

        previewView = (TextureView) view.findViewById(R.id.preview);
        previewView.setSurfaceTextureListener(surfaceListener);

        previewImage = (ImageView) view.findViewById(R.id.preview_image);

        phrasesLayout = (RelativeLayout) view.findViewById(R.id.weather_content_phrases);
        phraseTextSize = getResources().getDimension(R.dimen.weather_phrase_text_size);

        // The subline and phrase views are inflated with no parent, so showPhrases can add and
        // remove them freely.
        sublineView= (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase_small, null);
        sublineView.setVisibility(View.VISIBLE);
        sublineView.setTextColor(getResources().getColor(android.R.color.white));

        for(int i = 0; i < phraseLineIds.length; i++) {
            phraseViews[i] = (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase, null);
            phraseViews[i].setId(phraseLineIds[i]);
            phraseViews[i].setVisibility(View.VISIBLE);
            phraseViews[i].setTextColor(getResources().getColor(android.R.color.white));

            // The first line keeps its inflated params. Each later line is placed below the
            // previous id, with its top margin taken from weather_phrase_negative_margin.
            if(i > 0) {
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layout.addRule(RelativeLayout.BELOW, phraseLineIds[i - 1]);
                int negativeMarginAdjust= getResources().getDimensionPixelSize(R.dimen.weather_phrase_negative_margin);
                layout.topMargin = negativeMarginAdjust;
                phraseViews[i].setLayoutParams(layout);
            }
        }

        flipButton = (ImageButton) view.findViewById(R.id.flip_button);
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useFrontCamera = !useFrontCamera;
                // Reopens the camera with the newly chosen facing.
                loadPreview();
            }
        });

        ImageButton takePictureButton = (ImageButton) view.findViewById(R.id.take_picture_button);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capturePhoto();
            }
        });

        ImageButton toggleColorButton = (ImageButton) view.findViewById(R.id.toggle_color_button);
        toggleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightBackground = !lightBackground;
                applyTextColor();
                updateColorButtons();
            }
        });

        editActionBar = (FrameLayout) view.findViewById(R.id.camera_edit_foe_action_bar);
        editPanel = (LinearLayout) view.findViewById(R.id.camera_edit_panel);

        Button retakeButton = (Button) view.findViewById(R.id.retake_button);
        retakeButton.setOnClickListener(new RetakeHandler());

        lightButton = (TextView) view.findViewById(R.id.camera_color_picker_light_button);
        // Starts selected to match the default lightBackground == false, which means white text.
        lightButton.setSelected(true);
        lightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
        {
            // The light button selects white text, so it clears lightBackground.
            lightBackground = false;
            updateColorButtons();
            applyTextColor();
        }
        });

        darkButton = (TextView) view.findViewById(R.id.camera_color_picker_dark_button);
        darkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightBackground = true;
                updateColorButtons();
                applyTextColor();
            }
        });

        ImageView facebookIcon = (ImageView) view.findViewById(R.id.weather_social_icon_facebook);
        ImageView twitterIcon = (ImageView) view.findViewById(R.id.weather_social_icon_twitter);
        ImageView instagramIcon = (ImageView) view.findViewById(R.id.weather_social_icon_instagram);
        ImageView otherIcon = (ImageView) view.findViewById(R.id.weather_social_icon_other);

        facebookIcon.setOnClickListener(socialClickListener);
        twitterIcon.setOnClickListener(socialClickListener);
        instagramIcon.setOnClickListener(socialClickListener);
        otherIcon.setOnClickListener(socialClickListener);

        upsellView = (FrameLayout) view.findViewById(R.id.camera_upsell);
        // Returning true swallows every touch so the controls under the upsell overlay get none
        // while it is visible.
        upsellView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume
                return true;
            }
        });

        View button = upsellView.findViewById(R.id.button_confirm_upsell);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpsellDialog dialog = new UpsellDialog();
                // The dialog needs the billing activity before it is shown, because its confirm
                // button launches the purchase flow through it.
                dialog.setBillingActivity(getBillingActivity());
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                dialog.show(ft, getDialogTag());
            }
        });

        // Set last, so updateVisibility only runs once every view field is assigned.
        viewCreated = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateColorButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flags are cleared on every start so the loading view shows until both the weather and
        // the camera report in again.
        resetState();
        updateVisibility();
        Intent intent= new Intent(getActivity(), WeatherService.class);
        // Paired with unbindService in onStop. onServiceConnected starts the weather load.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unbindService(serviceConnection);
        // Null until the first loadWeather.
        if(loadSubscription != null) {
            loadSubscription.b();
        }

        cameraHolder.closeCamera().c();
    }

    @Override
    public void onBillingStateChanged() {
        updateVisibility();
    }

    protected void resetState() {
        weatherLoaded = false;
        previewReady = false;
        hasError = false;
        capturing = false;
        editPanelShown= false;
    }

    protected void loadWeather() {
        weatherLoaded = false;
        loadSubscription = weatherService.fetchWeather(new CurrentWeatherObserver());
    }

    /**
     * Called on layout, when the surface becomes available, on flip and on retry. Any error
     * emitted leads to showError.
     */
    protected void loadPreview() {
        cameraHolder.openCamera(
                    useFrontCamera,
                    DisplaySizes.getWidth(display),
                    DisplaySizes.getHeight(display),
                    displayRotation)
                .a(2L, TimeUnit.SECONDS)
                .a(new CurrentCameraObserver(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showError();
                    }
                });
    }

    protected void capturePhoto() {
        // Blocks a second takePicture until onPictureTaken clears the flag. Camera.takePicture
        // throws RuntimeException when the preview is not running.
        if ( ! capturing) {
            capturing = true;
            try {
                // The same callback type serves as both shutter and JPEG callback. No raw callback
                // is passed.
                cameraHolder.getCamera().takePicture(
                        new TakePictureCallback(),
                        null,
                        new TakePictureCallback());
            } catch (RuntimeException e) {
                com.crashlytics.android.Crashlytics.logException(new CameraTakePictureException(e.getMessage()));
                showError();
            }
        }
    }

    /**
     * Precedence: preview and weather both ready shows the phrases; otherwise an error shows the
     * error view; otherwise the loading view shows. The upsell overlay is set separately, hidden
     * only while isBillingAvailable() is true.
     */
    protected void updateVisibility() {
        if (!viewCreated) {
            return;
        }

        if (previewReady && weatherLoaded) {

            showPhrases();

            loadingView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            // The flip button is only ever made visible here, never hidden.
            if (CameraUtils.hasCamera()) {
                flipButton.setVisibility(View.VISIBLE);
            }
        }
        else if (hasError) {
            loadingView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
        else {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.INVISIBLE);
        }

        if (isBillingAvailable()) {
            upsellView.setVisibility(View.GONE);
        }
        else {
            upsellView.setVisibility(View.VISIBLE);
        }
    }

    protected void showPhrases() {
        // The same TextView instances are reused. Adding a view that still has a parent throws
        // IllegalStateException, so the old ones must be removed first.
        phrasesLayout.removeAllViews();
        AuthenticWeather.Response.Phrase p = weather.getPhrase();
        if ( p == null) {
            return;
        }

        String[] texts = p.getTitleLines();
        int i;
        for(i = 0; i < texts.length; i++) {
            if (i >= phraseLineIds.length)  {
                break;
            }

            TextView v = phraseViews[i];
            v.setText(texts[i]);
            // Size in pixels is the base dimen times the phrase's font scale, e.g. 40px × 1.5 =
            // 60px.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, phraseTextSize * p.getFontScale());

            phrasesLayout.addView(v);
        }

        // the subline goes below the last line shown
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // After the loop, i is the number of lines added.
        layout.addRule(RelativeLayout.BELOW, phraseLineIds[i - 1]);

        sublineView.setText(p.getSubline());
        sublineView.setLayoutParams(layout);
        phrasesLayout.addView(sublineView);
    }

    protected void applyTextColor() {
        // A light background gets black text; otherwise the text is white.
        int textColor = lightBackground ? getResources().getColor(android.R.color.black): getResources().getColor(android.R.color.white);
        for (int i = 0; i < phraseLineIds.length; i++) {
            phraseViews[i].setTextColor(textColor);
        }
        sublineView.setTextColor(textColor);
    }

    protected void updateColorButtons() {
        if (lightBackground) {
            darkButton.setSelected(true);
            darkButton.setTextColor(getResources().getColor(android.R.color.white));
            // The two buttons overlap, so the selected one is raised above the other.
            darkButton.bringToFront();

            lightButton.setSelected(false);
            lightButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
        else {
            darkButton.setSelected(false);
            darkButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

            lightButton.setSelected(true);
            lightButton.setTextColor(getResources().getColor(android.R.color.white));
            lightButton.bringToFront();
        }
        applyTextColor();
    }

    protected void showEditPanel() {
        int panelTop = getResources().getDimensionPixelSize(R.dimen.camera_edit_foe_action_bar_height);
        int panelMargin = getResources().getDimensionPixelSize(R.dimen.camera_edit_mode_panel_offset);
        // The phrases are pushed 32dp further than the panel.
        int phraseMargin = panelMargin + getResources().getDimensionPixelOffset(R.dimen.dp_32);

        editActionBar.animate().translationY(panelTop).setInterpolator(new OvershootInterpolator());
        phrasesLayout.animate().translationY(phraseMargin).setInterpolator(new OvershootInterpolator());
        editPanel.animate().translationY(panelMargin).setInterpolator(new OvershootInterpolator());

        editPanelShown = true;
    }

    protected void hideEditPanel() {
        editActionBar.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        phrasesLayout.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        editPanel.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        // Puts the frozen picture back in place and hides it before the live preview resumes.
        previewImage.setTranslationY(0);
        previewController.reset();
        previewImage.setVisibility(View.INVISIBLE);

        editPanelShown = false;
        try {
            // The preview stops after takePicture, so it must be restarted for retake.
            cameraHolder.getCamera().startPreview();
        } catch ( RuntimeException e) {
            com.crashlytics.android.Crashlytics.logException(new CameraStartPreviewException(e.getMessage()));
            showError();
        }
    }

    protected void showError() {
        hasError= true;
        // Clearing previewReady keeps the ready branch of updateVisibility from overriding the
        // error view.
        previewReady = false;
        updateVisibility();
    }

    // OnClickListeners

    private View.OnClickListener socialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            weatherService.rotateIds();
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // hasError is not cleared here. The error view gives way only once both loads succeed,
            // because that branch is checked first.
            loadWeather();
            loadPreview();
        }
    };

    // Observers

    private class CurrentCameraObserver implements Action1<Boolean> {
        @Override
        public void call(Boolean b) {
            // The emitted value is ignored; any emission marks the preview ready.
            previewReady = true;
            updateVisibility();
        }
    }

    private class CurrentWeatherObserver implements Observer<Weather> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable t) {
            showError();
        }

        @Override
        public void onNext(Weather w) {
            // weather is stored before the flag so showPhrases reads the new data.
            weather = w;
            weatherLoaded = true;
            updateVisibility();
        }
    }

    // Handlers

    private class RetakeHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideEditPanel();
        }
    }

    // Listeners

    SwipeListener changeListener = new SwipeListener() {
        @Override
        public void onDown() {
            if (editPanelShown) {
                // move the preview image down
                previewImage.setTranslationY(editActionBar.getHeight());
                previewImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onUp() {
            if (editPanelShown) {
                previewImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDrag(float val) {
            if (editPanelShown && val > 0) {
                previewImage.setTranslationY(editActionBar.getHeight() + val);
            }
        }

        @Override
        public void onDone() {
            hideEditPanel();
            previewImage.setTranslationY(0);
        }
    };

    private class TakePictureCallback implements Camera.ShutterCallback, Camera.PictureCallback {
        @Override
        public void onShutter() {

        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Cleared first so a new capture is allowed again once this picture is handled.
            capturing = false;

            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            // A fresh gesture listener is made for each picture, and hideEditPanel resets it.
            previewController = new SwipeGestureListener(changeListener);
            previewController.setDoScale(false);
            Matrix m = new Matrix();

            // The rotation from getFrontPictureRotation is applied to pictures from both cameras.
            m.postRotate(CameraUtils.getFrontPictureRotation(getActivity()));

            Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

            // mirror the back camera picture
            if ( ! useFrontCamera) {
                // For one manufacturer, the vertical flip is baked into the bitmap. Elsewhere only
                // the view is flipped, through scaleY.
                if (Build.MANUFACTURER.toLowerCase().indexOf("samsung") > -1) {
                    Matrix flip = new Matrix();
                    flip.preScale(1, -1);
                    scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), flip, true);
                } else {
                    previewImage.setScaleY(-1);
                }
            }

            previewImage.setImageBitmap(scaled);
            previewImage.setOnTouchListener(previewController);

            showEditPanel();
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Global layout fires many times. Once the wrapper has a real size, the listener
            // removes itself so both loads start only once from here.
            if ( previewWrapper.getWidth() > 0 && previewWrapper.getHeight() > 0) {
                previewWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadWeather();
                loadPreview();
            }

        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires a LocalBinder, which only a service in the same process hands
            // back.
            weatherService = ((WeatherService.LocalBinder) service).getService();
            loadWeather();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            weatherService = null;
        }
    };

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            loadPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false leaves releasing the SurfaceTexture to the app; TextureView will not
            // release it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

}
