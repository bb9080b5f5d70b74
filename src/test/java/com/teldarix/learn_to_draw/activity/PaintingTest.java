/*
 * Drives PaintingActivity under Robolectric with native graphics, so strokes, fills and saves give
 * real pixels that the tests read back. The helpers map a point of the 200 x 200 drawing to view
 * coordinates (at) and send touch sequences to the canvas's parent frame (touch, stroke, tap,
 * pinch). After each gesture or click they let the main looper run through AppFlow.idle. Tests
 * open a screen through AppFlow, act on it, then check pixels, button icons, saved files, started
 * intents and prefs. AppFlow.reset is called after every test.
 */
package com.teldarix.learn_to_draw.activity;

import static com.teldarix.learn_to_draw.AppFlow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.teldarix.learn_to_draw.AppFlow;
import com.teldarix.learn_to_draw.view.PaintingView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.ads.AppState;
import app.ads.GalleryManager;
import app.ads.Prefs;

import learn.to.draw.glow.animal.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingTest {
    /**
     * Indexes passed to AppFlow.painting and AppFlow.paintings; the saved-dialog test expects
     * GARDEN back as the list intent's "pos" extra.
     */
    static final int ANIMALS = 0;
    static final int GARDEN = 2;
    /**
     * Gives the files directory, prefs and gallery that the save tests inspect.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void newProcess() throws IllegalAccessException {
        AppFlow.reset();
    }

    static PaintingView canvas(PaintingActivity painting) {
        return painting.findViewById(R.id.painting_view);
    }

    /** Canvas coordinates of a point of the drawing, which is 200 x 200 and fitted, centred. */
    static float[] at(PaintingActivity painting, float x, float y) {
        PaintingView view = canvas(painting);
        // The smaller side sets the scale and the other side is centred. For example, a 1080 x
        // 1920 view gives scale 5.4, x offset 0 and y offset (1920 - 1080) / 2 = 420, so drawing
        // point (100, 190) lands at (540, 1446).
        float scale = Math.min(view.getWidth(), view.getHeight()) / 200f;
        return new float[]{(view.getWidth() - 200 * scale) / 2 + x * scale, (view.getHeight() - 200 * scale) / 2 + y * scale};
    }

    static int pixel(PaintingActivity painting, float x, float y) {
        float[] p = at(painting, x, y);
        // The canvas point is truncated to ints and used directly as the bitmap index, so this
        // reads the result bitmap in view coordinates.
        return canvas(painting).getResultBitmap(true).getPixel((int) p[0], (int) p[1]);
    }

    static void touch(PaintingActivity painting, int action, long down, float[] p) {
        // Metastate is 0. The event goes to the canvas's parent frame rather than the canvas, so
        // the frame's own touch handling, such as pinch zoom, runs as it does for a real finger.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        ((View) canvas(painting).getParent()).dispatchTouchEvent(event);
    }

    /** A finger along the drawing's points, sampled about every 4 px. */
    static void stroke(PaintingActivity painting, float x1, float y1, float x2, float y2) {
        // DOWN, every MOVE and UP share this down time, so the view sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        touch(painting, MotionEvent.ACTION_DOWN, down, at(painting, x1, y1));
        // Forty equal steps. Across the usual 160-unit stroke that is 4 drawing units per move,
        // for example x = 20 + 4i for a stroke from 20 to 180.
        for (int i = 1; i <= 40; i++) {
            touch(painting, MotionEvent.ACTION_MOVE, down, at(painting, x1 + (x2 - x1) * i / 40, y1 + (y2 - y1) * i / 40));
        }
        touch(painting, MotionEvent.ACTION_UP, down, at(painting, x2, y2));
        // Lets work posted by the gesture finish before a test reads pixels or icons.
        idle(100);
    }

    static void tap(PaintingActivity painting, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(painting, MotionEvent.ACTION_DOWN, down, at(painting, x, y));
        touch(painting, MotionEvent.ACTION_UP, down, at(painting, x, y));
        idle(100);
    }

    static void click(PaintingActivity painting, int id) {
        painting.findViewById(id).performClick();
        idle(200);
    }

    /**
     * Child order of pen_linear, as the tests use it: 0 crayon, 1 thin line, 2 eraser, 3 bucket.
     */
    static void pen(PaintingActivity painting, int index) {
        ((ViewGroup) painting.findViewById(R.id.pen_linear)).getChildAt(index).performClick();
        idle(300);
    }

    static int icon(PaintingActivity painting, int id) {
        // Compares the resource id the drawable was created from, so icon state is checked without
        // rendering it.
        return shadowOf(((ImageView) painting.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int darkPixels(PaintingActivity painting) {
        // Every second pixel on both axes is sampled, so a count covers about a quarter of the
        // bitmap. A pixel counts as dark when its red channel is below 128, so a white or blank
        // result gives 0.
        Bitmap result = canvas(painting).getResultBitmap(false);
        int dark = 0;
        for (int x = 0; x < result.getWidth(); x += 2) {
            for (int y = 0; y < result.getHeight(); y += 2) {
                dark += Color.red(result.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    static boolean near(int expected, int actual) {
        // Each colour channel must differ by less than 40 and alpha is ignored, which allows for
        // edge blending. For example, expected 0xFFFF0000 and actual 0xFFE01010 differ by 31, 16
        // and 16, so they count as near.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** A garden painting coloured with one stroke, then saved with the camera button. */
    static PaintingActivity paintAndSave(int painting) {
        // The first argument true opens colouring mode; the learning test passes false and gets
        // the step-by-step drawing.
        PaintingActivity screen = AppFlow.painting(true, GARDEN, painting);
        idle(1500); // the first pen comes out
        // A stroke near the bottom edge is enough to leave the work modified, so the camera button
        // saves.
        stroke(screen, 20, 195, 180, 195);
        click(screen, R.id.camera);
        idle(1000);
        return screen;
    }

    @Test
    public void learningShowsTheDrawingStepByStepThenOffersColouring() {
        PaintingActivity painting = AppFlow.painting(false, ANIMALS, 0);
        TextView next = painting.findViewById(R.id.nextstep);
        assertEquals("Start", next.getText().toString());
        // Nothing is drawn before Start.
        assertEquals(0, darkPixels(painting));
        click(painting, R.id.nextstep);
        assertEquals("Next step", next.getText().toString());
        int oneStep = darkPixels(painting);
        assertTrue(oneStep > 0 && next.isShown());
        click(painting, R.id.nextstep);
        // Counts are compared rather than exact pixels, so any step that adds dark ink passes.
        assertTrue(darkPixels(painting) > oneStep);

        click(painting, R.id.skip_to_end);
        assertEquals("Go colouring", next.getText().toString());
        assertFalse(painting.findViewById(R.id.skip_to_end).isShown());
        idle(9000); // three bounces, then the prompt flies onto the colour button
        assertEquals(View.GONE, next.getVisibility());
        assertTrue(painting.findViewById(R.id.tocolor).isShown());

        ViewSwitcher tools = painting.findViewById(R.id.tools);
        // The view switcher's indexes are 1 for drawing tools and 0 for colour tools.
        assertEquals(1, tools.getDisplayedChild()); // drawing tools
        click(painting, R.id.tocolor);
        assertEquals(0, tools.getDisplayedChild()); // colour tools
        click(painting, R.id.back_to_draw);
        assertEquals(1, tools.getDisplayedChild());
        assertTrue(painting.findViewById(R.id.tocolor).isShown());
    }

    @Test
    public void leavingDuringTheBouncePromptLeavesNothingScheduled() {
        PaintingActivity painting = AppFlow.painting(false, ANIMALS, 0);
        AppFlow.back(painting);
        idle(3000); // a bounce under way ends
        // A zero next-task time means nothing is left on the main looper once the activity has
        // gone. A delayed bounce step still posted would make it non-zero.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void colouringDrawsErasesFillsInsideTheOutlineAndPicksColours() {
        PaintingActivity painting = AppFlow.painting(true, ANIMALS, 0);
        idle(1500); // the first pen comes out
        int white = Color.WHITE;
        stroke(painting, 20, 190, 180, 190);
        assertTrue(near(0xFFE53935, pixel(painting, 100, 190))); // the crayon's red

        pen(painting, 1); // thin line, then blue from the palette
        View palette = painting.findViewById(R.id.color_selector);
        long down = SystemClock.uptimeMillis();
        // A lone ACTION_UP, with no DOWN, at the middle of the fifth of nine equal widths of the
        // palette, 10 px from its top.
        palette.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, palette.getWidth() * 4.5f / 9, 10, 0));
        stroke(painting, 20, 196, 180, 196);
        assertTrue(near(0xFF1E88E5, pixel(painting, 100, 196)));

        pen(painting, 2); // eraser
        stroke(painting, 20, 190, 180, 190);
        assertTrue(near(white, pixel(painting, 100, 190)));
        pen(painting, 0); // back to the crayon: no longer erasing
        stroke(painting, 20, 186, 180, 186);
        assertTrue(near(0xFFE53935, pixel(painting, 100, 186)));

        pen(painting, 3); // bucket, in its own blue, inside the head
        tap(painting, 100, 150);
        // Bucket fills are checked with exact equality, while strokes only have to be near.
        assertEquals(0xFF1E88E5, pixel(painting, 100, 150));
        assertEquals(0xFF1E88E5, pixel(painting, 60, 115));
        // Reached from (100, 150) are (60, 115) but not the eye or the outside, so the fill stops
        // at outlines.
        assertEquals(white, pixel(painting, 78, 105)); // an eye is closed in on its own
        assertEquals(white, pixel(painting, 10, 10)); // outside the head
        pen(painting, 2); // the eraser after the bucket erases, it does not fill
        // The stroke runs from outside the head across the filled area; only the fill is wiped and
        // the outside stays white.
        stroke(painting, 10, 150, 110, 150);
        assertTrue(near(white, pixel(painting, 100, 150)));
        assertEquals(white, pixel(painting, 10, 10));
    }

    /** Two fingers spread about a point of the frame, one move for each spread. */
    static void pinch(PaintingActivity painting, float[] at, int... spreads) {
        View frame = (View) canvas(painting).getParent();
        // Pointer ids 0 and 1 keep the two fingers apart across moves.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        long down = SystemClock.uptimeMillis();
        // Only ACTION_MOVE events are sent, one per spread, with the fingers at x minus and plus
        // the spread on the same row.
        for (int spread : spreads) {
            MotionEvent.PointerCoords[] fingers = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            fingers[0].x = at[0] - spread;
            fingers[1].x = at[0] + spread;
            fingers[0].y = fingers[1].y = at[1];
            // The arguments after the coordinates are metastate 0, button state 0, x and y
            // precision 1, then device, edge flags, source and flags 0.
            frame.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    2, ids, fingers, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void aPinchKeepsThePointUnderTheFingersAndTheNextTapLandsOnIt() {
        PaintingActivity painting = AppFlow.painting(true, ANIMALS, 0);
        idle(1500);
        pen(painting, 3); // the bucket
        float[] eye = at(painting, 78, 105);
        pinch(painting, eye, 20, 30);
        // Finger distance goes from 40 (spread 20) to 60 (spread 30), and 60 / 40 gives the
        // expected 1.5.
        assertEquals(1.5f, canvas(painting).getScaleX(), 0.01f);
        // at() uses the view's unscaled width and height, so this tap hits the same screen point
        // as the pinch centre. Only if the zoom kept that point fixed does it reach the eye and
        // fill it.
        tap(painting, 78, 105); // where the fingers were
        assertEquals(0xFF1E88E5, pixel(painting, 78, 105));
    }

    @Test
    public void undoAndRedoAnswerWithTheirIcons() {
        PaintingActivity painting = AppFlow.painting(true, ANIMALS, 0);
        idle(1500);
        stroke(painting, 20, 190, 180, 190);
        stroke(painting, 20, 196, 180, 196);
        assertEquals(R.drawable.ic_undo_selector, icon(painting, R.id.undo));
        // The camera is enabled while there are strokes, and disabled at 252 once none are left.
        assertTrue(painting.findViewById(R.id.camera).isEnabled());

        click(painting, R.id.undo); // one stroke left
        assertEquals(R.drawable.ic_redo_selector, icon(painting, R.id.redo));
        assertEquals(R.drawable.ic_undo_selector, icon(painting, R.id.undo));
        click(painting, R.id.undo); // none left
        assertEquals(R.drawable.ic_undo_disable, icon(painting, R.id.undo));
        assertFalse(painting.findViewById(R.id.camera).isEnabled());
        // The view's modified flag clears once every stroke is undone.
        assertFalse(canvas(painting).modified);
        assertEquals(Color.WHITE, pixel(painting, 100, 190));
        // An undo with an empty history keeps the disabled icon and must not fail.
        click(painting, R.id.undo); // nothing to undo
        assertEquals(R.drawable.ic_undo_disable, icon(painting, R.id.undo));

        click(painting, R.id.redo); // one more to redo
        assertEquals(R.drawable.ic_redo_selector, icon(painting, R.id.redo));
        assertTrue(painting.findViewById(R.id.camera).isEnabled());
        click(painting, R.id.redo); // the last one
        assertEquals(R.drawable.ic_redo_disable, icon(painting, R.id.redo));
        // Redo replays the first stroke too, bringing its colour back.
        assertTrue(near(0xFFE53935, pixel(painting, 100, 190)));
    }

    @Test
    public void savingKeepsTheWorkThenOffersShareMyWorksAndNewWork() {
        PaintingActivity painting = paintAndSave(0);
        List<String> works = GalleryManager.getInstance().getWorks(app);
        assertEquals(1, works.size());
        String png = works.get(0);
        String name = new File(png).getName().replace(".png", "");
        // The new work is first in the svg map's "flower" list.
        assertEquals(png, MainActivity.getSvgMap().get("flower").get(0));
        // The two layers are kept in a directory named after the png without its extension.
        assertTrue(new File(app.getFilesDir(), name + "/track").exists());
        assertTrue(new File(app.getFilesDir(), name + "/color").exists());

        Dialog saved = ShadowDialog.getLatestDialog();
        saved.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(painting).getNextStartedActivity();
        // The share button starts a chooser that wraps an ACTION_SEND of the png through a content
        // URI with read permission granted.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        saved.findViewById(R.id.dialog_positive).performClick(); // New work
        Intent list = shadowOf(painting).getNextStartedActivity();
        // "New work" goes back to the painting list at the same group and finishes the painting
        // screen.
        assertEquals(PaintingListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(GARDEN, list.getIntExtra("pos", -1));
        assertTrue(painting.isFinishing());
    }

    @Test
    public void aSavedWorkOpensMyWorks() {
        PaintingActivity painting = paintAndSave(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(WorksActivity.class.getName(),
                shadowOf(painting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingUnsavedAsksToSaveAndSavesCountTowardTheRateDialog() {
        // saveCount starts at 2, so this one save makes it 3. With allTime at 300, the save is
        // expected to set AppState.pendingRateDialog.
        Prefs.putInt(app, "saveCount", 2);
        Prefs.putInt(app, "allTime", 300);
        PaintingListActivity list = AppFlow.paintings(true, GARDEN);
        // Home is kept so the test can return to it after the painting screen finishes.
        MainActivity home = (MainActivity) MainActivity.currentActivity;
        AppFlow.tap(list, 0);
        // AppFlow.next hands back the activity the list started after the tap.
        PaintingActivity painting = (PaintingActivity) AppFlow.next(list);
        idle(1500);
        stroke(painting, 20, 195, 180, 195);
        // Back with an unsaved stroke asks before leaving instead of finishing.
        painting.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Save your painting before you leave?",
                ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_positive).performClick();
        idle(1000);
        assertTrue(painting.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog closed too
        assertEquals(3, Prefs.getInt(app, "saveCount", 0));
        assertTrue(AppState.pendingRateDialog);

        AppFlow.returnTo(home);
        // The pending request from the save shows as a RateDialog once home resumes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.ads.RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aContinuedPaintingGetsBothLayersBackAsSaved() {
        PaintingActivity painting = paintAndSave(2);
        pen(painting, 3);
        // A bucket tap after the first save, so the colour layer differs from the track layer.
        tap(painting, 110, 100);
        click(painting, R.id.camera);
        idle(1000);
        String name = new File(GalleryManager.getInstance().getWorks(app).get(0)).getName().replace(".png", "");
        Bitmap track = BitmapFactory.decodeFile(new File(app.getFilesDir(), name + "/track").getPath());
        Bitmap colour = BitmapFactory.decodeFile(new File(app.getFilesDir(), name + "/color").getPath());
        // The colour layer is indexed in view coordinates; a non-zero pixel means the fill was
        // written to the file.
        assertNotEquals(0, colour.getPixel((int) at(painting, 110, 100)[0], (int) at(painting, 110, 100)[1]));

        // Starts the painting from the saved name instead of a drawing index.
        Intent again = new Intent(app, PaintingActivity.class).putExtra("painting", name)
                .putExtra("colorMode", true).putExtra("pos", GARDEN); // as the list's Continue builds it
        PaintingActivity continued = (PaintingActivity) AppFlow.follow(again);
        idle(500);
        // Both reloaded layers must match the saved files pixel for pixel.
        assertTrue(track.sameAs(canvas(continued).getTrackBitmap()));
        assertTrue(colour.sameAs(canvas(continued).getColorBitmap()));
    }
}
