/*
 * Asks MediaSessionManager whether a remote user is trusted to control media sessions.
 */
package app.ads;

import android.media.session.MediaSessionManager;

public final class MediaSessionTrust {

    public static boolean isTrustedController(MediaSessionManager manager, MediaSessionManager.RemoteUserInfo info) {
        return manager.isTrustedForMediaControl(info);
    }
}
