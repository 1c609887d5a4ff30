/*
 * Screen for composing and sending a notice with text, up to four images and recorded audio clips,
 * a recipient set and a notice type. Images and audio are uploaded on worker threads as soon as
 * they are added. The handler then refreshes the image grid or appends an audio row on the UI
 * thread. The server paths that come back are joined with "|" (audio path and play time with "&&")
 * when the notice is sent. The draft of images, audio list and text is persisted through
 * ShareValueUtils on save-state, destroy and successful send, and restored in onCreate;
 * onNewIntent instead loads a previous notice record passed as "model". The recipient chooser's
 * result fills sendObjectIds, objectType and objectId, and sendMessage uses these to pick a
 * HomeSchoolFunction send call.
 */
package cn.norrozo.rrt.ui.desk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.adapter.CameraAlbumImageAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AudioRecordModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.data.bean.NoticeRecordModel;
import cn.norrozo.rrt.data.bean.ObjectType;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UploadFileModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.HomeSchoolFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.ui.widget.dialog.NoticeObjectChoiceDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.MediaPlayUtils;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.NetWorkTool;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.UploadUtil;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.camera.ImageShowActivity;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for every plain button registered in initOnClickListner; the two checkbox-style
 * views use checkListener instead.
 */
public class SendNotice extends FragmentActivity implements OnClickListener{
	/**
	 * These three are Handler message codes, not activity request codes: REQUEST_OK follows an
	 * image upload, the other two report the outcome of an audio upload.
	 */
	private final int REQUEST_OK = 0;
	private final int UPLOAD_AUDIO_SUCCESS = 2;
	private final int UPLOAD_AUDIO_ERROR = 3;
	
	/**
	 * "&&" joins one audio server path to its play time, e.g. "a.amr&&12", and "|" joins several
	 * pictures or audio entries. Splitting uses the escaped regex "\\|" because a bare "|" regex
	 * is an empty alternation and would split between every character.
	 */
	private final String PATH_MONTAGE_TIME = "&&";
	private final String PATH_MONTAGE_PATH = "|";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult hands any other code to
	 * cameraUtils.
	 */
	private final int REQUEST_IMAGE_SHOW = 21;
	private final int REQUEST_SENIOR_SETTING = 22;
	private final int REQUEST_SEND_OBJECT = 23;
	private final int CHOICE_DIALOG_TYPE_IMAGE = 1;
	private final int CHOICE_DIALOG_TYPE_OBJECT = 2;
	DisplayMetrics dm;
	private LoadingDialog loadingDialog;
	private MediaPlayUtils mediaPlayUtils;
	private String studentType;

	private MyTitler titler;
	private EditText inputNoticeContent;			//输入内容
	private ImageView audioRecordArrow;				//录音箭头
	private ImageView audioRecordButton;			//录音按钮
	private LinearLayout audioRecordLayout;			//录音按钮布局
	private ImageView choiceObjectRight;			//设置按钮
	private ImageView choiceObjectRightClear;		//对象清除按钮
	private TextView choiceObjectText;				//对象名称
	private TextView sendNoticeRadio;				//发送类型
	private TextView sendHomeworkRadio;
	private TextView sendBlessingRadio;
	private TextView sendPreferenceRadio;
	private TextView hasNum;						//输入条数
	private TextView sendNotice;					//发送按钮
	LinearLayout imageLayout;						//图片层
	private GridView noticeImageGrid;				//图片Grid
	LinearLayout audioLayout;
	
	List<View> audioViews;
	LinearLayout.LayoutParams audioLayoutParams;
	int audioHeight;
	
	View scroll;
	int scrollHeight;
	View fix;
	LinearLayout.LayoutParams fixLayoutParams;
	
	int pictureHeight;
	
	private CameraAlbumImageAdapter cameraAlbumImageAdapter;		//适配器
	private HomeSchoolFunction homeSchoolFunction;
	private AudioRecordFragment audioRecordFragment;
	/**
	 * Default limit only; onCreate and onInstanceState overwrite it with
	 * MyApplication.maxInputLimit.
	 */
	private int maxNum = 65;
	private String[] cameraChoices;
	/**
	 * Recipient options shown by NoticeObjectChoiceDialog; startToChoiceSendObject reloads it from
	 * MyApplication every time the chooser opens.
	 */
	private String[][] sendObjectChoices;
	/**
	 * No code in this class reassigns it, so sendMessage always sends sendType "2".
	 */
	private boolean isSendSMS = true;		//是否发送短信
	/**
	 * 11, 8, 9 and 10 match the four radio rows and -1 means unset. changeRadio turns 9 and 10
	 * back into 11 after highlighting their rows.
	 */
	private int noticeType = 11;			//文章类型
	private String filePath;
	/**
	 * Both stay -1 until the recipient chooser returns. objectId is only sent for the class-member
	 * and group-member cases.
	 */
	private int objectType = -1;
	private long objectId = -1;
	private String choiceObjectName;		//选择的名字
	/**
	 * Ids returned by the recipient chooser; sendMessage refuses to send while it is empty.
	 */
	private List<String> sendObjectIds = new ArrayList<String>();
	
	private int itemWidth;					//图片宽度
	private boolean isReceiveName = false;	//是否接收者来显示
	private boolean isSendTeacher = false;	//是否发送给班主任
	/**
	 * Index into the fragment's audio list of the next record that still needs a row. showAudio
	 * reads that record and then sets this to the list size; deleting a row decrements it so later
	 * indexes still line up.
	 */
	private int oldRecordSize;
	NoticeRecordModel noticeRecord;
	LinearLayout.LayoutParams girdLayoutParams;
	private UserModel user;
	private int textColorPress;
	private int textColorNormal;
	private boolean isShowAudioRecord = false;
	/**
	 * Guards against a second submission while a send request is in flight; noticeCallBack clears
	 * it.
	 */
	private boolean isSend = false;
	
	/**
	 * Caps the picture count. With three grid columns this allows at most two rows in shrinkGrid.
	 */
	private final int IMAGE_MAX_SIZE = 4;
	private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();	//保存显示的图片
	int gridVerticalPadding;
	int gridHeight;
	int imageLayoutHeight;
	/**
	 * Pixel threshold below which shrinkFix leaves the filler view at its previous height.
	 */
	int minHeight = 100;
	int AUDIO_MAX = 10;
	
