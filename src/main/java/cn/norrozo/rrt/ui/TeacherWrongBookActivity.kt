/*
 * Shows a teacher's classes and, in a grid, the students of the selected class; tapping a student
 * opens a per-student wrong-book screen. On start, loadClasses shows the cached class list at
 * once, then asks the server and redraws only if the server's list differs. fillClasses and the
 * chooser dialog both set classItem and call classChanged, which updates the title label and runs
 * loadClassMembers. loadClassMembers serves students from membersByClass or fetches them, and
 * drops answers for a class that is no longer selected. Every request's Disposable goes into one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package cn.norrozo.rrt.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.ClassItem
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.notice.ClassMember
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class TeacherWrongBookActivity : BaseActivity() {

    /**
     * Student lists keyed by classId for this activity's lifetime. Only successful non-empty
     * responses are stored, so an empty class is fetched again each time it is selected.
     */
    val membersByClass: MutableMap<Long, List<ClassMember>> = HashMap()

    internal var myClasses = ArrayList<ClassItem>()
    internal var avatarViewSize = 0
    var classItem: ClassItem? = null
    var adapter: MyAdapter? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        avatarViewSize = DensityUtil.dip2px(activity, 50f)

        setContentView(R.layout.activity_teacher_wrong_book)
        setMyTitle("错题本")
        val v = layoutInflater.inflate(R.layout.title_drop_down, null)
        // The drop-down view becomes the title's custom action; its label_text child is looked up
        // again in classChanged to show the selected class.
        myTitle.setCustomAction(v)

        v.setOnClickListener {
            chooseClass()
        }
        // The adapter must exist before loadClasses runs, because cached classes call fillClasses
        // synchronously and that reaches adapter?.setList.
        adapter = MyAdapter(activity)
        val gridView = findViewById<GridView>(R.id.grid_view)
        gridView.adapter = adapter
        loadClasses()
    }

    override fun onDestroy() {
        // Disposing pending requests keeps their callbacks from touching views or the adapter
        // after the activity is gone.
        disposables.clear()
        super.onDestroy()
    }


    /**
     * The key includes the user id, so each account has its own cache; for id 42 the key is
     * "wrong_book_classes_42".
     */
    private fun cacheKeyForClasses(): String {
        return StringUtils.format("wrong_book_classes_%d", UserManager.getMyId())
    }

    /**
     * The caller must pass a non-empty list because value[0] is read. Both callers check
     * isNotEmpty first.
     */
    private fun fillClasses(value: List<ClassItem>) {
        myClasses.clear()
        myClasses.addAll(value)
        // The first class is always selected, so a server list that differs from the cache
        // replaces any class the user picked in the meantime.
        classItem = value[0]
        classChanged()
    }

    fun classChanged() {
        val classNameView = myTitle.findViewById<TextView>(R.id.label_text)
        classNameView.text = classItem?.classAlias
        //班级发生改变 ，重新读取班级学生列表
        loadClassMembers()

    }

    private fun loadClasses() {
        // Cached classes are shown without waiting for the network; the same array is compared
        // with the server result below.
        val classItems = SharedPreferences.readCache(cacheKeyForClasses(), Array<ClassItem>::class.java)
        if (classItems.isNotEmpty()) {
            fillClasses(classItems)
        }
        Network.getWrongBookApi().classsubjectlist().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<AeduResponse<List<ClassItem>>> {
                    override fun onError(e: Throwable) {
                        onNetError(e)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(value: AeduResponse<List<ClassItem>>) {
                        if (value.succeed()) {
                            val data = value.data
                            if (data.isNotEmpty()) {
                                // An unchanged list skips the cache write and a second member
                                // load. An empty cache never equals a non-empty response, so the
                                // first run always fills.
                                if (!ListUtils.equals(classItems, data)) {
                                    SharedPreferences.writeCache(cacheKeyForClasses(), data)
                                    fillClasses(data)
                                }
                            } else {
                                // An empty server list shows the empty-class panel even if cached
                                // classes were displayed a moment earlier.
                                onClassEmpty()
                            }
                        } else {
                            tokenExpired(value)
                        }
                    }
                })
    }

    /**
     * One listener serves both empty-state buttons and picks the page by the clicked view's id.
     */
    private var classClick: View.OnClickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.action_join_class -> {
                    openUrlWithToken("https://api.school.example/apph5/html/jionClass/index.html")
                }
                R.id.action_add_class -> {
                    openUrlWithToken("https://api.school.example/apph5/html/class/index.html?token=%s")
                }
            }

    }


    internal fun onClassEmpty() {
        //显示没有创建班级的地方
        val containerList = findViewById<View>(R.id.container_list)
        containerList.visibility = View.GONE
        val containerClassNull = findViewById<View>(R.id.container_class_null)
        containerClassNull.visibility = View.VISIBLE
        // Only teachers or leaders get the add-class button; the join button is wired for
        // everyone.
        if (UserManager.isTeacherOrLeader()) {
            val addClassView = findViewById<View>(R.id.action_add_class)
            addClassView.visibility = View.VISIBLE
            addClassView.setOnClickListener(classClick)
        }
        val joinClassView = findViewById<View>(R.id.action_join_class)
        joinClassView.setOnClickListener(classClick)
    }

    var choiceDialog: Dialog? = null

    /**
     * The row's tag holds the ClassItem set in ChoiceAdapter.getViews. The dialog is dismissed
     * first, then the selection is applied.
     */
    private val choiceClick = View.OnClickListener { view ->
        choiceDialog?.dismiss()
        classItem = view.tag as ClassItem
        classChanged()
    }

    private fun chooseClass() {
        // A new dialog is built on each open over the current myClasses, so it reflects the latest
        // server list.
        choiceDialog = Dialog(activity, R.style.MyDialog)
        val v = activity.layoutInflater.inflate(R.layout.dialog_class_choice, null)
        var tv = v.findViewById<TextView>(R.id.title) as TextView
        tv.text = "选择班级"
        var classList = v.findViewById<ListView>(R.id.listView)
        val adapter = ChoiceAdapter(activity, myClasses)
        classList.adapter = adapter
        choiceDialog?.setContentView(v)
        // Existing window attributes are copied so that only the width changes, to the full screen
        // width.
        val params = WindowManager.LayoutParams()
        params.copyFrom(choiceDialog?.window!!.attributes)
        params.width = DensityUtil.screenWidth
        choiceDialog?.window!!.attributes = params
        showDialog(choiceDialog)
    }

    private inner class ChoiceAdapter(
            context: Context,
            data: ArrayList<ClassItem>
    ) : AeduAdapter<ClassItem>(context, data) {

        override fun getViews(
                position: Int,
                convertView: View?,
                parent: ViewGroup
        ): View {

            val vhc: ViewHolderClass
            val v: View
            // The click listener is attached once, when the row is inflated. The container's tag
            // is reset on every bind, so a recycled row reports its current item.
            if (convertView == null) {
                v = activity.layoutInflater.inflate(R.layout.item_class_choice, null)

                vhc = ViewHolderClass()
                vhc.container = v.findViewById(R.id.container_choice_item)
                vhc.label = v.findViewById(R.id.label_class)
                vhc.divider = v.findViewById(R.id.divider)

                vhc.container?.setOnClickListener(choiceClick)
                v.tag = vhc
            } else {
                vhc = convertView.tag as ViewHolderClass
                v = convertView
            }

            val item = getItem(position)
            vhc.container?.tag = item

            vhc.label?.text = item.classAlias

            // The divider is hidden on the last row only; with 3 classes, position 2 is invisible.
            vhc.divider?.visibility =
                    if (position == count - 1) View.INVISIBLE else View.VISIBLE
            return v
        }
    }

    private inner class ViewHolderClass {
        internal var container: View? = null
        internal var label: TextView? = null
        internal var divider: View? = null
    }

    inner class MyAdapter(context: Context) :
            AeduAdapter<ClassMember>(context) {

        override fun getViews(
                position: Int,
                convertView: View?,
                parent: ViewGroup
        ): View {
            var v = convertView
            val vh: ViewHolder
            if (v == null) {
                v = LayoutInflater.from(context).inflate(
                        R.layout.item_contact_group,
                        null
                )
                vh =
                    ViewHolder(
                            v
                    )
                // The holder is stored under the R.id.tag_first key and read back with the same
                // key when the row is reused.
                v.setTag(R.id.tag_first, vh)
            } else {
                vh =
                    v.getTag(R.id.tag_first) as ViewHolder
            }
            vh.display(
                    getItem(position)
            )
            return v
        }
    }

    inner class ViewHolder(convertView: View) :
            AeduViewHolder<ClassMember>(convertView) {
        private val headImage: ImageView?
        private val nickName: TextView?

        override fun display(t: ClassMember) {
            super.display(t)
            nickName?.text = t.userName
            if (headImage != null) {
                // The current user's avatar uses myAvatar. Other members' avatars are loaded by
                // userId, both at avatarViewSize.
                if (UserManager.isMyself(t.userId)) {
                    GlideTools.myAvatar(glide, headImage, avatarViewSize)
                } else {
                    GlideTools.avatar(glide, headImage, t.userId)
                }
            }
        }

        override fun itemClick(t: ClassMember) {
            // The student is passed as its toString form, together with the subject name of the
            // class selected now.
            intent = Intent(activity, TeacherWrongBookByStudentActivity::class.java)
            intent.putExtra("student", t.toString())
            intent.putExtra("subjectName", classItem?.subjectName)
            startActivity(intent)

        }

        init {
            headImage =
                convertView.findViewById(R.id.contact_group_member_head)
            nickName =
                convertView.findViewById(R.id.contact_group_member_name)
        }
    }

    private fun loadClassMembers() {
        // With no class selected the id falls back to 0, which is both the map key and the request
        // argument.
        val classId = classItem?.classId ?: 0L
        val list = membersByClass[classId]
        // A cached list is shown without a request.
        if (ListUtils.isNotEmpty(list)) {
            adapter?.setList(list!!)
        } else {
            Network.getWrongBookApi().studentlist(classId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<AeduResponse<List<ClassMember>>> {
                        override fun onError(e: Throwable) {
                            // Stale-answer guard: if the user switches from class 5 to class 7
                            // before class 5's error arrives, it is ignored. Only an error for the
                            // current class clears the grid.
                            if (classId == (classItem?.classId ?: 0L)) {
                                adapter?.clearData()
                                onNetError(e)
                            }
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onSuccess(value: AeduResponse<List<ClassMember>>) {
                            // The same guard applies to success, so a late list for another class
                            // neither fills the grid nor enters the cache.
                            if (classId != (classItem?.classId ?: 0L)) {
                                return
                            }
                            if (value.succeed()) {
                                if (value.data.isNotEmpty()) {
                                    membersByClass[classId] = value.data
                                    adapter?.setList(value.data)
                                } else {

                                    //班级成员为空
                                    adapter?.clearData()
                                    toast("班级成员为空")
                                }
                            }
                        }
                    })
        }
    }

}
