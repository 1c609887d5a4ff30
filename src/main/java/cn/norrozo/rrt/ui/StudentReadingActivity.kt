/*
 * Builds a student's reading screen: a grid of shortcut entries above a paged list of book
 * recommendations. ImageAdapter fills the grid and ImageViewHolder routes each tap by its label
 * text to another screen or a web page. NewPullList drives the list by calling loadData for each
 * page. loadData fills in month and day labels and hands the page back to pullList, which
 * MyAdapter shows through ViewHolder. Results from the post and detail screens either refresh the
 * list or patch the star level and comment count of matching rows.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.ReadingDetail
import cn.norrozo.rrt.data.bean.ReadingSuggest
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R
import kotlinx.android.synthetic.main.activity_student_reading.*

class StudentReadingActivity : BaseActivity(),NewPullList.LoadListener{

    // This first instance is replaced in onCreate, so loadData reads pageIndex and pageSize from
    // whichever instance is current.
    private var pullList = NewPullList<ReadingSuggest>()
    private var adapter: MyAdapter? = null
    override fun loadData() {
        // Each page is passed to pullList.setData only after its date labels are filled in.
        http(Network.getWrongBookApi().recommendList("",pullList.pageIndex,pullList.pageSize),object : DataCallback<List<ReadingSuggest>>{
            override fun call(data: List<ReadingSuggest>) {
                data.forEach {
                    // Characters 5–6 of createTime become the month and 8–9 the day, so a value
                    // shaped "yyyy-MM-dd hh:mm" gives month "MM月" and day "dd". A createTime of 10
                    // characters or fewer leaves month and day as they were.
                    if(it.createTime.length >  10){
                        it.month = it.createTime.substring(5,7) + "月"
                        it.day = it.createTime.substring(8,10)
                    }
                }
                pullList.setData(data)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_reading)
        setMyTitle("我的阅读")

        // Four columns hold the three or four entries added in ImageAdapter's init, which fit on
        // one row.
        val layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        recyclerView.layoutManager = layoutManager
        // This local adapter shadows the field, which holds the list's MyAdapter and is set below.
        val adapter = ImageAdapter()
        recyclerView.adapter = adapter

        action_post.setOnClickListener {
            startActivityForResult(Intent(activity,StudentReadingPostActivity::class.java)
                .putExtra("suggest",true),RequestCode.Item_New)
        }
        // pullList is built from the activity's content root with this activity as its
        // LoadListener, and it must exist before setAdapter is called on it.
        pullList = NewPullList(findViewById(android.R.id.content),this,false,10)
        this.adapter = MyAdapter(activity)
        pullList.setAdapter(this.adapter)
    }

    inner class MyAdapter(context: Context) : AeduAdapter<ReadingSuggest>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            // A recycled row keeps its ViewHolder under tag_first, so rows are inflated only when
            // convertView is null.
            val holder = if(convertView == null){
                view = LayoutInflater.from(context).inflate(R.layout.item_suggest,null)
                ViewHolder(view).also { view.setTag(R.id.tag_first, it) }
            }else{
                view = convertView
                convertView.getTag(R.id.tag_first) as ViewHolder
            }
            val item = getItem(position)
            holder.display(item)
            return view
        }

        /**
         * Rows are matched by ReadingSuggest equality. Every equal row is updated, and nothing
         * changes if none match, but the list is redrawn either way.
         */
        fun updateFromDetail(temp: ReadingSuggest){
            list.forEach { item ->
                if (item == temp) {
                    item.starLevel = temp.starLevel
                    item.commentCount = temp.commentCount
                }
            }
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(itemView : View) : AeduViewHolder<ReadingSuggest>(itemView){
        override fun display(data: ReadingSuggest) {
            super.display(data)
            itemContainer.findViewById<TextView>(R.id.text_day).text = data.day
            itemContainer.findViewById<TextView>(R.id.text_month).text = data.month
            GlideTools.show(glide,itemContainer.findViewById<ImageView>(R.id.image_cover),data.cover)
            itemContainer.findViewById<TextView>(R.id.text_book_name).text = data.name
            itemContainer.findViewById<TextView>(R.id.text_user_count).text = StringUtils.format("(%d条书评)",data.commentCount)
            itemContainer.findViewById<TextView>(R.id.text_author).text = StringUtils.format("作者：%s",data.author)
            itemContainer.findViewById<TextView>(R.id.text_suggester).text = StringUtils.format("推荐者：%s %s",data.userName,data.classAlias)
            itemContainer.findViewById<TextView>(R.id.text_star).text = StringUtils.format("%d分",data.starLevel)

            // Star views have consecutive ids; the first starLevel ones are lit
            val level = data.starLevel
            // A starLevel of 0 or less lights no star, and 10 or more lights all ten.
            for(i in R.id.star_1..R.id.star_10) {
                val iv: ImageView = itemContainer.findViewById<ImageView>(i)
                if (i < R.id.star_1 + level) {
                    iv.setImageResource(R.drawable.star_10)
                } else {
                    iv.setImageResource(R.drawable.star_0)
                }
            }
        }

        /**
         * The detail screen gets a ReadingDetail marked with setSuggestion, carrying only bookId
         * and sent as a string. Item_Edit lets onActivityResult apply the returned changes to this
         * row.
         */
        override fun itemClick(data: ReadingSuggest) {
            super.itemClick(data)
            val param = ReadingDetail()
            param.setSuggestion()
            param.bookId = data.bookId
            startActivityForResult(Intent(activity,ReadingTaskDetailActivity::class.java)
                .putExtra("json",param.toString()),RequestCode.Item_Edit)
        }


    }

    inner class Item(var icon: Int,var text : String)

    private inner class ImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {
       var data = ArrayList<Item>()

        init{
            data.add(Item(R.drawable.read_student_task,"阅读任务"))
            data.add(Item(R.drawable.read_student_record,"阅读记录"))
            data.add(Item(R.drawable.read_student_stat,"阅读报告"))
            // Test accounts see no ranking entry, so the grid then has three items.
            if(!UserManager.getSignedInUser().isTestAccount){
                data.add(Item(R.drawable.read_student_rank,"阅读排行榜"))
            }
        }
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_student_reading_entry, parent, false)
            return ImageViewHolder(view)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {

            val item = data.get(position)
            // The Item is tagged on the container so that the click listener in ImageViewHolder
            // can read it back.
            holder.itemContainer.setTag(R.id.tag_first,item)
            holder.icon.setImageResource(item.icon)
            holder.text.text = item.text

        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView
        val text : TextView
        val itemContainer : View

        init {
            icon = itemView.findViewById(R.id.image) as ImageView
            text = itemView.findViewById(R.id.label) as TextView
            itemContainer = itemView.findViewById<RelativeLayout>(R.id.container_grid_item)
            // Taps are routed by comparing label text, so these strings must match the ones added
            // in ImageAdapter's init exactly. A label that matches none of them does nothing.
            itemContainer.setOnClickListener{
                var item = it.getTag(R.id.tag_first) as Item
                when(item.text){
                    "阅读报告"->{
                        openUrl(StringUtils.addToken("https://reading.example/myreading/html/student.html"))
                    }
                    "阅读任务"->{
                        startActivity(Intent(activity,MyTaskListActivity::class.java))
                    }
                    "阅读记录"->{
                        startActivity(Intent(activity,RecordListActivity::class.java).putExtra("json",""))
                    }
                    "阅读排行榜"->{
                        startActivity(Intent(activity,RankActivity::class.java).putExtra("role",1))
                    }
                }
            }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful post reloads the list from the start. A successful return from the detail
        // screen patches rows in place.
        if(RequestCode.Item_New == requestCode && Activity.RESULT_OK == resultCode){
            pullList.startRefresh()
        }else if(RequestCode.Item_Edit == requestCode && Activity.RESULT_OK == resultCode){
            var json = data?.getStringExtra("json")?:""
            // A missing or empty "json" extra is skipped, so nothing is parsed.
            if(json.length > 0){
                // The parsed item goes to updateFromDetail, which copies its starLevel and
                // commentCount onto every equal row.
                val item = JasonParsons.parseToObject<ReadingSuggest>(json,ReadingSuggest::class.java)
               adapter?.updateFromDetail(item)
            }
        }
    }
}
