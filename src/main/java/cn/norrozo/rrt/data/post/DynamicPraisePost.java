/*
 * Log item that names the dynamic to praise by its string id and archive source type.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class DynamicPraisePost extends LogItem {

    /**
     * id : string
     * archiveSourceType : string
     */

    public String id;
    public String archiveSourceType;
}
