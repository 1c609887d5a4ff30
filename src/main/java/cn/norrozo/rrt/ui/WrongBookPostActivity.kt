/*
 * Lets the user compose a wrong-answer notebook entry: pick a subject and an error source from two
 * server-loaded grids, attach images from camera or gallery, and type text capped at maxNum
 * characters. Both grids write into the one WrongBookSubmit held by the activity; each load
 * preselects its first item, and each tap rewrites the matching id. On submit the form is
 * validated, the images are uploaded through FileUtil, and the question is saved only if every
 * file arrived, after which the activity returns RESULT_OK and finishes. The image grid's height
 * is recomputed after every change to its contents.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.adapter.ImageInputAdapter
import cn.norrozo.rrt.data.bean.FileBundle
import cn.norrozo.rrt.data.bean.KeyValue
import cn.norrozo.rrt.data.bean.WrongBookSource
import cn.norrozo.rrt.data.bean.WrongBookSubmit
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.UploadItem
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.ViewTool
import cn.norrozo.rrt.utils.camera.CameraUtils
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R

class WrongBookPostActivity : BaseActivity() {

	private var imageAdapter: ImageInputAdapter? = null


	private var itemWidth = 0
	private var letterNow = 0
	/**
	 * maxSize caps attached images; it is passed to ImageInputAdapter and used in checkPermissions
	 * to work out the remaining slots. maxNum caps the text length.
	 */
	private val maxSize = 9
	private val maxNum = 50

	private var subjectAdapter :MyAdapter ?=null
	private var sourceAdapter :MyAdapter?=null

	/**
	 * Shared request body: subjectId and sourceId stay 0 until a list loads or the user taps, and
	 * postWork treats 0 as nothing chosen.
	 */
	val submit = WrongBookSubmit()

	private var cameraUtils = CameraUtils()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Replaces the field's placeholder instance with one bound to this activity, before any
		// camera result can arrive.
		cameraUtils = CameraUtils(activity)
		setContentView(R.layout.activity_wrong_book_post)
		setMyTitle("错题本")
		val tvSubmit = layoutInflater.inflate(R.layout.title_action_submit,null)
		myTitle.setCustomAction(tvSubmit)
		tvSubmit.setOnClickListener{
			postWork()
		}
		imageAdapter = ImageInputAdapter(this, glide,maxSize)
		initImageViews()


		findViewById<EditText>(R.id.input_send_notice_content).addTextChangedListener(textWatcher)

		subjectAdapter = MyAdapter(activity,false)
		findViewById<GridView>(R.id.grid_view_subjects).adapter = subjectAdapter
		loadSubjectList()

		sourceAdapter = MyAdapter(activity,true)

		findViewById<GridView>(R.id.grid_view_source).adapter = sourceAdapter

		loadSources()

		updateInputCount()
		// Starting from an empty list still runs reckonGridHeight, so the grid is sized for
		// whatever the adapter shows with no images.
		showImage(ArrayList(),false)


	}



	private fun postWork(){
		if(submit.subjectId == 0){
			toast("请选择科目")
			return
		}
		if(submit.sourceId ==0){
			toast("请选择错误来源")
			return
		}
		// Checks run in the order subject, source, images, and stop at the first failure with a
		// toast.
		if(imageAdapter!!.imageCount==0){
			toast("请选择图片")
			return
		}
		submit.body = findViewById<EditText>(R.id.input_send_notice_content).text.toString()
		val items = ArrayList<UploadItem>()
		imageAdapter!!.images().forEach {
			items.add(UploadItem(it.filePath))
		}
		startLoading()
		FileUtil.uploadFilesNeedUrl(items,object :DataCallback<FileBundle>{
			override fun call(bundle: FileBundle) {
				// The save is sent only when totalCount equals the number of queued files; any
				// shortfall ends the loading state and saves nothing.
				if(bundle.totalCount==items.size){
					// The uploaded files are stored as the bundle's string form.
					submit.files = bundle.toString()
					http(Network.getWrongBookApi().saveQuestion(submit),object :DataCallback<Any>{
						override fun call(bean: Any) {
							cancelLoading()
							toast("提交成功")
							setResult(Activity.RESULT_OK)
							finish()
						}
					})
				}else{
					cancelLoading()
					toast("文件上传失败，请稍后重试")
				}

			}
		})
	}


	private fun loadSubjectList(){
		loadHttp(Network.getWrongBookApi().subjectlist(),object :DataCallback<List<KeyValue>>{
			override fun call(bean: List<KeyValue>) {
				val temp = ArrayList<WrongBookSource>()
				bean.forEach {
					temp.add(WrongBookSource(it))
				}
				// Preselecting the first entry lets the form pass validation without a tap; an
				// empty list leaves subjectId at 0, so postWork blocks.
				if(temp.isNotEmpty()) {
					submit.subjectId = temp[0].key
					temp[0].check()
				}
				subjectAdapter?.setList(temp)
			}
		})
	}



	private fun loadSources(){
		loadHttp(Network.getWrongBookApi().sourcelist(),object :DataCallback<List<KeyValue>>{
			override fun call(bean: List<KeyValue>) {
				val temp = ArrayList<WrongBookSource>()
				bean.forEach {
					temp.add(WrongBookSource(it))
				}
				if(temp.isNotEmpty()) {
					submit.sourceId = temp[0].key
					temp[0].check()
				}
				sourceAdapter?.setList(temp)
			}
		})
	}


	private fun initImageViews() {

		findViewById<GridView>(R.id.grid_view_images).onItemClickListener = object : AdapterView.OnItemClickListener {
			override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// The add-icon cell starts the permission and camera flow; any other cell opens a
				// preview at that position.
				if (imageAdapter?.getItem(position)!!.addIcon) {
					checkPermissions()
				} else {
					intentImageShow(position)
				}
			}
		}
		findViewById<GridView>(R.id.grid_view_images).adapter = imageAdapter
		calculateImage()
	}

	private fun intentImageShow(position: Int) {
		val intent = gallery(imageAdapter?.images(), position, 1)
		startActivityForResult(intent, RequestCode.Image_Preview)
	}

	private fun showImage(temp: List<ImageInfo>, append: Boolean) {
		if (append)
			imageAdapter?.addData(temp)
		else
			imageAdapter?.setList(temp)
		reckonGridHeight()
	}

	private fun reckonGridHeight() {
		// Worked example: 5 cells gives sum=4 and num=2 rows, with one 5dp gap, so height =
		// 2*itemWidth + gap. With 0 cells, sum=-1 and -1/4 truncates to 0, so num is still 1.
		val sum = (imageAdapter?.count?:0)-1
		val num = (sum / 4) + 1
		val vspan = (DensityUtil.dip2px(this, 5f)) * (num-1)
		// A zero itemWidth means calculateImage has not run yet.
		if(itemWidth==0)
			calculateImage()
		val gridHeight = (itemWidth * num) +  vspan
		findViewById<GridView>(R.id.grid_view_images).layoutParams.height = gridHeight
		val paddingTop = findViewById<LinearLayout>(R.id.microblog_image_upload_layout).paddingTop
		val paddingBottom = findViewById<LinearLayout>(R.id.microblog_image_upload_layout).paddingBottom
		// The container also gets its own vertical padding, so the grid is not squeezed by it.
		findViewById<LinearLayout>(R.id.microblog_image_upload_layout).layoutParams.height = gridHeight + paddingTop+paddingBottom
	}

	private fun calculateImage() {
		// The 5 and 4 here match the 5dp gap and four cells per row used in reckonGridHeight;
		// changing one requires changing the other.
		itemWidth = ViewTool.reckonItemWidth(this, 5, 4, findViewById<LinearLayout>(R.id.microblog_image_upload_layout).paddingLeft,
			findViewById<LinearLayout>(R.id.microblog_image_upload_layout).paddingRight)
		imageAdapter?.setItemWidth(itemWidth)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The grid is rebuilt from the returned paths only when the image count changed; a result
		// with the same count leaves it untouched.
		if (requestCode == RequestCode.Image_Preview && data != null) {
			val bundle = data.getSerializableExtra("images") as ImageGalleryBundle
			val origin = imageAdapter?.images()?: ArrayList()
			if (bundle.images.size != origin.size) {
				var infos = ArrayList<ImageInfo>()
				bundle.images.forEach { path ->
					var info = ImageInfo()
					info.filePath = path
					infos.add(info)
				}
				showImage(infos, false)
			}
		} else if (cameraUtils.fromCamera(requestCode) && resultCode != Activity.RESULT_CANCELED) {
			cameraUtils.resultCamera(requestCode, resultCode, data, object : DataCallback<List<ImageInfo>> {
				override fun call(images: List<ImageInfo>) {
					if (images.isNotEmpty())
						showImage(images, true)
				}
			})
		}
	}

	private fun updateInputCount() {
		// The current length is shown in red, followed by the maximum.
		val countTxt = StringUtils.format("<font color='#fe1b1a'>%d</font>/%d", letterNow, maxNum)
		findViewById<TextView>(R.id.label_text_count).text = StringUtils.fromHtml(countTxt)
	}

	private val textWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

		}

		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

		}

		// Text beyond maxNum is cut off. That edit fires this watcher again with length maxNum,
		// and the second pass updates the counter; for example, pasting 60 characters trims them
		// to 50 and then shows 50.
		override fun afterTextChanged(s: Editable) {
			val length = s.length
			if (length <= maxNum) {
				letterNow = length
				updateInputCount()
			} else {
				s.delete(maxNum, length)
			}
		}
	}


	/**
	 * Storage permission is requested before camera permission. Once both are granted, the dialog
	 * is limited to the free slots, for example 9 - 3 attached = 6.
	 */
	override fun checkPermissions() {
		checkStoragePermission()
		checkCameraPermission()
		if (storagePermitted && cameraPermitted) {
			val count = maxSize - (imageAdapter?.images()?.size?:0)
			cameraUtils.showCameraDialog(count)
		} else if (!storagePermitted) {
			requestStoragePermission()
		} else {
			requestCameraPermission()
		}
	}



	/**
	 * source decides whether selections write sourceId (true) or subjectId (false).
	 */
	inner class MyAdapter(context:Context,var source:Boolean):AeduAdapter<WrongBookSource>(context){
		override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
			var view = convertView

			val holder: ViewHolder?
			if (view == null) {
				view = layoutInflater.inflate(R.layout.item_wrong_book_source, null)
				holder = ViewHolder(view)
				holder.adapter = this
				view.setTag(R.id.tag_first, holder)
			} else {
				holder = view.getTag(R.id.tag_first) as ViewHolder
			}

			holder.display(getItem(position))
			return view
		}
		/**
		 * Enforces a single selection: after the id is stored, only the item equal to the tapped
		 * one stays checked, and the grid is redrawn.
		 */
		fun check(item : WrongBookSource){
			if(source){
				submit.sourceId = item.key
			}else{
				submit.subjectId = item.key
			}
			list.forEach {
				it.checked = it == item
			}

			notifyDataSetChanged()
		}

	}

	inner class ViewHolder(convertView: View): AeduViewHolder<WrongBookSource>(convertView){

		val label =convertView.findViewById<TextView>(R.id.label)
		/**
		 * Set in getViews so that itemClick can reach the owning adapter; it stays null for a
		 * holder made elsewhere.
		 */
		var adapter : MyAdapter? = null

		override fun display(t: WrongBookSource) {
			super.display(t)
			if(t.checked){
				label.setTextColor(getColorr(R.color.white))
				label.setBackgroundResource(R.drawable.button_green)
			}else{
				label.setTextColor(getColorr(R.color.gray_i))
				label.setBackgroundResource(R.drawable.stroke_gray)
			}
			label.text = t.value

		}

		/**
		 * t.check() marks the tapped item, then adapter.check resets every other item and updates
		 * the submit id.
		 */
		override fun itemClick(t: WrongBookSource) {
			super.itemClick(t)
			t.check()
			adapter?.check(t)
		}

	}
}
