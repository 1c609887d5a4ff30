/*
 * Response whose data is a plain list of NoticeItem entries.
 */
package cn.norrozo.rrt.ui.notice.response;

import cn.norrozo.rrt.data.bean.HttpResponse;

import java.util.List;

public class NoticeCache extends HttpResponse {
    public List<NoticeItem> data;
}
