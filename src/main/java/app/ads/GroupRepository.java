/*
 * Lazily loads the group list from a raw JSON resource through JsonLoader and caches it statically
 * for later calls.
 */
package app.ads;

import com.teldarix.learn_to_draw.MyApplication;
import com.teldarix.learn_to_draw.bean.Group;

import java.util.List;

import learn.to.draw.glow.animal.R;

@SuppressWarnings("deprecation, unused")
public class GroupRepository {
    public static List<Group> groups;
    public static boolean useHkName;
    public static boolean useDefaultName;

    public GroupRepository() {
    }


    /**
     * The null check means a load that returns null is tried again on the next call.
     */
    public static List<Group> getGroups() {
        if (groups == null) {
            groups = JsonLoader.load(MyApplication.getAppContext(), R.raw.resourse, Group.class);
        }
        return groups;
    }
}
