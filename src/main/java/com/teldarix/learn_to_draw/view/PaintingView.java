package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teldarix.learn_to_draw.bean.BaseAction;
import com.teldarix.learn_to_draw.bean.MyPainting;
import com.teldarix.learn_to_draw.bean.Point;
import com.teldarix.learn_to_draw.brush.BaseBrush;
import com.teldarix.learn_to_draw.brush.Crayon;
import com.teldarix.learn_to_draw.brush.Eraser;

import app.ads.SvgData;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import learn.to.draw.glow.animal.R;

/**
 * The canvas. Over the canvas colour lie the colour layer, the drawing's line art (the steps shown
 * so far while learning, all of it when colouring) and the track layer, the user's own lines. Each
 * layer keeps its strokes and fills for undo and redo. When colouring starts, the track layer takes
 * the whole line art in, so it is the outline that fills stop at and that a save keeps.
 * The view takes no touches itself: its ScaleChildFrameLayout hands it them in canvas coordinates.
 */
public class PaintingView extends View {
    /** The brush name a fill is kept under. */
    private static final String BUCKET = "bucket";

    public interface PaintingListener {
        void onPaintChanged();

        void onLastStepShown();

        void onDrawingFinished();

        void onStepShown();
    }

    /** One layer: its picture, what it started from (a saved work) and its actions. */
    private static class Layer {
        Bitmap bitmap;
        Canvas canvas;
        Bitmap base;
        MyPainting actions = new MyPainting();
        /** The last action in effect; the ones after it are undone. */
        int position = -1;
    }

    /**
     * Set by every new action and by redo; this view never clears it.
     */
    public boolean modified;

    private PaintingListener listener;
    private final Layer track = new Layer();
    private final Layer colorLayer = new Layer();
    private final Paint linePaint;
    private String svgRes;
    private SvgData svg;
    private int shownSteps;
    private boolean colorMode;
    private boolean coloring;
    /** The track layer has taken in the line art since colouring started. */
    private boolean outlineTaken;
    private String brushName = Crayon.class.getName();
    private int color = Color.BLACK;
    private boolean eraserMode;
    private boolean bucketMode;
    /**
     * Non-null only during a stroke, from the down to the up or cancel.
     */
    private BaseBrush<?> brush;

