/*
 * Serializable base for data beans whose toString delegates to JasonParsons.parseToString.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.utils.JasonParsons

import java.io.Serializable

open class LogItem : Serializable {

    override fun toString(): String {
        return JasonParsons.parseToString(this)
    }
}
