/* Stand-in for the old support library's MultiDex: this build has one dex (androidx MultiDex does the same). */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
        androidx.multidex.MultiDex.install(context);
    }
}
