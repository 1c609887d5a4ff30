/*
 * Static string helpers kept in a companion object: input checks (phone, digits, email, image,
 * link), URL building for avatars and uploaded files, list and label packing, query-string parsing
 * and building, a device id, a reversed Base64 encoding, local IP lookup and HTML parsing.
 * filePath picks publicFilePath or nmapiFilePath by prefix, and parseFileUri runs parsePaths and
 * then filePath on each part. The "&&" separator ties urlAddLabel to parseUrlAndLabel and
 * fileCount. The only shared state is fallbackDeviceId, which is computed once per process on
 * first use.
 */
package cn.norrozo.rrt.utils

import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import cn.norrozo.rrt.ui.MyApplication
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.pay.ali.Base64
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

class StringUtils {

    companion object {

        /**
         * Placed between name and content by prefixUser.
         */
        val Seperater_Say = " : "
        /**
         * urlAddLabel inserts this separator, parseUrlAndLabel splits on it and fileCount counts
         * it.
         */
        val link = "&&"

        @JvmStatic
        fun isImage(ur: String?): Boolean {
            // The suffix check ignores case, so "photo.JPG" is true, but "a.jpg?x=1" is false
            // because the query is not stripped.
            return if (isEmpty(ur)) false else {
                val str = ur!!.lowercase()
                (str.endsWith(".jpg") || str.endsWith(".png") || str.endsWith(".jpeg") || str.endsWith(".webp"))
            }
        }

        fun isEmpty(s: String?): Boolean {
            // Only null or zero length counts as empty; " " does not.
            return s == null || s.length == 0
        }

        @JvmStatic
        fun checkPhoneNo(noStr: String?): Boolean {
            val result: Boolean
            if (StringUtils.isEmpty(noStr)) {
                result = false
            } else {
                val no = noStr!!
                // Needs exactly 11 digits, a first digit of 1 or 2 and a second digit of 3 to 9:
                // "13812345678" passes and "12812345678" fails.
                result = no.length == 11 && isDigits(no) && (no.startsWith("1") || no.startsWith("2")) && ('3' <= no[1] && '9' >= no[1])
            }
            return result
        }

        @JvmStatic
        fun isDigits(s: String?): Boolean {
            // The whole string must be an optional minus followed by digits: "-12" is true and
            // "1.5" is false.
            return if (isEmpty(s)) false else "-?\\d+".toRegex().matches(s!!)
        }

        @JvmStatic
        fun convertNewLines(s: String?): String? {
            var result = s
            // "\r\n" is replaced before a lone "\r", so a CRLF becomes one "\n": "a\r\nb\rc" gives
            // "a\nb\nc".
            if (!isEmpty(s) && s!!.contains("\r")) {
                result = s.replace("\r\n", "\n").replace("\r", "\n")
            }
            return result
        }

        @JvmStatic
        fun getAvatar(userId: Long): String {
            // Only the signed-in user's own userface is used; other users, or a null or empty
            // userface, get the URL built from the id.
            var avatar = if (UserManager.isMyself(userId)) UserManager.getSignedInUser().userface ?: "" else ""
            if (isEmpty(avatar)) {
                avatar = format("http://image.school.example/show.ashx?path=avatars_%d.jpg", userId)
            }
            return avatar
        }

        @JvmStatic
        fun format(body: String?, vararg args: Any?): String {
            // Locale.US keeps digits the same on any device locale; a null body gives "".
            return if (body == null) "" else String.format(Locale.US, body, *args)
        }

        @JvmStatic
        fun formatChina(body: String, vararg args: Any?): String {
            // Like format but with Locale.CHINA and no null check on body.
            return String.format(Locale.CHINA, body, *args)
        }


        @JvmStatic
        fun isAvatar(ur: String?): Boolean {
            val url = ur ?: ""
            // A null URL is treated as empty and gives false.
            return !StringUtils.isEmpty(url) && url.startsWith("http://image.school.example/show.ashx?path=")
        }

        @JvmStatic
        fun setAvatar(userId: Long, version: Int): String {
            // For userId 42 and version 3 the URL ends in "avatars_42.jpg&version=3".
            val avatar = format("http://image.school.example/show.ashx?path=avatars_%d.jpg&version=%d", userId, version)
            return avatar
        }

        @JvmStatic
        fun isLink(s: String?): Boolean {
            return !isEmpty(s) && (s!!.startsWith("http://") || s.startsWith("https://"))
        }

        @JvmStatic
        fun getVideoKey(s: String): String {
            // Returns the text after the last "/"; with no "/", lastIndexOf gives -1 and the whole
            // string comes back.
            return s.substring(s.lastIndexOf("/") + 1)
        }

        @JvmStatic
        fun prefixUser(name: String, content: String): String {
            var result = ""
            // An empty name gives "" even when content is not empty.
            if (!isEmpty(name)) {
                result = name + Seperater_Say + content
            }
            return result
        }

        @JvmStatic
        fun digitToPinyin(c: Char): String {
            val strings = "ling yi er san si wu liu qi ba jiu".split(" ")
            // c must be '0' to '9': c - '0' is the index, so '7' gives 7 and "qi".
            val pinyin = strings[c - '0']
            return pinyin
        }

        @JvmStatic
        fun addPath(paths: List<String>): String {
            // parsePaths undoes this join; a path that contains "|" comes back as several parts.
            return TextUtils.join("|", paths)
        }

        @JvmStatic
        fun parsePaths(path: String): List<String> {
            // An empty string gives an empty list rather than [""]; "a||b" keeps an empty middle
            // entry.
            return if (isEmpty(path)) ArrayList() else ArrayList(path.split('|'))
        }

        @JvmStatic
        fun parseFileUri(path: String): List<String> {
            val paths = parsePaths(path).map { filePath(it) }
            return paths
        }

        @JvmStatic
        fun filePath(url: String): String {
            var uri = url
            // Links and empty strings pass through unchanged.
            if (!isEmpty(uri) && !isLink(uri)) {

                // The prefix test ignores case, but the unchanged url is passed on; other relative
                // paths are returned as they are.
                if (url.lowercase().startsWith("static/uploads")) {
                    uri = publicFilePath(url)
                } else if (url.lowercase().startsWith("/upload")) {
                    uri = nmapiFilePath(url)
                }
            }

            return uri
        }

        @JvmStatic
        fun nmapiFilePath(abstractUrl: String): String {
            var url = abstractUrl
            if (!isLink(url) && !isEmpty(url)) {
                url = "http://imageapi.school.example/" + url
            }
            return url
        }

        @JvmStatic
        fun publicFilePath(url: String): String {
            var uri = url

            if (!isLink(uri) && !isEmpty(uri)) {
                uri = format("%s%s", "http://imageapi.school.example/app-api/", uri)
            }

            return uri
        }

        @JvmStatic
        fun uploadFilePath(url: String): String {
            var uri = url

            if (!isLink(uri) && !isEmpty(uri)) {
                // Uses the image host, not the imageapi host used by the two methods above.
                uri = format("%s%s", "http://image.school.example/",uri)
            }

            return uri
        }

        @JvmStatic
        fun removeThumb(url: String): String {
            // Every "/thumb" in the string is removed, wherever it appears.
            return url.replace("/thumb", "")
        }

        @JvmStatic
        fun urlAddLabel(url: String, label: String): String {
            return url + link + label
        }

        @JvmStatic
        fun parseUrlAndLabel(s: String): Array<String> {
            val arr = ArrayList<String>()
            arr.add("")
            arr.add("")
            // Defaults to two empty strings, so without "&&" the label is "". With "&&" the array
            // has one entry per part: "a&&b&&c" gives three.
            if (!isEmpty(s)) {
                if (s.contains(link)) {
                    arr.clear()
                    arr.addAll(s.split(link))
                } else {
                    arr[0] = s
                }
            }

            return arr.toTypedArray()
        }

        @JvmStatic
        fun fileCount(s: String): Int {
            // Counts "&&" separators, so "a&&b" gives 1.
            return if (isEmpty(s)) 0 else count(s, link)
        }

        @JvmStatic
        fun count(str: String, findStr: String): Int {
            var count = 0
            var index = 0
            while (true) {
                // The search resumes past each match, so "&&&&" holds two "&&" and "&&&" holds
                // one. findStr must not be empty, because an empty one never moves the index
                // forward.
                index = str.indexOf(findStr, index)
                if (index != -1) {
                    count++
                    index += findStr.length
                } else {
                    break
                }
            }
            return count
        }

        @JvmStatic
        fun getSuffix(s: String): String {
            // The result keeps the dot and takes the last one: "a/b.tar.gz" gives ".gz", and no
            // dot gives "".
            val fileName = getFileName(s)
            val ext = if (fileName.contains(".")) {
                val index = fileName.lastIndexOf(".")
                fileName.substring(index)
            } else ""
            return ext
        }

        @JvmStatic
        fun getFileName(url: String): String {

            // "show.ashx?path=avatars_5.jpg" gives "avatars_5.jpg": first the last path segment,
            // then the text after its last "=".
            var fileName = url.substring(url.lastIndexOf("/") + 1)
            if (fileName.contains("="))
                fileName = fileName.substring(fileName.lastIndexOf("=") + 1)
            return fileName
        }

        @JvmStatic
        fun parentDir(filePath: String): String {
            return if (!isEmpty(filePath)) {
                // A non-empty path must contain "/", or substring(0, -1) throws; "/a" gives "".
                val index = filePath.lastIndexOf("/")
                filePath.substring(0, index)
            } else ""
        }

        @JvmStatic
        fun commaLink(data: List<Int>): String {
            return joinByComma(data)
        }

        /**
         * The lazy value is fixed at first use and reused for the rest of the process; a new
         * process gets a new value.
         */
        private val fallbackDeviceId by lazy { System.currentTimeMillis().toString() }

        @JvmStatic
        fun deviceId(): String {

            // MyApplication.instance must be set before this is called.
            val androidId =
                Settings.Secure.getString(MyApplication.instance!!.contentResolver, Settings.Secure.ANDROID_ID)
            val deviceId = if (isEmpty(androidId)) fallbackDeviceId else androidId
            return deviceId
        }

        @JvmStatic
        fun encodeA(cod: String): String {

            // Reverses the input, Base64-encodes it and reverses the result, then puts 10 random
            // UUID characters in front, so the same input gives a different string on each call.
            val s = StringBuilder(cod).reverse().toString()
            val userinfo = Base64.encode(s.toByteArray())
            val code = StringBuilder(userinfo).reverse().toString()
            return randomString(10) + code
        }

        private fun randomString(length: Int): String {

            val uuid = UUID.randomUUID().toString()
            // Capped at the UUID string length of 36.
            val l = if (length > uuid.length) uuid.length else length
            return uuid.substring(0, l)
        }

        @JvmStatic
        fun matcherEmail(email: String): Boolean {
            return Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE).matcher(email).matches()
        }

