/*
 * Recording hint pop-up, 90% of the screen wide, with a loading panel, a recording panel, a "too
 * short" panel, a hint text and a public volume image. Callers switch panels with ready, start,
 * the hide methods and showOrHideRecordingTimeIsTooShort. These methods use views bound in
 * loadingDialog, so they work only once the dialog view has been built.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

public class AudioDialog extends BaseDialog {

    private LinearLayout recording;
    private LinearLayout loading;
    /**
     * Public so callers can change the volume image directly while recording.
     */
    public ImageView volume;
    private LinearLayout recordingTimeIsTooShort;
    private TextView hintText;

    public AudioDialog(Context context, int win_width, int win_height) {
        super(context, win_width, win_height);
    }

    public AudioDialog(Context context) {
        super(context);
    }

    @Override
    protected void loadingDialog(View view) {
        // The root view is made visible before any panel is shown or hidden.
        view.setVisibility(View.VISIBLE);
        recording = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_rcding);
        loading = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_loading);
        recordingTimeIsTooShort = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_tooshort);
        volume = (ImageView) view.findViewById(R.id.volume);
        hintText = (TextView) view.findViewById(R.id.chat_hint_txt);
    }


    @Override
    protected void initLayout() {
        layoutResource = R.layout.voice_rcd_hint_window;
        // The dialog is 90% of the screen width, for example 1080 px gives 972 px, unless the
        // three-argument constructor gave a width (that constructor leaves dm unset).
        if (dm != null) {
            width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        }
    }

    @Override
    protected void dialogWindow(Window win) {
        win.setBackgroundDrawableResource(R.drawable.transparent_white);     //  中间白色带弧度 , 其他透明
    }

    /**
     * Shows the loading panel with the given text but leaves the "too short" panel as it was.
     */
    public void ready(String text) {
        loading.setVisibility(View.VISIBLE);
        recording.setVisibility(View.GONE);
        hintTip(text);
    }

    public void hintTip(String text) {
        hintText.setText(text);
    }

    /**
     * Besides showOrHideRecordingTimeIsTooShort(false), this is the only method that hides the
     * "too short" panel; it also switches from the loading panel to the recording panel.
     */
    public void start() {
        recordingTimeIsTooShort.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        recording.setVisibility(View.VISIBLE);
    }

    public void hideRecording() {
        recording.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public void showOrHideRecordingTimeIsTooShort(boolean flag) {
        if (flag) {
            recordingTimeIsTooShort.setVisibility(View.VISIBLE);
        } else {
            recordingTimeIsTooShort.setVisibility(View.GONE);
        }

    }


}
