/*
 * Runs the splash screen that decides where the app goes at launch. It shows a launch
 * advertisement, then after a fixed delay either starts the guide on first start or checks the
 * stored login. A saved user who passes the stored-version check goes straight home; otherwise the
 * saved account is logged in again, or an id from an external content provider is used when the
 * intent action is ACTION_QIDI. loginCallback routes both login paths to home or entry, and home
 * forwards group and push extras to HomeActivity.
 */
package cn.norrozo.rrt.ui

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.norrozo.rrt.data.bean.Advertisement
import cn.norrozo.rrt.data.bean.UserModel
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.ChatAite
import cn.norrozo.rrt.ui.auth.GuidingActivity
import cn.norrozo.rrt.ui.manager.GroupManager
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.tab.EntryActivity
import cn.norrozo.rrt.ui.tab.HomeActivity
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.v1.ui.R

class WelcomeActivity : BaseActivity() {
    private var firstStart: Boolean = false
    /**
     * Login results are handled on the UI thread, because the callback hides the loading indicator
     * and starts the next activity.
     */
    private val loginCallback = object : DataCallback<UserModel> {
        override fun call(userModel: UserModel) {
            runOnUiThread {
                cancelLoading()
                if (userModel.isInvalid) {
                    entry()
                } else {
                    home()
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 重置登录取消状态
        SharedPreferences.writeLoginCancelStatus(false)
        // 在欢迎界面不需检测登陆状态
        needLogin = false
        val serializableUser = intent.getSerializableExtra("user")
        val jPush = intent.getSerializableExtra("cn.norrozo.rrt.jpush.JPushMessage.key")
        val dmn = intent.getStringExtra("damn")
        // When the activity is not the task root and carries no user, push or "damn" extra, it
        // closes at once without showing the splash.
        if (!isTaskRoot && serializableUser == null && jPush == null && TextUtils.isEmpty(dmn)) {
            finish()
            return
        }
        setContentView(R.layout.activity_welcome)
        FileUtil.removeLog()
        // A stored version of 0 marks a first start, which sends the user to the guide after the
        // delay.
        firstStart = SharedPreferences.readVersion() == 0
        // The ad is applied to the value launchAds returns and again to any value it later
        // delivers through the callback. A null value leaves the default background.
        updateAds(UserManager . launchAds (object : DataCallback<Advertisement>{
            override fun call(value: Advertisement?) {
                updateAds(value)
            }
        }))
        // Waits 3000 ms before moving on, so the splash and ad stay on screen for that time.
        findViewById<View>(android.R.id.content).postDelayed({
            if (firstStart) {
                startActivityForResult(Intent(activity, GuidingActivity::class.java), RequestCode.Guide)
            } else {
                checkLoginInfo()
            }
        }, 3000)
    }

    private fun updateAds(advertisement: Advertisement?) {
        advertisement?.let {
            val imageView: ImageView = findViewById(R.id.image_ads)
            GlideTools.glide(this@WelcomeActivity.glide, imageView, it.imageFullPath, R.drawable.bg_welcom)
        }
    }

    /**
     * A stored version below 82 is raised to 82 and returns false, which makes checkLoginInfo log
     * the saved account in again. Version 82 or above returns true and goes straight home.
     */
    private fun checkVersionUpdate(): Boolean {
        val version = SharedPreferences.readVersion()
        firstStart = version == 0
        if (version < 82) {
            SharedPreferences.writeVersion(82)
            return false
        }

        return true
    }

    /**
     * Order of checks: the ACTION_QIDI action comes first, then an invalid saved user goes to
     * entry, then the version check picks between a fresh login and home.
     */
    private fun checkLoginInfo() {
        val action = intent.action
        if ("ACTION_QIDI" == action) {
            loginQidi()
        } else {
            val userModel = UserManager.getSignedInUser()
            if (userModel.isInvalid) {
                entry()
            } else if (!checkVersionUpdate()) {
                startLoading()
                UserManager.loginNormal(
                    userModel.account, userModel.password
                    , loginCallback, true
                )
            } else {
                home()
            }
        }
    }

    /**
     * Returns the userid column of the provider's first row, or "" when the cursor is null, empty
     * or the query throws. The cursor is closed in every case.
     */
    private fun qidiId(): String {
        val uri = Uri.parse("content://com.cdqidi.xxt.android.provider/query")
        var cursor: Cursor? = null
        var id = ""
        try {
            cursor = contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnName = cursor.getColumnIndex("userid")
                id = cursor.getString(columnName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return id
    }

    private fun loginQidi() {
        val id = qidiId()
        if (!TextUtils.isEmpty(id)) {
            UserManager.loginQidi(id, loginCallback)
        } else {
            entry()
        }
    }

    /**
     * Copies the group and push extras from the launching intent onto the HomeActivity intent,
     * then closes the splash.
     */
    internal fun home() {
        val intent = Intent(activity, HomeActivity::class.java)
        val aite = getIntent().getSerializableExtra(GroupManager.Key_Group)
        if (aite != null) {
            intent.putExtra(GroupManager.Key_Group, aite as ChatAite)
        }
        val jPush = getIntent().getSerializableExtra("cn.norrozo.rrt.jpush.JPushMessage.key")
        if (jPush != null) {
            intent.putExtra("cn.norrozo.rrt.jpush.JPushMessage.key", jPush)
        }
        startActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the guide, RESULT_OK continues to the login check and RESULT_CANCELED closes the
        // app's splash. Other result codes leave the activity as it is.
        if (requestCode == RequestCode.Guide) {
            if (Activity.RESULT_OK == resultCode) {
                checkLoginInfo()
            } else if (Activity.RESULT_CANCELED == resultCode) {
                finish()
            }

        }
    }

    internal fun entry() {
        val intent = Intent(activity, EntryActivity::class.java)
        startActivity(intent)
        finish()
    }
}
