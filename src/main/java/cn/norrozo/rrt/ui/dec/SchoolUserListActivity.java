/*
 * Lists the users taking part in a school activity. onCreate reads the count, the activity id and
 * a serialized users response from the intent, shows those users at once, and then requests the
 * list again and replaces it with the converted results. MyAdapter inflates rows and reuses
 * recycled views through ViewHolder tags. A row click goes through the holder to the adapter,
 * which opens that user's space.
 */
package cn.norrozo.rrt.ui.dec;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.AeduViewHolder;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.CommonUser;
import cn.norrozo.rrt.data.bean.SchoolActivityUser;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SchoolUserListActivity extends BaseActivity {

  /**
   * Reached by ViewHolder.itemClick. It holds the adapter of this instance of the screen.
   */
  MyAdapter adapter;

  /**
   * Holds the rows shown by the adapter. setData is called once with the intent's users and again
   * with the network result.
   */
  private NewPullList<CommonUser> pullList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    needLogin = true;
    setContentView(R.layout.activity_list);
    // Defaults to 0 when the extra is missing. The same value fills the title and is sent with the
    // request.
    int count = getIntent().getIntExtra("count", 0);
    long activityId = getIntent().getLongExtra("activityId", 0);
    // The "users" extra must hold an AeduResponse wrapping a user list, because its data is read
    // directly below.
    AeduResponse<List<CommonUser>> response =
        (AeduResponse<List<CommonUser>>) getIntent().getSerializableExtra("users");

    setMyTitle(StringUtils.format("%d人参与活动", count));
    pullList = new NewPullList<>(findViewById(android.R.id.content), null, true);
    pullList.disable();
    adapter = new MyAdapter();
    pullList.setAdapter(adapter);

    // The users passed in are shown before the network request finishes, so the screen is not
    // empty while it loads.
    pullList.setData(response.data);

    loadData(activityId, count);
  }

  void loadData(long activityId, int count) {
    startLoading();
    // Passes 1 together with the participant count from the intent; for example, a count of 25
    // sends 1 and 25.
    Network.getNewApi().schoolActivityUsers(activityId, 1, count)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<AeduResponse<List<SchoolActivityUser>>>() {
          @Override public void onSubscribe(Disposable d) {}
          @Override public void onSuccess(AeduResponse<List<SchoolActivityUser>> response) {
            cancelLoading();
            if (response.succeed()) {
              // Each SchoolActivityUser is wrapped as a CommonUser so that the adapter's item type
              // matches. A failed response keeps the list from the intent.
              List<CommonUser> items = new ArrayList<>();
              for (SchoolActivityUser user : response.data) {
                items.add(new CommonUser(user));
              }
              pullList.setData(items);
            }
            else tokenExpired(response);
          }
          @Override public void onError(Throwable e) {
            cancelLoading();
            onNetError(e);
          }
        });
  }

  class ViewHolder extends AeduViewHolder<CommonUser> {

    TextView labelUserName;
    ImageView imageAvatar;

    ViewHolder(View view) {
      super(view);
      labelUserName = (TextView) findViewById(R.id.label_user_name);
      imageAvatar = (ImageView) findViewById(R.id.image_avatar);
    }

    @Override public void itemClick(CommonUser user) {
      super.itemClick(user);
      // The click is forwarded to the adapter, which opens the space of the tapped user.
      adapter.user(user);
    }

    @Override
    public void display(CommonUser item) {
      super.display(item);
      labelUserName.setText(item.userName);
      // The avatar is loaded by user id through the activity's glide instance.
      GlideTools.avatar(SchoolUserListActivity.this.glide, imageAvatar, item.userId);
    }
  }

  private class MyAdapter extends AeduAdapter<CommonUser> {

    public MyAdapter() {
      super(activity);
    }

    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A view is inflated only when there is none to recycle. The holder is stored in its tag, so
      // recycled rows skip the view lookups and only redisplay.
      if (convertView == null) {
        convertView = SchoolUserListActivity.this.getLayoutInflater().inflate(R.layout.item_thumb, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }
      else holder = (ViewHolder) convertView.getTag();
      holder.display(getItem(position));
      return convertView;
    }

    void user(CommonUser user) {
      toUserSpace(user.userId);
    }
  }
}
