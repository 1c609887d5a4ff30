/*
 * Logs the current user into JMessage from a worker thread, registering the account first when the
 * server reports it missing. The same derived id serves as both user name and password for login
 * and for register. A successful login marks the user as logged in, posts a bus event and then
 * sets the nickname. Failures retry through the callbacks, and each path is capped at countMax
 * attempts by its own counter.
 */
package cn.norrozo.rrt.service;

import android.app.IntentService;
import android.content.Intent;

import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.manager.Bus;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import org.greenrobot.eventbus.EventBus;

public class JMessageService extends IntentService {

    public JMessageService(String name) {
        super(name);
    }

    public JMessageService() {
        super("JMessageService");
    }

    @Override
    protected void onHandleIntent(Intent i) {
        loginJMessage();
    }

    private void loginJMessage() {
        String id = MessageManager.jmessageUserId(UserManager.INSTANCE.getMyId());

        // login returns at once; the outcome arrives in loginCallback, which may call back into
        // this method to retry.
        JMessageClient.login(id, id, loginCallback);
    }

    /**
     * Shared by the first login and every retry, so jmessageCount is only ever increased: over the
     * instance's life at most ten extra login attempts follow failures other than 801003.
     */
    BasicCallback loginCallback = new BasicCallback() {
        @Override
        public void gotResult(int responseCode, String responseMessage) {
            Echo.INSTANCE.api("jmessage login i:%d, s:%s", responseCode, responseMessage);
            if (responseCode == 0) {
                Echo.INSTANCE.api("jmessage login succeed");
                UserManager.INSTANCE.jmessageLoggedIn();
                EventBus.getDefault().post(new Bus(Bus.Action_JMessage_Login));

                // The nickname update is skipped when the SDK holds no local user info.
                UserInfo info = JMessageClient.getMyInfo();
                if (info != null) {
                    info.setNickname(UserManager.INSTANCE.getMyName());
                    JMessageClient.updateMyInfo(UserInfo.Field.nickname, info, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMessage) {
                            if (responseCode == 0) {
                                Echo.INSTANCE.api("jmessage update nickname succeed");
                            }
                        }
                    });
                }
            } else if (responseCode == 801003){
                // user does not exist yet
                Echo.INSTANCE.api("user not exist, register");
                // Resetting here gives each missing-user round its own ten register retries; for
                // example, a register that fails twice and then succeeds leaves registerCount at 2
                // and goes back to login.
                registerCount = 0;
                register();
            } else {
                if (jmessageCount < countMax) {
                    jmessageCount += 1;
                    Echo.INSTANCE.api("jmessage try count: " + jmessageCount);
                    loginJMessage();
                }
            }
        }
    };

    private void register() {
        String id = MessageManager.jmessageUserId(UserManager.INSTANCE.getMyId());

        JMessageClient.register(id, id, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                Echo.INSTANCE.api("jmessage register i:%d, s:%s", responseCode, responseMessage);
                if (responseCode == 0) {
                    loginJMessage();
                } else {
                    if (registerCount < countMax){
                        registerCount += 1;
                        Echo.INSTANCE.api("register try count: " + registerCount);
                        register();
                    }
                }
            }
        });
    }
    private int jmessageCount;
    private int registerCount;
    private final int countMax = 10;
}
