/*
 * Holds a list of numeric photo ids as one request body.
 */
package cn.norrozo.rrt.data.post;

import java.util.List;

public class PhotoIds {

    public List<Long> photoIds;
}
