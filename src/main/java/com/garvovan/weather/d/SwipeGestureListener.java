/*
 * Turns vertical drags on a view into SwipeEvents for a SwipeListener, modelling a panel pulled
 * toward a top edge (positive offsets) or a bottom edge (negative offsets). onTouch feeds every
 * event to a GestureDetector whose onScroll updates dragOffset and dispatches UPDATE events.
 * onTouch itself dispatches START on touch down and COMPLETE on release, when the panel snaps to a
 * full edge offset or back to zero. locked blocks downward drags and edge snapping within a
 * gesture and is cleared when the gesture ends.
 */
package com.garvovan.weather.d;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * offset is where the last gesture settled. dragOffset tracks the drag in progress and
 * restarts from offset on each touch down.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    /**
     * -1 means no touch is in progress; set on down, reset on up and cancel.
     */
    private float startY = -1f;
    private float offset;
    private float dragOffset;
    /**
     * Once set during a gesture, downward drags are refused and release cannot snap to an edge; up
     * and cancel clear it.
     */
    private boolean locked;
    private boolean upEnabled;
    private boolean downEnabled;
    private float maxUpOffset;
    private float maxDownOffset;
    private Context context;
    private GestureDetector detector;
    private SwipeListener listener;
    private float threshold;

    public SwipeGestureListener (Context context, float maxUpOffset, float maxDownOffset, float threshold){
        this.context = context;
        this.maxUpOffset = maxUpOffset;
        this.maxDownOffset = maxDownOffset;
        this.threshold = threshold;
        this.detector = new GestureDetector(this.context,  this);
        this.upEnabled = true;
        this.downEnabled = true;
        this.locked = false;
    }

    public void setUpEnabled (boolean enabled){
        this.upEnabled = enabled;
    }

    public void setDownEnabled (boolean enabled){
        this.downEnabled = enabled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // getDirection compares the first down event e1 with the current event e2, so the
        // direction reflects the whole gesture so far rather than the last step.
        Direction direction = getDirection(e1, e2);

        float previousOffset = this.dragOffset;
        // GestureDetector reports distanceY as previous minus current position, so negating it
        // makes a downward finger move increase dragOffset, matching the TOP sign.
        this.dragOffset += -distanceY;

        if (direction.equals(Direction.UP) || (direction.equals(Direction.DOWN) && !this.locked)) {
            // The new value is kept only strictly inside (-|maxDownOffset + threshold|,
            // maxUpOffset + threshold); with maxUpOffset 300 and threshold 50 the top limit is
            // 350.
            if (this.dragOffset < maxUpOffset + threshold && this.dragOffset > -Math.abs(maxDownOffset + threshold)) {
                dispatch(createEvent(GesturePhase.UPDATE, this.dragOffset));
            } else {
                // Out-of-range moves revert to the previous value and redispatch it, so the panel
                // holds at its last position inside the limits.
                this.dragOffset = previousOffset;
                dispatch(createEvent(GesturePhase.UPDATE, this.dragOffset));
            }
        } else {
            this.dragOffset = previousOffset;
            // Sideways or unknown moves, and downward moves while locked, discard the step and set
            // locked to downEnabled.
            this.locked = this.downEnabled;
        }

        // onTouch ignores the detector's result, so this return value changes nothing there.
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The detector sees the event first, so any onScroll for it runs before the switch below.
        this.detector.onTouchEvent(motionEvent);

        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.startY = motionEvent.getY();
                // Each drag starts from the settled offset, so a second pull continues from where
                // the panel rests.
                this.dragOffset = this.offset;
                dispatch(createEvent(GesturePhase.START, this.offset));
                break;
            case MotionEvent.ACTION_UP:
                if (this.upEnabled) {
                    // The settled offset is computed from raw finger travel since touch down; e.g.
                    // with maxUpOffset 300 and a 200-pixel downward move from 0, offset becomes
                    // 200 and progress 0.67.
                    this.offset += (motionEvent.getY() - this.startY);
                    this.dragOffset = 0;
                    // Above half of the edge's full offset the panel snaps to that edge; at or
                    // below half it returns to 0, so a 100-pixel move with maxUpOffset 300
                    // (progress 0.33) resets.
                    if (getProgress(this.offset) > 0.5 && !this.locked) {
                        Edge edge = getEdge(this.offset);
                        // The signs follow getEdge: TOP goes to +maxUpOffset, BOTTOM to
                        // -maxDownOffset.
                        this.offset = (edge.equals(Edge.TOP) ? maxUpOffset : -maxDownOffset);
                        dispatch(createEvent(GesturePhase.COMPLETE, this.offset));
                    } else {
                        this.offset = 0;
                        dispatch(createEvent(GesturePhase.COMPLETE, this.offset));
                    }
                } else {
                    // With upEnabled false no COMPLETE is dispatched and the panel keeps its last
                    // accepted drag position.
                    this.offset = this.dragOffset;
                }
                this.startY = -1f;
                this.locked = false;
                break;
            // Cancel only clears touch tracking; both offsets keep their values and no COMPLETE is
            // sent.
            case MotionEvent.ACTION_CANCEL:
                this.startY = -1f;
                this.locked = false;
                break;
        }

        return false;
    }


    /**
     * Sends no event, so listeners are not told of the jump back to 0.
     */
    public void reset (){
        this.offset = 0;
        setLocked(false);
    }

    public void setLocked (boolean locked){
        this.locked = locked;
    }

    public void setListener (SwipeListener listener){
        this.listener = listener;
    }

    protected void dispatch (SwipeEvent swipeEvent){
        if (this.listener != null){
            this.listener.onSwipe(swipeEvent);
        }
    }

    /**
     * Progress is the offset as a fraction of the maximum on its own side, capped at 1; e.g. -150
     * with maxDownOffset 300 gives 0.5, and 0 counts as TOP with progress 0.
     */
    protected float getProgress (float offset){
        Edge edge = getEdge(offset);
        float progress = 0f;
        if (edge.equals(Edge.TOP)){
            progress = (offset / maxUpOffset);
        } else if (edge.equals(Edge.BOTTOM)){
            progress = Math.abs(offset/maxDownOffset);
        }

        return Math.min(progress, 1);
    }

    protected SwipeEvent createEvent (GesturePhase phase, float offset){
        return new SwipeEvent(phase, getEdge(offset), offset, getProgress(offset));
    }

    protected static Edge getEdge (float offset){
        return offset >= 0 ? Edge.TOP : Edge.BOTTOM;
    }

    /**
     * The y difference is taken as e1 minus e2, so upward screen motion gives positive angles: 45
     * to 135 is UP, -135 to -45 DOWN, -45 to 45 RIGHT, and the remaining angles LEFT; a null event
     * gives UNKNOWN.
     */
    protected Direction getDirection (MotionEvent e1, MotionEvent e2){
        Direction direction = Direction.UNKNOWN;
        if (e1 != null && e2 != null) {
            double deg = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
            if (deg > 45 && deg <= 135) {
                direction = Direction.UP;
            } else if ((deg >= 135 && deg < 180) || (deg < -135 && deg > -180)) {
                direction = Direction.LEFT;
            } else if (deg < -45 && deg >= -135) {
                direction = Direction.DOWN;
            } else if (deg >= -45 && deg <= 45) {
                direction = Direction.RIGHT;
            }
        }
        return direction;
    }
}
