/*
 * Shows images listed in a local SQLite file in a two-column staggered grid, ten rows per page,
 * and resumes from a saved offset. onCreate restores offset from XmlCache, wires the adapter and
 * scroll listener, then loads the page at that offset. Reaching the last item moves offset forward
 * by 10 and appends the next page, and onPause saves offset. Tapping an image opens a gallery over
 * all loaded URLs at that item's position.
 */
package cn.norrozo.rrt.utils.camera

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.norrozo.rrt.data.bean.GankBeauty
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.cache.XmlCache
import cn.norrozo.v1.ui.R
import kotlinx.android.synthetic.main.activity_fuli.*

class FuliBActivity : BaseActivity() {

    private var layoutManager: StaggeredGridLayoutManager? = null
    private var imageAdapter: ImageAdapter? = null
    // This is the row offset into the image table, changed in steps of 10 and saved as
    // "fuli_offset".
    private var offset: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needLogin = true
        setContentView(R.layout.activity_fuli)

        offset = XmlCache.getInstance().getInt("fuli_offset", 0)

        // Step back one page so the last viewed page is shown again
        if (offset > 0){
            // For example, a saved 20 becomes 19, so the query reads rows 19 to 28.
            offset -- ;
        }

        imageAdapter = ImageAdapter()

        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Items may move between the two spans to close gaps left by images of different heights.
        layoutManager!!.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS

        list.layoutManager = layoutManager
        list.addOnScrollListener(MyScroll())
        list.adapter = imageAdapter

        // The first addData replaces the null list, and onScrolled relies on data being non-null.
        loadPage()
    }

    inner class MyScroll : RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // The array has one slot per span, matching the two columns.
            val positions = IntArray(2)

            layoutManager!!.findLastCompletelyVisibleItemPositions(positions)

            // Load the next page once the last item is fully visible
            if (positions.contains(imageAdapter!!.data!!.size - 1)){
                val before = imageAdapter!!.data!!.size
                offset += 10;
                loadPage()
                // loadPage runs synchronously, so the size is already updated here. If no rows
                // came back, offset is rolled back, for example 30 back to 20, so the next scroll
                // tries the same page again.
                if (imageAdapter!!.data!!.size == before){
                    offset -= 10;
                }
            }

        }
    }

    override fun onPause() {
        super.onPause()

        // This saved value is read back in the next onCreate.
        XmlCache.getInstance().putInt("fuli_offset",offset)
    }

    private fun loadPage() {
        val path = "/sdcard/tan/fudi.db"

        val db = SQLiteDatabase.openOrCreateDatabase(path, null)

        // Ordering by created keeps pages stable between queries, and offset is an Int inserted
        // directly into the SQL.
        val cursor = db.rawQuery("select * from image order by created limit 10 offset $offset;", null)

        val data = ArrayList<GankBeauty>()

        if (cursor.moveToFirst()) {
            do {
                val beauty = GankBeauty()
                // The filename column is stored in createdAt and shown as the item's label.
                beauty.createdAt = cursor.getString(cursor.getColumnIndex("filename"))
                beauty.url = "https://uploadbeta.com/_s/" + cursor.getString(cursor.getColumnIndex("url"))
                data.add(beauty)
            } while (cursor.moveToNext())
        }

        // The cursor and the database are closed after every page, so each load opens the file
        // again.
        cursor.close()

        db.close()

        // New rows are appended and never replace older ones, and notifyDataSetChanged rebinds
        // every item.
        imageAdapter?.addData(data)
    }

    private inner class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The list stays null until the first addData, and getItemCount treats null as zero.
         */
        internal var data: MutableList<GankBeauty>? = null

        fun addData(data: List<GankBeauty>) {
            if (this.data == null) {
                this.data = ArrayList()
            }

            this.data!!.addAll(data)

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fuli, parent, false)
            return ImageViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as ImageViewHolder

            val beauty = data!![position]

            GlideTools.crop(glide, holder.imageView, beauty.url)
            // The bound item is stored on the view so the click listener can read it without
            // looking up a position.
            holder.imageView.setTag(R.id.tag_first, beauty)
            holder.timeLabel.text = beauty.createdAt
        }

        override fun getItemCount(): Int {
            return if (data == null) 0 else data!!.size
        }

        fun galleryy(item: GankBeauty) {
            val gankBeauties = ArrayList<String>()


            // map is used only for its side effect of collecting every URL in adapter order.
            data!!.map { gankBeauties.add(it.url) }

            // indexOf returns the first item equal to the tapped one.
            val intent = gallery(data!!.indexOf(item), 2, gankBeauties)
            startActivity(intent)

        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        var timeLabel: TextView

        init {
            imageView = itemView.findViewById(R.id.imageIv)
            timeLabel = itemView.findViewById(R.id.descriptionTv)

            // The listener is attached once per holder and reads the tag when clicked, so a
            // recycled holder opens whichever item it currently shows.
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val beauty = v.getTag(R.id.tag_first) as GankBeauty
                    imageAdapter?.galleryy(beauty)
                }

            })
        }

    }

}