	/**
	 * Besides the bundle, onSaveState calls saveData, so the draft itself is stored through
	 * ShareValueUtils and not in the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		onSaveState(outState);
		super.onSaveInstanceState(outState);
	}
	
	private void onSaveState(Bundle outState){
		// Keeps the path of a photo whose camera capture was still pending, so getSaveData can add
		// it back after the activity is recreated.
		if(cameraUtils != null && cameraUtils.file != null){
			filePath  = cameraUtils.file.getPath();
			outState.putString("file_path", filePath);
		}
		String choicesJson=new Gson().toJson(sendObjectChoices);
		outState.putString("send_object_choices", choicesJson);
		saveData();
		outState.putInt("notice_type", noticeType);
		outState.putString("name", choiceObjectText.getText().toString());
		outState.putBoolean("receive_name", isReceiveName);
		outState.putBoolean("send_teacher", isSendTeacher);
		outState.putLong("object_id", objectId);
		outState.putInt("object_type", objectType);
		outState.putString("student_type", studentType);
		outState.putSerializable("data", (Serializable) sendObjectIds);
	}
	
	/**
	 * Restores the bundle written by onSaveState. The sendObjectChoices read here are replaced
	 * right away in onCreate by MyApplication.sendObjectChoices. With no bundle, filePath is
	 * cleared so getSaveData adds no pending photo.
	 */
	@SuppressWarnings("unchecked")
	private void onInstanceState(Bundle instanceState){
		
		if(instanceState != null){
		    filePath = instanceState.getString("file_path");
		    String choicesJson=instanceState.getString("send_object_choices");
			sendObjectChoices=new Gson().fromJson(choicesJson,
					new TypeToken<String[][]>() {
					}.getType());
			maxNum=MyApplication.maxInputLimit;
		    // A missing key yields -1, which createInitView treats as "no type" and leaves the
		    // radio rows unchanged.
		    noticeType = instanceState.getInt("notice_type", -1);
			isReceiveName = instanceState.getBoolean("receive_name", false);
			isSendTeacher = instanceState.getBoolean("send_teacher", false);
			choiceObjectName = instanceState.getString("name");
			objectId = instanceState.getLong("object_id", -1);
			studentType = instanceState.getString("student_type", "-1");
			objectType = instanceState.getInt("object_type", -1);
			sendObjectIds = (List<String>) instanceState.getSerializable("data");
		}else{
			filePath = null;
		}
	}
	
	/**
	 * Order matters here. initView creates the views and the audio fragment that initData writes
	 * into, and initOnClickListner attaches the text watcher and gridVerticalPadding first, so
	 * restored text updates the remaining-character counter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notice);
		onInstanceState(savedInstanceState);
		sendObjectChoices=MyApplication.sendObjectChoices;
		maxNum=MyApplication.maxInputLimit;
		init();
		initView();
		initOnClickListner();
		initData();
	}
	
	private void init() {
		// user stays null when MyApplication.getInstance() returns null, and later token reads
		// depend on it.
		dm = getResources().getDisplayMetrics();
		textColorPress = getResources().getColor(R.color.light_green);
		textColorNormal = getResources().getColor(R.color.light_gray);
		cameraChoices = getResources().getStringArray(R.array.cameras);
		MyApplication myApplication = MyApplication.getInstance();
		if(myApplication != null){
			user = myApplication.getCurrentUser();
		}
		if(homeSchoolFunction == null){
			homeSchoolFunction = new HomeSchoolFunction(this);
		}
	}
	
	/**
	 * Replaces the current draft with a previously sent notice so it can be sent again. If the new
	 * intent has no extras, noticeRecord keeps the record from an earlier intent and that record
	 * is loaded again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			noticeRecord = (NoticeRecordModel) bundle.getSerializable("model");
		}
		// Clears the audio list, rows and index together, and clears images in place so the
		// adapter still holds the same list object.
		audioRecordFragment.getAudioRecords().clear();
		audioLayout.removeAllViews();
		audioViews.clear();
		oldRecordSize = 0;
		imageInfos.clear();
		if(noticeRecord != null){
			String content = noticeRecord.MsgContent;
			String audios = noticeRecord.Audioes;
			String pics = noticeRecord.Pictures;
			// Example: with maxNum 65, an 80-character stored message is cut to its first 65
			// characters before it is shown.
			if(content.length() > maxNum){
				content = content.substring(0, maxNum);
			}
			inputNoticeContent.setText(content);
			String split = "\\|";
			if(!TextUtils.isEmptyString(pics)){
				// Example: "a.jpg|b.jpg" becomes two quoted ImageInfo entries; a single path
				// without "|" is added as it stands.
				if(pics.contains("|")){
					String[] splitPics = pics.split(split);
					for(String path : splitPics){
						new ImageInfo();
						addImageInfo(path);
					}
				}else{
					addImageInfo(pics);
				}
			}
			if(!TextUtils.isEmptyString(audios)){
				if(audios.contains("|")){
					String[] splitAudioTimes = audios.split(split);
					for(String audioTime : splitAudioTimes){
						// Only entries containing "&" are passed on, since addAudioRecord needs
						// both a path and a time part.
						if(audioTime.contains("&")){
							addAudioRecord(audioTime);
						}
					}
				}else if(audios.contains("&")){
					addAudioRecord(audios);
				}
			}
		}
		createInitView();
		super.onNewIntent(intent);
	}
	
	private void initData(){
		getSaveData();
		createInitView();
	}
	
	/**
	 * Re-renders images, audio rows, recipient label and radio state from the current fields.
	 * Setting oldRecordSize to i before each showAudio call gives exactly one row per record: with
	 * 3 records, indexes 0, 1 and 2 each get a row and oldRecordSize ends at 3.
	 */
	private void createInitView(){
		showImage();
		int size = audioRecordFragment.getAudioRecords().size();
		for (int i = 0; i < size; i++) {
			oldRecordSize = i;
			showAudio();
		}
		if(!android.text.TextUtils.isEmpty(choiceObjectName)){
			choiceObjectText.setText(choiceObjectName);
		}
		if(noticeType != -1){
			changeRadio();
		}
	}
	
	/**
	 * Expects "path&&seconds", for example "x.amr&&12" gives path "x.amr" and time 12. The record
	 * is marked quoted, and servicePath keeps the whole joined string so sendMessage can send it
	 * back unchanged.
	 */
	private void addAudioRecord(String audios){
		String[] splitAudios = audios.split(PATH_MONTAGE_TIME);
		String audio = splitAudios[0];
		String time = splitAudios[1];
		AudioRecordModel audioRecord = new AudioRecordModel();
		audioRecord.setPath(audio);
		audioRecord.setQuote(true);
		audioRecord.setTime(Integer.parseInt(time));
		audioRecord.setServicePath(audios);
		audioRecordFragment.getAudioRecords().add(audioRecord);
	}
	
	/**
	 * Builds an already-uploaded, quoted picture. Display paths get the server prefix, and
	 * servicePath keeps the relative path that sendMessage joins.
	 */
	private void addImageInfo(String path){
		ImageInfo imageinfo = new ImageInfo();
		imageinfo.setServicePath(path);
		imageinfo.setQuote(true);
		imageinfo.setPath(UrlConst.SEND_NOTICE_PICTURE_PRE + path);
		imageinfo.setBigPath(UrlConst.SEND_NOTICE_PICTURE_PRE + path);
		imageinfo.setUpload(true);
		imageInfos.add(imageinfo);
	}
	
