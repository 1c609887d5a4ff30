/*
 * Shows the signed-in teacher's history of drawn students as a list grouped by day. loadData first
 * renders any cached ShakeHistory from SharedPreferences. It then always requests fresh data on an
 * io thread; on success it caches the result and redraws on the main thread. fillData flattens the
 * day groups into one ShakeItem list for ShakeHistoryAdapter and fills in the header text.
 */
package cn.norrozo.rrt.ui.meta;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ShakeDay;
import cn.norrozo.rrt.data.bean.ShakeHistory;
import cn.norrozo.rrt.data.bean.ShakeItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ShakeHistoryActivity extends BaseActivity {
  @BindView(R.id.label_header)
  TextView labelHeader;

  @BindView(R.id.pull_list)
  PullToRefreshListView pullList;

  ShakeHistoryAdapter adapter;

  int count;

  ShakeHistory shakeHistory;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    needLogin = true;
    setContentView(R.layout.activity_shake_history);
    ButterKnife.bind(this);
    setMyTitle("历史记录");
    // Scroll-load, pull-load and pull-to-refresh are all turned off, so the list shows only what
    // loadData supplies.
    pullList.setScrollLoadEnabled(false);
    pullList.setPullLoadEnabled(false);
    pullList.setPullRefreshEnabled(false);
    ListView listView = pullList.getRefreshableView();
    listView.setVerticalScrollBarEnabled(false);
    listView.setDivider(null);
    adapter = new ShakeHistoryAdapter(activity);
    listView.setAdapter(adapter);
    loadData();
  }

  private void loadData(){
    // A cache hit renders at once and skips the loading indicator. Either way, the network request
    // below still runs.
    shakeHistory = SharedPreferences.readSingleCache(cacheKey(),ShakeHistory.class);
    if(shakeHistory != null){
      fillData();
    }else{
      startLoading();
    }
    Network.getNewApi().shakeHistory()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<AeduResponse<ShakeHistory>>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onSuccess(AeduResponse<ShakeHistory> shakeHistoryAeduResponse) {
            // cancelLoading runs on every result, including the cache-hit path where startLoading
            // was never called.
            cancelLoading();
            // When the response does not succeed, the cached data stays on screen and nothing is
            // written.
            if(shakeHistoryAeduResponse.succeed()){
              shakeHistory = shakeHistoryAeduResponse.data;
              SharedPreferences.writeCache(cacheKey(),shakeHistory);
              fillData();
            }
          }

          @Override
          public void onError(Throwable e) {
            // A network failure leaves any cached content displayed.
            cancelLoading();
            onNetError(e);
          }
        });
  }

  private void fillData() {
    // The header uses only the first character of the user's name, so "张三" becomes "张". An empty
    // or null name leaves that part blank.
    String txt = UserManager.INSTANCE.getMyName();
		String name = "";
		if(!TextUtils.isEmpty(txt))
			name = txt.substring(0, 1);
    // totalCount is wrapped in a green font tag so that it stands out once the text is parsed as
    // HTML.
    String count = "<font color='#36bf65'>" + shakeHistory.totalCount + "</font>";
    labelHeader.setText(StringUtils.fromHtml(StringUtils.format("%s老师，您抽取学生共计%s人次", name, count)));

    List<ShakeItem> list = new ArrayList<>();
    // Example: day A with items x and y, and day B with item z, gives [x, y, z]. Here x gets
    // dateLabel A, y gets lastInBlock, and z gets both dateLabel B and lastInBlock. indexOf
    // compares with equals, so this relies on the items within a day being distinct.
    for (ShakeDay day : shakeHistory.list) {
      for (ShakeItem item : day.list) {
        item.date = day.day;
        list.add(item);
        if (day.list.indexOf(item) == 0) {
          item.dateLabel = day.day;
        }
        if (day.list.indexOf(item) == day.list.size() - 1) {
          item.lastInBlock = true;
        }
      }
    }

    adapter.setList(list);
  }

  /**
   * The key is constant, so every cache write and network result replaces the same entry.
   */
  private String cacheKey() {
    return "shake_history";
  }
}
