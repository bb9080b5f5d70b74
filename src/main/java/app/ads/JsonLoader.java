/*
 * Parses a raw resource that holds a JSON array into a typed list using Gson.
 */
package app.ads;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class JsonLoader {
    /**
     * The JSON array in a raw resource, as a list of beans of the given class.
     */
    public static <T> List<T> load(Context context, int rawRes, Class<T> type) {
        try (InputStream in = context.getResources().openRawResource(rawRes);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // getParameterized builds List<type> at runtime, because erasure drops the element
            // type. With a raw List, Gson would return maps instead of beans.
            return new Gson().fromJson(reader, TypeToken.getParameterized(List.class, type).getType());
        } catch (IOException e) {
            // A read failure becomes an unchecked exception that names the resource id, so callers
            // need no catch.
            throw new IllegalStateException("raw resource " + rawRes, e);
        }
    }
}
