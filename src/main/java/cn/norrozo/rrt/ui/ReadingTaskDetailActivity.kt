/*
 * Shows one reading item, either a reading task or a school book suggestion, and lets students,
 * parents and teachers browse, praise and reply to the reading comments under it. onCreate parses
 * the input JSON into task, sets the mode and title, wires the shared reply panel and builds a
 * NewPullList whose loadData callback fetches the task or the book and swaps the result into
 * taskDetail. MyAdapter draws row 0 as a header from taskDetail, and every later row is a
 * ReadingComment drawn by ViewHolder, which fetches its praise and reply users on demand. Each
 * action posts a CounterDetail, then changes the local data and redraws instead of reloading. On
 * finish a small JSON summary goes back to the caller.
 */
package cn.norrozo.rrt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.adapter.AeduViewHolder
import cn.norrozo.rrt.adapter.SendNoticeImageAdapter
import cn.norrozo.rrt.data.bean.BookCommentUser
import cn.norrozo.rrt.data.bean.BookItem
import cn.norrozo.rrt.data.bean.CounterDetail
import cn.norrozo.rrt.data.bean.ReadingComment
import cn.norrozo.rrt.data.bean.ReadingDetail
import cn.norrozo.rrt.data.bean.ReadingSuggest
import cn.norrozo.rrt.data.bean.ReadingTask
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.network.Network
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.StringUtils.Companion.format
import cn.norrozo.rrt.utils.StringUtils.Companion.fromHtml
import cn.norrozo.v1.ui.R

class ReadingTaskDetailActivity : BaseActivity(), NewPullList.LoadListener {
    /**
     * Set only inside the two load callbacks. finish sends a suggestion summary only when this is
     * true, so if the book never loaded the caller gets an empty json string.
     */
    private var detailUpdated = false//父界面需要展示内容

    /**
     * Evaluated once, when the activity object is built. Together with
     * taskDetail.commentAvailable() it decides whether the header's write button is shown.
     */
    private val studentMode = UserManager.isStudent() || UserManager.isParent()

    /**
     * Called by NewPullList through LoadListener. The endpoint is chosen from the mode of the
     * parsed input task, not of taskDetail. An input that is neither a task nor a suggestion loads
     * nothing.
     */
    override fun loadData() {
        if (task.isTask())
            loadTask(task.taskId)
        else if (task.isSuggestion())
            loadBook(task.bookId)
    }

    /**
     * Wraps the returned BookItem in a new ReadingDetail marked as a suggestion, so the header can
     * read book fields through taskDetail.book. commentCount is the size of the returned list; for
     * example, 3 comments give 3. A null response throws at the !! below.
     */
    private fun loadBook(bookId: String?) {
        loadHttp(
            Network.getWrongBookApi().bookinfo(bookId),
            object : DataCallback<BookItem?> {
                override fun call(bookItem: BookItem?) {
                    detailUpdated = true
                    val d = ReadingDetail()
                    d.setSuggestion()
                    d.book = bookItem!!
                    d.commentCount = bookItem.commentList.size
                    taskDetail = d
                    pullList.setData(bookItem.commentList)
                }
            })
    }

    /**
     * The server returns a full ReadingDetail. It is marked as a task here, so the header and
     * finish take their task branches. Its readCommentList becomes the row data.
     */
    private fun loadTask(taskId: String?) {
        loadHttp(
            Network.getWrongBookApi().taskInfo(taskId),
            object : DataCallback<ReadingDetail?> {
                override fun call(d: ReadingDetail?) {
                    detailUpdated = true
                    d!!.setTask()
                    d.commentCount = d.readCommentList.size
                    taskDetail = d
                    pullList.setData(d.readCommentList)
                }
            })
    }

    /**
     * Placeholder so the field is never null. onCreate replaces it with a list bound to the
     * content view before any load can run.
     */
    private var pullList = NewPullList<ReadingComment>()
    var adapter: MyAdapter? = null

    /**
     * Everything the header and the counter callbacks read. It starts empty with only its mode set
     * in onCreate, and each successful load replaces it whole.
     */
    var taskDetail = ReadingDetail()

