/*
 * Shows the weather for the location passed in as an argument: a current-conditions icon, a phrase
 * of up to five lines plus a subline, and a three-day extended panel. Control starts when onStart
 * binds the weather service; the connection callback calls loadWeather, whose callback switches
 * between the loading, error and content views and then runs the bind methods in order. A vertical
 * touch tracker is built only once, after the first layout, and drags the main, chooser, extended
 * and social views together. A long press opens a detail fragment. After a new phrase animates in,
 * it is saved as an image that the share buttons send. The flags mIsWeatherStale, mIsNewPhrase and
 * mIsPaused carry state between lifecycle callbacks, the service callback and these touch flows.
 */
package com.garvovan.weather.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garvovan.weather.R;
import com.garvovan.weather.api.AuthenticWeather;
import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.base.ProductStatusFragment;
import com.garvovan.weather.base.UpsellDialogFragment;
import com.garvovan.weather.camera.CongratsDialog;
import com.garvovan.weather.d.RandomUtils;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherLocation;
import com.garvovan.weather.service.WeatherBinder;
import com.garvovan.weather.service.WeatherCallback;
import com.garvovan.weather.service.WeatherService;
import com.garvovan.weather.util.AnimUtil;
import com.garvovan.weather.util.ImageUtil;
import com.garvovan.weather.util.PackageUtil;
import com.garvovan.weather.util.VerticalTouchUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Extends ProductStatusFragment so that purchase updates arrive through
 * onProductServicePurchaseUpdate, which decides whether an upsell or a congrats dialog appears.
 */
public class WeatherFragment extends ProductStatusFragment
{
	/**
	 * onCreate reads the WeatherLocation parcelable under this key, so the fragment must be
	 * created with arguments that contain it.
	 */
	public static final String ARGUMENT_WEATHER_LOCATION = "com.garvovan.weather.WeatherFragment.argument.weatherLocation";

	/**
	 * The detail fragment is added to the back stack under this name, and a touch release pops it
	 * inclusively by the same name.
	 */
	private static final String BACK_STACK = "com.garvovan.weather.backstack.main";
	/**
	 * The stored upsell count must not exceed this value for the random second showing; counts
	 * above it never show the dialog.
	 */
	private static final int SHOW_UPSELL_MAX = 2;

	/**
	 * Delay in milliseconds, passed to postDelayed, before a new phrase starts its fade-in chain.
	 */
	private static final int DELAY_WEATHER_PHRASE = 500;
	/**
	 * Written by captureScreenShot and read back by the share listener, both inside the app's
	 * external pictures folder.
	 */
	private static final String SCREEN_SHOT_IMAGE = "authentic-weather-share.jpg";
	/**
	 * Alpha for the extended panel whenever a drag is not heading toward the top.
	 */
	private static final int MIN_OPACITY = 0;

	/**
	 * Passed to VerticalTouchUtil as its over-scroll distance; the tension below feeds the
	 * OvershootInterpolator for the chooser and social views.
	 */
	private static final float OVER_SCROLL_DISTANCE = 25f;
	private static final float OVER_SCROLL_TENSION = 2f;
	/**
	 * loadWeather fetches only while this is true. It is set on create, on resume and by
	 * setWeatherStale, and cleared only after valid weather has been bound.
	 */
	private boolean mIsWeatherStale;
	/**
	 * Blocks touch forwarding, long presses and dialogs between onPause and onResume.
	 */
	private boolean mIsPaused;
	/**
	 * Limits the non-pro upsell check to one run per fragment instance, whether or not the dialog
	 * ends up being shown.
	 */
	private boolean mIsUpSellAlreadyShown;
	/**
	 * True while drag UPDATE events arrive and false on COMPLETE; a long press is ignored while it
	 * is true.
	 */
	private boolean mIsTransitioning;
	/**
	 * When true, the phrase lines are added invisible and animated in, and captureScreenShot then
	 * clears it. Later rebinds of the same phrase therefore show the lines at once.
	 */
	private boolean mIsNewPhrase;
	/**
	 * Records which end of the extended background TransitionDrawable is showing, so that start or
	 * reverse is called only when hotness changes.
	 */
	private boolean isWeatherExtendedCurrentDayHot;

	private WeatherService mWeatherService;
	/**
	 * Unsubscribed before each new fetch and in onStop, so an old callback stops reaching these
	 * views.
	 */
	private Subscription mWeatherSubscription;
	private WeatherLocation mWeatherLocation;
	private Weather mWeather;
	private Handler mHandler;
	private File mExternalDir;

