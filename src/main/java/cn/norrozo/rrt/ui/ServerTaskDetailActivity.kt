/*
 * Shows a teacher's view of one task plan: it loads the plan's detail, lays out the plan's classes
 * as wrapping rows of selectable labels, and lists the chosen class's students in a grid coloured
 * by whether each has submitted. onCreate wires the views and buttons, then calls taskDetail. Its
 * callback replaces classes, rebuilds the labels with fillClasses (which auto-selects the first
 * class), stores the detail and fills the text with fillBody. Selecting a label sets currentClass
 * and hands its students to StudentAdapter through changeClass.
 */
package cn.norrozo.rrt.ui

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.norrozo.rrt.data.bean.TaskClass
import cn.norrozo.rrt.data.bean.TaskDetail
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.notice.ClassMember
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class ServerTaskDetailActivity : BaseActivity() {

    private var adapter: StudentAdapter? = null
    /**
     * Null until a class label is clicked; its string form is what the feedback list receives as
     * class_json.
     */
    private var currentClass: TaskClass? = null
    private var classes: ArrayList<TaskClass> = ArrayList()
    /**
     * Holds a default-constructed TaskDetail until the load callback replaces it, so both buttons
     * read that default before the load completes.
     */
    private var taskDetail = TaskDetail()
    /**
     * Kept in the same order as classes, so index 0 is the first class's label; each view carries
     * its TaskClass under R.id.tag_first.
     */
    private val classViews = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_task_detail)
        setMyTitle("反馈详情")
        findViewById<View>(R.id.action_task_detail).setOnClickListener {
            startActivity(
                Intent(activity, TaskDetailActivity::class.java)
                    .putExtra("task_json", taskDetail.toString())
            )
        }
        findViewById<ImageView>(R.id.arrow_class).visibility = View.VISIBLE
        // Five spans per row, scrolling vertically, so student names appear five across.
        val manager = StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        adapter = StudentAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<View>(R.id.action_class).setOnClickListener {
            // Opening the feedback list only makes sense once someone has submitted, so a zero
            // submitNum stops here with a toast.
            if (taskDetail.submitNum == 0) {
                toast("还没有人反馈")
                return@setOnClickListener
            }
            startActivity(
                Intent(activity, TaskFeedbackListActivity::class.java)
                    .putExtra("class_json", currentClass.toString())
                    .putExtra("classes_json", JasonParsons.parseToString(classes))
                    .putExtra("planId", intent.getStringExtra("planId"))
            )
        }
        // The planId extra drives the load; the screen stays empty until the callback runs.
        taskDetail()
    }

    private fun taskDetail() {
        val planId = intent.getStringExtra("planId")
        loadHttp(Network.getWrongBookApi().taskTeacherDetail(planId),
            object : DataCallback<TaskDetail> {
                override fun call(data: TaskDetail) {
                    classes.clear()
                    // Classes are replaced, not merged, so a repeated load does not duplicate
                    // labels.
                    classes.addAll(data.classItems)
                    fillClasses()
                    taskDetail = data
                    // The finished flag comes from the launching intent, overwriting whatever the
                    // response held for it.
                    taskDetail.finished = intent.getBooleanExtra("finished", false)
                    fillBody()
                }
            })
    }

    private fun fillBody() {
        findViewById<TextView>(R.id.text_time).text = taskDetail.timeSatusRemark
        findViewById<TextView>(R.id.text_content_detail).text = taskDetail.body
        findViewById<TextView>(R.id.text_content).text = taskDetail.title
        // For 3 of 40 submitted this gives "已完成人数：3/40" with the 3 shown in orange once parsed as
        // HTML.
        val content =
            StringUtils.format(
                "已完成人数：<font color='#fd7201'>%d</font>/%d",
                taskDetail.submitNum,
                taskDetail.totalNum
            )
        findViewById<TextView>(R.id.text_count).text = StringUtils.fromHtml(content)
        // Finished takes priority over ongoing; anything else gets the ended icon.
        if (taskDetail.finished)
            findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_done)
        else if (taskDetail.onGoing())
            findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_going)
        else
            findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_end_)
    }

    private fun fillClasses() {
        // Clearing both the container and classViews lets a reload rebuild the rows from scratch.
        findViewById<LinearLayout>(R.id.container_class).removeAllViews()
        classViews.clear()
        var linearLayout = LinearLayout(this)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, DensityUtil.dp2px(10F), 0, 0)
        linearLayout.layoutParams = lp
        findViewById<LinearLayout>(R.id.container_class).addView(linearLayout)
        // Usable row width is the screen width minus 20dp.
        val width = screenWidth - DensityUtil.dp2px(20F)
        var available = width
        var lp2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // One LayoutParams instance, with a 10-pixel right margin, is shared by every label.
        lp2.setMargins(0, 0, 10, 0)
        classes.forEach {
            val textView = AppCompatTextView(activity)
            val padding = DensityUtil.dp2px(10f)
            textView.setPadding(padding, padding, padding, padding)
            textView.text = it.classAlias
            // Measuring with unspecified specs yields the label's natural width, which the
            // row-wrapping check below relies on.
            textView.measure(0, 0)
            textView.layoutParams = lp2
            textView.setTag(R.id.tag_first, it)
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView, 10, 18, 1, TypedValue.COMPLEX_UNIT_SP)
            // Highlights only the label whose tag equals the clicked class, resets every other
            // label, and then refreshes the grid.
            textView.setOnClickListener {
                val temp = it.getTag(R.id.tag_first) as TaskClass
                currentClass = temp
                classViews.forEach {
                    val tag = it.getTag(R.id.tag_first) as TaskClass
                    it.setBackgroundColor(getColorr(if (temp == tag) R.color.app_theme else R.color.transparent))
                    it.setTextColor(getColorr(if (temp == tag) R.color.white else R.color.gray_i))
                }
                changeClass()
            }
            // start a new row when the label no longer fits in the current one
             if (available < textView.measuredWidth) {
                 linearLayout = LinearLayout(this)
                 linearLayout.layoutParams = lp
                 linearLayout.addView(textView)
                findViewById<LinearLayout>(R.id.container_class).addView(linearLayout)
                 available = width - (textView.measuredWidth + DensityUtil.dp2px(10F))
            } else {
                 available -= textView.measuredWidth + DensityUtil.dp2px(10F)
                linearLayout.addView(textView)
            }
            classViews.add(textView)
        }
        // Selects the first class so the grid is filled right after loading.
        classViews[0].performClick()
    }

    private fun changeClass() {
        // With no class selected, the grid gets an empty list.
        adapter?.data = currentClass?.studentItems ?: ArrayList<ClassMember>()
        adapter?.notifyDataSetChanged()
    }

    inner class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.label)
    }

    private inner class StudentAdapter : RecyclerView.Adapter<StudentViewHolder>() {
        var data: List<ClassMember> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
            // Inflated without a parent, so the item's root layout parameters are not applied.
            val view = layoutInflater.inflate(R.layout.item_task_student_name, null)
            return StudentViewHolder(view)
        }

        override fun getItemCount() = data.size

        /**
         * Every row uses the same layout, so there is one view type.
         */
        override fun getItemViewType(position: Int) = 0

        override fun onBindViewHolder(viewHolder: StudentViewHolder, position: Int) {
            val member = data.get(position)
            // Submitted students get a green fill with white text; the others get a gray outline
            // with gray text.
            viewHolder.text.setBackgroundResource(if (member.isSubmit) R.drawable.solid_green else R.drawable.stroke_gray)
            viewHolder.text.setTextColor(getColorr(if (member.isSubmit) R.color.white else R.color.gray_i))
            viewHolder.text.text = member.userName
        }
    }
}
