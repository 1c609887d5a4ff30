/*
 * Lets the user record one voice clip, play it back and upload it, then returns the remote path,
 * duration and notice id to the caller as the activity result. onCreate wires the title-bar done
 * action, the play button and a hidden recording fragment. The recorder's callback stores the
 * local path and duration in fields, and both the done action and the play button read them.
 * uploadAudios reads the NoticeItem from the "data" extra and picks the upload route by whether it
 * is homework. Its callback either finishes with RESULT_OK or keeps the screen open after a
 * failure toast.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.data.transfer.UploadItem;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;
import cn.norrozo.rrt.utils.AudioPlayer;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class UploadAudioActivity extends BaseActivity {
    private AudioPlayer audioPlayer;
    private String audioFilePath;
    private AudioRecordFragment audioRecordFragment;
    private View audioRecordButton;
    private int audioTime;
    private long noticeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_upload_audio);
        // The done action starts an upload only after the recorder callback has set a non-empty
        // audioFilePath.
        setMyTitle("请上传语音", "完成", () -> {
            if(TextUtils.isEmpty(audioFilePath)) {
                toast("你还没有录音");
            } else {
                uploadAudios();
            }
        });
        audioRecordButton = findViewById(R.id.add_audio_button);
        findViewById(R.id.play_audio).setOnClickListener(onClickListener);
        initAudioRecordFragment();
    }

    /**
     * Wraps the single recording as a one-element list of audio UploadItems carrying its duration,
     * because both upload routes take a list.
     */
    private void uploadAudios() {
        List<UploadItem> data = new ArrayList<>();
        UploadItem uploadItem = new UploadItem();
        uploadItem.setLocalPath(audioFilePath);
        uploadItem.setAudio();
        uploadItem.setDuration(audioTime);
        data.add(uploadItem);
        Echo.INSTANCE.api("response notice audio:%s", data);

        // An empty result list counts as failure and the activity stays open so the user can
        // retry. Only the first item is read, since exactly one was sent.
        DataCallback<List<UploadItem>> callBack = uploader -> {
            cancelLoading();
            if (uploader.isEmpty()) {
                toast("上传失败");
                return;
            }
            UploadItem item = uploader.get(0);
            Intent intent = new Intent();
            intent.putExtra("audio_full_path", item.getRemotePath());
            intent.putExtra("type","audio");
            intent.putExtra("audio_time",item.getDuration());
            intent.putExtra("noticeId",noticeId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        };

        // noticeId is read here, before the upload starts, so the callback can put it in the
        // result. The "data" extra must hold a NoticeItem; if it is absent, the cast yields null
        // and reading detailId throws NullPointerException.
        NoticeItem noticeItem = (NoticeItem) getIntent().getSerializableExtra("data");
        noticeId = noticeItem.detailId;
        startLoading();
        // Homework notices upload through uploadFilesQiniu; all other notices go through
        // uploadFiles under the "Notify_Message" key.
        if (noticeItem.isHomework()) {
            FileUtil.INSTANCE.uploadFilesQiniu(data, callBack);
        } else {
            FileUtil.INSTANCE.uploadFiles("Notify_Message", data, callBack);
        }
    }

    private void initAudioRecordFragment() {
        audioPlayer = new AudioPlayer(activity);
        // A fragment already in the container, as after recreation, is reused, and a new one is
        // added only when none is found, so two recorders never stack.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        audioRecordFragment = (AudioRecordFragment) getSupportFragmentManager().findFragmentById(R.id.rcChat_popup);
        if (audioRecordFragment == null) {
            audioRecordFragment = new AudioRecordFragment();
            fragmentTransaction.add(R.id.rcChat_popup, audioRecordFragment);
        }
        audioRecordFragment.setRecordButton(audioRecordButton);
        audioRecordFragment.setAudioMaxSize(1);
        audioRecordFragment.setMinRecordingTime(2);
        audioRecordFragment.setMaxTime(60);
        // The path is assigned before the emptiness check, so an empty result also replaces an
        // earlier recording and the done action then reports no recording. For a 15-second clip
        // the label reads 15''.
        audioRecordFragment.setCallBack(model -> {
            audioFilePath = model.getPath();
            if (!TextUtils.isEmpty(audioFilePath)) {
                audioRecordFragment.closeDialog();
                audioTime = model.getTime();
                ((TextView) findViewById(R.id.audio_record_time)).setText(StringUtils.format("%d\'\'", audioTime));
            }
        });
        // The recorder is added hidden. commitAllowingStateLoss keeps the commit from throwing if
        // the state has already been saved.
        fragmentTransaction.hide(audioRecordFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.play_audio == view.getId()) {
                if (TextUtils.isEmpty(audioFilePath)) {
                    toast("你还没有录音");
                } else {
                    // The animated indicator is looked up inside the clicked view, and audioPlayer
                    // is given that view to animate with anime_audio_notice while the file plays.
                    View playButton = view.findViewById(R.id.tag_second);
                    audioPlayer.playAudioFromUrl(audioFilePath, playButton, R.drawable.anime_audio_notice);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground, so audio does not keep
        // playing behind other screens.
        audioPlayer.stopAudio();
    }
}
