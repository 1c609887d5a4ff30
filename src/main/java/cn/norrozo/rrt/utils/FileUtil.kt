/*
 * Creates and clears the app's storage folders, appends log text, writes bitmaps and streams to
 * files, downloads urls to disk and uploads local files through three chains. Folder helpers go
 * through dirPath, which creates a missing folder before returning its path. The uploadFiles2,
 * uploadFiles and uploadFilesQiniu chains share one pattern: take the list's head, pass it through
 * if it already has a remote result, otherwise upload it, add it to an accumulating list and
 * recurse on the rest from the callback. Files therefore go one after another, and most failures
 * report an empty list instead of a partial one.
 */
package cn.norrozo.rrt.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.text.TextUtils

import androidx.core.content.FileProvider

import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.AudioItem
import cn.norrozo.rrt.data.bean.FileBundle
import cn.norrozo.rrt.data.bean.FileUploadVM
import cn.norrozo.rrt.data.bean.QiniuItem
import cn.norrozo.rrt.data.bean.UploadResponse
import cn.norrozo.rrt.data.bean.UploadToken
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.UploadItem
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.MyApplication
import cn.norrozo.rrt.ui.desk.HttpUtils
import cn.norrozo.rrt.utils.video.QiniuUtils

import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

object FileUtil {

  /*
  directory structure
   */

  fun getAudioPath(fileName: String): String {
    // Joins fileName onto the voice folder, which dir creates if it is missing.
    return filePath(voiceDir(), fileName)
  }

  fun imageDir(): String {
    return dir("images")
  }

  fun compressImageDir(): String {
    return dir("images_compress")
  }

  fun voiceDir(): String {
    return dir("voice")
  }

  fun videoDir(): String {
    return dir("video")
  }

  private fun dir(sub: String): String {
    // Every named folder lives under the app's internal files directory; MyApplication.instance
    // must be set before any call, or the !! throws.
    return dir(MyApplication.instance!!.filesDir, sub)
  }

  private fun dataPath(): String {
    var path = ""
    try {
      // Asks for an app-specific external folder named after the data directory's absolute path;
      // if getExternalFilesDir returns null, the !! throws, the exception is swallowed and path
      // keeps its initial value.
      path = MyApplication.instance!!.getExternalFilesDir(Environment.getDataDirectory().absolutePath)!!.absolutePath
    } catch (e: NullPointerException) {
    }
    return path
  }

  @JvmStatic
  fun clearVideos() {
    clearDir(videoDir())
  }

  @JvmStatic
  fun clearImages() {
    clearDir(imageDir())
  }

  private fun clearDir(path: String) {
    // listFiles returns null when the folder can't be listed, which ends the call; only direct
    // entries are deleted, and File.delete does not remove a subfolder that still has contents.
    val files = File(path).listFiles() ?: return
    for (file in files) {
      file.delete()
    }
  }

  fun videoFile(): File {
    val videosDir = File(videoDir())
    // Named after the current millisecond with an .mp4 suffix; the file itself is not created
    // here, and two calls in the same millisecond give the same path.
    return File(videosDir.path + File.separator + System.currentTimeMillis() + ".mp4")
  }

  /*
  log
   */

  @JvmStatic
  fun log(content: String) {
    val text = StringUtils.format("\ntime:%s\n%s\n", TimeUtils.bugTime(System.currentTimeMillis()), content)
    Echo.file(text)
    writeText(content, dataPath() + "/log.txt")
  }

  fun errorLog(content: String) {
    val text = StringUtils.format("\ntime:%s\n%s\n", TimeUtils.bugTime(System.currentTimeMillis()), content)
    Echo.file(text)
    writeText(content, dataPath() + "/error.txt")
  }

  private fun writeText(content: String, path: String) {
    // Writes only when isFileValid reports a non-empty file at path; FileWriter opens in append
    // mode and use closes it even if write throws.
    try {
      if (isFileValid(File(path))) {
        FileWriter(path, true).use { fw ->
          fw.write(content)
        }
      }
    } catch (e: IOException) {
      e.printStackTrace()
    }

  }

  fun json(json: String, fileName: String) {
    // Shares writeText's append mode, so repeated calls with the same fileName add to one file.
    writeText(json, dataPath() + "/" + fileName)
  }

