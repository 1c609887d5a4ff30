/*
 * Shows one task, parsed from the "task_json" intent extra, as text fields plus optional
 * attachment, audio and image sections. onCreate creates the audio player, parses the task and
 * computes the image cell and grid sizes before fillTask builds the views, so that order must
 * hold. fillTask fills the text, then calls parseFiles and shows only the file groups that are
 * non-empty. One shared click listener sends taps to audio playback or document preview by the
 * tapped view's id, and playback stops in onPause.
 */
package cn.norrozo.rrt.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.SendNoticeImageAdapter
import cn.norrozo.rrt.data.bean.AudioItem
import cn.norrozo.rrt.data.bean.FeedbackMethod
import cn.norrozo.rrt.data.bean.TaskDetail
import cn.norrozo.rrt.utils.AudioPlayer
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.v1.ui.R

class TaskDetailActivity : BaseActivity() {
    private var taskDetail = TaskDetail()
    private var imageSize: Int = 0
    private var gridHeight: Int = 0
    private var audioPlayer: AudioPlayer? = null
    private val onItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // The tapped grid cell must carry its list of image URLs under tag_second, and the
            // item id is used as the gallery's start index.
            val imagesUrls = view.getTag(R.id.tag_second) as List<String>
            startActivity(gallery(id.toInt(), 2, imagesUrls))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioPlayer = AudioPlayer(activity)
        // The parsed task replaces the empty default, and every fill method reads it, so it must
        // be set before fillTask.
        taskDetail = JasonParsons.parseToObject(intent.getStringExtra("task_json"), TaskDetail::class.java)
        setContentView(R.layout.activity_task_detail)
        // four images per row, minus outer margins and item spacing
        val space = DensityUtil.dip2px(activity, 10f) * 2
        val spacing = DensityUtil.dip2px(activity, 5f) * 2
        // Example: a 1080px screen at 3x density gives 10dp = 30px, so space is 60, and 5dp =
        // 15px, so spacing is 30; the cell is (1080 - 60 - 30) / 4 = 247px.
        imageSize = (DensityUtil.screenWidth - space - spacing) / 4
        // The grid is fixed to one cell's height plus 2 × 8dp; with the example above that is 247
        // + 48 = 295px.
        gridHeight = imageSize + DensityUtil.dip2px(activity, 8f) * 2
        setMyTitle("任务详情")
        fillTask()
    }

    override fun onPause() {
        super.onPause()
        // Stops any clip still playing when the screen leaves the foreground.
        audioPlayer?.stopAudio()
    }

    private fun fillTask() {
        findViewById<TextView>(R.id.text_title).text = taskDetail.title
        findViewById<TextView>(R.id.text_author).text = StringUtils.fromHtml(
                StringUtils.format("发布者：<font color='#585858'>%s</font>", taskDetail.pubUserName))
        findViewById<TextView>(R.id.text_time).text = StringUtils.fromHtml(
                StringUtils.format("发布时间：<font color='#585858'>%s</font>-<font color='#585858'>%s</font>",
                        TimeUtils.onlyDate(taskDetail.startTime), TimeUtils.onlyDate(taskDetail.endTime)))
        findViewById<TextView>(R.id.text_content).text = taskDetail.body
        // Every enum value is checked and the last one whose id matches wins; with no match the
        // label stays empty.
        var feedback = ""
        FeedbackMethod.values().forEach {
            if (it.id == taskDetail.feedback) feedback = it.text
        }
        findViewById<TextView>(R.id.text_feedback).text =
                StringUtils.fromHtml(StringUtils.format("反馈方式：<font color='#585858'>%s</font>", feedback))
        // parseFiles must run before fileBundle is read below.
        taskDetail.parseFiles()

        val attaUrls = taskDetail.fileBundle.docs
        if (attaUrls.isNotEmpty()) {
            // Only the first document is shown, even when there are several.
            fillAttachment(attaUrls[0])
        }
        val audioItems = taskDetail.fileBundle.audios
        if (audioItems.isNotEmpty()) {
            fillAudio(audioItems)
        }
        val imageUrls = taskDetail.fileBundle.images
        if (imageUrls.isNotEmpty()) {
            showImages(imageUrls)
        }
    }

    private fun showImages(imagePaths: List<String>) {
        findViewById<GridView>(R.id.images).visibility = View.VISIBLE
        val adapter = SendNoticeImageAdapter(activity, imagePaths, glide).apply {
            itemWidth = imageSize
        }
        findViewById<GridView>(R.id.images).adapter = adapter
        findViewById<GridView>(R.id.images).onItemClickListener = onItemClickListener
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight)
        findViewById<GridView>(R.id.images).layoutParams = params
    }

    private fun fillAudio(audios: List<AudioItem>) {
        // Clears old rows so calling this again does not duplicate clips.
        findViewById<LinearLayout>(R.id.container_audio).removeAllViews()
        audios.forEach {
            showAudiosView(it)
        }
    }

    private fun showAudiosView(audio: AudioItem) {
        findViewById<LinearLayout>(R.id.container_audio).visibility = View.VISIBLE
        val container = LayoutInflater.from(activity).inflate(R.layout.item_notice_audio, null)
        val textView = container.findViewById<TextView>(R.id.title)
        // The duration is printed as an integer followed by two apostrophes.
        textView.text = StringUtils.format("%d''", audio.duration)
        container.tag = ""
        val width = DensityUtil.dip2px(activity, 120f)
        container.layoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.setOnClickListener(itemClick)
        // The audio path sits under the tag_first key, separate from the plain tag, and itemClick
        // reads it from there.
        container.setTag(R.id.tag_first, audio.path)
        findViewById<LinearLayout>(R.id.container_audio).addView(container)
        // A 14dp white spacer follows every clip, including the last.
        val emptyView = View(activity)
        val height = DensityUtil.dip2px(activity, 14f)
        emptyView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        emptyView.setBackgroundColor(Color.parseColor("#ffffffff"))
        findViewById<LinearLayout>(R.id.container_audio).addView(emptyView)
    }

    private fun fillAttachment(uri: String) {
        findViewById<LinearLayout>(R.id.container_asset).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.container_asset).removeAllViews()
        val container = layoutInflater.inflate(R.layout.item_notice_attachment, null)
        container.setOnClickListener(itemClick)
        // The plain tag holds the URI that itemClick passes to docPreview.
        container.tag = uri
        container.findViewById<TextView>(R.id.title).text = StringUtils.getFileName(uri)
        findViewById<LinearLayout>(R.id.container_asset).addView(container)
    }

    /**
     * This is a property, so it is built with the activity before onCreate runs. Taps on views
     * with ids other than audio or file do nothing.
     */
    private val itemClick = View.OnClickListener { v ->
        if (R.id.audio == v.id) {
            var audioUrl = v.getTag(R.id.tag_first) as String
            audioPlayer?.playAudioFromUrl(audioUrl, v.findViewById(R.id.icon), R.drawable.anime_audio_notice)
        } else if (R.id.file == v.id) {
            val uri = v.tag as String
            docPreview(uri)
        }
    }
}
