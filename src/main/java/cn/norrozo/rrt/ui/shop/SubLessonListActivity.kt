/*
 * Lists sub-lessons as single text rows, each showing its type string and title joined by a colon.
 * As in the other list screens, onCreate binds a NewPullList to the content view with this
 * activity as LoadListener and attaches the adapter. loadData builds the items, sets the screen
 * title and hands the data over.
 */
package cn.norrozo.rrt.ui.shop

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.SubLesson
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.NewPullList
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class SubLessonListActivity : BaseActivity(), NewPullList.LoadListener {
    private var pullList = NewPullList<SubLesson>()

    /**
     * Builds one fixed SubLesson. The title is then chosen from the "bought" extra, which is false
     * when missing, so it is set on every load rather than once in onCreate.
     */
    override fun loadData() {
        var list = ArrayList<SubLesson>()
        var subLesson = SubLesson()
        with(subLesson) {
            setaudio()
            author = "J.K. Rolling"
            title = "Chapter 1 At the crossing road"
        }
        list.add(subLesson)

        setMyTitle(if(intent.getBooleanExtra("bought", false)) "课程" else "试听课程")
        // The loading indicator is hidden before the data is set.
        pullList.hideLoading()
        pullList.setData(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        pullList = NewPullList(findViewById(android.R.id.content), this)
        pullList.setAdapter(Adapter(activity))
    }

    private inner class Adapter(context: Context) : AeduAdapter<SubLesson>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val viewHolder: ViewHolder

            // Same reuse pattern as the other lists: the holder lives under R.id.tag_first on each
            // inflated row, and recycled rows read it back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_text, null)
                viewHolder = ViewHolder(convertView)
                convertView.setTag(R.id.tag_first, viewHolder)
            } else {
                viewHolder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            viewHolder.display(getItem(position))
            return convertView
        }
    }

    private inner class ViewHolder(view: View) : AeduViewHolder<SubLesson>(view) {
        override fun display(item: SubLesson) {
            super.display(item)

            // The row text is typeString(), a colon, then the title; for example, type "A" and
            // title "B" show as "A:B".
            itemContainer.findViewById<TextView>(R.id.label_title_).text = StringUtils.format("%s:%s", item.typeString(), item.title)
        }

    }
}
