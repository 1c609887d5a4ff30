/*
 * Routes clicks on chat item views by view id: videos and audio play, and pictures open by the
 * path in tag_first. The avatar opens user details, and files open in a document preview after
 * their path is completed.
 */
package cn.norrozo.rrt.ui.im

import android.view.View
import cn.norrozo.v1.ui.R

class ItemClickListener(private val adapter:ChatActivity.MyAdapter) : View.OnClickListener {

    override fun onClick(v: View) {
        when {
            R.id.video_left == v.id || R.id.video_right == v.id -> {
                adapter. playVideo(v)
            }
            R.id.chat_picture_left == v.id || R.id.chat_picture_right == v.id -> adapter.image(v.getTag(R.id.tag_first) as String)
            R.id.chat_audio_layout_right == v.id || R.id.chat_audio_layout_left == v.id -> adapter.playSoundd(v)
            R.id.left_avatar == v.id -> {
                val user_id = v.getTag(R.id.tag_first)
                // Avatars without a tag_first user id are ignored.
                if (user_id != null) {
                    adapter.chat.toUserDetail(user_id as Long)
                }
            }
            R.id.container_file_left == v.id || R.id.container_file_right == v.id -> {
                //显示资源
                var path = v.getTag(R.id.tag_first) as String
                path = adapter.completeFilePath(path)
                adapter.chat.docPreview(path)
            }
        }
    }
}
