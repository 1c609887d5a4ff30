/*
 * Shows task lists in a ViewPager of two or three TaskListFragment pages, with a tab strip and an
 * indicator view (boat) that slides under the selected tab. onCreate picks a role from
 * UserManager: non-teachers get three tabs and a subject filter dialog. Master teachers get a
 * title action that opens a second copy of this activity with "normal" set. Other teachers get a
 * bin mode for checking tasks and removing them through the API. Fragments report checked tasks
 * back through checkItems, and the activity reaches the visible page through currentFragment. The
 * role flags and tabs must be set before initTabs, because the page adapter reads them.
 */
package cn.norrozo.rrt.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.data.bean.ApiTask
import cn.norrozo.rrt.data.bean.Subject
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class ClientTaskListActivity : BaseActivity(), TaskListFragment.Reporter {
    /**
     * Cached so that getItem hands back the same fragment instance for a position. With two tabs,
     * completedFragment is never created, because position 1 is then the last tab and maps to
     * endedFragment.
     */
    private var completedFragment: TaskListFragment? = null
    private var ongoingFragment: TaskListFragment? = null
    private var endedFragment: TaskListFragment? = null

    private var master = false
    private var student = false
    private var normalTeacher = false
    /**
     * True only on the non-master teacher path; it gates syncing bin mode with the fragment on
     * page changes.
     */
    private var removeMode = false

    /**
     * Mirrors the current fragment's bin mode and drives the cancel, bin icon and remove-bar
     * visibility in binModeChanged.
     */
    private var binMode: Boolean = false
    /**
     * Page count, and also the divisor for indicator positions and the index of the last (right)
     * tab: 2 by default, 3 for students.
     */
    private var tabs = 2

    /**
     * X offset where the indicator last stopped, used as the start of the next slide animation.
     */
    private var lastBoatLocation: Float = 0.toFloat()
    private var boat: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        needLogin = true
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_client_task)
        addScreenStat("发布任务")
        boat = findViewById(R.id.boat)
        findViewById<View>(R.id.tab_left).setOnClickListener(tabClick)
        findViewById<View>(R.id.tab_middle).setOnClickListener(tabClick)
        findViewById<View>(R.id.tab_right).setOnClickListener(tabClick)
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.addOnPageChangeListener(onPageChangeListener)

        if (UserManager.isTeacherOrLeader()) {
            // The master's title action starts this activity with normal=true, so that copy falls
            // through to the non-master teacher layout even for a master user.
            normalTeacher = intent.getBooleanExtra("normal", false)
            val user = UserManager.getSignedInUser()
            master = !normalTeacher && user.isMaster
            if (master) {
                setMyTitle("记录与反馈")
                myTitle.setRightAction("我发布的", object : MyTitle.ActionCallback {
                    override fun onAction() {
                        startActivity(Intent(activity, ClientTaskListActivity::class.java).putExtra("normal", true))
                    }
                })
            } else {
                setMyTitle("任务列表")
                val titleView = layoutInflater.inflate(R.layout.title_student_task, null)
                myTitle.setCustomAction(titleView)
                removeMode = true

                titleView.findViewById<View>(R.id.action_filter).visibility = View.GONE
                titleView.findViewById<ImageView>(R.id.action_task_static).setImageResource(R.drawable.action_bin)
                titleView.findViewById<View>(R.id.action_task_static).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The fragment is switched first because binModeChanged reads the current
                        // fragment's adapter to decide whether the remove bar shows.
                        currentFragment().binModeChanged(true)
                        binMode = true
                        binModeChanged()
                    }
                })
                titleView.findViewById<TextView>(R.id.action_cancel).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        currentFragment().binModeChanged(false)
                        binMode = false
                        binModeChanged()
                    }
                })
                findViewById<TextView>(R.id.action_remove).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        noticeWithCancel("确定要删除选中的任务？", object : DialogCallback {
                            override fun onConfirm() {
                                // Removes the adapter's checked items, not checkedTasks; adapter!!
                                // throws if the fragment has no adapter yet.
                                removeTasks(currentFragment().adapter!!.checkedItems())
                            }
                        })
                    }
                })

            }
        } else {
            // Non-teacher path: the middle tab is shown and the page count rises to 3, so
            // positions are ongoing, completed and ended.
            student = true
            findViewById<View>(R.id.tab_middle).visibility = View.VISIBLE
            tabs = 3
            setMyTitle("任务与反馈")
            val titleView = layoutInflater.inflate(R.layout.title_student_task, null)
            if (isChild) titleView.setBackgroundColor(Color.TRANSPARENT)
            myTitle.setCustomAction(titleView)
            titleView.findViewById<View>(R.id.action_filter).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Subjects load lazily on the first filter tap; later taps reuse the cached
                    // list without another request.
                    if (subjects.isEmpty()) {
                        loadSubjects()
                    } else {
                        chooseSubject()
                    }
                }
            })
            findViewById<View>(R.id.action_task_static).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openUrl(StringUtils.addToken("http://task.example/note/html/chart-student.html"))
                }
            })

        }

        initTabs()
    }

    /**
     * Replaced wholesale on each report from a fragment, so it always holds that fragment's latest
     * selection.
     */
    val checkedTasks = ArrayList<ApiTask>()
    override fun checkItems(data: List<ApiTask>) {
        checkedTasks.clear()
        checkedTasks.addAll(data)
        // INVISIBLE rather than GONE keeps the bar's layout space while hidden; it shows only in
        // bin mode with at least one checked task.
        findViewById<View>(R.id.container_remove).visibility = if (binMode && checkedTasks.isNotEmpty()) View.VISIBLE else View.INVISIBLE
    }

    private fun removeTasks(data: List<ApiTask>) {
        // Builds a comma-joined id list without a trailing comma, e.g. plan ids 5 and 9 give
        // "5,9"; an empty list gives an empty string.
        var planIds = ""
        for (task in data) {
            if (planIds.length > 0) {
                planIds += ","
            }
            planIds += task.planId
        }
        loadHttp(Network.getWrongBookApi().removeTasks(planIds), object : DataCallback<Any> {
            override fun call(o: Any?) {
                // The rows are dropped locally only in the request callback, and only from the
                // page that is current at that moment.
                currentFragment().removeTasks(data)
            }
        })
    }

    private var subjects = ArrayList<Subject>()
    private fun loadSubjects() {
        loadHttp(Network.getWrongBookApi().taskSubjectList(), object : DataCallback<List<Subject>> {
            override fun call(list: List<Subject>?) {
                cancelLoading()
                subjects.clear()
                // A synthetic entry with id 0 is put first; choiceClick turns id 0 into a null
                // filter, meaning all subjects.
                val allSubject = Subject()
                allSubject.subjectId = 0
                allSubject.subjectName = "全部"
                subjects.add(allSubject)
                // list!! throws if the callback delivers null.
                subjects.addAll(list!!)
                chooseSubject()
            }
        })
    }

    /**
     * Returns the page the pager shows now; the unchecked cast throws if no fragment is registered
     * under that tag yet.
     */
    private fun currentFragment(): TaskListFragment {
        val manager = supportFragmentManager
        val viewpager = findViewById<ViewPager>(R.id.viewpager)
        // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
        return manager.findFragmentByTag("android:switcher:" + viewpager.id + ":" + viewpager.currentItem) as TaskListFragment
    }
    var choiceDialog: Dialog? = null
    private fun chooseSubject() {
        // A dialog that is still open is dismissed before a fresh one replaces it, so only one
        // subject dialog is on screen.
        if (choiceDialog != null && choiceDialog!!.isShowing) {
            choiceDialog!!.dismiss()
        }
        choiceDialog = Dialog(activity, R.style.MyDialog)
        val inflater = activity.layoutInflater
        val dialog_view = inflater.inflate(R.layout.dialog_class_choice, null)
        if (isChild) {
            dialog_view.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child))
        }
        (dialog_view.findViewById<View>(R.id.title) as TextView).setText("选择科目")
        val listView = dialog_view.findViewById<ListView>(R.id.listView)
        listView.adapter = ChoiceAdapter(activity, subjects)
        choiceDialog!!.setContentView(dialog_view)
        val lp = WindowManager.LayoutParams()
        // Copies the window's existing attributes and changes only the width, stretching the
        // dialog across the screen.
        lp.copyFrom(choiceDialog!!.window!!.attributes)
        lp.width = DensityUtil.screenWidth
        choiceDialog!!.window!!.attributes = lp

        showDialog(choiceDialog)
    }

    private fun initTabs() {
        // The boat container's weight sum is set to the tab count, so its weighted children split
        // the width into that many parts.
        findViewById<LinearLayout>(R.id.container_boat).weightSum = tabs.toFloat()
        findViewById<LinearLayout>(R.id.container_boat).invalidate()
        val pageAdapter = MyPageAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewpager).adapter = pageAdapter
    }

    private fun binModeChanged() {
        if (binMode) {
            findViewById<TextView>(R.id.action_cancel).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.action_task_static).visibility = View.GONE
            // A missing adapter counts as nothing checked, which keeps the remove bar hidden.
            val removeEnable = currentFragment().adapter?.checkedItems()?.isNotEmpty() ?: false
            findViewById<View>(R.id.container_remove).visibility = if (removeEnable) View.VISIBLE else View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.action_cancel).visibility = View.GONE
            findViewById<ImageView>(R.id.action_task_static).visibility = View.VISIBLE
            findViewById<View>(R.id.container_remove).visibility = View.INVISIBLE
        }
    }

    private val onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            translate(position)
            val normal = Color.parseColor("#ff5a5959")
            val selector = getColorr(R.color.app_theme)
            findViewById<TextView>(R.id.tab_left).setTextColor(if (position == 0) selector else normal)
            findViewById<TextView>(R.id.tab_middle).setTextColor(if (position == 1) selector else normal)
            // The right tab is matched against the last index, so with two tabs it lights at
            // position 1, the same position as the middle tab.
            findViewById<TextView>(R.id.tab_right).setTextColor(if (position == tabs - 1) selector else normal)
            if (removeMode) {
                // Each fragment keeps its own bin mode, so after a swipe the activity adopts the
                // new page's state instead of carrying the old one over.
                binMode = currentFragment().binMode
                binModeChanged()
            }

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
    internal fun translate(position: Int) {
        // The indicator steps one tab width per position, e.g. screen width 1080 with 3 tabs at
        // position 2 gives 1080 / 3 * 2 = 720.
        val toLocation = (DensityUtil.screenWidth / tabs * position).toFloat()
        val transation = TranslateAnimation(lastBoatLocation, toLocation, 0f, 0f)
        transation.duration = 200
        // fillAfter keeps the view drawn at the end offset, and lastBoatLocation records it so the
        // next animation starts from there.
        transation.fillAfter = true
        boat!!.startAnimation(transation)
        lastBoatLocation = toLocation
    }
    private val choiceClick: View.OnClickListener = object : View.OnClickListener {

        override fun onClick(view: View) {
            if (choiceDialog != null) {
                choiceDialog!!.dismiss()
            }
            val subject = view.tag as Subject
            val fragment = currentFragment()

            // Id 0 from the synthetic entry clears the filter; refresh then reloads the current
            // page only.
            fragment.subjectId = if (subject.subjectId == 0L) null else subject.subjectId
            fragment.refresh()
        }

    }
    private val tabClick: View.OnClickListener = object : View.OnClickListener {

        override fun onClick(view: View) {
            if (R.id.tab_left == view.id) {
                val viewPager = findViewById<ViewPager>(R.id.viewpager)
                viewPager.currentItem = 0
            } else if (R.id.tab_middle == view.id) {
                val viewPager = findViewById<ViewPager>(R.id.viewpager)
                viewPager.currentItem = 1
            } else if (R.id.tab_right == view.id) {
                val viewPager = findViewById<ViewPager>(R.id.viewpager)
                // The right tab always targets the last page, whether there are two tabs or three.
                viewPager.currentItem = tabs - 1
            }

        }

    }

    private inner class MyPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return tabs
        }

        /**
         * The list type is 1 for students, 2 for masters and 3 otherwise. The last position is
         * checked before position 1, so in two-tab mode position 1 yields the ended list.
         */
        override fun getItem(position: Int): TaskListFragment {
            var fragment: TaskListFragment? = null

            val type = if (student) {
                1
            } else if (master) {
                2
            } else {
                3
            }
            if (position == 0) {
                if (ongoingFragment == null)
                    ongoingFragment = TaskListFragment.newInstance("进行中", type)
                fragment = ongoingFragment
            } else if (position == tabs - 1) {
                if (endedFragment == null)
                    endedFragment = TaskListFragment.newInstance("已结束", type)
                fragment = endedFragment
            } else if (position == 1) {
                if (completedFragment == null)
                    completedFragment = TaskListFragment.newInstance("已完成", type)
                fragment = completedFragment
            }
            // The reporter is set on every call, including for a cached fragment, so checkItems
            // always reaches this activity.
            fragment!!.reporter = this@ClientTaskListActivity

            return fragment ?: throw NullPointerException()
        }

    }

    private inner class ChoiceAdapter(context: Context, data: ArrayList<Subject>) : AeduAdapter<Subject>(context, data) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {

            // The holder and click listener are attached only when a row is first inflated;
            // recycled rows reuse them.
            val view = convertView ?: activity.layoutInflater.inflate(R.layout.item_class_choice, null).apply {
                val holder = ViewHolderClass(this)
                holder.container?.setOnClickListener(choiceClick)
                tag = holder
            }
            val vhc = view.tag as ViewHolderClass

            val subject = getItem(position)

            // The row container carries its Subject in its tag, which is how choiceClick knows
            // which subject was tapped.
            vhc.container?.tag = subject
            vhc.label?.text = subject.subjectName
            // The divider is hidden on the last row only.
            vhc.divider?.visibility = if (position == count - 1) View.INVISIBLE else View.VISIBLE
            return view
        }
    }

    /**
     * Caches the row's child views, each nullable in case the inflated layout lacks that id.
     */
    private inner class ViewHolderClass(view: View) {
        var container: View? = view.findViewById(R.id.container_choice_item)
        var label: TextView? = view.findViewById(R.id.label)
        var divider: View? = view.findViewById(R.id.divider)
    }
}
