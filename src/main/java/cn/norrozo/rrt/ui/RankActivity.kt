/*
 * Shows a two-page ranking screen whose pages are RankFragment instances, with tabs and a title
 * switch chosen by the role passed in the intent. Role 3 loads the classes from the grades API and
 * role 4 loads the grades. The first item becomes the current selection, and both fragments are
 * told about it. The title drop-down opens a dialog that changes the selection. The title switch
 * tells both fragments whether the right option is chosen, while the page tabs and swiping move
 * the ViewPager, slide the indicator and recolor the tabs.
 */
package cn.norrozo.rrt.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.ClassItem
import cn.norrozo.rrt.data.bean.TeacherRole
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.v1.ui.R

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RankActivity : BaseActivity() {

    /**
     * Holds the choices shown in the dialog; it is filled by fillClasses and handed to
     * ChoiceAdapter as its data, so it is refreshed in place rather than replaced.
     */
    private val myClasses = ArrayList<ClassItem>()
    var choiceDialog: Dialog? = null
    var classItem: ClassItem? = null
    var leftFragment: RankFragment? = null

    var rightFragment: RankFragment? = null

    /**
     * Read from the "role" extra with a default of 0; isTeacher and isLeader compare it to 3 and
     * 4, so any other value takes neither branch.
     */
    var role = 0

    /**
     * X offset in pixels where the indicator's last animation ended, used as the start of the next
     * one.
     */
    private var lastBoatLocation = 0f

    /**
     * Serves both as the adapter's page count and as the divisor for the indicator offset in
     * translate.
     */
    val tabs = 2

    var tag: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        role = intent.getIntExtra("role", 0)
        setContentView(R.layout.activity_ranking)
        setMyTitle("")
        val titleView = layoutInflater.inflate(R.layout.title_tabs, null)
        // Marks only the clicked title option as selected, passes true to both fragments when the
        // right option was clicked, then recolors both options from their new selected state.
        val titleListener = View.OnClickListener { v ->
            titleView.findViewById<TextView>(R.id.text_left).isSelected = v.id == R.id.text_left
            titleView.findViewById<TextView>(R.id.text_right).isSelected = v.id == R.id.text_right
            leftFragment?.tagChanged(v.id == R.id.text_right)
            rightFragment?.tagChanged(v.id == R.id.text_right)
            tabChanged(titleView.findViewById(R.id.text_left))
            tabChanged(titleView.findViewById(R.id.text_right))
        }
        titleView.findViewById<TextView>(R.id.text_left).setOnClickListener(titleListener)
        titleView.findViewById<TextView>(R.id.text_right).setOnClickListener(titleListener)
        myTitle.setCustomTitle(titleView)
        // The action container is visible only on the left tab for teachers and leaders. Swiping
        // pages does not run this listener, so its visibility changes only on tab clicks.
        val onClickListener =
            View.OnClickListener { view ->
                if (view.id == R.id.tab_left && (isTeacher || isLeader)) {//教师显示右上角的切换班级
                    myTitle.findViewById<LinearLayout>(R.id.container_action).visibility =
                        View.VISIBLE
                } else {
                    myTitle.findViewById<LinearLayout>(R.id.container_action).visibility =
                        View.INVISIBLE
                }
                if (R.id.tab_left == view.id) {
                    findViewById<ViewPager>(R.id.viewpager).currentItem = 0
                } else if (R.id.tab_right == view.id) {
                    findViewById<ViewPager>(R.id.viewpager).currentItem = 1
                }

            }
        findViewById<View>(R.id.tab_left).setOnClickListener(onClickListener)
        findViewById<View>(R.id.tab_right).setOnClickListener(onClickListener)
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(onPageChangeListener)
        initTabs()
        // A role other than 3 or 4 loads nothing here, so classItem stays null until the user
        // picks from the dialog.
        if (isTeacher) {
            loadClasses()
        } else if (isLeader) {
            loadGrads()
        }
        // Starts with the left title option selected. A fragment the adapter has not created yet
        // is skipped by the safe calls.
        titleView.findViewById<TextView>(R.id.text_left).performClick()


    }

    /**
     * 加载年级列表
     */
    private fun loadGrads() {
        // Each grade is wrapped as a ClassItem, so the same dialog and classChanged path serve
        // both grades and classes; an empty result leaves the current selection unchanged.
        http(Network.getWrongBookApi().grades(), object : DataCallback<TeacherRole> {
            override fun call(value: TeacherRole) {
                val classItems = ArrayList<ClassItem>()
                for (gradeItem in value.gradeItems) {
                    classItems.add(ClassItem(gradeItem))
                }
                if (!classItems.isEmpty()) {
                    fillClasses(classItems)
                }
            }
        })
    }

    private val isLeader: Boolean
        get() = role == 4
    private val isTeacher: Boolean
        get() = role == 3

    /**
     * 初始化tab
     */
    private fun initTabs() {
        // Students and parents get the same labels as teachers, but no drop-down action, so they
        // cannot open the choice dialog.
        if (UserManager.isStudent() || UserManager.isParent()) {
            findViewById<TextView>(R.id.tab_left).setText("全班")
            findViewById<TextView>(R.id.tab_right).setText("全年级")
        } else if (isLeader) {//教委领导
            findViewById<TextView>(R.id.tab_left).text = "全年级"
            findViewById<TextView>(R.id.tab_right).text = "全校"
        } else {//老师
            findViewById<TextView>(R.id.tab_left).text = "全班"
            findViewById<TextView>(R.id.tab_right).text = "全年级"
        }
        if (!UserManager.isStudent() && !UserManager.isParent()) {
            val dropDown = layoutInflater.inflate(R.layout.title_drop_down, null)
            myTitle.setCustomAction(dropDown)
            dropDown.setOnClickListener { chooseClass() }
        }
        val myPageAdapter = MyPageAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = myPageAdapter
    }

    private fun tabChanged(tab: TextView) {

        // Selected options use the app theme color and the others use white; the selected state
        // must be set before this runs.
        val colorWhite = getColorr(R.color.white)
        val colorY = getColorr(R.color.app_theme)

        tab.setTextColor(if (tab.isSelected) colorY else colorWhite)
    }


    private inner class MyPageAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {


        /**
         * Creates each page's fragment once and caches it; position 0 passes false and position 1
         * passes true to newInstance, and any other position throws.
         */
        override fun getItem(position: Int): RankFragment {
            return when (position) {
                0 -> {
                    if (leftFragment == null) {
                        leftFragment = RankFragment.newInstance(false, role)
                    }
                    leftFragment!!
                }
                1 -> {
                    if (rightFragment == null) {
                        rightFragment = RankFragment.newInstance(true, role)

                    }
                    rightFragment!!
                }
                else -> throw NullPointerException()
            }
        }

        /**
         * FragmentPagerAdapter may return a fragment the FragmentManager already holds instead of
         * calling getItem, so the fields are reassigned here to point at the fragments actually
         * attached. Any position other than 0 is stored as the right fragment.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as RankFragment
            if (position == 0) leftFragment = fragment else rightFragment = fragment
            return fragment
        }

        override fun getCount(): Int {
            return tabs
        }
    }


    /**
     * 填充班级选取的数据
     */
    private fun fillClasses(classes: List<ClassItem>) {
        // The list must not be empty, since its first entry becomes the selection; both callers
        // check this first.
        myClasses.clear()
        myClasses.addAll(classes)
        classItem = classes.get(0)
        // Defers the fragment notification by 200 ms on the Handler of the calling thread;
        // fragments still null at that moment are skipped.
        Handler().postDelayed(Runnable { classChanged() }, 200)
    }

    /**
     * 切换班级
     */
    fun classChanged() {
        val textView = myTitle.findViewById<TextView>(R.id.label_text)
        textView.text = classItem?.classAlias
        // A null selection is sent as an empty ClassItem, so fragments always receive a non-null
        // item.
        leftFragment?.classChanged(classItem ?: ClassItem())
        rightFragment?.classChanged(classItem ?: ClassItem())
    }

    /**
     * Cached in each row's tag so a recycled row reuses its looked-up views.
     */
    private inner class ViewHolderClass {
        internal var container: View? = null
        internal var label: TextView? = null
        internal var divider: View? = null
    }

    private inner class ChoiceAdapter(context: Context, data: ArrayList<ClassItem>) :
        AeduAdapter<ClassItem>(context, data) {
        /**
         * The click listener is attached only when a row is inflated, but the container's tag is
         * reset on every bind, so choiceClick always reads the item now shown in that row. The
         * divider is hidden only on the last row, for example row 4 of 5.
         */
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemView: View
            val holder: ViewHolderClass
            if (convertView == null) {
                itemView = activity.layoutInflater.inflate(R.layout.item_class_choice, null)
                holder = ViewHolderClass()
                holder.container = itemView.findViewById(R.id.container_choice_item)
                holder.label = itemView.findViewById(R.id.label)
                holder.divider = itemView.findViewById(R.id.divider)
                holder.container?.setOnClickListener(choiceClick)
                itemView.tag = holder
            } else {
                itemView = convertView
                holder = convertView.tag as ViewHolderClass
            }

            val classItem = getItem(position)
            holder.container?.tag = classItem
            holder.label?.text = classItem.classAlias
            holder.divider?.visibility = if (position == count - 1) View.INVISIBLE else View.VISIBLE
            return itemView
        }
    }

    private fun loadClasses() {
        Network.getWrongBookApi().grades()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<AeduResponse<TeacherRole>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(response: AeduResponse<TeacherRole>) {
                    // A failed response goes to tokenExpired and network errors go to onNetError;
                    // neither changes the current list.
                    if (response.succeed()) {
                        val classItems = ArrayList<ClassItem>()
                        for (gradeItem in response.data.gradeItems) {
                            for (classItem in gradeItem.classItems) {
                                // The grade's id and class type are copied onto each class before
                                // the contains check, so duplicates are judged by ClassItem
                                // equality on the updated items and only the first occurrence is
                                // kept.
                                classItem.gradeId = gradeItem.gradeId.toLong()
                                classItem.classType = gradeItem.classType
                                if (!classItems.contains(classItem)) {
                                    classItems.add(classItem)
                                }
                            }
                        }
                        if (!classItems.isEmpty()) {
                            fillClasses(classItems)
                        }

                    } else {
                        tokenExpired(response)
                    }


                }

                override fun onError(e: Throwable) {
                    onNetError(e)
                }
            })

    }

    private val choiceClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            choiceDialog?.dismiss()
            // Relies on the row tag set in getViews; the dialog is dismissed before the new
            // selection is pushed to the fragments.
            classItem = v.tag as ClassItem
            classChanged()
        }
    }

    private fun chooseClass() {
        // A new dialog is built on each call and replaces the field, so choiceClick dismisses only
        // the latest one.
        choiceDialog = Dialog(activity, R.style.MyDialog)
        val view =
            activity.getLayoutInflater().inflate(R.layout.dialog_class_choice, null)
        if (isChild) {
            view.findViewById<View>(R.id.title).setBackgroundColor(getColorr(R.color.theme_child))
        }
        view.findViewById<TextView>(R.id.title).text = if (isLeader) "选择年级" else "选择班级"
        val listView = view.findViewById<ListView>(R.id.listView)
        val classsAdapter = ChoiceAdapter(activity, myClasses)
        listView.adapter = classsAdapter
        choiceDialog?.setContentView(view)
        // Copies the window's current attributes and widens the dialog to the full screen width.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(choiceDialog?.window!!.attributes)
        lp.width = DensityUtil.screenWidth

        choiceDialog?.window!!.attributes = lp
        showDialog(choiceDialog)
    }

    internal fun translate(position: Int) {
        // Each page owns an equal slice of the screen width, with integer division. For example,
        // with a width of 1080 and 2 tabs, position 1 gives 540.
        val myCurrentXPosition = (position * (DensityUtil.screenWidth / tabs)).toFloat()

        val anim = TranslateAnimation(lastBoatLocation, myCurrentXPosition, 0f, 0f)
        anim.duration = 200
        // Keeps the indicator at the end offset after the animation, since the animation does not
        // move the view's real position.
        anim.fillAfter = true
        val boat = findViewById<TextView>(R.id.boat)
        boat.startAnimation(anim)
        // Stored so the next slide starts where this one ended, not from zero.
        lastBoatLocation = myCurrentXPosition
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            translate(position)
            val colorNormal = Color.parseColor("#ff5a5959")
            val colorY = getColorr(R.color.app_theme)
            findViewById<TextView>(R.id.tab_left)
                .setTextColor(if (position == 0) colorY else colorNormal)
            findViewById<TextView>(R.id.tab_right)
                .setTextColor(if (position == tabs - 1) colorY else colorNormal)
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
}
