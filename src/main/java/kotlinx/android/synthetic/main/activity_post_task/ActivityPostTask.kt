// Stands in for the Kotlin Android Extensions synthetic view properties of layout activity_post_task
// (plugin removed from Kotlin): each property finds the view by its id on the activity.
package kotlinx.android.synthetic.main.activity_post_task

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import cn.norrozo.v1.ui.R

/**
 * Each getter runs findViewById on every access rather than caching, and it finds the view only
 * once the activity's content holds a view with that id.
 */
val Activity.action_receiver: View get() = findViewById(R.id.action_receiver)
val Activity.action_response: View get() = findViewById(R.id.action_response)
val Activity.action_camera: View get() = findViewById(R.id.action_camera)
val Activity.action_audio: View get() = findViewById(R.id.action_audio)
val Activity.action_attachment: View get() = findViewById(R.id.action_attachment)
val Activity.container_action: View get() = findViewById(R.id.container_action)
val Activity.container_attachment: View get() = findViewById(R.id.container_attachment)
/**
 * Typed as EditText, so the view with this id must really be one, or using it fails with a cast
 * error.
 */
val Activity.input_send_notice_content: EditText get() = findViewById(R.id.input_send_notice_content)
val Activity.input_task_name: EditText get() = findViewById(R.id.input_task_name)
val Activity.text_start_time: TextView get() = findViewById(R.id.text_start_time)
val Activity.text_end_time: TextView get() = findViewById(R.id.text_end_time)
val Activity.text_receivers: TextView get() = findViewById(R.id.text_receivers)
val Activity.text_response: TextView get() = findViewById(R.id.text_response)
val Activity.label_text_count: TextView get() = findViewById(R.id.label_text_count)
val Activity.label_image_count: TextView get() = findViewById(R.id.label_image_count)
/**
 * Typed getters such as this GridView rely on the layout's class for the id; those typed as plain
 * View only need the id to exist.
 */
val Activity.microblog_image_upload_grid: GridView get() = findViewById(R.id.microblog_image_upload_grid)
val Activity.microblog_image_upload_layout: LinearLayout get() = findViewById(R.id.microblog_image_upload_layout)
