/*
 * Log item that asks for one page of dynamics, filtered by source type and a class or school id.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.LogItem;

public class DynamicListPost extends LogItem {

    /**
     * LogSourceType : string
     * ClassId : 0
     * SchoolId : 0
     * pageIndex : 0
     * pageSize : 0
     */

    public String logSourceType;
    /**
     * These ids are boxed Long values, so unlike the int paging fields they can be null.
     */
    public Long classId;
    public Long schoolId;
    public int pageIndex;
    public int pageSize;

    /**
     * Sets the source type to the fixed value "Class".
     */
    public void setClass() {
        logSourceType = "Class";
    }
}
