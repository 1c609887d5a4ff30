/*
 * Runs a one-to-one or group chat screen: it resolves the conversation from the Key extra, loads
 * stored messages page by page into a list, and sends text, images, doodles, voice notes and
 * videos. Each outgoing message passes through sendMessage, which stores and shows it only when
 * Connecter.sendMessage returns true. Incoming messages arrive as broadcasts and are shown when
 * they belong to the open conversation. The data list is owned by the activity and rendered by the
 * inner adapter, which also owns the MediaPlayer used for voice notes. Image and voice uploads
 * report back through one observer; videos use a separate callback after upload settings are
 * fetched.
 */
package cn.norrozo.rrt.ui.im;

import aedu.im.rrt.Connecter;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.norrozo.framework.http.ApiResult;
import cn.norrozo.framework.http.CallBack;
import cn.norrozo.framework.http.HttpProvider;
import cn.norrozo.rrt.Config;
import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AudioRecordModel;
import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.bean.Qiniu;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.green.DBMessage;
import cn.norrozo.rrt.data.task.ImFileUploadTask;
import cn.norrozo.rrt.interfaces.IObserver;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.contact.ContactGroupMemberActivity;
import cn.norrozo.rrt.ui.contact.UserDetailActivity;
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment;
import cn.norrozo.rrt.ui.im.scrawl.GraffitoActivity;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.ui.widget.FacePanel;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.PullToLoadMoreListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TextUtil;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.UploadUtil;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.GalleryActivity;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.video.VideoUtils;
import cn.norrozo.v1.ui.R;

