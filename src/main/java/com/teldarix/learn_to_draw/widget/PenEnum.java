package com.teldarix.learn_to_draw.widget;

import learn.to.draw.glow.animal.R;

/**
 * The pens of the painting screen: the pictures a PenView is drawn from (colour part, top, body),
 * the brush class it draws with and its analytics event.
 */
public enum PenEnum {
    Crayon(R.drawable.pen_crayon_color, R.drawable.pen_top, R.drawable.pen_bottom,
            com.teldarix.learn_to_draw.brush.Crayon.class.getName(), "pen_crayon"),
    ChuSeXian(R.drawable.pen_line_color, R.drawable.pen_top, R.drawable.pen_bottom,
            com.teldarix.learn_to_draw.brush.ChuSeXian.class.getName(), "pen_line"),
    /**
     * The eraser has neither a colour part nor a top (0); only its body picture is set.
     */
    Eraser(0, 0, R.drawable.pen_eraser, com.teldarix.learn_to_draw.brush.Eraser.class.getName(), "pen_eraser"),
    /** Fills a region; it draws no strokes. */
    Bucket(R.drawable.pen_bucket_color, R.drawable.pen_top, R.drawable.pen_bottom, null, "pen_bucket");

    private final int colorResId;
    private final int topResId;
    private final int bottomResId;
    private final String clsName;
    private final String umengId;

    PenEnum(int colorResId, int topResId, int bottomResId, String clsName, String umengId) {
        this.colorResId = colorResId;
        this.topResId = topResId;
        this.bottomResId = bottomResId;
        this.clsName = clsName;
        this.umengId = umengId;
    }

    /**
     * The pen of this name, or null for a name that is no pen.
     */
    public static PenEnum getPenEnum(String name) {
        // Matches the constant's name exactly, case included; null or an unknown name gives null.
        for (PenEnum pen : values()) {
            if (pen.name().equals(name)) {
                return pen;
            }
        }
        return null;
    }

    public int getColorResId() {
        return colorResId;
    }

    public int getTopResId() {
        return topResId;
    }

    public int getBottomResId() {
        return bottomResId;
    }

    public String getClsName() {
        return clsName;
    }

    public String getUmengId() {
        return umengId;
    }
}
