/*
 * Runs a one-to-one or group chat screen on the JMessage IM client. It resolves the contact or
 * group members from the local database and the server, opens the matching conversation, pages
 * stored messages into a list, and sends text, image, audio and video messages. Media is
 * compressed or recorded, then uploaded through QiniuUtils, and MessageManager wraps the returned
 * key into an AeduChat whose JSON travels in the "extras" field of a TextContent. Setup runs in a
 * fixed order: initContact, then member loading, then initChat, which builds the views before it
 * opens the conversation. Failed sends wait in waitToSends and go out again when a JMessage login
 * event arrives, while the inner MyAdapter draws each message as a left or right bubble, plays
 * media and offers copy and delete.
 */
package cn.norrozo.rrt.ui.im

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import cn.norrozo.rrt.adapter.AeduAdapter
import cn.norrozo.rrt.data.bean.AeduChat
import cn.norrozo.rrt.data.bean.AudioRecordModel
import cn.norrozo.rrt.data.bean.ContactGroupMemberModel
import cn.norrozo.rrt.data.bean.QiniuItem
import cn.norrozo.rrt.data.bean.UserModel
import cn.norrozo.rrt.data.db.DBManager
import cn.norrozo.rrt.data.db.DataCallback
import cn.norrozo.rrt.data.transfer.ChatAite
import cn.norrozo.rrt.data.transfer.User
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.contact.DiscussionGroupActivity
import cn.norrozo.rrt.ui.contact.SystemGroupActivity
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment
import cn.norrozo.rrt.ui.im.scrawl.TuyaActivity
import cn.norrozo.rrt.ui.manager.Bus
import cn.norrozo.rrt.ui.manager.GroupManager
import cn.norrozo.rrt.ui.manager.RequestCode
import cn.norrozo.rrt.ui.manager.UserManager
import cn.norrozo.rrt.ui.widget.BasePopupPanel
import cn.norrozo.rrt.ui.widget.FacePanel
import cn.norrozo.rrt.ui.widget.MyTitle
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView
import cn.norrozo.rrt.utils.AudioPlayer
import cn.norrozo.rrt.utils.DensityUtil
import cn.norrozo.rrt.utils.Echo
import cn.norrozo.rrt.utils.FaceUtils
import cn.norrozo.rrt.utils.FileUtil
import cn.norrozo.rrt.utils.GlideTools
import cn.norrozo.rrt.utils.JasonParsons
import cn.norrozo.rrt.utils.SharedPreferences
import cn.norrozo.rrt.utils.StringUtils
import cn.norrozo.rrt.utils.TimeUtils
import cn.norrozo.rrt.utils.camera.CameraUtils
import cn.norrozo.rrt.utils.camera.ImageInfo
import cn.norrozo.rrt.utils.video.QiniuUtils
import cn.norrozo.v1.ui.R
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.event.OfflineMessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.eventbus.EventBus
import cn.jpush.im.api.BasicCallback
import java.io.File
import java.util.Collections
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Hosts one chat. The ChatAite extra decides whether it runs as a single chat or as one of the
 * group kinds, and most later steps branch on that.
 */
class ChatActivity : BaseActivity() {

    /**
     * Stays null until a single or group conversation is created. While it is null, the send, load
     * and resume paths return early or log in again.
     */
    private var conversation: Conversation? = null
    /**
     * Group members keyed by user id. The map is rebuilt from the database only when the query
     * returns more than one row, and it is read when titling groups, naming senders and building
     * the member JSON.
     */
    private var groupMembers: MutableMap<Long, ContactGroupMemberModel>? = null
    lateinit var chatAite: ChatAite
    lateinit var pullList: PullToRefreshListView
    /**
     * Tracks whether the press-to-speak button has replaced the text field; clickAudio flips it.
     */
    private var isAudioShow: Boolean = false
    private var adapter: MyAdapter? = null
    lateinit var inputContent: EditText
    private lateinit var audioButton: ImageButton
    lateinit var sendButton: Button
    lateinit var plusFuntions: ImageButton
    private lateinit var faceSwitchBtn: ImageButton
    private lateinit var facePanel: FacePanel
    lateinit var plusArea: LinearLayout
    private var isFaceShow: Boolean = false
    private var audioRecordFragment: AudioRecordFragment? = null
    private lateinit var audioPlayer: AudioPlayer
    private lateinit var speakByPress: TextView
    /**
     * Duration reported by the last finished recording. It is passed along as the label of the
     * uploaded audio key.
     */
    private var recordingTime: Int = 0
    var lastInput: String? = null
    /**
     * True when the last history page came back full, meaning exactly pageSize parsed items.
     */
    var hasMoreData: Boolean = false
    var waitAt: Boolean = false
    /**
     * Created in onJmessageLogined. onActivityResult checks it for null before asking whether a
     * result came from the camera.
     */
    private var cameraUtils: CameraUtils? = null
    /**
     * Queue of picked or captured images. sendImage takes them one at a time, and the next one
     * starts only after the previous message sends successfully or fails to compress.
     */
    private lateinit var chooseImages: MutableList<ImageInfo>
    lateinit var handler: Handler
    /**
     * The view whose click led to checkPermissions. That method dispatches on its id, so it must
     * be set before the call.
     */
    internal var clickView: View? = null

    /**
     * Page size used both for history paging and for the debug page label in each row.
     */
    private val pageSize = 10

    /**
     * Builds the fields that later callbacks use (the image queue, the audio player and the
     * handler) before onJmessageLogined starts the contact and group lookups.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needLogin = true
        addScreenStat("聊天")

        chooseImages = ArrayList()
        audioPlayer = AudioPlayer(activity)
        handler = Handler()
        onJmessageLogined()
    }

    /**
     * Also runs again from onGreenboot when a JMessage login arrives while no conversation exists,
     * so the content view and title are set again before initContact restarts. The cast throws if
     * the intent carries no ChatAite under GroupManager.Key_Group.
     */
    private fun onJmessageLogined() {
        chatAite = intent.getSerializableExtra(GroupManager.Key_Group) as ChatAite
        this.cameraUtils = CameraUtils(this.activity)
        setContentView(R.layout.activity_chat)
        myTitle = findViewById(R.id.title)
        myTitle!!.setOnBackListener(activity)
        setParentTitle()
        initContact()
    }

    /**
     * Re-enters the conversation only once one exists, and writes the current chat under the
     * "active_chat" cache key. onPause clears that key, so together they mark which chat is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        if (conversation != null) {
            SharedPreferences.writeCache("active_chat", chatAite)
            if (chatAite!!.isSingle) {
                JMessageClient.enterSingleConversation(chatAite!!.jmUserName)
            } else {
                JMessageClient.enterGroupConversation(GroupManager.jmessageGroupId(chatAite!!.id))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        JMessageClient.unRegisterEventReceiver(this)
    }

    /**
     * Single chats check the local contact first: an invalid record moves the lookup to the server
     * through getUserById, and a valid one goes straight to initSingleChat. Discussion, notice and
     * system groups read members from the database and start a remote refresh at the same time.
     * Any other kind initializes nothing.
     */
    internal fun initContact() {
        if (chatAite!!.isSingle) {
            val key = chatAite!!.id!!
            val callback = object : DataCallback<ContactModel> {
                override fun call(model: ContactModel?) {
                    // The database callback can arrive after the activity is no longer active;
                    // this guard stops views from being built then.
                    if (active) {
                        if (model!!.isInvalid) {
                            getUserById(StringUtils.parseLong(key))
                        } else
                            initSingleChat()
                    }
                }
            }
            DBManager.queryContactById(callback, StringUtils.parseLong(key))
        } else if (chatAite!!.isDiscussion || chatAite!!.isNotice || chatAite!!.isSystem) {
            // The database read can open the chat right away, while the refresh started next can
            // reload members again once the server answers.
            loadGroupMembersFromDB(chatAite!!.id!!)
            updateGroupMembers()
        }
    }

