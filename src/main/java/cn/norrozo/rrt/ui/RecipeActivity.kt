/*
 * Shows one week of recipes as seven day pages with a matching row of weekday tabs, and lets the
 * user open an editor for the shown week or the next. loadData fetches a week, parses each day's
 * meals and copies them into data, which the pager adapter shares. dataChanged then labels the
 * tabs and pushes each day into its fragment, and pageChanged restyles the tabs. The first load
 * takes the server's default week and fixes currentWeekNum; the previous and next buttons step
 * weekNum between 1 and currentWeekNum + 1. Edits return through onActivityResult, which reloads
 * the week the editor reports.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.norrozo.rrt.data.bean.DayRecipe
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.v1.ui.R
import kotlinx.android.synthetic.main.activity_recipe.*
import java.util.Calendar

class RecipeActivity : BaseActivity() {

    private var adapter: MyPageAdapter? = null
    private val days_in_week = 7
    /**
     * Subtracted from Calendar.DAY_OF_WEEK (Sunday 1, Monday 2) so that Monday maps to index 0 and
     * Sunday to 6.
     */
    private val dayOffset = 2
    /**
     * After dataChanged the adapter's mydata is this same list, so clearing it also changes the
     * pager's count; pageChanged and dataChanged read indices 0 to 6 and need seven entries.
     */
    private var data: ArrayList<DayRecipe> = ArrayList()
    /**
     * Week number of the first successful default load; the next button cannot go more than one
     * week past it.
     */
    internal var currentWeekNum: Int = 0

    /**
     * Changed before a browse request is sent, so a week that comes back empty still leaves it at
     * the new value.
     */
    private var weekNum: Int = 0
    /**
     * True only when the first, default load came back without seven days; an empty week reached
     * by browsing sets it back to false.
     */
    private var currentWeekEmpty: Boolean = false

    /**
     * Tab view ids in pager order, Monday first; the array index is also the page index.
     */
    private var weekdays = intArrayOf(R.id.day_monday, R.id.day_tuesday, R.id.day_wednesday, R.id.day_thursday, R.id.day_friday, R.id.day_saturday, R.id.day_sunday)
    private val calendar = Calendar.getInstance()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe)

        setMyTitle("校园食谱")

        // The edit action is added only when me.isLeader() is true.
        if (me.isLeader()) {
            myTitle.setRightAction(R.drawable.recipe_edit, object : MyTitle.ActionCallback {
                override fun onAction() {
                    pop()
                }
            })
        }

        for (i in weekdays.indices) {
            // Each tab jumps to its page, and pageChanged is also called directly so the styling
            // is redone even when that page is already selected.
            findViewById<View>(weekdays[i]).setOnClickListener {
                viewpager.currentItem = i
                pageChanged()
            }
        }

        adapter = MyPageAdapter(supportFragmentManager)
        viewpager.adapter = adapter
        // A limit of seven keeps all seven day pages instantiated, so registeredFragments holds
        // every page that notifyDataSetChanged updates.
        viewpager.offscreenPageLimit = 7
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                pageChanged()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        action_previous.setOnClickListener {
            // Stepping below week 1 undoes the step and shows a toast instead of loading.
            weekNum--
            if (weekNum < 1) {
                toast("没有更多数据")
                weekNum = 1
            } else {
                loadData(false)
            }
        }
        action_next.setOnClickListener {
            // Example: with currentWeekNum 10, weekNum may reach 11; one more press returns it to
            // 11 without loading.
            weekNum++
            if (weekNum > currentWeekNum + 1) {
                toast("没有更多数据")
                weekNum = currentWeekNum + 1
            } else {
                loadData(false)
            }
        }

        calendar.timeInMillis = System.currentTimeMillis()
        // Wednesday is 4, so (4 - 2 + 7) % 7 = 2; Sunday is 1, giving (1 - 2 + 7) % 7 = 6.
        val currentWeekday = (calendar.get(Calendar.DAY_OF_WEEK) - dayOffset + days_in_week) % days_in_week
        val lastDayDiff = -currentWeekday
        // Moves the calendar back by that many days, to this week's Monday.
        calendar.add(Calendar.DAY_OF_WEEK, lastDayDiff)
        // The page opened after the first load, so the pager starts on today.
        initWeekday = currentWeekday % days_in_week
        loadData(true)
    }

    private var initWeekday: Int = 0

    /**
     * Stays true until a load returns seven days, and decides whether pop offers editing the shown
     * week.
     */
    private var chosenWeekEmpty: Boolean = true

    /**
     * Builds the choice dialog at 90% of the screen width. Editing serializes the adapter's days
     * for weekNum. Adding opens a blank editor for week 0 when the default week was empty, and
     * otherwise defers to checkNextWeek.
     */
    private fun pop() {
        val dm = resources.displayMetrics
        var ss: Array<String>
        if (chosenWeekEmpty) {
            ss = arrayOf("添加食谱")
        } else {
            ss = arrayOf("编辑当前食谱", "添加食谱")
        }
        val dialog = ChoiceDialog(this, ss)
        dialog.setWidth((dm.widthPixels * 0.9).toInt())
        dialog.setOnItemClickListener { parent, view, position, id ->
            if (TextUtils.equals(ss[position], "编辑当前食谱")) {
                editRecipe(JasonParsons.parseToString(adapter!!.mydata), weekNum)
            } else {
                if (currentWeekEmpty) {
                    editRecipe("", 0)
                } else {
                    checkNextWeek()
                }
            }
        }
        dialog.showDialog()
    }

    /**
     * Fetches the week after currentWeekNum. If it already has seven days, their meals are parsed
     * and serialized, and the editor opens only after the user confirms; otherwise a blank editor
     * opens for that week number.
     */
    private fun checkNextWeek() {
        loadHttp(Network.getRootNmapi().foodbookList(currentWeekNum + 1), object : DataCallback<List<DayRecipe>> {
            override fun call(dayRecipes: List<DayRecipe>) {
                if (dayRecipes.size == days_in_week) {
                    for (d in dayRecipes) {
                        d.parseMeals()
                    }
                    val s = JasonParsons.parseToString(dayRecipes)
                    noticeWithCancel("下周的食谱已经创建，是否确定修改？", object : DialogCallback {
                        override fun onConfirm() {
                            editRecipe(s, currentWeekNum + 1)
                        }
                    })
                } else {
                    editRecipe("", currentWeekNum + 1)
                }
            }
        })
    }

    /**
     * The selected tab gets the focused background and a white icon and text; the others get a
     * white background, gray text and a green icon. Each icon is visible only when that day's
     * entry reports isNotEmpty. The date label shows the first seven characters of the selected
     * day's dayDate.
     */
    private fun pageChanged() {
        val currentItem = viewpager.currentItem
        val green = getColorr(R.color.app_theme)
        val gray = getColorr(R.color.gray_a)
        for (i in weekdays.indices) {
            val dayView = findViewById<View>(weekdays[i])
            val iconView = dayView.findViewById<View>(R.id.icon) as ImageView
            val tvWeekday = dayView.findViewById<View>(R.id.label_weekday) as TextView
            val tvDay = dayView.findViewById<View>(R.id.label_day) as TextView
            iconView.visibility = if (data[i].isNotEmpty()) View.VISIBLE else View.INVISIBLE
            if (i == currentItem) {
                dayView.setBackgroundResource(R.drawable.recipe_focused)
                tvDay.setTextColor(Color.WHITE)
                tvWeekday.setTextColor(Color.WHITE)
                iconView.setImageResource(R.drawable.recipe_white)
            } else {
                dayView.setBackgroundColor(Color.WHITE)
                tvDay.setTextColor(gray)
                tvWeekday.setTextColor(gray)
                iconView.setImageResource(R.drawable.recipe_green)
            }
        }
        label_date.text = data[currentItem].dayDate.substring(0, 7)
    }

    /**
     * Hands data to the adapter, whose notifyDataSetChanged pushes each day into its fragment. Tab
     * i is then labelled with the i-th character of the weekday string and with characters 8 and 9
     * of that day's dayDate.
     */
    private fun dataChanged() {
        adapter?.mydata = data
        adapter?.notifyDataSetChanged()
        for (i in weekdays.indices) {
            val dayView = findViewById<View>(weekdays[i])
            val tvWeekday = dayView.findViewById<View>(R.id.label_weekday) as TextView
            tvWeekday.text = "一二三四五六日"[i].toString()
            val tvDay = dayView.findViewById<View>(R.id.label_day) as TextView
            tvDay.text = data[i].dayDate.substring(8, 10)
        }
    }

    /**
     * With init set, this requests the server's default week and records its number as
     * currentWeekNum; otherwise it requests weekNum. Only a reply of exactly seven days is shown;
     * any other reply switches to the empty container and clears data.
     */
    private fun loadData(init: Boolean) {
        loadHttp(if (init) Network.getRootNmapi().foodbookList() else Network.getRootNmapi().foodbookList(weekNum), object : DataCallback<List<DayRecipe>> {
            override fun call(dayRecipes: List<DayRecipe>) {
                if (dayRecipes.size == days_in_week) {
                    chosenWeekEmpty = false
                    container_normal.visibility = View.VISIBLE
                    container_empty.visibility = View.GONE
                    data.clear()
                    // The week number is taken from the reply, not from the request.
                    weekNum = dayRecipes[0].weekNum
                    if (init) {
                        currentWeekNum = weekNum
                    }
                    // Meals are parsed before the list reaches the adapter and the fragments.
                    for (d in dayRecipes) {
                        d.parseMeals()
                    }
                    data.addAll(dayRecipes)
                    dataChanged()
                    // A first load opens today's page; browsing to another week opens Monday.
                    if (init) {
                        viewpager.currentItem = initWeekday
                    } else {
                        viewpager.currentItem = 0
                    }
                    // Called here as well so the tabs and date label refresh even if the selected
                    // page index did not change.
                    pageChanged()
                } else {
                    currentWeekEmpty = init
                    chosenWeekEmpty = true
                    data.clear()
                    container_normal.visibility = View.GONE
                    container_empty.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Passes the week number and the serialized days, or an empty string when there are none, as
     * extras; the result returns to onActivityResult under RequestCode.Item_Edit.
     */
    fun editRecipe(json: String, weekNum: Int) {
        startActivityForResult(Intent(activity, RecipeEditActivity::class.java)
                .putExtra("weekNum", weekNum)
                .putExtra("json", json), RequestCode.Item_Edit)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RequestCode.Item_Edit == requestCode) {
            // The editor's returned week is reloaded, keeping the
            // current week if no extra is given.
            if (Activity.RESULT_OK == resultCode) {
                // A successful result that carries no intent throws here.
                data ?: throw NullPointerException()
                weekNum = data.getIntExtra("weekNum", weekNum)
                loadData(false)
            }
        }
    }

    /**
     * Its count follows mydata. getItem creates fragments without arguments, and their content is
     * pushed to them later from notifyDataSetChanged.
     */
    private inner class MyPageAdapter constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        var mydata: ArrayList<DayRecipe> = ArrayList()
        /**
         * The fragments currently attached, keyed by page position; instantiateItem fills it and
         * destroyItem removes entries.
         */
        val registeredFragments: SparseArray<RecipeFragment> = SparseArray<RecipeFragment>()

        override fun getItem(position: Int): RecipeFragment {
            return RecipeFragment.newInstance()
        }

        override fun getCount(): Int {
            return mydata.size
        }

        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            // Each registered fragment i receives mydata[i], so mydata must cover every registered
            // position.
            for (i in 0 until registeredFragments.size()) {
                registeredFragments.get(i).dataChanged(mydata[i])
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): RecipeFragment {
            // The superclass may hand back a fragment that already exists for this position, which
            // is then recorded again.
            val fragment = super.instantiateItem(container, position) as RecipeFragment
            registeredFragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            registeredFragments.remove(position)
            super.destroyItem(container, position, `object`)
        }
    }
}
