package cn.norrozo.rrt.utils.camera;

import java.util.List;

/**
 * A folder of images on the device (or "all images"), as the picker groups them.
 */
public class Bucket {
    public String _id;
    public String name;
    public List<ImageItem> images;
    public boolean showCamera;
}
