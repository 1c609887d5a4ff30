/*
 * Fetches the latest version record from the server and keeps a cached copy of it in
 * SharedPreferences under the key "rrt_version". checkVersionInfo runs the request on the IO
 * scheduler and delivers the result on the main thread. On success it may refresh the cache and
 * then passes the server value to the callback. currentVersionInfo reads back whatever was last
 * cached.
 */
package cn.norrozo.rrt.ui.manager

import android.app.Activity

import cn.norrozo.rrt.data.bean.AppInfoContent
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.rrt.utils.Tools

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object AppManager {

    @Synchronized
    fun checkVersionInfo(activity: Activity, callback: DataCallback<AppInfoContent>) {
        // The current time is passed to versionInfo on each call. @Synchronized only guards the
        // method body, which returns as soon as the request is subscribed; the callbacks below run
        // later.
        Network.getVApi().versionInfo(TimeUtils.now())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<AppInfoContent> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    Echo.api("version info: %s", e)
                    // On any failure the callback gets null and the cache is left unchanged.
                    callback.call(null)
                }

                override fun onSuccess(value: AppInfoContent) {
                    Echo.api("version info: %s", value)
                    val content = currentVersionInfo()
                    // The cache is written when nothing is cached yet or the server versioncode is
                    // above Tools.getVersion(activity). For example, server 12 against local 11 is
                    // written; server 11 against local 11 with a cached entry is not. The callback
                    // receives the server value either way.
                    val i = value.versioncode > Tools.getVersion(activity)
                    if (content == null || i) {
                        SharedPreferences.writeCache("rrt_version", value, true)
                    }
                    callback.call(value)
                }
            })
    }

    @Synchronized
    fun currentVersionInfo(): AppInfoContent? {
        return SharedPreferences.readSingleCache("rrt_version", AppInfoContent::class.java, true)
    }

}
