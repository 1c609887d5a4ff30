/*
 * Builds and sends either a school notice (message type 11) or a homework assignment (message type
 * 8) from one screen. The type comes from the intent, or from a NoticeItem being resent. Receivers
 * are chosen in one of two ways: for notices, through a permission-based role dialog and
 * NoticeAcceptorListActivity; for homework, through a subject and ClassChooseActivity. The picks
 * come back in onActivityResult and are turned by fillTags into tag views, together with the
 * persons and classIds lists. Text, up to four images, up to three recorded audio clips and one
 * document are collected. On send, prepareReceiverss, prepareSubmit, prepareFileUris,
 * assembleFiles and createNewItem run in that order, uploading files first and then posting a
 * NoticeInput, with the shared submit object carrying text, feedback type and file strings between
 * steps.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ImageInputAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.AudioRecordModel;
import cn.norrozo.rrt.data.bean.NewTeacherPermission;
import cn.norrozo.rrt.data.bean.NoticeClass;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.data.bean.Subject;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.data.transfer.UploadItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog;
import cn.norrozo.rrt.utils.AudioPlayer;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works in one of two modes, notification or homework; nearly every step branches on those two
 * flags, and on role for choosing the endpoint and the class ids.
 */
public class NoticeCreateActivity extends BaseActivity {
    /**
     * Working copy of the three sending flags while the settings dialog is open; setting() fills
     * it and confirmSetting() copies it back and nulls it, so toggles take effect only on confirm.
     */
    private NoticeSubmit temp;
    /**
     * Distinct subjects across the teacher's classes, rebuilt by loadStudents; it stays null until
     * that load runs, which happens only in homework mode.
     */
    private List<Subject> subjects;
    /**
     * Receiver kind; set by choiceSendObject for notices and forced to student for homework. It
     * decides the endpoint, whether classIds are joined into classId, and whether the settings
     * dialog shows the class-master row; null means nothing was chosen yet.
     */
    private NoticeAcceptorListActivity.Role role;
    /**
     * 8 selects homework and 11 selects a notice; any other value leaves both mode flags false.
     */
    private int messageType;
    private boolean notification;
    private boolean homework;
    /**
     * Notice passed in as "notice_item" when resending; its content pre-fills submit and, through
     * fillResend, the inputs.
     */
    private NoticeItem resend;


    /**
     * While true, the first branch of onClickListener only hides the recorder, so any click on the
     * screen closes it instead of acting.
     */
    private boolean isShowAudioRecord;
    private LinearLayout containerTags; // 标签布局
    private LinearLayout audioRecordLayout;
    private View audioRecordButton;
    private AudioRecordFragment audioRecordFragment;
    private LinearLayout audioLayout;
    private CameraUtils cameraUtils;
    private List<View> audioViews;
    /**
     * Cap on recorded clips, checked in checkPermissions before the recorder is shown.
     */
    private static final int audio_count = 3;
    private LinearLayout microblogImagesLayout;
    private GridView gridView;
    private ImageInputAdapter imageAdapter;
    private List<Receiver> tags;
    private int itemWidth;
    /**
     * Holds the draft text, the feedback type and the image, audio and attachment strings across
     * prepareSubmit, prepareFileUris, assembleFiles and createNewItem.
     */
    private NoticeSubmit submit;
    /**
     * Character limit for notice text; 189 is used until loadInputLimit replaces it with the
     * server value.
     */
    private int maxNum = 189;// 发通知内容最大限制
    private final int IMAGE_MAX_SIZE = 4;
    private TextView hasNum;

    private EditText inputNoticeContent;

    /**
     * Holds chooseReceivers, the current selection; it is handed to both selector screens so they
     * open with it, and it is replaced or rewritten from their results.
     */
    private Receiver matome;
    /**
     * 发送对象
     */
    private ArrayList<Receiver> persons;


    /**
     * These three flags are set only through confirmSetting and are sent as isSendName,
     * isPublishToClassMaster and isAppendTeacherSuffix.
     */
    private boolean addReceiverName;
    private boolean isPublishToClassMaster;
    private boolean addSenderName;

    /**
     * Set by createNewItem and reset five seconds later; while set, the send action only shows a
     * wait toast.
     */
    private boolean sending;

    /**
     * Comma-joined class ids for student roles, built from classIds at send time; it stays empty
     * for teacher roles.
     */
    private String classId;
    /**
     * Distinct class ids of the current tags, rebuilt by every fillTags call.
     */
    private List<Long> classIds;
    /**
     * One row per allowed receiver kind: column 0 is the label and column 1 is the featureId as
     * text, which ReceiverDialog parses back into the click id.
     */
    private String[][] sendObjectChoices;
    /**
     * Marks that the permission request came back, so chooseReceiver can tell "no choices allowed"
     * apart from "not loaded yet".
     */
    private boolean sendPermissionLoaded;


    /**
     * Two behaviours share this watcher: in homework mode a bullet is started on each new line,
     * and in notice mode the length is capped at maxNum.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts only when the last character is a newline and characters were inserted (count >
            // 0), so deleting back to a newline adds nothing. For "a\n" the text becomes "a\n · "
            // with the cursor at the end; setText calls the watcher again, but the last character
            // is now a space, so it does not repeat.
            if (homework && !TextUtils.isEmpty(s)) {
                if (s.charAt(s.length() - 1) == '\n' && count > 0) {
                    String str = s.toString() + " · ";
                    inputNoticeContent.setText(str);
                    inputNoticeContent.setSelection(str.length());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Over the limit, the tail beyond maxNum is deleted; the deletion fires
            // afterTextChanged again with length equal to maxNum, which updates the counter. For
            // example, pasting to 200 characters with maxNum 189 trims to 189 and shows 189/189.
            if (notification) { // 通知才做输入个数限制
                int length = s.length();
                if (length <= maxNum) {
                    letterNow = length;
                    updateInputCount();
                } else {
                    s.delete(maxNum, length);
                    return;
                }
            }
        }
    };
    /**
     * month and dayOfMonth are written by homeworkHing and read by prepareSubmit for the default
     * homework message.
     */
    private int month;
    private int dayOfMonth;

