/*
 * Lets the user pick which meals of a day's recipe are in use, then returns the recipe with its
 * checked flags updated. The recipe comes in as the "json" extra, and its meals fill a grid
 * through MyAdapter. Tapping a cell toggles that meal and redraws it. On submit, the meals still
 * checked in the adapter decide each recipe meal's checked flag. The recipe then goes back as the
 * "json" result extra with RESULT_OK, and the screen closes.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.data.bean.DayRecipe
import cn.norrozo.rrt.data.bean.Meal
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.v1.ui.R

// 设置餐别
class RecipeMealsActivity : BaseActivity() {
    private var adapter: MyAdapter? = null
    private var dayRecipe: DayRecipe? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_meals)
        setMyTitle("设置")
        adapter = MyAdapter(activity)
        dayRecipe = JasonParsons.parseToObject<DayRecipe>(intent.getStringExtra("json"), DayRecipe::class.java)
        val grid: GridView = findViewById(R.id.grid_meal)
        grid.adapter = adapter
        findViewById<TextView>(R.id.action_submit).setOnClickListener {
            // Collects the adapter's checked meals first. Each recipe meal's flag is then set by
            // whether an equal Meal is among them, so matching follows Meal equality.
            val checked = ArrayList<Meal>()
            for (meal in adapter!!.allData()) {
                if (meal.checked) {
                    checked.add(meal)
                }
            }
            for (meal in dayRecipe!!.meals) {
                meal.checked = checked.contains(meal)
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("json", dayRecipe.toString()))
            finish()
        }

        adapter!!.addData(dayRecipe!!.meals)

    }

    private inner class MyAdapter(c: Context) : AeduAdapter<Meal>(c) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: MyViewHolder
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_meal, null)
                holder = MyViewHolder(view)
                // The holder is cached under tag_first, so a recycled view reuses it instead of
                // looking up the label again.
                view!!.setTag(R.id.tag_first, holder)
            } else {
                holder = view.getTag(R.id.tag_first) as MyViewHolder
            }
            holder.display(getItem(position))
            return view
        }
    }

    private inner class MyViewHolder(v: View) : AeduViewHolder<Meal>(v) {
        var label: TextView? = findViewById(R.id.label)
        var green = R.drawable.border_green_stroke
        var border = R.drawable.border_gray

        override fun display(t: Meal) {
            super.display(t)
            label?.text = t.name
            // Checked meals get the green border and the theme text colour; the others get the
            // gray border and gray text.
            label?.setBackgroundResource(if (t.checked) green else border)
            label?.setTextColor(getColorr(if (t.checked) R.color.app_theme else R.color.gray_a))
        }

        override fun itemClick(t: Meal) {
            super.itemClick(t)
            // Flips the meal's checked state, then has the adapter refresh it so display draws the
            // new look.
            t.check()
            adapter?.update(t)
        }
    }
}