    public PaintingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = SvgData.linePaint(context);
    }

    public void setPaintingListener(PaintingListener listener) {
        this.listener = listener;
    }

    /**
     * Opened to colour: the whole line art shows from the start.
     */
    public void setColorMode(boolean colorMode) {
        // With no line art loaded yet, loadSvg sets the step count later, once the view has a
        // size.
        this.colorMode = colorMode;
        if (colorMode && svg != null) {
            shownSteps = svg.layers.size();
        }
        invalidate();
    }

    /**
     * The drawing (Svg.res) whose line art guides this painting; null for none.
     */
    public void setSvgResId(String res) {
        svgRes = res;
        // Before the first layout this loads nothing; onSizeChanged loads it at the view's size.
        loadSvg();
    }

    /**
     * Continues a saved work: its track and colour layers from files/&lt;name&gt;/.
     */
    public void setPainting(String name) {
        File dir = new File(getContext().getFilesDir(), name);
        // decodeFile gives null for a missing file, so a layer with no saved file starts empty.
        track.base = BitmapFactory.decodeFile(new File(dir, "track").getPath());
        colorLayer.base = BitmapFactory.decodeFile(new File(dir, "color").getPath());
        // Before the first layout the layers are drawn in onSizeChanged instead.
        if (getWidth() > 0) {
            redraw(track);
            redraw(colorLayer);
        }
    }

    /**
     * The brush class the next strokes are drawn with.
     */
    public void setBrushName(String name) {
        // A null name, as the Bucket pen has, keeps the previous brush.
        if (name != null) {
            brushName = name;
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    /**
     * A tap fills the closed region under it with the colour.
     */
    public void setBucketMode(boolean bucketMode) {
        this.bucketMode = bucketMode;
    }

    /**
     * The colour layer becomes the current one; the track layer takes in the whole line art.
     */
    public void startColoring() {
        coloring = true;
        if (svg != null) {
            shownSteps = svg.layers.size();
        }
        takeOutline();
        invalidate();
    }

    public void backToDraw() {
        coloring = false;
        // The track keeps the outline as its base; the next startColoring takes the line art in
        // again and clears the track's actions once more.
        outlineTaken = false;
        invalidate();
    }

    /**
     * The track layer takes in the line art, and its strokes become its base: the outline.
     */
    private void takeOutline() {
        // Without a size there is no bitmap to draw into; onSizeChanged calls this again while
        // colouring.
        if (outlineTaken || getWidth() == 0) {
            return;
        }
        outlineTaken = true;
        Layer layer = layer(track);
        if (svg != null) {
            // Always the whole line art, however many steps are shown.
            svg.draw(layer.canvas, svg.layers.size(), linePaint);
        }
        // The outline becomes the base, so undo and redo redraw from it, and the strokes from
        // before colouring cannot be undone.
        layer.base = layer.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        layer.actions.clear();
        layer.position = -1;
    }

    /**
     * Shows the next step of the drawing. Once every step shows, the next call finishes the drawing.
     */
    public void nextStep() {
        int steps = svg == null ? 0 : svg.layers.size();
        // With no line art (0 steps) the first call finishes the drawing at once.
        if (shownSteps >= steps) {
            // nextStep and skipToEnd call the listener unchecked; it has to be set before them.
            listener.onDrawingFinished();
            return;
        }
        // For 3 steps, calls one to three show the steps, the third also sends onLastStepShown
        // (before onStepShown), and the fourth finishes.
        shownSteps++;
        invalidate();
        if (shownSteps == steps) {
            listener.onLastStepShown();
        }
        listener.onStepShown();
    }

    /**
     * Shows every step left, and finishes the drawing.
     */
    public void skipToEnd() {
        if (svg != null) {
            shownSteps = svg.layers.size();
        }
        invalidate();
        listener.onLastStepShown();
        listener.onDrawingFinished();
    }

    /**
     * 1: nothing to undo; 2: the last action left was undone; 3: undone, and more remain.
     */
    public int undo() {
        Layer layer = current();
        if (layer.position < 0) {
            return 1;
        }
        // The undone action stays in the list for redo until the next commit drops it.
        layer.position--;
        // Every undo replays the layer from its base, so its cost grows with the number of
        // actions.
        redraw(layer);
        return layer.position < 0 ? 2 : 3;
    }

    /**
     * 1: nothing to redo; 2: the last undone action was redone; 3: redone, and more remain.
     */
    public int redo() {
        Layer layer = current();
        // Redo is possible while position is below the last index, size - 1.
        if (layer.position >= layer.actions.size() - 1) {
            return 1;
        }
        layer.position++;
        redraw(layer);
        modified = true;
        return layer.position == layer.actions.size() - 1 ? 2 : 3;
    }

    /**
     * The picture as it shows: canvas colour, colour layer, line art and track layer.
     */
    public Bitmap getResultBitmap(boolean colorMode) {
        // Bitmap.createBitmap throws on a zero size, so before layout the result is 1x1.
        Bitmap result = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        compose(new Canvas(result));
        return result;
    }

    /**
     * The current layer: the colour layer while colouring, else the track layer.
     */
    public Bitmap getColorBitmap() {
        return layer(current()).bitmap;
    }

    /**
     * The other layer; null while it holds nothing.
     */
    public Bitmap getTrackBitmap() {
        return (coloring ? track : colorLayer).bitmap;
    }

    public void release() {
        // The next use of a layer makes a new, blank bitmap at the view's size.
        track.bitmap = colorLayer.bitmap = track.base = colorLayer.base = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches from the framework stop here. The parent calls onTouchEvent directly.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refusing the down leaves brush null, so the moves and the up that follow do
                // nothing.
                if (!colorMode && !coloring && shownSteps == 0) {
                    return false; // learning starts with the first step
                }
                if (bucketMode) {
                    // A fill applies on the down and is committed at once. It sets no brush, so
                    // the rest of the gesture is ignored.
                    BaseAction fill = new BaseAction();
                    fill.setBrushName(BUCKET);
                    fill.setColor(color);
                    fill.getPoints().add(new Point(x, y));
                    commit(fill);
                    return true;
                }
                // A new brush for each stroke, so a change of colour, brush or eraser mode applies
                // from the next stroke on.
                brush = newBrush(eraserMode ? Eraser.class.getName() : brushName, color);
                stroke(new Point(x, y));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (brush != null) {
                    stroke(new Point(x, y));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (brush != null) {
                    stroke(new Point()); // the end marker
                    // The brush is cleared before commit, so no later move adds to a finished
                    // stroke.
                    BaseBrush<?> done = brush;
                    brush = null;
                    commit(done.getAction());
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The line art is reloaded because it is laid out for the view's width and height.
        loadSvg();
        for (Layer layer : new Layer[]{track, colorLayer}) {
            if (layer.bitmap != null || layer.base != null) {
                // Only layers in use are remade at the new size; a layer never drawn stays null.
                layer.bitmap = null;
                redraw(layer);
            }
        }
        // Takes the outline if colouring started before the view had a size.
        if (coloring) {
            takeOutline();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        compose(canvas);
    }

    private void compose(Canvas canvas) {
        // Order: the colour layer lies under the line art and the track on top, so fills sit
        // beneath the lines.
        canvas.drawColor(getResources().getColor(R.color.canvas_color));
        if (colorLayer.bitmap != null) {
            canvas.drawBitmap(colorLayer.bitmap, 0, 0, null);
        }
        if (svg != null) {
            svg.draw(canvas, shownSteps, linePaint);
        }
        if (track.bitmap != null) {
            canvas.drawBitmap(track.bitmap, 0, 0, null);
        }
    }

    private void loadSvg() {
        if (svgRes == null || getWidth() == 0) {
            return;
        }
        svg = SvgData.load(getContext(), svgRes, getWidth(), getHeight());
        // While learning, a reload keeps the steps shown so far.
        if (colorMode || coloring) {
            shownSteps = svg.layers.size();
        }
    }

    private Layer current() {
        return coloring ? colorLayer : track;
    }

    /**
     * The layer with its bitmap made, at the view's size.
     */
    private Layer layer(Layer layer) {
        // Made on first use; onSizeChanged nulls it so it is remade at the new size.
        if (layer.bitmap == null) {
            layer.bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            layer.canvas = new Canvas(layer.bitmap);
        }
        return layer;
    }

    private BaseBrush<?> newBrush(String name, int color) {
        try {
            // A brush class needs a public constructor taking a Context.
            BaseBrush<?> made = (BaseBrush<?>) Class.forName(name).getConstructor(Context.class)
                    .newInstance(getContext());
            made.setColor(color);
            if (made instanceof Eraser) {
                Eraser eraser = (Eraser) made;
                eraser.setRadiusScale(getScaleX());
                if (!coloring && svg != null && shownSteps > 0) {
                    eraser.setBackground(svg.layers, shownSteps - 1, getWidth(), getHeight());
                } else {
                    eraser.setBackground();
                }
            }
            return made;
        } catch (ReflectiveOperationException e) {
            // A name that does not resolve fails here, on replay in redraw as well as on a live
            // stroke.
            throw new IllegalArgumentException("brush " + name, e);
        }
    }

    private void stroke(Point point) {
        brush.addPoint(point);
        brush.draw(layer(current()).canvas);
        invalidate();
    }

    /**
     * A new stroke or fill: what was undone is dropped, the action applies and is kept.
     */
    private void commit(BaseAction action) {
        Layer layer = layer(current());
        // The fill is worked out against the outline as it is now. A replay in redraw works it out
        // again against the outline at that time.
        if (BUCKET.equals(action.getBrushName())) {
            fill(layer, action);
        }
        // A new action drops the undone ones; they cannot be redone after this.
        layer.actions.removeActionAfterPos(layer.position);
        layer.actions.addAction(action);
        layer.position = layer.actions.size() - 1;
        modified = true;
        invalidate();
        if (listener != null) {
            listener.onPaintChanged();
        }
    }

    /**
     * The layer anew: its base, then its actions up to the current one.
     */
    private void redraw(Layer layer) {
        // Cleared first, so the base and the actions are not drawn over the old picture.
        layer(layer).bitmap.eraseColor(Color.TRANSPARENT);
        if (layer.base != null) {
            // The base is stretched to the view's size, also when it was saved at another size.
            layer.canvas.drawBitmap(layer.base, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        // Only actions up to position; the undone ones stay listed but are not drawn.
        for (int i = 0; i <= layer.position; i++) {
            BaseAction action = layer.actions.getAction(i);
            if (BUCKET.equals(action.getBrushName())) {
                fill(layer, action);
                continue;
            }
            BaseBrush<?> replay = newBrush(action.getBrushName(), action.getColor());
            for (Point point : action.getPoints()) {
                replay.addPoint(point);
                replay.draw(layer.canvas);
            }
        }
        invalidate();
    }

    /**
     * Fills, on the layer, the region around the action's point that the outline (line art and
     * track) closes in.
     */
    private void fill(Layer layer, BaseAction action) {
        int w = layer.bitmap.getWidth();
        int h = layer.bitmap.getHeight();
        int startX = (int) action.getPoints().get(0).getX();
        int startY = (int) action.getPoints().get(0).getY();
        // A point outside the bitmap fills nothing, yet commit still keeps the fill as an undo
        // step.
        if (startX < 0 || startY < 0 || startX >= w || startY >= h) {
            return;
        }
        // The walls are the shown line art plus the track; a pixel with alpha 128 or more stops
        // the fill, so faint antialiased edges are filled over.
        Bitmap outline = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outline);
        if (svg != null) {
            svg.draw(canvas, shownSteps, linePaint);
        }
        if (track.bitmap != null) {
            canvas.drawBitmap(track.bitmap, 0, 0, null);
        }
        int[] wall = new int[w * h];
        outline.getPixels(wall, 0, w, 0, 0, w, h);
        int[] pixels = new int[w * h];
        layer.bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] done = new boolean[w * h];
        // An explicit stack, not recursion: one region can span all w*h pixels. At 1080x1920 that
        // is about 2.07 million pixels, 8.3 MB for each int array.
        Deque<Integer> todo = new ArrayDeque<>();
        todo.push(startY * w + startX);
        while (!todo.isEmpty()) {
            int at = todo.pop();
            // A pixel can be pushed up to four times; done skips the repeats. A tap on a wall
            // fills nothing.
            if (done[at] || Color.alpha(wall[at]) >= 128) {
                continue;
            }
            done[at] = true;
            // The colour replaces the pixel outright, alpha included; nothing is blended.
            pixels[at] = action.getColor();
            int x = at % w;
            // Four neighbours only, so the fill does not slip through a one-pixel diagonal line.
            if (x > 0) todo.push(at - 1);
            if (x < w - 1) todo.push(at + 1);
            // at >= w means not the top row; at < w * (h - 1) means not the bottom row.
            if (at >= w) todo.push(at - w);
            if (at < w * (h - 1)) todo.push(at + w);
        }
        layer.bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
