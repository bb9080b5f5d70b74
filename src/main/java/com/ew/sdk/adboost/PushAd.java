/*
 * Decides, on each showPush call, which pushes to display and whether to reload push data. Online,
 * it shows a regular push if Push reports one, then may show an option push depending on the mutex
 * flag. After that it hands a task to AdConstants.runTask that rebuilds pushes from the cached app
 * config JSON, unless the update interval has not passed and pushOnUpdate is set. Offline, only
 * the regular push is tried.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.adboost.model.Campaign;
import com.ew.sdk.adboost.model.OptionPush;
import com.ew.sdk.adboost.model.Push;

import e.w.AdConstants;
import e.w.AppConfig;
import e.w.AppContext;
import e.w.DataUpdateCallback;
import e.w.DisplayUtils;
import e.w.Logger;

import org.json.JSONObject;

public class PushAd {
    private PushAd() {

    }

    public static PushAd getInstance() {
        return SingletonHolder.instance;
    }

    public static class SingletonHolder {
        public static final PushAd instance = new PushAd();
    }

    /**
     * 有推送时显示推送，返回是否有推送
     *
     */
    private boolean pushAction(Context context) {
        // The result tells showPush whether a regular push was shown, which decides whether a
        // mutually exclusive option push may follow.
        boolean pushShow = Push.getInstance().hasPush();
        if (pushShow) {
            Push.showPush(context);
        }
        return pushShow;
    }

    public void showOptPush(Context context) {
        OptionPush.getInstance().show(context);
    }


    public void showPush(final Context context) {
        if (DisplayUtils.isNetworkConnected(AppContext.context)) {
            // Converted to seconds so it can be compared with the stored "update_data_time" and
            // with AppConfig.pushInterval.
            long now = System.currentTimeMillis() / 1000;
            long updateTime = AppContext.cache.getLong("update_data_time");
            long gap = now - updateTime;
            Logger.d("update time diff = " + gap);
            Logger.d("update push time = " + AppConfig.pushInterval);

            // 显示推送
            boolean pushed = pushAction(context);

            // 检查是否显示选项推送
            if (!OptionPush.getInstance().hasMutex() || !pushed) {
                // The option push is skipped only when the mutex is on and a regular push was just
                // shown. For example, with the mutex on and no regular push, the option push can
                // still appear.
                if (OptionPush.getInstance().hasOptPush()) {
                    OptionPush.getInstance().show(context);
                }
            }

            // The reload is skipped only when the gap is under the interval and pushOnUpdate is
            // true. For example, with interval 3600 and gap 600, it returns; with pushOnUpdate
            // false, it reloads whatever the gap. The pushes above have already been shown either
            // way.
            if (!(gap >= AppConfig.pushInterval)) {
                if (AppConfig.pushOnUpdate) {
                    return;
                }
            }

            // 从缓存的配置重新加载推送
            AdConstants.runTask(new DataUpdateCallback() {
                @Override
                public void onCall() {
                    try {
                        // An empty or missing cached config means nothing is reloaded. Malformed
                        // JSON throws inside the try and is only logged.
                        String json = AppContext.cache.getString("last_app_cfg");
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        JSONObject jObject = new JSONObject(json);
                        // Campaign data is rebuilt before the "push" string from the "cfg" object
                        // is handed to Push.
                        Campaign.initFromJson();
                        JSONObject cfgResult = jObject.optJSONObject("cfg");
                        if (cfgResult != null) {
                            Push.getInstance().loadPush(cfgResult.optString("push"));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
        } else {
            // Offline path: only the regular push is attempted, with no option push and no reload.
            pushAction(context);
        }
    }
}
