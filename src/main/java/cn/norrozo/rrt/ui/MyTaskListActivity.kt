/*
 * Shows a paged list of reading tasks and lets the user filter it by status. loadData picks the
 * teacher or student endpoint by role, passes the current statusId and paging values from
 * pullList, and hands the results back to pullList, which feeds MyAdapter. The filter dialog lists
 * status labels for the user's role, and choiceClick turns the tapped label into statusId before
 * asking the list to clear and refresh. Rows open the detail or comment screen for a result, and
 * onActivityResult marks the returned task finished in the adapter.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.ReadingDetail
import cn.norrozo.rrt.data.bean.ReadingTask
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class MyTaskListActivity : BaseActivity(), NewPullList.LoadListener {
    private var adapter: MyAdapter? = null
    var choiceDialog: Dialog? = null
    /**
     * Stays null for "全部" or any label without a mapping, and is sent as-is to both task
     * endpoints.
     */
    private var statusId: Int? = null
    /**
     * Computed once when the activity is constructed; it picks both the label set in filter and
     * the label-to-id mapping in choiceClick.
     */
    private val studentMode = UserManager.isStudent() || UserManager.isParent()
    /**
     * Replaced in onCreate by a list bound to the content view, so loadData reads its page index
     * and size from that replacement.
     */
    private var pullList: NewPullList<ReadingTask> = NewPullList()

    /**
     * Teachers and leaders get taskListTeacher, everyone else gets mytask; both callbacks pass the
     * page, possibly null, to pullList.setData.
     */
    override fun loadData() {
        if (UserManager.isTeacherOrLeader()) {
            http(Network.getWrongBookApi().taskListTeacher(statusId,pullList.pageIndex,pullList.pageSize), object : DataCallback<List<ReadingTask>> {
                override fun call(datas: List<ReadingTask>?) {
                    pullList.setData(datas)
                }
            })
        } else {
            http(Network.getWrongBookApi().mytask(statusId,pullList.pageIndex,pullList.pageSize), object : DataCallback<List<ReadingTask>> {
                override fun call(datas: List<ReadingTask>?) {
                    pullList.setData(datas);
                }
            });
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task_list);
        if (UserManager.isTeacherOrLeader()) {
            setMyTitle("任务列表");
        } else {
            setMyTitle("我的阅读任务");
        }
        val actionView = layoutInflater.inflate(R.layout.title_student_task, null);
        if (isChild) {
            actionView.setBackgroundColor(Color.TRANSPARENT);
        }
        myTitle.setCustomAction(actionView);
        actionView.findViewById<ImageView>(R.id.action_task_static).visibility = View.GONE;
        actionView.findViewById<ImageView>(R.id.action_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                filter();
            }
        });
        // The activity passes itself as the load listener, which is how the list reaches loadData.
        pullList = NewPullList<ReadingTask>(findViewById(android.R.id.content), this, false, 10);
        pullList.setShowEmpty(true);
        adapter = MyAdapter(activity)
        pullList.setAdapter(adapter);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only edits launched with RequestCode.Item_Edit that returned RESULT_OK are handled; an
        // absent or empty "json" extra is ignored.
        if (RequestCode.Item_Edit == requestCode && Activity.RESULT_OK == resultCode) {
            var str = data?.getStringExtra("json") ?: "";
            if (str.length > 0) {
                // The same extra is read a second time and parsed into a ReadingTask, which
                // finishTask then matches by equality.
                var task = JasonParsons.parseToObject(data?.getStringExtra("json"), ReadingTask::class.java)
                if (null != adapter) {
                    adapter?.finishTask(task);
                }
            }
        }
    }

    private fun filter() {
        choiceDialog = Dialog(activity, R.style.MyDialog)
        val dv = activity.layoutInflater.inflate(R.layout.dialog_class_choice, null);
        if (isChild) {
            dv.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child));
        }
        dv.findViewById<TextView>(R.id.title).setText("选择状态");
        val listView = dv.findViewById<ListView>(R.id.listView)
        // choiceClick maps by exact text, so these labels must match the strings in its when
        // branches; the order only sets the display order.
        var sList = arrayOf("全部", "待完成", "已完成", "已过期").toList()
        if (!studentMode) {
            sList = arrayOf("全部", "进行中", "已截止", "未开始").toList()
        }
        val list = arrayListOf<String>()
        list.addAll(sList)
        listView.adapter = ChoiceAdapter(activity, list)
        choiceDialog?.setContentView(dv)
        val layoutParams = WindowManager.LayoutParams()
        // Copies the dialog's current window attributes so that only the width changes; a dialog
        // without a window throws here.
        layoutParams.copyFrom(choiceDialog?.window?.attributes ?: throw NullPointerException())
        layoutParams.width = DensityUtil.screenWidth
        (choiceDialog?.window ?: throw NullPointerException()).attributes = layoutParams
        showDialog(choiceDialog)
    }

    /**
     * Shared by every row of ChoiceAdapter, which stores the row's label in the view tag. For
     * example, a student tapping "已完成" gives statusId 1, while a teacher tapping "全部" gives null.
     */
    private val choiceClick = View.OnClickListener {
        choiceDialog?.dismiss();
        var str = it.tag as String;
        if (studentMode) {
            statusId = when (str) {
                "待完成" -> 0;
                "已完成" -> 1;
                "已过期" -> 2;
                else -> null;
            }
        } else {
            statusId = when (str) {
                "进行中" -> 0;
                "已截止" -> 1;
                "未开始" -> 2;
                else -> null;
            }
        }
        pullList.clearAndrefresh();
    };

    inner class MyAdapter(context: Context) : AeduAdapter<ReadingTask>(context) {
        /**
         * Derives day headers before each redraw. For a startTime in "yyyy-MM-dd HH:mm" form,
         * characters 5–7 and 8–10 give the month and day as "MM月DD日". Only the first task with
         * each day gets date assigned, so display shows the header on that row alone.
         */
        override fun notifyDataSetChanged() {
            val ds = ArrayList<String>();
            for (task in list) {
                val ymd = StringUtils.format("%s月%s日", task.startTime.substring(5, 7), task.startTime.substring(8, 10));
                if (!ds.contains(ymd)) {
                    ds.add(ymd);
                    task.date = ymd;
                }
            }
            super.notifyDataSetChanged()
        }

        /**
         * Every entry equal to task is finished, and the redraw then recomputes the day headers.
         */
        fun finishTask(task: ReadingTask) {
            for (readingTask in list) {
                if (readingTask == task) {
                    readingTask.finish();
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Reuses recycled rows by keeping their ViewHolder under tag_first; a fresh row gets a new
         * holder.
         */
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var cv: View? = convertView;
            val vh: ViewHolder;
            if (null == convertView) {
                cv = LayoutInflater.from(context).inflate(R.layout.item_task_client, null);
                vh = ViewHolder(cv);
                cv.setTag(R.id.tag_first, vh);
            } else {
                vh = cv?.getTag(R.id.tag_first) as ViewHolder;
            }
            vh.display(getItem(position));
            return cv;
        }
    }

    inner class ViewHolder(cv: View) : AeduViewHolder<ReadingTask>(cv) {
        val isTeacher = UserManager.isTeacherOrLeader();

        /**
         * Reads the task that display tags onto action_do, which happens only for a student's
         * pending task. It opens the comment screen with a ReadingDetail carrying that taskId, and
         * the result comes back through onActivityResult.
         */
        init {
            itemContainer.findViewById<TextView>(R.id.action_do).setOnClickListener { v: View? ->
                var task = v?.getTag(R.id.tag_first) as ReadingTask;
                var t = ReadingDetail().apply {
                    setTask();
                    this.taskId = task.taskId;
                }
                startActivityForResult(Intent(activity, StudentReadingCommentActivity::class.java)
                        .putExtra("json", t.toString()), RequestCode.Item_Edit);
            }
        }

        /**
         * Row taps open the detail screen with a ReadingDetail built from the tapped task's id,
         * under the same request code.
         */
        override fun itemClick(t: ReadingTask) {
            super.itemClick(t)
            var task = ReadingDetail().apply {
                setTask();
                this.taskId = t.taskId;
            }
            startActivityForResult(Intent(activity, ReadingTaskDetailActivity::class.java)
                    .putExtra("json", task.toString()), RequestCode.Item_Edit);
        }

        override fun display(t: ReadingTask) {
            super.display(t)
            // substring(5, 16) keeps "MM-dd HH:mm" from a "yyyy-MM-dd HH:mm…" time, and any time
            // shorter than 16 characters throws.
            itemContainer.findViewById<TextView>(R.id.text_body).setText(StringUtils.format("%s\n%s---%s", t.title, t.startTime.substring(5, 16), t.endTime.substring(5, 16)));
            // Only rows that notifyDataSetChanged chose as the first of their day have a non-empty
            // date, so the header shows on them alone.
            itemContainer.findViewById<TextView>(R.id.text_time).visibility = if (t.date.length > 0) View.VISIBLE else View.GONE;
            itemContainer.findViewById<TextView>(R.id.text_time).setText(t.date);
            // isTeacher is fixed when the holder is created, so recycled rows keep the role they
            // were built with.
            if (isTeacher) {
                itemContainer.findViewById<TextView>(R.id.action_do).setText(">");
                // A teacher's ">" opens the task's detail, as the row does.
                itemContainer.findViewById<TextView>(R.id.action_do).setOnClickListener { itemClick(t) }
                // Expired tasks are greyed, and other rows are reset to white because rows are
                // recycled.
                if (t.teacherTaskExpired()) {
                    itemContainer.findViewById<LinearLayout>(R.id.container_body).setBackgroundColor(Color.parseColor("#d6d6d6"));
                } else {
                    itemContainer.findViewById<LinearLayout>(R.id.container_body).setBackgroundColor(Color.parseColor("#ffffff"));
                }
            } else {
                //完成 已完成
                if (t.finished()) {
                    itemContainer.findViewById<TextView>(R.id.action_do).visibility = View.GONE;
                    itemContainer.findViewById<View>(R.id.icon_status).visibility = View.VISIBLE;
                    itemContainer.findViewById<View>(R.id.icon_status)
                            .setBackgroundResource(R.drawable.reading_finished);
                } else if (t.expired()) {
                    itemContainer.findViewById<TextView>(R.id.action_do).visibility = View.GONE;
                    itemContainer.findViewById<View>(R.id.icon_status).visibility = View.VISIBLE;
                    itemContainer.findViewById<View>(R.id.icon_status)
                            .setBackgroundResource(R.drawable.reading_expired);
                } else {
                    // Only pending tasks show the action button and get tagged with their task,
                    // which the click listener from init reads.
                    itemContainer.findViewById<TextView>(R.id.action_do).visibility = View.VISIBLE;
                    itemContainer.findViewById<View>(R.id.icon_status).visibility = View.GONE;
                    itemContainer.findViewById<TextView>(R.id.action_do).setTag(R.id.tag_first, t);
                }
            }
        }
    }

    /**
     * Backs the status dialog, and every row routes its clicks to choiceClick.
     */
    private inner class ChoiceAdapter(context: Context, data: ArrayList<String>) : AeduAdapter<String>(context, data) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var view = convertView;
            lateinit var vhc: ViewHolderClass
            if (null == view) {
                view = activity.layoutInflater.inflate(R.layout.item_class_choice, null)
                vhc = ViewHolderClass();
                vhc.container = view.findViewById(R.id.container_choice_item);
                vhc.label = view.findViewById(R.id.label);
                vhc.divider = view.findViewById(R.id.divider);
                vhc.container?.setOnClickListener(choiceClick);
                view.tag = vhc;
            } else {
                vhc = view.tag as ViewHolderClass;
            }
            val item = getItem(position);
            // The tag is rewritten on every bind, because a recycled row may have held a different
            // label.
            vhc.container?.tag = item;
            vhc.label?.text = item;
            // Hides the divider under the last row; with four labels, position 3 gets INVISIBLE.
            vhc.divider?.visibility = if (position == count - 1) View.INVISIBLE else View.VISIBLE
            return view
        }
    }

    /**
     * Caches the row views of ChoiceAdapter in the view tag so that recycled rows skip
     * findViewById.
     */
    private inner class ViewHolderClass {
        internal var container: View? = null
        internal var label: TextView? = null
        internal var divider: View? = null
    }
}
