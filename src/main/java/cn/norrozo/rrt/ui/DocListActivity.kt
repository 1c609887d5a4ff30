/*
 * Lists document files in a fixed external-storage folder and opens a tapped one in another app.
 * loadData first parses a text asset into mimeTypes, which maps file suffixes to MIME types. It
 * then scans the folder, and the filter isDoc reads that map, so the map must be filled first.
 * Matching paths go to pullList, whose adapter shows each file's name and sends a typed view
 * intent when the row is clicked.
 */
package cn.norrozo.rrt.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.v1.ui.R

import java.io.File

class DocListActivity : BaseActivity(), NewPullList.LoadListener {

    /**
     * Keyed by the suffix from StringUtils.getSuffix; a suffix listed twice in the asset keeps its
     * last value.
     */
    var mimeTypes = HashMap<String, String>()

    override fun loadData() {
        val data = mutableListOf<String>()
        // each line of the asset is "suffix,mime type"
        val datas = JasonParsons.parseAsset(activity, "doc_types.txt").split("\n")
        datas.forEach {line->
            if (line.contains(","))
               run {
                   val array = line.split(",")
                   mimeTypes[array[0]] = array[1]
               }
        }
        val root = File("/sdcard/tan/doc/")
        if (!root.exists()) root.mkdirs()
        // listFiles returns null on an I/O error or when the path is not a directory, which here
        // yields an empty list.
        for (file in root.listFiles() ?: emptyArray()) {
            val name = file.name
            if (isDoc(name)) data.add(file.absolutePath)
        }
        pullList.setData(data)
    }

    private fun isDoc(fileName: String): Boolean {
        val suffix = StringUtils.getSuffix(fileName)
        return mimeTypes.containsKey(suffix)
    }

    /**
     * Replaced in onCreate by a list bound to the content view.
     */
    private var pullList = NewPullList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setMyTitle("离线文档")
        pullList = NewPullList<String>(this@DocListActivity.findViewById<View>(android.R.id.content), this@DocListActivity, 10)
        pullList.setShowEmpty(true)
        pullList.setAdapter(MyAdapter(activity))
    }

    inner class MyAdapter(activity: BaseActivity) : AeduAdapter<String>(activity) {

        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ViewHolder
            var convertView = convertView
            // A recycled row keeps its holder under R.id.tag_first, so only a new row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_doc, null)
                viewHolder = ViewHolder(convertView)
                convertView!!.setTag(R.id.tag_first, viewHolder)
            } else {
                viewHolder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            val data = getItem(position)
            viewHolder.display(data)
            return convertView
        }
    }

    inner class ViewHolder(view: View) : AeduViewHolder<String>(view) {
        override fun display(t: String) {
            super.display(t)
            val label = itemContainer.findViewById<TextView>(R.id.label)
            label.text = StringUtils.getFileName(t)
        }

        override fun itemClick(t: String) {
            super.itemClick(t)
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            var type = "text/plain"
            val suffix = StringUtils.getSuffix(t)
            // Falls back to text/plain for an unknown suffix; "a.pdf" with the line
            // "pdf,application/pdf" gets application/pdf.
            if (mimeTypes.containsKey(suffix)) type = mimeTypes.get(suffix) ?: "text/plain"
            val uri = FileUtil.getUriForFile(activity, File(t))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, type)
            // Starting an unresolved intent would throw ActivityNotFoundException; instead the
            // toast is chosen by a substring of the type, so audio/mpeg asks for a music player.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                when {
                    type.contains("video") -> toast("请安装视频播放器")
                    type.contains("audio") -> toast("请安装音乐播放器")
                    else -> toast("请安装办公文档应用之后再试")
                }
            }
        }
    }
}
