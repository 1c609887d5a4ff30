/*
 * Shows a parent-lesson screen as a pull list whose header holds a strip of three course tiles and
 * a banner, with each row showing two course cards. loadData calls video_recommendations, which
 * feeds cached recommendations and then the network result into Adapter.addVideos. addVideos
 * copies price and category from each recommendation onto its course, sends the first three
 * courses to fillApps and showBanner, and pairs all courses into VideoPair rows. Configured
 * banners are kept in a list so onPause and onResume can stop and restart their auto-turning. Taps
 * on tiles, cards and banner images read a VideoItem from the view's tag and open its playUrl.
 */
package cn.norrozo.rrt.ui.shop

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.VideoItem
import cn.norrozo.rrt.data.bean.VideoPair
import cn.norrozo.rrt.data.bean.VideoRecomment
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.NewPullList
import cn.norrozo.rrt.utils.AndroidLifecycleUtils
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.money
import cn.norrozo.rrt.utils.ViewUtils
import cn.norrozo.v1.ui.R
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder

/**
 * 类描述：亚学堂 首页
 */
class ParentLessonActivity : BaseActivity() , NewPullList.LoadListener {
    /**
     * NewPullList calls this through LoadListener, and every load reruns the cache-then-network
     * fetch in video_recommendations.
     */
    override fun loadData() {
        video_recommendations()
    }

    /**
     * Built in onCreate, and video_recommendations dereferences it with !!, so no load may run
     * before onCreate has finished.
     */
    private var videoSquareAdapter :Adapter? = null
    /**
     * Reassigned in onCreate to a list bound to the content view, with this activity as its load
     * listener.
     */
    private var pullListVideoRecommend = NewPullList<VideoPair>()
    /**
     * Each showBanner call appends the banner it configured, and onPause and onResume walk this
     * list.
     */
    private val banners = ArrayList<ConvenientBanner<VideoItem>>()

