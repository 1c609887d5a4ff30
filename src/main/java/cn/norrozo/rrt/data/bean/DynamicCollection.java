/*
 * Identifies one dynamic to collect by a type code and an object id.
 */
package cn.norrozo.rrt.data.bean;

public class DynamicCollection extends LogItem {
    public int objectType;  // 2表示用户动态, 1表示班级动态
    public long objectId;   // 2表示lineId  1表示activityId

    public DynamicCollection(Weibo item) {
        // A class item gives type 1 with its activityId, and a user item gives type 2 with its
        // lineId. If neither check holds, both fields stay 0.
        if (item.fromClass()) {
            this.objectType = 1;
            this.objectId = item.activityId;
        } else if (item.fromUser()) {
            this.objectId = item.lineId;
            this.objectType = 2;
        }
    }
}
