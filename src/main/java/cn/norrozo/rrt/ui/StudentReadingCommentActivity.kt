/*
 * Screen where a student writes a review of a book, either for a task or for a suggested book,
 * with two length-capped text fields, a five-star rating and up to nine attached images. onCreate
 * reads a ReadingDetail from the "json" extra and records its taskId or bookId in the shared
 * submit model, which the text fields, stars and images all fill in. On submit, the images are
 * uploaded first and the review is sent only if every file came back. The image grid's height is
 * recomputed whenever its contents change, from a column width measured once.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.norrozo.rrt.adapter.ImageInputAdapter
import cn.norrozo.rrt.data.bean.BookReadCommentPublishModel
import cn.norrozo.rrt.data.bean.ReadingDetail
import cn.norrozo.rrt.data.bean.ReadingTask
import cn.norrozo.rrt.data.transfer.UploadItem
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.ViewTool
import cn.norrozo.rrt.utils.camera.CameraUtils
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R
import kotlinx.android.synthetic.main.activity_reading_comment_new.*

class StudentReadingCommentActivity : BaseActivity() {
    // Holds the selected images; created in initImageViews, so it is null until then and callers
    // use safe calls.
    var imageAdapter: ImageInputAdapter? = null
    // Width of one grid cell in pixels; 0 means not measured yet, which reckonGridHeight checks
    // for.
    private var itemWidth: Int = 0
    // Starts as a no-argument instance so the field is never null, and is replaced in onCreate
    // with one built from the activity.
    private var cameraUtils: CameraUtils = CameraUtils()
    val submit: BookReadCommentPublishModel = BookReadCommentPublishModel()
    // Character cap for each counted text field, enforced in the TextWatcher.
    private val maxNum = 350
    // Image cap, given to the adapter and used to work out how many more pictures the camera
    // dialog may add.
    private val maxSize = 9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraUtils = CameraUtils(activity)
        setContentView(R.layout.activity_reading_comment_new)

        // The task-versus-suggestion choice below decides which id the review is filed under; if
        // it is neither, neither id is set.
        val model = JasonParsons.parseToObject(
                intent.getStringExtra("json"),
                                               ReadingDetail::class.java)

        if (model.isTask()) {
            submit.taskId = model.taskId
        } else if (model.isSuggestion()) {
            submit.bookId = model.bookId
        }

        setMyTitle("我的书评")
        val customAction = layoutInflater.inflate(R.layout.title_action_submit, null)
        myTitle.setCustomAction(customAction)
        // Copies both fields into submit at click time and checks they are not empty before
        // anything is uploaded or loading starts.
        customAction.setOnClickListener {
            submit.wonderfulContent =
                    input_goodreads.findViewById<EditText>(R.id.input_input).text.toString()
            submit.readFeel =
                    input_comment.findViewById<EditText>(R.id.input_input).text.toString()
            if (submit.wonderfulContent.isEmpty()) {
                toast("请填写精彩词句")
            } else if (submit.readFeel.isEmpty()) {
                toast("请填写读后感受")
            } else {
                startLoading()
                val files = ArrayList<UploadItem>()
                for (info in imageAdapter?.images() ?: ArrayList<ImageInfo>()) {
                    files.add(UploadItem(info.filePath))
                }
                // Upload comes first because the review carries the uploaded image references,
                // joined with commas; a totalCount that differs from the number of files sent
                // counts as a failure and nothing is submitted.
                FileUtil.uploadFilesNeedUrl(files) { bundle ->
                    if (bundle.totalCount == files.size) {
                        submit.images = TextUtils.join(",", bundle.images)
                        val api = Network.getWrongBookApi()
                        loadHttp(api.submitBookComment(submit)) {
                            cancelLoading()
                            toast("提交成功")
                            val intent = Intent()
                            // Returns a ReadingTask holding only the submitted taskId so the
                            // caller can identify which task was reviewed.
                            intent.putExtra("json", ReadingTask().apply { this.taskId = submit.taskId }.toString())
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } else {
                        cancelLoading()
                        toast("文件上传失败，请稍后重试")
                    }
                }
            }
        }

        // Runs after setContentView and the title setup, because these helpers look up views from
        // the inflated layout.
        initInput()
        initStar()
        initImageViews()
    }

    private fun initImageViews() {
        grid_view_images.setOnItemClickListener { _, _, position, _ ->
            val imageInfo = imageAdapter?.getItem(position)
            if (imageInfo!!.addIcon) {
                checkPermissions()
            } else {
                intentImageShow(position)
            }
        }
        // The adapter is created before calculateImage so the measured width is pushed to it; the
        // empty showImage call then sizes the grid for one row.
        imageAdapter = ImageInputAdapter(this, glide, maxSize)
        grid_view_images.adapter = imageAdapter
        calculateImage()
        showImage(ArrayList(), false)
    }


    private fun intentImageShow(position: Int) {
        val images = imageAdapter?.images()
        // Opens the preview at the tapped position; the result returns through onActivityResult
        // under Image_Preview.
        startActivityForResult(gallery(images, position, 1), RequestCode.Image_Preview)
    }

    // append adds new picks to the existing list, while a plain replace is used after a preview
    // returns a full list.
    private fun showImage(temp: List<ImageInfo>, append: Boolean) {
        if (append) {
            imageAdapter?.addData(temp)
        } else {
            imageAdapter?.setList(temp)
        }
        reckonGridHeight()
    }

    // Height comes from the rows needed at four per row. For example, 5 items give row = (5-1)/4+1
    // = 2 and one 5dp gap, so height = gap + 2*itemWidth. An empty adapter still counts as 1, so
    // the grid keeps one row.
    private fun reckonGridHeight() {
        val count = Math.max(imageAdapter?.count ?: 0, 1)
        val col = 4
        val row: Int = (count - 1) / col + 1
        val spacing = (row - 1) * DensityUtil.dip2px(this, 5f)
        if (itemWidth == 0) calculateImage()
        val gridViewHeight = spacing + itemWidth * row
        grid_view_images.layoutParams.height = gridViewHeight
        // The container has a fixed height too, so it is set to the grid height plus its own
        // vertical padding; otherwise the grid would be clipped or leave a gap.
        microblog_image_upload_layout.apply {
            val paddingTop = paddingTop
            val paddingBottom = paddingBottom
            layoutParams.height = gridViewHeight + paddingTop + paddingBottom
        }
    }

    private fun calculateImage() {
        microblog_image_upload_layout.apply {
            // The width depends on the container's horizontal padding, so it is measured from that
            // layout and kept both here and on the adapter.
            itemWidth = ViewTool.reckonItemWidth(this@StudentReadingCommentActivity,
                                                 5, 4, paddingLeft, paddingRight)
        }
        imageAdapter?.itemWidth = itemWidth
    }

    private fun initInput() {
        initInput(input_goodreads, "精彩词句：", true,
                  "记录下本书的精彩词句")
        initInput(input_comment, "读后感受：", true,
                  "说说你对本书的看法，让更多的小伙伴认识你，认识这本书哦~")
    }

    // The same layout is used for both fields, so each child is found inside the given input view
    // instead of by activity-level ids.
    private fun initInput(input: View, label: String, showCount: Boolean = false, hint: String = "") {
        input.findViewById<TextView>(R.id.input_label).text = label
        if (hint.isNotEmpty()) {
            input.findViewById<EditText>(R.id.input_input).hint = hint
        }
        input.findViewById<TextView>(R.id.label_text_count).visibility = if (showCount) View.VISIBLE else View.GONE
        if (showCount) {
            with(input.findViewById<EditText>(R.id.input_input)) {
                minLines = 3
                maxLines = 6
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    // Deleting past maxNum edits s and fires this watcher again. For example,
                    // pasting 360 characters trims to 350, and the second pass shows 350/350.
                    override fun afterTextChanged(s: Editable) {
                        val length = s.length
                        if (length <= maxNum) {
                            input.findViewById<TextView>(R.id.label_text_count).text = StringUtils.fromHtml(
                                    StringUtils.format("<font color='#fe1b1a'>%d</font>/%d",
                                                       length, maxNum))
                        } else {
                            s.delete(maxNum, length)
                        }
                    }

                })
            }
            // Sets the counter to 0/maxNum at once, since the watcher only runs after the first
            // edit.
            input.findViewById<TextView>(R.id.label_text_count).text = StringUtils.fromHtml(
                    StringUtils.format("<font color='#fe1b1a'>%d</font>/%d",
                                       0, maxNum))
        } else {
            input.findViewById<EditText>(R.id.input_input).maxLines = 1
        }
    }

    private fun initStar() {
        // Each tap derives starLevel from the tapped view's id offset from star_1. It shows the
        // filled image on every star whose id is not above the tapped one and the empty image on
        // the rest.
        val clickEvent = {
            val starsClick = ArrayList<ImageView>()
            for (resId in intArrayOf(R.id.star_1, R.id.star_2, R.id.star_3,
                                     R.id.star_4, R.id.star_5)) {
                starsClick.add(findViewById(resId))
            }
            starsClick.forEach {
                it.setOnClickListener { v ->
                    starsClick.forEach {
                        submit.starLevel = v.id - R.id.star_1 + 1
                        it.setImageResource(if (it.id <= v.id) R.drawable.star_10 else R.drawable.star_0)
                    }
                }
            }
            starsClick[4].performClick()
        }
        clickEvent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.Image_Preview && data != null) {
            // Assumes the preview always returns an ImageGalleryBundle under "images"; the cast
            // fails otherwise.
            val imagesGalleryBundle = data.getSerializableExtra("images") as ImageGalleryBundle

            val origin = imageAdapter?.images() ?: ArrayList<ImageInfo>()
            // The list is rebuilt from the returned paths only when the count changed, so a
            // same-size result leaves the adapter as it is.
            if (imagesGalleryBundle.images.size != origin.size) {
                val list = ArrayList<ImageInfo>()
                for (temp in imagesGalleryBundle.images) {
                    val imageInfo = ImageInfo()
                    imageInfo.filePath = temp
                    list.add(imageInfo)
                }
                showImage(list, false)
            }
        } else if (cameraUtils.fromCamera(requestCode) && resultCode != Activity.RESULT_CANCELED) {
            cameraUtils.resultCamera(requestCode, resultCode, data) { list ->
                if (!list.isEmpty()) {
                    showImage(list, true)
                }
            }
        }
    }

    override fun checkPermissions() {
        checkStoragePermission()
        checkCameraPermission()
        if (storagePermitted && cameraPermitted) {
            val list = imageAdapter?.images()
            val size = list?.size ?: 0
            // Remaining slots are passed to the dialog; with 3 images already chosen, at most 6
            // more can be picked.
            val max = maxSize - size
            cameraUtils.showCameraDialog(max)
        } else {
            // Storage is requested first; camera permission is requested only once storage is
            // already granted, so a tap asks for at most one permission.
            if (!storagePermitted) {
                requestStoragePermission()
            } else {
                requestCameraPermission()
            }
        }
    }
}
