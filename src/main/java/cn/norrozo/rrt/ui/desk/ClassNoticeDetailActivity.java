/*
 * Shows one class notice passed in through Intent extras, lets the user play its voice clip, and
 * lists and posts replies. onCreate fills a header view from the extras, starts a background
 * download of the notice's voice file into noticeVoiceName, then calls findCommentData, which
 * pages comments from the server into the shared maps list behind the ListView adapter. Replies go
 * through sendTxtMsg. Text is posted directly, while a voice reply is recorded by onTouchEvent
 * while the press-to-speak button is held, then posted with an empty body and its file uploaded by
 * sendVoice under the returned message id. Successful replies are appended to maps locally rather
 * than reloaded, and the MediaPlayer is stopped in onStop and released in onDestroy.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.ClassNoticeDetailCommentAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.LoadMoreData;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.ListFooterMore;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.SoundMeter;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.UploadUtil;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many views sit inside the header view inflated in init, not in the activity layout, so they are
 * found through view.findViewById and exist only after init runs; onCreate calls init right after
 * setContentView and before touching any of them.
 */
public class ClassNoticeDetailActivity extends BaseUMActivity {


    /**
     * Milliseconds between amplitude polls while recording; mPollTask reposts itself with this
     * delay.
     */
    private static final int POLL_INTERVAL = 300;
    private ImageView img1, sc_img1;
    private View rcChat_popup;
    private LinearLayout voice_rcd_hint_rcding, del_re,voice_rcd_hint_loading,voice_rcd_hint_tooshort;
    /**
     * Set while the "too short" hint is showing so the 300 ms loading-to-recording switch posted
     * on ACTION_DOWN does not override it; cleared again 500 ms later.
     */
    private boolean isShosrt = false;
    private SoundMeter mSensor;


    private View view;
    private ListFooterMore footermore;
    private ClassNoticeDetailCommentAdapter adapter;
    private List<Map<String, String>> maps_more;
    private ImageLoadUtil imageLoader;
    private ListView lv;
    private String userId;
    private String userName;

    //头部！
    private MyTitler myTitler;
    private ImageView img_userFace;
    private TextView tv_userName;
    private TextView tv_time;
    private TextView tv_title;
    private TextView tv_playTime, tv_playTimeSinggle;
    private TextView tv_content;
    private ImageView img_content;
    private RelativeLayout img_voice;
    private RelativeLayout img_voiceSingle;
    private RelativeLayout rl_lookupHead;
    private GridView gv;
    private ImageView play, playSinggle;
    private final String IMGCONTENT = "0";
    private final String HEAD = "1";
    private final String VOICE = "2";
    /**
     * One player is shared by both notice play buttons; playMusic resets it before each use,
     * onStop stops it and onDestroy releases it, after which it must not be used.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private AnimationDrawable animationDrawable;

    //底部评论！
    private EditText et_inputComment;
    private Button btn_commentSend;
    private final int KEYBORDICON = 0;
    private final int VOICEICON = 1;
    /**
     * Holds KEYBORDICON or VOICEICON, the icon now shown on btn_keybordOrVoice. It starts at 1
     * (VOICEICON), so the first tap on that button takes the else branch and switches to
     * press-to-speak mode.
     */
    private int type = 1;//1代表文字编辑状态
    private Button btn_keybordOrVoice;
    private TextView btn_pressSpeak;
    /**
     * 1 when idle and 2 while a recording runs; onTouchEvent starts a recording only from 1 and
     * finishes one only from 2.
     */
    private int flag = 1;//方便录音 是否工作

    /**
     * Both hold the clock as a yyyyMMddHHmmssSSS number; its 17 digits fit in a long. startVoiceT
     * names the recording file, and endVoiceT is only printed.
     */
    private long startVoiceT, endVoiceT;
    /**
     * Wall-clock start of the current recording, used at ACTION_UP to compute time in whole
     * seconds.
     */
    private long startVoiceMillis;
    /**
     * File name of the most recent recording, used to build the upload path in sendTxtMsg and to
     * delete a cancelled recording.
     */
    private String voiceName;
    private String noticeVoiceName;
    public LayoutInflater mInflater;
    /**
     * Id of the notice from the msgId extra, used in the comment list URL and as messageId in
     * reply params.
     */
    private String msgId;

    private Handler mHandler = new Handler();  //定时录音，300毫秒
    /**
     * Length of the last finished recording in whole seconds, sent as the play time of a voice
     * reply.
     */
    private int time;

