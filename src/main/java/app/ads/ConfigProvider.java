/*
 * Looks up remote configuration values by key; ProviderDefaults always returns "".
 */
package app.ads;

public interface ConfigProvider {
    String getOnlineParam(String key);
}
