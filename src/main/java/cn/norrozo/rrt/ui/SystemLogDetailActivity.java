/*
 * Shows the full text of one system message. The `SystemLog` passed under the intent extra
 * `"data"` supplies only its `lineId`. The activity then fetches the record by that id on the IO
 * scheduler and delivers the result on the main thread. On success the title and content views are
 * filled. A failed response goes to `tokenExpired`, and a transport error goes to `onNetError`.
 * The loading indicator is started before the request and cancelled on both the success and error
 * paths.
 */
package cn.norrozo.rrt.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.SystemLog;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SystemLogDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_log);
        setMyTitle("系统消息");
        addScreenStat("系统消息_系统消息详情");
        // The extra must be present; a missing one yields null and reading `lineId` throws.
        SystemLog systemLog = (SystemLog) getIntent().getSerializableExtra("data");
        loadItem(systemLog.lineId);
    }

    private void loadItem(long lineId) {
        startLoading();
        Network.getNewApi()
                .systemLogOne(lineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<SystemLog>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<SystemLog> response) {
                        cancelLoading();
                        // Logs the id and the whole response through `Echo` before it is checked.
                        Echo.INSTANCE.api("load system log Item, lineId:%d,response:%s", lineId, response);

                        if (response.succeed()) {
                            SystemLog data = response.data;

                            ((TextView) findViewById(R.id.label_title)).setText(data.title);
                            ((TextView) findViewById(R.id.label_content)).setText(data.content);
                        } else {
                            // Non-success responses leave the title and content views unfilled.
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }
}
