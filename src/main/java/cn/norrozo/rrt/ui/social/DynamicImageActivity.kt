/*
 * Lets the user pick photos and an album and post them. In class mode the user also picks a class
 * and who can see the post. Class album lists are cached per class id and fetched on demand, and
 * the first album of each list is chosen automatically. In user mode the user's albums are fetched
 * once, and either the album passed in the intent or the first one becomes the choice. Posting
 * uploads the image files first, and imagesUploaded then either sends a class photo-log request or
 * reports success directly. The posting flag blocks a second submit until a request finishes.
 */
package cn.norrozo.rrt.ui.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.DynamicImagePost
import cn.norrozo.rrt.data.bean.LogAlbum
import cn.norrozo.rrt.data.bean.SdkAlbum
import cn.norrozo.rrt.data.post.ClassImagesDynamic
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.dec.AlbumGridActivity
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.ListUtils
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.v1.ui.R

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Hashtable
import java.util.UUID

class DynamicImageActivity : DynamicCreateActivity() {
    /**
     * Album chosen after user albums load. fillChoices copies it back into choosedAlbum when the
     * list is already cached. It can point at the same object as choosedAlbum, so later in-place
     * edits show up here too.
     */
    internal var chooseCommunityAlbum: SingleChoiceItem? = null

    /**
     * Album lists keyed by class id, created lazily in loadClassAlbums. A missing key means that
     * class has not been fetched yet.
     */
    internal var classAlbumMap: MutableMap<Long, List<LogAlbum>>? = null
    /**
     * Album from the "logAlbum" intent extra; when user albums load, it is chosen instead of the
     * first one.
     */
    internal var fixedAlbum: LogAlbum? = null

    /**
     * Current album; an id of 0 counts as no choice and blocks the post action.
     */
    internal var choosedAlbum: SingleChoiceItem = SingleChoiceItem()
    private var communityAlbums: MutableList<LogAlbum> = ArrayList()

