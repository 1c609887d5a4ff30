/*
 * Carries the upload URL, which stays empty until it is set.
 */
package cn.norrozo.rrt.data.bean

class UploadToken : LogItem() {
    var uploadUrl: String = ""
}
