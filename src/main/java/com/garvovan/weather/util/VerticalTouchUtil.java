/*
 * Turns vertical drags on a view into START, UPDATE and COMPLETE transition events for one
 * listener. onTouch passes every event to a GestureDetector whose onScroll callback is this class.
 * onScroll moves mCurrentDistanceY within bounds and fires UPDATE, ACTION_DOWN fires START from
 * the settled offset mTotalDistanceY, and ACTION_UP either snaps the offset to a max or back to
 * zero and fires COMPLETE, or keeps the dragged offset. Positive offsets are downward drags (TOP),
 * negative ones upward (BOTTOM). Both handlers return false.
 */
package com.garvovan.weather.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VerticalTouchUtil extends GestureDetector.SimpleOnGestureListener
    implements View.OnTouchListener {

  /**
   * Marks that no finger is down; ACTION_UP restores it.
   */
  private static final float UNSET_FLOAT = -1;
  private static final float HALF_WAY_POINT = 0.5f;

  private Context mContext;
  private float mTouchDownY = UNSET_FLOAT;
  private GestureDetector mGestureDetector;
  /**
   * Offset settled between gestures; each new gesture starts its live offset from it.
   */
  private float mTotalDistanceY;
  private float mCurrentDistanceY;
  private boolean mDoFinalize;
  private boolean mDoCancel;
  /**
   * Set once a gesture turns non-vertical while cancelling is enabled; it stops the snap on
   * release and blocks further DOWN scrolls until ACTION_UP or reset clears it.
   */
  private boolean mWasCanceled;
  private TransitionListener mTransitionListener;
  private float mOverScroll;

  /**
   * Full travel for a downward (TOP) transition; the up max is its upward counterpart, and
   * overscroll widens both limits during a drag.
   */
  private float mDownTransitionMax;
  private float mUpTransitionMax;

  public enum TransitionType {
    TOP, BOTTOM
  }

  public enum ScrollDirection {
    UNKNOWN, UP, LEFT, DOWN, RIGHT
  }

  public interface TransitionListener {
    public void onTransition(TransitionEvent event);
  }

  public VerticalTouchUtil(Context context, float downTransitionMax, float upTransitionMax, float overScroll) {
    mContext = context;
    mDownTransitionMax = downTransitionMax;
    mUpTransitionMax = upTransitionMax;
    mOverScroll = overScroll;
    mGestureDetector = new GestureDetector(mContext, this);
    mDoFinalize = true;
    mDoCancel = true;
    mWasCanceled = false;
  }

  public void doFinalize(boolean doFinalize) {
    mDoFinalize = doFinalize;
  }

  public void doCancel(boolean doCancel) {
    mDoCancel = doCancel;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    ScrollDirection scrollDir = calculateScrollDirection(e1, e2);

    float lastY = mCurrentDistanceY;
    // GestureDetector reports distanceY as old y minus new y, so negating it makes a downward
    // finger move positive.
    mCurrentDistanceY += -distanceY;
    // Only UP, or DOWN while not canceled, moves the offset; any other direction keeps the last
    // position and sets the cancel flag when cancelling is enabled.
    if (!scrollDir.equals(ScrollDirection.UP)
        && (!scrollDir.equals(ScrollDirection.DOWN) || mWasCanceled)) {
      // Not a vertical scroll: keep the last position and mark the gesture as canceled.
      mCurrentDistanceY = lastY;
      mWasCanceled = mDoCancel;
    } else if (mCurrentDistanceY < mDownTransitionMax + mOverScroll
        && mCurrentDistanceY > -Math.abs(mUpTransitionMax + mOverScroll)) {
      // With down max 300, up max 200 and overscroll 50, offsets strictly between -250 and 350 are
      // accepted.
      fireTransitionEvent(buildTransitionEvent(TransitionEvent.Type.UPDATE, mCurrentDistanceY));
    } else {
      // Past a limit the offset stays put, yet UPDATE still fires with the unchanged value.
      mCurrentDistanceY = lastY;
      fireTransitionEvent(buildTransitionEvent(TransitionEvent.Type.UPDATE, mCurrentDistanceY));
    }

    return false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The detector sees the event first, so onScroll updates land before this method reacts to
    // ACTION_UP.
    mGestureDetector.onTouchEvent(event);

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mTouchDownY = event.getY();
        mCurrentDistanceY = mTotalDistanceY;
        fireTransitionEvent(buildTransitionEvent(TransitionEvent.Type.START, mTotalDistanceY));
        break;
      case MotionEvent.ACTION_UP:
        if (mDoFinalize) {
          // The settle step uses the raw finger travel from touch-down to release, not the clamped
          // scroll offset. With total 0, down max 300 and a drag from y 100 to 280, total becomes
          // 180, which is 60 percent, so it snaps to 300.
          mTotalDistanceY = mTotalDistanceY + (event.getY() - mTouchDownY);
          mCurrentDistanceY = 0;
          if (calculatePercentageTransitioned(mTotalDistanceY) > HALF_WAY_POINT && !mWasCanceled) {
            mTotalDistanceY = calculateTransitionType(mTotalDistanceY).equals(TransitionType.TOP)
                ? mDownTransitionMax
                : -mUpTransitionMax;
            fireTransitionEvent(buildTransitionEvent(TransitionEvent.Type.COMPLETE, mTotalDistanceY));
          } else {
            // Below halfway, or after a canceled gesture, the transition falls back to the closed
            // position 0.
            mTotalDistanceY = 0;
            fireTransitionEvent(buildTransitionEvent(TransitionEvent.Type.COMPLETE, mTotalDistanceY));
          }
        } else {
          // With finalizing off, the last scroll offset is kept as the settled position with no
          // COMPLETE event.
          mTotalDistanceY = mCurrentDistanceY;
        }
        mTouchDownY = UNSET_FLOAT;
        mWasCanceled = false;
        break;
    }

    return false;
  }

  public void reset() {
    mTotalDistanceY = 0;
    setWasCanceled(false);
  }

  public void setWasCanceled(boolean wasCanceled) {
    mWasCanceled = wasCanceled;
  }

  public void setListener(TransitionListener transitionListener) {
    mTransitionListener = transitionListener;
  }

  protected void fireTransitionEvent(TransitionEvent transitionEvent) {
    if (mTransitionListener != null) {
      mTransitionListener.onTransition(transitionEvent);
    }
  }

  protected float calculatePercentageTransitioned(float distanceY) {
    float percentageTransitioned = 0f;
    TransitionType transitionType = calculateTransitionType(distanceY);
    if (transitionType.equals(TransitionType.TOP)) {
      percentageTransitioned = distanceY / mDownTransitionMax;
    } else if (transitionType.equals(TransitionType.BOTTOM)) {
      // Abs turns an upward offset into a positive share; both results are capped at 1, so an
      // overscrolled drag reports 100 percent.
      percentageTransitioned = Math.abs(distanceY / mUpTransitionMax);
    }
    return Math.min(percentageTransitioned, 1f);
  }

  protected TransitionEvent buildTransitionEvent(TransitionEvent.Type type, float distanceY) {
    return new TransitionEvent(type, calculateTransitionType(distanceY), distanceY,
        calculatePercentageTransitioned(distanceY));
  }

  protected ScrollDirection calculateScrollDirection(MotionEvent e1, MotionEvent e2) {
    if (e1 == null || e2 == null) {
      return ScrollDirection.UNKNOWN;
    }

    // The y difference is taken top minus bottom so an upward finger move gives a positive angle;
    // from (100, 300) to (110, 200) the angle is about 84 degrees, which is UP.
    double angle = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
    return angle > 45 && angle <= 135 ? ScrollDirection.UP
        : (angle >= 135 && angle < 180) || (angle < -135 && angle > -180) ? ScrollDirection.LEFT
            : angle < -45 && angle >= -135 ? ScrollDirection.DOWN
                : angle >= -45 && angle <= 45 ? ScrollDirection.RIGHT : ScrollDirection.UNKNOWN;
  }

  protected static TransitionType calculateTransitionType(float distanceY) {
    // An offset of exactly zero counts as TOP.
    return distanceY >= 0 ? TransitionType.TOP : TransitionType.BOTTOM;
  }

  /**
   * Value passed to the listener: event kind, direction, offset and share of the full travel.
   */
  public static class TransitionEvent {

    public enum Type {
      START, COMPLETE, UPDATE
    }

    private Type mType;
    private float mTransitionY;
    private float mPercentageTransitioned;
    private TransitionType mTransitionType;

    public TransitionEvent(Type type, TransitionType transitionType, float transitionY,
        float percentageTransitioned) {
      mType = type;
      mTransitionType = transitionType;
      mTransitionY = transitionY;
      mPercentageTransitioned = percentageTransitioned;
    }

    public Type getType() {
      return mType;
    }

    public TransitionType getTransitionType() {
      return mTransitionType;
    }

    public float getTransitionY() {
      return mTransitionY;
    }

    public float getPercentageTransitioned() {
      return mPercentageTransitioned;
    }

  }

}
