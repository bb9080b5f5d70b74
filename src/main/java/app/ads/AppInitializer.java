package app.ads;

import android.app.Application;

/**
 * Sets up, at application start, what the SDK pieces read later.
 */
public final class AppInitializer {
    public static Application application;

    /**
     * The application, and the package of its code (its screens are in codePackage.activity).
     */
    public static void init(Application app, String codePackage) {
        // Set before PrefsCache.init. PersistentFlag and DefaultAnalytics read it later, and
        // PersistentFlag uses defaults while it is null.
        application = app;
        PrefsCache.init(app);
    }
}
