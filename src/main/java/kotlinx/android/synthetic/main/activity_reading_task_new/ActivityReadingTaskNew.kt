// Stands in for the Kotlin Android Extensions synthetic view properties of layout activity_reading_task_new
// (plugin removed from Kotlin): each property finds the view by its id on the activity.
package kotlinx.android.synthetic.main.activity_reading_task_new

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import cn.norrozo.v1.ui.R

val Activity.image_cover: ImageView get() = findViewById(R.id.image_cover)
val Activity.click_login: View get() = findViewById(R.id.click_login)
val Activity.input_name: View get() = findViewById(R.id.input_name)
val Activity.input_author: View get() = findViewById(R.id.input_author)
val Activity.input_description: View get() = findViewById(R.id.input_description)
val Activity.input_request: View get() = findViewById(R.id.input_request)
val Activity.input_request_day: EditText get() = findViewById(R.id.input_request_day)
val Activity.input_request_minute: EditText get() = findViewById(R.id.input_request_minute)
val Activity.label_classes: TextView get() = findViewById(R.id.label_classes)
val Activity.text_start_time: TextView get() = findViewById(R.id.text_start_time)
val Activity.text_end_time: TextView get() = findViewById(R.id.text_end_time)
val Activity.container_scroll: ScrollView get() = findViewById(R.id.container_scroll)
