/*
 * Runs a drawing screen that either walks the user through a step-by-step drawing tutorial and
 * then a coloring phase, or opens straight into coloring. onCreate reads the intent extras, sends
 * every toolbar button to one shared click listener, and then starts either the next-step bounce
 * loop (message 5) or color mode (message 3). PaintingView reports progress through onStepShown,
 * onLastStepShown, onDrawingFinished and onPaintChanged, which switch buttons and the undo, redo
 * and camera icons. Saving runs on a worker thread that writes image files and then posts message
 * 4 or 7, and the handler handles the UI work that follows on the main thread. The flags
 * transitioning, drawLocked, toColorMode and finishing are shared by these paths and decide how
 * back presses and clicks are handled.
 */
package com.teldarix.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldarix.learn_to_draw.brush.Eraser;
import com.teldarix.learn_to_draw.view.ColorSelectorView;
import com.teldarix.learn_to_draw.view.PaintingView;
import com.teldarix.learn_to_draw.view.PenView;
import com.teldarix.learn_to_draw.view.ScaleChildFrameLayout;
import com.teldarix.learn_to_draw.widget.PenEnum;
import com.ixtafen.sdkx.AdType;
import com.umeng.analytics.MobclickAgent;

import app.ads.AdHelper;
import app.ads.AdManager;
import app.ads.AppState;
import app.ads.BaseDialog;
import app.ads.ConfirmDialog;
import app.ads.EventLogger;
import app.ads.FileUtils;
import app.ads.GalleryManager;
import app.ads.Prefs;
import app.ads.SaveDoneDialog;
import app.ads.ShareHelper;

import learn.to.draw.glow.animal.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements four listener interfaces, so this one instance receives pen selections, painting
 * progress callbacks, palette changes, and clicks on the to-color and go-coloring buttons.
 */
