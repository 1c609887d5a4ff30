/*
 * Pairs the numeric remote group id with the string local group id.
 */
package cn.norrozo.rrt.data.bean;

// 建群档后返回的模型
public class GroupResponse {
    public long remoteGroupId;
    public String localGroupId;
}
