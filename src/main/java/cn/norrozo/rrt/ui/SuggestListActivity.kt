/*
 * Lists school reading recommendations in a paged pull list with a keyword search. NewPullList
 * holds the adapter and paging state and receives this activity as its LoadListener, whose
 * loadData fetches each page. The search button stores the typed keyword and restarts the list
 * with a refresh. Each loaded page has its creation time split into month and day labels before it
 * is handed to the list, and tapping an item opens the book's detail screen in suggestion mode.
 */
package cn.norrozo.rrt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.ReadingDetail
import cn.norrozo.rrt.data.bean.ReadingSuggest
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class SuggestListActivity : BaseActivity(), NewPullList.LoadListener {
    private var adapter: MyAdapter? = null

    private var pullList = NewPullList<ReadingSuggest>()
    /**
     * Every loadData call reads this value, so a search keeps applying to later pages until the
     * search button is pressed again.
     */
    private var keyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_task_list)

        (findViewById<View>(R.id.container_search) as LinearLayout).visibility = View.VISIBLE
        setMyTitle("学校阅读推荐")

        // The list is built on the whole content view with this activity as listener, so loadData
        // supplies its pages.
        pullList = NewPullList<ReadingSuggest>(findViewById(android.R.id.content), this, false, 10).apply {
            setShowEmpty(true)
        }
        adapter = MyAdapter(activity)
        pullList.setAdapter(adapter)

        findViewById<RelativeLayout>(R.id.action_search).setOnClickListener {
            // The keyword is captured only when the button is pressed; typing in the field alone
            // triggers no reload.
            keyword = (findViewById<View>(R.id.input) as EditText).text.toString()
            pullList.startRefresh()
        }
    }

    inner class MyAdapter(context: Context) : AeduAdapter<ReadingSuggest>(context) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_suggest, null)
                holder = ViewHolder(convertView)
                convertView.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }
    }

    inner class ViewHolder(view: View) : AeduViewHolder<ReadingSuggest>(view) {
        override fun display(t: ReadingSuggest) {
            super.display(t)
            itemContainer.findViewById<TextView>(R.id.text_day).text = t.day
            itemContainer.findViewById<TextView>(R.id.text_month).text = t.month
            GlideTools.show(glide, itemContainer.findViewById<ImageView>(R.id.image_cover), t.cover)

            itemContainer.findViewById<TextView>(R.id.text_book_name).text = t.name
            itemContainer.findViewById<TextView>(R.id.text_user_count).text = StringUtils.format("(%d条书评)", t.commentCount)
            itemContainer.findViewById<TextView>(R.id.text_author).text = StringUtils.format("作者：%s", t.author)
            itemContainer.findViewById<TextView>(R.id.text_suggester).text = StringUtils.format("推荐者：%s %s", t.userName, t.classAlias)
            itemContainer.findViewById<TextView>(R.id.text_star).text = StringUtils.format("%d分", t.starLevel)
            // With starLevel 3, star_1 to star_3 get the filled drawable and star_4 and star_5 the
            // empty one; a level of 5 or more fills all five, and 0 or below fills none.
            var level = t.starLevel
            // star views have consecutive ids; the first `level` of them are filled
            for (id in R.id.star_1..R.id.star_5) {
                val image = itemContainer.findViewById<ImageView>(id)
                if (id < R.id.star_1 + level) {
                    image.setImageResource(R.drawable.star_10)
                } else {
                    image.setImageResource(R.drawable.star_0)
                }
            }
        }

        override fun itemClick(t: ReadingSuggest) {
            super.itemClick(t)
            val detail = ReadingDetail()
            // The detail is marked as a suggestion, and only bookId is copied from the list item;
            // it travels to the detail screen as its string form under json.
            detail.setSuggestion()
            detail.bookId = t.bookId
            startActivity(Intent(activity, ReadingTaskDetailActivity::class.java).putExtra("json", detail.toString()))
        }
    }

    override fun loadData() {
        // Requests the current page for the stored keyword, using the list's own pageIndex and
        // pageSize.
        http(Network.getWrongBookApi().recommendList(keyword, pullList.pageIndex, pullList.pageSize), object : DataCallback<List<ReadingSuggest>> {
            override fun call(list: List<ReadingSuggest>) {
                for (s in list) {
                    // Only times longer than 10 characters are split. From a YYYY-MM-DD hh:mm
                    // string, month takes characters 5 and 6 followed by 月, and day takes
                    // characters 8 and 9. Shorter values leave month and day as they were.
                    if (s.createTime.length > 10) {
                        s.month = s.createTime.substring(5, 7) + "月"
                        s.day = s.createTime.substring(8, 10)
                    }
                }
                // setData receives the page only after the date fields are filled, so the holders
                // can bind day and month directly.
                pullList.setData(list)
            }
        })
    }
}