        @JvmStatic
        fun removeQuery(s: String): String {
            return if (s.contains("?")) {
                // Cuts at the first "?".
                s.substring(0, s.indexOf("?"))
            } else {
                s
            }
        }

        /**
         * sdk图片链接处理
         */
        @JvmStatic
        fun pinSdkImage(ur: String): String {
            var url = ur
            if (!StringUtils.isLink(url)) {
                // Anything that is not http or https gets the show.ashx prefix, an empty string
                // included.
                url = "http://image.school.example/show.ashx?path=" + url
            }
            return url
        }

        @JvmStatic
        fun getQueryMap(query: String): Map<String, String> {

            // An empty query gives one entry, "" mapped to "".
            val query = query.split("&")
            val params = HashMap<String, String>()

            for (kv in query) {
                val key = kv.split("=")[0]
                // A pair without "=" gets an empty value. For "a=b=c" only "b" is kept, a repeated
                // key keeps its last value, and nothing is URL-decoded.
                val value = kv.split("=").getOrElse(1) { "" }
                params[key] = value
            }
            return params
        }

        @JvmStatic
        fun addUrlParameter(url: String, keyvalues: Map<String, String>): String {
            var url = url
            // Adds "?" once, then "&" before each pair except right after "?": "u" with {a=1, b=2}
            // gives "u?a=1&b=2". Keys and values are not encoded.
            if (!url.contains("?")) {
                url += "?"
            }

            for (entry in keyvalues.entries) {
                if (!url.endsWith("?")) {
                    url += "&"
                }
                url += format("%s=%s", entry.key, entry.value)
            }

            return url
        }

