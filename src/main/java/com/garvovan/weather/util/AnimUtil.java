/*
 * Animates a list of views one after another with a single animation resource, making each view
 * visible as its animation starts. animateChain starts the first view and hands the rest of the
 * list to a ChainAnimationListener. That listener starts the next view from each onAnimationEnd
 * and reports completion once the list is drained. The list is consumed as the chain runs, so the
 * caller's list must be modifiable and ends up empty.
 */
package com.garvovan.weather.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.List;

public class AnimUtil {

  public static void animateChain(Context context, int animResId,
      List<? extends View> viewsListToAnimate, ChainAnimationCompletedListener listener) {
    // An empty list starts nothing, and the completion listener is never called.
    if (!viewsListToAnimate.isEmpty()) {
      // Removing the head here leaves the listener holding only the views still to animate.
      View nextView = viewsListToAnimate.remove(0);
      Animation anim = AnimationUtils.loadAnimation(context, animResId);
      ChainAnimationListener animListener = new ChainAnimationListener(context, animResId,
          viewsListToAnimate, listener);
      anim.setAnimationListener(animListener);
      nextView.setVisibility(View.VISIBLE);
      nextView.startAnimation(anim);
    }
  }

  public static interface ChainAnimationCompletedListener {
    public void onChainAnimationComplete();
  }

  /**
   * One instance serves the whole chain: it registers itself on each new animation and shares the
   * caller's list, shrinking it one view per step.
   */
  public static class ChainAnimationListener implements Animation.AnimationListener {

    private Context mContext;
    private int mAnimResId;
    private List<? extends View> mViews;
    private ChainAnimationCompletedListener mListener;

    public ChainAnimationListener(Context context, int animResId,
        List<? extends View> viewsListToAnimate, ChainAnimationCompletedListener listener) {
      mContext = context;
      mAnimResId = animResId;
      mViews = viewsListToAnimate;
      mListener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
      // Don't care.

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      if (!mViews.isEmpty()) {
        // Each view gets a freshly loaded Animation rather than the one that just finished.
        Animation anim = AnimationUtils.loadAnimation(mContext, mAnimResId);
        anim.setAnimationListener(this);
        View nextView = mViews.remove(0);
        nextView.setVisibility(View.VISIBLE);
        nextView.startAnimation(anim);
      } else {
        // Reached only once the last view's animation ends, so a chain of three views reports
        // exactly once.
        mListener.onChainAnimationComplete();
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      // Don't care.

    }

  }
}
