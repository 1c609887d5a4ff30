/*
 * Shows a paged list of students' feedback for one task plan within one class, and lets the user
 * switch classes from a dialog. onCreate reads the plan id, the current class and all classes from
 * intent extras. It then builds a NewPullList bound to MyAdapter, with this activity as its
 * LoadListener, and starts a refresh. loadData fetches the feedback for planId and currentClass,
 * parses each item's files and hands the list to pullList. Picking a class in the dialog replaces
 * currentClass and refreshes, and one AudioPlayer shared by every row is stopped in onPause.
 */
package cn.norrozo.rrt.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.adapter.SendNoticeImageAdapter
import cn.norrozo.rrt.data.bean.ApiTaskByStudent
import cn.norrozo.rrt.data.bean.AudioItem
import cn.norrozo.rrt.data.bean.TaskClass
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.utils.AudioPlayer
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

import java.util.ArrayList

class TaskFeedbackListActivity : BaseActivity(), NewPullList.LoadListener {


    /**
     * Kept in a field so ViewHolderClass.itemClick can dismiss it after a pick; chooseClass builds
     * a new dialog on every call.
     */
    private var choiceDialog: Dialog? = null
    /**
     * Filled once in onCreate from "classes_json"; the same list backs every ChoiceAdapter the
     * dialog creates.
     */
    private val classes = arrayListOf<TaskClass>()
    /**
     * loadData dereferences this with !!, so it must be set from "class_json" before the first
     * refresh; itemClick replaces it later.
     */
    private var currentClass: TaskClass? = null
    /**
     * Placeholder only: onCreate replaces it with a list bound to the content view before any
     * load.
     */
    private var pullList: NewPullList<ApiTaskByStudent> = NewPullList<ApiTaskByStudent>()
    /**
     * A single player for all rows, so every audio click goes through the same instance, and
     * onPause can stop whatever is playing.
     */
    private var audioPlayer: AudioPlayer? = null
    private var planId: String = ""

