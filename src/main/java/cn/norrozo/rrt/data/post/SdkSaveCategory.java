/*
 * Serializable category save request holding a category id and its name.
 */
package cn.norrozo.rrt.data.post;

import java.io.Serializable;

public class SdkSaveCategory implements Serializable{

    /**
     * cateId : 0
     * cateName : string
     */

    public long cateId;
    public String cateName;

}
