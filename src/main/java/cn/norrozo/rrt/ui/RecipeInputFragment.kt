/*
 * Shows an editable text row for each checked meal of a day's recipe, then writes the edited text
 * back into that recipe. The recipe arrives as a JSON string argument and is parsed in initView.
 * dataChanged can later swap in another DayRecipe and rebuild the rows. saveData reads the rows
 * back, matches each one to a meal by its label text, and hands the updated recipe to the hosting
 * activity through Report. initView must run before saveData or dataChanged, because both rely on
 * container and report, which are set there.
 */
package cn.norrozo.rrt.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.data.bean.DayRecipe
import cn.norrozo.rrt.data.bean.Meal
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.v1.ui.R

class RecipeInputFragment : BaseFragment() {

    private var dayRecipe: DayRecipe? = null
    private var container: LinearLayout? = null
    private var report: Report? = null

    companion object {
        /**
         * The JSON is stored under the "json" argument key, which initView reads back when the
         * view is built.
         */
        fun newInstance(json: String): RecipeInputFragment {
            val bundle = Bundle()
            bundle.putString("json", json)
            val itemFragment = RecipeInputFragment()
            itemFragment.arguments = bundle
            return itemFragment
        }
    }

    fun saveData() {
        // 保存数据
        val count = container!!.childCount
        // Unchecked meals have no row, so their content stays as it was. If two meals share a
        // name, every row with that name writes to both of them, and the last such row wins.
        for (i in 0 until count) {
            val view = container!!.getChildAt(i)
            val edit = view.findViewById<EditText>(R.id.input)
            val content = edit.text.toString()
            val label = view.findViewById<TextView>(R.id.label)
            val name = label.text.toString()
            for (meal in dayRecipe!!.meals) {
                if (TextUtils.equals(name, meal.name)) {
                    meal.content = content
                }
            }
        }
        report!!.update(dayRecipe!!)
    }

    override fun init() {
        resLayout = R.layout.fragment_recipe_edit
    }

    fun dataChanged(day: DayRecipe) {
        dayRecipe = day
        fillMeals()
    }

    override fun initView(rootview: View) {
        // The hosting activity has to implement Report; otherwise this cast throws
        // ClassCastException.
        report = activity as Report
        container = findViewById(R.id.container) as LinearLayout?
        val json = arguments!!.getString("json")
        val day = JasonParsons.parseToObject(json, DayRecipe::class.java)
        dataChanged(day)
    }

    private fun fillMeals() {
        container!!.removeAllViews()
        for (meal in dayRecipe!!.meals) {
            // Only checked meals get a row, and the rows keep the order of the checked meals in
            // the list.
            if (meal.checked) {
                val item = layoutInflater.inflate(R.layout.item_recipe_input, null)
                val label = item.findViewById<TextView>(R.id.label)
                label.text = meal.name
                val input = item.findViewById<EditText>(R.id.input)
                input.text = SpannableStringBuilder(meal.content)
                // Puts the cursor after the existing text, so typing adds to it.
                input.setSelection(input.text.length)

                container!!.addView(item)
            }
        }
    }


    interface Report {
        fun update(day: DayRecipe)
    }
}