        @JvmStatic
        fun addToken(url: String): String {
            var result = url
            // Any "token" substring, even one in the path, skips the append.
            if (!url.contains("token")) {
                result = if (url.contains("?")) {
                    format("%s&token=%s", url, UserManager.getToken())
                } else {
                    format("%s?token=%s", url, UserManager.getToken())
                }
            }

            return result
        }

        @JvmStatic
        fun parseLong(s: String): Long {
            // Empty or non-numeric input gives 0, and "-5" gives -5.
            return if (isDigits(s)) (s.toLong()) else 0
        }

        @JvmStatic
        fun joinByComma(list: List<Any>): String {
            return TextUtils.join(",", list)
        }

        @JvmStatic
        fun percent(now: Int, total: Int): String {
            // Integer division truncates, so 1 of 3 gives "33%"; a total of 0 throws
            // ArithmeticException.
            return format("%d%%", now * 100 / total)
        }

        @JvmStatic
        fun getIPAddress(useIPv4: Boolean): String {

            try {
                // Returns the first non-loopback address of the requested family in enumeration
                // order. Any exception is swallowed, and "" is the result when nothing matches.
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (intf in interfaces) {
                    val addrs = Collections.list(intf.inetAddresses)
                    for (addr in addrs) {
                        if (!addr.isLoopbackAddress) {
                            val sAddr = addr.hostAddress
                            // Any address text without ':' is taken as IPv4.
                            val isIPv4 = sAddr.indexOf(':') < 0

                            if (useIPv4) {
                                if (isIPv4)
                                    return sAddr
                            } else {
                                if (!isIPv4) {
                                    val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                    // "fe80::1%wlan0" gives "FE80::1".
                                    return if (delim < 0) sAddr.uppercase() else sAddr.substring(
                                        0,
                                        delim
                                    ).uppercase()
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
            }

            return ""
        }

        @JvmStatic
        fun rate(d: Double): String {
            // The cast truncates toward zero: 0.456 gives "45%".
            return format("%d%%", (d * 100).toInt())
        }

        @JvmStatic
        fun fromHtml(s: String): Spanned {
            // API 24 and later use FROM_HTML_MODE_LEGACY; older versions use the one-argument
            // call.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(s)
            }
        }


    }

}
