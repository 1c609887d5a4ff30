// Stands in for the Kotlin Android Extensions synthetic view properties of layout activity_recipe_create
// (plugin removed from Kotlin): each property finds the view by its id on the activity.
package kotlinx.android.synthetic.main.activity_recipe_create

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import cn.norrozo.v1.ui.R

val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
