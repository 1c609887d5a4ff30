/*
 * Shows a two-column grid of reading menu entries whose contents depend on the roles the server
 * returns for the signed-in user. onCreate attaches the adapter and then calls checkRole, whose
 * callback sets leaderOn and calls roleChanged to fill the grid. The title action, shown only for
 * users with both kinds of role, flips leaderOn and rebuilds the grid. Each click is routed by the
 * tapped entry's label text, either to a report web page with a token added or to another
 * activity.
 */
package cn.norrozo.rrt.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.norrozo.rrt.data.bean.TeacherRole
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.ui.widget.SquareItemLayout
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

class TeacherReadingActivity : BaseActivity() {

    /**
     * Chooses between the leader menu (true) and the teacher menu (false); it is read only by
     * roleChanged.
     */
    var leaderOn = false

    /**
     * The label also acts as the click key, so renaming a label here means changing the matching
     * branch in ImageViewHolder too.
     */
    inner class Item(var icon: Int, var text: String)
    private val adapter = ImageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_task)

        setMyTitle("学生阅读")
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        /**
         * The grid stays empty until the grades request calls back.
         */
        checkRole()
    }

    private fun checkRole() {
        loadHttp(Network.getWrongBookApi().grades(), object : DataCallback<TeacherRole> {
            override fun call(role: TeacherRole) {
                var teacher = false
                var leader = false
                for (grade in role.roles) {
                    // Values above 4 count as leader roles and the rest as teacher roles. For
                    // roles [3, 5] both flags are set and the toggle appears; for [5] leaderOn
                    // becomes true. For an empty list neither flag is set, so the teacher menu is
                    // shown.
                    if (grade > 4) {
                        leader = true
                    } else {
                        teacher = true
                    }
                }
                // Users holding both kinds of roles can switch between the two views
                if (teacher && leader) {
                    // The first label offers the leader view because leaderOn starts out false.
                    myTitle.setRightAction("切换到领导", object : MyTitle.ActionCallback {
                        override fun onAction() {
                            leaderOn = !leaderOn
                            // The label always names the view the next tap will switch to.
                            myTitle.findViewById<TextView>(R.id.action_right_label).text = if (leaderOn) "切换到教师" else "切换到领导"
                            roleChanged()
                        }
                    })
                } else {
                    leaderOn = leader
                }
                // Builds the first menu in both branches; later rebuilds come only from the title
                // action.
                roleChanged()
            }
        })
    }

    fun roleChanged() {
        adapter.data.clear()
        val items = ArrayList<Item>()

        if (leaderOn) {
            items.add(Item(R.drawable.reading_stat_grade, "年级阅读报告"))
            // Test accounts get no ranking entry, so the leader menu has 2 or 3 entries and the
            // teacher menu has 4 or 5.
            if (!UserManager.getSignedInUser().isTestAccount) {
                items.add(Item(R.drawable.reading_rank_grade, "年级阅读排行榜"))
            }
            items.add(Item(R.drawable.reading_suggest, "学校阅读推荐"))
        } else {
            items.add(Item(R.drawable.reading_new, "发布阅读任务"))
            items.add(Item(R.drawable.reading_check, "检查阅读任务"))
            items.add(Item(R.drawable.reading_stat_class, "班级阅读报告"))
            if (!UserManager.getSignedInUser().isTestAccount) {
                items.add(Item(R.drawable.reading_rank_class, "班级阅读排行榜"))
            }
            items.add(Item(R.drawable.reading_suggest, "学校阅读推荐"))
        }
        adapter.data = items
        // Every cell is redrawn because the whole list is replaced at once.
        adapter.notifyDataSetChanged()
    }

    private inner class ImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {

        var data = ArrayList<Item>()

        override fun getItemViewType(position: Int): Int {
            // All entries share one layout, so a single view type is enough.
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            val v = inflater.inflate(R.layout.item_server_task, parent, false)
            return ImageViewHolder(v)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val item = data[position]
            // The bound Item is stored on the container so that the one listener set in the
            // holder's init reads whichever entry the recycled view currently shows.
            holder.itemContainer.setTag(R.id.tag_first, item)
            holder.icon.setImageResource(item.icon)
            holder.text.text = item.text
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.image)
        val text = itemView.findViewById<TextView>(R.id.label)
        val itemContainer: View = itemView.findViewById<SquareItemLayout>(R.id.item_container)

        init {
            itemContainer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This cast depends on onBindViewHolder having set the tag before any click.
                    val item = v.getTag(R.id.tag_first) as Item
                    if (item.text == "班级阅读报告") {
                        openUrl(StringUtils.addToken("https://tasks.example/myreading/html/teacher.html"))
                    } else if (item.text == "年级阅读报告") {
                        openUrl(StringUtils.addToken("https://tasks.example/myreading/html/leader.html"))
                    } else if (item.text == "发布阅读任务") {
                        startActivity(Intent(activity, TeacherReadingTaskNewActivity::class.java))
                    } else if (item.text == "检查阅读任务") {
                        startActivity(Intent(activity, MyTaskListActivity::class.java))
                    } else if (item.text == "年级阅读排行榜") {
                        // RankActivity receives role 4 for the grade board and 3 for the class
                        // board.
                        startActivity(Intent(activity, RankActivity::class.java).putExtra("role", 4))
                    } else if (item.text == "班级阅读排行榜") {
                        startActivity(Intent(activity, RankActivity::class.java).putExtra("role", 3))
                    } else if (item.text == "学校阅读推荐") {
                        startActivity(Intent(activity, SuggestListActivity::class.java))
                    }
                }
            })
        }
    }
}
