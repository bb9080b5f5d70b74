package app.ads;

import android.app.Application;

/**
 * Sets up, at application start, what the SDK pieces read later.
 */
public final class AppInitializer {
    public static Application application;
    public static String codePackage;

    public static void init(Application app, String codePackage) {
        application = app;
        AppInitializer.codePackage = codePackage;
        PrefsCache.init(app);
    }
}
