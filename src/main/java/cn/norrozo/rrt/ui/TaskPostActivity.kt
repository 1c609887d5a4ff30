/*
 * Composes and publishes a task. The user enters a title and a body capped at 500 characters,
 * picks receiving classes and a feedback method in dialogs, and sets start and end times. They may
 * also add up to four images, up to three voice recordings and one document. Every choice builds
 * up the shared taskSubmit object, which checkTask validates in a fixed order. createTask then
 * uploads all media through FileUtil, stores the returned bundle as the file list and only after
 * that calls the create-task API, or calls the API directly when there is nothing to upload.
 */
package cn.norrozo.rrt.ui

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
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.adapter.ImageInputAdapter
import cn.norrozo.rrt.data.bean.AudioRecordModel
import cn.norrozo.rrt.data.bean.ClassItem
import cn.norrozo.rrt.data.bean.FeedbackMethod
import cn.norrozo.rrt.data.bean.FileBundle
import cn.norrozo.rrt.data.bean.LogItem
import cn.norrozo.rrt.data.bean.TaskSubmit
import cn.norrozo.rrt.data.bean.TimeBundle
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.UploadItem
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.utils.AudioPlayer
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.ViewTool
import cn.norrozo.rrt.utils.ViewUtils
import cn.norrozo.rrt.utils.camera.CameraUtils
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R
import kotlinx.android.synthetic.main.activity_post_task.*
import java.io.File
import java.util.Calendar

/**
 * Relies on BaseActivity for toast, loading, dialogs, permission flags and the document picker,
 * whose result arrives through onDocChoosed.
 */
class TaskPostActivity : BaseActivity() {

    /**
     * These picked times are kept only for comparing the two pickers; taskSubmit holds the
     * formatted strings that are actually sent.
     */
    var startTime: TimeBundle? = null
    var endTime: TimeBundle? = null

    /**
     * classItems comes from the class_json extra, while classCheck mirrors it as checkable rows
     * and keeps the confirmed ticks between openings of the class dialog.
     */
    private val classItems: MutableList<ClassItem> = mutableListOf()
    private val classCheck: MutableList<CheckItem> = mutableListOf()
    /**
     * Filled step by step by the dialogs, the pickers and the upload callback, and read by
     * checkTask.
     */
    val taskSubmit = TaskSubmit()
    /**
     * The last confirmed feedback option, matched by text to preselect it when the dialog reopens.
     */
    private var responseCheck: CheckItem? = null

    /**
     * The text watcher trims the body to this cap, and letterNow holds the count shown in the
     * label.
     */
    private val maxNum = 500
    private var letterNow = 0
    /**
     * Pixel width of one image cell; 0 means calculateImage has not run yet.
     */
    private var itemWidth: Int = 0
    /**
     * audioCount is enforced in checkPermissions and passed to the recorder; imageMaxSize is
     * enforced on the camera button and in the camera dialog request.
     */
    private val audioCount = 3
    private val imageMaxSize = 4

    private var imageAdapter: ImageInputAdapter? = null
    private var audioRecordFragment: AudioRecordFragment? = null
    /**
     * Each recording row is tagged with its AudioRecordModel under tag_first. createTask reads
     * those tags, and the list size drives both the limit and the count label.
     */
    private var audioViews: ArrayList<View> = ArrayList()

    private var audioRecordLayout: LinearLayout? = null
    private var audioLayout: LinearLayout? = null
    private var attachmentContainer: View? = null
    private var audioRecordButton: View? = null

    /**
     * The single attachment: it is replaced on each new pick and cleared on removal, so at most
     * one document is uploaded.
     */
    private var docItem: UploadItem? = null

    /**
     * While the recorder panel is showing, a tap on any action view only hides it.
     */
    private var isShowAudioRecord: Boolean = false
    /**
     * Remembers which button asked for permissions, so checkPermissions knows which action to
     * continue with.
     */
    private var clickViewId: Int? = null

    private var audioPlayer: AudioPlayer? = null
    /**
     * Replaced in onCreate by an instance built with the activity.
     */
    private var cameraUtils: CameraUtils = CameraUtils()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created before the layout is set; initImageViews later attaches it to the
        // grid.
        imageAdapter = ImageInputAdapter(this, glide, imageMaxSize)
        cameraUtils = CameraUtils(activity)
        setContentView(R.layout.activity_post_task)
        setMyTitle("发布任务")

