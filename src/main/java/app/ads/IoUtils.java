/*
 * Reads an input stream to its end into a byte array through AdIntents.copy. The stream is left
 * open.
 */
package app.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AdIntents.copy(in, out);
        return out.toByteArray();
    }
}
