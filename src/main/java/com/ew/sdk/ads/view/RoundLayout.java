/*
 * A RelativeLayout that cuts its four corners into rounded shapes after its children draw. The
 * constructor reads one radius per corner from layout attributes, with 30 as the fallback, and
 * prepares a paint in DST_OUT mode. dispatchDraw renders the children into an offscreen layer and
 * then fills the region outside each corner arc with that paint. This erases those pixels to
 * transparent before the layer is composited back.
 */
package com.ew.sdk.ads.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ew.sdk.R;

public class RoundLayout extends RelativeLayout {

    //圆角半径
    public float bottomLeftRadius =30;     //左下角半径
    /**
     * The radii are public and are read on every draw. A change shows up only on the next redraw,
     * since nothing here calls invalidate.
     */
    public float bottomRightRadius =30;    //右下角半径
    public float topLeftRadius= 30;        //左上角半径
    public float topRightRadius =30;       //右上角半径
    public Paint roundPaint;
    public Paint imagePaint;

    public RoundLayout(Context context) {
        this(context, null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取自定义属性的值
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ew_RoundLayout);
        // The attribute is converted to whole pixels, and the fallback 30 is passed as a pixel
        // count, not as dp.
        topLeftRadius = array.getDimensionPixelSize(R.styleable.ew_RoundLayout_roundTopLeftRadius, (int) topLeftRadius);
        topRightRadius = array.getDimensionPixelSize(R.styleable.ew_RoundLayout_roundTopRightRadius, (int) topRightRadius);
        bottomLeftRadius = array.getDimensionPixelSize(R.styleable.ew_RoundLayout_roundBottomLeftRadius, (int) bottomLeftRadius);
        bottomRightRadius = array.getDimensionPixelSize(R.styleable.ew_RoundLayout_roundBottomRightRadius, (int) bottomRightRadius);
        array.recycle();
        //设置抗锯齿画笔
        roundPaint = new Paint();
        // Under DST_OUT only this paint's alpha counts, so an opaque colour fully clears the
        // covered pixels and the colour itself is irrelevant.
        roundPaint.setColor(Color.WHITE);                           //设置颜色
        roundPaint.setAntiAlias(true);                              //设置抗锯齿
        roundPaint.setStyle(Paint.Style.FILL);                      //设置填充样式
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        //设置图层混合模式
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), imagePaint, Canvas.ALL_SAVE_FLAG);
        // Because of the saveLayer call above, children are drawn into an offscreen buffer.
        // Without it, DST_OUT would also erase what the parent drew beneath this view.
        super.dispatchDraw(canvas);
        //画左上角
        drawTopLeft(canvas);
        //画右上角
        drawTopRight(canvas);
        //画左下角
        drawBottomLeft(canvas);
        //画右下角
        drawBottomRight(canvas);
        // Must follow the four corner draws; it composites the layer, with its cleared corners,
        // onto the parent canvas.
        canvas.restore();
    }

    /**
     * 画左上角
     *
     * @param canvas canvas
     */
    private void drawTopLeft(Canvas canvas) {
        // With r=30, the path runs from (0,30) to (0,0) to (30,0), then arcs on the 60x60 oval
        // from the top point round to (0,30). The closed shape is the corner square minus the
        // quarter disc. A radius of zero or less skips the corner.
        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * 画右上角
     *
     * @param canvas canvas
     */
    private void drawTopRight(Canvas canvas) {
        // Mirror of the top-left corner: the arc starts at (width, r), the current point, and
        // sweeps back to (width-r, 0).
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * 画左下角
     *
     * @param canvas canvas
     */
    private void drawBottomLeft(Canvas canvas) {
        // The arc starts at the oval's bottom point (r, height) and sweeps to (0, height-r).
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * 画右下角
     *
     * @param canvas canvas
     */
    private void drawBottomRight(Canvas canvas) {
        // The arc runs from (width, height-r) to (width-r, height), the path's starting point.
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }
}
