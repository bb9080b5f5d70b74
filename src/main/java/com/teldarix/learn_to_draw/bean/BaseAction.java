/*
 * Serializable record of one stroke: the brush class name, a color, a radius (3 unless set) and
 * the ordered points. Brushes append to the same list that getPoints returns, so the stored stroke
 * grows as the user draws.
 */
package com.teldarix.learn_to_draw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseAction implements Serializable {

    private static final long serialVersionUID = -6329554051414773249L;

    private String brushName;
    public int color;
    public List<Point> points = new ArrayList<>();
    public int radius = 3;

    public BaseAction() {
        super();
    }

    public String getBrushName() {
        return brushName;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the live list, not a copy, so anything added to it changes this action.
     */
    public List<Point> getPoints() {
        return points;
    }

    public int getRadius() {
        return radius;
    }

    public void setBrushName(String brushName) {
        this.brushName = brushName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
