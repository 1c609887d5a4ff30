/*
 * Runs a shop screen with three tab areas: a lesson home, a learning area and a personal area, or
 * a "playing" tab for users who are not teachers. onCreate reads the teacher flag, builds the Tab
 * records, selects the lesson tab, and then fills the lesson home. The lesson home has three
 * sections. The parent section's recommendations are fetched through http, and the first three
 * also feed an auto-turning banner. The other two sections, and the purchased or collected lists
 * in the learning area, are filled from Lesson objects built in code. The learning and personal
 * areas are wired only on the first click of their tab. Banners are tracked so that onPause and
 * onResume can stop and restart their paging.
 */
package cn.norrozo.rrt.ui.shop

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.Lesson
import cn.norrozo.rrt.data.bean.VideoItem
import cn.norrozo.rrt.data.bean.VideoPair
import cn.norrozo.rrt.data.bean.VideoRecomment
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.NewPullList
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.widget.NoScrollListView
import cn.norrozo.rrt.utils.AndroidLifecycleUtils
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.money
import cn.norrozo.v1.ui.R

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder

import java.util.ArrayList

/**
 * Inner classes below (holders, adapters, ImageHolder) read the activity's click listeners, glide
 * and activity, so they exist only inside an instance of this activity.
 */
class ShopHomeActivity : BaseActivity() {
    /**
     * Set once in onCreate from UserManager, before initTabs reads it to choose between the
     * tab_mine and tab_playing views.
     */
    private var isTeacher: Boolean = false
    /**
     * The x offset where the learning-tab indicator last stopped; translate starts each new
     * animation from here so the indicator never jumps back to 0.
     */
    var lastBoatLocation: Float = 0f
    /**
     * Guards so initLearn and initMine run only on the first click of their tab; both are set
     * inside those methods.
     */
    var learnInited = false
    var mineInited = false

    /**
     * Created in initSections; the data loaders use ?. or !! on them, so initSections must run
     * before loadLessonData.
     */
    private var progressionAdapter: ProgressionAdapter? = null
    private var parentLessonAdapter: ParentAdapter? = null
    private var otherLessonAdapter: OtherLessonAdapter? = null

    /**
     * Filled in initTabs with one record per switchable tab area; tabChanged walks this list to
     * show one container and reset the rest.
     */
    private val tabs = ArrayList<Tab>()

    /**
     * Clicks on the view with id action_receipt are ignored; every other view using this listener
     * is passed to tabChanged by its id.
     */
    private val tabClick = View.OnClickListener {
        if (it.id != R.id.action_receipt) {
            tabChanged(it)
        }
    }

    /**
     * Replaced by a real pull list in initLearn; until then this default instance is the one
     * learnTabChanged would refresh.
     */
    var learnPullList = NewPullList<Lesson>()

    /**
     * The clicked cell carries its VideoItem under tag_first, set by fillVideo; a cell with no tag
     * does nothing.
     */
    private val videoSquareClick = View.OnClickListener {
        val videoItem = it.getTag(R.id.tag_first)
        if (videoItem != null) {
            videoItem as VideoItem
            openUrl(videoItem.playUrl())
        }
    }

    /**
     * Every ConvenientBanner handed to showBanner is kept here so the lifecycle callbacks can
     * pause and resume its auto paging.
     */
    private val banners = ArrayList<ConvenientBanner<VideoItem>>()
    /**
     * The banner ImageView's tag is set in ImageHolder.UpdateUI, so this cast expects UpdateUI to
     * have run for the clicked page.
     */
    private var bannerClick = View.OnClickListener {
        val banner = it.getTag(R.id.tag_first) as VideoItem
        openUrl(banner.playUrl())
    }

