/*
 * Lets the user build a wrong-question filter from a date range and one source, then hands it back
 * to the caller as JSON. onCreate wires the submit action, seeds both dates through setTime,
 * creates the grid adapter and only then calls loadSources, whose callback fills that adapter. The
 * two date pickers and the grid write straight into the shared wrongBookFilter, and the submit
 * click serializes whatever it holds at that moment. Grid taps go from ViewHolder.itemClick to
 * MyAdapter.check, which keeps a single source selected and sets sourceId.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.KeyValue
import cn.norrozo.rrt.data.bean.TimeBundle
import cn.norrozo.rrt.data.bean.WrongBookFilter
import cn.norrozo.rrt.data.bean.WrongBookSource
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.v1.ui.R

class WrongBookFilterActivity : BaseActivity() {

    /**
     * Holds only a start the user has picked. While it is null, the end picker skips its order
     * check.
     */
    private var startTime: TimeBundle? = null
    private var endTime: TimeBundle? = null
    /**
     * Created in onCreate before loadSources runs, so the network callback has a list to fill. The
     * ViewHolder also reaches it to report clicks.
     */
    var adapter: MyAdapter? = null

    val wrongBookFilter = WrongBookFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_book_filter)
        setMyTitle("错题筛选")
        val view = layoutInflater.inflate(R.layout.title_action_submit, null)
        myTitle.setCustomAction(view)
        view.setOnClickListener{
            // The whole filter goes back as JSON under the "json" extra,
            // so whatever has been picked so far is returned, including the default dates.
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("json", JasonParsons.parseToString(wrongBookFilter)))
            finish()
        }

        setTime()
        adapter = MyAdapter(activity)
        val gridView = findViewById<GridView>(R.id.grid_view)
        gridView.adapter = adapter
        loadSources()
    }

    private fun setTime() {
        // Both labels and both filter bounds start from the same default TimeBundle. startTime
        // stays null until picked, while endTime holds the default end, so a start is always
        // checked against the current end.
        var bundle = TimeBundle()
        findViewById<TextView>(R.id.text_start_time).text = bundle.display()
        findViewById<TextView>(R.id.text_end_time).text = bundle.display()
        wrongBookFilter.timeStart = bundle.transfer()
        wrongBookFilter.timeEnd = bundle.transfer()
        endTime = bundle
        findViewById<TextView>(R.id.text_start_time).setOnClickListener {
            val fragment = DatePickerFragment.newInstance()
            fragment.dataCallBack = object : DataCallback<TimeBundle>{
                override fun call(t: TimeBundle) {
                    // A start later than the end is rejected and nothing changes. A start
                    // equal to the end is allowed because only compareTo > 0 fails.
                    if (endTime != null)
                        if (t.compareTo(endTime!!) > 0){
                            toast("选择时间不对")
                            return
                        }

                    startTime = t
                    findViewById<TextView>(R.id.text_start_time).text = t.display()
                    wrongBookFilter.timeStart = t.transfer()
                }
            }
            fragment.show(supportFragmentManager, "datePicker");
        }
        findViewById<TextView>(R.id.text_end_time).setOnClickListener {
            val fragment = DatePickerFragment.newInstance()
            fragment.dataCallBack = object : DataCallback<TimeBundle>{
                override fun call(t: TimeBundle) {
                    // Mirrors the start check: an end earlier than a picked start is refused and
                    // an equal one is accepted. Until a start has been picked, startTime is null
                    // and any end is taken.
                    if (startTime != null)
                        if (startTime!!.compareTo(t) > 0){
                            toast("选择时间不对")
                            return
                        }
                    endTime = t
                    findViewById<TextView>(R.id.text_end_time).text = t.display()
                    wrongBookFilter.timeEnd = t.transfer()
                }
            }
            fragment.show(supportFragmentManager, "datePicker");
        }
    }

    private fun loadSources(){
        loadHttp(Network.getWrongBookApi().sourcelist(), object : DataCallback<List<KeyValue>>{
            override fun call(t: List<KeyValue>) {
                val dataList = ArrayList<WrongBookSource>()
                // The list always begins with a made-up "全部" entry, followed by the server's pairs
                // in their order, so position 0 is the no-filter choice. For example, two sources
                // from the server give three cells.
                dataList.add(WrongBookSource("全部"))
                t.forEach { dataList.add(WrongBookSource(it))}
                adapter?.setList(dataList)
                adapter?.notifyDataSetChanged()
            }
        })
    }

    inner class MyAdapter(context: Context) : AeduAdapter<WrongBookSource>(context) {
        /**
         * A new row inflates the item layout and stores its holder under R.id.tag_first, while a
         * recycled row reads the holder back from that tag. In both cases display rebinds the
         * holder to the item at this position.
         */
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var vHolder: ViewHolder
            var view = convertView
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_wrong_book_source, null)
                vHolder = ViewHolder(view)
                view.setTag(R.id.tag_first, vHolder)
            } else {
                vHolder = view.getTag(R.id.tag_first) as ViewHolder
            }
            vHolder.display(getItem(position))
            return view
        }
        fun check(item: WrongBookSource){
            // the "全部" entry means no source filter
            if (item.value == "全部") wrongBookFilter.sourceId = null
            else wrongBookFilter.sourceId = item.key
            // Keeps a single choice: every item's flag is recomputed, so the one equal to item
            // becomes checked and all others, including an earlier pick, are cleared.
            list.forEach {
                it.checked = (it == item)
            }
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(convertView: View) : AeduViewHolder<WrongBookSource>(convertView) {
        val label: TextView = convertView.findViewById<TextView>(R.id.text_label)!!

        override fun display(t: WrongBookSource) {
            super.display(t)
            // Checked cells show white text on a green button, and all others show gray text
            // inside a gray outline.
            if (t.checked) {
                label.setTextColor(getColorr(R.color.white))
                label.setBackgroundResource(R.drawable.button_green)
            } else {
                label.setTextColor(getColorr(R.color.gray_i))
                label.setBackgroundResource(R.drawable.stroke_gray)
            }
            label.text = t.value
        }

        override fun itemClick(t: WrongBookSource) {
            super.itemClick(t)
            // t.check() runs first, but adapter.check then rewrites the checked flag on every item
            // and updates sourceId before redrawing the grid.
            t.check()
            adapter?.check(t)
        }
    }
}
