/*
 * Shows the notices the signed-in user has received, or a single notice when one arrives in the
 * launching intent. In list mode it first shows the cached first page, then pages through the
 * notice-receive API through NewPullList, which calls loadData. The first page of each successful
 * response is written back to that cache. A popup from the title bar's right action sets onlyLiked
 * and filterType, which loadData turns into request parameters before the pull list refreshes.
 * MyAdapter binds each notice's type icon, images, audio clips and attachments, and routes row
 * clicks through one listener by view id. Results from the detail screen, replies and like toggles
 * are merged back with myAdapter.update.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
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
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the pull list's LoadListener, so NewPullList drives paging through loadData, and as
 * the error fragment's retry listener, which reruns the same load.
 */
public class NoticeReceiveListActivity extends NoticeReceiveBaseActivity implements NewPullList.LoadListener, ErrorFragment.OnRetryClickListener {
    private NewPullList<NoticeItem> pullList;
    MyAdapter myAdapter;
    private AudioPlayer audioPlayer;
    private Popup popup;
    /**
     * Set only by the starred entry in the filter popup. Every other entry clears it.
     */
    boolean onlyLiked;
    /**
     * Notice type ids for the current filter. Empty means the role's default set from PushType.
     * After a popup choice it holds the very list object from one of the filter_ fields below, not
     * a copy.
     */
    List<Integer> filterType;
    /**
     * Type id lists filled by initFilters each time the filter icon is tapped. They are read only
     * by the popup's click handler.
     */
    List<Integer> filter_system;
    List<Integer> filter_school;
    List<Integer> filter_attandence;
    List<Integer> filter_education;
    /**
     * Pixel coordinates from initPositions, handed to NoticeAnimations.init. Icons a and b share
     * one row, and c sits lower and horizontally centred.
     */
    int ax;
    int ay;
    int bx;
    int by;
    int cx;
    int cy;
    /**
     * Offsets from initPositions: half the icon gap, and the height of the bottom margin band
     * above c, as a negative y.
     */
    int xOffset;
    int yOffset;
    int aXOffset;
    int bXOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // sets itself up.
        needLogin = true;
        super.onCreate(savedInstanceState);
        audioPlayer = new AudioPlayer(activity);
        // Clears any pending system notification for received notices, since the user is now
        // looking at them.
        NoticeManager.cancel(activity, R.id.notification_notice_receive);
        setContentView(R.layout.activity_notice_receive_list);
        myAdapter = new MyAdapter(activity);
        // Page size 20. The pull list's pageIndex and pageSize are read back in loadData for each
        // request.
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 20);
        onScroll(pullList.pullList);
        ListView listView = pullList.listView;
        // The list background and the divider use the same colour, so the 20dp divider shows as a
        // plain gap between cards.
        listView.setBackgroundColor(Color.parseColor("#fff1f1f1"));
        listView.setDivider(new ColorDrawable(Color.parseColor("#fff1f1f1")));
        listView.setDividerHeight(DensityUtil.dip2px(activity, 20));
        listView.setVerticalScrollBarEnabled(false);
        pullList.setAdapter(myAdapter);
        // Detail mode: a notice passed in the intent is shown alone. Paging is disabled and no
        // filter icon or cache is set up, so filterType stays null in this mode.
        NoticeItem item = (NoticeItem) getIntent().getSerializableExtra("notice_item");
        if (item != null) {
            setMyTitle("详情");
            pullList.disable();
            // Marks the row as the detail view. getViews then hides its divider, and itemClick
            // ignores taps on its container so the detail does not open itself again.
            item.showResponseDetail = true;
            pullList.addItem(item);
        } else {
            // List mode: positions for the filter animation, title, screen statistics, an empty
            // filter (the role's default types), and the filter action.
            initPositions();
            setMyTitle("收到通知");
            addScreenStat("收到通知列表");
            filterType = new ArrayList<>();
            // Order matters. filter() builds the popup on first use, and initFilters fills the id
            // lists the popup's clicks read. Clicks can only come after this callback returns, so
            // popClick always finds them set. initFilters keeps the current filterType, so
            // dismissing the popup without a choice leaves the filter as it was.
            myTitle.setRightAction(R.drawable.notice_filter, () -> {
                        filter();
                        moveIcon();
                        initFilters();
                    }
            );
            // Shows the cached first page right away. A later successful load replaces it.
            loadCache();
        }
    }

    private void loadCache() {
        List<NoticeItem> notices = SharedPreferences.readCache(cacheKey(), NoticeItem[].class);
        // cacheUsed is raised only when the cache had notices. loadData lowers it again once the
        // server returns a non-empty page.
        if(!notices.isEmpty()) {
            cacheUsed = true;
        }
        pullList.setData(notices);
    }

    // Screen positions of the filter icons used by the notice animations
    void initPositions() {
        int dp60 = DensityUtil.dip2px(activity, 60);
        int dp20 = DensityUtil.dip2px(activity, 20);
        int iconWith = DensityUtil.dip2px(activity, 81);
        int screenWidth = DensityUtil.screenWidth;
        int screenHeight = DensityUtil.screenHeight;
        // Example at density 3 with a 1080x1920 screen, assuming dip2px gives 180, 60 and 243:
        // xSpace = (1080-486)/3 = 198, so ax = 198, bx = 639, cx = 450, ay = by = 1377 and cy =
        // 1680.
        int xSpace = (screenWidth - iconWith * 2) / 3;
        ax = xSpace;
        by = ay = screenHeight - dp60 - dp20 * 2 - iconWith;
        bx = xSpace * 2 + iconWith;
        cx = (screenWidth - dp60) / 2;
        cy = screenHeight - dp60 - dp20;
        // end is the x that centres one icon, 418 in the example. aXOffset = -220 and bXOffset =
        // 221 are how far each icon sits from that centre.
        int end = (screenWidth - iconWith) / 2;
        aXOffset = ax - end;
        bXOffset = bx - end;
        NoticeAnimations.init(ax, ay, bx, by, cx, cy);
        // With the same numbers, xOffset = 99 and yOffset = -300.
        xOffset = xSpace / 2;
        yOffset = -(dp60 + dp20 * 2);
    }

    @Override
    public void loadData() {
        String noticeTypes;
            // With no filter chosen, the type list comes from PushType for the user's role.
            // Otherwise the chosen ids are joined by StringUtils.commaLink.
            if (filterType.isEmpty()) {
                boolean teacher = me.isTeacher();
                noticeTypes = PushType.noticeType(teacher, false);
            } else {
                noticeTypes = StringUtils.commaLink(filterType);
            }
            // The liked parameter is true when the starred filter is on and null otherwise. It is
            // never false.
            Boolean noticeLiked = onlyLiked ? true : null;
            Network.getNewApi()
                    .noticeReceive(pullList.pageIndex, pullList.pageSize, noticeLiked, noticeTypes, true)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<AeduResponse<List<NoticeItem>>>() {
                                   @Override
                                   public void onSubscribe(Disposable d) {
                                   }

                                   @Override
                                   public void onSuccess(AeduResponse<List<NoticeItem>> response) {
                                       // Loading indicators are hidden first, whatever the
                                       // outcome.
                                       pullList.hideLoading();
                                       cancelLoading();
                                       Echo.INSTANCE.api("notice receiver:%s", response);
                                       if (response.succeed()) {
                                           // A successful response resets the stored
                                           // received-notice value to 0.
                                           SharedPreferences.writeNoticeReceive(0);
                                           List<NoticeItem> items = response.data;
                                           if(!items.isEmpty()) {
                                               cacheUsed = false;
                                           }
                                           // Only the first page decides between the empty message
                                           // and a cache write. Later pages neither cache nor
                                           // raise errors, so the cache holds the first page only.
                                           if (pullList.isFirstPage()) {
                                               if (ListUtils.isEmpty(items)) {
                                                   onDataError("您还没有收到过信息哦", true);
                                               } else {
                                                   SharedPreferences.writeCache(cacheKey(), items);
                                                   removeError();
                                               }
                                           }
                                           // Runs for every successful page, including an empty
                                           // one, so the pull list always sees the server result.
                                           pullList.setData(items);
                                       } else {
                                           // Any unsuccessful response, not only an expired token,
                                           // is passed to tokenExpired.
                                           tokenExpired(response);
                                       }
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       Echo.INSTANCE.api("notice receive:%s", e);
                                       cancelLoading();
                                       pullList.hideLoading();
                                       // Network or parsing failures become an error view through
                                       // onApiError, using the exception text as the message.
                                       onApiError(e.toString());
                                   }
                               }
                    );
    }

    void onApiError(String error) {
        // The second argument tells onDataError whether the failure hit the first page.
        onDataError(error, pullList.isFirstPage());
    }

    void filter() {
        // The popup is built once, on the first tap. Its entries depend on the user's role as read
        // at that moment.
        if (null == popup) {
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_notice_receive_filter, null);
            popup = new Popup(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // A popup that is already showing is dismissed and shown again at the same anchor, so it
        // never stacks.
        if (popup.isShowing()) {
            popup.dismiss();
        }
        View show = findViewById(R.id.action_right_image);
        int x = 50;
        int y = 20;
        // The popup drops below the title bar's right image, shifted by 50 and 20.
        popup.showAsDropDown(show, x, y);
    }

    /**
     * Filter entries in popup order. Each carries the label shown, the view id popClick dispatches
     * on, and its icon.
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

    @Override
    public void onRetry() {
        // Retry reloads the current page with the current filter.
        loadData();
    }

    @Override
    protected ErrorFragment getErrorFragment(String message) {
        return ErrorFragment.newInstance(message, this);
    }

    class Popup extends BasePopupPanel {
        public Popup(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);
            // Any views from the layout are cleared, so only the entries built here appear.
            LinearLayout container = contentView.findViewById(R.id.container);
            container.removeAllViews();
            List<Filter> filters = new ArrayList<>(Arrays.asList(Filter.values()));
            // Non-leaders lose the education entry, and teachers or leaders lose attendance. A
            // teacher who is not a leader sees all, starred, system and school. A parent sees five
            // entries.
            if (!me.isLeader()) {
                filters.remove(Filter.education);
            }
            if (me.isTeacher() || me.isLeader()) {
                filters.remove(Filter.attendance);
            }
            int index = 0;
            for (Filter filter : filters) {
                index++;
                // Every entry but the last gets a divider below it. With four entries, index
                // reaches 4 on the last one, giving three dividers.
                boolean divider = true;
                if (index >= filters.size()) {
                    divider = false;
                }
                fillAction(container, filter, divider);
            }
        }

        void fillAction(LinearLayout container, Filter filter, boolean divider) {
            View item = getLayoutInflater().inflate(R.layout.item_notice_filter, null);
            // The entry's view id is the Filter id, which popClick compares to choose the filter.
            item.setId(filter.id);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(filter.imageRid);
            ((TextView) item.findViewById(R.id.label)).setText(filter.label);
            item.setOnClickListener(popClick);
            container.addView(item);
            if (divider) {
                // One-dip grey line between entries.
                View lie = new View(activity);
                lie.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 1)));
                lie.setBackgroundColor(Color.parseColor("#6d6d6d"));
                container.addView(lie);
            }
        }

        View.OnClickListener popClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starred shows liked notices of the default types, so filterType is emptied. Any
                // other entry turns the liked flag off.
                if (R.id.action_filter_liked == v.getId()) {
                    onlyLiked = true;
                    filterType = new ArrayList<>();
                } else {
                    onlyLiked = false;
                    if (R.id.action_filter_all == v.getId()) {
                        filterType = new ArrayList<>();
                    } else if (R.id.action_filter_system == v.getId()) {
                        // These assign the list objects from initFilters. An id matching none of
                        // the branches leaves filterType unchanged.
                        filterType = filter_system;
                    } else if (R.id.action_filter_school == v.getId()) {
                        filterType = filter_school;
                    } else if (R.id.action_filter_attendance == v.getId()) {
                        filterType = filter_attandence;
                    } else if (R.id.action_filter_education == v.getId()) {
                        filterType = filter_education;
                    }
                }
                // The popup closes and the pull list refreshes, so the next request carries the
                // new flags.
                popup.dismiss();
                pullList.refresh();
            }
        };
    }

    private void initFilters() {
        // Fresh lists are made on every filter tap, so an older filterType that points at a
        // previous list is not changed by this method.
        filter_system = new ArrayList<>();
        filter_system.add(7);
        filter_system.add(20);
        filter_school = new ArrayList<>();
        int[] ds = {
                1, 2, 9, 10, 11, 24
        };
        for (int d : ds) {
            filter_school.add(d);
        }
        UserManager.INSTANCE.getSignedInUser();
        filter_attandence = new ArrayList<>();
        filter_attandence.add(3);
        filter_attandence.add(4);

        filter_education = new ArrayList<>();
        filter_education.add(25);
        // Guard for a null filterType. A list that is already set is kept as it is.
        if (filterType == null) {
            filterType = new ArrayList<>();
        }
    }

    private class MyAdapter extends AeduAdapter<NoticeItem> {
        boolean isTeacher;
        int imageSize;
        int progressWidth;
        private LinearLayout.LayoutParams imageParamsLarge;
        private LinearLayout.LayoutParams imageParamsSmall;
        private LinearLayout.LayoutParams imageParamsVertical;
        private final int imageSizeLarge;
        private final int imageSizeSmall;
        int gridHeight;
        int progressMin;

        /**
         * Resend is shown for teachers and leaders alike. The sizes below are fixed once per
         * adapter.
         */
        public MyAdapter(Context context) {
            super(context);
            UserModel me = UserManager.INSTANCE.getSignedInUser();
            isTeacher = me.isTeacher() || me.isLeader();
            int screenPad = DensityUtil.dip2px(activity, 10) * 2;
            int xSpace = DensityUtil.dip2px(activity, 5) * 2;
            // Example at 1080 pixels wide and density 3: (1080-60-30)/4 = 247 for imageSize,
            // gridHeight = 247+48 = 295, progressWidth = 1080-270 = 810 and progressMin = 240.
            imageSize = (screenWidth - screenPad - xSpace) / 4;
            int ySpace = DensityUtil.dip2px(activity, 8) * 2;
            gridHeight = imageSize + ySpace;
            progressWidth = screenWidth - DensityUtil.dip2px(activity, 90);
            progressMin = DensityUtil.dip2px(activity, 80);
            // Two sizes from dimension resources give three shapes: large square, small square,
            // and small-wide, large-tall for the vertical tiles.
            imageSizeLarge = dimenToPx(R.dimen.grid_pics);
            imageSizeSmall = dimenToPx(R.dimen.image_50);
            imageParamsLarge = new LinearLayout.LayoutParams(imageSizeLarge, imageSizeLarge);
            imageParamsSmall = new LinearLayout.LayoutParams(imageSizeSmall, imageSizeSmall);
            imageParamsVertical = new LinearLayout.LayoutParams(imageSizeSmall, imageSizeLarge);
        }

        public NoticeItem getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse. Views are looked up and click listeners attached only when a
            // row is first inflated, and recycled rows get new tags on each bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_notice_receive, null);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.container);
                holder.imageType = (ImageView) convertView.findViewById(R.id.image_type_receive);
                holder.containerSender = convertView.findViewById(R.id.container_sender);
                holder.labelTime = (TextView) convertView.findViewById(R.id.time);
                holder.labelBody = (TextView) convertView.findViewById(R.id.body);
                holder.images = (LinearLayout) convertView.findViewById(R.id.container_images);
                holder.containerAudio = (LinearLayout) convertView.findViewById(R.id.container_audio);
                holder.containerAsset = (LinearLayout) convertView.findViewById(R.id.container_assets);
                holder.divider = convertView.findViewById(R.id.list_divider);
                holder.labelSender = (TextView) convertView.findViewById(R.id.sender);
                holder.imageSender = (ImageView) convertView.findViewById(R.id.image_sender);
                holder.actionLike = convertView.findViewById(R.id.action_like);
                holder.actionRespond = (TextView) convertView.findViewById(R.id.action_respond);
                holder.actionResend = convertView.findViewById(R.id.action_resend);
                // Every clickable part shares itemClick, which tells them apart by view id and
                // reads the notice from the view's tag.
                holder.actionResend.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
                holder.actionRespond.setOnClickListener(itemClick);
                holder.actionLike.setOnClickListener(itemClick);
                holder.container.setOnClickListener(itemClick);
                holder.actionResend.setOnClickListener(itemClick);
                holder.imageSender.setOnClickListener(itemClick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // From here on each bind overwrites every field, because the row may be a recycled one
            // that held another notice.
            NoticeItem msg = getItem(position);
            holder.labelTime.setText(TimeUtils.formatA(msg.timeAndroid));

            // The checks run in order, so homework wins over attendance, education and school.
            // Anything else keeps the plain notice icon.
            int iconNotice = R.drawable.notice_type_notice;
            if (msg.isHomework()) {
                iconNotice = R.drawable.notice_type_homework;
            } else if (msg.isAttandence()) {
                iconNotice = R.drawable.notice_type_attandence;
            } else if (msg.isEducation()) {
                iconNotice = R.drawable.notice_type_education;
            } else if (msg.isSchool()) {
                iconNotice = R.drawable.notice_type_school;
            }
            holder.containerSender.setVisibility(View.VISIBLE);
            holder.imageType.setImageResource(iconNotice);
            holder.labelBody.setText(msg.text);
            // The notice is stored as the tag on resend, container and like, for itemClick to read
            // back.
            holder.actionResend.setTag(msg);
            holder.container.setTag(msg);
            fillAudio(holder, msg.audios);
            fillAttachment(holder, msg.attachments);
            showImages(holder, msg.images);
            holder.labelSender.setText(msg.senderName);
            holder.actionLike.setTag(msg);
            holder.actionLike.setSelected(msg.liked);
            showAvatar(holder.imageSender, msg.senderId);

            // The divider is hidden only for the single item shown in detail mode.
            if (msg.showResponseDetail) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // The respond action is hidden when feedback is unknown or not needed. showResponse
            // still runs in both cases.
            if (msg.feedbackUnknown() || msg.feedbackNotNeed()) {
                holder.actionRespond.setVisibility(View.GONE);
            } else {
                holder.actionRespond.setVisibility(View.VISIBLE);
            }
            showResponse(msg, holder.actionRespond);
            return convertView;
        }

        void fillAudio(ViewHolder holder, String audios) {
            // The audio container is shown only when StringUtils.fileCount finds at least one
            // file.
            if (StringUtils.fileCount(audios) > 0) {
                holder.containerAudio.setVisibility(View.VISIBLE);
                showAudios(holder, audios);
            } else {
                holder.containerAudio.setVisibility(View.GONE);
            }
        }

        protected void showImages(ViewHolder holder, String images) {
            LinearLayout container = holder.images;
            // Old thumbnails from a recycled row are removed before anything is added.
            container.removeAllViews();
            if (TextUtils.isEmpty(images)) {
                container.setVisibility(View.GONE);
            } else {
                List<String> imageList = StringUtils.parseFileUri(images);
                container.setVisibility(View.VISIBLE);
                // Only one to four images get a grid layout. A parsed list of any other size adds
                // no views but leaves the container visible.
                switch (imageList.size()) {
                    case 0:
                        break;
                    case 1:
                        fillOne(container, imageList);
                        break;
                    case 2:
                        fillTwo(container, imageList);
                        break;
                    case 3:
                        fillThree(container, imageList);
                        break;
                    case 4:
                        fillFour(container, imageList);
                        break;
                }
            }
        }

        private void fillOne(LinearLayout container, List<String> imageList) {
            View view = getLayoutInflater().inflate(R.layout.grid_one, null);
            ImageView image = (ImageView) view;
            image.setLayoutParams(imageParamsLarge);
            setImage(image, imageList.get(0), imageSizeLarge, imageSizeLarge, imageList, 0);
            container.addView(view);
        }

        /**
         * The whole list goes under tag_first and the index under the default tag, so imageClick
         * can open the gallery at the tapped picture.
         */
        private void setImage(ImageView image, String url, int width, int height, List<String> imageList, int position) {
            image.setOnClickListener(imageClick);
            image.setTag(R.id.tag_first, imageList);
            image.setTag(position);
            GlideTools.crop(glide, image, url, width);
        }

        private void fillTwo(LinearLayout container, List<String> imageList) {
            View row = getLayoutInflater().inflate(R.layout.grid_two, null);
            LinearLayout rowContainer = (LinearLayout) row;
            ImageView imageLeft = (ImageView) rowContainer.findViewById(R.id.image_left);
            // Two images sit side by side as tall tiles using the vertical layout parameters.
            imageLeft.setLayoutParams(imageParamsVertical);
            setImage(imageLeft, imageList.get(0), imageSizeSmall, imageSizeLarge, imageList, 0);
            ImageView imageRight = (ImageView) rowContainer.findViewById(R.id.image_right);
            imageRight.setLayoutParams(imageParamsVertical);
            setImage(imageRight, imageList.get(1), imageSizeSmall, imageSizeLarge, imageList, 1);
            container.addView(row);
        }

        private void fillThree(LinearLayout container, List<String> imageList) {
            View row = getLayoutInflater().inflate(R.layout.grid_three, null);
            LinearLayout rowContainer = (LinearLayout) row;
            ImageView imageLeft = (ImageView) rowContainer.findViewById(R.id.image_left);
            imageLeft.setLayoutParams(imageParamsVertical);
            setImage(imageLeft, imageList.get(0),imageSizeSmall, imageSizeLarge, imageList, 0);

            ImageView imageRightTop = (ImageView) rowContainer.findViewById(R.id.image_right_top);
            setImage(imageRightTop, imageList.get(1), imageSizeSmall, imageSizeSmall, imageList, 1);
            imageRightTop.setLayoutParams(imageParamsSmall);

            ImageView imageRightBottom = (ImageView) rowContainer.findViewById(R.id.image_right_bottom);
            imageRightBottom.setLayoutParams(imageParamsSmall);
            setImage(imageRightBottom, imageList.get(2),imageSizeSmall, imageSizeSmall, imageList, 2);
            container.addView(row);
        }

        private void fillFour(LinearLayout container, List<String> imageList) {
            View row = getLayoutInflater().inflate(R.layout.grid_four, null);
            LinearLayout rowContainer = (LinearLayout) row;
            ImageView imageLeftTop = (ImageView) rowContainer.findViewById(R.id.image_left_top);
            imageLeftTop.setLayoutParams(imageParamsSmall);
            setImage(imageLeftTop, imageList.get(0), imageSizeSmall, imageSizeSmall, imageList, 0);

            ImageView imageLeftBottom = (ImageView) rowContainer.findViewById(R.id.image_left_bottom);
            imageLeftBottom.setLayoutParams(imageParamsSmall);
            setImage(imageLeftBottom, imageList.get(1), imageSizeSmall, imageSizeSmall, imageList, 1);

            ImageView imageRightTop = (ImageView) rowContainer.findViewById(R.id.image_right_top);
            imageRightTop.setLayoutParams(imageParamsSmall);
            setImage(imageRightTop, imageList.get(2), imageSizeSmall, imageSizeSmall, imageList, 2);

            ImageView imageRightBottom = (ImageView) rowContainer.findViewById(R.id.image_right_bottom);
            imageRightBottom.setLayoutParams(imageParamsSmall);
            setImage(imageRightBottom, imageList.get(3), imageSizeSmall, imageSizeSmall, imageList, 3);
            container.addView(row);
        }


        protected void showAudios(ViewHolder holder, String audios) {
            // Each path is split into a pair by parseUrlAndLabel, and entries missing either part
            // are skipped.
            List<String> paths = StringUtils.parsePaths(audios);
            holder.containerAudio.removeAllViews();
            List<String[]> urls = new ArrayList<>();
            for (String path : paths) {
                String[] pair = StringUtils.parseUrlAndLabel(path);
                if (TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
                    continue;
                }
                urls.add(pair);
            }
            if (urls.size() > 0) {
                for (String[] urlAndTime : urls) {
                    showAudiosView(urlAndTime, holder);
                }
            }
        }

        private void showAvatar(ImageView avatar, long userId) {
            GlideTools.avatar(glide, avatar, userId);
            avatar.setTag(R.id.tag_first, userId);
        }

        protected void showAudiosView(String[] pair, ViewHolder holder) {
            View audio = LayoutInflater.from(getContext()).inflate(R.layout.item_notice_audio, null);
            TextView label = (TextView) audio.findViewById(R.id.label);
            // The label is the pair's second part followed by two apostrophes.
            label.setText(pair[1] + "''");
            // The default tag is set to an empty string. The click handler reads only tag_first,
            // which holds the public path of the clip.
            audio.setTag("");
            int audioWidth = DensityUtil.dip2px(activity, 120);
            audio.setLayoutParams(new LinearLayout.LayoutParams(audioWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            audio.setOnClickListener(itemClick);
            audio.setTag(R.id.tag_first, StringUtils.publicFilePath(pair[0]));
            holder.containerAudio.addView(audio);
            // A 14dp white spacer follows each clip, including the last one.
            View lie = new View(activity);
            int lieHeight = DensityUtil.dip2px(activity, 14);
            lie.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lieHeight));
            lie.setBackgroundColor(Color.parseColor("#ffffffff"));
            holder.containerAudio.addView(lie);

        }

        void fillAttachment(ViewHolder holder, String assetString) {
            // empty stays true unless at least one attachment has both a url and a label. Only
            // then is the container shown.
            boolean empty = true;
            if (!TextUtils.isEmpty(assetString)) {
                List<String> assets = StringUtils.parsePaths(assetString);
                List<Attachment> attachments = new ArrayList<>();
                for (String asset : assets) {
                    String[] parts = StringUtils.parseUrlAndLabel(asset);
                    // Entries that do not split into exactly two parts are skipped before their
                    // parts are read.
                    if (parts.length != 2) {
                        continue;
                    }
                    String url = parts[0];
                    String label = parts[1];
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(label)) {
                        attachments.add(new Attachment(url, label));
                    }
                }
                if (!attachments.isEmpty()) {
                    empty = false;
                    holder.containerAsset.setVisibility(View.VISIBLE);
                    // Old attachment views are cleared only on this path. When nothing valid is
                    // found the container is hidden instead, so leftover views stay out of sight.
                    holder.containerAsset.removeAllViews();
                    for (Attachment attachment : attachments) {
                        View item = getLayoutInflater().inflate(R.layout.item_notice_attachment, null);
                        item.setOnClickListener(itemClick);
                        item.setTag(attachment);
                        TextView label = (TextView) item.findViewById(R.id.label);
                        label.setText(attachment.name);
                        holder.containerAsset.addView(item);
                    }
                }
            }
            if (empty) {
                holder.containerAsset.setVisibility(View.GONE);
            }
        }

        View.OnClickListener imageClick = view -> {
            List<ImageInfo> parentList = new ArrayList<>();
            // The image list and position come from the tags set in setImage.
            List<String> tag = (List<String>) view.getTag(R.id.tag_first);
            for(String one : tag) {
                ImageInfo info = new ImageInfo(one);
                parentList.add(info);
            }
            // gallery builds the intent from the tapped position, the literal 2 and the full url
            // list.
            Intent intent = gallery((int) view.getTag(), 2, tag);
            startActivity(intent);
        };

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch goes by the id of the clicked view. Audio and attachment rows depend on
                // the ids their inflated layouts carry, which are file and audio.
                if (R.id.image_sender == v.getId()) {
                    long userId = (long) v.getTag(R.id.tag_first);
                    toUserDetail(userId);
                } else if (R.id.file == v.getId()) {
                    Attachment attachment = (Attachment) v.getTag();
                    openFile(attachment.url, attachment.name);
                } else if (R.id.audio == v.getId()) {
                    String url = (String) v.getTag(R.id.tag_first);
                    audioPlayer.playAudioFromUrl(url,  v.findViewById(R.id.icon), R.drawable.anime_audio_notice);
                } else if (R.id.container == v.getId()) {
                    NoticeItem item = (NoticeItem) v.getTag();
                    // In detail mode the notice is already open, so a tap on its card does
                    // nothing.
                    if (item.showResponseDetail) {
                        return;
                    }
                    itemDetail(item);
                } else if (R.id.action_respond == v.getId()) {
                    NoticeItem item = (NoticeItem) v.getTag();
                    respond(item);
                } else if (R.id.action_like == v.getId()) {
                    NoticeItem item = (NoticeItem) v.getTag();
                    like(item);
                } else if (R.id.action_resend == v.getId()) {
                    // Resend opens the create screen with the received notice under the same extra
                    // key this screen reads.
                    Intent intent = new Intent(activity, NoticeCreateActivity.class);
                    NoticeItem item = (NoticeItem) v.getTag();
                    intent.putExtra("notice_item", item);
                    startActivity(intent);
                }
            }
        };
    }
        void itemDetail(NoticeItem item) {
            // The detail screen gets the tapped notice. onActivityResult takes back the edited
            // copy.
            Intent intent = new Intent(activity, NoticeReceiveDetailActivity.class);
            intent.putExtra("notice_item", item);
            // RequestCode.Item_Detail must match the request code checked in onActivityResult.
            startActivityForResult(intent, RequestCode.Item_Detail);
        }

    @Override
    void onResponded() {
        // respondItem comes from the base class once a reply succeeds. Updating it redraws that
        // row.
        myAdapter.update(respondItem);
    }

    private void like(NoticeItem item) {
        // The request sends the inverted liked state. The local flag is flipped only after the
        // server reports success, so a failed call leaves the star as it was.
        Network.getNewApi().noticeLike(item.detailId, !item.liked).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse data) {
                        cancelLoading();
                        Echo.INSTANCE.api("noticeLike: %s", data);
                        if (data.succeed()) {
                            // The flip is skipped when the notice is no longer among the adapter's
                            // data, so the update never targets a missing row.
                            if (myAdapter.allData().indexOf(item) > -1) {
                                item.liked = !item.liked;
                                myAdapter.update(item);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, with no message to the user.
                        cancelLoading();
                        Echo.INSTANCE.api("noticeLike: %s", e);
                    }
                });
    }

    /**
     * The argument is a dimension resource id. The pixel size comes back truncated by
     * getDimensionPixelOffset.
     */
    public int dimenToPx(int dimenId) {
        return getResources().getDimensionPixelOffset(dimenId);
    }

    /**
     * Row views cached once per inflated row and kept in the row's tag.
     */
    class ViewHolder {
        View container;
        ImageView imageType;
        View containerSender;
        TextView labelTime;
        TextView labelBody;
        LinearLayout images;
        LinearLayout containerAudio;
        LinearLayout containerAsset;
        View divider;
        TextView labelSender;
        ImageView imageSender;
        View actionResend;
        TextView actionRespond;
        View actionLike;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground.
        audioPlayer.stopAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the detail screen with our request code replaces the row
        // with the returned notice.
        if (RequestCode.Item_Detail == requestCode && resultCode == RESULT_OK) {
            NoticeItem item = (NoticeItem) data.getSerializableExtra("notice_item");
            myAdapter.update(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen reloads only when the last load ended in the error state.
        loadDataOnResume();
    }

    private void loadDataOnResume() {
        // The error view is removed before loadData runs again.
        if (dataError) {
            removeError();
            loadData();
        }
    }

    private String cacheKey() {
        // One fixed key, written on each successful non-empty first page and read by loadCache.
        return "notice_receive_list";
    }
}