import com.norrozo.app.message.packet.MessagePacket;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NewChatActivity extends BaseActivity {

    /**
     * Intent extra naming the conversation: a numeric contact id for single chat or a group id.
     * The same key also carries aiteId to the group member screen and in the broadcast sent from
     * onStop.
     */
    public static final String Key = NewChatActivity.class.getName() + ".key";

    /**
     * Request code whose RESULT_OK result makes onActivityResult start inline playback through
     * adapter.playVideo().
     */
    public static final int RequestVideoPlaying = 1985;

    /**
     * Request code for the system camera capture; the photo is read back through imageUri, not
     * from the returned intent.
     */
    private static final int RequestCamera = 1984;

    /**
     * Size argument passed to FileUtil.compressPicture before an image's bytes are uploaded.
     */
    private static final int Image_Size = 720;

    /**
     * Created in initView, so it stays null when the conversation never resolves; onDestroy and
     * the scroll listener check for that.
     */
    MyAdapter adapter;

    private UserModel currentUserModel;

    private ImageButton audioButton;

    private LinearLayout plusArea;

    private ImageButton plusFuntions;

    private ImageButton faceSwitchBtn;

    private EditText inputContent;

    private Button sendButton;

    private FacePanel facePanel;

    /**
     * True while the emoji panel is visible; only showFacePanel and hideFacePanel change it, and
     * clickToShowFace branches on it.
     */
    private boolean isFaceShow = false;

    /**
     * True while the press-to-speak button replaces the text box; clickAudio flips it on each
     * press.
     */
    private boolean isAudioShow = false;

    /**
     * File URI made in capturePicture and given to the camera as its output target;
     * onActivityResult resolves it to a path when RequestCamera returns.
     */
    private Uri imageUri;

    private AudioRecordFragment audioRecordFragment;

    private TextView speakByPress;

    private PullToLoadMoreListView listView;

    private InputMethodManager inputMethodManager;

    /* 录音文件 */
    private String audioRecordFile;

    /* 录音时长 */
    private int recordingTime;

    /**
     * Set only for group chats; in single chat it stays null and aite is used instead.
     */
    ContactGroupModel groupModel;

    /**
     * The contact being chatted with in single chat; null in group chat. showLeftView reads its
     * avatar, initView its name.
     */
    ContactModel aite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);

        // Cached so that sendMessage and the receiver can build stored message records with the
        // current user's id.
        currentUserModel = MyApplication.getInstance().getCurrentUser();

        // All further setup, including initView, happens inside the database callbacks started
        // here, so views are not ready when onCreate returns.
        initContact();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set once the receiver is registered, so onDestroy unregisters only when registration
     * happened; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    boolean messageReceiverRegistered;

    /**
     * Listens only for MessageManager.Action_Chat_UI. It is called after aiteId is set, so every
     * broadcast that arrives can be matched against the open conversation.
     */
    void initMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessageManager.Action_Chat_UI);
        registerReceiver(messageReceiver, intentFilter);

        messageReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageReceiverRegistered) {
            unregisterReceiver(messageReceiver);
        }
        // The adapter's single MediaPlayer is released here, after which it cannot play again.
        if (null != adapter) {
            adapter.audioPlayer.release();
        }
    }

    /**
     * Decided in initContact from the key. It chooses the title, the avatar source, whether sender
     * names prefix incoming text, and the kind of transfer message MessageManager builds.
     */
    boolean singleChat;

    /**
     * Reads the Key extra, decides between contact and group with MessageManager.isContactGroup,
     * clears the matching chat notification, and loads the contact or group from the database.
     * Only when that record is valid does it set aiteId, register the receiver, build the views
     * and start loading messages; an invalid record shows a toast and finishes the activity.
     */
    void initContact() {

        String key  = getIntent().getStringExtra(Key);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // With an empty or missing key nothing below runs, so the views, receiver and message list
        // are never set up.
        if (!TextUtils.isEmpty(key)) {
            if (!MessageManager.isContactGroup(key)) {
                manager.cancel(R.id.notification_chat_single);
                singleChat = true;
                // Long.parseLong throws NumberFormatException if a key that is not a group id is
                // not numeric.
                DBManager.queryContactById(new DBManager.DataCallback() {
                    @Override
                    public void call(Object o) {
                        aite = (ContactModel) o;

                        if (aite.isInvalid()) {
                            toast("该用户不是你的好友，请先添加好友再聊天");
                            finish();
                        } else {
                            // In single chat the conversation id is the contact's userId; in group
                            // chat it is the GroupId.
                            aiteId = aite.userId;
                            initMessageReceiver();
                            initView();

                            // Single chat loads messages at once, while group chat first loads
                            // members in initGroupMembers and queries messages from there.
                            loading();
                            queryMessages();
                        }
                    }
                }, Long.parseLong(key));
            } else {
                manager.cancel(R.id.notification_chat_group);
                singleChat = false;

                DBManager.queryGroupById(new DBManager.DataCallback() {
                    @Override
                    public void call(Object o) {
                        groupModel = (ContactGroupModel) o;

                        if (groupModel.isInvalid()) {
                            toast("群组成员为空");
                            finish();
                        } else {
                            aiteId = groupModel.GroupId;
                            initMessageReceiver();
                            initView();
                            // The group key is passed straight on, so members are looked up by the
                            // same id that resolved the group.
                            initGroupMembers(key);
                        }

                    }
                }, key);
            }
        }

    }

    /**
     * Group members keyed by user id, used to label incoming group messages with a name and
     * avatar. It stays null when the group has no stored members, and showLeftView then shows no
     * name or avatar.
     */
    Map<Long, ContactGroupMemberModel> groupMembers;

    /**
     * Builds the member map and only then shows the loading state and queries the first page, so
     * the first render can already name each sender.
     */
    void initGroupMembers(String groupId) {
        DBManager.queryGroupMembers(new DBManager.DataCallback() {
            @Override
            public void call(Object o) {
                List<ContactGroupMemberModel> contacts = (List<ContactGroupMemberModel>) o;
                if(!contacts.isEmpty()) {
                    groupMembers = new HashMap<Long, ContactGroupMemberModel>();
                    for (ContactGroupMemberModel member : contacts) {
                        groupMembers.put(member.UserId, member);
                    }
                }

                loading();
                queryMessages();
            }
        }, groupId);
    }

    /**
     * Binds the title, input bar, list and panels. It needs aite or groupModel set beforehand,
     * because the title and the group member button depend on singleChat.
     */
    private void initView() {

        MyTitle myTitle = (MyTitle) findViewById(R.id.chat_dialog_titler);
        myTitle.setOnBackListener(activity);

        if(singleChat) {
            findViewById(R.id.group_contact).setVisibility(View.INVISIBLE);
            myTitle.setTextViewText(aite.userName);
        }else {
            myTitle.setTextViewText(groupModel.GroupName);
            findViewById(R.id.group_contact).setVisibility(View.VISIBLE);
        }


        audioButton = (ImageButton) findViewById(R.id.dialog_btn_voice);
        audioButton.setOnClickListener(this);

        speakByPress = (TextView) findViewById(R.id.btn_pressspeak_classnoticesend);
        inputContent = (EditText) findViewById(R.id.chat_dialog_edit);

        listView = (PullToLoadMoreListView) findViewById(R.id.lv_mc_xztdh);
        listView.setOnLoadMoreListener(onLoadMoreListener);
        listView.setOnScrollChangeListener(onScrollChangeListener);
        // The adapter is given the same data list that addItemsToList later fills, followed by
        // notifyDataSetChanged.
        adapter = new MyAdapter(activity);
        data = new ArrayList<UIMessage>();
        adapter.setList(data);
        listView.setAdapter(adapter);

        sendButton = (Button) findViewById(R.id.chat_dialog_send_btn);

        plusFuntions = (ImageButton) findViewById(R.id.add_other_fuction);

        plusArea = (LinearLayout) findViewById(R.id.menu_pluse_area);

        faceSwitchBtn = (ImageButton) findViewById(R.id.face_switch_btn);

        facePanel = (FacePanel) findViewById(R.id.face_ll);

        setEditTextWatcher();

        // Tapping an emoji in the panel writes it into inputContent.
        facePanel.setFaceViewOnItemClickListener(inputContent);

        initClickListener();

        // 录音功能
        showAudioRecordFragment();
    }

    private void initClickListener() {
        sendButton.setOnClickListener(this);
        plusFuntions.setOnClickListener(this);
        faceSwitchBtn.setOnClickListener(this);
        facePanel.setOnClickListener(this);
        findViewById(R.id.img_menu_photo).setOnClickListener(this);
        findViewById(R.id.img_menu_album).setOnClickListener(this);
        findViewById(R.id.img_menu_srawl).setOnClickListener(this);
        findViewById(R.id.img_menu_video).setOnClickListener(this);
        findViewById(R.id.group_contact).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.chat_dialog_send_btn) {
            sendText();
        } else if (id == R.id.add_other_fuction) {
            clickToAddOther();
        } else if (id == R.id.face_switch_btn || id == R.id.face_ll) {
            clickToShowFace();
        } else if (id == R.id.dialog_btn_voice) {
            clickAudio();
        } else if (id == R.id.img_menu_photo) {
            capturePicture();
        } else if (id == R.id.img_menu_album) {
            clickAlbum();
        } else if (id == R.id.img_menu_srawl) {
            clickSrawl();
        } else if (R.id.img_menu_video == id) {
            recordVideo();
        } else if (id == R.id.group_contact) {
            // The group_contact button is visible only in group chat, so aiteId here is the group
            // id.
            Intent intent = new Intent(activity, ContactGroupMemberActivity.class);
            intent.putExtra(Key, aiteId);
            startActivity(intent);
        }
    }

    /**
     * Lets the adapter stop inline video playback when the playing row scrolls out; the first
     * visible index is passed on minus one.
     */
    PullToLoadMoreListView.OnScrollChangeListener onScrollChangeListener = new PullToLoadMoreListView.OnScrollChangeListener() {
        @Override
        public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (null != adapter) {
                adapter.onScroll(firstVisibleItem - 1, visibleItemCount);
            }
        }
    };

    /**
     * Conversation id used to filter database queries and incoming broadcasts and to address
     * outgoing messages; null until initContact's callback sets it.
     */
    private String aiteId;

    /**
     * 加载数据的监听
     */
    private PullToLoadMoreListView.OnLoadMoreListener onLoadMoreListener = new PullToLoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoad() {
            // Each pull asks for the next page, e.g. after the first page pageIndex goes from 0 to
            // 1 and queryMessages fetches items 15 to 29.
            if (!noMoreData) {
                pageIndex += 1;
                queryMessages();
            } else {
                listView.onLoadComplete();
                toast("没有更多数据");
            }
        }
    };

    /**
     * Set by queryMessages when a page comes back short; once true, further pulls just end the
     * loading state with a toast.
     */
    boolean noMoreData;

    /**
     * Number of messages requested per database page.
     */
    private int pageSize = 15;

    /**
     * Zero-based page number, starting at 0 and raised by one on each pull before queryMessages.
     */
    private int pageIndex;

    /**
     * Fetches one page of stored messages for aiteId and appends it after those already shown,
     * also ending the loading dialog and the list's load state.
     */
    void queryMessages() {
        DBManager.queryMessageByAite(new DBManager.DataCallback() {
            @Override
            public void call(Object o) {
                cancelLoading();
                listView.onLoadComplete();
                List<UIMessage> messages = (List<UIMessage>) o;
                // A short page means the end was reached, e.g. 10 < 15 sets noMoreData; a full
                // page of 15 leaves it false, so one more pull may return an empty page.
                noMoreData = messages.size() < pageSize;
                addItemsToList(messages);
            }
        }, aiteId, pageIndex, pageSize);
    }

    /**
     * Rows shown by the adapter, in the order they were added.
     */
    private List<UIMessage> data;

    /**
     * Renders each message as a left row (incoming) or right row (sent by the user) with text,
     * image, voice or video content. It handles taps on media and avatars, shows a copy/remove
     * popup on long press, and owns the playback state for voice notes and inline video.
     */
    class MyAdapter extends BaseAdapter<UIMessage> {

        private AnimationDrawable animationDrawable;
        private ImageLoadUtil imageLoader;
        private UserModel currentModel;
        private AudioManager audioManager;
        private MediaPlayer audioPlayer;

        /**
         * Fixed size for video thumbnails: half the screen width and four thirds of that as
         * height, e.g. a 1080 px wide screen gives 540 × 720.
         */
        int videoViewWidth;
        int videoViewHeight;

        List<String> timeline;

        public MyAdapter(Context context) {
            super(context);
            // Avatar loader with R.drawable.avatar_default as its fallback image; it also loads
            // the picture messages.
            imageLoader = new ImageLoadUtil(context, 0, R.drawable.avatar_default);
            currentModel = MyApplication.getInstance().getCurrentUser();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // One player is reused for every voice note; playAudio resets it before each new file.
            audioPlayer = new MediaPlayer();

            videoViewWidth = MyApplication.getInstance().getWidth() / 2;
            videoViewHeight = videoViewWidth * 4 / 3;

            timeline = new ArrayList<String>();
        }

        /**
         * Stops inline video when its row leaves the visible range. The container's tag_second
         * holds the row position written by videoFrame, e.g. first 5 with 4 visible covers rows 5
         * to 8, so a playing row 9 stops.
         */
        public void onScroll(int firstVisibleItem, int visibleItemCount) {
            if (null != videoContainer && videoPlaying) {
                int positon = (int) videoContainer.getTag(R.id.tag_second);
                if (positon < firstVisibleItem || positon > firstVisibleItem + visibleItemCount - 1) {
                    stopVideo();
                }
            }
        }

        /**
         * Builds a probe holding only the uid, so removal depends on UIMessage equality matching
         * by uid.
         */
        void removeFromList(String messageId) {
            UIMessage temp = new UIMessage();
            temp.uid = messageId;
            list.remove(temp);
            notifyDataSetChanged();
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {

            ViewHolder vHolder = null;
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_main, null);
                vHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.item_chat_main_left);
                vHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.item_chat_main_right);
                vHolder.leftSendTime = (TextView) convertView.findViewById(R.id.txt_mc_xztdh_time_left);
                vHolder.leftAvatar = (ImageView) convertView.findViewById(R.id.left_avatar);
                vHolder.leftContent = (TextView) convertView.findViewById(R.id.txt_mc_xztdh_content_left);
                vHolder.leftPicture = (ImageView) convertView.findViewById(R.id.chat_picture_left);
                vHolder.leftVoice = (ImageView) convertView.findViewById(R.id.chat_audio_left);
                vHolder.leftContentLayout = (LinearLayout) convertView.findViewById(R.id.chat_content_ll_left);
                vHolder.leftAudioLayout = (LinearLayout) convertView.findViewById(R.id.chat_audio_layout_left);
                vHolder.leftAudioTime = (TextView) convertView.findViewById(R.id.chat_audio_time_left);
                vHolder.rightSendTime = (TextView) convertView.findViewById(R.id.txt_mc_xztdh_time_right);
                vHolder.rightAvatar = (ImageView) convertView.findViewById(R.id.img_mc_xztdh_userface_right);
                vHolder.rightContent = (TextView) convertView.findViewById(R.id.txt_mc_xztdh_content_right);
                vHolder.rightPicture = (ImageView) convertView.findViewById(R.id.chat_picture_right);
                vHolder.rightVoice = (ImageView) convertView.findViewById(R.id.chat_audio_right);
                vHolder.rightAudioLayout = (LinearLayout) convertView.findViewById(R.id.chat_audio_layout_right);
                vHolder.rightAudioTime = (TextView) convertView.findViewById(R.id.chat_audio_time_right);
                vHolder.rightContetnLayout = (LinearLayout) convertView.findViewById(R.id.chat_content_ll_right);
                vHolder.leftVideo = convertView.findViewById(R.id.video_left);
                vHolder.rightVideo = convertView.findViewById(R.id.video_right);
                vHolder.leftVideo.getLayoutParams().width = videoViewWidth;
                vHolder.leftVideo.getLayoutParams().height = videoViewHeight;
                vHolder.rightVideo.getLayoutParams().width = videoViewWidth;
                vHolder.rightVideo.getLayoutParams().height = videoViewHeight;

                vHolder.leftAvatar.setOnClickListener(onClickListener);
                vHolder.leftVideo.setOnClickListener(onClickListener);
                vHolder.leftPicture.setOnClickListener(onClickListener);
                vHolder.leftAudioLayout.setOnClickListener(onClickListener);
                vHolder.rightVideo.setOnClickListener(onClickListener);
                vHolder.rightPicture.setOnClickListener(onClickListener);
                vHolder.rightAudioLayout.setOnClickListener(onClickListener);

                //long click
                vHolder.leftContent.setOnLongClickListener(onLongClickListener);
                vHolder.leftAudioLayout.setOnLongClickListener(onLongClickListener);
                vHolder.leftPicture.setOnLongClickListener(onLongClickListener);
                vHolder.leftVideo.setOnLongClickListener(onLongClickListener);
                vHolder.rightContent.setOnLongClickListener(onLongClickListener);
                vHolder.rightAudioLayout.setOnLongClickListener(onLongClickListener);
                vHolder.rightPicture.setOnLongClickListener(onLongClickListener);
                vHolder.rightVideo.setOnLongClickListener(onLongClickListener);

                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            final UIMessage uiMessage = list.get(position);

            final String messageId = uiMessage.uid;


            // Each content view carries the message id in tag_second for the long-press popup; for
            // videos, videoFrame later overwrites it with the row position.
            if (uiMessage.isFromMe()) {
                vHolder.rightContent.setTag(R.id.tag_second, messageId);
                vHolder.rightPicture.setTag(R.id.tag_second, messageId);
                vHolder.rightAudioLayout.setTag(R.id.tag_second, messageId);
                vHolder.rightVideo.setTag(R.id.tag_second, messageId);
                showRightView(position, uiMessage, vHolder);
            } else {
                vHolder.leftContent.setTag(R.id.tag_second, messageId);
                vHolder.leftPicture.setTag(R.id.tag_second, messageId);
                vHolder.leftAudioLayout.setTag(R.id.tag_second, messageId);
                vHolder.leftVideo.setTag(R.id.tag_second, messageId);
                showLeftView(position, uiMessage, vHolder);
            }

            return convertView;
        }

        /**
         * Opens the copy/remove popup above the pressed view. Copy text is filled only for text
         * views; for other views it stays empty, so the popup offers only removal.
         */
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String copyText = "";
                if (v.getId() == R.id.txt_mc_xztdh_content_left || v.getId() == R.id.txt_mc_xztdh_content_right) {
                    String temp = ((TextView) v).getText().toString();
                    // Drops everything up to the first colon at index above 0, e.g. "name : hi"
                    // becomes " hi"; this applies to any text containing a colon, including single
                    // chat.
                    int index = temp.indexOf(":");
                    if (index > 0) {
                        temp = temp.substring(index+1);
                    }
                    copyText = temp;
                } else if (R.id.chat_audio_layout_left == v.getId() || R.id.chat_audio_layout_right == v.getId()) {

                } else if(R.id.chat_picture_left == v.getId()){

                } else if (R.id.chat_picture_right == v.getId()) {

                }

                // One popup is created lazily and reused; a popup already open is dismissed before
                // it is shown again for the new view.
                if (null == popup) {
                    View view = LayoutInflater.from(context).inflate(R.layout.popup_chat, null);
                    popup = new Popup(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }

                if (popup.isShowing()) {
                    popup.dismiss();
                }

                Object messageTag = v.getTag(R.id.tag_second);
                // Video containers hold their row position as an Integer in tag_second, so the
                // message id is looked up in the list; other views hold the id as a String.
                String messageId = messageTag instanceof Integer ? list.get((Integer) messageTag).uid : (String) messageTag;
                popup.initView(copyText, messageId);
                int offsetH = DensityUtil.dip2px(context, 40);
                int offsetX = 0;
                // A negative y offset of the view's height plus 40 dp puts the dropdown above the
                // pressed view.
                int offsetY = -(v.getHeight() + offsetH);
                popup.showAsDropDown(v, offsetX, offsetY);

                return true;
            }
        };

        View playView;
        MediaController controller;
        String playingVideoUrl;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.video_left == v.getId() || R.id.video_right == v.getId()) {
                    playVideo(v);
                } else if (R.id.chat_picture_left == v.getId() || R.id.chat_picture_right == v.getId()) {
                    // tag_first holds the image message content, set in showLeftView or
                    // showRightView.
                    String url = (String) v.getTag(R.id.tag_first);
                    image(url);
                } else if (R.id.chat_audio_layout_right == v.getId() || R.id.chat_audio_layout_left == v.getId()) {
                    // tag_first holds the raw audio content until a download succeeds, then the
                    // local file path; an empty value means there is nothing to play.
                    String uri = (String) v.getTag(R.id.tag_first);
                    if (TextUtils.isEmpty(uri)) {
                        return;
                    }

                    View voice;
                    int defaultBG;
                    int playingBG;
                    if (R.id.chat_audio_layout_left == v.getId()) {
                        //left
                        voice = v.findViewById(R.id.chat_audio_left);
                        defaultBG = R.drawable.voice_left_bg;
                        playingBG = R.drawable.anime_audio_left;
                    } else {
                        //right
                        voice = v.findViewById(R.id.chat_audio_right);
                        defaultBG = R.drawable.voice_right_bg;
                        playingBG = R.drawable.anime_audio_right;
                    }
                    playAudio(uri, voice, defaultBG, playingBG);
                } else if (R.id.left_avatar == v.getId()) {
                    Object tag = v.getTag(R.id.tag_first);
                    if (null != tag) {
                        // The avatar tag is a long user id, set only for group members found in
                        // groupMembers, so single-chat avatars open nothing.
                        long userId = (long) tag;

                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra(UserDetailActivity.Key, userId);
                        startActivity(intent);
                    }
                }
            }
        };

        /**
         * The voice view whose background is animating; stopAudio restores its static background
         * and clears it.
         */
        View playingAudioView;

        /**
         * Stops any playback, restores the previous voice view, then plays the local file at uri
         * through the shared player with the speaker on. The view's background is swapped to an
         * animation that runs until completion or failure; any exception is logged and handled by
         * stopAudio, and the stream is closed in every case.
         */
        void playAudio(String uri , View voice, int defaultBG, int playingBG) {
            stopMediaPlay();

            if (null != playingAudioView) {
                if (playingAudioView.getId() == R.id.chat_audio_layout_left) {
                    playingAudioView.findViewById(R.id.chat_audio_left).setBackgroundResource(R.drawable.voice_left_bg);
                } else {
                    playingAudioView.findViewById(R.id.chat_audio_right).setBackgroundResource(R.drawable.voice_right_bg);
                }
            }

            playingAudioView = voice;


            File file = new File(uri);
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);

                audioManager.setSpeakerphoneOn(true);
                audioPlayer.reset();
                audioPlayer.setDataSource(fis.getFD());
                // prepare() runs synchronously, so the animation starts only after the file has
                // been opened successfully.
                audioPlayer.prepare();
                voice.setBackgroundResource(playingBG);

                animationDrawable = (AnimationDrawable) voice.getBackground();
                animationDrawable.start();

                audioPlayer.start();
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopAudio();
                    }
                });

            } catch (Exception e) {
                Log.rrte("chat play audio: ");
                Log.rrte(e.toString());
                stopAudio();
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Opens the gallery in preview mode with a one-item list starting at position 0.
         */
        void image(String url) {
            Intent intent = new Intent(context, GalleryActivity.class);
            ArrayList<ImageInfo> images = new ArrayList<>();
            images.add(new ImageInfo(url));
            intent.putExtra(GalleryActivity.PARAMS_STATUS, GalleryActivity.Status.preview);
            intent.putExtra("images", images);
            intent.putExtra("position", 0);
            context.startActivity(intent);
        }

        /**
         * Hands the video key from tag_first to VideoPlayingActivity instead of playing inline.
         */
        void playVideo(View v) {
            String url = (String) v.getTag(R.id.tag_first);
            Intent intent = new Intent(context, VideoPlayingActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }

        /**
         * State for inline playback: the VideoView in use, the row container holding it, and
         * whether it is running.
         */
        VideoView mVideoView;
        View videoContainer;
        boolean videoPlaying;

        /**
         * Stops both kinds of playback so at most one medium plays at a time.
         */
        public void stopMediaPlay() {
            stopAudio();
            stopVideo();
        }

        /**
         * Stops the player and animation if running, restores the voice view's static background
         * chosen by its id, and always turns the speakerphone off again.
         */
        private void stopAudio() {
            if (null != audioPlayer && audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            if (null != animationDrawable && animationDrawable.isRunning()) {
                animationDrawable.stop();
                animationDrawable = null;
            }

            if (null != playingAudioView) {
                int defaultValue;
                if (playingAudioView.getId() == R.id.chat_audio_left) {
                    defaultValue = R.drawable.voice_left_bg;
                } else {
                    defaultValue = R.drawable.voice_right_bg;
                }

                playingAudioView.setBackgroundResource(defaultValue);
            }

            playingAudioView = null;

            audioManager.setSpeakerphoneOn(false);
        }

        /**
         * Clears the inline video state whether or not a video was running, and shows the play
         * overlay again.
         */
        private void stopVideo() {
            videoPlaying = false;
            if (null != mVideoView) {
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.INVISIBLE);
            }

            if (null != playView) {
                playView.setVisibility(View.VISIBLE);
            }

            mVideoView = null;
            controller = null;
            playingVideoUrl = "";
        }

        /**
         * Plays the local file at VideoUtils.filePath inside videoContainer after stopping any
         * other media. It hides the progress bar and play overlay, and stopVideo runs again on
         * completion.
         */
        public void playVideo() {

            stopMediaPlay();

            mVideoView = (VideoView) videoContainer.findViewById(R.id.video);
            mVideoView.setVisibility(View.VISIBLE);
            View view = videoContainer.findViewById(R.id.progress_bar);
            view.setVisibility(View.INVISIBLE);

            controller = new MediaController(context);
            controller.hide();
            mVideoView.setMediaController(null);

            playingVideoUrl = StringUtils.getVideoKey(VideoUtils.filePath);

            mVideoView.setVideoURI(Uri.parse(VideoUtils.filePath));
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopVideo();
                }
            });
            playView.setVisibility(View.INVISIBLE);

            mVideoView.start();

            videoPlaying = true;
        }

        /**
         * Binds an incoming message. The time header, sender prefix and content type decide which
         * child views are visible, and the text view ends up visible only when there is text or a
         * sender prefix to show.
         */
        private void showLeftView(int position, UIMessage uiMessage, ViewHolder vHolder) {
            vHolder.leftLayout.setVisibility(View.VISIBLE);
            vHolder.rightLayout.setVisibility(View.GONE);

            String time = TimeUtils.formatNotShowToday(uiMessage.timemili);
            // The time header shows only for a positive timestamp on the first row or when its
            // formatted time differs from the previous row's, so messages sent within the same
            // formatted time share one header.
            if (uiMessage.timemili > 0 && (position == 0 || !time.equals(TimeUtils.formatNotShowToday(list.get(position - 1).timemili)))) {
                vHolder.leftSendTime.setVisibility(View.VISIBLE);
                vHolder.leftSendTime.setText(time);
            } else {
                vHolder.leftSendTime.setVisibility(View.GONE);
            }

            // In group chat the sender prefix is built first and later becomes the whole text
            // content, so image, voice and video rows still show the sender's name above them.
            CharSequence prefix = "";

            if (!singleChat) {
                ContactGroupMemberModel user = null != groupMembers ? groupMembers.get(uiMessage.senderId) : null;
                if (null != user) {
                    imageLoader.display(vHolder.leftAvatar, user.Photo);

                    prefix = user.UserName + " : ";

                    vHolder.leftAvatar.setTag(R.id.tag_first, user.UserId);

                }

            } else {
                imageLoader.display(vHolder.leftAvatar, aite.newUserFace);
            }

            if (uiMessage.isText()) {
                vHolder.leftContent.setVisibility(View.VISIBLE);
                vHolder.leftPicture.setVisibility(View.GONE);
                vHolder.leftAudioLayout.setVisibility(View.GONE);
                vHolder.leftVideo.setVisibility(View.GONE);

                if (!singleChat) {
                    // Group text is the "name : " prefix plus the content, turned into spannable
                    // text so links respond through LinkMovementMethod.
                    prefix = MessageUtils.convertNormalStringToSpannableString(context, prefix + uiMessage.content, true);
                } else {
                    prefix = MessageUtils.convertNormalStringToSpannableString(context, uiMessage.content, true);
                }
                vHolder.leftContent.setMovementMethod(LinkMovementMethod.getInstance());

            } else if (uiMessage.isImage()) {
                vHolder.leftPicture.setVisibility(View.VISIBLE);
                vHolder.leftPicture.setTag(R.id.tag_first, uiMessage.content);
                vHolder.leftAudioLayout.setVisibility(View.GONE);
                vHolder.leftVideo.setVisibility(View.GONE);

                vHolder.leftContentLayout.setTag(vHolder.leftPicture);

                imageLoader.display(vHolder.leftPicture, uiMessage.content, imageLoader.optionsForFail(context));
            } else if (uiMessage.isAudio()) {
                vHolder.leftPicture.setVisibility(View.GONE);
                vHolder.leftAudioLayout.setVisibility(View.VISIBLE);
                vHolder.leftAudioLayout.setTag(R.id.tag_first, uiMessage.content);
                vHolder.leftVideo.setVisibility(View.GONE);

                // Voice content may be "path" + UrlConst.mosaic + seconds, e.g. with 5 seconds the
                // label shows 5'' and only the path is used for the download.
                String audio = uiMessage.content;
                if (audio.contains(UrlConst.mosaic)) {
                    String[] strs = audio.split(UrlConst.mosaic);
                    audio = strs[0];
                    vHolder.leftAudioTime.setText(strs[1] + "''");
                } else {
                    vHolder.leftAudioTime.setText("");
                }

                // The voice view starts with the loading animation, which downloadLeftAudio casts
                // and starts.
                vHolder.leftVoice.setTag(audio);
                vHolder.leftVoice.setBackgroundResource(R.drawable.chat_loading);

                vHolder.leftContentLayout.setTag(vHolder.leftVoice);
                downloadLeftAudio(audio, vHolder);
            } else if (uiMessage.isVideo()) {
                vHolder.leftPicture.setVisibility(View.GONE);
                vHolder.leftAudioLayout.setVisibility(View.GONE);
                vHolder.leftVideo.setVisibility(View.VISIBLE);

                ImageView imageView = (ImageView) vHolder.leftVideo.findViewById(R.id.video_screen);
                videoFrame(vHolder.leftVideo, imageView, uiMessage.content, position);
            }

            if (!TextUtils.isEmpty(prefix)) {
                vHolder.leftContent.setVisibility(View.VISIBLE);
                vHolder.leftContent.setText(prefix);
            } else {
                vHolder.leftContent.setVisibility(View.GONE);
            }
        }

        /**
         * Shows a still frame for a video message and tags the container with its key for playback
         * and its row position for onScroll.
         */
        void videoFrame(View container, ImageView imageView, String key, int position) {
            Log.rrt("video key: " + key);

            String videoUrl = VideoUtils.fullUrlByKey(key);

            // The thumbnail is requested with a frame query appended to the full video URL, with
            // icon_video_still shown until it loads or if it fails.
            PicassoTools.show(String.format("%s?vframe/jpg/offset/0/w/420/h/300", videoUrl), imageView, R.drawable.icon_video_still);

            container.setTag(R.id.tag_first, key);
            container.setTag(R.id.tag_second, position);
        }

        /**
         * Maps a remote audio URI to the local file path, using only the part before "&&" and then
         * removing the file suffix.
         */
        String localPath(String audioUri) {
            return FileUtil.removeSuffix(MessageUtils.getAudioLocalPath(audioUri.contains("&&") ? audioUri.split("&&")[0] : audioUri));
        }

        /**
         * Downloads an incoming voice note while its loading animation runs. On success the
         * layout's tag_first is switched to the local path so a tap plays the downloaded file; on
         * failure the view shows load_error. Empty URIs are skipped.
         */
        private void downloadLeftAudio(final String audioUri, final ViewHolder vHolder) {
            if (TextUtil.isEmptyString(audioUri)) {
                return;
            }

            final AnimationDrawable loadingDrawable = (AnimationDrawable) vHolder.leftVoice.getBackground();
            loadingDrawable.start();
            String path = MessageUtils.getAbsolutePath(audioUri);
            new DownLoadFile();
            DownLoadFile.downLoadAudioFile(path, new DownLoadFile.MediaCallback() {
                @Override
                public void updateVoiceState(boolean isSaveSuccess,View view) {

                    if(loadingDrawable != null){
                        loadingDrawable.stop();

                        if(isSaveSuccess){
                            vHolder.leftAudioLayout.setTag(R.id.tag_first, localPath(audioUri));
                            vHolder.leftVoice.setBackgroundResource(R.drawable.voice_left_bg);
                        }else{
                            vHolder.leftVoice.setBackgroundResource(R.drawable.load_error);
                        }

                    }
                }
            }, vHolder.leftContent);
        }

        /**
         * Binds a message sent by the user. Unlike showLeftView it shows the time header without
         * checking for a positive timestamp and always shows the user's own avatar.
         */
        private void showRightView(int position, UIMessage uiMessage, ViewHolder vHolder) {
            vHolder.leftLayout.setVisibility(View.GONE);
            vHolder.rightLayout.setVisibility(View.VISIBLE);

            String time = TimeUtils.formatNotShowToday(uiMessage.timemili);
            if (position == 0 || !time.equals(TimeUtils.formatNotShowToday(list.get(position - 1).timemili))) {
                vHolder.rightSendTime.setVisibility(View.VISIBLE);
                vHolder.rightSendTime.setText(time);
            } else {
                vHolder.rightSendTime.setVisibility(View.GONE);
            }

            imageLoader.display(vHolder.rightAvatar, currentModel.getUserface());

            if (uiMessage.isText()) {
                vHolder.rightContent.setVisibility(View.VISIBLE);
                vHolder.rightPicture.setVisibility(View.GONE);
                vHolder.rightAudioLayout.setVisibility(View.GONE);
                vHolder.rightVideo.setVisibility(View.GONE);
                vHolder.rightContent.setText(MessageUtils.convertNormalStringToSpannableString(context, uiMessage.content, true));
                vHolder.rightContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (uiMessage.isImage()) {
                vHolder.rightPicture.setVisibility(View.VISIBLE);
                vHolder.rightPicture.setTag(R.id.tag_first, uiMessage.content);
                vHolder.rightAudioLayout.setVisibility(View.GONE);
                vHolder.rightContetnLayout.setTag(vHolder.rightPicture);
                vHolder.rightVideo.setVisibility(View.GONE);
                vHolder.rightContent.setVisibility(View.GONE);
                imageLoader.display(vHolder.rightPicture, uiMessage.content, imageLoader.optionsForFail(context));
            } else if (uiMessage.isAudio()) {

                vHolder.rightPicture.setVisibility(View.GONE);
                vHolder.rightVideo.setVisibility(View.GONE);
                vHolder.rightAudioLayout.setVisibility(View.VISIBLE);
                vHolder.rightAudioLayout.setTag(R.id.tag_first, uiMessage.content);
                vHolder.rightContent.setVisibility(View.GONE);

                String audio = uiMessage.content;
                if (audio.contains(UrlConst.mosaic)) {
                    String[] strs = audio.split(UrlConst.mosaic);
                    audio = strs[0];
                    vHolder.rightAudioTime.setText(strs[1] + "''");
                } else {
                    vHolder.rightAudioTime.setText("");
                }

                // Same loading-then-download flow as the left side, ending with the right-hand
                // voice background.
                vHolder.rightVoice.setBackgroundResource(R.drawable.chat_loading);
                vHolder.rightContetnLayout.setTag(vHolder.rightVoice);

                downloadRightAudio(audio, vHolder);
            } else if (uiMessage.isVideo()) {
                vHolder.rightPicture.setVisibility(View.GONE);
                vHolder.rightAudioLayout.setVisibility(View.GONE);
                vHolder.rightVideo.setVisibility(View.VISIBLE);
                vHolder.rightContent.setVisibility(View.GONE);

                ImageView imageView = (ImageView) vHolder.rightVideo.findViewById(R.id.video_screen);
                videoFrame(vHolder.rightVideo, imageView, uiMessage.content, position);

            }
        }

        /**
         * Right-hand twin of downloadLeftAudio, writing the local path into rightAudioLayout's tag
         * on success.
         */
        private void downloadRightAudio(final String audioUri, final ViewHolder vHolder) {
            if (TextUtil.isEmptyString(audioUri)) {
                return;
            }

            final AnimationDrawable loadingDrawable = (AnimationDrawable) vHolder.rightVoice.getBackground();
            loadingDrawable.start();
            String path = MessageUtils.getAbsolutePath(audioUri);
            new DownLoadFile();
            DownLoadFile.downLoadAudioFile(path, new DownLoadFile.MediaCallback() {
                @Override
                public void updateVoiceState(boolean isSaveSuccess,View view) {
                    if(loadingDrawable != null){
                        loadingDrawable.stop();

                        if(isSaveSuccess){
                            vHolder.rightAudioLayout.setTag(R.id.tag_first, localPath(audioUri));
                            vHolder.rightVoice.setBackgroundResource(R.drawable.voice_right_bg);
                        }else{
                            vHolder.rightVoice.setBackgroundResource(R.drawable.load_error);
                        }
                    }
                }
            }, vHolder.rightContent);
        }

        /**
         * Shared popup instance, created on the first long press.
         */
        Popup popup;

        /**
         * Long-press menu with copy and remove actions, targeting the text or message id written
         * into the action views' tags by initView.
         */
        class Popup extends BasePopupPanel {

            public Popup(View popupPanel, int weight, int heigh, boolean isCancelAble) {
                super(popupPanel, weight, heigh, isCancelAble);
            }

            /**
             * Shows copy only when there is text to copy; remove is always offered and carries the
             * message id in its tag.
             */
            public void initView(String copyText, String messageId) {
                View copyView = popupPanel.findViewById(R.id.action_copy);
                View removeView = popupPanel.findViewById(R.id.action_remove);
                if (!TextUtils.isEmpty(copyText)) {
                    copyView.setVisibility(View.VISIBLE);
                    copyView.setOnClickListener(popClick);
                    copyView.setTag(copyText);
                } else {
                    copyView.setVisibility(View.GONE);
                }
                removeView.setTag(messageId);
                removeView.setOnClickListener(popClick);
            }

            View.OnClickListener popClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (R.id.action_copy == view.getId()) {
                        copy((String) view.getTag());
                    } else if (R.id.action_remove == view.getId()) {
                        remove((String) view.getTag());
                    }
                }
            };

            /**
             * Puts the text on the clipboard as plain text, then closes the popup.
             */
            void copy(String text) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", text);
                clipboard.setPrimaryClip(clip);
                popup.dismiss();
            }

            /**
             * Deletes the message from the database and, once that finishes, closes the popup and
             * removes the row from the list.
             */
            void remove(final String messageId) {
                DBManager.removeMessage(messageId, new DBManager.DataCallback() {
                    @Override
                    public void call(Object o) {
                        popup.dismiss();
                        removeFromList(messageId);
                    }
                });
            }
        }
    }

    /**
     * Caches both the left and right parts of a row; each bind shows one side and hides the other.
     */
    public class ViewHolder {

        private RelativeLayout leftLayout;

        private TextView leftSendTime;

        private ImageView leftAvatar;

        private TextView leftContent;

        private ImageView leftPicture;

        private ImageView leftVoice;

        private LinearLayout leftContentLayout;

        private LinearLayout leftAudioLayout;

        private TextView leftAudioTime;

        private View leftVideo;

        private RelativeLayout rightLayout;

        private TextView rightSendTime;

        private ImageView rightAvatar;

        private TextView rightContent;

        private ImageView rightPicture;

        private ImageView rightVoice;

        private LinearLayout rightContetnLayout;

        private LinearLayout rightAudioLayout;

        private TextView rightAudioTime;

        private View rightVideo;
    }

    /**
     * Toggles between typing and press-to-speak. Entering voice mode hides the keyboard, the text
     * box and the emoji panel; the extra functions area is closed in both directions.
     */
    private void clickAudio() {
        if (isAudioShow) {
            audioButton.setBackgroundResource(R.drawable.selector_icon_input_voice);
            inputContent.setVisibility(View.VISIBLE);
            faceSwitchBtn.setVisibility(View.VISIBLE);
            speakByPress.setVisibility(View.GONE);
            isAudioShow = false;
        } else {
            hideInputPanel();
            audioButton.setBackgroundResource(R.drawable.selector_icon_input_text_chat);
            inputContent.setVisibility(View.GONE);
            faceSwitchBtn.setVisibility(View.GONE);

            if (facePanel.getVisibility() == View.VISIBLE) {
                hideFacePanel();
            }
            speakByPress.setVisibility(View.VISIBLE);
            isAudioShow = true;
        }

        plusArea.setVisibility(View.GONE);
    }

    /**
     * Tapping the text box closes the emoji and extras panels and raises the keyboard. Typing
     * swaps the plus button for the send button, e.g. the first typed character shows send and
     * hides plus and its area, and clearing the box shows plus again.
     */
    private void setEditTextWatcher() {
        inputContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFacePanel();
                showInputPanel();
                plusArea.setVisibility(View.GONE);
            }
        });
        inputContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputContent.getText().toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    plusFuntions.setVisibility(View.GONE);
                    plusArea.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    plusFuntions.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Gets the input manager lazily on first use; showInputPanel shares the same field.
     */
    private void hideInputPanel() {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(inputContent.getWindowToken(), 0);
    }

    private void hideFacePanel() {
        facePanel.setVisibility(View.GONE);
        faceSwitchBtn.setBackgroundResource(R.drawable.selector_icon_input_face_chat);
        isFaceShow = false;
    }

    private void showInputPanel() {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.showSoftInput(inputContent, 0);
    }

    /**
     * Concatenating with "" turns the editable text into a String; text judged empty by
     * TextUtil.isEmptyString is refused with a toast.
     */
    private void sendText() {
        String content = inputContent.getText() + "";
        if (TextUtil.isEmptyString(content)) {
            Toast.showShortToast(this, "发送消息内容不能为空");
        } else {
            hideInputPanel();
            hideFacePanel();
            final MessagePacket.Message message = MessageManager.createTextTransfer(content, singleChat, aiteId);
            sendMessage(message);
        }
    }

    /**
     * Transmits first and stores afterwards: on success the message is inserted into the database,
     * then appended and the text box cleared; on failure only a toast is shown, so nothing is
     * stored and the typed text stays.
     */
    void sendMessage(final MessagePacket.Message message) {
        boolean success = Connecter.sendMessage(message);
        if (success) {
            final DBMessage dbDBMessage = MessageManager.sendMessage(currentUserModel.getId(), message);
            DBManager.insertMessage(dbDBMessage, new DBManager.DataCallback() {
                @Override
                public void call(Object o) {
                    addItemToList(new UIMessage(dbDBMessage));
                    // The box is cleared after every successful send, including image, voice and
                    // video messages.
                    inputContent.setText("");
                }
            });
        } else {
            toast("发送失败,请稍后尝试重新发送");
        }
    }

    /**
     * Wraps a single message so every addition goes through addItemsToList.
     */
    void addItemToList(UIMessage item) {
        List<UIMessage> items = new ArrayList<UIMessage>();
        items.add(item);
        addItemsToList(items);
    }

    /**
     * Appends to the end of the shared list and redraws the whole list.
     */
    void addItemsToList(List<UIMessage> items) {
        data.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles the extra functions area; opening it also closes the keyboard and emoji panel.
     */
    private void clickToAddOther() {
        if (plusArea.getVisibility() == View.GONE) {
            hideInputPanel();
            hideFacePanel();
            plusArea.setVisibility(View.VISIBLE);
        } else {
            plusArea.setVisibility(View.GONE);
        }
    }

    /**
     * When the emoji panel is open a second tap swaps it back to the keyboard; the extras area is
     * closed either way.
     */
    private void clickToShowFace() {
        if (!isFaceShow) {
            showFacePanel();
        } else {
            hideFacePanel();
            showInputPanel();
        }

        plusArea.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard and pauses the calling thread 80 ms before showing the panel.
     */
    private void showFacePanel() {
        hideInputPanel();
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        facePanel.setVisibility(View.VISIBLE);
        faceSwitchBtn.setBackgroundResource(R.drawable.selector_icon_keybord);
        isFaceShow = true;
    }

    /**
     * Creates a target image file and starts the camera writing into it; when no file can be
     * created nothing happens.
     */
    private void capturePicture() {
        File file = FileUtil.createImageFile();
        if (null != file) {
            imageUri = Uri.fromFile(file);
            Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,  imageUri);
            startActivityForResult(captureIntent, RequestCamera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        RoundDialog.cancelRoundDialog();

        // 涂鸦放回
        if (requestCode == 2) {
            // The doodle screen returns an image URL, which is sent directly as an image message
            // without another upload.
            if (data != null) {
                if (data.hasExtra("url")) {
                    // 图片地址
                    String content = data.getStringExtra("url");
                    final MessagePacket.Message message = MessageManager.createImageTransfer(content, singleChat, aiteId);
                    sendMessage(message);
                }
            }
        } else if (requestCode == 19 && resultCode == RESULT_OK) {
            // The album returns a list of picked images; only the first one's large path is
            // uploaded.
            List<ImageInfo> picture = (List<ImageInfo>) data.getSerializableExtra("data");
            if (picture != null && picture.size() >= 1) {
                String path = picture.get(0).getBigPath();
                uploadImage(path);
            }
        }else if (requestCode == 19 && resultCode == 16) {
            // Result code 16 from the album request opens the camera instead.
            capturePicture();
        } else if(requestCode == 2038 && 2038 == resultCode) {
            clickToAddOther();
            String path = data.getStringExtra("path");
            getVideoKey(path);
        }else if( requestCode == RequestCamera && resultCode == RESULT_OK){
            clickToAddOther();

            // The image URI is resolved to a file path, and nothing is uploaded when that fails.
            String path = FileUtil.getRealPathFromURI(activity, imageUri);
            if(!TextUtils.isEmpty(path))
                uploadImage(path);

        } else if( requestCode == RequestVideoPlaying && resultCode == RESULT_OK) {
            adapter.playVideo();
        }
    }

    /**
     * Compresses the picture, reads its bytes and starts the upload with the loading dialog up;
     * the observer sends the image message when the upload finishes. Empty bytes or any exception
     * end the loading and show the failure toast.
     */
    void uploadImage(String path) {

        plusArea.setVisibility(View.GONE);

        try {
            File file = FileUtil.compressPicture(new File(path), Image_Size);

            byte[] picdata = UploadUtil.getByte(file);

            loading();

            if (picdata != null && picdata.length > 0) {
                new ImFileUploadTask(observer, picdata).execute();
            } else {
                cancelLoading();
                toast("发送失败,请稍后尝试重新发送");
            }
        } catch (Exception e) {
            cancelLoading();
            toast("发送失败,请稍后尝试重新发送");
            Log.rrte(e.toString());
        }
    }

    /**
     * Receives upload results. On action 0 the result's text decides the message type: a ".jpg"
     * ending becomes an image message and one containing UrlConst.mosaic a voice message, e.g. a
     * voice note uploaded with a time of 5 comes back with the mosaic and duration.
     */
    protected IObserver observer = new IObserver() {
        @Override
        public void update(Object result, int actionId) {
            cancelLoading();
            if (actionId == 0) {

                String url = result + "";

                MessagePacket.Message message = null;
                if (url.endsWith(".jpg")) {
                    message = MessageManager.createImageTransfer(url, singleChat, aiteId);
                } else if (url.contains(UrlConst.mosaic + "")) {
                    message = MessageManager.createAudioTransfer(url, singleChat, aiteId);
                }

                if (null != message) {
                    sendMessage(message);
                }
            }
        }

        @Override
        public void update(Vector<?> param, int action) {
        }
    };

    /**
     * Fetches the cloud storage settings with the user's token, then uploads the video with the
     * file key and put token from the reply; callback sends the video message when the upload
     * ends.
     */
    private void getVideoKey(final String path) {

        String token = MyApplication.getInstance().getCurrentUser().getToken();
        String host = Config.getHost();
        // The host from Config is placed between the "nmapi" prefix and the "apinew" path, so its
        // value supplies the separating dots or slashes.
        String url = String.format("http://nmapi%sapinew/GetQINIUCloundSetting?token=%s", host, token);

        HttpProvider.instance
                .url(url)
                .get().execute(new CallBack() {
            @Override
            public void onSuccess(ApiResult result) {
                // The reply is ignored once the activity is no longer active, so no loading dialog
                // or upload starts for a closed screen.
                if (active) {
                    final Qiniu qiniu = JasonParsons.parseToObject(result.Result, Qiniu.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading();
                        }
                    });

                    VideoUtils.upload(path, qiniu.Item.AeduFileKey, qiniu.Item.QiNiuPutToken, callback);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.rrte("http error");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast("发送失败,请稍后尝试重新发送");
                    }
                });
            }

            @Override
            public void onFailure(int code, String strMsg) {
                Log.rrte("http failure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast("发送失败,请稍后尝试重新发送");
                    }
                });
            }
        });
    }

    /**
     * Ends the loading dialog; a null key means the upload failed and gives a toast, otherwise a
     * video message carrying the key is sent.
     */
    VideoUtils.Callback callback = new VideoUtils.Callback() {
        @Override
        public void onCompleted(String key) {
            cancelLoading();
            if (key == null) {
                toast("发送失败,请稍后尝试重新发送");
                return;
            }
            MessagePacket.Message message = MessageManager.createVideoTransfer(key, singleChat, aiteId);
            sendMessage(message);
        }
    };

    /**
     * Request code 2 is matched in onActivityResult to send the returned doodle image.
     */
    private void clickSrawl() {
        Intent mIntent = new Intent(activity, GraffitoActivity.class);
        startActivityForResult(mIntent, 2);
    }

    private void clickAlbum() {
        new CameraUtils(activity).albumCustom(1);
    }

    /**
     * Request code 2038 is matched in onActivityResult together with a result code of 2038.
     */
    void recordVideo() {
        Intent intent = new Intent(activity, VideoRecordingActivity.class);
        startActivityForResult(intent, 2038);
    }

    /**
     * 添加录音界面并隐藏
     */
    protected void showAudioRecordFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is configured and placed into its container only once; later calls just
        // hide it again.
        if (audioRecordFragment == null) {
            audioRecordFragment = new AudioRecordFragment();
            audioRecordFragment.setRecordButton(speakByPress);
            audioRecordFragment.setAudioMaxSize(1);
            audioRecordFragment.setMinRecordingTime(1);
            audioRecordFragment.setTip("向上滑动,取消录制");
            audioRecordFragment.setMaxTime(20);
            audioRecordFragment.setCallBack(new DataCallback<AudioRecordModel>() {

                @Override
                public void call(AudioRecordModel audioRecordModel) {
                    // The recorded path and duration are kept in fields and, when the path is not
                    // empty, uploaded together so the observer can build a voice message.
                    audioRecordFile = audioRecordModel.getPath();
                    recordingTime = audioRecordModel.getTime();
                    if (!TextUtil.isEmptyString(audioRecordFile)) {
                        uploadAudioToService(audioRecordFile, recordingTime + "");
                    }

                }
            });
            fragmentTransaction.replace(R.id.rcChat_popup, audioRecordFragment);
        }

        fragmentTransaction.hide(audioRecordFragment);
        // Committing with state loss allowed avoids the exception thrown when a transaction is
        // committed after the state has been saved.
        fragmentTransaction.commitAllowingStateLoss();// 避免Canvot　perform this　action　after　onSaveInstanceState
    }

    /**
     * Passing null bytes with a path and duration makes ImFileUploadTask upload the audio file;
     * the result arrives in observer.
     */
    public void uploadAudioToService(String path, String time) {
        new ImFileUploadTask(observer, null).execute(path, time);
    }

    @Override
    protected void onStop() {
        // Announces on every stop which conversation was open so other screens can refresh it;
        // aiteId is null here if the conversation never resolved.
        Intent intent = new Intent(MessageManager.Action_Message_Update);
        intent.putExtra(Key, aiteId);
        sendBroadcast(intent);
        super.onStop();
    }

    /**
     * Turns each incoming broadcast message into a stored record marked read, and shows it only
     * when its aite matches the open conversation; the record is written to the database before
     * the row is appended.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (MessageManager.Action_Chat_UI.equals(action)) {
                final MessagePacket.Message transferMessage = (MessagePacket.Message) intent.getSerializableExtra(MessageManager.Key_Message_Online);
                final DBMessage dbMessage = MessageManager.receiveMessageRead(currentUserModel.getId(), transferMessage);
                if (dbMessage.getAite().equals(aiteId)) {
                    DBManager.updateMessage(dbMessage, new DBManager.DataCallback() {
                        @Override
                        public void call(Object o) {
                            addItemToList(new UIMessage(dbMessage));
                        }
                    });
                }
            }
        }
    };
}
