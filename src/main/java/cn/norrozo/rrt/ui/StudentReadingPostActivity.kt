/*
 * Screen where a student records a book they read: name, author, synopsis, favourite passages,
 * reflections, a star rating, a recommend choice and a cover image. onCreate wires the inputs,
 * stars and recommend toggle. Tapping the cover either goes through checkPermissions to the camera
 * dialog or opens a preview of the chosen images. Both results come back through onActivityResult,
 * which refills imageInfos and redraws the cover with showImage. The submit button copies the text
 * into the shared `submit` model, checks it, uploads the first image, stores the returned URL as
 * the cover and posts the model.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import cn.norrozo.rrt.data.bean.BookReadCommentPublishModel
import cn.norrozo.rrt.data.bean.FileBundle
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.UploadItem
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.camera.CameraUtils
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R

class StudentReadingPostActivity : BaseActivity() {
    /**
     * Star clicks and the recommend toggle write into this model as they happen; the text fields
     * are copied in only when submit is tapped.
     */
    val submit = BookReadCommentPublishModel()
    /**
     * Upper limit on characters for the three multi-line inputs, and the denominator shown in
     * their counters.
     */
    private val maxNum = 350

    /**
     * onCreate replaces this instance with one built from the activity, so camera calls must come
     * after onCreate.
     */
    private var cameraUtils = CameraUtils()
    /**
     * Chosen cover images; only index 0 is displayed and uploaded.
     */
    val imageInfos = ArrayList<ImageInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reading_new)
        setMyTitle("我的阅读记录")
        cameraUtils = CameraUtils(activity)

        // initStar clicks the fifth star, so starLevel defaults to 5 before the user touches
        // anything.
        initInput()
        initStar()
        initSuggest()

        findViewById<ImageView>(R.id.image_cover).setOnClickListener {
            // With no image yet, a tap leads to the camera dialog. Otherwise it opens the preview
            // at position 0 with every chosen path; the edited list returns under Image_Preview.
            if (imageInfos.isEmpty()) checkPermissions() else {
                val list = ArrayList<String>()
                for (imageInfo in imageInfos) list.add(imageInfo.filePath)
                startActivityForResult(galleryPreview(0, list), RequestCode.Image_Preview)
            }
        }

        findViewById<TextView>(R.id.click_login).setOnClickListener {

            // Every field is an included layout whose EditText shares the id input_input, so each
            // lookup is scoped to its container.
            submit.bookName = findViewById<LinearLayout>(R.id.input_name).findViewById<EditText>(R.id.input_input).text.toString()
            submit.author = findViewById<LinearLayout>(R.id.input_author).findViewById<EditText>(R.id.input_input).text.toString()
            submit.bookRemark = findViewById<LinearLayout>(R.id.input_description).findViewById<EditText>(R.id.input_input).text.toString()
            submit.wonderfulContent = findViewById<LinearLayout>(R.id.input_goodreads).findViewById<EditText>(R.id.input_input).text.toString()
            submit.readFeel = findViewById<LinearLayout>(R.id.input_comment).findViewById<EditText>(R.id.input_input).text.toString()

            // Checks run in field order and stop at the first empty one with its own toast; the
            // cover is checked last. For example, all text filled but no image gives only the
            // cover toast.
            if (submit.bookName.isEmpty()) toast("请填写图书名称") else if (submit.author.isEmpty()) toast("请填写图书作者") else if (submit.bookRemark.isEmpty()) toast("请填写图书简介") else if (submit.wonderfulContent.isEmpty()) toast("请填写精彩词句") else if (submit.readFeel.isEmpty()) toast("请填写读后感受") else if (imageInfos.isEmpty()) toast("请选择图书封面") else {
                startLoading()
                val list = ArrayList<UploadItem>()
                list.add(UploadItem(imageInfos[0].filePath))
                FileUtil.uploadFilesNeedUrl(list, DataCallback<FileBundle> {
                    // Success means the reported count equals the single item sent; any other
                    // count cancels loading and shows the upload failure toast.
                    if (it.totalCount == list.size) {
                        submit.bookCover = it.images[0]
                        // The record is posted only after the cover URL is set; on success the
                        // screen closes with RESULT_OK.
                        http(Network.getWrongBookApi().submitReadRecord(submit), DataCallback {
                            cancelLoading()
                            toast("提交成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                        })
                    } else {
                        cancelLoading()
                        toast("文件上传失败，请稍后重试")
                    }
                })
            }
        }
    }

    private fun suggestChanged() {
        // The yes and no icons always show opposite states.
        findViewById<ImageView>(R.id.check_yes_icon).setImageResource(if (submit.isRecommand) R.drawable.check_suggest_on else R.drawable.check_suggest_off)
        findViewById<ImageView>(R.id.check_no_icon).setImageResource(if (submit.isRecommand) R.drawable.check_suggest_off else R.drawable.check_suggest_on)
    }

    private fun initSuggest() {
        // The "suggest" extra sets the title and hides the yes/no choice when true.
        submit.isRecommand = intent.getBooleanExtra("suggest", false)
        if (submit.isRecommand) setMyTitle("我的推荐")
        findViewById<LinearLayout>(R.id.container_check).visibility = if (submit.isRecommand) View.GONE else View.VISIBLE

        val listener = View.OnClickListener {
            // A click on check_yes sets true; any other listened view sets false.
            submit.isRecommand = it.id == findViewById<LinearLayout>(R.id.check_yes).id
            suggestChanged()
        }

        findViewById<LinearLayout>(R.id.check_yes).setOnClickListener(listener)
        findViewById<LinearLayout>(R.id.check_no).setOnClickListener(listener)

        // Whatever the extra held, the model ends with isRecommand true and the yes icon selected.
        submit.isRecommand = true
        suggestChanged()
    }

    private fun initStar() {
        val ids = intArrayOf(R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5)
        val images = ArrayList<ImageView>()
        for (id in ids) images.add(findViewById(id))

        for (image in images) {
            image.setOnClickListener {
                for (img in images) {
                    // Assumes the five star ids are consecutive and ascending. Clicking star_3
                    // gives 3, and stars 1 to 3 get the full image.
                    submit.starLevel = it.id - R.id.star_1 + 1
                    img.setImageResource(if (img.id <= it.id) R.drawable.star_10 else R.drawable.star_0)
                }
            }
        }

        // Preselects five stars so both starLevel and the icons start at the maximum.
        images[4].performClick()
    }

    private fun showImage() {
        // An empty list restores the add-image placeholder; otherwise the first image is loaded at
        // 100dp converted to pixels.
        if (imageInfos.isEmpty()) findViewById<ImageView>(R.id.image_cover).setImageResource(R.drawable.icon_add_image) else {
            val size = DensityUtil.dp2px(100f)
            GlideTools.crop(glide, findViewById(R.id.image_cover), imageInfos[0].filePath, size)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is rebuilt only when the preview returns a different count. For example,
        // deleting the one image gives 0 against 1, so the list empties and the placeholder
        // returns.
        if (requestCode == RequestCode.Image_Preview && data != null) {
            val bundle = data.getSerializableExtra("images") as ImageGalleryBundle
            if (bundle.images.size != imageInfos.size) {
                imageInfos.clear()
                for (s in bundle.images) {
                    val info = ImageInfo()
                    info.filePath = s
                    imageInfos.add(info)
                }
                showImage()
            }
        } else if (cameraUtils.fromCamera(requestCode) && resultCode != Activity.RESULT_CANCELED) {

            cameraUtils.resultCamera(requestCode, resultCode, data, DataCallback<List<ImageInfo>> {
                if (it.isNotEmpty()) {
                    imageInfos.clear()
                    imageInfos.addAll(it)
                    showImage()
                }
            })
        }
    }

    override fun checkPermissions() {
        // Both permissions are checked first. The dialog opens only if both are granted; otherwise
        // storage is requested before camera.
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
        // let the scroll view take touches back from the multi-line inputs
        findViewById<ScrollView>(R.id.container_scroll).setOnTouchListener { v, event -> findViewById<LinearLayout>(R.id.input_description).parent.requestDisallowInterceptTouchEvent(false);false }
        // The labels differ per field; the last three become counted multi-line inputs, two with a
        // custom hint.
        initInput(findViewById(R.id.input_name), "图书名称：")
        initInput(findViewById(R.id.input_author), "图书作者：")
        initInput(findViewById(R.id.input_description), "图书简介：", true)
        initInput(findViewById(R.id.input_goodreads), "精彩词句：", true, "记录下本书的精彩词句")
        initInput(findViewById(R.id.input_comment), "读后感受：", true, "说说你对本书的看法，让更多的小伙伴认识你，认识这本书哦~")
    }

    /**
     * showCount picks between a counted 3–6 line input and a single-line one; an empty hint leaves
     * the layout's hint unchanged.
     */
    private fun initInput(input: View, label: String, showCount: Boolean = false, hint: String = "") {
        input.findViewById<TextView>(R.id.input_label).text = label
        if (hint.isNotEmpty()) input.findViewById<EditText>(R.id.input_input).hint = hint

        input.findViewById<TextView>(R.id.label_text_count).visibility = if (showCount) View.VISIBLE else View.GONE
        if (showCount) {
            // keep the parent from intercepting so the input itself can scroll
            input.findViewById<EditText>(R.id.input_input).setOnTouchListener { v, event -> input.findViewById<EditText>(R.id.input_input).parent.requestDisallowInterceptTouchEvent(true);false }
            input.findViewById<EditText>(R.id.input_input).minLines = 3
            input.findViewById<EditText>(R.id.input_input).maxLines = 6
            input.findViewById<EditText>(R.id.input_input).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable) {
                    // Text past maxNum is cut back. Deleting inside afterTextChanged re-enters it
                    // with the shortened text, so a paste reaching 360 is trimmed to 350 and the
                    // next call shows 350/350.
                    val length = editable.length
                    if (length <= maxNum) {
                        val s = StringUtils.format("<font color='#fe1b1a'>%d</font>/%d", length, maxNum)
                        input.findViewById<TextView>(R.id.label_text_count).text = StringUtils.fromHtml(s)
                    } else {
                        editable.delete(maxNum, length)
                    }
                }
            })
            // Shows 0/350 before any typing, since the watcher fires only on edits.
            val s = StringUtils.format("<font color='#fe1b1a'>%d</font>/%d", 0, maxNum)
            input.findViewById<TextView>(R.id.label_text_count).text = StringUtils.fromHtml(s)
        } else {
            // Name and author stay on one line and get no counter.
            input.findViewById<EditText>(R.id.input_input).maxLines = 1
        }
    }
}
