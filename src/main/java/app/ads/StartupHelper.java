package app.ads;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Start-up work of the home screen, once its first layout is done.
 */
public final class StartupHelper {
    /**
     * Starts the analytics session; the home screen reports its resumes from then on.
     */
    public static void prepare(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    /**
     * Off the main thread: the drawing groups, parsed before a group screen asks for them.
     */
    public static void load(Activity activity) {
        // Called for its side effect; the returned groups are dropped here.
        GroupRepository.getGroups();
    }
}