    private int pageSize = 20;
    /**
     * 1-based page of comments requested next; only the footer's loadMore callback advances it.
     */
    private int pageIndex = 1;
    /**
     * All comments shown so far, across pages and local replies. The adapter is built over this
     * same list, so it is changed in place and followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> maps = new ArrayList<>();
    /**
     * True until the first load-more. findCommentData uses it to tell the initial load, which sets
     * up the list, from later pages, which only append.
     */
    private Boolean showProcessDialog = true;
    /**
     * Set true just before a voice reply is sent and false by the text send button, so
     * getReplyParams sends an empty body for voice.
     */
    private Boolean isVoice = false;

    /**
     * Calls stop; stop also removes this task from the handler along with mPollTask.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Reads the current amplitude, maps it to a meter image and reschedules itself, so it repeats
     * every POLL_INTERVAL ms until stop removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };


    /**
     * The recording starts before the first poll is queued, so the first amplitude read comes 300
     * ms after recording begins.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Pending callbacks are removed before the sensor is stopped, so no queued poll runs
     * afterwards. Any exception from stopping is swallowed, and the meter is reset to its lowest
     * image.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);

        try {
            mSensor.stop();
        } catch (Exception e) {

        }
        volume.setImageResource(R.drawable.amp1);
    }
    /**
     * The amplitude is truncated to int and each pair of values picks one image. For example, 4.8
     * becomes 4 and shows amp3, 0 or 1 show amp1, and 12 or more, or any negative value, fall to
     * default and show amp7.
     */
    private void updateDisplay(double signalEMA) {
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.drawable.amp2);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.amp6);
                break;
            default:
                volume.setImageResource(R.drawable.amp7);
                break;
        }
    }
    /**
     * Meter image updated by updateDisplay and reset by stop; it is found in the activity layout,
     * not in the header view.
     */
    private ImageView volume;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Uses the logged-in user from MyApplication for the id and name attached to local reply rows.
     */
    @Override
    protected void onCreate() {
        setContentView(R.layout.classnoticedetail);
        init();
        // userId is kept as a String because it goes straight into comment maps as sendUserId.
        userId = "" + MyApplication.getInstance().getCurrentUser().getId();
        userName = MyApplication.getInstance().getCurrentUser().getUsername();
        mInflater = LayoutInflater.from(this);

        myTitler = (MyTitler) findViewById(R.id.mytitler_classnoticedetail);
        myTitler.setTextViewText("通知正文");
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置扩展值  //点击item之后传递过来的
        Intent intent = getIntent();
        // This local userName is the notice author's and shadows the field, which keeps the
        // current user's name for local replies.
        String userName = intent.getStringExtra("userName");
        String time = intent.getStringExtra("time");
        String title = intent.getStringExtra("title");
        String txtContent = intent.getStringExtra("textContent");
        String voice = intent.getStringExtra("voiceContent");
        // This local shadows the voiceName field. The noticeVoiceName field is set only in
        // downLoadPic.doInBackground, from the third execute argument.
        String voiceName = intent.getStringExtra("voiceName");
        String lookupCount = intent.getStringExtra("lookupCount");
        msgId = intent.getStringExtra("msgId");
        // lookupCount is a decimal string, and each viewer id is read from an extra keyed by
        // index, so "3" reads lookupUserId0, lookupUserId1 and lookupUserId2. A count of "0" hides
        // the whole viewer row instead.
        if (!lookupCount.equals("0")) {
            List<Map<String, String>> lookUpList = new ArrayList<Map<String, String>>();
            Map<String, String> lMap = new HashMap<>();
            for (int i = 0; i < Integer.parseInt(lookupCount); i++) {
                Map<String, String>lookupMap=new HashMap<>();
                lookupMap.put("lookupUserId",intent.getStringExtra("lookupUserId" + i));
                lookUpList.add(lookupMap);
            }
            gvAdapter adapter=new gvAdapter(lookUpList,gv);
            gv.setAdapter(adapter);
            gv.setVisibility(View.VISIBLE);
        } else {
            rl_lookupHead.setVisibility(View.GONE);
        }

        // The voice file is downloaded only when a voice path was passed; the task stores
        // voiceName in noticeVoiceName, which both play buttons read.
        if (voice != null) {

            downLoadPic downPic = new downLoadPic();
            downPic.execute(UrlConst.SEND_NOTICE_PICTURE_PRE + voice, VOICE, voiceName);
        }

        // Author head images are fetched from Prefix_Head plus the user id plus ".jpg", the same
        // pattern gvAdapter uses for viewers.
        String userFacePath = UrlConst.Prefix_Head + intent.getStringExtra("userId")+".jpg";
        imageLoader.display(img_userFace, userFacePath);
        String imgContentPath = intent.getStringExtra("picContent");

        String playTime = intent.getStringExtra("playTime");
        tv_userName.setText(userName);
        tv_time.setText(time);
        tv_title.setText(title);
        // The play time is shown with a trailing double quote, so "5" displays as 5".
        tv_playTime.setText(playTime + "\"");
        tv_playTimeSinggle.setText(playTime + "\"");


        if (txtContent != null) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(txtContent);

        }
        // With a picture, the voice button inside the picture-and-voice block is used. Without
        // one, that block is hidden and the standalone voice button is shown instead, so only one
        // of the two is made visible here.
        if (imgContentPath != null) {
            imageLoader.display(img_content, UrlConst.SEND_NOTICE_PICTURE_PRE + imgContentPath);
            img_content.setVisibility(View.VISIBLE);
            if (voice != null) {
                img_voice.setVisibility(View.VISIBLE);
            }
        } else {

            view.findViewById(R.id.rl_picandvoice_classnoticedetail).setVisibility(View.GONE);
            if (voice != null) {
                img_voiceSingle.setVisibility(View.VISIBLE);
            }
        }


        // The header view is added to the list inside findCommentData's callback, so the notice
        // header appears only once the first comment request returns.
        findCommentData();
    }

    /**
     * 加载评论数据
     */
    private void findCommentData() {
        // The round progress dialog is shown for every page request, load-more pages included; the
        // callback cancels it first, whatever the response.
        RoundDialog.showRoundProcessDialog(this);
        HttpRequest request = new HttpRequest(this);
        // msgId, pageSize, pageIndex and the user token fill the URL template in that order.
        String url = String.format(UrlConst.CLASSNOTICEGETCOMMENTLIST,msgId,pageSize,pageIndex,MyApplication.getInstance().getCurrentUser().getToken());
        request.get(url, null,
                new RequestResultCallBack() {     //注册一个加载数据回调函数
                    @Override
                    public void onResult(int isConnectNet, Object object) {
                        RoundDialog.cancelRoundDialog();
                        // An empty response skips parsing but still runs the list setup below, so
                        // on the first load the header and adapter are installed even when no
                        // comments arrive.
                        if (!TextUtils.isEmptyString("" + object)) {
                            try {
                                JSONObject jsonObject = new JSONObject(""+object);

                                int result = jsonObject.getInt("result");
                                if (result == 1) {
                                    // maps_more is rebuilt only when result is 1; it holds just
                                    // this page, while maps keeps every page.
                                    maps_more = new ArrayList<>();
                                    Map<String, String> map;
                                    String msg = jsonObject.getString("msg");

                                    JSONArray jsonArray = new JSONArray(msg);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        map = new HashMap<>();
                                        String item = jsonArray.getString(i);
                                        JSONObject item_JSON = new JSONObject(item);
                                        map.put("userName", item_JSON.getString("NickName"));
                                        map.put("txtContent", item_JSON.getString("Body"));
                                        map.put("sendUserId", item_JSON.getString("SendUserId"));
                                        // CreateTime is cut to characters 6 to 18, thirteen
                                        // characters parsed as epoch milliseconds by
                                        // fromStringToTime. substring(5) then drops the leading
                                        // "yyyy-", so the stored time reads MM-dd HH:mm:ss.
                                        map.put("createTime", fromStringToTime(item_JSON.getString("CreateTime").substring(6, 19)).substring(5));
                                        String voice = item_JSON.getString("Voices");
                                        // Voices may arrive as the string "null" or as an empty
                                        // string. Otherwise only the first entry of the array
                                        // supplies path, name and play time.
                                        if (!voice.equals("null")&&voice.length()>0) {
                                            JSONArray voiceArray = new JSONArray(voice);
                                            JSONObject voiceJsonObject = new JSONObject(voiceArray.getString(0));
                                            map.put("voicePath", voiceJsonObject.getString("FilePath"));
                                            map.put("voiceName", voiceJsonObject.getString("FileName"));
                                            map.put("playTime", voiceJsonObject.getString("PlayTime"));
                                        }
                                        if (!showProcessDialog) {
                                            maps_more.add(map);
                                        }
										maps.add(map);
                                    }


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // On the first load the header is added first, then the footer only if the
                        // page filled 20 rows, then a new adapter over maps. Header and footer are
                        // added before setAdapter here.
                        if (showProcessDialog) {
                            lv.addHeaderView(view);
                            if (maps.size() >= 20) {
                                lv.addFooterView(footermore);
                            }
                            adapter = new ClassNoticeDetailCommentAdapter(maps, ClassNoticeDetailActivity.this, lv, ClassNoticeDetailActivity.this);

                            lv.setAdapter(adapter);
                            lv.setDivider(null);
                        } else {
                            // A later page with fewer than 20 rows marks the end of the comments,
                            // so the footer is removed; otherwise it stays and is told loading
                            // finished.
                            if (maps_more.size() < 20) {
                                lv.removeFooterView(footermore);
                            }
                            adapter.notifyDataSetChanged();
                            footermore.onLoadMoreComplete();
                        }
                    }
                });

    }

    /**
     * Must run after setContentView and before onCreate reads any header view, since it inflates
     * the header and looks up every widget used later.
     */
    private void init() {
        imageLoader = new ImageLoadUtil(this,R.drawable.default_head);
        footermore = new ListFooterMore(getApplicationContext());

        // Each load-more asks for the next page and clears showProcessDialog, so the response is
        // appended rather than rebuilding the list.
        footermore.setCallback(new LoadMoreData() {
            @Override
            public void loadMore() {
                pageIndex += 1;
                showProcessDialog = false;
                findCommentData();
            }
        });
        //底部评论！
        et_inputComment = (EditText) findViewById(R.id.et_inputcomment_classnoticedetail);
        btn_commentSend = (Button) findViewById(R.id.btn_sendcomment_classnoticedetail);
        btn_keybordOrVoice = (Button) findViewById(R.id.btn_comment_keybordorvoicebutton_classnoticedetail);
        btn_pressSpeak = (TextView) findViewById(R.id.btn_pressspeakcomment_classnoticedetail);
        lv = (ListView) findViewById(R.id.lv_classnoticedetail);

        // The header layout is inflated without a parent so it can be added to the ListView as a
        // header view.
        view = LayoutInflater.from(this).inflate(R.layout.classnoticedetailtitler, null);
        rl_lookupHead = (RelativeLayout) view.findViewById(R.id.rl_lookuphead_classnoticedetailtitler);
        gv = (GridView) view.findViewById(R.id.gv_classnoticedetailtitler);
        tv_userName = (TextView) view.findViewById(R.id.tv_username_classnoticedetail);
        tv_title = (TextView) view.findViewById(R.id.tv_title_classnoticedetail);
        tv_time = (TextView) view.findViewById(R.id.tv_time_classnoticedetail);
        tv_playTime = (TextView) view.findViewById(R.id.tv_voicetime_classnoticedetailtitler);
        tv_playTimeSinggle = (TextView) view.findViewById(R.id.tv_voicetime_singgle_classnoticedetailtitler);
        tv_content = (TextView) view.findViewById(R.id.tv_text_content_classnoticedetail);
        img_userFace = (ImageView) view.findViewById(R.id.img_head_classnoticedetail);
        img_content = (ImageView) view.findViewById(R.id.img_content_classnoticedetail);
        img_voice = (RelativeLayout) view.findViewById(R.id.img_voice_classnoticedetail);
        img_voiceSingle = (RelativeLayout) view.findViewById(R.id.img_voice_single_classnoticedetail);
        play = (ImageView) view.findViewById(R.id.img_play_classnoticedetail);
        playSinggle = (ImageView) view.findViewById(R.id.img_playsinggle_classnoticedetail);

        volume = (ImageView) findViewById(R.id.volume);
        rcChat_popup = findViewById(R.id.rcChat_popup);
        img1 = (ImageView) findViewById(R.id.img1);
        sc_img1 = (ImageView) findViewById(R.id.sc_img1);
        del_re = (LinearLayout) findViewById(R.id.del_re);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading= (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort= (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);


        // One SoundMeter serves all recordings; start and stop are driven from onTouchEvent.
        mSensor = new SoundMeter();

        // Both play buttons resolve noticeVoiceName through FileUtil.getMediaPath, so they play
        // the file name that downLoadPic recorded.
        img_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMusic(FileUtil.getMediaPath(noticeVoiceName, 1),play);
            }
        });
        img_voiceSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMusic(FileUtil.getMediaPath(noticeVoiceName, 1),playSinggle);
            }
        });

        // With type at KEYBORDICON the bar is in speak mode, and a tap returns to text entry.
        // Otherwise it switches to speak mode, hides the text box and send button and hides the
        // soft keyboard.
        btn_keybordOrVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == KEYBORDICON) {
                    type = VOICEICON;
                    btn_keybordOrVoice.setBackgroundResource(R.drawable.classnotice_voicebutton);
                    btn_pressSpeak.setVisibility(View.GONE);
                    et_inputComment.setVisibility(View.VISIBLE);
                    btn_commentSend.setVisibility(View.VISIBLE);
                } else {
                    type = KEYBORDICON;
                    btn_keybordOrVoice.setBackgroundResource(R.drawable.classnotice_keybord);
                    btn_pressSpeak.setVisibility(View.VISIBLE);
                    et_inputComment.setVisibility(View.GONE);
                    btn_commentSend.setVisibility(View.GONE);
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
                }
            }
        });

        btn_commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isVoice first so a text send after a voice reply posts the typed body.
                isVoice = false;
                String content = et_inputComment.getText().toString();
                // Empty input does nothing. Input that is exactly one space, or that collapses to
                // one space once runs of two or more spaces are squeezed, is rejected and cleared.
                // For example, three spaces become " " and are rejected, while "a  b" becomes "a
                // b" and is sent. Only the squeezed copy is checked, because getReplyParams reads the
                // box again.
                if (content.length() > 0) {
                    if (content.equals(" ")) {
                        Toast.makeText(ClassNoticeDetailActivity.this, "请输入文字内容", Toast.LENGTH_SHORT).show();
                        et_inputComment.setText("");

                    } else {
                        content = content.replaceAll(" {2,}", " ");
                        if (content.equals(" ")) {
                            Toast.makeText(ClassNoticeDetailActivity.this, "请输入文字内容", Toast.LENGTH_SHORT).show();
                            et_inputComment.setText("");
                        } else {
                            sendTxtMsg();
                        }
                    }
                }
            }
        });

        // Returning false leaves the touch unconsumed here, so when no view handles it the event
        // reaches the activity's onTouchEvent, which does the recording.
        btn_pressSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Used for both reply kinds. It posts the message first, because the response's messageId is
     * needed before a voice file can be uploaded against it.
     */
    protected void sendTxtMsg()  {

        final LoadingDialog dialog=new LoadingDialog(this);
        dialog.showDialog();
        HttpRequest request = new HttpRequest(this);
        // getReplyParams is evaluated now, so it captures isVoice and the text box as they are at
        // send time.
        request.post(UrlConst.CLASSNOTICESEND, getReplyParams(), new RequestResultCallBack() {
            public void onResult(int isConnectNet, Object object) {
                dialog.dismissDialog();
                if (!TextUtils.isEmptyString("" + object)) {
                    try {
                        JSONObject jsonObject = new JSONObject("" + object);
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            // This local msgId is the new reply's id and shadows the notice id
                            // field.
                            String msgId = jsonObject.getString("messageId");
                            // The send button is GONE only in speak mode, so its visibility
                            // decides whether to upload the recording; a text reply is appended
                            // right away instead.
                            if (btn_commentSend.getVisibility() == View.GONE) {
                                sendVoice task = new sendVoice();
                                // Argument order must match sendVoice.doInBackground: file path,
                                // upload URL, file name, play time in seconds, message id.
                                task.execute(FileUtil.getMediaPath(voiceName,1), UrlConst.CLASSNOTICESENDFILE, voiceName, time + "", msgId + "");
                            } else {
                                Toast.makeText(ClassNoticeDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                                //保存回复的内容 更新adapter
                                Map<String, String> map = new HashMap<>();
                                map.put("userName", userName);
                                // The text is read from the box before it is cleared below, so the
                                // local row shows the text as typed, without squeezed spaces.
                                map.put("txtContent", et_inputComment.getText().toString());
                                map.put("sendUserId", userId);
                                Date date = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The current time is formatted and then stripped of its "yyyy-"
                                // prefix, matching the MM-dd HH:mm:ss form of loaded comments.
                                map.put("createTime", dateFormat.format(date).substring(5));
                                maps.add(map);
                                adapter.notifyDataSetChanged();

                                //清空输入框
                                et_inputComment.setText("");
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(btn_commentSend.getWindowToken(), 0);
                            }
                        } else {
                            Toast.makeText(ClassNoticeDetailActivity.this, "回复发送失败，请重试", Toast.LENGTH_SHORT).show();
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ClassNoticeDetailActivity.this, "回复发送失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Builds the body for CLASSNOTICESEND from the notice id, the current user's id and token, and
     * either the text box content or an empty body for voice.
     */
    private RequestParams getReplyParams() {
        UserModel model = MyApplication.getInstance().getCurrentUser();
        RequestParams params = new RequestParams();
        params.addBodyParameter("messageId", msgId);
        if (isVoice) {
            params.addBodyParameter("body","");
        } else {
            params.addBodyParameter("body", et_inputComment.getText() + "");
        }
        params.addBodyParameter("sendUserId", model.getId() + "");
        params.addBodyParameter("token", model.getToken());
        return params;
    }


    /**
     * Called for touches that no view consumed, which includes presses on btn_pressSpeak since its
     * listener returns false. All hit tests compare event coordinates against on-screen locations
     * read fresh on each event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without external storage every touch is rejected with a toast before any hit test runs.
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(ClassNoticeDetailActivity.this, "No SDCard", Toast.LENGTH_LONG).show();
            return false;
        }
        // 获取btn_rc的位置,超过这个位置开始出现取消动画

        System.out.println("1");
        // location[0] and location[1] are the x and y of the button's top-left corner;
        // del_location holds the same for the cancel area.
        int[] location = new int[2];
        btn_pressSpeak.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        int btn_rc_Y = location[1];
        int btn_rc_X = location[0];
        int[] del_location = new int[2];
        del_re.getLocationInWindow(del_location);
        int del_Y = del_location[1];
        int del_x = del_location[0];


        // Starts a recording only when flag is 1 (idle) and sets it to 2, so a second ACTION_DOWN
        // during a recording is ignored. The press counts as on the button when the button is
        // showing and the press falls within its bounds in window coordinates.
        if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(ClassNoticeDetailActivity.this, "No SDCard",
                        Toast.LENGTH_LONG).show();
                return false;
            }

            System.out.println("2");
            if (btn_pressSpeak.getVisibility() == View.VISIBLE
                    && event.getY() > btn_rc_Y && event.getY() < btn_rc_Y + btn_pressSpeak.getHeight()
                    && event.getX() > btn_rc_X && event.getX() < btn_rc_X + btn_pressSpeak.getWidth()) {//判断手势按下的位置是否是语音录制按钮的范围内
                System.out.println("3");
                btn_pressSpeak.setBackgroundResource(R.drawable.classnotice_pressspeak_press);
                rcChat_popup.setVisibility(View.VISIBLE);
                voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                // After 300 ms the loading hint changes to the recording hint, unless a too-short
                // release has already set isShosrt.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isShosrt) {
                            voice_rcd_hint_loading.setVisibility(View.GONE);
                            voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);

                // startVoiceMillis measures the duration, while startVoiceT is the same moment as
                // a 17-digit yyyyMMddHHmmssSSS number used for the file name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                startVoiceMillis = System.currentTimeMillis();
                startVoiceT = Long.parseLong(dateFormat.format(new Date()));
                System.out.println("startVoiceT:" + startVoiceT);

                // The recording file is named after the start stamp. voiceName is overwritten on
                // each recording, while img_voice and img_voiceSingle play from noticeVoiceName.
                voiceName = startVoiceT + ".mp3";
                start(voiceName);
                flag = 2;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2)// 松开手势时执行录制完成
        {
            System.out.println("4");
            btn_pressSpeak.setBackgroundResource(R.drawable.classnotice_pressspeak);
            // Releasing over the cancel area discards the recording: the sensor is stopped, flag
            // returns to idle and the file is deleted if present. The bounds here are inclusive,
            // while the press check uses strict bounds.
            if (event.getY() >= del_Y
                    && event.getY() <= del_Y + del_re.getHeight()
                    && event.getX() >= del_x
                    && event.getX() <= del_x + del_re.getWidth()) {
                rcChat_popup.setVisibility(View.GONE);
                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);
                stop();
                // Back to idle so the next ACTION_DOWN can start a fresh recording.
                flag = 1;
                //删除录音文件
                File f = new File(FileUtil.getMediaPath(voiceName,1));
                if (f.exists()) {
                    f.delete();
                }

            } else {
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                stop();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                endVoiceT = Long.parseLong(dateFormat.format(new Date()));
                System.out.println("endVoiceT:" + endVoiceT);
                // flag returns to idle before the length check, so the next press can record again
                // even when this recording is dropped.
                flag = 1;
                // The elapsed milliseconds since the press are divided by 1000. For example, 2700
                // ms gives a time of 2. It is then sent as the voice play time.
                time = (int)( (System.currentTimeMillis() - startVoiceMillis) / 1000);
                // A release under one second shows the too-short hint for 500 ms and returns
                // without sending; anything longer sets isVoice and goes through sendTxtMsg.
                if (time < 1) {
                    isShosrt = true;
                    voice_rcd_hint_loading.setVisibility(View.GONE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            voice_rcd_hint_tooshort.setVisibility(View.GONE);
                            rcChat_popup.setVisibility(View.GONE);
                            isShosrt = false;
                        }
                    }, 500);
                    return false;
                }
                rcChat_popup.setVisibility(View.GONE);

                //发送语音
                isVoice = true;
                sendTxtMsg();


            }

        }
        /*************** 手指滑动，更新ui **************/
        if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
            // This block runs for every event, moves included. While the finger is above the top
            // of the speak button the cancel area replaces img1, and it is highlighted and
            // animated when the finger is over it.
            System.out.println("5");
            Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.cancel_rc);
            Animation mBigAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.cancel_rc2);
            img1.setVisibility(View.GONE);
            del_re.setVisibility(View.VISIBLE);
            del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
            if (event.getY() >= del_Y
                    && event.getY() <= del_Y + del_re.getHeight()
                    && event.getX() >= del_x
                    && event.getX() <= del_x + del_re.getWidth()) {
                del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                sc_img1.startAnimation(mLitteAnimation);
                sc_img1.startAnimation(mBigAnimation);
            }
        } else {// 手势按下的位置在语音录制按钮的范围内
            img1.setVisibility(View.VISIBLE);
            del_re.setVisibility(View.GONE);
            del_re.setBackgroundResource(0);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Plays a local file through the shared player and animates the given button for the clip's
     * duration. Any failure, such as a missing file, is printed and ends the attempt.
     */
    private void playMusic(String filePath, final ImageView play) {
        try {
            //判断是否在播放
            if (mMediaPlayer.isPlaying()) {
                // Stopping and then resetting returns the player to its idle state, so a second
                // tap restarts playback from the start with a new source.
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            //加载声音文件
            File f=new File(filePath);
            FileInputStream fis = new FileInputStream(f);
            // The stream is closed in finally once the descriptor has been handed over, whether or
            // not setDataSource throws.
            try {
                mMediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            // prepare is synchronous, so getDuration is available below when scheduling the icon
            // reset.
            mMediaPlayer.prepare();
            //播放按钮的动画
            mMediaPlayer.start();
            play.setImageResource(R.anim.media_left);
            animationDrawable = (AnimationDrawable) play.getDrawable();
            animationDrawable.start();

            // The icon is restored after getDuration milliseconds by a timer, not by the
            // completion listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.stop();
                    play.setImageResource(R.drawable.classnotice_play);
                }
            }, mMediaPlayer.getDuration());

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses a decimal millisecond count and formats it in the device's default time zone as
     * yyyy-MM-dd HH:mm:ss; non-numeric input throws NumberFormatException.
     */
    public String fromStringToTime(String inVal) {
        Date date = new Date(Long.parseLong(inVal));// 单位毫秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);// 转换成string类型
        return time;
    }
    //语音录制完成之后开启线程  向服务器中插入语音文件 uploadUtil
    private class sendVoice extends AsyncTask<String,Void,String>{
        /**
         * The task uploads a recorded voice file for a reply that CLASSNOTICESEND already created,
         * then appends it to the list. fileName and playTime are kept from doInBackground so
         * onPostExecute can build the local row.
         */
        String fileName;
        String playTime;


        @Override
        protected void onPreExecute() {
            RoundDialog.showRoundProcessDialog(ClassNoticeDetailActivity.this);
        }


        @Override
        protected String doInBackground(String... params) {


            File file=new File(params[0]);
            String urlPath=params[1];
            fileName=params[2];
            playTime=params[3];
            String msgId=params[4];
            // Reads the current user's token from the application object; the upload runs on a
            // background thread and touches no views.
            UserModel model = ((MyApplication)getApplication()).getCurrentUser();


            return UploadUtil.uploadFile(file, urlPath,fileName,playTime,null,msgId,model.getToken());
        }

        @Override
        protected void onPostExecute(String result) {
            RoundDialog.cancelRoundDialog();
            // A null result, a result other than 1 and unparseable JSON all show the same failure
            // toast.
            if(result!=null)
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res=jsonObject.getInt("result");
                    if(res==1){
                        Toast.makeText(ClassNoticeDetailActivity.this,"回复成功",Toast.LENGTH_SHORT).show();
                        //保存回复的内容 更新adapter
                        Map<String, String> map = new HashMap<>();
                        map.put("userName", userName);
                        map.put("txtContent", "");
                        map.put("sendUserId", userId);
                        Date date = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        map.put("createTime", dateFormat.format(date).substring(5));
                        // The local row marks voicePath as "local" and carries the file name and
                        // play time, where server rows carry the server FilePath.
                        map.put("voicePath", "local");
                        map.put("voiceName", fileName);
                        map.put("playTime", playTime);
                        maps.add(map);
                        adapter.notifyDataSetChanged();

                    }else {
                        Toast.makeText(ClassNoticeDetailActivity.this,"回复发送失败，请重试",Toast.LENGTH_SHORT).show();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(ClassNoticeDetailActivity.this,"回复发送失败，请重试",Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // 提示发送失败!
                Toast.makeText(ClassNoticeDetailActivity.this,"回复发送失败，请重试",Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Stops any playback when leaving the screen, then sends a broadcast with the action
     * cn.norrozo.v1.ui.classnoticedetail each time the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        Intent intent = new Intent();
        intent.setAction("cn.norrozo.v1.ui.classnoticedetail");
        this.sendBroadcast(intent);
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
    protected void onDestroy() {
        // After release the shared player cannot be reused, so this is its last use.
        super.onDestroy();
        mMediaPlayer.release();
    }

    //下载图片和语音
    private class downLoadPic extends AsyncTask<String, Void, String> {

        /**
         * The task runs a download off the UI thread. Its params are URL, kind (IMGCONTENT, HEAD
         * or VOICE) and file name, and only VOICE does work; the other two kinds return null at
         * once.
         */
        private String type;
        private Bitmap bitmap;
        /**
         * 在后台线程中执行具体的下载操作，但是不可以更新UI啊~
         */
        @Override
        protected String doInBackground(String... params) {
            String urlPath=params[0];
            type=params[1];

            if(type.equals(IMGCONTENT)||type.equals(HEAD)){
                return null;
            }
            // Written on the background thread and later read by the play buttons on the UI
            // thread.
            noticeVoiceName=params[2];
            DownLoadFile d=new DownLoadFile();
            String  path=d.downLoadFile(urlPath,noticeVoiceName) + "";
            return "" + path;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (type.equals(IMGCONTENT)) {
                if (bitmap != null) {
                    img_content.setImageBitmap(bitmap);
                }

            }else if (type.equals(HEAD)) {
                if (bitmap != null) {
                    img_userFace.setImageBitmap(bitmap);
                }
            }else if(type.equals(VOICE)){
                // A result of "-1" from DownLoadFile hides both voice buttons, so a failed
                // download leaves no play button to tap.
                if(!result.equals("-1")) {
                    System.out.println("Voice下载成功");
                }else {
                    img_voice.setVisibility(View.GONE);
                    img_voiceSingle.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Feeds the viewer grid, one head image per map holding a lookupUserId.
     */
    private class gvAdapter extends BaseAdapter {
        List<Map<String, String>> maps;

        private gvAdapter(List<Map<String, String>> maps,GridView gv) {
            this.maps = maps;

        }

        @Override
        public int getCount() {
            if (maps != null) {
                return maps.size();
            }
            return 0;

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new item view on every call without reusing convertView; each cell loads
            // its head from Prefix_Head plus the id plus ".jpg".
            View view = mInflater.inflate(R.layout.classnotice_gv_item, null);

            ImageView img = (ImageView) view.findViewById(R.id.img_classnotice_gv_item);
            imageLoader.display(img, UrlConst.Prefix_Head+maps.get(position).get("lookupUserId")+".jpg");
            return view;
        }

    }
}
