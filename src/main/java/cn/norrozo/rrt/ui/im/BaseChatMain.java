/*
 * Shared base for chat screens, covering a one-to-one or group conversation chosen by the
 * ChatIntentModel in the launching intent. init loads the current user, reads the intent model and
 * registers a receiver for incoming packets; initData then fills list from stored history.
 * Outgoing text, picture and audio go over the current IoSession and are also appended to list as
 * local messages. observer takes an uploaded file's URL and sends it as a picture or audio
 * message. Incoming packets for this conversation join the same list, and each change ends in the
 * subclass's notifyAdapter.
 */
package cn.norrozo.rrt.ui.im;

import aedu.im.message.net.MessageProcess;
import aedu.im.packet.BasePacket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AudioRecordModel;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.interfaces.IObserver;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.mina.core.session.IoSession;

/**
 * 发送消息界面
 *
 */
public abstract class BaseChatMain extends FragmentActivity implements View.OnClickListener {
    /**
     * Conversation target from the "model" extra; its id is matched against a one-to-one packet's
     * sender or a group packet's group id.
     */
    public ChatIntentModel model = null;
    protected UserModel currentUserModel;

    protected EditText inputContent;
    protected TextView speakByPress;
    protected AudioRecordFragment audioRecordFragment;
    protected String audioRecordFile;
    protected int recordingTime;
    /**
     * Copied from the model: 1 selects group chat (group fields, group contact view, group state
     * update), 0 one-to-one.
     */
    protected int messageType = 0;
    /**
     * index and pageSize (15) are passed unchanged to the stored-history query.
     */
    protected int index = 0;
    protected int pageSize = 15;
    protected List<Message> list = new ArrayList<Message>();
    protected MainActivityReceiver receiver;
    /**
     * Taken from the model; setResult chooses its broadcast from it, with -2 handled as its own
     * case.
     */
    protected int unReadNum;// 未读信息总数

    protected void init() {
        currentUserModel = MyApplication.getInstance().getCurrentUser();
        initIntentExtra();
        initReciver();
    }

    /**
     * Keeps the loaded list when its first message was sent to or from model.id, meaning the same
     * conversation; otherwise it is cleared and reloaded from storage.
     */
    protected void initData() {
        if (currentUserModel != null && model != null) {
            if (list != null && list.size() > 0) {
                Message message = list.get(0);
                if (message != null && (message.from.equals(model.id) || message.to.equals(model.id))) {
                    notifyAdapter();
                } else {
                    list.clear();
                    initHistoryChatMessage(currentUserModel.getId(), model);
                }

            } else {
                initHistoryChatMessage(currentUserModel.getId(), model);
            }
        }
    }

    /**
     * 获取历史聊天记录
     *
     * @param userId
     * @param model
     */
    private void initHistoryChatMessage(long userId, ChatIntentModel model) {
        if (model != null && !TextUtils.isEmptyString(model.id)) {
            // Replaces list with the stored page; when nothing comes back a fresh empty list is
            // set, so list is not null afterwards.
            list = RecentContactsHelper.getInstance().getHistoryMessages(
                    "" + userId, model, "" + messageType, index, pageSize);
            if (list != null && list.size() > 0) {
                for (Message message : list) {
                    // Each loaded message with a state below 3 is set to 3 in the database, the
                    // same value incoming packets get in handleBundleData.
                    if (message.state < 3) {
                        RecentContactsHelper.getInstance().updateState(message.guid, 3);
                    }
                    // Messages without a positive autoId get one server lookup each by guid, whose
                    // reply updates their line id.
                    if (message.autoId <= 0) {
                        getMessageByGuid(message.guid, "" + message.type, BaseChatMain.this);
                    }
                }
                notifyAdapter();
            } else {
                list = new ArrayList<Message>();
            }

        }
    }

