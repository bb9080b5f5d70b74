package app.ads;

/**
 * What billing tells a screen. The screens answer some calls under their own names, so each name
 * that billing calls hands on to them: onError to onBillingMessage, onConsume to isConsumable and
 * onPurchaseCheck.
 */
public interface BillingListener {
    default void onPurchased(BillingItem item) {
    }

    default void onPurchase(BillingItem item) {
    }

    default void onSubscribe(BillingItem item) {
    }

    default void onUnsubscribed() {
    }

    default void onConsumeConfirm(BillingItem item) {
    }

    /**
     * Whether a bought consumable is consumed now.
     */
    default boolean onConsume(BillingItem item) {
        // Short-circuits: isConsumable is asked first, and onPurchaseCheck only when it says
        // false. Either one saying true consumes.
        return isConsumable(item) || onPurchaseCheck(item);
    }

    default boolean isConsumable(BillingItem item) {
        return false;
    }

    default boolean onPurchaseCheck(BillingItem item) {
        return false;
    }

    default void onSetupFinished() {
    }

    default void onSetupDone() {
    }

    /**
     * A billing message to show, as a string resource.
     */
    default void onError(int messageRes) {
        // Screens override onBillingMessage; a screen that overrides onError instead ends this
        // hand-off.
        onBillingMessage(messageRes);
    }

    default void onBillingMessage(int messageRes) {
    }
}
