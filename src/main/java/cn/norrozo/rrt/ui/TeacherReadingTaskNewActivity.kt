/*
 * Lets a teacher publish a reading task by filling in the book name, author and description,
 * picking one cover image and the target classes, setting daily reading requirements and choosing
 * a start and end time, then uploading the cover and submitting. onCreate wires the inputs,
 * default times and click handlers, and it starts a class preload that fills the classItems cache.
 * Several handlers write into the shared taskSubmit object: the class dialog sets classIds, the
 * time pickers set startTime and endTime, and the upload sets bookCover. The submit click reads
 * taskSubmit only after every check passes, uploads the single cover through FileUtil, and then
 * posts the task, so the cover URL must exist before addReadingTask is called.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.ClassItem
import cn.norrozo.rrt.data.bean.FileBundle
import cn.norrozo.rrt.data.bean.LogItem
import cn.norrozo.rrt.data.bean.ReadingTaskSubmit
import cn.norrozo.rrt.data.bean.TeacherRole
import cn.norrozo.rrt.data.bean.TimeBundle
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.UploadItem
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.ViewUtils
import cn.norrozo.rrt.utils.camera.CameraUtils
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_reading_task_new.*
import kotlinx.android.synthetic.main.dialog_task_response.view.*

/**
 * 新建阅读任务
 */
class TeacherReadingTaskNewActivity : BaseActivity() {
    // Character cap for the multi-line inputs. afterTextChanged trims any longer text back to this
    // length, and the counter shows the current length over it, for example 12/350.
    private val maxNum = 350

    // Dismissed by choiceClick before that listener records the tapped view's class into
    // classItem.
    var choiceDialog: Dialog? = null

    var classItem: ClassItem? = null

    // startTime stays null until a start is picked in full. endTime starts as the one-hour default
    // from setTime. Both are used only to check the order of the two pickers.
    var startTime: TimeBundle? = null
    var endTime: TimeBundle? = null

    // The no-argument instance only keeps the property non-null. onCreate replaces it with one
    // bound to this activity before any click can use it.
    private var cameraUtils = CameraUtils()

    // Only the first entry counts as the cover: submit uploads imageInfos[0] and showImage
    // displays it. The whole list is replaced when a camera or preview result arrives.
    val imageInfos = ArrayList<ImageInfo>()

    // Filled step by step by the class dialog, the time pickers and the submit click, then sent as
    // one request body.
    val taskSubmit = ReadingTaskSubmit()


    // Layout, title, inputs and default times are set up before the listeners that read them are
    // attached. The class list is preloaded last.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reading_task_new)
        setMyTitle("发布阅读任务")

        cameraUtils = CameraUtils(activity)

        initInput()
        setTime()

        // With no image yet, the tap goes through the permission check to the camera dialog.
        // Otherwise it opens the gallery preview at index 0 with every selected path, and
        // onActivityResult handles what the preview returns.
        image_cover.setOnClickListener {
            if (imageInfos.isEmpty()) {
                checkPermissions()
            } else {
                val images = ArrayList<String>()
                for (info in imageInfos) {
                    images.add(info.filePath)
                }
                val intent = galleryPreview(0, images)
                startActivityForResult(intent, RequestCode.Image_Preview)
            }
        }

