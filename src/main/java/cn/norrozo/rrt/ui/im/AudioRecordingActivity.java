/*
 * Records a voice clip and returns its file path to the caller. onCreate inflates the layout and
 * builds a hidden AudioRecordFragment that is driven from the layout's record button, with its
 * maximum length taken from the "duration" extra. When the fragment reports a clip with a
 * non-empty path, the screen closes the fragment's dialog and finishes with RESULT_OK and the path
 * under "data".
 */
package cn.norrozo.rrt.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment;
import cn.norrozo.v1.ui.R;

public class AudioRecordingActivity extends BaseActivity {

    /**
     * Both views are looked up in initAudioRecordFragment: the button is handed to the fragment,
     * and the container is hidden once a clip is returned.
     */
    View containerRecord, audioRecordButton;
    private AudioRecordFragment audioRecordFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_recording);

        initAudioRecordFragment();
    }


    private void initAudioRecordFragment() {
        audioRecordButton = findViewById(R.id.button_record);
        containerRecord =  findViewById(R.id.container_record);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        audioRecordFragment = new AudioRecordFragment();
        audioRecordFragment.setRecordButton(audioRecordButton);
        audioRecordFragment.setAudioMaxSize(1);
        audioRecordFragment.setMinRecordingTime(2);
        // Without a "duration" extra the value passed to setMaxTime is 60.
        int duration = getIntent().getIntExtra("duration", 60);
        audioRecordFragment.setMaxTime(duration);
        audioRecordFragment.setCallBack(audioModel -> {
            String path = audioModel.getPath();
            // An empty or null path leaves the screen open with no result set.
            if(!TextUtils.isEmpty(path)) {
                audioRecordFragment.closeDialog();
                containerRecord.setVisibility(View.INVISIBLE);
                setResult(Activity.RESULT_OK, new Intent().putExtra("data", path));
                finish();
            }
        });

        // The fragment is added into rcChat_popup and hidden in the same transaction; it already
        // holds the record button given above, and commitAllowingStateLoss lets the commit go
        // through even after state was saved.
        fragmentTransaction.replace(R.id.rcChat_popup, audioRecordFragment);
        fragmentTransaction.hide(audioRecordFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