	private VerticalTouchUtil mVerticalTransitionTouchTracker;
	private View mFragmentContainer;
	private View mLoadingView;
	private View mErrorView;
	private View mWeatherView;
	private ImageView mWeatherIcon;
	private RelativeLayout mWeatherContentPhrases;
	private TextView mWeatherPhraseLineSmall;
	private View mWeatherExtendedChooser;
	private ImageView mWeatherExtendedChooserIconFirst;
	private ImageView mWeatherExtendedChooserIconSecond;
	private ImageView mWeatherExtendedChooserIconThird;
	private TextView mWeatherExtendedChooserTextFirst;
	private TextView mWeatherExtendedChooserTextSecond;
	private TextView mWeatherExtendedChooserTextThird;
	private View mWeatherExtended;
	private FrameLayout mWeatherExtendedTriangle;
	private TextSwitcher mWeatherExtendedDay;
	private TextSwitcher mWeatherExtendedSummary;
	private ImageSwitcher mWeatherExtendedIcon;
	private TextSwitcher mWeatherExtendedTemp;
	private TextSwitcher mWeatherExtendedTempMin;
	private TextSwitcher mWeatherExtendedLocality;
	/**
	 * Base phrase size in pixels, which each phrase scales by its own font scale.
	 */
	private float mWeatherPhraseDefaultSize;
	private View mSocial;
	/**
	 * The ids chain the reusable line views in a RelativeLayout; their count caps a phrase at five
	 * title lines.
	 */
	private int[] mWeatherPhraseIds = {R.id.phrase_line_1, R.id.phrase_line_2, R.id.phrase_line_3, R.id.phrase_line_4, R.id.phrase_line_5};
	private TextView[] mWeatherPhraseLines = new TextView[mWeatherPhraseIds.length];

	/**
	 * Day indices passed to Forecast.getDay. DAY_NONE means no day has been bound since the last
	 * reset.
	 */
	private static final int DAY_NONE = -1;
	private static final int DAY_FIRST = 0;
	private static final int DAY_SECOND = 1;
	private static final int DAY_THIRD = 2;

	private int mCurrentDay = DAY_NONE;

