/*
 * Saves views as JPEG files at quality 75, drawing on the calling thread and compressing and
 * writing in an AsyncTask. captureViewImage paints the view itself over its background drawable,
 * or over a parsed colour when it has none, and gives no completion signal. cropViewDrawingCache
 * cuts a rectangle out of the root view's drawing cache and calls back on the main thread once the
 * write has been attempted. Both delete an existing file before writing.
 */
package com.garvovan.weather.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

  public static interface ImageCallback {
    public void onReady();
  }

  public static void captureViewImage(View view, String bgColor, final File file) {
    // A view that is not laid out yet, with zero width or height, is skipped silently and no file
    // is written.
    if (view.getWidth() > 0 && view.getHeight() > 0) {
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Drawable backgroundDrawable = view.getBackground();
      if (backgroundDrawable != null) {
        backgroundDrawable.draw(canvas);
      } else {
        // bgColor must be in a form Color.parseColor accepts, such as "#FFFFFF", or it throws
        // IllegalArgumentException.
        canvas.drawColor(Color.parseColor(bgColor));
      }
      // The view paints itself over the fill, so the fill shows only where the view is
      // transparent.
      view.draw(canvas);
      new AsyncTask<Bitmap, Void, Void>() {

        @Override
        protected Void doInBackground(Bitmap... params) {
          try {
            if (file.exists()) {
              file.delete();
            }

            FileOutputStream out = new FileOutputStream(file);
            params[0].compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.close();
          } catch (IOException e) {
            // Failures are only logged; the caller is told nothing either way.
            Log.d("AUTHENTIC WEATHER CAPTURE VIEW IMAGE EXCEPTION", e.toString());
          }

          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

      }.execute(bitmap);
    }
  }

  /**
   * x, y, width and height are pixels in the root view's coordinates, and the rectangle must lie
   * inside the drawing cache, or Bitmap.createBitmap throws IllegalArgumentException, which the
   * IOException catch does not cover.
   */
  public static void cropViewDrawingCache(final View view, final File file, final int x,
      final int y, final int width, final int height, final ImageCallback imageCallback) {
    final View rootView = view.getRootView();
    // The cache is taken from the root view, so the crop can reach anything in the window, not
    // only the given view.
    rootView.setDrawingCacheEnabled(true);
    // The views are drawn on the calling thread; only the crop and the write run in the background.
    final Bitmap drawingCache = rootView.getDrawingCache();
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        try {
          // The crop is a new bitmap, so the file is written from it rather than from the shared
          // cache.
          Bitmap bitmap = Bitmap.createBitmap(drawingCache, x, y, width, height);

          if (file.exists()) {
            file.delete();
          }

          FileOutputStream out = new FileOutputStream(file);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
          out.close();
        } catch (IOException e) {
          // Don't care.
        }

        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // Runs on the main thread and fires even when writing the file failed. The cache is let go
        // here, on the thread that drew it, once the crop is done.
        rootView.destroyDrawingCache();
        imageCallback.onReady();
      }

    }.execute();
  }

}
