package cn.norrozo.rrt.data;

public class UrlConst {
    /**
     * 服务器根地址
     */
    public static final String web_host = "http://newapi.platform.example/";
    /**
     * Android接口服务器地址
     */
    public static final String mobile_api = "http://mobileapi.platform.example/";
    /**
     * v2版wepapi接口地址
     */
    public static final String newapi = "http://newapi.platform.example/";
    /**
     * v2版wepapi接口地址 用于会议通道 与v2版wepapi接口地址区分开
     */
    public static final String newnmapi = "http://newnmapi.platform.example/";
    public static final String nmapi = "http://imageapi.platform.example/";
    /**
     * Built on web_host, which holds the same host as newapi, so those two roots should change
     * together.
     */
    public static final String newapi_app_api = web_host + "app-api/";
    /**
     * nmapi holds the same host as image_api, so this yields the same string as image_app_api.
     */
    public static final String nmapi_app_api = nmapi + "app-api/";
    public static final String image_app_api = "http://imageapi.platform.example/app-api/";
    /**
     * 独立图片服务器地址
     */
    public static final String image_aedu = "http://image.platform.example/";
    /**
     * WEBAPI图片服务器地址
     */
    public static final String image_api = "http://imageapi.platform.example/";
    /**
     * 按指定规格(宽度比例/高度比例)进行缩放
     * <p>
     *     1.图片原URL地址
     *     2.图片宽度
     *     3.图片高度
     * </p>
     * Usage:String.format(image_zoom, url,width,height);
     */
    public static final String image_zoom = "http://imageapi.platform.example/app-api/api/v1/public/files/imageconvert?url=%s&width=%d&height=%d";
    /**
     * 按指定最短边规格(宽度/高度中的最小边)进行缩放
     * <p>
     *     1.图片原URL地址
     *     2.最短边尺寸
     * </p>
     * Usage:String.format(qiniu_image, url,size);
     */
    public static final String qiniu_image = "%s?imageView/2/w/%d";
    public static final String qiniu_web_app_logo = "http://qiniu2.platform.example/";
    /**
     * 获取视频截图的模板
     * vframe:视频截图, jpg:输出格式, offset:截图偏移量(秒), w:截图宽度, h:截图高度
     */
    public static final String qiniu_video_screenshot = "%s?vframe/jpg/offset/0/w/420/h300";
    public static final String qiniu_chatvedio = "http://qiniu.platform.example/";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";// 微信APP_ID
    //---------------------------<h5 user part>----------------------------------

    //----------登录注册modle--------
    public static final String web_register = web_host + "apph5/html/register/index.html";//注册用户
    public static final String web_reset_password = web_host + "apph5/html/password/index.html";//重设密码
    public static final String web_join_class = web_host + "apph5/html/jionClass/index.html";//加入班级

    //----------创建班级modle--------
    public static final String web_create_class = web_host + "apph5/html/class/index.html?token=%s";//创建班级form
    //---------------------------</h5 user part>----------------------------------

    /**
     * 会议文档在线阅读接口地址
     */
    public static final String doc_preview = "http://imageapi.platform.example/app-api/FileView/index?url=%s";

    /**
     * 教学活动
     */
    public static final String urlSite_huodong = "http://jobs.platform.example/html/index.html?token=%s";

    /**
     * Takes one argument: the token fills %s via String.format.
     */
    public static final String urlSite_mall = "http://shop.platform.example/html/html?isapp=true&token=%s";

    /**
     * Arguments in order: the token string, then an integer school id. %d throws
     * IllegalFormatConversionException if given a String.
     */
    public static final String mail = newapi + "mailbox/html/emailbox.html?token=%s&schoolid=%d";

    /**
     * %d needs an integral user id; for example 123 gives newapi +
     * "tday/html/index.html?userId=123".
     */
    public static final String foot = newapi + "tday/html/index.html?userId=%d";

}
