/*
 * Runs the camera screen. onStart binds WeatherService, and the fetch starts once it connects.
 * CameraManager opens the camera after the wrapper is laid out, when the surface appears or when
 * the user flips cameras, with a two-second timeout. Boolean fields that the listeners and the
 * nested static classes all write to feed updateVisibility, which picks loading, error or content
 * and shows the upsell overlay while billing is unavailable. A capture passes the JPEG to a
 * background task that decodes, rotates and shows it. onStop unbinds, unsubscribes and closes the
 * camera, so onStart resets the flags and opens it again.
 */
package com.garvovan.weather.camera;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.admin.DevicePolicyManager;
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
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.garvovan.weather.exception.CameraConfigException;
import com.garvovan.weather.exception.CameraStartPreviewException;
import com.garvovan.weather.exception.CameraTakePictureException;
import com.garvovan.weather.c.CameraManager;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.service.WeatherBinder;
import com.garvovan.weather.service.WeatherCallback;
import com.garvovan.weather.service.WeatherService;
import com.garvovan.weather.d.CameraUtils;
import com.garvovan.weather.d.DisplaySizes;
import com.garvovan.weather.d.PackageUtils;
import com.garvovan.weather.d.SwipeEvent;
import com.garvovan.weather.d.SwipeGestureListener;
import com.garvovan.weather.d.SwipeListener;
import com.garvovan.weather.util.ImageUtil;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Live camera preview with the current weather phrases drawn over it. Taking a picture freezes it
 * into previewImage and slides in the edit panel. Swiping moves the frozen picture; tapping retake
 * goes back to the live preview. Weather loads once the service is bound; the preview loads once previewWrapper has
 * a nonzero size, and again when the surface becomes available.
 */
public class CameraFragment extends BaseBillingFragment {

    /**
     * Lets updateVisibility return early when it is called before onCreateView has assigned the
     * views it touches.
     */
    private boolean viewCreated;

    /**
     * Phrases appear only when weatherLoaded and previewReady are both true; hasError is looked at
     * only when they are not.
     */
    boolean weatherLoaded;
    boolean useFrontCamera;
    boolean lightBackground;
    boolean hasError;
    /**
     * Set in onPause and cleared in onResume; PreviewTouchListener drops swipes while it is true.
     */
    boolean paused;
    boolean previewReady;
    /**
     * Stops a second takePicture until PictureTask has shown the current photo and cleared it.
     */
    boolean capturing;
    /**
     * Touches on the wrapper reach previewController only while this is true.
     */
    boolean editPanelShown;

    /**
     * Null until SwipeLayoutListener builds it on the first global layout.
     */
    SwipeGestureListener previewController;
    RelativeLayout previewWrapper;
    FrameLayout editActionBar;
    LinearLayout editPanel;
    ImageView previewImage;

    /**
     * Read once in onCreate. Both the camera open and the rotation of captured pictures use it.
     */
    int displayRotation;
    File picturesDir;

    Weather weather;
    Display display;
    /**
     * Stored when the TextureView surface becomes available; DelayedRetry reloads the preview only
     * once it is non-null.
     */
    SurfaceTexture surfaceTexture;

    CameraManager cameraHolder;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    WeatherService weatherService;

    // views
    private View loadingView;
    private View errorView;
    private TextureView previewView;
    private RelativeLayout phrasesLayout;
    private float phraseTextSize;
    /**
     * Fixed ids let each phrase line be placed BELOW the one before it; the array length caps how
     * many lines can show.
     */
    private int[] phraseLineIds = new int[] { R.id.phrase_line_1, R.id.phrase_line_2, R.id.phrase_line_3,
            R.id.phrase_line_4, R.id.phrase_line_5 };
    /**
     * One TextView per id. They are inflated once in onCreateView and reused on every showPhrases
     * call.
     */
    private TextView[] phraseViews = new TextView[phraseLineIds.length];
    private TextView sublineView;
    private FrameLayout upsellView;
    private ImageButton flipButton;
    private TextView lightButton;
    private TextView darkButton;