    //读任务 精彩描述 读后感受 评论点赞排行
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_task_detail)
        val json = intent.getStringExtra("json")
        // task keeps the caller's input: its mode picks the title and endpoint, and its ids are
        // used in loadData and finish.
        task = JasonParsons.parseToObject(json, ReadingDetail::class.java)
        // The mode must be set on taskDetail before the list exists, because the header row may be
        // drawn before the first load returns and it branches on taskDetail's mode.
        if (task.isTask()) {
            taskDetail.setTask()
            setMyTitle("检查阅读任务")
        } else if (task.isSuggestion()) {
            taskDetail.setSuggestion()
            setMyTitle("学校阅读推荐")
        }
        prepareInput()
        // The activity registers itself as the LoadListener, so the list calls loadData when it
        // needs rows.
        pullList = NewPullList<ReadingComment>(
            findViewById<View>(android.R.id.content),
            this,
            true,
            10
        )
        //无数据的时候显示的字样
        pullList.setEmptyMessage("暂时还未有学生进行阅读哦~")
        adapter = MyAdapter(activity)
        pullList.setAdapter(adapter)
        // Starts from an empty list and asks it to refresh. onActivityResult repeats this call
        // after a new comment is written.
        pullList.clearAndrefresh()
    }


    /**
     * Unlike taskDetail, this object is never replaced after onCreate.
     */
    private var task = ReadingDetail()

    /**
     * The result JSON has three cases. A loaded suggestion returns a ReadingSuggest with bookId,
     * commentCount and starLevel. A task whose book is marked isComment returns a ReadingTask
     * carrying only taskId. Every other case returns an empty string. RESULT_OK is set in all
     * three cases, including a plain back press.
     */
    override fun finish() {
        val i = Intent()
        var json = ""
        if (task.isSuggestion()) {
            if (detailUpdated) {
                val suggest = ReadingSuggest()
                suggest.bookId = taskDetail.book.bookId
                suggest.commentCount = taskDetail.commentCount
                suggest.starLevel = taskDetail.book.starLevel
                json = suggest.toString()
            }
        }
        if (task.isTask()) {
            if (taskDetail.book.isComment
            ) {
                val t = ReadingTask()
                t.taskId = task.taskId
                json = t.toString()
            }
        }
        i.putExtra("json", json)
        setResult(RESULT_OK, i)
        super.finish()
    }

    /**
     * Only a successful return from the comment editor opened by the write button triggers a full
     * reload, which makes the new comment appear.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_COMMENT) {
                pullList.clearAndrefresh()
            }
        }
    }

    /**
     * Posts a counter on the current book: 1 means want to read, 2 means already read. On success
     * the local count rises by one instead of being fetched again; for example, wantReadCount 5
     * becomes 6. Then the whole list redraws so the header shows it. Any other type posts but
     * changes nothing locally.
     */
    fun submitCounter(type: Int) {
        val counterDetail = CounterDetail()
        counterDetail.objectType = type
        counterDetail.objectId = taskDetail.book.bookId
        loadHttp(
            Network.getWrongBookApi().submitCounter(counterDetail),
            object : DataCallback<Any?> {
                override fun call(o: Any?) {
                    // 1: want to read, 2: already read
                    if (type == 1) {
                        taskDetail.book.wantReadCount++
                    } else if (type == 2) {
                        taskDetail.book.isReadCount = taskDetail.book.isReadCount + 1
                    }
                    if (adapter != null) adapter!!.notifyDataSetChanged()
                }
            })
    }

    /**
     * Sends a reply to one reading comment with objectType 4, the same type that ViewHolder uses
     * to fetch reply users. The panel and keyboard close before the request. On success the input
     * is cleared and the current user is appended to p.commentUsers with the text. Only that
     * comment's row is redrawn. The text is sent as typed, without trimming.
     */
    private fun comment(p: ReadingComment, text: String) {
        hideInput()
        val counterDetail = CounterDetail()
        counterDetail.objectId = p.bookCommentId
        counterDetail.objectType = 4
        counterDetail.content = text
        loadHttp(
            Network.getWrongBookApi().submitCounter(counterDetail),
            object : DataCallback<Any?> {
                override fun call(o: Any?) {
                    findViewById<EditText>(R.id.commentText).setText("")
                    val user = BookCommentUser()
                    user.userId = UserManager.getMyId()
                    user.userName = UserManager.getMyName()
                    user.comment = text
                    p.commentUsers.add(user)
                    if (adapter != null) adapter!!.update(p)
                }
            })
    }

    /**
     * The reply panel is shared by all rows. action_comment in ViewHolder stores the target
     * ReadingComment in the panel's tag_first, and the send button reads it back from there.
     */
    private fun prepareInput() {
        findViewById<TextView>(R.id.send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val p =
                    findViewById<LinearLayout>(R.id.commentPanel).getTag(R.id.tag_first) as ReadingComment
                val eText = findViewById<EditText>(R.id.commentText)
                val text = eText.text.toString()
                // Blank or whitespace-only text returns without a request and leaves the panel
                // open.
                if (text.isBlank()) return
                comment(p, text)
            }
        })
        // Tapping container_blank or the panel itself closes the input in the same way as a send.
        findViewById<View>(R.id.container_blank).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideInput()
            }
        })
        findViewById<EditText>(R.id.commentText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val eText = findViewById<EditText>(R.id.commentText)
                val comment = eText.text.toString()
                // Only the send button's background follows the text. The click handler ignores
                // blank text.
                if (comment.trim().isBlank()) {
                    findViewById<TextView>(R.id.send).setBackgroundResource(R.drawable.new_send_btn_disabled)
                } else {
                    findViewById<TextView>(R.id.send).setBackgroundResource(R.drawable.new_send_btn)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<LinearLayout>(R.id.commentPanel).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                hideInput()
            }
        })
    }

    /**
     * Hides the panel and the keyboard. The target comment stays in the panel's tag until
     * action_comment sets a new one.
     */
    private fun hideInput() {
        val panel = findViewById<LinearLayout>(R.id.commentPanel)
        panel.visibility = View.GONE
        hideKeyboard()
    }

    /**
     * One holder per inflated row view, kept in the view's tag_first and reused as rows recycle.
     * imageSize is computed once in init so that four thumbnails fit across a row.
     */
    inner class ViewHolder(view: View) : AeduViewHolder<ReadingComment>(view) {
        var imageAdapter: SendNoticeImageAdapter? = null
        var imageSize = 0
        var gridHeight = 0
        /**
         * The praise and reply buttons get the current comment as their tag. Their listeners are
         * attached once in init, so after recycling they act on whatever comment the row shows
         * now. The header container is hidden because the header uses the same layout.
         */
        override fun display(t: ReadingComment) {
            super.display(t)
            itemContainer.findViewById<View>(R.id.action_praise)
                .setTag(R.id.tag_first, t)
            itemContainer.findViewById<View>(R.id.action_comment)
                .setTag(R.id.tag_first, t)
            itemContainer.findViewById<View>(R.id.container_detail).visibility = View.GONE
            itemContainer.findViewById<View>(R.id.container_comment).visibility =
                View.VISIBLE
            GlideTools.avatar(
                glide,
                itemContainer.findViewById<ImageView>(R.id.avatar),
                t.userId
            )
            // The recommender label appears only in suggestion mode and only on comments flagged
            // isRecommand. It is hidden otherwise, so a recycled row does not keep it.
            if (taskDetail.isSuggestion() && t.isRecommand) itemContainer.findViewById<TextView>(
                R.id.label_suggester
            ).setVisibility(View.VISIBLE) else itemContainer.findViewById<TextView>(R.id.label_suggester)
                .setVisibility(View.GONE)
            itemContainer.findViewById<TextView>(R.id.text_user_name).text =
                t.userName
            itemContainer.findViewById<TextView>(R.id.text_user_class).text =
                t.classAlias
            val html = format(
                "<b>精彩词句：</b><br><p style=\"background-color: #edeeef\">%s</p><br><b>读后感受：</b><br>%s",
                t.wonderfulContent,
                t.readFeel
            )
            itemContainer.findViewById<TextView>(R.id.text_body_good).text =
                t.wonderfulContent
            itemContainer.findViewById<TextView>(R.id.text_body_feel).text =
                t.readFeel
            itemContainer.findViewById<TextView>(R.id.text_star).text =
                format("%d分", t.starLevel)
            itemContainer.findViewById<TextView>(R.id.text_time).text =
                t.createTime
            // With no replies, the label has no number. With, for example, 2 repliers it reads
            // with a 2, and each reply adds one "name：comment" line ending in a newline.
            var commentCountStr = "评论 "
            var commentUsersStr = ""
            if (t.commentUsers.isNotEmpty()) {
                commentCountStr = format("评论 %d", t.commentUsers.size)
                val sb = StringBuffer()
                for (temp in t.commentUsers) {
                    sb.append(
                        format(
                            "%s：%s\n",
                            temp.userName,
                            temp.comment
                        )
                    )
                }
                commentUsersStr = sb.toString()
            }
            // Praise names are joined with "、" and no leading separator; for example, A then B
            // gives "A、B", followed by the fixed suffix.
            var praiseCountStr = "赞 "
            var praiseUersStr = ""
            if (t.praiseUsers.isNotEmpty()) {
                praiseCountStr = format("赞 %d", t.praiseUsers.size)
                val sb = StringBuffer()
                for (temp in t.praiseUsers) {
                    if (sb.isNotEmpty()) {
                        sb.append("、")
                    }
                    sb.append(temp.userName)
                }
                praiseUersStr = format("%s点赞", sb.toString())
            }
            itemContainer.findViewById<TextView>(R.id.text_comment_count).text =
                format("%s %s", praiseCountStr, commentCountStr)
            // Praise names and reply lines each get a line when both exist. Otherwise whichever
            // one exists is shown, or the text is cleared so a recycled row keeps no old text.
            if (praiseUersStr.isNotEmpty() && commentUsersStr.isNotEmpty()) {
                itemContainer.findViewById<TextView>(R.id.text_comment).text =
                    format("%s\n%s", praiseUersStr, commentUsersStr)
            } else if (praiseUersStr.isNotEmpty()) {
                itemContainer.findViewById<TextView>(R.id.text_comment).text =
                    praiseUersStr
            } else if (commentUsersStr.isNotEmpty()) {
                itemContainer.findViewById<TextView>(R.id.text_comment).text =
                    commentUsersStr
            } else itemContainer.findViewById<TextView>(R.id.text_comment).text = ""
            // Praise users (type 3) are fetched only while praiseUserLoaded is false. The callback
            // sets the flag before update(t) redraws the row, so the redraw's second display call
            // does not fetch again. The fetched list replaces any local entries, and a null result
            // throws at the !!.
            if (t.praiseUserLoaded.not()) {
                http(
                    Network.getWrongBookApi().recordUserList(t.bookCommentId, 3),
                    object : DataCallback<List<BookCommentUser>?> {
                        override fun call(result: List<BookCommentUser>?) {
                            t.praiseUserLoaded = true
                            t.praiseUsers.clear()
                            t.praiseUsers.addAll(result!!)
                            if (adapter != null) adapter!!.update(t)
                        }
                    })
            }
            // Reply users (type 4) follow the same one-time fetch with their own flag. The list is
            // replaced, not merged, so replies added locally before the response are dropped.
            if (t.commentUserLoaded.not()) {
                http(
                    Network.getWrongBookApi().recordUserList(t.bookCommentId, 4),
                    object : DataCallback<List<BookCommentUser>?> {
                        override fun call(result: List<BookCommentUser>?) {
                            t.commentUserLoaded = true
                            t.commentUsers.clear()
                            t.commentUsers.addAll(result!!)
                            if (adapter != null) adapter!!.update(t)
                        }
                    })
            }
            showImages(t)
        }

        /**
         * imagePath is a comma-separated list of paths. An empty string hides the grid. Each
         * holder creates its image adapter once and gives it a new list on later rows.
         */
        private fun showImages(t: ReadingComment) {
            if (t.imagePath.isEmpty()) {
                itemContainer.findViewById<View>(R.id.images).visibility = View.GONE
            } else {
                val images = t.imagePath.split(",").toMutableList()
                if (imageAdapter == null) {
                    imageAdapter = SendNoticeImageAdapter(
                        activity, images, glide
                    )
                    itemContainer.findViewById<GridView>(R.id.images).adapter = imageAdapter
                } else if (imageAdapter != null) {
                    imageAdapter!!.setList(images)
                }
                itemContainer.findViewById<GridView>(R.id.images).onItemClickListener =
                    object : AdapterView.OnItemClickListener {
                        override fun onItemClick(
                            parent: AdapterView<*>,
                            view: View,
                            position: Int,
                            id: Long
                        ) {
                            // The path list comes from the clicked cell's tag_second, not from
                            // this row's images. The position selects which image the gallery
                            // opens first.
                            val imgs = view.getTag(R.id.tag_second) as List<String>
                            val intent = gallery(position, 2, imgs)
                            startActivity(intent)
                        }
                    }
                if (imageAdapter != null) {
                    imageAdapter!!.setItemWidth(imageSize)
                }
                // The grid gets an explicit height that covers every row of four. For example, 5
                // images give 5/4 = 1 plus 1 for the remainder, so 2 rows, and the height is
                // (imageSize + 16dp in px) × 2.
                val rowPadding = DensityUtil.dp2px(8f) * 2
                var row = images.size / 4
                if (images.size % 4 > 0) {
                    row += 1
                }
                gridHeight = (imageSize + rowPadding) * row
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    gridHeight
                )
                itemContainer.findViewById<GridView>(R.id.images).layoutParams =
                    params
                itemContainer.findViewById<View>(R.id.images).visibility = View.VISIBLE
            }
        }

        /**
         * imageSize is the screen width minus 20dp of padding and 10dp of margin, divided by 4.
         * For example, at 1080px and density 3: (1080 − 60 − 30) / 4 = 247 with integer division.
         * gridHeight starts as one row and is recomputed in showImages.
         */
        init {
            val padding = DensityUtil.dip2px(activity, 10f) * 2
            val margin = DensityUtil.dip2px(activity, 5f) * 2
            imageSize = (DensityUtil.screenWidth - padding - margin) / 4
            val rowPadding = DensityUtil.dp2px(8f) * 2
            gridHeight = imageSize + rowPadding
            // Praise posts objectType 3 for the comment in the button's tag. On success the
            // current user is appended to praiseUsers, and only that comment's row is redrawn.
            itemContainer.findViewById<View>(R.id.action_praise)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val counterDetail = CounterDetail()
                        val p = v.getTag(R.id.tag_first) as ReadingComment
                        counterDetail.objectId = p.bookCommentId
                        counterDetail.objectType = 3
                        loadHttp(
                            Network.getWrongBookApi().submitCounter(counterDetail),
                            object : DataCallback<Any?> {
                                override fun call(o: Any?) {
                                    val user = BookCommentUser()
                                    user.userId = UserManager.getMyId()
                                    user.userName = UserManager.getMyName()
                                    p.praiseUsers.add(user)
                                    if (adapter != null) adapter!!.update(p)
                                }
                            })
                    }
                })
            // Stores the comment as the reply target on the shared panel, focuses the input, shows
            // the keyboard, then makes the panel visible. The send handler in prepareInput
            // completes the reply.
            itemContainer.findViewById<View>(R.id.action_comment)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val p = v.getTag(R.id.tag_first) as ReadingComment
                        this@ReadingTaskDetailActivity.findViewById<EditText>(R.id.commentText).requestFocus()
                        val imm =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        this@ReadingTaskDetailActivity.findViewById<LinearLayout>(R.id.commentPanel).setTag(
                            R.id.tag_first,
                            p
                        )
                        imm.showSoftInput(this@ReadingTaskDetailActivity.findViewById(R.id.commentText), 0)
                        this@ReadingTaskDetailActivity.findViewById<View>(R.id.commentPanel).visibility = View.VISIBLE
                    }
                })
        }
    }

    /**
     * Position 0 is the header, and position n ≥ 1 shows list item n − 1; for example, position 3
     * shows getItem(2). Every row comes from item_task_detail with a ViewHolder in its tag. A view
     * that showed a comment can be reused as the header and the other way round, because
     * showHeader and display each switch container_detail and container_comment.
     */
    inner class MyAdapter(context: Context) : AeduAdapter<ReadingComment>(context) {
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView: View? = convertView
            val holder: ViewHolder
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_task_detail, null)
                holder = ViewHolder(convertView)
                convertView.setTag(R.id.tag_first, holder)
            } else {
                holder = convertView.getTag(R.id.tag_first) as ViewHolder
            }
            if (position == 0) {
                showHeader(convertView)
            } else {
                holder.display(getItem(position - 1))
            }
            return convertView
        }

        // the first row is the book header
        override fun getCount(): Int {
            // One extra row for the header, so the book details show even when there are no
            // comments.
            return list.size + 1
        }

        /**
         * Redrawn on every notifyDataSetChanged, so it always reflects the current taskDetail. A
         * count of 1 means no comment rows, which shows the empty text.
         */
        private fun showHeader(convertView: View?) {
            convertView!!.findViewById<View>(R.id.container_detail).visibility = View.VISIBLE
            convertView.findViewById<View>(R.id.container_comment).visibility = View.GONE
            GlideTools.show(
                glide,
                convertView.findViewById<ImageView>(R.id.image_cover),
                taskDetail.book.cover
            )
            convertView.findViewById<TextView>(R.id.text_name).text = taskDetail.book.name
            convertView.findViewById<TextView>(R.id.text_empty).visibility =
                if (count == 1) View.VISIBLE else View.GONE
            (convertView.findViewById<TextView>(R.id.text_author)).text =
                format("作者：%s", taskDetail.book.author)
            // Suggestion mode hides the task-only time and request fields and shows the star
            // block. The star loop walks the id range star_1..star_5 and relies on those ids being
            // consecutive. With starLevel 3, star_1 to star_3 are filled and star_4 and star_5 are
            // empty.
            if (taskDetail.isSuggestion()) {
                convertView.findViewById<View>(R.id.text_start_time).visibility = View.GONE
                convertView.findViewById<View>(R.id.text_end_time).visibility = View.GONE
                convertView.findViewById<View>(R.id.text_request_time).visibility = View.GONE
                convertView.findViewById<View>(R.id.text_request_text).visibility = View.GONE
                convertView.findViewById<View>(R.id.container_star).visibility = View.VISIBLE
                (convertView.findViewById<TextView>(R.id.text_star_)).text =
                    format("%d分", taskDetail.book.starLevel)
                val starCount = taskDetail.book.starLevel
                for (i in R.id.star_1..R.id.star_5) {
                    val starView = convertView.findViewById<ImageView>(i)
                    if (i < R.id.star_1 + starCount) {
                        starView.setImageResource(R.drawable.star_10)
                    } else {
                        starView.setImageResource(R.drawable.star_0)
                    }
                }
            }
            (convertView.findViewById<TextView>(R.id.text_start_time)).text =
                fromHtml(
                    format(
                        "发布时间：<font color='#3bd36c'>%s</font>",
                        taskDetail.startTime
                    )
                )
            (convertView.findViewById<TextView>(R.id.text_end_time)).text =
                fromHtml(
                    format(
                        "结束时间：<font color='#3bd36c'>%s</font>",
                        taskDetail.endTime
                    )
                )
            (convertView.findViewById<TextView>(R.id.text_request_time)).text = format(
                "%d天可读完（建议每天读%d分钟）",
                taskDetail.readDay,
                taskDetail.dayMinute
            )
            // 80 characters is the fold limit. The toggle appears if either the task body or the
            // book remark is longer, and one flag on taskDetail expands or collapses both at once.
            // Tapping it redraws the whole list.
            if (taskDetail.body.length > 80 || taskDetail.book.remark.length > 80) {
                convertView.findViewById<View>(R.id.action_expand).visibility = View.VISIBLE
                if (taskDetail.descexpaneded) {
                    convertView.findViewById<ImageView>(R.id.action_expand).setImageResource(R.drawable.expand_up)
                } else {
                    convertView.findViewById<ImageView>(R.id.action_expand).setImageResource(R.drawable.expand_down)
                }
                convertView.findViewById<View>(R.id.action_expand)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            taskDetail.descexpaneded = !taskDetail.descexpaneded
                            if (adapter != null) adapter!!.notifyDataSetChanged()
                        }
                    })
            } else convertView.findViewById<View>(R.id.action_expand).visibility = View.GONE
            // Collapsed text keeps the first 80 characters; for example, a 120-character body
            // shows characters 0 to 79. A body of 80 or fewer characters is always shown in full.
            if (taskDetail.body.length <= 80) {
                (convertView.findViewById<TextView>(R.id.text_request_text)).text =
                    format("任务要求\n%s", taskDetail.body)
            } else if (taskDetail.descexpaneded) {
                (convertView.findViewById<TextView>(R.id.text_request_text)).text =
                    format("任务要求\n%s", taskDetail.body)
            } else {
                (convertView.findViewById<TextView>(R.id.text_request_text)).text =
                    format("任务要求\n%s", taskDetail.body.substring(0, 80))
            }
            if (taskDetail.book.remark.length <= 80) {
                (convertView.findViewById<TextView>(R.id.text_description)).text =
                    taskDetail.book.remark
            } else if (taskDetail.descexpaneded) {
                (convertView.findViewById<TextView>(R.id.text_description)).text =
                    taskDetail.book.remark
            } else {
                (convertView.findViewById<TextView>(R.id.text_description)).text =
                    taskDetail.book.remark.subSequence(0, 80)
            }
            // In task mode, teachers see completed/total counts and can tap them to open
            // TaskResponseGridActivity for this taskId. Students and parents get container_extra
            // hidden. Other roles leave its visibility as the reused view had it.
            var v: View? = null
            if (taskDetail.isTask()) {
                v = convertView.findViewById(R.id.container_check)
                v!!.visibility = View.VISIBLE
                convertView.findViewById<View>(R.id.container_suggest).visibility = View.GONE
                if (UserManager.isTeacher()) {
                    v = convertView.findViewById(R.id.container_extra)
                    v!!.visibility = View.VISIBLE
                    (convertView.findViewById<TextView>(R.id.text_count)).text =
                        fromHtml(
                            format(
                                "<font color='#3bd36c'>%d人完成</font>/%d",
                                taskDetail.submitUserCount,
                                taskDetail.totalUserCount
                            )
                        )
                    convertView.findViewById<View>(R.id.text_count)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                startActivity(
                                    Intent(
                                        activity,
                                        TaskResponseGridActivity::class.java
                                    )
                                        .putExtra("taskId", taskDetail.taskId)
                                )
                            }
                        })
                } else if (UserManager.isStudent() || UserManager.isParent()) {
                    v = convertView.findViewById(R.id.container_extra)
                    v!!.visibility = View.GONE
                }
            } else if (taskDetail.isSuggestion()) {
                // Suggestion mode shows the want-to-read and already-read counters from
                // taskDetail.book and wires them to submitCounter(1) and submitCounter(2).
                convertView.findViewById<View>(R.id.container_extra).visibility = View.VISIBLE
                convertView.findViewById<View>(R.id.container_suggest).visibility = View.VISIBLE
                convertView.findViewById<View>(R.id.container_check).visibility = View.GONE
                (convertView.findViewById<TextView>(R.id.text_want)).text =
                    format("想读 %d", taskDetail.book.wantReadCount)
                (convertView.findViewById<TextView>(R.id.text_already)).text =
                    format("读过 %d", taskDetail.book.isReadCount)
                convertView.findViewById<View>(R.id.container_want)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            submitCounter(1)
                        }
                    })
                convertView.findViewById<View>(R.id.label_description).visibility =
                    View.GONE
                convertView.findViewById<View>(R.id.container_already)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            submitCounter(2)
                        }
                    })
            }
            // INVISIBLE keeps the button's space in the layout. It shows only for students or
            // parents when taskDetail allows comments.
            convertView.findViewById<TextView>(R.id.action_write).visibility =
                if (taskDetail.commentAvailable() && studentMode) View.VISIBLE else View.INVISIBLE
            // Sends the comment editor only the mode and the matching id, the bookId or the
            // taskId. The result comes back through onActivityResult under REQUEST_COMMENT.
            convertView.findViewById<View>(R.id.action_write)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val readDetail = ReadingDetail()
                        if (taskDetail.isSuggestion()) {
                            readDetail.setSuggestion()
                            readDetail.bookId = taskDetail.book.bookId
                        } else if (taskDetail.isTask()) {
                            readDetail.setTask()
                            readDetail.taskId = taskDetail.taskId

                        }
                        startActivityForResult(
                            Intent(activity, StudentReadingCommentActivity::class.java)
                                .putExtra("json", readDetail.toString()),
                            REQUEST_COMMENT
                        )
                    }
                })
        }

        /**
         * Type 0 is the header and type 1 is a comment row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else 1
        }
    }

    companion object {
        /**
         * Request code for the comment editor; onActivityResult reloads the list only when this
         * code returns RESULT_OK.
         */
        private const val REQUEST_COMMENT = 2008
    }
}
