/*
 * Tells a media controller to prepare playback.
 */
package app.ads;

import android.media.session.MediaController;

public final class MediaTransportHelper {

    public static void prepareTransport(MediaController.TransportControls controls) {
        controls.prepare();
    }
}
