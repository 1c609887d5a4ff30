// Stands in for the Kotlin Android Extensions synthetic view properties of layout activity_reading_comment_new
// (plugin removed from Kotlin): each property finds the view by its id on the activity.
package kotlinx.android.synthetic.main.activity_reading_comment_new

import android.app.Activity
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import cn.norrozo.v1.ui.R

val Activity.input_goodreads: View get() = findViewById(R.id.input_goodreads)
val Activity.input_comment: View get() = findViewById(R.id.input_comment)
val Activity.grid_view_images: GridView get() = findViewById(R.id.grid_view_images)
val Activity.microblog_image_upload_layout: LinearLayout get() = findViewById(R.id.microblog_image_upload_layout)
