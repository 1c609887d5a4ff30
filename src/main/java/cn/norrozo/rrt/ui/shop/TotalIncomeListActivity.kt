/*
 * Shows accumulated income as a list of records under a gradient header. onCreate binds a
 * NewPullList to the content view, adds the header to its ListView, fills and styles the header's
 * views, then attaches the adapter. loadData supplies sample records. Tapping a row opens
 * IncomeListActivity with the record's time as its "title" extra. Rows alternate gray and white by
 * record id.
 */
package cn.norrozo.rrt.ui.shop

import android.content.Context
import android.content.Intent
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
import cn.norrozo.rrt.utils.money
import cn.norrozo.v1.ui.R

class TotalIncomeListActivity : BaseActivity(), NewPullList.LoadListener {
    private var pullList = NewPullList<IncomeRecord>()

    override fun loadData() {
        var list = ArrayList<IncomeRecord>()
        // The range 0..10 is inclusive, so this makes eleven records with ids 0 to 10.
        for (i in 0..10) {
            val record = IncomeRecord()
            record.id = i
            record.time = "2019年10月"
            record.lesson = "爱的教育"
            record.money = 19.9
            list.add(record)
        }
        pullList.setData(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setMyTitle("累积到账收入")

        pullList = NewPullList(findViewById(android.R.id.content), this)
        val header = layoutInflater.inflate(R.layout.include_income_header, null)

        // A diagonal gradient from top-left to bottom-right, running from orange_c to orange_a,
        // used as the header's background.
        val drawable = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(getColorr(R.color.orange_c),
                        getColorr(R.color.orange_a)))
        // Adding the header before setAdapter is the order older ListView versions require. It
        // also puts the header's views into the activity's hierarchy, so the findViewById calls
        // below can reach them.
        pullList.listView.addHeaderView(header)
        findViewById<TextView>(R.id.label_source).text = "累积到账收入组成"
        findViewById<LinearLayout>(R.id.container_income).background = drawable
        // Hides the header's container_green section on this screen.
        findViewById<LinearLayout>(R.id.container_green).visibility = View.GONE
        findViewById<TextView>(R.id.label_description).text = "累积到账收入总额"

        pullList.setAdapter(Adapter(activity))
    }

    private inner class Adapter(context: Context) : AeduAdapter<IncomeRecord>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val viewHolder: ViewHolder

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_income_, null)
                viewHolder = ViewHolder(convertView)
                convertView.setTag(R.id.tag_first, viewHolder)
            } else {
                viewHolder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            viewHolder.display(getItem(position))
            return convertView
        }
    }

    private inner class ViewHolder(view: View) : AeduViewHolder<IncomeRecord>(view) {
        /**
         * Colors are read once per holder and reused on every display of that row.
         */
        val gray = getColorr(R.color.gray_j)
        val white = getColorr(R.color.white)

        override fun itemClick(t: IncomeRecord) {
            super.itemClick(t)
            startActivity(Intent(activity, IncomeListActivity::class.java)
                    .putExtra("title", t.time))
        }

        override fun display(item: IncomeRecord) {
            super.display(item)

            // The color is set on every display because rows are recycled and would otherwise keep
            // an earlier row's color; id 0 or 4 gives gray, id 3 gives white.
            itemContainer.setBackgroundColor(if(item.id % 2 == 0) gray else white)
            itemContainer.findViewById<TextView>(R.id.label_time).text = item.time
            itemContainer.findViewById<TextView>(R.id.label_money).text = money(item.money)
        }
    }
}
