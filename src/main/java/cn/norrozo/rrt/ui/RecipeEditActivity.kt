/*
 * Lets the user edit a week of recipes. The week either comes from a JSON list in the "json" extra
 * or is built fresh from Monday with default meals. The first five days each become a
 * RecipeInputFragment page in a ViewPager, matched to five weekday tabs; the last two sit in
 * weekendDays and are only sent on submit. Fragments report edits through update, which goes to
 * adapter.update, and the current day's meal settings round-trip through RecipeMealsActivity.
 * weekNum starts from the intent, is replaced by the server's Weekinfo once loadWeek returns, and
 * is sent back as the result after submit posts all seven days.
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
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.norrozo.rrt.data.bean.DayRecipe
import cn.norrozo.rrt.data.bean.Meal
import cn.norrozo.rrt.data.bean.RecipeBody
import cn.norrozo.rrt.data.bean.Weekinfo
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.v1.ui.R
import kotlinx.android.synthetic.main.activity_recipe_create.*
import java.util.ArrayList
import java.util.Calendar

class RecipeEditActivity : BaseActivity(), RecipeInputFragment.Report {

    /**
     * Tab view ids in page order: index i is pager position i and day i of adapter.mydata.
     */
    private val weekdays = intArrayOf(R.id.day_monday, R.id.day_tuesday, R.id.day_wednesday, R.id.day_thursday, R.id.day_friday)
    private var adapter: MyPageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_create)

        val data = intent.getStringExtra("json")
        val days = ArrayList<DayRecipe>()

        // A non-empty extra means an existing week is being edited; it must parse to at least
        // seven days or the check below closes the screen.
        if (!TextUtils.isEmpty(data)) {
            setMyTitle("编辑食谱")
            days.addAll(JasonParsons.parseToList<DayRecipe>(data, Array<DayRecipe>::class.java))
        } else {
            setMyTitle("添加食谱")
            // Each loop pass advances the calendar before reading it, so the calendar starts one
            // day before Monday and day i is dated i - 1 days after Monday.
            calendar.setTimeInMillis(TimeUtils.monday())
            // Each loop pass advances the calendar before reading it, so it starts one day before
            // Monday.
            calendar.add(Calendar.DAY_OF_WEEK, -1)
            for (i in 1..7) {
                calendar.add(Calendar.DAY_OF_WEEK, 1)
                val meals = ArrayList<Meal>()
                // Only Monday to Friday (i = 1..5) get default meals; Saturday and Sunday keep an
                // empty meal list.
                if (1 <= i && 5 >= i) {
                    val activeMeals = "早餐 水果 午点".split(" ")
                    meals.add(Meal("早点"))
                    meals.add(Meal("早餐"))
                    meals.add(Meal("午餐"))
                    meals.add(Meal("水果"))
                    meals.add(Meal("午点"))
                    meals.add(Meal("晚餐"))
                    // Meals named in activeMeals start unchecked and the other three start
                    // checked, so on a fresh weekday only 早点, 午餐 and 晚餐 have checked = true.
                    for (meal in meals) {
                        meal.checked = !activeMeals.contains(meal.name)
                    }
                }
                val day = DayRecipe()
                day.meals = meals
                day.dayDate = TimeUtils.formatE(calendar.getTimeInMillis())
                // weekIndex is 1-based (Monday = 1), which is why warnEmpty subtracts one before
                // looking up the day name.
                day.weekIndex = i
                days.add(day)
            }
        }

        // Fewer than seven days would break the subList(0, 5) and subList(5, 7) split in
        // produceData; days past the seventh are ignored there.
        if (days.size < 7) {
            toast("数据格式有误")
            finish()
            return
        }

        myTitle.setRightAction("设置", object : MyTitle.ActionCallback {
            override fun onAction() {
                // The current page's edits are saved first so that the day sent to
                // RecipeMealsActivity includes them; the edited day comes back in
                // onActivityResult.
                adapter!!.getRegisteredFragment(viewpager!!.currentItem).saveData()
                val day = adapter!!.mydata!![viewpager!!.currentItem]
                startActivityForResult(Intent(activity, RecipeMealsActivity::class.java)
                        .putExtra("json", day.toString()), REQUEST_CODE_MEALS)
            }
        })


        findViewById<View>(R.id.action_submit).setOnClickListener {
            val emptys = adapter!!.saveAll()
            if (ListUtils.isEmpty(emptys)) {
                submit()
            } else if (emptys.size == 5) {
                toast("请先添加食谱")
            } else {
                warnEmpty(emptys)
            }
        }
        // Tab i jumps to page i; pageChanged is called here as well as from the page listener.
        for (i in 0..weekdays.size - 1) {
            findViewById<View>(weekdays[i]).setOnClickListener {
                viewpager!!.setCurrentItem(i)
                pageChanged()
            }
        }

        // The adapter must exist before produceData fills it below.
        adapter = MyPageAdapter(supportFragmentManager)
        viewpager!!.setAdapter(adapter)
        // A limit of at least seven with five pages keeps every page instantiated, so
        // registeredFragments holds a fragment for each weekday for saveAll and update to reach.
        viewpager!!.setOffscreenPageLimit(days.size)
        viewpager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                pageChanged()
            }

        })

        produceData(days)
        pageChanged()

        loadWeek()

    }

    /**
     * Joins the empty days' names with commas and asks for confirmation before submitting anyway;
     * for example, Tuesday and Thursday (weekIndex 2 and 4) give weekday(1),weekday(3).
     */
    private fun warnEmpty(emptys: ArrayList<DayRecipe>) {
        val sb = StringBuilder()
        for (day in emptys) {
            if (sb.length > 0) {
                sb.append(",")
            }
            sb.append(TimeUtils.weekday(day.weekIndex - 1))
        }
        sb.append("的食谱未添加，\n是否确定提交？")
        noticeWithCancel(sb.toString(), object : DialogCallback {
            override fun onConfirm() {
                submit()
            }
        })

    }

    private var weekNum = 0

    /**
     * A weekNum of 0 requests the server's default week; any other value requests that week. Until
     * the response arrives, submit uses the intent's value.
     */
    private fun loadWeek() {
        weekNum = intent.getIntExtra("weekNum", 0)
        loadHttp((if (weekNum == 0) Network.getRootNmapi().weeklist() else Network.getRootNmapi().weeklist(weekNum)))
        { week -> fillWeek(week!!) }
    }

    /**
     * Replaces weekNum with the server's value and shows the first 11 characters of the start and
     * end dates.
     */
    private fun fillWeek(week: Weekinfo) {
        weekNum = week.weekNum
        (findViewById<View>(R.id.label_date) as TextView).setText(StringUtils.format("第%d周\n%s---%s", week.weekNum, week.startDate!!.substring(0, 11), week.endDate!!.substring(0, 11)))
    }

    /**
     * Posts Monday to Friday from the pager, followed by the two weekend days, then hands weekNum
     * back to the caller with RESULT_OK.
     */
    private fun submit() {
        val body = RecipeBody()
        body.weekNum = weekNum
        val days = ArrayList<DayRecipe>()
        days.addAll(adapter!!.mydata!!)
        days.addAll(weekendDays)
        for (day in days) {
            body.items.add(day.toPost())
        }
        loadHttp(Network.getRootNmapi().foodbookSave(body))
        { res ->
            val data = Intent()
            data.putExtra("weekNum", weekNum)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    // Saturday and Sunday are not shown in the pager but are submitted with the week
    private val weekendDays = ArrayList<DayRecipe>()
    /**
     * The tab for the current page gets the theme color with white text; every other tab is reset
     * to white with gray text.
     */
    private fun pageChanged() {
        val position = viewpager!!.getCurrentItem()
        val themeColor = getColorr(R.color.app_theme)
        val grayc = getColorr(R.color.gray_a)
        for (i in weekdays.indices) {
            val view = findViewById<View>(weekdays[i])
            val label = view.findViewById<View>(R.id.label) as TextView
            if (i == position) {
                view.setBackgroundColor(themeColor)
                label.setTextColor(Color.WHITE)
            } else {
                label.setTextColor(grayc)
                view.setBackgroundColor(Color.WHITE)
            }
        }
    }


    /**
     * Labels the tabs with weekday(i) for i = 0..4, then splits the seven days: indexes 0 to 4
     * feed the pager and indexes 5 and 6 are appended to weekendDays.
     */
    private fun produceData(data: ArrayList<DayRecipe>) {
        for (i in weekdays.indices) {
            val label = findViewById<View>(weekdays[i]).findViewById<View>(R.id.label) as TextView
            label.setText(TimeUtils.weekday(i))
        }
        adapter!!.mydata!!.clear()
        adapter!!.mydata!!.addAll(data.subList(0, 5))
        weekendDays.addAll(data.subList(5, 7))
        adapter!!.notifyDataSetChanged()
    }

    /**
     * The returned day replaces a weekday only if adapter.update finds it in mydata.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_MEALS && Activity.RESULT_OK == resultCode) {
            val day = JasonParsons.parseToObject<DayRecipe>(data!!.getStringExtra("json"), DayRecipe::class.java)
            adapter!!.update(day)
        }
    }

    /**
     * Report callback from a RecipeInputFragment; passes the edited day to the adapter.
     */
    override fun update(day: DayRecipe) {
        adapter!!.update(day)
    }

    private val calendar = Calendar.getInstance()

    /**
     * Pager adapter over mydata. It also tracks live fragments by position in registeredFragments,
     * adding them in instantiateItem and removing them in destroyItem.
     */
    private inner class MyPageAdapter constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        val registeredFragments = SparseArray<RecipeInputFragment>()
        var mydata = ArrayList<DayRecipe>()

        override fun getItem(position: Int): RecipeInputFragment {
            // Each page receives its day as a JSON string, so the fragment works on a separately
            // parsed object; changes reach mydata only through update.
            return RecipeInputFragment.newInstance(JasonParsons.parseToString(mydata!![position]))
        }

        override fun getCount(): Int {
            return mydata!!.size
        }

        // Asks every live fragment to save its input, then returns, in weekday order, the days in
        // mydata whose isEmpty is true. An empty result means every weekday has content.
        fun saveAll(): ArrayList<DayRecipe> {
            val size = registeredFragments.size()
            if (size >= 0) {
                for (i in 0 until size) {
                    val fragment = registeredFragments.get(registeredFragments.keyAt(i))
                    if (fragment != null) {
                        fragment.saveData()
                    }
                }
            }
            val emptys = ArrayList<DayRecipe>()
            for (day in mydata!!) {
                if (day.isEmpty()) {
                    emptys.add(day)
                }
            }
            return emptys
        }

        fun update(day: DayRecipe) {
            // The position comes from indexOf, so it depends on DayRecipe equality; a day that is
            // not found has no effect. The fragment at that position is then told to redisplay the
            // day.
            val pos = mydata!!.indexOf(day)
            if (pos > -1) {
                mydata!![pos] = day
                registeredFragments.get(pos).dataChanged(day)
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): RecipeInputFragment {
            val fragment = super.instantiateItem(container, position) as RecipeInputFragment
            registeredFragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            registeredFragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        fun getRegisteredFragment(position: Int): RecipeInputFragment {
            return registeredFragments.get(position)
        }
    }

    companion object {
        private val REQUEST_CODE_MEALS = 2008
    }
}
