package cn.norrozo.rrt.ui.desk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ParentsSchool;
import cn.norrozo.rrt.data.transfer.WebItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ParentsSchoolActivity extends BaseActivity implements NewPullList.LoadListener {


    private NewPullList<ParentsSchool> pullList;

    private ParentsschoolAdapter adapter;

    View.OnClickListener itemClick = v -> {
        ParentsSchool tag = (ParentsSchool) v.getTag(R.id.tag_second);
        Intent intent = new Intent(activity, WebResourceActivity.class);
        intent.putExtra("data", new WebItem(tag));
        startActivity(intent);
    };

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_parentsschool);
        setMyTitle("家长学校");
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 20);
        onScroll(pullList.pullList);
        adapter = new ParentsschoolAdapter(activity);
        pullList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void loadData() {
        Single<AeduResponse<List<ParentsSchool>>> single = Network.getNewApi().parentSchool(pullList.pageIndex, pullList.pageSize);
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ParentsSchool>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ParentsSchool>> response) {
                        Echo.INSTANCE.api("parentSchool: %s", response);
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<ParentsSchool> schools = response.data;
                            pullList.setData(schools);
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("parentSchool: %s", e);
                        pullList.hideLoading();
                        onNetError(e);
                    }
                });
    }

    class ParentsschoolAdapter extends AeduAdapter<ParentsSchool> {

        public ParentsschoolAdapter(Context context) {
            super(context);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_parentsschool, null);
                holder.time = (TextView) convertView
                        .findViewById(R.id.tv_parentsshool_time);
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_parentsschool_title);
                holder.image = (ImageView) convertView.findViewById(R.id.img_parentsschool);
                holder.content = (TextView) convertView
                        .findViewById(R.id.tv_parentsschool_simpleintra);
                convertView.setOnClickListener(itemClick);
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_first);
            }

            ParentsSchool item = getList().get(position);
            convertView.setTag(R.id.tag_second, item);
            holder.time.setText(item.createTime);
            holder.title.setText(item.title);
            holder.content.setText(item.lead);
            GlideTools.crop(glide, holder.image, item.image);

            return convertView;
        }

        private class ViewHolder {
            private TextView time, title, content;
            private ImageView image;
        }
    }
}