public class PaintingActivity extends BaseActivity
		implements PenView.PenRequestListener, PaintingView.PaintingListener, ColorSelectorView.OnColorChangeListener, View.OnClickListener {
    private PaintingView paintingView;
    /**
     * Null for a new work until the first save finishes; saveWork then stores the generated name
     * here, so later saves overwrite the same files and take the reorder branch instead of adding
     * a new entry.
     */
    private String paintingName;
    /**
     * Key in the saved-works map under which a new work's image path is listed.
     */
    private String resName;
    /**
     * Pen whose color is applied to the painting view; replaced by updateToolSwitcher and
     * onPenRequest.
     */
    private PenView currentPen;
    private ColorSelectorView colorSelector;
    private ProgressDialog progressDialog;
    /**
     * All pens from the pen row plus the two draw pens. Being a set, a view that is both a row
     * child and one of the draw pens is held once.
     */
    private Set<PenView> penViews;
    /**
     * Tutorial source passed to the painting view; when null there are no drawing steps, so the
     * next-step button stays hidden.
     */
    private String resId;
    /**
     * True once a save has finished, so onBackPressed exits without the save prompt.
     * onPaintChanged clears it because a new stroke makes the saved copy out of date.
     */
    private boolean transitioning = false;
    /**
     * Stays true until the first press of the next-step button or until the screen opens in color
     * mode; while true, back exits without asking to save.
     */
    private boolean drawLocked = true;
    /**
     * Current phase. saveWork also uses it to decide which bitmap goes into which file.
     */
    private boolean toColorMode =false;
    /**
     * Set by finish(); both click listeners return at once when it is true.
     */
    private boolean finishing=false;
    /**
     * Mode requested by the intent (default true); handed back to the painting list when a new
     * work is started.
     */
    private boolean colorMode;
    private int position;
    boolean flagP=false;
    /**
     * Reused for every ad event: cleared, refilled and then passed to the logger.
     */
    private HashMap<String, Object> adParams = new HashMap<>();
    /**
     * Start of the current foreground span; reset on each resume and after each first-prompt time
     * check.
     */
    private long resumeTime = 0;
    /**
     * Foreground milliseconds collected from earlier spans, added up in onPause and cleared after
     * each time check in updateRateDialogCount.
     */
    private long pausedDuration = 0;
    // 3: start coloring, 4: saved (show dialog), 5: bounce next step, 6: dismiss and finish, 7: saved before leaving
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                	paintingView.startColoring();
                    break;
                case 4:
                	// The progress dialog was created by saveAndExit before the save thread
                	// started.
                	progressDialog.dismiss();
                    showSaveOrExitDialog();
                    // Set after the dialog is shown so that a back press from here on exits
                    // without asking to save again.
                    transitioning = true;
                    break;
                case 5:
                	bounceNextStep();
                    break;
                case 6:
                	progressDialog.dismiss();
                    finish();
                    break;
                case 7:
                	progressDialog.dismiss();
                	// Setting transitioning first makes the onBackPressed call below take its
                	// direct-exit branch: result OK, then finish.
                	transitioning = true;
                    onBackPressed();
                    break;
            }
        }
    };
    /**
     * Gate for the bounce loop and the fly animation; cleared when the user acts, when the fly
     * ends or when the activity is destroyed.
     */
    private boolean animationEnabled = true;
    /**
     * Starts far below zero, so the opening bounce loop would need 100003 bounces to reach 3 and
     * never flies the button on its own. onDrawingFinished resets it to 0 for the go-coloring
     * loop, and the back-to-draw button sets it to 1000.
     */
    private int stepCount = -100000;
    
    @Override
	public void onPaintChanged() {
    	
        // A new stroke makes any earlier save out of date, so back must prompt again.
        transitioning = false;
        ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
        ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
        ((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_selector);
        ((ImageView) findViewById(R.id.camera)).setEnabled(true);
    }
    
    /**
     * Undo and redo both start disabled when the phase changes; the to-color button is hidden only
     * in color mode.
     */
    public void switchToColorMode(boolean colorMode) {
        ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
        ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
        toColorMode = colorMode;
        findViewById(R.id.tocolor).setVisibility(toColorMode ? View.INVISIBLE : View.VISIBLE);
        updateToolSwitcher(toColorMode);
        if (this.toColorMode) {
            // Coloring is started through the handler instead of directly, so it runs after this
            // call and the toolbar switch have returned.
            handler.sendEmptyMessage(3);
        }
    }
    
    /**
     * Two-stage animation: the next-step button grows to 1.2x in 100 ms, then in 200 ms moves onto
     * the to-color button, shrinks to its size and fades.
     */
    private void animateToColorButton() {
        if (toColorMode) {
            // Once in color mode there is no to-color button to move toward.
            return;
        }

        View tocolor = findViewById(R.id.tocolor);
        final View nextStep = findViewById(R.id.nextstep);
        AnimatorSet animatorSet = new AnimatorSet();
        float scale_size_popup = 1.2f;
        ValueAnimator popUp = ValueAnimator.ofFloat(1f, scale_size_popup);
        popUp.setDuration(100);
        popUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                nextStep.setScaleX(animatedValue);
                nextStep.setScaleY(animatedValue);
            }
        });
        // move the next-step button onto the to-color button while shrinking it to that size
        final float translateX = tocolor.getLeft() + tocolor.getWidth() / 2 - nextStep.getLeft() - nextStep.getWidth() / 2;
        final float translateY = tocolor.getTop() + tocolor.getHeight() / 2 - nextStep.getTop() - nextStep.getHeight() / 2;
        // Amount taken off the 1.2 start scale so the end scale matches the target: for a 60 px
        // target and a 120 px button the ratio is 0.5, scaleX is 0.7, and 1.2 - 0.7 leaves 0.5.
        final float scaleX = scale_size_popup - (float) tocolor.getWidth() / nextStep.getWidth();
        final float scaleY = scale_size_popup - (float) tocolor.getHeight() / nextStep.getHeight();
        ValueAnimator flyToColor = ValueAnimator.ofFloat(0f, 1f);
        flyToColor.setDuration(200);
        flyToColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                nextStep.setTranslationX(translateX * animatedValue);
                nextStep.setTranslationY(translateY * animatedValue);
                nextStep.setScaleX(scale_size_popup - scaleX * animatedValue);
                nextStep.setScaleY(scale_size_popup - scaleY * animatedValue);
                // Alpha falls from 1 to 0.5 over the flight.
                nextStep.setAlpha(1 - 0.5f * animatedValue);
            }
        });
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends the bounce loop; a pending message 5 then returns without bouncing.
                animationEnabled = false;
                nextStep.setVisibility(View.GONE);
                if (toColorMode) {
                    findViewById(R.id.tocolor).setVisibility(View.INVISIBLE);
                } else {
                    // stepCount is 3 at this point, so onDrawingFinished takes its first branch
                    // and shows the to-color button itself.
                    onDrawingFinished();
                }
            }
        });
        animatorSet.play(popUp).before(flyToColor);
        animatorSet.start();
    }

    /**
     * Collects every pen and registers this activity as each pen's request listener, then sets the
     * slide animations used when the tool ViewSwitcher flips. Must run before onPenRequest and
     * onColorChanged, which loop over penViews.
     */
    public final void initPens() {
        penViews = new HashSet<PenView>();
        LinearLayout penList = findViewById(R.id.pen_linear);
        for (int i = 0;i < penList.getChildCount();i++) {
        	penViews.add((PenView) penList.getChildAt(i));
        }
        penViews.add((PenView) findViewById(R.id.draw_pen_1));
        penViews.add((PenView) findViewById(R.id.draw_pen_2));
        for (PenView penView : penViews) {
        	penView.setRequestListener(this);
        }

        ViewSwitcher viewSwitcher = findViewById(R.id.tools);
        viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_in));
        viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_out));
    }

    /**
     * One bounce of the next-step button. When each bounce ends, the next one is scheduled 1 s
     * later through message 5 and stepCount goes up by one. When it reaches 3, the pending bounce
     * is cancelled and the button flies to the to-color button.
     */
    private void bounceNextStep() {
        // Clearing animationEnabled is the only way the loop stops.
        if (!animationEnabled) {
            return;
        }
        // Keyframes over 1000 ms: the button holds still, rises 40 px, dips 10 px below its place,
        // then settles.
        ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(findViewById(R.id.nextstep), "translationY", new float[]{0, 0, -40, 10, 0});
        bounceAnimator.setInterpolator(new AccelerateInterpolator());
        bounceAnimator.setDuration(1000);
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessageDelayed(5, 1000);
                stepCount++;
                if (stepCount == 3) {
                    handler.removeMessages(5);
                    animateToColorButton();
                }
            }
        });
        bounceAnimator.start();
    }
    
    /**
     * Picks the pen and palette from the toolbar for the given phase, makes this activity the
     * palette's listener and flips the ViewSwitcher forward for color mode or back for drawing.
     * Bucket mode is turned off and the pen's color is applied.
     */
    public final void updateToolSwitcher(boolean isColorMode) {
        ViewSwitcher viewSwitcher = findViewById(R.id.tools);
        currentPen = findViewById(isColorMode ? R.id.color_pen_1 : R.id.draw_pen_1);
        colorSelector = findViewById(isColorMode ? R.id.color_selector : R.id.color_selector_draw);
        colorSelector.setOnColorChangeListener(this);
        if (isColorMode) {
            viewSwitcher.showNext();
            paintingView.setBrushName(currentPen.getPenName());
        } else {
            paintingView.setBrushName(currentPen.getPenName());
            viewSwitcher.showPrevious();
        }
        paintingView.setBucketMode(false);
        paintingView.setColor(currentPen.getColor());
        // After 1 s, once the toolbar slide has run, the chosen pen's own click handler is called
        // with a null view.
        viewSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPen.onClick(null);
            }
        }, 1000);
    }
    
    /**
     * Starts a worker thread that writes a preview PNG to files/images/<name>.png, records its
     * path in the saved-works map, writes two bitmaps into files/<name>/, adds the work to the
     * gallery and posts message 7 (returning to the list) or 4 (show the save dialog).
     */
    public void saveWork(final boolean returnToWorkList) {
    	new Thread(new Runnable() {
            @Override
            public void run() {
                // A new work is named by the decimal string of the current epoch milliseconds; an
                // existing one keeps its name, so its files are overwritten.
                String name = paintingName != null ? paintingName : "" + System.currentTimeMillis();
                File cacheDir = new File(getFilesDir(), "images");
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }
                File outFile = new File(cacheDir, name + ".png");
                FileUtils.saveBitmap(paintingView.getResultBitmap(toColorMode), outFile);
                // Map from resource name to saved image paths, kept newest first by inserting at
                // index 0.
                HashMap<String, ArrayList<String>> svgImageList = MainActivity.getSvgMap();
                if (svgImageList != null) {
                    // A new work is put at the front of its resource's list, creating the list on
                    // first use.
                    if (paintingName == null) {
                        ArrayList<String> imgList = svgImageList.get(resName);
                        if (imgList == null) {
                            imgList = new ArrayList<>();
                            svgImageList.put(resName, imgList);
                        }
                        imgList.add(0, outFile.getAbsolutePath());
                    } else {
                        // move the existing work to the front of its list
                        String imgFile = outFile.getAbsolutePath();
                        Set<String> keySet = svgImageList.keySet();
                        for (String key : keySet) {
                            ArrayList<String> imgList = svgImageList.get(key);
                            // Searches each key's list and stops at the first matching path;
                            // remove(i) returns that path, which is put back at index 0.
                            for (int i = 0; i < imgList.size(); i++) {
                                String currentFile = imgList.get(i);
                                if (imgFile.equals(currentFile)) {
                                    imgList.add(0, imgList.remove(i));
                                    break;
                                }
                            }
                        }
                    }
                    // The whole map is written to files/svg_map after each save; if the file can't
                    // be created, the error is only printed.
                    File svgMapFile = new File(getFilesDir(), "svg_map");
                    if (!svgMapFile.exists()) {
                        try {
                            svgMapFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileUtils.saveObject(svgImageList, svgMapFile.getAbsolutePath());
                }
                File saveDir = new File(getFilesDir(), name);
                saveDir.mkdir();
                File drawFile = new File(saveDir, "track");
                File colorFile = new File(saveDir, "color");
                // In color mode the color bitmap goes to "color" and the track bitmap to "track".
                // In draw mode they are swapped: the color bitmap goes to "track" and the track
                // bitmap to "color".
                FileUtils.saveBitmap(paintingView.getColorBitmap(), toColorMode ? colorFile : drawFile);
                if (toColorMode || paintingView.getTrackBitmap() != null) {
                    FileUtils.saveBitmap(paintingView.getTrackBitmap(), !toColorMode ? colorFile : drawFile);
                } else {
                    // Draw mode with no track bitmap writes a blank ARGB_8888 bitmap the size of
                    // the color bitmap, so the "color" file is still created.
                    FileUtils.saveBitmap(Bitmap.createBitmap(paintingView.getColorBitmap().getWidth(), paintingView.getColorBitmap().getHeight(), Bitmap.Config.ARGB_8888), colorFile);
                }
                GalleryManager.getInstance().addWork(PaintingActivity.this, outFile.getAbsolutePath());
                // Stored only after all files are written, so the next save overwrites them and
                // takes the reorder branch.
                paintingName = name;
                handler.sendEmptyMessage(returnToWorkList ? 7 : 4);
            }
        }).start();
    }
    
    /**
     * Shown after a save that stays on this screen. The negative button opens the works list, the
     * positive one opens the painting list with the same mode and position, and any other button
     * id is passed to ShareHelper together with the saved PNG.
     */
    private void showSaveOrExitDialog() {
        BaseDialog dialog = new SaveDoneDialog(this);
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int id) {
                switch (id) {
                    case R.id.dialog_negative:
                        MobclickAgent.onEvent(PaintingActivity.this, "save_my_work");
                        Intent workIntent = new Intent(PaintingActivity.this, WorksActivity.class);
                        // CLEAR_TOP brings back an existing instance of the target activity and
                        // removes the activities above it.
                        workIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        w(workIntent, true);
                        finish();
                        break;
                    case R.id.dialog_positive:
                        MobclickAgent.onEvent(PaintingActivity.this, "save_new_work");
                        Intent paintingIntent = new Intent(PaintingActivity.this, PaintingListActivity.class);
                        paintingIntent.putExtra("colorMode", colorMode);
                        paintingIntent.putExtra("pos", position);
                        paintingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        w(paintingIntent, true);
                        finish();
                        break;
                    default:
                        String paintingName = PaintingActivity.this.paintingName;
                        if (!TextUtils.isEmpty(paintingName)) {
                            File cacheDir = new File(getFilesDir(), "images");
                            if (!cacheDir.exists()) {
                                // No images folder means nothing was saved, so there is nothing to
                                // share.
                                return;
                            }
                            File shareFile = new File((cacheDir.getAbsolutePath() + File.separator) + paintingName + ".png");
                            ShareHelper.share(id, PaintingActivity.this, shareFile.getAbsolutePath());
                        }
                        break;
                }
            }
        });
        dialog.setPositiveRes(R.string.new_work);
        dialog.setNegativeRes(R.string.my_work_Lower);
        if (!isDestroyed()) dialog.show();
    }

    /**
     * Shows a progress dialog that ignores outside touches, adds one to the saved count and stores
     * it, updates the rate-prompt state, then starts the background save, whose handler message
     * later closes the dialog.
     */
    public void saveAndExit(final boolean returnToWorkList) {
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.saving));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Incremented before updateRateDialogCount so that the current save counts toward its
        // thresholds.
        Prefs.putInt(this, "saveCount", ++AppState.saveCount);
        updateRateDialogCount();
        saveWork(returnToWorkList);
    }

    /**
     * The eraser sets the eraser brush. The bucket turns on fill mode and leaves the brush name as
     * it was. Any other pen sets its own brush class. Every pen is then retracted, the chosen one
     * is expanded, and false is always returned.
     */
    @Override
    public boolean onPenRequest(PenEnum penType, PenView penView) {
        boolean eraserSelected = false;
        if (penType == PenEnum.Eraser) {
            eraserSelected = true;
            paintingView.setEraserMode(true);
            paintingView.setBrushName(Eraser.class.getName());
            paintingView.setBucketMode(false);
        } else {
            paintingView.setEraserMode(false);
            if (penType == PenEnum.Bucket) {
                paintingView.setBucketMode(true);
            } else {
                paintingView.setBrushName(penType.getClsName());
            	paintingView.setBucketMode(false);
            }
        }
        // every pen is retracted; the selected one is expanded below
        boolean animate = false;
        for (PenView pen : penViews) {
            boolean expanded = pen.retract();
            if (!expanded && !animate) {
                continue;
            }
            animate = true;
        }
        currentPen = penView;
        // The eraser leaves the painting color and the palette selection unchanged.
        if (!eraserSelected) {
        	paintingView.setColor(currentPen.getColor());
            colorSelector.setSelectedColor(currentPen.getColor());
        }
        currentPen.expand();
        return false;
    }

    /**
     * Tiers check whether more days of use have passed than allTime plus 60, 30, 14, 7, 3 or 2.
     * Each tier raises showRateDialogCount to a fixed level, so every tier fires at most once and
     * only after more than 10 saves. The 14, 3 and 2 tiers also require rateStarCount 0.
     */
    public final void updateRateDialogCount() {
        // The else-if chain tests only the highest gap that has passed: with allTime 10 and allDay
        // 45, 45 > 40 selects the 30-day tier, which needs count below 6, more than 10 saves and
        // rateStarCount 0 to 3, and then sets count to 6.
        if (AppState.showRateDialogCount >= 1) {
            if (AppState.allDay > 60+AppState.allTime) {
                if (AppState.showRateDialogCount < 7 && AppState.saveCount > 10) {
                    if (AppState.rateStarCount == 0 || (AppState.rateStarCount > 0 && AppState.rateStarCount <= 3)) {
                        AppState.pendingRateDialog  = true;
                        AppState.showRateDialogCount = 7;
                        Prefs.putInt(this, "ShowRateDialogCount", AppState.showRateDialogCount);
                    }
                }
            } else if (AppState.allDay > 30+AppState.allTime) {
                if (AppState.showRateDialogCount < 6 && AppState.saveCount > 10) {
                    if (AppState.rateStarCount == 0 || (AppState.rateStarCount > 0 && AppState.rateStarCount <= 3)) {
                        AppState.pendingRateDialog  = true;
                        AppState.showRateDialogCount = 6;
                        Prefs.putInt(this, "ShowRateDialogCount", AppState.showRateDialogCount);
                    }
                }
            } else if (AppState.allDay > 14+AppState.allTime) {
                if (AppState.showRateDialogCount < 5 && AppState.rateStarCount == 0 && AppState.saveCount > 10) {
                    AppState.pendingRateDialog  = true;
                    AppState.showRateDialogCount = 5;
                    Prefs.putInt(this, "ShowRateDialogCount", AppState.showRateDialogCount);
                }
            } else if (AppState.allDay > 7+AppState.allTime) {
                if (AppState.showRateDialogCount < 4 && AppState.saveCount > 10) {
                    if (AppState.rateStarCount == 0 || (AppState.rateStarCount > 0 && AppState.rateStarCount <= 3)) {
                        AppState.pendingRateDialog  = true;
                        AppState.showRateDialogCount = 4;
                        Prefs.putInt(this, "ShowRateDialogCount", AppState.showRateDialogCount);
                    }
                }
            } else if (AppState.allDay > 3+AppState.allTime) {
                if (AppState.showRateDialogCount < 3 && AppState.rateStarCount == 0 && AppState.saveCount > 10) {
                    AppState.pendingRateDialog  = true;
                    AppState.showRateDialogCount = 3;
                    Prefs.putInt(this, "ShowRateDialogCount", AppState.showRateDialogCount);
                }
            } else if (AppState.allDay > 2+AppState.allTime) {
                if (AppState.showRateDialogCount < 2 && AppState.rateStarCount == 0 && AppState.saveCount > 10) {
                    AppState.pendingRateDialog  = true;
                    AppState.showRateDialogCount = 2;
                    Prefs.putInt(this, "ShowRateDialogCount", AppState.showRateDialogCount);
                }
            }
        } else {
            // On the first prompt, the seconds since the last save are added to allTime. The prompt
            // fires at 3 saves and 240 s in total, for example 200 s stored plus 45 s now gives
            // 245. After it fires, allTime is reused as the day baseline for the tiers.
            int elapse = (int) ((System.currentTimeMillis() - resumeTime + pausedDuration) / 1000);
            // Restarts the timing window so the next check counts only time after this save.
            resumeTime = System.currentTimeMillis();
            pausedDuration = 0;
            int time_all = AppState.allTime + elapse;
            if (AppState.saveCount >= 3 && time_all >= 240) {
                AppState.pendingRateDialog  = true;
                // Raises the count from 0 to 1, so later calls take the day-tier branch.
                AppState.showRateDialogCount += 1;
                Prefs.putInt(this, "ShowRateDialogCount", AppState.showRateDialogCount);
                // From here on allTime holds a day number and no longer a count of seconds.
                AppState.allTime = AppState.allDay;
                Prefs.putInt(this, "allTime", AppState.allTime);
            } else {
                AppState.allTime = time_all;
                Prefs.putInt(this, "allTime", time_all);
            }
        }
    }

    /**
     * The new color goes to every pen, not only the current one, and then to the painting view.
     */
    @Override
    public void onColorChanged(int newColor) {
        for (PenView pen : penViews) {
            pen.setColor(newColor);
        }
        paintingView.setColor(newColor);
    }

    /**
     * After the platform finish, further clicks are ignored and touches on the canvas container
     * are locked; the cast requires that the painting view's parent is a ScaleChildFrameLayout.
     */
    @Override
    public void finish() {
        super.finish();
        finishing = true;
        ScaleChildFrameLayout scaleChildFrameLayout = (ScaleChildFrameLayout) paintingView.getParent();
        scaleChildFrameLayout.lockTouch();
    }
    
    /**
     * The last step is showing, so there is nothing left to skip.
     */
    @Override
	public void onLastStepShown() {
        findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
    }

    /**
     * The first time a tutorial drawing ends (stepCount still negative), the next-step button
     * becomes a go-coloring button and starts a bounce loop from 0, so after three bounces it
     * flies to the to-color button. Later calls, or a work with no tutorial, show the to-color
     * button directly.
     */
    @Override
	public void onDrawingFinished() {
		if (this.stepCount >= 0 || this.resId == null) {
            ImageView toColor = findViewById(R.id.tocolor);
            toColor.setVisibility(View.VISIBLE);
            toColor.setOnClickListener(PaintingActivity.this);
            return;
        }
        TextView nextStep = findViewById(R.id.nextstep);
        findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
        nextStep.setText(R.string.go_coloring);
        nextStep.setBackgroundResource(R.drawable.btn_gocoloring_selector);
        // Taps now reach onClick below, which switches to coloring.
        nextStep.setOnClickListener(this);
        nextStep.setVisibility(View.VISIBLE);
        animationEnabled = true;
        this.stepCount =0;
        bounceNextStep();
    }
    
    @Override
	public void onStepShown() {
        // Shows the next-step button again after the nextstep click hid it, letting the user
        // advance once the step has appeared.
        findViewById(R.id.nextstep).setVisibility(View.VISIBLE);
    }

    /**
     * Handles the to-color and go-coloring buttons. It stops the bounce, switches to color mode
     * and removes both listeners, so repeated taps can't switch again.
     */
    @Override
    public void onClick(View v) {
        if (finishing) {
            return;
        }
        animationEnabled =false;
        switchToColorMode(true);
        MobclickAgent.onEvent(this,"to_color");
        findViewById(R.id.tocolor).setOnClickListener(null);
        findViewById(R.id.nextstep).setOnClickListener(null);
        findViewById(R.id.nextstep).setVisibility(View.GONE);
    }

    @Override
	public void onBackPressed() {
        // Prompts only when no save has just finished, drawing has started and the canvas is
        // marked modified. Saving here ends with message 7, which calls back into this method with
        // transitioning set, so it then exits with RESULT_OK.
        if (!transitioning && !drawLocked && paintingView.modified) {
        	ConfirmDialog helper = new ConfirmDialog(this);
            helper.setTitleRes(R.string.save);
            helper.setMessageRes(R.string.is_save_draw);
            helper.setPositiveRes(R.string.save);
            helper.setNegativeRes(R.string.not_save);
            helper.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int id) {
                    if (R.id.dialog_positive == id) {
                        saveAndExit(true);
                    }else if(R.id.dialog_negative == id){
                        MobclickAgent.onEvent(PaintingActivity.this,"exit_without_save");
                        finish();
                    }
                }
            });
            helper.show();
        }else {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painting);
        View.OnClickListener toolClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishing) {
                    return;
                }
                // Stays null for skip-to-end, so no analytics event is sent for it.
                String event = null;
                switch (v.getId()) {
                    case R.id.undo:
                        event = "undo";
                        // Result 1 or 2 disables undo and the camera and clears modified, and 2
                        // also enables redo. Result 3 only enables redo.
                        switch (paintingView.undo()) {
                            case 1:
                                ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
                                ((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_disable);
                                ((ImageView) findViewById(R.id.camera)).setEnabled(false);
                                paintingView.modified = false;
                                break;
                            case 2:
                                ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
                                ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_selector);
                                ((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_disable);
                                ((ImageView) findViewById(R.id.camera)).setEnabled(false);
                                paintingView.modified = false;
                                break;
                            case 3:
                                ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_selector);
                                break;
                        }
                        break;
                    case R.id.redo:
                        event = "redo";
                        // Result 1 disables redo. Result 2 enables undo and the camera and
                        // disables redo. Result 3 enables undo and the camera.
                        switch (paintingView.redo()) {
                            case 1:
                                ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
                                break;
                            case 2:
                                ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
                                ((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
                                ((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_selector);
                                ((ImageView) findViewById(R.id.camera)).setEnabled(true);
                                break;
                            case 3:
                                ((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
                                ((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_selector);
                                ((ImageView) findViewById(R.id.camera)).setEnabled(true);
                                break;
                        }
                        break;
                    case R.id.camera:
                        event = "camera";
                        // Saves and stays on the screen; message 4 then shows the save dialog.
                        saveAndExit(false);
                        break;
                    case R.id.skip_to_end:
                        v.setVisibility(View.INVISIBLE);
                        findViewById(R.id.nextstep).setVisibility(View.INVISIBLE);
                        paintingView.skipToEnd();
                        break;
                    case R.id.nextstep:
                        // The first press while locked unlocks drawing, turns the start button
                        // into a next-step button and stops the opening bounce. Later presses only
                        // advance. Either way the button stays hidden until onStepShown shows it
                        // again.
                        if (!drawLocked) {
                            event = "next_step";
                        } else {
                            event = "start_draw";
                            drawLocked = false;
                            TextView textView = findViewById(R.id.nextstep);
                            textView.setText(R.string.next_step);
                            textView.setBackgroundResource(R.drawable.btn_nextstep_selector);
                            animationEnabled = false;
                        }
                        findViewById(R.id.skip_to_end).setVisibility(View.VISIBLE);
                        v.setVisibility(View.INVISIBLE);
                        paintingView.nextStep();
                        break;
                    case R.id.back_to_draw:
                        if (toColorMode) {
                            event = "back_to_draw";
                            // A stepCount of 1000 sends onDrawingFinished to its direct branch,
                            // which shows the to-color button without the go-coloring bounce.
                            stepCount =1000;
                            switchToColorMode(false);
                            paintingView.backToDraw();
                            onDrawingFinished();
                        } else {
                            onBackPressed();
                            event = "back_to_list";
                        }
                        break;
                }
                if (event != null) {
                    MobclickAgent.onEvent(PaintingActivity.this, event);
                }
            }
        };
        findViewById(R.id.undo).setOnClickListener(toolClickListener);
        findViewById(R.id.redo).setOnClickListener(toolClickListener);
        findViewById(R.id.camera).setOnClickListener(toolClickListener);
        findViewById(R.id.camera).setEnabled(false);
        findViewById(R.id.nextstep).setOnClickListener(toolClickListener);
        findViewById(R.id.skip_to_end).setOnClickListener(toolClickListener);
        findViewById(R.id.back_to_draw).setOnClickListener(toolClickListener);
        paintingView = findViewById(R.id.painting_view);
        position = getIntent().getIntExtra("pos", 0);
        colorMode = getIntent().getBooleanExtra("colorMode", true);
        resId = getIntent().getStringExtra("resId");
        resName = getIntent().getStringExtra("resName");
        paintingName = getIntent().getStringExtra("painting");
        initPens();
        // Color mode needs either a tutorial source or a saved painting name, or the screen
        // closes. A saved painting is loaded only when there is no tutorial source.
        if (this.colorMode) {
            this.drawLocked = false;
            if (this.resId == null && this.paintingName == null) {
                finish();
                return;
            }
            if (this.resId == null) {
                this.paintingView.setPainting(this.paintingName);
            }
            findViewById(R.id.nextstep).setVisibility(View.GONE);
        }
        updateToolSwitcher(this.colorMode);
        this.paintingView.setColorMode(this.colorMode);
        this.paintingView.setSvgResId(resId);
        this.paintingView.setPaintingListener(this);
        if (this.colorMode) {
            switchToColorMode(true);
        }
        // Without a tutorial there are no steps to advance; otherwise the first bounce starts
        // after 1 s.
        if (resId == null) {
            findViewById(R.id.nextstep).setVisibility(View.GONE);
        } else {
            handler.sendEmptyMessageDelayed(5, 1000);
        }
        if (!AppState.noAd && !AppState.adsSuppressed) {
            if(AdHelper.hasAd(AdType.INTERSTITIAL)){
                // An interstitial is shown only when ads are on and loaded and more than 30 s (30
                // × 1000 ms) have passed since lastInterstitialTime. The call is logged with
                // has_ad or no_ad, and a tracking event is sent.
                if (System.currentTimeMillis() - AppState.lastInterstitialTime > 1000 * 30) {
                    adParams.clear();
                    if (AdHelper.hasAd(AdType.INTERSTITIAL)) {
                        AdHelper.showAd(AdType.INTERSTITIAL);
                        adParams.put("flags", "has_ad");
                    } else {
                        adParams.put("flags", "no_ad");
                    }
                    adParams.put("ad_type", "interstitial");
                    adParams.put("ad_id", "插屏");
                    EventLogger.logEvent("ad_call", adParams);
                    Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_interstitial)));
                }
            }
        }
        bannerAd = AdManager.createBanner(this, findViewById(R.id.root));
        if (!AppState.noAd) {
            View bannerSlot = findViewById(R.id.banner1);
            bannerSlot.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = bannerSlot.getLayoutParams();
            // The banner slot is given the height that AdManager reports for this context.
            params.height = AdManager.Companion.getBannerHeight(this);
            bannerSlot.setLayoutParams(params);
        }
   }
    
    @Override
	public void onDestroy() {
        // Stops the bounce loop, so a queued message 5 returns without animating, and releases the
        // painting view.
        super.onDestroy();
        animationEnabled = false;
        paintingView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds this foreground span to the running total read by the first rate-prompt check.
        pausedDuration += System.currentTimeMillis() - resumeTime;
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Instead of restoring the state, the app restarts: the shared restarting flag is set, the
        // main activity is finished if present, the splash screen is started and this screen
        // closes.
        super.onRestoreInstanceState(savedInstanceState);
        AppState.restarting = true;
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.finish();
        }
        w(new Intent(this, SplashActivity.class), true);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a new foreground span for the rate-prompt time.
        resumeTime = System.currentTimeMillis();
        if (!AppState.noAd) {
            adParams.clear();
            // The banner is requested on every resume, and the log records whether one was loaded
            // at that moment.
            if (AdHelper.hasAd(AdType.BANNER)) {
                adParams.put("flags", "has_ad");
            } else {
                adParams.put("flags", "no_ad");
            }
            AdHelper.showAd(AdType.BANNER);
            adParams.put("ad_type", "banner");
            adParams.put("ad_id", "横幅");
            EventLogger.logEvent("ad_call", adParams);
        }
    }
}
