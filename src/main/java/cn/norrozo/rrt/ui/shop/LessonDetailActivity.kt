/*
 * Shows the detail screen for one lesson. The lesson arrives as JSON in the launching intent and
 * is parsed in onCreate. fillData then sets texts and visibility from the lesson's bought flag and
 * wires two list adapters. commentData and subLessonData build the item lists locally and push
 * them into those adapters, whose getViews methods reuse row views through a holder stored under
 * the tag_first key. The tabs and each section's "more" action open the full list screens, and
 * only the sub-lesson screen receives the bought flag.
 */
package cn.norrozo.rrt.ui.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.CommentContent
import cn.norrozo.rrt.data.bean.Lesson
import cn.norrozo.rrt.data.bean.SubLesson
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.v1.ui.R

import kotlinx.android.synthetic.main.activity_lesson_detail.*

class LessonDetailActivity : BaseActivity() {
    // Starts as an empty Lesson so the field is never null; onCreate replaces it with the parsed
    // intent extra before fillData reads it.
    private var lesson = Lesson()
    // Stays null until fillData assigns it, and commentData reaches it only through a safe call,
    // so data added before that point is dropped without error.
    private var commentAdapter: CommentAdapter? = null
    private var subLessonAdapter: SubLessonAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_detail)

        setMyTitle("")
        myTitle.setBackground(R.color.trans)
        // share action does nothing yet
        myTitle.setRightAction(R.drawable.share_title) {

        }

        // Read from the "json" string extra; this must come before fillData, which branches on
        // lesson.bought.
        lesson = JasonParsons.parseToObject(intent.getStringExtra("json"), Lesson::class.java)


        tab_taste.setOnClickListener { toSubLessons() }
        tab_comment.setOnClickListener { toComments() }

        fillData()
    }

    private fun fillData() {


        // An unbought lesson shows the purchase container, while a bought one leaves that
        // container at its layout default and renames the taste tab instead.
        if(!lesson.bought){
            container_buy.visibility = VISIBLE

        }else{
            tab_taste.text = "课程"
        }
        label_title.text = lesson.title
        // The same description text is written into two labels, label_description_ and
        // label_description.
        label_description_.text = lesson.description
        label_learn_count.text = StringUtils.format("%d人购买", lesson.count)
        label_description.text = lesson.description

        title_taste.findViewById<ImageView>(R.id.block_icon).visibility = GONE
        // Set every time, then overwritten just below when the lesson is bought, so the bought
        // title always wins.
        title_taste.findViewById<TextView>(R.id.label_title).text = "试听课程"

        if(lesson.bought){
            title_taste.findViewById<TextView>(R.id.label_title).text="精选课程"
        }

        title_taste.findViewById<LinearLayout>(R.id.action_more).visibility = VISIBLE
        // Goes to the same place as the taste tab click, so both entry points pass the bought
        // flag.
        title_taste.findViewById<LinearLayout>(R.id.action_more).setOnClickListener { toSubLessons() }
        title_taste.findViewById<TextView>(R.id.label_more).text = "全部"

        title_comment.findViewById<ImageView>(R.id.block_icon).visibility = GONE
        title_comment.findViewById<TextView>(R.id.label_title).text = "精彩留言"

        title_comment.findViewById<LinearLayout>(R.id.action_more).visibility = VISIBLE
        title_comment.findViewById<LinearLayout>(R.id.action_more).setOnClickListener { toComments() }
        title_comment.findViewById<TextView>(R.id.label_more).text = "全部"

        // Both adapters are created here, before commentData and subLessonData run, because those
        // methods reach the adapters only through safe calls.
        commentAdapter = CommentAdapter(activity)
        listView_comment.adapter = commentAdapter

        subLessonAdapter = SubLessonAdapter(activity)
        listView_taste.adapter = subLessonAdapter

        commentData()
        subLessonData()


    }

    // fills the comment list with sample entries
    private fun commentData() {
        // The range 0..10 is inclusive, so 11 comments are built, with commenId values 0 through
        // 10, and each is stamped with the string from TimeUtils.nowFormatA().
        val list = ArrayList<CommentContent>()
        (0..10).forEach {
            val commentContent = CommentContent()
            commentContent.commenId = it.toLong()
            commentContent.userId = 801929874
            commentContent.author = "J.K. Rolling"
            commentContent.body = "This lesson helped me a lot."
            commentContent.dateCreated = TimeUtils.nowFormatA()
            list.add(commentContent)
        }

        commentAdapter?.addData(list)
    }

    private fun toComments() {
        startActivity(Intent(activity, LessonCommentListActivity::class.java))
    }

    private fun toSubLessons() {
        // Passes lesson.bought under the "bought" key so the list screen can match this screen's
        // bought state.
        startActivity(Intent(activity, SubLessonListActivity::class.java).putExtra("bought", lesson.bought))
    }

    // fills the sub lesson list with a sample entry
    private fun subLessonData() {
        val list = ArrayList<SubLesson>()
        val subLesson = SubLesson()
        subLesson.setaudio()
        subLesson.author = "J.K. Rolling"
        subLesson.title = "Chapter 1 At the crossing road"
        list.add(subLesson)

        subLessonAdapter?.addData(list)
    }

    // Binds one comment row: it loads the avatar through GlideTools.avatar from the userId, then
    // sets the author, the time string and the body text.
    private inner class CommentViewHolder(view: View) : AeduViewHolder<CommentContent>(view) {
        override fun display(item: CommentContent) {
            super.display(item)
            GlideTools.avatar(glide, itemContainer.findViewById(R.id.avatar), item.userId)
            itemContainer.findViewById<TextView>(R.id.label_user_name).text = item.author
            itemContainer.findViewById<TextView>(R.id.label_time).text = item.dateCreated
            itemContainer.findViewById<TextView>(R.id.label_content).text = item.body
        }
    }

    private inner class CommentAdapter(context: Context) : AeduAdapter<CommentContent>(context) {
        override fun getViews(_position: Int, _convertView: View?, parent: ViewGroup): View {
            var view: View
            val holder: CommentViewHolder
            // A null convertView means a fresh row, which is inflated and gets its holder stored
            // under tag_first; otherwise the holder is read back from that tag, which works
            // because every view this adapter inflates gets the tag.
            if (_convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_log_detail_comment, null)
                holder = CommentViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = _convertView
                holder = _convertView.getTag(R.id.tag_first) as CommentViewHolder
            }

            holder.display(getItem(_position))
            return view
        }
    }

    private inner class SubLessonViewHolder(view: View) : AeduViewHolder<SubLesson>(view) {


        override fun display(item: SubLesson) {
            super.display(item)
            val label=itemContainer.findViewById<TextView>(R.id.label_title_)
            // Joins the type text and the title with a colon, so type text "A" and title "Chapter
            // 1" give "A:Chapter 1".
            label.text=StringUtils.format("%s:%s", item.typeString(), item.title)
        }
    }

    private inner class SubLessonAdapter(context: Context) : AeduAdapter<SubLesson>(context) {
        override fun getViews(_position: Int, _convertView: View?, parent: ViewGroup): View {
            var view: View
            val holder: SubLessonViewHolder
            // Uses the same inflate-or-reuse pattern as the comment adapter, with the item_text
            // layout and a SubLessonViewHolder kept in tag_first.
            if (_convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_text, null)
                holder = SubLessonViewHolder(view)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = _convertView
                holder = _convertView.getTag(R.id.tag_first) as SubLessonViewHolder
            }

            holder.display(getItem(_position))
            return view
        }
    }
}
