/*
 * Every login variant builds a request Single and hands it to login. login runs it on an IO
 * thread, turns a successful response into a UserModel stamped with account, password and login
 * type, signs it in when asked, and answers the callback on the main thread on every outcome.
 * signIn records the user, updates the saved account list for system logins and starts the
 * push-tag and chat services. jmessageLogged stops repeat chat starts within one sign-in.
 */
package cn.norrozo.rrt.ui.manager

import android.content.Context
import android.content.Intent
import android.os.Build
import cn.norrozo.rrt.data.bean.AeduResponse
import cn.norrozo.rrt.data.bean.Advertisement
import cn.norrozo.rrt.data.bean.LoginPost
import cn.norrozo.rrt.data.bean.LoginResponse
import cn.norrozo.rrt.data.bean.UserModel
import cn.norrozo.rrt.data.bean.UserProfileOutput
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.service.JMessageService
import cn.norrozo.rrt.service.JPushTagService
import cn.norrozo.rrt.ui.MyApplication
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.TimeUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import cn.norrozo.rrt.ui.UserManager as UserStore

/**
 * The signed-in user: login variants against the passport/sms endpoints, the session (token,
 * roles, ids) and sign-out. The user is stored by the older ui.UserManager (XmlCache), so both
 * read the same account. Login callbacks receive a UserModel that is valid on success and carries
 * errorMessage (and needBindWechat) on failure.
 */
object UserManager {

    // 1 系统账号; 3 微信; 0 第三方账号(启迪)
    private const val LOGIN_SYSTEM = 1
    private const val LOGIN_WECHAT = 3
    private const val LOGIN_QIDI = 0
    private const val KEY_LAUNCH_AD = "_launch_ads_"

    /**
     * Set only through jmessageLoggedIn. signIn and clearCurrentUser clear it, so the next
     * loginJMessage starts the chat service again.
     */
    private var jmessageLogged = false

    fun getSignedInUser(): UserModel = UserStore.getSignedInUser()

    fun writeUser(user: UserModel) = UserStore.writeUser(user)

    fun getMyId(): Long = getSignedInUser().id

    fun getMyIdString(): String = getMyId().toString()

    fun getMyName(): String = getSignedInUser().username

    fun getMyNickname(): String = getSignedInUser().nickname.ifEmpty { getMyName() }

    fun isMyself(userId: Long): Boolean = UserStore.isMyself(userId)

    fun loggedIn(): Boolean = getSignedInUser().isValid

    @JvmStatic
    fun getToken(): String = getSignedInUser().token

    @JvmStatic
    fun getClassId(): Long = getSignedInUser().classid

    /**
     * Empty when signed out, so no bare "Bearer " prefix is sent.
     */
    fun getAuthorization(): String = if (loggedIn()) "Bearer " + getToken() else ""

    fun getCookie(): String = StringUtils.format("token=%s;userId=%d", getToken(), getMyId())

    fun getWebData(): String = JasonParsons.parseToString(getSignedInUser())

    fun infoForLink(link: String): String = StringUtils.addToken(link)

    fun isParent(): Boolean = getSignedInUser().isParent()

    fun isStudent(): Boolean = getSignedInUser().isStudent()

    fun isTeacher(): Boolean = getSignedInUser().isTeacher()

    fun isTeacherOrLeader(): Boolean = getSignedInUser().let { it.isTeacher() || it.isLeader() }

    fun loginByNormal(user: UserModel): Boolean = user.loginType == LOGIN_SYSTEM

    fun loginByBind(user: UserModel): Boolean = user.loginType == LOGIN_WECHAT

    fun loginNormal(account: String, password: String, cb: DataCallback<UserModel>, signIn: Boolean) {
        val post = loginPost(account, password, LOGIN_SYSTEM)
        login(Network.getPassport2Api().nmLogin(post), account, password, LOGIN_SYSTEM, cb, signIn)
    }

    fun loginWechat(uid: String, cb: DataCallback<UserModel>) {
        login(Network.getPassport2Api().nmLogin(loginPost(uid, "", LOGIN_WECHAT)), "", "", LOGIN_WECHAT, cb, true)
    }

    /**
     * Binds the wechat uid to the account that loginNormal has just checked.
     */
    fun bindWechat(uid: String, cb: DataCallback<UserModel>) {
        val post = loginPost(uid, "", LOGIN_WECHAT)
        // The only difference from loginWechat is AccountType set to 1.
        post.AccountType = 1
        login(Network.getPassport2Api().nmLogin(post), "", "", LOGIN_WECHAT, cb, true)
    }

    fun loginQidi(id: String, cb: DataCallback<UserModel>) {
        // The id is kept as the account, unlike wechat logins, which store an empty account.
        login(Network.getPassport2Api().nmLogin(loginPost(id, "", LOGIN_QIDI)), id, "", LOGIN_QIDI, cb, true)
    }

    fun loginSms(phone: String, code: String, userId: Long, cb: DataCallback<UserModel>) {
        val single = Network.getNewNmApi().smsLogin(phone, code, userId, StringUtils.deviceId(), "Android")
        // SMS logins count as system logins, so signIn puts the phone number into the saved
        // account list, with an empty password.
        login(single, phone, "", LOGIN_SYSTEM, cb, true)
    }

