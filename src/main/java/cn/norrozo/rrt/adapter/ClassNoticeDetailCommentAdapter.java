/*
 * Binds comment rows on a class-notice detail screen (sender, time, text or voice clip, avatar, a
 * sign for the current staff user's own comments) and plays a row's voice clip on tap. A tap
 * either plays a locally stored clip at once or starts playVoice to download it first; both end in
 * playMusic, which drives the single shared MediaPlayer. The tapped icon (play), the pending
 * icon-restore handler and its Runnable are shared between those steps. A receiver registered in
 * the constructor stops playback on one broadcast, then unregisters itself.
 */
package cn.norrozo.rrt.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassNoticeDetailCommentAdapter extends BaseAdapter {

    /**
     * One map per comment. sendUserId and txtContent are dereferenced without null checks, so each
     * row must have them; voicePath may be absent.
     */
    public List<Map<String, String>> data = new ArrayList<Map<String, String>>();

    public LayoutInflater mInflater;
    /**
     * Icon of the last tapped row; the click listener sets it before playMusic runs.
     */
    private ImageView play;
    private AnimationDrawable animationDrawable;
    private Activity activity;
    /**
     * One player for all rows, so starting a clip ends any playing clip.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Set by playMusic after each start and used to cancel the previous icon restore before the
     * next clip.
     */
    private Handler mPlayHandler;
    private Runnable mPlayRestore;

    /**
     * Overwritten on every bind; the click listener reads voicePath from data by tag instead.
     */
    private String voicePath;
    private ImageLoadUtil imageLoader;// 头像

    /**
     * Registers the receiver at once, so activity must be non-null; the receiver field is already
     * set because field initializers run before the constructor body.
     */
    public ClassNoticeDetailCommentAdapter(List<Map<String, String>> data, Context context, ListView listView,
            Activity activity) {
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        this.activity = activity;
        imageLoader = new ImageLoadUtil(activity, R.drawable.default_head);
        registerBoradcastReceiver();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Created per bind and captured by the click listener so a tap animates this bound view's
        // play icon.
        final ViewHolder viewHolder2 = new ViewHolder();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.classnoticedetail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_username_classnoticedetail_item);
            viewHolder.tv_playTime = (TextView) convertView.findViewById(R.id.tv_voicetime_classnoticedetail_item);
            viewHolder.tv_creatTime = (TextView) convertView.findViewById(R.id.tv_time_classnoticedetail_item);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_commentcontent_classnotice_detail_item);
            viewHolder.img_voice = (RelativeLayout) convertView.findViewById(R.id.img_voice_classnoticedetail_item);
            viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head_classnoticedetail_item);
            viewHolder.teacherSign = (ImageView) convertView.findViewById(R.id.img_teachersing_classnoticedetail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder2.play = (ImageView) convertView.findViewById(R.id.img_play_classnoticedetail_item);

        // The sign shows only when the current user's role value exceeds Parent's and the
        // comment's sendUserId equals that user's id.
        if ((MyApplication.getInstance().getCurrentUser().getUserrole() > UserType.Parent.getValue())
                && data.get(position).get("sendUserId").equals(((MyApplication) activity.getApplication())
                        .getCurrentUser().getId())) {
            viewHolder.teacherSign.setVisibility(View.VISIBLE);
        } else {
            viewHolder.teacherSign.setVisibility(View.GONE);
        }
        viewHolder.tv_name.setText(data.get(position).get("userName"));

        viewHolder.tv_creatTime.setText(data.get(position).get("createTime"));

        String content = data.get(position).get("txtContent");
        // content must be non-null. The string "null" or an empty value hides the text view.
        if (!content.equals("null") && content.length() > 0) {
            viewHolder.tv_content.setText(content);
            viewHolder.tv_content.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_content.setVisibility(View.GONE);
        }

        voicePath = data.get(position).get("voicePath");
        // A voice comment hides the text view even if it was made visible above, so a row shows
        // voice or text, never both.
        if (voicePath != null) {
            viewHolder.img_voice.setVisibility(View.VISIBLE);
            // For example, playTime 8 shows 8"; a missing playTime shows null".
            viewHolder.tv_playTime.setText(data.get(position).get("playTime") + "\"");
            viewHolder.img_voice.setTag(position);

            viewHolder.tv_content.setVisibility(View.GONE);

        } else {
            viewHolder.img_voice.setVisibility(View.GONE);
        }

        // Position is read back in onClick, so the tap uses the row bound to the view at that
        // moment.
        viewHolder.img_voice.setTag(position);
        viewHolder.img_voice.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                play = viewHolder2.play;
                // The value "local" means the clip is already on the device and is played from
                // voiceName without downloading.
                if (data.get((int) v.getTag()).get("voicePath").equals("local")) {
                    playMusic(FileUtil.getMediaPath(data.get((int) v.getTag()).get("voiceName"), 1));
                } else {
                    // Otherwise the clip is downloaded from the picture prefix plus voicePath and
                    // saved under voiceName.
                    new playVoice().execute(new String[] {
                        UrlConst.SEND_NOTICE_PICTURE_PRE + data.get((int) v.getTag()).get("voicePath"),
                        data.get((int) v.getTag()).get("voiceName") });
                }

            }
        });

        // Avatar URL is the head prefix plus the sender id plus .jpg.
        String head = UrlConst.Prefix_Head + data.get(position).get("sendUserId") + ".jpg";
        imageLoader.display(viewHolder.img_head, head);

        return convertView;
    }

    /**
     * Shows a progress dialog, downloads the clip in the background, then dismisses the dialog and
     * plays the clip unless the result is -1.
     */
    private class playVoice extends AsyncTask<String, Void, String> {

        private String voiceName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RoundDialog.showRoundProcessDialog(activity);
        }

        @Override
        protected String doInBackground(String... path) {
            DownLoadFile downLoad = new DownLoadFile();
            voiceName = path[1];
            return downLoad.downLoadFile(path[0], path[1]) + "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            RoundDialog.cancelRoundDialog();
            if (!result.equals("-1")) {
                playMusic(FileUtil.getMediaPath(voiceName, 1));
            }
        }
    }

    private void playMusic(String path) {
        try {
            // A restore still pending for an earlier clip is cancelled and run now, so that icon
            // stops animating before this clip starts.
            if (mPlayRestore != null) {
                mPlayHandler.removeCallbacks(mPlayRestore);
                mPlayRestore.run();
                mPlayRestore = null;
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset is required before setDataSource on a reused player.
            mMediaPlayer.reset();
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            try {
                // The descriptor is handed to the player, so the stream may be closed once
                // setDataSource returns.
                mMediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            play.setImageResource(R.anim.media_left);
            animationDrawable = (AnimationDrawable) play.getDrawable();
            animationDrawable.start();
            Handler handler = new Handler();
            // Milliseconds; for example, a 5000 ms clip restores the icon 5 seconds after start.
            int times = mMediaPlayer.getDuration();
            final ImageView playView = play;
            final AnimationDrawable playAnim = animationDrawable;
            Runnable updateThread = new Runnable() {
                public void run() {
                    playAnim.stop();
                    playView.setImageResource(R.drawable.classnotice_play);
                }
            };
            handler.postDelayed(updateThread, times);
            // Kept in fields so the next playMusic call can cancel this restore.
            mPlayHandler = handler;
            mPlayRestore = updateThread;

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        } catch (Exception e) {
            // Any failure is only logged, and the icon stays unanimated.
            e.printStackTrace();
        }

    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("cn.norrozo.v1.ui.classnoticedetail");

        // 注册广播
        activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 新建一个类继承BroadcastReceiver
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.norrozo.v1.ui.classnoticedetail")) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            }
            // Unregisters after the first broadcast, so later broadcasts no longer stop playback.
            activity.unregisterReceiver(this);
        }
    };

    /**
     * Caches row views per recycled convertView; play is filled only on the per-bind viewHolder2.
     */
    class ViewHolder {
        public ImageView img_head;
        public TextView tv_name;
        public TextView tv_playTime;
        public TextView tv_creatTime;
        public TextView tv_content;
        public RelativeLayout img_voice;
        public ImageView teacherSign;

        public ImageView play;
    }
}
