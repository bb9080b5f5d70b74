/*
 * Boots a Robolectric sandbox by hand from a plain main method, then drives the app through a
 * scripted list of steps and prints each screen. On the host side, start resolves the
 * configuration, manifest, SDK and sandbox in turn. It then calls Launch.run through the sandbox
 * class loader on the sandbox's main thread. Launch keeps its own back stack of activity
 * controllers and opens the launcher activity. After each step, settle follows started activities,
 * drops finished ones and hands results back, and print dumps the visible views. The stack and the
 * app field are static state shared by every Launch method, and run sets app before calling any of
 * them.
 */
package com.teldarix.learn_to_draw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AndroidSdkShadowMatcher;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.interceptors.AndroidInterceptors;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.ClassHandlerBuilder;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowMap;
import org.robolectric.internal.bytecode.ShadowProviders;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.SdkPicker;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.inject.Injector;

/**
 * Starts the app as Android would, in a Robolectric sandbox and without JUnit: the steps
 * RobolectricTestRunner takes for one test method (config, manifest, SDK, sandbox, app state),
 * then the LAUNCHER activity, following every activity the app starts.
 * Arguments, done in turn, each followed by a bounded run of the main looper:
 * <ul>
 * <li>{@code id} or {@code id#n}: click the (n-th) view with that id, in the showing dialog first
 * (a view that takes no clicks passes them to the nearest ancestor that does);</li>
 * <li>{@code "=text"}: click the view showing that text; {@code id/n}: click its n-th child;</li>
 * <li>{@code stroke:id:x,y;x,y;...}: a one-finger stroke over the view with that id;</li>
 * <li>{@code back}: the back key; {@code wait:ms}: let that much app time pass.</li>
 * </ul>
 * -Dpng=FILE saves a screenshot of the last screen; -Dnative.ad.test=true turns on the
 * cross-promotion test switch (manifest meta-data native.ad.test).
 */
public final class StartApp {
  /**
   * Exits explicitly either way: status 0 once every step has run, status 1 with the stack trace
   * for any throwable, including failures raised inside the sandbox.
   */
  public static void main(String[] args) {
    try {
      start(args);
      System.exit(0);
    } catch (Throwable t) {
      t.printStackTrace();
      System.exit(1); // Robolectric's main thread would keep the JVM alive
    }
  }

  /**
   * Follows the setup order of a Robolectric test run, each object feeding the next: the config
   * picks the manifest, config and manifest pick the SDK, and the SDK together with the modes
   * picks the sandbox.
   */
  private static void start(String[] args) throws Exception {
    // Binding the JVM's system properties gives the injected plugins the same property source a
    // test run has, so -D settings reach them.
    Injector injector = new Injector.Builder().bind(Properties.class, System.getProperties()).build();
    // The configuration is resolved against Launch.run as if it were a test method, so its
    // @GraphicsMode annotation takes effect here.
    Configuration config = injector.getInstance(ConfigurationStrategy.class)
        .getConfig(Launch.class, Launch.class.getMethod("run", String[].class));
    Properties buildSystem = new Properties(); // written by android-res.sh, as AGP would
    // The properties file must be on the classpath; without it getResourceAsStream yields null,
    // load throws, and startup ends before any sandbox exists.
    try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
      buildSystem.load(in);
    }
    // DefaultManifestFactory takes the manifest, resource and asset locations from those build
    // properties, with the @Config values applied.
    ManifestIdentifier id = new DefaultManifestFactory(buildSystem).identify(config.get(Config.class));
    AndroidManifest manifest = new AndroidManifest(id.getManifestFile(), id.getResDir(),
        id.getAssetDir(), List.of(), id.getPackageName(), id.getApkFile());
    // Only the first SDK the picker returns is used, so a config naming several SDKs still runs
    // once.
    Sdk sdk = injector.getInstance(SdkPicker.class).selectSdks(config, manifest).get(0);

    // The same interceptors go both into the class loader configuration and into the class handler
    // below, so calls rewritten at load time are also handled at run time.
    Interceptors interceptors = new Interceptors(AndroidInterceptors.all());
    InstrumentationConfiguration.Builder classLoaderConfig = InstrumentationConfiguration.newBuilder();
    AndroidConfigurer androidConfigurer = injector.getInstance(AndroidConfigurer.class);
    androidConfigurer.configure(classLoaderConfig, interceptors);
    androidConfigurer.withConfig(classLoaderConfig, config.get(Config.class));
    AndroidSandbox sandbox = injector.getInstance(SandboxManager.class).getAndroidSandbox(
        classLoaderConfig.build(), sdk, config.get(ResourcesMode.Mode.class),
        config.get(LooperMode.Mode.class), config.get(SQLiteMode.Mode.class),
        config.get(GraphicsMode.Mode.class));
    sandbox.updateModes(config.get(SQLiteMode.Mode.class));
    // The base shadow map is installed in the sandbox and also used to build the class handler,
    // which is matched to the chosen SDK's API level.
    ShadowMap shadowMap = injector.getInstance(ShadowProviders.class).getBaseShadowMap();
    sandbox.replaceShadowMap(shadowMap);
    sandbox.configure(injector.getInstance(ClassHandlerBuilder.class).build(shadowMap,
        new AndroidSdkShadowMatcher(sdk.getApiLevel()), interceptors, List.of()), interceptors);

