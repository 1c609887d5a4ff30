/*
 * Shows a pull-to-refresh list of article columns for either a user space or a class space, chosen
 * by the serialized DynamicMode extra. onCreate builds the adapter and title, shows a "new column"
 * action when allowed, and fills the list from a preferences cache. NewPullList calls loadData,
 * which fetches from the network. The adapter writes its list back under the same cacheKey on
 * every notifyDataSetChanged, so cache and display stay paired. Results from the create and column
 * screens trigger a reload, a removal or an in-place update.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.AeduViewHolder;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ArticleColumn;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ArticleColumnListActivity extends BaseActivity implements NewPullList.LoadListener {
  NewPullList<ArticleColumn> pullList;
  MyAdapter adapter;
  long classId;
  private long userId;
  DynamicMode mode;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    needLogin = true;
    // Without the extra, userId is -1, which is passed on to isMyself and to the requests as is.
    userId = getIntent().getLongExtra("userId", -1L);
    mode = (DynamicMode) getIntent().getSerializableExtra("mode");

    setContentView(R.layout.activity_list);
    adapter = new MyAdapter();
    pullList = new NewPullList<>(findViewById(android.R.id.content), this, false);
    pullList.setAdapter(adapter);
    if (mode.isUserMode()) {
      addScreenStat("个人空间_栏目列表");
      setMyTitle("栏目列表");
    } else {
      addScreenStat("班级空间_文章栏目列表");
      setMyTitle("文章栏目");
    }
    // In class mode anyone sees the create action; in user mode only the owner of the space does.
    boolean show_action = mode.isClassMode() || (mode.isUserMode() && UserManager.INSTANCE.isMyself(userId));
    if (show_action)
      myTitle.setRightAction("新建栏目",()->{
        Intent intent = new Intent(activity, ArticleColumnNewActivity.class);
        // The lambda reads classId when clicked, after it has been set below, so the create screen
        // gets the real class id.
        if (mode.isClassMode()) intent.putExtra("classId", classId);
        startActivityForResult(intent, RequestCode.Item_New);
      });
    // This must run before loadCache, because cacheKey uses classId outside user mode.
    classId = getIntent().getLongExtra("classId", 0);
    loadCache();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A newly created column is not inserted from the result; the whole list is fetched again.
    if (requestCode == RequestCode.Item_New && resultCode == RESULT_OK) loadData();
    else if (requestCode == RequestCode.Column_Edit && resultCode == RESULT_OK) {
      // The column screen returns the column with a removed flag, which picks between dropping it
      // from the adapter and replacing it.
      ArticleColumn column = (ArticleColumn) data.getSerializableExtra("data");
      if (column.removed) adapter.remove(column);
      else adapter.update(column);
    }
  }

  @Override public void loadData() {
    // Dispatch depends on isClassMode, while cacheKey depends on isUserMode.
    if (mode.isClassMode()) loadClassData();
    else loadUserData();
  }

  private void loadClassData() {
    // 1: user articles, 2: class articles
    int type = mode.isUserMode() ? 1 : 2;
    Network.getNewApi().articleAategories(userId, type, classId).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<AeduResponse<List<ArticleColumn>>>() {
          @Override public void onSubscribe(Disposable d) {
          }

          @Override public void onSuccess(AeduResponse<List<ArticleColumn>> response) {
            pullList.hideLoading();
            List<ArticleColumn> data = response.data;
            // A response with null data is handed to tokenExpired instead of clearing the list;
            // clearing cacheUsed marks the shown rows as coming from the server.
            if (data != null) {
              cacheUsed = false;
              pullList.setData(data);
            } else tokenExpired(response);
          }

          @Override public void onError(Throwable e) {
            pullList.hideLoading();
            onNetError(e);
          }
        });
  }


  private void loadUserData() {
    Network.getNewApi().sdk_article_categories(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<AeduResponse<List<ArticleColumn>>>() {
              @Override public void onSubscribe(Disposable d) {
              }

              @Override public void onSuccess(AeduResponse<List<ArticleColumn>> response) {
                pullList.hideLoading();
                Echo.INSTANCE.api(JasonParsons.parseToString(response));
                List<ArticleColumn> data = response.data;
                if (data != null) {
                  cacheUsed = false;
                  adapter.setList(data);
                } else tokenExpired(response);
              }

              @Override public void onError(Throwable e) {
                pullList.hideLoading();
                onNetError(e);
              }
            });
  }

  String cacheKey() {
    // For example, user mode with userId 42 gives "article_column_list_user_42", and class mode
    // with classId 7 gives "article_column_list_class_7".
    return mode.isUserMode() ? StringUtils.format("article_column_list_user_%d", userId) : StringUtils.format("article_column_list_class_%d", classId);
  }

  private void loadCache() {
    List<ArticleColumn> list = SharedPreferences.readCache(cacheKey(), ArticleColumn[].class);
    // Only a non-empty cache marks cacheUsed and is shown; an empty one leaves the list to the
    // first network load.
    if (!list.isEmpty()) {
      cacheUsed = true;
      adapter.addData(list);
    }
  }

  private class MyAdapter extends AeduAdapter<ArticleColumn> {

    public MyAdapter() {
      super(activity);
    }

    @Override public void notifyDataSetChanged() {
      // The cache is written before the refresh, so every change the adapter shows, including a
      // cache load or a removal, is also persisted.
      SharedPreferences.writeCache(cacheKey(), getList());
      super.notifyDataSetChanged();
    }

    @Override public View getViews(int i, View view, ViewGroup viewGroup) {
      ViewHolder holder;
      // Rows are recycled: a new row inflates the layout and stores its holder in the tag, and a
      // reused row gets the holder back from the tag.
      if (view == null) {
        view = getLayoutInflater().inflate(R.layout.item_article_column, null);
        holder = new ViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      holder.display(getItem(i));
      // Only the last row hides its divider; with 3 items, index 2 is INVISIBLE and indexes 0 and
      // 1 are VISIBLE.
      holder.divider.setVisibility(i == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
      return view;
    }

    void item(ArticleColumn item) {
      // An empty column opens only for the owner of a user space; anyone else gets the "no
      // articles in this column" toast.
      if (item.itemCount > 0 || (mode.isUserMode() && UserManager.INSTANCE.isMyself(userId))) {
        Intent intent = new Intent(activity, ArticleListActivity.class).putExtra("data", item)
            .putExtra("mode", mode).putExtra("userId", userId).putExtra("classId", classId);
        // Started with Column_Edit, so the edited or removed column comes back through
        // onActivityResult.
        startActivityForResult(intent, RequestCode.Column_Edit);
      } else toast("本栏目下没有文章");
    }
  }

  class ViewHolder extends AeduViewHolder<ArticleColumn> {
    int title_max = 15;
    TextView label;
    View divider;

    ViewHolder(View view) {
      super(view);
      label = (TextView) findViewById(R.id.label);
      divider = findViewById(cn.norrozo.v1.ui.R.id.divider);
    }

    @Override public void itemClick(ArticleColumn item) {
      super.itemClick(item);
      // Row clicks are forwarded to the adapter, which decides whether the column can be opened.
      adapter.item(item);
    }

    @Override public void display(ArticleColumn item) {
      super.display(item);
      String name = item.categoryName;
      // Names longer than 15 characters are cut, e.g. a 20-character name shows its first 15
      // characters followed by "(3)" for 3 articles.
      if (name.length() > title_max) name = name.substring(0, title_max);
      label.setText(StringUtils.format("%s(%d)", name, item.itemCount));
    }
  }
}
