package com.garvovan.weather.d;

public class SwipeEvent {
    private GesturePhase phase;
    private Edge edge;
    private float offset;
    private float progress;

    /**
     * offset is the panel offset in pixels, progress the fraction of the full offset (0 to 1).
     */
    public SwipeEvent (GesturePhase phase, Edge edge, float offset, float progress){
        this.phase = phase;
        this.edge = edge;
        this.offset = offset;
        this.progress = progress;
    }

    public GesturePhase getPhase() {
        return phase;
    }

    public Edge getEdge() {
        return edge;
    }

    public float getOffset() {
        return offset;
    }

    public float getProgress() {
        return progress;
    }
}
