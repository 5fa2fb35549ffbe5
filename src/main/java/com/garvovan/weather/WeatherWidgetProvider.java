/*
 * Draws the home-screen weather widgets and keeps them refreshing through a chain of broadcasts.
 * The UPDATE alarm starts either a location fetch or a weather sync. The location broadcast then
 * leads to a sync or an error, and the weather broadcast carries a Weather parcel that gets drawn.
 * Each view, whether placeholder, error or weather, is inflated from widget_weather_view and drawn
 * into a bitmap. That bitmap goes into a widget_weather RemoteViews, whose background colour comes
 * from that widget's theme and alpha. Every broadcast received while widgets exist re-arms one
 * update alarm.
 */
package com.garvovan.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garvovan.weather.d.RandomUtils;
import com.garvovan.weather.d.TextWrapper;
import com.garvovan.weather.d.WidgetPrefs;
import com.garvovan.weather.d.WidgetTheme;
import com.garvovan.weather.model.Weather;
import com.garvovan.weather.service.LocationService;
import com.garvovan.weather.service.WeatherService;
import com.google.common.base.Joiner;

import java.util.Calendar;

public class WeatherWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// refreshWidgets works on all widgets of this provider, not only the appWidgetIds passed
		// in.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		refreshWidgets(context);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The base class dispatches the standard widget broadcasts, such as APPWIDGET_UPDATE to
		// onUpdate, before the custom actions below are checked.
		super.onReceive(context, intent);

		final WeatherPreferences settings = new WeatherPreferences(context.getApplicationContext());
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		final ComponentName component = new ComponentName(context, WeatherWidgetProvider.class);
		final int[] appWidgetIds = manager.getAppWidgetIds(component);
		// With no widgets placed, nothing is fetched and no alarm is re-armed, so the refresh
		// chain stops here.
		if (appWidgetIds.length != 0) {
			if ("com.garvovan.weather.widget.action.UPDATE".equals(intent.getAction())) {
				// When hasNoSelectedLocation() is true, the refresh goes through the location
				// service first. Its WEATHER_UPDATE_LOCATION broadcast, handled in the next
				// branch, then starts the weather sync.
				if (settings.hasNoSelectedLocation()) {
					startLocationFetch(context);
				} else {
					startWeatherSync(context);
				}
			} else if ("com.garvovan.weather.service.action.WEATHER_UPDATE_LOCATION".equals(intent.getAction())) {
				if (intent.getBooleanExtra("com.garvovan.weather.service.extra.ERROR_INDICATOR", false)) {
					showError(context, context.getString(R.string.fetching_weather_error_widget));
				} else {
					startWeatherSync(context);
				}
			} else if ("com.garvovan.weather.service.action.WEATHER_UPDATE".equals(intent.getAction())) {
				final boolean error = intent.getBooleanExtra("com.garvovan.weather.service.extra.ERROR_INDICATOR", false);
				// The Weather parcel is read before the error check but is used only when the
				// error flag is false.
				final Weather weather = intent.getParcelableExtra("com.garvovan.weather.service.extra.WEATHER");
				if (!error) {
					showWeather(context, weather);
				} else {
					showError(context, context.getString(R.string.fetching_weather_error_widget));
				}
			}

			// This runs for every broadcast that reaches the provider while widgets exist,
			// including system widget broadcasts, so each one pushes the next alarm further out.
			scheduleUpdate(context);
		}
	}

	protected static void refreshWidgets(final Context context) {
		// Placeholders are pushed synchronously before the fetch starts. Widgets keep the fetching
		// message until a later broadcast replaces it.
		showPlaceholders(context);
		startLocationFetch(context);
	}

	protected static void showWeather(final Context context, final Weather weather) {
		// Inflating, measuring and drawing run in doInBackground, off the main thread. The one
		// inflated layout is reused for every widget id.
		new AsyncTask<Void, Void, Void>() {

			AppWidgetManager appWidgetManager;
			int[] appWidgetIds;

			RelativeLayout layout;
			ImageView iconView;
			TextView tempView;
			TextView phraseView;
			TextView sublineView;

			RemoteViews views;
			Bitmap bitmap;
			Canvas canvas;

			@Override
			protected Void doInBackground(final Void... params) {
				appWidgetManager = AppWidgetManager.getInstance(context);
				final ComponentName component = new ComponentName(context, WeatherWidgetProvider.class);
				appWidgetIds = appWidgetManager.getAppWidgetIds(component);
				if (appWidgetIds.length != 0) {

					layout = (RelativeLayout) inflateWidgetLayout(context);
					layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					iconView = (ImageView) layout.findViewById(R.id.weather_icon);
					tempView = (TextView) layout.findViewById(R.id.weather_temp);
					phraseView = (TextView) layout.findViewById(R.id.weather_phrase);
					sublineView = (TextView) layout.findViewById(R.id.weather_phrase_subline);

					iconView.setImageDrawable(context.getResources().getDrawable(weather.getForecast().getCurrently().getIconDrawableResId(false)));
					// For a floating-point temperature, intValue() drops the fraction, so 21.8
					// shows as 21°.
					tempView.setText(Integer.toString(weather.getForecast().getCurrently().getTemperature().intValue()) + "°");
					phraseView.setText(Joiner.on("\n").join(weather.getPhrase().getTitleLines()));
					// Each line count is set to the number of joined lines, so each TextView is
					// exactly that many lines tall.
					phraseView.setLines(weather.getPhrase().getTitleLines().length);
					// The subline is wrapped by TextWrapper with width 35, and lines.length then
					// sets the view's height in lines.
					final String[] lines = TextWrapper.wrap(weather.getPhrase().getSubline(), 35);
					sublineView.setText(Joiner.on("\n").join(lines));
					sublineView.setLines(lines.length);

					// The size is computed once, before the loop. Every widget's bitmap uses that
					// size, even though the loop later changes colours, the icon and the
					// visibility of the temperature.
					layout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

					// Each widget gets its own bitmap, drawn with its theme, so no widget keeps the
					// pixels of another widget's theme or temperature
					for (int id : appWidgetIds) {
						bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
						canvas = new Canvas(bitmap);

						final WidgetTheme theme = WidgetPrefs.getTheme(context, id);
						final int bgAlpha = WidgetPrefs.getAlpha(context, id);
						final boolean displayTemp = WidgetPrefs.isDisplayTemp(context, id);

						// In HSV, white is (0,0,1) and black is (0,0,0). HSVToColor with bgAlpha
						// keeps that alpha, so LIGHT with alpha 128 gives half-transparent white.
						// The one-argument form used for the text colour is fully opaque.
						float[] white = new float[3];
						float[] black = new float[3];
						Color.RGBToHSV(255, 255, 255, white);
						Color.RGBToHSV(0, 0, 0, black);

						final int bgColor = Color.HSVToColor(bgAlpha, WidgetTheme.LIGHT.equals(theme) ? white : black);
						final int textColor = Color.HSVToColor(WidgetTheme.LIGHT.equals(theme) ? black : white);

						// getIconDrawableResId gets true only for DARK. Any other theme gets
						// false, while the colours above treat every theme other than LIGHT as
						// dark.
						iconView.setImageDrawable(context.getResources().getDrawable(weather.getForecast().getCurrently().getIconDrawableResId(WidgetTheme.DARK.equals(theme))));
						tempView.setVisibility(displayTemp ? View.VISIBLE : View.GONE);
						tempView.setTextColor(textColor);
						phraseView.setTextColor(textColor);
						sublineView.setTextColor(textColor);

						layout.draw(canvas);
						final Intent openIntent = new Intent(context, LocationActivity.class);
						// Request code 0 and no flags give every widget the same PendingIntent for
						// opening LocationActivity.
						final PendingIntent pendingIntentRequest = PendingIntent.getActivity(context.getApplicationContext(), 0, openIntent, 0);

						views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
						views.setInt(R.id.weather_widget_container, "setBackgroundColor", bgColor);
						// Here the click target is the whole container, whereas buildWidgetViews
						// attaches it only to the image view.
						views.setOnClickPendingIntent(R.id.weather_widget_container, pendingIntentRequest);
						views.setImageViewBitmap(R.id.weather, bitmap);

						appWidgetManager.updateAppWidget(id, views);
					}
				}
				return null;
			}
		}.execute();
	}

	protected static void showPlaceholders(final Context context) {
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		final ComponentName component = new ComponentName(context, WeatherWidgetProvider.class);
		// Each widget gets its own RemoteViews because theme and alpha are read per id.
		for (int id : manager.getAppWidgetIds(component)) {
			RemoteViews views = buildPlaceholderViews(context, id);
			pushViews(manager, id, views);
		}
	}

	protected static void showError(final Context context, String error) {
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		final ComponentName component = new ComponentName(context, WeatherWidgetProvider.class);
		for (int id : manager.getAppWidgetIds(component)) {
			RemoteViews views = buildErrorViews(context, error, id);
			pushViews(manager, id, views);
		}
	}

	/**
	 * Same colour rule as showWeather: LIGHT gives a white background at the stored alpha with
	 * black text, and any other theme gives black with white text. The icon is clear_day or
	 * clear_day_white.
	 */
	protected static RemoteViews buildPlaceholderViews(Context context, int appWidgetId) {
		final WidgetTheme theme = WidgetPrefs.getTheme(context, appWidgetId);
		final int bgAlpha = WidgetPrefs.getAlpha(context, appWidgetId);

		float[] white = new float[3];
		float[] black = new float[3];
		Color.RGBToHSV(255, 255, 255, white);
		Color.RGBToHSV(0, 0, 0, black);

		final int bgColor = Color.HSVToColor(bgAlpha, WidgetTheme.LIGHT.equals(theme) ? white : black);
		final int textColor = Color.HSVToColor(WidgetTheme.LIGHT.equals(theme) ? black : white);

		RelativeLayout layout = (RelativeLayout) inflateWidgetLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView img = (ImageView) layout.findViewById(R.id.weather_icon);
		img.setImageDrawable(WidgetTheme.LIGHT.equals(theme) ? context.getResources().getDrawable(R.drawable.clear_day) : context.getResources().getDrawable(R.drawable.clear_day_white));
		TextView text = (TextView) layout.findViewById(R.id.weather_phrase);
		text.setTextColor(textColor);
		// Multi-line mode lets the fetching message wrap instead of being cut to one line.
		text.setSingleLine(false);
		text.setText(context.getString(R.string.fetching_weather_widget));

		return buildWidgetViews(context, layout, appWidgetId, bgColor);
	}

	protected static RemoteViews buildErrorViews(Context context, String error, int appWidgetId) {
		final WidgetTheme theme = WidgetPrefs.getTheme(context, appWidgetId);
		final int bgAlpha = WidgetPrefs.getAlpha(context, appWidgetId);

		float[] white = new float[3];
		float[] black = new float[3];
		Color.RGBToHSV(255, 255, 255, white);
		Color.RGBToHSV(0, 0, 0, black);

		final int bgColor = Color.HSVToColor(bgAlpha, WidgetTheme.LIGHT.equals(theme) ? white : black);
		final int textColor = Color.HSVToColor(WidgetTheme.LIGHT.equals(theme) ? black : white);

		RelativeLayout layout = (RelativeLayout) inflateWidgetLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView img = (ImageView) layout.findViewById(R.id.weather_icon);
		img.setImageDrawable(WidgetTheme.LIGHT.equals(theme) ? context.getResources().getDrawable(R.drawable.rain) : context.getResources().getDrawable(R.drawable.rain_white));
		TextView text = (TextView) layout.findViewById(R.id.weather_phrase);
		text.setTextColor(textColor);
		text.setSingleLine(false);
		// The error string is parsed as HTML, so markup in the string resource is rendered rather
		// than shown as literal text.
		text.setText(Html.fromHtml(error));

		return buildWidgetViews(context, layout, appWidgetId, bgColor);
	}

	protected static void pushViews(AppWidgetManager manager, int id, RemoteViews views) {
		manager.updateAppWidget(id, views);
	}

	protected static View inflateWidgetLayout(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the XML root's layout params are not applied, which is why each
		// caller sets FrameLayout params after inflating.
		return inflater.inflate(R.layout.widget_weather_view, null);
	}

	/**
	 * Shared by the placeholder and error paths. It renders the view, puts the bitmap into
	 * widget_weather with the background colour, and makes the image open LocationActivity.
	 */
	protected static RemoteViews buildWidgetViews(Context context, View view, int appWidgetId, int bgColor) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
		views.setInt(R.id.weather_widget_container, "setBackgroundColor", bgColor);
		views.setImageViewBitmap(R.id.weather, renderToBitmap(view));

		final Intent openIntent = new Intent(context, LocationActivity.class);
		final PendingIntent pendingIntentRequest = PendingIntent.getActivity(context.getApplicationContext(), 0, openIntent, 0);
		views.setOnClickPendingIntent(R.id.weather, pendingIntentRequest);

		return views;
	}

	/**
	 * The bitmap size equals the measured size, so the view must measure to a non-zero width and
	 * height for createBitmap to succeed.
	 */
	protected static Bitmap renderToBitmap(View view) {
		view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * onReceive handles the WEATHER_UPDATE_LOCATION broadcast for this fetch: its boolean extra
	 * com.garvovan.weather.service.extra.ERROR_INDICATOR is true when no location was found.
	 */
	private static void startLocationFetch(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), LocationService.class);
		intent.setAction("com.garvovan.weather.service.action.WEATHER_FETCH_LOCATION");
		context.startService(intent);
	}

	/**
	 * The result comes back as the WEATHER_UPDATE broadcast, which onReceive turns into
	 * showWeather or showError.
	 */
	private static void startWeatherSync(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), WeatherService.class);
		intent.setAction("com.garvovan.weather.service.action.WEATHER_SYNC");
		context.startService(intent);
	}

	public static void scheduleUpdate(final Context context) {
		// Pro status is read from preferences each time, so a purchase changes the interval at the
		// next scheduling.
		final boolean paidUser = new WeatherPreferences(context.getApplicationContext()).isPurchasedPro();
		final Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		// Next refresh after a random delay: 25-30 minutes for paid users, 55-60 minutes otherwise
		time.add(Calendar.SECOND, RandomUtils.randomInt(paidUser ? 25 * 60 : 55 * 60, paidUser ? 30 * 60 : 60 * 60));
		// Cancelling first leaves at most one pending update alarm. AlarmManager.set would also
		// replace an alarm with an equal PendingIntent.
		cancelUpdate(context);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, time.getTimeInMillis(), createUpdateIntent(context));
	}

	/**
	 * This works because createUpdateIntent builds an equal PendingIntent each time, with the same
	 * action and request code 0.
	 */
	public static void cancelUpdate(final Context context) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createUpdateIntent(context));
	}

	public static PendingIntent createUpdateIntent(final Context context) {
		// FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this action. The intent
		// carries only the UPDATE action that onReceive checks.
		return PendingIntent.getBroadcast(context, 0, new Intent("com.garvovan.weather.widget.action.UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
