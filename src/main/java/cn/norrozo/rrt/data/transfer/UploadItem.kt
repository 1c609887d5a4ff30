/*
 * Holds one file for upload: its local path, a kind tag, remote locations and the server's reply.
 * The kind is stored as one of the private strings in the companion, and the matching isX/setX
 * pairs read and write it. An item can be built empty, from a path, or from an audio recording.
 * Equality looks only at the local path.
 */
package cn.norrozo.rrt.data.transfer

import android.text.TextUtils
import cn.norrozo.rrt.data.bean.AudioRecordModel
import cn.norrozo.rrt.data.bean.LogItem
import cn.norrozo.rrt.data.bean.UploadResponse
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.StringUtils

/**
 * 上传对象
 * 当用作上传输入时，只用到localPath或AudioRecordModel
 */
class UploadItem : LogItem {
    /**
     * Values that `type` may hold; each isX method compares against one of them, and each setX
     * method assigns one.
     */
    companion object {
        private const val type_image = "image"
        private const val type_video = "video"
        private const val type_audio = "audio"
        private const val type_doc = "doc"
        private const val type_unknown = "unknown"
    }

    var type: String = ""

    var localPath: String = ""

    var fileLength: Long = 0

    var remotePath: String = ""

    // 相对路径
    var remoteRelativePath: String = ""
    var fileName: String = ""

    // 上传服务器返回的结果
    var uploadResponse: UploadResponse? = null

    // 供上层附带存储的对象
    var extra: LogItem? = null


    // 音频数据
    var duration: Int = 0     // 录音时长

    /**
     * An item built with no arguments is marked unknown, so no isX check matches it.
     */
    constructor() : super() {
        type = type_unknown
    }

    /**
     * Only image paths get a kind here; any other path keeps the empty default type, so every isX
     * check returns false until a setter is called.
     */
    constructor(filePath: String) : super() {
        this.localPath = filePath
        if (StringUtils.isImage(filePath)) setImage()
    }

    /**
     * Copies the recording's local path, server path and duration, and marks the item as audio.
     */
    constructor(other: AudioRecordModel) : super() {
        type = type_audio
        this.localPath = Echo.convertString(other.path)
        this.remotePath = Echo.convertString(other.servicePath)
        duration = other.time
    }

    fun isAudio(): Boolean {
        return TextUtils.equals(type, type_audio)
    }

    fun isImage(): Boolean {
        return TextUtils.equals(type, type_image)
    }

    fun isDoc(): Boolean {
        return TextUtils.equals(type, type_doc)
    }

    fun isVideo(): Boolean {
        return TextUtils.equals(type, type_video)
    }

    fun setAudio() {
        type = type_audio
    }

    fun setImage() {
        type = type_image
    }

    fun setDoc() {
        type = type_doc
    }

    fun setVideo() {
        type = type_video
    }

    /**
     * Two items are equal when their localPath matches, even if their type, remote data or
     * response differ; hashCode uses the same field so both stay consistent in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as UploadItem
        return localPath == other.localPath
    }

    override fun hashCode(): Int {
        return localPath.hashCode()
    }
}
