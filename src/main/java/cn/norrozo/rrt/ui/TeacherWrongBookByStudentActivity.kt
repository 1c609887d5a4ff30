/*
 * Shows a teacher the wrong-answer book of one student for one subject, as a paged list where each
 * entry has a time, source tag, body text and a grid of images. The student and subject come from
 * the launching intent and are written into a WrongBookFilter, which loadData reads on every page
 * request. A title-bar action opens a filter screen, and its result replaces only the time range
 * and source before the list is cleared and reloaded. MyAdapter builds rows through ViewHolder,
 * and each data change rewrites the title with the current item count.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.adapter.ImageGridAdapter
import cn.norrozo.rrt.data.bean.WrongBookFilter
import cn.norrozo.rrt.data.bean.WrongBookItem
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.notice.ClassMember
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R

/**
 * Acts as the pull list's LoadListener, so paging and refreshes on pullList call back into
 * loadData.
 */
class TeacherWrongBookByStudentActivity : BaseActivity(), NewPullList.LoadListener {
    var student: ClassMember = ClassMember()
    var wrongBookFilter: WrongBookFilter = WrongBookFilter()
    var pullList: NewPullList<WrongBookItem> = NewPullList()
    var adapter: MyAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_wrong_book_by_student)

        // The "student" extra is JSON for a ClassMember, and its userId is the studentId sent with
        // every request.
        student = JasonParsons.parseToObject(intent.getStringExtra("student"), ClassMember::class.java)
        wrongBookFilter.studentId = student.userId
        wrongBookFilter.subjectName = intent.getStringExtra("subjectName")
        title = StringUtils.format("%s的%s错题本", student.userName, wrongBookFilter.subjectName)
        setMyTitle(title)
        // The filter action starts WrongBookFilterActivity for a result, which onActivityResult
        // handles under the same request code.
        myTitle.setRightAction(R.drawable.action_filter, object : MyTitle.ActionCallback {
            override fun onAction() {
                startActivityForResult(Intent(activity, WrongBookFilterActivity::class.java), RequestCode.Wrong_Book_Filter)
            }
        })

        // Replaces the placeholder list with one bound to the content view; loadData reads its
        // pageIndex and pageSize.
        pullList = NewPullList(findViewById(android.R.id.content), this, 10)
        pullList.setShowEmpty(true)

        adapter = MyAdapter(activity)
        pullList.setAdapter(adapter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.Wrong_Book_Filter && resultCode == Activity.RESULT_OK) {
            // Only the time range and source are copied from the returned filter, so studentId and
            // subjectName stay as set from the intent.
            val filter = JasonParsons.parseToObject(data?.getStringExtra("json"), WrongBookFilter::class.java)
            wrongBookFilter.timeStart = filter.timeStart
            wrongBookFilter.timeEnd = filter.timeEnd
            wrongBookFilter.sourceId = filter.sourceId

            // Clears the shown items and starts loading again, so the list reflects the new
            // filter.
            pullList.clearAndrefresh()
        }
    }

    override fun loadData() {
        http(Network.getWrongBookApi().listQuestions(wrongBookFilter.timeStart, wrongBookFilter.timeEnd, wrongBookFilter.subjectName, wrongBookFilter.sourceId, wrongBookFilter.studentId, pullList.pageIndex, pullList.pageSize), object : DataCallback<List<WrongBookItem>> {
            override fun call(datas: List<WrongBookItem>) {
                // Each item's files are parsed before setData, so that fileBundle.images is filled
                // by the time ViewHolder.display reads it.
                for (data in datas) {
                    data.parseFiles()
                }
                pullList.setData(datas)
            }
        })
    }


    /**
     * Reuses row views by keeping each ViewHolder under the R.id.tag_first tag on its row view.
     */
    inner class MyAdapter(context: Context) : AeduAdapter<WrongBookItem>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            var viewHolder: ViewHolder
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_teacher_wrong_book_by_student, null)
                viewHolder = ViewHolder(convertView)

                convertView!!.setTag(R.id.tag_first, viewHolder)
            } else {
                viewHolder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            viewHolder.display(getItem(position))

            return convertView
        }

        /**
         * Every data change also refreshes the title, so it shows the loaded item count, such as
         * the student's subject book followed by (10) after one page of ten.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            setMyTitle(StringUtils.format("%s的%s错题本（%d）", student.userName, wrongBookFilter.subjectName, count))
        }
    }

    inner class ViewHolder(convertView: View) : AeduViewHolder<WrongBookItem>(convertView) {
        private val textTime: TextView?
        private val textTitle: TextView?
        private val textTag: TextView?
        val containerImage: View?
        val gridImages: GridView
        private val gridColumnCount = 3
        internal val imageMaxCount = 9

        init {
            textTime = convertView.findViewById(R.id.text_time)
            textTag = convertView.findViewById(R.id.text_tag)
            textTitle = convertView.findViewById(R.id.text_title)
            containerImage = convertView.findViewById(R.id.container_image)
            gridImages = convertView.findViewById(R.id.grid_images)
        }

        override fun display(t: WrongBookItem) {
            super.display(t)
            textTime?.setText(t.createTime)
            textTag?.setText(t.sourceName)
            textTitle?.setText(t.body)

            showGridImageView(t.fileBundle.images)
        }


        /**
         * Sizes the image grid from the photo count. For example, 5 photos give 2 rows and 3
         * columns with a 1.5dp gap, 2 photos give 1 row and 2 columns with a 2dp gap, and 1 photo
         * gives 1 column with no gap.
         */
        private fun showGridImageView(photos: List<String>) {
            if (photos.size == 0) {
                containerImage?.visibility = View.GONE
                return
            } else {
                containerImage?.visibility = View.VISIBLE
            }
            // Rows are the photo count divided by three and rounded up, capped at 3. For example,
            // 10 photos give 4, which is capped to 3.
            var row = if (photos.size % gridColumnCount != 0) photos.size / gridColumnCount + 1 else photos.size / gridColumnCount
            if (row > 3) {
                row = 3
            }
            // 8dp of padding on each side, added only to the grid height below.
            val allPadding = DensityUtil.dp2px(8f) * 2
            var columnCount = photos.size

            if (3 < columnCount) {
                columnCount = gridColumnCount
            }
            val gap = if (columnCount == 2) {
                DensityUtil.dp2px(2f)
            } else if (columnCount == 3) {
                DensityUtil.dp2px(1.5f)
            } else {
                0
            }
            gridImages.verticalSpacing = gap
            gridImages.horizontalSpacing = gap
            val leftMargin = DensityUtil.dp2px(100f)
            val rightMargin = DensityUtil.dp2px(20f)
            // Cell width is the screen width minus the gaps between columns and the fixed 100dp
            // left and 20dp right margins, split evenly across the columns.
            val width = (DensityUtil.screenWidth - (columnCount - 1) * gap - leftMargin - rightMargin) / columnCount
            gridImages.numColumns = columnCount
            // Height fits the rows exactly: rows times cell width, plus the gaps between rows,
            // plus the padding.
            gridImages.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width * row + (row - 1) * gap + allPadding)
            val infos = ArrayList<ImageInfo>()
            for (i in photos.indices) {
                // Each path has its thumbnail marker removed and is mapped to a full file path,
                // and is marked as already uploaded.
                val path = StringUtils.removeThumb(photos[i])
                val file = StringUtils.nmapiFilePath(path)
                val info = ImageInfo(file)
                info.setUpload(true)
                infos.add(info)
            }
            // At most 9 cells are passed to the grid adapter, while infos keeps every photo.
            var itemCount = photos.size
            if (itemCount > imageMaxCount) {
                itemCount = imageMaxCount
            }
            gridImages.adapter = ImageGridAdapter(activity, infos, width, itemCount, activity.glide)
            gridImages.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    val photos = ArrayList<String>()
                    for (info in infos) {
                        photos.add(info.filePath)
                    }
                    // The gallery receives every photo path, with the tapped item's id used as the
                    // start position.
                    startActivity(gallerySave(id.toInt(), photos))
                }
            }
        }

        override fun itemClick(t: WrongBookItem) {

        }

    }
}
