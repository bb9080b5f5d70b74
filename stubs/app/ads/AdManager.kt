/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): sets ads up for a screen and makes its banner. */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

class AdManager {
    companion object {
        @JvmStatic
        fun init(activity: Activity) {
        }

        @JvmStatic
        fun createBanner(activity: Activity, root: ViewGroup): BannerAd = BannerAd(activity)

        /** A standard banner's height, 50dp, in pixels. */
        fun getBannerHeight(context: Context): Int = (50 * context.resources.displayMetrics.density).toInt()
    }
}