    /**
     * true selects the purchased list and false the collected list; it is read both by
     * learnTabChanged and by the pull list's loadData callback.
     */
    private var learnPurchased = true
    private val learnTabClick = View.OnClickListener {
        // Any view other than tab_purchase, which here means tab_collect, switches to the
        // collected list.
        learnPurchased = it.id == R.id.tab_purchase
        learnTabChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initTabs, which decides tab visibility from this flag.
        isTeacher = UserManager.isTeacherOrLeader()
        // The layout has to be set before initTabs and initLesson, because both look views up with
        // findViewById.
        setContentView(R.layout.activity_shop_home)
        setMyTitle("教师商铺")

        //声明tab
        initTabs()

        //初始化 教师商铺 界面
        initLesson()
    }

    /**
     * Marks the clicked tab as selected and shows only its container, running the one-time setup
     * for the learning or personal area first if needed.
     */
    private fun tabChanged(clickedView: View) {
        if (clickedView.id == R.id.tab_learn && !learnInited) {
            initLearn()
        }
        if (clickedView.id == R.id.tab_mine && !mineInited) {
            initMine()
        }
        // For each Tab, the one whose id matches gets the highlight colour and checked icon; all
        // others get black text and the normal icon. An id with no Tab record leaves every
        // container hidden.
        for (tab in tabs) {
            val img = findViewById<ImageView>(tab.imageId)
            val label = findViewById<TextView>(tab.labelId)
            if (clickedView.id == tab.id) {
                tab.container.visibility = View.VISIBLE
                label.setTextColor(getColorr(R.color.click_main_tab))
                img.setImageResource(tab.imageSelected)
            } else {
                // INVISIBLE rather than GONE, so the hidden areas keep their place in the layout.
                tab.container.visibility = View.INVISIBLE
                label.setTextColor(getColorr(R.color.black))
                img.setImageResource(tab.imageNorml)
            }
        }
    }

    /**
     * Tab records must exist before the final tabChanged call, because that call iterates over
     * them to set the initial selection.
     */
    private fun initTabs() {
        tabs.add(
            Tab(
                R.id.tab_lesson, R.id.icon_lesson, R.id.label_lesson,
                R.drawable.shop_lesson, R.drawable.shop_lesson_checked,
                findViewById(R.id.fragment_shop_lesson)
            )
        )
        tabs.add(
            Tab(
                R.id.tab_learn, R.id.icon_learn, R.id.label_learn,
                R.drawable.shop_learn, R.drawable.shop_learn_checked,
                findViewById(R.id.fragment_shop_learn)
            )
        )
        tabs.add(
            Tab(
                R.id.tab_mine, R.id.icon_mine, R.id.label_mine,
                R.drawable.shop_mine, R.drawable.shop_mine_checked,
                findViewById(R.id.fragment_shop_mine)
            )
        )

        //获取tab标签
        findViewById<RelativeLayout>(R.id.tab_mine).setOnClickListener(tabClick)
        findViewById<RelativeLayout>(R.id.tab_lesson).setOnClickListener(tabClick)
        findViewById<RelativeLayout>(R.id.tab_learn).setOnClickListener(tabClick)
        findViewById<RelativeLayout>(R.id.tab_playing).setOnClickListener(tabClick)

        //指定教师和增员显示方式
        if (isTeacher) {
            findViewById<RelativeLayout>(R.id.tab_mine).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.tab_playing).visibility = View.VISIBLE
        }

