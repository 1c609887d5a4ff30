/*
 * Pairs an application id with whether it is ordered; AppServiceResult wraps a list of these with
 * a result flag, a message and a count.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class AppServiceModel {

    public int AppId;//int 应用ID
    public boolean ServiceStatus;//bool 订购状态

    public class AppServiceResult {
        public boolean Result;
        public String Message;
        public int Count;
        public List<AppServiceModel> Items;
    }
}
