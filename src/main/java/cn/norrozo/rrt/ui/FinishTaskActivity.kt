/*
 * Collects feedback for a task: a text body, plus images and/or an audio recording when
 * taskFeedback needs them, then uploads the files and posts the feedback. The send action runs
 * checkFeedback, which validates the input and calls feedback(). feedback() uploads every file
 * through FileUtil and calls the taskFeedback API only when all of them succeed, then returns
 * RESULT_OK and finishes. Camera results are appended to imageAdapter, while preview results can
 * replace its list. AudioRecordFragment's callback fills audioItem.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.norrozo.rrt.adapter.ImageInputAdapter
import cn.norrozo.rrt.data.bean.AudioRecordModel
import cn.norrozo.rrt.data.bean.FileBundle
import cn.norrozo.rrt.data.bean.TaskFeedback
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.UploadItem
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.utils.AudioPlayer
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.ViewTool
import cn.norrozo.rrt.utils.camera.CameraUtils
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R

class FinishTaskActivity : BaseActivity() {

    /**
     * Upper limit on images. The camera dialog is offered maxSize minus the number of images
     * already chosen.
     */
    private val maxSize = 4
    private var itemWidth = 0
    private var cameraUtils = CameraUtils()
    /**
     * A duration of 0 means nothing has been recorded yet. checkFeedback, feedback and the play
     * button all rely on this.
     */
    private var audioItem = UploadItem()
    internal val taskFeedback = TaskFeedback()
    private var imageAdapter: ImageInputAdapter? = null
    private var audioPlayer: AudioPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        taskFeedback.planId = intent.getStringExtra("planId")
        taskFeedback.feedback = intent.getIntExtra("feedback", 0)

        setContentView(R.layout.activity_finish_task)

        setMyTitle("完成任务")
        val action = layoutInflater.inflate(R.layout.title_action_submit, null)
        action.findViewById<TextView>(R.id.action).text = "发送"
        action.setOnClickListener {
            checkFeedback()
        }
        myTitle.setCustomAction(action)

        // These run after setContentView because they look up views in the inflated layout.
        if (taskFeedback.needImage()) {
            initImage()
        }
        if (taskFeedback.needAudio()) {
            initAudio()
        }
    }

    private fun checkFeedback() {
        val input: EditText = findViewById(R.id.input)
        taskFeedback.body = input.text.toString()
        val images = imageAdapter?.images() ?: ArrayList()
        // Checks run in a fixed order, so empty text is reported first, even when images or audio
        // are also missing.
        if (taskFeedback.body.isEmpty()) {
            toast("请输入反馈内容")
        } else if (taskFeedback.needImage() && images.isEmpty()) {
            toast("请选择图片")
        } else if (audioItem.duration == 0 && taskFeedback.needAudio()) {
            toast("请录音")
        } else {
            feedback()
        }
    }

    private fun feedback() {
        val images = imageAdapter?.images() ?: ArrayList()
        val list = ArrayList<UploadItem>()
        for (image in images) {
            list.add(UploadItem(image.filePath))
        }
        // A recording is uploaded whenever one exists, even when needAudio is false, and it always
        // comes after the images.
        if (audioItem.duration > 0) {
            audioItem.setAudio()
            list.add(audioItem)
        }
        startLoading()
        FileUtil.uploadFilesNeedUrl(list, object : DataCallback<FileBundle> {
            override fun call(bundle: FileBundle) {
                // All files must succeed. For example, three images plus audio give a list of
                // four, so a totalCount of 3 shows the failure toast instead of posting.
                if (bundle.totalCount == list.size) {
                    taskFeedback.enclosure = bundle.toString()
                    loadHttp(Network.getWrongBookApi().taskFeedback(taskFeedback), object : DataCallback<Any?> {
                        override fun call(`object`: Any?) {
                            toast("反馈成功")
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

    /** 图片 */
    private fun initImage() {
        val container = findViewById<View>(R.id.microblog_image_upload_layout) as LinearLayout
        container.visibility = View.VISIBLE
        // Replaces the default CameraUtils created with the field. Without images,
        // onActivityResult still asks that default instance in fromCamera.
        cameraUtils = CameraUtils(activity)
        imageAdapter = ImageInputAdapter(this, glide, maxSize)
        initImageViews()
    }

    private fun initImageViews() {
        val grid = findViewById<View>(R.id.microblog_image_upload_grid) as GridView
        // A tile marked addIcon opens the camera flow after the permission checks. Any other tile
        // opens the preview gallery at that position.
        grid.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val info = imageAdapter!!.getItem(position)
            if (info.addIcon) {
                checkPermissions()
            } else {
                intentImageShow(position)
            }
        }

        grid.adapter = imageAdapter

        calculateImage()
        // Starts with an empty list, and showImage also sizes the grid.
        showImage(ArrayList(), false)
    }

    private fun intentImageShow(position: Int) {
        startActivityForResult(gallery(imageAdapter?.images(), position, 1), RequestCode.Image_Preview)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Image_Preview is only started from the image grid, so imageAdapter exists here. The list
        // is rebuilt only when the count changed: with 3 images and 2 returned, the adapter gets
        // just those 2 paths. With the same count, nothing changes.
        if (requestCode == RequestCode.Image_Preview && data != null) {
            val backBundle = data.getSerializableExtra("images") as ImageGalleryBundle
            val origin = imageAdapter!!.images()
            if (backBundle.images.size != origin.size) {
                val images = backBundle.images.map {
                    val info = ImageInfo()
                    info.filePath = it
                    info
                }
                showImage(images, false)
            }
        } else if (cameraUtils.fromCamera(requestCode)) {
            // A cancelled capture adds nothing.
            if (resultCode == Activity.RESULT_CANCELED) return
            cameraUtils.resultCamera(requestCode, resultCode, data, object : DataCallback<List<ImageInfo>> {
                override fun call(images: List<ImageInfo>) {
                    if (images.isNotEmpty()) {
                        // Camera or gallery picks are appended to the images already in the
                        // adapter.
                        showImage(images, true)
                    }
                }
            })
        }
    }

    private fun showImage(temp: List<ImageInfo>, append: Boolean) {
        if (append) {
            imageAdapter?.addData(temp)
        } else {
            imageAdapter?.setList(temp)
        }
        reckonGridHeight()
    }

    private fun calculateImage() {
        val container = findViewById<View>(R.id.microblog_image_upload_layout) as LinearLayout
        // The item width is derived from the container's horizontal padding, cached in itemWidth
        // and handed to the adapter so tiles and grid height agree.
        itemWidth = ViewTool.reckonItemWidth(this, 5, 4, container.paddingLeft, container.paddingRight)
        imageAdapter!!.setItemWidth(itemWidth)
    }

    private fun reckonGridHeight() {
        var height = 0
        // a single row of images, so no spacing between rows
        val count = 1
        // With count 1 the spacing term is (1 - 1) × 5dp = 0, so the grid height equals itemWidth.
        height = (count - 1) * DensityUtil.dip2px(this, 5f)
        // Guards against sizing the grid before the item width is known.
        if (itemWidth == 0) calculateImage()
        height += count * itemWidth
        val grid = findViewById<View>(R.id.microblog_image_upload_grid) as GridView
        grid.layoutParams.height = height

        val container = findViewById<View>(R.id.microblog_image_upload_layout) as LinearLayout
        val params = container.layoutParams
        // Example: itemWidth 200px with 16px top and bottom padding makes the container 232px
        // tall.
        params.height = height + container.paddingTop + container.paddingBottom
    }

    override fun checkPermissions() {
        checkStoragePermission()
        checkCameraPermission()
        // Storage is requested before camera. The camera dialog opens only once both permissions
        // are held.
        if (storagePermitted && cameraPermitted) {
            val count = imageAdapter!!.images().size
            // Remaining slots: with 1 image already chosen, the dialog may add up to 3.
            val num = maxSize - count
            cameraUtils.showCameraDialog(num)
        } else if (!storagePermitted) {
            requestStoragePermission()
        } else {
            requestCameraPermission()
        }
    }

    /** 录音 */
    private fun initAudio() {
        val container = findViewById<View>(R.id.container_audio) as LinearLayout
        container.visibility = View.VISIBLE

        val openAudio = findViewById<LinearLayout>(R.id.audio_record_open)
        openAudio.setOnClickListener { view ->
            when (view.id) {
                R.id.audio_record_open -> if (audioItem.duration == 0) {
                    toast("你还没有录音")
                } else {
                    // audioPlayer is created in initAudioRecordFragment, which onCreate runs
                    // before any click can arrive.
                    audioPlayer!!.playAudioFromUrl(audioItem.localPath, view.findViewById(R.id.left_arrow), R.drawable.anime_audio_notice)
                }
            }
        }

        initAudioRecordFragment()
    }

    private fun initAudioRecordFragment() {
        audioPlayer = AudioPlayer(activity)

        val transaction = supportFragmentManager.beginTransaction()
        val audioRecordFragment = AudioRecordFragment()
        audioRecordFragment.setRecordButton(findViewById<View>(R.id.audio_record_button) as ImageView)
        audioRecordFragment.setAudioMaxSize(1)
        audioRecordFragment.setMinRecordingTime(2)
        audioRecordFragment.setMaxTime(60)
        audioRecordFragment.setCallBack(object : DataCallback<AudioRecordModel> {
            override fun call(model: AudioRecordModel) {
                // Each recording replaces the previous audioItem. If the path is empty, the dialog
                // stays open and duration stays 0, so checkFeedback still asks for a recording.
                audioItem = UploadItem()
                audioItem.localPath = Echo.convertString(model.path)
                if (!TextUtils.isEmpty(audioItem.localPath)) {
                    audioRecordFragment.closeDialog()
                    audioItem.duration = model.time
                    val time = findViewById<View>(R.id.audio_record_time) as TextView
                    // A 12-second recording shows as 12''.
                    time.text = StringUtils.format("%d''", audioItem.duration)
                }
            }
        })

        // The recorder fragment is placed hidden into rcChat_popup and is driven through the
        // record button passed to it above.
        transaction.replace(R.id.rcChat_popup, audioRecordFragment)
        transaction.hide(audioRecordFragment)
        transaction.commitAllowingStateLoss()
    }

    override fun onPause() {
        super.onPause()
        // Stops any playback when the screen leaves the foreground.
        audioPlayer?.stopAudio()
    }
}
