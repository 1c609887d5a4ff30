/*
 * Wraps a status code and a page whose list field holds a single DynamicsModel, not a list.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class DynamicsLogResult implements Serializable {

    private static final long serialVersionUID = 1L;
    public int st;
    public DynamicData msg;

    public class DynamicData {
        public int totalCount;
        public int count;
        public DynamicsModel list;
    }

}