  fun removeLog() {
    // Only log.txt is removed; error.txt and files written by json stay.
    val logFile = File(dataPath() + "/log.txt")
    if (logFile.exists()) {
      logFile.delete()
    }
  }

  /*
  file create
   */
  @JvmStatic
  fun createImageFile(): File? {
    val dir = File(imageDir())
    var image: File? = null
    try {
      // createTempFile puts generated characters between the prefix and ".jpg", so names stay
      // distinct within one millisecond; on IOException null is returned, which callers must
      // handle.
      image = File.createTempFile(
        System.currentTimeMillis().toString() + "",  /* prefix */
        ".jpg",  /* suffix */
        dir       /* directory */
      )
    } catch (e: IOException) {
      Echo.rrte(e.toString())
    }

    return image
  }


  /*
  bitmap or stream to file
   */
  @JvmOverloads
  fun convertBitmapToFile(bitmap: Bitmap?, file: File? = createImageFile()): File? {
    // A null bitmap returns null without touching file; otherwise the bitmap is encoded fully in
    // memory as JPEG at quality 80 before any bytes are written, and an IOException returns null.
    if (bitmap != null) {
      val bitmapData: ByteArray
      try {
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
        bitmapData = bos.toByteArray()
        FileOutputStream(file!!).use { fos ->
          fos.write(bitmapData)
          fos.flush()
        }
      } catch (e: IOException) {
        e.printStackTrace()
        return null
      }

      return file
    }

    return null
  }

  fun filePath(parentDir: String, fileName: String): String {
    // Plain concatenation: "/a" and "b.mp3" give "/a/b.mp3"; a trailing separator on parentDir
    // yields a doubled one.
    return parentDir + File.separator + fileName
  }

  fun writeStreamToSDCard(filePath: String, input: InputStream): File? {
    // The caller owns input and must close it; only the output stream is closed here, in finally.
    var file: File? = null
    var stream: OutputStream? = null
    try {
      file = File(filePath)
      stream = FileOutputStream(file)
      val buffer = ByteArray(4096)//简单优化，加入缓存
      var length = 0
      // read returns -1 at the end of the stream, and each chunk writes only the length bytes
      // actually read.
      while (input.read(buffer).also { length = it } != -1) {
        stream!!.write(buffer, 0, length)
      }
      stream!!.flush()
    } catch (e: IOException) {
      e.printStackTrace()
      file?.delete()
      file = null
    } finally {
      try {
        if (stream != null)
          stream!!.close()
      } catch (e: Exception) {
        e.printStackTrace()
      }

    }
    // The File is returned only when the whole stream was copied; a partial copy is deleted.
    return file
  }


  private fun dir(parent: File, sub: String): String {
    return dirPath(File(parent, sub))
  }

  fun userDownloadPath(): String {
    // The public Downloads folder, created if it is missing.
    val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    return dirPath(File(file.absolutePath))
  }

  private fun dirPath(file: File): String {
    // The result of mkdirs is not checked, so the path comes back even when creation fails.
    if (!file.exists()) {
      file.mkdirs()
    }
    return file.absolutePath
  }

  fun imageSavePath(): String {
    val album = "智慧云人人通"
    return dir(Environment.getExternalStorageDirectory(), album)
  }

  fun download(urlString: String, parendDir: String): File? {
    // Prefixes the file name taken from the url with TimeUtils.now() and an underscore.
    return download(urlString, StringUtils.format("%d_%s", TimeUtils.now(), StringUtils.getFileName(urlString)), parendDir)
  }

