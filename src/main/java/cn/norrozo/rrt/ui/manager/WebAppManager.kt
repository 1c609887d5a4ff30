/*
 * Builds the lists of web apps and app categories that the home and app screens show, and opens a
 * chosen app in the right screen. Most lists start from the signed-in user's cached apps, which
 * isBlockApp filters, or from categories assembled here in code; the chosen apps are then handed
 * to open. open sends each app down one of three paths: a guest detail page, a web page in
 * WebAppActivity built from appUrl, or a native activity loaded by class name. Home-grid, stick
 * and unread lists persist through SharedPreferences keys. updateAppCats and writeStick post a
 * Bus(Action_Apps) event so listening screens reload after the stored data changes.
 */
package cn.norrozo.rrt.ui.manager

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.UserRole
import cn.norrozo.rrt.data.bean.WebApp
import cn.norrozo.rrt.data.bean.WebAppCategory
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.dec.AppCatsActivity
import cn.norrozo.rrt.ui.desk.HttpUtils
import cn.norrozo.rrt.ui.desk.WebAppActivity
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

object WebAppManager {

    /**
     * Base address that goes into the first slot of appUrl when link builds a launch URL for a web
     * app without directUrl.
     */
    private var appLaunch = "http://app.vendor.example/link/mobile/"
    /**
     * Filled in order with appLaunch, the application id, the user token and the encoded user and
     * device string, so id 76 gives appLaunch followed by "76?token=…&device=android&qwerty=…".
     */
    private var appUrl = "%s%d?token=%s&device=android&qwerty=%s"

    //payment apps are hidden from test accounts
    fun isBlockApp(applicationId: Long): Boolean =
            UserManager.getSignedInUser().isTestAccount && paymentAppIds().contains(applicationId.toString())

    /**
     * Returns a new list each call, so callers can change it without touching the user's stored
     * webApps; a null webApps gives an empty list.
     */
    fun cachedApps(): List<WebApp> {
        val user = UserManager.getSignedInUser()
        if (user.webApps == null)
            return ArrayList<WebApp>()
        val list = ArrayList<WebApp>()
        for (app in user.webApps!!)
            if (!isBlockApp(app.applicationId))
                list.add(app)
        return list
    }

    //yaxuetang app categories of the current role, without blocked apps
    fun yaxuetangAppCats(): List<WebAppCategory> {
        val list = ArrayList<WebAppCategory>()
        val role = UserManager.getSignedInUser().curRole
        if (role != null) {
            for (cat in role.yaxuetangAppCats) {
                val apps = ArrayList<WebApp>()
                for (app in cat.apps)
                    if (!isBlockApp(app.applicationId))
                        apps.add(app)
                if (apps.size > 0) {
                    cat.apps = apps
                    list.add(cat)
                }
            }
        }
        return list
    }

    /**
     * Picks three apps by exact name in a fixed order, whatever their order in the cache, and
     * always ends with a "more" tile that has yaxuetangMore set; a name missing from the cache is
     * skipped.
     */
    fun homeYxtGrid(max: Int): List<WebApp> {
        val list = ArrayList<WebApp>()
        val cachedApps = yaxuetangApps()
        for (app in cachedApps)
            if (app.name == "同步课堂")
                list.add(app)
        for (app in cachedApps)
            if (app.name == "全科学霸")
                list.add(app)
        for (app in cachedApps)
            if (app.name == "数字图书馆")
                list.add(app)
        list.add(moreApp(false))
        return list
    }

    /**
     * Keeps the grid at max tiles at most: with max 8 and 10 home apps it returns the first 7 apps
     * plus a "more" tile. With 8 apps it also returns 7 plus the tile, and with 5 it returns all 5
     * and no tile. When any apps exist, max must be at least 1, since subList(0, max - 1) needs an
     * end of 0 or more.
     */
    fun studentHomeGrid(max: Int): List<WebApp> {
        val allApps = homeApps()
        val list = ArrayList<WebApp>()
        if (allApps.size < max)
            list.addAll(allApps)
        else {
            list.addAll(allApps.subList(0, max - 1))
            list.add(moreApp(true))
        }
        return list
    }

    /**
     * The "more" tile is added only to a non-empty cached grid, so an empty cache gives an empty
     * list even when needMore is true.
     */
    fun homeGrid(key: String, needMore: Boolean): List<WebApp> {
        val list = ArrayList<WebApp>()
        list.addAll(SharedPreferences.readCache(key, Array<WebApp>::class.java))
        if (!list.isEmpty() && needMore)
            list.add(moreApp(true))
        return list
    }

