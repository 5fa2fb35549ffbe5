/*
 * Shows the current weather and a three-day forecast, and drives them with gestures. onStart binds
 * to WeatherService, and onServiceConnected subscribes through fetchWeather with a callback that
 * switches between the loading, error and content states. Each non-null result rebuilds the icon,
 * the phrase lines, the forecast chooser and the extended day panel. Touches on the container go
 * to a pinch detector, which opens the location picker once the pinch passes halfway, and to a
 * swipe controller that slides four panels together; a long press opens a detail fragment. The
 * flags isPaused, isScaling, isScaleEnded and isUpdating keep these gestures apart. After the
 * phrase animation ends, the phrase container is saved as a JPEG that the share buttons attach.
 */
package com.garvovan.weather.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.garvovan.weather.LocationPickerActivity;
import com.garvovan.weather.R;
import com.garvovan.weather.Registry;
import com.garvovan.weather.billing.BaseBillingFragment;
import com.garvovan.weather.api.AuthenticWeather.Response.Phrase;
import com.garvovan.weather.api.ForecastIo.Forecast.Day;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherLocation;
import com.garvovan.weather.service.WeatherBinder;
import com.garvovan.weather.service.WeatherCallback;
import com.garvovan.weather.service.WeatherService;
import com.garvovan.weather.d.AnimationHelper;
import com.garvovan.weather.d.DoneCallback;
import com.garvovan.weather.d.Edge;
import com.garvovan.weather.util.ImageUtil;
import com.garvovan.weather.d.PackageUtils;
import com.garvovan.weather.d.SwipeEvent;
import com.garvovan.weather.d.SwipeGestureListener;
import com.garvovan.weather.d.SwipeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * settings, used in onResume and showWeather, is not declared here, so it is inherited from the
 * superclass chain.
 */
public class WeatherFragment extends BaseBillingFragment {
	View weatherContainer;
	private View loadingView;
	private View errorView;
	View weatherView;
	View locationView;
	ImageView weatherIcon;
	private RelativeLayout phraseContainer;
	private float phraseTextSize;
	private TextView sublineView;
	View chooserView;
	ImageView chooserIconFirst;
	ImageView chooserIconSecond;
	ImageView chooserIconThird;
	TextView chooserTextFirst;
	TextView chooserTextSecond;
	TextView chooserTextThird;
	View extendedPanel;
	FrameLayout extendedTriangle;
	private TextSwitcher extendedDay;
	private TextSwitcher extendedSummary;
	private ImageSwitcher extendedIcon;
	private TextSwitcher extendedTemp;
	private TextSwitcher extendedTempMin;
	private TextSwitcher extendedLocality;
	private TextView locationName;
	View socialPanel;
	Handler handler;
	/**
	 * True while a swipe is in its UPDATE phase and false once it completes; a long press does
	 * nothing while it is true.
	 */
	boolean isUpdating;
	/**
	 * Set by onResume and onPause; while it is true, touches are ignored and the delayed refresh
	 * from the retry button is skipped.
	 */
	boolean isPaused;
	/**
	 * True between onScaleBegin and onScaleEnd; while it is true, touches bypass the swipe
	 * controller and a long press does nothing.
	 */
	boolean isScaling;
	/**
	 * True from the end of a pinch until the settle animation finishes, so a new pinch cannot
	 * start during the settle.
	 */
	boolean isScaleEnded;
	/**
	 * Set during a pinch once it is at least halfway to the minimum scale; read when the settle
	 * animation ends to decide whether to open the location picker.
	 */
	boolean pickLocationPending;
	/**
	 * Records which end of the extended panel's TransitionDrawable is showing, so selectDay runs
	 * the transition only when the hot state changes.
	 */
	private boolean isHot;
	WeatherService weatherService;
	Subscription serviceSubscription;
	private Subscription settingsSubscription;
	SwipeGestureListener panelController;
	Weather weather;
	ScaleGestureDetector scaleDetector;
	private WeatherLocation weatherLocation;
	/**
	 * -1 means no day is shown yet; selectDay then sets the switcher texts without in and out
	 * animations.
	 */
	int selectedIndex = -1;
	File imageDir;
	/**
	 * Running pinch scale, clamped to 0.8..1.05 and reset to 1 when each pinch ends.
	 */
	float scale = 1f;
	