  /*download*/
  fun download(urlString: String, fileName: String,
               parendDir: String): File? {
    // Opens an HttpURLConnection and reads it on the calling thread, so this must run off the main
    // thread, where Android rejects network access.
    Echo.api("download: %s", urlString)
    var saveDir: String?
    if (TextUtils.isEmpty(parendDir)) {
      val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
      saveDir = dir.absolutePath
    } else {
      saveDir = parendDir
    }
    var saveName: String? = fileName
    // When the url names an image but fileName has no image suffix, the url's suffix from
    // StringUtils.getSuffix is appended to fileName.
    if (StringUtils.isImage(urlString)) {
      if (!StringUtils.isImage(fileName)) {
        saveName = StringUtils.format("%s%s", fileName, StringUtils.getSuffix(urlString))
      }
    }

    val savePath = filePath(saveDir!!, saveName!!)
    val saveFile = File(savePath)
    var file: File?
    if (saveFile.exists()) {
      file = saveFile
    } else {
      val url: URL
      var input: InputStream? = null
      try {
        url = URL(urlString)
        val urlConnection = url.openConnection() as HttpURLConnection
        input = urlConnection.inputStream
        file = writeStreamToSDCard(savePath, input!!) ?: createImageFile()
      } catch (e: Exception) {
        Echo.api("download url:%s exception:%s", urlString, e)
        e.printStackTrace()
        file = createImageFile()
      } finally {
        // The input is closed here because writeStreamToSDCard leaves it open.
        try {
          input?.close()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }

    return file
  }


  /*
  upload
   */

  fun isFileValid(file: File?): Boolean {
    // A missing file also reports length 0, so this is false for null, missing and empty files.
    return file != null && file.length() > 0L
  }

  fun multipart(uploadItem: UploadItem): MultipartBody.Part {
    val file = File(uploadItem.localPath)
    // The whole file becomes the body of form field "file"; its name is URL-encoded as UTF-8 for
    // the part header, with the raw name as fallback.
    val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
    var name: String
    try {
      name = URLEncoder.encode(file.name, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
      e.printStackTrace()
      name = file.name
    }

    return MultipartBody.Part.createFormData("file", name, body)
  }

  fun uploadFilesNeedUrl(filePaths: List<UploadItem>, callback: DataCallback<FileBundle>) {
    // An empty list answers at once with an empty FileBundle, before any token request.
    if (filePaths.isEmpty()) {
      callback.call(FileBundle())
      return
    }

    uploadFiles2(filePaths, object : DataCallback<List<UploadItem>> {
      override fun call(uploadItems: List<UploadItem>) {
        val fileBundle = FileBundle()
        // totalCount counts the items that came back, so a failed chain, which returns an empty
        // list, gives 0; items that are neither doc, image nor audio are counted but stored
        // nowhere.
        fileBundle.totalCount = uploadItems.size
        for (uploadItem in uploadItems) {
          // Each url is a fixed host joined with the item's downloadCustomUrl from its upload
          // response.
          val url = StringUtils.format("%s%s", "http://files.example/", uploadItem.uploadResponse?.downloadCustomUrl)
          if (uploadItem.isDoc()) {
            fileBundle.docs.add(url)
          } else if (uploadItem.isImage()) {
            fileBundle.images.add(url)
          } else if (uploadItem.isAudio()) {
            val audioItem = AudioItem()
            audioItem.path = url
            audioItem.duration = uploadItem.duration
            fileBundle.audios.add(audioItem)
          }
        }
        callback.call(fileBundle)
      }
    })
  }


  // 上传目标不是人人通的服务器，需先获取上传url
  fun uploadFiles2(uploadItems: List<UploadItem>, callback: DataCallback<List<UploadItem>>) {
    // Fetches an UploadToken through HttpUtils.addTask, then uploads every item to its uploadUrl
    // with a fresh result list; uploadItems must not be empty.
    HttpUtils.addTask(Network.getWrongBookApi().uploadToken(1000), object : DataCallback<UploadToken> {
      override fun call(t: UploadToken) {
        uploadFiles2(t.uploadUrl, ArrayList(), uploadItems, callback)
      }
    }, null)

  }

  fun uploadFiles2(url: String, uploadItems: List<UploadItem>, callback: DataCallback<List<UploadItem>>) {
    // Skips the token request when the caller already has an upload url.
    uploadFiles2(url, ArrayList(), uploadItems, callback)
  }

  private fun uploadFiles2(url: String, responseItems: MutableList<UploadItem>, filePaths: List<UploadItem>,
                           callback: DataCallback<List<UploadItem>>) {
    // filePaths must not be empty, since its head is read unconditionally; subList is a view over
    // the caller's list, which must stay unchanged until the callback fires.
    val tempFile = filePaths[0]
    val subList = filePaths.subList(1, filePaths.size)
    // An item that already has a remotePath is added without a request; uploaded items get
    // uploadResponse set, not remotePath.
    if (!tempFile.remotePath.isNullOrEmpty()) {
      responseItems.add(tempFile)
      if (subList.isEmpty()) {
        callback.call(responseItems)
      } else {
        uploadFiles2(url, responseItems, subList, callback)
      }
    } else {
      val part = multipart(tempFile)
      // Subscribes on an io thread and observes on the main thread, so the next recursive step and
      // the final callback run on the main thread; the Disposable is not kept, so nothing here can
      // cancel it.
      Network.getWrongBookApi().uploadFile(url, part)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(object : SingleObserver<AeduResponse<UploadResponse>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onSuccess(response: AeduResponse<UploadResponse>) {
              if (response.succeed()) {
                tempFile.uploadResponse = response.data
                responseItems.add(tempFile)
                if (subList.isEmpty()) {
                  callback.call(responseItems)
                } else {
                  uploadFiles2(url, responseItems, subList, callback)
                }
              } else {
                // A server-side failure on any file discards the items already uploaded and
                // reports an empty list.
                callback.call(ArrayList())
              }
            }

            override fun onError(e: Throwable) {
              callback.call(ArrayList())
            }

          })
    }
  }


  /**
   * Compresses one image at a time with Luban into compressImageDir, recursing from onSuccess on
   * the remaining sublist, so destPaths keeps input order; ignoreBy(1000) sets Luban's size
   * threshold below which a file is not compressed.
   */
  fun compressImages(filePaths: List<String>, destPaths: MutableList<String>, callback: DataCallback<List<String>>) {
    // An empty list returns without calling the callback.
    if (filePaths.isEmpty())
      return

    Luban.with(MyApplication.instance)
        .load(filePaths[0])
        .ignoreBy(1000)
        .setTargetDir(compressImageDir())
        .filter { path -> !(TextUtils.isEmpty(path)) }
        .setCompressListener(object : OnCompressListener {
          override fun onStart() {

          }

          override fun onSuccess(file: File?) {
            if (file != null) {
              destPaths.add(file.absolutePath)
              if (filePaths.size == 1) {
                callback.call(destPaths)
              } else {
                compressImages(filePaths.subList(1, filePaths.size), destPaths, callback)
              }
            }
          }

          override fun onError(e: Throwable?) {
            // Any compression error reports an empty list; uploadImages treats a count mismatch as
            // failure.
            callback.call(ArrayList())
          }
        })
        .launch()
  }

  fun uploadImages(bizType: String, filePaths: List<String>, callback: DataCallback<List<String>>,
                   needFullPath: Boolean) {
    // Compresses first, then uploads the copies through uploadFiles; e.g. three paths must yield
    // three compressed copies, otherwise the caller gets an empty list.
    compressImages(filePaths, ArrayList(), object : DataCallback<List<String>> {
      override fun call(compressedPaths: List<String>) {
        if (compressedPaths.size == filePaths.size) {

          val uploadItems = ArrayList<UploadItem>()
          for (path in compressedPaths) {
            val uploadItem = UploadItem()
            uploadItem.localPath = path
            uploadItem.setImage()
            uploadItems.add(uploadItem)
          }
          // needFullPath picks remotePath over remoteRelativePath; items whose reply carried no
          // data are absent, so fileUrls can be shorter than filePaths.
          uploadFiles(bizType, uploadItems, object : DataCallback<List<UploadItem>> {
            override fun call(uploadItems: List<UploadItem>) {
              val fileUrls = ArrayList<String>()
              for (tempFile in uploadItems) {
                if (needFullPath) {
                  fileUrls.add(tempFile.remotePath)
                } else {
                  fileUrls.add(tempFile.remoteRelativePath)
                }
              }
              callback.call(fileUrls)
            }
          })
        } else {
          callback.call(ArrayList())
        }
      }
    })
  }

  fun uploadFiles(bizType: String, filePaths: List<UploadItem>, callback: DataCallback<List<UploadItem>>) {
    // Starts the recursion with an empty result list; filePaths must not be empty.
    uploadFiles(bizType, ArrayList(), filePaths, callback)
  }

  private fun uploadFiles(bizType: String, responseItems: MutableList<UploadItem>, filePaths: List<UploadItem>,
                          callback: DataCallback<List<UploadItem>>) {
    val tempFile = filePaths[0]
    val subList = filePaths.subList(1, filePaths.size)

    // An item that already has a remotePath is kept as is without a request.
    if (!TextUtils.isEmpty(tempFile.remotePath)) {
      responseItems.add(tempFile)
      if (subList.isEmpty()) {
        callback.call(responseItems)
      } else {
        uploadFiles(bizType, responseItems, subList, callback)
      }
    } else {
      // multipart runs on an io thread; its result returns to the main thread, which then starts
      // the upload request on io again.
      Observable.fromCallable<MultipartBody.Part> { multipart(tempFile) }.subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(object : Consumer<MultipartBody.Part> {
            override fun accept(part: MultipartBody.Part) {
              Network.getNmApi().fileUploadsingle(bizType, part).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(object : SingleObserver<AeduResponse<List<FileUploadVM>>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(response: AeduResponse<List<FileUploadVM>>) {
                      if (response.succeed()) {
                        // A successful reply with no data drops this item but still moves on to
                        // the next one.
                        if (!response.data.isEmpty()) {
                          // Only the first FileUploadVM is used; remotePath is built from its
                          // relative path by StringUtils.uploadFilePath.
                          val relativePath = response.data[0].path
                          tempFile.remoteRelativePath = relativePath
                          tempFile.remotePath = StringUtils.uploadFilePath(relativePath)
                          responseItems.add(tempFile)
                        }
                        if (subList.isEmpty()) {
                          callback.call(responseItems)
                        } else {
                          uploadFiles(bizType, responseItems, subList, callback)
                        }
                      } else {
                        callback.call(ArrayList())
                      }
                    }

                    override fun onError(e: Throwable) {
                      Echo.api("upload file single:%s", e)
                      callback.call(ArrayList())
                    }
                  })
            }
          })
    }
  }

/*
qiniu
 */

  fun uploadFilesQiniu(filePaths: List<UploadItem>, callback: DataCallback<List<UploadItem>>) {
    // Starts the Qiniu chain with an empty result list; filePaths must not be empty.
    uploadFilesQiniu(ArrayList(), filePaths, callback)
  }

  private fun uploadFilesQiniu(responseItems: MutableList<UploadItem>, filePaths: List<UploadItem>,
                               callback: DataCallback<List<UploadItem>>) {
    val tempFile = filePaths[0]
    val subList = filePaths.subList(1, filePaths.size)
    if (!TextUtils.isEmpty(tempFile.remotePath)) {
      responseItems.add(tempFile)
      if (subList.isEmpty()) {
        callback.call(responseItems)
      } else {
        uploadFilesQiniu(responseItems, subList, callback)
      }
    } else {
      // Requests a QiniuItem for the local file's name; an invalid one ends the chain with an
      // empty list.
      QiniuUtils.fileKey(StringUtils.getFileName(tempFile.localPath), object : DataCallback<QiniuItem> {
        override fun call(qiniuItem: QiniuItem) {
          if (qiniuItem.valid()) {
            uploadToQiniu(qiniuItem, tempFile, responseItems, subList, callback)
          } else {
            callback.call(ArrayList())
          }
        }
      })

    }
  }

  private fun uploadToQiniu(qiniuItem: QiniuItem, tempFile: UploadItem,
                            responseItems: MutableList<UploadItem>, remainItems: List<UploadItem>,
                            callback: DataCallback<List<UploadItem>>) {
    // A non-empty s becomes remoteRelativePath and, through QiniuUtils.fullUrlByKey, remotePath
    // before the chain goes on with remainItems; an empty s ends the chain with an empty list.
    QiniuUtils.upload(tempFile.localPath, qiniuItem, QiniuUtils.Callback<UploadItem> { s, uploadItem ->
      if (!TextUtils.isEmpty(s)) {
        uploadItem.remoteRelativePath = s
        val remoteUrl = QiniuUtils.fullUrlByKey(s)
        uploadItem.remotePath = remoteUrl
        responseItems.add(uploadItem)
        if (remainItems.isEmpty()) {
          callback.call(responseItems)
        } else {
          uploadFilesQiniu(responseItems, remainItems, callback)
        }
      } else {
        callback.call(ArrayList())
      }
    }, tempFile)
  }

  @JvmStatic
  fun getAudioLocalPath(path: String): String {
    var audioFileName = path
    // Keeps only the part after the last slash, e.g. "x/y/a.amr" maps to a.amr in the voice
    // folder; an empty path or the literal text "null" is rejected.
    if (!TextUtils.isEmpty(path) && "null" != path) {
      if (path.contains("/")) {
        audioFileName = path.substring(path.lastIndexOf("/") + 1, path.length)
      }
      return getAudioPath(audioFileName)
    }
    return ""
  }

  fun getUriForFile(mContext: Context, file: File): Uri {
    // The authority is the package name plus ".fileprovider", which must match a FileProvider
    // declared in the manifest.
    return FileProvider.getUriForFile(mContext, mContext.packageName + ".fileprovider", file)
  }

  /*
  paths of the older screens
   */

  /**
   * Local path of a media file by its name (or the last segment of a url): type 1 in the voice
   * folder, 2 in the image folder, any other type in the "media" folder.
   */
  @JvmStatic
  fun getMediaPath(name: String, type: Int): String {
    val dir = when (type) {
      1 -> voiceDir()
      2 -> imageDir()
      else -> dir("media")
    }
    // Only the text after the last slash is kept, so "a/b/c.jpg" with type 2 gives c.jpg in the
    // image folder.
    return filePath(dir, lastSegment(name))
  }

  @JvmStatic
  fun getFilePath(url: String, mediaType: Int): String {
    // Same as getMediaPath, with the url as the name.
    return getMediaPath(url, mediaType)
  }

  /** The path without its file extension, e.g. "a/b.c/d.amr" gives "a/b.c/d". */
  @JvmStatic
  fun removeSuffix(path: String): String {
    val dot = path.lastIndexOf('.')
    // A dot only counts after the last slash, so "a.b/c" is returned unchanged.
    return if (dot > path.lastIndexOf('/')) path.substring(0, dot) else path
  }

  /** Where a quiz-game sound from the url is kept (with its extension). */
  @JvmStatic
  fun getSupersholarFileNameFronUrl(url: String): String {
    // The folder is created on demand and the name keeps its extension, e.g. ".../w.mp3" becomes
    // w.mp3 in the supersholar folder.
    return filePath(dir("supersholar"), lastSegment(url))
  }

  /** Every quiz-game sound kept on the device. */
  @JvmStatic
  fun getAllWord(): MutableList<String> {
    // Subfolders are skipped and paths sorted as strings; a null listing gives an empty list.
    val files = File(dir("supersholar")).listFiles() ?: return ArrayList()
    return files.filter { it.isFile }.map { it.absolutePath }.sorted().toMutableList()
  }

  /** Where an avatar from the url is kept. */
  @JvmStatic
  fun getImageHeadPath(url: String): String {
    // Same last-segment rule as getMediaPath, in the head folder.
    return filePath(dir("head"), lastSegment(url))
  }

  @JvmStatic
  fun getImageAppLocalPath(): String {
    return imageDir()
  }

  @JvmStatic
  fun videoPath(): String {
    return videoDir()
  }

  @JvmStatic
  fun getRealPathFromURI(context: Context, uri: Uri): String {
    return BitmapUtil.getPath(context, uri)
  }

  /**
   * A JPEG copy of the picture whose longer side is at most size pixels, in the compressed-images
   * folder; the file itself when it cannot be read.
   */
  @JvmStatic
  fun compressPicture(file: File, size: Int): File {
    val bitmap = BitmapUtil.decodeBitmap(file.absolutePath, size, size) ?: return file
    // Caps the longer side whatever decodeBitmap returns: a 3000x2000 bitmap with size 1000 gives
    // scale 1000/3000, so 1000x667 after rounding 666.67; a smaller bitmap keeps scale 1, and each
    // side stays at least 1 pixel.
    val scale = Math.min(1f, size.toFloat() / Math.max(bitmap.width, bitmap.height))
    val scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.width * scale)),
        Math.max(1, Math.round(bitmap.height * scale)), true)
    // The copy takes the source's file name in compressImageDir, replacing an earlier copy of that
    // name; a failed write returns the original file.
    return convertBitmapToFile(scaled, File(compressImageDir(), file.name)) ?: file
  }

  private fun lastSegment(name: String): String {
    // With no slash lastIndexOf gives -1, so the whole name is kept.
    return name.substring(name.lastIndexOf('/') + 1)
  }

}
