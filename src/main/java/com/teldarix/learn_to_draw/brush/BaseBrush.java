/*
 * Turns touch points into smoothed strokes drawn as stamped circles. addPoint appends each point
 * to the shared BaseAction and advances the midStart/midEnd pair. draw then renders the newest
 * segment as a quadratic Bezier between those midpoints, with the previous point as its control.
 * Stamps are spaced by getPointDistance, can be scaled by a smoothed velocity, and widen a
 * bounding box that callers read. Subclasses change the look through the radius, spacing, stamp
 * and paint hooks.
 */
package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.teldarix.learn_to_draw.bean.BaseAction;
import com.teldarix.learn_to_draw.bean.Point;

public abstract class BaseBrush<T extends com.teldarix.learn_to_draw.bean.BaseAction> {

    private static final String TAG = "Brush";

    private Point curPoint;
    private float VELOCITY_FILTER_WEIGHT = 0.5F;
    private float bottom;
    private float curScale;
    private float lastScale;
    private float lastVelocity;
    private float left;
    private float right;
    private float top;
    public T baseAction;

    public Context mContext;

    // 画笔
    public Paint mPaint;
    public Point lastPoint;
    public Point midEnd;
    public Point midStart;

    public BaseBrush(Context context) {
        super();
        mContext = context;
        // The box starts inverted so that the first updateBoundary replaces every side.
        top = left = Integer.MAX_VALUE;
        bottom = right = Integer.MIN_VALUE;
        // This hook runs before lastPoint and mPaint exist; a subclass may set baseAction here,
        // otherwise a plain BaseAction is used.
        initBaseAction();
        if (baseAction == null) {
            baseAction = (T) new BaseAction();
        }
        // The concrete class name is stored with the stroke, recording which brush made it.
        baseAction.setBrushName(getClass().getName());
        lastPoint = new Point();
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        initPaint();
    }

    private float pythag(float a, float b) {
        return (float) Math.sqrt(a * a + b * b);
    }

    /**
     * A point whose x plus y is zero is the end marker (see isEnd): it snaps midEnd to the last
     * real point so the final segment reaches that point. Any other later point sets midEnd to the
     * midpoint of the previous point and the new one.
     */
    public boolean addPoint(Point point) {
        if (baseAction.getPoints().size() == 0) {
            this.midEnd = point;
            this.midStart = this.midEnd;
            this.lastPoint.setX(point.getX());
            this.lastPoint.setY(point.getY());
            // getCurScale(0) is 5 / 5 = 1, so a stroke starts at full size.
            this.lastScale = getCurScale(0);
            this.lastVelocity = point.velocityFrom(null);
        } else if (point.getX() + point.getY() != 0) {
            Point lastP = baseAction.getPoints().get(baseAction.getPoints().size() - 1);

            this.midStart = this.midEnd;
            this.midEnd = midPoint(getPosPointFromEnd(0), point);
            float velocity = VELOCITY_FILTER_WEIGHT * point.velocityFrom(lastP) + (1 - VELOCITY_FILTER_WEIGHT)
                    * lastVelocity;
            // 通过速度获取当前画笔放大倍数
            this.curScale = getCurScale(velocity);

        } else {
            midStart = midEnd;
            midEnd = getPosPointFromEnd(0);
        }
        baseAction.getPoints().add(point);
        return true;
    }

    // 速度慢 画笔 大 速度快 画笔 小
    private float getCurScale(float velocity) {
        // Computes (5 - velocity), raises it to at least 2, then divides by 5: velocity 0 gives 1,
        // velocity 1 gives 0.8, and velocity 3 or more gives 0.4.
        int scale = 5;
        int radius = 2;
        float v = scale - velocity;

        if (v < radius) {
            v = radius;
        }

        // 速度最大为5,转化下,归1到0区间
        v = v / scale;

        return v;
    }

    public float distance(float x, float y, float x1, float y1) {
        return pythag(x - x1, y - y1);
    }

    /**
     * Needs at least two points. A finished stroke of fewer than four points draws one circle only
     * when isDrawCirclePoint allows it. An unfinished two-point stroke waits, because the curve
     * needs a control point.
     */
    public void draw(Canvas canvas) {
        if (canvas == null)
            return;

        // 画笔点小于2，不绘制
        if (size() < 2) {
            return;
        }

        // 画笔点少于4且已结束，绘制圆形点
        if (size() < 4 && isEnd()) {
            // 画笔绘制圆形
            if (isDrawCirclePoint()) {
                drawCirclePoint(canvas);
            }
        } else {
            // 画笔点等于2，不绘制
            if (size() == 2) {
                return;
            }

            drawLine(canvas);
        }

    }

    /*********************** 画圆形点***********************/
    public void drawCirclePoint(Canvas canvas) {
        canvas.drawCircle(getPosPoint(0).getX(), getPosPoint(0).getY(), getRadius(), mPaint);
        left = getPosPoint(0).getX() - getRadius();
        right = getPosPoint(0).getX() + getRadius();
        top = getPosPoint(0).getY() - getRadius();
        bottom = getPosPoint(0).getY() + getRadius();
    }