    fun loginUid(uid: String, cb: DataCallback<UserModel>) {
        val single = Network.getPassport2Api().checkLogin(StringUtils.parseLong(uid), StringUtils.deviceId())
            .map { r ->
                val response = AeduResponse<LoginResponse>()
                // Reshapes the check response into the common login shape. It counts as a success
                // only when the server says so and the nested info is present, and data becomes
                // that info.
                response.result = r.result && r.data?.info != null
                response.errorMessage = r.errorMessage
                response.errorCode = r.errorCode
                response.data = r.data?.info
                response
            }
        login(single, uid, "", LOGIN_SYSTEM, cb, true)
    }

    private fun loginPost(account: String, password: String, type: Int): LoginPost {
        val post = LoginPost()
        post.UserAccount = account
        post.Password = password
        post.LoginType = type
        post.IsGetApplication = true
        // Device serial, model, OS level and app version go with every passport login. A missing
        // application instance leaves the version empty.
        post.DeviceSerial = StringUtils.deviceId()
        post.Device = Build.MODEL
        post.OS = "Android " + Build.VERSION.SDK_INT
        post.ClientVersion = MyApplication.instance?.getVersionName() ?: ""
        return post
    }

    private fun login(single: Single<AeduResponse<LoginResponse>>, account: String, password: String,
                      type: Int, cb: DataCallback<UserModel>, signIn: Boolean) {
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val user: UserModel
                // Both a success flag and a body are needed. A success without data is handled as
                // a failure.
                if (response.succeed() && response.data != null) {
                    user = response.data.toUser()
                    user.account = account
                    user.password = password
                    user.loginType = type
                    // Every caller except loginNormal passes true. Only loginNormal lets its
                    // caller check credentials without signing in.
                    if (signIn) signIn(user)
                } else {
                    user = UserModel.generateInvalidInstance()
                    // The invalid model keeps whatever errorMessage it starts with unless the
                    // server sent a non-empty one.
                    if (!response.errorMessage.isNullOrEmpty()) user.errorMessage = response.errorMessage
                    // Any failed wechat-type login, a bind included, sets needBindWechat.
                    user.needBindWechat = type == LOGIN_WECHAT
                }
                cb.call(user)
            }, { e ->
                Echo.api("login error:%s", e.toString())
                // Errors raised by the request give a plain invalid model with no server message,
                // and needBindWechat stays unset.
                cb.call(UserModel.generateInvalidInstance())
            })
    }

    /**
     * Keeps the user as the signed-in one and in the device's account list (newest first), then
     * registers the push alias/tags and signs in to chat.
     */
    private fun signIn(user: UserModel) {
        user.loginTime = TimeUtils.now()
        writeUser(user)
        if (loginByNormal(user)) {
            val users = SharedPreferences.readLoginUsers()
            // Removing by account before inserting at 0 keeps one entry per account, newest first:
            // logging in as B with saved [A, B] gives [B, A].
            users.removeAll { it.account == user.account }
            users.add(0, user)
            SharedPreferences.writeLoginUsers(users)
        }
        // Reset before loginJMessage so that a new login always starts the chat service, even if
        // the previous account was already signed in to chat.
        jmessageLogged = false
        // Without an application instance the user is still written, but no services start.
        val app = MyApplication.instance ?: return
        app.startService(Intent(app, JPushTagService::class.java))
        loginJMessage()
    }

    fun clearCurrentUser(context: Context) {
        UserStore.writeInvalidUser()
        jmessageLogged = false
        MyApplication.instance?.clearAllCache()
    }

    /**
     * Another device signed in with this account: every started screen shows the logout dialog.
     */
    fun noticeLogout(title: String) {
        val bus = Bus(Bus.Action_Logout)
        bus.bundle.putString("message", title)
        EventBus.getDefault().post(bus)
    }

    fun jmessageLoggedIn() {
        jmessageLogged = true
    }

    /**
     * Signs in to the chat service unless that is done for this session.
     */
    fun loginJMessage() {
        val app = MyApplication.instance ?: return
        if (!jmessageLogged) app.startService(Intent(app, JMessageService::class.java))
    }

    fun updateMyAvatar() {
        val user = getSignedInUser()
        // Rebuilds the avatar from the id and the current time divided by 1000 as an Int, then
        // writes the user back.
        user.userface = StringUtils.setAvatar(user.id, (TimeUtils.now() / 1000).toInt())
        writeUser(user)
    }

    fun getUserById(userId: Long, cb: DataCallback<UserProfileOutput>) {
        // The callback gets the profile on success, and null on a failed response or any error, on
        // the main thread.
        Network.getUserApi().user_profile(userId, "Criteria")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ r -> cb.call(if (r.succeed()) r.data else null) }, { cb.call(null) })
    }

    /**
     * Returns the launch ad cached last time at once; a fresh one goes to the callback and the
     * cache.
     */
    fun launchAds(cb: DataCallback<Advertisement>): Advertisement? {
        // Read before the request, so the value returned is the ad an earlier call cached. A fresh
        // ad only reaches the callback.
        val cached = SharedPreferences.readCacheIgnoreUser(KEY_LAUNCH_AD, Advertisement::class.java)
        Network.getAdApi().ads("M001", getToken(), 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ r ->
                val ad = r.data?.firstOrNull()
                // Only a successful response with at least one ad updates the cache. Otherwise the
                // callback is never called.
                if (r.succeed() && ad != null) {
                    SharedPreferences.writeCacheIgnoreUser(KEY_LAUNCH_AD, ad)
                    cb.call(ad)
                }
            }, { e -> Echo.api("launch ads:%s", e.toString()) })
        return cached
    }
}
