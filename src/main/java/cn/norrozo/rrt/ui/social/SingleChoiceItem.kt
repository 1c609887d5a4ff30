/*
 * Reduces data beans of several kinds (article columns, tags, privacy options, classes, albums) to
 * one pickable option with an id, a label and a type code. Each constructor copies the bean's id
 * and name and sets the type; null names become "". Equality and hashing look only at id, and id 0
 * means no valid choice.
 */
package cn.norrozo.rrt.ui.social

import cn.norrozo.rrt.data.bean.ArticleColumn
import cn.norrozo.rrt.data.bean.ArticlePrivacyVM
import cn.norrozo.rrt.data.bean.ArticleSetting
import cn.norrozo.rrt.data.bean.ClassItem
import cn.norrozo.rrt.data.bean.LogAlbum
import cn.norrozo.rrt.data.bean.LogItem
import cn.norrozo.rrt.data.bean.Tag

class SingleChoiceItem : LogItem {
    var type: Int = 0
    var id: Long = 0
    var label: String
    var privacyStatus: Int = 0
    var newCreated: Boolean = false

    var changed: Boolean = false

    /**
     * Leaves id at 0, so a new item starts invalid.
     */
    constructor() {
        this.type = Type_Unknown
        this.label = ""
    }

    constructor(vm: ArticleColumn) {
        this.id = vm.categoryId
        this.label = vm.categoryName
        this.type = Type_ArticleColumn
        this.newCreated = vm.newCreated
        this.privacyStatus = vm.privacyStatus
    }

    /**
     * Tags and article categories share the article-column type.
     */
    constructor(vm: Tag) {
        this.id = vm.CateId
        this.label = vm.CateName ?: ""
        this.type = Type_ArticleColumn
    }

    constructor(vm: ArticlePrivacyVM) {
        this.id = vm.id
        this.label = vm.name
        this.type = Type_ArticlePrivacy
    }

    constructor(vm: ArticleSetting.PrivacyStatus) {
        this.id = vm.Id
        this.label = vm.Name ?: ""
        this.type = Type_ArticlePrivacy
    }

    constructor(vm: ArticleSetting.ArticleCategories) {
        this.id = vm.CategoryId
        this.label = vm.CategoryName ?: ""
        this.type = Type_ArticleColumn
    }

    constructor(vm: ClassItem) {
        this.id = vm.classId
        this.label = vm.className
        this.type = Type_ClassItem
    }

    /**
     * privacyStatus stays 0 here.
     */
    constructor(vm: LogAlbum) {
        this.id = vm.ablumId
        this.label = vm.ablumName
        this.type = Type_ClassAlbum
    }

    val isArticleColumn: Boolean
        get() = this.type == Type_ArticleColumn

    /**
     * Only article columns with a positive id count as editable.
     */
    val isEditable: Boolean
        get() = this.isArticleColumn && id > 0

    /**
     * Type and label are ignored, so two items of different kinds with the same id are equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass !== o.javaClass) return false

        val that = o as SingleChoiceItem?

        return id == that!!.id
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into an int. For example, id 0x100000002 gives 0x100000002 xor 1 =
        // 0x100000003, which becomes 3.
        return (id xor id.ushr(32)).toInt()
    }

    /**
     * Keeps type and privacyStatus; only id and label are reset.
     */
    fun setInvalid() {
        this.id = 0
        this.label = ""
    }

    val isInvalid: Boolean
        get() = this.id == 0L

    companion object {

        private val Type_Unknown = 0
        private val Type_ArticleColumn = 1
        private val Type_ArticlePrivacy = 2
        private val Type_ClassItem = 3
        private val Type_ClassAlbum = 4
    }
}
