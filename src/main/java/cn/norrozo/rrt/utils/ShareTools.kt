/*
 * Shares a web link to one platform through the Umeng social SDK and shows the result as a toast
 * on the owning activity. directShare wraps the URL, title, description and thumbnail in a UMWeb,
 * then starts a ShareAction whose callback is the single listener held here.
 */
package cn.norrozo.rrt.utils

import cn.norrozo.rrt.ui.BaseActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class ShareTools(private val activity: BaseActivity) {

    /**
     * One listener instance is reused for every share from this object, and onStart does nothing.
     */
    private val umShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {
        }

        override fun onResult(share_media: SHARE_MEDIA) {

            toast(" 分享成功啦")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            // An error on WeChat or WeChat moments is shown as a missing client, and any other
            // platform gets a generic failure message.
            when (share_media) {
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> toast("请安装微信客户端")
                else -> toast("分享失败啦")
            }
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            toast(" 分享取消了")
        }

        fun toast(des: String) {
            activity.toast(des)
        }
    }


    fun directShare(platform: SHARE_MEDIA, title: String, content: String, shareUrl: String, image: UMImage) {
        val web = UMWeb(shareUrl)
        web.title = title
        web.description = content
        web.thumb = image
        ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
    }
}