    private void getMessageByGuid(String guid, String type, Context context) {
        HttpRequest request = new HttpRequest(context);
        request.get(UrlConst.GETMESSAGEFROMIM + guid, null, new RequestResultCallBack() {

            @Override
            public void onResult(int code, Object object) {
                if (object != null) {
                    try {
                        // Only the first returned message's MessageId and LineId are written;
                        // parse errors are caught and only printed.
                        ReceiveNoticeRecordModel.ReceiveNoticeRecordResult result = JasonParsons.parseToObject("" + object, ReceiveNoticeRecordModel.ReceiveNoticeRecordResult.class);
                        if (result != null && result.count > 0) {
                            RecentContactsHelper.getInstance().updateLineId(result.messages.get(0).MessageId,
                                    result.messages.get(0).LineId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e("getMessage:", "null");
                }
            }
        });
    }

    /**
     * 注册广播
     */
    private void initReciver() {
        // Listens for the "com.norrozo.im.UPDATE_MESSAGE_BASE" action; onReceive passes on only
        // intents with a "data" extra.
        receiver = new MainActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norrozo.im.UPDATE_MESSAGE_BASE");
        registerReceiver(receiver, filter);
    }

    public class MainActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("data")) {
                handleBundleData(context, intent);
            }
        }
    }

    /* 初始化 */
    private void initIntentExtra() {
        Intent intent = getIntent();// 获取已有的intent对象
        initIntent(intent);

    }

