/*
 * Runs a listening drill: it fetches ten words for the current user, shows each spelling, and
 * downloads the word's audio in the voice chosen in the user's profile. After the download it
 * plays the audio and shows the meaning, each after its own profile delay. One Handler carries the
 * once-a-second clock and both delayed runnables. nextWord cancels the pending runnables before
 * moving on, and the end of a page triggers a new fetch. Tapping the voice area replays the last
 * downloaded audio; leaving or destroying the screen removes the pending callbacks.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ListenWriteModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.interfaces.OnReadCompletionListener;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.MediaPlayHelper;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.MediaPlayUtils;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class ListenRead extends BaseUMActivity {
    private TextView title,clock,next,word,words;
    private ImageView back,microoh;
    private AnimationDrawable animationDrawable;
    /**
     * Elapsed seconds shown by the clock.
     */
    private int seconds = 0;
    //    用来分页
    private int number = 0;
    private List<ListenWriteModel> list;
    private Handler handler;
    //    播放延迟时间
    private int delaySpellTime = 0;
    private int delayDisaplyTime = 0;
    //    播放的类型
    private int soundType = 0;
    private String voice = "";
    /**
     * Local file of the latest successful download; it stays null until the first one succeeds, so
     * replay does nothing before then.
     */
    private String voicePath;
    private MediaPlayUtils mediaPlayUtils;
    protected void onCreate() {
        setContentView(R.layout.heard_write);
        SuperSholarUserModel userModel = MyApplication.getInstance().getSuperSholarUser();
        if(userModel != null){
            delaySpellTime = userModel.DelaySpell;
            delayDisaplyTime = userModel.DelayDisplay;
            soundType = userModel.SoundType;
        }
        initView();
        initDate();
    }

    private void initDate() {
        title.setText("听说读写");
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        // Without a user the listeners are still set, but nothing is fetched and list keeps its
        // old value, null on first entry.
        SuperSholarUserModel userModel = MyApplication.getInstance().getSuperSholarUser();
        if(userModel == null){
            return;
        }
        RoundDialog.showRoundProcessDialog(this);
        HttpRequest request = new HttpRequest(this);
        request.get(String.format(UrlConst.GET_Listen_Write,(userModel.UserId)+"",10),
                ListenWriteModel.ListenWriteModelResult.class, new RequestResultCallBack() {
                    @Override
                    public void onResult(int state, Object object) {
                        RoundDialog.cancelRoundDialog();
                        if(object != null){
                            ListenWriteModel.ListenWriteModelResult result = (ListenWriteModel.ListenWriteModelResult)object;
                            if(result.status == 200 && result.list != null){
                                // The new page replaces list; number is 0 here, either at start or
                                // after the reset in nextWord.
                                list = result.list;
                                if(list.size()>0){
                                    word.setText(list.get(number).Spelling);
                                }
                                if(list.size()>0){
                                    downloadVedio(list.get(number));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Picks ManSound or WomanSound by soundType; any other value leaves voice as it was for the
     * previous word, initially empty.
     */
    private void downloadVedio(ListenWriteModel model) {
        if(soundType == SuperSholarUserModel.SOUND_MAN){
            voice = model.ManSound;
        }else if(soundType == SuperSholarUserModel.SOUND_WOMAN){
            voice = model.WomanSound;
        }
        DownLoadFile.downSupersholarLoadAudioFile(MessageUtils.getAbsolutePath(voice),
                new DownLoadFile.MediaCallback() {
                    @Override
                    public void updateVoiceState(boolean result, View view) {
                        if(result){
                            // Until this runs for the new word, voicePath still names the previous
                            // word's file, so a replay in between plays that audio.
                            voicePath = FileUtil.getSupersholarFileNameFronUrl(voice);
                            // Delays become milliseconds and count from the end of the download,
                            // e.g. DelaySpell 2 plays the word 2000 ms later, independent of the
                            // meaning's delay.
                            handler.postDelayed(playVoiceRunnable, delaySpellTime * 1000);
                            handler.postDelayed(disaplayWordMeansRunnable, delayDisaplyTime * 1000);
                        }else{
                            Toast.showLongToast(ListenRead.this,"请检查网络");
                        }
                    }
                }, null);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.supersholar_title_back);
        title = (TextView) findViewById(R.id.supersholar_title_name);
        clock = (TextView) findViewById(R.id.heard_clock);
        next = (TextView) findViewById(R.id.heard_confirm);
        word = (TextView) findViewById(R.id.heard_word);
        words = (TextView) findViewById(R.id.heard_word_mean);
        microoh = (ImageView) findViewById(R.id.heard_microoh);
        //        启动计时
        handler = new Handler();
        // The clock starts with the view and runs until the screen is left or destroyed.
        handler.post(clockThread);
        animationDrawable = (AnimationDrawable) microoh.getBackground();
        // One-shot, so each start runs the speaker animation a single time.
        animationDrawable.setOneShot(true);
        findViewById(R.id.layout_supersholar_voice).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supersholar_title_back:
                // All three Handler callbacks are removed before finishing, so none fires after
                // the screen closes.
                handler.removeCallbacks(clockThread);
                handler.removeCallbacks(disaplayWordMeansRunnable);
                handler.removeCallbacks(playVoiceRunnable);
                finish();
                break;
            case R.id.heard_confirm:
                new MediaPlayHelper(this).playMedia(R.raw.next);
                nextWord();
                animationDrawable.stop();
                break;
            //            重新播放
            case R.id.layout_supersholar_voice:
                if(!TextUtils.isEmptyString(voicePath)){
                    // The player is created lazily and shared with playVoiceRunnable.
                    if(mediaPlayUtils == null){
                        mediaPlayUtils = new MediaPlayUtils(this);
                    }
                    mediaPlayUtils.playMedia(voicePath);
                    animationDrawable.start();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the clock and both delayed runnables at once, then releases the player if one
        // was made.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayUtils != null) {
            mediaPlayUtils.release();
        }
    }

    private void nextWord() {
        // Pending playback and meaning display are cancelled first, so neither old audio nor an
        // early meaning appears for the next word.
        handler.removeCallbacks(playVoiceRunnable);
        handler.removeCallbacks(disaplayWordMeansRunnable);
        number ++;
        // At the end of the fetched page the index resets and a new page is fetched.
        if(list == null || number >= list.size()){
            number = 0;
            initDate();
        }else{
            word.setText(list.get(number).Spelling);
            words.setText("");
            downloadVedio(list.get(number));
        }
    }
    public Runnable clockThread = new Runnable()
    {
        @Override
        public void run() {
            // Reposting before updating keeps the clock ticking every second; seconds * 1000
            // passes elapsed time in milliseconds, e.g. 75 s as 75000.
            handler.postDelayed(clockThread, 1000);// 每隔1秒更新计时
            seconds = seconds + 1;
            clock.setText(DateUtil.formatToTime(seconds * 1000));
        }
    };
    //    延迟播放单词发音
    private Runnable playVoiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayUtils == null) {
                mediaPlayUtils = new MediaPlayUtils(ListenRead.this);
            }
            mediaPlayUtils.playMedia(voicePath, new OnReadCompletionListener() {
                @Override
                public void onReadCompletion() {
                    // On completion, any still-queued run of this playback is dropped.
                    handler.removeCallbacks(playVoiceRunnable);
                }
            });
            animationDrawable.start();
        }
    };
    //    延迟展示单词含义
    private Runnable disaplayWordMeansRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads number when it runs, so it shows the meaning of whichever word is current at
            // that moment.
            words.setText(list.get(number).Means);
        }
    };
}
