/*
 * Shows the students of one reading task class by class, and lets the user switch class from a
 * drop-down title. onCreate reads the task id, hooks up the title and the grid adapter, then
 * loadAllData fetches the task's classes; fillClasses stores them and selects the first, and
 * classChanged puts that class's alias in the title and its students in the grid. The choice
 * dialog lists myClasses, and tapping a row reads the ClassItem kept in the row's tag, closes the
 * dialog and calls classChanged again. Tapping a student opens TeacherWrongBookByStudentActivity
 * with that student and the selected class's subject name.
 */
package cn.norrozo.rrt.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.ClassItem
import cn.norrozo.rrt.data.bean.NoticeClassMember
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.notice.ClassMember
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.v1.ui.R

import java.util.HashMap

/**
 * 学生阅读任务的学生反馈列表
 */
class TaskResponseGridActivity : BaseActivity() {
    var adapter: MyAdapter? = null
    var classItem: ClassItem? = null
    /**
     * Pixel size for the current user's own avatar: 50 dp converted in onCreate and passed only to
     * GlideTools.myAvatar.
     */
    internal var avatarViewSize: Int = 0
    val m: Map<Long, List<ClassMember>> = HashMap()
    /**
     * Filled from the "taskId" extra in onCreate before loadAllData sends it.
     */
    private var taskId: String = ""
    /**
     * The same list instance is handed to every ChoiceAdapter, so fillClasses clears and refills
     * it instead of replacing it.
     */
    internal var myClasses = ArrayList<ClassItem>()
    /**
     * Rebuilt on each chooseClass call; choiceClick dismisses whichever dialog is current.
     */
    var choiceDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = intent.getStringExtra("taskId")
        avatarViewSize = DensityUtil.dip2px(activity, 50f)
        setContentView(R.layout.activity_teacher_wrong_book)
        setMyTitle("检查阅读任务")
        val titleView = layoutInflater.inflate(R.layout.title_drop_down, null)
        // The inflated title_drop_down view holds the label_text view that classChanged later
        // writes the class alias into.
        myTitle.setCustomAction(titleView)
        titleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chooseClass()
            }
        })

        // The adapter must exist before loadAllData, because the callback ends in classChanged,
        // which fills it.
        adapter = MyAdapter(activity)
        val gridView = findViewById<View>(R.id.grid_view) as GridView
        gridView.adapter = adapter
        loadAllData()

    }

    private fun fillClasses(value: List<ClassItem>) {
        myClasses.clear()
        myClasses.addAll(value)
        // an empty class list leaves no class selected
        classItem = value.firstOrNull()
        classChanged()
    }

    private fun loadAllData() {
        val result = Network.getWrongBookApi().taskClassList(taskId)
        val cb = object : DataCallback<List<ClassItem>> {

            override fun call(value: List<ClassItem>) {
                fillClasses(value)
            }

        }
        loadHttp(result, cb)
    }

    fun classChanged() {
        // With no selection, for example after an empty class list, the title label and grid keep
        // their previous contents.
        if (classItem != null) {
            val labelView = myTitle.findViewById<TextView>(R.id.label_text)
            labelView.text = classItem!!.classAlias
            adapter?.setList(classItem!!.students)
        }
    }

    inner class MyAdapter(context: Context) : AeduAdapter<NoticeClassMember>(context) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {

            var convertView = convertView
            var holder: ViewHolder? = null
            // A new row inflates its layout and stores its holder under tag_first; a recycled row
            // reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_contact_group, null)
                holder = ViewHolder(convertView)
                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            // Binding runs on every call, so a recycled row shows the student at the new position.
            holder!!.display(getItem(position))
            return convertView
        }
    }

    inner class ViewHolder(convertView: View) : AeduViewHolder<NoticeClassMember>(convertView) {
        private val headImage: ImageView? = convertView.findViewById(R.id.contact_group_member_head) as ImageView?
        private val nickName: TextView? = convertView.findViewById(R.id.contact_group_member_name) as TextView?


        override fun display(t: NoticeClassMember) {
            super.display(t)
            nickName?.setText(t.studentName)
            val normal = getColorr(R.color.gray)
            val sel = getColorr(R.color.app_theme)
            // Submitted students get the theme colour and the rest gray, so the grid shows who has
            // handed in.
            this.nickName?.setTextColor(if (t.isSubmit) sel else normal)
            if (headImage != null) {
                // The current user's avatar is loaded by size, while everyone else's is looked up
                // by studentId.
                if (UserManager.isMyself(t.studentId))
                    GlideTools.myAvatar(glide, headImage, avatarViewSize)
                else
                    GlideTools.avatar(glide, headImage, t.studentId)
            }
        }

        override fun itemClick(t: NoticeClassMember) {
            val intent = Intent(activity, TeacherWrongBookByStudentActivity::class.java)
            // The student travels as the string form of a ClassMember built from the id and name.
            intent.putExtra("student", ClassMember(t.studentId).apply { userName = t.studentName }.toString())
            intent.putExtra("subjectName", classItem?.subjectName)
            startActivity(intent)
        }
    }


    private fun chooseClass() {
        choiceDialog = Dialog(activity,
                R.style.MyDialog)
        val layoutInflater = activity.layoutInflater
        val view = layoutInflater.inflate(
                R.layout.dialog_class_choice, null)
        // In child mode the dialog header is recoloured before its text is set.
        if (isChild)
            view.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child))
        val titleView: TextView = view.findViewById<View>(R.id.title) as TextView
        titleView.text = "选择班级"
        val listView = view.findViewById<View>(R.id.listView) as ListView
        listView.adapter = ChoiceAdapter(activity, myClasses)
        choiceDialog?.setContentView(view)
        // The window's attributes are copied and only the width is changed, widening the dialog to
        // the screen width.
        val params = WindowManager.LayoutParams()
        params.copyFrom(choiceDialog?.window!!.attributes)
        params.width = DensityUtil.screenWidth
        choiceDialog?.window!!.attributes = params
        showDialog(choiceDialog)
    }

    private inner class ViewHolderClass {
        internal var container: View? = null
        internal var label: TextView? = null
        internal var divider: View? = null
    }

    private inner class ChoiceAdapter(context: Context, data: ArrayList<ClassItem>) : AeduAdapter<ClassItem>(context, data) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val vhc: ViewHolderClass
            if (convertView == null) {
                convertView = activity.layoutInflater.inflate(R.layout.item_class_choice, null)
                vhc = ViewHolderClass()
                vhc.container = convertView!!.findViewById(R.id.container_choice_item)
                vhc.label = convertView.findViewById(R.id.label) as TextView?
                vhc.divider = convertView.findViewById(R.id.divider)
                // Every row shares one listener and learns its class from the container's tag, not
                // from its position.
                vhc.container?.setOnClickListener(choiceClick)
                convertView.tag = vhc
            } else
                vhc = convertView.tag as ViewHolderClass
            val item = getItem(position)
            // The tag is set on every bind so a recycled row reports the class it now shows.
            vhc.container?.tag = item
            vhc.label?.text = item.classAlias
            // The last row hides its divider; with three classes, position 2 is INVISIBLE and
            // positions 0 and 1 are VISIBLE.
            vhc.divider?.visibility = if (position == count - 1) View.INVISIBLE else View.VISIBLE
            return convertView
        }
    }

    private val choiceClick = object : View.OnClickListener {
        override fun onClick(v: View) {

            choiceDialog?.dismiss()
            // The tag holds the ClassItem set when the row was bound, and it becomes the new
            // selection.
            classItem = v.tag as ClassItem
            classChanged()

        }
    }
}
