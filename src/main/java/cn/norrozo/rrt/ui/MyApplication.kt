package cn.norrozo.rrt.ui

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.SparseIntArray
import cat.ereza.customactivityoncrash.config.CaocConfig
import cn.norrozo.rrt.Config
import cn.norrozo.rrt.crash.CrashActivity
import cn.norrozo.rrt.data.bean.BaseImageText
import cn.norrozo.rrt.data.bean.ClassAuthorityModel
import cn.norrozo.rrt.data.bean.ClassFilterResult
import cn.norrozo.rrt.data.bean.SuperSholarUserModel
import cn.norrozo.rrt.data.bean.UserModel
import cn.norrozo.rrt.receiver.JMessageReceiver
import cn.norrozo.rrt.ui.im.ContactModel
import cn.norrozo.rrt.ui.im.MessageCommingRecevier
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.v1.ui.R

/**
 * The application: holds the process-wide instance and context, starts the crash screen and the
 * chat event receiver, and keeps the in-memory state the older screens share.
 */
class MyApplication : Application() {

    var superSholarUser: SuperSholarUserModel? = null
    var contacts: List<ContactModel> = ArrayList()
    var deskIcons: List<BaseImageText> = ArrayList()
    var deskNormalIcons: List<BaseImageText> = ArrayList()
    @JvmField
    var classFilters: MutableList<ClassFilterResult.ClassFilterModel>? = null
    @JvmField
    var classAuthoritys: MutableMap<String, List<ClassAuthorityModel>> = HashMap()

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = this
        Config.setState(Config.State.release)
        CaocConfig.Builder.create().errorActivity(CrashActivity::class.java).apply()
        JMessageReceiver(this)
        MessageCommingRecevier().registerReceiver(this)
    }

    /**
     * The old name of the signed-in user: both read and write go through UserManager, so old and
     * current screens see the same account. Null signs the user out.
     */
    fun getCurrentUser(): UserModel = UserManager.getSignedInUser()

    fun setCurrentUser(user: UserModel?) {
        UserManager.writeUser(user ?: UserModel.generateInvalidInstance())
    }

    /**
     * The accounts that have signed in on this device, newest kept by SharedPreferences.
     */
    fun getAllAccount(): ArrayList<UserModel> = ArrayList(SharedPreferences.readLoginUsers())

    fun GetAllAccount(): ArrayList<UserModel> = getAllAccount()

    fun setAllAccount(users: ArrayList<UserModel>) {
        SharedPreferences.writeLoginUsers(users)
    }

    fun getWidth(): Int = resources.displayMetrics.widthPixels

    fun getVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    @Suppress("DEPRECATION")
    fun getVersionId(): Int = packageManager.getPackageInfo(packageName, 0).versionCode

    fun getTitleBackground(): Int = R.color.bg_title

    /**
     * Drops what the previous account left in memory before another account signs in.
     */
    fun clearAllCache() {
        superSholarUser = null
        contacts = ArrayList()
        deskIcons = ArrayList()
        deskNormalIcons = ArrayList()
        classFilters = null
        classAuthoritys.clear()
    }

    companion object {
        @JvmStatic
        var instance: MyApplication? = null
            private set

        @SuppressLint("StaticFieldLeak")
        @JvmField
        var context: Context? = null

        @JvmField
        var sendObjectChoices: Array<Array<String>>? = null

        @JvmField
        var maxInputLimit: Int = 0

        @JvmField
        var start: Long = 0

        @JvmField
        var isUpdateMainInfo: Int = 0

        /**
         * Desk icon keys 1..22 (the item's index) to their drawables.
         */
        @JvmField
        val deskIconIds = SparseIntArray()

        @JvmStatic
        fun getToken(): String = UserManager.getToken()
    }
}
