/*
 * Carries the gallery's image paths, start index and mode between GalleryActivity and its caller.
 * The mode is a string set by one of three setters and read by the matching is method, so action
 * must be set before any check.
 */
package cn.norrozo.rrt.utils.camera;

import cn.norrozo.rrt.data.bean.LogItem;

import java.util.List;

public class ImageGalleryBundle extends LogItem{
    public String action;
    public List<String> images;
    public int index;

    public void preview(){
        this.action="preview";
    }
    public void delete(){
        this.action="delete";
    }
    public void save(){
        this.action="save";
    }

    public boolean isPreview(){
        return action.equals("preview");
    }

    public boolean isDelete(){
        return action.equals("delete");
    }
    public boolean isSave(){
        return action.equals("save");
    }


}
