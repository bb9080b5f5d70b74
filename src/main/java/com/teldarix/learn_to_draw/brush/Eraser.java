/*
 * Erases by painting over the stroke rather than clearing pixels. Each stamp is a circle whose
 * radial gradient fades from the canvas color at its center to that color fully transparent at its
 * edge. Once a background is set, the gradient instead masks a bitmap shader, so each stamp paints
 * the canvas color with that picture or outline on it. The radius and the stamp spacing both
 * follow radiusScale.
 */
package com.teldarix.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.teldarix.learn_to_draw.bean.BaseAction;

import app.ads.SvgData;

import java.util.List;

import learn.to.draw.glow.animal.R;

public class Eraser extends BaseBrush<BaseAction> {

    private static final String TAG = "Eraser";

    /**
     * Zero until setRadiusScale runs, which makes drawLine stamp at every sampled t.
     */
    private float pointDistance;
    private int centerColor;
    private int edgeColor;

    private BitmapShader mBitmapShader;
    private float radiusScale;

    public Eraser(Context context) {
        super(context);
    }

    /**
     * Ignored, so the eraser keeps painting with its own colors.
     */
    @Override
    public void setColor(int color) {
    }

    @Override
    public boolean isDrawCirclePoint() {
        return false;
    }

    /*********************** 画圆点  **********************/
    @Override
    public void drawCirclePoint(Canvas canvas) {

        float x = getPosPoint(0).getX();
        float y = getPosPoint(0).getY();
        RadialGradient shader = new RadialGradient(x, y, getRadius(), new int[]{centerColor, edgeColor}, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        canvas.drawCircle(x, y, getRadius(), mPaint);
        updateBoundary(x, y, getRadius());
    }

    @Override
    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        // With a background, DST_IN keeps the bitmap shader's pixels scaled by the gradient's
        // alpha, which paints a soft-edged patch of the background.
        RadialGradient shader = new RadialGradient(x, y, getRadius(), new int[]{centerColor, edgeColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        if (mBitmapShader != null) {
            mPaint.setShader(new ComposeShader(mBitmapShader, shader, PorterDuff.Mode.DST_IN));
        } else {
            mPaint.setShader(shader);
        }
        canvas.drawCircle(x, y, getRadius(), mPaint);
        updateBoundary(x, y, getRadius());
    }

    @Override
    public float getPointDistance() {
        return pointDistance;
    }

    /**
     * 16 dp divided by radiusScale: at 3 px per dp and radiusScale 2, this is 48 / 2 = 24 px.
     */
    public float getRadius() {
        return mContext.getResources().getDimension(R.dimen.dimen_16dp) / radiusScale;
    }

    public void initPaint() {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setDither(true);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mPaint.setStyle(Paint.Style.FILL);
        centerColor = mContext.getResources().getColor(R.color.canvas_color);
        // Same RGB as centerColor with the alpha cleared, so the gradient fades to transparent.
        edgeColor = 0xffffff & centerColor;
    }

    public void setBackground() {
        mPaint.setColor(centerColor);
    }

    /**
     * The picture is drawn at its own size over the canvas color; the shader is only stored here
     * and is applied in drawLinePoint.
     */
    public void setBackground(Bitmap svgBitmap) {
        Bitmap canvasBitmap = Bitmap.createBitmap(svgBitmap.getWidth(), svgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        canvas.drawBitmap(svgBitmap, 0, 0, null);
        mBitmapShader = new BitmapShader(canvasBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /**
     * 设置擦出背景图片
     *
     * @param layers 基础图层
     * @param selected 绘制到的图层下标
     */
    public void setBackground(List<SvgData.Layer> layers, int selected, int targetWidth, int targetHeight) {
        Bitmap canvasBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(mContext.getResources().getColor(R.color.canvas_color));
        Paint paint = new Paint();
        paint.setColor(mContext.getResources().getColor(R.color.svg_line_color));
        paint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // Strokes the paths of layers 0 through selected inclusive, so selected must be below
        // layers.size(): selected 2 draws layers 0, 1 and 2.
        for (int i = 0; i < selected + 1; i++) {
            SvgData.Layer layer = layers.get(i);
            for (int j = 0; j < layer.getPathCount(); j++) {
                canvas.drawPath(layer.getPath(j).path, paint);
            }
        }

        mBitmapShader = new BitmapShader(canvasBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mBitmapShader);
    }

    public void setRadiusScale(float radiusScale) {
        this.radiusScale = radiusScale;
        // Spacing is a third of the radius, so a 24 px radius stamps every 8 px.
        pointDistance = getRadius() / 3;
    }
}
