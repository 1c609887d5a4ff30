/*
 * Shows a paged list of received homework notices: onCreate seeds the list from a
 * SharedPreferences cache, and loadData fetches pages from the notice API using the current
 * filterType and onlyLiked state. The popup built by filter() rewrites those two fields and
 * refreshes the list, so the next request uses the new filter. MyAdapter binds each NoticeItem to
 * a row with a weekday header, subject, text, audio clips, attachments and an image grid. All taps
 * in a row go through one listener that branches on the view id. Like requests and results from
 * the detail screen both update items in the adapter.
 */
package cn.norrozo.rrt.ui.notice;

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
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.SendNoticeImageAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.Attachment;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.jpush.PushType;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.NoticeManager;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.utils.AudioPlayer;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkListActivity extends NoticeReceiveBaseActivity implements NewPullList.LoadListener, ErrorFragment.OnRetryClickListener {

    /**
     * Paged list wrapper; its pageIndex and pageSize go into each request, and its isFirstPage
     * decides whether results are cached or shown as an error.
     */
    private NewPullList<NoticeItem> pullList;
    MyAdapter myAdapter;
    /**
     * Shared player for all audio clips in the list; onPause stops it.
     */
    private AudioPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useSpecialBg = true;
        super.onCreate(savedInstanceState);
        // The player must exist before any row can be tapped, so it is created first.
        audioPlayer = new AudioPlayer(activity);

        NoticeManager.cancel(activity, R.id.notification_notice_receive);
        setContentView(R.layout.activity_work_list);
        myAdapter = new MyAdapter(activity);
        // Pages hold 20 items; the wrapper finds its list views inside the activity's content
        // root, so the layout must already be set.
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 20);
        onScroll(pullList.pullList);
        pullList.listView.setVerticalScrollBarEnabled(false);
        pullList.setAdapter(myAdapter);
        initPositions();
        setMyTitle("家庭作业");
        addScreenStat("家庭作业");
        // initFilters empties filterType, so it must run before the next line sets the homework
        // type 8; in the reverse order the first request would ask for every notice type.
        initFilters();

        filterType = new ArrayList<>();
        filterType.add(8);
        loadCache();
    }

    /**
     * Fills the list from the cache before any network result arrives. cacheUsed records whether
     * cached rows are on screen, and loadData clears it once a non-empty page comes back.
     */
    private void loadCache() {
        List<NoticeItem> cache = SharedPreferences.readCache(cacheKey(), NoticeItem[].class);
        cacheUsed = ListUtils.isNotEmpty(cache);
        pullList.setData(cache);
    }

    /**
     * Screen coordinates set by initPositions: a and b are the two dots and c is the navigation
     * button.
     */
    int ax, ay, bx, by, cx, cy;
    /**
     * Horizontal offsets of dots a and b from a dot centered on screen, plus a general x/y offset,
     * all set by initPositions.
     */
    int aXOffset, bXOffset, xOffset, yOffset;

    // anchor points handed to NoticeAnimations
    void initPositions() {
        // Example: on a 1080 x 1920 screen where the three dp values become 180, 60 and 243 px,
        // margin is (1080 - 486) / 3 = 198. That gives ax = 198, bx = 639, ay = by = 1920 - 180 -
        // 120 - 243 = 1377, cx = 450 and cy = 1680.
        int navHeight = DensityUtil.dip2px(activity, 60);
        int navPadding = DensityUtil.dip2px(activity, 20);
        int dot_span = DensityUtil.dip2px(activity, 81);
        int screenWidth = DensityUtil.screenWidth;
        int screenHeight = DensityUtil.screenHeight;
        // Two dots of dot_span width share the width with three equal gaps: one on the left, one
        // between them and one on the right.
        int margin = (screenWidth - dot_span * 2) / 3;
        ax = margin;
        ay = screenHeight - navHeight - (navPadding * 2) - dot_span;

        bx = margin + dot_span + margin;
        by = ay;

        cx = (screenWidth - navHeight) / 2;
        cy = screenHeight - navPadding - navHeight;

        // In the example above, dotX = (1080 - 243) / 2 = 418, so aXOffset = -220 and bXOffset =
        // 221.
        int dotX = (screenWidth - dot_span) / 2;
        aXOffset = ax - dotX;
        bXOffset = bx - dotX;

        NoticeAnimations.init(ax, ay, bx, by, cx, cy);

        // Same example: xOffset = 99 and yOffset = -(180 + 120) = -300, the nav bar height plus
        // its padding above and below, taken upward.
        xOffset = margin / 2;
        yOffset = (navHeight + navPadding * 2) * -1;
    }

    @Override
    public void loadData() {
        // An empty filter list falls back to PushType.noticeType(false). Otherwise the ids are
        // joined by StringUtils.commaLink, for example [7, 20] for system notices.
        String type = filterType.isEmpty() ? PushType.noticeType(false) : StringUtils.commaLink(filterType);
        // The liked argument is null, not false, when the starred filter is off.
        Boolean liked = onlyLiked ? Boolean.valueOf(true) : null;
        // Runs on the io scheduler and delivers on the main thread, so the callbacks can touch
        // views directly.
        Network.getNewApi().noticeReceive(pullList.pageIndex, pullList.pageSize, liked, type, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<NoticeItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<NoticeItem>> response) {
                        // Loading indicators are cleared before the success check, so they go away
                        // on both success and failure responses.
                        pullList.hideLoading();
                        cancelLoading();
                        if (response.succeed()) {
                            // A successful fetch resets the stored received-notice counter to
                            // zero.
                            SharedPreferences.writeNoticeReceive(0);

                            List<NoticeItem> list = response.data;
                            // A blank subject name is replaced with a fixed label here, before
                            // setData, so every row shows some subject text.
                            for (NoticeItem item : list) {
                                if (TextUtils.isEmpty(item.subjectName)) {
                                    item.subjectName = "其他";
                                }
                            }
                            // An empty page keeps cacheUsed as it was, so cached rows are still
                            // marked as cached.
                            if (!list.isEmpty()) {
                                cacheUsed = false;
                            }

                            pullList.setData(list);
                            // Only the first page is cached or treated as "nothing received".
                            // Later pages just append, even when they are empty.
                            if (pullList.isFirstPage()) {
                                if (ListUtils.isEmpty(list)) {
                                    onDataError("您还没有收到过信息哦", true);
                                } else {
                                    // The cache stores whichever filter's first page was loaded
                                    // last, because the key does not depend on the filter.
                                    SharedPreferences.writeCache(cacheKey(), list);
                                    removeError();
                                }
                            }
                        } else {
                            // Any non-success response is handed to tokenExpired.
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("notice receive:%s", e);
                        cancelLoading();
                        pullList.hideLoading();
                        // The exception text becomes the error message; onApiError decides whether
                        // it replaces the list.
                        onApiError(e.toString());
                    }
                });
    }

    void onApiError(String error) {
        // The second flag is true only on the first page, so a failure while paging further keeps
        // the rows already shown.
        onDataError(error, pullList.isFirstPage());
    }

    private Popup popup;

    /**
     * The popup is inflated once and reused, so the role-based filter entries reflect the user
     * signed in when it was first built.
     */
    void filter() {
        if (popup == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_notice_receive_filter, null);
            popup = new Popup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // A showing popup is dismissed before being shown again at the action bar's right image,
        // 50 px right and 20 px down.
        if (popup.isShowing()) {
            popup.dismiss();
        }
        View anchor = findViewById(R.id.action_right_image);
        popup.showAsDropDown(anchor, 50, 20);
    }

    @Override
    public void onRetry() {
        // Reloads whatever page pullList currently points at.
        loadData();
    }

    /**
     * Each entry pairs a menu label and icon with the view id that fillAction gives its row;
     * popClick branches on that id.
     */
    enum Filter {
        all("全部", R.id.action_filter_all, R.drawable.notice_filter_all),
        liked("标星", R.id.action_filter_liked, R.drawable.notice_filter_liked),
        system("系统通知", R.id.action_filter_system, R.drawable.notice_filter_system),
        education("教育局通知", R.id.action_filter_education, R.drawable.notice_filter_education),
        school("学校通知", R.id.action_filter_school, R.drawable.notice_filter_school),
        attendance("考勤通知", R.id.action_filter_attendance, R.drawable.notice_filter_attendance);

        String label;
        int id;
        int imageRid;

        Filter(String label, int id, int imageRid) {
            this.label = label;
            this.id = id;
            this.imageRid = imageRid;
        }
    }

    class Popup extends BasePopupPanel {
        public Popup(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);

            LinearLayout container = contentView.findViewById(R.id.container);
            container.removeAllViews();
            // Example: a teacher who is not a leader loses education and attendance, leaving all,
            // liked, system and school. A leader keeps education but loses attendance, leaving
            // five entries.
            List<Filter> dataList = new ArrayList<>(Arrays.asList(Filter.values()));
            UserModel signed = UserManager.INSTANCE.getSignedInUser();
            if (!signed.isLeader()) {
                dataList.remove(Filter.education);
            }
            if (signed.isTeacher() || signed.isLeader()) {
                dataList.remove(Filter.attendance);
            }

            // With four entries, i runs 1 to 4 and the divider flag holds for i = 1, 2 and 3.
            int i = 0;
            for (Filter filter : dataList) {
                // no divider after the last action
                boolean add = ++i < dataList.size();
                fillAction(container, filter, add);
            }
        }

        View.OnClickListener popClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starred mode clears filterType, so starred items of every type are requested.
                if (R.id.action_filter_liked == v.getId()) {
                    onlyLiked = true;
                    filterType = new ArrayList<>();
                } else {
                    onlyLiked = false;
                    // Choosing all also empties filterType, so loadData falls back to
                    // PushType.noticeType(false) rather than the homework type 8 set in onCreate.
                    if (R.id.action_filter_all == v.getId()) {
                        filterType = new ArrayList<>();
                    } else if (R.id.action_filter_system == v.getId()) {
                        // filterType now points at the same list object as filter_system; the
                        // lists are shared, not copied.
                        filterType = filter_system;
                    } else if (R.id.action_filter_school == v.getId()) {
                        filterType = filter_school;
                    } else if (R.id.action_filter_attendance == v.getId()) {
                        filterType = filter_attandence;
                    } else if (R.id.action_filter_education == v.getId()) {
                        filterType = filter_education;
                    }
                }
                // The popup closes before the refresh so the reloaded list is visible; refresh is
                // expected to trigger loadData with the new fields.
                popup.dismiss();
                pullList.refresh();
            }
        };

        void fillAction(LinearLayout container, Filter filter, boolean withDivider) {
            View item = getLayoutInflater().inflate(R.layout.item_notice_filter, null);
            // Giving the row the filter's id is what lets popClick tell the rows apart.
            item.setId(filter.id);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(filter.imageRid);
            ((TextView) item.findViewById(R.id.text)).setText(filter.label);
            item.setOnClickListener(popClick);
            container.addView(item);
            if (withDivider) {
                View divide = new View(activity);
                // A 1 dp gray line separates this row from the next one.
                divide.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 1)));
                divide.setBackgroundColor(Color.parseColor("#6d6d6d"));
                container.addView(divide);
            }
        }
    }

    @Override
    protected ErrorFragment getErrorFragment(String error) {
        // Passing this as the listener makes the error screen's retry button call onRetry.
        return ErrorFragment.newInstance(error, this);
    }

    /**
     * Notice type ids for the current request; empty means no type filter. The other lists are
     * fixed id groups that popClick assigns into it.
     */
    List<Integer> filterType;
    List<Integer> filter_system;
    List<Integer> filter_school;
    List<Integer> filter_attandence;
    List<Integer> filter_education;
    /**
     * When true, loadData sends liked = true, and popClick clears filterType at the same time.
     */
    boolean onlyLiked;

    private void initFilters() {
        filter_system = new ArrayList<>();
        filter_system.add(7);
        filter_system.add(20);

        filter_school = new ArrayList<>();
        for (int id : new int[]{1, 2, 9, 10, 11, 24}) {
            filter_school.add(id);
        }

        UserManager.INSTANCE.getSignedInUser();
        filter_attandence = new ArrayList<>();
        filter_attandence.add(3);
        filter_attandence.add(4);

        filter_education = new ArrayList<>();
        filter_education.add(25);

        filterType = new ArrayList<>();
    }

    /**
     * The argument goes to getDimensionPixelOffset, so it must be a dimension resource id, not a
     * dp count.
     */
    public int dimenToPx(int dimenId) {
        return getResources().getDimensionPixelOffset(dimenId);
    }

    /**
     * respondItem is kept by the base class; after a response it is pushed into the adapter so the
     * row redraws.
     */
    @Override
    void onResponded() {
        updateItem(respondItem);
    }

    /**
     * Caches the views of one item_work_receive row. imageAdapter is created the first time
     * showImages needs it and reused on later binds.
     */
    class ViewHolder {
        View container;
        ImageView imageType;
        View containerSender;
        TextView labelTime;
        TextView labelBody;
        GridView images;
        LinearLayout containerAudio;
        LinearLayout containerAsset;
        ImageView iconSubject;
        TextView labelSubject;

        TextView actionRespond;
        View blockDivider, containerDate, dividerChild, dividerNormal;
        public SendNoticeImageAdapter imageAdapter;
    }

    private class MyAdapter extends AeduAdapter<NoticeItem> {

        /**
         * True for teachers and leaders, as set in the constructor.
         */
        boolean isTeacher;
        int imageSize, imageHeight, progressWidth, progressMin;

        public MyAdapter(Context context) {
            super(context);
            UserModel model = UserManager.INSTANCE.getSignedInUser();
            isTeacher = model.isTeacher() || model.isLeader();

            int profile_padding = 2 * DensityUtil.dip2px(activity, 10);
            int margin = 2 * DensityUtil.dip2px(activity, 8);
            // Example: width 1080 with 3x density gives profile_padding 60 and 300 px for 100 dp,
            // so imageSize = (1080 - 120 - 300) / 4 = 165 and imageHeight = 165 + 48 = 213.
            imageSize = (DensityUtil.screenWidth - profile_padding * 2 - DensityUtil.dp2px(100)) / 4;
            imageHeight = imageSize + margin;

            progressWidth = WorkListActivity.this.screenWidth - DensityUtil.dip2px(activity, 90);
            progressMin = DensityUtil.dip2px(activity, 80);
        }

        @Override
        public NoticeItem getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getViews(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // Listeners and child-mode styling are applied only when a row is inflated. Recycled
            // rows keep them, and only per-item content is rebound below.
            if (null == view) {
                view = getLayoutInflater().inflate(R.layout.item_work_receive, null);
                holder = new ViewHolder();

                holder.container = view.findViewById(R.id.container);
                holder.imageType = view.findViewById(R.id.image_type_receive);
                holder.containerSender = view.findViewById(R.id.container_sender);
                holder.labelTime = view.findViewById(R.id.label_time);
                holder.labelBody = view.findViewById(R.id.label_body);
                holder.images = view.findViewById(R.id.images);
                holder.containerAudio = view.findViewById(R.id.container_audio);
                holder.containerAsset = view.findViewById(R.id.container_asset);
                holder.iconSubject = view.findViewById(R.id.image_subject);
                holder.labelSubject = view.findViewById(R.id.label_subject_name);
                holder.blockDivider = view.findViewById(R.id.block_divider);
                holder.containerDate = view.findViewById(R.id.container_date);

                holder.actionRespond = view.findViewById(R.id.action_respond);
                holder.actionRespond.setOnClickListener(itemClick);
                holder.container.setOnClickListener(itemClick);
                holder.dividerChild = view.findViewById(R.id.divider_child);
                holder.dividerNormal = view.findViewById(R.id.divider_normal);

                if (isChild) {
                    holder.container.setBackgroundResource(R.drawable.border_white_trans);
                    view.findViewById(R.id.container_date).setBackgroundColor(0);
                    view.findViewById(R.id.block_divider).setBackgroundColor(0);
                    view.findViewById(R.id.divider_child).setVisibility(View.VISIBLE);
                }

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            NoticeItem item = getItem(position);
            int bgColor = item.bgColor;

            // Both branches set the header visibility explicitly, because a recycled row may still
            // show the previous item's header.
            if (isChild) {
                holder.blockDivider.setVisibility(View.VISIBLE);
                String time = TimeUtils.formatWeekB(item.timeAndroid);
                holder.labelTime.setText(time);
            } else {
                // Outside child mode the header appears only on items that notifyDataSetChanged
                // marked with a weekday.
                if (TextUtils.isEmpty(item.weekday)) {
                    holder.blockDivider.setVisibility(View.GONE);
                    holder.dividerNormal.setVisibility(View.GONE);
                } else {
                    holder.blockDivider.setVisibility(View.VISIBLE);
                    holder.dividerNormal.setVisibility(View.VISIBLE);
                    holder.labelTime.setText(item.weekday);
                }
            }
            holder.labelBody.setText(item.text);

            if (isChild) {
                ViewUtils.setFontWhite(holder.labelBody);
                ViewUtils.setFontWhite(holder.labelSubject);
                ViewUtils.setFontWhite(holder.labelTime);
            }

            holder.iconSubject.setImageResource(item.subjectIcon());
            holder.labelSubject.setText(item.subjectName);
            // itemClick reads the item back from this tag when the container is tapped.
            holder.container.setTag(item);

            fillAudio(holder, item.audios);
            fillAttachment(holder, item.attachments);
            showImages(holder, item.images);

            // The respond button is hidden when feedback is unknown or not needed; showResponse
            // then fills its state.
            if (item.feedbackUnknown() || item.feedbackNotNeed()) {
                holder.actionRespond.setVisibility(View.GONE);
            } else {
                holder.actionRespond.setVisibility(View.VISIBLE);
            }
            showResponse(item, holder.actionRespond);
            return view;
        }

        protected void showImages(ViewHolder holder, String images) {
            List<String> imageList = StringUtils.parseFileUri(images);
            // No parsed image paths hides the grid.
            if (imageList.isEmpty()) {
                holder.images.setVisibility(View.GONE);
            } else {
                // The first bind creates the grid adapter. Later binds of a recycled row only swap
                // its list, so the grid's adapter is set once per row.
                if (null == holder.imageAdapter) {
                    holder.imageAdapter = new SendNoticeImageAdapter(getContext(), imageList, glide);
                    holder.imageAdapter.setItemWidth(imageSize);
                    holder.images.setAdapter(holder.imageAdapter);
                } else {
                    holder.imageAdapter.setList(imageList);
                    holder.imageAdapter.notifyDataSetChanged();
                }
                holder.images.setOnItemClickListener(imageClick);
                holder.imageAdapter.setItemWidth(imageSize);
                // The grid height is fixed at imageHeight, one image plus margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
                holder.images.setLayoutParams(params);
                holder.images.setVisibility(View.VISIBLE);
            }
        }

        protected void showAudios(ViewHolder holder, String audios) {
            List<String> audioList = StringUtils.parsePaths(audios);
            // The container is cleared on every bind so clips from a previously bound item do not
            // pile up in a recycled row.
            holder.containerAudio.removeAllViews();
            List<String[]> pathLabelList = new ArrayList<>();
            for (String s : audioList) {
                String[] pathLabel = StringUtils.parseUrlAndLabel(s);
                // Element 0 is the clip URL and element 1 its label. Entries missing either are
                // dropped.
                if (!TextUtils.isEmpty(pathLabel[0])
                        && !TextUtils.isEmpty(pathLabel[1])) {
                    pathLabelList.add(pathLabel);
                }
            }
            if (pathLabelList.size() > 0) {
                for (String[] audio : pathLabelList) {
                    showAudiosView(audio, holder);
                }
            }
        }

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon branch plays the URL that showAudiosView stores under tag_first and
                // animates the icon inside the tapped view.
                if (R.id.icon == v.getId()) {
                    String audioUrl = (String) v.getTag(R.id.tag_first);
                    audioPlayer.playAudioFromUrl(audioUrl, v.findViewById(butterknife.R.id.icon), R.drawable.anime_audio_notice);
                } else if (R.id.container == v.getId()) {
                    NoticeItem item = (NoticeItem) v.getTag();
                    // Opening the detail is skipped when the item has showResponseDetail set.
                    if (!item.showResponseDetail) {
                        itemDetail(item);
                    }
                } else if (R.id.action_respond == v.getId()) {
                    NoticeItem item = (NoticeItem) v.getTag();
                    respond(item);
                } else if (R.id.file == v.getId()) {
                    // The attachment comes from the tag set in fillAttachment.
                    Attachment attachment = (Attachment) v.getTag();
                    openFile(attachment.url, attachment.name);
                } else if (R.id.action_like == v.getId()) {
                    NoticeItem noticeItem = (NoticeItem) v.getTag();
                    like(noticeItem);
                } else if (R.id.action_resend == v.getId()) {
                    Intent intent = new Intent(activity, NoticeCreateActivity.class);
                    intent.putExtra("notice_item", (NoticeItem) v.getTag());
                    startActivity(intent);
                } else if (R.id.image_icon == v.getId()) {
                    // The tag holds a boxed long, as showAvatar stores accountId, so the cast to
                    // Long works.
                    long userId = (Long) v.getTag(R.id.tag_first);
                    toUserDetail(userId);
                }
            }
        };

        AdapterView.OnItemClickListener imageClick = (parent, view, position, id) -> {
            // The image list comes from the tapped cell's tag_second tag, not from the holder. The
            // row id is used as the start index.
            List<String> imageList = (List<String>) view.getTag(R.id.tag_second);
            Intent intent = gallery((int) id, 2, imageList);
            startActivity(intent);
        };

        @Override
        public void notifyDataSetChanged() {
            // Runs before each redraw. Example: items dated Mon, Mon, Tue get a weekday on items 0
            // and 2 only, and the other items are left unchanged.
            List<String> dateList = new ArrayList<>();

            String[] colors = "#fdb32f #9f6bfb #fa7675 #96d751".split(" ");

            int i = 0;
            for (NoticeItem item : getList()) {

                if (isChild) {
                    // Child mode cycles four colors by position, so the fifth item (i = 4) gets
                    // the first color again.
                    item.bgColor = Color.parseColor(colors[i++ % colors.length]);
                }

                // only the first item of each day carries the weekday header
                String date = TimeUtils.formatE(item.timeAndroid);
                if (!dateList.contains(date)) {
                    dateList.add(date);
                    item.weekday = TimeUtils.formatWeekB(item.timeAndroid);
                }
            }

            super.notifyDataSetChanged();
        }

        void fillAudio(ViewHolder holder, String audios) {
            // Zero audio files hides the container and skips building clip views.
            if (StringUtils.fileCount(audios) > 0) {
                holder.containerAudio.setVisibility(View.VISIBLE);
                showAudios(holder, audios);
            } else {
                holder.containerAudio.setVisibility(View.GONE);
            }
        }


        private void showAvatar(ImageView view, long accountId) {
            // Stores the account id so the image_icon branch of itemClick can open that user.
            GlideTools.avatar(WorkListActivity.this.glide, view, accountId);
            view.setTag(R.id.tag_first, accountId);
        }

        protected void showAudiosView(String[] audio, ViewHolder holder) {
            View audioView = LayoutInflater.from(getContext()).inflate(R.layout.item_notice_audio, null);
            ((TextView) audioView.findViewById(R.id.text)).setText(audio[1] + "''");
            // The plain tag is set to an empty string. The URL goes under the separate tag_first
            // key, which the click handler reads.
            audioView.setTag("");
            int audioWidth = DensityUtil.dip2px(activity, 120);
            audioView.setLayoutParams(new LinearLayout.LayoutParams(audioWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            audioView.setOnClickListener(itemClick);
            audioView.setTag(R.id.tag_first, audio[0]);
            holder.containerAudio.addView(audioView);

            // A 14 dp spacer follows each clip: transparent in child mode, white otherwise.
            View divide = new View(activity);
            int dividerHeight = DensityUtil.dip2px(activity, 14);
            divide.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
            if (isChild) {
                audioView.setBackgroundResource(R.drawable.border_white);
                divide.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                divide.setBackgroundColor(Color.parseColor("#ffffffff"));
            }
            holder.containerAudio.addView(divide);
        }

        void fillAttachment(ViewHolder holder, String attachments) {
            // The flag stays true when the string is empty or no entry has both a URL and a name,
            // so the container is hidden in both cases.
            boolean hideAssets = true;
            if (!TextUtils.isEmpty(attachments)) {
                List<String> list = StringUtils.parsePaths(attachments);
                List<Attachment> attachmentList = new ArrayList<>();
                for (String s : list) {
                    String[] pair = StringUtils.parseUrlAndLabel(s);
                    if (pair.length == 2
                            && !TextUtils.isEmpty(pair[0])
                            && !TextUtils.isEmpty(pair[1])) {
                        Attachment attachment = new Attachment(pair[0], pair[1]);
                        attachmentList.add(attachment);
                    }
                }

                if (!attachmentList.isEmpty()) {
                    hideAssets = false;
                    holder.containerAsset.setVisibility(View.VISIBLE);
                    // Old attachment rows are removed before rebuilding, so a recycled row shows
                    // only this item's files.
                    holder.containerAsset.removeAllViews();
                    for (Attachment attachment : attachmentList) {
                        View itemFile = getLayoutInflater().inflate(R.layout.item_notice_attachment, null);
                        itemFile.setOnClickListener(itemClick);
                        itemFile.setTag(attachment);
                        ((TextView) itemFile.findViewById(R.id.name)).setText(attachment.name);
                        holder.containerAsset.addView(itemFile);
                    }
                }
            }

            if (hideAssets) {
                holder.containerAsset.setVisibility(View.GONE);
            }
        }

        public void like(NoticeItem item) {
            // Nothing changes if the item is no longer in the list, for example after a refresh
            // replaced it.
            int index = getList().indexOf(item);
            if (index > -1) {
                item.liked = !item.liked;
                getList().set(index, item);
                // Notifying reruns the weekday and color pass and redraws the row with the new
                // liked state.
                notifyDataSetChanged();
            }
        }
    }

    private void like(NoticeItem item) {
        // Sends the opposite of the current state. The local flag is flipped only after a
        // successful response, so a failed request leaves the row as it was.
        Network.getNewApi().noticeLike(item.detailId, !item.liked)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        cancelLoading();
                        Echo.INSTANCE.api("noticeLike: %s", response);
                        if (response.succeed()) {
                            myAdapter.like(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        Echo.INSTANCE.api("noticeLike: %s", e);
                    }
                });
    }

    void itemDetail(NoticeItem item) {
        Intent intent = new Intent(activity, NoticeReceiveDetailActivity.class);
        intent.putExtra("notice_item", item);
        // The extra flags the detail screen as showing homework.
        intent.putExtra("notice_work", true);
        // The request code must match the check in onActivityResult, or the returned item is
        // ignored.
        startActivityForResult(intent, RequestCode.Item_Detail);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any clip still playing when the screen leaves the foreground.
        audioPlayer.stopAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the detail request is applied. The returned item is handed to the
        // adapter to replace the shown copy.
        if (RequestCode.Item_Detail == requestCode
                && resultCode == RESULT_OK) {
            NoticeItem item = (NoticeItem) data.getSerializableExtra("notice_item");
            updateItem(item);
        }
    }

    void updateItem(NoticeItem item) {
        // Hands the item to the adapter's update method.
        myAdapter.update(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDataOnResume();
    }

    private void loadDataOnResume() {
        // A resume reloads only after a failed load: the error view is removed and the current
        // page is fetched again.
        if (dataError) {
            removeError();
            loadData();
        }
    }

    /**
     * One fixed key, shared by loadCache and the first-page write in loadData, whatever filter is
     * active.
     */
    private String cacheKey() {
        return "notice_work_list";
    }

}
