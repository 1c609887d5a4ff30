/*
 * One page of results of any element type, with the total count across all pages.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ListResponse<T> extends LogItem{
    public int totalCount;
    public List<T> list;
}
