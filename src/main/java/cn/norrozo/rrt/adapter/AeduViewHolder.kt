/*
 * Row holder that stores each displayed item as a tag on item_container, so a click hands that
 * same item to itemClick; subclasses that override display should call super.display to keep the
 * tag current.
 */
package cn.norrozo.rrt.adapter

import android.view.View
import cn.norrozo.v1.ui.R

open class AeduViewHolder<T>(convertView: View) {
    var itemContainer: View = convertView.findViewById(R.id.item_container)
        protected set

    protected fun <V : View> findViewById(viewId: Int): V {
        return itemContainer.findViewById(viewId)
    }

    init {
        itemContainer.setOnClickListener { v ->
            val tag = v.getTag(R.id.tag_second)
            itemClick(tag as T)
        }
    }

    open fun itemClick(item: T) {}

    open fun display(data: T) {
        itemContainer.setTag(R.id.tag_second, data)
    }
}
