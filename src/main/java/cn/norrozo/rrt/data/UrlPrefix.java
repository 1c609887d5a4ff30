package cn.norrozo.rrt.data;

import cn.norrozo.rrt.Config;

public class UrlPrefix {

    /**
     * These two pass the label "keypk" directly instead of a Site entry, and they differ only in
     * the "api/" and "api2/" suffix.
     */
    protected static String supersholar = base("keypk") + "api/";
    protected static String supersholar2 = base("keypk") + "api2/";

    /**
     * Pairs the "mclass" label with the lowercase "class/" suffix.
     */
    protected static String class_net = base("mclass") + Suffix.Class;

    /**
     * Unlike the methods below, these fields keep whatever Config.getHost() returned when the
     * class was initialized.
     */
    protected static String Prefix_Image = base(Site.images);

    protected static String home = base(Site.home);

    /**
     * Nothing is inserted between the label and the host string, so any separator between them has
     * to come from Config.getHost().
     */
    private static String base(String site) {
        return "http://" + site + Config.getHost();
    }

    /**
     * The only public builder. It differs from home_api only in the capitalised "Api/" suffix.
     */
    public static String home_Api() {
        return base(Site.home) + Suffix.Api;
    }

    protected static String home_api() {
        return base(Site.home) + Suffix.api;
    }

    protected static String member() {
        return base(Site.member) + Suffix.validatecode;
    }

    protected static String passport_api() {
        return base(Site.passport) + Suffix.api;
    }

    protected static String passport_mobilePassport() {
        return base(Site.passport) + Suffix.MobilePassport;
    }

    protected static String dsjtj_Api() {
        return base(Site.dsjtj) + Suffix.Api;
    }

    protected static String dsjtj_Question() {
        return base(Site.dsjtj) + Suffix.Question;
    }

    protected static String pushservice_message() {
        return base(Site.pushService) + Suffix.message;
    }

    protected static String pushservice_home() {
        return base(Site.pushService) + Suffix.home;
    }

    protected static String nmapi_Push() {
        return base(Site.nmapi) + Suffix.Push;
    }

    protected static String nmapi_MobilePush() {
        return base(Site.nmapi) + Suffix.MobilePush;
    }

    /**
     * Uses lowercase "class/", while nmapi_Class below uses "Class/". The two suffixes are kept as
     * separate constants.
     */
    protected static String nmapi_class() {
        return base(Site.nmapi) + Suffix.Class;
    }

    protected static String nmapi_qidiLogin() {
        return base(Site.nmapi) + Suffix.qidiLogin;
    }

    protected static String nmapi_Class() {
        return base(Site.nmapi) + Suffix.ClassB;
    }

    protected static String nmapi_home() {
        return base(Site.nmapi) + Suffix.home;
    }

    /**
     * The bare nmapi base with no suffix, like vapi(), www(), dispatcherserver() and pay().
     */
    protected static String nmapi() {
        return base(Site.nmapi);
    }

    protected static String phoneweb_teacher() {
        return base(Site.phoneWeb) + Suffix.teacher;
    }

    protected static String phoneweb_parent() {
        return base(Site.phoneWeb) + Suffix.parent;
    }

    protected static String interface_sjrrt() {
        return base(Site.Interface) + Suffix.sjrrt;
    }

    protected static String class_api() {
        return base(Site.Class) + Suffix.api;
    }

    protected static String vv_Teacher() {
        return base(Site.vv) + Suffix.TeacherApi;
    }

    protected static String vapi() {
        return base(Site.vapi);
    }

    protected static String www_gift() {
        return base(Site.www) + Suffix.gift;
    }

    protected static String www() {
        return base(Site.www);
    }

    protected static String dispatcherserver() {
        return base(Site.dispatcherserver);
    }

    protected static String v_AdviceNote() {
        return base(Site.v) + Suffix.AdviceNote;
    }

    protected static String pay() {
        return base(Site.pay);
    }

    private class Site {

        // 收费系统
        static final String dispatcherserver = "dispatcherserver";

        // 图片
        static final String images = "images";

        // 基础服务器
        static final String passport = "passport";
        static final String home = "home";
        static final String member = "member";
        static final String dsjtj = "dsjtj";
        static final String pushService = "pushservice";
        static final String nmapi = "nmapi";
        static final String phoneWeb = "phoneweb";

        // 教育资讯服务器
        static final String Interface = "interface";
        // 班级社区服务器
        static final String Class = "class";

        // 云校
        static final String vv = "vv";

        static final String vapi = "vapi";
        static final String www = "www";

        // 家校詢問服務器
        static final String v = "v";

        // 付款
        static final String pay = "pay";

    }

    /**
     * Path segments that all end in "/", so each URL returned here ends in a slash and a caller
     * can append the next segment directly.
     */
    private class Suffix {
        static final String api = "api/";
        static final String Api = "Api/";
        static final String MobilePassport = "MobilePassport/";
        static final String message = "message/";
        static final String home = "home/";
        static final String Class = "class/";
        static final String qidiLogin = "QiDiLogin/";
        static final String Question = "Question/";
        static final String Push = "Push/";
        static final String MobilePush = "MobilePush/";
        static final String ClassB = "Class/";
        static final String teacher = "teacher/";
        static final String parent = "parent/";
        static final String sjrrt = "sjrrt/";
        static final String TeacherApi = "TeacherApi/";

        static final String gift = "gift/";
        static final String AdviceNote = "AdviceNote/";
        static final String validatecode = "validatecode/";
    }
}
