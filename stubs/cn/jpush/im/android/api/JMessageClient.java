// Stand-in for the JMessage SDK's JMessageClient (IM client API). It works against the JMessage part
// of the backend stand-in server; see model/JMessageCore for how.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.JMessageCore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    public static void register(String userName, String password, BasicCallback callback) {
        JMessageCore.register(userName, password, callback);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        JMessageCore.login(userName, password, callback);
    }

    public static UserInfo getMyInfo() {
        return JMessageCore.getMyInfo();
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        JMessageCore.updateMyInfo(info, callback);
    }

    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    public static Conversation getSingleConversation(String userName) {
        return JMessageCore.getConversation(false, userName);
    }

    public static boolean deleteSingleConversation(String userName) {
        JMessageCore.deleteConversation(false, userName);
        return true;
    }

    public static Conversation getGroupConversation(long groupId) {
        return JMessageCore.getConversation(true, String.valueOf(groupId));
    }

    public static boolean deleteGroupConversation(long groupId) {
        JMessageCore.deleteConversation(true, String.valueOf(groupId));
        return true;
    }

    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        JMessageCore.getGroupInfo(groupId, callback);
    }

    public static void enterSingleConversation(String userName) {
        JMessageCore.enterConversation(false, userName);
    }

    public static void enterGroupConversation(long groupId) {
        JMessageCore.enterConversation(true, String.valueOf(groupId));
    }

    public static void exitConversation() {
        JMessageCore.exitConversation();
    }

    public static void sendMessage(Message message) {
        JMessageCore.sendMessage(message);
    }
}
