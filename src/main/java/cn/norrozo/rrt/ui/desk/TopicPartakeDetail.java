/*
 * Shows one topic post as a header above a paged, pull-to-refresh comment list. The header is
 * built from the TopicDetailModel passed in the intent: author, time, body, image grid and praise
 * avatars. Pages of comments fetched through TopicFunction are merged into the shared
 * topicComments list, which updateAdapter pushes to the adapter and stores back on the topic.
 * Tapping a comment or the comment button sets parentId, which decides whether the next send is a
 * reply or a top-level comment; a successful send reloads from page one. Praising edits the topic
 * in place, and leaving through the title bar or the back key returns the edited topic with its
 * list position as the activity result.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.adapter.CameraAlbumImageAdapter;
import cn.norrozo.rrt.adapter.TopicPartakeDetailCommentAdapter;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.TopicDetailModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.RoundedImageView;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情
 */
public class TopicPartakeDetail extends BaseUMActivity{
    /**
     * Intent key for the topic label, which the title bar shows wrapped in # signs.
     */
    public static final String INTENT_PARAMS_TITLE="title";
    /**
     * Intent key used both to read the caller's list position and to send it back in the result,
     * so the caller can tell which row to update.
     */
    public static final String INTENT_PARAMS_POSITION="position";
    /**当前是第几页 */
    private int pageindex=1;
    private EditText commentEdit;
    private RelativeLayout editRelativeLayout;
    private PullToRefreshListView listview;
    /** 评论数 */
    private TextView commentNumText;
    /** 回复谁的ID */
    private int parentId;
    /** 要发送的评论 */
    private String commentContent;
    /** 发送评论按钮 */
    private TextView commentSendButton;
    /**
     * Created on the first updateAdapter call; later calls reuse it and only refresh its data.
     */
    private TopicPartakeDetailCommentAdapter adapter;
    /** 评论 */
    private List<CommentModel> topicComments = new ArrayList<>();
    /** 头部View */
    private View header;
    private MyTitler myTitler;
    /** 标题 */
    private String title;
    /**
     * Read from the intent extra "topic" and edited in place (praise state, comments), then handed
     * back whole by setResult.
     */
    private TopicDetailModel topic;
    /**
     * Loaded lazily from the application; the praise and send paths reload it if it is still null
     * before reading its token or id.
     */
    private UserModel user;
    private TextView moreComment;
    private TextView moreCommentLoading;
    private BitmapUtils bitmapUtils;
    /** 每页显示的评论条数 */
    private int pageSize=20;
    /**图片分割的 列*/
    private int gridColumnCount=3;
    private int gridPadding;
    /**
     * Pixel width of one grid image, computed in init from three columns and 10dp padding, and
     * used for both the cell size and the grid height.
     */
    private int itemWidth=0;
    /**当前position*/
    private int position=-1;
    /**
     * Order matters: init must run first because initView builds the header from topic,
     * bitmapUtils and itemWidth, and initView must run before getVblog because its callback
     * touches the list and the more-comments views.
     */
    @Override
    protected void onCreate() {
        setContentView(R.layout.topic_partake_detail_activity);
        init();
        initView();
        getVblog();
    }

    /**
     * Reads the intent extras and prepares the shared helpers; a missing position extra leaves
     * position at -1, which is what setResult then returns.
     */
    private void init(){
        topic = (TopicDetailModel) getIntent().getSerializableExtra("topic");
        title=getIntent().getStringExtra(INTENT_PARAMS_TITLE);
        position=getIntent().getIntExtra(INTENT_PARAMS_POSITION, -1);
        if(user==null){
            user=MyApplication.getInstance().getCurrentUser();
        }
        if(bitmapUtils==null){
            bitmapUtils=new BitmapUtils(this);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
        }
        gridPadding=DipAndPx.dip2px(this, 10);
        // Depends on gridPadding being set on the previous line, since both sides of the grid are
        // padded by it.
        itemWidth=ViewTool.reckonItemWidth(this, 10, gridColumnCount, gridPadding, gridPadding);

    }