	/**
	 * Caps the phrase at five lines; the ids let each line's RelativeLayout BELOW rule point at
	 * the line before it.
	 */
	private int[] phraseLineIds = {
			R.id.phrase_line_1,
			R.id.phrase_line_2,
			R.id.phrase_line_3,
			R.id.phrase_line_4,
			R.id.phrase_line_5,
	};
	
	private TextView[] phraseViews = new TextView[phraseLineIds.length];
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// Directory for the share image, written by shareImage and attached by the share listener.
		imageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_weather, container, false);
		weatherContainer = view.findViewById(R.id.fragment_container);
		loadingView = view.findViewById(R.id.loading);
		errorView = view.findViewById(R.id.error);
		view.findViewById(R.id.retry_button).setOnClickListener(retryClickListener);
		weatherContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		weatherView = view.findViewById(R.id.weather);
		weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
		locationView = view.findViewById(R.id.location);
		phraseContainer = (RelativeLayout) view.findViewById(R.id.weather_content_phrases);
		phraseTextSize = getResources().getDimension(R.dimen.weather_phrase_text_size);
		// Inflated once with no parent and added again on each showWeather, after removeAllViews
		// has detached it.
		sublineView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase_small, null);
		for (int i = 0; i < phraseLineIds.length; i++) {
			phraseViews[i] = (TextView) getActivity().getLayoutInflater().inflate(R.layout.phrase, null);
			phraseViews[i].setId(phraseLineIds[i]);
			// Every line after the first is placed below the previous one, with its top margin
			// taken from a dimension; the first line keeps default parameters.
			if (i > 0) {
				LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.addRule(RelativeLayout.BELOW, phraseLineIds[i - 1]);
				layout.topMargin = getResources().getDimensionPixelSize(R.dimen.weather_phrase_negative_margin);
				phraseViews[i].setLayoutParams(layout);
			}
		}
		chooserView = view.findViewById(R.id.weather_extended_chooser);
		chooserIconFirst = (ImageView) view.findViewById(R.id.weather_extended_chooser_icon_first);
		chooserIconSecond = (ImageView) view.findViewById(R.id.weather_extended_chooser_icon_second);
		chooserIconThird = (ImageView) view.findViewById(R.id.weather_extended_chooser_icon_third);
		// The first day starts selected, matching the selectDay(0) call made when weather arrives.
		chooserIconFirst.setSelected(true);
		chooserTextFirst = (TextView) view.findViewById(R.id.weather_extended_chooser_text_first);
		chooserTextSecond = (TextView) view.findViewById(R.id.weather_extended_chooser_text_second);
		chooserTextThird = (TextView) view.findViewById(R.id.weather_extended_chooser_text_third);
		chooserTextFirst.setSelected(true);
		extendedPanel = view.findViewById(R.id.weather_extended);
		extendedTriangle = (FrameLayout) view.findViewById(R.id.weather_extended_triangle);
		extendedDay = (TextSwitcher) view.findViewById(R.id.weather_extended_day);
		extendedSummary = (TextSwitcher) view.findViewById(R.id.weather_extended_summary);
		extendedIcon = (ImageSwitcher) view.findViewById(R.id.weather_extended_icon);
		extendedTemp = (TextSwitcher) view.findViewById(R.id.weather_extended_temp);
		extendedTempMin = (TextSwitcher) view.findViewById(R.id.weather_extended_temp_min);
		extendedLocality = (TextSwitcher) view.findViewById(R.id.weather_extended_locality);
		// The factories must be set before any setText or setImageDrawable call on these
		// switchers, because the switchers build their child views from them.
		extendedDay.setFactory(detailTextFactory);
		extendedSummary.setFactory(standoutTextFactory);
		extendedIcon.setFactory(iconFactory);
		extendedTemp.setFactory(tempTextFactory);
		extendedTempMin.setFactory(smallTempTextFactory);
		extendedLocality.setFactory(detailTextFactory);
		socialPanel = view.findViewById(R.id.weather_social);
		ImageView facebookIcon = (ImageView) view.findViewById(R.id.weather_social_icon_facebook);
		ImageView twitterIcon = (ImageView) view.findViewById(R.id.weather_social_icon_twitter);
		ImageView instagramIcon = (ImageView) view.findViewById(R.id.weather_social_icon_instagram);
		ImageView otherIcon = (ImageView) view.findViewById(R.id.weather_social_icon_other);
		facebookIcon.setOnClickListener(shareClickListener);
		twitterIcon.setOnClickListener(shareClickListener);
		instagramIcon.setOnClickListener(shareClickListener);
		otherIcon.setOnClickListener(shareClickListener);
		locationName = (TextView) view.findViewById(R.id.location_name);
		return view;
	}

	@Override public void onStart() {
		super.onStart();
		// Clears the views left from the previous start, resets the day selection and unlocks the
		// swipe controller if one exists.
		resetViews();
		// Every emission from the registry subject triggers a refresh; the boolean it carries is
		// not used.
		settingsSubscription = Registry.get().getSubject().subscribe(new Action1<Boolean>() {
			@Override public void call(Boolean hasLocationChanged) {
				refreshWeather();
			}
		});
		// Binding is asynchronous; the weather fetch starts in onServiceConnected.
		getActivity().bindService(new Intent(getActivity(), WeatherService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override public void onResume() {
		super.onResume();
		isPaused = false;
		// Reread on each resume; selectDay shows this location's locality rather than the
		// weather's own.
		weatherLocation = settings.getActiveLocation();
		// Returns the container to full size with the weather showing, since a completed pinch
		// leaves it at 0.8 with the location view showing when the picker opens.
		weatherContainer.setScaleX(1f);
		weatherContainer.setScaleY(1f);
		weatherView.setAlpha(1f);
		locationView.setAlpha(0f);
	}
	@Override public void onPause() {
		super.onPause();
		isPaused = true;
	}
	@Override public void onStop() {
		super.onStop();
		// Reverses onStart: stops the settings subscription, unbinds the service and ends the
		// weather subscription if one was made.
		settingsSubscription.unsubscribe();
		getActivity().unbindService(serviceConnection);
		if (serviceSubscription != null) {
			serviceSubscription.unsubscribe();
		}
	}
	
	/**
	 * Runs on every layout pass but builds the controllers only once. It waits for layout because
	 * SwipeGestureListener receives the measured heights of the chooser and social panels, which
	 * are not known in onCreateView.
	 */
	private OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {
		@Override public void onGlobalLayout() {
			if (panelController == null || scaleDetector == null) {
				panelController = new SwipeGestureListener(getActivity(), chooserView.getMeasuredHeight(), socialPanel.getMeasuredHeight(), 25f);
				panelController.setListener(panelListener);
				scaleDetector = new ScaleGestureDetector(getActivity(), new SimpleOnScaleGestureListener() {
					@Override public boolean onScale(ScaleGestureDetector detector) {
						// Multiplies the running scale by the detector's factor and clamps the
						// result. t maps 1 to 0 and 0.8 to 1. For example, a factor of 0.85 from
						// 1.0 gives scale 0.85, t = 0.15/0.2 = 0.75, so the picker is pending. A
						// scale of 1.05 gives t = -0.25, clamped to 0.
						scale = Math.max(0.8f, Math.min(scale*detector.getScaleFactor(), 1.05f));
						float t = Math.max(0f, Math.min(1f, (1f - scale)/(1f - 0.8f)));
						pickLocationPending = t >= 0.5f;
						weatherContainer.setScaleX(scale);
						weatherContainer.setScaleY(scale);
						weatherView.setAlpha(1f - t);
						locationView.setAlpha(t);
						return super.onScale(detector);
					}
					@Override public boolean onScaleBegin(ScaleGestureDetector detector) {
						isScaling = true;
						// Locks the swipe controller so a two-finger pinch does not also move the
						// panels.
						panelController.setLocked(true);
						return super.onScaleBegin(detector);
					}
					@Override public void onScaleEnd(ScaleGestureDetector detector) {
						isScaling = false;
						isScaleEnded = true;
						// Resetting here makes the next pinch start from 1, whatever value the
						// animation is heading to.
						scale = 1f;
						// Settles the view into one of two states: shrunk to 0.8 with the location
						// view showing, or back to full size with the weather showing.
						weatherView.animate().alpha(pickLocationPending ? 0f : 1f).start();
						locationView.animate().alpha(pickLocationPending ? 1 : 0).start();
						weatherContainer
								.animate()
								.setDuration(250)
								.scaleX(pickLocationPending ? 0.8f : 1f)
								.scaleY(pickLocationPending ? 0.8f : 1f)
								.setInterpolator(new OvershootInterpolator())
								.setListener(new AnimatorListenerAdapter() {
									@Override public void onAnimationEnd(Animator animation) {
										// Clears the settle flag so pinches are accepted again;
										// the picker opens only after the overshoot animation has
										// finished.
										isScaleEnded = false;
										if (pickLocationPending) {
											pickLocationPending = false;
											Intent intent = new Intent(getActivity(), LocationPickerActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											startActivity(intent);
										}
									}
								})
								.start();
						super.onScaleEnd(detector);
					}
				});
				// Sends each event to the pinch detector first and to the swipe controller only
				// when no pinch is active. It returns false so the view's long-click handling
				// still receives the events.
				weatherContainer.setOnTouchListener(new OnTouchListener() {
					@Override public boolean onTouch(View v, MotionEvent event) {
						if (!isPaused) {
							if (!isScaleEnded) {
								scaleDetector.onTouchEvent(event);
							}
							if (!isScaling) {
								panelController.onTouch(v, event);
								switch (event.getAction()) {
									case MotionEvent.ACTION_UP:
										// On every finger lift, pops the back-stack entry added by
										// the long press together with everything above it, which
										// closes any open detail fragment.
										getFragmentManager().popBackStack("com.garvovan.weather.backstack.main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
										break;
								}
							}
						}
						return false;
					}
				});
				weatherContainer.setOnLongClickListener(new OnLongClickListener() {
					@Override public boolean onLongClick(View v) {
						// Opens the detail view only when no pinch, swipe or pause is in progress
						// and weather has loaded.
						if (!isPaused && !isUpdating && !isScaling && weather != null) {
							Bundle args = new Bundle();
							args.putParcelable("com.garvovan.weather.WeatherDetailFragment.argument.weather", weather);
							// The detail fragment receives the right edge of the weather icon as
							// its starting X.
							args.putFloat("com.garvovan.weather.WeatherDetailFragment.argument.weatherIconStartX", weatherIcon.getX() + weatherIcon.getWidth());
							args.putString("com.garvovan.weather.WeatherDetailFragment.argument.weatherLocality", weather.getWeatherLocation().getLocality());
							WeatherDetailFragment detail = new WeatherDetailFragment();
							detail.setArguments(args);
							getFragmentManager().beginTransaction()
												.setCustomAnimations(R.animator.weather_detail_in, R.animator.weather_detail_out, R.animator.weather_detail_in, R.animator.weather_detail_out)
												.replace(R.id.fragment_container, detail)
												.addToBackStack("com.garvovan.weather.backstack.main")
												.commit();
						}
						return false;
					}
				});
			}
		}
	};
	
	SwipeListener panelListener = new SwipeListener() {
		@Override public void onSwipe(SwipeEvent event) {
			// translate the panels as you pull it down
			switch(event.getPhase()) {
			// While dragging, all four panels move by the same offset with no animation.
			case UPDATE:
				isUpdating = true;
				chooserView.setTranslationY(event.getOffset());
				weatherView.setTranslationY(event.getOffset());
				extendedPanel.setTranslationY(event.getOffset());
				socialPanel.setTranslationY(event.getOffset());
				updateDetailVisibility(event);
				break;
			// On release, each panel animates to its final offset with overshoot; the chooser and
			// social panels use a stronger tension of 2.
			case COMPLETE:
				isUpdating = false;
				chooserView
						.animate()
						.translationY(event.getOffset())
						.setInterpolator(new OvershootInterpolator(2));
				weatherView
						.animate()
						.translationY(event.getOffset())
						.setInterpolator(new OvershootInterpolator());
				extendedPanel
						.animate()
						.translationY(event.getOffset())
						.setInterpolator(new OvershootInterpolator());
				socialPanel
						.animate()
						.translationY(event.getOffset() + 1)
						.setInterpolator(new OvershootInterpolator(2));
				updateDetailVisibility(event);
				break;
			}
		}
		// The extended panel is visible only for a swipe from the TOP edge, where its alpha
		// follows the swipe progress; any other edge hides it and resets its alpha to 0.
		protected void updateDetailVisibility(SwipeEvent event) {
			if (event.getEdge().equals(Edge.TOP)) {
				extendedPanel.setAlpha(event.getProgress());
				extendedPanel.setVisibility(View.VISIBLE);
			} else {
				extendedPanel.setAlpha(0f);
				extendedPanel.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Each factory inflates a fresh view per call, because a switcher needs two children to swap
	 * between.
	 */
	private ViewFactory detailTextFactory = new ViewFactory() {
		@Override public View makeView() {
			return getActivity().getLayoutInflater().inflate(R.layout.weather_detail_text, null);
		}
	};
	
	private ViewFactory standoutTextFactory = new ViewFactory() {
		@Override public View makeView() {
			return getActivity().getLayoutInflater().inflate(R.layout.weather_detail_text_standout, null);
		}
	};
	
	private ViewFactory tempTextFactory = new ViewFactory() {
		@Override public View makeView() {
			return getActivity().getLayoutInflater().inflate(R.layout.temp_text, null);
		}
	};
	
	private ViewFactory smallTempTextFactory = new ViewFactory() {
		@Override public View makeView() {
			return getActivity().getLayoutInflater().inflate(R.layout.temp_text_small, null);
		}
	};
	
	private ViewFactory iconFactory = new ViewFactory() {
		@Override public View makeView() {
			return getActivity().getLayoutInflater().inflate(R.layout.weather_icon_image, null);
		}
	};
	
	/**
	 * Shows the loading view at once, then refreshes after 500 ms unless the fragment has been
	 * paused by then.
	 */
	private OnClickListener retryClickListener = new OnClickListener() {
		@Override public void onClick(View v) {
			showLoading();
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					if (!isPaused) {
						refreshWeather();
					}
				}
			}, 500L);
		}
	};
	
	/**
	 * Builds an ACTION_SEND with the saved phrase image and the phrase text plus a hashtag. Three
	 * of the icons target a specific app package; the fourth leaves the package unset. Any
	 * exception, for example from a null weather, is printed rather than propagated.
	 */
	private OnClickListener shareClickListener = new OnClickListener() {
		@Override public void onClick(View v) {
			try {
				File shareImage = new File(imageDir, "authentic-weather-share.jpg");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImage));
				shareIntent.putExtra(Intent.EXTRA_TEXT, weather.getPhrase().getAsSingleLine() + " #authenticweather");
				shareIntent.setType("image/jpg");
				switch(v.getId()) {
				case R.id.weather_social_icon_facebook:
					shareIntent.setPackage("com.facebook.katana");
					break;
				case R.id.weather_social_icon_twitter:
					shareIntent.setPackage("com.twitter.android");
					break;
				case R.id.weather_social_icon_instagram:
					shareIntent.setPackage("com.instagram.android");
					break;
				}
				// The app is launched directly only when a package was set and is reported
				// installed; otherwise the package is cleared and a system chooser is shown.
				if (PackageUtils.isPackageInstalled(getActivity(), shareIntent.getPackage()) && !TextUtils.isEmpty(shareIntent.getPackage())) {
					startActivity(shareIntent);
				} else {
					shareIntent.setPackage(null);
					startActivity(Intent.createChooser(shareIntent, "Share Your Authentic Weather"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * With the service bound, asks it to refresh. Before binding, it only unlocks the swipe
	 * controller.
	 */
	public void refreshWeather() {
		if (weatherService != null) {
			weatherService.refreshWeather();
		} else if (panelController != null) {
			panelController.setLocked(false);
		}
	}
	
	/**
	 * Keeps the service reference, subscribes with a callback that maps the fetch lifecycle onto
	 * the loading, error and content views, then requests a refresh.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName className, IBinder service) {
			WeatherBinder binder = (WeatherBinder) service;
			weatherService = binder.getService();
			serviceSubscription = weatherService.fetchWeather(new WeatherCallback() {
				@Override public void onWeather(Weather result) {
					weather = result;
					// A null result, or a fragment no longer attached, goes to onComplete, which
					// shows the error view.
					if (isAdded() && result != null) {
						// resetViews sets selectedIndex to -1 first, so selectDay(0) fills the
						// switchers without animation. The icons and listeners are set before the
						// day is selected.
						resetViews();
						showContent();
						showWeather();
						setForecastIcons();
						selectDay(0);
					} else {
						onComplete();
					}
				}
				@Override public void onStart() {
					showLoading();
				}
				@Override public void onComplete() {
					showError();
				}
			}, true);
			refreshWeather();
		}
		// Nothing is cleared on disconnect; weatherService keeps its last reference.
		@Override public void onServiceDisconnected(ComponentName className) {}
	};
	
	/**
	 * Sets the current-conditions icon, the phrase background color and up to five HTML phrase
	 * lines. The subline goes under the last filled line. The lines start invisible and fade in
	 * one after another after a 250 ms delay.
	 */
	protected void showWeather() {
		weatherIcon.setImageDrawable(null);
		weatherIcon.setImageDrawable(getActivity().getResources().getDrawable(weather.getForecast().getCurrently().getIconDrawableResId(true)));
		phraseContainer.removeAllViews();
		Phrase phrase = weather.getPhrase();
		if (phrase != null) {
			weatherView.setBackgroundColor(Color.parseColor(phrase.getBackground()));
			String[] phraseLines = phrase.getHtmlTitleLines();
			int i = 0;
			final List<View> animatedViews = new ArrayList<View>();
			for (String line : phraseLines) {
				if (i < phraseLineIds.length) {
					TextView phraseLine = phraseViews[i];
					phraseLine.setVisibility(View.INVISIBLE);
					phraseLine.setText(Html.fromHtml(line));
					// The base phrase size in pixels is multiplied by the phrase's font scale; for
					// example, 40 px at a scale of 1.5 gives 60 px.
					phraseLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, phraseTextSize*phrase.getFontScale().floatValue());
					animatedViews.add(phraseLine);
					phraseContainer.addView(phraseLine);
					i++;
				} else {
					break;
				}
			}
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// i now counts the filled lines, so i - 1 is the last one used; with three lines, the
			// subline sits below phrase_line_3.
			lineParams.addRule(RelativeLayout.BELOW, phraseLineIds[i - 1]);
			sublineView.setVisibility(View.INVISIBLE);
			sublineView.setText(phrase.getSubline());
			sublineView.setLayoutParams(lineParams);
			animatedViews.add(sublineView);
			phraseContainer.addView(sublineView);
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					// The delayed task checks isAdded because the fragment may have detached
					// during the delay. The share image is captured only after every view has
					// finished fading in.
					if (isAdded()) {
						AnimationHelper.animateSequence(getActivity(), R.anim.fade_in_and_up, animatedViews, new DoneCallback() {
							@Override public void onDone() {
								shareImage();
							}
						});
					}
				}
			}, 250L);
		}
		// Shows a fixed label when no location has been picked, otherwise the weather's locality.
		locationName.setText(settings.hasNoSelectedLocation() ? "Your Current Location" : weather.getWeatherLocation().getLocality());
	}
	
	/**
	 * Fills the three chooser icons from forecast days 0 to 2 and sets their listeners. Each click
	 * moves the triangle even when that day is already selected, but changes the selection only
	 * when the day differs.
	 */
	protected void setForecastIcons() {
		chooserIconFirst.setImageDrawable(getActivity().getResources().getDrawable(weather.getForecast().getDay(0).getIconDrawableResId(false)));
		chooserIconSecond.setImageDrawable(getActivity().getResources().getDrawable(weather.getForecast().getDay(1).getIconDrawableResId(false)));
		chooserIconThird.setImageDrawable(getActivity().getResources().getDrawable(weather.getForecast().getDay(2).getIconDrawableResId(false)));
		chooserIconFirst.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				extendedTriangle.animate().translationX(0f).start();
				if (selectedIndex != 0) {
					chooserIconFirst.setSelected(true);
					chooserIconSecond.setSelected(false);
					chooserIconThird.setSelected(false);
					chooserTextFirst.setSelected(true);
					chooserTextSecond.setSelected(false);
					chooserTextThird.setSelected(false);
					selectDay(0);
				}
			}
		});
		chooserIconSecond.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				int[] location = new int[2];
				chooserIconSecond.getLocationOnScreen(location);
				// Centers the triangle under the icon using its screen X. For example, an icon at
				// x = 300 with width 80 gives 340 plus the offset dimension.
				extendedTriangle.animate().translationX(location[0] + chooserIconSecond.getWidth()/2 + getResources().getDimensionPixelSize(R.dimen.weather_extended_triangle_offset)).start();
				if (selectedIndex != 1) {
					chooserIconFirst.setSelected(false);
					chooserIconSecond.setSelected(true);
					chooserIconThird.setSelected(false);
					chooserTextFirst.setSelected(false);
					chooserTextSecond.setSelected(true);
					chooserTextThird.setSelected(false);
					selectDay(1);
				}
			}
		});
		chooserIconThird.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				int[] location = new int[2];
				chooserIconThird.getLocationOnScreen(location);
				extendedTriangle.animate().translationX(location[0] + chooserIconThird.getWidth()/2 + getResources().getDimensionPixelSize(R.dimen.weather_extended_triangle_offset)).start();
				if (selectedIndex != 2) {
					chooserIconFirst.setSelected(false);
					chooserIconSecond.setSelected(false);
					chooserIconThird.setSelected(true);
					chooserTextFirst.setSelected(false);
					chooserTextSecond.setSelected(false);
					chooserTextThird.setSelected(true);
					selectDay(2);
				}
			}
		});
	}
	
	/**
	 * Fills the extended panel for one forecast day and switches the panel background between its
	 * two states when the day's hot flag differs from isHot. When a day was already shown, texts
	 * fade and the icon slides left or right, depending on whether the new index is higher.
	 */
	protected void selectDay(int index) {
		Day day = weather.getForecast().getDay(index);
		TransitionDrawable transition = (TransitionDrawable) extendedPanel.getBackground();
		if (day.isHot() && !isHot) {
			isHot = true;
			transition.startTransition(getResources().getInteger(android.R.integer.config_longAnimTime));
		} else if (!day.isHot() && isHot) {
			isHot = false;
			transition.reverseTransition(getResources().getInteger(android.R.integer.config_longAnimTime));
		}
		if (selectedIndex >= 0) {
			Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			// Moving to a later day (for example, from 0 to 2) slides the new icon in from the
			// right and the old one out to the left; moving back does the reverse.
			Animation imageIn = index > selectedIndex ? AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right) : AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
			Animation imageOut = index > selectedIndex ? AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left) : AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
			extendedDay.setInAnimation(fadeIn);
			extendedDay.setOutAnimation(fadeOut);
			extendedSummary.setInAnimation(fadeIn);
			extendedSummary.setOutAnimation(fadeOut);
			extendedIcon.setInAnimation(imageIn);
			extendedIcon.setOutAnimation(imageOut);
			extendedTemp.setInAnimation(fadeIn);
			extendedTemp.setOutAnimation(fadeOut);
			extendedTempMin.setInAnimation(fadeIn);
			extendedTempMin.setOutAnimation(fadeOut);
			extendedLocality.setInAnimation(fadeIn);
			extendedLocality.setOutAnimation(fadeOut);
		}
		extendedDay.setText(day.getDayName());
		extendedSummary.setText(day.getSummary());
		// Math.round returns a long, which is cast to int; for example, 21.5 shows as 22 and -0.5
		// shows as 0.
		extendedTemp.setText(Integer.toString((int) Math.round(day.getTemperatureMax())));
		extendedTempMin.setText(Integer.toString((int) Math.round(day.getTemperatureMin())));
		extendedLocality.setText(this.weatherLocation.getLocality());
		extendedIcon.setImageDrawable(getActivity().getResources().getDrawable(day.getIconDrawableResId(true)));
		// Updated last, so the direction and animation checks above compare against the day that
		// was previously shown.
		selectedIndex = index;
	}
	
	/**
	 * The null checks allow this to run before the views or the swipe controller exist; the
	 * controller is only created on the first layout pass.
	 */
	protected void resetViews() {
		if (weatherIcon != null) {
			weatherIcon.setImageDrawable(null);
		}
		if (phraseContainer != null) {
			phraseContainer.removeAllViews();
		}
		if (panelController != null) {
			panelController.setLocked(false);
		}
		selectedIndex = -1;
	}
	
	/**
	 * Only the loading and error overlays are toggled; the weather views underneath stay as they
	 * are.
	 */
	protected void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}
	
	protected void showContent() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}
	
	protected void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Writes the phrase container, drawn over the phrase background color, to the same file name
	 * that the share listener attaches.
	 */
	protected void shareImage() {
		File shareImage = new File(imageDir, "authentic-weather-share.jpg");
		ImageUtil.captureViewImage(phraseContainer, weather.getPhrase().getBackground(), shareImage);
	}
}
