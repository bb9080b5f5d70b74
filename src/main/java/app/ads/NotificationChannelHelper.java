package app.ads;

import android.app.NotificationChannel;

public final class NotificationChannelHelper {

    /**
     * Only forwards to the platform's bubble permission for the channel.
     */
    public static boolean isBubbleAllowed(NotificationChannel channel) {
        return channel.canBubble();
    }
}
