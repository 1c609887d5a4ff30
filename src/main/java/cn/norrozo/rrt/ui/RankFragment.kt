/*
 * Shows a paged ranking of members with their read counts. newInstance stores the "tag" and "role"
 * arguments, and loadData reads them together with the mutable currentClass and total fields to
 * pick which ranking request to send. classChanged and tagChanged change those fields and restart
 * the pull list's refresh. Each request passes pullList to activity.http, and its callback hands
 * the list to pullList.setData. The adapter then renders each row, and tapping a row opens
 * RecordListActivity for that member.
 */
package cn.norrozo.rrt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.ClassItem
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.User
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.notice.ClassMember
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.v1.ui.R

import java.text.SimpleDateFormat

class RankFragment : BaseFragment(), NewPullList.LoadListener {

    private lateinit var adapter: MyAdapter
    /**
     * Starts as a placeholder so the property is never uninitialised; initView replaces it with a
     * list bound to the root view and this listener.
     */
    private var pullList = NewPullList<ClassMember>()
    var currentClass: ClassItem = ClassItem()
    /**
     * When true, month is sent as null; when false, it is the current month formatted as
     * four-digit year, dash and two-digit month.
     */
    var total = false
    var role = 0

    override fun init() {
        resLayout = R.layout.fragment_rank
    }

    override fun initView(rootview: View) {
        pullList = NewPullList(rootview, this, 10)
        pullList.setShowEmpty(true)
        adapter = MyAdapter(activity)
        pullList.setAdapter(adapter)

    }

    fun classChanged(aClass: ClassItem) {
        currentClass = aClass
        pullList.startRefresh()
    }

    fun tagChanged(total: Boolean) {
        this.total = total
        pullList.startRefresh()
    }

    override fun loadData() {
        // tag is read again from the arguments on every load, while role is also kept in the
        // field.
        val tag = arguments?.getBoolean("tag", false) ?: false
        role = arguments?.getInt("role", 0) ?: 0
        // Role 4 always uses the school ranking; with tag set, both classId and classType are sent
        // as null.
        if (role == 4) {
            val classId = if (tag) null else currentClass.classId
            val classType = if (tag) null else currentClass.classType

            val month = when {
                total -> null
                else -> SimpleDateFormat("yyyy-MM").format(TimeUtils.now())
            }
            activity.http(Network.getWrongBookApi().staticSupperSchool(classId, month, classType, pullList.pageIndex, pullList.pageSize),
                    object : DataCallback<List<ClassMember>> {
                        override fun call(data: List<ClassMember>) {
                            pullList.setData(data)
                        }
                    }, pullList
            )
        } else {

            val month = when {
                total -> null
                else -> SimpleDateFormat("yyyy-MM").format(TimeUtils.now())
            }
            if (!tag) {
                if(UserManager.isStudent()||UserManager.isParent()){
                    // Students and parents are ranked in their own class, so currentClass is
                    // overwritten with a fresh ClassItem carrying only their class id, whatever
                    // class was chosen before.
                    currentClass = ClassItem().apply { classId = UserManager.getClassId() }
                }
                // tag is false on this branch, so this is always currentClass.classId.
                val classId = if (tag) null else currentClass.classId
                // A null classId is passed through, but 0 or a negative id sends no request and
                // only hides the loading state. This call sends no page index or size.
                if (classId == null || classId > 0) {
                    activity.http(Network.getWrongBookApi().staticSupperClass(classId, month),
                            object : DataCallback<List<ClassMember>> {
                                override fun call(data: List<ClassMember>) {
                                    pullList.setData(data)
                                }
                            }, pullList
                    )
                } else {
                    pullList.hideLoading()
                }

            } else {

                // Only role 3 filters by grade and class type; other roles send null for both. The
                // grade id goes in the same first position that the role-4 call uses for the class
                // id.
                val gradeId = if (role == 3) currentClass.gradeId else null
                val classType = if (role == 3) currentClass.classType else null
                activity.http(Network.getWrongBookApi().staticSupperSchool(gradeId, month, classType, pullList.pageIndex, pullList.pageSize),
                        object : DataCallback<List<ClassMember>> {
                            override fun call(data: List<ClassMember>) {
                                pullList.setData(data)
                            }
                        }, pullList
                )
            }
        }
    }


    companion object {

        /**
         * The two values are read back from the arguments in loadData, so they survive the
         * fragment being recreated.
         */
        fun newInstance(tag: Boolean,role:Int): RankFragment {
            val fragment = RankFragment()
            val bundle = Bundle()
            bundle.putBoolean("tag", tag)
            bundle.putInt("role",role)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Rows are inflated from item_rank and recycled: each view's holder is stored under
     * R.id.tag_first and fetched back when convertView is reused.
     */
    private inner class MyAdapter internal constructor(context: Context) : AeduAdapter<ClassMember>(context) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rank, null)
                holder = ViewHolder(convertView)
                convertView!!.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }

    }

    private inner class ViewHolder internal constructor(view: View) : AeduViewHolder<ClassMember>(view) {

        override fun display(t: ClassMember) {
            super.display(t)
            // Rank 1 uses the separate top layout with only a name, avatar and count. Every other
            // rank hides it and shows the normal row with an index, for example "No.3" for rank 3.
            if (t.rank == 1) {
                itemContainer.findViewById<RelativeLayout>(R.id.container_top).visibility = View.VISIBLE
                itemContainer.findViewById<LinearLayout>(R.id.container_normal).visibility = View.GONE
                itemContainer.findViewById<TextView>(R.id.user_top_name).text = t.userName
                GlideTools.avatar(glide, itemContainer.findViewById<ImageView>(R.id.image_top_avatar), t.userId)
                itemContainer.findViewById<TextView>(R.id.text_record_top_count).text = StringUtils.format("%d", t.readCount)
            } else {
                itemContainer.findViewById<RelativeLayout>(R.id.container_top).visibility = View.GONE
                itemContainer.findViewById<LinearLayout>(R.id.container_normal).visibility = View.VISIBLE
                itemContainer.findViewById<TextView>(R.id.user_name).text = t.userName
                GlideTools.avatar(glide, itemContainer.findViewById<ImageView>(R.id.image_avatar), t.userId)
                itemContainer.findViewById<TextView>(R.id.text_index).text = StringUtils.format("No.%d", t.rank)
                itemContainer.findViewById<TextView>(R.id.text_record_count).text = StringUtils.format("%d", t.readCount)
            }
        }

        /**
         * Builds a User from the row's id and name and passes its toString() result as the "json"
         * extra of RecordListActivity.
         */
        override fun itemClick(t: ClassMember) {
            super.itemClick(t)
            val user = User()
            user.userId = t.userId
            user.userName = t.userName
            startActivity(Intent(activity, RecordListActivity::class.java)
                    .putExtra("json", user.toString()))
        }
    }
}