    /**
     * The layout must be set before this runs, since findViewById returns null for
     * R.id.group_contact otherwise. With a non-empty id it calls updateChatState for type 0 or
     * updateChatGroupState for type 1, passing the user id and model.id.
     */
    protected void initIntent(Intent intent) {
        if (intent.hasExtra("model")) {
            model = (ChatIntentModel) intent.getSerializableExtra("model");
            if (model != null) {
                messageType = model.messageType;
                unReadNum = model.unReadNumber;
                if (messageType == 1) {
                    findViewById(R.id.group_contact).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.group_contact).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmptyString(model.id)) {
                    if (messageType == 0) {
                        RecentContactsHelper.getInstance().updateChatState("" + MyApplication.getInstance().getCurrentUser().getId(),
                                "" + model.id);
                    } else if (messageType == 1) {
                        RecentContactsHelper.getInstance().updateChatGroupState("" + MyApplication.getInstance().getCurrentUser().getId(),
                                "" + model.id);
                    }
                }

            }
        }
    }

    protected void showAudioRecordFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Created and configured once, tied to speakByPress; its callback hands a non-empty
        // recording path and duration to uploadAudioToService.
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
                    audioRecordFile = audioRecordModel.getPath();
                    recordingTime = audioRecordModel.getTime();
                    if (!TextUtils.isEmptyString(audioRecordFile)) {
                        uploadAudioToService(audioRecordFile, "" + recordingTime);
                    }

                }
            });
            // The fragment is placed in R.id.rcChat_popup only when first created, but hidden on
            // every call; commitAllowingStateLoss lets the commit go through even after the
            // activity state is saved.
            fragmentTransaction.replace(R.id.rcChat_popup, audioRecordFragment);
        }
        fragmentTransaction.hide(audioRecordFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds a local copy of a just-sent message so it shows at once. type picks the body field: 0
     * content, 1 audioUri, 2 pictureUri; for example, addToMessage(2, url) stores url as
     * pictureUri.
     */
    protected void addToMessage(int type, String content) {
        Message message = new Message();
        message.type = 2;
        message.to = "" + model.id;
        message.sendtime = DateUtil.getDate();
        message.from = "" + MyApplication.getInstance().getCurrentUser().getId();
        message.msgType = messageType;// 单聊还是群聊
        message.msgBodyType = type;
        message.sender = currentUserModel.getUsername();
        if (type == 0) {
            message.content = content;
        } else if (type == 2) {
            message.pictureUri = content;
        } else if (type == 1) {
            message.audioUri = content;
        }
        if (messageType == 1) {
            message.groupId = model.id;
            message.groupName = model.name;
            message.groupType = "" + model.groupType;
        }
        list.add(message);
        notifyAdapter();
    }

    /**
     * Called after each change to list so the subclass refreshes its view.
     */
    public abstract void notifyAdapter();

    /**
     * Needs a live IoSession; without one it broadcasts RECONNECT, tells the user to retry and
     * adds nothing to list.
     */
    protected void sendAudio(String url) {
        IoSession session = Connection.getSession();
        if (session != null) {
            MessageProcess.sendAudio(session, messageType, url, model);
            // The shown audio URI is url with UrlConst.SEND_NOTICE_PICTURE_PRE in front, the same
            // prefix pictures get.
            addToMessage(1, UrlConst.SEND_NOTICE_PICTURE_PRE + url);
        } else {
            BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
            Toast.showShortToast(BaseChatMain.this, "发送失败,请稍后尝试重新发送");
        }
    }

    public abstract void uploadAudioToService(String path, String time);

    protected void sendPicture(String url) {
        IoSession session = Connection.getSession();
        if (session != null) {
            MessageProcess.sendPicture(session, messageType, url, model);
            addToMessage(2, UrlConst.SEND_NOTICE_PICTURE_PRE + url);
        } else {
            // Unlike the text and audio paths, this also sets the stored session to null before
            // asking for a reconnect.
            Connection.setSession(null);
            BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
            Toast.showShortToast(BaseChatMain.this, "发送失败,请稍后尝试重新发送");
        }
    }

    protected void sendPlain(String content) {
        IoSession session = Connection.getSession();
        if (session != null) {
            MessageProcess.sendPlain(session, messageType, content, model);
            addToMessage(0, content);
            // The input box is cleared only after the text was handed to the session.
            inputContent.setText("");
        } else {
            BroadcastHelper.sendBroadcast("", BroadcastHelper.RECONNECT);
            Toast.showShortToast(BaseChatMain.this, "发送失败,请稍后尝试重新发送");
        }
    }

    /**
     * Expects the layout BroadcastHelper.sendBroadcast(Object, int) builds: an int "type" and a
     * serialized packet under "obj"; only type 1 is handled.
     */
    protected void handleBundleData(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle.containsKey("type")) {
            int type = bundle.getInt("type");
            if (type == 1 && bundle.containsKey("obj")) {
                BasePacket.Packet packet = (BasePacket.Packet) bundle.getSerializable("obj");
                // This local messageType is the packet's own type and hides the field of the same
                // name. A type 0 packet is kept only when it comes from model.id and is addressed
                // to the current user.
                int messageType = packet.getMessage().getType().getNumber();
                Message message;
                if (messageType == 0
                        && packet.getFrom().equals(model.id)
                        && packet.getTo().equals("" + currentUserModel.getId())) {
                    message = MessageProcess.getMessage(packet);
                    RecentContactsHelper.getInstance().updateState(message.guid, 3);
                    list.add(message);
                    notifyAdapter();
                } else if (messageType == 1 && packet.getTo().equals("" + currentUserModel.getId()) && !packet.getTo().equals(packet.getFrom()) && model.id.equals(packet.getMessage().getBody().getGroupid())) {
                    message = MessageProcess.getMessage(packet);
                    RecentContactsHelper.getInstance().updateState(message.guid, 3);
                    list.add(message);
                    notifyAdapter();
                }

            }
        }
    }

    /**
     * Each branch finishes the activity. A positive unread count broadcasts resultCode 40 and -2
     * broadcasts 41; any other value zeroes the model's unread count and returns the model with
     * result code 40.
     */
    protected void setResult() {
        if (unReadNum > 0) {
            Intent mainMessageIntent = new Intent("com.norrozo.vi.ui.UPDATE_MESSAGE_TIPS");
            mainMessageIntent.putExtra("resultCode", 40);
            sendBroadcast(mainMessageIntent);
            finish();
        } else if (unReadNum == -2) {
            Intent mainMessageIntent = new Intent("com.norrozo.vi.ui.UPDATE_MESSAGE_TIPS");
            mainMessageIntent.putExtra("resultCode", 41);
            sendBroadcast(mainMessageIntent);
            finish();
        } else {
            model.unReadNumber = 0;
            Intent intent = new Intent(this, ContactList.class);
            intent.putExtra("data", model);
            setResult(40, intent);
            finish();
        }
    }

    /**
     * 上传完成后，按返回的地址发送图片或语音消息
     */
    protected IObserver observer = new IObserver() {
        @Override
        public void update(Object sender, int action) {
            RoundDialog.cancelRoundDialog();
            if (action == 0) {
                String url = "" + sender;
                if (url.endsWith(".jpg")) {
                    sendPicture(url);
                } else if (url.contains("" + UrlConst.mosaic)) {
                    sendAudio(url);
                }
            }
        }

        @Override
        public void update(Vector<?> vector, int action) {

        }
    };


}
