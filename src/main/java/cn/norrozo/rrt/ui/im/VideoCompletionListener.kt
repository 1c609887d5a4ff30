/*
 * Stops the adapter's video playback when the media player finishes.
 */
package cn.norrozo.rrt.ui.im

import android.media.MediaPlayer

class VideoCompletionListener(private val adapter: ChatActivity.MyAdapter) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        adapter.stopVideo()
    }
}
