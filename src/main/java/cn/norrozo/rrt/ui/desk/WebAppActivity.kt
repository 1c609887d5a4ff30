/*
 * Opens a web app passed in the intent under "webapp" by copying its header flag, start URL and
 * name into the web base state. It then records a screen page, sets cookies and checks phone
 * permissions. On a configuration change it reloads the current URL unless that URL is a video.
 */
package cn.norrozo.rrt.ui.desk

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import cn.norrozo.rrt.data.bean.WebApp
import cn.norrozo.rrt.data.post.ScreenPage
import cn.norrozo.rrt.utils.StringUtils

open class WebAppActivity : WebBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val o = intent.getSerializableExtra("webapp")
        if (o == null){
            toast("应用未加载，请稍后再试！")
            // The activity closes 200 ms later, not at once, and the return skips every step that
            // needs the app.
            Handler().postDelayed({
                finish()
            },200)
            return
        }
        val app = o as WebApp
        hasHeader = app.hasHeader
        globalUrl = app.startUrl
        setMyTitle(app.name)
        // For a name of Mail and id 7, the page name becomes 网页应用_Mail_7.
        mPageName = StringUtils.format("网页应用_%s_%d",app.name,app.applicationId)

        val page = ScreenPage()
        page.pageName = app.name
        page.pageUrl = app.applicationId.toString()
        addScreenPage(page)
        //设置cookie
        setCookie()
        action = action_phone
        checkPermissions()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if(!isVideo(globalUrl)){
            webView.loadUrl(globalUrl)
        }
    }
}