	/**
	 * UPDATE moves the four views straight to the finger's offset. COMPLETE animates them to the
	 * final offset with an overshoot. The extended panel's visibility is updated in both cases.
	 */
	private VerticalTouchUtil.TransitionListener mTransitionListener = new VerticalTouchUtil.TransitionListener()
	{
		@Override
		public void onTransition(VerticalTouchUtil.TransitionEvent transitionEvent)
		{
			switch (transitionEvent.getType())
			{
				case UPDATE:

					mIsTransitioning = true;

					mWeatherExtendedChooser.setTranslationY(transitionEvent.getTransitionY());
					mWeatherView.setTranslationY(transitionEvent.getTransitionY());
					mWeatherExtended.setTranslationY(transitionEvent.getTransitionY());
					mSocial.setTranslationY(transitionEvent.getTransitionY());

					updateContentSecondaryView(transitionEvent);

					break;

				case COMPLETE:

					mIsTransitioning = false;

					mWeatherExtendedChooser.animate()
							.translationY(transitionEvent.getTransitionY())
							.setInterpolator(new OvershootInterpolator(OVER_SCROLL_TENSION));
					mWeatherView.animate()
							.translationY(transitionEvent.getTransitionY())
							.setInterpolator(new OvershootInterpolator());
					mWeatherExtended.animate()
							.translationY(transitionEvent.getTransitionY())
							.setInterpolator(new OvershootInterpolator());
					mSocial.animate()
							.translationY(transitionEvent.getTransitionY() + 1)
							.setInterpolator(new OvershootInterpolator(OVER_SCROLL_TENSION));

					updateContentSecondaryView(transitionEvent);

					break;
			}
		}

		// Only a drag toward the top reveals the extended panel; a drag in any other direction
		// hides it and removes it from layout.
		protected void updateContentSecondaryView(VerticalTouchUtil.TransitionEvent transitionEvent)
		{
			if (transitionEvent.getTransitionType().equals(VerticalTouchUtil.TransitionType.TOP))
			{
				// The reported percentage goes straight to setAlpha, whose range runs from 0
				// (clear) to 1 (opaque), so the panel fades in as the drag proceeds.
				mWeatherExtended.setAlpha(transitionEvent.getPercentageTransitioned());
				mWeatherExtended.setVisibility(View.VISIBLE);
			}

			else
			{
				mWeatherExtended.setAlpha(MIN_OPACITY);
				mWeatherExtended.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created on the main thread, so the delayed phrase animation posted through it runs on
		// the UI thread.
		mHandler = new Handler();

		mExternalDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		mWeatherLocation = getArguments().getParcelable(ARGUMENT_WEATHER_LOCATION);
		// Both flags start true, so the first loadWeather after binding fetches and the first
		// phrase animates in.
		mIsWeatherStale = true;
		mIsNewPhrase = true;
	}

	/**
	 * Looks up and wires the views. Phrase lines are inflated detached here and are only added to
	 * the phrase container by bindWeather. Tracker creation waits for the global layout listener,
	 * because it needs measured heights.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_weather, container, false);

		mFragmentContainer = view.findViewById(R.id.fragment_container);

		mLoadingView = view.findViewById(R.id.loading);
		mErrorView = view.findViewById(R.id.error);
		Button errorRetryButton = (Button) view.findViewById(R.id.retry_button);
		errorRetryButton.setOnClickListener(mRetryClickListener);

		ViewTreeObserver viewTreeObserver = mFragmentContainer.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);

		mWeatherView = view.findViewById(R.id.weather);
		mWeatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
		mWeatherContentPhrases = (RelativeLayout) view.findViewById(R.id.weather_content_phrases);
		mWeatherPhraseDefaultSize = getResources().getDimension(R.dimen.weather_phrase_text_size);
		mWeatherPhraseLineSmall = (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase_small, null);

		for (int i = 0; i < mWeatherPhraseIds.length; i++)
		{
			mWeatherPhraseLines[i] = (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase, null);
			mWeatherPhraseLines[i].setId(mWeatherPhraseIds[i]);

			if (i > 0)
			{
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.BELOW, mWeatherPhraseIds[i - 1]);
				layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.weather_phrase_negative_margin);

				mWeatherPhraseLines[i].setLayoutParams(layoutParams);
			}
		}

		mWeatherExtendedChooser = view.findViewById(R.id.weather_extended_chooser);
		mWeatherExtendedChooserIconFirst = (ImageView) view.findViewById(R.id.weather_extended_chooser_icon_first);
		mWeatherExtendedChooserIconSecond = (ImageView) view.findViewById(R.id.weather_extended_chooser_icon_second);
		mWeatherExtendedChooserIconThird = (ImageView) view.findViewById(R.id.weather_extended_chooser_icon_third);
		// The first day starts selected to match bindWeatherExtended(DAY_FIRST), which runs on
		// every successful load.
		mWeatherExtendedChooserIconFirst.setSelected(true);

		mWeatherExtendedChooserTextFirst = (TextView) view.findViewById(R.id.weather_extended_chooser_text_first);
		mWeatherExtendedChooserTextSecond = (TextView) view.findViewById(R.id.weather_extended_chooser_text_second);
		mWeatherExtendedChooserTextThird = (TextView) view.findViewById(R.id.weather_extended_chooser_text_third);
		mWeatherExtendedChooserTextFirst.setSelected(true);

		mWeatherExtended = view.findViewById(R.id.weather_extended);
		mWeatherExtendedTriangle = (FrameLayout) view.findViewById(R.id.weather_extended_triangle);

		mWeatherExtendedDay = (TextSwitcher) view.findViewById(R.id.weather_extended_day);
		mWeatherExtendedSummary = (TextSwitcher) view.findViewById(R.id.weather_extended_summary);
		mWeatherExtendedIcon = (ImageSwitcher) view.findViewById(R.id.weather_extended_icon);
		mWeatherExtendedTemp = (TextSwitcher) view.findViewById(R.id.weather_extended_temp);
		mWeatherExtendedTempMin = (TextSwitcher) view.findViewById(R.id.weather_extended_temp_min);
		mWeatherExtendedLocality = (TextSwitcher) view.findViewById(R.id.weather_extended_locality);

		// Each switcher needs its factory before setText or setImageDrawable, because the factory
		// supplies the child views it swaps between.
		mWeatherExtendedDay.setFactory(mWeatherDetailTextFactory);
		mWeatherExtendedSummary.setFactory(mWeatherDetailTextStandoutFactory);
		mWeatherExtendedIcon.setFactory(mImageFactory);
		mWeatherExtendedTemp.setFactory(mTempTextFactory);
		mWeatherExtendedTempMin.setFactory(mTempTextSmallFactory);
		mWeatherExtendedLocality.setFactory(mWeatherDetailTextFactory);

		mSocial = view.findViewById(R.id.weather_social);
		ImageView socialIconFacebook = (ImageView) view.findViewById(R.id.weather_social_icon_facebook);
		ImageView socialIconTwitter = (ImageView) view.findViewById(R.id.weather_social_icon_twitter);
		ImageView socialIconInstagram = (ImageView) view.findViewById(R.id.weather_social_icon_instagram);
		ImageView socialIconOther = (ImageView) view.findViewById(R.id.weather_social_icon_other);

		// All four share icons use one listener, which picks the target app by view id.
		socialIconFacebook.setOnClickListener(mSocialNetworkClickListener);
		socialIconTwitter.setOnClickListener(mSocialNetworkClickListener);
		socialIconInstagram.setOnClickListener(mSocialNetworkClickListener);
		socialIconOther.setOnClickListener(mSocialNetworkClickListener);

		return view;
	}

	/**
	 * resetViews clears any content left from before the stop. BIND_AUTO_CREATE starts the service
	 * if needed. The connection callback then triggers the first loadWeather. This binding is
	 * paired with unbindService in onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		resetViews();

        Intent serviceIntent = new Intent(getActivity(), WeatherService.class);
        getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Marking the weather stale here does not fetch anything by itself; the next loadWeather call
	 * (service connection, retry or an owner) does.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		mIsPaused = false;
		mIsWeatherStale = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		mIsPaused = true;
	}

	/**
	 * Unbinding and cancelling the subscription keep service results from arriving while the
	 * fragment is stopped.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

        getActivity().unbindService(mConnection);
        if (mWeatherSubscription != null)
        {
            mWeatherSubscription.unsubscribe();
        }
	}

	/**
	 * Lets owning code force the next loadWeather to fetch again.
	 */
	public void setWeatherStale()
	{
		mIsWeatherStale = true;
	}

	/**
	 * Fetches only when the service is bound and the data is stale. Otherwise it just clears the
	 * tracker's canceled flag, so dragging works again. On valid weather, the callback binds the
	 * main view, then the chooser, then day one of the extended panel, and clears the stale flag.
	 */
	public void loadWeather()
	{
        if (mWeatherService != null && mIsWeatherStale)
        {
			resetViews();

            // The service keeps one subscription per callback: the previous fetch's callback is
            // dropped, and the refresh below brings the result (the cache when still valid).
            if (mWeatherSubscription != null)
            {
                mWeatherSubscription.unsubscribe();
            }
            mWeatherSubscription = mWeatherService.fetchWeather(new WeatherCallback()
			{
				@Override
				public void onStart()
				{
					showLoading();
					mIsNewPhrase = true;
				}

                @Override
                public void onWeather(Weather weather)
				{
					mWeather = weather;

                    // The callback can arrive after the fragment is detached. Without isAdded, the
                    // bind methods would call getActivity and getResources with no activity
                    // attached.
                    if (!isAdded() || mWeather == null || !mWeather.isValid())
					{
						showError();
					}

					else
					{
						showSuccess();
						bindWeather();
						bindWeatherExtendedChooser();
						bindWeatherExtended(DAY_FIRST);
						mIsWeatherStale = false;
					}
				}

				@Override
				public void onComplete()
				{
					showError();
				}

				protected void showLoading()
				{
					mLoadingView.setVisibility(View.VISIBLE);
					mErrorView.setVisibility(View.GONE);
				}

				protected void showSuccess()
				{
					mLoadingView.setVisibility(View.GONE);
					mErrorView.setVisibility(View.GONE);
				}

				protected void showError()
				{
					mLoadingView.setVisibility(View.GONE);
					mErrorView.setVisibility(View.VISIBLE);
				}
			}, true);
			mWeatherService.refreshWeather();
		}

		else if (mVerticalTransitionTouchTracker != null)
		{
			mVerticalTransitionTouchTracker.setWasCanceled(false);
		}
	}

	@Override
	public void onProductServicePurchaseUpdate()
	{
		showUpsellStep();
	}

	/**
	 * Shows the current icon and rebuilds the phrase from the reused line views. Seven title
	 * lines, for example, would show only the first five. The subline is placed below the last
	 * line used: with three lines, i ends at 3 and it sits below phrase_line_3. For a new phrase,
	 * all these views fade in one after another after the delay, and the result is then captured
	 * to disk.
	 */
	protected void bindWeather()
	{
		mWeatherIcon.setImageDrawable(null);
        mWeatherIcon.setImageDrawable(getActivity().getResources().getDrawable(mWeather.getForecast().getCurrently().getIconDrawableResId(true)));

		mWeatherContentPhrases.removeAllViews();
		final AuthenticWeather.Response.Phrase weatherPhrase = mWeather.getPhrase();

		if (weatherPhrase != null)
		{
			// The background comes from the phrase's color string; Color.parseColor throws
			// IllegalArgumentException for a string it cannot parse.
			mWeatherView.setBackgroundColor(Color.parseColor(weatherPhrase.getBackground()));

			final List<TextView> textViews = new ArrayList<>();
			int i = 0;

			for (String line : weatherPhrase.getHtmlTitleLines())
			{
				if (i >= mWeatherPhraseIds.length)
				{
					break;
				}

				TextView textView = mWeatherPhraseLines[i];
				textView.setVisibility(mIsNewPhrase ? View.INVISIBLE : View.VISIBLE);
				textView.setText(Html.fromHtml(line));
				// Pixel unit, because the default size was read with getDimension. For example, a
				// 40px default with a 1.5 font scale gives 60px.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWeatherPhraseDefaultSize * weatherPhrase.getFontScale().floatValue());

				textViews.add(textView);
				mWeatherContentPhrases.addView(textView);

				i++;
			}

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, mWeatherPhraseIds[i - 1]);
			mWeatherPhraseLineSmall.setVisibility(mIsNewPhrase ? View.INVISIBLE : View.VISIBLE);
			mWeatherPhraseLineSmall.setText(weatherPhrase.getSubline());
			mWeatherPhraseLineSmall.setLayoutParams(layoutParams);
			textViews.add(mWeatherPhraseLineSmall);
			mWeatherContentPhrases.addView(mWeatherPhraseLineSmall);

			if (mIsNewPhrase)
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The runnable fires 500 ms later, when the fragment may already be
						// detached.
						if (isAdded())
						{
							AnimUtil.animateChain(getActivity(), R.anim.fade_in_and_up, textViews, new AnimUtil.ChainAnimationCompletedListener()
							{
								@Override
								public void onChainAnimationComplete()
								{
									captureScreenShot();
								}
							});
						}
					}
				}, DELAY_WEATHER_PHRASE);
			}
		}
	}

	/**
	 * Fills the three day icons and wires their clicks. Each click slides the triangle under the
	 * chosen icon and, only if the day actually changes, moves the selection state and rebinds the
	 * panel. A repeated click on the current day only moves the triangle.
	 */
	protected void bindWeatherExtendedChooser()
	{
		mWeatherExtendedChooserIconFirst.setImageDrawable(getActivity().getResources().getDrawable(mWeather.getForecast().getDay(DAY_FIRST).getIconDrawableResId(false)));
		mWeatherExtendedChooserIconSecond.setImageDrawable(getActivity().getResources().getDrawable(mWeather.getForecast().getDay(DAY_SECOND).getIconDrawableResId(false)));
		mWeatherExtendedChooserIconThird.setImageDrawable(getActivity().getResources().getDrawable(mWeather.getForecast().getDay(DAY_THIRD).getIconDrawableResId(false)));

		mWeatherExtendedChooserIconFirst.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mWeatherExtendedTriangle.animate().translationX(0f).start();

				if (mCurrentDay != DAY_FIRST)
				{
					mWeatherExtendedChooserIconFirst.setSelected(true);
					mWeatherExtendedChooserIconSecond.setSelected(false);
					mWeatherExtendedChooserIconThird.setSelected(false);
					mWeatherExtendedChooserTextFirst.setSelected(true);
					mWeatherExtendedChooserTextSecond.setSelected(false);
					mWeatherExtendedChooserTextThird.setSelected(false);

					bindWeatherExtended(DAY_FIRST);
				}
			}
		});

		// The screen position is read once, at bind time, and reused by every click. For example,
		// with the icon at x 300 and an offset of 20, the triangle moves to translationX 320.
		final int[] secondIconLocation = new int[2];
		mWeatherExtendedChooserIconSecond.getLocationOnScreen(secondIconLocation);
		mWeatherExtendedChooserIconSecond.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mWeatherExtendedTriangle.animate()
						.translationX(secondIconLocation[0] + getResources().getDimensionPixelSize(R.dimen.weather_extended_triangle_offset))
						.start();

				if (mCurrentDay != DAY_SECOND)
				{
					mWeatherExtendedChooserIconFirst.setSelected(false);
					mWeatherExtendedChooserIconSecond.setSelected(true);
					mWeatherExtendedChooserIconThird.setSelected(false);
					mWeatherExtendedChooserTextFirst.setSelected(false);
					mWeatherExtendedChooserTextSecond.setSelected(true);
					mWeatherExtendedChooserTextThird.setSelected(false);

					bindWeatherExtended(DAY_SECOND);
				}
			}
		});

		final int[] thirdIconLocation = new int[2];
		mWeatherExtendedChooserIconThird.getLocationOnScreen(thirdIconLocation);
		mWeatherExtendedChooserIconThird.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mWeatherExtendedTriangle.animate()
						.translationX(thirdIconLocation[0] + getResources().getDimensionPixelSize(R.dimen.weather_extended_triangle_offset))
						.start();

				if (mCurrentDay != DAY_THIRD)
				{
					mWeatherExtendedChooserIconFirst.setSelected(false);
					mWeatherExtendedChooserIconSecond.setSelected(false);
					mWeatherExtendedChooserIconThird.setSelected(true);
					mWeatherExtendedChooserTextFirst.setSelected(false);
					mWeatherExtendedChooserTextSecond.setSelected(false);
					mWeatherExtendedChooserTextThird.setSelected(true);

					bindWeatherExtended(DAY_THIRD);
				}
			}
		});
	}

	/**
	 * Renders one forecast day into the switchers. mCurrentDay still holds the previous day until
	 * the last line, which decides whether to animate and which way to slide.
	 */
	protected void bindWeatherExtended(int day)
	{
		ForecastIo.Forecast.Day weatherDay = mWeather.getForecast().getDay(day);
		TransitionDrawable weatherExtendedBackground = (TransitionDrawable) mWeatherExtended.getBackground();

		// Fires only when hotness changes. A hot day after a mild one starts the transition, a
		// mild day after a hot one reverses it, and two hot days in a row leave it alone.
		if (weatherDay.isHot() && !isWeatherExtendedCurrentDayHot)
		{
			isWeatherExtendedCurrentDayHot = true;
			weatherExtendedBackground.startTransition(getResources().getInteger(android.R.integer.config_longAnimTime));
		}

		else if (!weatherDay.isHot() && isWeatherExtendedCurrentDayHot)
		{
			isWeatherExtendedCurrentDayHot = false;
			weatherExtendedBackground.reverseTransition(getResources().getInteger(android.R.integer.config_longAnimTime));
		}

		// After a reset, mCurrentDay is DAY_NONE, so the first bind replaces content without
		// animation.
		if (mCurrentDay >= 0)
		{
			Animation inFade = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			Animation outFade = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			Animation inSlide;
			// Moving to a later day, for example 0 to 2, slides the new icon in from the right and
			// the old one out to the left; moving to an earlier day mirrors this.
			if (mCurrentDay < day)
			{
				inSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
			}

			else
			{
				inSlide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
			}

			Animation outSlide;
			if (mCurrentDay < day)
			{
				outSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
			}

			else
			{
				outSlide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
			}

			mWeatherExtendedDay.setInAnimation(inFade);
			mWeatherExtendedDay.setOutAnimation(outFade);
			mWeatherExtendedSummary.setInAnimation(inFade);
			mWeatherExtendedSummary.setOutAnimation(outFade);
			mWeatherExtendedIcon.setInAnimation(inSlide);
			mWeatherExtendedIcon.setOutAnimation(outSlide);
			mWeatherExtendedTemp.setInAnimation(inFade);
			mWeatherExtendedTemp.setOutAnimation(outFade);
			mWeatherExtendedTempMin.setInAnimation(inFade);
			mWeatherExtendedTempMin.setOutAnimation(outFade);
			mWeatherExtendedLocality.setInAnimation(inFade);
			mWeatherExtendedLocality.setOutAnimation(outFade);
		}

		mWeatherExtendedDay.setText(weatherDay.getDayName());
		mWeatherExtendedSummary.setText(weatherDay.getSummary());

		// Math.round rounds halves upward, so 21.5 shows as 22 and -0.5 shows as 0.
		mWeatherExtendedTemp.setText(Integer.toString((int) Math.round(weatherDay.getTemperatureMax().doubleValue())));
		mWeatherExtendedTempMin.setText(Integer.toString((int) Math.round(weatherDay.getTemperatureMin().doubleValue())));

		mWeatherExtendedLocality.setText(mWeatherLocation.getLocality());
		mWeatherExtendedIcon.setImageDrawable(getActivity().getResources().getDrawable(weatherDay.getIconDrawableResId(true)));

		mCurrentDay = day;
	}

	/**
	 * A non-pro user gets at most one check per instance, run in the background. A stored count of
	 * 0 is raised to 1 without showing anything. A count of 1 always shows the dialog. A count of
	 * 2 (SHOW_UPSELL_MAX) shows it only when the random draw equals 3. Each showing raises the
	 * count, so from count 3 on, nothing is shown. Pro users see the congrats dialog only the
	 * first time the seen flag is read as false.
	 */
	protected void showUpsellStep()
	{
		if (!isPro() && !mIsUpSellAlreadyShown)
		{
			mIsUpSellAlreadyShown = true;

			AsyncTask<Void, Void, Boolean> tryToShowUpsellTask = new AsyncTask<Void, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{
					boolean isUpSell = false;

					if (!isAdded())
					{
						return null;
					}

					int upSellCount = WeatherSettingsFragment.getUpsellCount(getActivity());

					if (upSellCount == 0)
					{
						WeatherSettingsFragment.incrementUpsellCount(getActivity());
					}

					int randIndex = RandomUtils.randomInt(1, 5);

					if (upSellCount == 1)
					{
						isUpSell = true;
					}

					else if (upSellCount > 1 && upSellCount <= SHOW_UPSELL_MAX && randIndex == 3)
					{
						isUpSell = true;
					}

					return isUpSell;
				}

				@Override
				protected void onPostExecute(Boolean shouldTryToShowUpsell)
				{
					if (isAdded() && !mIsPaused && shouldTryToShowUpsell)
					{
						WeatherSettingsFragment.incrementUpsellCount(getActivity());

						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						UpsellDialogFragment upsellDialog = new UpsellDialogFragment();
						upsellDialog.setProductStatusActivity(getProductStatusActivity());
						upsellDialog.show(fragmentTransaction, getUpsellDialogTag());
					}
				}
			};

			tryToShowUpsellTask.execute();
		}

		else if (isPro())
		{
			AsyncTask<Void, Void, Boolean> tryToShowCongratsUpsellTask = new AsyncTask<Void, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{
					if (!isAdded())
					{
						return null;
					}

					boolean seenCongrats = WeatherSettingsFragment.getSeenCongrats(getActivity());
					// The flag is set before the dialog is shown, so a congrats dialog skipped
					// while paused is not offered again.
					WeatherSettingsFragment.setSeenCongrats(getActivity(), true);

					return seenCongrats;
				}

				@Override
				protected void onPostExecute(Boolean seenCongrats)
				{
					if (isAdded() && !mIsPaused && !seenCongrats)
					{
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						DialogFragment congratsUpsellDialog = new CongratsDialog();
						congratsUpsellDialog.show(fragmentTransaction, getUpsellDialogTag());
					}
				}
			};

			tryToShowCongratsUpsellTask.execute();
		}
	}

	/**
	 * The null checks let this run before views or the tracker exist; the tracker is only built
	 * after the first layout. Resetting mCurrentDay makes the next extended bind skip its switch
	 * animation.
	 */
	protected void resetViews()
	{
		if (mWeatherIcon != null)
		{
			mWeatherIcon.setImageDrawable(null);
		}

		if (mWeatherContentPhrases != null)
		{
			mWeatherContentPhrases.removeAllViews();
		}

		if (mVerticalTransitionTouchTracker != null)
		{
			mVerticalTransitionTouchTracker.setWasCanceled(false);
		}

		mCurrentDay = DAY_NONE;
	}

	/**
	 * Runs once per new phrase. It renders the phrase container over the phrase's background color
	 * into the share file that the social buttons send.
	 */
	protected void captureScreenShot()
	{
		if (mIsNewPhrase)
		{
			mIsNewPhrase = false;

			ImageUtil.captureViewImage(mWeatherContentPhrases, mWeather.getPhrase().getBackground(), new File(mExternalDir, SCREEN_SHOT_IMAGE));
		}
	}

	/**
	 * Runs on every layout pass but builds the tracker only on the first one, once the chooser and
	 * social views have measured heights to pass in.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			if (mVerticalTransitionTouchTracker == null)
			{
				mVerticalTransitionTouchTracker = new VerticalTouchUtil(
						getActivity(),
						mWeatherExtendedChooser.getMeasuredHeight(),
						mSocial.getMeasuredHeight(),
						OVER_SCROLL_DISTANCE);

				mVerticalTransitionTouchTracker.setListener(mTransitionListener);

				// Every event goes to the tracker, and returning false lets the container still
				// detect long clicks. On release, the detail entry is popped, so a detail view
				// opened by a long press closes when the finger lifts.
				mFragmentContainer.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (!mIsPaused)
						{
							mVerticalTransitionTouchTracker.onTouch(v, event);

							switch (event.getAction())
							{
								case MotionEvent.ACTION_UP:

									getFragmentManager().popBackStack(BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									break;
							}
						}

						return false;
					}

				});

				mFragmentContainer.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						// Ignored during a drag or before weather has loaded. The detail fragment
						// receives the weather, the x position of the icon's right edge and the
						// locality.
						if (!mIsPaused && !mIsTransitioning && mWeather != null)
						{
							Bundle bundle = new Bundle();
							bundle.putParcelable(WeatherDetailFragment.ARGUMENT_WEATHER, mWeather);
							bundle.putFloat(WeatherDetailFragment.ARGUMENT_WEATHER_ICON_START_X, mWeatherIcon.getX() + mWeatherIcon.getWidth());
							bundle.putString(WeatherDetailFragment.ARGUMENT_WEATHER_LOCALITY, mWeather.getWeatherLocation().getLocality());

							WeatherDetailFragment weatherDetailFragment = new WeatherDetailFragment();
							weatherDetailFragment.setArguments(bundle);

							getFragmentManager().beginTransaction()
									.setCustomAnimations(
											R.anim.weather_detail_in,
											R.anim.weather_detail_out,
											R.anim.weather_detail_in,
											R.anim.weather_detail_out)
									.replace(R.id.fragment_container, weatherDetailFragment)
									.addToBackStack(BACK_STACK)
									.commit();
						}

						return false;
					}
				});
			}
		}
	};

	/**
	 * Each factory inflates its layout with no parent; the switcher calls it for each child it
	 * swaps between.
	 */
	private ViewSwitcher.ViewFactory mWeatherDetailTextFactory = new ViewSwitcher.ViewFactory()
	{
		@Override
		public View makeView()
		{
			return getActivity().getLayoutInflater().inflate(R.layout.weather_detail_text, null);
		}
	};

	private ViewSwitcher.ViewFactory mWeatherDetailTextStandoutFactory = new ViewSwitcher.ViewFactory()
	{
		@Override
		public View makeView()
		{
			return getActivity().getLayoutInflater().inflate(R.layout.weather_detail_text_standout, null);
		}
	};

	private ViewSwitcher.ViewFactory mTempTextFactory = new ViewSwitcher.ViewFactory()
	{
		@Override
		public View makeView()
		{
			return getActivity().getLayoutInflater().inflate(R.layout.temp_text, null);
		}
	};

	private ViewSwitcher.ViewFactory mTempTextSmallFactory = new ViewSwitcher.ViewFactory()
	{
		@Override
		public View makeView()
		{
			return getActivity().getLayoutInflater().inflate(R.layout.temp_text_small, null);
		}
	};

	private ViewSwitcher.ViewFactory mImageFactory = new ViewSwitcher.ViewFactory()
	{
		@Override
		public View makeView()
		{
			return getActivity().getLayoutInflater().inflate(R.layout.weather_icon_image, null);
		}
	};

	/**
	 * Calls loadWeather, which fetches only if the service is bound and the data is still stale.
	 */
	private View.OnClickListener mRetryClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			loadWeather();
		}
	};

	/**
	 * Shares the saved phrase image and the phrase text. Three icons pin a target package. The
	 * remaining icon leaves the package null, so TextUtils.isEmpty sends it to the chooser
	 * whatever isPackageInstalled returns. A pinned app that is not installed also falls back to
	 * the chooser, with the package cleared. Any exception is only printed.
	 */
	private View.OnClickListener mSocialNetworkClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				File imageFileToShare = new File(mExternalDir, SCREEN_SHOT_IMAGE);
				Uri uri = Uri.fromFile(imageFileToShare);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sendIntent.putExtra(Intent.EXTRA_TEXT, mWeather.getPhrase().getAsSingleLine() + " #authenticweather");
				sendIntent.setType("image/jpg");

				switch (view.getId())
				{
					case R.id.weather_social_icon_facebook:

						sendIntent.setPackage("com.facebook.katana");
						break;

					case R.id.weather_social_icon_twitter:

						sendIntent.setPackage("com.twitter.android");
						break;

					case R.id.weather_social_icon_instagram:

						sendIntent.setPackage("com.instagram.android");
						break;
				}

				boolean isPackageInstalled = PackageUtil.isPackageInstalled(getActivity(), sendIntent.getPackage());

				if (isPackageInstalled && !TextUtils.isEmpty(sendIntent.getPackage()))
				{
					startActivity(sendIntent);
				}

				else
				{
					sendIntent.setPackage(null);
					startActivity(Intent.createChooser(sendIntent, "Share Your Authentic Weather"));
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * The cast works because the service hands back a WeatherBinder. Storing the service before
	 * calling loadWeather lets its bound check pass, which starts the first fetch.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder)
		{
			WeatherBinder binder = (WeatherBinder) serviceBinder;
			mWeatherService = binder.getService();
			loadWeather();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
		}
	};
}
