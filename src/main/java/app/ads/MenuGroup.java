package app.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of rows (switches, info rows, sub-groups) in the debug menu.
 */
public class MenuGroup {
    private String title;
    /**
     * Rows of any type, kept in the order they were added.
     */
    private final List<Object> items = new ArrayList<>();

    public MenuGroup(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void add(Object item) {
        items.add(item);
    }

    public Object get(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
