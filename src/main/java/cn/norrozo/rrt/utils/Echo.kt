/*
 * Sends debug text to Android logcat under a fixed tag for each topic. Each public helper picks a
 * tag and passes its message and any format arguments to the private log, which formats only when
 * arguments are given and then writes one debug entry. rrte alone goes through error and logs at
 * error level instead.
 */
package cn.norrozo.rrt.utils

import android.text.TextUtils
import android.util.Log

object Echo {

    /**
     * A null input becomes an empty string, and any other value is returned unchanged.
     */
    fun convertString(s: String?): String {
        return s ?: ""
    }

    fun jpush(body: String, vararg s: Any) {
        log("jpushrrt", body, *s)
    }

    fun aedu(body: String, vararg s: Any) {
        log("rrt_aedu", body, *s)
    }

    fun life(body: String, vararg s: Any) {
        log("rrt_life", body, *s)
    }

    fun file(s: String) {
        log("file", s)
    }

    @JvmStatic
    fun web_url(body: String, vararg s: Any) {
        log("web", body, *s)
    }

    fun rrtapi(body: String, vararg s: Any) {
        log("rrt_api", body, *s)
    }

    @JvmStatic
    fun api(body: String, vararg s: Any) {
        log("api", body, *s)
    }

    fun image(url: String) {
        log("rrt_image", url)
    }

    fun rrte(s: String) {
        error("rrt", s)
    }

    fun sql(s: String) {
        log("rrt_sql", s)
    }

    private fun error(tag: String, value: String) {
        Log.e(tag, value)
    }

    private fun log(tag: String, value: String, vararg objects: Any) {
        // With no arguments the text is logged as it is, so a message that contains % is not
        // passed through the formatter.
        if (objects.isNotEmpty()) {
            log(tag, StringUtils.format(value, *objects))
        } else {
            log(tag, value)
        }
    }

    // Only the first 4000 characters are written to logcat
    private fun log(tag: String, value: String) {

        val maxLength = 4000
        val remainder: String

        val logContent: String

        // A 4500-character value, for example, puts characters 0 to 3999 in logContent and the
        // last 500 in remainder.
        if (value.length > maxLength) {
            logContent = value.substring(0, maxLength)
            remainder = value.substring(maxLength)
        } else {
            logContent = value
            remainder = ""
        }

        Log.d(tag, logContent)

        if (TextUtils.isEmpty(remainder)) {
            return
        }

    }

}
