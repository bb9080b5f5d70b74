package app.ads;

/**
 * The config of a build that fetches none: no online params, and not a platform test build.
 */
public final class ProviderDefaults implements ConfigProvider {
    public static final ProviderDefaults INSTANCE = new ProviderDefaults();

    public static boolean isTest() {
        // Always false, so branches meant for test builds never run.
        return false;
    }

    @Override
    public String getOnlineParam(String key) {
        return "";
    }
}
