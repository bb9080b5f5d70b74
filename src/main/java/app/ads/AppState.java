package app.ads;

/**
 * The app's global state, one copy for every screen.
 */
public final class AppState {
    /**
     * Plain static fields with no locking. They reset when the process dies, so anything that must
     * outlast it is written to the prefs as well.
     */
    public static String packageName;
    /** Ads removed by a purchase. */
    public static boolean noAd;
    public static boolean adsSuppressed;
    /** When the last interstitial showed; interstitials keep 30 seconds apart. */
    public static long lastInterstitialTime;
    /** A restored screen restarts the app from the splash screen. */
    public static boolean restarting;
    public static boolean startupPopupShown;
    public static boolean quickExit;
    /** Which of the prices a purchase dialog offers first. */
    public static int purchaseDialogOption;
    public static int appVersion;
    /** The user bought one of the old unlock packs, which open every painting. */
    public static boolean legacyUnlock;

    // the rate dialog: its counters (kept in the prefs too) and a request to show it
    public static boolean pendingRateDialog;
    public static int showRateDialogCount;
    public static int saveCount;
    public static int rateStarCount;
    public static int allTime;
    public static int allDay;
    public static long firstLogOnDay;
}