    // subscriptions
    private Subscription loadSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraHolder = new CameraManager();
        // The share image is written into this directory.
        picturesDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        display = getActivity().getWindowManager().getDefaultDisplay();
        displayRotation = display.getRotation();
        viewCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, null);

        previewWrapper = (RelativeLayout) view.findViewById(R.id.preview_wrapper);
        // Two listeners: layoutListener removes itself after it loads the preview once, while
        // SwipeLayoutListener stays and runs on every layout.
        previewWrapper.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        previewWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new SwipeLayoutListener(this));

        loadingView = view.findViewById(R.id.loading);
        errorView = view.findViewById(R.id.error);
        errorView.findViewById(R.id.retry_button).setOnClickListener(retryClickListener);

        previewView = (TextureView) view.findViewById(R.id.preview);
        previewView.setSurfaceTextureListener(surfaceListener);

        previewImage = (ImageView) view.findViewById(R.id.preview_image);

        phrasesLayout = (RelativeLayout) view.findViewById(R.id.weather_content_phrases);
        phraseTextSize = getResources().getDimension(R.dimen.weather_phrase_text_size);

        // The subline has no fixed position yet; showPhrases places it under the last line it
        // shows.
        sublineView= (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase_small, null);
        sublineView.setVisibility(View.VISIBLE);
        sublineView.setTextColor(getResources().getColor(android.R.color.white));

        // Each view gets its fixed id so that the next line can refer to it in a BELOW rule.
        for(int i = 0; i < phraseLineIds.length; i++) {
            phraseViews[i] = (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase, null);
            phraseViews[i].setId(phraseLineIds[i]);
            phraseViews[i].setVisibility(View.VISIBLE);
            phraseViews[i].setTextColor(getResources().getColor(android.R.color.white));

            // Lines after the first sit below their predecessor with a negative top margin, so the
            // lines stack tightly. The first line has no rule and sits at the top.
            if(i > 0) {
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layout.addRule(RelativeLayout.BELOW, phraseLineIds[i - 1]);
                layout.topMargin = getResources().getDimensionPixelSize(R.dimen.weather_phrase_negative_margin);
                phraseViews[i].setLayoutParams(layout);
            }
        }

        flipButton = (ImageButton) view.findViewById(R.id.flip_button);
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useFrontCamera = !useFrontCamera;
                // Clearing previewReady makes updateVisibility show loading while the camera opens
                // again with the other facing.
                previewReady = false;
                updateVisibility();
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
                // Toggles the value; the light and dark buttons set fixed values instead.
                lightBackground = !lightBackground;
                applyTextColor();
                updateColorButtons();
            }
        });

        // showEditPanel and hideEditPanel animate these views' translationY; ShareClickListener
        // uses their heights for the crop.
        editActionBar = (FrameLayout) view.findViewById(R.id.camera_edit_foe_action_bar);
        editPanel = (LinearLayout) view.findViewById(R.id.camera_edit_panel);

        Button retakeButton = (Button) view.findViewById(R.id.retake_button);
        retakeButton.setOnClickListener(new RetakeHandler());

        lightButton = (TextView) view.findViewById(R.id.camera_color_picker_light_button);
        // Starts selected to match the default of lightBackground, which is false.
        lightButton.setSelected(true);
        lightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
        {
            // The light button selects white text, so it clears lightBackground.
            // Repeated taps keep it false, unlike the toggle.
            lightBackground = false;
            updateColorButtons();
            applyTextColor();
        }
        });

        darkButton = (TextView) view.findViewById(R.id.camera_color_picker_dark_button);
        darkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces lightBackground to true; repeated taps keep it true, unlike the toggle.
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
        // The overlay takes every touch so the controls under it can't be used while it is shown.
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
                // The dialog's confirm button calls launchPurchaseFlow on this billing activity,
                // so it must be set before show.
                dialog.setBillingActivity(getBillingActivity());
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                dialog.show(ft, getDialogTag());
            }
        });

        // Set only after every view field is assigned, so updateVisibility never meets a view that
        // is still null.
        viewCreated = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Brings the buttons and text color in line with lightBackground, which keeps its value
        // when the view is recreated.
        updateColorButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop closed the camera and unbound the service, so the flags start over and the
        // loading view shows until both loads finish.
        resetState();
        updateVisibility();
        Intent intent= new Intent(getActivity(), WeatherService.class);
        // BIND_AUTO_CREATE creates the service if needed; the weather fetch starts in
        // onServiceConnected.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Back from the background the wrapper is laid out already and layoutListener is gone, so
        // the camera that onStop closed is opened again here.
        if (previewWrapper.getWidth() > 0) {
            loadPreview();
        }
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
        // Matches the bindService call in onStart.
        getActivity().unbindService(serviceConnection);
        if(loadSubscription != null) {
            // Stops CurrentWeatherObserver from receiving results after the fragment stops.
            loadSubscription.unsubscribe();
        }

        // Releases the camera so that the next onStart can open it again.
        cameraHolder.closeCamera().subscribe();
    }

    @Override
    public void onBillingStateChanged() {
        // Of the views here, only the upsell overlay depends on billing.
        updateVisibility();
    }

    /**
     * useFrontCamera and lightBackground are not reset, so the chosen camera and text color
     * survive a stop and start.
     */
    protected void resetState() {
        weatherLoaded = false;
        previewReady = false;
        hasError = false;
        capturing = false;
        editPanelShown= false;
    }

    protected void loadWeather() {
        // Cleared first so the loading view shows until CurrentWeatherObserver sets it again.
        // Needs weatherService to be non-null, which is why onServiceConnected calls it.
        weatherLoaded = false;
        loadSubscription = weatherService.fetchWeather(new CurrentWeatherObserver(this));
    }

    protected void loadPreview() {
        // Opens the camera for the display's size and rotation. If no camera arrives within two
        // seconds, the Rx timeout raises an error that reaches CameraErrorObserver, and the error
        // view is shown.
        cameraHolder.openCamera(
                    useFrontCamera,
                    DisplaySizes.getWidth(display),
                    DisplaySizes.getHeight(display),
                    displayRotation)
                .timeout(2L, TimeUnit.SECONDS)
                .subscribe(new CurrentCameraObserver(this), new CameraErrorObserver(this));
    }

    protected void capturePhoto() {
        // Taps made while a picture is in progress are ignored.
        if ( ! capturing) {
            capturing = true;
            try {
                // One callback type serves as both the shutter and the JPEG callback; no raw-data
                // callback is passed.
                cameraHolder.getCamera().takePicture(
                        new TakePictureCallback(this),
                        null,
                        new TakePictureCallback(this));
            } catch (RuntimeException e) {
                // A RuntimeException from takePicture is logged to Crashlytics and turned into the
                // error view.
                Crashlytics.logException(new CameraTakePictureException(e.getMessage()));
                showError();
            }
        }
    }

    protected void updateVisibility() {
        if (!viewCreated) {
            return;
        }

        // When weather and preview are both ready, content wins even if hasError is set; the error
        // view shows only otherwise.
        if (previewReady && weatherLoaded) {

            showPhrases();

            loadingView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            // The flip button is made visible only when CameraUtils reports a camera, and nothing
            // here hides it again.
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
        // Removing every view first lets the same TextView instances be added again, since a view
        // that already has a parent can't be added a second time. Requires weather to be non-null,
        // which holds when it is called from updateVisibility after weatherLoaded is set. A null
        // phrase leaves the layout empty, without even the subline.
        phrasesLayout.removeAllViews();
        AuthenticWeather.Response.Phrase p = weather.getPhrase();
        if ( p == null) {
            return;
        }

        String[] texts = p.getTitleLines();
        int i;
        for(i = 0; i < texts.length; i++) {
            // Lines past the fifth are dropped; with seven title lines, only the first five show.
            if (i >= phraseLineIds.length)  {
                break;
            }

            TextView v = phraseViews[i];
            v.setText(texts[i]);
            // Pixel size is the base dimension times the phrase's font scale; for example 40px
            // times 1.5 gives 60px.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, phraseTextSize * p.getFontScale().floatValue());

            phrasesLayout.addView(v);
        }

        // the subline goes below the last line shown
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // After the loop, i is the number of lines added; with none, the subline stands at the top.
        if (i > 0) {
            layout.addRule(RelativeLayout.BELOW, phraseLineIds[i - 1]);
        }

        sublineView.setText(p.getSubline());
        sublineView.setLayoutParams(layout);
        phrasesLayout.addView(sublineView);
    }

    protected void applyTextColor() {
        int textColor = lightBackground ? getResources().getColor(android.R.color.black): getResources().getColor(android.R.color.white);
        // All five views are colored, including those not shown now, so lines added later already
        // have the right color.
        for (int i = 0; i < phraseLineIds.length; i++) {
            phraseViews[i].setTextColor(textColor);
        }
        sublineView.setTextColor(textColor);
    }

    /**
     * The selected button is raised with bringToFront and gets white text, while the other turns
     * grey; it finishes by recoloring the phrases.
     */
    protected void updateColorButtons() {
        if (lightBackground) {
            darkButton.setSelected(true);
            darkButton.setTextColor(getResources().getColor(android.R.color.white));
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
        // The action bar moves by its own height, the panel by the offset, and the phrases 32dp
        // more than the panel.
        int panelTop = getResources().getDimensionPixelSize(R.dimen.camera_edit_foe_action_bar_height);
        int panelMargin = getResources().getDimensionPixelSize(R.dimen.camera_edit_mode_panel_offset);
        int phraseMargin = panelMargin + getResources().getDimensionPixelOffset(R.dimen.dp_32);

        // ViewPropertyAnimator starts these animations by itself, so no start() call is needed.
        editActionBar.animate().translationY(panelTop).setInterpolator(new OvershootInterpolator());
        phrasesLayout.animate().translationY(phraseMargin).setInterpolator(new OvershootInterpolator());
        editPanel.animate().translationY(panelMargin).setInterpolator(new OvershootInterpolator());

        editPanelShown = true;
    }

    protected void hideEditPanel() {
        editActionBar.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        phrasesLayout.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        editPanel.animate().translationY(0).setInterpolator(new OvershootInterpolator());
        // The frozen picture snaps back at once, and the swipe controller is reset so the next
        // capture starts at offset zero.
        previewImage.setTranslationY(0);
        previewController.reset();
        previewImage.setVisibility(View.INVISIBLE);

        editPanelShown = false;
        try {
            // The Android Camera stops its preview after takePicture, so retake has to start it
            // again; a failure is logged and shows the error view.
            cameraHolder.getCamera().startPreview();
        } catch ( RuntimeException e) {
            Crashlytics.logException(new CameraStartPreviewException(e.getMessage()));
            showError();
        }
    }

    protected void showError() {
        hasError= true;
        // Clearing previewReady makes updateVisibility take the error branch, since the content
        // branch is checked first.
        previewReady = false;
        updateVisibility();
    }

    /** Shows the settings page, page 0 of WeatherActivity's pager. */
    protected void showSettings() {
        ((ViewPager) getActivity().findViewById(R.id.view_pager)).setCurrentItem(0);
    }

    // OnClickListeners

    private View.OnClickListener socialClickListener = new ShareClickListener(this);

    private View.OnClickListener retryClickListener = new RetryClickListener(this);

    /**
     * Crops previewWrapper's drawing cache to the band between the action bar and the edit panel,
     * then shares it. Height is the display height minus both bars; a 1920px display with a 168px
     * bar and a 600px panel gives 1152px. The file name is fixed, so each share overwrites the
     * last one.
     */
    static class ShareClickListener implements View.OnClickListener {
        final CameraFragment fragment;

        ShareClickListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            try {
                File file = new File(this.fragment.picturesDir, "authentic-weather-camera-share.jpg");
                ImageUtil.cropViewDrawingCache(this.fragment.previewWrapper, file, 0, this.fragment.editActionBar.getHeight(), DisplaySizes.getWidth(this.fragment.display), (DisplaySizes.getHeight(this.fragment.display) - this.fragment.editActionBar.getHeight()) - this.fragment.editPanel.getHeight(), new ShareReadyCallback(this, file, view));
            } catch (Exception e) {
                // Any failure is only printed, and no share starts.
                e.printStackTrace();
            }
        }
    }

    static class ShareReadyCallback implements ImageUtil.ImageCallback {
        final ShareClickListener shareListener;
        final File file;
        final View view;

        ShareReadyCallback(ShareClickListener shareListener, File file, View view) {
            this.shareListener = shareListener;
            this.file = file;
            this.view = view;
        }

        /**
         * Runs when cropViewDrawingCache finishes; shares the file with the weather phrase and hashtag.
         */
        @Override
        public void onReady() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.file));
            // The text is the current phrase on one line plus a hashtag. The icon's id picks the
            // target app package; the "other" icon leaves it unset.
            intent.putExtra(Intent.EXTRA_TEXT, this.shareListener.fragment.weather.getPhrase().getAsSingleLine() + " #authenticweather");
            intent.setType("image/jpg");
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
            // Falls back to a chooser when no package is set or the target app is not installed.
            // The package is cleared so the chooser can list every app that matches.
            if (!PackageUtils.isPackageInstalled(this.shareListener.fragment.getActivity(), intent.getPackage()) || TextUtils.isEmpty(intent.getPackage())) {
                intent.setPackage(null);
                this.shareListener.fragment.startActivity(Intent.createChooser(intent, "Share Your Authentic Weather"));
            } else {
                this.shareListener.fragment.startActivity(intent);
            }
        }
    }

    static class RetryClickListener implements View.OnClickListener {
        final CameraFragment fragment;

        RetryClickListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Resets the flags and shows the loading view at once. The actual retry runs 500 ms
            // later through a Handler on the thread that handled the click.
            this.fragment.resetState();
            this.fragment.updateVisibility();
            new Handler().postDelayed(new DelayedRetry(this), 500L);
        }
    }

    static class SettingsClickListener implements View.OnClickListener {
        final CameraFragment fragment;

        SettingsClickListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            this.fragment.showSettings();
        }
    }

    static class DelayedRetry implements Runnable {
        final RetryClickListener clickListener;

        DelayedRetry(RetryClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void run() {
            // Each step has its own guard: the service may not be bound yet, and the surface may
            // not exist yet.
            if (this.clickListener.fragment.weatherService != null) {
                this.clickListener.fragment.weatherService.refreshWeather();
            }
            if (this.clickListener.fragment.surfaceTexture != null) {
                this.clickListener.fragment.loadPreview();
            }
        }
    }

    // Observers

    static class CurrentCameraObserver implements Action1<Camera> {
        final CameraFragment fragment;

        CurrentCameraObserver(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void call(Camera camera) {
            startCameraPreview(camera);
        }

        public void startCameraPreview(Camera camera) {
            try {
                // The preview goes to the stored surfaceTexture. previewReady is set only after
                // startPreview succeeds, and an IOException becomes a Crashlytics report and the
                // error view.
                camera.setPreviewTexture(this.fragment.surfaceTexture);
                camera.startPreview();
                this.fragment.previewReady = true;
                this.fragment.updateVisibility();
            } catch (IOException e) {
                Crashlytics.logException(new CameraConfigException("IO Exception when setting preview texture -->" + e.getMessage()));
                this.fragment.showError();
            }
        }
    }

    static class CameraErrorObserver implements Action1<Throwable> {
        final CameraFragment fragment;

        CameraErrorObserver(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void call(Throwable throwable) {
            reportCameraError(throwable);
        }

        public void reportCameraError(Throwable throwable) {
            // Adds whether a device policy disables the camera to the report.
            String suffix = "";
            // The activity can be null when the error arrives after the fragment is detached; then
            // the suffix stays empty.
            if (this.fragment.getActivity() != null) {
                DevicePolicyManager manager = (DevicePolicyManager) this.fragment.getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (manager != null) {
                    // Passing null to getCameraDisabled asks whether any active device admin
                    // disables the camera.
                    suffix = suffix + " camera-disabled: " + (manager.getCameraDisabled(null) ? "YES" : "NO");
                }
            }
            Crashlytics.logException(new CameraConfigException(throwable.getMessage() + " --> " + suffix));
            this.fragment.showError();
        }
    }

    /**
     * Weather that is null, or that arrives after the fragment is detached, goes through
     * onComplete, which marks an error.
     */
    static class CurrentWeatherObserver implements WeatherCallback {
        final CameraFragment fragment;

        CurrentWeatherObserver(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart() {
            this.fragment.updateVisibility();
        }

        @Override
        public void onWeather(Weather weather) {
            if (!this.fragment.isAdded() || weather == null) {
                onComplete();
                return;
            }
            this.fragment.weather = weather;
            this.fragment.weatherLoaded = true;
            this.fragment.updateVisibility();
        }

        @Override
        public void onComplete() {
            // Clears weatherLoaded and sets hasError, so updateVisibility shows the error view.
            this.fragment.weatherLoaded = false;
            this.fragment.hasError = true;
            this.fragment.updateVisibility();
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

    SwipeListener changeListener = new PreviewSwipeListener(this);

    /**
     * Only the UPDATE phase moves the frozen picture, by the event's vertical offset; every other
     * phase is ignored.
     */
    static class PreviewSwipeListener implements SwipeListener {
        final CameraFragment fragment;

        PreviewSwipeListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSwipe(SwipeEvent event) {
            switch (event.getPhase()) {
                case UPDATE:
                    this.fragment.previewImage.setTranslationY(event.getOffset());
                    return;
                default:
                    return;
            }
        }
    }

    static class TakePictureCallback implements Camera.ShutterCallback, Camera.PictureCallback {
        final CameraFragment fragment;

        TakePictureCallback(CameraFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * No action at the shutter moment; the picture is handled in onPictureTaken.
         */
        @Override
        public void onShutter() {
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Decoding and rotation run off the main thread in an AsyncTask, and the result is
            // shown in onPostExecute.
            new PictureTask(this, data).execute();
        }
    }

    static class PictureTask extends AsyncTask<Void, Void, Void> {
        final TakePictureCallback callback;
        final byte[] jpegData;
        Bitmap photo;

        PictureTask(TakePictureCallback pictureCallback, byte[] data) {
            this.callback = pictureCallback;
            this.jpegData = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return processPhoto(voids);
        }

        @Override
        protected void onPostExecute(Void v) {
            showPhoto(v);
        }

        protected Void processPhoto(Void... voids) {
            if (this.photo != null) {
                this.photo.recycle();
            }
            // The JPEG is decoded at reduced size, then turned by the display orientation matrix.
            this.photo = rotateBitmap(decodeJpeg(this.jpegData));
            return null;
        }

        protected void showPhoto(Void v) {
            super.onPostExecute(v);
            // Only when the fragment is still attached does it slide in the edit panel, show the
            // bitmap and clear capturing.
            if (this.callback.fragment.isAdded()) {
                this.callback.fragment.showEditPanel();
                this.callback.fragment.previewImage.setVisibility(View.VISIBLE);
                this.callback.fragment.previewImage.setImageBitmap(this.photo);
                this.callback.fragment.capturing = false;
            }
        }

        protected Bitmap decodeJpeg(byte[] data) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so 4000x3000 decodes to 2000x1500, a quarter of
            // the pixels.
            opts.inSampleSize = 2;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }

        protected Bitmap rotateBitmap(Bitmap bitmap) {
            // createBitmap applies the matrix over the whole bitmap, and filtering is on.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), buildRotationMatrix(), true);
        }

        protected Matrix buildRotationMatrix() {
            Matrix matrix = new Matrix();
            if (this.callback.fragment.useFrontCamera) {
                // Front camera pictures are mirrored horizontally before rotating.
                Matrix mirror = new Matrix();
                mirror.setValues(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
                matrix.postConcat(mirror);
                // postRotate comes after postConcat, so the mirror is applied first and the
                // rotation second. CameraUtils gives the angle from the camera facing and
                // displayRotation.
                matrix.postRotate(CameraUtils.getDisplayOrientation(this.callback.fragment.useFrontCamera, this.callback.fragment.displayRotation));
            } else {
                matrix.postRotate(CameraUtils.getDisplayOrientation(this.callback.fragment.useFrontCamera, this.callback.fragment.displayRotation));
            }
            return matrix;
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Global layout fires many times. Once the wrapper has a real size, the listener
            // removes itself so the preview load starts only once from here.
            if ( previewWrapper.getWidth() > 0 && previewWrapper.getHeight() > 0) {
                // removeGlobalOnLayoutListener is the deprecated name, hence the suppressed
                // warning.
                previewWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadPreview();
            }

        }
    };

    /**
     * On the first layout it builds the swipe controller, using the action bar and edit panel
     * heights; on later layouts it resets it. Each time it also installs a new touch listener on
     * the wrapper.
     */
    static class SwipeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final CameraFragment fragment;

        SwipeLayoutListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGlobalLayout() {
            if (this.fragment.previewController == null) {
                this.fragment.previewController = new SwipeGestureListener(this.fragment.getActivity(), this.fragment.editActionBar.getMeasuredHeight(), this.fragment.editPanel.getMeasuredHeight(), 0.0f);
                // Both of these flags are switched off on the new controller.
                this.fragment.previewController.setUpEnabled(false);
                this.fragment.previewController.setDownEnabled(false);
                this.fragment.previewController.setListener(this.fragment.changeListener);
            } else {
                this.fragment.previewController.reset();
            }
            if (this.fragment.previewWrapper != null) {
                this.fragment.previewWrapper.setOnTouchListener(new PreviewTouchListener(this));
            }
        }
    }

    static class PreviewTouchListener implements View.OnTouchListener {
        final SwipeLayoutListener layoutListener;

        PreviewTouchListener(SwipeLayoutListener layoutListener) {
            this.layoutListener = layoutListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are always consumed, but they are passed to the swipe controller only while
            // the fragment is not paused and the edit panel is shown.
            if (!this.layoutListener.fragment.paused && this.layoutListener.fragment.editPanelShown) {
                this.layoutListener.fragment.previewController.onTouch(v, event);
            }
            return true;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Sets weatherService before loadWeather, which calls it.
            weatherService = ((WeatherBinder) service).getService();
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
            // Keeps the texture so later preview reloads can reuse it.
            surfaceTexture = surface;
            // layoutListener may already have opened the camera; this call opens it again now that
            // the texture is stored for the preview.
            loadPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Releases the camera with the surface.
            cameraHolder.closeCamera().subscribe();
            // Returning true lets TextureView release the SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

}
