/*
 * Shows a two-column staggered grid of three task tiles and routes each tap to a screen, a web
 * page or a toast. Publishing needs a non-empty class-subject list, which is fetched from the
 * network once and cached in classItems, then handed to the next screen as JSON. Records and
 * feedback first checks the signed-in user's master flag and, for non-masters, falls back to that
 * same class list. Results arrive on the main thread and are only acted on while active is true.
 */
package cn.norrozo.rrt.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.ClassItem
import cn.norrozo.rrt.data.bean.UserModel
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.notice.ClassInfo
import cn.norrozo.rrt.ui.widget.SquareItemLayout
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import android.content.Intent

class ServerTaskActivity : BaseActivity() {

    /**
     * Null means not loaded yet, so the next loadClasses call sends a request. Once a response
     * arrives it holds a list, possibly empty, and later calls answer from it without another
     * request.
     */
    private var classItems: ArrayList<ClassItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_task)
        setMyTitle("任务与反馈")

        //setup my recycler
        val layout = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layout.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        val recycler = findViewById<RecyclerView>(R.id.recyclerView)
        recycler.layoutManager = layout
        val adapter = ImageAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // For a user who isn't master, this runs loadClasses and so fills classItems before the
        // first tap. The Boolean result goes unused here.
        this.checkMaster(object : DataCallback<Boolean> {
            override fun call(t: Boolean?) {

            }
        })
    }

    /**
     * Reports whether at least one class exists. For example, a cached list with zero items
     * reports false at once and makes no request.
     */
    private fun loadClasses(callback: DataCallback<Boolean>) {
        if (classItems != null) {
            callback.call(ListUtils.isNotEmpty(classItems))
            return
        }

        Network.getWrongBookApi()
                .classsubjectlist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<AeduResponse<List<ClassItem>>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(response: AeduResponse<List<ClassItem>>) {
                        // The list is replaced even when the response did not succeed, so a failed
                        // response caches an empty list and later calls report false without
                        // asking again.
                        classItems = ArrayList()
                        if (response.succeed()) {
                            classItems?.addAll(response.data)
                        }

                        callback.call(ListUtils.isNotEmpty(classItems))
                    }

                    // classItems stays null on error, so a later call sends the request again.
                    override fun onError(e: Throwable) {
                        onNetError(e)
                    }

                })
    }

    /**
     * Masters skip the class list entirely. Everyone else counts as able to proceed only if
     * loadClasses finds classes.
     */
    private fun checkMaster(callback: DataCallback<Boolean>) {
        val me = UserManager.getSignedInUser()
        me.isMaster
        if (me.isMaster!!) {
            callback.call(true)
        } else {
            loadClasses(callback)
        }

    }

    // Stores the master flag from the class info, then reports true or falls back to the class list
    private class MasterCheckCallback<T>(private val activity: ServerTaskActivity, private val me: UserModel,
                                         private val callback: DataCallback<Boolean>) : DataCallback<ClassInfo> {
        /**
         * Any classId other than -1 marks the user as master. The updated user is written back
         * before deciding, so the flag is stored either way.
         */
        override fun call(t: ClassInfo?) {
            me.isMaster = t!!.classId != -1L
            UserManager.writeUser(me)
            if (me.isMaster!!) {
                callback.call(true)
                return
            }

            activity.loadClasses(callback)
        }

    }


    /**
     * Holds a fixed list of three tiles. The order of the adds in init sets each tile's position
     * in the grid.
     */
    private inner class ImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        var data: ArrayList<Item> = ArrayList()

        init {
            data.add(Item(R.drawable.icon_task_publish, "发布任务"))
            data.add(Item(R.drawable.icon_task_list, "记录与反馈"))
            data.add(Item(R.drawable.icon_task_stat, "任务统计"))

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_server_task, parent, false)
           return ImageViewHolder(v)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val item = data[position]
            // The item is stored on the view as a tag because the click listener is attached once
            // per holder. Recycled views are rebound, so the listener reads the tag at tap time to
            // learn which tile was pressed.
            holder.itemContainer.setTag(R.id.tag_first, item)
            holder.icon.setImageResource(item.icon)
            holder.text.text = item.text
        }

        /**
         * All tiles share one layout, so a single view type is enough.
         */
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun getItemCount(): Int {
            return data.size
        }


    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemContainer: View = itemView.findViewById<SquareItemLayout>(R.id.item_container)
        val icon:ImageView = itemView.findViewById(R.id.image)
        val text = itemView.findViewById<TextView>(R.id.label)
        init {
            itemContainer.setOnClickListener {
                val item = it.getTag(R.id.tag_first) as Item
                // Taps are routed by comparing label text, so any label renamed in the adapter's
                // init must be renamed here too.
                if (item.text == "发布任务") {
                    startLoading()
                    loadClasses(object : DataCallback<Boolean> {
                        override fun call(t: Boolean?) {
                            // Skips the UI work when the activity is no longer active by the time
                            // the response arrives.
                            if (active) {
                                cancelLoading()
                                if (t!!) {
                                    // Reaching this branch means the list is non-empty, so the
                                    // cached classItems serialized to JSON always carries at least
                                    // one class.
                                    startActivity(Intent(activity, TaskPostActivity::class.java)
                                            .putExtra("class_json", JasonParsons.parseToString(classItems)))
                                } else {
                                    toast("请绑定科目")
                                }
                            }
                        }
                    })

                } else if (item.text == "任务统计") {
                    // The statistics tile opens a web page, with the token added to the URL by
                    // addToken.
                    openUrl(StringUtils.addToken("https://tasks.example/note/html/chart.html"))
                } else if (item.text == "记录与反馈") {
                    startLoading()
                    checkMaster(object : DataCallback<Boolean> {
                        override fun call(t: Boolean?) {
                            if (active) {
                                cancelLoading()
                                if (t!!) {
                                    startActivity(Intent(activity, ClientTaskListActivity::class.java))
                                } else {
                                    toast("请绑定科目")
                                }
                            }
                        }
                    })

                }
            }
        }

    }

    /**
     * Pairs a drawable resource id with the label that both appears on the tile and picks its
     * action.
     */
    inner class Item(var icon: Int, var text: String)
}
