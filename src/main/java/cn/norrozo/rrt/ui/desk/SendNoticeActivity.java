/*
 * Lets a teacher compose a notice with text, up to four images and recorded audio clips, and send
 * it to a chosen set of recipients. Images come back from the camera utility and audio from an
 * embedded recording fragment; each is uploaded on a worker thread, which reports back through the
 * handler so the grid or the audio rows are redrawn on the main thread. Recipients, notice type
 * and flags are gathered from dialogs and result screens. sendMessage then joins the server paths
 * with "|" and makes one HomeSchoolFunction call chosen by the recipient kind. The draft (images,
 * audio, content) is persisted through ShareValueUtils and reloaded on creation, while transient
 * choices go into the saved-instance bundle.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment;
import cn.norrozo.rrt.ui.widget.MyTitle;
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
import cn.norrozo.rrt.utils.TextUtil;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.UploadUtil;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.GalleryActivity;
import cn.norrozo.rrt.utils.camera.ImageInfo;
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
 * 发送通知
 */

public class SendNoticeActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * Codes the worker threads post to handler: 0 after an image upload pass, 2 or 3 after an
     * audio upload succeeds or fails.
     */
    private final int REQUEST_OK = 0;
    private final int UPLOAD_AUDIO_SUCCESS = 2;
    private final int UPLOAD_AUDIO_ERROR = 3;
    /**
     * Separator between a server audio path and its play time inside a service path, e.g. path "x"
     * with time 12 becomes "x&&12"; addAudioRecord splits on the same text.
     */
    private final String PATH_MONTAGE_TIME = "&&";
    /**
     * Separator between entries of the joined picture and audio lists; the joins and splits below
     * use the literal, and the split escapes it because String.split takes a regex.
     */
    private final String PATH_MONTAGE_PATH = "|";
    /**
     * Request codes matched in onActivityResult; any other code is passed to the camera utility.
     */
    private final int REQUEST_IMAGE_SHOW = 21;
    private final int REQUEST_SENIOR_SETTING = 22;
    private final int REQUEST_SEND_OBJECT = 23;
    private final int CHOICE_DIALOG_TYPE_IMAGE = 1;
    private final int CHOICE_DIALOG_TYPE_OBJECT = 2;

    private MyTitle titler;
    DisplayMetrics dm;
    private EditText inputNoticeContent;
    private TextView hasNum;
    private TextView choiceObjectText;
    LinearLayout audioLayout;
    LinearLayout imageLayout;
    private GridView noticeImageGrid;
    private ImageView choiceObjectRight;
    private ImageView choiceObjectRightClear;
    private ImageView audioRecordArrow;
    private ImageView audioRecordButton;

    private TextView sendNoticeRadio;
    private TextView sendHomeworkRadio;
    private TextView sendBlessingRadio;
    private TextView sendPreferenceRadio;
    private int textColorPress;
    private int textColorNormal;
    View scroll;
    View fix;
    private TextView sendNotice;

    private UserModel user;

    private String filePath;
    private AudioRecordFragment audioRecordFragment; // 录制音频碎片
    private LinearLayout audioRecordLayout; // 存放音频碎片的容器
    private boolean isShowAudioRecord = false;
    /**
     * Length limit enforced by textWatcher; onCreate replaces this default with
     * MyApplication.maxInputLimit.
     */
    private int maxNum = 65;
    private boolean isSendSMS = true;
    /**
     * Selected notice type, sent as a string; 11 by default, and -1 only when a restored bundle
     * lacks it, which sendMessage rejects.
     */
    private int noticeType = 11;
    List<View> audioViews;
    int gridVerticalPadding;
    LinearLayout.LayoutParams fixLayoutParams;
    private LoadingDialog loadingDialog;
    /**
     * Kind of recipient from the choice screen, compared with ObjectType constants in sendMessage;
     * -1 means none chosen yet.
     */
    private int objectType = -1;
    /**
     * Id of the class or group whose members were picked; only the member-level requests send it.
     */
    private long objectId = -1;
    /**
     * Recipient ids from the choice screen; sendMessage refuses to send while this is empty.
     */
    private List<String> sendObjects = new ArrayList<String>();
    /**
     * Rows for the recipient dialog, read again from MyApplication.sendObjectChoices each time the
     * dialog is opened.
     */
    private String[][] sendObjectChoices;
    /** 是否接收家长姓名 */
    private boolean isReceiveName = false;
    /** 是否发送给老师 */
    private boolean isSendTeacher = false;
    private String choiceObjectName; // 已选择对象的显示文字
    private String studentType; // 班级通知使用
    int audioHeight;
    int imageLayoutHeight;
    int pictureHeight;
    LinearLayout.LayoutParams audioLayoutParams;
    private MediaPlayUtils mediaPlayUtils;// 音频播放工具类
    /**
     * Set while a send request is in flight so a second tap returns early; cleared only in
     * noticeCallBack.
     */
    private boolean isSend = false;
    /**
     * Number of audio records already rendered into audioLayout; showAudio uses it as the index of
     * the next record to render.
     */
    private int oldRecordSize; // 录音个数
    /**
     * Scroll view height in pixels, read once after a 100 ms delay; until then it is 0 and
     * shrinkFix leaves the spacer as it is.
     */
    int scrollHeight;
    /**
     * Smallest spacer height in pixels that shrinkFix will apply.
     */
    int minHeight = 100;
    int AUDIO_MAX = 10;
    private HomeSchoolFunction homeSchoolFunction;
    public CameraUtils cameraUtils;
    /**
     * This limit of 4 matches the two-row maximum in shrinkGrid.
     */
    private final int IMAGE_MAX_SIZE = 4;
    /**
     * Images in send order, each carrying the server path used in the joined picture list.
     * getSaveData and onActivityResult replace this reference, which is why the adapter is handed
     * the list again through setList.
     */
    private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
    private String[] cameraChoices;
    private CameraAlbumImageAdapter cameraAlbumImageAdapter;
    /**
     * Pixel width of one grid cell, set by reckonItemWidth and reused by shrinkGrid as the row
     * height.
     */
    private int itemWidth;
    /** 常用设置CheckBox点击监听 */
    View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.receive_name_check) {
                isReceiveName = (isReceiveName ? false : true);
                changeTextView((TextView) view, isReceiveName);
            } else if (view.getId() == R.id.send_teacher_check) {
                isSendTeacher = (isSendTeacher ? false : true);
                changeTextView((TextView) view, isSendTeacher);
            }
        }
    };
    /** 内容输入监听 */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int nowLength = s.length();
            if (nowLength <= maxNum) {
                hasNum.setText("还可输入:"
                        + (maxNum - nowLength) + "字");
            } else {
                // Over the limit, the surplus is removed from the characters that end at the
                // cursor, so text just typed or pasted is trimmed and text after the cursor is
                // kept. With a limit of 65, 70 characters and the cursor at 30, deleteStart is 40
                // and delete(25, 30) drops the five characters before the cursor; with the cursor
                // at the end it is delete(65, 70). The delete fires this watcher again, which then
                // updates the counter.
                int endSelection = inputNoticeContent.getSelectionEnd();
                int deleteStart = 0; // 光标之后的字符数
                // A cursor at 0 is treated as the end of the text, so the tail is cut.
                if (endSelection == 0) {
                    endSelection = nowLength;
                } else if (nowLength > endSelection) {
                    deleteStart = nowLength - endSelection;
                }

                int deleteEnd = endSelection; // 需要删除的结束点
                s.delete(maxNum - deleteStart, deleteEnd);

            }
        }
    };
    /**
     * The title bar's right action opens the send record list.
     */
    MyTitle.ActionCallback actionCallback = new MyTitle.ActionCallback() {

        @Override
        public void onAction() {
            startToSendRecorde();
        }
    };
    
    /** 老师发送通知回调 */
    RequestResultCallBack noticeCallBack = new RequestResultCallBack() {

        @Override
        public void onResult(int type, Object data) {
            // Runs when a send request returns: it clears the in-flight guard, parses the reply,
            // and either resets the form or shows the server's message. The send button is enabled
            // again in every case, including a parse failure.
            cancelLoading();
            isSend = false;
            ResultModel result = null;
            try {
                result = JasonParsons.parseToObject((String) data,
                        ResultModel.class);
            } catch (Exception e) {
                showToast("发送失败");
                e.printStackTrace();
            }
            if (result != null) {
                if (result.isResult()) {
                    sendSuccess();
                } else {
                    showToast("" + result.getMessage());
                }
            }
            setSendNoticeParams(true, R.drawable.selector_login_button);
        }
    };
    /** 图片异步上传图片 callBack */
    RequestResultCallBack callBack = new RequestResultCallBack() {

        @Override
        public void onResult(int type, Object data) {
            // Camera or album results arrive as a single ImageInfo for one photo or a collection
            // for several; either is appended, and the whole list goes to uploadImage, whose
            // worker thread redraws the grid when it finishes.
            if (data != null) {
                if (data instanceof ImageInfo) {
                    ImageInfo imageInfo = (ImageInfo) data;
                    imageInfos.add(imageInfo);
                } else {
                    imageInfos.addAll((Collection<ImageInfo>) data);
                }
                uploadImage(imageInfos, null);

            }
        }
    };

    /**
     * Retry listener given to the adapter; it runs the upload again over the whole image list.
     */
    private View.OnClickListener retryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            uploadImage(imageInfos, null);
        }
    };
    /**
     * Created on the main thread, so messages posted by the upload threads are handled there,
     * where views may be touched. REQUEST_OK redraws the grid, UPLOAD_AUDIO_SUCCESS closes the
     * fragment's dialog and renders the newly added record, and UPLOAD_AUDIO_ERROR shows the text
     * carried in msg.obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_OK) {
                showImage();
                dismissLoaingDialog();
            } else if (msg.what == UPLOAD_AUDIO_SUCCESS) {
                dismissLoaingDialog();
                audioRecordFragment.closeDialog();
                showAudio();
            } else if (msg.what == UPLOAD_AUDIO_ERROR) {
                dismissLoaingDialog();
                uploadError((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    };


    /**
     * 保存当前数据
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        onSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    private void onSaveState(Bundle outState) {
        // A camera capture in progress keeps its target file here, so the path survives a restart
        // and getSaveData can add it back as an image that is not yet uploaded.
        if (cameraUtils != null && cameraUtils.file != null) {
            filePath = cameraUtils.file.getPath();
            outState.putString("file_path", filePath);
        }
        String choicesJson = new Gson().toJson(sendObjectChoices);
        outState.putString("send_object_choices", choicesJson);
        // The draft itself (content, images, audio) is persisted through saveData rather than this
        // bundle.
        saveData();
        outState.putInt("notice_type", noticeType);
        outState.putString("name", choiceObjectText.getText().toString());
        outState.putBoolean("receive_name", isReceiveName);
        outState.putBoolean("send_teacher", isSendTeacher);
        outState.putLong("object_id", objectId);
        outState.putInt("object_type", objectType);
        outState.putString("student_type", studentType);
        outState.putSerializable("data", (Serializable) sendObjects);
    }

    /**
     * 恢复数据
     *
     * @param instanceState
     */
    private void onInstanceState(Bundle instanceState) {
        if (instanceState != null) {
            filePath = instanceState.getString("file_path");
            sendObjectChoices = new Gson().fromJson(instanceState.getString("send_object_choices"), new TypeToken<String[][]>() {
            }.getType());
            maxNum = MyApplication.maxInputLimit;
            // A missing type comes back as -1, which makes createInitView skip changeRadio and
            // makes sendMessage refuse until a type is picked.
            noticeType = instanceState.getInt("notice_type", -1);

            isReceiveName = instanceState.getBoolean("receive_name", false);
            isSendTeacher = instanceState.getBoolean("send_teacher", false);
            choiceObjectName = instanceState.getString("name");
            objectId = instanceState.getLong("object_id", -1);
            studentType = instanceState.getString("student_type", "-1");
            objectType = instanceState.getInt("object_type", -1);
            sendObjects = (List<String>) instanceState.getSerializable("data");
        } else {
            // A fresh start clears filePath so no earlier camera file is attached.
            filePath = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notice);
        // The order matters: restore first so filePath and the choices exist, then init for
        // resources and the user, initView for the views and the recording fragment, the
        // listeners, and last initData, which writes the draft into views and a fragment that must
        // already exist.
        onInstanceState(savedInstanceState);
        // Read after restoring, so these application values replace the ones just read from the
        // bundle.
        sendObjectChoices = MyApplication.sendObjectChoices;
        maxNum = MyApplication.maxInputLimit;
        init();
        initView();
        initOnClickListner();
        initData();
    }

    /**
     * Loads colors and camera choice labels, reads the current user (user stays null when the
     * application instance is null) and creates the business helper once.
     */
    private void init() {
        dm = getResources().getDisplayMetrics();
        textColorPress = getResources().getColor(R.color.light_green);
        textColorNormal = getResources().getColor(R.color.light_gray);
        cameraChoices = getResources().getStringArray(R.array.cameras);
        MyApplication myApplication = MyApplication.getInstance();
        if (myApplication != null) {
            user = myApplication.getCurrentUser();
        }
        if (homeSchoolFunction == null) {
            homeSchoolFunction = new HomeSchoolFunction(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the draft with a record delivered in the "model" extra. The current audio and
        // image lists are cleared before the check, so they end up empty even when no model
        // arrives; createInitView then rebuilds the screen.
        Bundle bundle = intent.getExtras();
        NoticeRecordModel model = null;
        if (bundle != null) {
            model = (NoticeRecordModel) bundle.getSerializable("model");
        }
        audioRecordFragment.getAudioRecords().clear();
        imageInfos.clear();
        if (model != null) {
            String content = model.MsgContent;
            String audioes = model.Audioes; // 音频路径
            String pictures = model.Pictures; // 图片路径
            // Content longer than the current limit is cut to maxNum characters, so textWatcher
            // has nothing to trim.
            if (content.length() > maxNum) {
                content = content.substring(0, maxNum);
            }
            inputNoticeContent.setText(content);
            // Escaped because String.split takes a regular expression, in which a bare "|" matches
            // the empty string.
            String split = "\\|";
            if (!TextUtil.isEmptyString(pictures)) {
                if (pictures.contains("|")) {
                    String[] picturesSplits = pictures.split(split);
                    int  length = picturesSplits.length;
                    for (int i=0; i<length; i++) {
                        new ImageInfo();
                        String path = picturesSplits[i];
                        addImageInfo(path);
                    }
                } else {
                    addImageInfo(pictures);
                }
            }
            if (!TextUtil.isEmptyString(audioes)) {
                if (audioes.contains("|")) {
                    String[] audioSplits = audioes.split(split);
                    int length = audioSplits.length;
                    for (int i = 0; i < length; i++) {
                        String audio = audioSplits[i];
                        // Only entries containing "&" are taken, since addAudioRecord expects the
                        // "path&&time" form.
                        if (audio.contains("&")) {
                            addAudioRecord(audio);
                        }
                    }
                } else {
                    if (audioes.contains("&")) {
                        addAudioRecord(audioes);
                    }
                }
            }

        }
        createInitView();
        super.onNewIntent(intent);
    }

    /**
     * Runs only from onCreate, after initView has created audioRecordFragment and
     * inputNoticeContent, which getSaveData writes into.
     */
    private void initData() {
        getSaveData();
        createInitView();
    }

    /** 选择内容初始化展示 */
    private void createInitView() {

        showImage();
        // Existing rows are dropped first so that no record is drawn twice.
        audioViews.clear();
        audioLayout.removeAllViews();
        int size = audioRecordFragment.getAudioRecords().size();
        oldRecordSize = 0;
        // Each pass sets oldRecordSize to i, so showAudio renders record i and then moves the
        // counter to the list size. With three records the passes render indices 0, 1 and 2 and
        // leave oldRecordSize at 3.
        for (int i=0;i<size;i++) {
            oldRecordSize = i;
            showAudio();
        }
        if (!TextUtils.isEmpty(choiceObjectName)) {
            choiceObjectText.setText(choiceObjectName);
        }
        // -1 means no type was restored, so the radios keep their layout state.
        if (noticeType != -1) {
            changeRadio();
        }
    }

    /**
     * 添加音频碎片
     */
    private void addAudioRecord(String path) {
        // Takes an entry of the form "path&&time": "x&&12" gives path "x" and time 12. The whole
        // entry is kept as the service path, so sending again reproduces the same string. Quote
        // marks the clip as taken from an earlier notice, which stops the delete button from
        // removing its server file.
        String[] pathSplit = path.split("&&");
        String localPath = pathSplit[0];
        String time = pathSplit[1];
        AudioRecordModel audioRecord = new AudioRecordModel();
        audioRecord.setPath(localPath);
        audioRecord.setQuote(true);
        audioRecord.setTime(Integer.parseInt(time));
        audioRecord.setServicePath(path);
        audioRecordFragment.getAudioRecords().add(audioRecord);
    }

    /**
     * 添加imageInfo
     *
     * @param pictureService
     */
    private void addImageInfo(String pictureService) {
        // The server path is kept untouched for sending, while the display paths are built from
        // SEND_NOTICE_PICTURE_PRE after any leading "/" is dropped, so "/p" and "p" give the same
        // URL. The image is marked uploaded and quoted.
        ImageInfo imageinfo = new ImageInfo();
        imageinfo.setServicePath(pictureService);
        imageinfo.setQuote(true);
        if (pictureService.startsWith("/")) {
            pictureService = pictureService.substring(1);
        }
        imageinfo.setPath(UrlConst.SEND_NOTICE_PICTURE_PRE
                + pictureService);
        imageinfo.setBigPath(UrlConst.SEND_NOTICE_PICTURE_PRE
                + pictureService);
        imageinfo.setUpload(true);
        imageInfos.add(imageinfo);
    }

    private void initView() {
        titler = (MyTitle) findViewById(R.id.title_send_ontice);
        titler.setTextViewText(getResources().getString(R.string.app_publish_message));

        titler.setOnBackListener(this);
        titler.setRightAction("发送记录", actionCallback);
        inputNoticeContent = (EditText) findViewById(R.id.input_send_notice_content);
        // Tapping the text field closes the recording bar if it is open.
        inputNoticeContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowAudioRecord) {
                    showAudioRecord(false);
                }
            }
        });
        hasNum = (TextView) findViewById(R.id.has_num);
        hasNum.setText("还可输入:" + maxNum + "字");

        choiceObjectText = (TextView) findViewById(R.id.send_notice_choice_object_text);
        audioLayout = (LinearLayout) findViewById(R.id.audio_layout);
        audioRecordLayout = (LinearLayout) findViewById(R.id.audio_record_layout);
        audioRecordArrow = (ImageView) findViewById(R.id.audio_record_arrow);
        audioRecordButton = (ImageView) findViewById(R.id.audio_record_button);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);
        noticeImageGrid = (GridView) findViewById(R.id.notice_image_grid);
        choiceObjectRight = (ImageView) findViewById(R.id.send_notice_choice_object_text_right);
        choiceObjectRightClear = (ImageView) findViewById(R.id.send_notice_choice_object_text_right_clear);
        sendNoticeRadio = (TextView) findViewById(R.id.radio_type_notice);
        sendHomeworkRadio = (TextView) findViewById(R.id.radio_type_homework);
        sendBlessingRadio = (TextView) findViewById(R.id.radio_type_blessing);
        sendPreferenceRadio = (TextView) findViewById(R.id.radio_type_preference);
        sendNotice = (TextView) findViewById(R.id.send_notice);
        fix = findViewById(R.id.fix);
        final View scroll = findViewById(R.id.scroll);
        // The height is read after a 100 ms delay because it is 0 before the first layout pass;
        // shrinkFix then sizes the spacer.
        scroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollHeight = scroll.getHeight();
                shrinkFix();
            }
        }, 100);
        audioViews = new ArrayList<View>();
        // Row height used both for each audio row in showAudio and in the spacer arithmetic of
        // shrinkFix.
        audioHeight = dip2px(this, 40f);
        // Creates the recording fragment here, so it exists before initData fills its record list.
        showAudioRecordFragment();
    }

    /**
     * Sizes the spacer so that it, the image grid and the audio rows together fill the scroll
     * height; each audio row counts its 40dp height plus its 10dp top margin. At density 3, with a
     * scroll height of 1500, no images and two rows, extra is 2 × (120 + 30) = 300 and the spacer
     * gets 1200. If the remainder is 100 px or less, the spacer keeps its last height.
     */
    private void shrinkFix() {
        int audioMargin = dip2px(this, 10f);
        int extraHeight = imageLayoutHeight + (audioViews.size() * (audioHeight + (audioMargin)));
        if (scrollHeight - extraHeight > minHeight) {
            int fixHeight = scrollHeight - extraHeight;
            if (fixLayoutParams == null) {
                fixLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, fixHeight);
            } else {
                fixLayoutParams.height = fixHeight;
            }
            fix.setLayoutParams(fixLayoutParams);
        }
    }

    /**
     * Applies either the pressed color with the checked icon or the normal color with the
     * unchecked icon, through ViewTool.
     */
    private void changeTextView(TextView textView, boolean isSelected) {
        if (isSelected) {
            ViewTool.setTextColorDrawable(textView, textColorPress, R.drawable.check_yes);
        } else {
            ViewTool.setTextColorDrawable(textView, textColorNormal, R.drawable.check_un);
        }
    }


    private void initOnClickListner() {
        findViewById(R.id.send_notice_choice_object).setOnClickListener(this); // 选择发送对象
        findViewById(R.id.send_notice_image).setOnClickListener(this); // 图片按钮
        findViewById(R.id.send_notice_voice).setOnClickListener(this); // 语音按钮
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
        // 20dp of padding around the grid; shrinkGrid adds it to imageLayoutHeight.
        gridVerticalPadding = dip2px(this, 20f);
        noticeImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While fewer than four images are chosen, the cell at position == size is treated
                // as the add cell and opens the picker; every other cell opens the gallery at that
                // image. At four images every cell opens the gallery.
                int size = imageInfos.size();
                if (size < IMAGE_MAX_SIZE) {
                    if (size == position) {
                        showChoiceImage();
                    } else {
                        intentImageShow(position);
                    }
                } else {
                    intentImageShow(position);
                }
            }
        });
    }

    /**
     * Splits the screen width, less all gaps and both paddings, evenly over the columns; integer
     * division drops any remainder.
     */
    public int reckonItemWidth(Context mContext, int horizontal_Spacing, int columnCount, int ll_padding_left, int ll_padding_right) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        int totalSpacing = reckonSpacing(mContext, horizontal_Spacing, columnCount);
        int gvWidth = mScreenWidth - totalSpacing - ll_padding_left - ll_padding_right;
        // For example, on a 1080px screen with
        // 3 columns, 5dp spacing at density 3 (15px × 2 gaps = 30) and 30px padding on each side,
        // the grid is 990 and each item is 330.
        int itemWidth = gvWidth / columnCount;
        return itemWidth;
    }

    public int reckonSpacing(Context mContext, int horizontal_Spacing, int columnCount) {
        // One gap fewer than there are columns, each horizontal_Spacing dp in pixels; a single
        // column gives 0.
        int gapCount = (columnCount - 1);
        int totalSpacing = dip2px(mContext, horizontal_Spacing) * gapCount;
        return totalSpacing;
    }

    public int dip2px(Context context, float dpValue) {
        // Without a context the dp value is returned unscaled.
        if (context == null) {
            return (int) dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 5dp at density 2.75 is 13.75 + 0.5, truncated to 14.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_notice_choice_object) { // 选择发送对象
            // The keyboard is hidden before the recipient dialog opens.
            hideInputMethod();
            startToChoiceSendObject();
        } else if (id == R.id.send_notice_image) { // 发送图片
            if (imageInfos.size() >= IMAGE_MAX_SIZE) {
                Toast.makeText(this, "你最多选择"+ IMAGE_MAX_SIZE +"张照片", Toast.LENGTH_SHORT).show();
            } else {
                showChoiceImage();
            }
        } else if (id == R.id.send_notice_voice) { // 发送语音
            // The voice button toggles the recording bar; the arrow branch below only closes it.
            isShowAudioRecord = (isShowAudioRecord ? false : true);
            showAudioRecord(isShowAudioRecord);
        } else if (id == R.id.audio_record_arrow) { // 关闭语音工具条
            showAudioRecord(false);
        } else if (id == R.id.send_notice) {
            sendMessage();
        } else if (id == R.id.send_notice_choice_object_text_right_clear) { // 点击右边选择发送对象
            // Clearing the label drops the ids but leaves objectType and objectId; sendMessage
            // still refuses to send until new recipients arrive.
            choiceObjectText.setText("");
            sendObjects.clear();
            updateChoiceObjectText();
        }  else if (id == R.id.radio_type_notice_layout) {
            // Each radio stores its numeric code, and changeRadio restyles all four.
            noticeType = 11;
            changeRadio();
        } else if (id == R.id.radio_type_homework_layout) {
            noticeType =8;
            changeRadio();
        } else if (id == R.id.radio_type_blessing_layout) {
            noticeType = 9;
            changeRadio();
        } else if (id == R.id.radio_type_preference_layout) {
            noticeType =10;
            changeRadio();
        }
    }

    /**
     * Resets all four radios, then highlights the one that matches noticeType. For 9 and 10 that
     * radio is highlighted while noticeType is set to 11, so sendMessage sends 11 in those cases
     * as well.
     */
    private void changeRadio() {
        ViewTool.setTextColorDrawable(sendNoticeRadio, textColorNormal, R.drawable.radio_un);
        ViewTool.setTextColorDrawable(sendHomeworkRadio, textColorNormal, R.drawable.radio_un);
        ViewTool.setTextColorDrawable(sendBlessingRadio, textColorNormal, R.drawable.radio_un);
        ViewTool.setTextColorDrawable(sendPreferenceRadio, textColorNormal, R.drawable.radio_un);
        if (noticeType == 11) {
            ViewTool.setTextColorDrawable(sendNoticeRadio, textColorPress, R.drawable.radio_yes);
        } else if (noticeType == 8) {
            ViewTool.setTextColorDrawable(sendHomeworkRadio, textColorPress, R.drawable.radio_yes);
        } else if (noticeType == 9) {
            noticeType = 11;
            ViewTool.setTextColorDrawable(sendBlessingRadio, textColorPress, R.drawable.radio_yes);
        } else if (noticeType == 10) {
            noticeType = 11;
            ViewTool.setTextColorDrawable(sendPreferenceRadio, textColorPress, R.drawable.radio_yes);
        }
    }

    private void hideInputMethod() {
        Tools.hideInputMethod(SendNoticeActivity.this);
        // The sleep runs on the calling thread, the main thread for the caller here, so the UI
        // pauses for 100 ms after the keyboard is asked to hide.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** 获取输入信息，校验并发送信息 */
    private void sendMessage() {
        // Checks run in this order: type, recipients, network, then empty content. Each failure
        // shows a toast and returns before the button is disabled.
        if (noticeType == -1) { // 通知类型没有选择
            showToast("请选择通知类型");
            return;
        }
        if (sendObjects.size() == 0) {  // 发送对象没有选择
            showToast("请选择发送对象");
            return;
        }
        String content = inputNoticeContent.getText().toString();
        if (!NetWorkTool.isNetConnected(this)) {
            showToast("网络未连接,请检查网络连接");
            return;
        }
        // isSendSMS is never reassigned in this class, so sendType is always "2".
        String sendType = "1";
        if (isSendSMS) {
            sendType = "2";
        }
        String isPublishToClassMaster = "0";
        if (isSendTeacher) {
            isPublishToClassMaster = "1";
        }
        String isSendName = "0";
        if (isReceiveName) {
            isSendName = "1";
        }
        // Joins server paths with "|": images with paths p1 and p2 give "p1|p2", and a single
        // image gives its path alone. Audio entries are joined the same way, each already in
        // "path&&time" form.
        String pictures = "";
        for (ImageInfo imageInfo : imageInfos) {
            if (TextUtil.isEmptyString(pictures)) {
                pictures = imageInfo.getServicePath();
            } else {
                pictures += "|" + imageInfo.getServicePath();
            }
        }
        String audioes = "";
        for (AudioRecordModel audioRecord : audioRecordFragment.getAudioRecords()) {
            if (TextUtil.isEmptyString(audioes)) {
                audioes = audioRecord.getServicePath();
            } else {
                audioes += "|" + audioRecord.getServicePath();
            }
        }
        if (TextUtil.isEmptyString(pictures)
                && TextUtil.isEmptyString(audioes)
                && TextUtil.isEmptyString(content)) {
            showToast("发送内容不能为空,请编辑发送内容");
            return;
        }
        // With only images or audio, a fixed text that names the sender replaces the empty
        // content.
        if (TextUtil.isEmptyString(content)) {
            content = user.getUsername() + "老师给你发了一条图片（语音）信息，请在客户端查收";
        }
        if (user != null) {
            String token = user.getToken();
            // When a request is already running this call does nothing; otherwise the button is
            // disabled and the loading dialog stays up until noticeCallBack runs.
            if (isSend) {
                return;
            }
            isSend = true;
            setSendNoticeParams(false, R.drawable.shape_plain);
            loading();
            // Picks the request by recipient kind. The class and group requests send the chosen
            // ids; the member requests also send objectId. Only the two class requests send the
            // class-master flag, only the class request sends studentType, and teacher recipients
            // force type 11.
            if (objectType == ObjectType.TYPE_CLASS) {
                homeSchoolFunction.sendClassNotice(token,
                        content, sendObjects, String.valueOf(noticeType),
                        isSendName, sendType, isPublishToClassMaster,
                        studentType, audioes, pictures, noticeCallBack);
            } else if (objectType == ObjectType.TYPE_CLASS_MEMBER) {
                homeSchoolFunction.sendClassMemberNotice(token, content,
                        String.valueOf(objectId), sendObjects,  String.valueOf(noticeType),
                        isSendName, sendType, isPublishToClassMaster,
                        audioes, pictures, noticeCallBack);
            } else if (objectType == ObjectType.TYPE_GROUP) {
                homeSchoolFunction.sendGroupNotice(token,
                        content, sendObjects, String.valueOf(noticeType),
                        isSendName, sendType, audioes, pictures,
                        noticeCallBack);
            } else if (objectType == ObjectType.TYPE_GROUP_MEMBER) {
                homeSchoolFunction.sendGroupMemberNotice(token, content,
                        String.valueOf(objectId), sendObjects,String.valueOf(noticeType),
                        isSendName, sendType, audioes, pictures, noticeCallBack);
            } else if (objectType == ObjectType.TYPE_TEACHER
                    || objectType == ObjectType.TYPE_TEACHER_MEMBER) {
                noticeType = 11;
                homeSchoolFunction.sendTeacherNotice(token, content, sendObjects,
                        String.valueOf(noticeType), isSendName, sendType, audioes,
                        pictures, noticeCallBack);
                 }
        }

    }

    /**
     * Padding is set again after the background change because a new background drawable can
     * replace the view's padding: 20dp horizontally and 8dp vertically.
     */
    private void setSendNoticeParams(boolean isEnabled, int resId) {
        sendNotice.setEnabled(isEnabled);
        sendNotice.setBackgroundResource(resId);
        int dp20 = DipAndPx.dip2px(this,20);
        int dp8 = DipAndPx.dip2px(this,8);
        sendNotice.setPadding(dp20,dp8,dp20,dp8);
    }

    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows or hides the recording bar and its close arrow together and keeps isShowAudioRecord in
     * step.
     */
    private void showAudioRecord(boolean isShow) {
        isShowAudioRecord = isShow;
        audioRecordLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        audioRecordArrow.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置录音按钮显示或者隐藏
     */
    private void showHideAudioRecord() {
        // Hides the bar if it is visible; otherwise shows it only when isShowAudioRecord is
        // already true.
        if (audioRecordLayout.getVisibility() == View.VISIBLE) {
            audioRecordLayout.setVisibility(View.GONE);
            audioRecordArrow.setVisibility(View.GONE);
            isShowAudioRecord = false;
        } else {
            if (isShowAudioRecord) {
                audioRecordLayout.setVisibility(View.VISIBLE);
                audioRecordArrow.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * 显示选择对象列表
     */
    private void showChoiceDialog(String[][] choices) {
        // A null or empty array shows a permission toast instead of the dialog. The dialog takes
        // 90% of the screen width and passes the item id, not the position, to choiceSendObject.
        if (choices == null || choices.length == 0) {
            showToast("没有选择对象的权限!");
        } else {
            ChoiceDialog choiceDialog = new NoticeObjectChoiceDialog(this, choices);
            choiceDialog.setWidth((int) (dm.widthPixels * 0.9));
            choiceDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    choiceSendObject((int) id);
                }
            });
            choiceDialog.showDialog();
        }

    }

    private void showChoiceImage() {
        // The camera helper is created on first use, and the dialog is limited to the free slots:
        // one image chosen leaves 3.
        if (cameraUtils == null) {
            cameraUtils = new CameraUtils(activity);
        }
        int imageCheckedCount = IMAGE_MAX_SIZE - imageInfos.size();
        cameraUtils.showCameraDialog(imageCheckedCount, true);
    }

    /**
     * SeniorSetting
     */
    private void startToSetSenior() {
        // Passes the current flags; the screen's reply is read under REQUEST_SENIOR_SETTING.
        Intent intent = new Intent(this, SeniorSetting.class);
        intent.putExtra("receive_name", isReceiveName);
        intent.putExtra("send_teacher", isSendTeacher);
        startActivityForResult(intent, REQUEST_SENIOR_SETTING);
    }

    private void startToChoiceSendObject() {
        // The choices are read again from the application on every open, so later changes there
        // are picked up.
        sendObjectChoices = MyApplication.sendObjectChoices;
        if (sendObjectChoices != null) {
            showChoiceDialog(sendObjectChoices);
        } else {
            showToast(getString(R.string.no_notice_author));
        }
    }

    /**
     * 发送对象
     *
     * @param which
     */
    private void choiceSendObject(int which) {
        // Maps the dialog item id to the screen listing recipients of that kind; its result
        // returns under REQUEST_SEND_OBJECT.
        Class<?> cls = null;
        if (which == 8002) { // 班级通知
            cls = SendNoticeChoiceClass.class;
        } else if (which == 8005) { // 兴趣班通知
            cls = SendNoticeChoiceGroup.class;
        } else if (which == 8004) { // 老师发通知
            cls = SendNoticeChoiceTeacher.class;
        }
        startTo(cls);
    }

    private void startTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, REQUEST_SEND_OBJECT);
    }

    private void startToSendRecorde() {
        startActivity(new Intent(this, SendNoticeRecordActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery opens in delete mode, so its list can differ in size only after deletions;
        // only then is the list replaced and the grid resized.
        if (requestCode == REQUEST_IMAGE_SHOW && data != null) {
            List<ImageInfo> results = (List<ImageInfo>) data.getSerializableExtra("data");
            if (results.size() != imageInfos.size()) {
                imageInfos = results;
                updateImagesAdapter();
            }
        } else if (requestCode == REQUEST_SENIOR_SETTING && data != null) {
            isReceiveName = data.getBooleanExtra("receive_name", false);
            isSendTeacher = data.getBooleanExtra("send_teacher", false);
        } else if (requestCode == REQUEST_SEND_OBJECT && data != null) {
            // A recipient result replaces the ids, kind, student type and object id together. A
            // teacher-group choice forces type 11, and the label gets the "已选择 : " prefix, so
            // updateChoiceObjectText always finds it non-empty.
            sendObjects = (List<String>) data.getSerializableExtra("data");
            String name = data.getStringExtra("name");
            studentType = String.valueOf(data.getIntExtra("student_type", -1));
            objectType = data.getIntExtra("object_type", -1);
            boolean isTeacherGroup = data.getBooleanExtra("is_teacher_group", false);
            if (isTeacherGroup) {
                noticeType = 11;
            }
            if (TextUtil.isEmptyString(studentType)) {
                studentType = "-1";
            }
            objectId = data.getLongExtra("object_id", -1);
            choiceObjectText.setText("已选择 : " + name);
            updateChoiceObjectText();
        } else {
            // Other codes belong to the camera or album, and their results arrive in callBack.
            // After a restart cameraUtils is null here, so a captured photo is recovered only
            // through filePath in getSaveData.
            if (cameraUtils != null) {
                cameraUtils.resultCamera(requestCode, resultCode, data, false, callBack);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据内容是否有值改变值的背景、样式
     */
    private void updateChoiceObjectText() {
        // A non-empty label gets the blue background and the clear icon; an empty one gets a
        // transparent background and the plain arrow.
        if (choiceObjectText != null) {
            if (choiceObjectText.getText().length() != 0) {
                choiceObjectText.setBackgroundResource(R.drawable.shape_blue);
                showHideChoiceObjectRight(true);
            } else {
                choiceObjectText.setBackgroundResource(R.color.transparent);
                showHideChoiceObjectRight(false);
            }
        }

    }

    /**
     * 是否显示选择发送对象右侧图片
     *
     * @param isShowClear
     */
    private void showHideChoiceObjectRight(boolean isShowClear) {
        if (isShowClear) {
            choiceObjectRightClear.setVisibility(View.VISIBLE);
            choiceObjectRight.setVisibility(View.GONE);
        } else {
            choiceObjectRight.setVisibility(View.VISIBLE);
            choiceObjectRightClear.setVisibility(View.GONE);
        }
    }

    /**
     * 计算图片宽度
     */
    private void reckonItemWidth() {
        // Three columns with 5dp gaps inside the image layout's horizontal padding.
        itemWidth = ViewTool.reckonItemWidth(this, 5, 3,
                imageLayout.getPaddingLeft(), imageLayout.getPaddingRight());
    }

    private void showImage() {
        showCameraAlbumImageAdapter();
    }
    /**
     * 用 CameraAlbumImageAdapter 展示图片
     */
    private void showCameraAlbumImageAdapter() {
        // The first call computes the cell width, creates the adapter over the current list and
        // sizes the grid and spacer; later calls only refresh it.
        if (cameraAlbumImageAdapter == null) {
            reckonItemWidth(); // 计算宽度
            cameraAlbumImageAdapter = new CameraAlbumImageAdapter(SendNoticeActivity.this,
                    imageInfos, itemWidth, IMAGE_MAX_SIZE);
            noticeImageGrid.setAdapter(cameraAlbumImageAdapter);
            int marginWidth = DipAndPx.dip2px(this,5);
            int gridHeight = 1 * (marginWidth);
            cameraAlbumImageAdapter.setOnClickListener(retryClick);
            shrinkGrid();
            shrinkFix();
        } else {
            updateImagesAdapter();
        }
    }
    /**
     * 图片展示
     */
    private void intentImageShow(int position) {
        // Opens the gallery at the tapped image, in delete mode, with the whole list; the edited
        // list returns under REQUEST_IMAGE_SHOW.
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra(GalleryActivity.PARAMS_STATUS, GalleryActivity.Status.delete);
        intent.putExtra("images", (ArrayList<ImageInfo>) imageInfos);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_IMAGE_SHOW);
    }
    /**
     * 更新图片的Adapter
     */
    private void updateImagesAdapter() {
        // Does nothing before the adapter exists; setList hands over the current list because
        // imageInfos may have been replaced.
        if (cameraAlbumImageAdapter != null) {
            cameraAlbumImageAdapter.setList(imageInfos);
            cameraAlbumImageAdapter.notifyDataSetChanged();
            shrinkGrid();
            shrinkFix();
        }
    }

    int gridHeight;
    LinearLayout.LayoutParams girdLayoutParams;

    /**
     * 缩小或扩大  图片的高度
     */
    void shrinkGrid() {
        // One or two images take one row and three or four take two; any other count, including 0,
        // hides the layout and sets imageLayoutHeight to 0.
        int rowCount = 0;
        if (imageInfos.size() == 1 || imageInfos.size() == 2) {
            rowCount = 1;
        } else if (imageInfos.size() == 3 || imageInfos.size() == 4) {
            rowCount = 2;
        } else {
            rowCount = 0;
        }
        if (rowCount == 0) {
            imageLayoutHeight = 0;
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            int listVerticalSpacing = dip2px(SendNoticeActivity.this, 5f);
            // Rows are itemWidth tall with 5dp between them: with itemWidth 330 at density 3, two
            // rows give 660 + 15 = 675, and imageLayoutHeight becomes 675 + 60 of padding = 735,
            // which shrinkFix reads.
            gridHeight = itemWidth * rowCount;
            if (rowCount > 1) {
                gridHeight += ((rowCount - 1) * listVerticalSpacing);
            }
            if (girdLayoutParams == null) {
                girdLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        gridHeight);
            } else {
                girdLayoutParams.height = gridHeight;
            }
            noticeImageGrid.setLayoutParams(girdLayoutParams);
            imageLayoutHeight = gridHeight + gridVerticalPadding;

        }

    }

    /**
     * 显示音频
     */
    private void showAudio() {
        // Renders at most one row per call, for the record at index oldRecordSize, then moves
        // oldRecordSize to the list size; when the two are equal nothing is drawn. When an upload
        // adds a third record to two already shown, index 2 is rendered and the counter becomes 3.
        int size = audioRecordFragment.getAudioRecords().size();
        if (size != 0) {
            AudioRecordModel audio = null;
            if (oldRecordSize != size) {
                audio = audioRecordFragment.getAudioRecords().get(oldRecordSize);
                oldRecordSize = size;
            }
            if (audio != null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                final View view = inflater.inflate(R.layout.notice_audio_record_item, null);
                LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        audioHeight);
                // This 40dp height and 10dp top margin are the amounts shrinkFix counts for each
                // row.
                bodyParams.topMargin = DipAndPx.dip2px(this, 10);
                view.setLayoutParams(bodyParams);
                initAudioView(audio, view);
                audioViews.add(view);
                audioLayout.addView(view);
                shrinkFix();
            }
        }



    }

    /**
     * 设置音频内容,并对语音进行监听
     */
    private void initAudioView(final AudioRecordModel model, final View view) {
        // The model is kept in the view's tag so that both listeners read the record tied to this
        // row. The time is split into minutes and seconds: 75 shows as 1'15" and 45 as 45".
        view.setTag(model);
        TextView audioRecordTimeText = (TextView) view.findViewById(R.id.audio_record_time);
        int audioRecordTime = model.getTime();
        int second = audioRecordTime % 60;
        int minute = audioRecordTime / 60;
        String audioRecordTimeString = "";
        if (minute > 0) {
            audioRecordTimeString = minute + "'";
        }
        audioRecordTimeString += second + "\"";
        audioRecordTimeText.setText(audioRecordTimeString);
        view.findViewById(R.id.audio_record_open).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioRecordModel audioRecodeModel = (AudioRecordModel) view.getTag();
                String url = audioRecodeModel.getPath();
                // Playback starts only after the file has been fetched from the absolute URL built
                // from the record's path.
                downLoadServiceAudio(view, MessageUtils.getAbsolutePath(url));
            }
        });
        view.findViewById(R.id.audio_record_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops playback first if this row's file is the one playing. The server copy is
                // deleted only for clips uploaded here, never for quoted ones, and the local
                // cached file is removed. Then the row and the record are dropped, and
                // oldRecordSize goes down by one so it again equals the list size and the next
                // upload renders at the right index.
                AudioRecordModel audioModel = (AudioRecordModel) view.getTag();
                String path = audioModel.getPath();
                String playName = MessageUtils.getAudioLocalPath(path);
                if (mediaPlayUtils != null) {
                    String audioPlayName = mediaPlayUtils.getPlayName();
                    if (playName.equals(audioPlayName)) {
                        stopMedia(view);
                    }
                }
                if (!audioModel.isQuote()) {
                    delServiceAudio(path);
                }
                File file = new File(playName);
                if (file.exists()) {
                    file.delete();
                }
                audioLayout.removeView(view);
                audioViews.remove(view);
                shrinkFix();
                audioRecordFragment.getAudioRecords().remove(audioModel);
                oldRecordSize--;
            }
        });
    }

    private void downLoadServiceAudio(final View view, String url) {
        DownLoadFile downFile = new DownLoadFile();
        downFile.downLoadAudioFile(url, new DownLoadFile.MediaCallback() {
            @Override
            public void updateVoiceState(boolean isSuccess, View v) {
                if (isSuccess) {
                    AudioRecordModel audioRecodeModel = (AudioRecordModel) v.getTag();
                    String url = audioRecodeModel.getPath();
                    String playName = MessageUtils.getAudioLocalPath(url);
                    playName = FileUtil.removeSuffix(playName);
                    if (mediaPlayUtils != null) {
                        // Tapping the row that is playing stops it; tapping another row stops the
                        // current one and starts the new file. With nothing playing, or no player
                        // yet, the file just starts.
                        if (mediaPlayUtils.isPlaying()) {
                            stopMedia(mediaPlayUtils.getAudioView());
                            if (!mediaPlayUtils.getPlayName().equals(playName)) {
                                playMedia(v, playName);
                            }
                        } else {
                            playMedia(v, playName);
                        }
                    } else {
                        playMedia(v, playName);
                    }
                } else {
                    showToast("语音播放失败,请重新播放");
                }
            }
        }, view);
    }

    /**
     * 删除服务器上的音频文件
     */
    private void delServiceAudio(String servicePath) {
        // Uses the current user's token; the request's outcome is not read here.
        homeSchoolFunction.delFile(servicePath, user.getToken());
    }

    private void showAudioRecordFragment() {
        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
        // The fragment is configured only once: at most 3 clips, minimum time 2 and maximum time
        // 60, this screen's record button, and a callback that uploads each finished clip whose
        // path is non-empty.
        if (audioRecordFragment == null) {
            audioRecordFragment = new AudioRecordFragment();
            audioRecordFragment.setRecordButton(audioRecordButton);
            audioRecordFragment.setAudioMaxSize(3);
            audioRecordFragment.setMinRecordingTime(2);
            audioRecordFragment.setTip("向上滑动,取消录制");
            audioRecordFragment.setMaxTime(60);
            audioRecordFragment.setCallBack(new DataCallback<AudioRecordModel>() {

                @Override
                public void call(AudioRecordModel model) {
                    String path = model.getPath();
                    if (!TextUtil.isEmptyString(path)) {
                        uploadAudio(model);
                    }
                }
            });
            fts.replace(R.id.rcChat_popup, audioRecordFragment);
        }
        // The transaction hides the fragment in every case and commits even after state has been
        // saved.
        fts.hide(audioRecordFragment);
        fts.commitAllowingStateLoss();
    }

    /**
     * 上传语音到服务器
     *
     */
    private void uploadAudio(final AudioRecordModel audioRecordModel) {
        final String voicePath = audioRecordModel.getPath();
        // Without a network the local recording is deleted and nothing is uploaded.
        if (!NetWorkTool.isNetConnected(this)) {
            audioRecordFragment.delRecordFile(voicePath);
            showToast("录制失败,请检查网络连接");
        } else {
            showLoadingDialog(null);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Uploads the file with its length and the user's token on a worker thread. On
                    // result 0 the record's path becomes the server path and its service path
                    // becomes path + "&&" + play time ("f" and 8 give "f&&8"). The record joins
                    // the fragment's list only then, so a failed upload never shows a row.
                    String result = UploadUtil.uploadAudioToIMServer(audioRecordModel.getPath(), String.valueOf(audioRecordModel.getTime()),
                            UrlConst.UPLOADTO_IM_SERVICE, MyApplication.getInstance().getCurrentUser().getToken());
                    try {
                        UploadFileModel.UploadFileResult uploadFileResult = JasonParsons.parseToObject(result, UploadFileModel.UploadFileResult.class);
                        if (uploadFileResult != null && uploadFileResult.result == 0) {
                            UploadFileModel ufm = uploadFileResult.msg;
                            String servicePath = ufm.filePath;
                            servicePath += PATH_MONTAGE_TIME + ufm.playTime;
                            audioRecordModel.setPath(ufm.filePath);
                            audioRecordModel.setServicePath(servicePath); // 设置发送服务器的路径
                            // 将语音缓存文件添加到碎片中,用于显示
                            audioRecordFragment.getAudioRecords().add(audioRecordModel);
                            handler.sendEmptyMessage(UPLOAD_AUDIO_SUCCESS);
                        } else {
                            handler.sendMessage(Message.obtain(handler, UPLOAD_AUDIO_ERROR, "录制失败,请重新录制"));
                        }
                    } catch (Exception e) {
                        // A reply that does not parse as an upload result is read again as a plain
                        // result so that its message can be shown; if that fails too, a generic
                        // message is used.
                        try {
                            ResultModel resultModel = JasonParsons.parseToObject(result, ResultModel.class);
                            handler.sendMessage(Message.obtain(handler, UPLOAD_AUDIO_ERROR, resultModel.getMsg()));
                        } catch (Exception e1) {
                            handler.sendMessage(Message.obtain(handler, UPLOAD_AUDIO_ERROR, "录制失败,请重新录制"));
                        }
                    }
                    // The local recording is removed after every attempt, successful or not;
                    // playback later downloads from the server path.
                    audioRecordFragment.delRecordFile(voicePath);
                }
            }).start();
        }
    }

    private void uploadError(String result) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * 上传图片
     *
     * @param imageInfos
     * @param callBack
     */
    private void uploadImage(final List<ImageInfo> imageInfos,
                             final RequestResultCallBack callBack) {
        // Uploads the given list on a worker thread with the user's token, then posts REQUEST_OK
        // so the grid is redrawn and the loading dialog closed on the main thread.
        showLoadingDialog(null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                homeSchoolFunction.uploadImageSync(imageInfos,user.getToken());
                handler.sendEmptyMessage(REQUEST_OK);
            }
        }).start();

    }


    private void playMedia(final View view, String playPath) {
        // The player is created, and its home-key receiver registered, only once; onDestroy
        // releases both. The row switches to the playing icon, text and yellow color, and the
        // completion listener returns it to its idle look.
        if (mediaPlayUtils == null) {
            mediaPlayUtils = new MediaPlayUtils(this);
            mediaPlayUtils.registerHomeReceiver(this);
        }
        mediaPlayUtils.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                initAudioItemView();
            }
        });
        mediaPlayUtils.setAudioView(view);
        mediaPlayUtils.playMedia(playPath);
        iconChange(view, R.drawable.music_player);
        TextView audioText = (TextView) view.findViewById(R.id.audio_text);
        audioText.setText(R.string.audioing);
        changeAudioBackground(view, R.color.plain_yellow);
    }

    /**
     * Function: 停止
     */
    private void stopMedia(View view) {
        // Needs mediaPlayUtils to exist; both callers check it before calling.
        mediaPlayUtils.stopMedia();
        iconChange(view, R.drawable.solid_white_triangle);
        TextView audioText = (TextView) view.findViewById(R.id.audio_text);
        audioText.setText(R.string.click_open_voice);
        changeAudioBackground(view, R.color.light_green);
    }

    private void changeAudioBackground(View view, int color) {
        view.setBackgroundColor(getResources().getColor(color));
        view.findViewById(R.id.audio_record_open).setBackgroundColor(getResources().getColor(color));
    }

    private void iconChange(View view, int id) {
        ImageView leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
        leftArrow.setImageResource(id);
    }

    private void showLoadingDialog(String tip) {
        // Each call creates a new dialog and keeps only the latest one in loadingDialog, which
        // dismissLoaingDialog closes.
        loadingDialog = new LoadingDialog(this);
        if (!TextUtil.isEmptyString(tip)) {
            loadingDialog.setLoadingTip(tip);
        }
        loadingDialog.showDialog();
    }

    private void dismissLoaingDialog() {
        loadingDialog.dismissDialog();
    }


    @Override
    protected void onDestroy() {
        // Persists the draft before teardown, then stops playback, unregisters the receiver and
        // releases the player.
        saveData();
        if (mediaPlayUtils != null) {
            mediaPlayUtils.stopMedia();
            mediaPlayUtils.unRegisterHomeReceiver(this);
            mediaPlayUtils.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mediaPlayUtils != null) {
            // Playback stops whenever the screen leaves the foreground.
            mediaPlayUtils.stopMedia();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayUtils != null) {
            // Lets the player restore its state; the callback returns the row to its idle look.
            mediaPlayUtils.resumeMedia(this, new RequestResultCallBack() {

                @Override
                public void onResult(int type, Object o) {
                    initAudioItemView();
                }
            });
        }
    }


    private void sendSuccess() {
        // Opens the send record list and resets the form: flags, images, audio records and their
        // counter, and content. The now-empty draft is then persisted so it is not reloaded. Type
        // returns to 11, recipients and the label are cleared, and the grid and rows are redrawn
        // empty.
        startToSendRecorde();
        isReceiveName = false;
        isSendTeacher = false;
        if (imageInfos != null) {
            imageInfos.clear();
        }
        if (audioRecordFragment != null && audioRecordFragment.getAudioRecords() != null) {
            audioRecordFragment.getAudioRecords().clear();
            oldRecordSize = 0;
        }
        if (inputNoticeContent != null && inputNoticeContent.getText() != null) {
            inputNoticeContent.getText().clear();
        }
        saveData();
        noticeType = 11;
        changeRadio();
        if (sendObjects != null) {
            sendObjects.clear();
        }
        if (choiceObjectText != null) {
            choiceObjectText.setText("");
        }
        updateChoiceObjectText();
        if (audioLayout != null) {
            audioLayout.removeAllViews();
        }
        updateImagesAdapter();
    }

    private void saveData() {
        // The null guards let this run even when the fragment or the text field does not exist
        // yet; the three keys are the ones getSaveData reads back.
        Map<String, Object> map = new HashMap<>();
        map.put("images", imageInfos);
        map.put("audios", audioRecordFragment == null?null:audioRecordFragment.getAudioRecords());
        map.put("content", inputNoticeContent == null?"":inputNoticeContent.getText().toString());
        ShareValueUtils.putSendNoticeData(this, map);
    }

    private void getSaveData() {
        Map<String,Object> map = (Map<String, Object>) ShareValueUtils.getSendNoticeData(this);
        if (map != null) {
            // Restores the draft lists and text. A camera file path restored from the bundle is
            // appended as an image that is not yet uploaded, then cleared so it is added only
            // once.
            imageInfos = (List<ImageInfo>) map.get("images");
            if (!TextUtils.isEmpty(filePath))
            {
                ImageInfo imageInfo = new ImageInfo(filePath);
                imageInfo.setUpload(false);
                imageInfos.add(imageInfo);
                filePath = null;
            }
            audioRecordFragment.getAudioRecords().addAll((List<AudioRecordModel>)map.get("audios"));
            inputNoticeContent.setText((String)map.get("content"));
        }
    }

    /**
     * Function: 语音播放改变显示
     */
    private void initAudioItemView() {
        // Resets the row last given to the player to its idle icon, text and green color; needs
        // mediaPlayUtils to exist.
        View iconView = mediaPlayUtils.getAudioView();
        iconChange(iconView, R.drawable.solid_white_triangle);
        TextView audioText = (TextView) iconView.findViewById(R.id.audio_text);
        audioText.setText(R.string.click_open_voice);
        changeAudioBackground(iconView, R.color.light_green);
    }
}