        //默认显示 课程 tab
        val lessonTab = findViewById<RelativeLayout>(R.id.tab_lesson)
        // Selects the lesson tab at startup; with learnInited still false this does not trigger
        // initLearn.
        tabChanged(lessonTab)
    }

    //初始化课程界面
    private fun initLesson() {
        //初始化课程界面选项
        initSections()

        // Runs after initSections so the three adapters exist when data arrives.
        loadLessonData()
    }

    /**
     * Fills the three lesson sections; only parentData goes through the network, the other two
     * fill their lists right away.
     */
    private fun loadLessonData() {
        progressionData()
        parentData()
        otherLessonData()
    }

    /**
     * Builds the learning area's pull list; whenever it asks for data, the learnPurchased flag
     * decides which list is filled.
     */
    private fun initLearn() {
        //设置学习区
        learnInited = true

        //已购／收藏设定
        findViewById<TextView>(R.id.tab_purchase).setOnClickListener(learnTabClick)
        findViewById<TextView>(R.id.tab_collect).setOnClickListener(learnTabClick)

        //设定上拉列表（pull）
        learnPullList = NewPullList<Lesson>(findViewById<RelativeLayout>(R.id.fragment_shop_learn),
            object : NewPullList.LoadListener {
                override fun toast(msg: String?) {
                }

                override fun scrolling(scroll: Boolean) {
                }

                override fun loadData() {
                    if (learnPurchased) {
                        learnPurchaseData()
                    } else {
                        learnCollectData()
                    }
                }
            })
        // The learning list reuses ProgressionAdapter, whose holder shows a learned count for
        // purchased lessons and a collect button for collected ones.
        learnPullList.setAdapter(ProgressionAdapter(activity))
    }

    private fun initMine() {
        //设置我的区
        mineInited = true

        //我购买的课程
        findViewById<LinearLayout>(R.id.action_my_lesson).setOnClickListener {
            // Same screen as progression(), but with the "mine" extra set to true.
            startActivity(Intent(activity, ProgressionActivity::class.java).putExtra("mine", true))
        }
        //收益统计
        findViewById<LinearLayout>(R.id.action_income).setOnClickListener {
            startActivity(Intent(activity, IncomeActivity::class.java))
        }
    }

    //切换到 升学课程 界面
    private fun progression() {
        startActivity(Intent(activity, ProgressionActivity::class.java))
    }

    //初始化课程中的所有选项
    private fun initSections() {
        //设置课程区
        //升学课程
        findViewById<TextView>(R.id.tab_progression).setOnClickListener { progression() }
        //父母课堂
        findViewById<TextView>(R.id.tab_parent).setOnClickListener { parent() }
        //其他课程
        findViewById<TextView>(R.id.tab_other).setOnClickListener { other() }


        //升学课程
        //设置 标题 图标
        val progressionSectionIcon =
            findViewById<LinearLayout>(R.id.title_progression).findViewById<ImageView>(R.id.icon)
        progressionSectionIcon.setImageResource(R.drawable.lesson_progression)

        //设置 标题 标签
        val progressionSectionLabel =
            findViewById<LinearLayout>(R.id.title_progression).findViewById<TextView>(R.id.label_title)
        progressionSectionLabel.setText("升学课程")

        //设置 标题 动作 标签 （更多）
        val progressionSectionMore =
            findViewById<LinearLayout>(R.id.title_progression).findViewById<View>(R.id.action_more)
        progressionSectionMore.setOnClickListener { progression() }
        progressionSectionMore.visibility = View.VISIBLE

        //升学课程 列表
        progressionAdapter = ProgressionAdapter(activity)
        val progressionList =
            findViewById<NoScrollListView>(R.id.listView_progression)
        progressionList.setAdapter(progressionAdapter)


        //父母课堂
        //设置 标题 图标
        val parentSectionIcon =
            findViewById<LinearLayout>(R.id.title_parent).findViewById<ImageView>(R.id.icon)
        parentSectionIcon.setImageResource(R.drawable.lesson_parent)

        //设置 标题 标签
        val parentSectionLabel =
            findViewById<LinearLayout>(R.id.title_parent).findViewById<TextView>(R.id.label_title)
        parentSectionLabel.setText("父母课堂")

        //设置 标题 动作 标签 （更多）
        val parentSectionMore =
            findViewById<LinearLayout>(R.id.title_parent).findViewById<View>(R.id.action_more)
        parentSectionMore.setOnClickListener { parent() }
        parentSectionMore.visibility = View.VISIBLE

        //父母课堂 列表
        parentLessonAdapter = ParentAdapter(activity)
        val parentList =
            findViewById<NoScrollListView>(R.id.listView_parent)
        parentList.setAdapter(parentLessonAdapter)


        //其他课程
        //设置 标题 图标
        val otherSectionIcon =
            findViewById<LinearLayout>(R.id.title_other).findViewById<ImageView>(R.id.icon)
        otherSectionIcon.setImageResource(R.drawable.lesson_other)

        //设置 标题 标签
        val otherSectionLabel =
            findViewById<LinearLayout>(R.id.title_other).findViewById<TextView>(R.id.label_title)
        otherSectionLabel.setText("其他课程")

        //设置 标题 动作 标签 （更多）
        val otherSectionMore =
            findViewById<LinearLayout>(R.id.title_other).findViewById<View>(R.id.action_more)
        otherSectionMore.setOnClickListener { other() }
        otherSectionMore.visibility = View.VISIBLE

        //其他课程 列表
        otherLessonAdapter = OtherLessonAdapter(activity)
        val otherLessonList =
            findViewById<NoScrollListView>(R.id.listView_other)
        otherLessonList.setAdapter(otherLessonAdapter)
    }

    private fun other() {
        startActivity(Intent(activity, OtherLessonActivity::class.java))
    }

    private fun parent() {
        startActivity(Intent(activity, ParentLessonActivity::class.java))
    }

    /**
     * Builds one Lesson in code, marks it with setProgression, and appends it through addData; the
     * ?. turns this into a no-op if initSections has not run.
     */
    private fun progressionData() {
        val lessons = ArrayList<Lesson>()
        val lesson = Lesson()
        lesson.id = 0
        lesson.author = "J.K. Roling Progression"
        lesson.setProgression()
        lesson.title = "Harry Potter"
        lesson.count = 100
        lesson.originPrice = 20.0
        lesson.nowPrice = 10.0
        lesson.purchaseCount = 20
        lesson.cover = "https://img3.doubanio.com/view/subject/l/public/s2352093.jpg"
        lessons.add(lesson)
        progressionAdapter?.addData(lessons)
    }

    private fun parentData() {
        // The callback's !! needs parentLessonAdapter, which initSections creates before
        // loadLessonData makes this call.
        http(Network.getVideoApi().video_recommendations(), object : DataCallback<List<VideoRecomment>> {
            override fun call(data: List<VideoRecomment>) {
                parentLessonAdapter!!.addVideos(data)
            }
        })
    }

    /**
     * Sizes the banner to the screen width at a 75:26 ratio and pages through data. With more than
     * one item it loops, shows dot indicators, allows swiping and turns every 3000 ms.
     */
    private fun showBanner(data: List<VideoItem>) {

        //Banner
        val convenientBanner = findViewById<ConvenientBanner<VideoItem>>(R.id.convenientBanner)
        banners.add(convenientBanner)
        val bw = DensityUtil.screenWidth
        // Integer maths, for example a width of 1080 gives 26 * 1080 / 75 = 374 px of height.
        val bh = 26 * bw / 75
        convenientBanner.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bh))
        convenientBanner.setPages(
            object : CBViewHolderCreator<ImageHolder> {
                override fun createHolder(): ImageHolder {
                    return ImageHolder()
                }
            },
            data
        )


        //设定 点 样式
        if (data.size > 1) {
            convenientBanner.setCanLoop(true)
            //设置指示器的方向
            convenientBanner.setPageIndicator(
                intArrayOf(
                    R.drawable.circle_inactive,
                    R.drawable.circle_active
                )
            )
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)


            //手动翻页打开
            convenientBanner.setManualPageable(true)