    fun saveHomeGrid(key: String, apps: List<WebApp>) {
        SharedPreferences.writeCache(key, apps)
    }

    //fetch home Apps from cached WebApps
    fun homeApps(): List<WebApp> {
        val apps = cachedApps()
        val homeApps = ArrayList<WebApp>()
        for (app in apps)
            if (app.forHome())
                homeApps.add(app)
        return homeApps
    }

    //fetch yaxuetang Apps from cached WebApps
    fun yaxuetangApps(): List<WebApp> {
        val apps = cachedApps()
        val yxtApps = ArrayList<WebApp>()
        for (app in apps)
            if (!app.forHome())
                yxtApps.add(app)
        return yxtApps
    }

    //built-in default apps
    fun localApps(): List<WebApp> {
        val apps = ArrayList<WebApp>()
        val myspace = WebApp(-1000, "我的空间", R.drawable.applogo_my_space, "cn.norrozo.rrt.ui.dec.MySpaceActivity")
        apps.add(myspace)
        val classSpace = WebApp(-1001, "班级空间", R.drawable.applogo_class_space, "cn.norrozo.rrt.ui.dec.ClassSpaceActivity")
        apps.add(classSpace)
        val schoolSpace = WebApp(-1002, "校园网", R.drawable.applogo_school_space, "cn.norrozo.rrt.ui.dec.SchoolSpaceActivity")
        apps.add(schoolSpace)
        val activity = WebApp(-1003, "热门活动", R.drawable.applogo_activity, "http://jobs.vendor.example/html/index.html?token=%s")
        activity.directUrl = true
        apps.add(activity)
        val educationTop = WebApp(-1004, "教育头条", R.drawable.applogo_education_top, "cn.norrozo.rrt.ui.education.NewsListActivity")
        apps.add(educationTop)
        return apps
    }

    /**
     * Uses the same id, -1000, as the first entry of localApps, but it points at a different
     * activity.
     */
    fun teacherApps(): List<WebApp> {
        val apps = ArrayList<WebApp>()
        val myspace = WebApp(-1000, "我的阅读", R.drawable.applogo_my_space, "cn.norrozo.rrt.ui.TeacherReadingActivity")
        apps.add(myspace)
        return apps
    }

    fun studentApps(): List<WebApp> {
        val apps = ArrayList<WebApp>()
        val myspace = WebApp(-1000, "我的阅读", R.drawable.applogo_my_space, "cn.norrozo.rrt.ui.StudentReadingActivity")
        apps.add(myspace)
        return apps
    }

    //apps stuck to the top of the app grid; changed tells the home screens to reload
    fun readStick(): List<WebApp> = homeGrid("stick_webapps", false)

    /**
     * The event is posted after the save, so screens that reload on Bus.Action_Apps read the new
     * list.
     */
    fun writeStick(apps: List<WebApp>, changed: Boolean) {
        saveHomeGrid("stick_webapps", apps)
        if (changed)
            EventBus.getDefault().post(Bus(Bus.Action_Apps))
    }

    //open the apps of a category
    fun open(context: Context, cat: WebAppCategory, edit: Boolean): Boolean {
        val apps = cat.apps
        if (apps.size >= 1) {
            if (apps.size == 1 && cat.directGoToChild) {
                val app = apps[0]
                open(context, app)
            } else
                context.startActivity(Intent(context, AppCatsActivity::class.java)
                        .putExtra("edit", edit)
                        .putExtra("json", JasonParsons.parseToString(apps))
                        .putExtra("cat", cat.toString()))
            return true
        } else {
            return false
        }
    }

    //open defined webapp.
    fun open(context: Context, webApp: WebApp) {
        if (!webApp.isPlaceHolder)
            link(context, webApp)
    }

