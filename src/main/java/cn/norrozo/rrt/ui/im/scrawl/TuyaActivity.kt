/*
 * Hosts a drawing screen whose brush colour and width are read from a cached TuyaStyle and saved
 * back under "tuya_style" in onPause. A ScrawlView is created in code and placed in a layout, and
 * all bottom buttons route through onClick. The photo and album buttons store their id in
 * clickViewId and call checkPermissions, which then asks CameraUtils to open the camera or the
 * album. CameraUtils returns its result in onActivityResult, where the first image is decoded and
 * added to the canvas as a sticker. Send writes the current canvas bitmap to a file off the main
 * thread and returns its path to the caller as the activity result.
 */
package cn.norrozo.rrt.ui.im.scrawl

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import cn.norrozo.rrt.data.bean.TuyaStyle
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.utils.BitmapUtil
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.camera.CameraUtils
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Description: 涂鸦界面
 */

class TuyaActivity : BaseActivity() {

    private lateinit var eraser: ImageView
    private lateinit var clean: ImageView
    private lateinit var takePhoto: ImageView
    private lateinit var paint: ImageView
    private lateinit var album: ImageView
    /**
     * Clearing the canvas replaces this view with a new one, so code must always reach it through
     * this field rather than a kept reference.
     */
    internal lateinit var scrawlView: ScrawlView
    private lateinit var scrawlViewLayout: LinearLayout
    private lateinit var send: Button

    internal lateinit var cameraUtils: CameraUtils

    /**
     * Set by the end of onCreate's first step, which is why later code reads it with !!; the
     * colour picker callbacks change it in place.
     */
    private var tuyaStyle: TuyaStyle? = null
    private lateinit var colorPicker: ColorPickerDialog

    private val DEFAULT_STROKE_WIDTH = 5 // 默认的笔刷宽度
    /**
     * Records whether photo or album was tapped so checkPermissions knows what to launch; at 0 it
     * launches nothing.
     */
    internal var clickViewId: Int = 0

    /**
     * Holds only the most recent picked or captured bitmap; it is put in the saved state and added
     * again as a sticker when the activity is recreated.
     */
    private var image: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first use nothing is cached, so the fallback is black with DEFAULT_STROKE_WIDTH (5).
        tuyaStyle = SharedPreferences.readSingleCache("tuya_style", TuyaStyle::class.java)
        if (tuyaStyle == null) {
            tuyaStyle = TuyaStyle()
            tuyaStyle !!.color = Color.BLACK
            tuyaStyle !!.strokeWidth = DEFAULT_STROKE_WIDTH
        }

        needLogin = true  // 需要登录
        setContentView(R.layout.activity_tuya)

        cameraUtils = CameraUtils(activity)

        setMyTitle(getString(R.string.menu_srawl))

        // Must run after tuyaStyle is set, because initialCanvas dereferences it with !!.
        initialCanvas()
        initBottomButton()

