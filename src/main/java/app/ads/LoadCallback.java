/*
 * Reports an ad load outcome, keyed by uuid.
 */
package app.ads;

@SuppressWarnings("unused")
public interface LoadCallback<T> {
    void onSuccess(String key, String uuid, T ad);
    void onFailure(String uuid);
}