    /*********************** 画线***********************/
    public void drawLine(Canvas canvas) {
        // A step of 0.1 over the chord length gives about ten samples per pixel: a 20 px chord
        // gives t steps of 0.005, which is 200 samples. If midStart equals midEnd, the division
        // yields infinity and only t = 0 is sampled.
        float delta = 0.1f / distance(midStart.getX(), midStart.getY(), midEnd.getX(), midEnd.getY());
        float deltaScale = curScale - lastScale;
        float t = 0;
        while (t < 1) {
            // 二次贝塞尔曲线插值
            float ax = getPt(midStart.getX(), getPosPointFromEnd(1).getX(), t);
            float ay = getPt(midStart.getY(), getPosPointFromEnd(1).getY(), t);
            float bx = getPt(getPosPointFromEnd(1).getX(), midEnd.getX(), t);
            float by = getPt(getPosPointFromEnd(1).getY(), midEnd.getY(), t);
            float dx = getPt(ax, bx, t);
            float dy = getPt(ay, by, t);

            float dist = distance(dx, dy, lastPoint.getX(), lastPoint.getY());
            // Stamps only once the curve has moved getPointDistance away from the last stamp,
            // which keeps the spacing even whatever the sample density.
            if (dist >= getPointDistance()) {
                float curScale = 1;
                if (hasScaleByVelocity()) {
                    // The scale moves linearly from lastScale toward curScale as t goes from 0 to
                    // 1.
                    curScale = (lastScale + deltaScale * t);
                }
                drawLinePoint(canvas, dx, dy, curScale);
                lastPoint.setX(dx);
                lastPoint.setY(dy);
            }
            t += delta;
        }
        lastScale = curScale;
    }

    public float getPointDistance() {
        return 1;
    }

    /*********************** 画线点***********************/
    public void drawLinePoint(Canvas canvas, float x, float y) {
        updateBoundary(x, y, getRadius());
        canvas.drawCircle(x, y, getRadius(), mPaint);
    }

    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        updateBoundary(x, y, getRadius() * scale);
        canvas.drawCircle(x, y, getRadius() * scale, mPaint);
    }

    /**
     * Linear interpolation: n1 = 10, n2 = 30 and perc = 0.25 give 15.
     */
    public float getPt(float n1, float n2, float perc) {
        float diff = n2 - n1;
        return n1 + (diff * perc);
    }

    public T getAction() {
        return baseAction;
    }

    public float getBottom() {
        return bottom;
    }

    public int getColor() {
        return baseAction.getColor();
    }

    public float getLeft() {
        return left;
    }

    public Point getPosPoint(int pos) {
        return baseAction.getPoints().get(pos);
    }

    public Point getPosPointFromEnd(int pos) {
        return baseAction.getPoints().get(baseAction.getPoints().size() - 1 - pos);
    }

    public float getRadius() {
        return baseAction.getRadius();
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    /**
     * Empty hooks for subclasses; of these, only initBaseAction is called, from the constructor.
     */
    public void setSrcArray(boolean[][] booleans) {

    }

    public void initBaseAction() {

    }

    public void initByBaseAction(BaseAction baseAction) {

    }

    public void initPaint() {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setDither(true);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mPaint.setStyle(Paint.Style.FILL);
    }

    // 是否画笔绘制圆形
    public boolean isDrawCirclePoint() {
        return true;
    }

    /**
     * 是否按速度缩放画笔
     */
    public boolean hasScaleByVelocity() {
        return false;
    }

    /**
     * Any point whose coordinates sum to zero counts as the end marker, including (0,0) and
     * (5,-5).
     */
    public boolean isEnd() {
        return getPosPointFromEnd(0).getX() + getPosPointFromEnd(0).getY() == 0;
    }

    public Point midPoint(Point point1, Point point2) {
        return new Point((point1.getX() + point2.getX()) / 2.0F, (point1.getY() + point2.getY()) / 2.0F);
    }

    public void setColor(int color) {
        baseAction.setColor(color);
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    public void setCurPoint(Point curPoint) {
        this.curPoint = curPoint;
    }

    public void setRadius(int radius) {
        baseAction.setRadius(radius);
    }

    public int size() {
        return baseAction.getPoints().size();
    }

    /**
     * Widens the box to cover a circle of the given radius: a stamp at (10, 10) with radius 3
     * extends it at least to 7 and 13 on both axes. If a curPoint was set, it is moved to the
     * stamp.
     */
    public void updateBoundary(float x, float y, float radius) {
        if (curPoint != null) {
            curPoint.setX(x);
            curPoint.setY(y);
        }
        left = (left < (x - radius)) ? left : (x - radius);
        right = (right > (x + radius)) ? right : (x + radius);
        top = (top < (y - radius)) ? top : (y - radius);
        bottom = (bottom > (y + radius)) ? bottom : (y + radius);
    }
}
