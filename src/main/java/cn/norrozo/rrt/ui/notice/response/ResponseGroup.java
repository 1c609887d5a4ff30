/*
 * Response whose data is a list of NoticeGroupp entries, one per group.
 */
package cn.norrozo.rrt.ui.notice.response;

import cn.norrozo.rrt.data.bean.HttpResponse;

import java.util.List;

public class ResponseGroup extends HttpResponse {
    public List<NoticeGroupp> data;

}
