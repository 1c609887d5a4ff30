/*
 * Keeps a static list of live BaseActivity instances in the order they were added, and logs the
 * current stack on each addition. It answers whether any HomeActivity or EntryActivity is in that
 * list.
 */
package cn.norrozo.rrt.ui.manager;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.tab.EntryActivity;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.utils.Echo;

import java.util.ArrayList;
import java.util.List;

public final class LifeManager {

    private static final List<BaseActivity> activities = new ArrayList<>();

    public final static void addActivity(BaseActivity activity) {
        List<String> stacks = new ArrayList<>();
        for (BaseActivity activity1 : activities) {
            stacks.add(activity1.className);
        }
        Echo.INSTANCE.life("stacks:%s", stacks);
        // A duplicate is only logged and is still added. The list can then hold one activity
        // twice, and removeActivity drops only one copy.
        if (activities.contains(activity)) {
            Echo.INSTANCE.life("warn already exist: %s", activity.className);
        }
        activities.add(activity);
    }

    public final static void removeActivity(BaseActivity activity) {
        activities.remove(activity);
        Echo.INSTANCE.life("onDestroy: %s", activity.className);
    }

    private static boolean isAlive(Class<? extends BaseActivity> clazz) {
        boolean isAlive = false;
        for (BaseActivity activity : activities) {
            // isInstance also matches subclasses of the given class.
            if (clazz.isInstance(activity)) {
                isAlive = true;
            }
        }
        return isAlive;
    }

    public final static boolean isHomeAlive() {
        return isAlive(HomeActivity.class);
    }

    public final static boolean isEntryAlive() {
        return isAlive(EntryActivity.class);
    }
}
