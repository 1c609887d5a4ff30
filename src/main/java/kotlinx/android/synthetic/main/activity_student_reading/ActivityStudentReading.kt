// Stands in for the Kotlin Android Extensions synthetic view properties of layout activity_student_reading
// (plugin removed from Kotlin): each property finds the view by its id on the activity.
package kotlinx.android.synthetic.main.activity_student_reading

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.norrozo.v1.ui.R

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.action_post: View get() = findViewById(R.id.action_post)