	/**
	 * Binds views and creates the audio-record fragment. The scroll height is read after a 100 ms
	 * delay because a view has no height before its first layout pass; shrinkFix does nothing
	 * while scrollHeight is still 0.
	 */
	private void initView(){
		titler = (MyTitler) findViewById(R.id.title_send_ontice);
		titler.setTextViewText(getResources().getString(R.string.publish_message));
		titler.setOnBackListener(this);
		inputNoticeContent = (EditText) findViewById(R.id.input_send_notice_content);
		inputNoticeContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowAudioRecord){
					showAudioRecord(false);
				}
			}
		});
		hasNum = (TextView) findViewById(R.id.has_num);
		hasNum.setText("还可输入:" + maxNum + "字");
		choiceObjectText= (TextView) findViewById(R.id.send_notice_choice_object_text);
		audioLayout = (LinearLayout) findViewById(R.id.audio_layout);
		audioRecordLayout = (LinearLayout) findViewById(R.id.audio_record_layout);
		audioRecordArrow= (ImageView) findViewById(R.id.audio_record_arrow);
		audioRecordButton = (ImageView) findViewById(R.id.audio_record_button);
		imageLayout= (LinearLayout) findViewById(R.id.image_layout);
		noticeImageGrid= (GridView) findViewById(R.id.notice_image_grid);
		choiceObjectRight= (ImageView) findViewById(R.id.send_notice_choice_object_text_right);
		choiceObjectRightClear = (ImageView) findViewById(R.id.send_notice_choice_object_text_right_clear);
		sendNoticeRadio = (TextView) findViewById(R.id.radio_type_notice);
		sendHomeworkRadio = (TextView) findViewById(R.id.radio_type_homework);
		sendBlessingRadio = (TextView) findViewById(R.id.radio_type_blessing);
		sendPreferenceRadio = (TextView) findViewById(R.id.radio_type_preference);
		sendNotice = (TextView) findViewById(R.id.send_notice);
		fix = findViewById(R.id.fix);
		final View scroll = findViewById(R.id.scroll);
		scroll.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollHeight = scroll.getHeight();
				shrinkFix();
			}
		}, 100);
		audioViews = new ArrayList<View>();
		// Each audio row is 40 dp tall; shrinkFix adds a 10 dp top margin per row.
		audioHeight = dip2px(this, 40);
		showAudioRecordFragment();
	}
	

	//		动态收缩占位符
	private void shrinkFix() {
		// Sizes the filler view to the scroll area minus the image block and the audio rows.
		// Example: scrollHeight 1000 px, imageLayoutHeight 300 and two rows at density 2 (80 + 20
		// px each) give 500 px of filler. A remainder of 100 px or less leaves the filler
		// unchanged.
		int audioMargin = dip2px(this, 10);
		int extraHeight = imageLayoutHeight + audioViews.size() * (audioHeight + audioMargin);
		if(scrollHeight - extraHeight > minHeight){
			int fixHeight = scrollHeight - extraHeight;
			if(fixLayoutParams == null){
				fixLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fixHeight);
			}else{
				fixLayoutParams.height = fixHeight;
			}
			fix.setLayoutParams(fixLayoutParams);
		}
	}
	
	/**
	 * Recolours a checkbox-style label and swaps its checked or unchecked drawable.
	 */
	private void changeTextView(TextView textView, boolean isSelected ){
		if(isSelected){
			ViewTool.setTextColorDrawable(textView, textColorPress, R.drawable.check_yes);
		}else{
			ViewTool.setTextColorDrawable(textView, textColorNormal, R.drawable.check_un);
		}
	}
	
	//		初始化监听器
	private void initOnClickListner() {
		// Registers the click targets; gridVerticalPadding is set here so shrinkGrid has it before
		// images are first shown.
		findViewById(R.id.send_recorde).setOnClickListener(this);
		findViewById(R.id.send_notice_choice_object).setOnClickListener(this);
		findViewById(R.id.send_notice_image).setOnClickListener(this);
		findViewById(R.id.send_notice_voice).setOnClickListener(this);
		findViewById(R.id.send_notice).setOnClickListener(this);
		findViewById(R.id.radio_type_notice_layout).setOnClickListener(this);
		findViewById(R.id.radio_type_homework_layout).setOnClickListener(this);
		findViewById(R.id.radio_type_blessing_layout).setOnClickListener(this);
		findViewById(R.id.radio_type_preference_layout).setOnClickListener(this);
		findViewById(R.id.receive_name_check).setOnClickListener(checkListener);
		findViewById(R.id.send_teacher_check).setOnClickListener(checkListener);
		choiceObjectRightClear.setOnClickListener(this);
		audioRecordArrow.setOnClickListener(this);
		inputNoticeContent.addTextChangedListener(textWatcher);
		gridVerticalPadding = dip2px(this, 20);
		noticeImageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter shows an extra "add" cell at index size while fewer than four images
				// exist. Example: with 2 images, position 2 opens the picker and positions 0 and 1
				// open the preview.
				int size = imageInfos.size();
				if(size < IMAGE_MAX_SIZE && size == position){
					showChoiceImage();
				}else{
					intentImageShow(position);
				}
			}
		});
	}
	
	/**
	 * Each tap flips the matching flag and redraws that view's checked state; both flags are sent
	 * as "1"/"0" by sendMessage.
	 */
	OnClickListener checkListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.receive_name_check){
				isReceiveName =!isReceiveName;
				changeTextView((TextView)v, isReceiveName);
			}else if(v.getId() == R.id.send_teacher_check){
				isSendTeacher = !isSendTeacher;
				changeTextView((TextView)v, isSendTeacher);
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		// Keeps the text at most maxNum characters by deleting the characters typed just before
		// the cursor. Example: maxNum 65, 70 characters with the cursor at 40 gives moreLength 30
		// and delete(35, 40), leaving 65. A cursor at 0 counts as the end, so delete(65, 70). The
		// delete re-enters this method with a legal length, which updates the counter.
		@Override
		public void afterTextChanged(Editable s) {
			int nowLength = s.length();
			if(nowLength <= maxNum){
				hasNum.setText("还可输入:" + (maxNum - nowLength) + "字");
			}else{
				int selectionEnd = (inputNoticeContent.getSelectionEnd() == 0) ? nowLength : inputNoticeContent.getSelectionEnd();
				int moreLength = 0;
				if(nowLength > selectionEnd){
					moreLength = nowLength - selectionEnd;
				}
				s.delete(maxNum - moreLength, selectionEnd);
			}
		}
	};
	
	/**
	 * Item width is (screen width − spacing dp × (num − 1) − left − right) / num. Example: 1080 px
	 * at density 3 with spacing 5 and num 3 gives (1080 − 30) / 3 = 350.
	 */
	public  int reckonItemWidth( Context context , int spacing ,int num , int left , int right){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int widthSize = dm.widthPixels;	
		int spacingSize = reckonSpacing(context , spacing , num);
		return (widthSize - spacingSize - left - right) /num ;
	}
	
	public  int reckonSpacing( Context context , int spacing ,int num){
		return dip2px(context, spacing) * (num -1);
	}
	
	/**
	 * Rounds to the nearest pixel, e.g. 40 dp at density 2.75 gives 110.5 and then 110; a null
	 * context returns the dp value unchanged.
	 */
	public  int dip2px(Context context, float dpValue) {
		if(context == null){
			return (int) dpValue;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Dispatches by view id. The type rows store 11, 8, 9 or 10 and let changeRadio redraw. The
	 * clear icon empties both the label and sendObjectIds.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.send_recorde){						// 发送录记
			startToSendRecorde();
		}else if (id==R.id.send_notice_choice_object) {	// 选择对象
			hideInputMethod();
			startToChoiceSendObject();
		}else if(id==R.id.send_notice_image){			// 图片
			if(imageInfos.size() >= IMAGE_MAX_SIZE){
				Toast.makeText(this, "你最多选择"+IMAGE_MAX_SIZE+"张照片", Toast.LENGTH_SHORT).show();
			}else{
				showChoiceImage();
			}
		}else if (id==R.id.send_notice_voice) {
			isShowAudioRecord = !isShowAudioRecord;
			showAudioRecord(isShowAudioRecord);
		} else if (id==R.id.audio_record_arrow) {
			showAudioRecord(false);
		}else if (id == R.id.send_notice) {
			sendMessage();	//			发送消息
		}else if (id == R.id.send_notice_choice_object_text_right_clear) {
			choiceObjectText.setText("");
			sendObjectIds.clear();
			updateChoiceObjectText();
		}else if (id == R.id.radio_type_notice_layout) {
			noticeType = 11;
			changeRadio();
		}else if (id == R.id.radio_type_homework_layout) {
			noticeType = 8;
			changeRadio();
		}else if (id == R.id.radio_type_blessing_layout) {
			noticeType = 9;
			changeRadio();
		}else if (id == R.id.radio_type_preference_layout) {
			noticeType = 10;
			changeRadio();
		}
	}
	
	/**
	 * Resets all four rows to unselected and then highlights the one for noticeType. For 9 and 10
	 * the row is highlighted but the stored type becomes 11, so 11 is what gets sent.
	 */
	private void changeRadio() {
		ViewTool.setTextColorDrawable(sendNoticeRadio, textColorNormal, R.drawable.radio_un);
		ViewTool.setTextColorDrawable(sendHomeworkRadio, textColorNormal, R.drawable.radio_un);
		ViewTool.setTextColorDrawable(sendBlessingRadio, textColorNormal, R.drawable.radio_un);
		ViewTool.setTextColorDrawable(sendPreferenceRadio, textColorNormal, R.drawable.radio_un);
		
		if(noticeType == 11){
			ViewTool.setTextColorDrawable(sendNoticeRadio, textColorPress, R.drawable.radio_yes);
		}else if(noticeType == 8){
			ViewTool.setTextColorDrawable(sendHomeworkRadio, textColorPress, R.drawable.radio_yes);
		}else if(noticeType == 9){
			noticeType = 11;
			ViewTool.setTextColorDrawable(sendBlessingRadio, textColorPress, R.drawable.radio_yes);
		}else if(noticeType == 10){
			noticeType = 11;
			ViewTool.setTextColorDrawable(sendPreferenceRadio, textColorPress, R.drawable.radio_yes);
		}
	}

	/**
	 * Called from onClick, so the 100 ms sleep blocks the UI thread before the recipient dialog
	 * opens.
	 */
	private void hideInputMethod() {
		// 阻塞线程等待键盘隐藏
		Tools.hideInputMethod(this);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks in order: type chosen, recipients present, network up, and some content. Text-only,
	 * image-only or audio-only notices pass, and an empty text gets a generated message naming the
	 * user.
	 */
	private void sendMessage() {								//		发送数据
		// sendType: 1流量; 2短信
		if(noticeType == -1){
			showToast("请选择通知类型");
			return;
		}else if(sendObjectIds.size() == 0){
			showToast("请选择发送对象");
			return;
		}
		String content=inputNoticeContent.getText().toString();
		//        未联网则提示
		if(NetWorkTool.isNetConnected(this)){
			String sendType = "1";
			if(isSendSMS)
			{
				sendType = "2";
			}

			String isPublishToClassMaster="0";
			if(isSendTeacher)
			{
				isPublishToClassMaster="1";
			}
			String isSendName="0";
			if(isReceiveName)
			{
				isSendName="1";
			}			
			
			// Joins the picture and audio service paths with "|", e.g. two images give "p1|p2";
			// empty lists leave "".
			String pictures = "";
			for (ImageInfo imageInfo : imageInfos) {
				if(TextUtils.isEmptyString(pictures)){
					pictures = imageInfo.getServicePath();
				}else{
					pictures = pictures + PATH_MONTAGE_PATH + imageInfo.getServicePath();
				}
			}
			
			String audioes = "";
			for (AudioRecordModel audioRecord : audioRecordFragment.getAudioRecords()) {
				if(TextUtils.isEmptyString(audioes)){
					audioes = audioRecord.getServicePath();
				}else{
					audioes = audioes + PATH_MONTAGE_PATH + audioRecord.getServicePath();
				}
			}
			if(!TextUtils.isEmptyString(pictures) || !TextUtils.isEmptyString(audioes) || !TextUtils.isEmptyString(content)){
				if(TextUtils.isEmptyString(content)){
					content = user.getUsername() + "老师给你发了一条图片（语音）信息，请在客户端查收";
				}
				if(user!=null){
					String token = user.getToken();
					// isSend and the disabled button stop repeated taps until noticeCallBack runs.
					if(!isSend){
						isSend = true;
						setSendNoticeParams(false, R.drawable.shape_plain);
						RoundDialog.showRoundProcessDialog(this);
						// objectType picks the send call. Class sends also pass studentType,
						// member sends pass objectId, and teacher targets force type 11 before
						// sending.
						if(objectType == ObjectType.TYPE_CLASS){
							homeSchoolFunction.sendClassNotice(token, content, sendObjectIds, String.valueOf(noticeType), isSendName, sendType,isPublishToClassMaster,studentType,audioes,pictures,noticeCallBack);
						}else if(objectType == ObjectType.TYPE_CLASS_MEMBER) {
							homeSchoolFunction.sendClassMemberNotice(token, content, String.valueOf(objectId), sendObjectIds, String.valueOf(noticeType), isSendName, sendType,isPublishToClassMaster,audioes,pictures,noticeCallBack);
						}else if(objectType == ObjectType.TYPE_GROUP){
							homeSchoolFunction.sendGroupNotice(token, content, sendObjectIds,String.valueOf(noticeType),isSendName, sendType,audioes,pictures,noticeCallBack);
						}else if(objectType == ObjectType.TYPE_GROUP_MEMBER){
							homeSchoolFunction.sendGroupMemberNotice(token, content, String.valueOf(objectId), sendObjectIds,String.valueOf(noticeType), isSendName, sendType,audioes,pictures,noticeCallBack);
						}else if(objectType == ObjectType.TYPE_TEACHER || objectType ==ObjectType.TYPE_TEACHER_MEMBER) {// 发送老师
							noticeType = 11;
							homeSchoolFunction.sendTeacherNotice(token, content, sendObjectIds, String.valueOf(noticeType), isSendName, sendType, audioes, pictures, noticeCallBack);
						}
					}
				}
			}else{
				showToast("发送内容不能为空,请编辑发送内容");
				return;
			}
		}else{
			showToast("网络未连接,请检查网络连接");
		} 
	}
	
	/**
	 * The padding is reapplied after the background change because a new background drawable can
	 * replace the view's padding.
	 */
	private void setSendNoticeParams(boolean enable,int id){
		sendNotice.setEnabled(enable);
		sendNotice.setBackgroundResource(id);
		int paddingLeftRight = DipAndPx.dip2px(this, 20);
		int paddingTopBottom = DipAndPx.dip2px(this, 8);
		sendNotice.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
	}
	
	RequestResultCallBack noticeCallBack = new RequestResultCallBack() {
		
		// Runs once per send request. It closes the progress dialog, releases the send guard and
		// re-enables the button on every path. A parse exception toasts a generic failure, a false
		// result shows the server message, and a true result resets the form through sendSuccess.
		@Override
		public void onResult(int action, Object result) {
			RoundDialog.cancelRoundDialog();
			isSend = false;
			ResultModel model = null;
			try {
				model = JasonParsons.parseToObject((String)result, ResultModel.class);
			} catch (Exception e) {
				showToast("发送失败");
				e.printStackTrace();
			}
			if(model != null){
				if(model.isResult())
				{
					sendSuccess();
				}else{
					showToast(""+model.getMessage());
				}
			}
			setSendNoticeParams(true, R.drawable.selector_login_button);
		}
	};
	
	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Keeps isShowAudioRecord in step with the visibility of the record panel and its arrow.
	 */
	private void showAudioRecord(boolean bool){
		isShowAudioRecord = bool;
		audioRecordLayout.setVisibility(bool ? View.VISIBLE : View.GONE);
		audioRecordArrow.setVisibility(bool ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Hides the panel if it is visible; otherwise shows it only when isShowAudioRecord is already
	 * set.
	 */
	private void showHideAudioRecord(){
		if(audioRecordLayout.getVisibility() == View.VISIBLE){
			audioRecordLayout.setVisibility(View.GONE);
			audioRecordArrow.setVisibility(View.GONE);
			isShowAudioRecord = false;
		}else{
			if(isShowAudioRecord){
				audioRecordLayout.setVisibility(View.VISIBLE);
				audioRecordArrow.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The dialog is 90% of the screen width, and the clicked item's id, not its position, picks
	 * the chooser activity.
	 */
	private void showChoiceDialog(String[][] choiceObject) {
		// 选择对象
		if(choiceObject == null || choiceObject.length == 0){
			showToast("没有选择对象的权限!");
		}else{
			ChoiceDialog choiceDialog = new NoticeObjectChoiceDialog(this, choiceObject);
			choiceDialog.setWidth((int)(dm.widthPixels * 0.9));
			choiceDialog.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					choiceSendObject((int)id);
				}
			});
			choiceDialog.showDialog();
		}
	}
	
	public CameraUtils cameraUtils;
	/**
	 * Only the remaining slots are offered to the camera dialog, e.g. with 1 image it may return
	 * up to 3.
	 */
	private void showChoiceImage(){
		if(cameraUtils == null){
			cameraUtils = new CameraUtils(this);
		}
		int imageCheckedCount = IMAGE_MAX_SIZE - imageInfos.size();
		cameraUtils.showCameraDialog(imageCheckedCount, true);
	}
	
	/**
	 * The settings screen returns both flags, which onActivityResult reads under
	 * REQUEST_SENIOR_SETTING.
	 */
	@SuppressWarnings("unused")
	private void startToSetSenior(){//启动设置
		Intent seniorSetting=new Intent(this,SeniorSetting.class);
		seniorSetting.putExtra("receive_name", isReceiveName);
		seniorSetting.putExtra("send_teacher", isSendTeacher);
		startActivityForResult(seniorSetting, REQUEST_SENIOR_SETTING);
	}
	
	private void startToChoiceSendObject(){
		sendObjectChoices=MyApplication.sendObjectChoices;
		if(sendObjectChoices!=null)
		{
			showChoiceDialog(sendObjectChoices);
		}
		else {
			showToast(getString(R.string.no_notice_author));
		}
	}
	
	/**
	 * Maps the dialog item ids to chooser screens: 8002 to classes, 8005 to groups and 8004 to
	 * teachers.
	 */
	private void choiceSendObject(int imgId){
		Class<?> sendNoticeChioce = null;
		if(imgId ==8002){ // 选择的是 班级
			sendNoticeChioce = SendNoticeChoiceClass.class;
		}else if(imgId ==8005){ // 选组
			sendNoticeChioce = SendNoticeChoiceGroup.class;
		}else if(imgId ==8004){// 选择老师
			sendNoticeChioce = SendNoticeChoiceTeacher.class;
		}
		startTo(sendNoticeChioce);
	}
	
	/**
	 * Every chooser reports back under REQUEST_SEND_OBJECT.
	 */
	private void startTo(Class<?> intentClass){
		Intent intent = new Intent(this, intentClass);
		startActivityForResult(intent, REQUEST_SEND_OBJECT);
	} 
	
	private void startToSendRecorde(){
		startActivity(new Intent(this ,SendNoticeRecord.class));
	}

	/**
	 * The preview's list replaces imageInfos only when its size changed, i.e. images were deleted
	 * there. The recipient result resets ids, label, type and object fields, forcing type 11 for a
	 * teacher group and "-1" for an empty studentType.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         if(requestCode == REQUEST_IMAGE_SHOW && data != null){//图片显示
        	 List<ImageInfo> resultImageInfos = (List<ImageInfo>) data.getSerializableExtra("data");
        	 if(resultImageInfos.size() != imageInfos.size()){
        		 imageInfos = resultImageInfos;
        		 updateImagesAdapter();
        	 }
         }else if(requestCode == REQUEST_SENIOR_SETTING && data != null){
        	 isReceiveName = data.getBooleanExtra("receive_name", false);
        	 isSendTeacher = data.getBooleanExtra("send_teacher", false);
         }else if(requestCode == REQUEST_SEND_OBJECT && data != null){
        	 List<String> resultIds = (List<String>) data.getSerializableExtra("data");
        	 sendObjectIds = resultIds;
        	 String resultName = data.getStringExtra("name");
        	 studentType = String.valueOf(data.getIntExtra("student_type", -1));
        	 objectType = data.getIntExtra("object_type", -1);
        	 boolean isTeacherGroup = data.getBooleanExtra("is_teacher_group", false);
        	 if(isTeacherGroup){
        		 noticeType = 11;
        	 }
        	 if(TextUtils.isEmptyString(studentType)){
        		 studentType = "-1";
        	 }
        	 objectId = data.getLongExtra("object_id", -1);
        	 choiceObjectText.setText("已选择 : " + resultName);
        	 updateChoiceObjectText();
         }else if(cameraUtils != null){
        	 cameraUtils.resultCamera(requestCode, resultCode, data,false,callBack);
         }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A non-empty label gets the blue background and the clear icon; an empty one shows the arrow
	 * instead.
	 */
	private void updateChoiceObjectText(){
		if(choiceObjectText != null){
			if(choiceObjectText.getText().length() != 0){
				choiceObjectText.setBackgroundResource(R.drawable.shape_blue);
				showHideChoiceObjectRight(true);
			}else{
				choiceObjectText.setBackgroundResource(R.color.transparent);
				showHideChoiceObjectRight(false);
			}
		}
	}
	
	private void showHideChoiceObjectRight(boolean bool){
		if(bool){
			choiceObjectRightClear.setVisibility(View.VISIBLE);
			choiceObjectRight.setVisibility(View.GONE);
		}else{
			choiceObjectRight.setVisibility(View.VISIBLE);
			choiceObjectRightClear.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Three columns with 5 dp spacing inside imageLayout's horizontal padding.
	 */
	private void reckonItemWidth(){
		itemWidth = ViewTool.reckonItemWidth( this , 5,3, imageLayout.getPaddingLeft(),imageLayout.getPaddingRight()) ;
	}
	
	private void showImage() {
		showCameraAlbumImageAdapter();
	}
	
	/**
	 * The first call builds the adapter on imageInfos with the computed item width and hooks
	 * retryClick. Later calls go through updateImagesAdapter, which also resizes the grid.
	 */
	private void showCameraAlbumImageAdapter(){
		if(cameraAlbumImageAdapter == null){
			reckonItemWidth();
			cameraAlbumImageAdapter = new CameraAlbumImageAdapter(this, imageInfos, itemWidth, IMAGE_MAX_SIZE);
			noticeImageGrid.setAdapter(cameraAlbumImageAdapter);
			int horizontal = DipAndPx.dip2px(this, 5) * 1;
			cameraAlbumImageAdapter.setOnClickListener(retryClick);
		}else{
			updateImagesAdapter();
		}
	}
	
	RequestResultCallBack callBack= new RequestResultCallBack() {

		// The camera returns either one ImageInfo or a collection. Either way the entries are
		// appended and the whole list is handed to uploadImage, whose REQUEST_OK message refreshes
		// the grid.
		@SuppressWarnings("unchecked")
		@Override
		public void onResult(int action, Object result){
			if(result != null){
				if(result instanceof ImageInfo){
					ImageInfo imageInfo = (ImageInfo) result;
					imageInfos.add(imageInfo);
				}else{
					imageInfos.addAll((Collection<? extends ImageInfo>) result);
				}
				uploadImage(imageInfos, null);
			}
		}
	};
	
	/**
	 * Re-submits the whole image list, not just one item.
	 */
	private OnClickListener retryClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			uploadImage(imageInfos, null);
		}
	};
	
	/**
	 * "_del" lets the preview delete images, whose result arrives under REQUEST_IMAGE_SHOW. The
	 * ArrayList cast needs imageInfos to be an ArrayList at runtime.
	 */
	private void intentImageShow(int position) {
		Intent intent = new Intent(this, ImageShowActivity.class);
		intent.putExtra("_del", true);
		intent.putExtra("images", (ArrayList<? extends Serializable>) imageInfos);
		intent.putExtra("position", position);
		startActivityForResult(intent, REQUEST_IMAGE_SHOW);
	}
	
	/**
	 * The grid is resized before shrinkFix because shrinkFix reads the imageLayoutHeight that
	 * shrinkGrid sets.
	 */
	private void updateImagesAdapter(){
		if(cameraAlbumImageAdapter != null){
			cameraAlbumImageAdapter.setList(imageInfos);
			cameraAlbumImageAdapter.notifyDataSetChanged();
			shrinkGrid();		//		动态收缩图片
			shrinkFix();		//		动态收缩占位符
		}
	}
	
//	 动态收缩图片
	void shrinkGrid(){
		// 1–2 images use one row and 3–4 use two; any other count hides the block and zeroes its
		// height. Example: itemWidth 350 and a 5 dp gap at density 3 with 3 images give 2 × 350 +
		// 15 = 715 px, and with 60 px padding imageLayoutHeight is 775.
		int row = 0;
		if(imageInfos.size() == 1 || imageInfos.size() == 2){
			row =1;
		}else if(imageInfos.size() == 3 || imageInfos.size() == 4){
			row = 2;
		}
		if(row == 0){
			imageLayoutHeight = 0;
			imageLayout.setVisibility(View.GONE);
		}else{
			imageLayout.setVisibility(View.VISIBLE);
			int gridGap = dip2px(this, 5);
			gridHeight = row * itemWidth;
			if(row > 1){
				gridHeight = gridHeight + (row - 1)* gridGap;
			}
			if(girdLayoutParams == null){
				girdLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , gridHeight);
			}else{
				girdLayoutParams.height = gridHeight;
			}
			noticeImageGrid.setLayoutParams(girdLayoutParams);
			imageLayoutHeight = gridHeight + gridVerticalPadding;
		}
	}
	
	/**
	 * Adds at most one row, for the record at oldRecordSize, then moves the index to the list
	 * size. Example: size 2 and oldRecordSize 1 add a row for index 1 and set the index to 2;
	 * equal values add nothing.
	 */
	private void showAudio(){
		int size = audioRecordFragment.getAudioRecords().size();
		if(size == 0){
			return;
		}
		AudioRecordModel audioRecordModel = null;
		if(oldRecordSize != size){
			audioRecordModel = audioRecordFragment.getAudioRecords().get(oldRecordSize);
			oldRecordSize = size;
		}
		
		if(audioRecordModel != null){
			final View view = LayoutInflater.from(this).inflate(R.layout.notice_audio_record_item, null);
			LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, audioHeight);
			bodyParams.topMargin = DipAndPx.dip2px(this, 10);
			view.setLayoutParams(bodyParams);
			initAudioView(audioRecordModel,view);
			audioViews.add(view);
			audioLayout.addView(view);
			shrinkFix();
		}
	}
	
	/**
	 * The row's tag holds its record, which both handlers read at click time. Durations show as
	 * minutes and seconds, e.g. 75 gives 1'15" and 42 gives 42".
	 */
	private void initAudioView(final AudioRecordModel audioRecordModel , final View view){
		view.setTag(audioRecordModel);
		TextView audioRecordTimeText = (TextView) view.findViewById(R.id.audio_record_time);
		String time = "";
		int audioRecordTime = audioRecordModel.getTime();
		int seconds = audioRecordTime % 60;
		int minute = audioRecordTime / 60;
		if(minute > 0){
			time = minute + "'";
		}
		time = time  + seconds + "\"";
		audioRecordTimeText.setText(time);
		view.findViewById(R.id.audio_record_open).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioRecordModel audioRecordModel = (AudioRecordModel) view.getTag();
				String url =audioRecordModel.getPath();
				downLoadServiceAudio(view,MessageUtils.getAbsolutePath(url));
			}
		});
		view.findViewById(R.id.audio_record_clear).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops playback if this clip is playing, and deletes the server copy only for
				// clips recorded here, not quoted ones. It then removes the local file, row and
				// record, and decrements oldRecordSize to keep the index aligned.
				final AudioRecordModel audioRecordModel = (AudioRecordModel) view.getTag();
				String path = audioRecordModel.getPath();
				String playName=MessageUtils.getAudioLocalPath(path);
				if(mediaPlayUtils != null && playName.equals(mediaPlayUtils.getPlayName())){
					stopMedia(view);
				}
				if(!audioRecordModel.isQuote()){	// 删除新上传的录音
					delServiceAudio(path);
				}
				File file = new File(playName);
				if(file.exists()){
					file.delete();
				}
				audioLayout.removeView(view);
				audioViews.remove(view);
				shrinkFix();
				audioRecordFragment.getAudioRecords().remove(audioRecordModel);
				oldRecordSize --;
			}
		});
	}
	
	/**
	 * 下载语音
	 */
	private void downLoadServiceAudio(final View view,String audioUrl){
		// After the download the callback gets the tapped row. If another clip is playing it is
		// stopped and the new one starts; tapping the clip that is playing just stops it.
		DownLoadFile downLoadFile= new DownLoadFile();
		DownLoadFile.downLoadAudioFile(audioUrl, new DownLoadFile.MediaCallback() {
			
			@Override
			public void updateVoiceState(boolean isDownSuccess,View audioView) {
				if(isDownSuccess){
					AudioRecordModel audioRecordModel = (AudioRecordModel) audioView.getTag();
					String url =audioRecordModel.getPath();
					String playName=MessageUtils.getAudioLocalPath(url);
					playName=FileUtil.removeSuffix(playName);
					if(mediaPlayUtils != null && mediaPlayUtils.isPlaying()){
						stopMedia(mediaPlayUtils.getAudioView());
						if(!mediaPlayUtils.getPlayName().equals(playName)){
							playMedia(audioView, playName);
						}
					}else{
						playMedia(audioView, playName);
					}
				}else{
					showToast("语音播放失败,请重新播放");
				}
			}
		}, view);
	}
	
	/**
	 * Uses the current user's token; user must be non-null.
	 */
	private void delServiceAudio(String servicePath){
		homeSchoolFunction.delFile(servicePath, user.getToken());
	}
	
	/**
	 * Creates and configures the record fragment once, with 3 clips at most, 2 s minimum and 60 s
	 * maximum. It is placed in the popup container and hidden. Each finished recording with a
	 * non-empty path is passed to uploadAudio.
	 */
	private void showAudioRecordFragment(){
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		if(audioRecordFragment == null){
			audioRecordFragment = new AudioRecordFragment();
			audioRecordFragment.setRecordButton(audioRecordButton);
			audioRecordFragment.setAudioMaxSize(3);
			audioRecordFragment.setMinRecordingTime(2);
			audioRecordFragment.setTip("向上滑动,取消录制");
			audioRecordFragment.setMaxTime(60);
			audioRecordFragment.setCallBack(new DataCallback<AudioRecordModel>() {
				
				@Override
				public void call(AudioRecordModel audioRecordModel) {
					String audioRecordFile = audioRecordModel.getPath();
					if(!TextUtils.isEmptyString(audioRecordFile)){
						uploadAudio(audioRecordModel);
					}
				}
			});
			fragmentTransaction.replace(R.id.rcChat_popup, audioRecordFragment);
		}
		fragmentTransaction.hide(audioRecordFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Offline, the recording is discarded and a toast shown. Online, a worker thread uploads it.
	 * On result 0 the record's path becomes the server path, servicePath becomes "path&&playTime",
	 * and the record is added to the fragment's list before the handler draws its row. The local
	 * file is deleted after both success and failure.
	 */
	private void uploadAudio(final AudioRecordModel audioRecordModel){
		final String voicePath = audioRecordModel.getPath();
		if (!NetWorkTool.isNetConnected(this)) {
			audioRecordFragment.delRecordFile(voicePath);		//		删除本次不成功的录音
			showToast("录制失败,请检查网络连接");
		}else{
			showLoadingDialog(null);
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					String resultStr = UploadUtil.uploadAudioToIMServer(audioRecordModel.getPath(),String.valueOf(audioRecordModel.getTime()),UrlConst.UPLOADTO_IM_SERVICE,MyApplication.getInstance().getCurrentUser().getToken() );
					try {
						UploadFileModel.UploadFileResult resultModel = JasonParsons.parseToObject(resultStr, UploadFileModel.UploadFileResult.class);
						if(resultModel != null){
							if(resultModel.result == 0){
								UploadFileModel uploadFile= resultModel.msg;
								String path=uploadFile.filePath;
								String pathTime=uploadFile.filePath+PATH_MONTAGE_TIME+ uploadFile.playTime;
								audioRecordModel.setPath(path);
								audioRecordModel.setServicePath(pathTime);
								audioRecordFragment.getAudioRecords().add(audioRecordModel);
								handler.sendEmptyMessage(UPLOAD_AUDIO_SUCCESS);
							}else{
								handler.sendMessage(Message.obtain(handler,
										UPLOAD_AUDIO_ERROR,"录制失败,请重新录制"));
							}
						}
					} catch (Exception e) {
						// When the upload reply does not parse as an upload result, it is parsed
						// again as a ResultModel to show the server's message, with a fixed text
						// as the last fallback.
						try {
							ResultModel resultModel = JasonParsons.parseToObject(resultStr, ResultModel.class);
							handler.sendMessage(Message.obtain(handler,
									UPLOAD_AUDIO_ERROR,resultModel.getMsg()));
						} catch (Exception e1) {
							handler.sendMessage(Message.obtain(handler,
									UPLOAD_AUDIO_ERROR,"录制失败,请重新录制"));
						}
					}
					audioRecordFragment.delRecordFile(voicePath);		//		删除本地录音文件
				}
			}).start();
		}
	}
	
	private void uploadError(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 上传
	 */
	private void uploadImage(final List<ImageInfo> uploadImageInfos, final RequestResultCallBack callBack){
		// The upload runs synchronously on a worker thread. REQUEST_OK then moves back to the UI
		// thread to refresh the grid and close the loading dialog.
		showLoadingDialog(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				homeSchoolFunction.uploadImageSync(uploadImageInfos,user.getToken());
				handler.sendEmptyMessage(REQUEST_OK);
			}
		}).start();
	}
	
	/**
	 * Created on the UI thread, so its messages from the upload threads run there and may touch
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == REQUEST_OK){
				showImage();
				dismissLoaingDialog();
			}else if(msg.what == UPLOAD_AUDIO_SUCCESS){
				dismissLoaingDialog();
				showAudio();
			}else if(msg.what == UPLOAD_AUDIO_ERROR){
				dismissLoaingDialog();
				uploadError((String) msg.obj);
			}
			super.handleMessage(msg);
		}
	};
	
/**
 * 语音播放
 */
	private void playMedia(View audioView,String playName){
		// The player is created once and registers its home-key receiver. Every call resets the
		// completion listener so the row the player last used returns to its idle look.
		if(mediaPlayUtils == null){
			mediaPlayUtils = new MediaPlayUtils(this);
			mediaPlayUtils.registerHomeReceiver(this);
		}
		mediaPlayUtils.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				initAudioItemView();
			}
		});
		mediaPlayUtils.setAudioView(audioView);
		mediaPlayUtils.playMedia(playName);
		iconChange(audioView,R.drawable.music_player);
		((TextView) audioView.findViewById(R.id.audio_text)).setText(R.string.audioing);
		changeAudioBackground(audioView,R.color.plain_yellow);
	}
	/**
	 * 语音停止
	 */
	private void stopMedia(View audioView){
		// Requires mediaPlayUtils to exist; the callers check it first.
		mediaPlayUtils.stopMedia();
		iconChange(audioView,R.drawable.solid_white_triangle);
		((TextView)audioView.findViewById(R.id.audio_text)).setText(R.string.click_open_voice);
		changeAudioBackground(audioView,R.color.light_green);
	}
	
	/**
	 * Colours both the row and its open button, which has its own background.
	 */
	private void changeAudioBackground(View view , int background){
		view.setBackgroundColor(this.getResources().getColor(background));
		view.findViewById(R.id.audio_record_open).setBackgroundColor(this.getResources().getColor(background));
	}
	
	private void iconChange(View audioView ,int resId){
		ImageView imageView = (ImageView) audioView.findViewById(R.id.left_arrow);
		imageView.setImageResource(resId);
	}
	
	/**
	 * Each call makes a new dialog and overwrites the field, so dismissLoaingDialog closes only
	 * the most recent one.
	 */
	private void showLoadingDialog(String text){
		loadingDialog = new LoadingDialog(this);
		if(!TextUtils.isEmptyString(text)){
			loadingDialog.setLoadingTip(text);
		}
		loadingDialog.showDialog();
	}
	
	private void dismissLoaingDialog(){
		loadingDialog.dismissDialog();
	}
	
	/**
	 * The draft is saved before the player is stopped and released so it survives into the next
	 * onCreate.
	 */
	@Override
    protected void onDestroy() {
		saveData();
        if(mediaPlayUtils != null){
        	mediaPlayUtils.stopMedia();
        	mediaPlayUtils.unRegisterHomeReceiver(this);
        	mediaPlayUtils.release();
        }
        super.onDestroy();
    }
	
	@Override
	protected void onPause() {
		if(mediaPlayUtils != null){
			mediaPlayUtils.stopMedia();
		}
		super.onPause();
	}
	
	/**
	 * resumeMedia's callback resets the playing row to idle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mediaPlayUtils != null){
			mediaPlayUtils.resumeMedia(this, new RequestResultCallBack() {
				
				@Override
				public void onResult(int action, Object result) {
					initAudioItemView();
				}
			});
		}
	}
	
	/**
	 * Opens the sent-records screen and resets the form. saveData runs after images, audio and
	 * text are cleared, so an empty draft is stored and not restored later.
	 */
	private void sendSuccess(){
		startToSendRecorde();
		isReceiveName = false;
		isSendTeacher = false;
		if(imageInfos != null)
			imageInfos.clear();
		if(audioRecordFragment != null && audioRecordFragment.getAudioRecords() != null)
			audioRecordFragment.getAudioRecords().clear();
		if(inputNoticeContent != null && inputNoticeContent.getText() != null)
			inputNoticeContent.getText().clear();
		saveData();
		noticeType = 11;
		changeRadio();
		if(sendObjectIds != null)
			sendObjectIds.clear();
		if(choiceObjectText != null)
			choiceObjectText.setText("");
		updateChoiceObjectText();
		if(audioLayout != null)
			audioLayout.removeAllViews();
		oldRecordSize = 0;
		updateImagesAdapter();
	}
	
	/**
	 * Stores images, audio records and text under the keys getSaveData reads back. The null checks
	 * let it run before the views or fragment exist.
	 */
	private void saveData(){
		 Map<String, Object> map = new HashMap<String, Object>();
		 map.put("images", imageInfos);
		 map.put("audios", audioRecordFragment == null ? null : audioRecordFragment.getAudioRecords());
		 map.put("content", inputNoticeContent == null ? "" : inputNoticeContent.getText().toString());
		 ShareValueUtils.putSendNoticeData(this, map);
	}
	
	/**
	 * Runs after initView, since it writes into the text field and the fragment's audio list. A
	 * pending camera path is added as a not-yet-uploaded image and then cleared, so it is added
	 * only once.
	 */
	@SuppressWarnings("unchecked")
	private void getSaveData(){
		Map<String, Object> map = (Map<String, Object>) ShareValueUtils.getSendNoticeData(this);
		if(map != null){
			imageInfos = (List<ImageInfo>) map.get("images");
			if(!android.text.TextUtils.isEmpty(filePath)){
				ImageInfo imageInfo = new ImageInfo(filePath);
				imageInfo.setUpload(false);
				imageInfos.add(imageInfo);
				filePath = null;
			}
			audioRecordFragment.getAudioRecords().addAll((List<AudioRecordModel>) map.get("audios"));
			inputNoticeContent.setText((String)map.get("content"));
		}
	}
	
	/**
	 * Resets whichever row the player last used to the idle icon, text and colour.
	 */
	private void initAudioItemView(){
		View iconView = mediaPlayUtils.getAudioView();
		iconChange(iconView,R.drawable.solid_white_triangle);
		((TextView)iconView.findViewById(R.id.audio_text)).setText(R.string.click_open_voice);
		changeAudioBackground(iconView,R.color.light_green);
	}
}
