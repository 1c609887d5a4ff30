/*
 * Serializable praise request holding a praise type and object id. It is either left empty or
 * filled from a Weibo's matching fields.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.data.bean.Weibo;

import java.io.Serializable;

public class PraisePost implements Serializable {
    public PraisePost() {

    }
    
    public PraisePost(Weibo weibo) {
        praiseType = weibo.praiseType;
        praiseObjectId = weibo.praiseObjectId;
    }

    public String praiseType;
    public String praiseObjectId;
}