    // Everything in this block runs on the sandbox's main thread with its class loader, so the
    // Android classes and shadows used are the sandbox's.
    sandbox.runOnMainThreadWithClassLoader(() -> {
      sandbox.getTestEnvironment().setUpApplicationState("StartApp", config, manifest);
      try {
        // Launch is reached through bootstrappedClass because the host's copy would not see the
        // sandboxed Android classes; args is cast to Object so invoke passes the array as the
        // single parameter rather than spreading it as varargs.
        sandbox.bootstrappedClass(Launch.class).getMethod("run", String[].class).invoke(null, (Object) args);
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      } finally {
        // Teardown runs even when run throws, as it would at the end of a test.
        sandbox.getTestEnvironment().tearDownApplication();
      }
    });
  }

  /** Loaded by Robolectric's sandbox class loader: ordinary Android code from here on. */
  public static final class Launch {
    /** The activities on the back stack, the one on screen last. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Set first thing in run; open, settle, followOrReport and collect all read it.
     */
    private static Application app;

    /**
     * NATIVE graphics makes decor.draw render real pixels, which the -Dpng screenshot needs.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static void run(String[] steps) throws Exception {
      app = RuntimeEnvironment.getApplication();
      // Boolean.getBoolean reads the system property; when it is true, the flag is written into
      // the installed package's application meta-data before any activity starts, where the app
      // reads it as if it came from the manifest.
      if (Boolean.getBoolean("native.ad.test")) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .applicationInfo.metaData.putBoolean("native.ad.test", true);
      }
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(app.getPackageName());
      // Resolves the launcher activity from the manifest as a home screen would; if several match,
      // the first is started.
      List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
      if (launchers.isEmpty()) {
        System.out.println("the manifest names no LAUNCHER activity: nothing to start");
        return;
      }
      System.out.println("application " + app.getClass().getName() + " on Android SDK "
          + android.os.Build.VERSION.SDK_INT);
      // The launcher intent is copied with an explicit class, so open has a component to load, and
      // the activity still sees ACTION_MAIN with the LAUNCHER category.
      open(new Intent(main).setClassName(app, launchers.get(0).activityInfo.name));
      settle();
      print();
      for (String step : steps) {
        System.out.println("> " + step);
        // A failing step that throws IllegalArgumentException is printed and the script goes on;
        // NumberFormatException is a subclass of it, so a badly written number also only skips its
        // step. Other exceptions end the run.
        try {
          act(step);
        } catch (IllegalArgumentException e) {
          System.out.println("  " + e.getMessage());
        }
        settle();
        print();
      }
      String png = System.getProperty("png");
      // No screenshot is taken when png is unset or empty, or when no activity is left.
      if (png != null && !png.isEmpty() && !stack.isEmpty()) {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogOrNull() != null) { // the dialog over the screen, in the middle
          View shown = dialogOrNull().getWindow().getDecorView();
          // Example: on a 1080x1920 decor with a 900x600 dialog, the canvas is shifted to (90,
          // 660) before the dialog is drawn.
          canvas.translate((decor.getWidth() - shown.getWidth()) / 2f, (decor.getHeight() - shown.getHeight()) / 2f);
          shown.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot -> " + png);
      }
    }

    /**
     * When the stack is empty, peekLast returns null, so get throws a NullPointerException.
     */
    private static Activity top() {
      return stack.peekLast().get();
    }

    /**
     * Only the most recent dialog counts, and only while it is showing; an older dialog still
     * shown beneath it is not seen.
     */
    private static Dialog dialogOrNull() {
      Dialog dialog = ShadowDialog.getLatestDialog();
      return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP and an instance of the same class on the stack, everything
     * above that instance and the instance itself are destroyed, then a fresh one is built from
     * the new intent. Example: with Main, Groups, List on the stack, a CLEAR_TOP intent to Main
     * destroys List, Groups and Main, then pushes a new Main. Without the flag, duplicates stack
     * up.
     */
    private static void open(Intent intent) throws ClassNotFoundException {
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
          && stack.stream().anyMatch(c -> c.get().getClass() == type)) {
        while (stack.peekLast().get().getClass() != type) {
          stack.removeLast().pause().stop().destroy();
        }
        stack.removeLast().pause().stop().destroy();
      }
      // The covered activity is paused, has its state saved and is stopped, as when another screen
      // covers it; an activity that is already finishing is left for settle to destroy.
      if (!stack.isEmpty() && !top().isFinishing()) {
        stack.peekLast().pause().saveInstanceState(new android.os.Bundle()).stop();
      }
      // setup takes the new activity through create, start, resume and visible before it becomes
      // the top.
      stack.addLast(Robolectric.buildActivity(type, intent).setup());
      System.out.println("started " + type.getSimpleName());
    }

    /** Runs the main looper for a bounded app time, following the activities started meanwhile. */
    private static void settle() throws Exception {
      // At most 15 rounds of 100 ms of app time, about 1.5 s per step; a longer chain of starts
      // carries on at the next settle.
      for (int i = 0; i < 15 && !stack.isEmpty(); i++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10); // the app's worker threads run in real time
        Intent started = null;
        // Only the first started intent found, scanning from the bottom of the stack up, is
        // followed in a round; getNextStartedActivity takes one intent at a time, so any others
        // wait for later rounds.
        for (ActivityController<? extends Activity> c : stack) {
          if (started == null) {
            started = shadowOf(c.get()).getNextStartedActivity();
          }
        }
        if (started != null) {
          followOrReport(started);
        }
        // Iterates over a copy because entries are removed inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
          if (c.get().isFinishing() && c != stack.peekLast()) {
            stack.remove(c); // finished below the screen on top, as the splash does
            c.stop().destroy();
            System.out.println("finished " + c.get().getClass().getSimpleName());
          }
        }
        // The top finishing is the user leaving that screen: its result code and data are read
        // before destroy, then delivered to the screen below.
        if (top().isFinishing()) {
          ActivityController<? extends Activity> done = stack.removeLast();
          System.out.println("finished " + done.get().getClass().getSimpleName());
          int code = shadowOf(done.get()).getResultCode();
          Intent data = shadowOf(done.get()).getResultIntent();
          done.pause().stop().destroy();
          if (stack.isEmpty()) {
            return;
          }
          try {
            // The finished activity's own intent tells the screen below which of its requests this
            // result answers.
            shadowOf(top()).receiveResult(done.get().getIntent(), code, data);
          } catch (RuntimeException notForResult) {
            // started without a request code: no result to hand back
          }
          // The uncovered screen goes through restart and resume, undoing the pause, save and stop
          // done in open.
          stack.peekLast().restart().resume();
          System.out.println("back on " + top().getClass().getSimpleName());
        }
      }
    }

    /**
     * Only explicit intents for the app's own package become activities; everything else is
     * printed, with a chooser unwrapped to the intent it carries.
     */
    private static void followOrReport(Intent intent) throws ClassNotFoundException {
      if (intent.getComponent() != null
          && app.getPackageName().equals(intent.getComponent().getPackageName())) {
        open(intent);
      } else {
        Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction())
            ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        StringBuilder extras = new StringBuilder();
        if (shown.getExtras() != null) {
          for (String key : shown.getExtras().keySet()) {
            extras.append(' ').append(key).append('=').append(shown.getExtras().get(key));
          }
        }
        System.out.println("sent to another app: " + shown.getAction() + " " + shown.getDataString()
            + " " + shown.getType() + extras);
      }
    }

    /**
     * Steps are checked in this order, so a step containing a slash is always taken as id/n, even
     * one written as =text.
     */
    private static void act(String step) throws Exception {
      if (step.equals("back")) {
        // Back goes to the showing dialog first, as the system sends keys to the front window.
        Dialog dialog = dialogOrNull();
        if (dialog != null) {
          dialog.onBackPressed();
        } else {
          top().onBackPressed();
        }
      } else if (step.startsWith("wait:")) {
        // Only advances the looper; the settle after every step then runs its own bounded round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
      } else if (step.startsWith("stroke:")) {
        // The limit of 3 keeps all the coordinate pairs in the third part; they are taken relative
        // to the view's top-left corner.
        String[] parts = step.split(":", 3);
        View view = find(parts[1]);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        List<float[]> points = new ArrayList<>(); // the finger's samples, about 8 px apart
        String[] corners = parts[2].split(";");
        for (int i = 0; i < corners.length; i++) {
          String[] xy = corners[i].split(",");
          float x = Float.parseFloat(xy[0]);
          float y = Float.parseFloat(xy[1]);
          if (!points.isEmpty()) {
            float[] last = points.get(points.size() - 1);
            // Example: from (0,0) to (30,40) the distance is 50, so steps is 6 and five points are
            // added at k/6 of the way before (30,40). A segment shorter than 16 px gets no extra
            // points.
            int steps = (int) Math.max(1, Math.hypot(x - last[0], y - last[1]) / 8);
            for (int k = 1; k < steps; k++) {
              points.add(new float[]{last[0] + (x - last[0]) * k / steps, last[1] + (y - last[1]) * k / steps});
            }
          }
          points.add(new float[]{x, y});
        }
        // All events share one down time and are 16 ms apart, with the looper advanced 16 ms after
        // each, about one frame per sample. Coordinates are offset by the view's position in the
        // window because the events go to the activity's window. A stroke of a single point sends
        // only ACTION_DOWN.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.size(); i++) {
          int action = i == 0 ? MotionEvent.ACTION_DOWN
              : i == points.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
          MotionEvent event = MotionEvent.obtain(down, down + i * 16L, action,
              at[0] + points.get(i)[0], at[1] + points.get(i)[1], 0);
          top().dispatchTouchEvent(event);
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
      } else if (step.contains("/")) { // the n-th child of the view with that id
        // The part before the slash goes through find, so id#n/k also works; k is a zero-based
        // child index.
        String[] parts = step.split("/");
        ((ViewGroup) find(parts[0])).getChildAt(Integer.parseInt(parts[1])).performClick();
      } else {
        View view = find(step);
        // If no ancestor is clickable, the climb stops at the root view, which then receives the
        // click.
        while (!view.isClickable() && view.getParent() instanceof View) {
          view = (View) view.getParent();
        }
        view.performClick();
      }
    }

    /**
     * The n in #n is a zero-based index over dialog matches first and then screen matches, and the
     * screen is searched only when the dialog has too few. Example: with one "ok" in the dialog
     * and one on the screen, "ok#1" is the screen's.
     */
    private static View find(String what) {
      List<View> found = new ArrayList<>();
      int nth = 0;
      String name = what;
      if (what.contains("#")) {
        name = what.substring(0, what.indexOf('#'));
        nth = Integer.parseInt(what.substring(what.indexOf('#') + 1));
      }
      Dialog dialog = dialogOrNull();
      if (dialog != null) {
        collect(dialog.getWindow().getDecorView(), name, found);
      }
      if (found.size() <= nth) {
        collect(top().getWindow().getDecorView(), name, found);
      }
      if (found.size() <= nth) {
        throw new IllegalArgumentException("nothing shown answers to " + what);
      }
      return found.get(nth);
    }

    private static void collect(View view, String name, List<View> found) {
      // A hidden view is skipped together with its whole subtree.
      if (!view.isShown()) {
        return;
      }
      boolean match;
      if (name.startsWith("=")) {
        // contentEquals compares the characters exactly, case-sensitive and without trimming.
        match = view instanceof TextView && name.substring(1).contentEquals(((TextView) view).getText());
      } else {
        // The name is looked up as an id resource in the app's package each time a view is
        // compared.
        match = view.getId() != View.NO_ID
            && view.getId() == app.getResources().getIdentifier(name, "id", app.getPackageName());
      }
      if (match) {
        found.add(view);
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          collect(((ViewGroup) view).getChildAt(i), name, found);
        }
      }
    }

    /**
     * Prints the top screen, then any showing dialog over it, so the output after each step shows
     * what a user would see.
     */
    private static void print() {
      if (stack.isEmpty()) {
        System.out.println("(no activity left on screen)");
        return;
      }
      Activity activity = top();
      System.out.println("screen: " + activity.getClass().getSimpleName());
      print(activity.getWindow().getDecorView(), "  ");
      Dialog dialog = dialogOrNull();
      if (dialog != null) {
        System.out.println("dialog: " + dialog.getClass().getSimpleName());
        print(dialog.getWindow().getDecorView(), "  ");
      }
    }

    private static void print(View view, String indent) {
      if (!view.isShown()) {
        return;
      }
      // A label is given only to ids from the app's own resource table, whose top byte is 0x7f;
      // framework ids get none.
      String id = view.getId() != View.NO_ID && view.getId() != -1 && (view.getId() >>> 24) == 0x7f
          ? "[" + view.getResources().getResourceEntryName(view.getId()) + "] " : "";
      if (view instanceof TextView) {
        TextView text = (TextView) view;
        // An empty text falls back to the hint.
        CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
        System.out.println(indent + id + view.getClass().getSimpleName() + ": " + shown);
      } else if (!id.isEmpty() && (view.isClickable() || !(view instanceof ViewGroup))) {
        System.out.println(indent + id + view.getClass().getSimpleName());
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          print(((ViewGroup) view).getChildAt(i), indent);
        }
      }
    }
  }
}
