/*
 * Lists lesson comments in a pull-to-refresh list titled with a fixed string. NewPullList calls
 * loadData through LoadListener. loadData hides the loading indicator and passes the list to
 * setData, and the inner Adapter recycles rows and hands each CommentContent to a ViewHolder. The
 * ViewHolder shows the avatar, user name, time and body.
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
import cn.norrozo.rrt.data.bean.CommentContent
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.NewPullList
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.v1.ui.R

class LessonCommentListActivity : BaseActivity(), NewPullList.LoadListener {
    /**
     * Placeholder instance so the field is non-null until onCreate binds the real list to the
     * content view.
     */
    private var pullList: NewPullList<CommentContent> = NewPullList()
    override fun loadData() {
        val arr = ArrayList<CommentContent>()
        val comment = CommentContent()
        comment.userId = 801929874
        comment.author = "J.K. Rolling"
        comment.body = "This lesson helped me a lot."
        comment.dateCreated = TimeUtils.nowFormatA()
        arr += comment
        // The loading indicator is hidden before the new data is set.
        pullList.hideLoading()
        pullList.setData(arr)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setMyTitle("留言")
        // Binds the list to the activity's root content view, with this activity as the load
        // listener.
        pullList = NewPullList(findViewById(android.R.id.content), this)
        pullList.setAdapter(Adapter(activity))
    }

    private inner class Adapter(context: Context) :
        AeduAdapter<CommentContent>(context) {
        /**
         * Uses the same recycle pattern as IncomeListActivity: the holder lives under
         * R.id.tag_first and is reused with the view.
         */
        override fun getViews(position: Int, view: View?, container: ViewGroup): View {
            val holder: ViewHolder
            val v: View
            if (view == null) {
                v = LayoutInflater.from(context)
                    .inflate(R.layout.item_log_detail_comment, null)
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

    private inner class ViewHolder(view: View) :
        AeduViewHolder<CommentContent>(view) {
        override fun display(item: CommentContent) {
            super.display(item)
            // The avatar is loaded by GlideTools from the user id, using the glide instance the
            // base holder provides.
            GlideTools.avatar(
                glide,
                itemContainer.findViewById(R.id.avatar),
                item.userId
            )
            // The name shown comes from logUserName, not from the author field.
            itemContainer.findViewById<TextView>(R.id.label_user_name).text =
                item.logUserName
            // dateCreated is shown as stored, with no reformatting.
            itemContainer.findViewById<TextView>(R.id.label_time).text =
                item.dateCreated
            itemContainer.findViewById<TextView>(R.id.label_content).text =
                item.body
        }

    }
}
