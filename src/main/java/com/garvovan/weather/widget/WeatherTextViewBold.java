/*
 * TextView that applies the shared bold typeface from TypefaceCache in each constructor, so
 * instances inflated from XML and instances built in code render alike.
 */
package com.garvovan.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class WeatherTextViewBold extends TextView {
  public WeatherTextViewBold(Context context) {
    super(context);
    // Set after super, so it overrides any typeface the XML attributes applied.
    setTypeface(TypefaceCache.getInstance(context).getTypeface());
  }

  public WeatherTextViewBold(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTypeface(TypefaceCache.getInstance(context).getTypeface());
  }

  public WeatherTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setTypeface(TypefaceCache.getInstance(context).getTypeface());
  }
}
