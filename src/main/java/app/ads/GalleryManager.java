package app.ads;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved works, newest first, as the My works screen shows them (kept in files/works).
 */
public final class GalleryManager {
    private static final GalleryManager instance = new GalleryManager();

    public static GalleryManager getInstance() {
        return instance;
    }

    /**
     * Puts the work's picture first; a work saved again moves to the front.
     */
    public synchronized void addWork(Context context, String pngPath) {
        // synchronized keeps this read, change and write of the works file whole, against other
        // calls in this process.
        List<String> works = getWorks(context);
        // Remove, then add: each path is kept once, and a work saved again moves to index 0.
        works.remove(pngPath);
        works.add(0, pngPath);
        // Saved as an ArrayList so it can be serialized. Paths that getWorks dropped leave the
        // file on the next add.
        FileUtils.saveObject(new ArrayList<>(works), new File(context.getFilesDir(), "works").getPath());
    }

    /**
     * The pictures of the saved works that are still there, newest first.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<String> getWorks(Context context) {
        Object saved = FileUtils.readObject(new File(context.getFilesDir(), "works").getPath());
        List<String> works = new ArrayList<>();
        if (saved instanceof List) {
            for (String path : (List<String>) saved) {
                if (new File(path).exists()) {
                    works.add(path);
                }
            }
        }
        return works;
    }
}
