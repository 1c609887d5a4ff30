// Stands in for the Kotlin Android Extensions synthetic view properties of layout activity_fuli
// (plugin removed from Kotlin): each property finds the view by its id on the activity.
package kotlinx.android.synthetic.main.activity_fuli

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import cn.norrozo.v1.ui.R

val Activity.list: RecyclerView
    get() = findViewById(R.id.list)
