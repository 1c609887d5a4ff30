/*
 * Shows a paged list of tasks from the wrong-book API and opens a task's detail screen when a row
 * is tapped. newInstance puts the status label and mode into the arguments, and loadData reads
 * them to pick the student or teacher request. Results go through fillData, which colours each
 * task before handing the page to NewPullList, whose adapter draws rows with ViewHolder. In bin
 * mode each row shows a check icon, and every adapter notify reports the checked tasks to the
 * Reporter.
 */
package cn.norrozo.rrt.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.ApiTask
import cn.norrozo.rrt.data.bean.TaskDetail
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.widget.CircleView
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class TaskListFragment : BaseFragment(), NewPullList.LoadListener {
    /**
     * Sent only with the student list request; nothing here assigns it, so it stays null unless a
     * caller sets it.
     */
    var subjectId: Long? = null
    var mode: Int = 0
    /**
     * Replaced in initView by a list bound to the root view; refresh and loadData expect that to
     * have happened first.
     */
    private var pullList = NewPullList<ApiTask>()
    var adapter: MyAdapter? = null
    var binMode = false

    /**
     * Gets the currently checked tasks after every MyAdapter.notifyDataSetChanged, so it always
     * sees the whole selection, not a single change.
     */
    var reporter: Reporter? = null

    /**
     * Leaving bin mode unchecks every task, which also notifies and reports an empty selection;
     * entering it only redraws so the check icons appear.
     */
    fun binModeChanged(on: Boolean) {
        binMode = on
        if (!binMode)
            adapter?.clearCheck()
        else
            adapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing if called before initView has created the adapter.
     */
    fun removeTasks(data: List<ApiTask>) {
        adapter?.remove(data)
    }

    fun refresh() {
        pullList.clearAndrefresh()
    }

    override fun loadData() {
        // Throws if the fragment was built without arguments, so create it through newInstance.
        val status = arguments!!.getString("status")
        val mode = arguments!!.getInt("mode")
        // Mode 1 means the student list; any other mode uses the teacher list, and mode 3 sets
        // that request's boolean flag.
        if (mode == 1) {
            // map the status label to the student list's status id
            val st = when (status) {
                "进行中" -> 0
                "已完成" -> 1
                "已结束" -> 2
                else -> 0
            }
            activity.http(Network.getWrongBookApi().studentTaskList(st, subjectId, pullList.pageIndex, pullList.pageSize), object : DataCallback<List<ApiTask>> {
                override fun call(data: List<ApiTask>) {
                    // Student status 1 marks each task finished, which picks the done colour in
                    // display and is passed on to the detail screen.
                    if (st == 1) {
                        data.forEach {
                            it.finished = true
                        }
                    }
                    fillData(data)
                }
            }, pullList)
        } else {
            // map the status label to the teacher list's status id
            val st = when (status) {
                "进行中" -> 0
                "已结束" -> 1
                else -> 0
            }
            activity.http(Network.getWrongBookApi().teacherTaskList(st, mode == 3, pullList.pageIndex, pullList.pageSize), object : DataCallback<List<ApiTask>> {
                override fun call(data: List<ApiTask>) {
                    fillData(data)
                }
            }, pullList)
        }
    }

    private fun fillData(data: List<ApiTask>) {
        // assign colours to tasks by cycling through the palette
        val cs = "f9a809 3ad36b fc3100 01e4b8".split(" ")
        // Colours cycle by position within each page, e.g. index 5 gives 5 % 4 = 1, which is the
        // second palette entry; each page restarts at the first.
        data.mapIndexed { index, apiTask ->
            apiTask.color = Color.parseColor("#" + cs[index % cs.size])
        }
        pullList.setData(data)
    }

    override fun init() {
        resLayout = R.layout.fragment_task_list
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page on every resume, so returning from a detail screen shows
        // fresh data.
        pullList.clearAndrefresh()
    }

    override fun initView(rootview: View) {
        pullList = NewPullList(rootview, this, true, 10)
        pullList.setShowEmpty(true)
        adapter = MyAdapter(activity)
        pullList.setAdapter(adapter)
    }

    private fun taskDetail(t: ApiTask) {
        // The role is checked here and again for the target screen, so both the request and the
        // activity match the same user type.
        val sources = if (UserManager.isTeacherOrLeader()) {
            Network.getWrongBookApi().taskTeacherDetail(t.planId)
        } else {
            Network.getWrongBookApi().taskStudentDetail(t.planId)
        }
        activity.loadHttp(sources, object : DataCallback<TaskDetail> {
            override fun call(data: TaskDetail) {
                // Copies the flag set on the list row, since loadData may have set it locally from
                // the list status.
                data.finished = t.finished
                val cls = if (UserManager.isTeacherOrLeader())
                    ServerTaskDetailActivity::class.java
                else
                    ClientTaskDetailActivity::class.java
                val intent = Intent(activity, cls)

                intent.putExtra("planId", t.planId)
                intent.putExtra("finished", data.finished)
                intent.putExtra("task_detail_json", data.toString())
                startActivity(intent)
            }
        })

    }

    interface Reporter {
        fun checkItems(data: List<ApiTask>)
    }

    inner class MyAdapter(context: Context) : AeduAdapter<ApiTask>(context) {

        /**
         * Reuses recycled rows by keeping the ViewHolder in the tag_first tag of the row view.
         */
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_task, null)
                holder = ViewHolder(convertView)
                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }

        fun checkedItems(): List<ApiTask> {
            return list.filter { it.checked }
        }

        fun clearCheck() {
            list.forEach {
                it.checked = false
            }
            notifyDataSetChanged()
        }

        /**
         * Overridden so each notify, including the one in clearCheck, also sends the checked tasks
         * to the reporter.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            reporter?.checkItems(checkedItems())
        }
    }

    inner class ViewHolder(view: View) : AeduViewHolder<ApiTask>(view) {
        private val check: ImageView = view.findViewById(R.id.check)

        init {
            // Set once per holder; the task comes from the check view's tag, which display sets to
            // the bound task only in bin mode.
            check.setOnClickListener { view ->
                var task = view.getTag(R.id.tag_first) as ApiTask
                task.check()
                adapter?.update(task)
            }
        }

        override fun display(t: ApiTask) {
            super.display(t)
            itemContainer.findViewById<TextView>(R.id.text_publisher).text = StringUtils.format("发布者：%s",
                    t.pubUserName)

            itemContainer.findViewById<TextView>(R.id.text_content).text = t.title

            val count = StringUtils.format("已完成人数：<font color='#fd7201'>%d</font>/%d",
                    t.submitNum, t.totalNum)
            itemContainer.findViewById<TextView>(R.id.text_count).text = StringUtils.fromHtml(count)

            // A finished task is drawn as done even if onGoing would be true; tasks neither
            // finished nor ongoing are drawn as ended.
            if (t.finished) {
                itemContainer.findViewById<LinearLayout>(R.id.container_body).setBackgroundColor(Color.parseColor("#e9c080"))
                itemContainer.findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_done)
            } else if (t.onGoing()) {
                itemContainer.findViewById<LinearLayout>(R.id.container_body).setBackgroundColor(Color.parseColor("#b9e0f1"))
                itemContainer.findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_going)
            } else {
                itemContainer.findViewById<LinearLayout>(R.id.container_body).setBackgroundColor(Color.parseColor("#99e1b1"))
                itemContainer.findViewById<View>(R.id.icon_status).setBackgroundResource(R.drawable.task_end_)
            }

            itemContainer.findViewById<CircleView>(R.id.circle).setColor(t.color)
            itemContainer.findViewById<TextView>(R.id.text_time).text = t.timeSatusRemark

            val clock = itemContainer.findViewById<View>(R.id.clock)
            clock.visibility = View.VISIBLE

            // Outside bin mode the check icon is hidden, so its stale tag can't be clicked.
            check.visibility = if (binMode) {
                View.VISIBLE
            } else {
                View.GONE
            }

            if (binMode) {
                check.setTag(R.id.tag_first, t)
                check.setImageResource(
                        if (t.checked)
                            R.drawable.task_checked
                        else
                            R.drawable.task_check)
            }

        }

        override fun itemClick(t: ApiTask) {
            super.itemClick(t)
            taskDetail(t)
        }
    }

    companion object {

        /**
         * The filter must be one of the status labels loadData matches; any other value falls back
         * to status 0.
         */
        fun newInstance(filter: String, mode: Int): TaskListFragment {
            val args = Bundle()
            args.putString("status", filter)
            args.putInt("mode", mode)
            val fragment = TaskListFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