        if (savedInstanceState != null) {
            image = savedInstanceState.getParcelable("have_saved_bitmap")
            showBitmap(image)
        }
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause keeps colour and width changes from the picker across launches.
        SharedPreferences.writeCache("tuya_style", tuyaStyle)
    }

    private fun initialCanvas() {
        scrawlView = ScrawlView(applicationContext)
        scrawlView.setBackgroundColor(Color.TRANSPARENT)
        scrawlView.setColor(tuyaStyle!!.color)
        scrawlView.setStrokeWidth(tuyaStyle!!.strokeWidth)

        scrawlViewLayout = findViewById(R.id.scrawl_layout) as LinearLayout
        // Removing existing children first leaves exactly one ScrawlView in the layout.
        scrawlViewLayout.removeAllViews()
        scrawlViewLayout.addView(scrawlView)
    }

    private fun initBottomButton() {
        eraser = findViewById(R.id.scrawl_eraser_img) as ImageView
        clean = findViewById(R.id.scrawl_clear_img) as ImageView
        takePhoto = findViewById(R.id.scrawl_photo_img) as ImageView
        paint = findViewById(R.id.scrawl_paint_img) as ImageView
        album = findViewById(R.id.scrawl_album_img) as ImageView
        send = findViewById(R.id.scrawl_send) as Button

        eraser.setOnClickListener(this)
        clean.setOnClickListener(this)
        takePhoto.setOnClickListener(this)
        paint.setOnClickListener(this)
        album.setOnClickListener(this)
        send.setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.scrawl_album_img -> {
                scrawlView.clearDrawBrush()
                clickViewId = v.id
                checkPermissions()
            }

            R.id.scrawl_clear_img -> {
                // The old view's bitmaps are freed before it is dropped. The new view gets the
                // current style again, and any earlier strokes and stickers are gone.
                scrawlView.freeBitmaps() // 释放内存

                scrawlViewLayout.removeAllViews()
                scrawlView = ScrawlView(applicationContext)
                scrawlView.setColor(tuyaStyle !!.color)
                scrawlView.setStrokeWidth(tuyaStyle !!.strokeWidth)
                scrawlViewLayout.addView(scrawlView)
            }

            // 橡皮擦工具
            R.id.scrawl_eraser_img -> scrawlView.setDrawTool(10)

            R.id.scrawl_paint_img -> {
                showColorPickerDialog()
                // 画笔工具
                scrawlView.setDrawTool(6)
            }

            R.id.scrawl_photo_img -> {
                scrawlView.clearDrawBrush()
                clickViewId = v.id
                checkPermissions()
            }

            R.id.scrawl_send -> {

                // The canvas is only written out after the user confirms the dialog.
                noticeWithCancel("确定要发送？", object : DialogCallback {
                    override fun onConfirm() {
                        scrawlView.setDrawTool(-1)
                        val currentBitmap = scrawlView.currentBitmap

                        // The file is written on the IO scheduler and handled on the main thread.
                        // A result counts only if the file exists and is non-empty; then its path
                        // goes back under "image_path" with RESULT_OK. A null file, an empty file
                        // or a thrown error all show the same toast and keep the screen open.
                        Observable.fromCallable { FileUtil.convertBitmapToFile(currentBitmap) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { file ->
                                if (file != null && file.exists() && file.length() > 0) {
                                    val intent = Intent()
                                    intent.putExtra("image_path", file.absolutePath)
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                } else {
                                    toast("请稍后再试！")
                                }
                            }, Consumer<Throwable> {
                                toast("请稍后再试！")
                            })
                    }
                })
            }
        }
    }

    private fun showBitmap(bitmap: Bitmap?) {
        // Null comes from an empty saved state or a failed decode, and is ignored.
        if (bitmap == null) {
            return
        }

        // A false return means the view refused another sticker, so a hint is shown instead.
        if (!scrawlView.addStickerBitmap(bitmap)) {
            toast(R.string.enough_img_hint)
        }
    }

    private fun showColorPickerDialog() {
        // The dialog opens with the current colour and width. Each callback updates both the view
        // and tuyaStyle, so onPause persists what was chosen.
        colorPicker  = ColorPickerDialog(this, tuyaStyle !!.color,
            resources.getString(R.string.color_seletor_title), object : ColorPickerDialog.OnColorChangedListener{
            override  fun colorChanged(color: Int) {
                scrawlView.setColor(color)
                tuyaStyle!!.color = color
            }

            override fun strokeWidthChanged(width: Int) {
                scrawlView.setStrokeWidth(width)
                tuyaStyle!!.strokeWidth  = width
            }
        }, tuyaStyle!!.strokeWidth)

        showDialog(colorPicker)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // The key is written only when a bitmap exists. Otherwise the read in onCreate yields
        // nothing and showBitmap returns early.
        if (image != null) {
            savedInstanceState.putParcelable("have_saved_bitmap", image)
        }
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request codes that CameraUtils recognises are handled here, and a cancelled pick
        // leaves the canvas unchanged.
        if (cameraUtils.fromCamera(requestCode)) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return
            }

            cameraUtils.resultCamera(requestCode, resultCode, data, object : DataCallback<List<ImageInfo>> {

                override fun call(list: List<ImageInfo>) {
                    if (list.isEmpty()) {
                        return
                    }
                    // Only the first returned image is used, decoded with the screen width and
                    // height as bounds.
                    val imageInfo = list[0]
                    val bitmap = BitmapUtil.decodeBitmap(imageInfo.filePath, screenWidth, screenHeight)
                    image = bitmap
                    showBitmap(bitmap)
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releasing the view's bitmaps on destroy frees their memory even when the user never
        // tapped clear.
        scrawlView.freeBitmaps() // 释放内存
        System.gc()
    }

    /**
     * Both buttons require storage and camera permission. Storage is requested before camera. For
     * example, a photo tap with storage granted but camera denied asks only for camera and does
     * not launch anything in this call.
     */
    override fun checkPermissions() {
        checkStoragePermission()
        checkCameraPermission()

        if (clickViewId == R.id.scrawl_photo_img) {
            if (storagePermitted && cameraPermitted) {
                cameraUtils.camera()
            } else if (!storagePermitted) {
                requestStoragePermission()
            } else {
                requestCameraPermission()
            }

        } else if (clickViewId == R.id.scrawl_album_img) {
            if (storagePermitted && cameraPermitted) {
                cameraUtils.albumCustom(1)
            } else if (!storagePermitted) {
                requestStoragePermission()
            } else {
                requestCameraPermission()
            }
        }
    }

}
