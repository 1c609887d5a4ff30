/*
 * When a Weibo grid cell is tapped, collects each ImageInfo's file path and hands the list, with
 * the tapped id, to the community adapter.
 */
package cn.norrozo.rrt.ui.tab

import android.view.View
import android.widget.AdapterView

import cn.norrozo.rrt.utils.camera.ImageInfo

class WeiboGridItemClickListener(val holder: EntryActivity.WeiboViewHolder, val imageInfos: ArrayList<ImageInfo>) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // an id of -1 means no real item was clicked
        if (id != -1L) {

            val imageUrls = ArrayList<String>()

            for (imageInfo in imageInfos) {
                imageUrls.add(imageInfo.filePath)
            }

            // The item id, narrowed to Int, is passed here rather than the position.
            holder.entry.communityAdapter!!.galleryy(imageUrls, id.toInt())


        }
    }
}
