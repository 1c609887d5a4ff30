/*
 * Builds one summary row from one of four source records, filling content, a millisecond time, and
 * a user name or news id. getDisplay() combines user name and content for showing. The other
 * fields, such as title, count and unread state, are left for callers to set.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;

public class MainInfoModel extends LogItem {

    private static final long serialVersionUID = 1L;
    public String content;
    public String time;
    public long timemili;
    public int count;
    public String title;
    public int headDrawable;
    public boolean hasUnread;
    public int unReadNum;
    public String userName;

    public MainInfoModel() {

    }

    public int newsId;

    public MainInfoModel(NewResource resource) {
        content = resource.resourceName;
        // This source's time goes through TimeUtils.getTimeMili, while the other three
        // constructors use getTimeMiliA.
        timemili = TimeUtils.getTimeMili(resource.createTime);
        userName = resource.userName;
    }

    /** A home-school message or resource pushed to the user. */
    public MainInfoModel(ReceiveNoticeRecordModel message) {
        content = message.getContent();
        timemili = TimeUtils.getTimeMiliA(message.PubTime);
        // A missing publisher leaves userName null instead of failing.
        userName = message.PubUser == null ? null : message.PubUser.UserName;
    }

    /** An education news item. */
    public MainInfoModel(NewsModel news) {
        content = news.Title;
        timemili = TimeUtils.getTimeMiliA(news.PublishDate);
        // The news id is narrowed to int with a cast. This constructor does not set userName, so
        // getDisplay gets a null user for these rows.
        newsId = (int) news.NewsId;
    }

    /** A community or class dynamic. */
    public MainInfoModel(DynamicsModel dynamic) {
        content = dynamic.Body;
        timemili = TimeUtils.getTimeMiliA(dynamic.DateTime);
        userName = dynamic.UserName;
    }

    /**
     * Passes userName and content to StringUtils.prefixUser and trims the result, so spaces at
     * either end of the returned text are removed.
     */
    public String getDisplay() {
        return StringUtils.prefixUser(userName, content).trim();
    }
}
