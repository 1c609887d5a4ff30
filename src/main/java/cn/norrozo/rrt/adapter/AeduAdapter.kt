/*
 * Base list adapter that keeps its items in one ArrayList and leaves row views to subclasses
 * through getViews. The add, update and remove helpers edit that list and then call
 * notifyDataSetChanged, which refreshes the attached view and reports the new item count to an
 * optional listener. Duplicate detection uses the item type's equals, so beans with custom
 * equality replace earlier entries instead of stacking.
 */
package cn.norrozo.rrt.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

abstract class AeduAdapter<T>(protected var context: Context) : BaseAdapter() {

    protected val list: ArrayList<T> = ArrayList()

    constructor(context: Context, temp: List<T>) : this(context) {
        this.list.addAll(temp)
    }

    fun allData(): List<T> {
        return list
    }

    /**
     * Copies temp before clearing, so passing allData() back in still works; equal items inside
     * temp collapse to the last one.
     */
    open fun setList(temp: List<T>) {
        val list: List<T> = ArrayList(temp)
        this.list.clear()
        addData(list)
    }

    fun addDataWithoutSort(temp: List<T>) {
        this.list.addAll(temp)
        this.notifyDataSetChanged()
    }

    /**
     * An item equal to a stored one overwrites it in place and keeps its position, while a new
     * item goes to the end; each lookup scans the whole list.
     */
    fun addData(temp: List<T>) {
        for (t in temp) {
            if (list.contains(t)) {
                val indexOf = list.indexOf(t)
                list[indexOf] = t
            } else {
                list.add(t)
            }
        }
        notifyDataSetChanged()
    }

    fun clearData() {
        list.clear()
        notifyDataSetChanged()
    }

    fun addData(t: T) {
        if (!list.contains(t)) {
            this.list.add(t)
        }
        this.notifyDataSetChanged()
    }

    fun update(t: T) {
        if (list.contains(t)) {
            val indexOf = list.indexOf(t)
            list[indexOf] = t
        }
        notifyDataSetChanged()
    }


    open fun remove(t: T) {
        this.list.remove(t)
        this.notifyDataSetChanged()
    }

    fun remove(temp: List<T>) {
        this.list.removeAll(temp)
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): T {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        return getViews(position, convertView, parent)
    }

    abstract fun getViews(position: Int, convertView: View?, parent: ViewGroup): View?

    private var dataChangeListener: DataChangeListener? = null

    fun setDataChangeListener(dataChangeListener: DataChangeListener) {
        this.dataChangeListener = dataChangeListener
    }

    /**
     * Public so callers can force a refresh; it also pushes the current size to the listener if
     * one is set.
     */
    public override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        dataChangeListener?.onDataChanged(list.size)
    }

    interface DataChangeListener {
        fun onDataChanged(count: Int)
    }
}
