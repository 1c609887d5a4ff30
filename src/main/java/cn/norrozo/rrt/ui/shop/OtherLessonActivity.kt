/*
 * Lists other lessons in a pull list. onCreate binds a NewPullList to the content root, with this
 * activity as its load listener, and sets an inner adapter. loadData, the listener callback,
 * builds a list of one Lesson and hands it to setData. The adapter reuses row views through a
 * holder kept under tag_first, and the holder fills in the cover, title, description, purchase
 * count, current price and lesson count.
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
import cn.norrozo.rrt.data.bean.Lesson
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.NewPullList
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.money
import cn.norrozo.v1.ui.R

class OtherLessonActivity : BaseActivity(), NewPullList.LoadListener {

    /**
     * Starts as a no-argument NewPullList so the field is non-null; onCreate replaces it with one
     * bound to the view tree before the adapter is set.
     */
    private var pullList: NewPullList<Lesson> = NewPullList()

    // fills the list with a sample lesson
    override fun loadData() {
        val list = ArrayList<Lesson>()
        val lesson=Lesson()
        lesson.id = 0
        lesson.author = "J.K. Roling"
        lesson.description = "The magic of growing up"
        lesson.title = "Harry Potter"
        lesson.count = 100
        lesson.originPrice=20.0
        lesson.nowPrice=10.0
        lesson.purchaseCount=20
        lesson.cover="https://img3.doubanio.com/view/subject/l/public/s2352093.jpg"
        list.add(lesson)

        // setData goes to whichever NewPullList pullList holds at that moment, so it reaches the
        // shown list only after onCreate has replaced the first instance.
        pullList.setData(list)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setMyTitle("其他课程")
        // The activity passes itself as the LoadListener, which ties loadData to this list.
        pullList = NewPullList(this.findViewById(android.R.id.content), this)
        pullList.setAdapter(Adapter(activity))
    }

    private inner class Adapter(context: Context) : AeduAdapter<Lesson>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var view: View
            val holder: ViewHolder
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_lesson_other, null)
                holder = ViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = convertView
                // This is the reuse path; the holder was stored under tag_first when this view was
                // inflated.
                holder = convertView!!.getTag(R.id.tag_first) as ViewHolder
            }

            holder.display(getItem(position))

            return view
        }
    }

    private inner class ViewHolder(view: View) : AeduViewHolder<Lesson>(view) {

        override fun itemClick(t: Lesson) {
            super.itemClick(t)
        }
        override fun display(item: Lesson) {
            super.display(item)
            // The cover is loaded only when StringUtils.isImage accepts the cover string.
            if(StringUtils.isImage(item.cover)){
                GlideTools.crop(glide, itemContainer.findViewById(R.id.image_other), item.cover)
            }
            itemContainer.findViewById<TextView>(R.id.title_other).text=item.title
            itemContainer.findViewById<TextView>(R.id.description).text=item.description
            // With the values built in loadData, this label reads "20人已购", the price label shows
            // nowPrice 10.0 through money(), and the count label reads "/共100讲"; originPrice is
            // not shown.
            itemContainer.findViewById<TextView>(R.id.learn_count_other).text=StringUtils.format("%d人已购", item.purchaseCount)
            itemContainer.findViewById<TextView>(R.id.price_now_other).text=money(item.nowPrice)
            itemContainer.findViewById<TextView>(R.id.lesson_count_other).text=StringUtils.format("/共%d讲", item.count)
        }
    }
}
