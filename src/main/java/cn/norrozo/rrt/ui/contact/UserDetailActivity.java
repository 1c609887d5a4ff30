/*
 * Shows one user's profile header and a paged list of that user's posts, with actions that depend
 * on whether the user is the signed-in account or a friend. onCreate reads the user id, decides
 * isMyself, builds the title and list, then requests the praise and comment totals for the header.
 * For another user, the chain is: getPersonalData loads the profile, queryInDB checks friendship
 * in the local database, and then showUserInfo and showFooter render. PullList calls loadData page
 * by page; each page is converted to Weibo items, and MyAdapter rebuilds per-day date labels
 * whenever it is notified. Results from the post detail and new-post screens come back through
 * onActivityResult.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ImageGridAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.TemplateData;
import cn.norrozo.rrt.data.bean.UserAccount;
import cn.norrozo.rrt.data.bean.UserDynamic;
import cn.norrozo.rrt.data.bean.UserspaceCount;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.PullList;
import cn.norrozo.rrt.ui.dec.MySpaceActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.rrt.ui.social.DynamicImageActivity;
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UserDetailActivity extends BaseActivity implements PullList.LoadListener {

    /**
     * Intent extra name for the long user id; if it is absent, onCreate falls back to -1.
     */
    public final static String Key = UserDetailActivity.class.getName() + ".Key";

    /**
     * When true, the screen gets the own-dynamics title, the capture button in the header and the
     * own-avatar loader. The profile fetch and the footer are skipped.
     */
    boolean isMyself;

    private MyAdapter adapter;
    private PullList pullList;
    /**
     * Holds the chat and add-friend buttons. It is shown only by showFooter, after the friendship
     * check, and hidden outright on one's own page.
     */
    private View footer;
    /**
     * Inflated in initListView, which onCreate runs before praiseCommentCount, so the count
     * callback always finds it non-null.
     */
    private View header;
    private long userId;
    /**
     * Stays null until getPersonalData succeeds, and stays null on one's own page. The chat and
     * delete paths that read it are reachable only after showUserInfo or showFooter has run.
     */
    private UserAccount user;
    /**
     * Set from the local database in queryInDB. It decides whether the delete action appears and
     * whether the add-friend button is shown.
     */
    private boolean myFriend;


    //********************************************************* 生命周期  *******************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // PullList drives paging through this activity's loadData and runOnUIThread callbacks, and
        // it owns the list view used below.
        pullList = new PullList(findViewById(android.R.id.content), this, 10);

        userId = getIntent().getLongExtra(Key, -1);
        // isMyself must be known before initTitle and initListView, which both branch on it.
        isMyself = UserManager.INSTANCE.isMyself(userId);

        // footer must be found before initListView, because that method hides it on one's own
        // page.
        footer = findViewById(R.id.container_footer);

        initTitle();
        initListView();

        praiseCommentCount();

    }

    private void queryInDB() {

        // The check is asynchronous. myFriend is stored before rendering so that showUserInfo and
        // showFooter both see the result.
        DBManager.checkIfFriend(check -> {
            myFriend = check;
            showUserInfo();
            showFooter();
        }, userId);

    }

    private void getPersonalData() {
        // First step of the chain for another user: fetch the profile, then check friendship, then
        // render.
        UserManager.INSTANCE.getUserById(userId, userProfileOutput -> {
            // An absent or invalid profile closes the screen.
            if (userProfileOutput == null || !userProfileOutput.valid()) {
                // Finishes with RESULT_OK but no data, so the caller gets no user id back.
                setResult(RESULT_OK);
                finish();
            } else {
                user = new UserAccount(userProfileOutput);
                queryInDB();
            }
        });
    }

    private void showUserInfo() {
        setMyTitle(user.userName);

        ImageView imageView = findViewById(R.id.image_normal);
        // Loads the avatar by user id into the header's image view.
        GlideTools.avatar(glide, imageView, userId);

        imageView.setOnClickListener(v -> {
            // Tapping the avatar opens the gallery at position 0 with a one-item list holding that
            // user's avatar URL.
            startActivity(gallerySave(0, new ArrayList<>(Collections.singletonList(StringUtils
                    .getAvatar(userId)))));
        });

        if (myFriend) {
            // The delete action is added only for friends. It asks for confirmation before
            // deleteFriend runs.
            myTitle.setRightAction("删除好友", () -> {
                noticeWithCancel("确定要删除好友？", this::deleteFriend);
            });
        }

    }

    private void praiseCommentCount() {
        // Fills the header's info label with the user's praise and comment totals.
        Network.getSdkDynamicApiV2().sdk_dynamic_praiseCommentCount(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<UserspaceCount>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<UserspaceCount> response) {

                        // Text is set only on a successful response; a failure or a network error
                        // leaves the label as inflated. For example, praiseCount 5 and
                        // commentCount 2 give "有5个赞，2个评论" with both numbers in green.
                        if (response.succeed()) {
                            UserspaceCount data = response.data;
                            ((TextView) header.findViewById(R.id.label_info)).setText(StringUtils
                                    .fromHtml(StringUtils.format(
                                            "有<font color='#3bd36c'>%d</font>个赞，<font " +
                                                    "color='#3bd36c'>%d</font>个评论", data.praiseCount,
                                            data.commentCount)));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    /**
     * Removes the friend on the server and then from the local contacts. It then finishes with the
     * removed user's id under "data" so the caller can update its list.
     */
    private void deleteFriend() {

        startLoading();

        Network.getNewApi().removeFriend(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {

                        // The spinner is cancelled on both success and error, since startLoading
                        // was shown before the request.
                        cancelLoading();

                        if (response.succeed()) {
                            toast("删除成功");
                            // The local row is removed only after the server confirms. finish
                            // waits for the database callback so the result is set before the
                            // screen closes.
                            DBManager.removeContactById(isFinish -> {
                                setResult(RESULT_OK, new Intent().putExtra("data", user.userId));
                                finish();
                            }, userId);
                        } else {
                            tokenExpired(response);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });

    }

    private void showFooter() {

        // Three 20dp gaps are reserved and the rest is split between the two buttons. For example,
        // a 1080px screen at 3x density gives 180px of gaps and 450px per button.
        int space = 20;
        space = DensityUtil.dip2px(activity, space) * 3;
        int width = (screenWidth - space) / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout
                .LayoutParams.WRAP_CONTENT);

        View view = footer.findViewById(R.id.action_chat);
        view.setOnClickListener(onClickListener);
        // The same LayoutParams instance is shared by both buttons, so both get the same width.
        view.setLayoutParams(layoutParams);

        view = footer.findViewById(R.id.action_add);
        view.setOnClickListener(onClickListener);
        view.setLayoutParams(layoutParams);

        // The add-friend button and its divider are made visible only for non-friends. For
        // friends, they keep whatever visibility the layout declares.
        if (!myFriend) {
            view.setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        footer.setVisibility(View.VISIBLE);

    }

    /**
     * Dispatches footer clicks by view id. user is already loaded here because the footer only
     * becomes visible in showFooter.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.action_chat == view.getId()) {
                // The chat target is built from the user id and named with the loaded profile's
                // user name.
                ChatAite chatAite = ChatAite.singleInstance(userId);
                chatAite.name = user.userName;
                chat(chatAite);
            } else if (R.id.action_add == view.getId()) {
                addFriend();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns the edited Weibo under "data", and the adapter replaces the
        // matching item.
        if (requestCode == RequestCode.Log_Detail) {
            if (resultCode == RESULT_OK) {
                Weibo dynamic = (Weibo) data.getSerializableExtra("data");
                adapter.update(dynamic);
            }
        } else if (requestCode == RequestCode.Item_New) {
            if (RESULT_OK == resultCode) {
                Intent intent = new Intent(activity, MySpaceActivity.class);
                startActivity(intent);
            }
        }
    }

    //********************************************************* 初始化  *******************************************************************************

    private void initTitle() {

        String mTitle;
        // The title and the screen-statistics label both follow isMyself.
        if (isMyself) {
            mTitle = getString(R.string.activity_my_dynamic);
            addScreenStat("我的足迹");
        } else {
            addScreenStat("联系人_联系人详情");
            mTitle = getString(R.string.activity_user_detail);
        }
        setMyTitle(mTitle);
    }

    private void addFriend() {
        // Sends the whole UserAccount plus an "AddFriends" type marker to the request screen.
        Intent intent = new Intent(activity, SendCheckingActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("Type", "AddFriends");
        startActivity(intent);
    }

    private void initListView() {

        adapter = new MyAdapter();

        header = getLayoutInflater().inflate(R.layout.header_my_dynamic, null);
        // On one's own page, the header shows the capture button and one's own avatar, and the
        // footer stays hidden. Otherwise the profile fetch starts and later fills in the title,
        // avatar and footer.
        if (isMyself) {
            View mImageView = header.findViewById(R.id.action_capture);
            mImageView.setVisibility(View.VISIBLE);

            mImageView.setOnClickListener(view -> showChoiceDialog(new String[]{"传照片", "写日志"}));
            showMyHeader(header);

            footer.setVisibility(View.GONE);
        } else {
            getPersonalData();
        }

        // The header is added before the adapter is attached, so it sits above all post rows as
        // list position 0.
        pullList.listView.addHeaderView(header);
        pullList.listView.setAdapter(adapter);

    }

    private void showMyHeader(View header) {
        ImageView imageView = header.findViewById(R.id.image_normal);
        // The own avatar is requested at 56dp converted to pixels.
        int size = DensityUtil.dip2px(activity, 56);
        GlideTools.myAvatar(glide, imageView, size);
    }

    //********************************************************* 接口  *******************************************************************************

    @Override
    public void loadData() {

        // Requests the page given by PullList's current pageIndex and pageSize for this user.
        Network.getSdkDynamicApiV2().sdk_dynamic_user_dynamic_list(userId, pullList.pageIndex,
                pullList.pageSize, 10, 10).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserDynamic>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<UserDynamic>> response) {

                        // Loading is hidden on both success and error, so the pull indicator never
                        // stays on.
                        pullList.hideLoading();
                        Echo.INSTANCE.api("user dynamics: userId:%d, %s ", userId,
                                response.toString());

                        if (response.succeed()) {

                            // Reports this page's item count to PullList before the items are
                            // appended.
                            pullList.setListSize(response.data.size());

                            List<Weibo> dynamics = new ArrayList<>();
                            // Each UserDynamic becomes one Weibo, keeping the server's order.
                            for (UserDynamic da : response.data) {
                                Weibo newDynamic = new Weibo(da);
                                dynamics.add(newDynamic);
                            }

                            adapter.addData(dynamics);
                        } else {
                            // A non-success response goes to tokenExpired, and nothing is
                            // appended.
                            tokenExpired(response);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        pullList.hideLoading();

                    }
                });

    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Turns a timestamp string into a month-day label with a trailing space. For example, the 5th
     * of March becomes "03月05日 ". The year is left out.
     */
    private String getDate(String dateTime) {

        long currentTime = TimeUtils.getTimeMili(dateTime);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(currentTime);

        int date = calendar.get(Calendar.DATE);
        return StringUtils.formatChina("%02d月%02d日 ", calendar.get(Calendar.MONTH) + 1, date);
    }

    /**
     * List adapter for the user's posts. It also assigns each post's visible date label.
     */
    private class MyAdapter extends AeduAdapter<Weibo> {

        /**
         * Upper limit on the number of cells the image grid shows for one post.
         */
        static final int imageMaxCount = 9;
        private int gridColumnCount = 3;
        /**
         * Year-plus-month-day keys already labelled during the current labelling pass.
         */
        private List<String> dates = new ArrayList<>();

        public MyAdapter() {
            super(UserDetailActivity.this.activity);
        }

        /**
         * Walks the whole list in order, and only the first post with each year-plus-day key keeps
         * a label. For example, two posts on 03月05日 of the same year become "03月05日 " and "",
         * while the same day in another year gets its own label because the year is prefixed.
         */
        @Override
        public void notifyDataSetChanged() {

            // Cleared on every pass, so labels are rebuilt from scratch after appends or updates.
            dates.clear();
            for (Weibo dynamic : getList()) {
                String dd = getDate(dynamic.dateTime);
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.setTimeInMillis(TimeUtils.getTimeMili(dynamic.dateTime));
                String key = calendar.get(Calendar.YEAR) + dd;
                if (!dates.contains(key)) {
                    dates.add(key);
                    dynamic.monthDay = dd;
                } else {
                    dynamic.monthDay = "";
                }
            }

            super.notifyDataSetChanged();
        }

        @Override
        public View getViews(int index, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            View view;
            // Recycles rows. The holder is stored under tag_first, the row's current item under
            // tag_second, and the clickable area carries the item for itemClick.
            if (convertView == null) {
                //加载listRow
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_my_dynamic__, null);

                holder.listItem = view.findViewById(R.id.list_item);
                holder.listItem.setOnClickListener(itemClick);

                holder.containerPicText = view.findViewById(R.id.container_pic_text);
                holder.containerForward = view.findViewById(R.id.container_forward);

                holder.labelDate = view.findViewById(R.id.label_date);
                holder.labelTitle = view.findViewById(R.id.label_title);
                holder.labelContent = view.findViewById(R.id.label_content);

                holder.containerImage = view.findViewById(R.id.container_image);
                holder.gridImages = view.findViewById(R.id.grid_content);
                holder.containerText = view.findViewById(R.id.container_text);

                //将view hold
                view.setTag(R.id.tag_first, holder);
                convertView = view;
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag(R.id.tag_first);

            }

            Weibo mDynamic = getItem(index);
            view.setTag(R.id.tag_second, mDynamic);
            // itemClick reads this tag, so it must be refreshed on every bind of a recycled row.
            holder.listItem.setTag(mDynamic);

            holder.labelDate.setText(mDynamic.monthDay);

            //show data
            TemplateData data = mDynamic.templateData;
            // Each branch sets the visibility of both containers, because a recycled row may last
            // have shown the other kind of post.
            if (mDynamic.isUserForward()) setForwardItem(holder, mDynamic);
            else setNormalItem(holder, mDynamic, data);

            return convertView;
        }

        /**
         * A forwarded post shows its template title and only the first image. The forward-title
         * label is always hidden.
         */
        private void setForwardItem(ViewHolder holder, final Weibo mDynamic) {

            holder.containerForward.setVisibility(View.VISIBLE);
            holder.containerPicText.setVisibility(View.GONE);

            ImageView imageView = holder.containerForward.findViewById(R.id.image_forward);
            TextView textView = holder.containerForward.findViewById(R.id.label_forward);
            textView.setText(mDynamic.templateData.title);

            textView = holder.containerForward.findViewById(R.id.label_forward_title);
            textView.setVisibility(View.GONE);

            // An empty image list hides the thumbnail so a recycled row does not keep a stale
            // picture.
            if (!mDynamic.imagesUrl.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                GlideTools.crop(activity.glide, imageView, mDynamic.imagesUrl.get(0));
            } else {
                imageView.setVisibility(View.GONE);
            }

        }

        private void setNormalItem(ViewHolder holder, final Weibo dynamic, TemplateData data) {
            holder.containerForward.setVisibility(View.GONE);
            holder.containerPicText.setVisibility(View.VISIBLE);

            // A log post shows its template title. Any other post shows a photo-upload summary
            // built from the template's author, album name and photo count.
            if (dynamic.isUserDynamicLog()) {
                holder.labelContent.setVisibility(View.VISIBLE);
                String content = dynamic.templateData.title;
                holder.labelTitle.setText("发布了日志");
                holder.labelContent.setText(content);
            } else {
                String text = StringUtils.format("%s在相册%s中上传了%d张照片", data.author, data.albumname,
                        data.photocount);
                holder.labelTitle.setText("上传了图片");
                holder.labelContent.setVisibility(View.VISIBLE);
                holder.labelContent.setText(text);
            }

            holder.containerPicText.setBackgroundResource(R.color.white);
            // With no images, the whole image container is hidden. Otherwise the grid is sized and
            // filled.
            if (!dynamic.imagesUrl.isEmpty()) {
                showGridImageView(holder, dynamic.imagesUrl);
            } else {
                holder.containerImage.setVisibility(View.GONE);
            }

        }

        /**
         * Sizes the grid for its image count. There are up to three columns, and rows are rounded
         * up then capped at three. For example, five images give 3 columns and 2 rows, while ten
         * images give 4 rows capped to 3.
         */
        private void showGridImageView(ViewHolder holder, List<String> imagesUrl) {
            int lis = imagesUrl.size();
            holder.containerImage.setVisibility(View.VISIBLE);
            holder.gridImages.setVisibility(View.VISIBLE);


            int rows = lis / gridColumnCount;
            if (lis % gridColumnCount != 0) ++rows;
            if (rows > 3) rows = 3;
            // 8dp above and below is added to the grid height.
            int paddingTp = DensityUtil.dp2px(8) * 2;

            int columnCount = imagesUrl.size() > gridColumnCount ? gridColumnCount : imagesUrl
                    .size();
            int padding = 0;
            // Spacing is 2dp for two columns, 1.5dp for three, and 0 for a single image.
            if (columnCount == 2) {
                padding = DensityUtil.dp2px(2);
            } else if (columnCount == 3) {
                padding = DensityUtil.dp2px(1.5f);
            }
            holder.gridImages.setVerticalSpacing(padding);
            holder.gridImages.setHorizontalSpacing(padding);

            // 120dp of row width is reserved beside the grid. Each cell is the leftover width,
            // minus spacing, divided by the column count.
            int paddingLR = DensityUtil.dp2px(100) + DensityUtil.dp2px(20);
            int width = (DensityUtil.screenWidth - ((columnCount - 1) * padding) - paddingLR) /
                    columnCount;
            holder.gridImages.setNumColumns(columnCount);
            holder.gridImages.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, width * rows + (rows - 1) * padding + paddingTp));

            // Every URL becomes an ImageInfo, not just the first nine. The thumbnail marker is
            // removed and the path rewritten, and each entry is marked as already uploaded.
            List<ImageInfo> imageInfos = new ArrayList<>();
            for (int i = 0; i < lis; ++i) {
                String fileName = imagesUrl.get(i);
                fileName = StringUtils.nmapiFilePath(StringUtils.removeThumb(fileName));
                ImageInfo image = new ImageInfo(fileName);
                image.setUpload(true);
                imageInfos.add(image);
            }

            // At most nine cells are handed to the grid adapter. For example, twelve images show
            // nine.
            int size2 = lis > imageMaxCount ? imageMaxCount : lis;
            holder.gridImages.setAdapter(new ImageGridAdapter(activity, imageInfos, width, size2,
                    activity.glide));
            holder.gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

                    // Clicks with id -1 are ignored. Otherwise the id is the start index into the
                    // full image list opened in the gallery.
                    if (id != -1) {
                        List<String> images = new ArrayList<>();
                        for (ImageInfo imageInfo : imageInfos)
                            images.add(imageInfo.getFilePath());
                        galleryy(images, (int) id);
                    }

                }
            }
            );
        }

        private void galleryy(List<String> images, int location) {
            startActivity(gallerySave(location, images));
        }

    }

    /**
     * Caches row views so getViews avoids repeated findViewById on recycled rows.
     */
    private class ViewHolder {
        View containerForward, containerImage, listItem, containerPicText, containerText;
        GridView gridImages;
        TextView labelTitle, labelDate, labelContent;
    }

    /**
     * Opens the detail of the post stored on the clicked view by getViews.
     */
    private View.OnClickListener itemClick = view -> {
        Weibo dynamic = (Weibo) view.getTag();
        dynamic.toDetail(activity);
    };


    /**
     * Offers two ways to post. Both are started with the user mode and RequestCode.Item_New, so a
     * successful post leads onActivityResult to open MySpaceActivity.
     */
    private void showChoiceDialog(String[] array) {
        //获取屏幕对象
        DisplayMetrics dm = getResources().getDisplayMetrics();

        ChoiceDialog choiceDialog = new ChoiceDialog(this, array);
        // The dialog is 90% of the screen width; for example, 1080px gives 972px.
        choiceDialog.setWidth((int) (dm.widthPixels * 0.9));
        choiceDialog.setOnItemClickListener(
                (AdapterView<?> adapterView, View view, int i, long l) -> {
                    // Index 0 opens the image post screen and index 1 opens the log post screen,
                    // matching the array passed from initListView.
                    if (i == 0) {
                        Intent intent = new Intent(activity, DynamicImageActivity.class);
                        intent.putExtra("mode", new DynamicMode().setUserMode());
                        startActivityForResult(intent, RequestCode.Item_New);
                    } else if (i == 1) {
                        Intent intent = new Intent(activity, DynamicArticleActivity.class);
                        intent.putExtra("mode", new DynamicMode()
                                .setUserMode());
                        startActivityForResult(intent, RequestCode.Item_New);
                    }

                }
        );
        choiceDialog.showDialog();
    }


}