    /**
     * Opens the album grid in choose mode; class mode passes the class id so the grid shows that
     * class. onActivityResult reads the answer.
     */
    private val albumListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val intent = Intent(activity, AlbumGridActivity::class.java)
            intent.putExtra("mode", mode).putExtra("userId", UserManager.getMyId())
                    .putExtra("chooseAlbum", true)
            if (mode.isClassMode()) {
                intent.putExtra("classId", choosedClass.id)
            }
            startActivityForResult(intent, RequestCode.Album)
        }
    }

    internal override fun classChanged() {
        loadClassAlbums()
    }

    /**
     * Rebuilds the option rows: the album row always, plus class and visibility rows in class
     * mode, then refreshes the album choice for the mode.
     */
    internal override fun fillChoices() {
        val layout = findViewById<View>(R.id.container_list) as LinearLayout
        layout.removeAllViews()

        //相册
        layout.addView(initItem(R.drawable.dynamic_tag, "选择相册", R.id.action_image_album, "", null, albumListener))
        //班级
        if (mode.isClassMode()) {//班级
            layout.addView(getDivider())
            layout.addView(
                    initItem(R.drawable.dynamic_class, "选择班级", R.id.action_article_class, choosedClass.label,
                            classes))
        }

        //Visibility
        if (mode.isClassMode()) {
            val basket = currentBasket()
            // Visibility shows an empty label until a permission is set on the current basket.
            val label = if (basket.permission == null) "" else basket.permission!!.label
            layout.addView(getDivider())
            layout.addView(
                    initItem(R.drawable.dynamic_visibility, "谁可见", R.id.action_article_visibility, label, basket.permissions))
        }

        if (mode.isClassMode()) {
            classChanged()
        } else {
            //个人相册需要处理。
            //1. 是否需要重新加载用户相册
            if (communityAlbums.isEmpty()) {
                // Runs whenever the list is empty, so a failed or empty load is retried on the
                // next rebuild.
                loadUserAlbums()
            } else {
                //2.刷新已经选择的相册
                val sci = chooseCommunityAlbum
                if (sci != null) {
                    choosedAlbum = sci
                }
                updateAlbum()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postImages = true
        // Starts with an empty, invalid album (id 0) until one is loaded or picked.
        choosedAlbum = SingleChoiceItem()

        // Read before the views are built, so the user album load can prefer it.
        val serializedLogAlbum = intent.getSerializableExtra("logAlbum")
        if (serializedLogAlbum != null) {
            fixedAlbum = serializedLogAlbum as LogAlbum?
        }

        setContentView(R.layout.activity_dynamic_image)
        addScreenStat("传照片")
        initTitle("发图片", object : MyTitle.ActionCallback {
            // Checks in order: album chosen, at least one image, no post already running; only the
            // first failing check is reported.
            override fun onAction() {
                val images = imageAdapter.images()
                if (choosedAlbum.isInvalid) {
                    toast("请选择一个相册")
                } else if (images.isEmpty()) {
                    toast("请添加照片")
                } else if (!posting) {
                    posting = true
                    startLoading()
                    val urls = ArrayList<String>()
                    for (info in images) {
                        urls.add(info.filePath)
                    }

                    // Class mode sends only file paths; user mode also builds the album data, with
                    // a fresh random batchId for this post.
                    if (mode.isClassMode()) {
                        uploadClassImages("Community_Dynamic", urls)
                    } else {
                        val vm = DynamicImagePost()
                        vm.albumId = choosedAlbum.id
                        vm.albumName = choosedAlbum.label
                        vm.albumPrivacyStatus = choosedAlbum.privacyStatus
                        vm.description = (findViewById<View>(R.id.input_description) as EditText).text.toString()
                        vm.batchId = UUID.randomUUID().toString()
                        vm.isGeneratorDynamic = false
                        vm.isLog = false
                        uploadUserImages(vm, ArrayList<String>(), urls)
                    }

                } else {
                    toast("正在发布，请稍候！")
                }
            }
        })
        initImageViews()
        initView()

        showImage(ArrayList<ImageInfo>(), false)
    }

    /**
     * Receives the uploaded image URLs; only class mode needs a second request to create the post.
     */
    internal override fun imagesUploaded(urls: List<String>) {
        if (mode.isClassMode()) {
            this.createClassImageDynamic(urls)
        } else {
            onNewLogCreated("发送成功！")
        }
    }

    /**
     * Reads the description and current basket at send time, so edits made during upload are
     * included.
     */
    internal fun createClassImageDynamic(urls: List<String>) {
        val description = (findViewById<View>(R.id.input_description) as EditText).text.toString()
        val basket = currentBasket()

        val vm = ClassImagesDynamic()
        vm.images = urls
        vm.ablumId = choosedAlbum.id
        vm.classId = choosedClass.id
        vm.description = description
        // Left unset when no visibility was chosen for the current basket.
        if (basket.permission != null) vm.privacyStatusType_Class = basket.permission!!.id
        vm.someUsers = ""
        Network.getNewApi().createClassPhotolog(vm).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<AeduResponse<*>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(response: AeduResponse<*>) {
                        onPostSucceed(response)
                    }

                    override fun onError(e: Throwable) {
                        onPostFailure(e)
                    }
                })
    }

    /**
     * Clears posting so the user can retry after a network error.
     */
    private fun onPostFailure(e: Throwable) {
        cancelLoading()
        posting = false
        onNetError(e)
    }

    /**
     * posting is cleared for both outcomes, but the loading indicator is only cancelled here when
     * the server rejects the post.
     */
    private fun onPostSucceed(response: AeduResponse<*>) {
        posting = false
        if (response.succeed()) {
            onNewLogCreated("发送成功！")
        } else {
            cancelLoading()
            this.tokenExpired(response)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.Album && resultCode == Activity.RESULT_OK) {
            // Assumes a successful result always carries data with "all_albums" JSON and a
            // "choose_album" object.
            val jsonAlbums = data!!.getStringExtra("all_albums")
            val albums = ArrayList<LogAlbum>()
            albums.addAll(JasonParsons.parseToList(jsonAlbums, Array<LogAlbum>::class.java))
            if (mode.isUserMode()) {
                // Only user mode keeps the returned list, so fillChoices won't refetch; class
                // lists stay in classAlbumMap.
                communityAlbums = albums
            }
            val v = findViewById<View>(R.id.action_image_album)
            v.tag = albums

            val album = data.getSerializableExtra("choose_album") as LogAlbum
            // Copies into the existing choosedAlbum instead of replacing it, so
            // chooseCommunityAlbum, if it shares that object, changes too.
            convert(album)
            updateAlbum()
        }
    }

    /**
     * If the class's list is cached, it is applied at once. Otherwise the choice is first cleared
     * through an empty list so a stale album can't be posted, then the list is fetched.
     */
    private fun loadClassAlbums() {
        if (classAlbumMap == null) {
            classAlbumMap = Hashtable()
        }
        val albums = classAlbumMap!![choosedClass.id]
        if (albums == null) {
            changeAlbums(ArrayList())

            val classId = choosedClass.id
            Network.getNewApi().albumList(UserManager.getMyId(), classId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Any> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onSuccess(aeduListResponse: Any) {
                            onSuccess(aeduListResponse as AeduResponse<List<LogAlbum>>)
                        }

                        fun onSuccess(response: AeduResponse<List<LogAlbum>>) {
                            if (response.succeed()) {
                                classAlbumMap!!.put(classId, response.data)
                                // The list is always cached, but only applied if the user is still
                                // on that class. For example, a reply for class 7 arriving after a
                                // switch to class 9 only fills the cache.
                                if (classId == choosedClass.id) {
                                    changeAlbums(classAlbumMap!![classId])
                                }
                            } else {
                                tokenExpired(response)
                            }
                        }

                        override fun onError(e: Throwable) {
                            onNetError(e)
                        }
                    })
        } else {
            changeAlbums(albums)
        }
    }

    /**
     * A non-empty list is stored on the album row's tag; only class mode auto-selects its first
     * album. A null or empty list marks the choice invalid in both modes.
     */
    internal fun changeAlbums(albums: List<LogAlbum>?) {
        if (ListUtils.isNotEmpty(albums)) {
            val view = findViewById<View>(R.id.action_image_album)
            view.tag = albums
            if (mode.isClassMode()) {
                val album = albums!![0]
                choosedAlbum = SingleChoiceItem(album)
                updateAlbum()
            }
        } else {
            choosedAlbum.setInvalid()
            updateAlbum()
        }
    }

    private fun updateAlbum() {
        val item = findViewById<View>(R.id.action_image_album)
        val tvLabel = item.findViewById<View>(R.id.label_value) as TextView
        tvLabel.text = choosedAlbum.label
    }

    private fun loadUserAlbums() {
        startLoading()
        Network.getNewApi().sdk_photo_albumlist(UserManager.getMyId(), 100, 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(aeduResponse: Any) {
                        onSuccess(aeduResponse as AeduResponse<List<SdkAlbum>>)
                    }

                    fun onSuccess(response: AeduResponse<List<SdkAlbum>>) {
                        cancelLoading()
                        Echo.api("user albums: %s ", response)
                        // Cleared before the result is checked, so a failed response leaves the
                        // list empty and the next fillChoices fetches again.
                        communityAlbums.clear()
                        if (response.succeed()) {
                            val list = ArrayList<LogAlbum>()
                            for (album in response.data) {
                                list.add(LogAlbum(album))
                            }
                            if (!list.isEmpty()) {
                                communityAlbums.addAll(list)
                                // The intent's album wins over the first album, even if it is not
                                // in the loaded list.
                                val album = if (fixedAlbum == null) communityAlbums[0] else fixedAlbum
                                convert(album!!)
                                // Shares the same object as choosedAlbum rather than a copy.
                                chooseCommunityAlbum = choosedAlbum
                                updateAlbum()
                            }
                        } else {
                            tokenExpired(response)
                        }
                    }

                    override fun onError(e: Throwable) {
                        cancelLoading()
                        onNetError(e)
                    }
                })
    }

    /**
     * Mutates choosedAlbum in place and also copies privacyStatus, which the LogAlbum constructor
     * of SingleChoiceItem leaves at 0.
     */
    private fun convert(albumModel: LogAlbum) {
        choosedAlbum.id = albumModel.ablumId
        choosedAlbum.label = albumModel.ablumName
        choosedAlbum.privacyStatus = albumModel.privacyStatus
    }

}