    /**
     * Checks guest first, then isWeb, and treats anything else as a native activity whose class
     * name is in androidUrl. A missing class shows a short toast instead of crashing.
     */
    private fun link(context: Context, webApp: WebApp) {
        if (webApp.guest)
            guestApp(context, webApp)
        else if (webApp.isWeb) {
            // Joins the user id and the device id as "<id>@@@<deviceId>" before encodeA, and the
            // result goes into the qwerty parameter of appUrl.
            val ts = StringUtils.format("%d@@@%s", UserManager.getMyId(), StringUtils.deviceId())
            val rrt = StringUtils.encodeA(ts)
            // directUrl apps open their own androidUrl with the token added and a header shown;
            // other web apps get a launch URL built only from the application id, so their
            // androidUrl is not used here.
            if (webApp.directUrl) {
                webApp.hasHeader = true
                webApp.startUrl = StringUtils.addToken(webApp.androidUrl)
            } else
                webApp.startUrl = StringUtils.format(appUrl, appLaunch, webApp.applicationId, UserManager.getToken(), rrt)
            val intent = (Intent(context, WebAppActivity::class.java))
            // The cast selects the Serializable overload of putExtra, which WebAppActivity reads
            // under the "webapp" key.
            intent.putExtra("webapp", webApp as Serializable)
            context.startActivity(intent)
        } else {
            try {
                val c = Class.forName(webApp.androidUrl)
                context.startActivity(Intent(context, c))
            } catch (e: ClassNotFoundException) {
                Toast.makeText(context, "暂未开通", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }

        }
    }

    /**
     * Guest apps always open a detail page keyed by applicationId, whatever their androidUrl
     * holds.
     */
    private fun guestApp(context: Context, webApp: WebApp) {
        val url = "http://nmapi.vendor.example/app-api/appwelcome/html/detail-yaxuetang.html?appId=%d"
        webApp.startUrl = StringUtils.format(url, webApp.applicationId)
        val intent = Intent(context, WebAppActivity::class.java)
        intent.putExtra("webapp", webApp as Serializable)
        context.startActivity(intent)
    }

    /**
     * The callback can fire up to twice. It gets the cached list at once if that list is not
     * empty, then again only if the network result serializes to different JSON; in that case the
     * new list also replaces the cache. The cache key ignores the user, so every account on the
     * device shares it.
     */
    fun guestApps(callback: DataCallback<List<WebApp>>) {
        val key = "guest_yaxuetang_apps"
        val cachedList = SharedPreferences.readCacheListIgnoreUser(key, Array<WebApp>::class.java)
        if (!cachedList.isEmpty())
            callback.call(cachedList)
        val service = Network.getVApi().guestYaxuetangApps()
        HttpUtils.addTask<List<WebApp>>(service, object : DataCallback<List<WebApp>> {
            override fun call(data: List<WebApp>?) {
                val oldJson = JasonParsons.parseToString(cachedList)
                val newJson = JasonParsons.parseToString(data)
                // Comparing JSON strings means an unchanged reply neither rewrites the cache nor
                // calls back a second time.
                if (!TextUtils.equals(oldJson, newJson)) {
                    SharedPreferences.writeCacheIgnoreUser(key, data)
                    callback.call(data)
                }
            }
        }, object : DataCallback<AeduResponse<Any>>{
            // A null or failed response hands the caller an empty list, which can arrive after the
            // cached list was already delivered.
            override fun call(any: AeduResponse<Any>?) {
                // HttpUtils calls this after every request, the successful ones too
                if (any == null || !any.succeed()) callback.call(ArrayList())
            }
        })
    }

    /**
     * The request is subscribed on the io scheduler and its Disposable is not kept. The result
     * only reaches screens through the stored user and the posted Bus event, never through a
     * return value.
     */
    fun updateAppCats() {
        Network.getNewNmApi().myapps("android")
                .subscribeOn(Schedulers.io())
                .subscribe(object : SingleObserver<AeduResponse<List<UserRole>>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(wrapper: AeduResponse<List<UserRole>>) {
                        // A response that does not succeed is ignored, and the stored apps stay as
                        // they were.
                        if (wrapper.succeed()) {
                            val user = UserManager.getSignedInUser()
                            val newJson = JasonParsons.parseToString(wrapper.data)
                            val oldJson = JasonParsons.parseToString(user.appInfo5_0)
                            // When the JSON differs, the contents of appInfo5_0 are replaced in
                            // place, both update flags are raised and the user is written back
                            // before the event is posted, so listeners see the saved state.
                            if (!TextUtils.equals(oldJson, newJson)) {
                                user.appInfo5_0.clear()
                                user.appInfo5_0.addAll(wrapper.data)
                                user.homeAppUpdated = true
                                user.schoolAppUpdated = true
                                UserManager.writeUser(user)
                                EventBus.getDefault().post(Bus(Bus.Action_Apps))
                            }
                        }
                    }

                    // Errors are only logged; nothing is retried and no event is posted.
                    override fun onError(e: Throwable) {
                        Echo.api("updateApps error:%s", e.toString())
                    }
                })
    }

