/*
 * Category of web apps with background and icon styling; callers branch on childrenCount through
 * the three children checks and on shape through isBig. Identity is applicationId alone.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class WebAppCategory extends LogItem {

    public long applicationId;
    public String name;
    public String background_image;
    public String background_color;
    public String icon;
    public String bg_color, bg_color_end;
    public String bgImage;
    public int bgImageRes;
    public int bgSizeX;
    public int bgSizeY;
    public List<WebApp> apps;
    public List<WebApp> children;
    public int childrenCount;
    /**
     * 显示为大图标还是小图标类型<br/>
     * 0大图标类型；1小图标类型
     */
    public int shape;
    public boolean directGoToChild;
    public int resIcon;

    public WebAppCategory() {
    }

    public WebAppCategory(String name, int shape, int resIcon) {
        this.name = name;
        this.shape = shape;
        this.resIcon = resIcon;
    }

    /**
     * Reads childrenCount, not the size of the children list, so the two can disagree if only one
     * is set.
     */
    public boolean childrenEmpty() {
        //noinspection SimplifiableIfStatement
        if(childrenCount == 0)
            return true;
        return false;
    }

    public boolean childrenSingle() {
        return childrenCount == 1;
    }

    public boolean childrenMultiple() {
        // With childrenEmpty and childrenSingle this covers every count except negatives, which
        // match none of the three.
        return childrenCount > 1;
    }

    public boolean isBig() {
        return shape == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebAppCategory that = (WebAppCategory) o;

        return applicationId == that.applicationId;

    }

    @Override
    public int hashCode() {
        return (int) (applicationId ^ (applicationId >>> 32));
    }

}
