/*
 * Shows a paged list of the current student's wrong-answer questions for one subject, with a
 * subject switcher, a filter screen and a multi-select delete mode. The subject arrives as JSON in
 * the launching intent and, with the user id, seeds a WrongBookFilter whose fields feed each
 * listQuestions request that loadData makes when NewPullList asks for a page. Choosing another
 * subject, or an OK result from the filter screen, updates that filter and calls clearAndrefresh
 * so the list reloads. The bin button sets binMode, which the row holder reads to show checkboxes;
 * MyAdapter collects the checked rows, and removeItems sends their ids to removeQuestion and drops
 * them from the adapter in the request callback.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.adapter.ImageGridAdapter
import cn.norrozo.rrt.data.bean.Subject
import cn.norrozo.rrt.data.bean.WrongBookFilter
import cn.norrozo.rrt.data.bean.WrongBookItem
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R

class StudentWrongBookListActivity : BaseActivity(), NewPullList.LoadListener {

    /**
     * Placeholder only: onCreate replaces it with a list bound to the content view, and loadData
     * reads its pageIndex and pageSize for each request.
     */
    var pullList = NewPullList<WrongBookItem>()
    var adapter: MyAdapter? = null
    /**
     * Replaced from the intent in onCreate and on each subject tap; it is compared with == against
     * the subject tiles, so Subject equality decides which tile shows as checked.
     */
    var currentSubject = Subject()
    var subjectAdapter: SubjectAdapter? = null
    /**
     * Read by ViewHolder.display on every redraw: true shows the row checkboxes. The bin button
     * sets it and cancel clears it.
     */
    var binMode = false
    /**
     * Holds the query for every page; initFilter sets subjectName and studentId, the filter screen
     * supplies the times and sourceId, and a subject tap changes subjectName.
     */
    private var wrongBookFilter = WrongBookFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_wrong_book_list)
        // The launching intent must carry the subject as JSON under subject_json, because the
        // title, the checked tile and the filter all start from it.
        currentSubject = JasonParsons.parseToObject(intent.getStringExtra("subject_json"), Subject::class.java) as Subject
        setMyTitle(currentSubject.subjectName)
        myTitle.findViewById<TextView>(R.id.title_pop).visibility = View.VISIBLE

        // Tapping the title text toggles the subject panel between VISIBLE and GONE.
        myTitle.findViewById<TextView>(R.id.tv_titler_content).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (findViewById<LinearLayout>(R.id.container_subjects).visibility == View.VISIBLE){
                    findViewById<LinearLayout>(R.id.container_subjects).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.container_subjects).visibility = View.VISIBLE
                }
            }

        })


        // The custom title action holds the filter, bin and cancel controls; it is made
        // transparent when this activity is embedded as a child activity.
        val action = layoutInflater.inflate(R.layout.title_student_wrong_book, null)
        if (isChild) {
            action.setBackgroundColor(Color.TRANSPARENT)
        }
        myTitle.setCustomAction(action)

        action.findViewById<ImageView>(R.id.action_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(Intent(activity, WrongBookFilterActivity::class.java), RequestCode.Wrong_Book_Filter)
            }
        })

        // The remove bar is shown here, but adapter.notifyDataSetChanged then resets it from the
        // checked items, so with nothing checked it ends up INVISIBLE until a row is ticked.
        action.findViewById<ImageView>(R.id.action_bin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                action.findViewById<TextView>(R.id.action_cancel).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.container_remove).visibility = View.VISIBLE
                action.findViewById<ImageView>(R.id.action_bin).visibility = View.GONE
                binMode = true
                adapter?.notifyDataSetChanged()
            }
        })
        // Leaving delete mode unchecks every row through clearCheck, whose redraw also hides the
        // remove bar because no items stay checked.
        action.findViewById<TextView>(R.id.action_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                action.findViewById<TextView>(R.id.action_cancel).visibility = View.GONE
                action.findViewById<ImageView>(R.id.action_bin).visibility = View.VISIBLE
                binMode = false
                adapter?.clearCheck()
            }
        })
        // Deletion runs only after the user confirms, and it is passed an empty list when there is
        // no adapter.
        findViewById<TextView>(R.id.action_remove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                noticeWithCancel("确定要删除选中的错题？", object : DialogCallback {
                    override fun onConfirm() {
                        removeItems(adapter?.checkedItems() ?: ArrayList())
                    }

                })

            }
        })

        // The switcher offers three fixed subjects, and only the one equal to currentSubject
        // starts checked.
        var subjectList = ArrayList<Subject>()
        subjectList.add(Subject("数学"))
        subjectList.add(Subject("语文"))
        subjectList.add(Subject("英语"))
        for (item in subjectList) {
            item.checked = (item == currentSubject)
        }
        subjectAdapter = SubjectAdapter(activity)
        findViewById<GridView>(R.id.grid_view).adapter = subjectAdapter
        subjectAdapter?.setList(subjectList)


        // The activity is passed as the LoadListener, so the list calls back into loadData
        // whenever it needs a page.
        pullList = NewPullList(findViewById(android.R.id.content), this, 10)
        adapter = MyAdapter(activity)
        pullList.setAdapter(adapter)
        initFilter()
    }

    /**
     * Collects each item's qId and joins them with commas, so ids 12 and 7 become "12,7". The same
     * item objects are removed from the adapter once the request's callback runs.
     */
    internal fun removeItems(itemList: List<WrongBookItem>) {

        var ids = ArrayList<Int>()
        for (item in itemList) {
            ids.add(item.qId)
        }
        loadHttp(Network.getWrongBookApi().removeQuestion(TextUtils.join(",", ids)), object : DataCallback<Any> {
            override fun call(data: Any) {
                adapter?.remove(itemList)
            }
        })

    }

    private fun initFilter() {
        wrongBookFilter.subjectName = currentSubject.subjectName
        wrongBookFilter.studentId = UserManager.getMyId()
    }

    /**
     * Only an OK result from the filter screen is handled. Its times and sourceId are copied into
     * the existing filter, leaving subjectName and studentId as they were, and the list then
     * reloads from the start.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RequestCode.Wrong_Book_Filter == requestCode && Activity.RESULT_OK == resultCode) {
            var bean = JasonParsons.parseToObject(data?.getStringExtra("json"), WrongBookFilter::class.java) as WrongBookFilter
            wrongBookFilter.timeStart = bean.timeStart
            wrongBookFilter.timeEnd = bean.timeEnd

            wrongBookFilter.sourceId = bean.sourceId

            pullList.clearAndrefresh()
        }
    }

    /**
     * Each request sends the filter's times, subject and source, null in the fifth slot, and the
     * list's current page index and size. Every returned item gets parseFiles before setData,
     * ahead of any row reading its fileBundle.
     */
    override fun loadData() {
        http(Network.getWrongBookApi().listQuestions(wrongBookFilter.timeStart, wrongBookFilter.timeEnd, wrongBookFilter.subjectName, wrongBookFilter.sourceId
                , null, pullList.pageIndex, pullList.pageSize)
                , object : DataCallback<List<WrongBookItem>> {
            override fun call(data: List<WrongBookItem>) {
                for (item in data) {
                    item.parseFiles()
                }
                pullList.setData(data)
            }
        })
    }

    /**
     * Recycles tile views by keeping the SubjectViewHolder under tag_first on the view.
     */
    inner class SubjectAdapter(context: Context) : AeduAdapter<Subject>(context) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: SubjectViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_book_subject_, null)
                holder = SubjectViewHolder(convertView!!)
                convertView.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as SubjectViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }

        /**
         * Leaves only the item equal to the argument checked and every other tile unchecked, then
         * redraws.
         */
        fun check(item: Subject) {
            for (each in list) {
                each.checked = each == item
            }
            notifyDataSetChanged()
        }
    }

    inner class SubjectViewHolder(convertView: View) : AeduViewHolder<Subject>(convertView) {
        private val subjectLabel: TextView = convertView.findViewById(R.id.text)
        override fun display(subject: Subject) {
            super.display(subject)
            subjectLabel.text = subject.subjectName
            // The checked flag picks the tile background, which is the only visual mark of the
            // current subject.
            subjectLabel.setBackgroundResource(if (subject.checked) R.drawable.subject_checked else R.drawable.subject_check)
        }

        /**
         * Tapping the subject already shown does nothing, and the panel stays open. Any other
         * subject becomes current: it is marked in the grid, the title and the filter's
         * subjectName are updated, the panel closes, and the list reloads.
         */
        override fun itemClick(item: Subject) {
            if (item != currentSubject) {
                currentSubject = item
                subjectAdapter?.check(item)
                myTitle.title = item.subjectName
                findViewById<LinearLayout>(R.id.container_subjects).visibility = View.GONE
                wrongBookFilter.subjectName = currentSubject.subjectName
                pullList.clearAndrefresh()
            }
        }
    }

    /**
     * Rows reuse their holder from tag_first, like SubjectAdapter.
     */
    inner class MyAdapter(context: Context) : AeduAdapter<WrongBookItem>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            var holder: ViewHolder? = null
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_teacher_wrong_book_by_student, null)
                holder = ViewHolder(convertView!!)
                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position));
            return convertView
        }

        /**
         * Returns a new list of the checked rows in adapter order, which is empty when none are
         * checked.
         */
        fun checkedItems(): List<WrongBookItem> {
            var list = ArrayList<WrongBookItem>()
            for (item in this.list) {
                if (item.checked) {
                    list.add(item)
                }
            }
            return list
        }

        fun clearCheck() {
            for (item in list) {
                item.checked = false
            }
            notifyDataSetChanged()
        }

        /**
         * After every redraw the remove bar is VISIBLE only while at least one row is checked;
         * INVISIBLE keeps its space in the layout.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            findViewById<RelativeLayout>(R.id.container_remove).visibility = if (checkedItems().isEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }


    inner class ViewHolder(convertView: View) : AeduViewHolder<WrongBookItem>(convertView) {

        private val textTime: TextView = convertView.findViewById(R.id.text_time)
        private val textTag: TextView = convertView.findViewById(R.id.text_tag)
        private val textTitle: TextView = convertView.findViewById(R.id.text_title)
        /**
         * The value 3 caps both the grid's rows and its columns, and imageMaxCount caps how many
         * images the grid adapter is told to show.
         */
        private val gridColumnCount = 3
        internal val imageMaxCount = 9
        val check: ImageView = convertView.findViewById(R.id.check)
        val containerImage = convertView.findViewById<View>(R.id.container_image)
        val gridImages: GridView = convertView.findViewById<View>(R.id.grid_images) as GridView

        /**
         * The checkbox finds its row item through the tag that display sets in bin mode, toggles
         * it with check() and hands it to adapter.update.
         */
        init {
            check.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var item = v?.getTag(R.id.tag_first) as WrongBookItem
                    item.check()
                    adapter?.update(item)
                }
            })
        }

        override fun display(item: WrongBookItem) {
            super.display(item)

            textTime.text = item.createTime
            textTag.text = item.sourceName
            textTitle.text = item.body
            // INVISIBLE rather than GONE keeps the checkbox's space, so rows keep their layout
            // when bin mode changes.
            check.visibility = if (binMode) View.VISIBLE else View.INVISIBLE
            if (binMode) {
                check.setTag(R.id.tag_first, item)
                check.setImageResource(if (item.checked) R.drawable.wrong_book_checked else R.drawable.wrong_book_check)
            }
            showGridImageView(item.fileBundle.images)

        }


        // Sizes the thumbnail grid (at most three rows and columns) to the screen width
        private fun showGridImageView(photos: List<String>) {
            // The limit of 3 caps both the rows and the
            // columns below.
            var limit = gridColumnCount
            // A question without images hides the whole image container and skips the sizing.
            val noPhotos = photos.isEmpty()
            if (noPhotos) {
                containerImage.visibility = View.GONE
                return
            } else {
                containerImage.visibility = View.VISIBLE
            }

            // The number of rows: photos divided by three,
            // rounded up, then capped at three. For example, 5 photos give 5/3 + 1 = 2 rows and 9
            // photos give 3.
            var rowCount = if (photos.size % gridColumnCount != 0) {
                photos.size / gridColumnCount + 1
            } else {
                photos.size / gridColumnCount
            }
            if (rowCount > limit) {
                rowCount = limit
            }
            // 8dp on each side, 16dp in total, is added to the grid height.
            var marginPadding = 2 * DensityUtil.dp2px(8f)
            // The column count is the photo count capped at three, so 1 photo gives 1 column and 5
            // give 3.
            var column = photos.size
            if (column > limit) {
                column = limit
            }

            // The gap between cells is 2dp for two columns, 1.5dp for three, and none for a single
            // column.
            var gridViewPadding = when (column) {
                2 -> DensityUtil.dp2px(2f)
                3 -> DensityUtil.dp2px(1.5f)
                else -> 0
            }
            gridImages.verticalSpacing = gridViewPadding
            gridImages.horizontalSpacing = gridViewPadding

            var leftMargin = DensityUtil.dp2px(100f)
            var rightMargin = DensityUtil.dp2px(20f)

            // The cell width is the screen width minus the gaps and the 100dp left and 20dp right
            // margins, split across the columns. On a 360dp screen with three columns that is (360
            // - 3 - 120) / 3 = 79dp, and two rows then give a height of about 2*79 + 1.5 + 16 =
            // 175.5dp.
            var imageWidth = (DensityUtil.screenWidth - (column - 1) * gridViewPadding - leftMargin - rightMargin) / column
            gridImages.numColumns = column
            gridImages.layoutParams =
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (rowCount * imageWidth + gridViewPadding * (rowCount - 1) + marginPadding))

            // Every photo gets an ImageInfo, even past nine, with its thumb marker removed and its
            // path mapped, and is flagged as already uploaded.
            val imageInfos = ArrayList<ImageInfo>()
            for (i in photos.indices) {
                val imageInfo = ImageInfo(StringUtils.nmapiFilePath(StringUtils.removeThumb(photos[i])))
                imageInfo.upload = true
                imageInfos.add(imageInfo)
            }
            var maxCount = if (photos.size > imageMaxCount) imageMaxCount else photos.size

            gridImages.adapter = ImageGridAdapter(activity, imageInfos, imageWidth, maxCount, activity.glide)
            // A tap opens the gallery with all photo paths, starting at the tapped item's id
            // converted to Int.
            gridImages.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    val paths = ArrayList<String>()
                    for (item in imageInfos) {
                        paths.add(item.filePath)
                    }
                    startActivity(gallerySave(id.toInt(), paths))
                }
            }
        }
    }

}
