package cn.norrozo.rrt.data.bean

/**
 * Groups attachments: images and docs as strings, audios as AudioItem, plus a totalCount.
 */
class FileBundle : LogItem() {
    var totalCount = 0
    var images: ArrayList<String> = arrayListOf()
    var docs: ArrayList<String> = arrayListOf()
    var audios: ArrayList<AudioItem> = arrayListOf()

}
