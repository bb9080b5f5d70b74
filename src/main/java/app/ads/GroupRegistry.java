package app.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The debug menu's groups by name; the app shows no debug menu.
 */
public final class GroupRegistry {
    private static final Map<String, MenuGroup> groups = new ConcurrentHashMap<>();

    public static void addGroup(String name, MenuGroup group) {
        // A second group under the same name replaces the first. ConcurrentHashMap takes no nulls,
        // so a null name or group throws.
        groups.put(name, group);
    }

    public static MenuGroup findGroup(String name) {
        return groups.get(name);
    }
}
