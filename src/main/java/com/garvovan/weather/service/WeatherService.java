/*
 * Bound and started service that keeps the current weather, refreshes it from two remote APIs, and
 * republishes each result. refreshWeather either zips a forecast request with a phrase request
 * into one Weather or reuses the cached weather while it is fresh, and pushes the outcome (null on
 * failure) into weatherSubject. The subscriber that onCreate attaches to that subject stores the
 * latest value, saves it to prefs and sends a WEATHER_UPDATE broadcast. Bound clients reach the
 * service through WeatherBinder and call fetchWeather to get the replayed latest value and later
 * ones. onCreate must run first, because fetchWeather and refreshWeather both use weatherSubject
 * and prefs.
 */
package com.garvovan.weather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garvovan.weather.Registry;
import com.garvovan.weather.WeatherPreferences;
import com.garvovan.weather.api.AuthenticWeather;
import com.garvovan.weather.api.ForecastIo;
import com.garvovan.weather.c.SchedulerUtils;
import com.garvovan.weather.d.PhraseSelector;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.model.WeatherLocation;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func2;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class WeatherService extends Service {

  private final IBinder binder = new WeatherBinder(this);
  private final AuthenticWeather weatherApi = AuthenticWeather.Factory.createService();
  private final ForecastIo forecastApi = ForecastIo.Factory.createService();

  WeatherPreferences prefs;
  /**
   * Re-entry guard. refreshWeather sets it on entry and does nothing while it is set; only
   * completion or error of the refresh stream clears it.
   */
  boolean updating;
  /**
   * Latest value emitted through weatherSubject, possibly null. It is seeded from prefs and is
   * what Observable.just re-emits when the cache is still valid.
   */
  Weather weather;
  /**
   * Replay subject of size one, so each new subscriber at once gets the most recent emission, null
   * included.
   */
  Subject<Weather, Weather> weatherSubject;
  /**
   * Milliseconds when a valid Weather was last built. isCacheValid measures expiry from it.
   */
  long lastUpdateTime;
  /**
   * Unit of the latest non-null weather. It is compared with the unit currently chosen in prefs,
   * so a unit change invalidates the cache.
   */
  ForecastIo.UnitType unitType;

  /**
   * Subscribes the given {@link WeatherCallback} to the weather held by this service.
   *
   * @param callback A {@link WeatherCallback}
   * @return the subscription for the given callback
   */
  public Subscription fetchWeather(final WeatherCallback callback) {
    return fetchWeather(callback, false);
  }

  /**
   * With updateFirst, skip(1) drops the replayed current value, so the callback sees only the next
   * emission, such as the result of a refresh. onStart runs before subscribing, and both error and
   * completion map to onComplete.
   */
  public Subscription fetchWeather(final WeatherCallback callback, boolean updateFirst) {
    callback.onStart();
    return weatherSubject
      .skip(updateFirst ? 1 : 0)
      .subscribe(new Subscriber<Weather>() {
        @Override public void onCompleted() { callback.onComplete(); }
        @Override public void onError(Throwable e) { callback.onComplete(); }
        @Override public void onNext(Weather weather) { callback.onWeather(weather); }
      });
  }

  public void refreshWeather() {
    // A call made while a refresh is in flight is ignored instead of queued.
    if (!updating) {
      updating = true;

      final WeatherLocation location = prefs.getActiveLocation();
      // A null active location makes needsUpdate false, so the current weather, possibly null, is
      // simply re-emitted.
      final boolean needsUpdate = (location != null && !isCacheValid(location));
      final ForecastIo.UnitType unit = prefs.getTemperatureUnit(location);
      // Pro selects the pro phrase endpoint and sends 1 as the last forecast argument.
      final boolean pro = prefs.isPurchasedPro();

      // Request the forecast and the phrases together, or reuse the cached weather.
      Observable<Weather> result = needsUpdate
        ? SchedulerUtils.observeOnMain(Observable.zip(
            SchedulerUtils.observeOnMain(forecastApi.forecast(
                location.getLocation().getLatitude(),
                location.getLocation().getLongitude(),
                unit,
                location.getCountryCodeSlug(),
                location.getAdminAreaSlug(),
                location.getSubAdminAreaSlug(),
                location.getLocalitySlug(),
                location.getPostalCodeSlug(),
                pro ? 1 : 0)),
            SchedulerUtils.observeOnMain(pro ? weatherApi.proPhrases() : weatherApi.phrases()),
            new Func2<ForecastIo.Forecast, AuthenticWeather.Response, Weather>() {
              // Runs once both requests have emitted. It pairs the forecast with a phrase picked
              // from the phrase list for the current conditions.
              @Override public Weather call(ForecastIo.Forecast forecast,
                                                              AuthenticWeather.Response phraseResponse) {
                Weather weather = new Weather(
                    location,
                    forecast,
                    PhraseSelector.selectPhrase(phraseResponse.getPhrases(), forecast.getCurrently())
                );

                // Only a valid result moves lastUpdateTime, so an invalid one leaves the cache age
                // unchanged.
                if (weather.isValid()) {
                  lastUpdateTime = System.currentTimeMillis();
                }

                return weather;
              }
            }))
        : Observable.just(weather);

      result.subscribe(new Subscriber<Weather>() {
        @Override public void onCompleted() {
          updating = false;
        }
        // Clearing updating here is what lets a later refreshWeather try again after a network
        // failure.
        @Override public void onError(Throwable e) {
          updating = false;
          // Let observers know that we didn't get good weather.
          weatherSubject.onNext(null);
        }
        // The cached path also passes through here, so a still-valid weather is emitted, broadcast
        // and saved again.
        @Override public void onNext(Weather weather) {
          if (weather != null && weather.isValid()) {
            // Pass the weather up the stack!
            weatherSubject.onNext(weather);
          } else {
            // Let observers know that we didn't get good weather.
            weatherSubject.onNext(null);
          }
        }
      });
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override public void onCreate() {
    super.onCreate();

    // State is restored from prefs before the subject exists, so the seeded value and the cache
    // check both see the saved weather, time and unit.
    prefs = Registry.get().getSettings();
    weather = prefs.getWeather();
    lastUpdateTime = prefs.getLastFetched();
    unitType = prefs.getLastFetchedUnitType();

    weatherSubject = SchedulerUtils.observeOnMainSubject(ReplaySubject.<Weather>createWithSize(1));
    // Because the subject replays, the subscriber added below receives this seeded value too. A
    // saved null therefore produces an error broadcast at creation.
    weatherSubject.onNext(weather);

    weatherSubject.subscribe(new Subscriber<Weather>() {
      @Override public void onCompleted() { }
      @Override public void onError(Throwable e) {
        broadcastError("Weather observable called onError!");
      }
      // Every emission, null included, is handed to prefs together with lastUpdateTime and
      // unitType; saveWeather ignores a null, so a failure keeps the saved weather.
      @Override public void onNext(Weather weather) {
        WeatherService.this.weather = weather;
        if (WeatherService.this.weather != null) {
          // The unit comes from the fetched forecast itself, so isCacheValid compares against what
          // was actually downloaded.
          unitType = weather.getForecast().getCurrently().getUnitType();
          broadcastWeather();
        } else {
          broadcastError("Created Weather model object was not valid!");
        }

        prefs.saveWeather(WeatherService.this.weather);
        prefs.setLastFetched(lastUpdateTime);
        prefs.setLastFetchedUnitType(unitType);
      }
    });
  }

  /**
   * Only the WEATHER_SYNC action triggers a refresh. A null intent or null action is ignored, and
   * START_STICKY asks the system to recreate the service after it is killed.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    if (intent != null) {
      if (intent.getAction() != null) {
        if (intent.getAction().equals("com.garvovan.weather.service.action.WEATHER_SYNC")) {
          refreshWeather();
        }
      }
    }

    return START_STICKY;
  }

  /*
   * True if the cached weather is valid, still within the cache expiry threshold, has the same unit type
   * and is for the same locality
   */
  protected boolean isCacheValid(WeatherLocation location) {
    final ForecastIo.UnitType unit = prefs.getTemperatureUnit(location);
    // Pro weather expires after 600000 ms (10 minutes), otherwise after 1200000 ms (20 minutes).
    // For example, with lastUpdateTime 1000000 and no pro purchase, the cache holds until 2200000.
    final int expiry = prefs.isPurchasedPro() ? 60 * 10 * 1000 : 60 * 20 * 1000;

    Log.d("AuthenticWeather", "Weather cache expires at " + (lastUpdateTime + expiry) + ", current time is: " + System.currentTimeMillis());

    // Every condition must pass. The locality match reads location, so the caller must pass a
    // non-null one, as refreshWeather does.
    return lastUpdateTime + expiry > System.currentTimeMillis()
      && unitType != null
      && unitType.equals(unit)
      && weather != null
      && weather.isValid()
      && weather.getWeatherLocation() != null
      && weather.getWeatherLocation().getLocality() != null
      && weather.getWeatherLocation().getLocality().equals(location.getLocality());
  }

  /**
   * Receivers tell success from failure by the ERROR_INDICATOR flag. Only this success broadcast
   * carries the weather itself.
   */
  protected void broadcastWeather() {
    Intent weatherIntent = new Intent("com.garvovan.weather.service.action.WEATHER_UPDATE");
    weatherIntent.putExtra("com.garvovan.weather.service.extra.WEATHER", weather);
    weatherIntent.putExtra("com.garvovan.weather.service.extra.ERROR_INDICATOR", false);
    weatherIntent.putExtra("com.garvovan.weather.service.extra.ERROR_MESSAGE", "");
    sendBroadcast(weatherIntent);
  }

  /**
   * Carries no weather extra, only the flag and message, so receivers keep whatever they last
   * showed.
   */
  protected void broadcastError(String error) {
    Intent weatherIntent = new Intent("com.garvovan.weather.service.action.WEATHER_UPDATE");
    weatherIntent.putExtra("com.garvovan.weather.service.extra.ERROR_INDICATOR", true);
    weatherIntent.putExtra("com.garvovan.weather.service.extra.ERROR_MESSAGE", error);
    sendBroadcast(weatherIntent);
  }
}
