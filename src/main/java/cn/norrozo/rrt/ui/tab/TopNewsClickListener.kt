/*
 * When a view is clicked, opens NewsDetailActivity for the TopNews stored in that view's second
 * tag, passing its latest news id.
 */
package cn.norrozo.rrt.ui.tab

import android.content.Intent
import android.view.View

import cn.norrozo.rrt.data.bean.TopNews
import cn.norrozo.rrt.ui.education.NewsDetailActivity
import cn.norrozo.v1.ui.R

class TopNewsClickListener(val holder: EntryActivity.TopNewsViewHolder) : View.OnClickListener {


    override fun onClick(view: View) {
        val topNews = view.getTag(R.id.tag_second) as TopNews


        // Launched from the holder's entry, with its activity as the Intent's context and the news
        // id under the key "data".
        holder.entry.startActivity(
            Intent(holder.entry.activity, NewsDetailActivity::class.java).putExtra(
                "data",
                topNews.latestNews.newsId
            )
        )
    }
}
