package cn.norrozo.rrt.data.bean;

/**
 * News categories that get a coloured tag in the top news list.
 */
public enum TopCat {
    Hot(-1, "热点", "#D83A3A"), Policy(5, "政策", "#E8541E"), Family(7, "家教", "#3FA34D"), Local(15, "本地", "#2F7FD8");

    public final long categoryId;
    public final String tagName;
    public final String tagColor;

    TopCat(long categoryId, String tagName, String tagColor) {
        this.categoryId = categoryId;
        this.tagName = tagName;
        this.tagColor = tagColor;
    }
}
