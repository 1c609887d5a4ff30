/*
 * Holds launch and download details for ten external Android apps and hands them out by key. Each
 * app has four instance strings: its package name, the fully qualified activity to start, an APK
 * download URL and a size label kept as text. A caller creates a ThirdPartyConnection, passes a
 * ThirdParty constant to getThridPartyInfo, and gets a new ThridPartyModel filled from the
 * matching group. Nothing else in the class reads the fields.
 */
package cn.norrozo.rrt.utils;

/**
 * 第三方连接配置工具类
 */
public class ThirdPartyConnection {

    // 点点
    private String diandian_package = "cn.norrozo.mircocomment";
    /**
     * Each group of four fields follows the order package, launch class, download URL, size label.
     * The size units vary between M, MB and KB, and the text is never parsed here.
     */
    private String diandian_mainclass = "cn.norrozo.mircocomment.activity.auth.Welcome";
    private String diandian_downloadurl = "http://comments.example/DDWPUploadDirectory/diandian.apk";
    private String diandian_apkweight = "1.71M";

    // 数字图书馆
    private String digital_package = "cn.norrozo.aedudigitallibrary.ui";
    private String digital_mainclass = "cn.norrozo.aedudigitallibrary.ui.AeduDigitalLibraryActivity";
    private String digital_downloadurl = "http://www.portal.example/a/thirdparty/AeduDigitalLibrary.apk";
    private String digital_apkweight = "98.6KB";

    // 家长作业本
    private String homeworkparent_package = "com.hongplus.xiaoyuan_parent.activity";
    private String homeworkparent_mainclass = "com.hongplus.xiaoyuan_parent.activity.IndexActivity";
    private String homeworkparent_downloadurl = "http://down.partner-one.example/kejian/update/android/hengshi/education_parent.apk";
    private String homeworkparent_apkweight = "3.32M";

    // 老师作业本
    private String homeworkteacher_package = "com.hongplus.xiaoyuan_teacher.activity";
    private String homeworkteacher_mainclass = "com.hongplus.xiaoyuan_teacher.activity.LoginActivity";
    private String homeworkteacher_downloadurl = "http://down.partner-one.example/kejian/update/android/hengshi/education_teacher.apk";
    private String homeworkteacher_apkweight = "3.99M";

    // 奇数英语
    private String qishu_package = "com.jinyuanzhuo.stephen.qishuenglish";
    private String qishu_mainclass = "com.jinyuanzhuo.stephen.qishuenglish.StartActivity";
    private String qishu_downloadurl = "http://www.partner-two.example/down/QiShuEnglish.apk";
    private String qishu_apkweight = "2.63M";

    // 微视频
    private String vedio_package = "jy.teacher.cr";
    private String vedio_mainclass = "jy.teacher.cr.MainActivity";
    private String vedio_downloadurl = "http://www.portal.example/sjapk/JYTeacherCR.apk";
    private String vedio_apkweight = "365KB";

    // 资讯
    private String aeduinfo_package = "jy.news";
    private String aeduinfo_mainclass = "jy.news.MainActivity";
    private String aeduinfo_downloadurl = "http://www.portal.example/sjapk/JYNews.apk";
    private String aeduinfo_apkweight = "139KB";

    // 爱语点滴
    private String lovewords_package = "YJ.English";
    private String lovewords_mainclass = "YJ.English.WelcomeActivity";
    private String lovewords_downloadurl = "http://www.portal.example/sjapk/YJEnglish.apk";
    private String lovewords_apkweight = "3.54MB";

    // 和我学老师端
    private String oem_teacher_package = "com.muqi.hwx.teacher";
    private String oem_teacher_mainclass = "com.muqi.yogaapp.ui.menu.SkipActivity";
    /**
     * This group's URL and size fields carry a double underscore, and getThridPartyInfo refers to
     * them by exactly those names. Its launch class sits under a different prefix than its package
     * name, since the two values are set independently.
     */
    private String oem_teacher__downloadurl = "http://oem.vendor.example/media/android-apk/hewoxue-teacher.apk";
    private String oem_teacher__apkweight = "22.1M";

