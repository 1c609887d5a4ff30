/*
 * Shows a teacher the list of homework notices they have already sent (type 8), loaded a page at a
 * time from the mobile API through NewPullList. The first page of each successful load is cached
 * in SharedPreferences under a key built from noticeType, and that cache is shown in onCreate
 * before any network result arrives. MyAdapter draws each notice with its text, audio clips,
 * attachments, image grid, subject icon and a read or feedback counter. Clicks go to three
 * listeners (onClickListener, itemClick, imageClick), which open the detail screen, the gallery, a
 * file or the audio player. The fields classItem and responseUndone are shared state for the
 * per-class response view and are changed by the class chooser and the done/undone tabs.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.SendNoticeImageAdapter;
import cn.norrozo.rrt.data.NoticeSendList;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.Attachment;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.notice.response.NoticeBaseActivity;
import cn.norrozo.rrt.ui.notice.response.NoticeGroupp;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.ui.notice.response.NoticeUser;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.utils.AudioPlayer;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * NewPullList calls loadData through LoadListener whenever it needs a page, and error fragments
 * built by getErrorFragment call back into onRetry.
 */
public class WorkListTeacherActivity extends NoticeBaseActivity implements NewPullList.LoadListener, ErrorFragment.OnRetryClickListener {

    /**
     * The one type value used everywhere on this screen: it goes to the create screen as
     * "message_type", to the detail screen as "data", to the sendList request and into the cache
     * key.
     */
    private int noticeType = 8;

    /**
     * Owns the paging state (pageIndex, pageSize) that loadData sends, and holds the rows that
     * MyAdapter displays.
     */
    private NewPullList<NoticeItem> pullList;
    MyAdapter myAdapter;
    private AudioPlayer audioPlayer;

