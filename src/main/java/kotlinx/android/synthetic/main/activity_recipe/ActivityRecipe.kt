// Stands in for the Kotlin Android Extensions synthetic view properties of layout activity_recipe
// (plugin removed from Kotlin): each property finds the view by its id on the activity.
package kotlinx.android.synthetic.main.activity_recipe

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.norrozo.v1.ui.R

val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.action_previous: View get() = findViewById(R.id.action_previous)
val Activity.action_next: View get() = findViewById(R.id.action_next)
val Activity.label_date: TextView get() = findViewById(R.id.label_date)
val Activity.container_normal: View get() = findViewById(R.id.container_normal)
val Activity.container_empty: View get() = findViewById(R.id.container_empty)
