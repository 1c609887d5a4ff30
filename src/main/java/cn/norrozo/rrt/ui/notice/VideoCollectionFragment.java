/*
 * Shows the paged list returned by the video API's video_likes call, with keyword search and
 * per-row removal. initView builds the NewPullList, the adapter, an item click that opens the play
 * URL, and a search box. Edits to the search box are debounced through a Handler before they set
 * keyword and refresh the list. loadData, the LoadListener callback, fetches the current page with
 * that keyword on an IO thread and handles the answer on the main thread. Each row's delete button
 * carries its VideoItem as a tag. After confirmation, videoCollectOff calls video_like for that
 * course and removes the row only when the server reports success.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ViewHolder;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.VideoItem;
import cn.norrozo.rrt.data.bean.VideoLike;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.UtilKt;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class VideoCollectionFragment extends BaseFragment implements NewPullList.LoadListener {
    private NewPullList<VideoItem> pullList;
    private DataAdapter adapter;

    private EditText searchInput;
    private Handler handler;
    private String lastInput;
    private String keyword;

    /**
     * A public no-argument constructor lets the framework re-create the fragment; newInstance
     * simply calls it.
     */
    public VideoCollectionFragment(){}

    public static VideoCollectionFragment newInstance() {
        return new VideoCollectionFragment();
    }

    @Override
    protected void init() {
        resLayout = R.layout.fragment_video_collection;
    }

    @Override
    protected void initView(View view) {
        pullList = new NewPullList<>(view, this, true, 10);
        pullList.setShowEmpty(true);
        pullList.disableRefresh();
        adapter = new DataAdapter(activity);
        pullList.setAdapter(adapter);
        onScroll(pullList.pullList);
        pullList.listView.setOnItemClickListener((parent, view1, position, id) -> {
            VideoItem item = adapter.getItem(position);
            // Tapping a row opens the item's playUrl through the host activity.
            activity.openUrl(item.playUrl());
        });
        handler = new Handler();
        $(R.id.search_icon).setOnClickListener(onClickListener);
        searchInput = (EditText) $(R.id.search_input);
        // Each edit stores its trimmed text in lastInput and schedules a check 2000 ms later, and
        // only a check whose text still matches lastInput sets keyword and refreshes. Typing "ab"
        // and then "abc" within 2 s skips the "ab" check and refreshes once with "abc". Edits that
        // trim to the same text each refresh.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newInput = s.toString().trim();
                // After this step lastInput always equals newInput, so the delayed check compares
                // against the most recent edit.
                if(!TextUtils.equals(newInput,lastInput)){
                    lastInput = newInput;
                }
                handler.postDelayed(()->{
                    if(TextUtils.equals(newInput,lastInput)){
                        keyword = newInput;
                        pullList.refresh();
                    }
                },2000);
            }
        });
        // The first load runs with keyword still null, before any search has been typed.
        pullList.refresh();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The search icon hides the hint, reveals and focuses the input, and asks for the soft
            // keyboard.
            if(R.id.search_icon==view.getId()){
                $(R.id.search_hint).setVisibility(View.INVISIBLE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    @Override
    public void loadData() {
        // Page index and size come from pullList, so paging state lives there. Work runs on
        // Schedulers.io() and results are delivered on the main thread, where the views can be
        // touched.
        Network.getVideoApi().video_likes(pullList.pageIndex, pullList.pageSize, keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ListResponse<VideoItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ListResponse<VideoItem>> response) {
                        pullList.hideLoading();
                        Echo.INSTANCE.api("video collections: %s", response);
                        // A non-success response leaves the list unchanged and is passed to
                        // tokenExpired for handling.
                        if (response.succeed()) {
                            List<VideoItem> data = response.data.list;
                            pullList.setData(data);
                        } else {
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors hide the loading indicator, are logged and shown; the current list
                        // stays.
                        pullList.hideLoading();
                        Echo.INSTANCE.api("video collections: %s", e);
                        toast("加载失败，请稍后重试");
                    }
                });
    }

    /**
     * Sends video_like for the item's courseId. On success the row is removed from the adapter
     * locally, without reloading the page; errors go to onNetError.
     */
    private void videoCollectOff(VideoItem item) {
        Network.getVideoApi()
                .video_like(item.courseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<VideoLike>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<VideoLike> response) {
                        Echo.INSTANCE.api("post video Collection:%s", response);
                        if (response.succeed()) {
                            adapter.remove(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("post video Collection:%s", e);
                        activity.onNetError(e);
                    }
                });
    }

    private class DataAdapter extends AeduAdapter<VideoItem> {

        private LinearLayout.LayoutParams params;

        DataAdapter(Context context) {
            super(context);
            // Each thumbnail is a third of the screen width less 30dp, with a 9:16 height. On a
            // 1080 px screen where 30dp is 90 px: (1080 - 90) / 3 = 330 wide and 330 * 9 / 16 =
            // 185 high after integer division.
            int screen = (DensityUtil.screenWidth - DensityUtil.dip2px(activity, 30)) / 3;
            int height = screen * 9 / 16;
            params = new LinearLayout.LayoutParams(screen, height);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            VideoItem data = getItem(position);
            // ViewHolder.get reuses convertView when possible, so every field below is set again
            // on each bind.
            ViewHolder holder = ViewHolder.get(activity, convertView,
                    parent, R.layout.item_video_collection, position);
            holder.setText(R.id.video_name, data.courseName);
            holder.setText(R.id.label_price, UtilKt.money(data.price));
            // The image view is found with an id from the uCrop library's R class and gets the
            // shared thumbnail size.
            ImageView img = (ImageView) holder.getView(com.yalantis.ucrop.R.id.image);
            img.setLayoutParams(params);
            // A cover path is turned into a public URL before loading; an empty cover shows the
            // video_default drawable.
            if(!TextUtils.isEmpty(data.cover)){
                GlideTools.crop(glide, img, StringUtils.publicFilePath(data.cover));
            }else {
                img.setImageResource(R.drawable.video_default);
            }
            // One listener serves every row. The item travels in the tag, which is reset on each
            // bind so that a recycled row points at its current item.
            View delete = holder.getView(R.id.delete_collection);
            delete.setOnClickListener(itemClick);
            delete.setTag(R.id.tag_first,data);
            return holder.getConvertView();
        }

        View.OnClickListener itemClick = view -> {
            Object tag = view.getTag(R.id.tag_first);
            // The instanceof check also skips a missing tag.
            if(tag instanceof VideoItem){
                VideoItem item = (VideoItem)tag;
                // Nothing is removed until the user confirms the dialog.
                activity.noticeWithCancel("确定删除收藏？",
                        ()->videoCollectOff(item));
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Clears pending search checks so none call pullList.refresh after the view is gone.
        // handler stays null if initView never ran.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
