package com.teldarix.learn_to_draw.bean;

import java.io.Serializable;

/**
 * One sampled touch point of a stroke, stamped with the time it was taken so a brush can tell
 * how fast the finger moved.
 */
public class Point implements Serializable {

    private static final long serialVersionUID = 1L;

    private float x;
    private float y;
    /**
     * Set when the point is created; setX and setY keep the original time.
     */
    private final long time = System.currentTimeMillis();

    public Point() {
        super();
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Distance per millisecond from the earlier point; 0 without an earlier point or when no time
     * has passed.
     */
    public float velocityFrom(Point other) {
        if (other == null || time == other.time) {
            return 0;
        }
        float dx = x - other.x;
        float dy = y - other.y;
        // Example: points 3 and 4 apart on the two axes and 10 ms apart give 5 / 10 = 0.5 per ms.
        // abs makes the order of the two points irrelevant.
        return (float) Math.sqrt(dx * dx + dy * dy) / Math.abs(time - other.time);
    }
}
