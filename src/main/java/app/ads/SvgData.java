/*
 * Reads an SVG from assets with a pull parser. Each top-level group, and each path standing
 * outside any group, becomes one Layer of parsed Paths, and the svg element's viewBox gives the
 * source box. load then maps every path in place from that box into width x height, centred with
 * its aspect kept. The same data then feeds draw, which paints only the first count layers for a
 * guided step, and render, which paints all of them onto a bitmap.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import learn.to.draw.glow.animal.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * A drawing's line art, read from the SVG file the app ships (assets/drawings/&lt;res&gt;.svg) and
 * fitted, centred, to a size. Each top-level group of the SVG is a layer: one guided step.
 */
public class SvgData {
    public final List<Layer> layers = new ArrayList<>();

    public static class PathItem {
        public final Path path;

        PathItem(Path path) {
            this.path = path;
        }
    }

    public static class Layer {
        private final List<PathItem> paths = new ArrayList<>();

        public int getPathCount() {
            return paths.size();
        }

        public PathItem getPath(int index) {
            return paths.get(index);
        }
    }

    /**
     * The drawing's layers in their order, fitted to width x height.
     */
    public static SvgData load(Context context, String res, int width, int height) {
        SvgData data = new SvgData();
        RectF box = new RectF();
        try (InputStream in = context.getAssets().open("drawings/" + res + ".svg")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Layer layer = null;
            // Nesting depth of g elements. It rises on every g start tag, but only a g entered at
            // depth 0 opens a layer, so paths in nested groups join their top-level group's layer.
            int groupDepth = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG && "svg".equals(tag)) {
                    // viewBox is split on spaces or commas into min-x, min-y, width and height.
                    // For example, "0 0 100 50" sets the box to (0,0)-(100,50). If the attribute
                    // is absent, getAttributeValue returns null and the trim throws, which
                    // surfaces as the IllegalArgumentException below.
                    String[] viewBox = parser.getAttributeValue(null, "viewBox").trim().split("[ ,]+");
                    box.set(Float.parseFloat(viewBox[0]), Float.parseFloat(viewBox[1]),
                            Float.parseFloat(viewBox[0]) + Float.parseFloat(viewBox[2]),
                            Float.parseFloat(viewBox[1]) + Float.parseFloat(viewBox[3]));
                } else if (event == XmlPullParser.START_TAG && "g".equals(tag) && groupDepth++ == 0) {
                    // The depth was 0 before the post-increment, so this g is top-level and starts
                    // a new layer.
                    layer = new Layer();
                    data.layers.add(layer);
                } else if (event == XmlPullParser.END_TAG && "g".equals(tag)) {
                    groupDepth--;
                } else if (event == XmlPullParser.START_TAG && "path".equals(tag)) {
                    // A path outside every group becomes a layer of its own, which also gives
                    // layer a value before the add below.
                    if (groupDepth == 0) {
                        layer = new Layer();
                        data.layers.add(layer);
                    }
                    // The d data is parsed into a Path in SVG units. Scaling waits until parsing
                    // is over and the box is known.
                    layer.paths.add(new PathItem(PathParser.createPathFromPathData(parser.getAttributeValue(null, "d"))));
                }
            }
        } catch (Exception e) {
            // Any read or parse failure, including a missing asset, is rethrown unchecked with the
            // drawing's res name.
            throw new IllegalArgumentException("drawing " + res, e);
        }
        Matrix fit = new Matrix();
        // CENTER scales uniformly by the smaller ratio and centres the leftover. For example, a
        // 100x50 box fitted into 200x200 scales by 2 to 200x100 and shifts down by 50.
        fit.setRectToRect(box, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        for (Layer layer : data.layers) {
            for (PathItem item : layer.paths) {
                // Paths are transformed in place, so a loaded SvgData is tied to the size given to
                // load.
                item.path.transform(fit);
            }
        }
        return data;
    }

    /**
     * The paint the line art is drawn with.
     */
    public static Paint linePaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.svg_line_color));
        paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * Draws the first count layers.
     */
    public void draw(Canvas canvas, int count, Paint paint) {
        // A count past the layer count is capped, so the last step draws everything, while a count
        // of 0 or less draws nothing.
        for (int i = 0; i < count && i < layers.size(); i++) {
            for (PathItem item : layers.get(i).paths) {
                canvas.drawPath(item.path, paint);
            }
        }
    }

    /**
     * The whole line art on a transparent bitmap of the size it was fitted to.
     */
    public Bitmap render(Context context, int width, int height) {
        // The bitmap starts transparent. The paths already sit in load's width x height space, so
        // other sizes crop the art or leave margin.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), layers.size(), linePaint(context));
        return bitmap;
    }
}
