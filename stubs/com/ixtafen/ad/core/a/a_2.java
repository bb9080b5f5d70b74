/* Stand-in for the ixtafen ad-config SDK's file helper: a downloaded file's text. */
package com.ixtafen.ad.core.a;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class a_2 {
    public static String e(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
