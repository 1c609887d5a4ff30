/*
 * Shows the current user's wrong-answer subjects as a grid, each cell giving a subject name and
 * its error count, and opens a per-subject list on tap. In onCreate the grid is first filled from
 * a cache keyed by user id. On every onResume the list is fetched from the network, and the cache
 * is rewritten and the adapter reset only when the fresh list serializes differently from the
 * cached one. The adapter and holder are inner classes, so they can reach the activity for toasts
 * and navigation.
 */
package cn.norrozo.rrt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.Subject
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class StudentWrongBookActivity : BaseActivity() {
    var adapter: MyAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_wrong_book)
        setMyTitle("错题本")
        // The add action opens WrongBookPostActivity; its icon and label are set on child views of
        // this same action view.
        findViewById<View>(R.id.action_new).setOnClickListener { startActivity(Intent(activity, WrongBookPostActivity::class.java)) }
        findViewById<View>(R.id.action_new).findViewById<ImageView>(R.id.image).setImageResource(R.drawable.wrong_book_new)
        (findViewById<View>(R.id.action_new).findViewById<TextView>(R.id.text)).setText("添加")
        adapter = MyAdapter(activity)
        (findViewById<View>(R.id.grid_view) as GridView).adapter = adapter
        // Copying the cached array into a list lets the grid show the last known counts at once,
        // before loadData in onResume returns.
        val subjects = ArrayList<Subject>()
        subjects.addAll(SharedPreferences.readCache(cacheKey(), Array<Subject>::class.java))
        adapter?.setList(subjects)
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    fun cacheKey(): String {
        // The key includes the user id, so two accounts on one device read and write separate
        // caches; for example, id 42 gives wrong_book_student_portal_app_42_json.
        return StringUtils.format("wrong_book_student_portal_app_%d_json", UserManager.getMyId())
    }

    private fun loadData() {
        loadHttp(Network.getWrongBookApi().countBySubjects(), DataCallback<List<Subject>> { subjects ->
            val cacheKey = cacheKey()
            val old = SharedPreferences.readCache(cacheKey, Array<Subject>::class.java)
            // Comparing the JSON text of both lists skips the cache write and adapter reset when
            // the server returns what onCreate already displayed, so coming back to this screen
            // with unchanged data does not redraw the grid.
            if (JasonParsons.parseToString(subjects) != JasonParsons.parseToString(old)) {
                SharedPreferences.writeCache(cacheKey, subjects)
                adapter?.setList(subjects)
            }
        })
    }

    /**
     * Recycled cells keep their holder under tag_first from their first inflation, so child views
     * are looked up once per cell rather than on every bind.
     */
    inner class MyAdapter(context: Context) : AeduAdapter<Subject>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_book_subject, null)
                holder = ViewHolder(convertView)
                convertView.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }
    }

    inner class ViewHolder(view: View) : AeduViewHolder<Subject>(view) {
        private val subjectIcon: ImageView
        private val subjectLabel: TextView

        init {

            subjectIcon = view.findViewById<ImageView>(R.id.image)
            subjectLabel = view.findViewById<TextView>(R.id.text)
        }

        override fun display(t: Subject) {
            super.display(t)
            // The label reads as name/count; for example, a subject named Math with 7 errors shows
            // Math/7.
            subjectLabel.text = StringUtils.format("%s/%d", t.subjectName, t.errCount)
            GlideTools.show(glide, subjectIcon, t.icon)
        }

        override fun itemClick(t: Subject) {
            // A subject with no errors shows a toast instead of opening an empty list.
            if (t.errCount == 0) {
                toast("该科目还没有错题")
                return
            }
            intent = Intent(activity, StudentWrongBookListActivity::class.java)
            // The whole Subject is passed as JSON under subject_json for
            // StudentWrongBookListActivity to read back.
            intent.putExtra("subject_json", JasonParsons.parseToString(t))
            startActivity(intent)
        }
    }
}
