/*
 * Shows one topic's discussion list with pull-to-refresh and paged loading, and lets the user post
 * a reply with up to nine images. The topic comes from the launching intent. getVblog fills
 * topicDetails page by page, and updateAdapter pushes that list into the ListView. Picked images
 * collect in imageInfos from the camera, the album and the image viewer, and showImageAdapter
 * redraws the horizontal grid after every change. Sending uploads the images on a worker thread
 * first, then the handler checks every image's upload flag on the main thread before
 * sendTopicDiscuss posts the text.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.adapter.CameraAlbumImageAdapter;
import cn.norrozo.rrt.adapter.TopicDetailAdapter;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.TopicDetailModel;
import cn.norrozo.rrt.data.bean.TopicListModel;
import cn.norrozo.rrt.data.business.TopicFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.camera.ImageShowActivity;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情
 */
public class TopicDetail extends BaseUMActivity {
	
	private MyTitler myTitler;
	private TopicFunction topicFunction;
	private TopicListModel topic;
	private PullToRefreshListView listview;
	private View header;
	private TopicDetailAdapter adapter;
	private TextView topicTitle;
	private EditText topicDiscussEdit;
	private TextView topicDiscussSend;
	private TextView historicalTopicText;
	private boolean isHideRight;
	private GridView discussImagesGrid;
	/**
	 * Computed once in init and reused by showImageAdapter for the thumbnail size and the grid
	 * width.
	 */
	private int itemWidth;
	private String userId;
	private String content;
	
	/**
	 * Request code for the image viewer.
	 */
	private final int REQUEST_IMAGE_SHOW = 21;
	private final int REQUEST_OK = 0;
	private String filePath;
	private CameraUtils cameraUtils;
	/**
	 * One-based page number. A refresh sets it to 1 and a load-more adds one; a failed request
	 * takes it back down so the same page is asked for again.
	 */
	private int pageindex = 1;
	/**
	 * Holds every page loaded so far. List item ids and the "position" extra index straight into
	 * it.
	 */
	private List<TopicDetailModel> topicDetails = new ArrayList<TopicDetailModel>();
	private int pageSize = 20;
	private String title;
	private CameraAlbumImageAdapter imageAdapter;
	
	/**
	 * Caps the picked images: the album is asked only for the remaining slots, and the grid gets
	 * this many columns so all thumbnails sit in one row.
	 */
	private int maxImageCount = 9;
	/**
	 * The images for the pending post. The grid adapter, the upload snapshot and the send request
	 * all read it.
	 */
	private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	
	public static final String INTENT_PARAMS_TOPIC = "topic";
	public static final String INTENT_PARAMS_HIDE_RIGHT = "hide_right";
	
	public static final int REQUEST_TOPIC_PARTAKE_DETAIL = 0x20;
	
	/**
	 * Saves the camera output path so a photo taken while this activity was destroyed can still be
	 * found in onActivityResult. The image list is saved only when it is non-empty.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		if(cameraUtils!=null&&cameraUtils.file!=null){
			filePath = cameraUtils.file.getPath();
			outState.putString("file_path",filePath);
		}
		if(imageInfos.size()!=0){
			outState.putSerializable("images",(Serializable) imageInfos);
		}
		outState.putSerializable(INTENT_PARAMS_TOPIC, topic);
		outState.putBoolean(INTENT_PARAMS_HIDE_RIGHT, isHideRight);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filePath = savedInstanceState.getString("file_path");
		if(filePath!=null){
			cameraUtils = new CameraUtils(this);
			cameraUtils.file = new File(filePath);
		}
		List<ImageInfo> savedImages = (List<ImageInfo>) savedInstanceState.getSerializable("images");
		if(savedImages!=null){
			imageInfos.addAll(savedImages);
			showImageAdapter();
		}
	}
	
	@Override
	protected void onCreate() {
		setContentView(R.layout.topicdetail_activity);
		init();
		initView();
		getVblog();
	}
	
	/**
	 * Any exception while reading the current user leaves userId as "0", and that value is sent
	 * with every request.
	 */
	private void init(){
		topic = (TopicListModel) getIntent().getSerializableExtra("topic");
		isHideRight = getIntent().getBooleanExtra(INTENT_PARAMS_HIDE_RIGHT,false);
		try {
			userId = String.valueOf(MyApplication.getInstance().getCurrentUser().getId());
		} catch (Exception e) {
			userId="0";
		}
		int padding = DipAndPx.dip2px(this,5f);
		itemWidth = ViewTool.reckonItemWidth(this, 10, 6, padding, padding);
		topicFunction = new TopicFunction(this);
	}

