/*
 * Runs the app's entry screen as one activity whose bottom tabs swap between a home feed, a
 * yaxuetang app grid and a settings page by toggling the visibility of containers in one layout.
 * The home page is built in onCreate: banner, top headlines, paged hotspot news with
 * pull-to-refresh, one community post and one ongoing huodong, each list backed by an inner
 * AeduAdapter subclass paired with a view holder. The school and mine pages are built only on
 * their first tab switch. Several taps end in warnEntryLogin, and release builds run a version
 * check that can chain through result-returning screens into an APK install.
 */
package cn.norrozo.rrt.ui.tab

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView

import cn.norrozo.rrt.isRelease
import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.adapter.ImageGridAdapter
import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.AppInfoContent
import cn.norrozo.rrt.data.bean.HomeItem
import cn.norrozo.rrt.data.bean.HuodongItem
import cn.norrozo.rrt.data.bean.ListResponse
import cn.norrozo.rrt.data.bean.NewsItem
import cn.norrozo.rrt.data.bean.TopNews
import cn.norrozo.rrt.data.bean.UserDynamic
import cn.norrozo.rrt.data.bean.WebApp
import cn.norrozo.rrt.data.bean.Weibo
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.BannerActivity
import cn.norrozo.rrt.ui.dec.CommunityActivity
import cn.norrozo.rrt.ui.desk.HttpUtils
import cn.norrozo.rrt.ui.education.NewsDetailActivity
import cn.norrozo.rrt.ui.education.NewsListActivity
import cn.norrozo.rrt.ui.education.NewsSearchActivity
import cn.norrozo.rrt.ui.manager.AppManager
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.manager.WebAppManager
import cn.norrozo.rrt.ui.setting.AboutAPPActivity
import cn.norrozo.rrt.ui.setting.DownloadApkDialogActivity
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshScrollView
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.rrt.utils.Tools
import cn.norrozo.rrt.utils.ViewUtils
import cn.norrozo.rrt.utils.cache.XmlCache
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Several listeners plus contactTab and initList are open, so a subclass can replace what taps on
 * dialogs, posts, header buttons and settings rows do without touching the layout code.
 */