    // 和我学学生端
    private String oem_student_package = "com.muqi.hwx.student";
    private String oem_student_mainclass = "com.muqi.hewoxue.student.SkipActivity";
    private String oem_student_downloadurl = "http://oem.vendor.example/media/android-apk/hewoxue-student.apk";
    private String oem_student_apkweight = "21.6M";

    /**
     * There are ten constants, one per field group. getThridPartyInfo tests identity with ==, so
     * declaration order and ordinals play no part.
     */
    public enum ThirdParty {
        CODE_DIANDIAN, CODE_DIGITAL, CODE_HOMEWORKPARENT, CODE_HOMEWORKTEACHER, CODE_QISHUENGLISH, CODE_VEDIOTEACHER, CODE_AEDUINFO, CODE_LOVEWORDS, CODE_OEM_TEACHER, CODE_OEM_STUDENT
    }


    /**
     * The chain has a branch for every constant, so null comes back only for a null argument, and
     * comparing null with == throws nothing. A constant added without its own branch would also
     * fall through to null.
     */
    public ThridPartyModel getThridPartyInfo(ThirdParty thirdParty) {
        if (thirdParty == ThirdParty.CODE_DIANDIAN) {
            return new ThridPartyModel(diandian_package, diandian_mainclass, diandian_downloadurl, diandian_apkweight);
        } else if (thirdParty == ThirdParty.CODE_DIGITAL) {
            return new ThridPartyModel(digital_package, digital_mainclass, digital_downloadurl, digital_apkweight);
        } else if (thirdParty == ThirdParty.CODE_HOMEWORKPARENT) {
            return new ThridPartyModel(homeworkparent_package, homeworkparent_mainclass, homeworkparent_downloadurl, homeworkparent_apkweight);
        } else if (thirdParty == ThirdParty.CODE_HOMEWORKTEACHER) {
            return new ThridPartyModel(homeworkteacher_package, homeworkteacher_mainclass, homeworkteacher_downloadurl, homeworkteacher_apkweight);
        } else if (thirdParty == ThirdParty.CODE_QISHUENGLISH) {
            return new ThridPartyModel(qishu_package, qishu_mainclass, qishu_downloadurl, qishu_apkweight);
        } else if (thirdParty == ThirdParty.CODE_VEDIOTEACHER) {
            return new ThridPartyModel(vedio_package, vedio_mainclass, vedio_downloadurl, vedio_apkweight);
        } else if (thirdParty == ThirdParty.CODE_AEDUINFO) {
            return new ThridPartyModel(aeduinfo_package, aeduinfo_mainclass, aeduinfo_downloadurl, aeduinfo_apkweight);
        } else if (thirdParty == ThirdParty.CODE_LOVEWORDS) {
            return new ThridPartyModel(lovewords_package, lovewords_mainclass, lovewords_downloadurl, lovewords_apkweight);
        } else if (thirdParty == ThirdParty.CODE_OEM_STUDENT) {
            // Student is tested before teacher here, the reverse of the enum order. This changes
            // nothing, since each test is an exact match.
            return new ThridPartyModel(oem_student_package, oem_student_mainclass, oem_student_downloadurl, oem_student_apkweight);
        } else if (thirdParty == ThirdParty.CODE_OEM_TEACHER) {
            return new ThridPartyModel(oem_teacher_package, oem_teacher_mainclass, oem_teacher__downloadurl, oem_teacher__apkweight);
        } else {
            return null;
        }
    }


    /**
     * As a non-static inner class, each model is tied to a ThirdPartyConnection instance and must
     * be created through one, such as via getThridPartyInfo. Its four public fields are mutable
     * and are filled by the constructor in field-group order, with mianClass receiving the launch
     * class name.
     */
    public class ThridPartyModel {
        public ThridPartyModel(String packageNameStr, String mainClassStr, String downLoadUrlStr, String apkWeightStr) {
            packageName = packageNameStr;
            mianClass = mainClassStr;
            downLoadUrl = downLoadUrlStr;
            apkWeight = apkWeightStr;
        }

        public String packageName;
        public String mianClass;
        public String downLoadUrl;
        public String apkWeight;
    }
}
