package app.ads;

import java.util.List;

/**
 * The answer to a billing query. Billing answers with a kotlin.Result, which reaches
 * onQueryResponse(Object).
 */
public interface QueryCallback<T extends List<?>> {
    default void onQueryResponse(T result) {
    }

    default void onQueryResponse(Object result) {
    }

    default void onQueryResponse(kotlin.Result<? extends T> result) {
        // The cast picks the Object overload, so a Result never reaches onQueryResponse(T).
        onQueryResponse((Object) result);
    }
}