    /**
     * Picks the refresh call. A newly created group passes its remote id, discussion and notice
     * groups refresh as discussions, and any other group refreshes its member list by id and name.
     * Each path reports a Long to onGroupSynced.
     */
    private fun updateGroupMembers() {
        chatAite?.apply {
            if (newCreated) {
                GroupManager.updateDiscussionGroup(id, object : DataCallback<Long> {
                    override fun call(t: Long?) {
                        onGroupSynced(t!!)
                    }
                }, remoteGroupId)
                return
            }
            if (isDiscussion || isNotice) {
                GroupManager.updateDiscussionGroup(id, object : DataCallback<Long> {
                    override fun call(t: Long?) {
                        onGroupSynced(t!!)
                    }
                })
                return
            }
            GroupManager.updateSystemGroupMembers(id, name, object : DataCallback<Long> {
                override fun call(t: Long?) {
                    onGroupSynced(t!!)
                }
            })
        }
    }

    /**
     * Maps the refresh result. Above 1 reloads members from the database on the UI thread, 0 is a
     * sync failure, -1 is a load error and -2 is a dissolved group; exactly 1 and other negatives
     * only hide the loading state. For example, a result of 5 reloads members, and that reload
     * calls initChat if no conversation exists yet.
     */
    private fun onGroupSynced(result: Long) {
        cancelLoading()
        if (result > 1) {
            runOnUiThread { loadGroupMembersFromDB(chatAite!!.id!!) }
        } else if (result == 0L) {
            onGroupSyncFailure()
        } else if (result == -1L) {
            onGroupError()
        } else if (result == -2L) {
            onGroupExit()
        }
    }

    /**
     * Posts initChat to the UI thread, so the view work runs there whichever thread the caller is
     * on.
     */
    fun initSingleChat() {
        runOnUiThread { initChat() }
    }

    /**
     * initView must run before the conversation is opened, because loadHistory reads adapter.count
     * and the adapter is created in initView.
     */
    private fun initChat() {
        if (!active) return
        initView()
        if (chatAite!!.isSingle)
            initSingleConversation()
        else
            initGroupConversation()
    }
    /**
     * With no conversation, it shows the error container and asks UserManager to log in to
     * JMessage. The resulting login event reaches onGreenboot, which retries the setup.
     */
    private fun showError() {
        findViewById<View>(R.id.container_error).visibility = if (conversation == null) View.VISIBLE else View.GONE
        if(conversation==null)UserManager.loginJMessage()
    }

    /**
     * Creating the conversation can return null. In that case only the error view and the login
     * request happen, and no history is loaded.
     */
    private fun initSingleConversation() {
        conversation = Conversation.createSingleConversation(chatAite!!.jmUserName)
        showError()
        if (conversation != null) {
            JMessageClient.enterSingleConversation(chatAite!!.jmUserName)
            conversation!!.resetUnreadCount()
            loadHistory(true)
        }
    }

    /**
     * A jmGroupId of 0 means it is not known yet, so it is looked up through GroupManager. A
     * positive id opens the conversation; otherwise syncGroup asks the server and calls back here
     * with the new id. After opening, the unread count resets, history loads and chats waiting
     * from failed sends go out.
     */
    private fun initGroupConversation() {
        val group = chatAite!!
        if (group.jmGroupId == 0L)
            group.jmGroupId = GroupManager.jmessageGroupId(group.id)
        if (group.jmGroupId > 0L) {
            conversation = Conversation.createGroupConversation(group.jmGroupId)
            showError()
        } else
            syncGroup()
        if (this.conversation != null) {
            this.conversation!!.resetUnreadCount()
            JMessageClient.enterGroupConversation(group.jmGroupId)
            loadHistory(true)
            sendWaitList()
        }
    }

    /**
     * Sends the member ids, as strings, to GroupManager.checkGroupChange, and returns quietly when
     * there are no members. A positive id that differs from the stored one is saved and
     * initGroupConversation runs again. The same id changes nothing, and zero or below shows a
     * toast and closes the screen.
     */
    private fun syncGroup() {
        val userNames = ArrayList<String>()
        for (number in groupMembers!!.keys) {
            userNames.add(number.toString())
        }
        if (userNames.isEmpty()) return
        GroupManager.checkGroupChange(chatAite!!.id, chatAite!!.name, userNames, object : DataCallback<Long> {
            override fun call(t: Long?) {
                Echo.api("sync group callback id:%d", t!!)
                if (t > 0L) {
                    if (t != chatAite!!.jmGroupId) {
                        chatAite!!.jmGroupId = t
                        initGroupConversation()
                    }
                } else {
                    toast("获取群组信息失败，请稍后再试")
                    finish()
                }
            }
        })
    }

    /**
     * Pages backwards from the newest message, using the adapter count as the offset: with 20 rows
     * shown, it asks for the next 10 past those 20. The page is reversed before parsing. Messages
     * without an "extras" JSON are skipped, so hasMoreData counts parsed items, not fetched ones.
     * A firstPage call appends and scrolls to the bottom, while other calls prepend an older page.
     */
    fun loadHistory(firstPage: Boolean) {
        if (conversation == null) return
        var messages = conversation!!.getMessagesFromNewest(adapter!!.count, pageSize)
        if (messages != null) {
            Collections.reverse(messages)
            val items = ArrayList<UIMessage>()
            for (message in messages) {
                val extra = message.content.getStringExtra("extras")
                if (TextUtils.isEmpty(extra))
                    continue
                val chat = JasonParsons.parseToObject(extra, AeduChat::class.java)
                val uiMessage = UIMessage(chat!!, message.id)
                items.add(uiMessage)
            }
            hasMoreData = items.size == pageSize
            addItemsToList(items, firstPage)
        }
    }

    private fun onGroupSyncFailure() {
        toast("正在同步群组，请稍后再试")
        finish()
    }

    /**
     * Marks the group removed before back(), so the caller that receives the result sees it as
     * gone.
     */
    private fun onGroupExit() {
        toast("群组已解散！")
        chatAite!!.removed = true
        back()
    }

    /**
     * Returns the possibly changed ChatAite as "group" with RESULT_OK, which lets callers learn
     * that the group was removed.
     */
    private fun back() {
        val data = Intent()
        data.putExtra("group", chatAite)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * The loading indicator starts here, and UserByIdCallback receives this activity so it can
     * report back.
     */
    private fun getUserById(userId: Long) {
        startLoading()
        UserManager.getUserById(userId, UserByIdCallback(this))
    }

    /**
     * Posted to the UI thread because it shows a toast and finishes the activity.
     */
    internal fun userError() {
        runOnUiThread {
            toast("该用户不存在")
            finish()
        }
    }

    /**
     * Only a result with more than one row replaces groupMembers, and the group name is taken from
     * the first row. When no conversation exists yet, this is where group chats reach initChat,
     * both on the first database read and after a successful remote refresh.
     */
    internal fun loadGroupMembersFromDB(id: String) {
        val callback = object : DataCallback<List<ContactGroupMemberModel>> {
            override fun call(list: List<ContactGroupMemberModel>?) {
                if (list!!.size > 1) {
                    groupMembers = HashMap()
                    chatAite!!.name = list[0].groupName
                    for (model in list) {
                        groupMembers!!.put(model.UserId, model)
                    }
                    if (conversation == null)
                        initChat()
                }
            }
        }
        DBManager.queryGroupMembers(callback, id)
    }

    private fun onGroupError() {
        toast("载入群组信息错误，请稍候再试！")
        finish()
    }

    /**
     * Single chats show the peer name. Discussion and notice groups show a count title filled with
     * the member count (5 members give 5), which needs groupMembers loaded, while system groups
     * show their name. Every group gets a member action on the right. Views, the adapter and
     * listeners are bound here, so initView must run before any send or history call.
     */
    private fun initView() {
        if (chatAite!!.isSingle)
            setMyTitle(chatAite!!.name)
        else {
            val title: String
            if (chatAite!!.isNotice || chatAite!!.isDiscussion) {
                title = StringUtils.formatChina("群聊(%d)", groupMembers!!.size)
            } else {
                title = chatAite!!.name!!
            }
            setMyTitle(title)
            myTitle!!.setRightAction("成员", actionCallback)
        }

        audioButton = findViewById(R.id.dialog_btn_voice)
        audioButton.setOnClickListener(this)
        speakByPress = findViewById(R.id.btn_pressspeak_classnoticesend)
        inputContent = findViewById(R.id.chat_dialog_edit)
        // Focusing the input scrolls the list to the newest row.
        inputContent.setOnFocusChangeListener( View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) scrollToLastItem()
        })
        pullList = findViewById(R.id.pull_chat_list)
        onScroll(pullList)
        pullList.setOnRefreshListener(pullListener)
        adapter = MyAdapter(this.activity)
        val listView = pullList.refreshableView
        listView.divider = null
        listView.adapter = adapter
        sendButton = findViewById(R.id.chat_dialog_send_btn)
        plusFuntions = findViewById(R.id.add_other_fuction)
        plusArea = findViewById(R.id.menu_pluse_area)

