package cn.norrozo.rrt.ui.dec

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import cn.norrozo.rrt.utils.ViewUtils
import cn.norrozo.v1.ui.R

import com.bigkoo.convenientbanner.ConvenientBanner

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AppMaActivity : BaseActivity() {

    private var cat: WebAppCategory? = null
    private var preschool: Boolean = false
    private var itemSize: Int = 0
    //每行多少个
    internal var columns = 4
    private var editEnabled = false
    private var editMode = false
    internal var gap: Int = 0
    private var appsLoaded: Boolean = false
    //未读消息的app id
    internal var unreadAppIds = ArrayList<Long>()
    //开启的app
    val enabledApps = arrayListOf<WebApp>()

    private var convenientBanner: ConvenientBanner<*>? = null

    internal var appClick: View.OnClickListener = View.OnClickListener {
        val app: WebApp = it.tag  as WebApp
        if (app.isPlaceHolder || editMode) return@OnClickListener

        if (app.hasNew) {
            unreadAppIds.remove(app.applicationId)
            WebAppManager.saveUnread(unreadAppIds)
            val label_unread = it.findViewById<View>(R.id.label_unread)
            label_unread.visibility = View.INVISIBLE
            readNotice(app.applicationId)
        }
        WebAppManager.open(activity,app)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needLogin = true
        preschool = UserManager.getSignedInUser().preschool
        setContentView(R.layout.activity_apps_ma)
        gap = DensityUtil.dip2px(activity, 0.5f)
        itemSize = (DensityUtil.screenWidth - gap * (columns - 1)) / columns
        setMyTitle("应用")
        editEnabled = intent.getBooleanExtra("edit", false)
        if (editEnabled) {
            myTitle!!.setRightAction("应用管理", object : MyTitle.ActionCallback {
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
        if (!UserManager.isTeacherOrLeader() || preschool) {
            //显示默认app
            val list = JasonParsons.parseToList(intent.getStringExtra("json"), Array<WebApp>::class.java)
            enabledApps.addAll(list)
            initApps()
            appNotice()
        } else {
            cat = JasonParsons.parseToObject(intent.getStringExtra("cat"), WebAppCategory::class.java)
            myApps()
        }
    }


    /***********************************
     * 配置app
     */

    private fun editModeChanged() {
        if (editMode) {
            myTitle!!.setRightAction("完成")
        } else {
            myTitle!!.setRightAction("应用管理")
            //保存应用配置信息
            saveApps(enabledApps)

        }
        initApps()

    }

    private fun initApps() {
        val disabledApps = ArrayList<WebApp>()
        val allApps = JasonParsons.parseToList(intent.getStringExtra("json"), Array<WebApp>::class.java)
        for (webApp in allApps) {
            if (!enabledApps.contains(webApp)) {
                disabledApps.add(webApp)
            }
        }
        if (editMode) {
            for (webApp in allApps) {
                webApp.disabled = disabledApps.contains(webApp)
            }
            allApps.sortWith(Comparator<WebApp> { o1, o2 ->
                o1.disabled.compareTo(o2.disabled)
            })
        } else {
            allApps.removeAll(disabledApps)
        }
        val allAppView = ArrayList<WebApp>(allApps)
        //当前数量不是column的倍数，补齐
        if (allAppView.size % columns > 0) {
            do {
                val webApp = WebApp().apply {
                    setPlaceHolder()
                }
                allAppView.add(webApp)
            } while (allAppView.size % columns != 0)
        }
        val views = ArrayList<View>()
        unreadAppIds.clear()
        unreadAppIds.addAll(WebAppManager.readUnread())
        for (item in allAppView) {
            item.hasNew = unreadAppIds.contains(item.applicationId)

            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_inside_app_dec, null)
            val tvName = itemView.findViewById<TextView>(R.id.tv_app_name)
            val ivIcon = itemView.findViewById<ImageView>(R.id.icon)
            val labelUnread = itemView.findViewById<View>(R.id.label_unread)
            itemView.tag = item
            itemView.setOnClickListener(appClick)
            val actionRemove = itemView.findViewById<View>(R.id.action_remove)
            val actionAdd = itemView.findViewById<View>(R.id.action_add)
            actionRemove.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    actionRemove.visibility = View.INVISIBLE
                    actionAdd.visibility = View.VISIBLE
                    item.disabled = true
                    allAppView.set(allAppView.indexOf(item), item)
                    enabledApps.remove(item)
                }
            })
            actionAdd.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    actionRemove.visibility = View.VISIBLE
                    actionAdd.visibility = View.INVISIBLE
                    item.disabled = false
                    allAppView.set(allAppView.indexOf(item), item)
                    enabledApps.add(item)
                }
            })
            if (editMode && !item.isPlaceHolder) {
                actionRemove.visibility = if (item.disabled) View.INVISIBLE else View.VISIBLE
                actionAdd.visibility = if (item.disabled) View.VISIBLE else View.INVISIBLE

            } else {
                actionAdd.visibility = View.INVISIBLE
                actionRemove.visibility = View.INVISIBLE
            }
            itemView.layoutParams = AbsListView.LayoutParams(itemSize, AbsListView.LayoutParams.WRAP_CONTENT)
            if (!item.isPlaceHolder) {
                ivIcon.visibility = View.VISIBLE
                tvName.visibility = View.VISIBLE
                tvName.text = item.name
                if (item.name.length > 6) {
                    val itemName = item.name.substring(0, 5) + "..."
                    tvName.text = itemName
                } else {
                    tvName.text = item.name
                }
                labelUnread.visibility = if (item.hasNew) View.VISIBLE else View.INVISIBLE
                GlideTools.show(glide, ivIcon, item.logo)
            } else {
                ivIcon.visibility = View.INVISIBLE
                tvName.visibility = View.INVISIBLE
            }
            views.add(itemView)
        }
        val layoutApps = findViewById<LinearLayout>(R.id.container_apps)
        ViewUtils.addViews(activity, layoutApps, views, itemSize, Gravity.CENTER, gap, 0, R.color.white, false)
        val labelEmptyApps = findViewById<View>(R.id.label_empty_apps)
        if (!editMode && ListUtils.isEmpty(allAppView)) {
            labelEmptyApps.visibility = View.VISIBLE
        } else {
            labelEmptyApps.visibility = View.INVISIBLE
        }
    }


    private fun readNotice(appId:Long){
        Network.getNewApi().readWebApp(appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<AeduResponse<*>> {
                    override fun onSuccess(response: AeduResponse<*>) {
                        Echo.api("read notice, appId:%d, response:%s",appId, response)
                    }

                    override fun onError(e: Throwable) {
                        Echo.api("read notice, appId:%d, response:%s",appId, e)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })

    }


    override fun onPause() {
        super.onPause()
        if (null != convenientBanner && convenientBanner!!.isCanLoop) {
            //开始自动翻页
            convenientBanner!!.startTurning(3000)
        }
    }

    override fun onResume() {
        super.onResume()
        if (null != convenientBanner && convenientBanner!!.isCanLoop) {
            //停止自动翻页
            convenientBanner!!.stopTurning()
        }
    }

    private fun myApps() {
        val allRole = UserManager.getSignedInUser().curRole!!
        for (cat in allRole.homeAppCats) {
            initApps()
        }
    }


    /**
     * 保存app的配置信息
     *
     * @param appList
     */
    private fun saveApps(appList: List<WebApp>) {
        val signedInUser = UserManager.getSignedInUser()
        val appsArr = ArrayList<AppS>()
        if (ListUtils.isEmpty(appList)) {
            val appS = AppS().apply {
                groupId = cat!!.applicationId
                appId = -1
                groupName = cat!!.name
                userId = signedInUser.id
                userRole = signedInUser.curRole!!.userRole
            }
            appsArr.add(appS)
        } else {

            for (webApp in appList) {
                if (webApp.isPlaceHolder) {
                    continue
                }
                val appS = AppS().apply {
                    groupId = cat!!.applicationId
                    appId = webApp.applicationId
                    groupName = cat!!.name
                    userId = signedInUser.id
                    userRole = signedInUser.curRole!!.userRole
                }
                appsArr.add(appS)
            }
        }
        val observable = Network.getNewApi().saveAppCats(appsArr)
        loadHttp(observable, object : DataCallback<Any> {
            override fun call(t: Any) {
                toast("保存成功")
            }
        })
    }

    private fun appNotice() {
        http<List<WebApp>>(Network.getNewApi().appNotices(), DataCallback<List<WebApp>> { webApps ->
            val ids = ArrayList<Long>()
            for (webApp:WebApp in webApps) {
                ids.add(webApp.applicationId)
            }
            WebAppManager.saveUnread(ids)
            initApps()
        })
    }

}