open class EntryActivity : BannerActivity() {
    private var homeLabel: TextView? = null
    private var contactLabel: TextView? = null
    private var yaxuetangLabel: TextView? = null
    private var meLabel: TextView? = null
    private var homeContainer: View? = null
    private var schoolContainer: View? = null
    private var mineContainer: View? = null
    private var containerApps: LinearLayout? = null
    private var firstTabImage: ImageView? = null// 首个标签图标
    private var secondTabImage: ImageView? = null// 第二个标签图标
    private var thirdTabImage: ImageView? = null// 第三个标签图标
    private var fourthTabImage: ImageView? = null// 第四个标签图标
    /**
     * Built on the first pop() and reused afterwards; dismissPop dereferences it with !!, so it
     * must not run before pop().
     */
    private var newItemDialog: Dialog? = null
    private var headerView: View? = null// 标题头部
    private var pullScroll: PullToRefreshScrollView? = null// scrollview
    /**
     * The four adapters are created in the matching init* methods, and every loader dereferences
     * them with !!, so each loader may only run after its init method has assigned the adapter.
     */
    private var huodongNowAdapter: HuodongAdapter? = null
    private var hotAdapter: HotAdapter? = null
    private var topNewsAdapter: TopNewsAdapter? = null
    private var communityAdapter: WeiboAdapter? = null// 新动态的适配器
    /**
     * Image size computed once by initImageSize; NewsViewHolder and HuodongViewHolder both apply
     * this same object, so it must be set before any list row is inflated.
     */
    private var params: LinearLayout.LayoutParams? = null
    /**
     * Stays true once the update screen has been launched, so checkLatestApk shows it at most once
     * per activity instance even if checkPermissions runs again.
     */
    private var updateNotified: Boolean = false
    // 底部Tab点击
    private val tabClick = View.OnClickListener { v ->
        if (R.id.tab_new_dynamic == v.id) {
            // The new-dynamic tab only opens the dialog; returning here leaves the highlighted tab
            // and the visible page unchanged.
            pop()
            return@OnClickListener
        }
        // Every tab is reset to its normal colour and icon first, so after the branch below
        // exactly one tab (or none, for an unknown id) is highlighted.
        initTabBackground()
        if (R.id.tab_home == v.id) {
            homeLabel!!.setTextColor(resources.getColor(R.color.click_main_tab))
            firstTabImage!!.setImageResource(R.drawable.tab_me_checked)
        } else if (R.id.tab_contact == v.id) {
            contactLabel!!.setTextColor(resources.getColor(R.color.click_main_tab))
            secondTabImage!!.setImageResource(R.drawable.tab_message_checked)
        } else if (R.id.tab_yaxuetang == v.id) {
            yaxuetangLabel!!.setTextColor(resources.getColor(R.color.click_main_tab))
            thirdTabImage!!.setImageResource(R.drawable.tab_discover_checked)
        } else if (R.id.tab_me == v.id) {
            meLabel!!.setTextColor(resources.getColor(R.color.click_main_tab))
            fourthTabImage!!.setImageResource(R.drawable.tab_desk_checked_a)
        }
        // The contact tab is highlighted but never reaches changeFragment; contactTab alone
        // decides what happens, so the previously visible page stays on screen.
        if (R.id.tab_contact == v.id) {
            contactTab()
        } else {
            changeFragment(v.id)
        }
    }
    /**
     * Every dialog button closes the dialog first; only add_new_dynamic skips the login prompt, so
     * in this class that button just closes the dialog.
     */
    protected open val popClick = View.OnClickListener { v ->
        dismissPop()
        if (v.id != R.id.add_new_dynamic) {
            warnEntryLogin()
        }
    }
    /**
     * Attached to every community post row by WeiboViewHolder.
     */
    protected open val weiboClick = View.OnClickListener { warnEntryLogin() }
    /**
     * Set from the size of the last hotspot response and read by the pull-up handler to decide
     * whether to request another page.
     */
    private var newsHasMoreData: Boolean = false
    /**
     * 1-based page number sent to the hotspot request; refreshOnPull resets it to 1 and pull-up
     * increments it before loading.
     */
    private var newsPageIndex = 1
    /**
     * Rewritten before every request and then compared with the returned list size to set
     * newsHasMoreData.
     */
    private var newsPageSize = 10
    /**
     * Shared by all header buttons; dispatch is by view id, so any new header button needs both a
     * listener assignment in initContainers and a branch here.
     */
    protected open var dynamicClick: View.OnClickListener = View.OnClickListener { v ->
        if (R.id.action_apps == v.id) {
            openUrl("http://api.portal.example/app-api/appwelcome/html/list.html")
        } else if (R.id.action_dynamic_class == v.id) {
            warnEntryLogin()
        } else if (R.id.action_dynamic_all == v.id) {
            startActivity(Intent(activity, CommunityActivity::class.java))
        } else if (R.id.action_hot_activity == v.id) {
            huodong()
        } else if (R.id.action_login == v.id) {
            entryLogin()
        } else if (R.id.action_search == v.id) {
            startActivity(Intent(activity, NewsSearchActivity::class.java))
        }
    }
    private val onClickEducationNews = View.OnClickListener {
        startActivity(Intent(activity, NewsListActivity::class.java))
    }
    private val onClickCommunity = View.OnClickListener {
        startActivity(Intent(activity, CommunityActivity::class.java))
    }
    private val onClickHuodong = View.OnClickListener {
        huodong()
    }
    private val huodongClick = View.OnClickListener { v ->
        val item = v.getTag(R.id.tag_second) as HuodongItem
        openUrl(item.url)
    }
    /**
     * Reads the HomeItem that NewsViewHolder.display stored under tag_second; items without a
     * newsItem are ignored, and the news id travels as the "data" extra.
     */
    internal var newsItemClick: View.OnClickListener = View.OnClickListener { v ->
        val item = v.getTag(R.id.tag_second) as HomeItem
        if (item.newsItem != null) {
            startActivity(Intent(activity, NewsDetailActivity::class.java).putExtra("data", item.newsItem!!.newsId))
        }
    }
    // appid列表
    private val appList = ArrayList<WebApp>()
    // 每行显示的个数
    internal var columns = 3
    // 缓存的应用的json
    private var nowAppJson = ""
    /**
     * Icon views built by the last rebuild in fillApps; kept so they can be reattached when the
     * container is empty without inflating them again.
     */
    private var icons: MutableList<View>? = null
    /**
     * Side length in pixels of each square app cell, computed in initSchool from the screen width,
     * gap and columns.
     */
    private var itemSize: Int = 0
    /**
     * Placeholders only pad the last grid row, so taps on them do nothing.
     */
    private var appClick: View.OnClickListener =
        View.OnClickListener { v ->
            val app = v.tag as WebApp
            if (!app.isPlaceHolder) {
                WebAppManager.open(activity, app)
            }
        }
    /**
     * Pixel gap between app cells, set in initSchool before itemSize is derived from it.
     */
    internal var gap: Int = 0
    /**
     * Serves the mine page rows and its login button; rows are matched because initItem assigns
     * the id passed to it as the row's view id.
     */
    protected open val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.action_me_suggestion -> startFeedBack()
            R.id.action_me_about -> aboutApp()
            R.id.action_me_clear -> clearCache()
            R.id.action_login -> entryLogin()
        }
    }

    /**
     * A fresh 0.5dp full-width line each call, since one view can only be added to one parent.
     */
    protected fun getDivider(): View {
        val divider = View(activity)
        val dividerHeight = DensityUtil.dip2px(activity, 0.5f)
        divider.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight)
        divider.setBackgroundResource(R.color.divider)
        return divider
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears two flags inherited from the base activity before the layout is set up.
        needLogin = false
        activityTrackDisabled = true
        setContentView(R.layout.activity_entry)
        initTabs()
        // The version check, and with it the permission request and update prompt, runs only in
        // release builds.
        if (isRelease) {
            checkVersionInfo()
        }
        // initHome must come first: performClick below reaches changeFragment, which dereferences
        // homeContainer with !!.
        initHome()
        // Drives the initial state through the same tabClick path as a real tap, so the home tab
        // is highlighted and its page shown.
        findViewById<View>(R.id.tab_home).performClick()
    }

    private fun initTabs() {
        homeLabel = findViewById<View>(R.id.home_label) as TextView
        contactLabel = findViewById(R.id.contact_label)
        yaxuetangLabel = findViewById(R.id.yaxuetang_label)
        meLabel = findViewById(R.id.me_label)
        firstTabImage = findViewById(R.id.main_own_icon)
        secondTabImage = findViewById(R.id.main_message_icon)
        thirdTabImage = findViewById(R.id.main_discover_icon)
        fourthTabImage = findViewById(R.id.main_desk_icon)
        findViewById<View>(R.id.tab_home).setOnClickListener(tabClick)
        findViewById<View>(R.id.tab_new_dynamic).setOnClickListener(tabClick)
        // The new-dynamic tab is forced visible whatever the layout declares.
        findViewById<View>(R.id.tab_new_dynamic).visibility = View.VISIBLE
        findViewById<View>(R.id.tab_contact).setOnClickListener(tabClick)
        findViewById<View>(R.id.tab_yaxuetang).setOnClickListener(tabClick)
        findViewById<View>(R.id.tab_me).setOnClickListener(tabClick)
    }

    /**
     * 切换底部主导航页
     */
    private fun changeFragment(tabId: Int) {
        // Everything is hidden first; the school and mine containers use ?. because they stay null
        // until their tab is first opened.
        homeContainer!!.visibility = View.INVISIBLE
        schoolContainer?.visibility = View.INVISIBLE
        mineContainer?.visibility = View.INVISIBLE
        if (tabId == R.id.tab_home) {
            homeContainer!!.visibility = View.VISIBLE
        } else if (tabId == R.id.tab_yaxuetang) {
            if (schoolContainer == null) initSchool()
            schoolContainer!!.visibility = View.VISIBLE
        } else {
            if (mineContainer == null) initMine()
            mineContainer!!.visibility = View.VISIBLE
        }
    }

    /**
     * Opening this tab in this class only shows the login prompt.
     */
    protected open fun contactTab() {
        warnEntryLogin()
    }

    protected fun dismissPop() {
        newItemDialog!!.dismiss()
    }

    private fun pop() {
        // The dialog and its listeners are built once; later calls only show the same instance
        // again.
        if (newItemDialog == null) {
            newItemDialog = Dialog(activity, R.style.MyDialog)
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.dialog_dynamic_new, null)
            val containerNotice = view.findViewById<View>(R.id.container_notice)
            containerNotice.visibility = View.VISIBLE
            view.findViewById<View>(R.id.add_new_dynamic).setOnClickListener(popClick)
            view.findViewById<View>(R.id.add_new_log).setOnClickListener(popClick)
            view.findViewById<View>(R.id.add_new_image).setOnClickListener(popClick)
            view.findViewById<View>(R.id.action_notice).setOnClickListener(popClick)
            view.findViewById<View>(R.id.action_homework).setOnClickListener(popClick)
            newItemDialog!!.setContentView(view)
            val window = newItemDialog!!.window
            val wl = window!!.attributes
            if (wl != null) {
                // Stretches the dialog to the full screen width and the screen height minus the
                // status bar, so it covers the whole area below the status bar.
                wl.width = DensityUtil.screenWidth
                wl.height = DensityUtil.screenHeight - ViewUtils.statusBarHeight(activity)
                newItemDialog!!.window!!.attributes = wl
            }
        }
        newItemDialog!!.show()
    }

    // 将底部Tab 恢复
    private fun initTabBackground() {
        // Normal state for all four tabs: black labels and the unchecked icon variants.
        val nomolColor = resources.getColor(R.color.black)
        homeLabel!!.setTextColor(nomolColor)
        meLabel!!.setTextColor(nomolColor)
        contactLabel!!.setTextColor(nomolColor)
        yaxuetangLabel!!.setTextColor(nomolColor)
        firstTabImage!!.setImageResource(R.drawable.tab_me_normal)
        secondTabImage!!.setImageResource(R.drawable.tab_message_normal)
        thirdTabImage!!.setImageResource(R.drawable.tab_discover_normal)
        fourthTabImage!!.setImageResource(R.drawable.tab_desk_normal_a)
    }

    /**
     * The update check runs only once storage permission is granted; without it, only the
     * permission request is made here.
     */
    override fun checkPermissions() {
        checkStoragePermission()
        if (!storagePermitted) {
            requestStoragePermission()
        } else {
            checkLatestApk()
        }
    }

    private fun aboutApp() {
        // Uses RequestCode.Dialog, the same code as the update notice, so a RESULT_OK from either
        // screen leads to the download screen in onActivityResult.
        startActivityForResult(Intent(activity, AboutAPPActivity::class.java), RequestCode.Dialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Two-step chain: an OK from the notice or about screen opens the download screen, and an
        // OK from that screen hands over the APK path in the "data" extra.
        if (requestCode == RequestCode.Dialog && Activity.RESULT_OK == resultCode) {
            startActivityForResult(Intent(activity, DownloadApkDialogActivity::class.java), RequestCode.Download_Apk)
        } else if (requestCode == RequestCode.Download_Apk && Activity.RESULT_OK == resultCode) {
            // data is dereferenced with !!, so the download screen must return an Intent whenever
            // it reports RESULT_OK.
            val apkPath = data!!.getStringExtra("data")
            installApk(apkPath)
        }
    }

    // 安装软件
    private fun installApk(apkPath: String) {
        val uri: Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(File(apkPath))
        } else {
            uri = FileUtil.getUriForFile(activity, File(apkPath))
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
        // This screen closes as soon as the installer has been launched.
        finish()
    }

    /**
     * 检查是否是最新版本的app
     */
    private fun checkVersionInfo() {
        // Continues into checkPermissions once AppManager returns version data, which in turn
        // reaches checkLatestApk.
        AppManager.checkVersionInfo(activity,
            object : DataCallback<AppInfoContent> {
                override fun call(item: AppInfoContent) {
                    checkPermissions()
                }
            })
    }

    /**
     * 检查是否是最新版本的app
     */
    private fun checkLatestApk() {
        // Without stored version info there is nothing to compare, so no prompt appears.
        val versionInfo = AppManager.currentVersionInfo() ?: return
        // Prompts only when the stored versioncode is numerically greater than the installed one;
        // an equal or lower code shows nothing.
        if (versionInfo.versioncode > Tools.getVersion(activity) && !updateNotified) {
            updateNotified = true
            startActivityForResult(
                Intent(activity, NoticeUpdateActivity::class.java).putExtra("data", versionInfo),
                RequestCode.Dialog
            )
        }
    }

    /**
     * Worked example: a 1080 px wide screen at density 3 gives 30dp = 90 px, so width = (1080 −
     * 90) / 3 = 330 px and height = 330 × 9 / 16 = 185 px after integer division.
     */
    private fun initImageSize() {
        // 图片宽度
        val imageWidth = (DensityUtil.screenWidth - DensityUtil.dip2px(activity, 30f)) / 3
        // 图片高度
        val imageHeight = imageWidth * 9 / 16
        // 布局样式
        params = LinearLayout.LayoutParams(imageWidth, imageHeight)
    }

    /**
     * 初始化home
     */
    private fun initHome() {
        homeContainer = findViewById(R.id.fragment_home)
        // Image params must exist before any list row is inflated by the adapters created below.
        initImageSize()
        // initContainers sets pullScroll, which hideScroll dereferences with !! when the news
        // request issued by initEducationNews returns.
        initContainers()
        initTopNews()
        initBanner("M002", "首页", homeContainer)
        initEducationNews()
        initCommunity()
        initHuodongNow()
    }

    /**
     * Pull-down reloads the banner, the first hotspot page and the community post; top news and
     * huodong are not reloaded.
     */
    internal fun refreshOnPull() {
        initBanner("M002", "首页", homeContainer)
        // Back to page 1, so the response replaces the hotspot list instead of being appended to
        // it.
        newsPageIndex = 1
        loadEducationNewss()
        loadCommunity()
    }

    private fun loadCommunity() {
        // The cached posts are shown at once and the network result then overwrites them.
        val cache = SharedPreferences.readCache(cacheKeyForCommuntiy(),
            Array<Weibo>::class.java)
        if (!cache.isEmpty() && cache.size > 0) {
            cacheUsed = true
            communityAdapter!!.setList(cache)
        }
        // Argument values are passed as given; the response arrives through HttpUtils in the
        // callback below.
        val task = Network.getSdkDynamicApiV2().sdk_dynamic_dynamic_list(1, 1, UserManager.getToken(), 10, 10)
        HttpUtils.addTask(task,
            object : DataCallback<List<UserDynamic>> {
                override fun call(list: List<UserDynamic>) {
                    var weiboList: MutableList<Weibo> = ArrayList<Weibo>()
                    for (item in list) {
                        weiboList.add(Weibo(item))
                    }
                    // 只要第一条数据
                    if (!weiboList.isEmpty()) {
                        // Only the first post is kept, and this trimmed list is what gets cached,
                        // so the next launch also starts with a single post.
                        weiboList = weiboList.subList(0, 1)
                    }
                    SharedPreferences.writeCache(cacheKeyForCommuntiy(), weiboList)
                    communityAdapter!!.setList(weiboList)
                }
            },
            null
        )
    }

    private fun initContainers() {
        pullScroll = findViewById<PullToRefreshScrollView>(R.id.scroll) // 下拉上拉scrollview
        headerView = activity.layoutInflater.inflate(R.layout.header_entry, null)
        // Worked example: at density 3, 20dp = 60 px, so width = 180 px and on a 1080 px screen
        // each of the four header buttons is a (1080 − 180) / 4 = 225 px square.
        val width = DensityUtil.dp2px(20f) * 3 // 宽度
        val itemWidth = (DensityUtil.screenWidth - width) / 4
        val params = LinearLayout.LayoutParams(itemWidth, itemWidth)
        headerView!!.findViewById<View>(R.id.action_login).setOnClickListener(dynamicClick)
        headerView!!.findViewById<View>(R.id.action_search).setOnClickListener(dynamicClick)
        headerView!!.findViewById<View>(R.id.action_apps).setLayoutParams(params)
        headerView!!.findViewById<View>(R.id.action_dynamic_class).setLayoutParams(params)
        headerView!!.findViewById<View>(R.id.action_dynamic_all).setLayoutParams(params)
        headerView!!.findViewById<View>(R.id.action_hot_activity).setLayoutParams(params)
        headerView!!.findViewById<View>(R.id.action_apps).setOnClickListener(dynamicClick)
        headerView!!.findViewById<View>(R.id.action_dynamic_class).setOnClickListener(dynamicClick)
        headerView!!.findViewById<View>(R.id.action_dynamic_all).setOnClickListener(dynamicClick)
        headerView!!.findViewById<View>(R.id.action_hot_activity).setOnClickListener(dynamicClick)
        val content = pullScroll!!.refreshableView
        content.isVerticalScrollBarEnabled = false
        // The scroll content is emptied so the inflated header becomes its only child.
        content.removeAllViews()
        content.addView(headerView)

        pullScroll!!.setPullLoadEnabled(true)
        pullScroll!!.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ScrollView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ScrollView>) {
                refreshOnPull()
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ScrollView>) {
                // Pull-up advances one page only while the last response was full;
                // loadEducationNewss then appends rather than replaces.
                if (newsHasMoreData) {
                    newsPageIndex += 1
                    loadEducationNewss()
                } else {
                    // No request is made in this branch, so the pull-up indicator has to be
                    // finished here or it would stay visible.
                    hideScroll()
                    toast("暂无更多新闻哟")
                }
            }
        })
    }

    private fun initTopNews() {
        val listViewTopNews = findViewById<ListView>(R.id.listView_top_news)
        // Receives items from two sources: the category headlines from loadTopNews and the first
        // item of each hotspot page from loadEducationNewss.
        topNewsAdapter = TopNewsAdapter()
        listViewTopNews.adapter = topNewsAdapter
        val titleNews = findViewById<View>(R.id.title_top_news)
        // The same section-title layout is reused for each home section, hiding its block icon,
        // setting the label and showing the "more" action.
        titleNews.findViewById<View>(R.id.block_icon).visibility = View.GONE
        (titleNews.findViewById<View>(R.id.label_title) as TextView).text = "教育头条"
        (titleNews.findViewById<View>(R.id.action_more)).visibility = View.VISIBLE
        titleNews.findViewById<View>(R.id.action_more).setOnClickListener(onClickEducationNews)
        loadTopNews()
    }

    private fun initCommunity() {
        val listViewTopNews = findViewById<ListView>(R.id.listView_community)
        communityAdapter = WeiboAdapter()
        listViewTopNews.adapter = communityAdapter
        val titleNews = findViewById<View>(R.id.title_community)
        titleNews.findViewById<View>(R.id.block_icon).visibility = View.GONE
        (titleNews.findViewById<View>(R.id.label_title) as TextView).text = "社区动态"
        (titleNews.findViewById<View>(R.id.action_more)).visibility = View.VISIBLE
        titleNews.findViewById<View>(R.id.action_more).setOnClickListener(onClickCommunity)
        loadCommunity()
    }

    private fun initHuodongNow() {
        val listViewTopNews = findViewById<ListView>(R.id.listView_huodong_now)
        huodongNowAdapter = HuodongAdapter()
        listViewTopNews.adapter = huodongNowAdapter
        val titleNews = findViewById<View>(R.id.title_huodong_now)
        titleNews.findViewById<View>(R.id.block_icon).visibility = View.GONE
        (titleNews.findViewById<View>(R.id.label_title) as TextView).text = "热门活动"
        (titleNews.findViewById<View>(R.id.action_more)).visibility = View.VISIBLE
        titleNews.findViewById<View>(R.id.action_more).setOnClickListener(onClickHuodong)
        loadHuodong()
    }

    private fun loadHuodong() {
        // Requests only ongoing huodong entries; errors and unsuccessful responses leave the
        // section as it is.
        Network.getMobileApi()
            .huodongList("Ongoing")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<AeduResponse<ListResponse<HuodongItem>>> {
                override fun onSubscribe(disposable: Disposable) {}

                override fun onSuccess(response: AeduResponse<ListResponse<HuodongItem>>) {
                    Echo.api("loadHuodong:%s", response)
                    if (response.succeed()) {
                        var list = response.data.list
                        if (!list.isEmpty()) {
                            // Only the first activity is shown, and container_activity is revealed
                            // only when at least one came back.
                            list = list.subList(0, 1)
                            findViewById<View>(R.id.container_activity).visibility = View.VISIBLE
                            huodongNowAdapter!!.setList(list)
                        }
                    }
                }

                override fun onError(error: Throwable) {}
            })
    }

    private fun initEducationNews() {
        val listView = findViewById<ListView>(R.id.listView_news)
        hotAdapter = HotAdapter()
        listView.adapter = hotAdapter
        val titleNews = findViewById<View>(R.id.title_news)
        titleNews.findViewById<View>(R.id.block_icon).visibility = View.GONE
        (titleNews.findViewById<View>(R.id.label_title) as TextView).text = "热点推荐"
        (titleNews.findViewById<View>(R.id.action_more)).visibility = View.VISIBLE
        titleNews.findViewById<View>(R.id.action_more).setOnClickListener(onClickEducationNews)
        // Cached news items are wrapped as HomeItem and shown before the network request, which
        // replaces them if it succeeds.
        val cache = SharedPreferences.readCache(cacheKeyForNews(),
            Array<NewsItem>::class.java)
        if (!cache.isEmpty()) {
            val weiboList = ArrayList<HomeItem>()
            for (i in cache) {
                weiboList.add(HomeItem(i))
            }
            hotAdapter!!.setList(weiboList)
        }
        loadEducationNewss()
    }

    private fun huodong() {
        openUrl(StringUtils.format("http://jobs.portal.example/html/index.html?token=%s", ""))
    }

    /**
     * 隐藏下拉上拉控件
     */
    internal fun hideScroll() {
        // Both directions are completed because callers don't track which gesture started the
        // load.
        pullScroll!!.onPullUpRefreshComplete()
        pullScroll!!.onPullDownRefreshComplete()
    }

    /**
     * 加载顶部新闻
     */
    private fun loadTopNews() {
        Network.getNewsApi()
            .topNewsList("5,7,15")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<AeduResponse<List<TopNews>>> {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onSuccess(response: AeduResponse<List<TopNews>>) {
                    if (response.succeed()) {
                        topNewsAdapter!!.addData(response.data)
                    }
                }

                override fun onError(error: Throwable) {}
            })
    }

    /**
     * 加载新闻
     */
    internal fun loadEducationNewss() {
        // The first page asks for 4 items and so does every later page, because the server skips
        // (pageIndex - 1) * pageSize items: page n continues right after item 4 * (n - 1). For
        // example, page 1 returns items 1-4, so more data is assumed; page 2 returns 5-7, so paging stops.
        if (newsPageIndex == 1) {
            newsPageSize = 4
        } else {
            newsPageSize = 4
        }
        Network.getNewsApi()
            .hotspots(newsPageIndex, newsPageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<AeduResponse<ListResponse<NewsItem>>> {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onSuccess(response: AeduResponse<ListResponse<NewsItem>>) {
                    Echo.api("educationList:%s", response)
                    // Called on both success and error so the pull indicator always finishes once
                    // a response or failure comes back.
                    hideScroll()
                    if (response.succeed()) {
                        val list = response.data.list
                        // 加载的是热点新闻的第一条放在首条
                        if (!list.isEmpty()) {
                            // Every successful non-empty page adds its first item as a TopNews
                            // with categoryId −1, which the adapter's sort then places before the
                            // regular categories.
                            val topNews = TopNews()
                            topNews.latestNews = list[0]
                            topNews.categoryId = -1L
                            topNewsAdapter!!.addData(topNews)
                        }
                        // A page exactly as long as the requested size counts as having more data,
                        // so when the total is a multiple of 4 the last pull-up fetches an empty
                        // page before paging stops.
                        newsHasMoreData = list.size == newsPageSize
                        val weiboList = ArrayList<HomeItem>()
                        for (i in list) {
                            weiboList.add(HomeItem(i))
                        }
                        // Page 1 replaces the list and is the only page written to the cache;
                        // later pages are appended without sorting, so the cache never holds more
                        // than the first page.
                        if (newsPageIndex == 1) {
                            SharedPreferences.writeCache(cacheKeyForNews(), list)
                            hotAdapter!!.setList(weiboList)
                        } else {
                            hotAdapter!!.addDataWithoutSort(weiboList)
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    hideScroll()
                    Echo.api("educationList:%s", error)
                }
            })
    }


    private fun initSchool() {
        schoolContainer = findViewById(R.id.fragment_school)
        val discoverContainer = findViewById<View>(R.id.container_teacher)
        discoverContainer.visibility = View.VISIBLE
        gap = DensityUtil.dip2px(activity, 0.5f)
        // Worked example: with 3 columns on a 1080 px screen and a gap of 2 px, itemSize = (1080 −
        // 2 × 2) / 3 = 358 px.
        itemSize = (DensityUtil.screenWidth - gap * (columns - 1)) / columns
        initTitle()
        initBanner("M003", "亚学堂", schoolContainer)
        // Logged-in users get the apps held by WebAppManager right away; guests get a list
        // delivered asynchronously through a callback.
        if (UserManager.loggedIn()) {
            userApps()
        } else {
            guestApps()
        }
    }

    fun userApps() {
        fillApps(WebAppManager.yaxuetangApps())
    }

    private fun guestApps() {
        WebAppManager.guestApps(object : DataCallback<List<WebApp>> {
            override fun call(list: List<WebApp>) {
                fillApps(list)
            }
        })
    }

    /**
     * 头部
     */
    internal fun initTitle() {
        val title = findViewById<MyTitle>(R.id.mytitle_discover)
        title.title = "亚学堂"
        title.setHideBack()
    }

    private fun fillApps(temp: List<WebApp>) {
        // The list is serialised to JSON and compared with the last one shown, so an unchanged app
        // list skips the whole rebuild.
        val tempJson = JasonParsons.parseToString(temp)
        containerApps = findViewById<LinearLayout>(R.id.container_apps)
        if (!TextUtils.equals(tempJson, nowAppJson)) {
            // 缓存上次的数据
            nowAppJson = tempJson
            containerApps!!.removeAllViews()
            appList.clear()
            appList.addAll(temp)
            // 添加空余的 boltAppInfo 使得能够整除columns
            if (appList.size % columns > 0) {
                do {
                    val boltAppInfo = WebApp()
                    boltAppInfo.setPlaceHolder()
                    appList.add(boltAppInfo)
                } while (appList.size % columns != 0)
            }
            // 生成 view
            icons = ArrayList()
            var iconView: View
            var ivIcon: ImageView
            var tvLabel: TextView
            var labelUnread: View
            for (item in appList) {
                iconView = LayoutInflater.from(activity).inflate(R.layout.item_inside_app, null)
                tvLabel = iconView.findViewById(R.id.label)
                ivIcon = iconView.findViewById(R.id.icon)
                labelUnread = iconView.findViewById(R.id.label_unread)
                iconView.tag = item
                iconView.setOnClickListener(appClick)
                // Each cell is a square of itemSize so the rows line up across the screen.
                iconView.layoutParams = AbsListView.LayoutParams(itemSize, itemSize)
                // Placeholders keep their cell but hide icon and label, so they occupy space
                // without showing anything.
                if (!item.isPlaceHolder) {
                    ivIcon.visibility = View.VISIBLE
                    tvLabel.visibility = View.VISIBLE
                    tvLabel.text = item.name
                    labelUnread.visibility = if (item.hasNew) View.VISIBLE else View.INVISIBLE
                    GlideTools.show(glide, ivIcon, item.logo)
                } else {
                    ivIcon.visibility = View.INVISIBLE
                    tvLabel.visibility = View.INVISIBLE
                }
                icons!!.add(iconView)
            }
        }
        // Views are attached only while the container is empty, which is true right after a
        // rebuild; an unchanged list whose icons are already attached is left alone.
        if (icons!!.size > 0 && containerApps!!.childCount == 0) {
            containerApps!!.removeAllViews()
            ViewUtils.addViews(activity, containerApps, icons, itemSize, Gravity.CENTER, gap, 0, R.color.gray_c, false)
        }
    }

    private fun initMine() {
        mineContainer = findViewById(R.id.fragment_me)
        initList()
        mineContainer!!.findViewById<View>(R.id.action_login).setOnClickListener(onClickListener)
    }

    protected open fun initList() {
        val layout = findViewById<LinearLayout>(R.id.container_list)
        // Cleared first so calling initList again does not duplicate the rows.
        layout.removeAllViews()
        layout.addView(initItem(R.drawable.icon_me_suggestion, "意见反馈", R.id.action_me_suggestion))
        layout.addView(getDivider())
        layout.addView(initItem(R.drawable.icon_me_about, "关于", R.id.action_me_about))
        layout.addView(getDivider())
        layout.addView(initItem(R.drawable.icon_me_clear, "清除缓存", R.id.action_me_clear))
    }

    /**
     * The given id becomes the row's view id, which is how onClickListener tells the rows apart.
     */
    protected fun initItem(icon: Int, label: String, id: Int): View {
        val view = activity.layoutInflater.inflate(R.layout.item_me, null)
        view.id = id
        view.setOnClickListener(onClickListener)
        val iv = view.findViewById<ImageView>(R.id.icon)
        iv.setImageResource(icon)
        val tv = view.findViewById<TextView>(R.id.label)
        tv.text = label
        return view
    }


    //清除缓存
    private fun clearCache() {
        val dm = resources.displayMetrics
        // Dialog labels follow the enum's declaration order; the click handler maps position back
        // with the same index, so reordering the constants changes both together.
        val clearChoices: Array<String> = Array(ClearChoice.values().size) { ClearChoice.values()[it].text }
        val dialog = ChoiceDialog(this@EntryActivity, clearChoices)
        // The dialog spans 90% of the screen width.
        dialog.setWidth((0.9 * dm.widthPixels).toInt())
        dialog.setOnItemClickListener { parent, view, position, id ->
            when (ClearChoice.values()[position].id) {
                R.id.clearChatMedia -> {
                    clear(Type.media)
                }
                R.id.clearHttpRequest -> {
                    clear(Type.http)
                }
                R.id.clearChatAll -> {
                    clear(Type.chat)
                }
                R.id.clearAll -> {
                    clear(Type.media, Type.http, Type.chat)
                }
            }
        }
        dialog.showDialog()
    }

    /**
     * Each choice pairs a view id, used only to select the clearing branch, with the label shown
     * in the dialog.
     */
    enum class ClearChoice private constructor(var id: Int, var text: String) {
        media(R.id.clearChatMedia, "清除图片语音视频缓存"),
        http(R.id.clearHttpRequest, "清除网络请求缓存"),
        all(R.id.clearAll, "清除全部")
    }

    internal enum class Type {
        media, http, chat
    }

    /**
     * type : {@link Type}
     */
    private fun clear(vararg types: Type) {
        // The loading indicator stays up until the background work has finished and the subscriber
        // runs on the main thread.
        startLoading()
        if (types.contains(Type.media)) {
            // Glide's memory cache is cleared here on the main thread; its disk cache is cleared
            // later on the io thread in doClear.
            Glide.get(activity).clearMemory()
        }
        // The WebView cache is cleared for every choice, whichever types were passed.
        WebView(activity).clearCache(true)
        // doClear runs on the io scheduler; the completion toast and cancelLoading run back on the
        // main thread.
        Observable.fromCallable { doClear(*types) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                cancelLoading()
                toast("清除完成")
            }
    }

    private fun doClear(vararg types: Type): String {
        try {
            // Waits two seconds before clearing, so the loading indicator stays visible for at
            // least that long.
            Thread.sleep(2000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        val glide = Glide.get(activity)
        if (types.contains(Type.media)) {
            // Glide's disk cache may not be cleared on the main thread, which is why this runs
            // inside the io callable.
            glide.clearDiskCache()
            FileUtil.clearImages()
            FileUtil.clearVideos()
        }
        if (types.contains(Type.http)) {
            XmlCache.getInstance().clearJson()
        }
        // RxJava 2's fromCallable must not return null, so a non-null dummy value is returned.
        return ""
    }

    // 意见反馈
    private fun startFeedBack() {
        openUrl(StringUtils.format("http://feedback.portal.example/Question/index?token=%s", ""))
    }

    /**
     * The same fixed key is used both to read and to write the cache, so renaming it makes already
     * cached posts unreadable.
     */
    internal fun cacheKeyForCommuntiy(): String {
        return "dynamic_community_home_entry"
    }

    /**
     * Shared by initEducationNews for reading and loadEducationNewss for writing page 1.
     */
    internal fun cacheKeyForNews(): String {
        return "home_education_news_entry"
    }


    /**
     * 热点新闻的适配器
     */
    private inner class HotAdapter internal constructor() : AeduAdapter<HomeItem>(activity) {

        /**
         * Standard convertView reuse: the holder lives under tag_first, and the item is set under
         * tag_second on the clickable container by the holder's display.
         */
        override fun getViews(position: Int, view: View?, parent: ViewGroup): View {
            var convertView = view
            val holder: NewsViewHolder
            if (null == convertView) {
                convertView = activity.layoutInflater.inflate(R.layout.item_news_entry, null)
                holder = NewsViewHolder(convertView)
                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as NewsViewHolder
            }
            holder.display(getItem(position), position)
            return convertView
        }
    }

    /**
     * 新闻部分的布局
     */
    private inner class NewsViewHolder internal constructor(convertView: View) {

        internal var imageView: ImageView
        // 推荐 置顶
        internal var labelTag: TextView
        // 标题
        internal var labelTitle: TextView
        // 相关信息，阅读量，评论量
        internal var labelInfo: TextView
        internal var container: View
        internal var divider: View

        init {
            imageView = convertView.findViewById(R.id.image)
            labelTag = convertView.findViewById(R.id.label)
            labelTitle = convertView.findViewById(R.id.title)
            labelInfo = convertView.findViewById(R.id.footer)
            container = convertView.findViewById(R.id.list_item)
            // newsItemClick reads the HomeItem that display stores on this container, so each
            // reused row opens the news it currently shows.
            container.setOnClickListener(newsItemClick)
            divider = convertView.findViewById(R.id.list_divider)
            // All news rows share the params object sized in initImageSize.
            imageView.layoutParams = params
        }

        /**
         * 填充照片
         */
        internal fun display(item: HomeItem, position: Int) {
            container.setTag(R.id.tag_second, item)
            if (item.newsItem != null) {
                val info = item.newsItem
                displayNews(position, info!!)
            }
        }

        private fun displayNews(position: Int, item: NewsItem) {
            // 显示第一张图片
            if (null != item.images && !item.images.isEmpty()) {
                imageView.visibility = View.VISIBLE
                val url = StringUtils.publicFilePath(item.images[0])
                GlideTools.crop(glide, imageView, url)
            } else {
                imageView.visibility = View.GONE
            }
            // 显示标签
            if (position < 4) {
                labelTag.visibility = View.VISIBLE
                if (position == 0) {
                    labelTag.text = "置顶"
                } else {
                    labelTag.text = "推荐"
                }
            } else {
                labelTag.visibility = View.GONE
            }
            // Info line order: comment count, publish time formatted by TimeUtils, then view
            // count.
            val strInfo = StringUtils.format("%d评论  %s  %d浏览", item.commentCount,
                TimeUtils.formatNotShowToday(item.publishedAtAndroid), item.fakedViewCount)
            labelInfo.text = strInfo
            labelTitle.text = item.title
        }
    }

    /**
     * 社区动态的适配器
     *
     */
    internal inner class WeiboAdapter : AeduAdapter<Weibo> {
        constructor() : super(activity) {}

        override fun getViews(position: Int, view: View?, parent: ViewGroup): View {
            var convertView = view
            val holder: WeiboViewHolder
            if (null == convertView) {
                convertView = activity.layoutInflater.inflate(R.layout.item_entry_weibo, null)
                holder = WeiboViewHolder(convertView)
                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as WeiboViewHolder
            }
            val item = getItem(position)
            // The Weibo is stored under tag_second on the row for code that reads it from the view
            // later.
            convertView.setTag(R.id.tag_second, item)
            holder.display(item)
            return convertView
        }

        /**
         * Opens the gallery through gallerySave, starting at the tapped position in the full list
         * of image paths.
         */
        internal fun galleryy(images: List<String>, positon: Int) {
            startActivity(gallerySave(positon, images))
        }
    }

    /**
     * 社区动态的holder
     *
     */
    internal inner class WeiboViewHolder(containerView: View) {

        internal var labelContent: TextView
        internal var avatarView: ImageView
        internal var labelUserName: TextView
        internal var labelTime: TextView

        internal var labelThumbCount: TextView
        internal var labelCommentCount: TextView
        internal var containerForward: View
        internal var gridImages: GridView
        internal var containerImages: View
        internal var containerNormal: View

        //默认显示在GridView中的图片个数：9
        internal var imageMaxCount = 9
        private val gridColumnCount = 3

        init {
            avatarView = containerView.findViewById(R.id.avatar)
            labelUserName = containerView.findViewById(R.id.label_username)
            labelTime = containerView.findViewById(R.id.label_time)
            labelContent = containerView.findViewById(R.id.label_content)
            labelThumbCount = containerView.findViewById(R.id.label_thumb_count)
            labelCommentCount = containerView.findViewById(R.id.label_comment_count)
            containerForward = containerView.findViewById(R.id.container_forward)
            gridImages = containerView.findViewById(R.id.grid_images)
            containerImages = containerView.findViewById(R.id.container_image)
            containerNormal = containerView.findViewById(R.id.container_normal)
            containerView.setOnClickListener(weiboClick)
        }

        internal fun display(item: Weibo) {
            GlideTools.avatar(glide, avatarView, item.userId)
            labelUserName.text = item.userName
            labelTime.text = item.dateTime
            var postContent = ""
            // Forwards use the summary, logs show title and summary on two lines, photo posts use
            // the album template, and any other kind gets empty text.
            if (item.isUserForward) {
                postContent = item.templateData.summary
            } else {
                val template = item.templateData
                if (item.isUserDynamicLog) {
                    postContent = StringUtils.format("%s\n%s", template.title, template.summary)
                } else if (item.isUserPhotoDynamic) {
                    postContent = StringUtils.format("%s在相册%s中上传了%d张照片", template.author, template.albumname, template.photocount)
                }
            }
            labelContent.text = postContent
            // The thumb count is hidden only when there are no praise users and praiseCount is
            // zero or less.
            if (item.praiseUsers.isEmpty() && item.praiseCount <= 0) {
                labelThumbCount.visibility = View.GONE
            } else {
                labelThumbCount.visibility = View.VISIBLE
                labelThumbCount.text = item.praiseCount.toString()
            }
            val comments = item.commentCentent
            // The comment count shown is the size of the comment list, not a separate count field.
            if (comments.isEmpty()) {
                labelCommentCount.visibility = View.GONE
            } else {
                labelCommentCount.visibility = View.VISIBLE
                labelCommentCount.text = comments.size.toString()
            }
            // 如果是转发
            if (item.isUserForward) {
                containerForward.visibility = View.VISIBLE
                containerNormal.visibility = View.GONE
                val imageForward = containerForward.findViewById<ImageView>(R.id.image_forward)
                val labelForward = containerForward.findViewById<TextView>(R.id.label_forward)
                labelForward.text = item.templateData.title
                val labelForwardTitle = containerForward.findViewById<TextView>(R.id.label_forward_title)
                labelForwardTitle.text = item.templateData.summary
                if (!item.imagesUrl.isEmpty()) {
                    imageForward.visibility = View.VISIBLE
                    GlideTools.crop(activity.glide, imageForward, item.imagesUrl.get(0))
                } else {
                    imageForward.visibility = View.GONE
                }
            } else {
                // 没有转发
                containerForward.visibility = View.GONE
                containerNormal.visibility = View.VISIBLE

                // 显示图片
                if (!item.imagesUrl.isEmpty()) {
                    showGridImageView(item.imagesUrl)
                } else {
                    gridImages.visibility = View.GONE
                }
            }
        }

        private fun showGridImageView(photos: List<String>) {
            val imageCount = photos.size
            containerImages.visibility = View.VISIBLE
            gridImages.visibility = View.VISIBLE
            val columnCount = gridColumnCount
            // Rows are the ceiling of count / 3, capped at 3 to match the nine-image limit; for
            // example 5 photos give 5 / 3 + 1 = 2 rows.
            var rowCount = if (0 == imageCount % columnCount) imageCount / columnCount else (imageCount / columnCount + 1)
            if (rowCount > 3) {
                rowCount = 3
            }
            // 照片部分的上下边距
            val heightPadding = DensityUtil.dp2px(8f) * 2
            // Fewer than three photos narrow the grid: one photo gives one column with no gap, so
            // its cell is the screen width minus 20dp.
            val columns = if (photos.size > columnCount) columnCount else photos.size
            var gap = 0
            if (columns == 2) {
                gap = DensityUtil.dp2px(2f)
            } else if (columns == 3) {
                gap = DensityUtil.dp2px(1.5f)
            }
            gridImages.verticalSpacing = gap
            gridImages.horizontalSpacing = gap
            // 照片的偏左右边距
            val end = DensityUtil.dp2px(10f)
            val gridWidth = (DensityUtil.screenWidth - gap * (columns - 1) - end * 2) / columns
            gridImages.numColumns = columns
            // Height = rows × cell + gaps between rows + 16dp padding; for 5 photos that is 2 ×
            // gridWidth + one gap + 16dp.
            val layoutParams = android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridWidth * rowCount + gap * (rowCount - 1) + heightPadding)
            gridImages.layoutParams = layoutParams
            val imageInfoList = ArrayList<ImageInfo>()
            for (i in 0 until imageCount) {
                // Thumbnail markers are removed so the grid and the gallery use the full-size
                // image path.
                val info = ImageInfo(StringUtils.nmapiFilePath(StringUtils.removeThumb(photos[i])))
                info.upload = true
                imageInfoList.add(info)
            }
            // Only the first nine images are shown in the grid, but imageInfoList keeps all of
            // them, so the gallery can page through every photo.
            var showCount = if (imageCount > imageMaxCount) imageMaxCount else imageCount
            gridImages.adapter = ImageGridAdapter(activity, imageInfoList, gridWidth, showCount, activity.glide)
            gridImages.setOnItemClickListener { _, _, position, _ ->
                val paths = ArrayList<String>()
                for (info in imageInfoList) {
                    paths.add(info.path)
                }
                // The ?. call does nothing if the community adapter has not been created.
                communityAdapter?.galleryy(paths, position)
            }
        }
    }

    /**
     * 头条新闻的布局
     *
     */
    internal inner class TopNewsAdapter internal constructor() : AeduAdapter<TopNews>(activity) {

        override fun notifyDataSetChanged() {
            // 按分类排序，热点新闻（分类 -1）排在最前
            list!!.sortWith(Comparator { o1, o2 -> o1.categoryId.compareTo(o2.categoryId) })
            super.notifyDataSetChanged()
        }

        override fun getViews(position: Int, view: View?, parent: ViewGroup): View {
            var convertView = view
            val holder: TopNewsViewHolder
            if (null == convertView) {
                convertView = activity.layoutInflater.inflate(R.layout.item_entry_top_news, null)
                holder = TopNewsViewHolder(convertView)
                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as TopNewsViewHolder
            }
            val item = getItem(position)
            convertView.setTag(R.id.tag_second, item)
            holder.display(item)
            return convertView
        }
    }

    /**
     * 新闻部分的布局
     */
    internal inner class TopNewsViewHolder internal constructor(convertView: View) {
        internal var labelTag: TextView
        internal var labelTitle: TextView

        init {
            labelTag = convertView.findViewById(R.id.label_tag)
            labelTitle = convertView.findViewById(R.id.label_title)
            // latestNews is dereferenced with !!, so every TopNews in this adapter must carry a
            // latest news item.
            convertView.setOnClickListener { v ->
                val item = v.getTag(R.id.tag_second) as TopNews
                startActivity(Intent(activity, NewsDetailActivity::class.java).putExtra("data", item.latestNews!!.newsId))
            }
        }

        internal fun display(item: TopNews) {
            labelTag.text = item.catName()
            // Color.parseColor throws IllegalArgumentException if catColor returns a string it
            // cannot parse.
            val color = Color.parseColor(item.catColor())
            labelTag.setTextColor(color)
            labelTag.background = customView(color)
            labelTitle.text = item.latestNews!!.title
        }

        /**
         * A new white rectangle with a 3 px border in the category colour is created for each
         * display call.
         */
        internal fun customView(borderColor: Int): Drawable {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.setColor(resources.getColor(R.color.white))
            shape.setStroke(3, borderColor)
            return shape
        }
    }

    /**
     * 热门活动的适配器
     *
     */
    private inner class HuodongAdapter internal constructor() : AeduAdapter<HuodongItem>(activity) {

        override fun getViews(position: Int, view: View?, parent: ViewGroup): View {
            var convertView = view
            val holder: HuodongViewHolder
            if (null == convertView) {
                convertView = activity.layoutInflater.inflate(R.layout.item_entry_huodong, null)
                holder = HuodongViewHolder(convertView)
                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as HuodongViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }
    }

    /**
     * 热门活动的布局
     *
     */
    private inner class HuodongViewHolder internal constructor(convertView: View) : AeduViewHolder<HuodongItem>(convertView) {
        internal var imageView: ImageView
        internal var labelTitle: TextView
        internal var labelTime: TextView
        internal var labelPeopleCount: TextView
        internal var labelCat: TextView

        init {
            // The image container reuses the shared params, so huodong images match the size of
            // the news images.
            convertView.findViewById<View>(R.id.container_image).layoutParams = params
            imageView = convertView.findViewById(R.id.image)
            labelTitle = convertView.findViewById(R.id.label_title)
            labelTime = convertView.findViewById(R.id.label_time)
            labelPeopleCount = convertView.findViewById(R.id.label_people_count)
            labelCat = convertView.findViewById(R.id.label_cat)
        }

        override fun itemClick(item: HuodongItem) {
            openUrl(item.url)
        }

        /**
         * 填充照片
         */
        override fun display(entity: HuodongItem) {
            // The base holder's display runs first, before the fields below are filled.
            super.display(entity)
            GlideTools.crop(glide, imageView, StringUtils.publicFilePath(entity.icon))
            labelTitle.text = entity.activityName
            labelTime.text = entity.createdAt
            // The join count is wrapped in a coloured font tag and rendered as HTML through
            // StringUtils.fromHtml.
            val str = StringUtils.format("已有<font color='#3bd36c'>%d</font>人参加", entity.joinCount)
            labelPeopleCount.text = StringUtils.fromHtml(str)
            labelCat.text = entity.categoryText
        }
    }
}
