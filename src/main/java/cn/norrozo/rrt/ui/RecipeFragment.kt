/*
 * Displays one day's meals in a NewPullList with an empty-state message and loads nothing itself:
 * loadData only hides the loading indicator, and rows appear only when a caller passes a DayRecipe
 * to dataChanged. init picks the layout before initView builds the list and its adapter, whose
 * rows show each meal's name and content.
 */
package cn.norrozo.rrt.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.DayRecipe
import cn.norrozo.rrt.data.bean.Meal
import cn.norrozo.v1.ui.R
import java.util.ArrayList

class RecipeFragment : BaseFragment(), NewPullList.LoadListener {


    /**
     * initView replaces this with a list attached to uiContainer.
     */
    private var pullList =  NewPullList<Meal>()

    override fun loadData() {
        pullList.hideLoading()
    }

    override fun init() {
        resLayout = R.layout.fragment_recipe
    }

    override fun initView(rootview: View) {
        pullList =  NewPullList(uiContainer, this, true)
        pullList.setEmptyMessage("暂无食谱")
        val adapter = MyAdapter(activity)
        pullList.setAdapter(adapter)
    }

    @SuppressLint("ResourceType")
    private inner class MyAdapter @SuppressLint("ResourceType") constructor(context: Context) : AeduAdapter<Meal>(context) {

        /**
         * Rows are recycled: a new view stores its holder under tag_first, and a reused view reads
         * it back, so each row view builds its holder only once.
         */
        override fun getViews(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            var view = convertView
            var vhc: ViewHolderClass? = null
            if (view == null) {
                view = activity!!.layoutInflater.inflate(R.layout.item_recipe_meal, null)
                vhc = ViewHolderClass(view)
                view.setTag(R.id.tag_first, vhc)
            } else {
                vhc = view.getTag(R.id.tag_first) as ViewHolderClass
            }
            vhc!!.display(getItem(position))

            return view
        }

    }

    private inner class ViewHolderClass constructor(v: View) : AeduViewHolder<Meal>(v) {
        internal var labelTitle: TextView? = findViewById(R.id.label) as TextView?
        internal var labelContent: TextView? = findViewById(R.id.content) as TextView?
        override fun display(t: Meal) {
            super.display(t)
            // If the layout lacks a label, that label is skipped.
            if (labelTitle != null) labelTitle!!.text = t.name
            if (labelContent != null) labelContent!!.text = t.content
        }

    }

    /**
     * Only meals whose isEmpty is false end up shown, because the second setData call replaces the
     * first. day.meals must be non-null, or the loop throws.
     */
    fun dataChanged(day: DayRecipe) {
        pullList.setData(day.meals)
        val listm = ArrayList<Meal>()
        for (meal in day.meals!!) {
            if (!meal.isEmpty()) {
                listm.add(meal)
            }
        }
        pullList.setData(listm)
    }

    companion object {

        fun newInstance(): RecipeFragment {
            return RecipeFragment()
        }
    }
}
