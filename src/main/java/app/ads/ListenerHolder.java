package app.ads;

/**
 * The listener billing falls back to when a call hands in none; none is registered by default.
 */
public class ListenerHolder<T> {
    private volatile T listener;

    /**
     * Null until a listener is stored. Because the field is volatile, every thread reads the
     * latest one.
     */
    public T get() {
        return listener;
    }
}
