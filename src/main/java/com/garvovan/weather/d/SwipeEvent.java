package com.garvovan.weather.d;

public class SwipeEvent {
    private GesturePhase phase;
    private Edge edge;
    private float progress;
    private float distance;

    /**
     * progress is the panel offset in pixels, distance the fraction of the full offset (0 to 1).
     */
    public SwipeEvent (GesturePhase phase, Edge edge, float progress, float distance){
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
