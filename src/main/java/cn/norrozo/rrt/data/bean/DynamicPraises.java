/*
 * Holds a praise count, a flag for whether already praised, and the praising users.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class DynamicPraises implements Serializable {
    public int Count;//点赞数量
    public boolean Praises;//是否赞过
    public List<PraiseUsers> List;//点赞列表
}