    /**
     * saveUnread and readUnread share one key, so each save replaces the whole previous list.
     */
    fun saveUnread(ids: List<Long>) {
        val key = "unread_webapp_ids"
        SharedPreferences.writeCache(key, ids)
    }

    fun readUnread(): List<Long> {
        val key = "unread_webapp_ids"
        return SharedPreferences.readCache(key, Array<Long>::class.java)
    }

    //home apps from defined WebApps
    fun childAppCats(isStudent: Boolean): List<WebAppCategory> {
        val list = ArrayList<WebAppCategory>()
        list.add(childGrow(isStudent))
        list.add(job(isStudent))
        list.add(attend(isStudent))
        list.add(comment(isStudent))
        list.add(childGrade(isStudent))
        list.add(childSpace(isStudent))
        list.add(childActivity(isStudent))
        list.add(more(isStudent))
        if (UserManager.isParent()) {
            for (appCategory in list)
                appCategory.name = appCategory.name.replace("我的", "学生")
        }
        return list
    }

    /**
     * Non-students get the parent icon in place of the child icon; the single child has directUrl
     * set, so it opens its own address.
     */
    private fun childActivity(isStudent: Boolean): WebAppCategory {
        val appCat = WebAppCategory()
        appCat.name = "我的活动"
        appCat.shape = 1
        appCat.resIcon = R.drawable.child_home_activity
        if (!isStudent)
            appCat.resIcon = R.drawable.parent_home_activity
        val apps = ArrayList<WebApp>()
        val appActivity = StringUtils.format("http://jobs.vendor.example/html/index.html", UserManager.getMyId())
        val activity = WebApp(228, "我的活动", appActivity)
        activity.directUrl = true
        apps.add(activity)

        appCat.children = apps
        return appCat
    }

    /**
     * The same category is built for students and parents; its only child is a native activity
     * given by class name.
     */
    private fun childSpace(isStudent: Boolean): WebAppCategory {
        val appCat = WebAppCategory()
        appCat.name = "我的空间"
        appCat.shape = 1
        appCat.resIcon = R.drawable.child_home_space
        appCat.bgImage = "http://cdn.vendor.example/bg_child_attend.jpg"
        appCat.bgSizeY = 2244
        appCat.bgSizeX = 1262
        val apps = ArrayList<WebApp>()
        apps.add(WebApp(180410000000065, "社区空间", "cn.norrozo.rrt.ui.dec.SpaceMixedActivity"))
        appCat.children = apps
        return appCat
    }

    /**
     * The child sets hasHeader but not directUrl, so a web launch goes through appUrl with this
     * application id.
     */
    private fun childGrade(isStudent: Boolean): WebAppCategory {
        val appCat = WebAppCategory()
        appCat.name = "我的成绩"
        appCat.shape = 1
        appCat.resIcon = R.drawable.child_home_grades
        if (!isStudent)
            appCat.resIcon = R.drawable.parent_home_grades
        val apps = ArrayList<WebApp>()
        val app = WebApp(170_116_000_000_002, "成绩分析", "http://score.vendor.example/html/index.html?token=%s")
        app.hasHeader = true
        apps.add(app)
        appCat.children = apps
        return appCat
    }

    /**
     * For parents the page is keyed by the linked studentId, not by the signed-in id, so both see
     * the same child's record.
     */
    private fun childGrow(isStudent: Boolean): WebAppCategory {
        val appCat = WebAppCategory()
        appCat.name = "我的成长记录"
        appCat.shape = 0
        appCat.resIcon = R.drawable.child_home_grow
        if (!isStudent)
            appCat.resIcon = R.drawable.parent_home_grow
        val apps = ArrayList<WebApp>()
        var myId = UserManager.getMyId()
        if (UserManager.isParent())
            myId = UserManager.getSignedInUser().studentId
        val url = StringUtils.format("http://nmapi.vendor.example/tday/html/index.html?userId=%d", myId)
        val mydays = WebApp(228, "成长记录", url)
        mydays.directUrl = true
        apps.add(mydays)
        appCat.children = apps
        return appCat
    }

