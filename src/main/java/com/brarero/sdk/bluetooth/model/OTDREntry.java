package com.brarero.sdk.bluetooth.model;

/**
 * One OTDR sample: x the distance, y the level (dB).
 */
public class OTDREntry {
    private float x;
    private float y;

    public OTDREntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
