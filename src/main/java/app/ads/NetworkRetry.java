package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.ixtafen.nativead.NativeAdManager;

/**
 * When the network comes back, fetches the cross-promotion config again if none has arrived yet.
 */
public final class NetworkRetry {
    public static void retry(Context context) {
        NativeAdManager manager = NativeAdManager.instance;
        // Skips when the manager is not created yet or a config is held already, so a fetch
        // happens only while the config is null or empty.
        if (manager != null && TextUtils.isEmpty(AdConfigManager.INSTANCE.config)) {
            AdConfigManager.INSTANCE.loadAdConfig(context.getApplicationContext(), manager.taskQueue);
        }
    }
}