        click_login.setOnClickListener {
            // The four text fields share one inner layout, so each value is read through that
            // layout's input_input EditText.
            val inputName = input_name.findViewById<EditText>(R.id.input_input).text.toString()
            val inputAuthor = input_author.findViewById<EditText>(R.id.input_input).text.toString()
            val inputDescription = input_description.findViewById<EditText>(R.id.input_input).text.toString()
            val readDay = input_request_day.text.toString()
            val readMinute = input_request_minute.text.toString()
            val requestContent = input_request.findViewById<EditText>(R.id.input_input).text.toString()

            // Checks run in screen order, and only the first failure is shown before the click
            // returns. For example, with an empty author and no cover, only the author message
            // appears.
            if (inputName.isEmpty()) {
                toast("请输入图书名称")
                return@setOnClickListener
            }

            if (inputAuthor.isEmpty()) {
                toast("请输入图书作者")
                return@setOnClickListener
            }

            if (inputDescription.isEmpty()) {
                toast("请输入图书简介")
                return@setOnClickListener
            }

            if (imageInfos.isEmpty()) {
                toast("请选择图书封面图片")
                return@setOnClickListener
            }

            if (taskSubmit.classIds.isEmpty()) {
                toast("请选择班级")
                return@setOnClickListener
            }

            if (readDay.isEmpty() || readMinute.isEmpty() || requestContent.isEmpty()) {
                toast("请输入任务要求")
                return@setOnClickListener
            }

            // setTime fills both times at creation, so these two checks only fail if the transfer
            // result is empty.
            if (TextUtils.isEmpty(taskSubmit.startTime)) {
                toast("请选择开始时间")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(taskSubmit.endTime)) {
                toast("请选择结束时间")
                return@setOnClickListener
            }

            // Form values are copied into taskSubmit only once all checks have passed.
            taskSubmit.bookName = inputName
            taskSubmit.author = inputAuthor
            taskSubmit.bookRemark = inputDescription
            taskSubmit.readDay = readDay.toInt()
            taskSubmit.dayMinute = readMinute.toInt()
            taskSubmit.taskBody = requestContent

            startLoading()

            val uploadItems = ArrayList<UploadItem>()

            // Exactly one upload item is built, from the first image.
            uploadItems.add(UploadItem(imageInfos[0].filePath))

            FileUtil.uploadFilesNeedUrl(uploadItems, object : DataCallback<FileBundle> {
                override fun call(bundle: FileBundle) {
                    // The upload counts as successful only when the reported totalCount equals the
                    // single item queued. Any other count cancels loading and shows the failure
                    // toast, and the task is not posted.
                    if (bundle.totalCount == uploadItems.size) {

                        // The first returned image becomes the cover value sent with the task.
                        taskSubmit.bookCover = bundle.images[0]

                        http(Network.getWrongBookApi().addReadingTask(taskSubmit), object : DataCallback<Any> {
                            override fun call(data: Any) {
                                cancelLoading()
                                toast("提交成功")
                                // RESULT_OK before finish tells the caller a task was created.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
                    } else {
                        cancelLoading()
                        toast("文件上传失败，请稍后重试")
                    }
                }
            })
        }

        // If the cache is empty, a load starts and the toast shows at once. The dialog then opens
        // from the load callback whatever the boolean is, so a successful fetch with no classes
        // opens an empty grid. onError does not invoke the callback, so a network error opens no
        // dialog.
        label_classes.setOnClickListener {
            if (classItems.isEmpty()) {
                loadClasses(object : DataCallback<Boolean> {
                    override fun call(b: Boolean) {
                        chooseClass()
                    }
                })
                toast("班级未加载，请稍候！")
            } else {
                chooseClass()
            }
        }

        // Preload whose result is ignored. Later taps find the cache already filled.
        loadClasses(object : DataCallback<Boolean> {
            override fun call(success: Boolean) {

            }
        })
    }

    // Shows content inside a non-cancelable dialog, so only the two buttons close it. Any notice
    // dialog already showing is dismissed first. OK dismisses the dialog and then calls callback
    // with an empty string, which chooseClass ignores.
    private fun choose(title: String, content: View, callback: DataCallback<String>) {
        if (noticeDialog != null && noticeDialog!!.isShowing) {
            noticeDialog!!.dismiss()
        }

        noticeDialog = Dialog(activity, R.style.MyDialog)

        val contentView = layoutInflater.inflate(R.layout.dialog_task_response, null)

        // In child mode the content area is given the child theme colour with a radius of 4.
        if (isChild) {
            ViewUtils.roundColor(contentView.dialog_content,
                    getColorr(R.color.theme_child), 4)
        }

        val titleText = contentView.findViewById<TextView>(R.id.text_title)
        titleText.text = title

        contentView.findViewById<TextView>(R.id.action_cancel)
                .setOnClickListener { noticeDialog!!.dismiss() }
        contentView.findViewById<TextView>(R.id.action_ok)
                .setOnClickListener {
                    noticeDialog!!.dismiss()
                    callback.call("")
                }

        // Clears the inflated content area before adding the caller's view.
        contentView.dialog_content.removeAllViews()
        contentView.dialog_content.addView(content)

        noticeDialog!!.setContentView(contentView)
        noticeDialog!!.setCancelable(false)
        showDialog(noticeDialog as Dialog)
    }

    // Cache filled by loadClasses, which replaces it with a new list on every network success.
    var classItems = ArrayList<ClassItem>()

    // Committed check states for the class dialog. The list is built from classItems on first use.
    // If classItems is still empty then, it stays empty and is rebuilt on the next open.
    private val classCheck = ArrayList<CheckItem>()

    // Two-column grid of classes with multiple selection. Confirming rewrites taskSubmit.classIds
    // and the label from the checked items.
    fun chooseClass() {
        val gridView = GridView(activity)
        gridView.numColumns = 2
        val adapter = DialogAdapter(activity, true)
        gridView.adapter = adapter

        if (classCheck.isEmpty()) {
            for (classItem in classItems) {
                val item = CheckItem(classItem.classAlias)
                item.classItem = classItem
                classCheck.add(item)
            }
        }

        // The dialog works on copies, so toggles are kept only when confirmed.
        val copies = ArrayList<CheckItem>()
        for (check in classCheck) {
            // Each copy carries over text, feedback, checked state and classItem, so the grid
            // starts from the last confirmed choice.
            val copy = CheckItem(check.text, check.feedback)
            copy.checked = check.checked
            copy.classItem = check.classItem
            copies.add(copy)
        }
        adapter.setList(copies)

        choose("选择发送班级", gridView, object : DataCallback<String> {
            override fun call(data: String) {
                // On confirm, the edited copies become the committed states and classIds is
                // rebuilt from scratch. Checking two classes A and B gives the label "A,B" and two
                // ids, in grid order.
                val sb = StringBuilder()
                val list = adapter.checked()
                classCheck.clear()
                classCheck.addAll(adapter.allData())
                taskSubmit.classIds.clear()
                for (item in list) {
                    if (sb.isNotEmpty()) {
                        sb.append(",")
                    }
                    sb.append(item.text)
                    taskSubmit.classIds.add(item.classItem.classId)
                }
                label_classes.text = sb.toString()
            }

        })
    }

    // In multiple mode a tap toggles the item. Otherwise the tapped item becomes checked and every
    // other item is unchecked.
    inner class DialogAdapter(context: Context, var multiple: Boolean) : AeduAdapter<CheckItem>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: DialogViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_check, null)
                holder = DialogViewHolder(convertView, this)
                convertView.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as DialogViewHolder
            }
            holder.display(getItem(position))
            return convertView
        }

        /**
         * Returns the checked items in list order. The result is empty if none are checked.
         */
        fun checked(): List<CheckItem> {
            val list = ArrayList<CheckItem>()
            for (item in this.list) {
                if (item.checked) {
                    list.add(item)
                }
            }
            return list
        }

        fun check(item: CheckItem) {
            if (multiple) {
                item.check()
            } else {
                for (checkItem in list) {
                    // Uses CheckItem.equals, which compares only text. In single mode every item
                    // sharing the tapped text ends up checked.
                    checkItem.checked = checkItem == item
                }
            }
            // Redraws the grid so each holder shows its new solid or outlined check drawable.
            notifyDataSetChanged()
        }
    }

    // Draws one grid cell and passes taps to the adapter, which applies the selection rule.
    class DialogViewHolder(view: View, var adapter: DialogAdapter) : AeduViewHolder<CheckItem>(view) {

        override fun display(t: CheckItem) {
            super.display(t)
            val title = itemContainer.findViewById<TextView>(R.id.text)
            title.text = t.text
            val check = itemContainer.findViewById<View>(R.id.check)
            check.setBackgroundResource(
                    if (t.checked) R.drawable.task_check_solid else R.drawable.task_check_stroke)
        }

        override fun itemClick(t: CheckItem) {
            super.itemClick(t)
            adapter.check(t)
        }
    }

    // Checkable grid entry. Equality and hash use only text, so checked, feedback and classItem
    // never affect comparisons. classItem holds an empty ClassItem until a caller assigns one.
    class CheckItem : LogItem {
        var text: String
        var checked: Boolean = false
        var feedback: Int = 0
        var classItem: ClassItem

        constructor(text: String, feedback: Int = 0) {
            this.classItem = ClassItem()
            this.text = text
            this.feedback = feedback
        }

        fun check() {
            checked = !checked
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val checkItem = other as CheckItem

            return text == checkItem.text

        }

        override fun hashCode(): Int {
            return text.hashCode()
        }
    }

    // With no image, shows the add placeholder. Otherwise shows the first image cropped to 100dp
    // converted to pixels.
    private fun showImage() {
        if (imageInfos.isEmpty()) {
            image_cover.setImageResource(R.drawable.icon_add_image)
        } else {
            val size = DensityUtil.dp2px(100f)
            GlideTools.crop(glide, image_cover, imageInfos[0].filePath, size)
        }
    }

    // A preview result is applied only when its image count differs from the current one. For
    // example, deleting the one cover in the preview gives 0 images and brings back the
    // placeholder. This branch does not check resultCode.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.Image_Preview && null != data) {
            val bundle = data.getSerializableExtra("images") as ImageGalleryBundle
            if (bundle.images.size != imageInfos.size) {
                imageInfos.clear()
                for (image in bundle.images) {
                    val imageInfo = ImageInfo()
                    imageInfo.filePath = image
                    imageInfos.add(imageInfo)
                }
                showImage()
            }
        } else if (cameraUtils.fromCamera(requestCode) && resultCode != Activity.RESULT_CANCELED) {
            cameraUtils.resultCamera(requestCode, resultCode, data,
                    object : DataCallback<List<ImageInfo>> {
                        override fun call(list: List<ImageInfo>) {
                            if (!list.isEmpty()) {
                                imageInfos.clear()
                                imageInfos.addAll(list)
                                showImage()
                            }
                        }

                    })
        }
    }

    // Storage permission is requested before camera permission, so denying both asks for storage
    // first. The camera dialog opens with 1 only when both are granted.
    override fun checkPermissions() {
        checkStoragePermission()
        checkCameraPermission()
        if (storagePermitted && cameraPermitted) {
            cameraUtils.showCameraDialog(1)
        } else if (!storagePermitted) {
            requestStoragePermission()
        } else {
            requestCameraPermission()
        }
    }

    private fun initInput() {
        // A touch on the page lets the parent intercept again, undoing the block set by the
        // multi-line fields so the page can scroll.
        container_scroll.setOnTouchListener(View.OnTouchListener { _, _ ->
            //恢复上层布局拦截触摸事件
            input_description.parent
                    .requestDisallowInterceptTouchEvent(false)
            false
        })
        initInput(input_name, "图书名称：")
        initInput(input_author, "图书作者：")
        initInput(input_description, "图书简介：", true)
        // The requirement field reuses the description label text, but that label is hidden just
        // below.
        initInput(input_request, "图书简介：", true)
        input_request.findViewById<TextView>(R.id.input_label).visibility = View.INVISIBLE
    }

    // Fields with showCount become 3 to 6 line inputs that scroll their own text and show a live
    // counter. All other fields are limited to one line. The hint is set only when it is
    // non-empty.
    private fun initInput(input: View, label: String, showCount: Boolean = false, hint: String = "") {
        val labelView = input.findViewById<TextView>(R.id.input_label)
        labelView.text = label
        if (hint.isNotEmpty()) {
            val inputView = input.findViewById<EditText>(R.id.input_input)
            inputView.hint = hint
        }
        val countLabel = input.findViewById<TextView>(R.id.label_text_count)
        countLabel.visibility = if (showCount) View.VISIBLE else View.GONE
        if (showCount) {
            // Blocks the parent from intercepting touches so this field can scroll its own text.
            // The scroll container's listener releases the block.
            input.findViewById<EditText>(R.id.input_input).setOnTouchListener(View.OnTouchListener { _, _ ->
                //禁止父布局拦截触摸事件，让输入框自身可以滚动
                input.findViewById<EditText>(R.id.input_input).parent
                        .requestDisallowInterceptTouchEvent(true)
                false
            })
            input.findViewById<EditText>(R.id.input_input).minLines = 3
            input.findViewById<EditText>(R.id.input_input).maxLines = 6
            input.findViewById<EditText>(R.id.input_input)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            val length = s.length
                            // Deleting the excess fires afterTextChanged again with the trimmed
                            // text, and that pass updates the counter. Pasting 360 characters
                            // deletes 350 to 360 and then shows 350/350.
                            if (length <= maxNum) {
                                val text = StringUtils.format("<font color='#fe1b1a'>%d</font>/%d", length, maxNum)
                                countLabel.text = StringUtils.fromHtml(text)
                            } else {
                                s.delete(maxNum, length)
                            }
                        }
                    })
            // The counter starts at 0 over maxNum before any typing.
            val countText = StringUtils.format("<font color='#fe1b1a'>%d</font>/%d", 0, maxNum)
            countLabel.text = StringUtils.fromHtml(countText)
        } else {
            input.findViewById<EditText>(R.id.input_input).maxLines = 1
        }
    }

    // With a filled cache, callback runs at once with true. Otherwise the grades are fetched on
    // the io scheduler and handled on the main thread. The cache is reset even when the response
    // reports failure, so callback then gets false.
    fun loadClasses(callback: DataCallback<Boolean>) {
        if (classItems.isNotEmpty()) {
            callback.call(ListUtils.isNotEmpty(classItems))
        } else {
            Network.getWrongBookApi().grades()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<AeduResponse<TeacherRole>> {
                        override fun onSuccess(data: AeduResponse<TeacherRole>) {
                            classItems = ArrayList()
                            if (data.succeed()) {
                                val items = ArrayList<ClassItem>()
                                for (gradeItem in data.data.gradeItems) {
                                    for (item in gradeItem.classItems) {
                                        // Removes duplicate classes that appear under several
                                        // grades, using ClassItem's equals.
                                        if (items.contains(item)) continue
                                        items.add(item)
                                    }
                                }
                                classItems.addAll(items)
                            }
                            callback.call(ListUtils.isNotEmpty(classItems))
                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        // Errors go to onNetError only, and callback is not invoked.
                        override fun onError(e: Throwable) {
                            onNetError(e)
                        }
                    })
        }
    }


    // Defaults are start now and end one hour later; opened at 14:20, the end is 15:20. endTime
    // holds the default end; startTime stays null until picked, so until then the end picker only
    // compares against the current time.
    private fun setTime() {
        val bundle = TimeBundle()
        text_start_time.text = "立即开始"
        taskSubmit.startTime = bundle.transfer(true)

        // update() runs after shifting c and before display and transfer are read.
        bundle.c.add(Calendar.HOUR_OF_DAY, 1)
        bundle.update()
        text_end_time.text = bundle.display(true)
        taskSubmit.endTime = bundle.transfer(true)
        endTime = bundle

        // Opening this starts a date step and then a time step seeded with the chosen date. Each
        // step rejects a value earlier than now or later than the current endTime.
        text_start_time.setOnClickListener {
            val dFragment = DatePickerFragment.newInstance()
            dFragment.dataCallBack = object : DataCallback<TimeBundle> {
                override fun call(data: TimeBundle) {
                    if (data < TimeBundle()) {
                        toast("选择时间不对")
                        return
                    }

                    // Start may not be later than the end, whether picked or the default.
                    if (endTime != null && data > endTime!!) {
                        toast("选择时间不对")
                        return

                    }

                    val tFragment = TimePickerFragment.newInstance(data)
                    tFragment.dataCallBack = object : DataCallback<TimeBundle> {
                        override fun call(data: TimeBundle) {
                            if (data < TimeBundle()) {
                                toast("选择时间不对")
                                return
                            }

                            // The checks run again on the final date and time, because the date
                            // step's value is not the one finally stored.
                            if (endTime != null && data > endTime!!) {
                                toast("选择时间不对")
                                return

                            }

                            startTime = data
                            text_start_time.text = data.display(true)
                            taskSubmit.startTime = data.transfer(true)
                        }

                    }
                    tFragment.show(supportFragmentManager, "timePicker")
                }
            }
            dFragment.show(supportFragmentManager, "datePicker")
        }

        // The end date and time are each rejected if earlier than now or earlier than a picked
        // startTime. An end equal to the start is accepted, since only startTime > data is
        // refused.
        text_end_time.setOnClickListener {
            val dFragment = DatePickerFragment.newInstance()
            dFragment.dataCallBack = object : DataCallback<TimeBundle> {
                override fun call(data: TimeBundle) {
                    if (data < TimeBundle()) {
                        toast("选择时间不对")
                        return
                    }

                    if (startTime != null && startTime!! > data) {
                        toast("选择时间不对")
                        return

                    }

                    val tFragment = TimePickerFragment.newInstance(data)
                    tFragment.dataCallBack = object : DataCallback<TimeBundle> {
                        override fun call(data: TimeBundle) {
                            if (data < TimeBundle()) {
                                toast("选择时间不对")
                                return
                            }

                            // Repeats the check on the final date and time before endTime and
                            // taskSubmit are updated.
                            if (startTime != null && startTime!! > data) {
                                toast("选择时间不对")
                                return

                            }

                            endTime = data
                            text_end_time.text = data.display(true)
                            taskSubmit.endTime = data.transfer(true)
                        }

                    }
                    tFragment.show(supportFragmentManager, "timePicker")
                }
            }
            dFragment.show(supportFragmentManager, "datePicker")
        }
    }

    // Dismisses choiceDialog if present and takes the tapped view's tag as the chosen ClassItem.
    private val choiceClick = View.OnClickListener { v ->
        choiceDialog?.dismiss()
        classItem = v.tag as ClassItem
    }


    // Holder of three nullable view references, all null until assigned.
    private inner class ViewHolderClass {
        internal var container: View? = null
        internal var divider: View? = null
        internal var label: TextView? = null
    }
}