        faceSwitchBtn = findViewById(R.id.face_switch_btn)
        facePanel = findViewById(R.id.face_ll)
        setEditTextWatcher()
        facePanel.setFaceViewOnItemClickListener(inputContent)

        initClickListener()
        initAudioRecordFragment()
    }

    /**
     * System groups open SystemGroupActivity with their id and name. Discussion and notice groups
     * open DiscussionGroupActivity for a result, which onActivityResult handles under
     * RequestCode.Discussion_Group.
     */
    internal var actionCallback: MyTitle.ActionCallback = object : MyTitle.ActionCallback {
        override fun onAction() {
            if (chatAite!!.isSystem) {
                val intent = Intent(activity, SystemGroupActivity::class.java)
                intent.putExtra("group_id", chatAite!!.id)
                intent.putExtra("groupName", chatAite!!.name)
                startActivity(intent)
            } else if (chatAite!!.isDiscussion || chatAite!!.isNotice) {
                val intent = Intent(activity, DiscussionGroupActivity::class.java)
                intent.putExtra(GroupManager.Key_Group, chatAite)
                startActivityForResult(intent, RequestCode.Discussion_Group)
            }
        }
    }

    /**
     * Send, plus and face are handled directly in onClick. The four menu icons fall to its else
     * branch and go through checkPermissions.
     */
    private fun initClickListener() {
        val click = this
        sendButton.setOnClickListener(click)
        plusFuntions.setOnClickListener(click)
        faceSwitchBtn.setOnClickListener(click)
        findViewById<View>(R.id.img_menu_photo).setOnClickListener(click)
        findViewById<View>(R.id.img_menu_album).setOnClickListener(click)
        findViewById<View>(R.id.img_menu_srawl).setOnClickListener(click)
        findViewById<View>(R.id.img_menu_video).setOnClickListener(click)
    }

    /**
     * Any id not matched here, including the voice button registered in initView, is stored in
     * clickView and routed through checkPermissions, which dispatches on that id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.face_switch_btn -> {
                scrollToLastItem()
                clickToShowFace()
            }
            R.id.chat_dialog_send_btn -> sendText()
            R.id.add_other_fuction -> clickToAddOther()
            else -> {
                clickView = v
                checkPermissions()
            }
        }
    }

    /**
     * Toggles between text input and press-to-speak. Switching to voice hides the keyboard, the
     * text field and the face button, and the plus area closes either way.
     */
    private fun clickAudio() {
        if (isAudioShow) {
            audioButton.setBackgroundResource(R.drawable.selector_icon_input_voice)
            inputContent.visibility = View.VISIBLE
            faceSwitchBtn.visibility = View.VISIBLE
            speakByPress.visibility = View.GONE
            isAudioShow = false

        } else {
            hideKeyboard()
            audioButton.setBackgroundResource(R.drawable.selector_icon_input_text_chat)
            inputContent.visibility = View.GONE
            faceSwitchBtn.visibility = View.GONE
            // When the face panel is open, switching to voice closes it.
            if (facePanel.visibility == View.VISIBLE) {
                hideFacePanel()
            }
            speakByPress.visibility = View.VISIBLE
            isAudioShow = true
        }
        plusArea.visibility = View.GONE
    }

    private fun setEditTextWatcher() {
        inputContent.addTextChangedListener(InputTextWatcher(this))
    }

    /**
     * Builds the JSON list of members, leaving out the current user and anyone flagged IsNotLogin,
     * ordered by UserOrderComparator. It requires groupMembers to be loaded.
     */
    internal fun validUsersJson(): String {
        val users = ArrayList<User>()
        for (model in groupMembers!!.values) {
            if (!model.IsNotLogin && !UserManager.isMyself(model.UserId))
                users.add(User(model))
        }
        users.sortWith(UserOrderComparator)
        return JasonParsons.parseToString(users)
    }

    private fun hideFacePanel() {
        facePanel.visibility = View.GONE
        faceSwitchBtn.setBackgroundResource(R.drawable.selector_icon_input_face_chat)
        isFaceShow = false
    }

    /**
     * TextUtils.isEmpty checks only the length, so input made only of spaces passes and is sent.
     */
    private fun sendText() {
        val content = StringBuilder("${inputContent.text}").toString()
        if (TextUtils.isEmpty(content))
            toast("发送消息内容不能为空")
        else {
            hideKeyboard()
            hideFacePanel()
            sendText(content)
        }
    }

    /**
     * MessageManager builds the AeduChat for this chat's type and id, and pushMessage sends it
     * with the failure toast enabled.
     */
    private fun sendText(content: String) {
        val chat = MessageManager.sendText(content, chatAite!!.type, chatAite!!.id)
        pushMessage(chat)
    }

    private fun pushMessage(temp: AeduChat) {
        sendMessage(temp, true)
    }

    /**
     * Adds the row at once with message id 0, then sends. On success, loadLastedMessage adds or
     * updates the row from the stored message. The notice flag only controls the failure toast,
     * and resends from the wait list pass false. With no conversation, it triggers a JMessage
     * login instead of sending, and the login event later flushes the wait list.
     */
    private fun sendMessage(temp: AeduChat, notice: Boolean) {
        val message = UIMessage(temp, 0)
        // The input is cleared on every send, including media messages.
        inputContent.setText("")
        temp.fromUserName = UserManager.getMyName()
        if (temp.isSingle) {
            temp.toUserName = chatAite!!.name
            temp.groupName = ""
        } else {
            temp.groupName = chatAite!!.name
            temp.toUserName = ""
        }
        val json = JasonParsons.parseToString(temp)
        // The visible text of the JMessage message is only a short preview per kind. The full
        // AeduChat travels as JSON in "extras", and loadHistory and loadLastedMessage read only
        // that JSON.
        var text: String? = ""
        if (temp.isText) {
            text = temp.body
            text = text.trim { it <= ' ' }
            // Text longer than 550 characters after trimming is replaced by the text placeholder:
            // 600 characters give the placeholder, while 300 keep the body.
            if (text.length > 550) text = "[文字]"
        } else if (temp.isImage)
            text = "[图片]"
        else if (temp.isAudio)
            text = "[语音]"
        else if (temp.isVideo)
            text = "[视频]"
        var isSending = false
        if (conversation != null) {
            val content = TextContent(text)
            content.setStringExtra("extras", json)
            Echo.api("chat send: " + json)
            val msg = conversation!!.createSendMessage(content)
            if (msg != null) {
                isSending = true
                addItemToList(message)
                msg.setOnSendCompleteCallback(object : BasicCallback() {
                    // Status 0 is success: the latest message is loaded, the next queued image
                    // goes out and the chat leaves the wait list. Any other status queues the chat
                    // once for resending. Status 803004 is also handled like a dissolved group:
                    // the JMessage group mapping is removed and the screen returns with the group
                    // marked removed.
                    override fun gotResult(i: Int, s: String) {
                        Echo.api("send message i:%d, s:%s", i, s)
                        if (i == 0) {
                            loadLastedMessage()
                            if (!chooseImages.isEmpty())
                                sendImage()
                            waitToSends.remove(temp)
                        } else {
                            if (i == 803004) {
                                toast("群组已解散！")
                                GroupManager.removeJMessageGroup(chatAite!!.remoteGroupId)
                                chatAite!!.removed = true
                                back()
                            }
                            if (!waitToSends.contains(temp))
                                waitToSends.add(temp)
                        }
                    }
                })
                JMessageClient.sendMessage(msg)
            } else
                Echo.api("send message, send message null")
            // The failure toast appears only when no message object could be created and notice is
            // set.
            if (!isSending && notice)
                toast("发送消息失败")
        } else {
            UserManager.loginJMessage()
            Echo.api("send message, conversation null")
        }
    }

    /**
     * Existing rows are updated in place. New ones go through addItemsToList as a one-item first
     * page, which appends and scrolls down.
     */
    private fun addItemToList(item: UIMessage) {
        if (adapter!!.allData().contains(item)) {
            adapter!!.update(item)
        } else {
            val lt = ArrayList<UIMessage>()
            lt.add(item)
            addItemsToList(lt, true)
        }
    }

    /**
     * Filters out items already present (using equals), then appends them for firstPage or inserts
     * them at the top for older pages, and rebuilds the time labels over the whole list. Nothing
     * changes when every item is a duplicate.
     */
    private fun addItemsToList(items: List<UIMessage>, firstPage: Boolean) {
        val add = ArrayList<UIMessage>()
        val list = java.util.ArrayList<UIMessage>()
        list.addAll(adapter!!.allData())
        for (message in items) {
            if (!list.contains(message)) {
                add.add(message)
            }
        }
        if (add.size > 0) {
            if (!firstPage)
                list.addAll(0, add)
            else
                list.addAll(add)
            updateListData(list, firstPage)
        }
    }

    /**
     * Each formatted time is shown only on the first message that produces it; later ones, and
     * those with a timemili of 0 or less, get an empty label. For three messages formatted as
     * 10:05, 10:05 and 10:07, the first and third show their times. The list is then replaced and,
     * for firstPage, scrolled to the end.
     */
    private fun updateListData(data: MutableList<UIMessage>, firstPage: Boolean) {
        val set = HashSet<String>()
        for (message in data) {
            val time = TimeUtils.formatNotShowToday(message.timemili)
            if (!set.contains(time) && message.timemili > 0) {
                set.add(time)
                message.displayTime = time
            } else
                message.displayTime = ""
        }
        adapter!!.setList(data)
        if (firstPage)
            scrollToLastItem()
    }

    /**
     * With an empty adapter the target position is -1.
     */
    private fun scrollToLastItem() {
        pullList.refreshableView.smoothScrollToPosition(adapter!!.count - 1)
    }

    /**
     * On a JMessage login event, setup reruns from the start if there is no conversation. If there
     * is one, the chats queued after failed sends are sent again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onGreenboot(bus: Bus) {
        super.onGreenboot(bus)
        if (TextUtils.equals(bus.action, Bus.Action_JMessage_Login)) {
            if (conversation == null)
                onJmessageLogined()
            else
                sendWaitList()
        }
    }

    /**
     * Chats whose send failed, each held once (checked with contains). A chat is removed on a
     * later successful send.
     */
    private val waitToSends = java.util.ArrayList<AeduChat>()
    private fun sendWaitList() {
        for (chat in waitToSends) {
            sendMessage(chat, false)
        }
    }

    /**
     * Opening the plus area hides the keyboard and the face panel first; a second click closes it.
     */
    private fun clickToAddOther() {
        if (plusArea.visibility == View.GONE) {
            hideKeyboard()
            hideFacePanel()
            plusArea.visibility = View.VISIBLE
        } else
            plusArea.visibility = View.GONE
    }

    /**
     * Closing the face panel brings the keyboard back on the input, and the plus area closes in
     * both directions.
     */
    private fun clickToShowFace() {
        if (!isFaceShow) {
            showFacePanel()
        } else {
            hideFacePanel()
            showKeyboard(inputContent)
        }
        plusArea.visibility = View.GONE
    }

    /**
     * The calling thread sleeps 80 ms between hiding the keyboard and showing the panel. An
     * interrupt is only printed.
     */
    private fun showFacePanel() {
        hideKeyboard()
        try {
            Thread.sleep(80)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        facePanel.visibility = View.VISIBLE
        faceSwitchBtn.setBackgroundResource(R.drawable.selector_icon_keybord)
        isFaceShow = true
    }

    /**
     * Takes the first queued image and uploads it. The next one is taken after this message sends
     * successfully or its compression fails.
     */
    private fun sendImage() {
        if (!chooseImages.isEmpty()) {
            val info = chooseImages[0]
            chooseImages.remove(info)
            uploadImage(info.filePath!!)
        }
    }

    /**
     * Handles each result. A scrawl returns an image path that is uploaded directly, and camera or
     * album results replace the image queue and start sending. A recorded video closes the plus
     * area and uploads as type 4, and a played video resumes in the adapter. An @ pick appends the
     * username and a space, and a discussion group result marks the group removed and returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.Tuya && resultCode == Activity.RESULT_OK) {
            val path = data!!.getStringExtra("image_path")
            uploadImage(path)
        } else if (cameraUtils != null && cameraUtils!!.fromCamera(requestCode)) {
            // Any result other than cancel is handed to CameraUtils, including a code that is not
            // RESULT_OK.
            if (resultCode != Activity.RESULT_CANCELED) {
                cameraUtils!!.resultCamera(requestCode, resultCode, data, object : DataCallback<MutableList<ImageInfo>> {
                    override fun call(t: MutableList<ImageInfo>?) {
                        chooseImages.clear()
                        chooseImages.addAll(t!!)
                        sendImage()
                    }
                })
            }
        } else if (requestCode == RequestCode.Video_Record && Activity.RESULT_OK == resultCode) {
            clickToAddOther()
            val path = data!!.getStringExtra("path")
            getQiniuFileKey(4, path)
        } else if (requestCode == RequestCode.Video_Play && resultCode == Activity.RESULT_OK) {
            adapter!!.playVideo()
        } else if (requestCode == RequestCode.Chat_At) {
            // Cleared whether or not a user was picked.
            waitAt = false
            if (resultCode == Activity.RESULT_OK) {
                inputContent.setText("${inputContent.text}" + data!!.getStringExtra("username").toString() + " ")
                // Moves the cursor to the end so typing continues after the inserted name.
                inputContent.setSelection(inputContent.text.length)
            }
        } else if (requestCode == RequestCode.Discussion_Group && resultCode == Activity.RESULT_OK) {
            chatAite!!.removed = true
            back()
        }
    }

    /**
     * Compresses with Luban into FileUtil.compressImageDir, filtered by ImageCompressPredicate and
     * the ignoreBy(1000) threshold, then uploads the result as type 3. The loading indicator shows
     * during compression. On error the next queued image is tried, so one bad file does not stop
     * the rest.
     */
    private fun uploadImage(imagePath: String) {
        plusArea.visibility = View.GONE
        Luban.with(activity).load(imagePath)
                .ignoreBy(1000)
                .setTargetDir(FileUtil.compressImageDir())
                .filter(ImageCompressPredicate())
                .setCompressListener(object : OnCompressListener {
                    override fun onSuccess(file: File?) {
                        cancelLoading()
                        if (file != null)
                            getQiniuFileKey(3, file.absolutePath)
                    }

                    override fun onError(e: Throwable) {
                        cancelLoading()
                        toast("发送失败，请稍后再试")
                        sendImage()
                    }

                    override fun onStart() {
                        startLoading()
                    }
                }).launch()
    }

    /**
     * Asks QiniuUtils for an upload key for the file name, then uploads with the shared callback.
     * MessageTransfer carries the content type and duration through the upload so onCompleted can
     * build the right message, and duration defaults to 0 for images and video.
     */
    private fun getQiniuFileKey(contentType: Int, path: String, duration: Int = 0) {
        val fileName = StringUtils.getFileName(path)
        QiniuUtils.fileKey(fileName, object : DataCallback<QiniuItem> {
            override fun call(item: QiniuItem?) {
                // Skips the upload if the activity is no longer active.
                if (active) {
                    if (item!!.valid()) {
                        startLoading()
                        QiniuUtils.upload(path, item, callback, MessageTransfer(contentType, duration))
                    } else
                        toast("发送失败，请稍后再试")
                }
            }
        })
    }

    /**
     * An empty key means the upload failed and only a toast follows. For audio (type 2), a
     * 5-second clip gives a key labelled "5", which audioPath later shows as 5''. MessageManager
     * then builds the chat and pushMessage sends it.
     */
    private val callback = object : QiniuUtils.Callback<MessageTransfer> {
        override fun onCompleted(key: String?, r: MessageTransfer?) {
            cancelLoading()
            if (!TextUtils.isEmpty(key)) {
                // audio keys carry their duration as a label
                val value = if (2 == r!!.contentType)
                    StringUtils.urlAddLabel(key!!, "${r.duration}")
                else
                    key
                val chat = MessageManager.send(value, chatAite!!.type, r.contentType, chatAite!!.id)
                pushMessage(chat)
            } else
                toast("上传文件失败")
        }
    }

    private fun clickSrawl() {
        val intent = Intent(activity, TuyaActivity::class.java)
        startActivityForResult(intent, RequestCode.Tuya)
    }

    /**
     * Passes a formatted timestamp as the "timestamp" extra; the result comes back under
     * RequestCode.Video_Record.
     */
    internal fun recordVideo() {
        val intent = Intent(activity, VideoRecordingActivity::class.java)
        intent.putExtra("timestamp", TimeUtils.nowFormatA())
        startActivityForResult(intent, RequestCode.Video_Record)
    }

    /**
     * Creates the recorder fragment once, binds it to the press-to-speak view with limits of 1 for
     * maximum audio size and minimum time and 60 for maximum time, and places it into
     * rcChat_popup, hidden. A finished recording with a path is uploaded as type 2 with its time.
     * If the fragment already exists, only the button is bound again.
     */
    private fun initAudioRecordFragment() {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        if (audioRecordFragment == null) {
            audioRecordFragment = AudioRecordFragment()
            audioRecordFragment!!.setRecordButton(speakByPress)
            audioRecordFragment!!.setAudioMaxSize(1)
            audioRecordFragment!!.setMinRecordingTime(1)
            audioRecordFragment!!.setMaxTime(60)
            audioRecordFragment!!.setCallBack(object : DataCallback<AudioRecordModel> {
                override fun call(model: AudioRecordModel?) {
                    val path = Echo.convertString(model!!.path)
                    recordingTime = model.time
                    if (!TextUtils.isEmpty(path))
                        getQiniuFileKey(2, path, recordingTime)
                }
            })
            transaction.replace(R.id.rcChat_popup, audioRecordFragment!!)
        } else {
            audioRecordFragment!!.setRecordButton(speakByPress)
        }
        if (audioRecordFragment != null) {
            transaction.hide(audioRecordFragment!!)
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Leaves the conversation, clears the "active_chat" cache written in onResume, resets the
     * unread count and stops audio and video. Through stopAnime it also drops rows whose send has
     * not finished.
     */
    override fun onPause() {
        super.onPause()
        JMessageClient.exitConversation()
        SharedPreferences.writeCache("active_chat", null)
        if (conversation != null)
            conversation!!.resetUnreadCount()
        if (adapter != null) {
            adapter!!.stopMediaPlay()
            adapter!!.stopAnime()
        }
    }

    /**
     * Refreshes all three permission flags first. Then, for the stored clickView, it runs the
     * action when its permissions are granted, or requests the first missing one in the order
     * storage, camera, microphone. The album case also needs the camera flag, and ids not listed
     * do nothing.
     */
    override fun checkPermissions() {
        checkStoragePermission()
        checkMicPermission()
        checkCameraPermission()
        when (clickView!!.id) {
            R.id.dialog_btn_voice -> {
                if (storagePermitted && micPermitted)
                    clickAudio()
                else if (!storagePermitted)
                    requestStoragePermission()
                else requestMicPermission()
            }
            R.id.img_menu_photo -> {
                if (storagePermitted && cameraPermitted)
                    cameraUtils!!.camera()
                else if (!storagePermitted)
                    requestStoragePermission()
                else
                    requestCameraPermission()
            }
            R.id.img_menu_album -> {
                if (storagePermitted && cameraPermitted)
                    cameraUtils!!.albumCustom(imageMax)
                else if (!storagePermitted)
                    requestStoragePermission()
                else
                    requestCameraPermission()
            }
            R.id.img_menu_srawl -> {
                if (storagePermitted)
                    clickSrawl()
                else
                    requestStoragePermission()
            }
            R.id.img_menu_video -> {
                if (storagePermitted && cameraPermitted && micPermitted)
                    recordVideo()
                else if (!storagePermitted)
                    requestStoragePermission()
                else if (!cameraPermitted)
                    requestCameraPermission()
                else requestMicPermission()
            }
            R.id.video_left, R.id.video_right -> {
                if (storagePermitted)
                    playVideo(clickView!!)
                else
                    requestStoragePermission()
            }
        }
    }

    /**
     * The tag_first value on the video view is the message key set by videoFrame. It goes to
     * VideoPlayingActivity as "url" with repeat turned on.
     */
    internal fun playVideo(view: View) {
        val key = view.getTag(R.id.tag_first) as String
        val intent = Intent(activity, VideoPlayingActivity::class.java)
        intent.putExtra("url", key)
        intent.putExtra(VideoPlayingActivity.Key_Repeat, true)
        startActivity(intent)
    }

    /**
     * JMessage delivers events here through the receiver registered in onStart. New and offline
     * messages both add the conversation's latest message.
     */
    fun onEventMainThread(event: MessageEvent) {
        loadLastedMessage()
    }

    fun onEventMainThread(event: OfflineMessageEvent) {
        loadLastedMessage()
    }

    /**
     * Only the newest message is read, so if several arrive together only that one is added here.
     * A message without extras JSON is ignored.
     */
    private fun loadLastedMessage() {
        if (conversation == null) return
        var message = conversation!!.latestMessage
        if (message != null) {
            val extra = message.content.getStringExtra("extras")
            var uiMessage: UIMessage? = null
            if (!TextUtils.isEmpty(extra)) {
                val chat = JasonParsons.parseToObject(extra, AeduChat::class.java)
                uiMessage = UIMessage(chat!!, message.id)
            }
            if (uiMessage != null)
                addItemToList(uiMessage)
        }
    }

    /**
     * Registers the JMessage receiver only when EventBus reports this activity as unregistered.
     * Any exception is swallowed.
     */
    override fun onStart() {
        super.onStart()
        try {
            if (!(EventBus.getDefault().isRegistered(activity))) {
                JMessageClient.registerEventReceiver(activity)
            }
        } catch (e: Exception) {
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(activity)) {
            JMessageClient.unRegisterEventReceiver(activity)
        }
        super.onStop()
    }

    /**
     * PullListener receives the activity; initView wires pulling the list to it.
     */
    private val pullListener = PullListener(this)

    /**
     * List adapter for the chat rows. It holds the media playback state (inline video, popup) for
     * the whole list and reuses rows through ViewHolder.
     */
    inner class MyAdapter
    (context: Context) : AeduAdapter<UIMessage>(context) {

        internal val chat: ChatActivity get() = this@ChatActivity
        internal var popup: Popup? =null
        internal var videoViewWidth: Int = 0
        internal var videoViewHeight: Int = 0
        internal var avatarViewSize: Int = 0
        internal var imageViewSize: Int = 0
        // Sizes are fixed once per adapter. Video cells take half the screen width with a 4:3
        // height, so a 1080 px screen gives 540 by 720. Avatars are 50 dp and images 100 dp,
        // converted to pixels.
        init {
            videoViewWidth = DensityUtil.screenWidth / 2
            videoViewHeight = videoViewWidth * 4 / 3
            avatarViewSize = DensityUtil.dip2px(activity, 50f)
            imageViewSize = DensityUtil.dip2px(activity, 100f)
        }

        // Removes by equality against a UIMessage that holds only the uid, so it finds the row
        // only if UIMessage equality compares the uid.
        internal fun removeFromList(messageId: String) {
            val message = UIMessage()
            message.uid = messageId
            this.list.remove(message);
            notifyDataSetChanged()
        }

        // Listeners are attached once, when a row is inflated, and each bind only updates tags and
        // visibility. tag_second carries the message for the long-click handler.
        override fun getViews(position: Int, convertView: View?, parent: ViewGroup): View {
            var vHolder: ViewHolder
            var view: View
            if (convertView == null) {
                vHolder = ViewHolder()
                view = LayoutInflater.from(context).inflate(R.layout.item_chat_main, null)
                vHolder.labelPage = view.findViewById(R.id.label_page)
                vHolder.containerRecall = view.findViewById(R.id.container_recall)
                vHolder.containerAite = view.findViewById(R.id.container_aite)
                vHolder.containerMe = view.findViewById(R.id.container_me)
                vHolder.leftSendTime = view.findViewById(R.id.txt_mc_xztdh_time_left)
                vHolder.labelLeftUserName = view.findViewById(R.id.label_user_name_left)
                vHolder.labelRightUserName = view.findViewById(R.id.label_user_name_right)
                vHolder.leftAvatar = view.findViewById(R.id.left_avatar)
                vHolder.leftContent = view.findViewById(R.id.txt_mc_xztdh_content_left)
                vHolder.leftPicture = view.findViewById(R.id.chat_picture_left)
                vHolder.leftVoice = view.findViewById(R.id.chat_audio_left)
                vHolder.leftContentLayout = view.findViewById(R.id.chat_content_ll_left)
                vHolder.leftAudioLayout = view.findViewById(R.id.chat_audio_layout_left)
                vHolder.leftAudioTime = view.findViewById(R.id.chat_audio_time_left)
                vHolder.rightSendTime = view.findViewById(R.id.txt_mc_xztdh_time_right)
                vHolder.rightAvatar = view.findViewById(R.id.right_avatar)
                vHolder.rightContent = view.findViewById(R.id.txt_mc_xztdh_content_right)
                vHolder.rightPicture = view.findViewById(R.id.chat_picture_right)
                vHolder.rightVoice = view.findViewById(R.id.chat_audio_right)
                vHolder.rightAudioLayout = view.findViewById(R.id.chat_audio_layout_right)
                vHolder.rightAudioTime = view.findViewById(R.id.chat_audio_time_right)
                vHolder.rightContetnLayout = view.findViewById(R.id.chat_content_ll_right)
                vHolder.animeSending = view.findViewById(R.id.sending)
                vHolder.leftVideo = view.findViewById(R.id.video_left)
                vHolder.rightVideo = view.findViewById(R.id.video_right)
                vHolder.leftFile = view.findViewById(R.id.container_file_left)
                vHolder.rightFile = view.findViewById(R.id.container_file_right)

                vHolder.leftVideo!!.layoutParams.width = videoViewWidth
                vHolder.leftVideo!!.layoutParams.height = videoViewHeight
                vHolder.rightVideo!!.layoutParams.width = videoViewWidth
                vHolder.rightVideo!!.layoutParams.height = videoViewHeight

                vHolder.leftAvatar!!.setOnClickListener(onClickListener)
                vHolder.leftVideo!!.setOnClickListener(onClickListener)
                vHolder.leftPicture!!.setOnClickListener(onClickListener)
                vHolder.leftAudioLayout!!.setOnClickListener(onClickListener)
                vHolder.leftFile!!.setOnClickListener(onClickListener)
                vHolder.rightVideo!!.setOnClickListener(onClickListener)
                vHolder.rightPicture!!.setOnClickListener(onClickListener)
                vHolder.rightAudioLayout!!.setOnClickListener(onClickListener)
                vHolder.rightFile!!.setOnClickListener(onClickListener)

                vHolder.leftContent!!.setOnLongClickListener(onLongClickListener)
                vHolder.leftAudioLayout!!.setOnLongClickListener(onLongClickListener)
                vHolder.leftPicture!!.setOnLongClickListener(onLongClickListener)
                vHolder.leftVideo!!.setOnLongClickListener(onLongClickListener)
                vHolder.leftFile!!.setOnLongClickListener(onLongClickListener)
                vHolder.rightContent!!.setOnLongClickListener(onLongClickListener)
                vHolder.rightAudioLayout!!.setOnLongClickListener(onLongClickListener)
                vHolder.rightPicture!!.setOnLongClickListener(onLongClickListener)
                vHolder.rightVideo!!.setOnLongClickListener(onLongClickListener)
                vHolder.rightFile!!.setOnLongClickListener(onLongClickListener)

                view.setTag(vHolder)
            } else {
                view = convertView
                vHolder = view.tag as ViewHolder
            }
            val uiMessage = list[position]
            // Debug label showing page and item index: position 23 gives page 2, item 3.
            val page = StringUtils.format("page:%d, item:%d", position / pageSize, position % pageSize)
            vHolder.labelPage!!.setText(page)
            // A recalled message replaces both bubbles with the recall notice.
            if (uiMessage.isRecall)
                showRecall(vHolder, uiMessage)
            else {
                vHolder.containerRecall!!.visibility = View.GONE
                if (uiMessage.isFromMe) {
                    vHolder.rightContent!!.setTag(R.id.tag_second, uiMessage)
                    vHolder.rightPicture!!.setTag(R.id.tag_second, uiMessage)
                    vHolder.rightAudioLayout!!.setTag(R.id.tag_second, uiMessage)
                    vHolder.rightVideo!!.setTag(R.id.tag_second, uiMessage)
                    vHolder.rightFile!!.setTag(R.id.tag_second, uiMessage)
                    showRightView(uiMessage, vHolder)
                } else {
                    vHolder.leftContent!!.setTag(R.id.tag_second, uiMessage)
                    vHolder.leftPicture!!.setTag(R.id.tag_second, uiMessage)
                    vHolder.leftAudioLayout!!.setTag(R.id.tag_second, uiMessage)
                    vHolder.leftVideo!!.setTag(R.id.tag_second, uiMessage)
                    vHolder.leftFile!!.setTag(R.id.tag_second, uiMessage)
                    showLeftView(uiMessage, vHolder)
                }
            }

            return view
        }

        // Names who recalled the message: the signed-in user, the single-chat peer built from
        // chatAite, or the group member found by sender id. For an unknown member no model is
        // built, and the recall text and time views are left as they are.
        internal fun showRecall(vHolder: ViewHolder, uiMessage: UIMessage) {
            vHolder.containerRecall!!.visibility = View.VISIBLE
            vHolder.containerAite!!.visibility = View.GONE
            vHolder.containerMe!!.visibility = View.GONE
            var model: UserModel? = null
            if (uiMessage.isFromMe)
                model = UserManager.getSignedInUser()
            else
                if (chatAite!!.isSingle) {
                    model = UserModel()
                    model.id = StringUtils.parseLong(chatAite!!.id)
                    model.username = chatAite!!.name
                } else {
                    val groupMember = groupMembers!![uiMessage.senderId]
                    if (groupMember != null)
                        model = UserModel.fromGroupMember(groupMember)
                }
            if (model != null) {
                val hint = MessageManager.getRecallDisplay(model)
                val view = vHolder.containerRecall!!.findViewById<TextView>(R.id.text)
                view.text = hint
                val displayTime = uiMessage.displayTime
                val labelTime = vHolder.containerRecall!!.findViewById<TextView>(R.id.time)
                if (!TextUtils.isEmpty(displayTime)) {
                    labelTime.visibility = View.VISIBLE
                    labelTime.text = displayTime
                } else {
                    labelTime.visibility = View.GONE
                }
            }
        }

        /**
         * Plays the audio message attached to the clicked left or right audio layout.
         */
        fun playSoundd(view: View) {
            // tag_third holds the audio key with the duration label already removed by audioPath.
            // Any playing audio or video stops before this clip starts with the left or right
            // animation.
            val key = view.getTag(R.id.tag_third) as String
            val fullPath = QiniuUtils.fullUrlByKey(key)
            val voiceView: View
            val res: Int
            if (R.id.chat_audio_layout_left == view.id) {
                voiceView = view.findViewById(R.id.chat_audio_left)
                res = R.drawable.anime_audio_left
            } else {
                voiceView = view.findViewById(R.id.chat_audio_right)
                res = R.drawable.anime_audio_right
            }
            stopMediaPlay()
            audioPlayer.playAudioFromUrl(fullPath, voiceView, res)
        }

        // Collects every image message in list order for the gallery. The index is the position,
        // among images, of the one whose full path equals url, or 0 if none match; clicking the
        // second of three images opens at index 1.
        internal fun image(url: String) {
            var index: Int
            val images = java.util.ArrayList<ImageInfo>()
            var i = 0
            index = i
            for (message in this.list) {
                if (!message.isImage)
                    continue
                val content = message.content
                val path = this@MyAdapter.completeFilePath(content)
                if (TextUtils.equals(url, path))
                    index = i
                val info = ImageInfo(path)
                images.add(info)
                i++
            }
            val intent = this@ChatActivity.gallery(images, index, 2)
            this@ChatActivity.startActivity(intent)
        }

        // Stores the view and goes through checkPermissions, whose video_left/video_right branch
        // calls the activity's playVideo.
        internal fun playVideo(v: View) {
            clickView = v
            checkPermissions()
        }

        fun stopMediaPlay() {
            audioPlayer.stopAudio()
            stopVideo()
        }

        // Removes every message not yet marked sended from the list, which also removes their
        // sending spinners.
        fun stopAnime() {
            val items = ArrayList<UIMessage>()
            for (message in this.list) {
                if (message.sended)
                    continue
                items.add(message)
            }
            this.remove(items)
        }

        // State of the inline video player. videoContainer and playView must be set before
        // playVideo() runs.
        internal var mVideoView: VideoView? = null
        internal var playView: View? = null
        internal var controller: MediaController? = null
        internal var playingVideoUrl: String? = null
        internal var videoContainer: View? = null
        internal var videoPlaying: Boolean = false

        // Resets the inline player: stops playback, hides the video view, shows the play view
        // again and clears the url.
        fun stopVideo() {
            videoPlaying = false
            if (mVideoView != null) {
                mVideoView!!.stopPlayback()
                mVideoView!!.visibility = View.INVISIBLE
            }
            if (playView != null) {
                playView!!.visibility = View.VISIBLE
            }
            mVideoView = null
            controller = null
            playingVideoUrl = ""
        }

        // Plays inline inside videoContainer, reading the source from QiniuUtils.filePath. All
        // other media stops first, and the controller is created hidden and left unattached.
        // VideoCompletionListener handles the end of playback.
        fun playVideo() {
            stopMediaPlay()
            val container = videoContainer
            mVideoView = container!!.findViewById(R.id.video)
            mVideoView!!.visibility = View.VISIBLE
            val progress = container.findViewById<View>(R.id.progress_bar)
            progress.visibility = View.INVISIBLE

            controller = MediaController(context)
            controller!!.hide()

            mVideoView!!.setMediaController(null)
            playingVideoUrl = StringUtils.getVideoKey(QiniuUtils.filePath)
            mVideoView!!.setVideoURI(Uri.parse(QiniuUtils.filePath))
            mVideoView!!.setOnCompletionListener(VideoCompletionListener(this))
            playView!!.visibility = View.INVISIBLE
            mVideoView!!.start()

            videoPlaying = true
        }

        // Left bubble for received messages. Group chats take the avatar and name from
        // groupMembers by sender id, falling back to a placeholder avatar with no name, while
        // single chats use the chat id. Each kind shows one content view and hides the others.
        private fun showLeftView(uiMessage: UIMessage, vHolder: ViewHolder) {
            vHolder.containerAite!!.visibility = View.VISIBLE
            vHolder.containerMe!!.visibility = View.GONE
            val displayTime = uiMessage.displayTime
            if (!TextUtils.isEmpty(displayTime)) {
                vHolder.leftSendTime!!.visibility = View.VISIBLE
                vHolder.leftSendTime!!.text = displayTime
            } else {
                vHolder.leftSendTime!!.visibility = View.GONE
            }
            var showText: CharSequence = ""
            if (chatAite!!.isGroup) {
                val groupMember = groupMembers!![uiMessage.senderId]
                if (groupMember != null) {
                    GlideTools.avatar(glide, vHolder.leftAvatar, groupMember.UserId)
                    vHolder.labelLeftUserName!!.visibility = View.VISIBLE
                    vHolder.labelLeftUserName!!.text = groupMember.UserName
                    vHolder.leftAvatar!!.setTag(R.id.tag_first, groupMember.UserId)
                } else {
                    vHolder.labelLeftUserName!!.visibility = View.GONE
                    vHolder.leftAvatar!!.setImageResource(R.drawable.holder_avatar)
                }
            } else {
                vHolder.leftAvatar!!.setTag(R.id.tag_first, StringUtils.parseLong(chatAite!!.id))
                GlideTools.avatar(glide, vHolder.leftAvatar, StringUtils.parseLong(chatAite!!.id))
            }
            if (uiMessage.isText) {
                vHolder.leftContent!!.visibility = View.VISIBLE
                vHolder.leftPicture!!.visibility = View.GONE
                vHolder.leftAudioLayout!!.visibility = View.GONE
                vHolder.leftVideo!!.visibility = View.GONE
                vHolder.leftFile!!.visibility = View.GONE
                if (!chatAite!!.isSingle) {
                    showText = FaceUtils.convertNormalStringToSpannableString(context, "$showText" + uiMessage.content)
                } else {
                    showText = FaceUtils.convertNormalStringToSpannableString(context, uiMessage.content)
                }
            } else if (uiMessage.isImage) {
                vHolder.leftPicture!!.visibility = View.VISIBLE
                vHolder.leftAudioLayout!!.visibility = View.GONE
                vHolder.leftVideo!!.visibility = View.GONE
                vHolder.leftFile!!.visibility = View.GONE
                vHolder.leftContentLayout!!.setTag(vHolder.leftPicture)
                showImage(uiMessage, vHolder.leftPicture!!)
            } else if (uiMessage.isAudio) {
                vHolder.leftPicture!!.visibility = View.GONE
                vHolder.leftAudioLayout!!.visibility = View.VISIBLE
                vHolder.leftAudioLayout!!.setTag(R.id.tag_first, uiMessage.content)
                vHolder.leftVideo!!.visibility = View.GONE
                vHolder.leftFile!!.visibility = View.GONE
                val audioKey = audioPath(uiMessage, vHolder.leftAudioTime)
                vHolder.leftVoice!!.tag = audioKey
                vHolder.leftVoice!!.setBackgroundResource(R.drawable.voice_left_bg)
                vHolder.leftContentLayout!!.setTag(vHolder.leftVoice)
                vHolder.leftAudioLayout!!.setTag(R.id.tag_third, audioKey)
            } else if (uiMessage.isVideo) {
                vHolder.leftPicture!!.visibility = View.GONE
                vHolder.leftAudioLayout!!.visibility = View.GONE
                vHolder.leftVideo!!.visibility = View.VISIBLE
                vHolder.leftFile!!.visibility = View.GONE
                val screen = vHolder.leftVideo!!.findViewById<ImageView>(R.id.video_screen)
                videoFrame(vHolder.leftVideo, screen, uiMessage.content)
            } else if (uiMessage.isFile) {
                vHolder.leftPicture!!.visibility = View.GONE
                vHolder.leftAudioLayout!!.visibility = View.GONE
                vHolder.leftVideo!!.visibility = View.GONE
                vHolder.leftFile!!.visibility = View.VISIBLE
                val name = vHolder.leftFile!!.findViewById<TextView>(R.id.label_file_left)
                val fileName = if (!TextUtils.isEmpty(uiMessage.fileName)) uiMessage.fileName else "[文件]"
                name.text = fileName
                vHolder.leftFile!!.setTag(R.id.tag_first, uiMessage.content)
            }
            // showText is filled only for text messages, so the text view is hidden for every
            // other kind.
            if (!TextUtils.isEmpty(showText)) {
                vHolder.leftContent!!.visibility = View.VISIBLE
                vHolder.leftContent!!.text = showText
            } else
                vHolder.leftContent!!.visibility = View.GONE
        }

        // Splits the content into key and label. A non-empty label is shown followed by '' (5
        // becomes 5''), otherwise the time text is cleared. The bare key is returned.
        private fun audioPath(uiMessage: UIMessage, label: TextView?): String {
            val audioKey = StringUtils.parseUrlAndLabel(uiMessage.content)
            if (!TextUtils.isEmpty(audioKey[1])) {
                label!!.text = audioKey[1] + "''"
            } else {
                label!!.text = ""
            }
            return audioKey[0]
        }

        fun completeFilePath(content: String): String {
            return QiniuUtils.fullUrlByKey(content)
        }

        // A key that is not a link is replaced on the message itself by the full URL, so later
        // binds skip the conversion. The URL goes into tag_first for the click handler.
        private fun showImage(uiMessage: UIMessage, imageView: ImageView) {
            if (!StringUtils.isLink(uiMessage.content)) {
                uiMessage.content = completeFilePath(uiMessage.content)
            }
            imageView.setTag(R.id.tag_first, uiMessage.content)
            GlideTools.qiniuImage(glide, imageView, uiMessage.content, R.drawable.holder_normal, imageViewSize)
        }

        // The thumbnail comes from the full URL plus a frame-grab query (offset 0, 420 by 300).
        // The raw key is kept in tag_first for playVideo.
        internal fun videoFrame(container: View?, imageView: ImageView, key: String) {
            val url = QiniuUtils.fullUrlByKey(key)
            val frameImageUrl = String.format("%s?vframe/jpg/offset/0/w/420/h/300", url)
            Echo.api("qiniu screenshot: " + frameImageUrl)
            GlideTools.qiniuImage(glide, imageView, frameImageUrl, R.drawable.icon_video_still, imageViewSize)
            container!!.setTag(R.id.tag_first, key)
        }

        // Right bubble for your own messages. An unsent message shows a spinner that rotates about
        // its centre for 500 ms per pass, repeating forever in reverse so it swings back and
        // forth. The sender name shows only in group chats.
        private fun showRightView(uiMessage: UIMessage, vHolder: ViewHolder) {
            if (uiMessage.sended) {
                vHolder.animeSending!!.clearAnimation()
                vHolder.animeSending!!.visibility = View.INVISIBLE
            } else {
                vHolder.animeSending!!.visibility = View.VISIBLE
                val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                animation.duration = 500
                animation.repeatCount = Animation.INFINITE
                animation.repeatMode = Animation.REVERSE
                //动画的重复模式
                vHolder.animeSending!!.startAnimation(animation)
            }
            vHolder.containerAite!!.visibility = View.GONE
            vHolder.containerMe!!.visibility = View.VISIBLE
            val displayTime = uiMessage.displayTime
            if (!TextUtils.isEmpty(displayTime)) {
                vHolder.rightSendTime!!.visibility = View.VISIBLE
                vHolder.rightSendTime!!.text = displayTime
            } else {
                vHolder.rightSendTime!!.visibility = View.GONE
            }
            if (chatAite!!.isSingle)
                vHolder.labelRightUserName!!.visibility = View.GONE
            else {
                vHolder.labelRightUserName!!.visibility = View.VISIBLE
                vHolder.labelRightUserName!!.text = UserManager.getMyName()
            }
            GlideTools.myAvatar(glide, vHolder.rightAvatar, avatarViewSize)
            if (uiMessage.isText) {
                vHolder.rightContent!!.visibility = View.VISIBLE
                vHolder.rightPicture!!.visibility = View.GONE
                vHolder.rightAudioLayout!!.visibility = View.GONE
                vHolder.rightVideo!!.visibility = View.GONE
                vHolder.rightFile!!.visibility = View.GONE

                vHolder.rightContent!!.text = FaceUtils.convertNormalStringToSpannableString(context, uiMessage.content)
            } else if (uiMessage.isImage) {
                vHolder.rightPicture!!.visibility = View.VISIBLE
                vHolder.rightAudioLayout!!.visibility = View.GONE
                vHolder.rightContetnLayout!!.setTag(vHolder.rightPicture)
                vHolder.rightVideo!!.visibility = View.GONE
                vHolder.rightContent!!.visibility = View.GONE
                vHolder.rightFile!!.visibility = View.GONE

                showImage(uiMessage, vHolder.rightPicture!!)
            } else if (uiMessage.isAudio) {
                vHolder.rightPicture!!.visibility = View.GONE
                vHolder.rightVideo!!.visibility = View.GONE
                vHolder.rightAudioLayout!!.visibility = View.VISIBLE
                vHolder.rightAudioLayout!!.setTag(R.id.tag_first, uiMessage.content)
                vHolder.rightContent!!.visibility = View.GONE
                vHolder.rightFile!!.visibility = View.GONE

                val audioPath = audioPath(uiMessage, vHolder.rightAudioTime)

                vHolder.rightAudioLayout!!.setTag(R.id.tag_third, audioPath)
                vHolder.rightVoice!!.setBackgroundResource(R.drawable.voice_right_bg)

                vHolder.rightContetnLayout!!.setTag(vHolder.rightVoice)
            } else if (uiMessage.isVideo) {
                vHolder.rightPicture!!.visibility = View.GONE
                vHolder.rightAudioLayout!!.visibility = View.GONE
                vHolder.rightVideo!!.visibility = View.VISIBLE
                vHolder.rightContent!!.visibility = View.GONE
                vHolder.rightFile!!.visibility = View.GONE

                val screen = vHolder.rightVideo!!.findViewById<ImageView>(R.id.video_screen)
                videoFrame(vHolder.rightVideo, screen, uiMessage.content)
            } else if (uiMessage.isFile) {
                vHolder.rightPicture!!.visibility = View.GONE
                vHolder.rightAudioLayout!!.visibility = View.GONE
                vHolder.rightVideo!!.visibility = View.GONE
                vHolder.rightContent!!.visibility = View.GONE
                vHolder.rightFile!!.visibility = View.VISIBLE
                val name = vHolder.rightFile!!.findViewById<TextView>(R.id.label_file_right)
                val fileName = if (!TextUtils.isEmpty(uiMessage.fileName)) uiMessage.fileName else "[文件]"
                name.text = fileName
                vHolder.rightFile!!.setTag(R.id.tag_first, uiMessage.content)
            }
        }

        // Shared listeners, built once per adapter and attached to every row.
        internal var onClickListener: View.OnClickListener = ItemClickListener(this)

        internal var onLongClickListener: View.OnLongClickListener = ItemLongClickListener(this, context)

        fun onScroll(firstVisibleItem: Int, visibleItemCount: Int) {

        }

        // Long-press menu for one message, with copy, recall and delete actions.
        inner class Popup : BasePopupPanel {
            constructor(popupPanel: View, weight: Int, heigh: Int, isCancelAble: Boolean) : super(popupPanel, weight, heigh, isCancelAble) {}

            internal var popClick: View.OnClickListener = PopClickListener(this)

            /**
             * Copy shows only when copyText is non-empty. Delete is always wired and carries the
             * message in its tag.
             */
            fun initView(copyText: String, uiMessage: UIMessage) {
                val copy = popupPanel.findViewById<View>(R.id.action_copy)
                val delete = popupPanel.findViewById<View>(R.id.action_delete)
                val recall = popupPanel.findViewById<View>(R.id.action_recall)
                if (!TextUtils.isEmpty(copyText)) {
                    copy.visibility = View.VISIBLE
                    copy.setOnClickListener(popClick)
                    copy.tag = copyText
                } else {
                    copy.visibility = View.GONE
                }

                if (uiMessage.isRecallable) {
                    recall.visibility = View.VISIBLE
                    recall.tag = uiMessage
                    recall.setOnClickListener(popClick)
                } else
                    recall.visibility = View.GONE
                recall.visibility = View.GONE

                delete.tag = uiMessage
                delete.setOnClickListener(popClick)
            }

            /**
             * Puts plain text on the clipboard, then dismisses the adapter's popup.
             */
            internal fun copy(text: String) {
                val c = this@MyAdapter.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val data = ClipData.newPlainText("label", text)
                c.setPrimaryClip(data)
                popup!!.dismiss()
            }

            /**
             * Deletes from the JMessage conversation only when the message has a positive JMessage
             * id, then removes the row.
             */
            internal fun remove(uiMessage: UIMessage) {
                this.dismiss()
                if (uiMessage.jmessageId > 0) {
                    conversation!!.deleteMessage(uiMessage.jmessageId)
                }
                removeFromList(uiMessage.uid)
            }
        }
    }

    /**
     * Cached row views, filled once in getViews and reused when a row is recycled.
     */
    inner class ViewHolder {
        var labelPage: TextView? = null
        internal var containerRecall: View? = null
        var containerAite: View? = null
        var containerMe: View? = null
        var leftSendTime: TextView? = null
        var labelLeftUserName: TextView? = null
        var labelRightUserName: TextView? = null
        var leftAvatar: ImageView? = null
        var leftContent: TextView? = null
        var leftVoice: ImageView? = null
        var leftPicture: ImageView? = null
        var leftAudioLayout: LinearLayout? = null
        var leftAudioTime: TextView? = null
        var rightSendTime: TextView? = null
        var rightAvatar: ImageView? = null
        var rightContent: TextView? = null
        var rightPicture: ImageView? = null
        var rightVoice: ImageView? = null
        var rightAudioLayout: LinearLayout? = null
        var rightAudioTime: TextView? = null
        var leftContentLayout: LinearLayout? = null
        var rightContetnLayout: LinearLayout? = null
        var animeSending: View? = null
        var leftFile: View? = null
        var rightFile: View? = null
        var leftVideo: View? = null
        var rightVideo: View? = null
    }

    /**
     * key exposes the class name plus ".Key", and imageMax is the limit passed to the album
     * picker.
     */
    companion object {
        val key: String
            get() = Key

        private val className = ChatActivity::class.java.name
        private val Key = className + ".Key"
        private var imageMax=6
    }

    /**
     * Carries the content type and recording duration through QiniuUtils.upload to the upload
     * callback.
     */
    class MessageTransfer(var contentType: Int, var duration: Int)
}
