/*
 * Registers the current user's alias with JPush and applies the tag list fetched from the push
 * backend. onHandleIntent resets the retry count and creates a main-thread handler before the
 * first load. Retries scheduled by the failure callback therefore run on the main looper after the
 * worker thread has returned.
 */
package cn.norrozo.rrt.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.HttpUtils;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.ListUtils;
import cn.jpush.android.api.JPushInterface;

import cn.norrozo.rrt.data.db.DataCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JPushTagService extends IntentService {

    public JPushTagService(String name) {
        super(name);
    }

    public JPushTagService() {
        super("JPushTagService");
    }

    @Override
    protected void onHandleIntent(Intent i) {
        JPushInterface.setAlias(MyApplication.Companion.getInstance(), 0, UserManager.INSTANCE.getMyIdString());
        count = 0;
        handler = new Handler(Looper.getMainLooper());
        loadTags();
    }

    private Handler handler;

    private void loadTags() {
        // The first callback receives the tag list; the second retries only when the response is
        // not a success.
        HttpUtils.addTask(Network.getPushApi().pushTags(), new DataCallback<List<String>>() {
            @Override
            public void call(List<String> strings) {
                jpushSetTags(strings);
            }
        }, new DataCallback<AeduResponse>() {
            @Override
            public void call(AeduResponse response) {
                // retry after a short delay, up to countMax times
                if (!response.succeed() && count < countMax) {
                    // With countMax at 5, one failed load is followed by at most five more, 2
                    // seconds apart.
                    count++;
                    handler.postDelayed(() -> {
                        loadTags();
                    }, 2000);
                }
            }
        });
    }

    private void jpushSetTags(List<String> tags) {
        if (ListUtils.isNotEmpty(tags)) {
            // Copying into a HashSet drops duplicate tags before they are sent.
            Set<String> set = new HashSet<>();
            set.addAll(tags);
            JPushInterface.setTags(MyApplication.Companion.getInstance(), 0, set);
        }
    }

    int count;
    int countMax = 5;
}