    private var headerYaxuetang: View? = null
    /**
     * Header tiles store their VideoItem as the plain view tag, not under R.id.tag_first, so this
     * listener reads v.tag.
     */
    private val appClick = object : View.OnClickListener {
        override fun onClick(v: View) {
            val item = v.tag as VideoItem
            openUrl(item.playUrl())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setMyTitle("父母课堂")

        pullListVideoRecommend = NewPullList(findViewById(android.R.id.content), this@ParentLessonActivity, false, 10)
        pullListVideoRecommend.disableScroll()
        // The header is added to the list before the adapter is set.
        headerYaxuetang = layoutInflater.inflate(R.layout.header_parent_lesson,null)
        headerYaxuetang!!.findViewById<View>(R.id.video_header).visibility = View.VISIBLE
        pullListVideoRecommend.listView.addHeaderView(headerYaxuetang)
        videoSquareAdapter = Adapter(activity)
        pullListVideoRecommend.setAdapter(videoSquareAdapter)
    }

    /**
     * Holds the JSON of the tiles last laid out, so a call with an identically serialized list
     * leaves the strip as it is.
     */
    private var nowSchoolAppJson = ""
    private val appList = ArrayList<VideoItem>()
    private fun fillApps(temp: List<VideoItem>) {
        val json = JasonParsons.parseToString(temp)
        val margin = DensityUtil.dip2px(activity, 0.5f)
        // Three tiles share the screen width minus two margins, using integer division. For
        // example, a width of 1080 px and a margin of 2 px give (1080 - 4) / 3 = 358.
        val width = (DensityUtil.screenWidth - margin * 2) / 3
        val appGroup = findViewById<LinearLayout>(cn.norrozo.v1.ui.R.id.app_group)
        if (!TextUtils.equals(json, nowSchoolAppJson)) {
            nowSchoolAppJson = json
            //应用改变，重新排列应用
            appList.clear()
            appList.addAll(temp)
            val appViews = ArrayList<View>()
            for (appData in appList) {
                val app = LayoutInflater.from(activity).inflate(cn.norrozo.v1.ui.R.layout.item_inside_app, null)
                val name = app.findViewById<TextView>(cn.norrozo.v1.ui.R.id.name)
                val imageView = app.findViewById<ImageView>(cn.norrozo.v1.ui.R.id.icon)
                val unread = app.findViewById<TextView>(cn.norrozo.v1.ui.R.id.label_unread)

                app.tag = appData
                app.setOnClickListener(appClick)
                // Each tile is a square of width × width.
                app.layoutParams = AbsListView.LayoutParams(width, width)
                imageView.visibility = View.VISIBLE
                name.visibility = View.VISIBLE
                // Keeps at most the first four characters of the name, and shorter names pass
                // unchanged. A null courseName throws at the !!.
                val nameLabel = appData.courseName!!.take(4)
                name.text = nameLabel
                GlideTools.crop(glide, imageView, StringUtils.publicFilePath(appData.cover))
                appViews.add(app)
            }
            // Old tiles are removed before the rebuilt ones are added, so the strip never holds
            // two sets.
            appGroup.removeAllViews()
            ViewUtils.addViews(activity, appGroup, appViews, width, Gravity.CENTER, margin, 0, R.color.white, false)
        }
    }


    private fun video_recommendations() {

        // Cached recommendations are shown first, so the list has content before the network
        // responds. An empty or missing cache is skipped.
        val recomments = SharedPreferences.readCache("yaxuetang_recommendations", Array<VideoRecomment>::class.java)
        if (ListUtils.isNotEmpty(recomments)) {
            videoSquareAdapter!!.addVideos(recomments)
        }

        http(Network.getVideoApi().video_recommendations(), object : DataCallback<List<VideoRecomment>> {
            override fun call(data: List<VideoRecomment>?) {
                pullListVideoRecommend.hideLoading()
                // The response is cached under the same key that is read above, so the next launch
                // starts from this data.
                SharedPreferences.writeCache("yaxuetang_recommendations", data)
                videoSquareAdapter!!.addVideos(data!!)
            }
        }, false, false, pullListVideoRecommend)


    }

    private fun showBanner(list: List<VideoItem>) {
        val convenientBanner = headerYaxuetang!!.findViewById(R.id.convenientBanner) as ConvenientBanner<VideoItem>
        banners.add(convenientBanner)
        // The banner height keeps a 75:26 ratio to the screen width. For example, 1080 × 26 / 75 =
        // 374 px after integer division.
        val height =  DensityUtil.screenWidth * 26/75
        convenientBanner.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        convenientBanner.setPages(object : CBViewHolderCreator<ImageHolder> {
            override fun createHolder(): ImageHolder {
                return ImageHolder()
            }
        }, list)

        // Only a multi-page banner loops, shows indicators and turns every 3000 ms. A single page
        // never loops, and because scrollBanner checks isCanLoop, a single page also never starts
        // turning.
        if (list.size > 1) {
            convenientBanner.isCanLoop = true
            convenientBanner.setPageIndicator(intArrayOf(cn.norrozo.v1.ui.R.drawable.circle_inactive, cn.norrozo.v1.ui.R.drawable.circle_active)).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
            convenientBanner.setManualPageable(true)
            convenientBanner.startTurning(3000)
        } else {
            convenientBanner.isCanLoop = false
        }
    }

    override fun onPause() {
        super.onPause()
        if (ListUtils.isNotEmpty(banners)) {
            for (banner in banners) {
                scrollBanner(banner, false)
            }
        }
    }


    override fun onResume() {
        super.onResume();
        if (ListUtils.isNotEmpty(banners)) {
            for (banner in banners) {
                scrollBanner(banner, true);
            }
        }
    }

    /**
     * Only banners with isCanLoop set are started or stopped, so single-page banners are left
     * alone on both pause and resume.
     */
    private fun scrollBanner(convenientBanner: ConvenientBanner<VideoItem>, on: Boolean) {
        if (on) {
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
     * Each adapter row is a VideoPair holding two courses, which turns the flat recommendation
     * list into a two-column grid.
     */
    private inner class Adapter(context: Context) : AeduAdapter<VideoPair>(context) {

        private var lastJson = ""
        fun addVideos(recommends: List<VideoRecomment>) {
            val videos = ArrayList<VideoItem>()
            for (recomment in recommends) {
                // Mutates each course in place so that the cards can show the recommendation's
                // sale price and category name.
                recomment.course.salePrice = recomment.salePrice
                recomment.course.categoryName = recomment.categoryName
                videos.add(recomment.course)
            }

            // With fewer than three courses, the header tiles and banner are not touched. These
            // calls run before the unchanged-data check below, so showBanner runs again on every
            // call.
            if (videos.size >= 3) {
                fillApps(videos.subList(0, 3))
                showBanner(videos.subList(0, 3))
            }


            val json = JasonParsons.parseToString(recommends)
            // lastJson holds the JSON of the last recommendations. When the cached and
            // network lists serialize identically, the pair list is not rebuilt.
            if (TextUtils.equals(json, lastJson)) {
                //数据没有改变
                return
            }
            lastJson = json
            val videoPairs = ArrayList<VideoPair>()
            // New row ids continue from the current last row's id. For example, if the last id is
            // 5, the new pairs get ids 6, 7 and so on.
            var baseId = 0L
            if (ListUtils.isNotEmpty(list)) {
                baseId = getItem(list.size - 1).id
            }

            // Walks the courses in steps of two. Five courses give i = 0, 2 and 4, which form
            // pairs (0,1), (2,3) and (4, null).
            for (i in videos.indices step 2 ) {
                val videoPair = VideoPair()
                videoPair.id = ++baseId
                videoPair.videoItems = arrayOfNulls(2)
                videoPair.videoItems[0] = videos[i]
                if (i + 1 < videos.size) {
                    videoPair.videoItems[1] = videos[i + 1]
                }
                videoPairs.add(videoPair)
            }
            setList(videoPairs)
        }

        /**
         * The holder is stored under R.id.tag_first on the row view, so recycled rows reuse it
         * instead of looking up their views again.
         */
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder : ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_video_pair, null)
                holder = ViewHolder(convertView)
                convertView.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }

    }

    private inner class ViewHolder(view: View) : AeduViewHolder<VideoPair>(view) {
        var containerLeft : View? = null
        var containerRight :View? = null

        init {
            // Four 12 dp gaps come off the screen width, each card takes half of the rest, and the
            // cover height is 9/16 of that. For example, at density 3, (1080 - 144) / 2 = 468 wide
            // and 468 × 9 / 16 = 263 high.
            val spacing = DensityUtil.dp2px(12f) * 4
            val miniWidth = (DensityUtil.screenWidth - spacing) / 2
            var miniHeight = miniWidth * 9 / 16

            containerLeft = findViewById(R.id.container_left)
            containerRight = findViewById(R.id.container_right)
            containerLeft!!.setOnClickListener(videoSquareClick)
            containerRight!!.setOnClickListener(videoSquareClick)
            containerLeft!!.findViewById<ImageView>(R.id.image_cover).layoutParams = LinearLayout.LayoutParams(miniWidth, miniHeight)
            containerRight!!.findViewById<ImageView>(R.id.image_cover).layoutParams = LinearLayout.LayoutParams(miniWidth, miniHeight)
        }

        override fun display(t: VideoPair) {
            super.display(t)
            // The second slot is null for the last pair of an odd-sized list, and fillVideo then
            // hides that card.
            fillVideo(containerLeft!!, t.videoItems[0])
            fillVideo(containerRight!!, t.videoItems[1])
        }

        private fun fillVideo(container: View, videoItem: VideoItem?) {
            if (videoItem == null) {
                // INVISIBLE rather than GONE, so the left card keeps its half-width position.
                container.visibility = View.INVISIBLE
            } else {
                // This tag is what videoSquareClick reads to find the course to open.
                container.setTag(R.id.tag_first, videoItem)
                container.visibility = View.VISIBLE
                val imageView = container.findViewById<ImageView>(R.id.image_cover)
                GlideTools.crop(glide, imageView, StringUtils.publicFilePath(videoItem.cover))
                val name = container.findViewById<TextView>(R.id.pay_name)
                name.text = videoItem.courseName
                val learnersLabel = container.findViewById<TextView>(R.id.label_user)
                learnersLabel.text = StringUtils.format("%d人学过", videoItem.learnUserCount)
                val price = container.findViewById<TextView>(R.id.label_sale_price)
                // A sale price of exactly 0.0 shows the category name in place of a price.
                if(videoItem.salePrice==0.0){
                    price.text = videoItem.categoryName
                }else{
                    price.text = money(videoItem.salePrice)
                }
                val oldPrice = container.findViewById<TextView>(R.id.label_price)
                // The strike-through flag is OR'd into the existing paint flags, so the original
                // price appears crossed out and other flags are kept.
                oldPrice.paintFlags = oldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                oldPrice!!.text = money(videoItem.price)
            }
        }
    }
    private val videoSquareClick = object : View.OnClickListener {
        override fun onClick(v: View) {
            val tag = v.getTag(R.id.tag_first)
            // A card that was never filled has no tag, so the tap is ignored.
            if (tag != null) {
                val videoItem = tag as VideoItem
                openUrl(videoItem.playUrl())
            }
        }
    }


    /**
     * Reads the VideoItem that ImageHolder.UpdateUI stored under R.id.tag_first on the banner
     * image.
     */
    private var bannerClick: View.OnClickListener = object :View.OnClickListener {
        override fun onClick(v: View?) {
            val item = v!!.getTag(R.id.tag_first) as VideoItem
            openUrl(item.playUrl())
        }
    }

    /**
     * The banner creates one holder per page through createHolder, then calls createView once and
     * UpdateUI for each page's data.
     */
    inner class ImageHolder : Holder<VideoItem> {
        private var imageView: ImageView? = null

        override fun createView(context: Context): View {
            imageView = ImageView(context)
            imageView!!.id = R.id.banner_image
            imageView!!.setOnClickListener(bannerClick)
            imageView!!.scaleType = ImageView.ScaleType.FIT_XY
            return imageView!!
        }

        override fun UpdateUI(context: Context?, position: Int, data: VideoItem) {
            imageView!!.setTag(R.id.tag_first, data)
            // An image is loaded only when the lifecycle check allows it and data.image() passes
            // StringUtils.isImage. Otherwise no load is started.
            val canLoadImage = AndroidLifecycleUtils.canLoadImage(imageView!!.context)
            if (StringUtils.isImage(data.image()) && canLoadImage) {
                GlideTools.crop(glide, imageView, data.image())
            }
        }
    }
}
