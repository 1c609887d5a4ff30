/*
 * Shows an income and expense list: onCreate builds a pull list over the content view, adds a
 * header, attaches the row adapter and writes a fixed spending and income summary. The pull list
 * calls loadData, which fills it with generated records. A month dialog stores the chosen label in
 * time, and updateMonth copies time into the month label. Rows reuse their views through a holder
 * kept under a view tag.
 */
package cn.norrozo.rrt.ui.shop

import android.app.AlertDialog
import android.content.Context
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
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.rrt.utils.money
import cn.norrozo.v1.ui.R

class TransactionListActivity : BaseActivity(), NewPullList.LoadListener {

    /**
     * Text shown in the month label; its format matches the dialog entries.
     */
    var time = "2019年 05月"

    /**
     * Replaced in onCreate, so loadData writes to the instance bound to the layout.
     */
    private var pullList = NewPullList<IncomeRecord>()

    override fun loadData() {

        val data = ArrayList<IncomeRecord>()
        // The range is inclusive, giving eleven records with ids 0 to 10: six even ids become
        // withdrawals of -19.9 and five odd ids incomes of 5.00.
        for (i in 0..10) {
            data.add(IncomeRecord().also {
                it.id = i
                it.time = TimeUtils.nowFormatA()
                if (i % 2 == 0) {
                    it.lesson = "成功提现"
                    it.money = -19.9
                } else {
                    it.lesson = "视频收入"
                    it.money = 5.00
                }
            })
        }

        pullList.setData(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        setMyTitle("收支明细")

        pullList = NewPullList(findViewById(android.R.id.content), this)

        val header = layoutInflater.inflate(R.layout.include_transaction_header, null)
        // The header is added before the adapter is set.
        pullList.listView!!.addHeaderView(header)

        pullList.setAdapter(Adapter(activity))

        val labelIncomeOutgoing = findViewById<TextView>(R.id.label_income_outgoing)
        labelIncomeOutgoing.text = StringUtils.format("支出%s\n收入%s", money(240.00), money(0.5))

        findViewById<LinearLayout>(R.id.action_month).setOnClickListener {

            val names = ArrayList<CharSequence>()

            for (i in 1..12) {
                // Each month is padded to two digits, so i = 5 gives "2019年 05月".
                names.add(StringUtils.format("2019年 %02d月", i))
            }

            AlertDialog.Builder(activity, R.style.MyDialogTheme).setTitle("选择年月")
                .setItems(names.toTypedArray()) { dialog, item ->
                    dialog.dismiss()
                    // item is the tapped index into names, so it maps straight back to the label.
                    time = names[item].toString()
                    updateMonth()
                }.create().show()
        }

        // Shows the initial time before any choice is made.
        updateMonth()
    }


    fun updateMonth() {
        val labelMonth = findViewById<TextView>(R.id.label_month)
        labelMonth.text = time
    }


    private inner class Adapter(context: Context) : AeduAdapter<IncomeRecord>(context) {

        override fun getViews(position: Int, view: View?, parent: ViewGroup): View {

            val row: View?
            val holder: ViewHolder
            // A new row gets a holder stored under tag_first; a recycled row returns that holder,
            // so inflation happens once per row view.
            if (view == null) {
                val v = LayoutInflater.from(context).inflate(R.layout.item_income, null)
                holder = ViewHolder(v)
                v.setTag(R.id.tag_first, holder)
                row = v
            } else {
                holder = view.getTag(R.id.tag_first) as ViewHolder
                row = view
            }

            holder.display(getItem(position))

            return row
        }
    }

    private inner class ViewHolder(view: View) : AeduViewHolder<IncomeRecord>(view) {

        /**
         * Colors are resolved once per holder, not on each display.
         */
        val gray = getColorr(R.color.gray_j)
        val white = getColorr(R.color.white)

        val fontgray = getColorr(R.color.gray_i)
        val fontred = getColorr(R.color.red_a)

        override fun display(item: IncomeRecord) {
            super.display(item)

            // Even ids get gray and odd ids white, striping rows by id rather than position.
            itemContainer.setBackgroundColor(if (item.id % 2 == 0) gray else white)

            itemContainer.findViewById<TextView>(R.id.label_time).text = item.time
            itemContainer.findViewById<TextView>(R.id.label_lesson).text = item.lesson

            itemContainer.findViewById<TextView>(R.id.label_money).text = money(item.money)
            // Only positive amounts are red, so 5.00 is red while -19.9 and zero are gray.
            itemContainer.findViewById<TextView>(R.id.label_money).setTextColor(if (item.money > 0) fontred else fontgray)
        }
    }
}