    /**
     * bgSizeX and bgSizeY are set before the child is built because the WebApp constructor is
     * given their current values; setting them later would pass the defaults.
     */
    private fun attend(isStudent: Boolean): WebAppCategory {
        val appCat = WebAppCategory()
        appCat.name = "我的考勤"
        appCat.shape = 1
        appCat.bgSizeY = 2244
        appCat.bgSizeX = 1262
        val apps = ArrayList<WebApp>()
        apps.add(WebApp(76, "平安考勤", "http://yd.vendor.example/paxy/html/", 699, 636, 563, 630, appCat.bgSizeX, appCat.bgSizeY, "#9f3b01"))
        appCat.children = apps
        appCat.bgImage = "http://cdn.vendor.example/bg_child_attend.jpg"
        appCat.bgImageRes = R.drawable.bg_child_attend
        appCat.resIcon = R.drawable.child_home_attend
        if (!isStudent)
            appCat.resIcon = R.drawable.parent_home_attend
        return appCat
    }

    /**
     * Non-students get an extra app fourth in the list, plus the parent icon and background.
     * Students get four children and parents five.
     */
    private fun comment(isStudent: Boolean): WebAppCategory {
        val appCat = WebAppCategory()
        appCat.name = "我的评价"
        appCat.shape = 1
        appCat.bgSizeY = 2244
        appCat.bgSizeX = 1262
        val apps = ArrayList<WebApp>()
        apps.add(WebApp(170104000000110, "雏凤争星", "http://yd.vendor.example/paxy/html/", 589, 518, 431, 476, appCat.bgSizeX, appCat.bgSizeY, "#d39000"))
        apps.add(WebApp(171110000000119, "综合素质评价", "http://yd.vendor.example/paxy/html/", 36, 894, 433, 476, appCat.bgSizeX, appCat.bgSizeY, "#e39000"))
        apps.add(WebApp(221, "点点微评", "http://yd.vendor.example/paxy/html/", 691, 1043, 435, 530, appCat.bgSizeX, appCat.bgSizeY, "#9f4808"))
        if (!isStudent)
            apps.add(WebApp(150, "期末通知书", "http://yd.vendor.example/paxy/html/", 405, 1260, 317, 347, appCat.bgSizeX, appCat.bgSizeY, "#9f4808"))
        apps.add(WebApp(77, "学生评价", "http://yd.vendor.example/paxy/html/", 0, 1419, 368, 531, appCat.bgSizeX, appCat.bgSizeY, "#9f4808"))
        appCat.children = apps
        appCat.bgImage = "http://cdn.vendor.example/bg_child_comment.jpg"
        appCat.bgImageRes = R.drawable.bg_child_comment
        appCat.resIcon = R.drawable.child_home_comment
        if (!isStudent) {
            appCat.resIcon = R.drawable.parent_home_comment
            appCat.bgImageRes = R.drawable.bg_parent_comment
        }
        return appCat
    }

    /**
     * Goes through open, so the placeholder, guest and web checks in link all apply to this
     * hand-built app.
     */
    fun toMook(activity: Context) {
        val app = WebApp()
        app.applicationId = 170_809_000_000_296
        app.name = "同步课堂"
        app.directUrl = false
        app.hasHeader = true
        app.androidUrl = "http://mooc.vendor.example/html/?token={token}"
        open(activity, app)
    }

    /**
     * Uses Integer.MAX_VALUE, 2147483647, as its id. hotMore marks the tile for the student and
     * cached home grids, which pass true; yaxuetangMore marks the one from homeYxtGrid, which
     * passes false.
     */
    fun moreApp(hotMore: Boolean): WebApp {
        val more = WebApp()
        more.applicationId = Integer.MAX_VALUE.toLong()
        if (hotMore)
            more.hotMore = true
        else
            more.yaxuetangMore = true
        more.name = "更多应用"
        more.logo = "http://newapi.vendor.example/app-api/icon/5.0/more0108.png"
        return more
    }

