package app.ads;

import android.content.Context;

/**
 * The first config file holds the address of the second one.
 */
public final class ResourceResolver {
    /**
     * Strips leading and trailing whitespace only; a null text throws NullPointerException.
     */
    public static String resolve(Context context, String text) {
        return text.trim();
    }
}
