/*
 * Lists a user's reading records page by page, or shows one record in detail. With only a "json"
 * user extra, or with no extra, which means the signed-in user, it fills NewPullList through
 * loadData. The pull list calls loadData back as its LoadListener. With a "json_single" extra, it
 * instead fetches that record's details once and shows them as a one-item list with the full
 * comment text. Tapping a record in list mode opens this same screen in single mode for that
 * record. The signed-in user also gets a title button for posting a new record, and the list
 * refreshes after a successful post.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.ReadingRecord
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.User
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class RecordListActivity : BaseActivity(), NewPullList.LoadListener {

    private var userId = 0L
    private var userName = ""
    private var pullList = NewPullList<ReadingRecord>()
    private var adapter: MyAdapter? = null
    private var singleItem = ReadingRecord()
    private var single = false

    /**
     * Runs for each page that pullList asks for. The API gets null as the user id when the screen
     * shows one's own records; otherwise it gets the viewed user's id.
     */
    override fun loadData() {
        val api = Network.getWrongBookApi()
        val recordListCall = api.recordList(
            if (UserManager.isMyself(userId)) null else userId,
            pullList.pageIndex,
            pullList.pageSize)
        http(recordListCall, object : DataCallback<List<ReadingRecord>> {
            override fun call(list: List<ReadingRecord>) {
                for (record in list) {
                    // Derives the badge text from creatTime. Characters 5–6 plus "月" become the
                    // month, and characters 8–9 become the day, so a "yyyy-MM-dd HH:mm" value
                    // yields its MM and dd. A string of ten characters or fewer leaves month and
                    // day unchanged.
                    if (record.creatTime.length > 10) {
                        record.month = record.creatTime.substring(5, 7) + "月"
                        record.day = record.creatTime.substring(8, 10)
                    }
                }
                pullList.setData(list)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_task_list)
        val json = intent.getStringExtra("json")
        // Without a user JSON, the screen shows the signed-in user's records under the name "我".
        if (json != null && json.isNotEmpty()) {
            val user = JasonParsons.parseToObject<User>(json, User::class.java)
            userId = user.userId
            userName = user.userName
            setMyTitle(StringUtils.format("%s的阅读记录", user.userName))
        } else {
            userId = UserManager.getMyId()
            userName = "我"
            setMyTitle("我的阅读记录")
        }
        // Only one's own records get the post button. The filter icon is reused with the
        // new-record image, and the static icon is hidden.
        if (UserManager.isMyself(userId)) {
            val customView = layoutInflater.inflate(R.layout.title_student_task, null)
            if (isChild) {
                customView!!.setBackgroundColor(Color.TRANSPARENT)
            }
            myTitle.setCustomAction(customView)
            customView!!.findViewById<ImageView>(R.id.action_filter).setImageResource(R.drawable.title_record_new)
            customView.findViewById<ImageView>(R.id.action_task_static).visibility = View.GONE
            customView.findViewById<ImageView>(R.id.action_filter).setOnClickListener {
                // The result comes back to onActivityResult under the Item_New request code.
                startActivityForResult(Intent(activity,
                    StudentReadingPostActivity::class.java), RequestCode.Item_New)
            }
        }

        findViewById<View>(android.R.id.content).setBackgroundColor(Color.parseColor("#edeeef"))
        // Replaces the NewPullList made when the field was initialised. The adapter and later
        // loads are attached to this new instance.
        pullList = NewPullList(findViewById(android.R.id.content), this, true, 10)
        adapter = MyAdapter(activity)
        pullList.setAdapter(adapter)
        val singleJson = intent.getStringExtra("json_single")
        // Single mode skips startRefresh, so the paged loadData path does not run here.
        if (singleJson != null && singleJson.isNotEmpty()) {
            // 展示单条阅读记录
            singleItem = JasonParsons.parseToObject<ReadingRecord>(singleJson, ReadingRecord::class.java)
            this.single = true
            loadSingleItem()
        } else {
            pullList.setShowEmpty(true)
            pullList.startRefresh()
        }
    }

    // 加载单个阅读记录数据
    private fun loadSingleItem() {
        val api = Network.getWrongBookApi()
        // Looks up details by the record's bookId. It then copies only the comment and the book
        // fields into singleItem, so the month, day and other values parsed from json_single are
        // kept.
        val call = api.recordInfo(singleItem.bookId, if (UserManager.isMyself(userId)) null else userId)
        loadHttp(call, object : DataCallback<ReadingRecord> {
            override fun call(record: ReadingRecord) {
                val list = ArrayList<ReadingRecord>()
                // 填充内容
                singleItem.comment = record.comment
                singleItem.parseFromChild(record.book)
                list.add(singleItem)
                pullList.setData(list)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful new post reloads the list; other results are ignored.
        if (Activity.RESULT_OK == resultCode && RequestCode.Item_New == requestCode) {
            pullList.startRefresh()
        }
    }

    // 适配器
    inner class MyAdapter(context: Context) : AeduAdapter<ReadingRecord>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_record, null)
                holder = ViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                holder = view.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position))
            return view
        }

    }

    // 单个item
    inner class ViewHolder(view: View) : AeduViewHolder<ReadingRecord>(view) {
        override fun display(t: ReadingRecord) {
            super.display(t)
            itemContainer.findViewById<TextView>(R.id.text_day).text = t.day
            itemContainer.findViewById<TextView>(R.id.text_month).text = t.month
            GlideTools.show(glide, itemContainer.findViewById(R.id.image_cover), t.cover)
            itemContainer.findViewById<TextView>(R.id.text_book_name).text = t.name
            itemContainer.findViewById<TextView>(R.id.text_author).text = StringUtils.format("作者：%s", t.author)
            itemContainer.findViewById<TextView>(R.id.text_star).text = StringUtils.format("%d分", t.starLevel)
            val starLevel = t.starLevel
            // Walks every integer id from star_1 to star_5. An id below star_1 + starLevel gets
            // the full star, so a starLevel of 3 fills the first three ids and leaves the other
            // two empty.
            for (i in R.id.star_1..R.id.star_5) {
                val star = itemContainer.findViewById<ImageView>(i)
                if (i < R.id.star_1 + starLevel) {
                    star.setImageResource(R.drawable.star_10)
                } else {
                    star.setImageResource(R.drawable.star_0)
                }
            }
            // Single mode shows the full excerpt and reading feelings as HTML with bold headings.
            // List mode shows only the remark, cut to its first 50 characters, so an 80-character
            // remark shows 50.
            if (single) {
                // 精彩词句，阅读收获
                val s = StringUtils.format("<b>精彩词句：</b><br><br>%s<br><br><b>读后感受：</b><br><br>%s",
                    t.comment.wonderfulContent, t.comment.readFeel)
                itemContainer.findViewById<TextView>(R.id.text_body).text = StringUtils.fromHtml(s)

            } else {
                val length = t.remark.length
                var text = t.remark
                if (length > 50) {
                    text = text.substring(0, 50)
                }
                itemContainer.findViewById<TextView>(R.id.text_body).text = text
            }
        }

        override fun itemClick(t: ReadingRecord) {
            super.itemClick(t)
            // Taps do nothing in single mode. In list mode, the same user and the tapped record
            // are passed on, which opens this screen as a single-record view.
            if (!single) {
                val user = User()
                user.userId = userId
                user.userName = userName
                startActivity(Intent(activity, RecordListActivity::class.java)
                    .putExtra("json", user.toString())
                    .putExtra("json_single", t.toString()))
            }
        }
    }
}