    /**
     * A valid user gets the apps of the first current-role home category whose name matches a
     * fixed string, or none if no name matches. This branch expects curRole to be set and throws
     * if it is null. Other users get a fixed list of seven apps, plus an eighth for non-students.
     */
    private fun more(isStudent: Boolean): WebAppCategory {
        val appCat = WebAppCategory()
        appCat.name = "更多应用"
        appCat.shape = 0
        appCat.bgSizeY = 2244
        appCat.bgSizeX = 1262
        val apps = ArrayList<WebApp>()
        val user = UserManager.getSignedInUser()
        if (user.isValid) {
            for (cat in user.curRole!!.homeAppCats) {
                if (TextUtils.equals("其他应用", cat.name)) {
                    apps.addAll(cat.apps)
                    break
                }
            }
        } else {
            apps.add(WebApp(130, "消费系统", "http://yd.vendor.example/paxy/html/", 526, 323, 210, 210, appCat.bgSizeX, appCat.bgSizeY, "#f29a81"))
            apps.add(WebApp(170503000000402, "德育形象墙", "http://yd.vendor.example/paxy/html/", 888, 459, 210, 210, appCat.bgSizeX, appCat.bgSizeY, "#5eacb0"))
            apps.add(WebApp(79, "选修课", "http://yd.vendor.example/paxy/html/", 1034, 828, 210, 210, appCat.bgSizeX, appCat.bgSizeY, "#c2b7c8"))
            apps.add(WebApp(170323000000001, "在线缴费", "http://yd.vendor.example/paxy/html/", 896, 1179, 210, 210, appCat.bgSizeX, appCat.bgSizeY, "#9dc419"))
            apps.add(WebApp(224, "课程表", "http://yd.vendor.example/paxy/html/", 161, 1198, 210, 210, appCat.bgSizeX, appCat.bgSizeY, "#5eacb0"))
            apps.add(WebApp(170302000000035, "问卷调查", "http://yd.vendor.example/paxy/html/", 19, 828, 210, 210, appCat.bgSizeX, appCat.bgSizeY, "#c2b7c8"))
            apps.add(WebApp(180726000000019, "资源中心", "http://yd.vendor.example/paxy/html/", 161, 459, 210, 210, appCat.bgSizeX, appCat.bgSizeY, "#9dc419"))
            if (!isStudent)
                apps.add(WebApp(171222000000213L, "期末通知书", "http://yd.vendor.example/paxy/html/", 526, 1356, 210, 210, appCat.bgSizeX, appCat.bgSizeY, "#9dc419"))
        }
        appCat.children = apps
        appCat.bgImage = "http://cdn.vendor.example/bg_child_other.jpg"
        appCat.bgImageRes = R.drawable.bg_child_other
        if (!isStudent)
            appCat.bgImageRes = R.drawable.bg_parent_other
        appCat.resIcon = R.drawable.child_home_other
        return appCat
    }

    //job
    private fun job(isStudent: Boolean): WebAppCategory {
        val appCat = WebAppCategory()
        appCat.name = "我的作业"
        appCat.shape = 1
        appCat.bgSizeY = 2244
        appCat.bgSizeX = 1262

        val apps = ArrayList<WebApp>()
        val myHomework = WebApp(224, "作业消息", "cn.norrozo.rrt.ui.notice.WorkListActivity", 638, 362, 364, 364, appCat.bgSizeX, appCat.bgSizeY, "#df3a61")
        apps.add(myHomework)
        val myReviews = WebApp(1180627000000067, "错题本", "cn.norrozo.rrt.ui.StudentWrongBookActivity", 850, 632, 224, 224, appCat.bgSizeX, appCat.bgSizeY, "#f7a404")
        apps.add(myReviews)
        val myQuestionreviews = WebApp(1180627000000068, "任务与反馈", "cn.norrozo.rrt.ui.ClientTaskListActivity", 243, 664, 275, 275, appCat.bgSizeX, appCat.bgSizeY, "#fdd203")
        apps.add(myQuestionreviews)
        val myReading = WebApp(180801000000015, "我的阅读", "cn.norrozo.rrt.ui.StudentReadingActivity", 545, 1315, 301, 383, appCat.bgSizeX, appCat.bgSizeY, "#52c08c")
        apps.add(myReading)
        appCat.children = apps
        appCat.bgImage = "http://cdn.vendor.example/bg_child_job.jpg"

        appCat.bgImageRes = R.drawable.bg_child_job
        appCat.resIcon = R.drawable.child_home_job
        if (!isStudent)
            appCat.resIcon = R.drawable.parent_home_job
        return appCat
    }

    /**
     * Returns a new array on every call, holding ids as strings because isBlockApp compares string
     * forms.
     */
    fun paymentAppIds(): Array<String> {
        return arrayOf("170809000000296", "170323000000001", "170905000000427")
    }
}
