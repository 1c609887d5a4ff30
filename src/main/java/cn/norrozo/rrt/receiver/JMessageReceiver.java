/*
 * Turns clicked chat notifications from the JMessage SDK into an activity launch, and logs why the
 * SDK login state changed. The constructor registers the instance with JMessageClient, which
 * delivers each event to the onEvent method whose parameter matches the event type. A click is
 * followed only when the message carries a non-empty "extras" string. chat parses that string,
 * builds a ChatAite describing the conversation and opens either the chat screen or the welcome
 * screen.
 */
package cn.norrozo.rrt.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.AeduChat;
import cn.norrozo.rrt.data.bean.JMTarget;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.ui.im.ChatActivity;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.manager.LifeManager;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;

public class JMessageReceiver {

    private Context mContext;

    public JMessageReceiver(Context context) {
        mContext = context;
        JMessageClient.registerEventReceiver(this);
    }

    public void onEvent(NotificationClickEvent event) {
        if (event != null) {
            Message msg = event.getMessage();
            if (msg != null) {
                MessageContent content = msg.getContent();
                String extras = content.getStringExtra("extras");
                if (!TextUtils.isEmpty(extras)) {
                    chat(extras, msg);
                }
            }
        }
    }

    private void chat(String extras, Message msg) {
        AeduChat chat = JasonParsons.parseToObject(extras, AeduChat.class);
        // Extras that fail to parse or are not valid end the method without launching anything.
        if (chat != null && chat.valid()) {
            chat.setContentType();

            ChatAite chatAite = new ChatAite();
            chatAite.type = chat.groupType();

            // The SDK target object is serialized to JSON and parsed back into JMTarget to read
            // its userName or groupID.
            Object targetInfo = msg.getTargetInfo();
            String json = JasonParsons.parseToString(targetInfo);
            JMTarget target = JasonParsons.parseToObject(json, JMTarget.class);

            if (chat.isSingle()) {
                chatAite.name = chat.fromUserName;
                chatAite.jmUserName = target.userName;
            } else {
                chatAite.name = chat.groupName;
                chatAite.jmGroupId = target.groupID;
            }
            chatAite.id = chat.getAite();

            Class cl;
            // The chat screen is opened directly only when the user is logged in and the home
            // screen is alive; otherwise the welcome screen receives the same extra.
            if (UserManager.INSTANCE.loggedIn() && LifeManager.isHomeAlive()) {
                cl = ChatActivity.class;
            } else {
                cl = WelcomeActivity.class;
            }
            Intent intent = new Intent(mContext, cl);
            intent.putExtra(GroupManager.Key_Group, chatAite);
            // NEW_TASK is needed because the stored Context may not be an activity; CLEAR_TOP
            // reuses an existing instance of the target activity by clearing the activities above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
    }

    public void onEvent(LoginStateChangeEvent event){
        LoginStateChangeEvent.Reason reason = event.getReason();
        event.getMyInfo();

        // Reasons other than the three listed leave this empty, so an empty state is logged.
        String logout ="";

        switch (reason){
            case user_password_change:
                logout = "用户密码在服务器端被修改";
                break;
            case user_logout:

                logout = "用户换设备登录";
                break;
            case user_deleted:
                logout = "用户被删除";
                break;
        }

        Echo.INSTANCE.api("jmessage login state: %s", logout);
    }

}
