/*
 * Describes one row of a home feed and where it sorts. Each public constructor sets a payload, an
 * action code and a sortType together; title rows take a caller-chosen sortType. The no-argument
 * constructor sets neither action nor sortType, so login(), banner(), circle() or news() must set
 * them later. Within each section the title's sort value is below its items' values: top 200/201,
 * circle 300, activity 400/401, community 500/501, news 600/602. equals and hashCode use the same
 * six fields, so they stay consistent.
 */
package cn.norrozo.rrt.data.bean;

public class HomeItem extends LogItem {

    private static final int sort_login = 0;
    private static final int sort_banner = 100;

    private static final int sort_top_item = 201;
    /**
     * The public sort_*_title constants are the only sort values exposed outside the class, for
     * use with the (title, sortType) constructor.
     */
    public static final int sort_top_title = 200;

    public static final int sort_news_title = 600;
    private static final int sort_news_item = 602;

    public static final int sort_huodong_title = 400;
    private static final int sort_huodong_item = 401;

    public static final int sort_community_title = 500;
    private static final int sort_community_item = 501;

    private static final int sort_circle = 300;

    public static final int type_login = 0;
    public static final int type_banner = 1;
    public static final int type_title = 2;
    public static final int type_top_item = 3;
    public static final int type_circle = 4;
    public static final int type_huodong_item = 5;
    public static final int type_community_item = 6;
    public static final int type_news_item = 7;

    /**
     * A boxed Integer that stays null after the no-argument constructor until login(), banner(),
     * circle() or news() runs. Each isX() check unboxes it and throws NullPointerException while
     * it is null.
     */
    public Integer action;
    public TopNews topNews;
    public Weibo weibo;
    public HuodongItem huodongItem;
    public NewsItem newsItem;

    public int title;
    public int sortType;

    /**
     * Compares sortType, title and the four payloads but not action. So two payload-less rows with
     * the same sortType, such as two login() rows, are equal. Payloads compare by their own
     * equals, which for NewsItem, Weibo and the others may look only at an id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeItem homeItem = (HomeItem) o;

        if (sortType != homeItem.sortType) return false;
        if (title != homeItem.title) return false;
        if (newsItem != null ? !newsItem.equals(homeItem.newsItem) : homeItem.newsItem != null) return false;
        if (weibo != null ? !weibo.equals(homeItem.weibo) : homeItem.weibo != null) return false;
        if (topNews != null ? !topNews.equals(homeItem.topNews) : homeItem.topNews != null) return false;
        return huodongItem != null ? huodongItem.equals(homeItem.huodongItem) : homeItem.huodongItem == null;

    }

    @Override
    public int hashCode() {
        int result = newsItem != null ? newsItem.hashCode() : 0;
        result = 31 * result + (weibo != null ? weibo.hashCode() : 0);
        result = 31 * result + (topNews != null ? topNews.hashCode() : 0);
        result = 31 * result + (huodongItem != null ? huodongItem.hashCode() : 0);
        result = 31 * result + sortType;
        result = 31 * result + title;
        return result;
    }

    public HomeItem() {
    }

    public HomeItem(HuodongItem huodongItem) {
        action = type_huodong_item;
        this.huodongItem = huodongItem;
        sortType = sort_huodong_item;
    }

    public HomeItem(Weibo weibo) {
        action = type_community_item;
        this.weibo = weibo;
        sortType = sort_community_item;
    }

    public HomeItem(NewsItem newsItem){
        action = type_news_item;
        this.newsItem = newsItem;
        sortType = sort_news_item;
    }

    public HomeItem(TopNews topNews) {
        action = type_top_item;
        this.topNews = topNews;
        sortType = sort_top_item;
    }

    /**
     * Builds a section header; the sortType is taken as given, so a value outside the constants
     * above still works but places the row elsewhere.
     */
    public HomeItem(int title, int sortType) {
        action = type_title;
        this.title = title;
        this.sortType = sortType;
    }

    public boolean isLogin() {
        return action == type_login;
    }

    public void login() {
        action = type_login;
        sortType = sort_login;
    }

    public boolean isBanner() {
        return action == type_banner;
    }

    public void banner() {
        action = type_banner;
        sortType = sort_banner;
    }

    public boolean isCircle() {
        return action == type_circle;
    }

    public void circle() {
        action = type_circle;
        sortType = sort_circle;
    }

    /**
     * Unlike the NewsItem constructor, this sets the news action and sort value but leaves
     * newsItem as it was, possibly null.
     */
    public void news(){
        action = type_news_item;
        sortType = sort_news_item;
    }

    public boolean isNews(){
        return action == type_news_item;
    }
}
