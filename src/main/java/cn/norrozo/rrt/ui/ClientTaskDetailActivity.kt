/*
 * Shows one task to a student, with a header for the task itself and a pulled list of classmates'
 * feedback below it. onCreate parses the task from the intent extra, builds the pull list and
 * adapter and starts a refresh; loadData fetches feedback for planId and hands it to the list.
 * MyAdapter puts the task header at position 0 and a ViewHolder row for each feedback item after
 * it. The shared taskDetail is changed in place when FinishTaskActivity returns OK, so the header
 * and button reflect the new submission. One AudioPlayer serves every row and is stopped in
 * onPause.
 */
package cn.norrozo.rrt.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.adapter.SendNoticeImageAdapter
import cn.norrozo.rrt.data.bean.ApiTaskByStudent
import cn.norrozo.rrt.data.bean.AudioItem
import cn.norrozo.rrt.data.bean.TaskDetail
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.AudioPlayer
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class ClientTaskDetailActivity : BaseActivity(), NewPullList.LoadListener {

    /**
     * One player is shared by all feedback rows, so starting a clip in one row goes through the
     * same instance as every other row.
     */
    private var audioPlayer: AudioPlayer? = null

    /**
     * Holds a default TaskDetail until onCreate replaces it with the parsed extra. The header, the
     * finish button and onActivityResult all read or change this one object.
     */
    private var taskDetail = TaskDetail()

    override fun onPause() {
        super.onPause()

        // Stops any clip still playing when the screen leaves the foreground.
        if (audioPlayer != null) {
            audioPlayer!!.stopAudio()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        audioPlayer = AudioPlayer(activity)

        setContentView(R.layout.activity_client_task_detail)

        setMyTitle("任务详情")

        // The task comes in as JSON under "task_detail_json", and everything the header shows is
        // taken from it.
        this.taskDetail = JasonParsons.parseToObject(intent.getStringExtra("task_detail_json"), TaskDetail::class.java)

        pullList = NewPullList(findViewById<View>(android.R.id.content), this, true, 10)
        adapter = MyAdapter(activity)

        pullList.setAdapter(adapter)

        // The finish button is shown only while the task is ongoing and this student has not yet
        // submitted.
        if (taskDetail.onGoing() && !taskDetail.isSubmit) {

            findViewById<TextView>(R.id.action_finish).visibility = View.VISIBLE

        }

        // The task's feedback and planId are passed to FinishTaskActivity, and its result comes
        // back under RequestCode.Item_New.
        findViewById<TextView>(R.id.action_finish).setOnClickListener { startActivityForResult(Intent(activity, FinishTaskActivity::class.java)
                .putExtra("feedback", taskDetail.feedback)
                .putExtra("planId", taskDetail.planId), RequestCode.Item_New) }


        // loadData reads planId, so it is set before the list is refreshed.
        planId = intent.getStringExtra("planId")

        pullList.clearAndrefresh()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the finish screen counts. The button is hidden, the task is
        // marked submitted and the count is raised locally, so 4/10 becomes 5/10. The refresh then
        // redraws the header and fetches the feedback again.
        if (android.app.Activity.RESULT_OK == resultCode && RequestCode.Item_New == requestCode) {
            findViewById<TextView>(R.id.action_finish).visibility = View.INVISIBLE

            taskDetail.isSubmit = true
            taskDetail.submitNum = taskDetail.submitNum + 1

            pullList.clearAndrefresh()

        }

    }

    private var planId = ""

    private var pullList = NewPullList<ApiTaskByStudent>()

    private lateinit var adapter: MyAdapter

    /**
     * Asks for the feedback of planId for the current user's class, then hands it to the pull
     * list.
     */
    override fun loadData() {

        val classId = UserManager.getClassId()

        http(Network.getWrongBookApi().taskFeedbackList(planId, true, classId),
                object : DataCallback<List<ApiTaskByStudent>> {

                    override fun call(t: List<ApiTaskByStudent>) {

                        // Each item's files are parsed before setData, because display reads
                        // fileBundle for its images and audio.
                        for (item in t) {

                            item.parseFiles()

                        }

                        pullList.setData(t)

                    }

                })

    }

    /**
     * Lists one extra row ahead of the feedback, so getCount is list.size + 1. With 3 feedback
     * items the count is 4, and position 3 shows item 2.
     */
    inner class MyAdapter(context: Context) :
            AeduAdapter<ApiTaskByStudent>(context) {

        // Position 0 shows the task header; student feedback starts at position 1.
        override fun getViews(position: Int, itemView: View?, viewGroup: ViewGroup): View {

            var convertView = itemView

            var holder: ViewHolder

            // The header and the feedback rows share the item_task_student layout, so one holder
            // is cached under tag_first on every view, including the header's.
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.item_task_student, null)

                holder = ViewHolder(convertView)

                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }

            // Position 0 is always the header, so feedback positions are shifted down by one.
            if (position == 0) {
                showHeader(convertView)
            } else {
                holder.display(getItem(position - 1))
            }

            return convertView
        }

        override fun getCount(): Int {

            return list.size + 1

        }

        /**
         * Shows the header section and hides the feedback section of the shared layout, then fills
         * it from taskDetail.
         */
        private fun showHeader(viewGroup: View) {
            viewGroup.findViewById<LinearLayout>(R.id.container_header).visibility = View.VISIBLE
            viewGroup.findViewById<LinearLayout>(R.id.container_es).visibility = View.GONE

            viewGroup.findViewById<TextView>(R.id.text_content).text = taskDetail.title
            viewGroup.findViewById<TextView>(R.id.text_content_detail).text = taskDetail.body

            // The status text and colour are set only for a submitted task, and nothing is reset
            // otherwise.
            if (taskDetail.isSubmit) {
                viewGroup.findViewById<TextView>(R.id.text_statuss).setTextColor(getColorr(R.color.app_theme))
                viewGroup.findViewById<TextView>(R.id.text_statuss).setText("✓已完成")
            }

            viewGroup.findViewById<LinearLayout>(R.id.action_task_detail).setOnClickListener { startActivity(Intent(activity, TaskDetailActivity::class.java)
                    .putExtra("task_json", taskDetail.toString())) }

            viewGroup.findViewById<LinearLayout>(R.id.container_my_status).visibility = View.VISIBLE
            viewGroup.findViewById<View>(R.id.divider_my_status).visibility = View.VISIBLE

            // Shows the submitted count in orange over the total, rendered as HTML, for example
            // 5/10.
            val format = StringUtils.format("已完成人数：<font color='#fd7201'>%d</font>/%d",
                    taskDetail.submitNum, taskDetail.totalNum)


            viewGroup.findViewById<TextView>(R.id.text_count).text = StringUtils.fromHtml(format)

            // Submitted takes precedence over ongoing, and any other state shows the ended icon.
            if (taskDetail.isSubmit) {

                viewGroup.findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_done)

            } else if (taskDetail.onGoing()) {

                viewGroup.findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_going)

            } else {

                viewGroup.findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_end_)

            }

            (viewGroup.findViewById<View>(R.id.text_time) as TextView).text = taskDetail.timeSatusRemark

        }

        /**
         * Gives the header its own view type, 0, apart from the feedback rows, which are type 1.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

    }

    /**
     * Binds one classmate's feedback: avatar, name, text, an image grid and audio clips.
     */
    inner class ViewHolder(viewGroup: View) : AeduViewHolder<ApiTaskByStudent>(viewGroup) {

        var imageAdapter: SendNoticeImageAdapter? = null

        var imageSize: Int = 0
        var gridHeight: Int = 0

        init {

            // Four thumbnails fit across the screen once 10dp margins and 5dp gaps are taken off
            // each side. For example, on a 1080px screen where 10dp is 30px and 5dp is 15px, the
            // size is (1080 - 60 - 30) / 4 = 247 after integer division. The grid is then one
            // thumbnail tall plus 8dp of padding above and below.
            imageSize = (DensityUtil.screenWidth - DensityUtil.dip2px(activity, 10f) * 2 - DensityUtil.dip2px(activity, 5f) * 2) / 4
            gridHeight = imageSize + DensityUtil.dp2px(8f) * 2

        }

        override fun display(t: ApiTaskByStudent) {
            super.display(t)

            // Does the reverse of showHeader, since a recycled view may last have shown the
            // header.
            itemContainer.findViewById<LinearLayout>(R.id.container_header).visibility = View.GONE
            itemContainer.findViewById<LinearLayout>(R.id.container_es).visibility = View.VISIBLE

            GlideTools.avatar(glide,
                    itemContainer.findViewById<View>(R.id.image_sender) as ImageView, t.userId)

            (itemContainer.findViewById<View>(R.id.label_sender) as TextView).text = t.userName

            (itemContainer.findViewById<View>(R.id.label_body) as TextView).text = t.body

            this.showImages(t)

            this.showAudios(t.fileBundle.audios)

        }

        private fun showImages(t: ApiTaskByStudent) {

            // With no images the grid is hidden. Otherwise it is fitted to a single row at
            // gridHeight.
            if (t.fileBundle.images!!.isEmpty()) {

                itemContainer.findViewById<GridView>(R.id.images).visibility = View.GONE

            } else {

                // The grid adapter is created once per holder, and recycled rows only swap in the
                // new image list.
                if (this.imageAdapter == null) {

                    this.imageAdapter = SendNoticeImageAdapter(activity, t.fileBundle.images, glide)

                    itemContainer.findViewById<GridView>(R.id.images).setAdapter(this.imageAdapter)

                } else {

                    this.imageAdapter!!.setList(t.fileBundle.images)

                }

                // A tap reads the image list stored under tag_second on the tapped cell and opens
                // the gallery at that position.
                itemContainer.findViewById<GridView>(R.id.images).setOnItemClickListener { _, clickedView, position, _ ->

                    startActivity((clickedView.getTag(R.id.tag_second) as List<String>)
                            .let { gallery(position, 2, it) })

                }

                if (imageAdapter != null) {

                    imageAdapter!!.setItemWidth(imageSize)

                }

                // The grid fills the width at a fixed height.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight)
                itemContainer.findViewById<GridView>(R.id.images).layoutParams = layoutParams
                itemContainer.findViewById<GridView>(R.id.images).visibility = View.VISIBLE

            }

        }

        private fun showAudios(audios: List<AudioItem>) {

            itemContainer.findViewById<LinearLayout>(R.id.container_audio).visibility = if (audios.isEmpty()) View.GONE else View.VISIBLE
            // Old clips are cleared first, because the container may belong to a recycled row.
            itemContainer.findViewById<LinearLayout>(R.id.container_audio).removeAllViews()

            if (!audios.isEmpty()) {

                audios.forEach { audioItem ->
                    showAudiosView(audioItem, itemContainer.findViewById<LinearLayout>(R.id.container_audio))
                }

            }

        }

        /**
         * Adds one 80dp-wide audio chip showing its duration in seconds, followed by a 14dp white
         * spacer.
         */
        fun showAudiosView(audio: AudioItem, container: LinearLayout) {

            val audioView = layoutInflater.inflate(R.layout.item_notice_audio, null)

            audioView.findViewById<TextView>(R.id.duration).text = StringUtils.format("%d''", audio.duration)

            audioView.setTag("")

            audioView.layoutParams = LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 80f), ViewGroup.LayoutParams.WRAP_CONTENT)

            // The clip path is read from tag_first when tapped, and it is set just below, before
            // the chip is added to the container.
            audioView.setOnClickListener { view ->
                val path = view.getTag(R.id.tag_first) as String

                if (audioPlayer != null) {

                    audioPlayer!!.playAudioFromUrl(path, view.findViewById(R.id.icon), R.drawable.anime_audio_notice)

                }

            }

            audioView.setTag(R.id.tag_first, audio.path)

            container.addView(audioView)

            val divider = View(activity)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 14f))

            divider.layoutParams = layoutParams

            divider.setBackgroundColor(Color.parseColor("#ffffffff"))

            container.addView(divider)
        }
    }
}
