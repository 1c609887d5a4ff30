/*
 * Shows a list of lessons, each row with a cover, the title, the author with a lesson count, and a
 * struck-through original price beside the current price. onCreate sets the layout and title,
 * binds a NewPullList to the content view with this activity as its LoadListener, and attaches the
 * adapter. loadData supplies the items. The adapter reuses rows and passes each Lesson to a
 * ViewHolder that fills it.
 */
package cn.norrozo.rrt.ui.shop

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.Lesson
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.NewPullList
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.money
import cn.norrozo.v1.ui.R

class ProgressionActivity : BaseActivity(), NewPullList.LoadListener {
    /**
     * Placeholder until onCreate replaces it with an instance bound to the content view.
     */
    private var pullList = NewPullList<Lesson>()

    override fun loadData() {
        // Builds one fixed Lesson and passes the one-item list to setData.
        var list = ArrayList<Lesson>()
        var lesson = Lesson()
        lesson.id = 0
        lesson.author = "J.K. Roling"
        lesson.title = "Harry Potter"
        lesson.count = 100
        lesson.originPrice = 20.0
        lesson.nowPrice = 10.0
        lesson.purchaseCount = 20
        lesson.cover = "https://img3.doubanio.com/view/subject/l/public/s2352093.jpg"
        list.add(lesson)
        pullList.setData(list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        // The "mine" extra picks the title; when it is missing it defaults to false, which gives
        // the second title.
        setMyTitle(if (intent.getBooleanExtra("mine", false)) "我的课程" else "升学课程")

        pullList = NewPullList(findViewById(android.R.id.content), this)
        pullList.setAdapter(Adapter(activity))
    }

    private inner class Adapter(context: Context) : AeduAdapter<Lesson>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val viewHolder: ViewHolder

            // With no convertView, a row is inflated and its holder is stored under
            // R.id.tag_first. A recycled row gets its holder back from that tag, so every row
            // passed in must have been built here.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lesson_progression, null)
                viewHolder = ViewHolder(convertView)
                convertView.setTag(R.id.tag_first, viewHolder)
            } else {
                viewHolder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            viewHolder.display(getItem(position))
            return convertView
        }
    }

    private inner class ViewHolder(view: View) : AeduViewHolder<Lesson>(view) {

        override fun itemClick(t: Lesson) {
            super.itemClick(t)
        }

        override fun display(item: Lesson) {
            super.display(item)

            if (StringUtils.isImage(item.cover)) {
                GlideTools.crop(glide, itemContainer.findViewById<ImageView>(R.id.image), item.cover)
            }

            itemContainer.findViewById<TextView>(R.id.title).text = item.title
            itemContainer.findViewById<TextView>(R.id.author).text = StringUtils.format("%s | 共%d节课", item.author, item.count)
            itemContainer.findViewById<TextView>(R.id.learn_count).text = StringUtils.format("%d次学习", item.count)
            itemContainer.findViewById<TextView>(R.id.price_origin).apply {
                text = money(item.originPrice)
                // OR-ing adds the strike-through while keeping the view's other paint flags, and
                // repeating it on a recycled row changes nothing.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            itemContainer.findViewById<TextView>(R.id.price_now).text = money(item.nowPrice)
        }
    }
}