	private void initView() {
		historicalTopicText = (TextView)findViewById(R.id.historical_topic_text);
		historicalTopicText.setOnClickListener(this);
		if(isHideRight){
			historicalTopicText.setVisibility(View.GONE);
		}
		topicDiscussSend = (TextView)findViewById(R.id.discuss_send);
		topicDiscussSend.setOnClickListener(this);
		topicDiscussEdit = (EditText)findViewById(R.id.discuss_edit);
		findViewById(R.id.discuss_image).setOnClickListener(this);
		discussImagesGrid = (GridView)findViewById(R.id.discuss_images);
		myTitler = (MyTitler) findViewById(R.id.mytitler_topic);
		myTitler.setImageResource(R.color.transparent);
		myTitler.setOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topicTitle = (TextView)findViewById(R.id.topical_detail_title);
		title = topic.TagName;
		topicTitle.setText(title);
		myTitler.setTextViewText("话题");
		// The header is added before updateAdapter sets the adapter, which older ListView versions
		// require for header views.
		header = getLayoutInflater().inflate(R.layout.topicdetail_header,null);
		TextView content_tv = (TextView)header.findViewById(R.id.topicdetail_content);
		if(TextUtils.isEmptyString(topic.Description)){
			content_tv.setVisibility(View.GONE);
		}else{
			content_tv.setText("导语 > "+Html.fromHtml(String.format(getResources().getString(R.string.html), topic.Description)));
		}
		listview = (PullToRefreshListView) findViewById(R.id.topicdetail_list);
		listview.setPageSize(pageSize);
		listview.addHeaderView(header);
		listview.setNoData("暂无讨论");
		updateAdapter();
		listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageindex = 1;
				getVblog();
			}
		});
		listview.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				pageindex ++;
				getVblog();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// The header row reports id -1 and is skipped. Other ids are used as indexes into
				// topicDetails and sent back as "position", so the result can update the same
				// entry.
				if(id!=-1){
					Intent intent = new Intent(TopicDetail.this,TopicPartakeDetail.class);
					TopicDetailModel topicDetail = topicDetails.get((int) id);
					intent.putExtra("topic",topicDetail);
					intent.putExtra("title",title);
					intent.putExtra("position",(int)id);
					startActivityForResult(intent, REQUEST_TOPIC_PARTAKE_DETAIL);
				}
			}
			
		});
		discussImagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The viewer is opened with deletion enabled. The list it returns is merged in the
				// REQUEST_IMAGE_SHOW branch of onActivityResult.
				Intent intent = new Intent(TopicDetail.this,ImageShowActivity.class);
				intent.putExtra("_del", true);
				intent.putExtra("images",(ArrayList<ImageInfo>) imageInfos);
				intent.putExtra("position",position);
				startActivityForResult(intent,REQUEST_IMAGE_SHOW);
			}
		});
		showImageAdapter();
	}

	/**
	 * 获取话题讨论列表
	 */
	private void getVblog(){
		final TopicFunction topicFunction = new TopicFunction(this);
		topicFunction.getTopicDiscussion(userId, String.valueOf(topic.TagId), pageindex, pageSize, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				// Both completion calls are made because the callback does not know whether a
				// refresh or a load-more started it.
				listview.onRefreshComplete();
				listview.onLoadComplete();
				if(object!=null){
					TopicDetailModel.TopicDetailResult topicDetailResult = (TopicDetailModel.TopicDetailResult) object;
					if(topicDetailResult.st==0){
						List<TopicDetailModel> results = topicDetailResult.msg.list;
						if(results!=null){
							int size = results.size();
							listview.setResultSize(size);
							// Page 1 replaces the list and later pages append. For example, two
							// 20-item pages leave 40 entries.
							if(pageindex==1){
								topicDetails.clear();
							}
							topicDetails.addAll(results);
							updateAdapter();
						}
					}else if(pageindex>1){
						pageindex--;
					}
				}else{
					/**请求失败，结束加载**/
					if(pageindex>1){
						pageindex--;
					}
					listview.setResultSize(0);
				}
			}
		});
	}

	/**
	 * Creates the adapter on the first call only. Later calls hand it the same list and notify it.
	 */
	private void updateAdapter() {
		if(adapter==null){
			adapter = new TopicDetailAdapter(this, topicDetails,title);
			listview.setAdapter(adapter);
		}else{
			adapter.setList(topicDetails);
			adapter.notifyDataSetChanged();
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discuss_send:
			sendDiscuss();
			break;
		case R.id.discuss_image:
			if(cameraUtils==null){
				cameraUtils = new CameraUtils(this);
			}
			// Asks the album for only the free slots. With 3 images picked, it allows 6 more.
			cameraUtils.albumCustom(maxImageCount-imageInfos.size());
			break;
		case R.id.historical_topic_text:
			historicalTopic();
			break;
		}
	}
	
	/**
	 * 历史话题
	 */
	private void historicalTopic() {
		Intent intent = new Intent(this,Topic.class);
		intent.putExtra("isHistorical",true);
		startActivity(intent);
	}

	/**
	 * The padding is set again after the background, because setBackgroundResource replaces the
	 * view's padding with the drawable's own.
	 */
	private void setSendTopicParams(boolean isEnabled,int backgroundResource){
		topicDiscussSend.setEnabled(isEnabled);
		topicDiscussSend.setBackgroundResource(backgroundResource);
		int paddingLeftRight = DipAndPx.dip2px(this, 20f);
		int paddingTopBottom = DipAndPx.dip2px(this, 10f);
		topicDiscussSend.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
	}
	
	private void sendDiscuss(){
		content = topicDiscussEdit.getText().toString();
		if(TextUtils.isEmptyString(content)){
			Toast.makeText(this,"发送内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// The send button is disabled before any work starts, so a second tap cannot post
			// twice. Every finishing path enables it again.
			setSendTopicParams(false,R.drawable.shape_plain);
			if(imageInfos.size()!=0){
				// The thread walks a copy of the list. The copy is shallow, so upload flags set on
				// the ImageInfo objects are seen by the handler through imageInfos.
				final ArrayList<ImageInfo> uploadImages = new ArrayList<ImageInfo>(imageInfos);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						topicFunction.uploadTopicImageSync(uploadImages, userId);
						// The handler is signalled whether or not the upload succeeded. The
						// handler decides by checking each image's flag.
						handler.sendEmptyMessage(REQUEST_OK);
					}
				}).start();
			}else{
				sendTopicDiscuss();
			}
		}
	}
	
	private void sendTopicDiscuss() {
		final LoadingDialog dialog = new LoadingDialog(TopicDetail.this);
		dialog.showDialog();
		// The topic tag is wrapped around the text, so tag "A" and text "hi" are sent as "#A#hi".
		topicFunction.sendTopicDiscuss(userId, "#"+topic.TagName+"#"+content, imageInfos, new RequestResultCallBack() {
			
			@Override
			public void onResult(int code, Object object) {
				dialog.dismissDialog();
				try {
					// A null or malformed response throws here and lands in the catch, which shows
					// the failure toast.
					ResultModel resultModel = JasonParsons.parseToObject((String)object,ResultModel.class);
					Toast.makeText(TopicDetail.this,resultModel.getMsg(), Toast.LENGTH_SHORT).show();
					// On success the draft text and images are cleared and page 1 is reloaded, so
					// the new post appears.
					if(resultModel.getSt()==0){
						topicDiscussEdit.setText("");
						imageInfos.clear();
						showImageAdapter();
						pageindex = 1;
						getVblog();
						Tools.hideInputMethod(TopicDetail.this);
					}
				} catch (Exception e) {
					Toast.makeText(TopicDetail.this,"发送失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				setSendTopicParams(true,R.drawable.selector_button_green);
			}
		});
	}
	
	/**
	 * Runs on the main thread after the upload thread finishes. The post is sent only if every
	 * image is flagged as uploaded; otherwise the images are kept so the user can retry.
	 */
	Handler handler = new Handler(){
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case REQUEST_OK:
					boolean isUpload = true;
					for(ImageInfo imageInfo:imageInfos){
						if(!imageInfo.isUpload()){
							isUpload = false;
							break;
						}
					}
					if(isUpload){
						sendTopicDiscuss();
					}else{
						Toast.makeText(TopicDetail.this,"发表失败!", Toast.LENGTH_SHORT).show();
						showImageAdapter();
						setSendTopicParams(true,R.drawable.selector_button_green);
						Tools.hideInputMethod(TopicDetail.this);
					}
					break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A zero-length capture file is deleted and ignored. Otherwise the same path serves as
		// both the thumbnail and the full-size image.
		if(requestCode==CameraUtils.REQUEST_CAMERA){
			if(cameraUtils==null){
				return;
			}
			File file = cameraUtils.file;
			if(file.exists()&&file.length()==0){
				file.delete();
				return;
			}
			ImageInfo imageInfo = new ImageInfo();
			String path = file.getPath();
			imageInfo.setPath(path);
			imageInfo.setBigPath(path);
			imageInfos.add(imageInfo);
			showImageAdapter();
		}else if(requestCode==CameraUtils.REQUEST_ALBUM_CUSTOM&&data!=null){
			List<ImageInfo> resultImageInfos = (List<ImageInfo>) data.getSerializableExtra("data");
			imageInfos.addAll(resultImageInfos);
			showImageAdapter();
		}else if(requestCode==CameraUtils.REQUEST_ALBUM_CUSTOM&&resultCode==16){
			cameraUtils.camera();
		}else if(requestCode==REQUEST_IMAGE_SHOW&&data!=null){
			List<ImageInfo> resultImageInfos = (List<ImageInfo>) data.getSerializableExtra("data");
			// The viewer's list replaces the current one only when its size differs, which happens
			// when images were deleted there.
			if(resultImageInfos.size()!=imageInfos.size()){
				imageInfos = resultImageInfos;
				showImageAdapter();
			}
		}else if(requestCode==REQUEST_TOPIC_PARTAKE_DETAIL&&data!=null){
			// Copies the praise and comment state changed on the detail screen into the entry at
			// that position, so the list shows it without a reload.
			int position = data.getIntExtra("position",-1);
			TopicDetailModel resultTopic = (TopicDetailModel) data.getSerializableExtra("topic");
			if(position!=-1){
				TopicDetailModel topic = topicDetails.get(position);
				topic.IsPraise=resultTopic.IsPraise;
				topic.PraiseCount=resultTopic.PraiseCount;
				topic.CommentCount=resultTopic.CommentCount;
				topic.CommentCentent=resultTopic.CommentCentent;
				topic.PraiseUsers=resultTopic.PraiseUsers;
				updateAdapter();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sizes the grid to fit its images. The width is itemWidth times the count, plus the spacing
	 * from reckonSpacing and 5dp padding on each side. With 3 images at 100px each, that is 300px
	 * plus spacing and padding.
	 */
	private void showImageAdapter() {
		int size =imageInfos.size();
		if(size==0){
			discussImagesGrid.setVisibility(View.GONE);
		}else{
			discussImagesGrid.setVisibility(View.VISIBLE);
		}
		int padding = DipAndPx.dip2px(this, 5f);
		int gridWidth = itemWidth * size +ViewTool.reckonSpacing(this, 5, size)+padding*2;
		discussImagesGrid.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		if(imageAdapter==null){
			imageAdapter = new CameraAlbumImageAdapter(this, imageInfos);	
			imageAdapter.setItemWidth(itemWidth);
			imageAdapter.setUpload(true);
			discussImagesGrid.setNumColumns(maxImageCount);
			discussImagesGrid.setAdapter(imageAdapter);
		}else{
			imageAdapter.setList(imageInfos);
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		// The keyboard is hidden while the window is still attached.
		Tools.hideInputMethod(this);
		super.onDestroy();
	}
}