        val v = layoutInflater.inflate(R.layout.title_action_submit, null)
        // If the extra yields no classes, the receiver button only shows a not-loaded toast.
        val list = JasonParsons.parseToList(intent.getStringExtra("class_json"), Array<ClassItem>::class.java)
        classItems.addAll(list)
        val action = v.findViewById<TextView>(R.id.action)
        action.text = "发送"
        myTitle.setCustomAction(v)
        // Tapping the custom title action starts validation and submission.
        v.setOnClickListener { checkTask() }

        action_receiver.setOnClickListener { if (!classItems.isEmpty()) chooseClass() else toast("班级未加载，请稍候！") }
        action_response.setOnClickListener { chooseResponseMethod() }


        input_send_notice_content.addTextChangedListener(textWatcher)
        // letterNow starts at 0, so the label first reads 0/500.
        updateInputCount()

        // These views must be looked up before initAudioRecordFragment, which passes
        // audioRecordButton to the recorder.
        audioRecordLayout = findViewById<View>(R.id.audio_record_layout) as LinearLayout
        audioRecordButton = findViewById(R.id.audio_record)
        audioLayout = findViewById<View>(R.id.audio_layout) as LinearLayout

        attachmentContainer = findViewById(R.id.container_attachment)

        initAudioRecordFragment()

        initImageViews()

        action_camera.setOnClickListener(onClickListener)
        action_audio.setOnClickListener(onClickListener)
        action_attachment.setOnClickListener(onClickListener)
        container_action.setOnClickListener(onClickListener)
        container_attachment.setOnClickListener(onClickListener)

