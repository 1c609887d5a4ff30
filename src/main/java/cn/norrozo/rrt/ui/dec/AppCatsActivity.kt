/*
 * Shows web apps grouped into titled grids inside a pull list, and lets the user open apps, read
 * the notice of unavailable ones and, in edit mode, hide or restore apps or swap an app into the
 * cached home hot list. onCreate reads the intent extras, the cached hot apps and the unread ids.
 * loadData then either fetches the teacher groups from the server or wraps the single category
 * passed in, and fillApps hands appCats to the pull list. CatViewHolder builds one GridView per
 * group through AppAdapter and AppViewHolder. Edit mode is toggled by the title action or by back,
 * and leaving it runs saveApps, which uploads statusChangedApps and refreshes the hot cache.
 * editMode, appChanged, statusChangedApps, clickedApp and hotApps are shared by the activity and
 * its inner holders.
 */
package cn.norrozo.rrt.ui.dec

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.AppGroup
import cn.norrozo.rrt.data.bean.WebApp
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.post.AppReplace
import cn.norrozo.rrt.data.post.AppStatus
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.BannerActivity
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.NewPullList
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.manager.WebAppManager
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.cache.XmlCache
import cn.norrozo.v1.ui.R

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AppCatsActivity : BannerActivity(), NewPullList.LoadListener {

    /**
     * Both dialogs are built anew each time they are shown: choiceDialog lists the hot apps to
     * pick one to replace, and appInfoDialog shows the notice of an unavailable app.
     */
    var choiceDialog: Dialog? = null
    var appInfoDialog: Dialog? = null
    private var editEnabled = false //是否开启应用编辑
    private var editMode = false//是否是编辑模式，编辑模式下，应用被禁用
    private var pullList: NewPullList<AppGroup>? = null

    private var isTeacher = false
    /**
     * The groups handed to the pull list: either the server groups that have at least one app, or
     * only the single cat.
     */
    private var appCats = ArrayList<AppGroup>()
    private var cat: AppGroup? = null
    /**
     * Width in pixels of each app cell, set in onCreate; with a 1080px screen and a 1px gap it is
     * (1080 - 3) / 4 = 269 by integer division.
     */
    private var itemSize = 0

    /**
     * The cached home hot list. It is edited in place after a replacement, so the choice dialog
     * and the "already hot" check see the swap.
     */
    private var hotApps = ArrayList<WebApp>()
    /**
     * Set after a successful replacement so that saveApps refetches the hot list from the server.
     */
    private var hopAppChanged = false
    var appChanged = false//有无应用状态修改
    /**
     * Each app appears here at most once, because the toggle listeners remove before they add; the
     * hidden flag of each app is sent on save.
     */
    val statusChangedApps = ArrayList<WebApp>()//应用状态被修改的所有应用
    /**
     * Set by replaceHot before the choice dialog opens; replaceHomeTop dereferences it, so it must
     * not be null by then.
     */
    var clickedApp: WebApp? = null
    /**
     * Cache key shaped "<userId>-<role>-homehot", for example "12-3-homehot" for user 12 with role
     * 3.
     */
    private var key_hot = ""
    var disabledAppIds = ArrayList<Long>()
    /**
     * Ids of apps with unseen content, loaded from WebAppManager and written back when such an app
     * is opened.
     */
    internal var unreadAppIds = ArrayList<Long>()

    private var teacherCatMode = false
    private var preschool = false
    /**
     * Guards the edit toggle. It is set at once outside teacher mode, and otherwise only after the
     * group request succeeds.
     */
    private var appsLoaded = false
    private var gridColumnCount = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps_cat)

        // Leaders get the same treatment as teachers.
        isTeacher = me.isTeacher() || me.isLeader()
        key_hot = StringUtils.format("%d-%d-homehot", me.id, me.curRole!!.userRole)
        hotApps.addAll(WebAppManager.homeGrid(key_hot, false))
        unreadAppIds.addAll(WebAppManager.readUnread())
        val spacing = DensityUtil.dip2px(activity, 0.5f)
        // Divides the screen into four columns with three half-dp gaps between them.
        itemSize = (DensityUtil.screenWidth - spacing * 3) / 4

        // The pull list is attached to the content root with this activity as its LoadListener, so
        // it calls loadData to fill itself.
        pullList = NewPullList(findViewById(android.R.id.content), this)
        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        params.topMargin = DensityUtil.dp2px(10f)
        pullList!!.pullList.layoutParams = params
        pullList!!.setAdapter(CatAdapter())
        pullList!!.disable()
        setMyTitle("应用")

        // Only with the "edit" extra does the title get an action that flips editMode, and only
        // once the apps are loaded.
        editEnabled = intent.getBooleanExtra("edit", false)
        if (editEnabled) {
            myTitle.setRightAction("应用管理", object : MyTitle.ActionCallback {
                override fun onAction() {
                    if (!appsLoaded) {
                        toast("应用未加载")
                        return
                    }
                    editMode = !editMode
                    editModeChanged()
                }
            })
        }

        // The category arrives as JSON in the "cat" extra. fillApps dereferences it outside
        // teacher mode, so the extra is required there.
        val catData = intent.getStringExtra("cat")
        cat = JasonParsons.parseToObject(catData, AppGroup::class.java)

        // Teacher mode needs both editing and a teacher or leader account. Otherwise the single
        // category is already in hand, so the apps count as loaded.
        if (editEnabled && UserManager.isTeacherOrLeader() && !preschool) {
            teacherCatMode = true
        } else {
            appsLoaded = true
        }
        // The "yxt" extra reveals the banner and starts it with its fixed code and title.
        if (intent.getBooleanExtra("yxt", false)) {
            val banner = findViewById<View>(R.id.convenientBanner)
            banner.visibility = View.VISIBLE
            initBanner("M003", "亚学堂", findViewById(android.R.id.content))
        }
    }

    /**
     * Teacher mode fetches the groups, with the pull list showing progress; otherwise the loader
     * is hidden and the passed category is shown directly.
     */
    override fun loadData() {
        if (teacherCatMode) {
            loadTeacherAppCats()
        } else {
            pullList!!.hideLoading()
            fillApps()
        }
    }

    /**
     * Groups with no apps are dropped: server groups holding 5, 0 and 2 apps give two visible
     * groups.
     */
    private fun loadTeacherAppCats() {
        http(Network.getMobileApi().teacherAppCats(), pullList, object : DataCallback<List<AppGroup>> {
            override fun call(cats: List<AppGroup>) {
                appsLoaded = true
                appCats.clear()
                for (group in cats) {
                    if (group.apps.isNotEmpty()) {
                        appCats.add(group)
                    }
                }
                fillApps()
            }
        })
    }

    /**
     * Asks the server to swap oldApp for clickedApp. On success it closes the dialog, stores the
     * persistent "app_hot_changed" flag and puts clickedApp at oldApp's index; oldApp comes from
     * the dialog built on hotApps, so that index exists.
     */
    fun replaceHomeTop(oldApp: WebApp) {
        val replace = AppReplace()
        replace.oldApplicationId = oldApp.applicationId
        replace.newApplicationId = clickedApp!!.applicationId
        loadHttp(Network.getMobileApi().replaceHomeHotApp(replace),
                object : DataCallback<Any> {
                    override fun call(data: Any?) {
                        choiceDialog?.dismiss()
                        XmlCache.getInstance().putBoolean("app_hot_changed", true)
                        hopAppChanged = true
                        hotApps[hotApps.indexOf(oldApp)] = clickedApp!!
                    }
                })
    }

    /**
     * Back first leaves edit mode, which saves, and only a second back closes the screen.
     */
    override fun onBackPressed() {
        if (editMode) {
            editMode = false
            editModeChanged()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Refetches the server hot list and rewrites the local cache only when some server app is
     * missing from the cached grid; a cached app that the server no longer lists does not, on its
     * own, trigger a save.
     */
    private fun loadHomeTopApps() {
        http(Network.getMobileApi().homeHotApps(), object : DataCallback<List<WebApp>> {
            override fun call(hotApps: List<WebApp>) {
                var saveHomeTopToLocal = false
                val apps = WebAppManager.homeGrid(key_hot, false)
                for (app in hotApps) {
                    if (!apps.contains(app)) { // 和缓存里面的对比
                        saveHomeTopToLocal = true
                    }
                }
                if (saveHomeTopToLocal) {
                    WebAppManager.saveHomeGrid(key_hot, hotApps)
                }
            }
        })
    }

    /**
     * Runs when edit mode ends. Pending hide or restore changes are uploaded, and the list
     * re-renders afterwards; with no changes it re-renders at once so the edit buttons disappear.
     */
    private fun saveApps() {
        if (hopAppChanged) {
            loadHomeTopApps()
        }
        if (appChanged) {
            saveTeacherAppCats()
        } else {
            fillApps()
        }
    }

    private fun saveTeacherAppCats() {
        val statuses = ArrayList<AppStatus>()
        for (app in statusChangedApps) {
            val status = AppStatus()
            status.applicationId = app.applicationId
            // The server gets status 1 for a hidden app and 0 for a visible one.
            status.statusId = if (app.hidden) 1 else 0
            statuses.add(status)
        }

        loadHttp(Network.getMobileApi().setTeacherAppCats(statuses), object : DataCallback<Any> {
            override fun call(`object`: Any?) {
                // After a successful upload the change set is cleared, so the next edit session
                // starts empty.
                appChanged = false
                statusChangedApps.clear()
                fillApps()
            }
        })
    }

    /**
     * Entering edit mode re-renders so that the hide and restore buttons appear; leaving it
     * relabels the action and saves.
     */
    private fun editModeChanged() {
        if (editMode) {
            myTitle.setRightAction("完成")
            fillApps()
        } else {
            myTitle.setRightAction("应用管理")
            saveApps()
        }
    }

    /**
     * Outside teacher mode the group name is blanked, which hides the header, and every app is
     * marked available, so taps there never open the info dialog.
     */
    private fun fillApps() {
        if (!teacherCatMode) {
            cat!!.groupName = ""
            for (i in 0 until cat!!.apps.size) {
                cat!!.apps[i].available = true
            }
            appCats.clear()
            appCats.add(cat!!)
        }
        pullList!!.setData(appCats)
    }

    /**
     * Opens a full-width list of the current hot apps. Confirming a row in ViewHolderClass calls
     * replaceHomeTop with that row as the app to be replaced.
     */
    private fun replaceHot(app: WebApp) {
        clickedApp = app
        choiceDialog = Dialog(activity, R.style.MyDialog)
        val view = activity.layoutInflater.inflate(R.layout.dialog_class_choice, null)
        if (isChild) {
            view.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child))
        }
        val back = view.findViewById<View>(R.id.btnBack)
        back.visibility = View.VISIBLE
        back.setOnClickListener { choiceDialog!!.dismiss() }
        val title = view.findViewById<TextView>(R.id.title)
        title.text = "选择要替换的应用"
        val listView = view.findViewById<ListView>(R.id.listView)
        listView.adapter = ChoiceAdapter(activity, hotApps)

        choiceDialog!!.setContentView(view)
        val params = WindowManager.LayoutParams()
        // The window width can only be changed after setContentView has created the dialog's
        // window.
        val window = choiceDialog!!.window!!
        params.copyFrom(window.attributes)
        params.width = DensityUtil.screenWidth
        window.attributes = params

        showDialog(choiceDialog)
    }

    /**
     * Shows the app's notice text and up to two notice images; tapping an image opens the gallery
     * at that index.
     */
    private fun showAppInfo(app: WebApp) {
        appInfoDialog = Dialog(activity, R.style.MyDialog)
        val view = activity.layoutInflater.inflate(R.layout.dialog_app_info, null)
        if (isChild) {
            view.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child))
        }
        val title = view.findViewById<TextView>(R.id.title)
        title.text = app.name
        val content = view.findViewById<TextView>(R.id.label_info)
        content.text = app.wrapNoticeWords()
        val back = view.findViewById<View>(R.id.btnBack)
        back.visibility = View.VISIBLE
        back.setOnClickListener { appInfoDialog!!.dismiss() }

        val image_a = view.findViewById<ImageView>(R.id.image_a)
        val image_b = view.findViewById<ImageView>(R.id.image_b)
        if (app.noticeImages.size >= 1) {
            GlideTools.show(glide, image_a, app.noticeImages[0])
            image_a.setOnClickListener { startActivity(gallerySave(0, app.noticeImages)) }
        }
        if (app.noticeImages.size >= 2) {
            GlideTools.show(glide, image_b, app.noticeImages[1])
            image_b.setOnClickListener { startActivity(gallerySave(1, app.noticeImages)) }
        }
        // Each image is a third of the screen minus 70dp, in a 9:16 portrait frame: for 1080px
        // with 70dp = 210px, 870 / 3 = 290 wide and 290 * 16 / 9 = 515 high.
        val sum = DensityUtil.dp2px(70f)
        val scaleW = (DensityUtil.screenWidth - sum) / 3
        val scaleH = (scaleW.toFloat() * 16 / 9).toInt()
        val layout_image = view.findViewById<View>(R.id.layout_image)
        layout_image.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaleH)
        image_a.layoutParams = LinearLayout.LayoutParams(scaleW, scaleH)
        image_b.layoutParams = LinearLayout.LayoutParams(scaleW, scaleH)

        appInfoDialog!!.setContentView(view)
        val params = WindowManager.LayoutParams()
        val window = appInfoDialog!!.window!!
        params.copyFrom(window.attributes)
        params.width = DensityUtil.screenWidth
        window.attributes = params

        showDialog(appInfoDialog)
    }

    /**
     * Placeholders ignore taps. In edit mode an available app starts a replacement unless it is
     * already hot. An unavailable app shows its info in any mode, and any other app is opened.
     */
    private fun appClick(v: View, appIcon: WebApp) {
        if (appIcon.isPlaceHolder) {
            return
        }
        if (editMode && appIcon.available) {
            if (hotApps.contains(appIcon)) {
                toast("已设为热门应用")
            } else {
                replaceHot(appIcon)
            }
        } else if (!appIcon.available) {
            showAppInfo(appIcon)
        } else {
            // The unread mark is cleared locally, persisted, hidden on screen and reported to the
            // server before the app opens.
            if (appIcon.hasNew) {
                unreadAppIds.remove(appIcon.applicationId)
                WebAppManager.saveUnread(unreadAppIds)
                val unreadLabel = v.findViewById<View>(R.id.label_unread)
                unreadLabel.visibility = View.INVISIBLE
                readNotice(appIcon.applicationId)
            }
            WebAppManager.open(activity, appIcon)
        }
    }

    /**
     * The result is only logged. Nothing waits on it, and the subscription is not kept.
     */
    private fun readNotice(appId: Long) {
        Network.getNewApi().readWebApp(appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<AeduResponse<*>> {
                    override fun onSuccess(response: AeduResponse<*>) {
                        Echo.api("read notice, appId:%d, response:%s", appId, response)
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onError(error: Throwable) {
                        Echo.api("read notice, appId:%d, response:%s", appId, error)
                    }
                })
    }

    /**
     * One row per group; the holder is cached on the row view under tag_first so that recycled
     * rows rebind.
     */
    private inner class CatAdapter : AeduAdapter<AppGroup>(activity) {

        override fun getViews(pos: Int, convertView: View?, parent: ViewGroup): View {
            var holder: CatViewHolder
            var view: View
            if (convertView == null) {
                view = activity.layoutInflater.inflate(R.layout.item_appcats, null)
                holder = CatViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = convertView
                holder = convertView.getTag(R.id.tag_first) as CatViewHolder
            }
            holder.display(getItem(pos))
            return view
        }
    }

    /**
     * Lays out a group header and a GridView of that group's apps, sized to show every row.
     */
    private inner class CatViewHolder(convertView: View) : AeduViewHolder<AppGroup>(convertView) {

        var label = findViewById<TextView>(R.id.label_name)
        var grid_apps = findViewById<GridView>(R.id.grid_apps)

        override fun display(cat: AppGroup) {
            if (cat.groupName.isEmpty()) {
                label!!.visibility = View.GONE
            } else {
                label!!.text = cat.groupName
                val bg = GradientDrawable()
                bg.shape = GradientDrawable.RECTANGLE
                bg.cornerRadius = DensityUtil.dp2px(10f).toFloat()
                label!!.background = bg
                val verticalPadding = DensityUtil.dp2px(20f)
                val horizontalPadding = DensityUtil.dp2px(10f)
            }

            // Each bind builds a fresh adapter over a copy of the group's app list.
            val appAdapter = AppAdapter()
            grid_apps!!.adapter = appAdapter

            val apps = ArrayList<WebApp>()
            apps.addAll(cat.apps)
            appAdapter.setList(apps)

            val items = apps.size
            // Rounds the row count up: 9 apps in 4 columns give 3 rows.
            val rows = if (items % gridColumnCount != 0) items / gridColumnCount + 1 else items / gridColumnCount
            val padding = DensityUtil.dp2px(8f) * 2
            val spacing = DensityUtil.dp2px(1.5f)

            grid_apps!!.verticalSpacing = spacing
            grid_apps!!.horizontalSpacing = spacing
            val sidePadding = DensityUtil.dp2px(10f)
            // The cell width is the screen width minus the gaps and the side padding, split across
            // the columns, plus 2dp.
            val appWidth = (DensityUtil.screenWidth - (gridColumnCount - 1) * spacing - sidePadding * 2) / gridColumnCount + DensityUtil.dp2px(2f)

            // The grid gets a fixed height covering all rows, so it is laid out in full inside the
            // outer list. For example, 3 rows of 260px with 3px gaps and 32px padding give 780 + 6
            // + 32 = 818.
            val totalHeight = rows * appWidth + (rows - 1) * spacing + padding
            grid_apps!!.numColumns = gridColumnCount
            grid_apps!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight)

        }

    }

    private inner class AppAdapter : AeduAdapter<WebApp>(activity) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var holder: AppViewHolder
            var view: View
            if (convertView == null) {
                view = activity.layoutInflater.inflate(R.layout.item_inside_app_dec, null)
                holder = AppViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = convertView
                holder = convertView.getTag(R.id.tag_first) as AppViewHolder
            }
            holder.display(getItem(position))
            return view
        }
    }

    /**
     * Binds one app cell. The hide and restore buttons read the bound app from itemContainer's
     * tag_second and update the activity's shared change state.
     */
    inner class AppViewHolder(convertView: View) : AeduViewHolder<WebApp>(convertView) {
        var actionRemove: View? = findViewById(R.id.action_remove)
        var actionAdd: View? = findViewById(R.id.action_add)
        var iconImage: ImageView? = findViewById(R.id.icon)
        var nameText: TextView? = findViewById(R.id.label_name)
        var unreadLabel: View? = findViewById(R.id.label_unread)

        init {
            // Hiding marks the app hidden and records it as changed; only the two buttons are
            // toggled, and the grid is not rebound.
            actionRemove!!.setOnClickListener {
                val app = itemContainer.getTag(R.id.tag_second) as WebApp
                appChanged = true
                actionRemove!!.visibility = View.INVISIBLE
                actionAdd!!.visibility = View.VISIBLE
                app.hidden = true //应用在界面不可见
                statusChangedApps.remove(app)
                statusChangedApps.add(app)
                disabledAppIds.add(app.applicationId) //应用被禁用
            }

            // Restoring reverses the hide and also clears the app's disabled flag.
            actionAdd!!.setOnClickListener {
                val app = itemContainer.getTag(R.id.tag_second) as WebApp
                appChanged = true
                actionRemove!!.visibility = View.VISIBLE
                actionAdd!!.visibility = View.INVISIBLE
                app.hidden = false
                statusChangedApps.remove(app)
                statusChangedApps.add(app)
                app.disabled = false
                disabledAppIds.remove(app.applicationId)
            }

            // Every cell takes the fixed itemSize width computed in onCreate.
            val params = AbsListView.LayoutParams(itemSize, AbsListView.LayoutParams.WRAP_CONTENT)
            itemContainer.layoutParams = params
        }

        override fun itemClick(app: WebApp) {
            appClick(itemContainer, app)
        }

        override fun display(app: WebApp) {
            super.display(app)
            // The buttons appear only in edit mode for real apps, and each cell shows whichever
            // action reverses its current hidden state.
            if (editMode && !app.isPlaceHolder) {
                actionRemove!!.visibility = if (app.hidden) View.INVISIBLE else View.VISIBLE
                actionAdd!!.visibility = if (app.hidden) View.VISIBLE else View.INVISIBLE
            } else {
                actionRemove!!.visibility = View.INVISIBLE
                actionAdd!!.visibility = View.INVISIBLE
            }
            // Placeholders keep the cell's space but show no icon or name.
            if (app.isPlaceHolder) {
                iconImage!!.visibility = View.INVISIBLE
                nameText!!.visibility = View.INVISIBLE
            } else {
                iconImage!!.visibility = View.VISIBLE
                nameText!!.visibility = View.VISIBLE
                nameText!!.text = app.name
                // Names longer than 6 characters are cut to their first 5 plus "...": an
                // 8-character name shows 5 characters and the dots.
                if (app.name.length > 6) {
                    nameText!!.text = String.format("%s...", app.name.substring(0, 5))
                } else {
                    nameText!!.text = app.name
                }
                unreadLabel!!.visibility = if (app.hasNew) View.VISIBLE else View.INVISIBLE

                // Unavailable apps get a light grey cell background.
                if (!app.available) {
                    val color = Color.parseColor("#efefef")
                    itemContainer.setBackgroundColor(color)
                }
                var uri = app.logo
                // A logo that is not already a link is treated as a path on the image service and
                // prefixed with its base address.
                if (!StringUtils.isLink(uri)) {
                    uri = "http://image.app.example/show.ashx?path=" + uri
                }
                GlideTools.show(glide, iconImage, uri)
            }
        }
    }

    /**
     * One row in the replacement dialog, with its divider hidden. A tap asks for confirmation and
     * then replaces this hot app with clickedApp.
     */
    inner class ViewHolderClass(view: View) : AeduViewHolder<WebApp>(view) {

        override fun display(app: WebApp) {
            super.display(app)
            val divider = itemContainer.findViewById<View>(R.id.divider)
            divider.visibility = View.INVISIBLE
            val title = itemContainer.findViewById<TextView>(R.id.label_name)
            title.text = app.name
        }

        override fun itemClick(app: WebApp) {
            super.itemClick(app)
            noticeWithCancel("确定替换选中的应用吗？", object : BaseActivity.DialogCallback {
                override fun onConfirm() {
                    replaceHomeTop(app)
                }
            })
        }
    }

    /**
     * Backed by the hotApps list passed in, so its rows are the current home hot apps.
     */
    private inner class ChoiceAdapter(context: Context, data: ArrayList<WebApp>) : AeduAdapter<WebApp>(context, data) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var vhc: ViewHolderClass
            var view: View
            if (convertView == null) {
                val inflater = LayoutInflater.from(context)
                view = inflater.inflate(R.layout.item_class_choice, null)
                vhc = ViewHolderClass(view)
                view.setTag(R.id.tag_first, vhc)
            } else {
                view = convertView
                vhc = convertView.getTag(R.id.tag_first) as ViewHolderClass
            }
            vhc.display(getItem(position))
            return view
        }
    }
}
