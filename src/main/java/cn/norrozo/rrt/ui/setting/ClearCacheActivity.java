/*
 * Offers buttons to clear cached image and video files, the HTTP image cache, chat messages, or
 * all three. Each click starts a ClearTask with the chosen Type values. The task shows loading,
 * deletes on a background thread, then hides loading. Clearing chat also broadcasts a
 * history-update action so listeners can reload.
 */
package cn.norrozo.rrt.ui.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.im.MessageManager;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.v1.ui.R;

import com.squareup.picasso.PicassoTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {

    private MyTitle myTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        myTitle = (MyTitle) findViewById(R.id.myTitle);
        myTitle.setTextViewText("清除缓存");
        myTitle.setOnBackListener(this);

        findViewById(R.id.clearChatMedia).setOnClickListener(this);
        findViewById(R.id.clearHttpRequest).setOnClickListener(this);
        findViewById(R.id.clearChatAll).setOnClickListener(this);
        findViewById(R.id.clearAll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.clearChatMedia:
                new ClearTask().execute(Type.media);
                break;
            case R.id.clearHttpRequest:
                new ClearTask().execute(Type.http);
                break;
            case R.id.clearChatAll:
                new ClearTask().execute(Type.chat);
                break;
            case R.id.clearAll:
                // One task gets all three types, so a single loading cycle covers the whole clear.
                new ClearTask().execute(Type.media,Type.http,Type.chat);
                break;
        }
    }

    enum Type{media,http,chat}
    /**
     * loading() and cancelLoading() run on the UI thread in onPreExecute and onPostExecute; the
     * deletions run between them on a worker thread.
     */
    class ClearTask extends AsyncTask<Type,Object,Object>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading();
        }
        @Override
        protected Object doInBackground(Type... params) {
            //图片 视频文件
            List<Type> temp = new ArrayList<>(Arrays.asList(params));
            // Each type is checked on its own, so any subset of types can be passed and a repeated
            // type does no extra work.
            if( temp.contains(Type.media)){
                FileUtil.INSTANCE.clearImages();
                FileUtil.INSTANCE.clearVideos();
            }
            //http缓存
            if( temp.contains(Type.http)){
                PicassoTools.clearCache();
            }
            //聊天记录
            if( temp.contains(Type.chat)){
                DBManager.clearMessages(null); //删除所有消息

                // sendBroadcast may be called from this worker thread; it tells any receiver of
                // the history-update action that messages are gone.
                ClearCacheActivity.this
                        .sendBroadcast(new Intent(MessageManager.Action_History_Update));
            }
            // No result is needed; onPostExecute only hides the loading indicator.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            cancelLoading();
        }
    }
}