    /**
     * Binds the bottom comment bar, the title bar and the list, and puts the inflated header into
     * the list before the adapter is attached.
     */
    private void initView(){
        commentEdit=(EditText) findViewById(R.id.input_article_comment);
        commentEdit.setHint("请输入要评论的内容");
        commentSendButton=(TextView) findViewById(R.id.article_comment_send);
        commentSendButton.setOnClickListener(this);
        commentNumText=(TextView) findViewById(R.id.article_comment_number);
        editRelativeLayout=(RelativeLayout) findViewById(R.id.article_buttom);
        editRelativeLayout.setVisibility(View.VISIBLE);
        myTitler=(MyTitler) findViewById(R.id.mytitler_topic);
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives the edited topic when
                // this screen closes from the title bar.
                setResult();
                finish();
            }
        });
        myTitler.setTextViewText("#"+title+"#");
        header=getLayoutInflater().inflate(R.layout.topic_detail_item, null);
        initHeadView();
        listview=(PullToRefreshListView) findViewById(R.id.topic_partake_detail_list);
        listview.setPageSize(pageSize);
        listview.addHeaderView(header);
        listview.onLoadComplete();
        listview.setNoData("暂无评论");
        listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down always restarts at page one; getVblog then clears the old comments
                // before adding the new page.
                pageindex=1;
                getVblog();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int location, long id) {
                // Rows reporting id -1, as header rows do in a standard ListView, are ignored; any
                // other id is used directly as an index into topicComments, so the adapter's item
                // ids must match positions in that list.
                if(id!=-1){
                    commentEdit.setFocusable(true);
                    commentEdit.requestFocus();
                    CommentModel topicComment = topicComments.get((int) id);
                    /*当前用户与评论的作者的ID是否一样，如果一样是发表评论，如果不一样是回复别人的评论*/
                    if(user.getId()==topicComment.UserId){
                        parentId=0;
                        commentEdit.setHint("请输入要评论的内容");
                    }else{
                        parentId=(int) topicComment.CommenId;
                        commentEdit.setHint("回复 :"+topicComment.Author);
                    }
                    Tools.showInputMethod(TopicPartakeDetail.this,commentEdit);
                }
            }
        });
        updateAdapter();
    }

    /**
     * Fills the header from topic and wires its praise and comment buttons; the views captured as
     * finals are reused by the praise callback to redraw after a successful request.
     */
    private void initHeadView(){
        final RoundedImageView headImage=(RoundedImageView) header.findViewById(R.id.topic_head_image);
        TextView userName=(TextView) header.findViewById(R.id.topic_user_name);
        TextView dateTime=(TextView) header.findViewById(R.id.topic_date_text);
        TextView topicContent=(TextView) header.findViewById(R.id.topic_content);
        final TextView praiseButton=(TextView) header.findViewById(R.id.topic_praise_button);
        TextView commentButton=(TextView) header.findViewById(R.id.topic_comment_text);
        final LinearLayout praiseLinear=(LinearLayout) header.findViewById(R.id.topic_praise_head_linear);
        final TextView praiseText=(TextView) header.findViewById(R.id.topic_praise_text);
        LinearLayout commentLinear=(LinearLayout) header.findViewById(R.id.topic_comment_linear);
        final RelativeLayout praiseRelatice=(RelativeLayout) header.findViewById(R.id.topic_praise_relative);
        final GridView topicContentImage=(GridView) header.findViewById(R.id.topic_content_image);
        commentLinear.setVisibility(View.GONE);
        bitmapUtils.display(headImage, topic.PictureUrl);
        userName.setText(topic.UserName);
        dateTime.setText(DateUtil.formatDateToString(topic.DateTime,"MM-dd HH:mm"));
        topicContent.setText(topic.Body);
        initPraiseButton(praiseButton);
        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled while the request is pending so repeated taps can't
                // send duplicate praise; every branch below enables it again.
                v.setEnabled(false);
                if(topic.IsPraise){
                    Toast.makeText(TopicPartakeDetail.this, "您已赞过", Toast.LENGTH_SHORT).show();
                    v.setEnabled(true);
                }else{
                    TopicFunction topicFunction=new TopicFunction(TopicPartakeDetail.this);
                    if(user==null){
                        user=MyApplication.getInstance().getCurrentUser();
                    }
                    String token = user.getToken();
                    topicFunction.addPraise(token, String.valueOf(topic.MicroblogId), 1, new RequestResultCallBack() {
                        @Override
                        public void onResult(int code, Object object) {
                            try {
                                ResultModel resultModel=JasonParsons.parseToObject((String)object, ResultModel.class);
                                //点赞成功
                                if(resultModel.getSt()==0){
                                    updatePraiseView(praiseLinear, praiseText, praiseRelatice, v);
                                }else if(resultModel.getSt() == 1){
                                    updatePraiseView(praiseLinear, praiseText, praiseRelatice, v);
                                }
                                Toast.makeText(TopicPartakeDetail.this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
                                v.setEnabled(true);
                            } catch (Exception e) {
                                Toast.makeText(TopicPartakeDetail.this, "点赞失败", Toast.LENGTH_SHORT).show();
                                v.setEnabled(true);
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });
        //点击评论
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEdit.setFocusable(true);
                commentEdit.requestFocus();
                // The header button always starts a top-level comment and clears any reply target
                // chosen by tapping a comment row.
                parentId=0;
                commentEdit.setHint("请输入要评论的内容");
                Tools.showInputMethod(TopicPartakeDetail.this,commentEdit);
            }
        });
        moreComment=(TextView) header.findViewById(R.id.more_comment);
        moreCommentLoading=(TextView) header.findViewById(R.id.more_comment_loading);
        // The more-comments view sits inside the header but is routed to this activity's onClick
        // like the send button.
        moreComment.setOnClickListener(this);
        initPraiseView(praiseLinear, praiseText, praiseRelatice);
        showGridImageView(topicContentImage, topic);

    }

    /**初始化点赞的按钮状态*/
    private void initPraiseButton(TextView praiseButton) {
        // Chooses the praised drawable or the clickable selector from topic.IsPraise;
        // updatePraiseView calls this again after a successful praise.
        if(topic.IsPraise){
            ViewTool.setTextColorDrawable(praiseButton,0,R.drawable.praise_has);
        }else{
            ViewTool.setTextColorDrawable(praiseButton,0,R.drawable.selector_icon_praise);
        }
    }

    /**
     * The avatar row is only shown when PraiseCount is non-zero; otherwise the whole praise block
     * is hidden.
     */
    private void initPraiseView(LinearLayout praiseLinear, TextView praiseText, RelativeLayout praiseRelatice) {
        if(topic.PraiseCount != 0){
            praiseRelatice.setVisibility(View.VISIBLE);
            CreatePraiseView(praiseLinear, praiseText, topic);
        }else{
            praiseRelatice.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the avatar row from scratch, so it is safe to call again after a praise is added.
     * With PraiseCount 5 the label gets the 等 prefix and reads 等5人觉得很赞; with 2 it reads 2人觉得很赞.
     */
    private void CreatePraiseView(LinearLayout praiseLinear, TextView praiseTextView, TopicDetailModel topicDetail) {
        praiseLinear.removeAllViews();
        String praiseText = "人觉得很赞";
        if(topicDetail.PraiseCount>3){
            praiseText="等"+topicDetail.PraiseCount+praiseText;
        }else{
            praiseText=topicDetail.PraiseCount+praiseText;
        }
        // One avatar is added for each entry in PraiseUsers, regardless of the count shown in the
        // label.
        int size = topicDetail.PraiseUsers.size();
        praiseTextView.setText(praiseText);
        for (int i = 0; i < size; i++) {
            PraiseUsers topicPraise = topicDetail.PraiseUsers.get(i);
            View praiseHeadImageView = LayoutInflater.from(this).inflate(R.layout.praise_head_image_item, null);
            RoundedImageView praiseImage = (RoundedImageView) praiseHeadImageView.findViewById(R.id.praise_head_image);
            bitmapUtils.display(praiseImage, topicPraise.PictureUrl);
            praiseLinear.addView(praiseHeadImageView);

        }
    }

    /**显示图片*/
    private void showGridImageView(final GridView topicContentImage,TopicDetailModel topicDetail){
        // size falls back to 0 when ImagesUrl is null, so a null list and an empty list both hide
        // the grid.
        int size=topicDetail.ImagesUrl!=null?topicDetail.ImagesUrl.size():0;
        if(topicDetail.ImagesUrl!=null&&size!=0){
            topicContentImage.setVisibility(View.VISIBLE);
            int row;
            //计算高度
            if(size%gridColumnCount!=0){
                // Rounds up to whole rows: 4 images in 3 columns gives 4/3 = 1 with remainder 1,
                // so 2 rows; 6 images gives exactly 2 rows.
                row=size/gridColumnCount+1;
            }else{
                row=size/gridColumnCount;
            }
            // The grid height is fixed explicitly because it sits inside a list header: row
            // heights plus the spacing between rows plus top and bottom padding. For 2 rows that
            // is itemWidth*2 + the spacing for 2 rows + gridPadding*2.
            int gridHeight=itemWidth*row+ViewTool.reckonSpacing(this, 10, row)+gridPadding*2;
            //设置出本宽高
            topicContentImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,gridHeight));
            List<ImageInfo>  imageInfos=new ArrayList<ImageInfo>();
            for (int i = 0; i < size; i++) {
                ImageInfo imageInfo=new ImageInfo(topicDetail.ImagesUrl.get(i));
                // Each image is marked as already uploaded, since these are remote URLs and not
                // local captures.
                imageInfo.setUpload(true);
                imageInfos.add(imageInfo);
            }
            CameraAlbumImageAdapter adapter=new CameraAlbumImageAdapter(this, imageInfos, itemWidth, 0);
            topicContentImage.setAdapter(adapter);
        }else{
            topicContentImage.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the page given by pageindex; callers set pageindex first (1 for refresh or after
     * sending, one more for "more comments").
     */
    private void getVblog(){
        TopicFunction topicFunction=new TopicFunction(this);
        topicFunction.getTopicDiscussionComment(String.valueOf(topic.MicroblogId), pageindex, new RequestResultCallBack() {

            @Override
            public void onResult(int code, Object object) {
                // The loading indicators are reset before the result is checked, so they clear on
                // failure as well as on success.
                listview.onRefreshComplete();
                listview.onLoadComplete();
                moreCommentLoading.setVisibility(View.GONE);
                moreComment.setEnabled(true);
                if(object!=null){
                    CommentModel.CommentResult result=(CommentModel.CommentResult) object;
                    if(result.st==0){
                        List<CommentModel> list = result.msg.list;
                        if(list!=null){
                            int size = list.size();
                            // The page size decides whether the more-comments entry stays visible;
                            // a null object, a non-zero st or a null list are all treated as an
                            // empty page.
                            listview.setResultSize(size);
                            setResultSize(size);
                            if(pageindex==1){
                                // Only page one replaces the existing comments; later pages are
                                // added to what is already loaded.
                                topicComments.clear();
                            }
                            topicComments.addAll(0, list);
                            updateAdapter();
                        }else{
                            listview.setResultSize(0);
                            setResultSize(0);
                        }

                    }else{
                        listview.setResultSize(0);
                        setResultSize(0);
                    }
                }else{
                    listview.setResultSize(0);
                    setResultSize(0);
                }

            }
        });
    }

    /**
     * The adapter and topic.CommentCentent both refer to topicComments, so the comments returned
     * to the caller match what the list shows.
     */
    private void updateAdapter(){
        if(adapter==null){
            adapter=new TopicPartakeDetailCommentAdapter(this,topicComments);
            listview.setAdapter(adapter);
        }else {
            adapter.setList(topicComments);
            adapter.notifyDataSetChanged();
        }
        topic.CommentCentent = topicComments;
        // Shows the count carried on the topic model; loading pages here does not change that
        // number.
        commentNumText.setText(String.valueOf(topic.CommentCount));
    }

    /**
     * With pageSize 20: a full page of 20 shows the more-comments entry, 0 to 19 hides it, and any
     * other value leaves it as it is.
     */
    public void setResultSize(int resultSize){
        if(resultSize==0){
            moreComment.setVisibility(View.GONE);
        }else if(resultSize>0&&resultSize<pageSize){
            moreComment.setVisibility(View.GONE);
        }else if(resultSize==pageSize){
            moreComment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shared click handler for the send button and the header's more-comments entry.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.article_comment_send) {//发送评论
            sendComment();
        } else if (id == R.id.more_comment) {//更多评论
            // Disabled until the getVblog callback enables it again, so a second tap can't request
            // the same next page twice.
            moreComment.setEnabled(false);
            moreComment();
        }
    }
    /** 查看更多评论*/
    private void moreComment() {
        moreCommentLoading.setVisibility(View.VISIBLE);
        // pageindex is raised before the request starts; getVblog reads the field when it builds
        // the call.
        pageindex=pageindex+1;
        getVblog();
    }

    /**发送评论*/
    private void sendComment(){
        commentContent = commentEdit.getText().toString();
        if(TextUtils.isEmptyString(commentContent)){
            Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
        }else if(commentContent.length()>200){
            Toast.makeText(this, "评论字数太长,不能超过200个中文字符", Toast.LENGTH_SHORT).show();
        }else{
            // The send button is disabled with a plain background for the duration of the request
            // and restored after the callback whatever the outcome.
            setSendCommentParams(false, R.drawable.shape_plain);
            RoundDialog.showRoundProcessDialog(this);
            TopicFunction topicFunction=new TopicFunction(this);
            if(user==null){
                user=MyApplication.getInstance().getCurrentUser();
            }
            topicFunction.addComment(String.valueOf(user.getId()), String.valueOf(topic.MicroblogId),
                    1, commentContent, parentId, new RequestResultCallBack() {
                        @Override
                        public void onResult(int code, Object object) {
                            RoundDialog.cancelRoundDialog();
                            try {
                                ResultModel resultModel=JasonParsons.parseToObject((String)object, ResultModel.class);
                                if(resultModel.getSt()==0){
                                    Toast.makeText(TopicPartakeDetail.this, "评论成功", Toast.LENGTH_SHORT).show();
                                    commentEdit.setText("");
                                    // After a successful send the reply target is cleared and the
                                    // list reloads from page one so the new comment appears.
                                    parentId=0;
                                    pageindex=1;
                                    getVblog();
                                    Tools.hideInputMethod(TopicPartakeDetail.this);
                                }else{
                                    Toast.makeText(TopicPartakeDetail.this, "评论失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(TopicPartakeDetail.this, "评论失败", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            // Runs after the try and catch, so the button comes back whether the
                            // send succeeded, failed or threw.
                            setSendCommentParams(true, R.drawable.selector_button_green);
                        }
                    });
        }
    }

    /**
     * @param isEnabled 是否可点击
     * @param backgroundResource 背景图片资源*/
    private void setSendCommentParams(boolean isEnabled,int backgroundResource){
        // Padding is set again after the background, because applying a drawable background can
        // replace the view's padding with the drawable's own.
        commentSendButton.setEnabled(isEnabled);
        commentSendButton.setBackgroundResource(backgroundResource);
        int leftRight=DipAndPx.dip2px(this,20);
        int topBottom=DipAndPx.dip2px(this,10);
        commentSendButton.setPadding(leftRight, topBottom, leftRight, topBottom);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits this to the first key event of a press; the result is set before
        // super handles the back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**设置返回的Result*/
    private void setResult() {
        Intent intent=new Intent();
        intent.putExtra(INTENT_PARAMS_POSITION, position);
        intent.putExtra("topic", topic);
        setResult(RESULT_OK, intent);
    }
    /**点赞后更新界面*/
    private void updatePraiseView(LinearLayout praiseLinear,
                                  final TextView praiseText, final RelativeLayout praiseRelatice,
                                  View v) {
        // Updates the model first and then redraws from it: the flag and count are raised, and the
        // current user is added at the front so their avatar appears first.
        topic.IsPraise=true;
        topic.PraiseCount=topic.PraiseCount+1;
        PraiseUsers topicPraiseModel=new PraiseUsers();
        topicPraiseModel.UserId=user.getId();
        topicPraiseModel.PictureUrl=user.getUserface();
        // Creates the list if the topic came without one, so the add below has somewhere to go.
        if(topic.PraiseUsers==null){
            topic.PraiseUsers=new ArrayList<PraiseUsers>();
        }
        topic.PraiseUsers.add(0, topicPraiseModel);
        initPraiseButton((TextView) v);
        initPraiseView(praiseLinear, praiseText, praiseRelatice);
    }
}
