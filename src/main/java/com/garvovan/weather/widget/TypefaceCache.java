/*
 * Lazy process-wide singleton that loads the bold font asset once, on the first getInstance call,
 * and hands the same Typeface to every caller. Later calls ignore their context.
 */
package com.garvovan.weather.widget;

import android.content.Context;
import android.graphics.Typeface;

class TypefaceCache {

  private static TypefaceCache instance;
  private static Typeface typeface;

  private TypefaceCache() {

  }

  public static TypefaceCache getInstance(Context context) {
    synchronized (TypefaceCache.class) {
      if(instance == null) {
        instance = new TypefaceCache();
        typeface = Typeface.createFromAsset(context.getResources().getAssets(), "HelveticaNeueLTCom-Bd.ttf");
      }

      return instance;
    }
  }

  public Typeface getTypeface() {
    return typeface;
  }
}
