/*
 * Named meal entry with optional text content and a checked flag that starts true and flips on
 * each check call; name alone decides identity.
 */
package cn.norrozo.rrt.data.bean

import android.text.TextUtils

class Meal(var name : String) : LogItem() {

    var content = "";
    var checked = true;

    constructor(name: String,content: String) : this(name) {
        this.content = content;
    }

    fun isEmpty() : Boolean {
        return TextUtils.isEmpty(content);
    }

    fun check() {
        checked = !checked;
    }

    /**
     * Content and checked are ignored, so two meals with the same name are equal, matching the
     * name-based hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Meal

        if (name != other.name) return false;

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
