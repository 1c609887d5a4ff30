/*
 * Wraps an Mp3Recorder for voice recording and drives a level image from pseudo-random values.
 * start(name) creates the recorder and its file path once, pause() stops it but keeps the object,
 * start() restarts that same object, and stop() discards it so the next start(name) sets a new
 * path. The level methods never read the recorder.
 */
package cn.norrozo.rrt.utils;

import android.os.Environment;
import android.widget.ImageView;

import cn.norrozo.v1.ui.R;

import com.buihha.audiorecorder.Mp3Recorder;

import java.io.IOException;
import java.util.Random;

public class SoundMeter {
    private static final double EMA_FILTER = 0.6;

    private double mEMA = 0.0;
    private Mp3Recorder recorder = null;

    public void start(String name) {
        // 检测是否有SDCARD
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return;
        }
        // The name is used only when no recorder exists. After pause(), a call with a new name
        // keeps the old file path.
        if (recorder == null) {
            recorder = new Mp3Recorder();
            recorder.setFilePath(FileUtil.getMediaPath(name, 1));
        }
        try {
            recorder.startRecording();
        } catch (IOException e1) {
            e1.printStackTrace();
            // A failed start drops the recorder, so pause() and start() do nothing until
            // start(name) succeeds.
            recorder = null;
        }
        mEMA = 0.0;
    }

    // 停止录音
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
    }

    // 暂停录音
    public void pause() {
        if (recorder != null) {
            try {
                recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 继续录音
    public void start() {
        if (recorder != null) {
            try {
                recorder.startRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 用随机值模拟音量
    public double getAmplitude() {
        // Gives values from 0 to 12 inclusive.
        int x = new Random().nextInt(13);
        return x;
    }

    // 计算EMA
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Weights the new value 0.6 and the old average 0.4. Starting from 0, a reading of 10
        // gives 6.0, and a following reading of 0 gives 2.4.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }

    public void updateDisplay(ImageView imgView) {
        double amp = getAmplitude();
        // 更新状态
        switch ((int) (amp)) {
            case 0:
            case 1:
                imgView.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                imgView.setImageResource(R.drawable.amp2);
                break;
            case 4:
            case 5:
                imgView.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                imgView.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                imgView.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                imgView.setImageResource(R.drawable.amp6);
                break;
            default:
                imgView.setImageResource(R.drawable.amp7);
                break;
        }
    }
}
