/*
 * Lists topics in a pull-to-refresh list, in one of two modes. Historical mode pages through
 * getHistoricalTopic. In hot mode, getHotTopic first loads hot recommendations and marks them
 * isHot, then chains into getTopic, which appends regular topics behind them. All results gather
 * in the shared topics list, which showAdapter attaches to or refreshes in TopicListAdapter.
 * Tapping a row opens TopicDetail with that topic. Umeng analytics sessions follow onResume and
 * onPause.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.norrozo.rrt.adapter.TopicListAdapter;
import cn.norrozo.rrt.data.bean.TopicListModel;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Topic extends BaseUMActivity {

  private PullToRefreshListView listview;
  private List<TopicListModel> topics = new ArrayList<TopicListModel>();
  private TopicListAdapter adapter;
  private int pageindex = 1;
  private MyTitler myTitler;
  /**
   * Read once from the intent. It picks the title and the first fetch, and its negation is passed
   * to getHistoricalTopic.
   */
  private boolean isHistorical;

  @Override
  protected void onCreate() {
    setContentView(R.layout.topic_activity);
    isHistorical = getIntent().getBooleanExtra("isHistorical", false);
    // Runs before the first fetch, because the fetch callbacks use listview and adapter.
    initView();
    if (isHistorical) {
      getTopic();
    } else {
      getHotTopic();
    }
  }

  private void initView() {
    listview = (PullToRefreshListView) findViewById(R.id.topic_list);
    myTitler = (MyTitler) findViewById(R.id.mytitler_topic);
    myTitler.setOnclickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        finish();
      }
    });
    if (isHistorical) {
      myTitler.setTextViewText("历史话题");
    } else {
      myTitler.setTextViewText("热门话题");
    }
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row id is used directly as an index into topics, so it must match list positions.
        // Rows with id -1 are ignored.
        if (id != -1) {
          Intent intent = new Intent(Topic.this, TopicDetail.class);
          intent.putExtra("topic", (Serializable) topics.get((int) id));
          intent.putExtra("hide_right", true);
          startActivity(intent);
        }
      }
    });

    listview.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
      @Override
      public void onLoad() {
        // Load-more always calls getTopic, even in hot mode, so hot topics are fetched only with
        // page 1.
        pageindex = pageindex + 1;
        getTopic();
      }
    });
    listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

      @Override
      public void onRefresh() {
        pageindex = 1;
        // In hot mode, getHotTopic clears the list on page 1, and getTopic then appends regular
        // topics after the hot ones.
        if (!isHistorical) {
          getHotTopic();
        } else {
          getTopic();
        }
      }
    });
    listview.setPageSize(20);
    listview.setNoData("暂无话题");
    // Attaches an adapter over the empty list right away, so later fetches only need
    // notifyDataSetChanged.
    showAdapter();
  }

  private void getHotTopic() {
    TopicFunction topicFunction = new TopicFunction(Topic.this);
    topicFunction.getHotRecommend("10", new RequestResultCallBack() {

      @Override
      public void onResult(int st, Object object) {
        if (object != null) {
          TopicListModel.TopicListResult topicResult = (TopicListModel.TopicListResult) object;
          // The list is cleared only on a successful page-1 answer, so a failed refresh keeps the
          // old rows.
          if (topicResult.st == 0) {
            if (pageindex == 1) {
              topics.clear();
            }
            List<TopicListModel> resultTopics = topicResult.msg.list;
            if (resultTopics != null && resultTopics.size() != 0) {
              for (TopicListModel topicList : resultTopics) {
                topicList.isHot = true;
              }
              topics.addAll(resultTopics);
            }
          }
        }
        // Called whatever the hot result was, so regular topics still load when the hot request
        // fails.
        getTopic();
      }
    });
  }

  private void getTopic() {
    TopicFunction topicFunction = new TopicFunction(Topic.this);
    topicFunction.getHistoricalTopic(String.valueOf(pageindex), !isHistorical,
        new RequestResultCallBack() {

          @Override
          public void onResult(int st, Object object) {
            listview.onLoadComplete();
            listview.onRefreshComplete();
            if (object != null) {
              TopicListModel.TopicListResult topicResult = (TopicListModel.TopicListResult) object;
              if (topicResult.st == 0) {
                // Only historical mode clears here. In hot mode, getHotTopic has already cleared
                // the list and added hot topics that must stay.
                if (isHistorical) {
                  if (pageindex == 1) {
                    topics.clear();
                  }
                }
                List<TopicListModel> resultTopics = topicResult.msg.list;
                if (resultTopics != null && resultTopics.size() != 0) {
                  topics.addAll(resultTopics);
                  showAdapter();
                } else {
                  // An empty page, an error status or a null response all report 0 results.
                  listview.setResultSize(0);
                }
              } else {
                listview.setResultSize(0);
              }
            } else {
              listview.setResultSize(0);
            }
            // Runs in every case, so a cleared or unchanged list is redrawn.
            showAdapter();
          }
        });
  }

  protected void showAdapter() {
    if (adapter == null) {
      adapter = new TopicListAdapter(Topic.this, topics);
      listview.setAdapter(adapter);
    } else {
      // Passes the same list instance again before notifying.
      adapter.setList(topics);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onDestroy() {
    // Hides the soft keyboard before the activity is torn down.
    Tools.hideInputMethod(Topic.this);
    super.onDestroy();
  }

}
