package com.garvovan.weather.d;

public class SwipeEvent {
    private GesturePhase phase;
    private Edge edge;
    private float progress;
    private float distance;

    /**
     * Distance comes before progress here, the opposite of the field order, so callers must keep
     * this argument order.
     */
    public SwipeEvent (GesturePhase phase, Edge edge, float distance, float progress){
        this.phase = phase;
        this.edge = edge;
        this.progress = progress;
        this.distance = distance;
    }

    public GesturePhase getPhase() {
        return phase;
    }

    public Edge getEdge() {
        return edge;
    }

    public float getProgress() {
        return progress;
    }

    public float getDistance() {
        return distance;
    }
}
