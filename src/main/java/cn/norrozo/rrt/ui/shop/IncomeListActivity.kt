/*
 * Shows a pull-to-refresh list of income records under a gradient header whose caption is the
 * "title" extra. NewPullList drives loading: it calls back into loadData through the LoadListener
 * interface, and the data passed to setData is rendered by the inner Adapter. Each row's
 * ViewHolder fills it with time, lesson and amount, and the row background alternates by record
 * id.
 */
package cn.norrozo.rrt.ui.shop

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.IncomeRecord
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.NewPullList
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.rrt.utils.money
import cn.norrozo.v1.ui.R

class IncomeListActivity : BaseActivity(), NewPullList.LoadListener {
    /**
     * Starts as an empty NewPullList so the field is never null; onCreate replaces it with one
     * bound to the layout.
     */
    private var pullList: NewPullList<IncomeRecord> = NewPullList()

    override fun loadData() {
        //test
        val arr = ArrayList<IncomeRecord>()
        // 0..10 is inclusive, giving 11 records with ids 0 through 10.
        for (i in 0..10) {
            val income = IncomeRecord()
            income.id = i
            income.time = TimeUtils.nowFormatA()
            income.lesson = "爱的教育"
            income.money = 19.9
            arr.add(income)
        }
        pullList.setData(arr)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        // Set by IncomeActivity.toIncome; it is null if the activity is started without that
        // extra.
        val title = intent.getStringExtra("title")
        setMyTitle(title)
        pullList = NewPullList(findViewById(android.R.id.content), this)
        val view = layoutInflater.inflate(R.layout.include_income_header, null)
        val colors = intArrayOf(
            getColorr(R.color.orange_c),
            getColorr(R.color.orange_a)
        )
        val orientation = GradientDrawable.Orientation.TL_BR
        val drawable = GradientDrawable(orientation, colors)
        // The header is added before setAdapter below; on older Android versions ListView only
        // accepts header views before an adapter is set.
        pullList.listView.addHeaderView(view)

        findViewById<LinearLayout>(R.id.container_income).background = drawable
        // The header caption repeats the screen title.
        findViewById<TextView>(R.id.label_description).text = title
        pullList.setAdapter(Adapter(activity))
    }

    private inner class Adapter(context: Context) : AeduAdapter<IncomeRecord>(context) {

        /**
         * Inflates a row only when no recycled view is offered, and stores the holder under
         * R.id.tag_first. Reused views get their holder back from that tag rather than being
         * looked up again.
         */
        override fun getViews(position: Int, view: View?, container: ViewGroup): View {
            val holder: ViewHolder
            val v: View
            if (view == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_income, null)
                holder = ViewHolder(v)
                v.setTag(R.id.tag_first, holder)
            } else {
                v = view
                holder = view.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position))
            return v
        }
    }

    private inner class ViewHolder(view: View) : AeduViewHolder<IncomeRecord>(view) {
        override fun display(item: IncomeRecord) {
            super.display(item)
            val gray = getColorr(R.color.gray_j)
            val white = getColorr(R.color.white)
            // Stripes follow the record id, not the position. Ids 0 and 1 give gray then white, so
            // rows stripe only while ids run in sequence.
            itemContainer.setBackgroundColor(if (item.id % 2 == 0) gray else white)
            itemContainer.findViewById<TextView>(R.id.label_time).text = item.time
            itemContainer.findViewById<TextView>(R.id.label_lesson).text = item.lesson
            itemContainer.findViewById<TextView>(R.id.label_money).text = money(item.money)
        }

    }
}