    override fun loadData() {
        // The request is keyed by planId and the current class's classId, so changing either needs
        // a fresh clearAndrefresh to show matching rows.
        http(Network.getWrongBookApi().taskFeedbackList(planId, true,currentClass!!.classId), object : DataCallback<List<ApiTaskByStudent>> {
            override fun call(t: List<ApiTaskByStudent>) {

                // Parses every item before handing the list over, because ViewHolder.display reads
                // fileBundle.images and fileBundle.audios directly.
                t.forEach {
                    it.parseFiles()
                }

                pullList.setData(t)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when the screen leaves the foreground, so audio does not keep playing
        // behind another activity.
        audioPlayer?.stopAudio()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any row can be bound, since audio click handlers call it.
        audioPlayer = AudioPlayer(activity)
        setContentView(R.layout.activity_feedback_list)
        // Order matters: currentClass, classes and planId are read before the title is set and
        // before clearAndrefresh triggers loadData.
        currentClass = JasonParsons.parseToObject(intent.getStringExtra("class_json"), TaskClass::class.java)
        classes.addAll(JasonParsons.parseToList(intent.getStringExtra("classes_json"), Array<TaskClass>::class.java))
        planId=intent.getStringExtra("planId")

        setMyTitle(currentClass?.classAlias)
        myTitle.findViewById<TextView>(R.id.title_pop).visibility = View.VISIBLE
        // Tapping the title text opens the class chooser; title_pop is made visible as the cue
        // that the title is tappable.
        myTitle.findViewById<TextView>(R.id.tv_titler_content).setOnClickListener { chooseClass() }
        pullList = NewPullList(findViewById(android.R.id.content), this, true, 10)
        pullList.setAdapter(MyAdapter(this.activity))
        // Clears any rows and starts the first load for the class passed in.
        pullList.clearAndrefresh()
    }

    private fun chooseClass() {
        choiceDialog = Dialog(activity, R.style.MyDialog)
        val view = activity.layoutInflater.inflate(R.layout.dialog_class_choice, null)

        if (isChild) {
            view.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child))
        }

        view.findViewById<TextView>(R.id.title).text = "选择班级"
        val listView = view.findViewById<ListView>(R.id.listView)
        listView.adapter = ChoiceAdapter(activity, classes)
        choiceDialog!!.setContentView(view)
        // Copies the dialog window's current attributes, so only the width changes, and that width
        // is the full screen width.
        val params = WindowManager.LayoutParams()
        params.copyFrom(choiceDialog!!.window!!.attributes)
        params.width = DensityUtil.screenWidth
        choiceDialog!!.window!!.attributes = params
        showDialog(choiceDialog)
    }

    /**
     * Updates the title first, then clears and reloads, so rows from the previous class are not
     * kept next to the new ones.
     */
    private fun classChanged() {
        setMyTitle(currentClass?.classAlias)
        pullList.clearAndrefresh()
    }

    /**
     * Recycles row views through the R.id.tag_first tag; each bind shows the class at that
     * position.
     */
    private inner class ChoiceAdapter(context: Context, data: ArrayList<TaskClass>) : AeduAdapter<TaskClass>(context, data) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val vhc: ViewHolderClass

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_choice, null)
                vhc = ViewHolderClass(convertView)
                convertView!!.setTag(R.id.tag_first, vhc)
            } else {
                vhc = convertView.getTag(R.id.tag_first) as ViewHolderClass
            }
            vhc.display(getItem(position))
            return convertView
        }
    }


    /**
     * Always reports view type 0, so every feedback row uses the same item_task_student layout and
     * its ViewHolder can be reused anywhere.
     */
    inner class MyAdapter(context: Context) : AeduAdapter<ApiTaskByStudent>(context) {
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_task_student, null)
                holder = ViewHolder(convertView)
                convertView.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }
    }


    inner class ViewHolder(view: View) : AeduViewHolder<ApiTaskByStudent>(view) {
        var imageAdapter: SendNoticeImageAdapter? = null
        /**
         * Both sizes are computed once in init and reused for every bind of this holder.
         */
        var imageSize: Int
        var gridHeight: Int

        override fun display(t: ApiTaskByStudent) {
            super.display(t)
            itemContainer.findViewById<LinearLayout>(R.id.container_es).visibility=View.VISIBLE
            GlideTools.avatar(glide, itemContainer.findViewById<ImageView>(R.id.image_sender), t.userId)
            itemContainer.findViewById<TextView>(R.id.label_sender).text = t.userName

            itemContainer.findViewById<TextView>(R.id.label_body).text = t.body

            showImages(t.fileBundle.images)
            showAudios(t.fileBundle.audios)
        }

        private fun showAudios(audios: MutableList<AudioItem>) {
            // Recycled rows still hold the previous item's clips, so the container is hidden or
            // shown and then emptied before new views are added.
            itemContainer.findViewById<LinearLayout>(R.id.container_audio).visibility = if (audios.isEmpty()) View.GONE else View.VISIBLE
            itemContainer.findViewById<LinearLayout>(R.id.container_audio).removeAllViews()
            if (audios.isNotEmpty()) {
                for (audio in audios) {
                    showAudiosView(audio, itemContainer.findViewById<LinearLayout>(R.id.container_audio))
                }
            }
        }

        fun showAudiosView(audio: AudioItem, container: LinearLayout) {
            val view = layoutInflater.inflate(R.layout.item_notice_audio, null)
            view.findViewById<TextView>(R.id.label).text = StringUtils.format("%d''", audio.duration)
            view.tag = ""
            val width = DensityUtil.dip2px(activity, 80f)
            view.layoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Reads the URL stored under tag_first below, which is this clip's path, not
                    // the plain tag set above.
                    val url = v.getTag(R.id.tag_first) as String
                    val icon = v.findViewById<View>(R.id.icon)
                    audioPlayer?.playAudioFromUrl(url, icon, R.drawable.anime_audio_notice)
                }
            })


            // Each clip view stores its own path, so one shared listener shape can play the right
            // file.
            view.setTag(R.id.tag_first, audio.path)
            container.addView(view)


            // A 14dp white spacer follows every clip, including the last one.
            val spacer = View(activity)
            spacer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 14f))
            spacer.setBackgroundColor(Color.parseColor("#ffffffff"))
            container.addView(spacer)

        }


        private fun showImages(images: MutableList<String>) {
            if (images.isEmpty()) {
                itemContainer.findViewById<GridView>(R.id.images).visibility = View.GONE
            } else {
                // The adapter is made once per holder; later binds swap its list and notify,
                // instead of building a new adapter.
                if (imageAdapter == null) {
                    imageAdapter = SendNoticeImageAdapter(activity, images, glide)
                    itemContainer.findViewById<GridView>(R.id.images).adapter = imageAdapter
                } else {
                    imageAdapter!!.setList(images)
                    imageAdapter!!.notifyDataSetChanged()
                }

                itemContainer.findViewById<GridView>(R.id.images).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    val urls = view.getTag(R.id.tag_second) as MutableList<String>
                    val intent = gallery(position, 2, urls)
                    startActivity(intent)
                }
                imageAdapter?.setItemWidth(imageSize)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight)
                itemContainer.findViewById<GridView>(R.id.images).layoutParams = params
                itemContainer.findViewById<GridView>(R.id.images).visibility = View.VISIBLE
            }
        }

        /**
         * Example with screenWidth 1080 and both converters at density 3: padding 60, spacing 30,
         * imageSize (1080-60-30)/4 = 247 after integer division, mTop 24, gridHeight 247+48 = 295.
         */
        init {
            val allPadding = DensityUtil.dip2px(activity, 10f) * 2
            val allSpacing = DensityUtil.dip2px(activity, 5f) * 2
            imageSize = (DensityUtil.screenWidth - allPadding - allSpacing) / 4
            val mTop = DensityUtil.dp2px(8f)
            val allMtop = mTop * 2
            gridHeight = imageSize + allMtop
        }
    }

    private inner class ViewHolderClass(view: View) : AeduViewHolder<TaskClass>(view) {
        override fun display(t: TaskClass) {
            super.display(t)
            itemContainer.findViewById<TextView>(R.id.label_name).text = t.classAlias
            // The class flagged lastOne hides its divider but keeps its space, because INVISIBLE
            // is used instead of GONE.
            itemContainer.findViewById<View>(R.id.divider).visibility = if (t.lastOne) View.INVISIBLE else View.VISIBLE
        }

        override fun itemClick(t: TaskClass) {
            super.itemClick(t)
            choiceDialog?.dismiss()
            // currentClass is set before classChanged, so the reload it triggers requests the
            // newly chosen classId.
            currentClass = t
            classChanged()

        }
    }
}
