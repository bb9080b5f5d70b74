/* Stand-in for the ixtafen ad-config SDK's downloader: fetches a URL into a temporary file on a worker thread. */
package com.ixtafen.ad.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloader {
    /** Hears how a download ended. */
    public interface h {
        void a(e_2 task, k state);
    }

    /** A download: (field b) the file it wrote. */
    public static class e_2 {
        public File b;
    }

    /** A download's state: a is 2 when done, 3 when failed. */
    public static class k {
        public final int a;

        k(int a) {
            this.a = a;
        }
    }

    public void download(String url, h listener) {
        e_2 task = new e_2();
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                task.b = File.createTempFile("download", null);
                try (OutputStream out = new FileOutputStream(task.b)) {
                    in.transferTo(out);
                }
                listener.a(task, new k(2));
            } catch (Exception e) {
                listener.a(task, new k(3));
            }
        }).start();
    }
}
