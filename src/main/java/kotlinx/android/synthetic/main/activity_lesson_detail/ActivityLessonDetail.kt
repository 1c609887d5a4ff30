// Stands in for the Kotlin Android Extensions synthetic view properties of layout activity_lesson_detail
// (plugin removed from Kotlin): each property finds the view by its id on the activity.
package kotlinx.android.synthetic.main.activity_lesson_detail

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.norrozo.v1.ui.R

val Activity.container_buy: View get() = findViewById(R.id.container_buy)
val Activity.label_description: TextView get() = findViewById(R.id.label_description)
val Activity.label_description_: TextView get() = findViewById(R.id.label_description_)
val Activity.label_learn_count: TextView get() = findViewById(R.id.label_learn_count)
val Activity.label_title: TextView get() = findViewById(R.id.label_title)
val Activity.tab_comment: View get() = findViewById(R.id.tab_comment)
val Activity.tab_taste: TextView get() = findViewById(R.id.tab_taste)
val Activity.title_comment: View get() = findViewById(R.id.title_comment)
val Activity.title_taste: View get() = findViewById(R.id.title_taste)
val Activity.listView_comment: ListView get() = findViewById(R.id.listView_comment)
val Activity.listView_taste: ListView get() = findViewById(R.id.listView_taste)
