/*
 * This activity shows teachers what they have sent, in one of two modes chosen by whether the
 * launching intent carries a "notice_item" extra. In list mode it shows a paged list of sent items
 * of one type (noticeType, read from the "data" extra). It first shows a page cached in
 * preferences and then pages fetched from sendList. Tapping a row starts this same activity in
 * detail mode, where the adapter holds that single item and loadResponseGroups fetches its
 * per-class groups. The detail view then lists responders or non-responders for the selected
 * class. The nested adapter and this activity share state: single, classItem and responseUndone
 * decide what getViews draws, and each change is followed by notifyDataSetChanged.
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
import cn.norrozo.rrt.ui.notice.response.NoticeBaseActivity;
import cn.norrozo.rrt.ui.notice.response.NoticeGroupp;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.ui.notice.response.NoticeUser;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.AudioPlayer;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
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
import java.util.List;

// 通知列表界面,包括发布通知和作业,查看通知和作业等
public class NoticeSendListActivity extends NoticeBaseActivity implements NewPullList.LoadListener, ErrorFragment.OnRetryClickListener {
    /**
     * Request code for NoticeCreateActivity; onActivityResult refreshes the list only when a
     * result with this code comes back as RESULT_OK.
     */
    final static int REQUEST_CREATE = 2023;
    MyAdapter myAdapter;
    private NewPullList<NoticeItem> list;
    /**
     * Response group currently shown in detail mode: set to the first group when
     * loadResponseGroups succeeds, replaced by choiceClick, and read by showResponseDetail and
     * fillGroupResponse for counts and users.
     */
    private NoticeGroupp classItem;
    /**
     * Type code from the "data" extra, defaulting to 11; it also builds the cache key and is sent
     * with each sendList request.
     */
    private int noticeType;
    /**
     * One player serves body audio chips and user audio feedback tiles; onPause stops it.
     */
    private AudioPlayer audioPlayer;
    /**
     * Active detail tab: false lists users who responded, true lists users who have not. The
     * action_done and action_undone clicks flip it.
     */
    private boolean responseUndone;
    /**
     * True only in detail mode; getViews then draws the response detail block instead of the
     * progress summary, and retry and resume reload groups instead of the list.
     */
    boolean single;

    /**
     * Handles the create button and the feedback tiles built by fillUsers. Each tile carries its
     * NoticeItem in tag_first and, in tag_second, either a list of image URIs or one audio path,
     * matching the notice's feedback type.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.action_create == v.getId()) {
                Intent intent = new Intent(activity, NoticeCreateActivity.class);
                intent.putExtra("message_type", noticeType);
                startActivityForResult(intent, REQUEST_CREATE);
            } else if (R.id.tag_image == v.getId()) {
                NoticeItem item = (NoticeItem) v.getTag(R.id.tag_first);
                if (item.feedbackImage()) {
                    List<String> images = (List<String>) v.getTag(R.id.tag_second);
                    // Opens the gallery at the first of this user's feedback images.
                    Intent intent = gallery(0, 2, images);
                    startActivity(intent);
                } else if (item.feedbackAudio()) {
                    String path = (String) v.getTag(R.id.tag_second);
                    // The tile's image_icon view is handed to the player together with the notice
                    // audio animation.
                    audioPlayer.playAudioFromUrl(path, v.findViewById(R.id.image_icon), R.drawable.anime_audio_notice);
                }
            }
        }
    };

    /**
     * Reopens the creation screen prefilled with the item shown at position 0. It is only wired as
     * the title's right action in detail mode, where the adapter holds exactly one item.
     */
    private void resend() {
        Intent intent = new Intent(activity, NoticeCreateActivity.class);
        NoticeItem item = myAdapter.getItem(0);
        intent.putExtra("notice_item", item);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableEventBus = true;
        audioPlayer = new AudioPlayer(activity);
        setContentView(R.layout.activity_notice_sent_list);
        MyTitle myTitle = findViewById(butterknife.R.id.title);
        myTitle.setOnBackListener(activity);

        // A serialized item in the intent selects detail mode; the early return at the end of this
        // branch skips all list-mode setup.
        NoticeItem item = (NoticeItem) getIntent().getSerializableExtra("notice_item");
        if (item != null) {// 查看详情界面
            noticeType = getIntent().getIntExtra("data", 11);
            // The screen statistic label depends on the type: 11 records the notice detail screen,
            // any other value the homework detail screen.
            if (noticeType == 11)
                addScreenStat("发送通知列表_发送通知记录详情");
            else
                addScreenStat("发送作业列表_发送作业记录详情");
            myTitle.setTitle("详情");
            myTitle.setRightAction(R.drawable.notice_resend_top, () -> resend());
            list = new NewPullList(findViewById(android.R.id.content), this, true, 20);
            myAdapter = new MyAdapter(activity);
            list.setAdapter(myAdapter);
            list.disable();
            single = true;
            // INVISIBLE rather than GONE hides the create area but keeps its layout space.
            findViewById(R.id.container_add).setVisibility(View.INVISIBLE);
            // Marks the item so that getViews keeps its divider hidden and itemClick does not open
            // yet another detail screen for it.
            item.showResponseDetail = true;
            List<NoticeItem> result = new ArrayList<>();
            result.add(item);
            // The item must be in the adapter before loadResponseGroups runs, because that method
            // reads the batchId from position 0 of allData().
            list.setData(result);
            loadResponseGroups();
            return;
        }
        noticeType = getIntent().getIntExtra("data", 11);
        list = new NewPullList(findViewById(android.R.id.content), this, 20);
        findViewById(R.id.action_create).setOnClickListener(onClickListener);
        myAdapter = new MyAdapter(activity);
        list.setAdapter(myAdapter);
        // Type 11 gets the notice title and 8 the homework title; any other value keeps the
        // layout's default title.
        if (noticeType == 11) {
            addScreenStat("发送通知列表");
            myTitle.setTitle("发布通知");
        } else if (noticeType == 8) {
            addScreenStat("发送作业列表");
            myTitle.setTitle("布置作业");
        }
        moveIcon();
        // Shows the last cached first page immediately, before any network result arrives.
        loadCache();
    }

    /**
     * Reads the page cached under this type's key. cacheUsed becomes true only when the cache is
     * non-empty, and loadData clears it again once a non-empty page comes from the server.
     */
    private void loadCache() {
        List<NoticeItem> cacheItems = SharedPreferences.readCache(cacheKey(), NoticeItem[].class);
        if (!cacheItems.isEmpty()) cacheUsed = true;
        list.setData(cacheItems);
    }

    /**
     * Fetches the response groups for the single item's batch on the io scheduler and handles the
     * result on the main thread. On success it attaches the groups to the item, selects the first
     * group as classItem, labels the reminder button for teachers or parents, and redraws. A
     * non-success response only cancels the spinner. A network error goes to onNetError, whose
     * retry comes back through onRetry.
     */
    private void loadResponseGroups() {
        List<NoticeItem> data = myAdapter.allData();
        String batchId = data.get(0).batchId;
        startLoading();
        Network.getMobileApi().noticeResponseGroups(batchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<NoticeGroupp>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<NoticeGroupp>> response) {
                        cancelLoading();
                        if (response.succeed()) {
                            List<NoticeGroupp> groups = response.data;
                            NoticeItem singleItem = data.get(0);
                            singleItem.groups = groups;
                            classItem = groups.get(0);
                            // The reminder text reads "notify teachers who have not responded"
                            // when the first group is all teachers, otherwise "notify parents who
                            // have not responded".
                            String tagText = classItem.isAllTeacher ? "点击再次通知未反馈老师" : "点击再次通知未反馈家长";
                            ((TextView) findViewById(R.id.action_notice)).setText(tagText);
                            NoticeSendListActivity.this.myAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        list.hideLoading();
                        Echo.INSTANCE.api("loadResponseGroups: %s", e);
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * Gives each type its own cache entry; for example, noticeType 8 gives "notice_send_list_8".
     */
    private String cacheKey() {
        return StringUtils.format("notice_send_list_%d", noticeType);
    }

    /**
     * Requests the page at list.pageIndex with list.pageSize for this type. The blocking spinner
     * appears only when the previous load ended in an error; otherwise only the pull list's own
     * indicator is hidden afterwards.
     */
    @Override
    public void loadData() {
        if (dataError) startLoading();
        Network.getMobileApi().sendList(list.pageIndex, list.pageSize, noticeType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<NoticeSendList>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<NoticeSendList> response) {
                        list.hideLoading();
                        cancelLoading();
                        if (response.succeed()) {
                            List<NoticeItem> result = response.data.list;
                            // A non-empty server page replaces whatever came from the cache, so
                            // the cache flag is cleared.
                            if (!result.isEmpty()) cacheUsed = false;
                            list.setData(result);
                            // Only the first page is cached and checked for emptiness, so later
                            // pages never overwrite the cache or trigger the empty state. An empty
                            // first page shows the error fragment with a prompt to publish and a
                            // "publish" button.
                            if (list.isFirstPage()) {
                                //空置
                                if (result.size() == 0)
                                    onDataError("您还未发布通知，请点击下方发布按钮，发布通知", "发布通知", true);
                                else {
                                    SharedPreferences.writeCache(cacheKey(), result);
                                    removeError();
                                }
                            }
                        } else {
                            // Responses that do not succeed are handed to tokenExpired.
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        list.hideLoading();
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    @Override
    public void onRetry() {
        // Retry from the error fragment reloads the response groups in detail mode, otherwise
        // the list with its current page index and size.
        if (single) {
            // The error view is removed before the reload so the new result is not hidden behind
            // it.
            removeError();
            loadResponseGroups();
            return;
        }
        loadData();
    }

    /**
     * Passes this activity as the retry listener, so the retry button leads to onRetry.
     */
    @Override
    protected ErrorFragment getErrorFragment(String tips) {
        return ErrorFragment.newInstance(tips, this);
    }

    /**
     * Same as the single-argument version, but with a custom button text, as used for the
     * empty-list prompt in loadData.
     */
    @Override
    protected ErrorFragment getErrorFragment(String buttonText, String tips) {
        return ErrorFragment.newInstance(buttonText, tips, this);
    }

    /**
     * Cached views of one item_notice_sent row. imageAdapter stays with the holder across reuse so
     * showImages can update it instead of creating a new one.
     */
    private class ViewHolder {
        TextView labelTime;// 时间
        TextView labelBody;//内容
        ImageView imageType;

        View container;
        public SendNoticeImageAdapter imageAdapter;
        GridView images;

        LinearLayout containerAudio;
        LinearLayout containerAsset;

        View containerResponse;
        View containerResponseProgress;
        TextView labelResponseType;
        TextView labelResponseNew;
        TextView labelResponseCount;
        View containerResponseNew;

        LinearLayout containerResponseDetail;
        View actionNotice;

        View slider;
        View divider;
    }

    /**
     * Cached views of one row in the class choice dialog.
     */
    private class ViewHolderClass {
        View container;
        TextView label;
        View divider;
    }

    /**
     * Renders NoticeItem rows in both modes. The constructor computes sizes once from the screen
     * width, and the nested click handlers read the current item from view tags.
     */
    private class MyAdapter extends AeduAdapter<NoticeItem> {
        public MyAdapter(Context context) {
            super(context);
            // Four image cells fit across one grid row. For example, with screenWidth 1080 at
            // density 3, the cell size is (1080 - 60 - 30) / 4 = 247 and gridHeight is 247 + 48 =
            // 295. progressWidth is 1080 - 270 = 810 and progressMin is 240.
            int imagePaddingHorizontal = DensityUtil.dip2px(activity, 10) * 2;
            int imageSpacingHorizontal = DensityUtil.dip2px(activity, 5) * 2;
            imageSize = (DensityUtil.screenWidth - imagePaddingHorizontal - imageSpacingHorizontal) / 4;
            int imagePaddingVertical = DensityUtil.dip2px(activity, 8) * 2;
            gridHeight = imageSize + imagePaddingVertical;
            progressWidth = DensityUtil.screenWidth - DensityUtil.dip2px(activity, 90);
            progressMin = DensityUtil.dip2px(activity, 80);
        }

        @Override
        public NoticeItem getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are looked up and click listeners attached only when a row is inflated. This
            // works because the listeners read the item from tags that are refreshed on every
            // bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_notice_sent, null);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.container);
                holder.imageType = convertView.findViewById(R.id.image_type_sent);
                holder.containerResponse = convertView.findViewById(R.id.container_response);
                holder.labelTime = (TextView) convertView.findViewById(R.id.label_time);
                holder.labelBody = (TextView) convertView.findViewById(R.id.label_body);
                holder.images = (GridView) convertView.findViewById(R.id.grid);
                holder.containerAudio = convertView.findViewById(R.id.container_audio);
                holder.containerAsset = convertView.findViewById(R.id.container_asset);
                //response progress
                holder.containerResponseProgress = convertView.findViewById(R.id.container_response_progress);
                holder.labelResponseNew = convertView.findViewById(R.id.label_response_new);
                holder.labelResponseType = convertView.findViewById(R.id.label_response_type);
                holder.labelResponseCount = convertView.findViewById(R.id.label_response_count);
                holder.slider = convertView.findViewById(R.id.slider);
                holder.containerResponseNew = convertView.findViewById(R.id.container_response_new);
                //response detail
                holder.containerResponseDetail = convertView.findViewById(R.id.container_response_detail);
                holder.actionNotice = convertView.findViewById(R.id.action_notice);
                holder.divider = convertView.findViewById(R.id.list_divider);
                holder.container.setOnClickListener(itemClick);

                holder.labelBody.setOnClickListener(itemClick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NoticeItem item = getItem(position);

            holder.labelTime.setText(TimeUtils.formatA(item.timeAndroid));
            int typeNotice = R.drawable.notice_type_homework;
            if (!item.isHomework())
                typeNotice = R.drawable.notice_type_notice;
            holder.imageType.setImageResource(typeNotice);
            holder.labelBody.setText(item.text);

            // Tags are refreshed on every bind so the shared itemClick always sees the item
            // currently bound to a recycled row.
            holder.container.setTag(item);
            holder.labelBody.setTag(item);

            fillAudio(holder, item.audios);
            fillAttachment(holder, item.attachments);
            showImages(holder, item.images);

            if (item.showResponseDetail) {
                holder.divider.setVisibility(View.GONE);
            } else {
                // In list mode the body is limited to three lines and a divider separates rows.
                holder.labelBody.setMaxLines(3);
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Detail mode always shows the detail block and hides both progress views. The detail
            // content is filled only when item.showResponseDetail() returns true.
            if (single) {
                holder.containerResponseDetail.setVisibility(View.VISIBLE);
                holder.containerResponseProgress.setVisibility(View.GONE);
                holder.containerResponse.setVisibility(View.GONE);
                if (item.showResponseDetail()) {
                    TextView title = (TextView) holder.containerResponseDetail.findViewById(R.id.label);
                    holder.containerResponseDetail.findViewById(R.id.percent_all).setVisibility(View.VISIBLE);
                    // The section title reads "send list" for notices that need no feedback and
                    // "feedback status" otherwise.
                    if (item.feedbackNotNeed()) {
                        title.setText("发送名单");
                    } else {
                        title.setText("反馈情况");
                    }

                    showResponseDetail(holder.actionNotice, holder.containerResponseDetail, item);
                }
            } else if (item.showResponseProgress()) {
                holder.containerResponse.setVisibility(View.VISIBLE);
                TextView labelCount = (TextView) holder.containerResponse.findViewById(R.id.label_response_count);
                String text = "";
                if (item.feedbackAudio()) text = "语音";
                else if (item.feedbackImage()) text = "拍照";
                text += "反馈了";

                int count = item.feedbackCount;
                if (item.feedbackNotNeed()) {
                    text = "已读";
                    count = item.readCount;
                }
                text += "<font color='#3bd36c'>" + count + "</font>人";
                labelCount.setText(StringUtils.fromHtml(text));

                // response progress
                holder.containerResponseDetail.setVisibility(View.GONE);
                // The progress container stays hidden here, although its labels and slider are
                // still filled below.
                holder.containerResponseProgress.setVisibility(View.GONE);
                if (item.newFeedbackCount > 0) {
                    String countText = StringUtils.formatChina("新增%d人", item.newFeedbackCount);
                    holder.labelResponseNew.setText(countText);
                    holder.containerResponseNew.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the badge's space, so rows line up whether or not there are
                    // new responses.
                    holder.containerResponseNew.setVisibility(View.INVISIBLE);
                }
                // The percentage uses integer arithmetic. For example, with 3 of 8 responding the
                // percent is 37 and the width is 810 * 37 / 100 = 299. A small non-zero share such
                // as 1 of 40 gives 16, which is raised to progressMin; zero responses keep width
                // 0.
                int percent = item.feedbackCount * 100 / item.receivedCount;
                String responseTypeText = "已读";
                if (item.feedbackImage()) responseTypeText = "已拍照";
                holder.labelResponseType.setText(responseTypeText);

                int width = progressWidth * percent / 100;
                if (item.feedbackCount > 0 && width < progressMin) width = progressMin;
                holder.slider.getLayoutParams().width = width;
            } else {
                // Rows with no progress to show hide all three response sections.
                holder.containerResponse.setVisibility(View.GONE);
                holder.containerResponseDetail.setVisibility(View.GONE);
                holder.containerResponseProgress.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Rebuilds the detail block on every bind. It clears container_groups, totals users and
         * non-responders over all groups, shows the reminder button when anyone has not responded,
         * wires the tabs, and adds the selected group's panel through fillGroupResponse.
         */
        void showResponseDetail(View buttonResend, LinearLayout container, NoticeItem item) {
            LinearLayout containerGroups = (LinearLayout) container.findViewById(R.id.container_groups);
            containerGroups.removeAllViews();
            TextView labelClassName = container.findViewById(R.id.label_class_name);
            List<NoticeGroupp> groups = item.groups;
            // The class picker is enabled only when more than one group exists.
            if (groups.size() > 1) {
                container.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                labelClassName.setOnClickListener(v -> chooseClass(groups));
            }
            TextView percentAll = container.findViewById(R.id.percent_all);
            // doneCount comes from the selected group only, while the totals below cover every
            // group.
            int doneCount = classItem.feedbackCount;
            int notFeedbackCount = 0;
            int allCount = 0;
            // For example, groups of 30 and 25 users with 4 and 6 non-responders give allCount 55
            // and notFeedbackCount 10, which are passed to StringUtils.percent.
            for (NoticeGroupp groupp : groups) {
                allCount += groupp.users.size();
                notFeedbackCount += groupp.notFeedbackCount;
            }
            if (notFeedbackCount != 0) {
                buttonResend.setVisibility(View.VISIBLE);
                // The reminder re-pushes the notice to its whole batch through noticeAgain.
                buttonResend.setOnClickListener(v -> noticeAgain(item.batchId));
            }
            String percentText = StringUtils.percent(notFeedbackCount, allCount);
            // When everyone has responded, the overall percentage is hidden but keeps its space.
            if (notFeedbackCount == 0)
                percentAll.setVisibility(View.INVISIBLE);

            // Notices that need no feedback relabel the tabs as read and unread and phrase the
            // percentage as unread.
            if (item.feedbackNotNeed()) {
                TextView labelDone = container.findViewById(R.id.label_done);
                labelDone.setText("已读");
                TextView labelUndone = container.findViewById(R.id.label_undone);
                labelUndone.setText("未读");
                percentAll.setText(StringUtils.format("(%s未读)", percentText));
            } else {
                porcentUnFeedback(percentText, percentAll);
            }

            // Switching tabs flips responseUndone and redraws the adapter, so fillGroupResponse
            // rebuilds the user list with the other filter.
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
            // Applies the current tab's colours on every bind, since the views may carry the state
            // of an earlier bind.
            responseTagChanged(container);
            int notReadCount = classItem.notFeedbackCount;
            TextView labelResponseDone = container.findViewById(R.id.percent_done);
            labelResponseDone.setText(StringUtils.format("(%s)", doneCount));
            TextView labelResponseUndone = container.findViewById(R.id.percent_undone);
            labelResponseUndone.setText(StringUtils.format("(%s)", notReadCount));
            fillGroupResponse(labelClassName, containerGroups, classItem, item);
        }

        /**
         * Wraps the percentage text as "(<percent>未反馈)".
         */
        private void porcentUnFeedback(String percentText, TextView container) {
            container.setText(StringUtils.format("(%s未反馈)", percentText));
        }

        /**
         * Colours the active tab green and the other gray. Only the active tab's indicator view
         * (boat_done or boat_undone) is visible.
         */
        private void responseTagChanged(View container) {
            boolean undone = responseUndone;
            int colorGreen = getResources().getColor(R.color.notice_response_green);
            int colorGray = getResources().getColor(R.color.gray_e);
            TextView labelDone = container.findViewById(R.id.label_done);
            labelDone.setTextColor(undone ? colorGray : colorGreen);
            TextView labelUndone = container.findViewById(R.id.label_undone);
            labelUndone.setTextColor(!undone ? colorGray : colorGreen);
            container.findViewById(R.id.boat_done).setVisibility(undone ? View.INVISIBLE : View.VISIBLE);
            container.findViewById(R.id.boat_undone).setVisibility(undone ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Kept as a field so choiceClick can dismiss the dialog that holds the clicked row.
         */
        Dialog choiceDialog;

        /**
         * The clicked row's group becomes classItem, and redrawing the adapter re-renders the
         * detail block for that class.
         */
        View.OnClickListener choiceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.dismiss();
                classItem = (NoticeGroupp) v.getTag();
                NoticeSendListActivity.this.myAdapter.notifyDataSetChanged();
            }
        };

        /**
         * Builds a new dialog on each call that lists every group; choosing a row is handled by
         * choiceClick.
         */
        void chooseClass(List<NoticeGroupp> groups) {
            choiceDialog = new Dialog(activity, R.style.MyDialog);
            View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_list, null);
            ListView list = (ListView) dialogLayout.findViewById(R.id.listView);

            ChoiceAdapter adapter = new ChoiceAdapter(activity, groups);
            list.setAdapter(adapter);
            choiceDialog.setContentView(dialogLayout);
            showDialog(choiceDialog);
        }

        /**
         * Lists groups by classAlias.
         */
        private class ChoiceAdapter extends AeduAdapter<NoticeGroupp> {

            public ChoiceAdapter(Context context, List<NoticeGroupp> data) {
                super(context, data);
            }

            @Override
            public View getViews(int position, View convertView, ViewGroup parent) {
                ViewHolderClass holder;
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_class_choice, null);
                    holder = new ViewHolderClass();
                    holder.container = convertView.findViewById(R.id.container_choice_item);
                    holder.label = (TextView) convertView.findViewById(R.id.label);
                    holder.divider = convertView.findViewById(R.id.divider);

                    holder.container.setOnClickListener(choiceClick);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderClass) convertView.getTag();
                }
                NoticeGroupp item = getItem(position);
                holder.container.setTag(item);
                holder.label.setText(item.classAlias);
                // The last row hides its divider; with three groups, positions 0 and 1 show it and
                // position 2 does not.
                holder.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
                return convertView;
            }
        }

        /**
         * Adds one panel for a group. The title shows the alias and the non-responder percentage,
         * and the panel lists the selected group's users filtered by the active tab. The users
         * always come from classItem, which showResponseDetail also passes in as item.
         */
        void fillGroupResponse(TextView title, LinearLayout container, NoticeGroupp item, NoticeItem notice) {
            View view = getLayoutInflater().inflate(R.layout.item_notice_group_response, null);
            // An empty alias is replaced with "未知班级" and written back into the group object, so
            // later binds see the replacement.
            if (TextUtils.isEmpty(item.classAlias))
                item.classAlias = "未知班级";
            // An all-teacher group hides the title, although its text is still set below.
            if (item.isAllTeacher) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(item.classAlias);
            }

            // Non-responders are users.size() minus feedbackCount; for example, 40 users with 30
            // responses gives percent(10, 40).
            String text = StringUtils.percent(item.users.size() - item.feedbackCount, item.users.size());
            if (notice.feedbackNotNeed()) {
                title.setText(StringUtils.format("%s(%s未读)", item.classAlias, text));
            } else {
                title.setText(StringUtils.format("%s(%s未反馈)", item.classAlias, text));
            }

            LinearLayout containerUsers = (LinearLayout) view.findViewById(R.id.container_users);
            List<NoticeUser> users = new ArrayList<>();
            List<NoticeUser> classUsers = classItem.users;
            for (NoticeUser user : classUsers) {
                // On the responded tab, a user counts as responded if isFeedback is set or any
                // image or audio feedback exists. The other tab only checks that isFeedback is
                // false, so a user with media but no isFeedback appears on both tabs.
                if (!responseUndone) {
                    List<String> images = StringUtils.parseFileUri(user.feedbackImage);
                    String audio = user.feedbackAudio;
                    if (user.isFeedback || !images.isEmpty() || !TextUtils.isEmpty(audio))
                        users.add(user);
                } else {
                    if (!user.isFeedback)
                        users.add(user);
                }
            }
            fillUsers(notice, containerUsers, users);
            container.addView(view);
        }

        /**
         * Replaces the container's children with one tile per user, sized for four columns. For
         * example, with screenWidth 1080 at density 3, each tile is (1080 - 60 - 90) / 4 = 232
         * pixels wide.
         */
        private void fillUsers(NoticeItem notice, LinearLayout container, List<NoticeUser> users) {
            container.removeAllViews();

            List<View> views = new ArrayList<>();
            int layoutWidthPadding = DensityUtil.dip2px(activity, 10);
            int hmargin = DensityUtil.dip2px(activity, 10);
            int perWidth = (screenWidth - hmargin * 2 - layoutWidthPadding * 3) / 4;
            LinearLayout.LayoutParams lpNormal = new LinearLayout.LayoutParams(perWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams lpImageAudio = new LinearLayout.LayoutParams(perWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (NoticeUser user : users) {
                List<String> userImages = StringUtils.parseFileUri(user.feedbackImage);
                String userAudio = StringUtils.publicFilePath(user.feedbackAudio);
                View child;
                // A user without image or audio feedback gets a plain name tile, whose tag_name is
                // selected when they have responded. A user with media gets a clickable tile
                // handled by onClickListener.
                if (userImages.isEmpty() && TextUtils.isEmpty(userAudio)) {
                    child = getLayoutInflater().inflate(R.layout.item_notice_user_response, null);
                    child.setLayoutParams(lpNormal);
                    child.findViewById(R.id.tag_name).setSelected(user.isFeedback);
                    TextView textName = (TextView) child.findViewById(R.id.label);
                    textName.setText(user.userName);
                } else {
                    child = getLayoutInflater().inflate(R.layout.item_notice_user_image, null);
                    View imageTag = child.findViewById(R.id.image_icon);
                    child.setSelected(true);
                    child.setLayoutParams(lpImageAudio);
                    child.setTag(R.id.tag_first, notice);

                    // The icon and tag_second depend on the notice's feedback type, not on which
                    // media the user sent. If the type is neither image nor audio, the tile has no
                    // tag_second and a click matches no branch.
                    if (notice.feedbackImage()) {
                        imageTag.setBackgroundResource(R.drawable.notice_send_response);
                        child.setTag(R.id.tag_second, userImages);
                    } else if (notice.feedbackAudio()) {
                        imageTag.setBackgroundResource(R.drawable.notice_audio_c);
                        child.setTag(R.id.tag_second, userAudio);
                    }
                    child.setOnClickListener(onClickListener);
                    TextView textName = (TextView) child.findViewById(R.id.label);
                    textName.setText(user.userName);
                }
                views.add(child);
            }
            ViewUtils.addViews(activity, container, views, perWidth, 3, layoutWidthPadding, hmargin);
        }

        void fillAudio(ViewHolder holder, String audio) {
            // The audio area is shown only when the string holds at least one file.
            if (StringUtils.fileCount(audio) > 0) {
                holder.containerAudio.setVisibility(View.VISIBLE);
                showAudios(holder, audio);
            } else {
                holder.containerAudio.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the gallery at the clicked cell's item id, over the list stored in that cell's
         * tag_second.
         */
        AdapterView.OnItemClickListener imageClick = (parent, view, position, id) -> {
            List<String> images = (List<String>) view.getTag(R.id.tag_second);
            Intent intent = gallery((int) id, 2, images);
            startActivity(intent);
        };

        /**
         * Dispatches by view id: an audio chip plays its URL from tag_first, a row or body opens
         * the detail screen, and an attachment row opens its file.
         */
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.audio == v.getId()) {
                    String url = (String) v.getTag(R.id.tag_first);
                    audioPlayer.playAudioFromUrl(url, v.findViewById(butterknife.R.id.icon), R.drawable.anime_audio_notice);
                } else if (R.id.container == v.getId() || R.id.label_body == v.getId()) {
                    NoticeItem item = (NoticeItem) v.getTag();
                    // The item already shown in detail mode does not open itself again.
                    if (!item.showResponseDetail)
                        itemDetail(item);
                } else if (R.id.file == v.getId()) {
                    Attachment attachment = (Attachment) v.getTag();
                    openFile(attachment.url, attachment.name);
                }
            }
        };

        /**
         * Computed once in the constructor and reused for every row.
         */
        int imageSize;
        int gridHeight;
        int progressWidth;
        int progressMin;

        /**
         * Reuses the holder's grid adapter across binds, swapping its list and notifying it. The
         * grid gets a fixed height of gridHeight, which fits one row of imageSize cells.
         */
        protected void showImages(ViewHolder holder, String images) {
            List<String> imagePaths = StringUtils.parseFileUri(images);
            if (imagePaths.isEmpty()) {
                holder.images.setVisibility(View.GONE);
            } else {
                if (holder.imageAdapter == null) {
                    holder.imageAdapter = new SendNoticeImageAdapter(getContext(), imagePaths, glide);
                    holder.images.setAdapter(holder.imageAdapter);
                } else {
                    holder.imageAdapter.setList(imagePaths);
                    holder.imageAdapter.notifyDataSetChanged();
                }
                holder.images.setOnItemClickListener(imageClick);

                holder.imageAdapter.setItemWidth(imageSize);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, gridHeight);
                holder.images.setLayoutParams(params);
                holder.images.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Parses each entry into a URL and label, skips entries missing either part, and adds one
         * chip per remaining entry after clearing the old chips.
         */
        protected void showAudios(ViewHolder holder, String audios) {
            List<String> audioList = StringUtils.parsePaths(audios);
            holder.containerAudio.removeAllViews();
            List<String[]> formatAudioList = new ArrayList<>();
            for (String str : audioList) {
                String[] urlAndName = StringUtils.parseUrlAndLabel(str);
                if (TextUtils.isEmpty(urlAndName[0]) || TextUtils.isEmpty(urlAndName[1]))
                    continue;
                formatAudioList.add(urlAndName);
            }
            if (formatAudioList.size() > 0) {
                for (String[] audio : formatAudioList) {
                    showAudiosView(audio, holder);
                }
            }
        }

        /**
         * Each chip is 80dp wide and shows its label followed by two quote marks. A 14dp white
         * spacer follows it. itemClick reads the chip's URL from tag_first.
         */
        protected void showAudiosView(String[] urlAndName, ViewHolder viewHolder) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_notice_audio, null);
            ((TextView) view.findViewById(R.id.label_title)).setText(urlAndName[1] + "''");
            view.setTag("");
            int width = DensityUtil.dip2px(activity, 80);
            view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            String url = StringUtils.publicFilePath(urlAndName[0]);
            view.setOnClickListener(itemClick);
            view.setTag(R.id.tag_first, url);
            viewHolder.containerAudio.addView(view);
            View line = new View(activity);
            int dimen = DensityUtil.dip2px(activity, 14);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimen));
            line.setBackgroundColor(Color.parseColor("#ffffffff"));
            viewHolder.containerAudio.addView(line);
        }

        /**
         * An entry becomes an attachment row only if it splits into exactly two non-empty parts.
         * The container stays hidden when no entry qualifies. Each row is tagged with its
         * Attachment so itemClick can open it.
         */
        void fillAttachment(ViewHolder holder, String attachments) {
            boolean hide = true;
            if (!TextUtils.isEmpty(attachments)) {
                List<String> list = StringUtils.parsePaths(attachments);
                List<Attachment> formatList = new ArrayList<>();
                for (String str : list) {
                    String[] strings = StringUtils.parseUrlAndLabel(str);
                    if (strings.length != 2) continue;
                    if (TextUtils.isEmpty(strings[0]) || TextUtils.isEmpty(strings[1])) {
                        continue;
                    }
                    formatList.add(new Attachment(strings[0], strings[1]));
                }
                if (!formatList.isEmpty()) {
                    hide = false;
                    holder.containerAsset.setVisibility(View.VISIBLE);
                    holder.containerAsset.removeAllViews();
                    for (Attachment attachment : formatList) {
                        View inflate = getLayoutInflater().inflate(R.layout.item_notice_attachment, null);
                        inflate.setOnClickListener(itemClick);
                        inflate.setTag(attachment);
                        ((TextView) inflate.findViewById(R.id.label_title)).setText(attachment.name);
                        holder.containerAsset.addView(inflate);
                    }
                }
            }
            if (hide) holder.containerAsset.setVisibility(View.GONE);
        }
    }

    /**
     * Starts this same activity with the item and the current type, which puts the new instance
     * into detail mode.
     */
    void itemDetail(NoticeItem item) {
        Intent intent = new Intent(activity, NoticeSendListActivity.class);
        intent.putExtra("notice_item", item);
        intent.putExtra("data", noticeType);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing audio when the screen leaves the foreground.
        if (myAdapter != null) audioPlayer.stopAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list refreshes only after a notice was actually created.
        if (REQUEST_CREATE == requestCode && resultCode == RESULT_OK) {
            list.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only if the last load ended in an error.
        loadDataOnResume();
    }

    private void loadDataOnResume() {
        if (dataError) {
            removeError();
            // Detail mode reloads the response groups; list mode reloads the current page.
            if (single) loadResponseGroups();
            else loadData();
        }
    }

    private void noticeAgain(String batchId) {
        // Asks the server to re-push the notice to its batch and shows "通知成功" on success.
        loadHttp(Network.getMobileApi().noticeRepush(batchId), response -> toast("通知成功"));
    }
}