        // Prefills a start of now and an end one hour later, so a fresh form already passes both
        // time checks.
        setTime()
    }

    /**
     * Copies the two text fields into taskSubmit, then reports only the first problem found, in
     * order: title, body, classes, feedback, start, end. feedback stays 0 until the feedback
     * dialog is confirmed, even though that dialog preselects an option.
     */
    private fun checkTask() {
        taskSubmit.body = input_send_notice_content.text.toString()
        taskSubmit.title = input_task_name.text.toString()
        when {
            TextUtils.isEmpty(taskSubmit.title) -> toast("请填写标题")
            TextUtils.isEmpty(taskSubmit.body) -> toast("请填写内容")
            taskSubmit.reciveObjectIds.isEmpty() -> toast("请选择班级")
            taskSubmit.feedback == 0 -> toast("请选择反馈方式")
            TextUtils.isEmpty(taskSubmit.startTime) -> toast("请选择开始时间")
            TextUtils.isEmpty(taskSubmit.endTime) -> toast("请选择结束时间")
            else -> createTask()
        }
    }

    /**
     * Gathers the uploads in order: images, then recordings, then the document.
     */
    private fun createTask() {
        val items: MutableList<UploadItem> = mutableListOf()

        imageAdapter!!.images().forEach { items.add(UploadItem(it.filePath)) }
        audioViews.forEach {
            // The cast relies on addAudioItem tagging every row under tag_first.
            val audioRecordModel = it.getTag(R.id.tag_first) as AudioRecordModel
            items.add(UploadItem(audioRecordModel))
        }

        docItem?.let {
            // A document with no local path is skipped.
            val path = it.localPath ?: ""
            if (!TextUtils.isEmpty(path)) {
                val item = UploadItem(path)
                item.setDoc()
                items.add(item)
            }
        }

        // Loading starts before either branch; only the upload-failure branch here cancels it.
        startLoading()
        if (ListUtils.isNotEmpty(items)) {
            FileUtil.uploadFilesNeedUrl(items, object : DataCallback<FileBundle> {
                override fun call(bundle: FileBundle) {
                    // Success means the bundle's totalCount equals the number of items sent. For
                    // example, 3 images and 1 recording need totalCount 4; anything else stops the
                    // task from being created.
                    if (bundle.totalCount == items.size) {
                        taskSubmit.files = bundle.toString()
                        apiTaskCreate()
                    } else {
                        cancelLoading()
                        toast("图片上传失败，请稍后重试")
                    }
                }
            })
        } else apiTaskCreate()
    }

    /**
     * Only a success callback is given here: it shows a toast, returns RESULT_OK to the caller and
     * closes the screen.
     */
    private fun apiTaskCreate() {
        loadHttp(Network.getWrongBookApi().createTask(taskSubmit), object : DataCallback<Any> {
            override fun call(any: Any) {
                toast("提交成功")
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Sets the defaults, then wires two chains of date picker followed by time picker. Each chain
     * checks the date, opens a time picker seeded with it and checks again. The value is stored in
     * the field, the label and taskSubmit only after both checks pass.
     */
    private fun setTime() {
        val timeBundle = TimeBundle()
        text_start_time.text = timeBundle.display(true)
        taskSubmit.startTime = timeBundle.transfer(true)
        // The calendar c is advanced one hour and update is called before the end is shown, so a
        // start of 14:20 gives an end of 15:20.
        timeBundle.c.add(Calendar.HOUR_OF_DAY, 1)
        timeBundle.update()
        text_end_time.text = timeBundle.display(true)
        taskSubmit.endTime = timeBundle.transfer(true)
        // Only endTime is stored here, so the end pickers have no lower bound other than now until
        // a start is picked.
        endTime = timeBundle
        text_start_time.setOnClickListener {
            val fragment = DatePickerFragment.newInstance()
            fragment.dataCallBack = object : DataCallback<TimeBundle> {
                override fun call(bundle: TimeBundle) {
                    // A picked value earlier than a freshly created TimeBundle, that is now, is
                    // rejected.
                    if (bundle >= TimeBundle()) {
                        // startTime stays null until the user picks a value, while setTime fills
                        // endTime with the default end. So the start is always checked against
                        // the current end.
                        if (endTime != null && bundle > endTime!!) {
                            toast("选择时间不对")
                            return
                        }
                        val frag = TimePickerFragment.newInstance(bundle)
                        frag.dataCallBack = object : DataCallback<TimeBundle> {
                            override fun call(bundle: TimeBundle) {
                                if (bundle >= TimeBundle()) {
                                    if (endTime != null && bundle > endTime!!) {
                                        toast("选择时间不对")
                                        return
                                    }
                                    // startTime is set only here, after both the date and the time
                                    // pass.
                                    this@TaskPostActivity.startTime = bundle
                                    text_start_time.text = bundle.display(true)
                                    taskSubmit.startTime = bundle.transfer(true)

                                } else toast("选择时间不对")
                            }
                        }
                        frag.show(supportFragmentManager, "timePicker")
                    } else
                        toast("选择时间不对")
                }
            }
            fragment.show(supportFragmentManager, "datePicker")
        }
        // Mirrors the start chain: the end may be neither before now nor before a picked start.
        text_end_time.setOnClickListener {
            val fragment = DatePickerFragment.newInstance()
            fragment.dataCallBack = object : DataCallback<TimeBundle> {
                override fun call(bundle: TimeBundle) {
                    if (bundle >= TimeBundle()) {
                        if (startTime != null && startTime!! > bundle) {
                            toast("选择时间不对")
                            return
                        }
                        val frag = TimePickerFragment.newInstance(bundle)
                        frag.dataCallBack = object : DataCallback<TimeBundle> {
                            override fun call(bundle: TimeBundle) {
                                if (bundle >= TimeBundle()) {
                                    if (startTime != null && startTime!! > bundle) {
                                        toast("选择时间不对")
                                        return
                                    }
                                    this@TaskPostActivity.endTime = bundle
                                    text_end_time.text = bundle.display(true)
                                    taskSubmit.endTime = bundle.transfer(true)
                                } else toast("选择时间不对")
                            }
                        }
                        frag.show(supportFragmentManager, "timePicker")
                    } else
                        toast("选择时间不对")
                }
            }
            fragment.show(supportFragmentManager, "datePicker")
        }
    }

    /**
     * Shows the classes as a two-column multi-select grid inside the shared choose dialog.
     */
    private fun chooseClass() {
        val grid = GridView(activity)
        grid.numColumns = 2
        val adapter = DialogAdapter(activity, true)
        grid.adapter = adapter

        // Rows are built from classItems only on the first opening; later openings reuse
        // classCheck with its saved ticks.
        if (classCheck.isEmpty())
            for (classItem in classItems) {
                val item = CheckItem(classItem.classAlias)
                item.classItem = classItem
                classCheck.add(item)
            }
        // The dialog works on copies, so toggles are kept only when confirmed.
        adapter.setList(classCheck.map { CheckItem(it.text, it.feedback).apply { checked = it.checked; classItem = it.classItem } })

        choose("选择发送班级", grid, object : DataCallback<String> {
            override fun call(s: String) {
                val builder = StringBuilder()
                val list = adapter.checked()
                // On OK the dialog copies replace classCheck; on cancel they are dropped, so
                // unconfirmed toggles are lost.
                classCheck.clear()
                classCheck.addAll(adapter.allData())
                // Receivers are rebuilt from the checked rows. subjectId and subjectName are
                // overwritten for each row, so the last checked class sets the subject.
                taskSubmit.reciveObjectIds.clear()
                list.forEach {
                    if (builder.isNotEmpty()) builder.append(",")
                    taskSubmit.reciveObjectIds.add(it.classItem)
                    taskSubmit.subjectId = it.classItem.subjectId
                    taskSubmit.subjectName = it.classItem.subjectName
                    builder.append(it.text)
                }
                // Names are joined by commas, for example A,B; with nothing checked the label is
                // empty and checkTask will reject the task.
                text_receivers.text = builder.toString()
            }
        })
    }

    /**
     * Single-choice list of three feedback options, each carrying its FeedbackMethod id.
     */
    private fun chooseResponseMethod() {
        val listView = ListView(activity)
        listView.cacheColorHint = getColorr(R.color.transparent)
        listView.divider = null
        val adapter = DialogAdapter(activity, false)
        listView.adapter = adapter

        val list = mutableListOf<CheckItem>()
        list.add(CheckItem("需要拍照反馈", FeedbackMethod.IMAGE_ONLY.id))
        list.add(CheckItem("需要语音反馈", FeedbackMethod.AUDIO_ONLY.id))
        list.add(CheckItem("需要拍照+语音反馈", FeedbackMethod.IMAGE_AUDIO.id))

        // The first opening ticks the first option; later openings tick the row equal by text to
        // the saved choice.
        if (responseCheck == null) list[0].checked = true
        else for (checkItem in list) checkItem.checked = checkItem == responseCheck

        adapter.setList(list)
        choose("选择反馈方式", listView, object : DataCallback<String> {
            override fun call(s: String) {
                // Single mode always leaves exactly one row checked, so index 0 is the chosen
                // option.
                responseCheck = adapter.checked()[0]
                taskSubmit.feedback = responseCheck?.feedback ?: 0
                text_response.text = responseCheck?.text
            }
        })
    }

    /**
     * Shared confirm/cancel dialog for both pickers; any dialog already showing is dismissed
     * before noticeDialog is replaced.
     */
    private fun choose(title: String, content: View, callback: DataCallback<String>) {
        if (noticeDialog != null && noticeDialog.isShowing)
            noticeDialog.dismiss()
        noticeDialog = Dialog(activity, R.style.MyDialog)
        val v = layoutInflater.inflate(R.layout.dialog_task_response, null)
        if (isChild) ViewUtils.roundColor(v.findViewById(R.id.child_background), getColorr(R.color.theme_child), 4)
        v.findViewById<TextView>(R.id.text_title).text = title
        v.findViewById<TextView>(R.id.action_cancel).setOnClickListener { noticeDialog.dismiss() }
        // OK dismisses first and then calls the callback with an empty string, which both callers
        // ignore.
        v.findViewById<TextView>(R.id.action_ok).setOnClickListener { noticeDialog.dismiss(); callback.call("") }

        v.findViewById<LinearLayout>(R.id.dialog_content).removeAllViews()
        v.findViewById<LinearLayout>(R.id.dialog_content).addView(content)

        noticeDialog.setContentView(v)
        // Not cancelable, so the dialog closes only through its two buttons.
        noticeDialog.setCancelable(false)
        showDialog(noticeDialog)
    }

    private fun updateInputCount() {
        // The current count is wrapped in a red font tag and rendered from HTML, for example
        // 12/500.
        label_text_count.text = StringUtils.fromHtml(StringUtils.format("<font color='#fe1b1a'>%d</font>/%d", letterNow, maxNum))
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val length = s.length
            if (length <= maxNum) {
                letterNow = length
                updateInputCount()
            } else s.delete(maxNum, length)
        }
    }

    /**
     * Shared by the camera, audio and attachment buttons and the two containers.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener {
        if (isShowAudioRecord) showAudioRecord(false)
        else {
            if (R.id.action_camera == it.id) {
                // The camera is refused at four images before any permission request.
                val number = imageAdapter?.images()?.size!!
                if (number >= imageMaxSize) toast("你最多选择" + imageMaxSize + "张照片")
                else {
                    clickViewId = it.id
                    checkPermissions()
                }
            } else if (R.id.action_audio == it.id) {
                clickViewId = it.id
                checkPermissions()
            } else if (R.id.action_attachment == it.id) {
                chooseDoc()
            } else if (R.id.container_action == it.id) {
                showAudioRecord(false)
            } else if (R.id.container_attachment == it.id) {
                warnRemoveAttachment()
            }
        }
    }

    /**
     * Refreshes the three permission flags, then acts only for the audio, camera and add-image
     * buttons. Storage is required first; audio then needs the microphone and images need the
     * camera, and each missing permission is requested.
     */
    override fun checkPermissions() {
        checkStoragePermission()
        checkMicPermission()
        checkCameraPermission()
        if ((clickViewId != null) && ((clickViewId == R.id.action_audio)
                        || (clickViewId == R.id.action_camera)
                        || (clickViewId == R.id.action_add_image))) {
            if (storagePermitted && (clickViewId == R.id.action_audio)) {
                if (micPermitted) {
                    // The recorder opens only while fewer than three recordings exist.
                    if (audioViews.size < audioCount) showAudioRecord(true)
                    else toast("最多只能录制%d条语音", audioCount)
                } else requestMicPermission()
            } else if (storagePermitted && (clickViewId == R.id.action_camera || clickViewId == R.id.action_add_image)) {
                if (cameraPermitted) {
                    // Requests only the remaining slots; for example, 1 image already added gives
                    // 3.
                    cameraUtils.showCameraDialog(imageMaxSize - (imageAdapter?.images()?.size ?: 0))
                } else requestCameraPermission()
            } else if (!storagePermitted)
                requestStoragePermission()
        }
    }

    /**
     * Handles two result sources: the preview screen returns the remaining paths, and camera
     * results append new images.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.Image_Preview && data != null) {
            val bundle = data.getSerializableExtra("images") as ImageGalleryBundle
            val origin = imageAdapter?.images() ?: mutableListOf()
            // The list is rebuilt from the returned paths only when their count differs from the
            // current image count.
            if (bundle.images.size != origin.size) {
                val result = mutableListOf<ImageInfo>()
                bundle.images.forEach {
                    val item = ImageInfo()
                    item.filePath = it
                    result.add(item)
                }
                showImage(result, false)
            }
        } else if (cameraUtils.fromCamera(requestCode) && resultCode != RESULT_CANCELED) {
            cameraUtils.resultCamera(requestCode, resultCode, data, object : DataCallback<List<ImageInfo>> {
                override fun call(images: List<ImageInfo>) {
                    if (images.isNotEmpty()) showImage(images, true)
                }
            })
        }
    }

    private fun initImageViews() {
        // The add-icon cell takes the same permission path as the camera button, under
        // action_add_image; any other cell opens the preview.
        microblog_image_upload_grid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val item = imageAdapter?.getItem(position)
                if (item!!.addIcon) {
                    clickViewId = R.id.action_add_image
                    checkPermissions()
                } else intentImageShow(position)
            }
        }
        microblog_image_upload_grid.adapter = imageAdapter
        imageAdapter?.setDataChangeListener(object : AeduAdapter.DataChangeListener {
            override fun onDataChanged(count: Int) {
                // Every data change refreshes the count label and recomputes the grid height.
                label_image_count.text = StringUtils.format("已添加%d张图片", imageAdapter?.imageCount)
                reckonGridHeight()
            }
        })
        calculateImage()
    }

    private fun intentImageShow(position: Int) {
        // The result comes back in onActivityResult under Image_Preview.
        val intent = gallery(imageAdapter?.images(), position, 1)
        startActivityForResult(intent, RequestCode.Image_Preview)
    }

    /**
     * Makes the image block visible. append adds camera results; otherwise the preview result
     * replaces the list.
     */
    private fun showImage(temp: List<ImageInfo>, append: Boolean) {
        microblog_image_upload_layout.visibility = LinearLayout.VISIBLE
        if (append) imageAdapter?.addData(temp)
        else imageAdapter?.setList(temp)
    }

    // Grid has 4 columns with 5dp spacing; the last cell is the add icon
    private fun reckonGridHeight() {
        // Cells minus the add icon, so rows = images / 4 + 1; for example, count 5 gives
        // imageCount 4 and 2 rows.
        val imageCount = if (imageAdapter != null) (imageAdapter?.count!! - 1) else 0
        val rows = imageCount / 4 + 1
        // 5dp of spacing per gap between rows, which is rows minus one.
        val totalPadding = DensityUtil.dip2px(this, 5f) * (rows - 1)
        if (itemWidth == 0) calculateImage()
        val heightNew = itemWidth * rows + totalPadding
        microblog_image_upload_grid.layoutParams.height = heightNew
        // The outer layout adds its own vertical padding plus 20dp.
        microblog_image_upload_layout.layoutParams.height =
                heightNew + microblog_image_upload_layout.paddingTop + microblog_image_upload_layout.paddingBottom + DensityUtil.dp2px(20f)
    }

    /**
     * Width of one of 4 columns with 5dp spacing inside the layout's horizontal padding; it is
     * passed to the adapter so the cells match the computed height.
     */
    private fun calculateImage() {
        itemWidth = ViewTool.reckonItemWidth(this, 5, 4,
                microblog_image_upload_layout.paddingLeft, microblog_image_upload_layout.paddingRight)
        imageAdapter?.itemWidth = itemWidth
    }

    private fun showAudioRecord(show: Boolean) {
        isShowAudioRecord = show
        audioRecordLayout!!.visibility = if (show) LinearLayout.VISIBLE else LinearLayout.GONE
    }

    /**
     * Creates the recorder fragment once, configured with the 3-recording cap, minimum time 2 and
     * maximum time 60.
     */
    private fun initAudioRecordFragment() {
        audioPlayer = AudioPlayer(activity)
        val transaction = supportFragmentManager.beginTransaction()
        if (audioRecordFragment == null) {
            audioRecordFragment = AudioRecordFragment()
            audioRecordFragment!!.setRecordButton(audioRecordButton)
            audioRecordFragment!!.setAudioMaxSize(audioCount)
            audioRecordFragment!!.setMinRecordingTime(2)
            audioRecordFragment!!.setMaxTime(60)
            audioRecordFragment!!.setCallBack(object : DataCallback<AudioRecordModel> {
                override fun call(model: AudioRecordModel) {
                    // Only results with a path are added, after the dialog and the panel are
                    // closed.
                    if (!TextUtils.isEmpty(model.path)) {
                        audioRecordFragment!!.closeDialog()
                        showAudioRecord(false)
                        addAudioItem(model)
                    }
                }
            })
            transaction.replace(R.id.rcChat_popup, audioRecordFragment!!)
        }
        // The fragment is hidden right away; commitAllowingStateLoss lets the commit proceed even
        // after the state has been saved.
        transaction.hide(audioRecordFragment!!)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Inflates a 40dp row with a 10dp top margin, tags it with the model, and wires playback and
     * deletion.
     */
    private fun addAudioItem(audioRecordModel: AudioRecordModel) {
        val audioView = LayoutInflater.from(this).inflate(R.layout.item_audio_notice_create, null)
        val px = DensityUtil.dp2px(40f)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, px)
        params.topMargin = DensityUtil.dip2px(this, 10f)
        audioView.layoutParams = params
        audioView.setTag(R.id.tag_first, audioRecordModel)
        val textView = audioView.findViewById<View>(R.id.audio_record_time) as TextView
        textView.text = StringUtils.format("%d\"", audioRecordModel.getTime())
        audioView.findViewById<View>(R.id.audio_play_layout).setOnClickListener {
            val recording = audioView.getTag(R.id.tag_first) as AudioRecordModel
            var path = ""
            // The local path is preferred, then the server path through nmapiFilePath; nothing
            // plays if both are empty.
            if (!TextUtils.isEmpty(recording.getPath())) path = Echo.convertString(recording.getPath())
            else if (!TextUtils.isEmpty(recording.getServicePath()))
                path = StringUtils.nmapiFilePath(Echo.convertString(recording.getServicePath()))
            if (!TextUtils.isEmpty(path))
                audioPlayer!!.playAudioFromUrl(path, it.findViewById<View>(R.id.audio_record_iv), R.drawable.anime_audio_notice)
        }
        audioView.findViewById<View>(R.id.audio_record_clear).setOnClickListener {
            val recording = audioView.getTag(R.id.tag_first) as AudioRecordModel
            // Deletion stops playback, deletes the local file derived from the path if it exists,
            // then removes the row.
            val path = Echo.convertString(recording.getPath())
            val localPath = FileUtil.getAudioLocalPath(path)
            audioPlayer!!.stopAudio()
            val file = File(localPath)
            if (file.exists()) file.delete()
            audioItemChanged(audioView, true)
        }
        audioItemChanged(audioView, false)
    }

    /**
     * Keeps audioViews and audioLayout in step; hides the recording section when the list is empty
     * and otherwise shows the count.
     */
    private fun audioItemChanged(view: View, remove: Boolean) {
        if (remove) {
            audioLayout!!.removeView(view)
            audioViews.remove(view)
        } else {
            audioViews.add(view)
            audioLayout!!.addView(view)
        }
        val audioRecordContainer = findViewById<View>(R.id.container_audio_record)
        if (audioViews.isEmpty()) {
            audioRecordContainer.visibility = View.GONE
        } else {
            audioRecordContainer.visibility = View.VISIBLE
            val tvAudioRecordCount = findViewById<TextView>(R.id.label_audio_count)
            tvAudioRecordCount.text = StringUtils.format("已添加%d条语音", audioViews.size)
        }
    }

    override fun onDocChoosed(filePath: String) {
        fillAttachment(filePath)
    }

    /**
     * Empty paths are ignored; each new pick replaces the previous docItem.
     */
    private fun fillAttachment(filePath: String) {
        if (!TextUtils.isEmpty(filePath)) {
            val fileName = StringUtils.getFileName(filePath)
            attachmentContainer?.visibility = View.VISIBLE
            docItem = UploadItem()
            docItem?.setDoc()
            docItem?.localPath = filePath
            docItem?.fileName = fileName
            (attachmentContainer?.findViewById<View>(R.id.attachment_name) as TextView).text = fileName
        }
    }

    /**
     * After confirmation the attachment row is hidden and docItem is cleared, so createTask
     * uploads no document.
     */
    private fun warnRemoveAttachment() {
        noticeWithCancel("要删除附件吗？", object : BaseActivity.DialogCallback {
            override fun onConfirm() {
                attachmentContainer?.visibility = View.GONE
                docItem = null
            }
        })
    }

    /**
     * Row model for both dialogs. Equality and hash use text only, so rows with the same text
     * match whatever their feedback or class.
     */
    class CheckItem(var text: String, var feedback: Int = 0) : LogItem() {
        var checked: Boolean = false
        var classItem: ClassItem = ClassItem()

        fun check() {
            checked = !checked
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as CheckItem
            return text == other.text
        }

        override fun hashCode(): Int = text.hashCode()
    }

    /**
     * Reuses the holder stored under tag_first on recycled views; multiple chooses toggle mode or
     * single-choice mode.
     */
    inner class DialogAdapter(context: Context, var multiple: Boolean) : AeduAdapter<CheckItem>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: DialogViewHolder
            val view: View
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_check, null)
                holder = DialogViewHolder(view, this)
                view.setTag(R.id.tag_first, holder)
            } else {
                view = convertView
                holder = view.getTag(R.id.tag_first) as DialogViewHolder
            }
            holder.display(getItem(position))
            return view
        }

        /**
         * Returns a new list of the checked rows in list order.
         */
        fun checked(): List<CheckItem> {
            val list = mutableListOf<CheckItem>()
            list.addAll(this.list.filter { it.checked })
            return list
        }

        /**
         * Multi mode toggles the row; single mode checks only rows equal to it by text, then
         * redraws.
         */
        fun check(checkItem: CheckItem) {
            if (multiple) checkItem.check()
            else list.forEach { it.checked = (it == checkItem) }
            notifyDataSetChanged()
        }
    }

    /**
     * Draws the text and a solid or outlined box; a click goes back to the adapter's check.
     */
    class DialogViewHolder(v: View, var adapter: DialogAdapter) : AeduViewHolder<CheckItem>(v) {
        override fun display(t: CheckItem) {
            super.display(t)
            itemContainer.findViewById<TextView>(R.id.text).text = t.text
            itemContainer.findViewById<View>(R.id.check).setBackgroundResource(if (t.checked) R.drawable.task_check_solid else R.drawable.task_check_stroke)
        }

        override fun itemClick(t: CheckItem) {
            super.itemClick(t)
            adapter.check(t)
        }
    }

}
