/*
 * Lists the resources of the class given by the "classId" extra, fifteen per page, in the same
 * PullList pattern as the album screen. Each row shows a preview image, the resource name and the
 * applicant's name with the creation time. A tap wraps the resource in a WebItem and opens
 * WebResourceActivity with it under "data".
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.ClassSource;
import cn.norrozo.rrt.data.transfer.WebItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.PullList;
import cn.norrozo.rrt.ui.desk.WebResourceActivity;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

/**
 * 班级资源: the resources of the class in extra classId, page by page; a resource opens in
 * WebResourceActivity, as from the class space header.
 */
public class ClassResourceListActivity extends BaseActivity implements PullList.LoadListener {

    private PullList pullList;
    private ResourceAdapter adapter;
    private long classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        // Defaults to 0 when the extra is missing, and that 0 is then sent as the class id.
        classId = getIntent().getLongExtra("classId", 0);
        setContentView(R.layout.activity_list);
        setMyTitle("班级资源");
        pullList = new PullList(findViewById(android.R.id.content), this, 15);
        onScroll(pullList.pullList);
        adapter = new ResourceAdapter();
        pullList.listView.setAdapter(adapter);
        // Starts the first page, which calls loadData.
        pullList.refresh();
    }

    @Override
    public void loadData() {
        http(Network.getNewApi().classResources(classId, pullList.pageIndex, pullList.pageSize), data -> {
            // Page size goes back to PullList; the first page replaces the rows and later pages
            // append to them.
            pullList.setListSize(data.size());
            if (pullList.isFirstPage()) adapter.setList(data);
            else adapter.addData(data);
        }, pullList);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    private class ResourceAdapter extends AeduAdapter<ClassSource> {

        ResourceAdapter() {
            super(activity);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows reuse the notice-record item layout; recycled views keep it and only their
                // contents change.
                convertView = getLayoutInflater().inflate(R.layout.item_notice_record, null);
            }
            ClassSource item = getItem(position);
            GlideTools.crop(glide, (ImageView) convertView.findViewById(R.id.notice_record_icon), item.previewUrl);
            ((TextView) convertView.findViewById(R.id.notice_record_title)).setText(item.resourceName);
            ((TextView) convertView.findViewById(R.id.notice_record_content)).setText(item.applyName + " " + item.createTime);
            // The click listener is set anew on each bind so the row opens the resource it
            // currently shows.
            convertView.setOnClickListener(v -> startActivity(new Intent(activity, WebResourceActivity.class)
                    .putExtra("data", new WebItem(item))));
            return convertView;
        }
    }
}
