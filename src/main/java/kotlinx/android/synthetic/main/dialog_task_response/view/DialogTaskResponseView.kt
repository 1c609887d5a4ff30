// Stands in for the Kotlin Android Extensions synthetic view properties of layout dialog_task_response
// (plugin removed from Kotlin): each property finds the view by its id on the view.
package kotlinx.android.synthetic.main.dialog_task_response.view

import android.view.View
import android.widget.LinearLayout
import cn.norrozo.v1.ui.R

val View.dialog_content: LinearLayout get() = findViewById(R.id.dialog_content)
