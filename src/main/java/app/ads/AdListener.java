/*
 * Marker interface that adds nothing to BaseListener.
 */
package app.ads;

public interface AdListener extends BaseListener {

}
