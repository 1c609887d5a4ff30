/*
 * Holds the title, text, link and image of something to share, built either from explicit strings
 * or from a news item plus a resend reference.
 */
package cn.norrozo.rrt.data.transfer;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.data.bean.NewsItem;
import cn.norrozo.rrt.ui.social.Resend;
import cn.norrozo.rrt.utils.StringUtils;

public class ShareItem extends LogItem {
    public String title;
    public String content;
    public String shareUrl;
    public String imageUrl;
    public Resend resend;

    public ShareItem(String title, String content, String shareUrl, String imageUrl) {
        this.title = title;
        this.content = content;
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;
    }

    public ShareItem(NewsItem item, Resend resend) {
        this.title = item.title;
        // News shares always use this fixed text, and take the first news image, passed through
        // publicFilePath, as their picture; with no images imageUrl stays empty.
        this.content = "教育头条";
        this.shareUrl = item.shareUrl;
        this.imageUrl = "";
        if (item.images != null && !item.images.isEmpty()) {
            imageUrl = StringUtils.publicFilePath(item.images.get(0));
        }
        this.resend = resend;
    }
}