    /**
     * Returns today's homework heading with a two-digit month and day, so 5 March gives 03 and 05.
     * It also stores both numbers in fields, and prepareSubmit compares the typed text against a
     * fresh call.
     */
    private String homeworkHing() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.now());
        // Calendar.MONTH counts from 0, hence the +1.
        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return StringUtils.format("%02d月%02d日作业：", month, dayOfMonth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        // The adapter is built with 4, the same four-image cap that checkPermissions and the
        // add_image click enforce.
        imageAdapter = new ImageInputAdapter(this, glide, 4);

        matome = new Receiver();

        matome.chooseReceivers = new ArrayList<>();

        // Writes an empty list under every NoticeReceiverTab cache key, so each new screen starts
        // without a receiver selection cached from before.
        for (NoticeReceiverTab value : NoticeReceiverTab.values()) {
            SharedPreferences.writeCache(value.cacheKey, new ArrayList<Receiver>());
        }
        uploadItems = new ArrayList<>();
        resend = (NoticeItem) getIntent().getSerializableExtra("notice_item");

        persons = new ArrayList<>();
        classIds = new ArrayList<>();

        // A resend takes its type from the item (homework → 8, otherwise 11) and keeps its own
        // fields; a new draft starts with feedback type 1 and reads the type from the intent,
        // defaulting to 11.
        if (resend != null) {
            messageType = resend.isHomework() ? 8 : 11;
            submit = new NoticeSubmit(resend);
        } else {
            submit = new NoticeSubmit();
            submit.feedbackType = 1;

            messageType = this.getIntent().getIntExtra("message_type", 11);
        }
        notification = messageType == 11;
        homework = messageType == 8;
        cameraUtils = new CameraUtils(activity);
        audioViews = new ArrayList<>();

        String title = "";
        // An empty classId is what teacher-role sends pass on; student roles overwrite it on send.
        classId = "";

        setContentView(R.layout.activity_notice_create);
        if (homework) {
            findViewById(R.id.label_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.container_subject).setVisibility(View.VISIBLE);
            title = "布置作业";
        } else if (notification) {
            title = "发布通知";
        }

        // The send action runs prepareReceiverss first because prepareSubmit validates
        // receiverIds. classId is joined before prepareSubmit, since createNewItem reads it after
        // any uploads finish.
        setMyTitle(title, "发送", () -> {
            if (sending) {
                toast("正在发送，请稍候");
            } else {
                prepareReceiverss();
                if (role == NoticeAcceptorListActivity.Role.student || role == NoticeAcceptorListActivity.Role.studentGroup) {
                    classId = StringUtils.joinByComma(classIds);
                }

                prepareSubmit();
            }

        });

        // initTags must run before fillTags because it creates tags and containerTags; with no
        // tags, fillTags renders only the prefix view.
        initTags();
        fillTags();

        audioRecordLayout = (LinearLayout) findViewById(R.id.audio_record_layout);
        audioRecordButton = findViewById(R.id.audio_record_btn);
        audioLayout = (LinearLayout) findViewById(R.id.audio_layout);
        attachmentContainer = findViewById(R.id.notice_document_container);

        inputNoticeContent = (EditText) findViewById(R.id.notice_content);
        inputNoticeContent.addTextChangedListener(textWatcher);
        // Homework always goes to students, so createNewItem takes the student branch and the
        // settings dialog shows the class-master row.
        if (homework) {
            role = NoticeAcceptorListActivity.Role.student;
        }
        hasNum = (TextView) findViewById(R.id.notice_has_num);

        letterNow = 0;
        if (notification) {
            updateInputCount();
        }
        // Runs after audioRecordButton is looked up, because the fragment is handed that button.
        initAudioRecordFragment();
        initImageViews();

        // Every listed view routes to onClickListener, which dispatches on the view id.
        setClick(R.id.notice_sending_object);
        setClick(R.id.action_subject);
        setClick(R.id.notice_receiver);
        setClick(R.id.action_setting);
        setClick(R.id.add_image);
        setClick(R.id.add_audio);
        setClick(R.id.add_attachment);
        setClick(R.id.audio_record_mask);
        setClick(R.id.notice_document_container);
        // For notices the resend content is filled only after permissions arrive (initPermissions
        // calls fillResend); homework fills it at once below.
        if (notification) {
            loadReceiverChoices();
            loadInputLimit();
        }
        if (homework) {
            // A new homework draft starts with the date heading as its text, which fillResend puts
            // into the edit box.
            if (resend == null) {
                submit.text = homeworkHing();
            }
            fillResend();
            // Loads classes and subjects and selects the first subject, without opening the class
            // chooser.
            loadStudents(false);
        }
        // Shows the label for the starting feedback type: 1 for a new draft, or the resent item's
        // value.
        updateFeedbackType();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any clip playing from the audio list when the screen leaves the foreground.
        audioPlayer.stopAudio();
    }

    @Override
    public void checkPermissions() {

        // All three permission states are refreshed on every call; the branch below then uses the
        // ones the clicked control needs.
        checkStoragePermission();
        checkMicPermission();
        checkCameraPermission();

        // clickViewId records which control started this call. Storage is requested before the
        // microphone, so a second grant step may be needed before the recorder opens.
        if (clickViewId == R.id.add_audio) {
            if (storagePermitted && micPermitted) {
                // Recording is refused once audio_count clips are listed; removing a clip frees a
                // slot.
                if (audioViews.size() < audio_count) { // 最多录audio_count条音频
                    showAudioRecord(true);
                } else {
                    toast("最多只能录制%d条语音", audio_count);
                }
            } else if (!storagePermitted) {
                requestStoragePermission();
            } else if (!micPermitted) {
                requestMicPermission();
            }


        } else if (clickViewId == R.id.add_image || clickViewId == R.id.action_add_image) {
            if (storagePermitted && cameraPermitted) {
                // 4张图片的显示，最多4张图片
                int maxCount = 4 - imageAdapter.images().size();
                // Hides the recorder so it does not stay open behind the camera dialog.
                showAudioRecord(false);
                cameraUtils.showCameraDialog(maxCount);
            } else if (!storagePermitted) {
                requestStoragePermission();
            } else if (!cameraPermitted) {
                requestCameraPermission();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from NoticeAcceptorListActivity, carrying the chosen classes and people.
        if (requestCode == RequestCode.Notice_Receiver && resultCode == RESULT_OK) {
            processReceivers(data);
        } else if (RequestCode.Notice_Class == requestCode && Activity.RESULT_OK == resultCode) {
            matome = (Receiver) data.getSerializableExtra("data");
            tags.clear();
            for (Receiver r : matome.chooseReceivers) {
                tags.add(r);
            }
            fillTags();
        } else if (requestCode == RequestCode.Image_Preview && data != null) {
            ImageGalleryBundle childImages = (ImageGalleryBundle) data.getSerializableExtra("images");
            List<ImageInfo> images = imageAdapter.images();
            if (childImages.images.size() != images.size()) {
                List<ImageInfo> filePaths = new ArrayList<>();
                for (String filePath : childImages.images) {
                    ImageInfo info = new ImageInfo();
                    info.setFilePath(filePath);
                    filePaths.add(info);
                }
                showImage(filePaths, false);
            }
        } else if (cameraUtils != null && cameraUtils.fromCamera(requestCode)) {
            cameraUtils.resultCamera(requestCode, resultCode, data, images -> {
                if (!images.isEmpty()) {
                    showImage(images, true);
                }
            });
        }

    }

    private AudioPlayer audioPlayer;

    /**
     * Only the layout visibility changes; the fragment itself stays hidden from its first commit.
     */
    private void showAudioRecord(boolean show) {
        isShowAudioRecord = show;
        audioRecordLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The fragment is created once, attached in place of the container and hidden at once;
     * showAudioRecord then shows or hides the surrounding layout.
     */
    private void initAudioRecordFragment() {

        audioPlayer = new AudioPlayer(activity);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (audioRecordFragment == null) {
            audioRecordFragment = new AudioRecordFragment();
            audioRecordFragment.setRecordButton(audioRecordButton);
            // Allows the same maximum of 3 clips as audio_count.
            audioRecordFragment.setAudioMaxSize(3);
            fragmentTransaction.replace(R.id.rcChat_popup, audioRecordFragment);

            // Recording bounds of 2 minimum and 60 maximum, in the fragment's own units.
            audioRecordFragment.setMinRecordingTime(2);
            audioRecordFragment.setMaxTime(60);
            audioRecordFragment.setCallBack(new DataCallback<AudioRecordModel>() {
                @Override
                public void call(AudioRecordModel model) {
                    // A model with an empty path is ignored; otherwise the recorder closes and the
                    // clip is added to the list.
                    if (!TextUtils.isEmpty(model.getPath())) {
                        audioRecordFragment.closeDialog();
                        showAudioRecord(false);
                        addAudioItem(model);
                    }
                }
            });
        }
        fragmentTransaction.hide(audioRecordFragment);
        // commitAllowingStateLoss commits even if the activity state was already saved, instead of
        // throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Inflates one clip row, 40dp high with a 10dp top gap, and keeps its model in the view tag so
     * both buttons and prepareFileUris can read it back.
     */
    private void addAudioItem(AudioRecordModel audioModel) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_audio_notice_create, null);
        int height = DensityUtil.dp2px(40);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,height);
        layoutParams.topMargin = DensityUtil.dip2px(this,10);
        view.setLayoutParams(layoutParams);
        view.setTag(R.id.tag_first, audioModel);
        TextView audioTime = view.findViewById(R.id.audio_record_time);
        // Shows the duration followed by a double quote, for example 12" for a 12 clip.
        audioTime.setText(StringUtils.format("%d\"", audioModel.getTime()));
        view.findViewById(R.id.audio_record).setOnClickListener(v -> {
            String path = "";
            AudioRecordModel data = (AudioRecordModel) view.getTag(R.id.tag_first);
            // A local recording is played from its path; a resent clip has only a server path,
            // which is converted with nmapiFilePath; with neither, nothing plays.
            if (!TextUtils.isEmpty(data.getPath())) {
                path = data.getPath();
            } else if (!TextUtils.isEmpty(data.getServicePath())) {
                path = StringUtils.nmapiFilePath(data.getServicePath());
            }
            if (!TextUtils.isEmpty(path)) {
                audioPlayer.playAudioFromUrl(path, v.findViewById(R.id.chat_msg_audio_anim), R.drawable.anime_audio_notice);
            }

        });
        // Removing a clip stops playback, deletes the local file if it exists, and drops the row
        // from both the layout and audioViews.
        view.findViewById(R.id.audio_record_clear).setOnClickListener(v -> {
            AudioRecordModel data = (AudioRecordModel) view.getTag(R.id.tag_first);
            String audioLocalPath = FileUtil.INSTANCE.getAudioLocalPath(data.getPath());
            audioPlayer.stopAudio();
            File file = new File(audioLocalPath);
            if(file.exists()) {
                file.delete();//取消录音
            }
            audioItemChanged(view,true);
        });
        audioItemChanged(view,false);
    }

    /**
     * Keeps audioViews in step with audioLayout, so the count shown and the cap check match the
     * rows on screen; the count line is hidden when no clip is left.
     */
    private void audioItemChanged(View view ,boolean remove){
        if (remove) {
            audioLayout.removeView(view);
            audioViews.remove(view);
        } else {
            audioViews.add(view);
            audioLayout.addView(view);
        }
        View container = findViewById(R.id.audio_record_count_container);
        if (audioViews.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            TextView audioCount = findViewById(R.id.label_audio_count);
            audioCount.setText(StringUtils.format("已添加%d条语音", audioViews.size()));
        }
    }

    /**
     * add appends, as camera results do; otherwise the list is replaced, as for resent images and
     * gallery edits. The image area is shown either way.
     */
    protected void showImage(List<ImageInfo> images, boolean add) {
        microblogImagesLayout.setVisibility(View.VISIBLE);
        if (add) {
            imageAdapter.addData(images);
        } else {
            imageAdapter.setList(images);
        }
    }

    /**
     * gridview高度计算
     */
    private void reckonGridHeight() {
        int itemSpace = DensityUtil.dip2px(this, 5);
        int rowNumber = 1;
        int height = rowNumber * itemWidth + (rowNumber - 1) * itemSpace;
        gridView.getLayoutParams().height = height;

        int height_label = DensityUtil.dp2px(20);
        int heightImageAll = height + microblogImagesLayout.getPaddingTop() + microblogImagesLayout.getPaddingBottom()
                + height_label;
        microblogImagesLayout.getLayoutParams().height = heightImageAll;


    }

    /**
     * Opens the gallery at the tapped position; the result comes back as Image_Preview in
     * onActivityResult.
     */
    private void intentImageShow(int position) {
        List<ImageInfo> images = imageAdapter.images();
        startActivityForResult(gallery(images, position, 1), RequestCode.Image_Preview);
    }

    /**
     * 图片展示
     */
    private void initImageViews() {
        gridView = (GridView) findViewById(R.id.gv_image);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageInfo info = imageAdapter.getItem(position);
                // The adapter's add-icon cell behaves like the add_image button but sets its own
                // id, which checkPermissions also accepts.
                if (info.addIcon) {
                    clickViewId = R.id.action_add_image;
                    checkPermissions();
                } else {
                    intentImageShow(position);
                }
            }
        });
        gridView.setAdapter(imageAdapter);
        // Each change to the image list refreshes the count label and recomputes the grid height.
        imageAdapter.setDataChangeListener(o -> {
            TextView showLabelCollect = (TextView) findViewById(R.id.label_image_count);
            showLabelCollect.setText(StringUtils.format("已添加%d张图片", imageAdapter.getImageCount()));
            reckonGridHeight();
        });

        microblogImagesLayout = (LinearLayout) findViewById(R.id.layout_microblog_imgs);
        int divider_width = DensityUtil.dp2px(5);
        int message_padding = DensityUtil.dp2px(10);
        // Four columns with three 5dp gaps and 10dp padding on each side. At 1080px wide with 3px
        // per dp: (1080 - 45 - 60) / 4 = 243 after integer division.
        itemWidth = (screenWidth - divider_width * 3 - message_padding * 2) / 4;
        imageAdapter.setItemWidth(itemWidth);
    }

    private View attachmentContainer;
    private UploadItem docItem;

    @Override
    protected void onDocChoosed(String path) {
        fillAttachment(path);
    }

    /**
     * Only one attachment is kept: a new pick replaces docItem and the label. An empty path leaves
     * everything as it was.
     */
    private void fillAttachment(String path) {
        if (!TextUtils.isEmpty(path)) {
            String name = StringUtils.getFileName(path);
            attachmentContainer.setVisibility(View.VISIBLE);
            docItem = new UploadItem();
            docItem.setDoc();
            docItem.setLocalPath(path);
            docItem.setFileName(name);
            TextView fileName = (TextView) attachmentContainer.findViewById(R.id.label);
            fileName.setText(name);
        }
    }

    /**
     * Shows a resent item's attachment. parseUrlAndLabel yields the URL in slot 0 and the file
     * name in slot 1, so the item has a remote path and no local one.
     */
    private void fillUploadedAttachment() {
        if (!TextUtils.isEmpty(submit.attachments)) {
            String[] parts = StringUtils.parseUrlAndLabel(submit.attachments);
            attachmentContainer.setVisibility(View.VISIBLE);
            docItem = new UploadItem();
            docItem.setFileName(parts[1]);
            docItem.setDoc();
            docItem.setRemotePath(parts[0]);

            TextView fileName = (TextView) attachmentContainer.findViewById(R.id.label);
            fileName.setText(docItem.getFileName());
        }
    }

    /**
     * The whole attachment row acts as a remove button, with a confirmation first.
     */
    private void warnRemoveAttachment() {
        noticeWithCancel("要删除附件吗？", () -> {
            attachmentContainer.setVisibility(View.GONE);
            docItem = null;
        });
    }

    /**
     * On success, maxNum takes the server value and the counter is redrawn; on error or a failed
     * status, the default limit stays.
     */
    private void loadInputLimit() {
        Network.getNewApi()
                .noticeLimit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<Integer> response) {
                        Echo.INSTANCE.api("notice limit:%s", response);
                        if (response.succeed()) {
                            maxNum = response.data;
                            updateInputCount();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("notice limit:%s", e);
                    }
                });
    }

    private int letterNow;

    /**
     * Renders "count/max" as HTML, with the count in green.
     */
    private void updateInputCount() {
        String format = StringUtils.format("<font color='#3bd36c'>%d</font>/%d", letterNow, maxNum);
        hasNum.setText(StringUtils.fromHtml(format));
    }

    /**
     * input.children are all the chosen people and input.classes the chosen classes. Tags list the
     * classes first, then only those people not already in one of those classes, de-duplicated by
     * id. With class A holding p1 and p2 and children p1, p2, p3, the tags become A and p3.
     */
    private void processReceivers(Intent data) {
        Receiver input = (Receiver) data.getSerializableExtra(Receiver.Key);
        List<Receiver> fromPeoples = new ArrayList<>(input.children);

        // The full people list is kept as the selection, so the selector reopens with every chosen
        // person.
        matome.chooseReceivers.clear();
        for (Receiver receiver : input.children) {
            matome.chooseReceivers.add(receiver);
        }
        List<Receiver> classPeoples = new ArrayList<>();

        tags.clear();
        for (Receiver clazz : input.classes) {
            tags.add(clazz);
            for (Receiver r : clazz.children) {
                if (!classPeoples.contains(r)) {
                    classPeoples.add(r);
                }
            }
        }
        // removeAll and contains rely on Receiver's equals to match people across classes.
        fromPeoples.removeAll(classPeoples);
        List<Long> pids = new ArrayList<>();
        for (Receiver r : fromPeoples) {
            if (!pids.contains(r.id)) {
                pids.add(r.id);
                tags.add(r);
            }
        }
        fillTags();


    }

    /**
     * Guards chooseClasses from starting a second student load while one is running.
     */
    private boolean studentsLoading;

    private void loadReceiverChoices() {
        startLoading();
        Network.getNewApi().teachcrPermission(UserManager.INSTANCE.getMyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<NewTeacherPermission>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<NewTeacherPermission>> response) {
                        cancelLoading();
                        // Any reply marks the permissions as loaded, even one whose status failed;
                        // an error leaves the flag false, so chooseReceiver will retry the
                        // request.
                        sendPermissionLoaded = true;
                        if (response.succeed()) {
                            initPermissions(response.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                    }
                });
    }

    /**
     * Picks one permission per known featureId, with a later match replacing an earlier one. Rows
     * are ordered 8002, 8005, then 8004 and 8010 in notice mode. The featureId is kept as text for
     * choiceSendObject.
     */
    private void initPermissions(List<NewTeacherPermission> permissions) {
        NewTeacherPermission parent = null;
        NewTeacherPermission parentGroup = null;
        NewTeacherPermission teacher = null;
        NewTeacherPermission teacherGroup = null;

        List<NewTeacherPermission> infos = new ArrayList<>();


        for (NewTeacherPermission permission : permissions) {
            if (permission.featureId == 8002) {
                parent = permission;

            } else if (permission.featureId == 8005) {
                parentGroup = permission;

            } else if (permission.featureId == 8004) {
                teacher = permission;

            } else if (permission.featureId == 8010) {
                teacherGroup = permission;

            }
        }

        if (parent != null) {
            parent.label = "家长";
            infos.add(parent);
        }
        if (parentGroup != null) {
            parentGroup.label = "家长群组";
            infos.add(parentGroup);
        }
        if (notification) {
            if (teacher != null) {
                teacher.label = "教师";
                infos.add(teacher);
            }
            if (teacherGroup != null) {
                teacherGroup.label = "教师群组";
                infos.add(teacherGroup);
            }
        }
        // With no matching permission, sendObjectChoices stays null and fillResend is not called
        // from here.
        if (!infos.isEmpty()) {
            sendObjectChoices = new String[infos.size()][2];
            for (int i = 0; i < infos.size(); i++) {
                sendObjectChoices[i][0] = infos.get(i).label;
                sendObjectChoices[i][1] = infos.get(i).featureId + "";
            }
            fillResend();
        }
        sendPermissionLoaded = true;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the recorder is open, any click only closes it, whatever view was hit.
            if (isShowAudioRecord) {
                showAudioRecord(false);
            } else if (R.id.notice_sending_object == v.getId()) {
                chooseResponseType();
            } else if (R.id.action_setting == v.getId()) {
                // The settings dialog depends on role to show its class-master row, so it is
                // blocked until a receiver kind is chosen.
                if (role == null) {
                    toast("请选择发送对象");
                } else {
                    setting();
                }
            } else if (R.id.add_image == v.getId()) {
                // Four is the image cap here too, checked before permissions are asked.
                if (imageAdapter.images().size() >= 4) {
                    toast("你最多选择4张照片");
                } else {
                    clickViewId = v.getId();
                    checkPermissions();
                }
            } else if (R.id.add_audio == v.getId()) {
                clickViewId = v.getId();
                checkPermissions();
            } else if (R.id.add_attachment == v.getId()) {
                chooseDoc();
            } else if (R.id.action_confirm == v.getId()) {
                confirmSetting();
            } else if (R.id.notice_receiver == v.getId()) {
                // Notices choose people by role; homework chooses classes for the current subject.
                if (notification) {
                    chooseReceiver();
                } else {
                    chooseClasses();
                }
            } else if (R.id.audio_record_mask == v.getId()) {
                showAudioRecord(false);
            } else if (R.id.notice_document_container == v.getId()) {
                warnRemoveAttachment();
            } else if (R.id.tag_remove == v.getId()) {
                // The remove button carries its Receiver in its tag, set in fillTags.
                Receiver receiver = (Receiver) v.getTag();
                removeTag(receiver);
            } else if (R.id.action_subject == v.getId() && subjects.size() > 1) {
                chooseSubject();
            }
        }
    };

    /**
     * Rebuilds persons and classIds from tags, then redraws the tag views. A tag with members adds
     * those members; any other tag adds itself. persons may hold the same id twice, which
     * prepareReceiverss removes.
     */
    private void fillTags() {
        persons.clear();
        classIds.clear();
        for (Receiver receiver : tags) {
            if (!classIds.contains(receiver.classId)) {
                classIds.add(receiver.classId);
            }

            if (receiver.hasMembers()) {
                for (Receiver r : receiver.members) {
                    persons.add(r);
                }
            } else {
                persons.add(receiver);
            }
        }

        containerTags.removeAllViews();

        List<View> views = new ArrayList<>();
        // A prefix view always comes first, before the tags.
        TextView prefix = (TextView) getLayoutInflater().inflate(R.layout.text_notice_send, null);
        views.add(prefix);

        int height = DensityUtil.dip2px(activity, 32);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);

        for (Receiver tag : tags) {
            View view = getLayoutInflater().inflate(R.layout.text_notice_tag, null);
            view.setLayoutParams(params);
            // Each remove button carries its Receiver so the shared listener knows which tag to
            // drop.
            View remove = view.findViewById(R.id.tag_remove);
            remove.setTag(tag);
            remove.setOnClickListener(onClickListener);
            TextView label = (TextView) view.findViewById(R.id.label_tag);
            label.setText(tag.name);
            // A focused receiver is drawn in the selected state.
            label.setSelected(tag.focused);
            views.add(view);
        }
        ViewUtils.addTags(activity, containerTags, views);
    }

    private void initTags() {
        tags = new ArrayList<>();
        containerTags = (LinearLayout) findViewById(R.id.container_tags);
    }

    /**
     * Also drops every chosen receiver with the same id, so the selector does not reopen with the
     * removed entry still picked.
     */
    private void removeTag(Receiver tag) {
        tags.remove(tag);
        List<Receiver> chooseReceivers = new ArrayList<>();
        for (Receiver r : matome.chooseReceivers) {
            if (r.id == tag.id) {
                chooseReceivers.add(r);
            }
        }
        matome.chooseReceivers.removeAll(chooseReceivers);
        fillTags();

    }

    /**
     * Three cases. If choices are missing, it warns when the load already finished or retries it
     * otherwise. With no tags yet, it offers the role dialog. With tags and a role, it goes
     * straight back to the list for that role, so the role cannot change while tags exist.
     */
    private void chooseReceiver() {
        if (sendObjectChoices == null) {
            if (sendPermissionLoaded) {
                toast("没有选择对象的权限!");
            } else {
                loadReceiverChoices();
            }

        } else if (tags.isEmpty()) {
            ChoiceDialog choiceDialog = new ReceiverDialog(NoticeCreateActivity.this, sendObjectChoices);
            // Makes the dialog 90% of the screen width.
            choiceDialog.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.9));
            choiceDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // ReceiverDialog passes the featureId as the id argument, so l is the
                    // permission code and not the row index.
                    choiceSendObject((int) l);

                }
            });
            choiceDialog.showDialog();
        } else if (role != null) {
            chooseReceivers();
        }
    }

    /**
     * Maps a featureId to a role: 8002 student, 8004 teacher, 8005 studentGroup, 8010
     * teacherGroup. Any other code leaves role null and opens nothing.
     */
    private void choiceSendObject(int sendType) {
        role = null;
        if (sendType == 8002) {
            role = NoticeAcceptorListActivity.Role.student;
        } else if (sendType == 8004) {
            role = NoticeAcceptorListActivity.Role.teacher;
        } else if (sendType == 8005) {
            role = NoticeAcceptorListActivity.Role.studentGroup;
        } else if (sendType == 8010) {
            role = NoticeAcceptorListActivity.Role.teacherGroup;
        }
        if (role != null) {
            chooseReceivers();
        }
    }

    /**
     * The list screen gets the role and the current selection, and returns Notice_Receiver, which
     * processReceivers handles.
     */
    private void chooseReceivers() {
        Intent intent = new Intent(NoticeCreateActivity.this, NoticeAcceptorListActivity.class);
        intent.putExtra("notification", true);
        intent.putExtra(NoticeAcceptorListActivity.Key_Role, role);
        intent.putExtra(NoticeAcceptorListActivity.Key_Selection, matome);
        startActivityForResult(intent, RequestCode.Notice_Receiver);
    }

    /**
     * With a subject, its classes are sent as JSON along with the current selection. Without one,
     * the students are loaded first and loadStudents(true) opens the chooser once they arrive.
     */
    private void chooseClasses() {
        if (subject != null) {
            String json = JasonParsons.parseToString(classGroups.get(subject));
            startActivityForResult(
                    new Intent(activity, ClassChooseActivity.class).putExtra("json", json)
                            .putExtra("data", matome),
                    RequestCode.Notice_Class);
        } else {
            if (!studentsLoading) {
                loadStudents(true);
            }
        }
    }


    /**
     * Copies submit into the screen: the text with the cursor at the end, images with both a
     * service path and a display path, audio rows, the attachment and the feedback label.
     */
    private void fillResend() {
        if (!TextUtils.isEmpty(submit.text)) {
            inputNoticeContent.setText(submit.text);
            inputNoticeContent.setSelection(inputNoticeContent.length());
        }
        if (!TextUtils.isEmpty(submit.images)) {
            List<String> paths = StringUtils.parsePaths(submit.images);
            List<ImageInfo> infos = new ArrayList<>();
            for (String path : paths) {
                ImageInfo i = new ImageInfo();
                i.setServicePath(path);
                i.setFilePath(StringUtils.nmapiFilePath(path));
                infos.add(i);
            }
            showImage(infos, false);
        }
        if (!TextUtils.isEmpty(submit.audios)) {
            // Each audio entry is a URL with its duration as label. Entries with no label are
            // skipped, and the label is read as the clip length.
            List<String> paths = StringUtils.parsePaths(submit.audios);
            for (String path : paths) {
                String[] p = StringUtils.parseUrlAndLabel(path);
                if (p.length == 2 && !TextUtils.isEmpty(p[1])) {
                    AudioRecordModel m = new AudioRecordModel();
                    m.setServicePath(p[0]);
                    m.setTime(Integer.parseInt(p[1]));
                    addAudioItem(m);
                }
            }
        }

        fillUploadedAttachment();
        updateFeedbackType();
    }

    /**
     * All screen controls share onClickListener.
     */
    private void setClick(int id) {
        findViewById(id).setOnClickListener(onClickListener);
    }

    /**
     * Called after a successful send; the reply is only logged and errors are ignored.
     */
    private void addPoint() {
        Network.getMobileApi()
                .addPoint()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        Echo.INSTANCE.api("add point: " + response.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    /**
     * Receiver ids as strings, rebuilt on each send by prepareReceiverss.
     */
    List<String> receiverIds;

    /**
     * 准备发送对象数据
     */
    private void prepareReceiverss() {
        receiverIds = new ArrayList<>();

        for (Receiver input : persons) {
            addReceiver(input);
        }
    }

    private void addReceiver(Receiver input) {
        String senderId = input.id + "";
        if (!receiverIds.contains(senderId)) {
            receiverIds.add(senderId);
        }
    }

    /**
     * Fills in default text when needed, then validates in order: receivers, text, feedback type.
     * Only when all pass does it store the text and go on to the files.
     */
    private void prepareSubmit() {
        String message = inputNoticeContent.getText().toString().trim();

        // Any image, audio row or attachment counts as a file.
        boolean haveFile = ListUtils.isNotEmpty(imageAdapter.images()) || ListUtils.isNotEmpty(audioViews) || docItem != null;

        if (notification) {
            // A notice with files but no text gets a standard message addressed to parents for
            // student roles and to teachers otherwise, with the sender's name.
            if (haveFile && TextUtils.isEmpty(message)) {
                message = StringUtils.format("%s您好，%s老师给您发了一条学校通知，请登录到智慧云人人通app进行查看。",
                        role == NoticeAcceptorListActivity.Role.student || role == NoticeAcceptorListActivity.Role.studentGroup ? "家长" : "老师",
                        UserManager.INSTANCE.getMyName());
            }
        } else {
            // Homework whose text is still exactly today's heading, or that is empty but has
            // files, gets the standard message. Calling homeworkHing here also refreshes month and
            // dayOfMonth used in that message.
            if (TextUtils.equals(message, homeworkHing())
                    || (haveFile && TextUtils.isEmpty(message))) {
                message = StringUtils.format("家长您好，%s老师给您发了一条%02d月%02d日的作业通知，请登录到智慧云人人通app进行查看。",
                        UserManager.INSTANCE.getMyName(), month, dayOfMonth);
            }
        }


        if (receiverIds.isEmpty()) {
            toast("请选择发送对象");
        } else if (TextUtils.isEmpty(message)) {
            toast("发送内容不能为空,请编辑发送内容");
        } else if (submit.feedbackType == -1) {
            toast("请选择反馈类型");
        } else {
            submit.text = message;
            // 处理文件
            prepareFileUris();
        }
    }

    private List<UploadItem> uploadItems;

    /**
     * The file strings are cleared and rebuilt from the current lists each time, so removed items
     * never reach the request.
     */
    private void prepareFileUris() {
        uploadItems.clear();
        submit.images = "";
        submit.audios = "";
        submit.attachments = "";
        for (ImageInfo image : imageAdapter.images()) {
            UploadItem item = new UploadItem();
            item.setLocalPath(image.getFilePath());
            // Images that already have a service path, such as resent ones, carry it as the remote
            // path.
            if (!TextUtils.isEmpty(image.getServicePath())) {
                item.setRemotePath(image.getServicePath());
            }
            item.setImage();
            uploadItems.add(item);
        }
        for (View view : audioViews) {
            AudioRecordModel audio = (AudioRecordModel) view.getTag(R.id.tag_first);
            UploadItem item = new UploadItem(audio);
            uploadItems.add(item);
        }
        if (docItem != null) {
            uploadItems.add(docItem);
        }

        Echo.INSTANCE.api("notice upload items: %s", uploadItems);
        startLoading();
        if (!uploadItems.isEmpty()) {
            DataCallback<List<UploadItem>> back = new DataCallback<List<UploadItem>>() {
                @Override
                public void call(List<UploadItem> data) {
                    // The upload callback treats an empty result list as failure and stops there.
                    if (data.isEmpty()) {
                        cancelLoading();
                        toast("文件上传失败");
                    } else {
                        assembleFiles(data);
                    }
                }
            };
            // Notices upload under the "Notify_Message" name; homework uses the Qiniu uploader.
            if (notification) {
                FileUtil.INSTANCE.uploadFiles("Notify_Message", uploadItems, back);
            } else {
                FileUtil.INSTANCE.uploadFilesQiniu(uploadItems, back);
            }
        } else {
            createNewItem();
        }
    }


    /**
     * Sorts uploaded items by kind and labels them. Audio URLs get their duration and documents
     * their file name; items of any other kind are left out. The three lists are then joined into
     * submit's strings.
     */
    private void assembleFiles(List<UploadItem> items) {
        List<String> image = new ArrayList<>();
        List<String> audio = new ArrayList<>();
        List<String> attachment = new ArrayList<>();
        for (UploadItem item : items) {
            String url = item.getRemotePath();
            if (item.isImage()) {
                image.add(url);
            } else if (item.isAudio()) {
                audio.add(StringUtils.urlAddLabel(url, String.valueOf(item.getDuration())));
            } else if (item.isDoc()) {
                attachment.add(StringUtils.urlAddLabel(url, item.getFileName()));
            }
        }
        submit.images = StringUtils.addPath(image);
        submit.audios = StringUtils.addPath(audio);
        submit.attachments = StringUtils.addPath(attachment);

        createNewItem();
    }

    /**
     * Blocks repeat sends for 5000 ms; the Handler is created on the main thread, so the reset
     * runs there.
     */
    private void createNewItem() {
        sending = true;
        new Handler().postDelayed(() -> sending = false, 5000);
        // Student roles send the joined classId and mark the request as a student notice; teacher
        // roles send an empty class id.
        if (role == NoticeAcceptorListActivity.Role.student || role == NoticeAcceptorListActivity.Role.studentGroup) {

            createNewItem(submit.text, classId, receiverIds, messageType, addReceiverName, isPublishToClassMaster,
                    submit.audios, submit.images, addSenderName, submit.feedbackType, submit.attachments, true);

        } else if (role == NoticeAcceptorListActivity.Role.teacher || role == NoticeAcceptorListActivity.Role.teacherGroup) {

            createNewItem(submit.text, "", receiverIds, messageType, addReceiverName, isPublishToClassMaster,
                    submit.audios, submit.images, addSenderName, submit.feedbackType, submit.attachments, false);
        } else {
            // With no role, nothing is sent and only a log line is written.
            Echo.INSTANCE.api("create new item unknown");
        }


    }

    /**
     * 提交数据
     *
     * @param message               信息
     * @param classId               班级id
     * @param objectIds             对象id
     * @param messageType           类型 8-作业，11-通知
     * @param isSendName            是否发送接受信息者
     * @param isPublishToClassMaster 是否发送给班主任
     * @param audios                语音
     * @param pictures              图片
     * @param isAppendTeacherSuffix 是否发送老师后缀
     * @param feedbackType          反馈方式
     * @param files                 文件
     * @param isStudent             是否是学生
     */
    private void createNewItem(String message, String classId, List<String> objectIds, int messageType,
                               boolean isSendName, boolean isPublishToClassMaster, String audios, String pictures,
                               boolean isAppendTeacherSuffix, int feedbackType, String files, boolean isStudent) {

        // Fills a NoticeInput from the arguments and posts it to one of three endpoints, chosen by
        // mode and isStudent.
        NoticeInput input = new NoticeInput();
        if (subject != null) {
            input.subjectId = subject.getSubjectId();
        }
        input.message = message;
        input.classId = new ArrayList<>();
        // classId is split on commas and each part parsed; an empty classId still gives one empty
        // part to parse.
        for (String id : classId.split(",")) {
            input.classId.add(StringUtils.parseLong(id));
        }

        input.objectIdList = new ArrayList<>();
        // Person ids are sent only for notices; homework sends an empty objectIdList and is
        // addressed through the class ids.
        if (notification) {
            for (String id : objectIds) {
                input.objectIdList.add(StringUtils.parseLong(id));
            }
        }
        input.messageType = messageType;
        input.isSendName = isSendName ? 1 : 0;
        input.isPublishToClassMaster = isPublishToClassMaster ? 1 : 0;
        input.isAppendTeacherSuffix = isAppendTeacherSuffix;
        input.audioes = audios;
        input.pictures = pictures;
        // sendType is 2 for notices and 1 for homework.
        if (notification) {
            input.sendType = 2;
        } else if (homework) {
            input.sendType = 1;
        }
        input.feedbackType = feedbackType;
        input.files = files;

        startLoading();
        Single<AeduResponse> observable;
        // Homework also carries the subject name, and goes to its own endpoint whatever isStudent
        // says.
        if (homework) {
            if (subject != null) {
                input.subjectId = subject.getSubjectId();
                input.subjectName = subject.getSubjectName();
            }
            observable = Network.getNewApi().homework(input);
        } else {
            if (isStudent) {
                observable = Network.getNewApi().studentNotice(input);
            } else {
                observable = Network.getNewApi().teacherNotice(input);
            }
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        cancelLoading();
                        // On success, a point is added and a toast shown; the screen finishes with
                        // RESULT_OK only when the toast's callback runs. A failed status goes to
                        // tokenExpired.
                        if (response.succeed()) {
                            addPoint();
                            toast("发送成功", d -> {
                                setResult(Activity.RESULT_OK);
                                finish();
                            });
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

    /**
     * Dialog opened by setting() and closed by confirmSetting().
     */
    private Dialog settingDialog;

    /**
     * Applies the dialog's working copy; dismissing the dialog any other way keeps the previous
     * flags.
     */
    private void confirmSetting() {
        settingDialog.dismiss();
        addReceiverName = temp.addReceiverName;
        addSenderName = temp.addSenderName;
        isPublishToClassMaster = temp.sendToTeacher;
        temp = null;
    }

    /**
     * Builds the settings dialog from a snapshot of the current flags. The class-master row
     * appears only for student roles.
     */
    private void setting() {
        settingDialog = new Dialog(activity, R.style.MyDialog);
        View dialog = getLayoutInflater().inflate(R.layout.dialog_notice_settings, null);

        temp = new NoticeSubmit();
        temp.addReceiverName = addReceiverName;
        temp.addSenderName = addSenderName;
        temp.sendToTeacher = isPublishToClassMaster;

        iconTextSetting(temp.addReceiverName, dialog.findViewById(R.id.notice_receiver), R.drawable.notice_submit_setting, "发送接收者姓名");
        iconTextSetting(temp.addSenderName, dialog.findViewById(R.id.action_sender), R.drawable.notice_submit_setting, "发送发送者姓名");
        if (role == NoticeAcceptorListActivity.Role.student || role == NoticeAcceptorListActivity.Role.studentGroup) {
            dialog.findViewById(R.id.action_teacher).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.divider_two).setVisibility(View.VISIBLE);
            iconTextSetting(temp.sendToTeacher, dialog.findViewById(R.id.action_teacher), R.drawable.notice_submit_setting, "同时发送给班主任");

        } else {
            dialog.findViewById(R.id.action_teacher).setVisibility(View.GONE);
            dialog.findViewById(R.id.divider_two).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.action_confirm).setOnClickListener(onClickListener);
        settingDialog.setContentView(dialog);
        showDialog(settingDialog);
    }

    /**
     * Stores the current state as a Boolean in the view tag, which settingClick flips, and shows
     * it through the icon's selected state.
     */
    private void iconTextSetting(boolean check, View view, int icon, String text) {
        view.setTag(check);
        int colorNone = Color.parseColor("#ff727272");
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(icon);
        imageView.setSelected(check);
        TextView label = ((TextView) view.findViewById(R.id.label));
        label.setText(text);
        ((TextView) view.findViewById(R.id.label)).setTextColor(colorNone);
        view.setOnClickListener(settingClick);
    }


    private View.OnClickListener settingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set by iconTextSetting is flipped and stored back, so each click toggles.
            // The new value goes to temp by row id.
            boolean check = (boolean) v.getTag();
            check = !check;
            v.setTag(check);
            v.findViewById(R.id.icon).setSelected(check);
            if (R.id.notice_receiver == v.getId()) {
                temp.addReceiverName = check;
            } else if (R.id.action_sender == v.getId()) {
                temp.addSenderName = check;
            } else if (R.id.action_teacher == v.getId()) {
                temp.sendToTeacher = check;
            }
        }
    };

    private Subject subject;

    /**
     * Subject rows carry their Subject in the tag, set in ChoiceAdapter; picking one replaces
     * subject and clears the tags.
     */
    private View.OnClickListener choiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            choiceDialog.dismiss();
            Subject sub = (Subject) view.getTag();
            subject = sub;
            onSubjectChanged();
        }
    };
    private Dialog choiceDialog;
    /**
     * Remembers which control started the permission check, so checkPermissions knows whether to
     * open the recorder or the camera.
     */
    private int clickViewId;

    /**
     * Lists the subjects in a dialog; the row clicks go through choiceClick.
     */
    private void chooseSubject() {
        choiceDialog = new Dialog(activity, R.style.MyDialog);
        View dialog = activity.getLayoutInflater().inflate(R.layout.dialog_list, null);
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        list.setAdapter(new ChoiceAdapter(activity, subjects));
        choiceDialog.setContentView(dialog);
        showDialog(choiceDialog);
    }

    /**
     * Class tags belong to one subject, so a subject change clears them all and redraws.
     */
    private void onSubjectChanged() {
        TextView label_subject = (TextView) findViewById(R.id.label_subject);
        label_subject.setText(subject.getSubjectName());
        tags.clear();
        fillTags();
    }

    /**
     * Binds each subject to a reused row: the click listener is attached once when the row is
     * created, and the subject tag is refreshed on every bind.
     */
    private class ChoiceAdapter extends AeduAdapter<Subject> {

        public ChoiceAdapter(Context context, List<Subject> mDatas) {
            super(context, mDatas);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolderClass holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_class_choice, null);
                holder = new ViewHolderClass();
                holder.container = convertView.findViewById(R.id.container_choice_item);
                holder.label = (TextView) convertView.findViewById(R.id.label_class_name);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.container.setOnClickListener(choiceClick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderClass) convertView.getTag();
            }
            Subject subject = getItem(position);
            holder.container.setTag(subject);
            holder.label.setText(subject.getSubjectName());

            // Hides the divider on the last row only.
            holder.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }

    private class ViewHolderClass {
        public View container;
        public TextView label;
        View divider;
    }

    /**
     * Choice dialog whose rows come from a two-column table: a label and a numeric id. A row click
     * dismisses the dialog and reports the row's index and its id to the listener.
     */
    public class ReceiverDialog extends ChoiceDialog {
        private String[][] noticeObjects;

        private ReceiverDialog(Context context, int theme, int animas) {
            super(context, null, theme, animas);
        }

        /**
         * The table constructor also sets a 15dp padding used for every row.
         */
        public ReceiverDialog(Context context, String[][] listItemText) {
            this(context);
            this.noticeObjects = listItemText;
            padding = DensityUtil.dip2px(activity, 15);

        }

        public ReceiverDialog(Context context) {
            super(context);
        }

        @Override
        public void showDialog() {
            // Nothing is shown once the activity is finishing. The dialog is built only on the
            // first call and reused after that.
            if (!((Activity) context).isFinishing()) {
                if (mDialog == null) {
                    LayoutInflater li = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    View dialogLayout = li.inflate(R.layout.choice_dialog, null);
                    mDialog = new Dialog(context, style);
                    mDialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mDialog.setCancelable(true);
                    mDialog.setCanceledOnTouchOutside(true);
                    Window window = mDialog.getWindow();
                    window.setBackgroundDrawableResource(R.drawable.transparent_white);
                    window.setGravity(gravity);
                    if (animas != -1) {
                        window.setWindowAnimations(animas);

                    }
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // A width of 0 keeps the window's own width; chooseReceiver sets 90% of the
                    // screen.
                    if (width != 0) {
                        layoutParams.width = width;
                    }
                    window.setAttributes(layoutParams);
                    LinearLayout contentLinear = (LinearLayout) dialogLayout.findViewById(R.id.content_linear);
                    if (noticeObjects != null) {
                        LinearLayout linear = new LinearLayout(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linear.setOrientation(LinearLayout.VERTICAL);
                        linear.setLayoutParams(params);
                        linear.setBackgroundResource(R.drawable.shape_white);

                        // Row backgrounds depend on position: a single row gets the plain shape,
                        // the first gets the top shape, the last the bottom shape, and middle rows
                        // the plain selector.
                        final int lenght = noticeObjects.length;
                        for (int i = 0; i < noticeObjects.length; i++) {
                            // 即dialog的布局
                            LinearLayout mainlinear = new LinearLayout(context);
                            mainlinear.setPadding(padding, padding, padding, padding);
                            mainlinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            mainlinear.setGravity(Gravity.CENTER);
                            if (lenght == 1) {
                                mainlinear.setBackgroundResource(R.drawable.selector_color_white_plain);
                            } else if (i == 0) {
                                mainlinear.setBackgroundResource(R.drawable.selector_color_white_plain_top);
                            } else if (i == lenght - 1) {
                                mainlinear.setBackgroundResource(R.drawable.selector_color_white_plain_bottom);
                            } else {
                                mainlinear.setBackgroundResource(R.drawable.selector_color_white);
                            }

                            TextView textView = new TextView(context);
                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textView.setLayoutParams(layoutParams1);
                            textView.setText(noticeObjects[i][0]);
                            // 设置字号 颜色
                            textView.setTextColor(Color.BLACK);
                            textView.setTextSize(14);
                            // 添加到布局中
                            mainlinear.addView(textView);

                            // 为每个条目设置监听
                            final int clickId = Integer.parseInt(noticeObjects[i][1]);
                            final int index = i;
                            // With no listener set, a row click does nothing, not even dismiss.
                            mainlinear.setOnClickListener(v -> {
                                if (onItemClickListener != null) {
                                    dismissDialog();
                                    onItemClickListener.onItemClick(null, v, index, clickId);
                                }
                            });
                            linear.addView(mainlinear);
                            // A 1px gray line goes between rows, but not after the last.
                            if (i != noticeObjects.length - 1) {
                                View view_line = new View(context);
                                LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

                                view_line.setLayoutParams(params_line);
                                view_line.setBackgroundResource(R.color.line_gray);
                                linear.addView(view_line);
                            }
                        }
                        contentLinear.addView(linear);
                        // The cancel row sits in its own block below, separated by top and bottom
                        // margins, and only dismisses.
                        LinearLayout mainlinear = new LinearLayout(context);
                        mainlinear.setPadding(padding, padding, padding, padding);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.topMargin = margin;
                        linearParams.bottomMargin = margin;
                        mainlinear.setLayoutParams(linearParams);
                        mainlinear.setGravity(Gravity.CENTER);
                        mainlinear.setBackgroundResource(R.drawable.selector_color_white_plain);

                        TextView textView = new TextView(context);
                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView.setLayoutParams(layoutParams1);
                        textView.setText(context.getString(R.string.cancel));
                        // 设置字号 颜色
                        textView.setTextColor(Color.RED);
                        textView.setTextSize(14);

                        // 添加到布局中
                        mainlinear.addView(textView);
                        mainlinear.setOnClickListener(v -> dismissDialog());
                        contentLinear.addView(mainlinear);
                    }

                    mDialog.setOnDismissListener(dialog -> {

                    });
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        }
    }

    /**
     * Maps each subject to the classes that teach it; chooseClasses sends the current subject's
     * list.
     */
    private Map<Subject, List<Receiver>> classGroups;

    /**
     * Resets subjects and classGroups, then loads the teacher's classes. loadAsSender decides
     * whether the class chooser opens once the data is ready.
     */
    private void loadStudents(boolean loadAsSender) {
        classGroups = new HashMap<>();
        subjects = new ArrayList<>();
        startLoading();
        studentsLoading = true;
        Network.getNewApi().workClasses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<NoticeClass>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<NoticeClass>> response) {
                        cancelLoading();
                        studentsLoading = false;
                        if (response.succeed()) {
                            List<Receiver> classes = new ArrayList<>();
                            for (NoticeClass c : response.data) {
                                classes.add(new Receiver(c));
                                // Subjects keep the order in which they first appear across the
                                // classes.
                                for (Subject s : c.subjects) {
                                    if (!subjects.contains(s)) {
                                        subjects.add(s);
                                    }
                                }
                            }
                            // Groups classes by subject; class A with {math} and class B with
                            // {math, art} give math → [A, B] and art → [B].
                            for (Subject s : subjects) {
                                List<Receiver> cls = classGroups.get(s);
                                if (ListUtils.isEmpty(cls)) {
                                    cls = new ArrayList<>();
                                }
                                for (Receiver cl : classes) {
                                    if (cl.subjects.contains(s) && !cls.contains(cl)) {
                                        cls.add(cl);
                                    }
                                }
                                classGroups.put(s, cls);
                            }
                            // The first subject is selected, which clears any tags. With no
                            // subjects, a toast reports that there are no classes to manage.
                            if (ListUtils.isNotEmpty(subjects)) {
                                subject = subjects.get(0);
                                onSubjectChanged();
                                if (loadAsSender) {
                                    chooseClasses();
                                }
                            } else {
                                toast("没有管理班级");
                            }
                        } else {
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag on error lets a later chooseClasses retry the load.
                        studentsLoading = false;
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }


    /**
     * Offers the four feedback types; each row carries its type, 1 to 4, in its tag for
     * responseTypeClick.
     */
    private void chooseResponseType() {
        responseDialog = new Dialog(activity, R.style.MyDialog);
        View dialog = getLayoutInflater().inflate(R.layout.dialog_notice_response, null);

        iconText(dialog.findViewById(R.id.action_none), R.drawable.notice_submit_response_no, "不需要反馈", 1);
        iconText(dialog.findViewById(R.id.action_normal), R.drawable.notice_submit_response_normal, "需要已读确认反馈", 2);
        iconText(dialog.findViewById(R.id.action_image), R.drawable.notice_submit_response_image, "需要拍照反馈", 3);
        iconText(dialog.findViewById(R.id.add_audio), R.drawable.notice_submit_response_audio, "需要语音反馈", 4);

        responseDialog.setContentView(dialog);
        showDialog(responseDialog);
    }

    private Dialog responseDialog;

    /**
     * Stores the type in the tag and gives every label the same gray.
     */
    private void iconText(View view, int icon, String text, int type) {
        view.setTag(type);
        int colorNone = Color.parseColor("#ff727272");
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.label)).setText(text);
        ((TextView) view.findViewById(R.id.label)).setTextColor(colorNone);
        view.setOnClickListener(responseTypeClick);
    }

    View.OnClickListener responseTypeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the chosen type back from the tag into submit and redraws the label.
            responseDialog.dismiss();
            submit.feedbackType = (int) v.getTag();
            updateFeedbackType();
        }
    };

    /**
     * Type 1 is drawn in the gray_a color and types 2 to 4 in gray_e. Any other value, such as -1,
     * shows an empty label in gray_e.
     */
    private void updateFeedbackType() {
        String label = "";
        int gray = getResources().getColor(R.color.gray_a);
        int red = getResources().getColor(R.color.gray_e);
        int color = red;
        if (submit.feedbackType == 1) {
            // type:1          1-无反馈         2-已读反馈       3-拍照反馈       4-语音反馈
            label = "不需要反馈";
            color = gray;
        } else if (submit.feedbackType == 2) {
            label = "需要已读确认反馈";
            color = red;
        } else if (submit.feedbackType == 3) {
            label = "需要拍照反馈";
            color = red;
        } else if (submit.feedbackType == 4) {
            label = "需要语音反馈";
            color = red;
        }
        TextView feedback = (TextView) findViewById(R.id.label_feedback);
        feedback.setTextColor(color);
        feedback.setText(label);
    }


}
