/*
 * Lists app icons, each pairing a string resource id for its label with a drawable resource id,
 * both read through the two getters.
 */
package cn.norrozo.rrt.enums;

import cn.norrozo.v1.ui.R;

public enum AppIcon {
    favorite(R.string.app_favorite, R.drawable.icon_app_favorite),
    empty(R.string.label_user, R.drawable.icon_app_more),
    my_class(R.string.app_class, R.drawable.icon_app_class),
    order(R.string.app_order, R.drawable.icon_app_order),
    store(R.string.app_store, R.drawable.icon_app_store),
    exercise(R.string.app_exercise, R.drawable.icon_app_exercise);


    private int labelId;
    private int iconId;

    public int getLabelId() {
        return labelId;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Gives an icon id of -1 to any constant declared with a label only.
     */
    AppIcon(int labelId) {
        this(labelId, -1);
    }

    AppIcon(int labelId, int iconId) {
        this.labelId = labelId;
        this.iconId = iconId;
    }
}