// 开始自动翻页
            convenientBanner.startTurning(3000)
        } else {
            // With a single page the banner does not loop, and scrollBanner then never starts or
            // stops it.
            convenientBanner.setCanLoop(false)
        }
    }

    /**
     * Stops auto paging while the activity is not in the foreground; onResume restarts it with the
     * same 3000 ms interval.
     */
    override fun onPause() {
        super.onPause()
        if (ListUtils.isNotEmpty(banners)) {
            for (banner in banners) {
                scrollBanner(banner, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (ListUtils.isNotEmpty(banners)) {
            for (banner in banners) {
                scrollBanner(banner, true)
            }
        }
    }

    /**
     * Acts only on banners whose isCanLoop is true, so single-page banners stay untouched in both
     * directions.
     */
    private fun scrollBanner(convenientBanner: ConvenientBanner<VideoItem>, scrolling: Boolean) {
        if (scrolling) {
            if (convenientBanner.isCanLoop) {
                convenientBanner.startTurning(3000)
            }
        } else {
            if (convenientBanner.isCanLoop) {
                convenientBanner.stopTurning()
            }
        }
    }

    /**
     * Builds one Lesson with a description, which OtherLessonViewHolder shows, and appends it to
     * the other-lesson adapter.
     */
    private fun otherLessonData() {
        val lessons = ArrayList<Lesson>()
        val lesson = Lesson()
        lesson.id = 0
        lesson.author = "J.K. Roling"
        lesson.description = "The magic of growing up"
        lesson.title = "Harry Potter"
        lesson.count = 100
        lesson.originPrice = 20.0
        lesson.nowPrice = 10.0
        lesson.purchaseCount = 20
        lesson.cover = "https://img3.doubanio.com/view/subject/l/public/s2352093.jpg"
        lessons.add(lesson)
        otherLessonAdapter?.addData(lessons)
    }

    /**
     * Moves the indicator to slot 0 (purchased) or slot 1 (collected), colours the chosen label
     * blue and the other gray, then refreshes the pull list. loadData reads learnPurchased, so the
     * flag must already be updated.
     */
    private fun learnTabChanged() {
        val tab = if (learnPurchased) 0 else 1
        translate(tab)
        val gray = getColorr(R.color.gray_i)
        val blue = getColorr(R.color.app_theme)

        findViewById<TextView>(R.id.tab_purchase).setTextColor(if (learnPurchased) blue else gray)
        findViewById<TextView>(R.id.tab_collect).setTextColor(if (learnPurchased) gray else blue)
        learnPullList.startRefresh()
    }

    /**
     * The learning area is split into two halves, so the indicator goes to tab * (screenWidth /
     * 2). For example, on a 1080 px screen, tab 1 animates from 0 to 540.
     */
    private fun translate(tab: Int) {
        val boatLocation: Float = (tab * (DensityUtil.screenWidth / 2)).toFloat()
        val animation = TranslateAnimation(lastBoatLocation, boatLocation, 0f, 0f)
        animation.duration = 200
        // fillAfter keeps the indicator at its end position; this is why lastBoatLocation is the
        // right start for the next move.
        animation.fillAfter = true
        findViewById<TextView>(R.id.boat_learn).startAnimation(animation)
        lastBoatLocation = boatLocation

    }

    /**
     * Builds one purchased Lesson with a learned count of 20 and hands it to the pull list with
     * setData.
     */
    private fun learnPurchaseData() {
        val lessons = ArrayList<Lesson>()

        val lesson = Lesson()
        lesson.id = 0
        lesson.author = "J.K. Roling Purchase"
        lesson.title = "Harry Potter"
        lesson.count = 100
        lesson.setPurchase()
        lesson.mylearnCount = 20
        lesson.originPrice = 20.0
        lesson.nowPrice = 10.0
        lesson.purchaseCount = 20
        lesson.cover = "https://img3.doubanio.com/view/subject/l/public/s2352093.jpg"
        lessons.add(lesson)
        learnPullList.setData(lessons)
    }

    /**
     * Builds one Lesson marked by setCollect, so ProgressionViewHolder shows its collect-off
     * button.
     */
    private fun learnCollectData() {
        val lessons = ArrayList<Lesson>()
        val lesson = Lesson()
        lesson.id = 0
        lesson.author = "J.K. Roling Collect"
        lesson.setCollect()
        lesson.title = "Harry Potter"
        lesson.count = 100
        lesson.originPrice = 20.0
        lesson.nowPrice = 10.0
        lesson.purchaseCount = 20
        lesson.cover = "https://img3.doubanio.com/view/subject/l/public/s2352093.jpg"
        lessons.add(lesson)
        learnPullList.setData(lessons)
    }

    /**
     * Links a tab's clickable view id, icon and label ids, its normal and checked icons, and the
     * container it shows.
     */
    private inner class Tab(val id: Int, val imageId: Int, val labelId: Int,
                            val imageNorml: Int, val imageSelected: Int, val container: View)


    private inner class ProgressionViewHolder(view: View) : AeduViewHolder<Lesson>(view) {
        init {
            itemContainer.findViewById<LinearLayout>(R.id.action_collect_off).setOnClickListener {
                val lesson = it.getTag(R.id.tag_first)
            }
        }

        override fun itemClick(lesson: Lesson) {
            super.itemClick(lesson)
            lesson.toDetail(activity)
        }

        /**
         * Fills one lesson row. The cover is loaded only when StringUtils.isImage accepts it.
         * Purchased lessons show mylearnCount, others show count. Collected lessons show the
         * collect-off button carrying the lesson in tag_first.
         */
        override fun display(item: Lesson) {
            super.display(item)
            if (StringUtils.isImage(item.cover)) {
                GlideTools.crop(glide, itemContainer.findViewById<ImageView>(R.id.image), item.cover)
            }
            val title = itemContainer.findViewById<TextView>(R.id.title)
            title.text = item.title
            val author = itemContainer.findViewById<TextView>(R.id.author)
            author.text = StringUtils.format("%s | 共%d节课", item.author, item.count)
            if (item.purchased()) {
                val learnCount = itemContainer.findViewById<TextView>(R.id.learn_count)
                learnCount.text = StringUtils.format("已学习%d节课", item.mylearnCount)
            } else {
                val learnCount = itemContainer.findViewById<TextView>(R.id.learn_count)
                learnCount.text = StringUtils.format("%d次学习", item.count)
            }
            if (item.collected()) {
                val action = itemContainer.findViewById<LinearLayout>(R.id.action_collect_off)
                action.visibility = View.VISIBLE
                val actionOff = itemContainer.findViewById<LinearLayout>(R.id.action_collect_off)
                actionOff.setTag(R.id.tag_first, item)
            } else {
                val action = itemContainer.findViewById<LinearLayout>(R.id.action_collect_off)
                action.visibility = View.GONE
            }
            val originPrice = itemContainer.findViewById<TextView>(R.id.price_origin)
            originPrice.text = money(item.originPrice)
            // OR-ing the flag keeps the strike-through when a recycled row is displayed again, and
            // never toggles it off.
            originPrice.paintFlags = originPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            val nowPrice = itemContainer.findViewById<TextView>(R.id.price_now)
            nowPrice.text = money(item.nowPrice)
        }
    }

    /**
     * Uses the view-holder pattern: a new row is inflated with its holder stored under tag_first,
     * and a recycled convertView gives that holder back.
     */
    private inner class ProgressionAdapter(context: Context) : AeduAdapter<Lesson>(context) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ProgressionViewHolder
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_lesson_progression, null)
                holder = ProgressionViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = convertView
                holder = view.getTag(R.id.tag_first) as ProgressionViewHolder
            }
            val lesson = getItem(position)
            holder.display(lesson)
            return view
        }
    }

    /**
     * Shows a row of two video cells, left and right, each bound from one slot of a VideoPair.
     */
    private inner class ParentViewHolder(view: View) : AeduViewHolder<VideoPair>(view) {

        var containerLeft: View? = null
        var containerRight: View? = null

        init {
            // Lays out two cells side by side with 16:9 covers. For example, with a 1080 px screen
            // and 12 dp = 36 px, padding is 144, each cover is (1080 - 144) / 2 = 468 px wide and
            // 468 * 9 / 16 = 263 px tall.
            val padding = DensityUtil.dp2px(12f) * 4
            val videoSize = (DensityUtil.screenWidth - padding) / 2
            val videoHeight = videoSize * 9 / 16
            containerLeft = findViewById<View>(R.id.container_left)
            containerRight = findViewById<View>(R.id.container_right)
            containerLeft!!.setOnClickListener(videoSquareClick)
            containerRight!!.setOnClickListener(videoSquareClick)
            containerLeft!!.findViewById<ImageView>(R.id.image_cover)
                .layoutParams = LinearLayout.LayoutParams(
                videoSize,
                videoHeight
            )
            containerRight!!.findViewById<ImageView>(R.id.image_cover)
                .layoutParams = LinearLayout.LayoutParams(
                videoSize,
                videoHeight
            )


        }

        /**
         * Slot 1 may be null when the list had an odd number of videos; fillVideo handles that
         * case.
         */
        override fun display(t: VideoPair) {
            super.display(t)
            fillVideo(containerLeft!!, t.videoItems[0])
            fillVideo(containerRight!!, t.videoItems[1])
        }

        /**
         * A null item makes the cell INVISIBLE, so the left cell keeps its half width. Otherwise
         * the item is stored in tag_first for videoSquareClick and the cover, name, learner count
         * and prices are filled.
         */
        private fun fillVideo(container: View, videoItem: VideoItem?) {
            if (videoItem == null) {
                container.visibility = View.INVISIBLE
            } else {
                container.setTag(R.id.tag_first, videoItem)
                container.visibility = View.VISIBLE
                val image = container.findViewById<ImageView>(R.id.image_cover)
                GlideTools.crop(glide, image, StringUtils.publicFilePath(videoItem.cover))
                val name = container.findViewById<TextView>(R.id.label_name)
                name.text = videoItem.courseName
                val user = container.findViewById<TextView>(R.id.label_user)
                user.text = StringUtils.format("%d人学过", videoItem.learnUserCount)
                val sale = container.findViewById<TextView>(R.id.label_sale_price)
                // A sale price of exactly 0.0 shows the category name in place of a price.
                if (videoItem.salePrice == 0.0) {
                    sale.text = videoItem.categoryName
                } else {
                    sale.text = money(videoItem.salePrice)
                }
                val price = container.findViewById<TextView>(R.id.label_price)
                price.paintFlags = price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                price.text = money(videoItem.price)
            }
        }
    }

    /**
     * Turns recommendation lists into rows of two videos and also feeds the banner.
     */
    private inner class ParentAdapter(context: Context) : AeduAdapter<VideoPair>(context) {

        /**
         * JSON of the last accepted recommendation list; an identical new list is dropped, so the
         * rows are not rebuilt.
         */
        private var lastJson = ""

        fun addVideos(recomments: List<VideoRecomment>) {
            val videos = ArrayList<VideoItem>()
            // Copies each recommendation's salePrice and categoryName onto its course item, the
            // object that fillVideo and the banner read.
            for (recomment in recomments) {
                recomment.course.salePrice = recomment.salePrice
                recomment.course.categoryName = recomment.categoryName
                videos.add(recomment.course)
            }
            // The banner gets the first three videos, and only when there are at least three. This
            // happens before the duplicate check, so it runs even when the rows are not rebuilt.
            if (videos.size >= 3) {
                showBanner(videos.subList(0, 3))
            }

            val json = JasonParsons.parseToString(recomments)
            if (TextUtils.equals(json, lastJson)) {
                return
            } else {
                lastJson = json
            }

            val pairs = ArrayList<VideoPair>()
            var index = 0L
            // New pair ids continue from the last row's id, or start after 0 when the adapter is
            // empty.
            if (ListUtils.isNotEmpty(list)) {
                index = getItem(list.size - 1).id
            }
            var i = 0
            // Pairs videos in order, for example five videos give (0,1), (2,3) and (4,null). With
            // the last row id at 3, their ids are 4, 5 and 6.
            while (i < videos.size) {
                val pair = VideoPair()
                pair.id = ++index
                pair.videoItems = arrayOfNulls<VideoItem>(2)
                pair.videoItems[0] = videos[i]
                if (i + 1 < videos.size) {
                    pair.videoItems[1] = videos[i + 1]
                }
                pairs.add(pair)
                i += 2
            }
            setList(pairs)
        }

        /**
         * Same view-holder reuse as ProgressionAdapter, with item_video_pair rows and
         * ParentViewHolder.
         */
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ParentViewHolder
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_video_pair, null)
                holder = ParentViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = convertView
                holder = view.getTag(R.id.tag_first) as ParentViewHolder
            }
            val pair = getItem(position)
            holder.display(pair)
            return view
        }
    }

    /**
     * Page view for ConvenientBanner: createView builds and keeps one ImageView, and UpdateUI
     * binds an item to it, so createView must run first or the !! calls throw.
     */
    inner class ImageHolder : Holder<VideoItem> {

        private var imageView: ImageView? = null

        /**
         * Tags the view with the item for bannerClick. The image loads only when image() passes
         * StringUtils.isImage and AndroidLifecycleUtils.canLoadImage allows it for the view's
         * context.
         */
        override fun UpdateUI(context: Context?, position: Int, data: VideoItem) {
            imageView!!.setTag(R.id.tag_first, data)
            val canLoadImage = AndroidLifecycleUtils.canLoadImage(imageView!!.context)
            if (StringUtils.isImage(data.image()) && canLoadImage) {
                GlideTools.crop(glide, imageView, data.image())
            }
        }

        override fun createView(context: Context): View {
            imageView = ImageView(context)
            imageView!!.id = R.id.banner_image
            imageView!!.setOnClickListener(bannerClick)
            // FIT_XY stretches the image to the banner's fixed 75:26 box set in showBanner.
            imageView!!.scaleType = ImageView.ScaleType.FIT_XY
            return imageView!!
        }
    }

    private inner class OtherLessonViewHolder(view: View) : AeduViewHolder<Lesson>(view) {
        override fun itemClick(lesson: Lesson) {
            super.itemClick(lesson)
            lesson.toDetail(activity)
        }

        /**
         * Fills a lesson row with its cover, title, description, purchase count, current price and
         * number of lectures; unlike ProgressionViewHolder, it shows no original price and no
         * collect state.
         */
        override fun display(item: Lesson) {
            super.display(item)
            if (StringUtils.isImage(item.cover)) {
                GlideTools.crop(glide, itemContainer.findViewById<ImageView>(R.id.image_other), item.cover)
            }
            val title = itemContainer.findViewById<TextView>(R.id.title_other)
            title.text = item.title
            val description = itemContainer.findViewById<TextView>(R.id.description)
            description.text = item.description
            val learnCount = itemContainer.findViewById<TextView>(R.id.learn_count_other)
            learnCount.text = StringUtils.format("%d人已购", item.purchaseCount)
            val priceNow = itemContainer.findViewById<TextView>(R.id.price_now_other)
            priceNow.text = money(item.nowPrice)
            val count = itemContainer.findViewById<TextView>(R.id.lesson_count_other)
            count.text = StringUtils.format("/共%d讲", item.count)
        }
    }

    /**
     * Same view-holder reuse as ProgressionAdapter, with item_lesson_other rows and
     * OtherLessonViewHolder.
     */
    private inner class OtherLessonAdapter(context: Context) : AeduAdapter<Lesson>(context) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: OtherLessonViewHolder
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_lesson_other, null)
                holder = OtherLessonViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = convertView
                holder = view.getTag(R.id.tag_first) as OtherLessonViewHolder
            }
            val lesson = getItem(position)
            holder.display(lesson)
            return view
        }
    }
}
