/*
 * Builds what a web page view needs, a URL to show, an optional download URL and a ready share
 * item, from either a class resource or a parents-school article.
 */
package cn.norrozo.rrt.data.transfer;

import cn.norrozo.rrt.data.bean.ClassSource;
import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.data.bean.ParentsSchool;

public class WebItem extends LogItem {
    public String url;
    public String downloadUrl;
    public ShareItem shareItem;

    public WebItem(ClassSource source) {
        url = source.previewUrl;
        if (!url.contains("showtop=0")) {
            // Appends with & when a query already exists: "p?x=1" becomes "p?x=1&showtop=0", and
            // "p" becomes "p?showtop=0".
            url = url + (url.contains("?") ? "&" : "?") + "showtop=0";
        }
        downloadUrl = source.downloadUrl;
        // The share link is the unmodified preview URL, without the added showtop parameter.
        shareItem = new ShareItem("智慧云人人通班级资源", source.resourceName, source.previewUrl, "");
    }

    public WebItem(ParentsSchool school) {
        // downloadUrl stays null for this source.
        url = school.shareUrl;
        shareItem = new ShareItem("来自【智慧云人人通】家长学校的分享",
                school.title, school.shareUrl, "");
    }
}
