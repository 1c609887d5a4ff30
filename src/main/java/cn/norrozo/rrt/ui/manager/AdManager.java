/*
 * Builds an advertisement click link. The ad's id, site number, location and target URL are joined
 * with "@@@", Base64-encoded and URL-encoded. The result goes into the URL template together with
 * the ad id and the current user token.
 */
package cn.norrozo.rrt.ui.manager;

import cn.norrozo.rrt.data.bean.Advertisement;
import cn.norrozo.rrt.ui.pay.ali.Base64;
import cn.norrozo.rrt.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdManager {

    private static final String url = "https://adv.norrozo.cn/link/%s?content=%s&token=%s";

    public static String link(Advertisement advertisement) {
        String content = StringUtils.format("%s@@@%s@@@%s@@@%s", advertisement.advertisementId, advertisement.siteNumber, advertisement.location, advertisement.linkUrl);
        content = Base64.encode(content.getBytes());
        try {
            // URL-encoding is needed because Base64 output can contain '+', '/' and '='.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return StringUtils.format(url, advertisement.advertisementId, content, UserManager.INSTANCE.getToken());
    }
}
