/*
 * Shows the splash view while a background thread reads legacy unlock flags, parses the group list
 * from a raw resource and picks the group name variant from the locale. The handler, also handed
 * to SplashView, starts MainActivity only on the second message it receives: the first one just
 * sets ready. So the loader thread's message and a second one, such as a message from the splash
 * view, must both arrive before the app moves on.
 */
package com.teldarix.learn_to_draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teldarix.baselibrary.SplashView;
import com.teldarix.learn_to_draw.bean.Group;

import app.ads.JsonLoader;
import app.ads.GroupRepository;
import app.ads.Prefs;
import app.ads.AppState;

import java.util.Locale;

import learn.to.draw.glow.animal.R;

public class SplashActivity extends Activity {

    public SplashView splashView;
    /**
     * False until the handler's first message; the second message then opens MainActivity.
     */
    public boolean ready = false;
    /**
     * Created during field initialisation on the main thread, so messages sent from the loader
     * thread are handled on the main thread.
     */
    public Handler handler = new SplashHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashView = findViewById(R.id.splash_view);
        splashView.setHandler(handler);

        splashView.setActivity(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = Prefs.getPreferences(SplashActivity.this);
                // Uses non-short-circuit | so all four flags are read; any one set to true makes
                // legacyUnlock true.
                boolean buyForest = prefs.getBoolean("unlock_forest_story", false)
                        | prefs.getBoolean("unlock_poke_world", false)
                        | prefs.getBoolean("unlock_seaworld", false)
                        | prefs.getBoolean("unlock_cartoonland", false);
                // The crazy-animal flag is considered only when AppState.appVersion is 14 or
                // higher.
                if (AppState.appVersion >= 14) {
                    buyForest |= prefs.getBoolean("unlock_crazy_animal", false);
                }
                AppState.legacyUnlock = buyForest;
                // Loaded before the message below is sent, so MainActivity cannot start before the
                // groups exist.
                GroupRepository.groups = JsonLoader.load(SplashActivity.this,
                        R.raw.resourse, Group.class);
                // choose the group name variant from language and country
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    // For Chinese locales useDefaultName is false; HK and TW then select the HK
                    // name variant, and other regions the CN variant.
                    GroupRepository.useDefaultName = false;
                    String country = Locale.getDefault().getCountry();
                    GroupRepository.useHkName = country.equalsIgnoreCase("HK")
                            || country.equalsIgnoreCase("TW");
                } else {
                    GroupRepository.useDefaultName = true;
                }
                getHandler(SplashActivity.this).sendEmptyMessage(0);
            }
        }).start();
    }

    private class SplashHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The first message to arrive only marks readiness; whichever arrives second starts
            // MainActivity and finishes the splash.
            if (isReady(SplashActivity.this)) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            } else {
                setReady(SplashActivity.this, true);
            }
        }
    }

    public static boolean isReady(SplashActivity splashActivity) {
        return splashActivity.ready;
    }

    public static boolean setReady(SplashActivity splashActivity, boolean ready) {
        splashActivity.ready = ready;
        return ready;
    }

    public static Handler getHandler(SplashActivity splashActivity) {
        return splashActivity.handler;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending message 0 so a late message cannot start MainActivity after the splash
        // is destroyed.
        handler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
    }
}
