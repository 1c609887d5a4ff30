/*
 * Screen shown after an uncaught crash: it reads the stack trace carried in its launch intent,
 * logs it, passes it to FileUtil.errorLog and displays it. When the screen is destroyed it closes
 * the application with the crash config from the intent, or with a default config if none was
 * passed.
 */
package cn.norrozo.rrt.crash

import android.os.Bundle
import android.widget.TextView
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.v1.ui.R

class CrashActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val stackTraceFromIntent = CustomActivityOnCrash.getStackTraceFromIntent(intent)
    Echo.rrte("crash error: $stackTraceFromIntent")
    debug()
  }


  private fun debug() {
    setContentView(R.layout.activity_custom_error)
    val stackTraceFromIntent = CustomActivityOnCrash.getStackTraceFromIntent(intent)
    FileUtil.errorLog(stackTraceFromIntent ?: "")
    val textView = findViewById<TextView>(R.id.crash_error_tip)
    textView.text = stackTraceFromIntent
  }

  override fun onDestroy() {
    super.onDestroy()
    CustomActivityOnCrash.closeApplication(this, CustomActivityOnCrash.getConfigFromIntent(intent) ?: CaocConfig.Builder.create().get())
  }

}
