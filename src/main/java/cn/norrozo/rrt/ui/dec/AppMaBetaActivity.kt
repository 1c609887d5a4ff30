package cn.norrozo.rrt.ui.dec

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.AppS
import cn.norrozo.rrt.data.bean.WebApp
import cn.norrozo.rrt.data.bean.WebAppCategory
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.manager.WebAppManager
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.ViewUtils
import cn.norrozo.rrt.utils.cache.XmlCache
import cn.norrozo.v1.ui.R

import com.bigkoo.convenientbanner.ConvenientBanner

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AppMaBetaActivity : BaseActivity() {
    private var convenientBanner: ConvenientBanner<*>? = null
    private var appsLoaded: Boolean = false
    private var isTeacher: Boolean = false
    internal var columns = 4
    internal var gap: Int = 0
    internal var unreadAppIds = ArrayList<Long>()
    private var disabledAppIds = ArrayList<Long>()
    private var preschool: Boolean = false
    private var key_disable = ""
    private var key_hot = ""
    private var teacherCatMode: Boolean = false
    var appCats = ArrayList<WebAppCategory>()
    var appChanged = false
    private var itemSize: Int = 0
    private var cat: WebAppCategory? = null
    private var editMode = false
    private var editEnabled: Boolean = false
    internal var appClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {

            val app = view.tag as WebApp

            if (app.isPlaceHolder) {
                return
            }
            if (editMode) {
                // 设置热门应用
                if (hotApps.contains(app)) {
                    toast("已设为热门应用")
                } else {
                    replaceHot(app)
                }
                return
            }
            if (!app.available) {
                showAppInfo(app)
                return
            }

            if (app.hasNew) {
                unreadAppIds.remove(app.applicationId)
                WebAppManager.saveUnread(unreadAppIds)
                view.findViewById<View>(R.id.label_unread).visibility = View.INVISIBLE
                readNotice(app.applicationId)
            }
            WebAppManager.open(activity, app)
        }
    }
    private var hotApps = ArrayList<WebApp>()
    var clickedApp: WebApp? = null
    var choiceDialog: Dialog? = null
    var appInfoDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needLogin = true
        preschool = UserManager.getSignedInUser().preschool
        setContentView(R.layout.activity_apps_ma)
        isTeacher = me.isTeacher() || me.isLeader()

        key_disable = StringUtils.format("%d-%d-homedisable", me.id, me.curRole!!.userRole)
        key_hot = StringUtils.format("%d-%d-homehot", me.id, me.curRole!!.userRole)

        gap = DensityUtil.dip2px(activity, 0.5f)


        val width = DensityUtil.screenWidth
        itemSize = (width - gap * (columns - 1)) / columns

        setMyTitle("应用")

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

        cat = JasonParsons.parseToObject(intent.getStringExtra("cat"), WebAppCategory::class.java)


        // 教师模式，单独处理
        if (editEnabled && UserManager.isTeacherOrLeader() && !preschool) {
            teacherCatMode = true
            appCats = UserManager.getSignedInUser().curRole!!.homeAppCats
            disabledAppIds.addAll(SharedPreferences.readCache(key_disable, Array<Long>::class.java))
        }
        fillApps()
        appNotice()

    }

    private fun fillApps() {
        // 教师模式，单独处理
        if (teacherCatMode) {
            initTeacherAppcats()
        } else {
            initNormalApps()
        }
    }

    private fun editModeChanged() {
        if (editMode) {
            myTitle.setRightAction("完成")
        } else {
            myTitle.setRightAction("应用管理")

            if (isTeacher && appChanged) {
                appChanged = false
                saveApps()
            }
        }

        fillApps()
    }

    private fun saveApps() {
        SharedPreferences.writeCache(key_disable, disabledAppIds)
    }


    private fun initNormalApps() {
        val cat = cat

        for (i in cat!!.apps.indices) {
            cat.apps[i].available = true
        }
        cat.apps[0].available = false

        initAppCat(cat, findViewById(R.id.container_apps))
    }

    private fun fillAppCat(container: LinearLayout, cat: WebAppCategory) {
        val view = layoutInflater.inflate(R.layout.item_app_cat, null)

        if (isChild) {
            view.setBackgroundResource(R.drawable.child_yaxuetang_apps)
            view.findViewById<View>(R.id.divider_normal).visibility = View.GONE
        }

        val container_app = view.findViewById<LinearLayout>(R.id.container_users)

        val actCat = view.findViewById<TextView>(R.id.act_cat)
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = DensityUtil.dp2px(10f).toFloat()
        shape.setColor(Color.parseColor(cat.background_color))

        actCat.background = shape
        actCat.setTextColor(getColorr(R.color.white))
        val px2 = DensityUtil.dp2px(20f)
        val px4 = DensityUtil.dp2px(10f)
        actCat.setPadding(px2, px4, px2, px4)

        actCat.text = cat.name

        initAppCat(cat, container_app)
        container.addView(view)

        val placeSize = DensityUtil.dp2px(14f)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placeSize)
        val placeHolder = View(activity)

        placeHolder.layoutParams = lp
        placeHolder.setBackgroundResource(android.R.color.transparent)
    }

    private fun replaceHot(app: WebApp) {
        clickedApp = app
        choiceDialog = Dialog(activity, R.style.MyDialog)
        val view = activity.layoutInflater.inflate(R.layout.dialog_class_choice, null)

        if (isChild) {
            view.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child))
        }
        val title = view.findViewById<View>(R.id.title) as TextView
        title.text = "选择要替换的应用"

        val listView = view.findViewById<View>(R.id.listView) as ListView
        listView.adapter = ChoiceAdapter(activity, hotApps)

        choiceDialog!!.setContentView(view)

        val params = android.view.WindowManager.LayoutParams()
        params.copyFrom(choiceDialog!!.window!!.attributes)
        params.width = DensityUtil.screenWidth
        choiceDialog!!.window!!.attributes = params
        showDialog(choiceDialog)
    }

    private fun showAppInfo(app: WebApp) {
        appInfoDialog = Dialog(activity, R.style.MyDialog)
        val view = activity.layoutInflater.inflate(R.layout.dialog_app_info, null)

        if (isChild) {
            view.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child))
        }
        val title = view.findViewById<View>(R.id.title) as TextView
        title.text = app.name

        val labelInfo = view.findViewById<View>(R.id.label_info) as TextView
        labelInfo.text = app.noticeInfo

        val imageA = view.findViewById<View>(R.id.image_a) as ImageView
        val imageB = view.findViewById<View>(R.id.image_b) as ImageView

        if (app.noticeImages.size >= 1) {
            GlideTools.show(glide, imageA, app.noticeImages[0])
            imageA.setOnClickListener { startActivity(gallerySave(0, app.noticeImages)) }
        }

        if (app.noticeImages.size >= 2) {
            GlideTools.show(glide, imageB, app.noticeImages[1])
            imageB.setOnClickListener { startActivity(gallerySave(1, app.noticeImages)) }
        }

        // 设置图片的尺寸
        val imageWidth = DensityUtil.screenWidth - DensityUtil.dp2px(70f)
        val iw = imageWidth / 2
        val ih = (iw * 16f / 9).toInt()
        val container = view.findViewById<View>(R.id.container_image)
        container.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ih)
        imageA.layoutParams = LinearLayout.LayoutParams(iw, ih)
        imageB.layoutParams = LinearLayout.LayoutParams(iw, ih)

        appInfoDialog!!.setContentView(view)

        val params = android.view.WindowManager.LayoutParams()
        params.copyFrom(appInfoDialog!!.window!!.attributes)
        params.width = DensityUtil.screenWidth
        appInfoDialog!!.window!!.attributes = params
        showDialog(appInfoDialog)
    }

    private fun initAppCat(cat: WebAppCategory, container: LinearLayout) {
        val disabledApps = ArrayList<WebApp>()
        val catApps = ArrayList<WebApp>()
        catApps.addAll(cat.apps)

        // 找出禁用应用
        for (a in catApps) {

            if (a.disabled) {
                disabledApps.add(a)
            }
        }

        // 编辑态下不移除禁用应用，加排序
        if (editMode) {
            catApps.sortWith(Comparator { a, b -> a.disabled.compareTo(b.disabled) })
        } else {
            // 移除禁用应用
            catApps.removeAll(disabledApps)
        }

        val apps = ArrayList<WebApp>(catApps)

        // 用占位项补满最后一行
        if (apps.size % columns > 0) {
            do {
                val holder = WebApp()
                holder.setPlaceHolder()
                apps.add(holder)
            } while (apps.size % columns != 0)
        }


        val itemViews = ArrayList<View>()

        unreadAppIds.clear()
        unreadAppIds.addAll(WebAppManager.readUnread())

        for (app in apps) {

            app.hasNew = unreadAppIds.contains(app.applicationId)

            val v = LayoutInflater.from(activity).inflate(R.layout.item_inside_app_dec, null)
            val labelName = v.findViewById<View>(R.id.label_name) as TextView
            val imageLogo = v.findViewById<View>(R.id.icon) as ImageView
            val labelUnread = v.findViewById<View>(R.id.label_unread)
            v.tag = app
            v.setOnClickListener(appClick)

            val actioin_remove = v.findViewById<View>(R.id.action_remove)
            val action_add = v.findViewById<View>(R.id.action_add)


            actioin_remove.setOnClickListener {
                appChanged = true

                actioin_remove.visibility = View.INVISIBLE
                action_add.visibility = View.VISIBLE
                app.disabled = true

                // 加入禁用列表
                disabledAppIds.add(app.applicationId)
                val index = apps.indexOf(app)
                apps[index] = app
            }

            action_add.setOnClickListener {
                appChanged = true

                actioin_remove.visibility = View.VISIBLE
                action_add.visibility = View.INVISIBLE
                app.disabled = false

                // 从禁用列表中移除
                disabledAppIds.remove(app.applicationId)
                val index = apps.indexOf(app)
                apps[index] = app
            }

            // 配置显示
            if (!isTeacher || !editMode || app.isPlaceHolder || !app.available) {
                action_add.visibility = View.INVISIBLE
                actioin_remove.visibility = View.INVISIBLE
            } else {
                actioin_remove.visibility = if (app.disabled) View.INVISIBLE else View.VISIBLE
                action_add.visibility = if (app.disabled) View.VISIBLE else View.INVISIBLE
            }

            v.layoutParams = AbsListView.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT)

            if (!app.isPlaceHolder) {
                imageLogo.visibility = View.VISIBLE
                labelName.visibility = View.VISIBLE
                labelName.text = app.name

                if (app.name.length > 6) {
                    val str = String.format("%s...", app.name.substring(0, 5))
                    labelName.text = str
                }else {
                    labelName.text = app.name
                }
                labelUnread.visibility = if (app.hasNew) View.VISIBLE else View.INVISIBLE

                if (!app.available) {
                    v.setBackgroundColor(Color.parseColor("#efefef"))
                }

                GlideTools.show(glide, imageLogo, app.logo)
            } else {
                imageLogo.visibility = View.INVISIBLE
                labelName.visibility = View.INVISIBLE
            }

            itemViews.add(v)

        }

        ViewUtils.addViews(activity, container, itemViews, itemSize, Gravity.CENTER, gap, 0, R.color.white, false)
    }

    private fun readNotice(appId: Long) {
        Network.getNewApi().readWebApp(appId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<AeduResponse<*>> {
                override fun onSubscribe(d: Disposable) {


                }

                override fun onSuccess(response: AeduResponse<*>) {
                    Echo.api("read notice, appId:%d, response:%s", appId, response)
                }

                override fun onError(error: Throwable) {

                    Echo.api("read notice, appId:%d, response:%s", appId, error)
                }
            })
    }


    override fun onPause() {
        super.onPause()

        SharedPreferences.writeCache(key_hot, hotApps)

        if (convenientBanner != null) {

            if (convenientBanner!!.isCanLoop) {
                convenientBanner!!.startTurning(3000)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (convenientBanner != null) {
            if (convenientBanner!!.isCanLoop) {
                convenientBanner!!.stopTurning()
            }
        }
    }

    private fun initTeacherAppcats() {
        findViewById<LinearLayout>(R.id.container_apps).removeAllViews()

        for (cat in appCats) {
            for (a in cat.apps) {
                a.available = true
            }
            fillAppCat(findViewById(R.id.container_apps), cat)
        }
    }

    private fun saveApps(enabled: List<WebApp>) {

        val user = UserManager.getSignedInUser()
        val ss = ArrayList<AppS>()

        if (ListUtils.isEmpty(enabled)) {
            val s = AppS()
            s.groupId = cat!!.applicationId
            s.appId = -1L
            s.groupName = cat!!.name
            s.userId = user.id
            s.userRole = user.curRole!!.userRole

            ss.add(s)
        } else {
            for (a in enabled) {

                if (a.isPlaceHolder) {
                    continue
                }
                val s = AppS()
                s.groupId = cat!!.applicationId
                s.appId = a.applicationId
                s.groupName = cat!!.name
                s.userId = user.id
                s.userRole = user.curRole!!.userRole

                ss.add(s)
            }
        }

        loadHttp(Network.getNewApi().saveAppCats(ss), object : DataCallback<Any> {
            override fun call(result: Any) {
                // 提示保存成功
                toast("保存成功")

            }
        })
    }

    private fun appNotice() {
        http(Network.getNewApi().appNotices(),
                object : DataCallback<List<WebApp>> {
                    override fun call(result: List<WebApp>) {
                        val unreadAppIds = ArrayList<Long>()
                        for (a in result) {
                            unreadAppIds.add(a.applicationId)
                        }
                        WebAppManager.saveUnread(unreadAppIds)
                        fillApps()
                    }
                })
    }

    private inner class ViewHolderClass(view: View) : AeduViewHolder<WebApp>(view) {

        override fun display(t: WebApp) {
            super.display(t)


            // view holder
            val labelName = itemContainer.findViewById<View>(R.id.label_name) as TextView

            // 显示内容

            labelName.text = t.name
        }

        override fun itemClick(t: WebApp) {
            super.itemClick(t)
            choiceDialog?.dismiss()

            XmlCache.getInstance().putBoolean("app_hot_changed", true)
            hotApps[hotApps.indexOf(t)] = clickedApp!!
        }
    }

    private inner class ChoiceAdapter(context: Context, data: ArrayList<WebApp>) : AeduAdapter<WebApp>(context, data) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {

            var convertView = convertView
            var viewHolder: ViewHolderClass?

            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_choice, null)

                viewHolder = ViewHolderClass(convertView)
                convertView.setTag(R.id.tag_first, viewHolder)
            } else {
                viewHolder = convertView.getTag(R.id.tag_first) as ViewHolderClass
            }


            viewHolder.display(getItem(position))


            return convertView
        }
    }
}