    /**
     * Handles the create button and the feedback tiles built in fillUsers. A tile carries its
     * NoticeItem under tag_first, and under tag_second either a list of image paths or one audio
     * path, chosen by the item's feedback kind.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (R.id.action_create == v.getId()) {
                Intent intent = new Intent(activity, NoticeCreateActivity.class);
                intent.putExtra("message_type", noticeType);
                // The request code must match the check in onActivityResult, which refreshes the
                // list only when the create screen returns RESULT_OK.
                startActivityForResult(intent, RequestCode.Notice_Submit);
            } else if (R.id.tag_image == v.getId()) {
                // For a tile, the item's feedback kind decides how tag_second is read, so the
                // casts below match what fillUsers stored for that same kind.
                NoticeItem item = (NoticeItem) v.getTag(R.id.tag_first);
                if (item.feedbackImage()) {
                    @SuppressWarnings("unchecked")
                    List<String> images = (List<String>) v.getTag(R.id.tag_second);
                    // Opens the gallery at index 0 over the user's feedback images.
                    Intent intent = gallery(0, 2, images);
                    startActivity(intent);
                } else if (item.feedbackAudio()) {
                    String url = (String) v.getTag(R.id.tag_second);
                    // The stored path is turned into a public URL before playing, and the tile's
                    // image_icon child is animated while the clip plays.
                    url = StringUtils.publicFilePath(url);
                    audioPlayer.playAudioFromUrl(url, v.findViewById(R.id.image_icon), R.drawable.anime_audio_notice);
                }
            }
        }
    };
    /**
     * The class group whose users the response view lists. Only choiceClick assigns it in this
     * class, and showResponseDetail and fillGroupResponse read its users and feedbackCount, so it
     * has to be assigned before they run.
     */
    private NoticeGroupp classItem;
    /**
     * false lists users who gave feedback or sent media, true lists users with no feedback; the
     * done/undone tabs switch it, and fillUsers reads it.
     */
    private boolean responseUndone;
    boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableEventBus = true;
        audioPlayer = new AudioPlayer(activity);
        setContentView(R.layout.activity_notice_sent_list);
        // The list works over the whole content view with a page size of 20, and this activity
        // answers its load requests.
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 20);
        onScroll(pullList.pullList);
        findViewById(R.id.action_create).setOnClickListener(onClickListener);
        myAdapter = new MyAdapter(activity);
        pullList.setAdapter(myAdapter);
        addScreenStat("发送作业列表");
        setMyTitle("布置作业");
        ((TextView) findViewById(R.id.label_title)).setText("布置作业");
        moveIcon();
        // Shows the cached first page right away, so the screen is not blank while the network
        // load is pending.
        loadCache();

    }

    /**
     * cacheUsed is true only when the cache held at least one item; onSuccess clears it once a
     * non-empty page comes back from the server.
     */
    private void loadCache() {
        List<NoticeItem> list = SharedPreferences.readCache(cacheKey(), NoticeItem[].class);
        cacheUsed = ListUtils.isNotEmpty(list);
        pullList.setData(list);
    }

    /**
     * With noticeType 8 the key is "notice_send_list_8", so each notice type keeps its own cache.
     */
    private String cacheKey() {
        return StringUtils.format("notice_send_list_%d", noticeType);
    }

    /**
     * Shows the full-screen loading state only after an earlier failure; otherwise NewPullList
     * shows its own loading state. The request runs on the io scheduler and the callbacks run on
     * the main thread, where the views are touched.
     */
    @Override
    public void loadData() {
        if (dataError) {
            startLoading();
        }
        Single<AeduResponse<NoticeSendList>> single = Network.getMobileApi().sendList(pullList.pageIndex, pullList.pageSize, noticeType);
        //noinspection Duplicates
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<NoticeSendList>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull AeduResponse<NoticeSendList> response) {
                        pullList.hideLoading();
                        cancelLoading();
                        Echo.INSTANCE.api("notice send list: %s", response.toString());
                        // Blank subject names are replaced with "其他" before the list is cached or
                        // shown, so cached items carry the same label.
                        if (response.succeed()) {
                            List<NoticeItem> list = response.data.list;
                            // An empty page leaves cacheUsed alone, so cached rows still count as
                            // cached when the server returns nothing.
                            if (!list.isEmpty()) {
                                cacheUsed = false;
                            }
                            for (NoticeItem noticeItem : list) {
                                if (TextUtils.isEmpty(noticeItem.subjectName)) {
                                    noticeItem.subjectName = "其他";

                                }
                            }
                            // Only the first page decides the error view and the cache. If it is
                            // empty, an error with a "布置作业" button is shown; if not, it overwrites
                            // the cache and clears the error. Later pages are never written, so
                            // the cache only ever holds page one.
                            if (pullList.isFirstPage()) {
                                if (list.size() == 0) {
                                    onDataError("您还未布置作业，请点击下方发布按钮，布置作业", "布置作业", true);
                                } else {
                                    SharedPreferences.writeCache(cacheKey(), list);
                                    removeError();
                                }
                            }
                            pullList.setData(list);
                        } else {
                            // A failed response is passed to tokenExpired, and the list data is
                            // not changed.
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network or parse failures stop both loading indicators first, then
                        // report the exception text as a data error.
                        pullList.hideLoading();
                        cancelLoading();
                        onApiError(e.toString());
                    }
                });
    }

    /**
     * The first-page flag goes to onDataError along with the message, so the error display depends
     * on which page failed.
     */
    void onApiError(String e) {
        onDataError(e, pullList.isFirstPage());
    }

    @Override
    public void onRetry() {
        loadData();
    }

    /**
     * Both overloads pass this activity as the retry listener, so each error screen's button ends
     * up in onRetry.
     */
    @Override
    protected ErrorFragment getErrorFragment(String error) {
        return ErrorFragment.newInstance(error, this);
    }

    @Override
    protected ErrorFragment getErrorFragment(String error, String buttonText) {
        return ErrorFragment.newInstance(error, buttonText, this);
    }

    /**
     * Sending the item as an Intent extra needs NoticeItem to be Serializable or Parcelable; the
     * type travels under the key "data".
     */
    void itemDetail(NoticeItem item) {
        Intent intent = new Intent(activity, NoticeSendListActivity.class);
        intent.putExtra("notice_item", item);
        intent.putExtra("data", noticeType);
        startActivity(intent);
    }

    /**
     * Stops any clip started from this screen when the user leaves it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (myAdapter != null) {
            audioPlayer.stopAudio();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RequestCode.Notice_Submit == requestCode) {
            if (RESULT_OK == resultCode) {
                pullList.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDataOnResume();
    }

    /**
     * Coming back to the screen reloads only after an earlier error; a good list is not fetched
     * again.
     */
    private void loadDataOnResume() {
        if (dataError) {
            removeError();
            loadData();
        }
    }

    /**
     * The sizes below are computed once from the screen width when the adapter is built, and every
     * row and grid reuses them.
     */
    private class MyAdapter extends AeduAdapter<NoticeItem> {

        int imageSize, gridHeight;
        int progressWidth, progressMin;

        public MyAdapter(@NonNull Context context) {
            super(context);
            // Worked example at density 1 on a 720px screen: space = 10*2 = 20, so imageSize =
            // (720 - 40 - 100) / 4 = 145.
            int space = DensityUtil.dip2px(activity, 10) * 2;
            int itemSpace = DensityUtil.dip2px(activity, 5);
            int otherW = DensityUtil.dp2px(100);
            imageSize = (DensityUtil.screenWidth - space * 2 - otherW) / 4;
            // space is reused as 8dp*2 = 16 of vertical padding, so in the example gridHeight =
            // 145 + 16 = 161.
            space = DensityUtil.dip2px(activity, 8) * 2;
            gridHeight = imageSize + space;
            progressWidth = DensityUtil.screenWidth - DensityUtil.dip2px(activity, 90);
            progressMin = DensityUtil.dip2px(activity, 80);
        }

        @Override
        public NoticeItem getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Listeners are attached once, when a row is inflated. Per-row data reaches them only
         * through tags set on every bind, so a recycled row always reports the item it currently
         * shows.
         */
        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_work_send, null);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.container);
                holder.containerResponse = convertView.findViewById(R.id.container_response);
                holder.labelTime = (TextView) convertView.findViewById(R.id.label_time);
                holder.labelBody = (TextView) convertView.findViewById(R.id.label_body);
                holder.images = (GridView) convertView.findViewById(R.id.images);
                holder.containerAudio = (LinearLayout) convertView.findViewById(R.id.container_audio);
                holder.containerAsset = (LinearLayout) convertView.findViewById(R.id.container_asset);
                holder.iconSubject = (ImageView) convertView.findViewById(R.id.image_subject);
                holder.labelSubject = (TextView) convertView.findViewById(R.id.label_subject_name);
                holder.blockDivider = convertView.findViewById(R.id.block_divider);
                holder.containerDate = convertView.findViewById(R.id.container_date);
                holder.actionRespond = (TextView) convertView.findViewById(R.id.action_respond);
                holder.container.setOnClickListener(itemClick);
                holder.labelBody.setOnClickListener(itemClick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NoticeItem item = getItem(position);
            // weekday is only set by notifyDataSetChanged, on the first item of each date, so the
            // date divider only shows at the start of a day's group.
            if (TextUtils.isEmpty(item.weekday)) {
                holder.blockDivider.setVisibility(View.GONE);
            } else {
                holder.blockDivider.setVisibility(View.VISIBLE);
                holder.labelTime.setText(item.weekday);
            }
            holder.labelBody.setText(item.text);
            holder.container.setTag(item);
            holder.labelBody.setTag(item);
            fillAudio(holder, item.audios);
            fillAttachment(holder, item.attachments);
            showImages(holder, item.images);
            holder.iconSubject.setImageResource(item.subjectIcon());
            holder.labelSubject.setText(item.subjectName);
            int count = item.feedbackCount;
            // feedback type "1" means only reading is counted
            String string = "1".equals(item.feedbackType) ? StringUtils.format("<font color='#3bd36c'>%d</font>/%d", item.readCount, item.receivedCount)
                    : StringUtils.format("<font color='#3bd36c'>%d</font>/%d", count, item.receivedCount);
            // The numerator is wrapped in a green font tag; fromHtml turns it into styled text.
            // For example, 12 and 30 show as a green "12" followed by "/30".
            holder.actionRespond.setText(StringUtils.fromHtml(string));
            if (TextUtils.isEmpty(item.weekday)) {
                holder.blockDivider.setVisibility(View.GONE);
            } else {
                holder.blockDivider.setVisibility(View.VISIBLE);
                holder.labelTime.setText(item.weekday);
            }
            return convertView;
        }

        /**
         * Walks the list in order and gives a weekday label only to the first item of each date
         * string. For items dated Mon, Mon, Tue, the first and third get labels. This method never
         * clears weekday.
         */
        @Override
        public void notifyDataSetChanged() {
            List<String> today = new ArrayList<>();
            List<NoticeItem> items = getList();
            for (NoticeItem item : items) {
                String date = TimeUtils.formatE(item.timeAndroid);
                if (!today.contains(date)) {
                    today.add(date);
                    item.weekday = TimeUtils.formatWeekB(item.timeAndroid);
                }
            }
            super.notifyDataSetChanged();
        }

        /**
         * Fills a response panel: the class picker shows only when there is more than one group.
         * The overall rate adds up every group. For groups of 20 users with 15 feedback and 10
         * users with 10 feedback, unFeedback is 5 of sum 30. The done/undone counts and the user
         * list come from classItem, not from the item's groups.
         */
        void showResponseDetail(LinearLayout container, NoticeItem item) {
            LinearLayout layoutGroups = (LinearLayout) container.findViewById(R.id.container_groups);
            layoutGroups.removeAllViews();
            TextView classNameView = (TextView) container.findViewById(R.id.label_class_name);
            if (item.groups.size() > 1) {
                container.findViewById(R.id.action_choice_class).setVisibility(View.VISIBLE);
                classNameView.setOnClickListener(v -> chooseClass(item.groups));
            }
            TextView all = (TextView) container.findViewById(R.id.percent_all);
            int sum = 0;
            int unFeedback = 0;
            for (NoticeGroupp groupp : item.groups) {
                sum += groupp.users.size();
                unFeedback += groupp.users.size() - groupp.feedbackCount;
            }
            all.setText(StringUtils.format("(%s未反馈)", StringUtils.percent(unFeedback, sum)));

            // responseUndone belongs to the activity, so switching tabs affects every panel;
            // notifyDataSetChanged redraws the rows to apply it.
            container.findViewById(R.id.action_done).setOnClickListener(v -> {
                responseUndone = false;
                responseTagChanged(container);
                myAdapter.notifyDataSetChanged();
            });
            container.findViewById(R.id.action_undone).setOnClickListener(v -> {
                responseUndone = true;
                responseTagChanged(container);
                myAdapter.notifyDataSetChanged();
            });
            responseTagChanged(container);
            int done = classItem.feedbackCount;
            int undone = classItem.users.size() - done;
            TextView prgDone = (TextView) container.findViewById(R.id.percent_done);
            prgDone.setText(StringUtils.format("(%s)", done));
            TextView prgUnDone = (TextView) container.findViewById(R.id.percent_undone);
            prgUnDone.setText(StringUtils.format("(%s)", undone));
            fillGroupResponse(classNameView, layoutGroups, classItem, item);
        }

        /**
         * The chosen tab's label turns green and its marker becomes visible; the other label turns
         * gray and its marker becomes invisible but keeps its space.
         */
        private void responseTagChanged(View container) {
            boolean undone = responseUndone;
            int green = getResources().getColor(R.color.notice_response_green);
            int gray = getResources().getColor(R.color.gray_e);
            ((TextView) container.findViewById(R.id.label_done)).setTextColor(undone ? gray : green);
            ((TextView) container.findViewById(R.id.label_undone)).setTextColor(!undone ? gray : green);
            container.findViewById(R.id.boat_done).setVisibility(undone ? View.INVISIBLE : View.VISIBLE);
            container.findViewById(R.id.boat_undone).setVisibility(undone ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Created fresh by each chooseClass call; choiceClick dismisses whichever dialog was
         * created last.
         */
        Dialog choiceDialog;

        /**
         * The row's tag is the NoticeGroupp set in ChoiceAdapter.getViews; it becomes classItem,
         * and the rows are redrawn.
         */
        private View.OnClickListener choiceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.dismiss();
                classItem = (NoticeGroupp) v.getTag();
                myAdapter.notifyDataSetChanged();
            }
        };

        /**
         * Builds a new dialog that lists the given groups; choosing a row goes to choiceClick.
         */
        void chooseClass(List<NoticeGroupp> list) {
            choiceDialog = new Dialog(activity, R.style.MyDialog);
            View layout = activity.getLayoutInflater().inflate(R.layout.dialog_list, null);
            ListView listView = (ListView) layout.findViewById(R.id.listView);
            ChoiceAdapter adapter = new ChoiceAdapter(activity, list);
            listView.setAdapter(adapter);
            choiceDialog.setContentView(layout);
            showDialog(choiceDialog);
        }

        private class ChoiceAdapter extends AeduAdapter<NoticeGroupp> {

            public ChoiceAdapter(@NonNull Context context, @NonNull List<NoticeGroupp> list) {
                super(context, list);
            }

            @Override
            public View getViews(int position, View convertView, ViewGroup parent) {
                ViewHolderClass holder;
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_class_choice, null);
                    holder = new ViewHolderClass();
                    holder.container = convertView.findViewById(R.id.container_choice_item);
                    holder.label = (TextView) convertView.findViewById(R.id.label_name);
                    holder.divider = convertView.findViewById(cn.norrozo.v1.ui.R.id.divider);
                    holder.container.setOnClickListener(choiceClick);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderClass) convertView.getTag();
                }

                NoticeGroupp item = getItem(position);
                holder.container.setTag(item);
                holder.label.setText(item.classAlias);
                // The divider is hidden under the last row only, so there is no line at the bottom
                // of the dialog list.
                holder.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
                return convertView;
            }

            private class ViewHolderClass {
                View container;
                TextView label;
                View divider;
            }
        }

        /**
         * Adds one group block to the container. A blank classAlias is replaced with "未知班级" on the
         * group object itself. The label reads "alias(x未反馈)" unless the item needs no feedback, in
         * which case only the alias is shown. For an all-teacher group the label is hidden but its
         * text is still set.
         */
        void fillGroupResponse(TextView label, LinearLayout container, NoticeGroupp groupp, NoticeItem item) {
            View view = getLayoutInflater().inflate(R.layout.item_notice_group_response, null);
            if (TextUtils.isEmpty(groupp.classAlias)) {
                groupp.classAlias = "未知班级";
            }
            if (groupp.isAllTeacher) {
                label.setVisibility(View.INVISIBLE);
            } else {
                label.setVisibility(View.VISIBLE);
                label.setText(groupp.classAlias);
            }
            String percent = StringUtils.percent(groupp.users.size() - groupp.feedbackCount, groupp.users.size());
            percent = StringUtils.format("%s(%s未反馈)", groupp.classAlias, percent);
            if (item.feedbackNotNeed()) {
                label.setText(groupp.classAlias);
            } else {
                label.setText(percent);
            }
            LinearLayout usersContainer = (LinearLayout) view.findViewById(R.id.container_users);
            fillUsers(item, usersContainer, classItem.users);
            container.addView(view);
        }

        /**
         * Tile width at density 1 on a 720px screen: (720 - 20 - 30) / 4 = 167. ViewUtils.addViews
         * then places the tiles using this width and the 10dp spacings.
         */
        private void fillUsers(NoticeItem item, LinearLayout container, List<NoticeUser> users) {
            container.removeAllViews();
            int w;
            int horizontalSpacing = DensityUtil.dip2px(activity, 10),
                    verticalSpacing = DensityUtil.dip2px(activity, 10);
            w = (screenWidth - verticalSpacing * 2 - horizontalSpacing * 3) / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams paramsPhoto = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            List<View> views = new ArrayList<>();
            View view;
            for (NoticeUser user : users) {
                // show only users without feedback, or only users with some feedback
                if (responseUndone) {
                    if (user.isFeedback) {
                        continue;
                    }
                } else {
                    // On the done tab, a user is kept if marked as having given feedback or if
                    // they sent any image or audio.
                    List<String> listImg = StringUtils.parseFileUri(user.feedbackImage);
                    String audio = user.feedbackAudio;
                    if (!user.isFeedback && listImg.isEmpty() && TextUtils.isEmpty(audio)) {
                        continue;
                    }
                }
                List<String> images = StringUtils.parseFileUri(user.feedbackImage);
                String audio = user.feedbackAudio;
                // Users with no media get a plain name tile whose selected state shows isFeedback.
                // Users with media get a clickable tile that is always selected.
                if (images.isEmpty() && TextUtils.isEmpty(audio)) {
                    view = getLayoutInflater().inflate(R.layout.item_notice_user_response, null);
                    view.setLayoutParams(params);
                    view.findViewById(R.id.tag_name).setSelected(user.isFeedback);
                    ((TextView) view.findViewById(R.id.label_name)).setText(user.userName);
                } else {
                    view = getLayoutInflater().inflate(R.layout.item_notice_user_image, null);
                    View tagView = view.findViewById(R.id.image_icon);
                    view.setSelected(true);
                    view.setLayoutParams(paramsPhoto);
                    view.setTag(R.id.tag_first, item);
                    // The tag stored depends on the item's feedback kind, not on what this user
                    // sent. If the item is neither kind, no tag_second is set, and onClickListener
                    // also does nothing for it because it checks the same two methods.
                    if (item.feedbackImage()) {
                        tagView.setBackgroundResource(R.drawable.notice_send_response);
                        view.setTag(R.id.tag_second, images);
                    } else if (item.feedbackAudio()) {
                        tagView.setBackgroundResource(R.drawable.notice_audio_c);
                        view.setTag(R.id.tag_second, audio);
                    }
                    view.setOnClickListener(onClickListener);
                    ((TextView) view.findViewById(R.id.label_name)).setText(user.userName);
                }
                //设置可排列
                views.add(view);
            }
            ViewUtils.addViews(activity, container, views, w, 3, horizontalSpacing, verticalSpacing);
        }

        /**
         * fileCount decides visibility; with zero files the audio container is hidden, so a
         * recycled row shows no clips from its earlier item.
         */
        void fillAudio(ViewHolder holder, String audios) {
            int count = StringUtils.fileCount(audios);
            if (count > 0) {
                holder.containerAudio.setVisibility(View.VISIBLE);
                showAudios(holder, audios);
            } else {
                holder.containerAudio.setVisibility(View.GONE);
            }
        }

        /**
         * Each holder creates one SendNoticeImageAdapter and keeps it across recycling; later
         * binds only swap its list. The grid is fixed at gridHeight, which is one row of imageSize
         * tiles plus padding.
         */
        protected void showImages(ViewHolder vh, String images) {
            List<String> imageList = StringUtils.parseFileUri(images);
            if (imageList.isEmpty()) {
                vh.images.setVisibility(View.GONE);
            } else {
                if (vh.imageAdapter == null) {
                    vh.imageAdapter = new SendNoticeImageAdapter(getContext(), imageList, glide);
                    vh.imageAdapter.setItemWidth(imageSize);
                    vh.images.setAdapter(vh.imageAdapter);
                } else {
                    vh.imageAdapter.setList(imageList);
                    vh.imageAdapter.notifyDataSetChanged();
                }
                vh.images.setOnItemClickListener(imageClick);
                vh.imageAdapter.setItemWidth(imageSize);
                LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight);
                vh.images.setLayoutParams(paramsImg);
                vh.images.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only entries whose parsed URL and label are both non-empty are drawn; the container is
         * cleared first so recycled rows do not pile up old clips.
         */
        protected void showAudios(ViewHolder vh, String audios) {
            List<String> lists = StringUtils.parsePaths(audios);
            vh.containerAudio.removeAllViews();
            List<String[]> audioArray = new ArrayList<>();
            for (String url : lists) {
                String[] audio = StringUtils.parseUrlAndLabel(url);
                if (!TextUtils.isEmpty(audio[0]) && !TextUtils.isEmpty(audio[1])) {
                    audioArray.add(audio);
                }
            }
            if (audioArray.size() > 0) {
                for (String[] array : audioArray) {
                    showAudiosView(array, vh);
                }
            }
        }

        /**
         * The label is the parsed label followed by two quote marks, so "15" shows as 15''.
         * itemClick plays the clip when the view's id is image_audio, reading the URL from
         * tag_first. Each clip is followed by a white 14dp spacer view.
         */
        protected void showAudiosView(String[] array, ViewHolder vh) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_notice_audio, null);
            ((TextView) view.findViewById(R.id.label_title)).setText(array[1] + "''");
            // The plain tag and the keyed tag_first tag are stored separately, so setting both
            // here does not overwrite either one.
            view.setTag("");
            int progressWidth = DensityUtil.dip2px(activity, 80);
            view.setLayoutParams(new LinearLayout.LayoutParams(progressWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(itemClick);
            view.setTag(R.id.tag_first, array[0]);
            vh.containerAudio.addView(view);
            View pading = new View(activity);
            int padingHeight = DensityUtil.dip2px(activity, 14);
            pading.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padingHeight));
            pading.setBackgroundColor(Color.parseColor("#ffffffff"));
            vh.containerAudio.addView(pading);
        }

        /**
         * An attachment needs exactly two parsed parts, both non-empty. empty is worked out again
         * after parsing, so a non-blank string that yields no valid pair also hides the container.
         * Clicks go to itemClick, which opens the file for views with the id file.
         */
        void fillAttachment(ViewHolder holder, String attachments) {
            boolean empty = TextUtils.isEmpty(attachments);
            if (!empty) {
                List<String> lists = StringUtils.parsePaths(attachments);
                List<Attachment> assets = new ArrayList<>();
                String[] pairs;
                for (String url : lists) {
                    pairs = StringUtils.parseUrlAndLabel(url);
                    if (2 == pairs.length) {
                        if (!TextUtils.isEmpty(pairs[0]) && !TextUtils.isEmpty(pairs[1])) {
                            assets.add(new Attachment(pairs[0], pairs[1]));
                        }
                    }
                }
                empty = assets.isEmpty();
                if (!empty) {
                    holder.containerAsset.setVisibility(View.VISIBLE);
                    holder.containerAsset.removeAllViews();
                    View view;
                    for (Attachment asset : assets) {
                        view = getLayoutInflater().inflate(R.layout.item_notice_attachment, null);
                        view.setOnClickListener(itemClick);
                        view.setTag(asset);
                        ((TextView) view.findViewById(R.id.label_title)).setText(asset.name);
                        holder.containerAsset.addView(view);
                    }
                }
            }
            if (empty) {
                holder.containerAsset.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The imageAdapter field stays with a recycled row, which is what lets showImages reuse it.
     */
    private class ViewHolder {

        View container;
        View containerResponse;
        TextView labelTime;
        TextView labelBody;
        LinearLayout containerAudio;
        LinearLayout containerAsset;

        TextView actionRespond;
        ImageView iconSubject;
        TextView labelSubject;
        View containerDate;
        View blockDivider;
        GridView images;
        public SendNoticeImageAdapter imageAdapter;
    }

    /**
     * Chooses the action by the clicked view's id. Audio rows play the URL in tag_first, the row
     * body opens the detail screen unless the item has showResponseDetail set, and attachment
     * views open their file.
     */
    View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (R.id.image_audio == v.getId()) {
                String url = (String) v.getTag(R.id.tag_first);
                audioPlayer.playAudioFromUrl(url, v.findViewById(butterknife.R.id.icon), R.drawable.anime_audio_notice);
            } else if (R.id.container == v.getId() || R.id.label_body == v.getId()) {
                NoticeItem item = (NoticeItem) v.getTag();
                if (!item.showResponseDetail) {
                    itemDetail(item);
                }
            } else if (R.id.file == v.getId()) {
                Attachment attachment = (Attachment) v.getTag();
                openFile(attachment.url, attachment.name);
            }
        }
    };
    /**
     * The row id l is used as the gallery's starting index, and the image list is read from the
     * clicked cell's tag_second.
     */
    AdapterView.OnItemClickListener imageClick = (parent, view, i, l) -> {
        @SuppressWarnings("unchecked")
        List<String> images = (List<String>) view.getTag(R.id.tag_second);
        Intent intent = gallery((int) l, 2, images);
        startActivity(intent);
    };
}
